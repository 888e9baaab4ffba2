/*
 * Sends a device's app list to a cloud scan service and writes the returned scores and summaries
 * back into those AppInfo objects. queryLorleBex encodes each app with AppInfo.toJSON into a form
 * post, post2LorleBex adds the headers and token, and _post2LorleBex runs the request with the
 * class timeouts. The caller then passes the returned string and the same list to
 * parseQueryResult, which matches results to apps by MD5. Request failures come back as an empty
 * string, not an exception.
 */
package com.lorlebex.cloudscan;

import android.util.Log;

import com.lorlebex.antivirus.utils.AppInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Scanner {

    /**
     * Milliseconds to wait for a connection; SOCKET_TIMEOUT is the wait in milliseconds for data
     * once connected.
     */
    public static final int CONNECTION_TIMEOUT = 3000;
    public static final int SOCKET_TIMEOUT = 5000;
    private static final String TAG = "AV";
    private static final String QUERY_URL = "https://api.cloudscan.example/drapp/api/v1/query/";
    /**
     * Sent in the token header of every request, with null sent as NO-TOKEN.
     */
    private String token = null;

    public Scanner(String token) {
        this.token = token;
    }


    /**
     * Posts the form fields devid, action=QUERY and data, the JSON array of every app, and returns
     * the response body. Any exception while building the body, such as a null list, gives an
     * empty string; an empty list still sends data as [].
     */
    public String queryLorleBex(String devId, List<AppInfo> appList) {

        JSONArray jsonArray;
        // The system property "cloudscan.query.url" points the query at another server.
        HttpPost post = new HttpPost(System.getProperty("cloudscan.query.url", QUERY_URL));

        try {
            jsonArray = new JSONArray();
            for (AppInfo app : appList) {
                jsonArray.put(app.toJSON());
            }

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("devid", devId));
            nvps.add(new BasicNameValuePair("action", "QUERY"));
            nvps.add(new BasicNameValuePair("data", jsonArray.toString()));
            post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));

            return post2LorleBex(post);
        } catch (Exception e) {
            return "";
        }
    }

    private String post2LorleBex(HttpPost post) {

        post.setHeader("Accept", "application/json");
        post.setHeader("Content-Type",
                "application/x-www-form-urlencoded; charset=UTF-8");
        String token = this.token == null ? "NO-TOKEN" : this.token;
        post.setHeader("token", token);
        return _post2LorleBex(post, CONNECTION_TIMEOUT, SOCKET_TIMEOUT);
    }


    /**
     * Expects an object with a results array whose entries hold md5, score and an optional
     * summary. A bad entry is printed and skipped while the others still apply; a string that does
     * not parse, such as the empty result of a failed query, is logged and leaves the list
     * untouched.
     */
    public void parseQueryResult(List<AppInfo> list, String jsonStr) {

        try {

            JSONObject jsonObject = new JSONObject(jsonStr);
            JSONArray jsonArray = jsonObject.getJSONArray("results");
            int count = jsonArray.length();

            for (int i = 0; i < count; i++) {
                try {

                    JSONObject n = jsonArray.getJSONObject(i);
                    String md5 = n.getString("md5");
                    // A null score becomes -1. It is rounded below, so 7.9 becomes 8 and meets the
                    // >= 8 high-risk threshold.
                    double score = n.isNull("score") ? -1 : n.getDouble("score");
                    List<String> summary = new ArrayList<String>();
                    if (n.isNull("summary") == false) {
                        JSONArray tmpSummary = n.getJSONArray("summary");
                        if (tmpSummary != null) {
                            for (int j = 0; j < tmpSummary.length(); j++) {
                                // Each item is stored through toString, so a number or nested
                                // object in the summary becomes its text form.
                                summary.add(tmpSummary.get(j).toString());
                            }
                        }
                    }

                    // apply the result to the first app with a matching md5
                    for (AppInfo ai : list) {
                        if (ai.getMd5().equals(md5)) {
                            ai.setScore((int) Math.round(score));
                            // Any earlier report URL is replaced with an empty string on every
                            // match.
                            ai.setReportUrl("");
                            ai.setSummary(summary.toArray(new String[summary
                                    .size()]));
                            break;
                        }
                    }


                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (org.json.JSONException e) {
            Log.d(TAG, "query - parsing error of \n" + jsonStr);
            e.printStackTrace();
        }
    }

    /**
     * Timeouts are set on this request's own parameters. Each call makes a fresh client that is
     * shut down in finally; the return expression reads the whole body before finally runs, so
     * closing the connection does not cut the read short.
     */
    private String _post2LorleBex(HttpPost post, int timeoutConnection,
                                   int timeoutSocket) {

        try {
            HttpConnectionParams.setConnectionTimeout(post.getParams(),
                    timeoutConnection);
            HttpConnectionParams.setSoTimeout(post.getParams(), timeoutSocket);
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                HttpResponse httpResponse = httpClient.execute(post);
                // an error page is a failure too
                if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                    return "";
                }
                HttpEntity httpEntity = httpResponse.getEntity();
                return EntityUtils.toString(httpEntity);
            } finally {
                httpClient.getConnectionManager().shutdown();
            }
        } catch (Exception e) {
            Log.e(TAG, "========== NETWORK ERROR ========");
            e.printStackTrace();
            return "";
        }
    }


    /**
     * Returns a fixed version string for this client.
     */
    public static String getVersion() {
        return "1.0.0";
    }
}
