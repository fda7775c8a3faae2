/*
 * Changes the billing day on the profile screen and checks the notice, what is saved and the
 * labels afterwards. The day is set on the NumberPicker and its listener is called by hand. Save
 * then stores the day in User Preference List and leaves Due Date List exactly as it was read
 * before the change.
 */
package com.sylalix.leftover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Settings: the billing day picked for the cycles after the current one. */
@RunWith(RobolectricTestRunner.class)
public class DueDayJobsTest {

    private final HelperFunctions helper = new HelperFunctions();

    @Test
    public void newDueDayIsSavedAndTheNoticeSaysWhenItApplies() throws Exception {
        MainActivity main = TestUi.openMain();
        ArrayList<String> dueDates = helper.getArrayList("Due Date List", main);
        // The last due date is the upcoming one. The notice keeps its first eight characters, the
        // part before the day, and puts the new day after them.
        String lastDue = dueDates.get(dueDates.size() - 1);
        main.findViewById(R.id.iv_setting).performClick();
        main.findViewById(R.id.tv_edit_profile).performClick();
        EditProfileActivity profile = Host.follow(main, EditProfileActivity.class);
        View save = profile.findViewById(R.id.bt_save);
        // Save stays disabled until a day is changed.
        assertFalse(save.isEnabled());

        NumberPicker day = profile.findViewById(R.id.numberPicker);
        assertEquals(1, day.getMinValue());
        // The range stops at 28, a day that every month has.
        assertEquals(28, day.getMaxValue());
        day.setValue(15);
        // setValue alone does not call the change listener, so the test calls it itself, from 1 to
        // 15, as a scroll would.
        shadowOf(day).getOnValueChangeListener().onValueChange(day, 1, 15);
        TextView notice = profile.findViewById(R.id.tv_newdueday_notice);
        assertEquals(View.VISIBLE, notice.getVisibility());
        // the upcoming due date (a 1st) stays; the next one falls on the 15th of its month
        assertTrue(notice.getText().toString().contains("(" + lastDue.substring(0, 8) + "15) will be valid after the current billing cycle"));

        save.performClick();
        assertEquals("15", helper.getArrayList("User Preference List", profile).get(0));
        // Due dates are not rewritten on save; the new day applies only from the cycle after the
        // current one.
        assertEquals(dueDates, helper.getArrayList("Due Date List", profile));
        // The day and its ordinal suffix sit in two separate views and are joined here.
        assertEquals("15th", ((TextView) profile.findViewById(R.id.tv_new_currency)).getText().toString()
                + ((TextView) profile.findViewById(R.id.tv_new_symbol)).getText());
        assertFalse(save.isEnabled());
    }
}
