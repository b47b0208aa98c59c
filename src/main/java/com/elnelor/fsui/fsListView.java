/*
 * A container that places each added row below the previous one and draws backgroundImage behind
 * them.
 */
package com.elnelor.fsui;

public class fsListView extends fsItemView {
	public int rowHeight;
	public String backgroundImage;

	public fsListView(CGRect rect) {
		super(rect, null);
	}

	// rows are stacked by rowHeight
	public void addItem(fsItemView item) {
		// With two rows and a rowHeight of 80, the third row gets top 160; this also moves its
		// touch area, which starts as the same object as frame.
		item.frame.top = children.size() * rowHeight;
		addSubview(item);
	}

	public void clear() {
		children.clear();
		// Drops the captured child so that an up in progress cannot reach a removed row.
		target = null;
	}

	public void dismiss(boolean animated) {
		visible = false;
	}

	@Override
	public void onDraw(android.graphics.Canvas g) {
		// Copied on every draw, so a change to backgroundImage takes effect on the next frame.
		backImage = backgroundImage;
		super.onDraw(g);
	}
}
