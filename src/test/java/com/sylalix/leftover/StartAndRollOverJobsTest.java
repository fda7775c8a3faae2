/*
 * Checks what a returning user's start does. SplashActivity waits about a second before handing
 * over to MainActivity on its first page, and it resets the "Lock" preference for an unpaid user.
 * A start after days away rolls the budget forward. For that roll-over the test seeds the
 * preference lists and three recurring items, then rebuilds with day-by-day walks the due dates
 * passed, the monthly income entries and the dates each recurring mode must have posted. It
 * compares those with what the app stored. Dates in the lists use yyyy-MM-dd, while recurring
 * items use yyyy/M/d.
 */
package com.sylalix.leftover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** A returning user's start and the daily roll-over of cycles and recurring items. */
@RunWith(RobolectricTestRunner.class)
public class StartAndRollOverJobsTest {

    private final HelperFunctions helper = new HelperFunctions();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void returningUserIsTakenFromSplashToMainAfterASecond() throws Exception {
        Host.boot();
        // "Setup" marks the user as returning, and "Lock" is set to "true" so the test can show
        // that the start resets it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("Setup", true).putString("Lock", "true").commit();
        // the launch itself moves the clock on (frames): the second counts from when it began
        long launching = SystemClock.uptimeMillis();
        SplashActivity splash = Host.launch();
        long launched = SystemClock.uptimeMillis();
        // Example: if the launch began at 0 ms and ended at 300 ms, this idles 600 ms and reaches
        // 900 ms after the start, where no activity may have started yet.
        ShadowLooper.idleMainLooper(launching + 900 - launched, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Continuing the example: the clock is at 900 ms, so this idles 400 ms to reach 1300 ms, a
        // full second after the launch ended, and by then the splash must be finishing.
        ShadowLooper.idleMainLooper(launched + 1000 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        // an unpaid user's private space never stays locked
        assertEquals("false", PreferenceManager.getDefaultSharedPreferences(context).getString("Lock", ""));
        Host.follow(splash, MainActivity.class);
        // viewPager is read as a static field of MainActivity, and page 0 is the first page.
        assertEquals(0, MainActivity.viewPager.getCurrentItem());
    }

    @Test
    public void daysSinceTheLastStartCloseCyclesAndPostRecurringItems() throws Exception {
        // With the last start 40 days back and the last due date 45 days back, at least one 15th
        // falls between the last due date and today.
        String today = helper.getCurrentDateString();
        String lastStart = helper.addDateString(today, -40);
        String lastDue = helper.addDateString(today, -45);
        save("Goal List", "3000", "500", "Uncategorized", "0", "Uncategorized", "0");
        save("User Preference List", "15");
        // Seeds the due date before lastDue and lastDue itself; the expected list below starts
        // from these two.
        save("Due Date List", helper.addDateString(lastDue, -30), lastDue);
        save("Last Update Time", lastStart);
        ArrayList<MyRepeatItem> recurring = new ArrayList<>();
        for (String mode : new String[] {"Every Day", "Every Week", "Every Month"}) {
            // Each item runs from 20 days before the last start to 20 days after today, so every
            // day in the gap lies inside its period; the name equals the mode so that rows can be
            // told apart.
            recurring.add(new MyRepeatItem(mode, "10", "Uncategorized", "", "", slashed(lastStart, -20), slashed(today, 20), mode));
        }
        helper.saveRepeatItems(recurring, context);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("Setup", true).commit();

        Host.boot();
        SplashActivity splash = Host.launch();
        // One second of looper time covers the splash delay checked in the test above.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Host.follow(splash, MainActivity.class);

        // the days after the last start up to today, and the due days (the 15th) they pass
        List<String> days = new ArrayList<>();
        List<String> mondays = new ArrayList<>();
        List<String> firsts = new ArrayList<>();
        List<String> dueDates = new ArrayList<>(Arrays.asList(helper.addDateString(lastDue, -30), lastDue));
        // Walks each day after the last start up to and including today: every day expects a daily
        // row, each Monday a weekly row, and each first of the month a monthly row.
        for (String day = helper.addDateString(lastStart, 1); helper.dateStringCompare(day, today) <= 0; day = helper.addDateString(day, 1)) {
            days.add(day);
            Calendar c = calendar(day);
            if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) mondays.add(day);
            if (c.get(Calendar.DAY_OF_MONTH) == 1) firsts.add(day);
        }
        // Adds each 15th after lastDue until the newest due date is today or later, so the list
        // ends with the first due date not before today.
        for (String day = helper.addDateString(lastDue, 1); helper.dateStringCompare(dueDates.get(dueDates.size() - 1), today) < 0; day = helper.addDateString(day, 1)) {
            if (calendar(day).get(Calendar.DAY_OF_MONTH) == 15) dueDates.add(day);
        }
        assertEquals(dueDates, helper.getArrayList("Due Date List", context));
        // Expects one income entry of 3000 for each due date the roll-over added, which is all but
        // the two seeded ones.
        assertEquals(new ArrayList<>(Collections.nCopies(dueDates.size() - 2, "3000")),
                helper.getArrayList("Monthly Income List", context));
        assertEquals(Arrays.asList(today), helper.getArrayList("Last Update Time", context));

        ClientDatabaseHelper db = ClientDatabaseHelper.GetInstance();
        // getAllData fills the helper's parallel column lists, which the checks below index by
        // row.
        db.getAllData();
        assertEquals(days, datesOf(db, "Every Day"));
        assertEquals(mondays, datesOf(db, "Every Week"));
        assertEquals(firsts, datesOf(db, "Every Month"));
        // Checks the other columns of a posted daily row: category, brand, tag2, tag3 and a price
        // copied from the item.
        int i = db.name.indexOf("Every Day");
        assertEquals(Arrays.asList("Uncategorized", "", "", "0", "10"),
                Arrays.asList(db.category.get(i), db.brand.get(i), db.tag2.get(i), db.tag3.get(i), db.price.get(i)));
    }

    private void save(String key, String... values) {
        helper.saveArrayList(new ArrayList<>(Arrays.asList(values)), key, context);
    }

    private static Calendar calendar(String day) throws Exception {
        Calendar c = Calendar.getInstance();
        // Parses the yyyy-MM-dd form the helper's date strings use, with Locale.US so the parse
        // does not depend on the default locale.
        c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day));
        return c;
    }

    /** The form the recurring-item screen stores its dates in: yyyy/M/d. */
    private String slashed(String day, int plus) throws Exception {
        // Adds 1 to the month because Calendar months start at 0, and uses no padding, so
        // 2026-01-05 becomes 2026/1/5.
        Calendar c = calendar(helper.addDateString(day, plus));
        return c.get(Calendar.YEAR) + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Collects the dates of every row with the given name, in table order, to compare with the day
     * lists built above.
     */
    private static List<String> datesOf(ClientDatabaseHelper db, String name) {
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < db.name.size(); i++) {
            if (db.name.get(i).equals(name)) dates.add(db.date.get(i));
        }
        return dates;
    }
}
