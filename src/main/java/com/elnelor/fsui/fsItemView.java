/*
 * Groups child views: it draws them in order inside its own clipped frame and hit-tests them in
 * reverse, so the last added is on top. The down fixes a target child, and later moves and the up
 * go to that child in local coordinates. With no target, a tag listener lets the view act as one
 * large button.
 */
package com.elnelor.fsui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

// a container: its children's frames are relative to its own
public class fsItemView extends fsView {
	public Context context;
	List<fsView> children = new ArrayList<fsView>();
	String backImage;
	fsView target;
	int tag;
	View.OnClickListener tagListener;
	boolean tagPressed;

	public fsItemView(CGRect rect, Context context) {
		super(rect);
		this.context = context;
	}

	public void addSubview(fsView v) {
		children.add(v);
	}

	void removeSubview(fsView v) {
		children.remove(v);
		if (target == v) target = null;
	}

	public void setTagListener(int tag, View.OnClickListener listener) {
		this.tag = tag;
		tagListener = listener;
	}

	@Override
	public void onDraw(Canvas g) {
		if (!visible) return;
		g.save();
		g.translate(frame.left, frame.top);
		g.clipRect(0, 0, frame.width, frame.height);
		drawImage(g, bitmap(backImage), new CGRect(0, 0, frame.width, frame.height));
		// Iterates over a copy so that a child added or removed during drawing does not break the
		// loop.
		for (fsView v : new ArrayList<fsView>(children)) v.onDraw(g);
		g.restore();
	}

	@Override
	public boolean onPointerDown(int x, int y) {
		// Clears the previous gesture first, so a down that misses leaves no stale target.
		target = null;
		tagPressed = false;
		if (!visible || !touchRect.contains(x, y)) return false;
		// Parent coordinates to local: a point at (150, 90) in a container at (100, 50) becomes
		// (50, 40).
		int lx = x - frame.minX(), ly = y - frame.minY();
		for (int i = children.size() - 1; i >= 0; i--) {
			fsView v = children.get(i);
			if (v.onPointerDown(lx, ly)) {
				target = v;
				return true;
			}
		}
		// When no child took the down, the view itself is pressed only if it has a tag listener.
		tagPressed = tagListener != null;
		return tagPressed;
	}

	@Override
	public boolean onPointerMove(int x, int y) {
		if (target != null) return target.onPointerMove(x - frame.minX(), y - frame.minY());
		return route(x, y, false);
	}

	@Override
	public boolean onPointerUp(int x, int y) {
		fsView v = target;
		target = null;
		if (v != null) return v.onPointerUp(x - frame.minX(), y - frame.minY());
		if (tagPressed) {
			tagPressed = false;
			// The listener gets the int tag as a string, carried as the View's tag.
			if (touchRect.contains(x, y)) click(tagListener, context, Integer.toString(tag));
			return true;
		}
		// An up with no captured down is offered to the children, topmost first.
		return route(x, y, true);
	}

	boolean route(int x, int y, boolean up) {
		if (!visible || !touchRect.contains(x, y)) return false;
		int lx = x - frame.minX(), ly = y - frame.minY();
		for (int i = children.size() - 1; i >= 0; i--) {
			fsView v = children.get(i);
			if (up ? v.onPointerUp(lx, ly) : v.onPointerMove(lx, ly)) return true;
		}
		return false;
	}
}
