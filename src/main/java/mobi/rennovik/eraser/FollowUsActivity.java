/*
 * Shows a small dialog-like panel built entirely in code: a title and three coloured tiles side by
 * side, each opening a social profile page and then finishing the activity. getFollowLayout sizes
 * everything in dp converted by dip2px, so the panel keeps the same physical size across screen
 * densities. Links open through an ACTION_VIEW intent in openURL, which swallows any launch
 * failure; the Twitter tile first looks for the native app and falls back to the mobile web page.
 */
package mobi.rennovik.eraser;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class FollowUsActivity extends Activity {

	private String FOLLOWTAG = "FollowUS";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent followIntent = getIntent();
		Context c = this;
		View view = this.getFollowLayout(c);
		this.setContentView(view);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private LinearLayout getFollowLayout(Context c) {
		WindowManager windowMgr = (WindowManager) c
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowMgr.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		// Panel is 288 by 177 dp; at density 2.0 that becomes 576 by 354 pixels.
		int w = dip2px(c, 288);
		int h = dip2px(c, 177); // 288*177
		int padLr = dip2px(c, 14);
		int padTop = dip2px(c, 22);
		int padBtm = dip2px(c, 8);

		// These LayoutParams objects are shared: one instance is set on several views, so changing
		// it later changes all of them.
		LinearLayout.LayoutParams lpFF = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		LinearLayout.LayoutParams lpFW = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lpWF = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		LinearLayout.LayoutParams lpWW = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams lpMaskScreen = new LinearLayout.LayoutParams(
				w, h);

		int width = dip2px(c, 70); // mask

		LinearLayout.LayoutParams lpMask = new LinearLayout.LayoutParams(width,
				width);
		// Each column gets a third of the panel's inner width after left and right padding; at
		// density 1.0, (288 - 28) / 3 gives 86 pixels, the remainder lost to integer division.
		LinearLayout.LayoutParams lpColumn = new LinearLayout.LayoutParams(
				(w - padLr * 2) / 3, LayoutParams.FILL_PARENT);
		int height = dip2px(c, 5);

		LinearLayout root = new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(lpFF);
		// The alpha byte is zero, so the root stays see-through around the centred panel.
		root.setBackgroundColor(0x00000001);
		root.setGravity(Gravity.CENTER);

		LinearLayout screen = new LinearLayout(c);
		screen.setOrientation(LinearLayout.VERTICAL);
		screen.setLayoutParams(lpMaskScreen);
		screen.setGravity(Gravity.TOP);
		// Rounded dark background from getLayoutDrawable; the view stretches it to the panel's own
		// size.
		screen.setBackgroundDrawable(getLayoutDrawable());

		screen.setPadding(padLr, padTop, padLr, padBtm);

		LinearLayout followUSLine = new LinearLayout(c);
		followUSLine.setOrientation(LinearLayout.HORIZONTAL);
		followUSLine.setLayoutParams(lpFF);
		followUSLine.setWeightSum((float) 1);

		LinearLayout followUSColumnOne = new LinearLayout(c);
		followUSColumnOne.setLayoutParams(lpColumn);
		followUSColumnOne.setGravity(Gravity.CENTER);
		LinearLayout followUSColumnTwo = new LinearLayout(c);
		followUSColumnTwo.setLayoutParams(lpColumn);
		followUSColumnTwo.setGravity(Gravity.CENTER);
		LinearLayout followUSColumnThree = new LinearLayout(c);
		followUSColumnThree.setLayoutParams(lpColumn);
		followUSColumnThree.setGravity(Gravity.CENTER);

		final LinearLayout facebookUS = new LinearLayout(c);
		facebookUS.setOrientation(LinearLayout.VERTICAL);
		facebookUS.setLayoutParams(lpMask);
		facebookUS.setBackgroundColor(0xff3d5d9a);
		facebookUS.setGravity(Gravity.CENTER);
		facebookUS.setWeightSum((float) 1);

		final LinearLayout twitterUS = new LinearLayout(c);
		twitterUS.setOrientation(LinearLayout.VERTICAL);
		twitterUS.setLayoutParams(lpMask);
		twitterUS.setBackgroundColor(0xff238acb);
		twitterUS.setGravity(Gravity.CENTER);
		twitterUS.setWeightSum((float) 1);

		final LinearLayout googleplusUS = new LinearLayout(c);
		googleplusUS.setOrientation(LinearLayout.VERTICAL);
		googleplusUS.setLayoutParams(lpMask);
		googleplusUS.setBackgroundColor(0xffc22c0d);
		googleplusUS.setGravity(Gravity.CENTER);
		googleplusUS.setWeightSum((float) 1);

		ImageView icon1 = new ImageView(c);
		icon1.setLayoutParams(lpWW);
		icon1.setBackgroundResource(R.drawable.facebook);
		ImageView icon2 = new ImageView(c);
		icon2.setLayoutParams(lpWW);
		icon2.setBackgroundResource(R.drawable.twitter);
		ImageView icon3 = new ImageView(c);
		icon3.setLayoutParams(lpWW);
		icon3.setBackgroundResource(R.drawable.googleplus);

		TextView textHint = new TextView(c);
		textHint.setText("Follow us on SNS");
		int textSize = 20;
		textHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		textHint.setTextColor(0xFFFFFFFE);
		textHint.setLayoutParams(lpFW);
		textHint.setGravity(Gravity.CENTER);

		TextView facebook = new TextView(c);
		facebook.setText("Facebook");
		int textSize0 = 12;
		facebook.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize0);
		facebook.setTextColor(0xFFFFFFFE);
		facebook.setLayoutParams(lpWW);
		TextView twitter = new TextView(c);
		twitter.setText("Twitter");
		twitter.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize0);
		twitter.setTextColor(0xFFFFFFFE);
		twitter.setLayoutParams(lpWW);
		TextView googleplus = new TextView(c);
		googleplus.setText("Google+");
		googleplus.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize0);
		googleplus.setTextColor(0xFFFFFFFE);
		googleplus.setLayoutParams(lpWW);

		// Each tile opens its link and finishes the activity whether or not the launch succeeded,
		// since openURL catches every failure.
		facebookUS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openURL(c, "http://m.facebook.com/sampledevteam");
				finish();
			}
		});
		twitterUS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTwitterProfile(c);
				finish();
			}
		});
		googleplusUS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openURL(c, "https://plus.google.com/100000000000000000001");
				finish();
			}
		});

		facebookUS.addView(icon1);
		facebookUS.addView(facebook);
		twitterUS.addView(icon2);
		twitterUS.addView(twitter);
		googleplusUS.addView(icon3);
		googleplusUS.addView(googleplus);

		followUSColumnOne.addView(facebookUS);
		followUSColumnTwo.addView(twitterUS);
		followUSColumnThree.addView(googleplusUS);
		followUSLine.addView(followUSColumnOne);
		followUSLine.addView(followUSColumnTwo);
		followUSLine.addView(followUSColumnThree);

		screen.addView(textHint);
		screen.addView(followUSLine);
		root.addView(screen);

		return root;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Converts dp to pixels, rounding to nearest: adding 0.5 before truncation turns 177 dp at
	 * density 1.5 (265.5) into 266.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Both gradient colours are equal, so the fill is solid. Corner radii come in x/y pairs for
	 * the four corners, in pixels, and the bounds set here are replaced by the view's size when it
	 * draws its background.
	 */
	private Drawable getLayoutDrawable() {
		int w = 60;
		int h = 30;
		GradientDrawable drawable = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, new int[] {
						0xff252525, 0xff252525 });

		Rect rect = new Rect(0, 0, w, h);
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setBounds(rect);
		drawable.setCornerRadii(new float[] { 8, 8, 8,
				8, 8,
				8, 8, 8 });
		drawable.setStroke(1, 0xff636363);

		return drawable;
	}

	/**
	 * Asks the package manager which activities accept a plain-text ACTION_SEND and treats the app
	 * as present only if one has the PostActivity class name; it then starts the app's profile
	 * screen by explicit class with a screen_name extra, or otherwise opens the mobile web
	 * profile.
	 */
	public static void openTwitterProfile(Context context) {

		try {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, "this is a tweet");
			shareIntent.setType("text/plain");
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> apps = pm.queryIntentActivities(shareIntent, 0);
			boolean isTwitterAppInstalled = false;
			for (int i = 0, size = apps.size(); i < size; i++) {
				ResolveInfo info = apps.get(i);
				if ("com.twitter.android.PostActivity"
						.equals(info.activityInfo.name)) {
					isTwitterAppInstalled = true;
					break;
				}

			}
			if (isTwitterAppInstalled) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName("com.twitter.android",
						"com.twitter.android.ProfileActivity");
				intent.putExtra("screen_name", "SAMPLE_DEV_TEAM");
				context.startActivity(intent);

			} else {
				openURL(context, "https://mobile.twitter.com/SAMPLE_DEV_TEAM");
			}
		} catch (ActivityNotFoundException ex) {
			// Twitter native app not installed, use browser
			Log.i("twitter", "no twitter native", ex);
			openURL(context, "https://mobile.twitter.com/SAMPLE_DEV_TEAM");
		}
	}

	/**
	 * Any Throwable from parsing or starting the intent, such as no app handling the URL, is
	 * printed and swallowed, so callers never see it.
	 */
	private static void openURL(Context activity, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			activity.startActivity(intent);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * The parameter holds a package name; getPackageInfo throws NameNotFoundException when that
	 * package is absent, which becomes false.
	 */
	private boolean checkAppInstalled(String url) {
		boolean installed = false;
		PackageManager pManager = this.getPackageManager();
		try {
			pManager.getPackageInfo(url, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Reports whether the package com.android.vending is installed, using checkAppInstalled.
	 */
	private boolean isTwitterInstalled() {
		return checkAppInstalled("com.android.vending");
	}
}
