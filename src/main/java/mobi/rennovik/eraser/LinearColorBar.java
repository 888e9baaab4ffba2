/*
 * Draws a horizontal bar whose left part, a given percentage of the width, is painted in one
 * colour over a full-width background in another.
 */
package mobi.rennovik.eraser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearColorBar extends LinearLayout {
		private int mColorPercent = 30;
		private int mColor2Value = 0xff498ada;
		private int mColor1Value = 0xff363636;
		final Rect mRect = new Rect();
		final Paint mPaint = new Paint();
		
		public LinearColorBar(Context context, AttributeSet attrs) {
			super(context, attrs);
			// LinearLayout skips onDraw by default, so drawing must be enabled for the bar to
			// appear.
			setWillNotDraw(false);
			mPaint.setStyle(Paint.Style.FILL);
		}
		
		public void setColor(int c1, int c2)
		{
			mColor1Value = c1;
			mColor2Value = c2;
		}
		/**
		 * New values show on the next redraw; these setters do not request one.
		 */
		public void setRatios(int percent)
		{	
			mColorPercent = percent;
		}
	    @Override
	    protected void onDraw(Canvas canvas) {
	       super.onDraw(canvas);

	       int width = getWidth();

	       mRect.top = 0;
	       mRect.bottom = getHeight();
	       mRect.left = 0;
	       mRect.right = width;
	       mPaint.setColor(mColor1Value);
	       canvas.drawRect(mRect, mPaint);
	       
	       // Width of the left part: with width 400 and percent 30, 400 * 30 / 100.0 gives 120
	       // pixels, truncated to int.
	       double c1 = width * mColorPercent/ 100.0;
	       mRect.left = 0;
	       mRect.right = (int) c1;
	       mPaint.setColor(mColor2Value);
	       canvas.drawRect(mRect, mPaint);
	    }
	}
