/*
 * Builds an ad impression URL from device and network details and sends it as a background HTTP
 * GET. formatImpressionUrl packs the Android ID, Wi-Fi MAC, SIM operator, a network flag, the
 * locale and the API level into query parameters. sendRecommendImpression starts a named thread
 * that hands the URL to visitUrl, which makes the request with a browser-style user agent. Callers
 * format a URL first and then send it.
 */
package com.evletra.ads.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

import org.apache.http.client.methods.HttpGet;

public class DataCollector {
    public static String formatImpressionUrl(Context context, int bundleId, int classId, String requestId) {
        // Concatenating with an empty string turns a null ID into the text "null" instead of
        // throwing.
        String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String macAddress = "";
        // Each lookup has its own try block. A missing service or a failing call leaves only that
        // field at its default, and the other fields still fill in.
        try {
            macAddress = "" + ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        } catch (Exception e) {
        }
        String simProvider = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                simProvider = telephonyManager.getSimOperator();
            }
        } catch (Exception e) {
        }
        // 0 = mobile or unknown, 1 = wifi only
        int networkType = 0;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
            NetworkInfo.State wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
            // Mobile is checked first, so a device with both mobile and Wi-Fi up reports 0.
            if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
                networkType = 0;
            } else if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
                networkType = 1;
            }
        } catch (Exception e) {
        }
        String impression = "http://s.ads-sdk.example/fs.php" + "?pname=" + context.getPackageName();
        Locale locale = Locale.getDefault();
        // Only the MAC address is URL-encoded; the other values are appended raw. For example,
        // bundleId 7, classId 3 and requestId "ab" end the URL with &g[]=3&u[]=7&h[]=ab.
        return impression + "&lang=" + locale + "&aid=" + androidId + "&mac=" + Uri.encode(macAddress) + "&sim=" + simProvider + "&api=" + getSDKVersionNumber() + "&ntype=" + networkType + "&type=2" + "&g[]=" + classId + "&u[]=" + bundleId + "&h[]=" + requestId;
    }

    private static int getSDKVersionNumber() {
        try {
            // Build.VERSION.SDK holds the API level as a string. A non-numeric value gives 0.
            return Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static void sendRecommendImpression(final String URL) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                DataCollector.visitUrl(URL);
            }
        });
        // visitUrl blocks on network I/O, so it runs on its own thread. No result or error reaches
        // the caller.
        t.setName("recomm_impr");
        t.start();
    }

    private static String getUserAgent() {
        return "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Locale.getDefault().toString() + "; " + Build.MODEL + " Build/" + Build.VERSION.SDK + ") AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
    }

    private static void visitUrl(String url) {
        AndroidHttpClient httpclient = AndroidHttpClient.newInstance(getUserAgent());
        HttpGet httpget = new HttpGet(url);
        try {
            // Only the status line is touched and the body is ignored. The client is closed on
            // every path.
            httpclient.execute(httpget).getStatusLine().getStatusCode();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpclient.close();
        }
    }
}
