/*
 * Covers the feedback mail, the FAQ screen and help popups, the reminder switch and the reminder
 * job itself. The screen tests open MainActivity, reach each screen through TestUi or Host, and
 * check the started intents and shown popups. The job tests build NotificationJobService directly
 * and set the time of day by changing the default time zone, which restoreZone puts back after
 * every test.
 */
package com.sylalix.leftover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

/** Feedback, the FAQ screen and the help popups, and the daily reminder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class HelpAndReminderJobsTest {

    /**
     * Captured when each test instance is built, before any test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // The reminder test switches the default zone, so without this step later tests in the
        // same JVM would read a shifted clock.
        TimeZone.setDefault(zone);
    }

    @Test
    public void feedbackGoesToAnEmailAppWithTheTextAndTheAddress() throws Exception {
        MainActivity main = TestUi.openMain();
        FeedbackActivity feedback = TestUi.settingsRow(main, R.id.tv_feedback, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("Please add a dark widget");
        ((EditText) feedback.findViewById(R.id.et_mail)).setText("me@example.com");
        feedback.findViewById(R.id.bt_submit).performClick();

        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mailto: selector limits the choice to mail apps, while ACTION_SEND carries the
        // recipient, subject and text.
        assertEquals(Uri.parse("mailto:"), mail.getSelector().getData());
        assertArrayEquals(new String[] {"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("[Leftover] User Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body is the feedback text, a newline, then "email: " and the typed address.
        assertEquals("Please add a dark widget\nemail: me@example.com", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void faqScreenAndHelpPopupsOpen() throws Exception {
        MainActivity main = TestUi.openMain();
        FAQActivity faq = TestUi.settingsRow(main, R.id.tv_faq, FAQActivity.class);
        // shows searches the whole view tree of the window for a TextView with exactly this text.
        assertTrue(shows(faq.getWindow().getDecorView(), faq.getString(R.string.help_oneclick)));
        faq.findViewById(R.id.bt_back).performClick();
        assertTrue(faq.isFinishing());

        // upgrade screen: "Questions about buying", closed by its cross
        UpgradeActivity upgrade = TestUi.settingsRow(main, R.id.tv_upgrade, UpgradeActivity.class);
        tapText(upgrade, upgrade.getString(R.string.faq));
        closeByCross(TestUi.popup());

        // home widget screen (Settings, pro settings): "Help", closed by its cross
        ProSettingActivity pro = TestUi.settingsRow(main, R.id.pro_setting_layout, ProSettingActivity.class);
        pro.findViewById(R.id.tv_home_widget).performClick();
        HomeWidgetActivity widgets = Host.follow(pro, HomeWidgetActivity.class);
        tapText(widgets, widgets.getString(R.string.help));
        closeByCross(TestUi.popup());

        // checklist and recurring items (home menu): the help icon drops a note
        note(TestUi.menuRow(main, R.id.tv_checklist, ChecklistActivity.class), "Swipe the item to the right");
        note(TestUi.menuRow(main, R.id.tv_repeat, RepeatItemActivity.class), "added on Monday");
    }

    @Test
    public void notificationSwitchCancelsAndSchedulesJobZero() throws Exception {
        MainActivity main = TestUi.openMain();
        JobScheduler scheduler = (JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // the app start scheduled it already, since reminders are on by default
        assertEquals(1, scheduler.getAllPendingJobs().size());

        NotificationActivity screen = TestUi.settingsRow(main, R.id.tv_notification, NotificationActivity.class);
        Switch toggle = screen.findViewById(R.id.switch2);
        assertTrue(toggle.isChecked());
        // Switching off leaves no pending job and stores "Notify" as "false".
        toggle.performClick();
        assertEquals(0, scheduler.getAllPendingJobs().size());
        assertEquals("false", PreferenceManager.getDefaultSharedPreferences(screen).getString("Notify", ""));

        toggle.performClick();
        assertEquals("true", PreferenceManager.getDefaultSharedPreferences(screen).getString("Notify", ""));
        // Switching back on schedules the job under id 0.
        JobInfo job = scheduler.getPendingJob(0);
        assertEquals(NotificationJobService.class.getName(), job.getService().getClassName());
        assertTrue(job.isPeriodic());
        // 15 * 60 * 1000 = 900000 ms, a 15-minute period.
        assertEquals(15 * 60 * 1000, job.getIntervalMillis());
        assertTrue(job.isPersisted());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
    }

    @Test
    public void reminderIsPostedOnceADayBetweenEightAndTenPm() throws Exception {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // 10 am: nothing
        TimeZone.setDefault(zoneWhereItIsNow(10));
        runJob();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        // Last Notify Time stays unset when nothing is posted.
        assertNull(new HelperFunctions().getArrayList("Last Notify Time", RuntimeEnvironment.getApplication()));

        // 9 pm: the reminder, which opens the app
        TimeZone.setDefault(zoneWhereItIsNow(21));
        runJob();
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification reminder = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("primary_notification_channel", reminder.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, manager.getNotificationChannel("primary_notification_channel").getImportance());
        assertEquals("Leftover", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Have you recorded today's spending?", reminder.extras.getString(Notification.EXTRA_TEXT));
        // The saved intent shows which screen the notification opens when tapped.
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        // After a post, Last Notify Time holds just today's date.
        assertEquals(Arrays.asList(new HelperFunctions().getCurrentDateString()),
                new HelperFunctions().getArrayList("Last Notify Time", RuntimeEnvironment.getApplication()));

        // the user dismisses it; the job runs again the same evening: nothing more
        manager.cancelAll();
        // Last Notify Time already holds today, so this run posts nothing, even with the earlier
        // notification gone.
        runJob();
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    /** Runs the job as the scheduler does, and waits for its worker thread to finish it. */
    private static void runJob() throws InterruptedException {
        // create runs the service's onCreate. onStartJob is then given null job parameters.
        NotificationJobService service = Robolectric.buildService(NotificationJobService.class).create().get();
        // onStartJob returns true here: the work carries on in another thread, which reports when
        // it is done.
        assertTrue(service.onStartJob(null));
        // Polls for up to 500 × 10 ms, five seconds, and stops as soon as the job reports itself
        // finished.
        for (int i = 0; i < 500 && !shadowOf(service).getIsJobFinished(); i++) {
            Thread.sleep(10);
        }
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    /** A fixed-offset zone in which the clock now shows hour:00 to hour:01. */
    private static TimeZone zoneWhereItIsNow(int hour) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The offset is the target time minus the current UTC time, in minutes within a day. For
        // UTC 15:30 and hour 21, 1260 − 930 = 330, which gives GMT+05:30; for hour 10, 600 − 930 =
        // −330, which floorMod turns into 1110.
        int minutes = Math.floorMod(hour * 60 - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE)), 24 * 60);
        // Offsets over 12 hours move back a day, so 1110 becomes −330, that is GMT−05:30, and the
        // local clock still shows 10:00.
        if (minutes > 12 * 60) {
            minutes -= 24 * 60;
        }
        // Builds a custom zone ID of the form GMT+hh:mm or GMT−hh:mm from the sign and the
        // absolute offset.
        return TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60));
    }

    private static void tapText(Activity activity, String text) {
        // find returns null when no view has the text, and the click then fails the test.
        find(activity.getWindow().getDecorView(), text).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void note(Activity screen, String part) {
        screen.findViewById(R.id.iv_faq).performClick();
        PopupWindow note = TestUi.popup();
        assertTrue(note.isShowing());
        String text = ((TextView) note.getContentView().findViewById(R.id.tv_faq)).getText().toString();
        // The popup's text is passed as the failure message, so a failing check shows what the
        // note said.
        assertTrue(text, text.contains(part));
    }

    private static void closeByCross(PopupWindow popup) {
        assertTrue(popup.isShowing());
        // Taps the popup's cancel view; the popup must then be closed.
        popup.getContentView().findViewById(R.id.cancel).performClick();
        assertFalse(popup.isShowing());
    }

    private static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    private static View find(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // The search is depth first in child order, and the first match is returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
