package com.solvatia.sdk.chargelocker.battery.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the charge-locker SDK's swipe-back screen: it puts the subclass's layout into a
 * SwipeBackLayout and then lets the subclass bind its views.
 */
public abstract class SwipeBackActivity extends Activity {
	private SwipeBackLayout mSwipeBackLayout;

	public abstract int getLayoutId();

	public abstract void initViews();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSwipeBackLayout = new SwipeBackLayout(this);
		mSwipeBackLayout.addView(getLayoutInflater().inflate(getLayoutId(), mSwipeBackLayout, false));
		setContentView(mSwipeBackLayout);
		initViews();
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}

	public void setDragEdge(SwipeBackLayout.DragEdge edge) {
		mSwipeBackLayout.setDragEdge(edge);
	}
}
