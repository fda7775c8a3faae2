/*
 * Covers the tag and one-click fragments on MainActivity's home page. Before each test the
 * database helper is set up and the category list (Uncategorized, Food) and the tag list (Home,
 * Gift) are saved, which fixes the chip indexes: category 1 is Food and tag 0 is Home. The tag
 * test checks that renaming or deleting a tag also updates database rows and stored one-click
 * items. The one-click tests cover validation, editing, refusing to delete an item the home widget
 * uses, the tap that posts today's row and flies an icon to History, and the upgrade prompt past
 * three items.
 */
package com.sylalix.leftover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Tags on the home page and one-click items: add, edit, delete and the one tap. */
@RunWith(RobolectricTestRunner.class)
public class TagAndOneClickJobsTest {

    private final HelperFunctions helper = new HelperFunctions();
    private final Context app = RuntimeEnvironment.getApplication();
    private ClientDatabaseHelper db;

    @Before
    public void start() throws Exception {
        // Initialize comes before GetInstance, which returns the instance the tests read rows
        // from.
        Host.boot();
        ClientDatabaseHelper.Initialize(app);
        db = ClientDatabaseHelper.GetInstance();
        helper.saveArrayList(new ArrayList<>(Arrays.asList("Uncategorized", "Food")), "Category List", app);
        helper.saveArrayList(new ArrayList<>(Arrays.asList("Home", "Gift")), "Tag List", app);
    }

