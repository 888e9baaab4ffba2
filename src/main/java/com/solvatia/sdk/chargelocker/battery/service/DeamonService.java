/*
 * Keeps BatteryService running by scheduling this service as a periodic job. onStartCommand clears
 * jobs through any stored scheduler, schedules job 1 again, and asks to be restarted if killed.
 * Each job run starts BatteryService and finishes immediately.
 */
package com.solvatia.sdk.chargelocker.battery.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

/**
 * 通过jobScheduler定期启动BatteryService
 *
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DeamonService extends JobService {

    private final String TAG = DeamonService.class.getSimpleName();

    /**
     * Null until startJobScheduler has run, so only later onStartCommand calls can cancel earlier
     * jobs.
     */
    private JobScheduler mJobScheduler;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "Start command");
        if (mJobScheduler != null) {
            // cancelAll removes every job this app has scheduled, not only job 1.
            mJobScheduler.cancelAll();
        }
        startJobScheduler();
        return Service.START_STICKY;
    }

    public void startJobScheduler() {
        Log.v(TAG, "Start job");
        try {
            JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(getPackageName(), DeamonService.class.getName()));
            // The period is in milliseconds. Newer platform versions raise periodic jobs to a
            // larger minimum interval.
            builder.setPeriodic(30000);// 30秒运行一次本任务
            mJobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            mJobScheduler.schedule(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.v(TAG, "on start job");
        startService(new Intent(getApplicationContext(), BatteryService.class));
        // False means the work finished within this call, so jobFinished is never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False tells the system not to reschedule the interrupted run.
        return false;
    }
}
