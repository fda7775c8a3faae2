/*
 * Follows a recurring item through its whole life from the home menu. The menu popup opens
 * RepeatItemActivity, and its add button leads to AddRecurActivity, where the name, price,
 * category, tag, both dates and the weekly mode are filled in and saved. The list then shows the
 * row, and the trash popup removes it. Categories and tags are saved first so the chip rows have
 * choices, and the stored item is read back through HelperFunctions to check every field.
 */
package com.sylalix.leftover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/** The recurring items of the home menu: list, add, delete. (The roll-over posts them; tested elsewhere.) */
@RunWith(RobolectricTestRunner.class)
public class RecurringJobsTest {

    private final HelperFunctions helper = new HelperFunctions();

    @Test
    public void recurringItemIsAddedListedAndDeleted() throws Exception {
        MainActivity main = TestUi.openMain();
        // Index 1 of the category chips picked below is "Rent", and index 0 of the tag chips is
        // "Home".
        helper.saveArrayList(new ArrayList<>(Arrays.asList("Uncategorized", "Rent")), "Category List", main);
        helper.saveArrayList(new ArrayList<>(Arrays.asList("Home")), "Tag List", main);
        main.findViewById(R.id.iv_menu).performClick();
        TestUi.popup().getContentView().findViewById(R.id.tv_repeat).performClick();
        // Runs queued main-thread work so that the tap has started its activity before the intent
        // is read.
        ShadowLooper.idleMainLooper();
        Intent open = shadowOf(main).getNextStartedActivity();
        // Robolectric only records the started intent, so the test builds the activity from it by
        // hand.
        ActivityController<RepeatItemActivity> controller = Robolectric.buildActivity(RepeatItemActivity.class, open).setup();
        RepeatItemActivity repeat = controller.get();

        repeat.findViewById(R.id.bt_add).performClick();
        AddRecurActivity add = Host.follow(repeat, AddRecurActivity.class);
        ((TextView) add.findViewById(R.id.et_name)).setText("Flat");
        TestUi.type(add.findViewById(R.id.et_price), "12.5");
        chip(add.findViewById(R.id.ll_category), 1).performClick();
        chip(add.findViewById(R.id.ll_tag), 0).performClick();
        // Months count from 0, so 0 is January and 11 is December; the stored strings below show
        // these dates as 2026/1/5 and 2026/12/31.
        date(add.findViewById(R.id.tv_fromdate), 2026, 0, 5);
        date(add.findViewById(R.id.tv_todate), 2026, 11, 31);
        add.findViewById(R.id.tv_week).performClick();
        add.findViewById(R.id.tv_save).performClick();
        // A finishing screen is the sign that the save went through.
        assertEquals(true, add.isFinishing());

        MyRepeatItem item = helper.getRepeatItems(add).get(0);
        // Dates are stored as year/month/day without zero padding, and the weekly choice is stored
        // as "Every Week".
        assertEquals(Arrays.asList("Flat", "12.5", "Rent", "Home", "2026/1/5", "2026/12/31", "Every Week"),
                Arrays.asList(item.mName, item.mPrice, item.mCategory, item.mTag, item.mFrom, item.mTo, item.mMode));

        // Pause then resume lets the list screen pick up the item saved by the other activity, and
        // idling lets the RecyclerView lay out row 0 before it is read.
        controller.pause().resume();
        RecyclerView rows = repeat.findViewById(R.id.recyclerview);
        ShadowLooper.idleMainLooper();
        View row = rows.findViewHolderForAdapterPosition(0).itemView;
        // The price is shown with a dollar sign, and the period joins the two dates with a hyphen.
        assertEquals("$12.5", ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("2026/1/5-2026/12/31", ((TextView) row.findViewById(R.id.tv_period)).getText().toString());

        row.findViewById(R.id.iv_trash).performClick();
        // The trash icon opens a confirming popup whose save button performs the delete, which
        // empties both the stored list and the adapter.
        TestUi.popup().getContentView().findViewById(R.id.tv_save).performClick();
        assertEquals(0, helper.getRepeatItems(repeat).size());
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    /**
     * Each child of a chip row holds its label in R.id.tagTextView, and the tap goes to that view.
     */
    private static View chip(ViewGroup row, int index) {
        return row.getChildAt(index).findViewById(R.id.tagTextView);
    }

    /** Taps the date field and sets the day in the picker dialog that opens (month from 0). */
    private static void date(View field, int year, int month, int day) {
        // The picker's positive button applies the date, and idling lets its callback write the
        // field before the next step.
        field.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}
