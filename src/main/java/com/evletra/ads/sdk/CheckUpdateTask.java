/*
 * Runs a version check off the main thread while a progress dialog is shown, then reports the
 * outcome to a listener. onPreExecute opens the dialog. doInBackground stores the VersionChecker
 * result in a field and turns its needUpdate flag into 1 or 0. onPostExecute runs on the UI
 * thread, dismisses the dialog and calls either hasUpdate with the result's js data or
 * noUpdateNotification.
 */
package com.evletra.ads.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public class CheckUpdateTask extends AsyncTask<String, Integer, Integer> {
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private VersionChecker mVersionChecker;
    private CheckerEventListener listener;
    private DialogInterface.OnCancelListener cancelListener;
    private String dialogTitle;
    private String dialogContent;
    private CheckerResult mResult;

    public CheckUpdateTask(Context context, CheckerEventListener listener, String sDialogtitle, String sDialogContent) {
        this.mContext = context;
        this.mVersionChecker = new VersionChecker(context, listener, false);
        this.listener = listener;
        // Cancelling the progress dialog cancels the running check.
        this.cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CheckUpdateTask.this.cancel(true);
            }
        };
        this.dialogTitle = sDialogtitle;
        this.dialogContent = sDialogContent;
    }

    @Override
    protected Integer doInBackground(String... params) {
        // The result is kept in a field so that onPostExecute can read js after the background
        // step. The params passed to execute are not used.
        this.mResult = this.mVersionChecker.checkUpdateWithdata();
        if (this.mResult.needUpdate) {
            return 1;
        }
        return 0;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The two true flags make the dialog indeterminate and cancelable, so a back press reaches
        // cancelListener.
        this.mProgressDialog = ProgressDialog.show(this.mContext, this.dialogTitle, this.dialogContent, true, true, this.cancelListener);
    }

    /**
     * After a cancel, AsyncTask calls onCancelled instead of this method, so neither listener
     * callback runs.
     */
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        this.mProgressDialog.dismiss();
        if (result == 1) {
            this.listener.hasUpdate(this.mResult.js);
        } else {
            this.listener.noUpdateNotification();
        }
    }
}
