/*
 * Tests of the pro features reached through Settings and Pro Settings: the home widget, dark
 * theme, private space and rational report. The paid state is only the "Upgrade" preference
 * written by paid(). Each gated feature is first tried unpaid, which must show the upgrade popup
 * and save nothing, and then tried after paying. Private space and the rational mode reopen
 * MainActivity through TestUi.openMain to see the saved setting take effect at start.
 */
package com.sylalix.leftover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.PieChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Pro settings, dark theme, private space, rational report: each reached from Settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ProFeatureJobsTest {

    private final HelperFunctions helper = new HelperFunctions();
    /**
     * This is read fresh before each test, from the application that Robolectric creates for that
     * test.
     */
    private SharedPreferences prefs;

    @Before
    public void preferences() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void proSettingsRowsOpenTheirScreens() throws Exception {
        // Host.follow fails unless each row starts exactly the expected activity.
        ProSettingActivity pro = proSettings(TestUi.openMain());
        pro.findViewById(R.id.tv_home_widget).performClick();
        Host.follow(pro, HomeWidgetActivity.class);
        pro.findViewById(R.id.tv_private_space).performClick();
        Host.follow(pro, PrivateSpaceActivity.class);
        pro.findViewById(R.id.tv_theme).performClick();
        Host.follow(pro, DarkThemeActivity.class);
        pro.findViewById(R.id.tv_rational).performClick();
        Host.follow(pro, RationalReportActivity.class);
    }

    @Test
    public void darkThemeIsProOnlyAndSavedForThePaidUser() throws Exception {
        DarkThemeActivity theme = open(TestUi.openMain(), R.id.tv_theme, DarkThemeActivity.class);
        RadioButton any = theme.findViewById(R.id.radioButtonAny);
        // Without payment, the click leaves Day checked, shows the upgrade popup and keeps day
        // mode.
        any.performClick();
        assertFalse(any.isChecked());
        assertTrue(((RadioButton) theme.findViewById(R.id.radioButtonDay)).isChecked());
        upgradePopup();
        assertFalse(prefs.contains("Dark Theme"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());

        paid();
        // Once paid, the choice "any" is saved and night mode is set to YES.
        any.performClick();
        assertTrue(any.isChecked());
        assertEquals("any", prefs.getString("Dark Theme", ""));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void coldStartWithTheSavedDarkThemeOpensOneMainActivityAtNight() throws Exception {
        paid();
        // commit makes the saved theme visible before the app starts.
        prefs.edit().putString("Dark Theme", "any").commit();
        // a new process starts in the system's day mode until the splash sets the saved one
        MainActivity main = TestUi.openMain();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(Configuration.UI_MODE_NIGHT_YES, main.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        // Drains every started intent, and each one must lack a component.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNull(next.getComponent()); // only the permission request, no second MainActivity
        }
    }

    @Test
    public void privateSpaceIsProOnlyLocksAtTheNextStartAndTheLogoUnlocks() throws Exception {
        MainActivity main = TestUi.openMain();
        // One row priced 12 today makes the locked and unlocked states tell apart in the lists.
        ClientDatabaseHelper.GetInstance().insertData("Uncategorized", helper.getCurrentDateString(), "", "", "Lunch", "", "", "0", "12");
        PrivateSpaceActivity space = open(main, R.id.tv_private_space, PrivateSpaceActivity.class);
        Switch on = space.findViewById(R.id.switch2);
        on.performClick();
        assertFalse(on.isChecked());
        assertEquals("false", prefs.getString("Privacy", "false"));
        // The popup's upgrade button leads to UpgradeActivity.
        upgradePopup().getContentView().findViewById(R.id.upgrade).performClick();
        Host.follow(space, UpgradeActivity.class);

        paid();
        on.performClick();
        assertTrue(on.isChecked());
        assertEquals("true", prefs.getString("Privacy", ""));
        // Privacy is on, but Lock stays "false" until the next start.
        assertEquals("false", prefs.getString("Lock", ""));

        // the next start arms the lock: the lists read the empty Fake table
        main = TestUi.openMain();
        assertEquals("true", prefs.getString("Lock", ""));
        // While locked, history is empty and today's spending reads "0".
        assertEquals(0, history(main).getAdapter().getItemCount());
        assertEquals("0", today(main));

        // A long press on the logo clears Lock, vibrates for 100 ms and brings back the 12 row.
        main.findViewById(R.id.logo).performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals("false", prefs.getString("Lock", ""));
        assertEquals(100, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(1, history(main).getAdapter().getItemCount());
        assertEquals("12", today(main));
    }

    @Test
    public void rationalModeIsProOnlyAndShowsTheHomeReportCard() throws Exception {
        MainActivity main = TestUi.openMain();
        ClientDatabaseHelper.GetInstance().insertData("Uncategorized", helper.getCurrentDateString(), "", "", "Lunch", "", "", "0", "12");
        RationalReportActivity rational = open(main, R.id.tv_rational, RationalReportActivity.class);
        Switch on = rational.findViewById(R.id.switch2);
        on.performClick();
        assertFalse(on.isChecked());
        upgradePopup();
        // Unpaid, the preference keeps its "off" default.
        assertEquals("off", prefs.getString("Rational Report", "off"));

        paid();
        on.performClick();
        assertTrue(on.isChecked());
        assertEquals("on", prefs.getString("Rational Report", ""));

        // next start: the home report card
        main = TestUi.openMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.constraintLayout_rational_report).getVisibility());
    }

    @Test
    public void rationalReportShowsTotalsPercentagesAndThePieOfIrrationalSpending() throws Exception {
        MainActivity main = TestUi.openMain();
        String today = helper.getCurrentDateString();
        // The "false" fourth field marks Snacks as irrational, while Rent, with an empty field,
        // counts as rational.
        ClientDatabaseHelper.GetInstance().insertData("Uncategorized", today, "", "false", "Snacks", "", "", "0", "30");
        ClientDatabaseHelper.GetInstance().insertData("Uncategorized", today, "", "", "Rent", "", "", "0", "90");
        // Runs the report's AsyncTasks inline.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        RationalReportActivity rational = open(main, R.id.tv_rational, RationalReportActivity.class);
        rational.findViewById(R.id.bt_report).performClick();
        ViewRationalReportActivity report = Host.follow(rational, ViewRationalReportActivity.class);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        ArrayList<String> dueDates = helper.getArrayList("Due Date List", main);
        String end = dueDates.get(dueDates.size() - 1);
        // The spinners default to the cycle that ends on the last due date: the year is its first
        // four characters, and the cycle label ends in MM/DD.
        assertEquals(end.substring(0, 4), ((Spinner) report.findViewById(R.id.spinner_year)).getSelectedItem());
        assertTrue(((Spinner) report.findViewById(R.id.spinner_cycle)).getSelectedItem().toString()
                .endsWith(end.substring(5, 7) + "/" + end.substring(8, 10)));
        assertEquals("90", text(report, R.id.rational_cost));
        assertEquals("30", text(report, R.id.irrational_cost));
        // Of 120 in all, 90/120 is 75% and 30/120 is 25%.
        assertEquals("75", text(report, R.id.rational_percentage));
        assertEquals("25", text(report, R.id.irrational_percentage));
        assertEquals(View.INVISIBLE, report.findViewById(R.id.congrats).getVisibility());

        // a refresh loads the same figures and closes the cursor it read
        int open = TestUi.openResources();
        report.findViewById(R.id.iv_refresh).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("30", text(report, R.id.irrational_cost));
        assertEquals(open, TestUi.openResources());

        // a tap on the single slice lists the irrational row
        PieChart pie = report.findViewById(R.id.pieChart);
        // The tap is centred horizontally a quarter of the way down, which lands inside the single
        // full slice.
        tap(pie, pie.getWidth() / 2f, pie.getHeight() / 4f);
        RecyclerView items = report.findViewById(R.id.recycler_View);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(1, items.getAdapter().getItemCount());
        assertEquals("Snacks", text(items.findViewHolderForAdapterPosition(0).itemView, R.id.tv_name2));
    }

    private void paid() {
        // commit makes the paid flag visible to the very next click.
        prefs.edit().putString("Upgrade", "true").commit();
    }

    private static ProSettingActivity proSettings(MainActivity main) {
        // Taps the settings icon, then the pro row, and returns the screen that was started.
        main.findViewById(R.id.iv_setting).performClick();
        main.findViewById(R.id.pro_setting_layout).performClick();
        return Host.follow(main, ProSettingActivity.class);
    }

    private static <T extends Activity> T open(MainActivity main, int row, Class<T> type) {
        // Goes through Pro Settings to the row's screen.
        ProSettingActivity pro = proSettings(main);
        pro.findViewById(row).performClick();
        return Host.follow(pro, type);
    }

    private static PopupWindow upgradePopup() {
        // Asserts that the popup is showing and that its upgrade button is visible.
        PopupWindow popup = TestUi.popup();
        assertTrue(popup.isShowing());
        assertTrue(popup.getContentView().findViewById(R.id.upgrade).isShown());
        return popup;
    }

    private static View page(ViewPager pager, int position) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static RecyclerView history(MainActivity main) {
        // The history list lives on the main pager's page 1.
        return page(main.findViewById(R.id.view_pager), 1).findViewById(R.id.recycler_View);
    }

    /** Today's spending on the home page's middle card. */
    private static String today(MainActivity main) {
        View home = page(main.findViewById(R.id.view_pager), 0);
        // Page 0 of the main pager is home, and page 1 of its data pager is the card holding
        // today's spending.
        return text(page(home.findViewById(R.id.viewPager_data), 1), R.id.value1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void tap(View view, float x, float y) {
        // A down event at 0 ms and an up event at 10 ms on the same point make a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }
}
