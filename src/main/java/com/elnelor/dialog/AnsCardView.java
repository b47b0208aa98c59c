/*
 * Draws a grid of numbered answer-card cells and turns touches into a chosen cell index.
 * cellStates colour each cell, selectedIndex marks the highlighted one, and visibleCount limits
 * which cells get numbers and can be chosen. Callers set visibleCount first, because it resets
 * every state, and then set each cell's state. A pointer-up on a visible cell hides the view and
 * reports the index through onClick as a View tag.
 */
package com.elnelor.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.elnelor.common.StrCls;
import com.elnelor.fsui.CGRect;
import com.elnelor.fsui.anUtils;
import com.elnelor.fsui.fsView;

public class AnsCardView extends fsView {
	
	int margin = 5;
	
	int columnCount;
	int rowCount;
	public  int textSize;
	int visibleCount;
	/**
	 * Sized by GlobalCache.maxQuestionCount and indexed up to rows*columns-1 in onDraw, so the
	 * grid must not have more cells than that.
	 */
	int[] cellStates;
	int selectedIndex;
	Context context;
	
	public View.OnClickListener onClick;
	
	protected AnsCardView(CGRect size, Context context, int rows, int columns) {
		super(size);
		cellStates = new int[GlobalCache.maxQuestionCount];
		this.context = context;
		selectedIndex = 0;
		rowCount = rows;
		columnCount = columns;
		visibleCount = rowCount*columnCount;
		textSize = 18;
	}
	
	/**
	 * The inner area between the margins is split evenly; a 510-wide frame with margin 5 and 5
	 * columns gives (510-10)/5 = 100.
	 */
	float cellWidth(){
		return (frame.width -2*margin)/columnCount;
	}

	float cellHeight(){
		return (frame.height-2*margin)/rowCount;
	}
	
	@Override
	public void onDraw(Canvas g){

		// All drawing goes to an off-screen bitmap the size of the frame, and that bitmap is
		// copied to the canvas at the frame's corner.
		Bitmap destBmp = Bitmap.createBitmap(frame.intWidth(), frame.intHeight(), Bitmap.Config.ARGB_8888); 
		Canvas gBitmap = new Canvas(destBmp);
		gBitmap.drawColor(Color.LTGRAY);
		int colorFg=Color.BLACK;
		int colorBg;
		
		float cellWidth = cellWidth();
		float cellHeight = cellHeight();
		
		int index =0;

		for ( int r=0;r<rowCount;r++){
			for ( int c =0; c<columnCount;c++){
				// Set cell colors
				float x1 = margin + c*cellWidth;
				float y1 = margin + r*cellHeight;

				// Selection wins over state: a selected cell is dark blue even if it is marked
				// right or wrong. State 1 is green, state 2 is red, and any other state is not
				// filled.
				if (index == selectedIndex){
					colorBg = 0xff00008b;
					colorFg = Color.WHITE;
					fillRect(gBitmap,x1,y1,x1+cellWidth,y1+cellHeight,colorBg);
				}
				else if (cellStates[index] ==1 ){ //当前题IRight
					colorBg = 0xff006400;
					colorFg = Color.WHITE;
					fillRect(gBitmap,x1,y1,x1+cellWidth,y1+cellHeight,colorBg);
				}else if (cellStates[index] ==2 ){ //当前题IWrong
					colorBg = 0xffFF0000;
					colorFg = Color.WHITE;
					fillRect(gBitmap,x1,y1,x1+cellWidth,y1+cellHeight,colorBg);
				}else{  //其他用一般
					colorBg = 0xff000000;
				}
				// Draw cell text,only display when index < visible count
				if ( index<visibleCount)
					drawText(StrCls.intToStr(index+1),gBitmap,x1+cellWidth/2,y1+cellHeight/2,cellWidth,colorFg,anUtils.scaleFont(textSize),0);
				// Resets the text colour after each cell so that only filled cells use white.
				colorFg=Color.BLACK;

				index++;
			}
		}
		
		// Draw grid
		drawGrid(gBitmap,margin,margin,frame.intWidth()-margin,frame.intHeight()-margin,rowCount,columnCount,Color.BLACK);     
		
		drawBitmap(g, destBmp, frame.left, frame.top);	
	}
	
