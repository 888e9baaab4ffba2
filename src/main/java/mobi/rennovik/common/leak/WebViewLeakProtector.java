/*
 * Keeps one hidden WebView for the whole process, driven by the static onCreate, onResume, onPause
 * and onDestroy calls that activities forward. The single instance is built from the Context of
 * the first call, and later calls reuse it whatever Context they pass.
 */
package mobi.rennovik.common.leak;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

public class WebViewLeakProtector {
	public static final String TAG = WebViewLeakProtector.class.getName();

	WebView mWebView = null;

	Context mContext = null;

	boolean mDebug = false;

	private static WebViewLeakProtector sInstance;

	public static void onCreate(Context context) {
		WebViewLeakProtector wlp = WebViewLeakProtector.getInstance(context);
		wlp.create();
	}

	public static void onDestroy(Context context) {
		WebViewLeakProtector wlp = WebViewLeakProtector.getInstance(context);
		wlp.destroy();
	}

	public static void onResume(Context context) {
		WebViewLeakProtector wlp = WebViewLeakProtector.getInstance(context);
		wlp.resume();
	}

	public static void onPause(Context context) {
		WebViewLeakProtector wlp = WebViewLeakProtector.getInstance(context);
		wlp.pause();
	}

	/**
	 * The context argument matters only on the first call. After that, the stored instance keeps
	 * its original Context.
	 */
	private static WebViewLeakProtector getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new WebViewLeakProtector(context);
		}
		return sInstance;
	}

	private WebViewLeakProtector(Context context) {
		mContext = context;
	}

	public void create() {
		Log.d(TAG, "create");
		// Builds the WebView from the stored Context, replacing any reference already held.
		mWebView = new WebView(mContext);
	}

	public void destroy() {
		Log.d(TAG, "destroy");
		if (mWebView != null) {
			mWebView.destroy();
			// Clearing the reference turns later pause and resume calls into no-ops until create
			// runs again.
			mWebView = null;
		}
	}

	public void resume() {
		Log.d(TAG, "resume");
		if (mWebView != null) {
			// resumeTimers and pauseTimers act on the timers of all WebViews in the process, so
			// this hidden view also pauses and resumes the activity's visible page.
			mWebView.resumeTimers();
		}
	}

	public void pause() {
		Log.d(TAG, "pause");
		if (mWebView != null) {
			mWebView.pauseTimers();
		}
	}
}
