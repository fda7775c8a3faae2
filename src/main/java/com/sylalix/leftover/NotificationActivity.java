/*
 * Shows a settings screen whose switch turns a daily reminder on or off. The switch starts from
 * the "Notify" string in default shared preferences, and a missing value counts as on. Turning it
 * on stores "true" and schedules a persisted periodic job that runs NotificationJobService.
 * Turning it off cancels that job and stores "false". The same job ID is used for scheduling,
 * cancelling and the pending-job check.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

public class NotificationActivity extends AppCompatActivity {
    Button bt_back;
    Switch mSwitch;
    public HelperFunctions helperFunctions = new HelperFunctions();
    private Activity mActivity;

    private static final String TAG = "MainActivity";
    /**
     * Using one ID for schedule, cancel and the pending-job scan makes all three act on the same
     * job.
     */
    private static final int NOTIFICATION_JOB_ID = 0;
    /**
     * 1000 ms × 60 × 15 = 900,000 ms, the period handed to setPeriodic.
     */
    private static final long QUARTER_HOUR_INTERVAL = 1000 * 60 * 15;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = NotificationActivity.this;
        helperFunctions.setTheme(this);
        setContentView(R.layout.activity_notification);
        bt_back = (Button)findViewById(R.id.bt_back);
        mSwitch = (Switch)findViewById(R.id.switch2);


        // Check current setting of app
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        String notify = prefs.getString("Notify", "true");
        // The switch state is set before the listener below is attached, so opening the screen
        // neither schedules nor cancels anything.
        if (notify.equals("true")) {
            mSwitch.setChecked(true);
        } else {
            mSwitch.setChecked(false);
        }

        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The preference is written first, so it reads "true" even when the early
                    // return below skips scheduling.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                            getApplicationContext()).edit();
                    editor.putString("Notify", "true");
                    editor.apply();

                    ComponentName componentName = new ComponentName(mActivity, NotificationJobService.class);

                    // The job runs regardless of charging, idle state or network type, repeating
                    // every quarter hour and kept across reboots.
                    JobInfo info = new JobInfo.Builder(NOTIFICATION_JOB_ID, componentName)
                            .setRequiresCharging(false)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .setRequiresDeviceIdle(false)
                                .setPersisted(true) // Let the job restart after device reboots
                            .setPeriodic(QUARTER_HOUR_INTERVAL)
                            .build();

                    JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

                    // Check if job already running
                    List<JobInfo> allPendingJobs = scheduler.getAllPendingJobs();
                    // The scan for ID 0 keeps an already pending schedule as it is instead of
                    // calling schedule again, which would replace that job.
                    boolean jobAlreadyActive = false;
                    for (JobInfo temp_info : allPendingJobs) {
                        if (temp_info.getId() == NOTIFICATION_JOB_ID) {
                            jobAlreadyActive = true;
                            break;
                        }
                    }
                    if (jobAlreadyActive) { return; }



                    // The result is only logged, so the stored preference stays "true" even if
                    // scheduling fails.
                    int resultCode = scheduler.schedule(info);
                    if (resultCode == JobScheduler.RESULT_SUCCESS) {
                        Log.d(TAG, "Job scheduled");
                    } else {
                        Log.d(TAG, "Job scheduling failed");
                    }
                } else {
                    JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
                    // Cancelling when no job with this ID is pending has no effect, and the
                    // preference is still set to "false".
                    scheduler.cancel(NOTIFICATION_JOB_ID);
                    Log.d(TAG, "Job cancelled");
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                            getApplicationContext()).edit();
                    editor.putString("Notify", "false");
                    editor.apply();
                }
            }
        });
    }
}
