/*
 * Shows one recommended app, passed in the intent as a parcelable, either as a full-window
 * promotion image or as a card with an icon, a title, a description and two buttons. onCreate
 * chooses the layout by whether a promotion image path exists. Both accept paths open the same
 * tracking URL, built by formatClickUrl, in FeatureListActivity, record a click and finish.
 * Decline or close records a cancel and finishes. Once a layout is set, the impression is
 * reported, and the decoded bitmap is kept in a field so onDestroy can recycle it.
 */
package mobi.rennovik.common.recommend;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evletra.ads.sdk.AdStat;
import com.evletra.ads.sdk.DataCollector;
import com.evletra.ads.sdk.RecommendApp;

import java.util.Locale;

import mobi.rennovik.common.sherlock.R;

public class RecommendAppActivity extends ActionBarActivity {
	
    /**
     * Holds whichever bitmap was decoded, the promotion image or the icon, so onDestroy can
     * recycle it.
     */
    private Bitmap mIconBmp = null;
    private ImageView mAppIconImageView;
    private TextView mAppTitleTextView;
    private TextView mAppDescriptionTextView;
    private TextView mTitle;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private ImageView closeBtn;
    private RecommendApp mRecommendApp = null;
    private AdStat mAdStat = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched first because the click listeners and the impression report below all use it.
        mAdStat = AdStat.getInstance(RecommendAppActivity.this, false);
        try{
    		// If the extra is missing or fails to unparcel, the screen closes before any layout is
    		// set, so nothing is shown or reported.
    		mRecommendApp = getIntent().getParcelableExtra("recommend_app");
    		if (mRecommendApp == null){
    			finish();
    			return;
    		}
    	} 
        
