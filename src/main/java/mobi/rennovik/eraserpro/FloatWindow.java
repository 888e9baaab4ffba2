/*
 * Manages one overlay view shown above other apps through the system WindowManager, as a
 * process-wide singleton. getInstance builds the layout parameters once. addView stores the view
 * and makes any touch release remove it, and showView attaches it. setAlertPosition can then move
 * and resize the attached view. The showing flag is static; showView sets it and removeView clears
 * it.
 */
package mobi.rennovik.eraserpro;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class FloatWindow {
    private static FloatWindow mFloatViewTouch;

    private Context mContext;


    /**
     * window管理器
     */
    private WindowManager windowManager;

    /**
     * window的布局参数
     */
    private WindowManager.LayoutParams layoutParams;

    private float mTouchStartX;

    private float mTouchStartY;
    private float x;
    private float y;
    private View mView;

    private static boolean isShowing = false;

    /**
     * Only the first call's context is kept and later contexts are ignored. The WindowManager
     * comes from that context's application context.
     */
    public static synchronized FloatWindow getInstance(Context mContext) {
        if (mFloatViewTouch == null) {

            mFloatViewTouch = new FloatWindow(mContext);
        }
        return mFloatViewTouch;
    }

    private FloatWindow(Context mContext) {
        init(mContext);
    }

    /**
     * 初始化窗口
     */
    private void init(Context mContext) {


        // The TYPE_SYSTEM_ALERT type below draws over other apps, which needs the overlay
        // permission. The RGBA_8888 format allows a transparent background.
        this.mContext = mContext;
        // 获取WindowManager
        windowManager = (WindowManager) mContext.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE);
        // 初始化布局参数
        layoutParams = new WindowManager.LayoutParams();
        // 设置window type
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // 设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.RGBA_8888;
        // 设置浮动窗口不可获得焦点
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // Not focusable, so key input still goes to the window beneath, while touches outside the
        // overlay are reported to it. The window may also extend past the screen bounds.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        // Draws the whole overlay at 90% opacity.
        layoutParams.alpha = 0.9f;

        // 设置浮动窗口的显示顶点位置
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;

        // 设置悬浮窗口长宽数据
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT; // 大小随屏幕气变化
        // Full screen width and content height, anchored at the top-left corner with no offset.
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;


    }

    /**
     * 在当前窗口添加一个view
     *
     * @param view
     */
    public void addView(View view) {
        // 将传进来的view赋给类view
        this.mView = view;

        // 设置view的触屏监听
        mView.setOnTouchListener(new View.OnTouchListener() {
            // addView only stores the view and installs this handler, so nothing appears until
            // showView. The handler consumes every event, and lifting the finger removes the
            // overlay.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_UP:
                        removeView();
                        break;


                }
                return true;
            }
        });

    }

    /**
     * 跟随触屏更新view
     */
    private void updateViewPosition() {
        // 更新浮动窗口位置参数
        layoutParams.x = (int) (x - mTouchStartX);
        layoutParams.y = (int) (y - mTouchStartY);
        windowManager.updateViewLayout(mView, layoutParams); // 刷新显示

    }

    /**
     * Offsets the overlay by x and y and narrows it by 2x so the left and right margins match. For
     * x = 20 and width 1080, the overlay is 1040 wide. updateViewLayout works on an attached view,
     * so call this after showView.
     */
    public void setAlertPosition(int x, int y, int width, int height) {
        // 更新浮动窗口位置参数
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.width = width - layoutParams.x * 2;
        windowManager.updateViewLayout(mView, layoutParams); // 刷新显示
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Does nothing when no view was given, or after removeView has cleared it.
     */
    public void showView() {
        if (mView != null) {
            isShowing = true;
            windowManager.addView(mView, layoutParams);
        }
    }

    /**
     * Clearing mView makes a second call a no-op, such as a touch release after an explicit
     * remove.
     */
    public void removeView() {
        if (mView != null) {
            windowManager.removeView(mView);
            mView = null;
            isShowing = false;
        }
    }
}
