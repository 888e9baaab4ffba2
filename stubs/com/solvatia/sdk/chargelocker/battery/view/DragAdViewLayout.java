package com.solvatia.sdk.chargelocker.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the charge-locker SDK's draggable ad card: it holds the listener the screen gives
 * it; no ad is loaded and the drag itself is not rebuilt.
 */
public class DragAdViewLayout extends FrameLayout {
	public interface OnDragListener {
		void onDragOpen();

		void onDragRemove();
	}

	private OnDragListener mOnDragListener;

	public DragAdViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDragListener(OnDragListener listener) {
		mOnDragListener = listener;
	}

	/** Puts the card back where it started. */
	public void moveToOriginal() {
		setTranslationX(0);
		setTranslationY(0);
	}
}