        catch(Exception e){
        	finish();
        	return;
        }
        final String promotionImagePath = mRecommendApp.getPromotionImagePath();
        // Built once here and captured by both accept paths; it carries the device values gathered
        // in formatClickUrl.
        final String downloadUrl = formatClickUrl(RecommendAppActivity.this, mRecommendApp.getAdunitId(), mRecommendApp.getAdgroupId(), mRecommendApp.getHash(), mRecommendApp.getDownloadPath(), mRecommendApp.getSig());
        Log.d("Recommend", "d: " + downloadUrl);
        // A promotion image path selects the borderless full-image layout. Without one the card
        // layout is used, and there the icon is optional.
        if(promotionImagePath !=null){
        	// Android requires window features to be requested before setContentView, so these two
        	// steps cannot be swapped.
        	supportRequestWindowFeature(Window.FEATURE_NO_TITLE);  //去除标题 
            // A ColorDrawable of 0 is fully transparent, so only the promotion image is visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));  
        	setContentView(R.layout.recommend_big_promotion);
		
			mAppIconImageView = (ImageView) findViewById(R.id.into_pro);
            closeBtn = (ImageView) findViewById(R.id.close_pro);
            // decodeFile gives null when the file is absent or cannot be decoded; the screen then
            // closes without reporting the ad shown.
            mIconBmp = BitmapFactory.decodeFile(promotionImagePath);
            if (mIconBmp != null) {
            	mAppIconImageView.setImageBitmap(mIconBmp);
            }
            else{
        		finish();
        		return;
            }

            // Tapping the image is the accept action, the same as the card's positive button.
            mAppIconImageView.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				openURLInWebView(downloadUrl);
    				mAdStat.onAdClicked(mRecommendApp.getAdgroupId());
    				finish();
    			}
    		});
            
            closeBtn.setOnClickListener(new OnClickListener() {			
        			@Override
        			public void onClick(View v) {
        				mAdStat.onAdCancelled(mRecommendApp.getAdgroupId());
            			finish();
        			}
        		});
            
        }
        else{
        	setContentView(R.layout.recommend_app);
    		setTitle(R.string.recommend_app);
    		
    		mTitle = (TextView) findViewById(R.id.title);
            mAppIconImageView = (ImageView) findViewById(R.id.app_icon_imageview);
            mAppTitleTextView = (TextView) findViewById(R.id.app_title_textview);
            mAppDescriptionTextView = (TextView) findViewById(R.id.app_description_textview);
            mPositiveButton = (Button) findViewById(R.id.positive_button);
            mNegativeButton = (Button) findViewById(R.id.negative_button);
            
            mTitle.setText(R.string.recommend_app);
            mAppTitleTextView.setText(mRecommendApp.getTitle());
            mAppDescriptionTextView.setText(mRecommendApp.getDescription());

            // Unlike the promotion layout, a missing or undecodable icon leaves the layout's
            // default image and the card is still shown.
            mIconBmp = BitmapFactory.decodeFile(mRecommendApp.getIconPath());
            if (mIconBmp != null) {
            	mAppIconImageView.setImageBitmap(mIconBmp);
            }
            
            mPositiveButton.setOnClickListener(new OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				openURLInWebView(downloadUrl);
    				mAdStat.onAdClicked(mRecommendApp.getAdgroupId());
    				finish();
    			}
    		});
            
            mNegativeButton.setOnClickListener(new OnClickListener() {			
    			@Override
    			public void onClick(View v) {
    				mAdStat.onAdCancelled(mRecommendApp.getAdgroupId());
        			finish();
    			}
    		});
        }
        
        // Both failure paths above return early, so this check always passes. The impression is
        // sent to the server and also counted through the stat helper.
        if (mRecommendApp != null) {
        	final String impressionUrl = DataCollector.formatImpressionUrl(RecommendAppActivity.this, mRecommendApp.getAdunitId(), mRecommendApp.getAdgroupId(), mRecommendApp.getHash());
        	Log.d("Recommend", impressionUrl);
        	DataCollector.sendRecommendImpression(impressionUrl);
        	mAdStat.onAdShown(mRecommendApp.getAdgroupId());
        }
        
    }
    
    /**
     * Builds the click-through URL as a query string of package, locale, device, network and ad
     * values. Only mac and url are encoded; the other values are appended as they are. A Wi-Fi or
     * telephony lookup that throws is swallowed and leaves mac or sim empty.
     */
    public static String formatClickUrl(Context context, int adunitId, int adgroupId, String hash, String downloadPath, String sig) {
		String strUrl = null;
		String aid = "";
		String mac = "";
		String sim = "";

		// Appending to an empty string turns a null ANDROID_ID into the text "null" instead of
		// throwing.
		aid += Settings.Secure.getString(context.getContentResolver(),  Settings.Secure.ANDROID_ID);

		try {
			WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifi_service.getConnectionInfo();
			// As with aid, a null address is appended as the text "null".
			mac += wifiInfo.getMacAddress();
		}
		catch (Exception e) {
		
		}

		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				sim = tm.getSimOperator();
			}
		}
		catch (Exception e) {

		}

		// 1 when only wifi is up, 0 otherwise
		int ntype = 0;
		try {
			ConnectivityManager cmanager =
			    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getNetworkInfo returns null for a network type the device lacks; the resulting
			// exception is caught and ntype stays 0.
			NetworkInfo.State gprs = cmanager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			NetworkInfo.State wifi = cmanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
			// For example, mobile DISCONNECTED and Wi-Fi CONNECTED give 1, while mobile CONNECTED
			// and Wi-Fi CONNECTED give 0.
			if (gprs != NetworkInfo.State.CONNECTED && gprs != NetworkInfo.State.CONNECTING
			    && (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING))
				ntype = 1;
		}
		catch (Exception e) {

		}

		strUrl = "https://c.evletra.com/rd.php" + "?pname=" + context.getPackageName();
		// The default Locale's string form, for example en_US, is appended unencoded.
		strUrl += "&lang=" + Locale.getDefault();
		strUrl += "&aid=" + aid;
		strUrl += "&mac=" + Uri.encode(mac);
		strUrl += "&sim=" + sim;
		// Build.VERSION.SDK is the API level as a string; parsing it appends the plain number.
		strUrl += "&api=" + Integer.valueOf(Build.VERSION.SDK);
		strUrl += "&ntype=" + ntype;
		strUrl += "&type=2";
		strUrl += "&adgroup=" + adgroupId;
		strUrl += "&adunit=" + adunitId;
		strUrl += "&hash=" + hash;
		// The download path is encoded so that its own ? and & characters do not split this query
		// string.
		strUrl += "&url=" + Uri.encode(downloadPath);
		strUrl += "&sig=" + sig;

		return strUrl;
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the bitmap's pixel memory; the field is still null if decoding failed or was never
        // reached.
        if (mIconBmp != null) {
        	mIconBmp.recycle();
        }
    }

    /**
     * Passes the URL to FeatureListActivity as the "url" extra instead of loading it in this
     * activity.
     */
    private void openURLInWebView(String url) {
        Intent intent = new Intent(this, FeatureListActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * If starting the view intent fails, for example because no app handles the scheme, the error
     * is printed and ignored.
     */
    private void openURL(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        } catch (Throwable e) {
    		e.printStackTrace();
        }
    }

    /**
     * Uses the market: scheme when the store package is installed, otherwise the http details
     * page. Both links carry the same encoded referrer, with this app's package as the campaign.
     */
    private void showDetailsInGoogleMarket(String pkg) {
        if (isGoogleMarketInstalled()) {
            openURL("market://details?id=" + pkg + "&referrer="
                    + Uri.encode("utm_source=google&utm_medium=recommend&utm_term=examplevendor&utm_campaign=" + getPackageName()));
        } else {
            openURL("http://market.android.com/details?id=" + pkg + "&referrer="
                    + Uri.encode("utm_source=google&utm_medium=recommend&utm_term=examplevendor&utm_campaign=" + getPackageName()));
        }
    }

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, so reaching
	 * the next line means the package is present.
	 */
	private boolean checkAppInstalled(String pkgName) {
		PackageManager pm = this.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(pkgName, 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	private boolean isGoogleMarketInstalled() {
		return checkAppInstalled("com.android.vending");
	}
}
