/*
 * Robolectric tests that drive the transaction screens with taps and calculator keys, then check
 * toasts, the History page and the database. start() seeds saved category and tag lists and the
 * Setup flag, boots the app and builds MainActivity through a controller that is kept. history()
 * pauses and resumes that controller, opens the History page and takes its RecyclerView from the
 * ViewPager's fragment at position 1. onlyRow() reloads the ClientDatabaseHelper singleton's
 * column lists and reads back its one row, so the helpers that use main or controller work only
 * after start() has run.
 */
package com.sylalix.leftover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Transactions: add with the + button; view, edit and delete from a row; the heart on a row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class TransactionJobsTest {

    /**
     * Supplies today's date string in the form the stored rows are compared against, and writes
     * the saved lists that start() seeds.
     */
    private final HelperFunctions helper = new HelperFunctions();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Kept so that history() can pause and resume MainActivity; it stays null until start() runs.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Test
    public void plusButtonSavesATransactionThatHistoryShows() throws Exception {
        start();
        // the + button of the bottom bar (the one-click card on the home page has its own)
        ((View) main.findViewById(R.id.iv_history).getParent()).findViewById(R.id.iv_add).performClick();
        AddActivity add = Host.follow(main, AddActivity.class);

        // Saving with no price shows a toast and leaves the add screen open.
        add.findViewById(R.id.tv_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Please enter price", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.et_name)).setText("Lunch");
        // The price goes in through the calculator popup rather than setText.
        TestUi.type(add.findViewById(R.id.et_price), "12.5");
        chip(add.findViewById(R.id.ll_category), "Food");
        chip(add.findViewById(R.id.ll_tag), "Kids");
        // Flipping the switch from its default gives "false" at position 6 of onlyRow() and the
        // toast checked below.
        add.findViewById(R.id.switch1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("This transaction will not be reflected in your report.", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.tv_save).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(add.isFinishing());
        assertEquals(Arrays.asList("Food", helper.getCurrentDateString(), "", "", "Lunch", "Kids", "false", "0", "12.5"), onlyRow());

        View row = historyRow(0);
        assertEquals("Lunch", ((TextView) row.findViewById(R.id.tv_name2)).getText().toString());
        TextView price = row.findViewById(R.id.tv_price2);
        assertEquals("12.5", price.getText().toString());
        // The price of a row with "false" at position 6 is drawn struck through.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    @Test
    public void aRowOpensItsTransactionToEditAndToDelete() throws Exception {
        ClientDatabaseHelper.Initialize(context);
        // The row starts with "false" at position 6 and "1" at position 7, so the switch opens
        // unchecked.
        ClientDatabaseHelper.GetInstance().insertData("Food", helper.getCurrentDateString(), "", "", "Lunch", "Kids", "false", "1", "12.5");
        start();

        ViewItemActivity item = open(historyRow(0));
        assertEquals(Arrays.asList("Lunch", "12.5", "Food", "Kids"), Arrays.asList(text(item, R.id.et_name),
                text(item, R.id.et_price), text(item, R.id.et_category), text(item, R.id.et_tag)));
        assertFalse(((Switch) item.findViewById(R.id.switch1)).isChecked());
        ((EditText) item.findViewById(R.id.et_name)).setText("Dinner");
        // The calculator starts from the field's 12.5, so "+7.5" and OK give 20.
        TestUi.type(item.findViewById(R.id.et_price), "+7.5");
        // Clearing the category saves it as "Uncategorized", as the assertion below shows.
        item.findViewById(R.id.bt_delete_category).performClick();
        // Unchecked becomes checked, which is saved as "true".
        item.findViewById(R.id.switch1).performClick();
        item.findViewById(R.id.bt_save).performClick();
        assertTrue(item.isFinishing());
        // the calculator writes "20.0"; the Price column (type "string", numeric affinity) keeps it as 20
        assertEquals(Arrays.asList("Uncategorized", helper.getCurrentDateString(), "", "", "Dinner", "Kids", "true", "1", "20"), onlyRow());

        item = open(historyRow(0));
        item.findViewById(R.id.bt_delete).performClick();
        // The confirm key of the popup that bt_delete opens carries out the delete.
        TestUi.popup().getContentView().findViewById(R.id.tv_save).performClick();
        assertTrue(item.isFinishing());
        // Reloads the helper's column lists, which id is read from, before checking that none
        // remain.
        ClientDatabaseHelper.GetInstance().getAllData();
        assertTrue(ClientDatabaseHelper.GetInstance().id.isEmpty());
        // history() rebuilds the page, so the empty list reflects the delete as well.
        assertEquals(0, history().getAdapter().getItemCount());
    }

    @Test
    public void theHeartOnARowTogglesTheLikeOrWithTheRationalReportTheIrrationalMark() throws Exception {
        ClientDatabaseHelper.Initialize(context);
        // Position 6 is "true" and position 7 is "0", so the row starts without a like.
        ClientDatabaseHelper.GetInstance().insertData("Food", helper.getCurrentDateString(), "", "", "Lunch", "", "true", "0", "12.5");
        start();

        // Without Rational Report, the heart flips position 7 from "0" to "1" and shows
        // bt_like_click, whose tap sets it back to "0".
        tap(historyRow(0), R.id.bt_like);
        assertEquals("1", onlyRow().get(7));
        assertEquals(View.VISIBLE, historyRow(0).findViewById(R.id.bt_like_click).getVisibility());
        tap(historyRow(0), R.id.bt_like_click);
        assertEquals("0", onlyRow().get(7));

        // With "Rational Report" set to "on", the same heart writes "false" at position 3 instead
        // and leaves position 7 at "0"; bt_like_click then writes "true" there again.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Rational Report", "on").commit();
        tap(historyRow(0), R.id.bt_like);
        assertEquals(Arrays.asList("false", "0"), Arrays.asList(onlyRow().get(3), onlyRow().get(7)));
        assertEquals(View.VISIBLE, historyRow(0).findViewById(R.id.bt_like_click).getVisibility());
        tap(historyRow(0), R.id.bt_like_click);
        assertEquals("true", onlyRow().get(3));
    }

    /** A user who has done the setup opens the app. */
    private void start() throws Exception {
        // The chips that chip() looks for on the add screen are built from these lists.
        save("Category List", "Uncategorized", "Food");
        save("Tag List", "Kids");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("Setup", true).commit();
        Host.boot();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    /** Back on the main screen (its pages are rebuilt), on the History page: the row at position. */
    private View historyRow(int position) {
        // findViewHolderForAdapterPosition gives null for a row that isn't laid out, which would
        // throw here; history() idles first for that reason.
        return history().findViewHolderForAdapterPosition(position).itemView;
    }

    /** Back on the main screen (its pages are rebuilt), the History page's list. */
    private RecyclerView history() {
        // Done on every lookup, so rows read after an edit or a delete come from the rebuilt page.
        controller.pause().resume();
        main.findViewById(R.id.iv_history).performClick();
        // the next frame lays the list out
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ViewPager pages = MainActivity.viewPager;
        // MainActivity exposes its pager statically; its adapter's item at position 1 is the
        // History fragment, whose view holds the list.
        return ((Fragment) pages.getAdapter().instantiateItem(pages, 1)).getView().findViewById(R.id.recycler_View);
    }

    private ViewItemActivity open(View row) {
        row.performClick();
        return Host.follow(main, ViewItemActivity.class);
    }

    private static void tap(View row, int icon) {
        row.findViewById(icon).performClick();
        // Runs main-looper work due within 500 ms, so whatever the tap posts is done before
        // onlyRow() reads the database.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static void chip(ViewGroup chips, String name) {
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView tag = chips.getChildAt(i).findViewById(R.id.tagTextView);
            // The chip text is trimmed before it is compared, and the first match is tapped.
            if (tag.getText().toString().trim().equals(name)) {
                tag.performClick();
                return;
            }
        }
        // Reached when no chip shows the name, so a missing list entry fails here with that name.
        throw new AssertionError("no chip " + name);
    }

    private static String text(ViewItemActivity item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    /** The one row in the database: Category, Date, Location, Brand, Name, Tag1, Tag2, Tag3, Price. */
    private static List<String> onlyRow() {
        ClientDatabaseHelper db = ClientDatabaseHelper.GetInstance();
        db.getAllData();
        // Fails unless the table holds exactly one row, before any get(0) is made.
        assertEquals(1, db.id.size());
        return Arrays.asList(db.category.get(0), db.date.get(0), db.location.get(0), db.brand.get(0), db.name.get(0),
                db.tag1.get(0), db.tag2.get(0), db.tag3.get(0), db.price.get(0));
    }

    private void save(String key, String... values) {
        // The varargs are copied into a new ArrayList, the type passed to saveArrayList here.
        helper.saveArrayList(new ArrayList<>(Arrays.asList(values)), key, context);
    }
}
