package com.solvatia.sdk.chargelocker.battery.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the charge-locker SDK's shimmering hint text: a plain TextView.
 */
public class FlashTextView extends TextView {
	public FlashTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
