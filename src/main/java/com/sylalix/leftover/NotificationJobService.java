/*
 * Runs on each periodic job firing and posts at most one reminder per calendar day, and only while
 * the local hour is 20 or 21. onStartJob hands the work to a new thread and returns true, so the
 * job stays active until that thread calls jobFinished. The date of the last notification is kept
 * as a one-element JSON list under "Last Notify Time" in default shared preferences, through
 * saveArrayList and getArrayList. createNotificationChannel must run before notify, because that
 * method is what assigns mNotifyManager.
 */
package com.sylalix.leftover;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class NotificationJobService extends JobService {
    private static final String TAG = "NotificationJobService";
    private static final String PRIMARY_CHANNEL_ID =
            "primary_notification_channel";

    /**
     * onStopJob sets this flag, and the worker thread reads it once before doing any work.
     */
    private boolean jobCancelled = false;

    private Context mContext;
    NotificationManager mNotifyManager;


    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "Job started scheduling");
        doBackgroundWork(params, this);
        // Returning true tells JobScheduler the work goes on asynchronously and ends when
        // jobFinished is called.
        return true;
    }

    private void doBackgroundWork(final JobParameters params, final NotificationJobService context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (jobCancelled) {
                    return;
                }

                // Check time period
                Calendar datetime = Calendar.getInstance();
                int current_hour = datetime.get(Calendar.HOUR_OF_DAY);
                Log.e(TAG, "JOB SERVICE Current Hour: " + String.valueOf(current_hour));

                // Notify usage
                if (current_hour < 20 || current_hour >= 22) {
                    Log.d(TAG, "Job finished without notification");
                    // Passing false means this run is not retried. The periodic schedule fires the
                    // job again later.
                    jobFinished(params, false);
                } else {
                    Date c = Calendar.getInstance().getTime();
                    // Locale.US keeps the yyyy-MM-dd string in ASCII digits, so the stored value
                    // and today's value compare by plain string equality.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                    String formattedDate = df.format(c);

                    // Make sure only notify once each day
                    ArrayList<String> saved_date = getArrayList("Last Notify Time", getApplicationContext());
                    // On the first run the key is absent, so a one-element placeholder list is
                    // saved so that index 0 can be read below.
                    if (saved_date == null) {
                        saved_date = new ArrayList<>();
                        saved_date.add("");
                        saveArrayList(saved_date, "Last Notify Time", getApplicationContext());
                    }
                    // For example, a run at 20:15 that notifies saves today's date. A run at 20:30
                    // the same day matches it here and ends without a second notification.
                    if (saved_date.get(0).equals(formattedDate)) {
                        jobFinished(params, false);
                        return;
                    } else {
                        Log.d(TAG, "It is the time for notification");
                    }

                    // Send notification
                    Intent notificationIntent = new Intent(context, SplashActivity.class);
                    // Tapping the notification starts SplashActivity in a fresh task and clears
                    // any existing one.
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    PendingIntent notificationPendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                    createNotificationChannel();
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PRIMARY_CHANNEL_ID);
                    builder.setSmallIcon(R.drawable.fish)
                            .setColor(getResources().getColor(R.color.colorTextNum))//设置图标颜色
                            .setContentTitle(getString(R.string.job_service))
                            .setContentText(getString(R.string.job_running))
                            .setPriority(4)
                            .setDefaults(NotificationCompat.DEFAULT_ALL)
                            .setContentIntent(notificationPendingIntent)
                            .setAutoCancel(true);
                    // The notification ID is fixed at 0, so each new post replaces an earlier
                    // reminder that is still showing.
                    mNotifyManager.notify(0, builder.build());
                    Log.d(TAG, "Job finished with notification");

                    // Save notify date into shared preference
                    saved_date = new ArrayList<>();
                    saved_date.add(formattedDate);
                    saveArrayList(saved_date, "Last Notify Time", getApplicationContext());
                    jobFinished(params, false);
                }
            }
        }).start();
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.d(TAG, "Job cancelled before completion");
        jobCancelled = true;
        // Returning true asks JobScheduler to reschedule the interrupted job.
        return true;
    }

    /**
     * Builds the high-importance channel with red lights and vibration and registers it on every
     * notifying run. Registering an existing channel ID again does not reset the importance the
     * user has chosen.
     */
    private void createNotificationChannel() {
        CharSequence name = getString(R.string.job_service_notification);
        String description = getString(R.string.notification_channel_description);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel channel = new NotificationChannel(PRIMARY_CHANNEL_ID, name, importance);
        channel.setDescription(description);
        channel.enableLights(true);
        channel.setLightColor(Color.RED);
        channel.enableVibration(true);
        // Create notification channel
        mNotifyManager =
                getSystemService(NotificationManager.class);
        mNotifyManager.createNotificationChannel(channel);
    }

    public void saveArrayList(ArrayList<String> list, String key, Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        // Gson writes the list as a JSON array of strings under the given key.
        String json = gson.toJson(list);
        editor.putString(key, json);
        editor.apply();
    }

    public ArrayList<String> getArrayList(String key, Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = prefs.getString(key,null);
        // An absent key gives null rather than an empty list, and doBackgroundWork relies on that
        // to create its placeholder.
        if (json == null) {
            return null;
        }
        // The TypeToken keeps the ArrayList<String> type that erasure would drop, so Gson rebuilds
        // the elements as strings.
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return gson.fromJson(json, type);
    }
}
