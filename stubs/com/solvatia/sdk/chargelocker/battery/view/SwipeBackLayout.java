package com.solvatia.sdk.chargelocker.battery.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the charge-locker SDK's swipe-back layout: it keeps the swipe settings the screen
 * gives it; the swipe gesture itself is not rebuilt.
 */
public class SwipeBackLayout extends FrameLayout {
	public enum DragEdge {
		LEFT, TOP, RIGHT, BOTTOM
	}

	private boolean mEnablePullToBack;
	private DragEdge mDragEdge = DragEdge.LEFT;
	private View mRangeView;

	public SwipeBackLayout(Context context) {
		super(context);
	}

	public void setEnablePullToBack(boolean enable) {
		mEnablePullToBack = enable;
	}

	public void setDragEdge(DragEdge edge) {
		mDragEdge = edge;
	}

	/** The view within which a drag starts the swipe. */
	public void setRangeView(View view) {
		mRangeView = view;
	}
}
