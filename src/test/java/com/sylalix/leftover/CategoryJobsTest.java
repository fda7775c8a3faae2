/*
 * Covers category editing under Robolectric. Each case seeds the Category List, and where needed
 * goal, one-click and database rows, then opens EditCategoryActivity through the settings page. It
 * edits by long-pressing a chip and choosing rename or delete in the popup. Results are read from
 * the saved lists, the chips shown, the database's category and price lists after getAllData, and
 * the popup's error text. start resets the host and sets up the database singleton before each
 * case.
 */
package com.sylalix.leftover;

import static org.junit.Assert.assertEquals;

import android.content.Context;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Categories from Settings: add, rename, delete, and the deletes that are refused. */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobsTest {

    private final HelperFunctions helper = new HelperFunctions();
    private final Context app = RuntimeEnvironment.getApplication();
    private ClientDatabaseHelper db;

    @Before
    public void start() throws Exception {
        Host.boot();
        ClientDatabaseHelper.Initialize(app);
        // This is the same singleton the activity uses, so rows inserted here are the ones the
        // screen changes.
        db = ClientDatabaseHelper.GetInstance();
    }

    @Test
    public void categoryIsAddedRenamedAndDeletedWithItsRowsGoalAndOneClickItems() {
        // The list is saved before the screen opens because the screen reads it when it starts.
        helper.saveArrayList(new ArrayList<>(Arrays.asList("Uncategorized", "Rent")), "Category List", app);
        EditCategoryActivity screen = openFromSettings(TestUi.returningStart().get());

        screen.findViewById(R.id.iv_add).performClick();
        View popup = TestUi.popup().getContentView();
        ((EditText) popup.findViewById(R.id.et_category)).setText("Food");
        popup.findViewById(R.id.tv_save).performClick();
        assertEquals(Arrays.asList("Uncategorized", "Rent", "Food"), helper.getArrayList("Category List", app));
        assertEquals(Arrays.asList("Uncategorized", "Rent", "Food"), chips(screen));

        // A database row, a goal and a one-click item are all put under Food before the rename, so
        // the rename can be seen reaching all three.
        db.insertData("Food", helper.getCurrentDateString(), "", "", "Cake", "", "true", "0", "9");
        helper.saveArrayList(new ArrayList<>(Arrays.asList("3000", "500", "Food", "300", "Uncategorized", "0")), "Goal List", app);
        helper.saveItemArrayList(new ArrayList<>(Arrays.asList(new MyOneClickItem("Tea", "2", "Food", "", "", ""))),
                "One Click List", app);

        // Index 2 is the third chip, Food.
        edit(screen, 2, R.id.tv_rename);
        popup = TestUi.popup().getContentView();
        ((EditText) popup.findViewById(R.id.et_category)).setText("Meals");
        popup.findViewById(R.id.tv_save).performClick();
        assertEquals(Arrays.asList("Uncategorized", "Rent", "Meals"), chips(screen));
        assertEquals("Meals", helper.getArrayList("Goal List", app).get(2));
        assertEquals("Meals", helper.getItemArrayList("One Click List", app).get(0).mCategory);
        // category holds what getAllData last read, so it is refreshed before each check.
        db.getAllData();
        assertEquals(Arrays.asList("Meals"), db.category);

        // a goal uses it: refused
        edit(screen, 2, R.id.tv_delete);
        TestUi.popup().getContentView().findViewById(R.id.tv_save).performClick();
        assertEquals("The category you want to delete is currently set in your goal.\nPlease change your goal first.", errorText());
        assertEquals(Arrays.asList("Uncategorized", "Rent", "Meals"), chips(screen));

        // With the goal pointed at Rent, the same delete now goes through.
        helper.saveArrayList(new ArrayList<>(Arrays.asList("3000", "500", "Rent", "300", "Uncategorized", "0")), "Goal List", app);
        edit(screen, 2, R.id.tv_delete);
        TestUi.popup().getContentView().findViewById(R.id.tv_save).performClick();
        assertEquals(Arrays.asList("Uncategorized", "Rent"), chips(screen));
        assertEquals(Arrays.asList("Uncategorized", "Rent"), helper.getArrayList("Category List", app));
        // The one-click item and the database row that used the deleted category fall back to
        // Uncategorized.
        assertEquals("Uncategorized", helper.getItemArrayList("One Click List", app).get(0).mCategory);
        db.getAllData();
        assertEquals(Arrays.asList("Uncategorized"), db.category);
    }

    @Test
    public void aRenameInTheLockedPrivateSpaceReachesTheRealRows() {
        helper.saveArrayList(new ArrayList<>(Arrays.asList("Uncategorized", "Rent")), "Category List", app);
        db.insertData("Rent", helper.getCurrentDateString(), "", "", "Flat", "", "true", "0", "900");
        // a paid user's private space locks at the start
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Upgrade", "true").putString("Privacy", "true").commit();
        EditCategoryActivity screen = openFromSettings(TestUi.returningStart().get());
        edit(screen, 1, R.id.tv_rename);
        View popup = TestUi.popup().getContentView();
        ((EditText) popup.findViewById(R.id.et_category)).setText("Home");
        popup.findViewById(R.id.tv_save).performClick();

        // The lock is lifted only after the rename, so getAllData reads the stored rows. The
        // unchanged price 900 shows that the Flat row kept its amount under its new name.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("Lock", "false").commit();
        db.getAllData();
        assertEquals(Arrays.asList("Home"), db.category);
        assertEquals(Arrays.asList("900"), db.price);
    }

    @Test
    public void theDefaultAndTheLastCategoryStay() {
        helper.saveArrayList(new ArrayList<>(Arrays.asList("Uncategorized", "Rent")), "Category List", app);
        MainActivity main = TestUi.returningStart().get();
        EditCategoryActivity screen = openFromSettings(main);
        // Index 0 is Uncategorized, the default.
        edit(screen, 0, R.id.tv_delete);
        TestUi.popup().getContentView().findViewById(R.id.tv_save).performClick();
        assertEquals("Can't change default category.", errorText());
        edit(screen, 0, R.id.tv_rename);
        // The rename is refused as soon as it is chosen, before any name is entered.
        assertEquals("Can't change default category.", errorText());
        assertEquals(Arrays.asList("Uncategorized", "Rent"), helper.getArrayList("Category List", app));

        // a list that has lost the default keeps its last name
        helper.saveArrayList(new ArrayList<>(Arrays.asList("Rent")), "Category List", app);
        // The screen is opened again so that it reads the list just saved.
        screen = openFromSettings(main);
        edit(screen, 0, R.id.tv_delete);
        TestUi.popup().getContentView().findViewById(R.id.tv_save).performClick();
        assertEquals("Can't have number of categories < 2.", errorText());
        assertEquals(Arrays.asList("Rent"), helper.getArrayList("Category List", app));
    }

    private static EditCategoryActivity openFromSettings(MainActivity main) {
        main.findViewById(R.id.iv_setting).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.tv_edit_category).performClick();
        return Host.follow(main, EditCategoryActivity.class);
    }

    private static void edit(EditCategoryActivity screen, int index, int choice) {
        ((ViewGroup) screen.findViewById(R.id.tagLayout)).getChildAt(index).performLongClick();
        TestUi.popup().getContentView().findViewById(choice).performClick();
    }

    private static List<String> chips(EditCategoryActivity screen) {
        ViewGroup chips = screen.findViewById(R.id.tagLayout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < chips.getChildCount(); i++) {
            texts.add(((TextView) chips.getChildAt(i).findViewById(R.id.tagTextView)).getText().toString().trim());
        }
        return texts;
    }

    private static String errorText() {
        // TestUi.popup() is read at call time, so this reads whichever popup is showing after the
        // last step.
        return ((TextView) TestUi.popup().getContentView().findViewById(R.id.tv_error_msg)).getText().toString();
    }
}
