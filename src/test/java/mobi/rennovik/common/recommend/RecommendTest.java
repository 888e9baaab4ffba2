/*
 * Robolectric tests of RecommendAppActivity and FeatureListActivity. The activity shows the app
 * passed as "recommend_app" and logs its impression URL under the tag "Recommend". The install
 * button opens FeatureListActivity with the click URL and finishes the activity. A promotion image
 * gives a layout without an action bar, and a missing extra closes the activity.
 * FeatureListActivity loads the featured page, and its script bridge opens links only after an
 * https page start. On destroy, the leak protector destroys the WebView it keeps and drops its
 * reference to it.
 */
package mobi.rennovik.common.recommend;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.widget.TextView;

import com.evletra.ads.sdk.DataCollector;
import com.evletra.ads.sdk.RecommendApp;

import mobi.rennovik.common.leak.WebViewLeakProtector;
import mobi.rennovik.common.sherlock.R;
import mobi.rennovik.eraser.HttpRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(HttpRunner.class)
public class RecommendTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Both image paths are null, which gives the plain layout with no icon file.
	 */
	private final RecommendApp app = new RecommendApp(7, 42, "h4sh", "s1g", "Notes Pro", "Notes that sync.",
			null, "market://details?id=com.example.notes", null);

	@Test
	public void showsTheAppAndInstallOpensItsLink() {
		RecommendAppActivity screen = Robolectric.buildActivity(RecommendAppActivity.class,
				new Intent(context, RecommendAppActivity.class).putExtra("recommend_app", app)).setup().get();
		assertEquals("Notes Pro", ((TextView) screen.findViewById(R.id.app_title_textview)).getText().toString());
		assertEquals("Notes that sync.", ((TextView) screen.findViewById(R.id.app_description_textview)).getText().toString());
		// The impression URL ends with the ad group, ad unit and hash, and the log must hold
		// exactly this URL.
		String impression = DataCollector.formatImpressionUrl(context, 7, 42, "h4sh");
		assertTrue(impression.endsWith("&g[]=42&u[]=7&h[]=h4sh"));
		assertTrue(ShadowLog.getLogsForTag("Recommend").stream().anyMatch(log -> log.msg.equals(impression)));

		screen.findViewById(R.id.positive_button).performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(FeatureListActivity.class.getName(), open.getComponent().getClassName());
		// The click URL goes to FeatureListActivity as the "url" extra, not straight to the store.
		assertEquals(RecommendAppActivity.formatClickUrl(context, 7, 42, "h4sh", "market://details?id=com.example.notes", "s1g"),
				open.getStringExtra("url"));
		assertTrue(open.getStringExtra("url").startsWith("https://"));
		// The download link is URL-encoded into the url parameter, and sig follows it.
		assertTrue(open.getStringExtra("url").contains("&adgroup=42&adunit=7&hash=h4sh&url=market%3A%2F%2Fdetails%3Fid%3Dcom.example.notes&sig=s1g"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void thePromotionPictureShowsWithoutTheActionBar() throws Exception {
		// A real 40 x 30 PNG in the cache folder, so the promotion layout has an image file it can
		// decode.
		File picture = new File(context.getCacheDir(), "promotion.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		RecommendApp promoted = new RecommendApp(7, 42, "h4sh", "s1g", "Notes Pro", "Notes that sync.",
				null, "market://details?id=com.example.notes", picture.getPath());
		RecommendAppActivity screen = Robolectric.buildActivity(RecommendAppActivity.class,
				new Intent(context, RecommendAppActivity.class).putExtra("recommend_app", promoted)).setup().get();
		assertFalse(screen.isFinishing());
		assertNull(screen.getSupportActionBar());
	}

	@Test
	public void withoutAnAppItCloses() {
		// Built with no intent extra, the activity has no app to show and finishes during setup.
		assertTrue(Robolectric.buildActivity(RecommendAppActivity.class).setup().get().isFinishing());
	}

	@Test
	public void featureListLoadsItsPageAndReleasesTheWebViewOnLeaving() throws Exception {
		ActivityController<FeatureListActivity> controller = Robolectric.buildActivity(FeatureListActivity.class).setup();
		// The protector's private static instance and its WebView are read by reflection, so the
		// test can check after destroy that the kept WebView was destroyed and released.
		Object protector = ReflectionHelpers.getStaticField(WebViewLeakProtector.class, "sInstance");
		WebView kept = ReflectionHelpers.getField(protector, "mWebView");

		String loaded = shadowOf(findWebView(controller.get())).getLastLoadedUrl();
		// The URL is passed as the message, so a failure shows what was actually loaded.
		assertTrue(loaded, loaded.startsWith("https://f.featured.example/f.php?pname=" + context.getPackageName() + "&lang="));
		// the page's script may open links only on the featured page fetched over https
		WebView web = findWebView(controller.get());
		Object bridge = shadowOf(web).getJavascriptInterface("android");
		java.lang.reflect.Method openLink = bridge.getClass().getMethod("openLink", String.class, String.class);
		// setAccessible allows the call even if the bridge class itself is not public.
		openLink.setAccessible(true);
		// Both pages call openLink once; only the start of the https page lets the call open
		// anything.
		for (String page : new String[] { "http://f.featured.example/f.php", "https://f.featured.example/f.php" }) {
			shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
			openLink.invoke(bridge, "market://details?id=com.example.notes", null);
		}
		assertEquals("market://details?id=com.example.notes", shadowOf(controller.get()).getNextStartedActivity().getDataString());
		// Exactly one activity was started: the link opened after the https page.
		assertNull(shadowOf(controller.get()).getNextStartedActivity());

		controller.pause().stop().destroy();
		assertTrue(shadowOf(kept).wasDestroyCalled());
		assertNull(ReflectionHelpers.getField(protector, "mWebView"));
	}

	private static WebView findWebView(FeatureListActivity activity) {
		// The WebView is the first child of the activity's content view.
		return (WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}
}
