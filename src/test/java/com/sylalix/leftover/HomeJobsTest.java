/*
 * A single end-to-end scenario for the home page. It saves goals, categories and a billing cycle
 * that runs from 10 days ago to 20 days ahead, then stores six purchases around that cycle. It
 * starts MainActivity with AsyncTasks running inline and checks three things: the spending rings,
 * the three data cards in HomeFragment.DataViewPager, and that each menu entry starts its screen.
 * The expected figures are worked from the rows inserted below.
 */
package com.sylalix.leftover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** The home page's rings, data cards and menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class HomeJobsTest {

    private final HelperFunctions helper = new HelperFunctions();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void homeShowsTheCycleAgainstTheGoalsAndItsMenuOpensTheTools() throws Exception {
        String today = helper.getCurrentDateString();
        // The first entry is the overall goal 3000 and the second is 500; after these come
        // category and goal pairs.
        save("Goal List", "3000", "500", "Food", "800", "Rent", "900");
        save("Category List", "Uncategorized", "Food", "Rent", "Gift");
        save("User Preference List", "15");
        save("Due Date List", helper.addDateString(today, -10), helper.addDateString(today, 20));
        save("Last Update Time", today);
        // commit writes synchronously, so the activity sees Setup and the USD currency, which
        // gives the "$" prefix.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("Setup", true).putString("Currency", "USD").commit();
        ClientDatabaseHelper.Initialize(context);
        ClientDatabaseHelper db = ClientDatabaseHelper.GetInstance();
        row(db, "Rent", -12, "true", "70");    // before the cycle, in the week before last
        row(db, "Food", -9, "true", "100");    // the week before last
        row(db, "Gift", -3, "", "30");         // this week
        row(db, "Rent", -1, "true", "450");    // yesterday
        row(db, "Food", 0, "true", "200");     // today
        row(db, "Food", 0, "false", "999");    // not reflected in the report

        Host.boot();
        // the analytics page's task (figures for the top categories) runs where it is started
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the rings' animation, and the cards that the new figures rebuilt
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The second one-second idle lets the rebuilt cards settle.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // rings: spend 780 of the free 2500, Food 300 of 800, Rent 450 of 900
        assertEquals("$780", text(main, R.id.tv_pBar_total_cost));
        // Percentages are rounded: 780/2500 is 31.2, shown as 31, and Food's 300/800 is 37.5,
        // shown as 38.
        assertEquals("31%", text(main, R.id.progress_bar_percentage_total));
        assertEquals("$300 / 800", text(main, R.id.tv_category1_value));
        assertEquals("38%", text(main, R.id.progress_bar_percentage1));
        assertEquals("Rent", text(main, R.id.tv_category2_name));
        assertEquals("50%", text(main, R.id.progress_bar_percentage2));
        // The first entry is 3000 − 780 = 2220.
        assertEquals(Arrays.asList("2220", "31", "38", "50", "000"), helper.getArrayList("Home Animation List", context));

        ViewPager cards = HomeFragment.DataViewPager;
        View leftover = card(cards, 0);
        assertEquals("2220", text(leftover, R.id.tv_leftover_value));
        // This shows the second Goal List entry, 500.
        assertEquals("500", text(leftover, R.id.value1));
        // The due date shown is the cycle's end, today + 20, as a day number and a short English
        // month name.
        LocalDate due = LocalDate.parse(today).plusDays(20);
        assertEquals(Arrays.asList(String.valueOf(due.getDayOfMonth()), due.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH)),
                Arrays.asList(text(leftover, R.id.tv_billday), text(leftover, R.id.tv_billmonth)));

        View compare = card(cards, 1);
        // Today's 200 is set against yesterday's 450: 200 − 450 = −250, and −250/450 = −55.6%,
        // shown as −56%.
        assertEquals(Arrays.asList("200", "450", "-250(-56%)"),
                Arrays.asList(text(compare, R.id.value1), text(compare, R.id.value2), text(compare, R.id.percent)));
        compare.findViewById(R.id.calendar).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(context.getString(R.string.compare1_week), text(compare, R.id.compare1));
        // In the week view, 480 is made up of 450 + 30, and 170 of 70 + 100, which includes the
        // Rent row from before the cycle. The change is +310, and 310/170 = 182.4%, shown as
        // +182%.
        assertEquals(Arrays.asList("480", "170", "+310(+182%)"),
                Arrays.asList(text(compare, R.id.value1), text(compare, R.id.value2), text(compare, R.id.percent)));

        View top = card(cards, 2);
        // Categories are ranked by in-cycle spend: Rent 450 (its 70 falls outside the cycle), Food
        // 300, Gift 30.
        assertEquals(Arrays.asList("Rent ($450)", "Food ($300)", "Gift ($30)"),
                Arrays.asList(text(top, R.id.cate1), text(top, R.id.cate2), text(top, R.id.cate3)));

        int[] entries = {R.id.tv_converter, R.id.tv_repeat, R.id.tv_fav, R.id.tv_checklist};
        Class<?>[] screens = {ConvertCurrencyActivity.class, RepeatItemActivity.class, ViewTagActivity.class, ChecklistActivity.class};
        // Menu entries and screens are paired by index. Each entry must close the popup and start
        // its own activity.
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(R.id.iv_menu).performClick();
            TestUi.popup().getContentView().findViewById(entries[i]).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(TestUi.popup().isShowing());
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    private void save(String key, String... values) {
        helper.saveArrayList(new ArrayList<>(Arrays.asList(values)), key, context);
    }

    private void row(ClientDatabaseHelper db, String category, int day, String reflect, String price) {
        // The day is an offset from today. Every row is named "Item", with no tag and not liked.
        db.insertData(category, helper.addDateString(helper.getCurrentDateString(), day), "", "", "Item", "", reflect, "0", price);
    }

    private static View card(ViewPager pager, int position) {
        // Asks the adapter for the fragment at that position and returns its view.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity main, int id) {
        return text(main.getWindow().getDecorView(), id);
    }
}