    @Test
    public void tagsAreAddedRenamedAndDeletedWithTheirRowsAndOneClickItems() {
        // Seeds a row and a one-click item, both tagged Gift, which the rename and delete below
        // must follow.
        db.insertData("Food", helper.getCurrentDateString(), "", "", "Cake", "Gift", "true", "0", "9");
        helper.saveItemArrayList(new ArrayList<>(Arrays.asList(new MyOneClickItem("Tea", "2", "Food", "Gift", "", ""))),
                "One Click List", app);
        MainActivity main = TestUi.returningStart().get();

        tags(main).findViewById(R.id.iv_add).performClick();
        View popup = TestUi.popup().getContentView();
        ((EditText) popup.findViewById(R.id.et_category)).setText("Gift");
        // "Gift" already exists, so the popup shows an error message and the list is left as it
        // was.
        popup.findViewById(R.id.tv_save).performClick();
        assertEquals("Tag already exist.", errorText());
        ((EditText) popup.findViewById(R.id.et_category)).setText("Work");
        // A new name is appended at the end of the tag list.
        popup.findViewById(R.id.tv_save).performClick();
        // Idling lets the fragment rebuild its chips before they are read.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Home", "Gift", "Work"), helper.getArrayList("Tag List", app));
        assertEquals(Arrays.asList("Home", "Gift", "Work"), chipTexts(tags(main)));

        // Long-pressing chip 1 (Gift) opens a popup that offers rename and delete.
        editTag(main, 1, R.id.tv_rename);
        popup = TestUi.popup().getContentView();
        ((EditText) popup.findViewById(R.id.et_category)).setText("Present");
        popup.findViewById(R.id.tv_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Home", "Present", "Work"), chipTexts(tags(main)));
        // Reloads the rows: tag1 now holds the new name, and the stored one-click item follows it
        // too.
        db.getAllData();
        assertEquals(Arrays.asList("Present"), db.tag1);
        assertEquals("Present", oneClickItems().get(0).mTag);

        editTag(main, 1, R.id.tv_delete);
        // The delete is confirmed in a second popup; afterwards the row and the item that used the
        // tag keep an empty tag instead of being removed.
        TestUi.popup().getContentView().findViewById(R.id.tv_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Home", "Work"), chipTexts(tags(main)));
        db.getAllData();
        assertEquals(Arrays.asList(""), db.tag1);
        assertEquals("", oneClickItems().get(0).mTag);
    }

    @Test
    public void oneClickItemIsAddedEditedAndDeleted() {
        ActivityController<MainActivity> controller = TestUi.returningStart();
        MainActivity main = controller.get();
        // With no items stored, the fragment shows this note in place of chips.
        assertEquals("You don't have any one click items. Try create one!",
                ((TextView) oneClick(main).findViewById(R.id.note)).getText().toString());

        oneClick(main).findViewById(R.id.iv_add).performClick();
        AddActivity add = Host.follow(main, AddActivity.class);
        ((EditText) add.findViewById(R.id.et_name)).setText("Tea");
        TestUi.type(add.findViewById(R.id.et_price), "2.5");
        add.findViewById(R.id.tv_save).performClick();
        ShadowLooper.idleMainLooper();
        // Saving with only a name and a price is rejected with a toast, because no category or tag
        // has been picked yet.
        assertEquals("Please enter all required field.", ShadowToast.getTextOfLatestToast());
        pickChip(add.findViewById(R.id.ll_category), 1);
        pickChip(add.findViewById(R.id.ll_tag), 0);
        add.findViewById(R.id.tv_save).performClick();
        assertTrue(add.isFinishing());
        MyOneClickItem tea = oneClickItems().get(0);
        // Category index 1 is Food and tag index 0 is Home, from the lists saved in start().
        assertEquals(Arrays.asList("Tea", "2.5", "Food", "Home"), Arrays.asList(tea.mName, tea.mPrice, tea.mCategory, tea.mTag));

        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        // The price 2.5 is shown as 3 in the chip label.
        assertEquals(Arrays.asList("Tea (3)"), chipTexts(oneClick(main)));
        // The first widget slot now holds Tea, which the rename and the delete guard below both
        // depend on.
        helper.saveWidgetItems(widgetSlots("Tea"), app);

        longPressChip(oneClick(main), 0);
        TestUi.popup().getContentView().findViewById(R.id.tv_rename).performClick();
        ViewOneClickItemActivity edit = Host.follow(main, ViewOneClickItemActivity.class);
        assertEquals("Tea", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_name)).setText("Green tea");
        // The typed "C4" ends up stored as "4.0".
        TestUi.type(edit.findViewById(R.id.et_price), "C4");
        // Clears the current category, then reopens the chip row to pick index 0, which is
        // Uncategorized.
        edit.findViewById(R.id.bt_delete_category).performClick();
        edit.findViewById(R.id.et_category).performClick();
        pickChip(edit.findViewById(R.id.ll_category), 0);
        edit.findViewById(R.id.bt_save).performClick();
        assertTrue(edit.isFinishing());
        tea = oneClickItems().get(0);
        assertEquals(Arrays.asList("Green tea", "4.0", "Uncategorized", "Home"), Arrays.asList(tea.mName, tea.mPrice, tea.mCategory, tea.mTag));
        // The widget slot's name follows the rename.
        assertEquals("Green tea", helper.getWidgetItems(app).get(0).mNames);

        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        // a home-widget slot that uses it keeps it until the slot is emptied
        longPressChip(oneClick(main), 0);
        // Delete asks for confirmation, and while Tea is still in the widget the delete is refused
        // with a toast and the item is kept.
        TestUi.popup().getContentView().findViewById(R.id.tv_delete).performClick();
        TestUi.popup().getContentView().findViewById(R.id.tv_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("This item is currently being used in your home widget.\nPlease remove it from home widget first.",
                ShadowToast.getTextOfLatestToast());
        assertEquals(1, oneClickItems().size());
        // Emptying the widget slot lifts the guard, so the same steps now delete the item.
        helper.saveWidgetItems(widgetSlots(""), app);
        longPressChip(oneClick(main), 0);
        TestUi.popup().getContentView().findViewById(R.id.tv_delete).performClick();
        TestUi.popup().getContentView().findViewById(R.id.tv_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, oneClickItems().size());
        assertEquals(new ArrayList<String>(), chipTexts(oneClick(main)));
    }

    @Test
    public void oneTapAddsTodaysRowAndFliesToHistory() throws Exception {
        helper.saveItemArrayList(new ArrayList<>(Arrays.asList(new MyOneClickItem("Tea", "2.5", "Food", "Home", "", ""))),
                "One Click List", app);
        // Set before the start so that the activity already has a status bar to measure from.
        statusBar();
        MainActivity main = TestUi.returningStart().get();
        ViewGroup chips = oneClick(main).findViewById(R.id.tagLayout);
        // A single tap posts the item as today's row with its category, tag and price, and leaves
        // the chip disabled.
        chips.getChildAt(0).performClick();
        assertFalse(chips.getChildAt(0).isEnabled());
        db.getAllData();
        assertEquals(Arrays.asList("Tea"), db.name);
        assertEquals(Arrays.asList(helper.getCurrentDateString()), db.date);
        assertEquals(Arrays.asList("Food"), db.category);
        assertEquals(Arrays.asList("Home"), db.tag1);
        assertEquals(Arrays.asList("2.5"), db.price);

        // The flying icon is visible right after the tap and must turn invisible once a second of
        // looper time has run.
        View flying = main.findViewById(R.id.iv_one_click_anim);
        assertEquals(View.VISIBLE, flying.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, flying.getVisibility());
        // it lands on the History icon
        Rect landed = onScreen(flying);
        // The centre of the landed rect must lie inside the History icon's rect, and the message
        // prints both rects if it does not.
        assertTrue(landed + " on " + onScreen(main.findViewById(R.id.iv_history)),
                onScreen(main.findViewById(R.id.iv_history)).contains(landed.centerX(), landed.centerY()));
        // The HistoryFragment's list must already show the new row.
        View history = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HistoryFragment).findFirst().get().getView();
        assertEquals(Arrays.asList("Tea"), TestUi.rows(history.findViewById(R.id.recycler_View)));
    }

    @Test
    public void pastThreeItemsANewUserWhoHasNotUpgradedIsAskedToUpgrade() {
        ArrayList<MyOneClickItem> three = new ArrayList<>();
        for (String name : new String[] {"Tea", "Bus", "Bread"}) {
            three.add(new MyOneClickItem(name, "2", "Food", "", "", ""));
        }
        helper.saveItemArrayList(three, "One Click List", app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("New user", "true").commit();
        MainActivity main = TestUi.returningStart().get();
        // With three items stored and "New user" set to "true", add opens an upgrade popup instead
        // of AddActivity.
        oneClick(main).findViewById(R.id.iv_add).performClick();
        TestUi.popup().getContentView().findViewById(R.id.upgrade).performClick();
        Host.follow(main, UpgradeActivity.class);

        // test code only: a paid user adds more
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Upgrade", "true").commit();
        // With "Upgrade" set to "true", the same tap goes straight to AddActivity and passes the
        // name of the fragment it came from.
        oneClick(main).findViewById(R.id.iv_add).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("OneClickFragment", next.getStringExtra("Fragment"));
    }

    /**
     * A phone's status bar, whose view the flight is measured from (Robolectric shows none unless
     * asked, through a class it keeps to its own package).
     */
    private static void statusBar() throws Exception {
        // Reaches SystemUi by reflection through its default-display accessor, its standard
        // status-bar constant and the setter typed to that constant's field type.
        Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
        Method forDisplay = systemUi.getDeclaredMethod("systemUiForDefaultDisplay");
        Field standard = systemUi.getDeclaredField("STANDARD_STATUS_BAR");
        Method set = systemUi.getDeclaredMethod("setStatusBarBehavior", standard.getType());
        forDisplay.setAccessible(true);
        standard.setAccessible(true);
        set.setAccessible(true);
        // Static members take null as the receiver, so the default display's SystemUi is given the
        // standard status-bar behavior.
        set.invoke(forDisplay.invoke(null), standard.get(null));
    }

    /** The home widget's four slots, the first holding the named item. */
    private static ArrayList<MyWidgetItem> widgetSlots(String first) {
        ArrayList<MyWidgetItem> slots = new ArrayList<>();
        // A named slot gets "widget_a" as its second field and an empty slot gets ""; the other
        // three slots are always empty.
        slots.add(new MyWidgetItem(first, first.isEmpty() ? "" : "widget_a"));
        for (int i = 0; i < 3; i++) {
            slots.add(new MyWidgetItem("", ""));
        }
        return slots;
    }

    /** Where a view is drawn on the screen, its scale included. */
    private static Rect onScreen(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Width and height are multiplied by the scale, so a scaled view is measured as drawn; for
        // example, a 100 px view at scale 0.5 gives a rect 50 px wide.
        return new Rect(at[0], at[1], at[0] + Math.round(view.getWidth() * view.getScaleX()),
                at[1] + Math.round(view.getHeight() * view.getScaleY()));
    }

    private static View tags(Activity main) {
        return main.findViewById(R.id.edit_tag_fragment);
    }

    private static View oneClick(Activity main) {
        return main.findViewById(R.id.one_click_fragment);
    }

    private static List<String> chipTexts(View fragment) {
        ViewGroup chips = fragment.findViewById(R.id.tagLayout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Trims each label so that text padded with spaces still compares equal to the plain
            // names.
            texts.add(((TextView) chips.getChildAt(i).findViewById(R.id.tagTextView)).getText().toString().trim());
        }
        return texts;
    }

    /**
     * Long-presses a tag chip, then taps the chosen option in the popup, such as rename or delete.
     */
    private static void editTag(Activity main, int index, int choice) {
        longPressChip(tags(main), index);
        TestUi.popup().getContentView().findViewById(choice).performClick();
    }

    private static void longPressChip(View fragment, int index) {
        ((ViewGroup) fragment.findViewById(R.id.tagLayout)).getChildAt(index).performLongClick();
    }

    private static void pickChip(ViewGroup row, int index) {
        row.getChildAt(index).findViewById(R.id.tagTextView).performClick();
    }

    private static String errorText() {
        return ((TextView) TestUi.popup().getContentView().findViewById(R.id.tv_error_msg)).getText().toString();
    }

    /**
     * Reads the stored list again on each call, so assertions always see the latest save.
     */
    private List<MyOneClickItem> oneClickItems() {
        return helper.getItemArrayList("One Click List", app);
    }
}