	/**
	 * Draws the outer rectangle and then rows-1 and columns-1 evenly spaced lines; with y1=5,
	 * y2=395 and 4 rows the lines fall at 102.5, 200 and 297.5.
	 */
	void drawGrid(Canvas g,int x1,int y1,int x2,int y2, int rows, int columns,int color)
    {
    	//Prepare cell pen,set cell color
    	Paint cellPen = new Paint();
    	cellPen.setColor(color);
    	cellPen.setStyle(Paint.Style.STROKE);
    	cellPen.setStrokeWidth(1); 
    	
    	drawRect(g,x1,y1,x2,y2,Color.BLACK);     	
    	
    	float x, y;
    	float columnWidth=(float)(x2-x1)/columns;
    	float rowHeight=(float)(y2-y1)/rows;
    	
    	//Draw horizontal lines
    	for ( int i =1; i<rows; i++){
    		y = y1+i*rowHeight;
    		g.drawLine(x1,y,x2,y, cellPen);
    	}
    	//Draw vertical lines
    	for ( int i =1; i<columns; i++){
    		x = x1+i*columnWidth;
    		g.drawLine(x,y1,x,y2, cellPen);
    	}
    	
    }
	
	
	/*
	 * find cell index by point, -1 for a cell past the visible count
	 */
	int cellIndexAt(int x, int y){
		//locate cell based on touch point
		float cellWidth = cellWidth();
		float cellHeight = cellHeight();
		// Coordinates are local to the view. A margin 5 and 100-wide cells put x=260 in column
		// (260-5)/100 = 2.
		int col = (int) ((x-margin)/cellWidth);
		int row = (int) ((y-margin)/cellHeight);
		
		// Points in the margins or past the edge snap to the nearest row or column instead of
		// failing.
		if (col<0) col = 0;
		if (col>=columnCount) col=columnCount-1;
		if (row<0) row = 0;
		if (row>=rowCount) row=rowCount-1;
		int index = columnCount*row+col;
		// Indices at or beyond visibleCount return -1, and all the pointer handlers skip -1.
		return index < visibleCount ? index : -1;
	}
	
	void setSelectedIndex(int index){
		selectedIndex = index;
	}
	
	// Set visible cell count
	void setVisibleCount(int count)
	{
		visibleCount = count;
		// Every state is cleared here, so cell states set before a change of visible count are
		// lost.
		for (int i=0;i<GlobalCache.maxQuestionCount;i++){
			cellStates[i] = 0;
		}
	}
	// Set cell states, 0:normal, 1:right, 2:wrong
	void setCellState(int index, int state)
	{
		cellStates[index] = state;
	}
	
	
	/**
	 * PointerDown event
	 * @param x
	 * @param y
	 * @return
	 */
	
	@Override
	public boolean onPointerDown(int x,int y)
	{
		// Pointer-down only moves the highlight and returns false, so the touch is not consumed.
		if (!visible || !touchRect.contains(x,y)) return false;
		
		int index=cellIndexAt(x-frame.minX(),y-frame.minY());
		if ( index >= 0){
			selectedIndex = index;
		}
		return false;
	}
	
	@Override
	public boolean onPointerUp(int x,int y)
	{
		boolean result=false;
		if (!visible || !touchRect.contains(x,y)) return false;
		int index=cellIndexAt(x-frame.minX(),y-frame.minY());
		if ( index >= 0){
			selectedIndex = index;
			// The view hides itself after a choice, before onClick runs, and the result is true
			// only when a listener handled the touch.
			visible=false;
			if (onClick!=null){
				View v = new View(context);
				v.setTag(Integer.toString(selectedIndex));
				onClick.onClick(v);
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public boolean onPointerMove(int x,int y)
	{
		if (!visible || !touchRect.contains(x,y)) return false;
		int index=cellIndexAt(x-frame.minX(),y-frame.minY());
		if (index >= 0 && index != selectedIndex){
			selectedIndex = index;
		}
		// Moves inside the view are consumed even when the highlighted cell does not change.
		return true;
	}
	
}
