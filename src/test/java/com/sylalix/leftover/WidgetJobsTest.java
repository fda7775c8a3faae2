/*
 * Robolectric tests of the two widget providers, AppWidget and AppWidget2, created through the
 * shadow widget manager and read back as inflated views. Each widget shows an upgrade view until
 * "Upgrade" is "true" in the default preferences. paid() sets that flag, and the widget changes
 * once the app starts again or the configuration screen acts. The tests reach HomeWidgetActivity
 * either from ProSettingActivity or from the widget's own "more" view. They check that its colour
 * choice, its slot setup and its reset show up both in the widget and in the saved data.
 */
package com.sylalix.leftover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The two home-screen widgets, placed through the widget manager and read as the launcher
 * shows them, and their configuration screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class WidgetJobsTest {

    private final HelperFunctions helper = new HelperFunctions();
    private Application app;
    /**
     * The default preferences, where paid() writes "Upgrade" and where the colour choice is read
     * back.
     */
    private SharedPreferences prefs;
    /**
     * Robolectric's shadow of the widget manager: it creates widgets and gives their current
     * views.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @Test
    public void appWidgetShowsTodayCycleAndLeftoverForPaidUserAndUpgradeOtherwise() throws Exception {
        TestUi.openMain();
        String today = helper.getCurrentDateString();
        // Three rows dated today, priced 12.4, 30 and 50. The Gift row has "false" in the column
        // the add screen's switch writes, and the totals below leave it out: 12.4 + 30 = 42.4,
        // shown as $42.
        ClientDatabaseHelper.GetInstance().insertData("Uncategorized", today, "", "", "Lunch", "", "", "0", "12.4");
        ClientDatabaseHelper.GetInstance().insertData("Uncategorized", today, "", "", "Book", "", "", "0", "30");
        ClientDatabaseHelper.GetInstance().insertData("Uncategorized", today, "", "", "Gift", "", "false", "0", "50");
        helper.saveArrayList(new ArrayList<>(Arrays.asList("200", "0", "Uncategorized", "0", "Uncategorized", "0")), "Goal List", app);

        // Creating the widget builds its view from the current, unpaid state.
        int id = widgets.createWidget(AppWidget.class, R.layout.app_widget);
        View upgrade = widgets.getViewFor(id).findViewById(R.id.upgrade);
        assertEquals(View.VISIBLE, upgrade.getVisibility());
        upgrade.performClick();
        // The start is read from the application's shadow, where the widget's click is recorded.
        assertEquals(UpgradeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // paid: the next start of the app refreshes the widget
        paid();
        MainActivity main = TestUi.openMain();
        // Fetched again after the restart to see the refreshed widget.
        View widget = widgets.getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.upgrade).getVisibility());
        assertEquals("Today: $42", text(widget, R.id.spent_today));
        assertEquals("Current cycle: $42", text(widget, R.id.spent_cycle));
        assertEquals("79", text(widget, R.id.leftover));
        // Before any choice is made, the text uses the light colour.
        assertEquals(app.getColor(R.color.widget_light_text), ((TextView) widget.findViewById(R.id.spent_today)).getCurrentTextColor());

        // the configuration screen's grey text colour reaches the widget
        main.findViewById(R.id.iv_setting).performClick();
        main.findViewById(R.id.pro_setting_layout).performClick();
        ProSettingActivity pro = Host.follow(main, ProSettingActivity.class);
        pro.findViewById(R.id.tv_home_widget).performClick();
        HomeWidgetActivity home = Host.follow(pro, HomeWidgetActivity.class);
        home.findViewById(R.id.radioButtonGrey).performClick();
        // The grey choice stores the dark colour under "Widget Text Color" and redraws the widget
        // at once, without another app start.
        assertEquals(app.getColor(R.color.widget_dark_text), prefs.getInt("Widget Text Color", 0));
        assertEquals(app.getColor(R.color.widget_dark_text), ((TextView) widgets.getViewFor(id).findViewById(R.id.leftover)).getCurrentTextColor());
    }

    @Test
    public void aPaidUsersWidgetBeforeTheAppsFirstStartShowsNothingSpent() throws Exception {
        // The app is booted but MainActivity is never built, so no rows or Goal List exist and
        // both figures come out zero.
        Host.boot();
        paid();
        View widget = widgets.getViewFor(widgets.createWidget(AppWidget.class, R.layout.app_widget));
        assertEquals("Current cycle: $0", text(widget, R.id.spent_cycle));
        assertEquals("0", text(widget, R.id.leftover));
    }

    @Test
    public void oneClickWidgetSlotsAreSetFromTheConfigurationScreenAndATapAddsTheItem() throws Exception {
        TestUi.openMain();
        ArrayList<MyOneClickItem> items = new ArrayList<>();
        items.add(new MyOneClickItem("Coffee", "3.5", "Uncategorized", "", "", ""));
        items.add(new MyOneClickItem("Bus", "2.49", "Uncategorized", "", "", ""));
        helper.saveItemArrayList(items, "One Click List", app);

        int id = widgets.createWidget(AppWidget2.class, R.layout.app_widget2);
        // The one-click widget also shows its upgrade view while the user is unpaid.
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.upgrade).getVisibility());

        // paid: "more" opens the configuration; slot 1 gets Bus and the W icon
        paid();
        // The click on "more" starts HomeWidgetActivity; started() takes that intent and builds
        // the screen from it.
        widgets.getViewFor(id).findViewById(R.id.more).performClick();
        HomeWidgetActivity home = started(HomeWidgetActivity.class);
        home.findViewById(R.id.imageView1).performClick();
        View popup = TestUi.popup().getContentView();
        ((Spinner) popup.findViewById(R.id.spinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        popup.findViewById(R.id.icon).performClick();
        ChooseIconActivity icons = Host.follow(home, ChooseIconActivity.class);
        GridView grid = icons.findViewById(R.id.grid_view);
        // Checked first, so that a change in the icon order fails here and not in the drawable
        // check below.
        assertEquals("widget_w", grid.getAdapter().getItem(86));
        grid.performItemClick(null, 86, 0);
        Intent chosen = shadowOf(icons).getResultIntent();
        assertEquals("widget_w", chosen.getStringExtra("drawable"));
        // Robolectric does not pass results back on its own: ChooseIconActivity's result code and
        // intent go to home, together with the intent home started for a result.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, shadowOf(icons).getResultCode(), chosen);
        // The configuration screen shows 2.49 in full, while the widget below shows $2.
        assertEquals("$2.49", text(home, R.id.price1));
        popup.findViewById(R.id.iv_cancel).performClick();

        View widget = widgets.getViewFor(id);
        assertEquals(View.GONE, widget.findViewById(R.id.upgrade).getVisibility());
        assertEquals("$2", text(widget, R.id.price1));
        assertEquals(R.drawable.widget_w, drawableOf(widget, R.id.imageView1));
        // Slot 2 was never set and shows $0.
        assertEquals("$0", text(widget, R.id.price2));

        // a tap on the slot adds Bus for today
        widget.findViewById(R.id.imageView1).performClick();
        ShadowLooper.idleMainLooper();
        // The cursor columns are read by index: 5 holds the name, 2 the date and 9 the price.
        Cursor rows = ClientDatabaseHelper.GetInstance().getDataCursor();
        rows.moveToLast();
        // Exactly one row, because the tap inserted the item once.
        assertEquals(1, rows.getCount());
        assertEquals("Bus", rows.getString(5));
        assertEquals(helper.getCurrentDateString(), rows.getString(2));
        assertEquals("2.49", rows.getString(9));
        // Closed here because the test opened this cursor itself.
        rows.close();

        // reset empties the slots
        home.findViewById(R.id.reset).performClick();
        widget = widgets.getViewFor(id);
        assertEquals("$0", text(widget, R.id.price1));
        assertEquals(R.drawable.widget_unknown, drawableOf(widget, R.id.imageView1));
        // The reset also leaves slot 1's saved name empty, not only the widget's view.
        assertEquals("", helper.getWidgetItems(app).get(0).mNames);
    }

    private void paid() {
        prefs.edit().putString("Upgrade", "true").commit();
    }

    /**
     * Takes the next activity the application started, checks its class and builds it with that
     * intent.
     */
    private <T extends Activity> T started(Class<T> type) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static int drawableOf(View widget, int id) {
        // getCreatedFromResId gives the resource id the image's drawable was loaded from, for
        // comparison with R.drawable ids.
        return shadowOf(((ImageView) widget.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
