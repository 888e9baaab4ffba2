/*
 * Shows a web page in a WebView in one of two modes, chosen in onCreate. With a url extra, it
 * loads that page, keeps http and https links inside the view, and closes after handing any other
 * link to another app. Without one, it builds a featured-apps request URL from the package name,
 * locale, Android ID, Wi-Fi MAC, SIM operator, API level and network type, then loads it. In that
 * mode it also exposes a JavaScript bridge whose methods act only while the current page was
 * started over https on the request URL's host. Lifecycle calls are forwarded to
 * WebViewLeakProtector, and load progress drives the action-bar progress bar.
 */
package mobi.rennovik.common.recommend;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import mobi.rennovik.common.leak.WebViewLeakProtector;

public class FeatureListActivity extends ActionBarActivity {
	public static final String TAG = FeatureListActivity.class.getName();

	private int count = 0;

	private String mFeaturedAppsURL;

	private WebView mFeaturedAppsWebView;

	/**
	 * Host of the page most recently started over https, or null. It is volatile because the
	 * JavaScript bridge methods read it on a thread other than the one running the WebViewClient
	 * callbacks.
	 */
	private volatile String mFeaturedPageHost;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar up arrow closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features have to be requested before any content view is set, so these calls come
		// first.
		supportRequestWindowFeature(android.view.Window.FEATURE_INDETERMINATE_PROGRESS);
		supportRequestWindowFeature(android.view.Window.FEATURE_PROGRESS);

		super.onCreate(savedInstanceState);
		WebViewLeakProtector.onCreate(this);

		setSupportProgressBarIndeterminate(true);
		setSupportProgressBarIndeterminateVisibility(true);
		setSupportProgressBarVisibility(true);

		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// A url extra selects the plain browsing mode. Without one, the featured-apps page is
		// built and shown.
		String url = getIntent().getStringExtra("url");
		if (url == null)
			onFeatureCreate();
		else
			onRedirectCreate(url);
	}

	@Override
	protected void onResume() {
		WebViewLeakProtector.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		WebViewLeakProtector.onPause(this);
		super.onPause();
	}

	private void onRedirectCreate(String url) {
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Non-web links are handed to other apps and this screen closes
				if ((!url.startsWith("http:")) && (!url.startsWith("https:"))) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
					} catch (Exception ex) {

					} finally {
						finish();
					}
				} else {
					view.loadUrl(url);
				}

				// Returning true stops the WebView from handling the link itself. The http and
				// https links are loaded explicitly above.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// WebView reports 0 to 100, while the action-bar progress runs from 0 to 10000.
				// For example, 45 becomes 4500.
				FeatureListActivity.this.setSupportProgress(newProgress * 10000 / 100);
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
			}
		});
		webView.loadUrl(url);
	}

	private void onFeatureCreate() {
		// Concatenating with an empty string turns a null result into the text "null" rather than
		// a null reference.
		String androidID = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID) + "";

		String macAddr = "";
		try {
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			macAddr = "" + wifiInfo.getMacAddress();
		} catch (Exception e) {
		}

		String imsi = "";
		try {
			TelephonyManager manager = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (manager != null) {
				imsi = manager.getSimOperator();
			}
		} catch (Exception e) {
		}

		// Stays 0 unless mobile data is neither connected nor connecting while Wi-Fi is connected
		// or connecting. Any exception in the check also leaves it 0.
		int wifiOnly = 0;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo.State network2G = cm
						.getNetworkInfo(cm.TYPE_MOBILE).getState();
				NetworkInfo.State networkWifi = cm.getNetworkInfo(cm.TYPE_WIFI).getState();
				if (network2G != NetworkInfo.State.CONNECTED
						&& network2G != NetworkInfo.State.CONNECTING
						&& (networkWifi == NetworkInfo.State.CONNECTED
						|| networkWifi == NetworkInfo.State.CONNECTING)) {
					wifiOnly = 1;
				}
			}
		} catch (Exception e) {
		}
		// Query values are joined without escaping, except the MAC value, which goes through
		// Uri.encode. The api value is the SDK level parsed from its string form.
		mFeaturedAppsURL = "https://f.featured.example/f.php?pname=" + getPackageName()
				+ "&lang=" + Locale.getDefault()
				+ "&aid=" + androidID
				+ "&mac=" + Uri.encode(macAddr)
				+ "&sim=" + imsi
				+ "&api=" + Integer.parseInt(Build.VERSION.SDK)
				+ "&ntype=" + wifiOnly;
		// The full request URL, device values included, is written to the verbose log.
		Log.v(TAG, mFeaturedAppsURL);

		mFeaturedAppsWebView = new WebView(FeatureListActivity.this);
		setContentView(mFeaturedAppsWebView);
		mFeaturedAppsWebView.getSettings().setJavaScriptEnabled(true);
		mFeaturedAppsWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mFeaturedAppsWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// In this mode every navigation stays inside the WebView, including links with
				// non-web schemes.
				view.loadUrl(url);

				return true;

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// only a page fetched over https counts as the featured page
				mFeaturedPageHost = url == null || !url.startsWith("https:") ? null : Uri.parse(url).getHost();
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		mFeaturedAppsWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				FeatureListActivity.this.setSupportProgress(newProgress * 10000 / 100);
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
			}
		});

		// Bridge exposed to page scripts as the object named android. Each method checks
		// isFeaturedPageShown first, so pages on another host or loaded without https get no
		// action and false.
		class JsCallback {

			@JavascriptInterface
			public void openLink(String uri, String backUrl) {
				if (!isFeaturedPageShown()) {
					return;
				}
				openURL(uri, backUrl);
			}

			@JavascriptInterface
			public boolean isAppInstalled(String packageName) {
				if (!isFeaturedPageShown()) {
					return false;
				}
				return checkAppInstalled(packageName);
			}
		}
		// Registered before loadUrl, so the first page load already sees the bridge.
		mFeaturedAppsWebView.addJavascriptInterface(new JsCallback(), "android");
		mFeaturedAppsWebView.loadUrl(mFeaturedAppsURL);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the shared hidden WebView along with this screen.
		WebViewLeakProtector.onDestroy(this);
	}

	/**
	 * Compares the host recorded at page start with the host of the request URL, ignoring case. A
	 * page host "Example.Org" against a request host "example.org" passes, while any page started
	 * without https leaves the recorded host null and fails.
	 */
	private boolean isFeaturedPageShown() {
		String host = mFeaturedPageHost;
		String featuredHost = mFeaturedAppsURL == null ? null : Uri.parse(mFeaturedAppsURL).getHost();
		return host != null && featuredHost != null && host.equalsIgnoreCase(featuredHost);
	}

	/**
	 * Tries to open the first URI with any app that handles it. If that throws, it falls back to
	 * the second value, but only when that value starts with "http".
	 */
	private void openURL(String fullUrl, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl));
			startActivity(intent);
		} catch (Throwable t) {
			if (url != null) {
				if (url.startsWith("http")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
	 * returned here as false.
	 */
	private boolean checkAppInstalled(String packageName) {

		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(packageName, 0);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

}
