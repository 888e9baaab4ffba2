/*
 * Keeps one process-wide overlay window holding a caller-supplied view. getInstance creates it
 * once with the first context given and sets up layout parameters for a non-focusable system alert
 * window spanning the screen width at the top-left. Callers pass a view to addView, then showView
 * attaches it; releasing a touch on the view removes it, clearing the view and the isShowing flag.
 */
package mobi.rennovik.eraser;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class FloatWindow {
	/**
	 * Singleton instance; later getInstance calls ignore their context argument.
	 */
	private static FloatWindow mFloatViewTouch;

	private float mTouchStartX;
	private float mTouchStartY;
	private float x;
	private float y;

	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	private View mView;
	private Context mContext;
	private static boolean isShowing = false;

	public static synchronized FloatWindow getInstance(Context context) {
		if (mFloatViewTouch == null) {
			mFloatViewTouch = new FloatWindow(context);
		}
		return mFloatViewTouch;
	}

	private FloatWindow(Context context) {
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		// 获取WindowManager
		windowManager = (WindowManager)mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE); 
		// 设置LayoutParams(全局变量）相关参数
		layoutParams = new WindowManager.LayoutParams();

		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT; // 系统提示类型,重要
		layoutParams.format = 1;
		// Not focusable, so key input stays with the window underneath; the next flags are OR-ed
		// in so this one is kept.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		 
		layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS; 

		layoutParams.alpha = 0.9f; // 透明度  
		  
		layoutParams.gravity = Gravity.TOP|Gravity.LEFT; // 调整悬浮窗口至左上角

		// 以屏幕左上角为原点，设置x、y初始值，相对于gravity
		layoutParams.x = 0;
		layoutParams.y = 0;

		// 设置悬浮窗口长宽数据
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public void addView(View view) {
		mView = view;
		// Every touch is consumed by returning true; only the release removes the overlay.
		mView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP){
						removeView();
					}
				return true;
			}

		});

	}

	/**
	 * Puts the window's top-left at the current touch point minus the offset where the touch began
	 * inside the view, then pushes the params.
	 */
	private void updateViewPosition() {
		// 更新浮动窗口位置参数
		layoutParams.x = (int) (x - mTouchStartX);
		layoutParams.y = (int) (y - mTouchStartY);

		windowManager.updateViewLayout(mView, layoutParams); // 刷新显示
	}

	/**
	 * Needs the view to be attached already, since updateViewLayout acts on a shown view. Width
	 * shrinks by x on both sides: a width of 1080 with x 40 gives 1000.
	 */
	public void setAlertPosition(int x, int y, int width, int height){
		layoutParams.x = x;
		layoutParams.y = y;
		layoutParams.width = width - layoutParams.x * 2;
		windowManager.updateViewLayout(mView, layoutParams); // 刷新显示
	}

	public boolean isShowing(){
		return isShowing;
	}

	public void showView() {
		// Does nothing before addView or after removeView, since both leave mView null.
		if (mView != null) {
			isShowing = true;
			windowManager.addView(mView, layoutParams);
		}
	}

	public void removeView() {
		if (mView != null) {
			windowManager.removeView(mView);
			// Clearing the view means addView must be called again before the next showView.
			mView = null;
			isShowing = false;
		}
	}
}
