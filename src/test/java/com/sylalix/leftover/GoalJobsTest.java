/*
 * Fills in the goals screen from Settings and checks the derived figures and the saved Goal List.
 * That list has six entries: income, leftover goal, then two category and amount pairs. Lowering
 * the income afterwards re-caps every later goal, and the screen reopened from the home card's
 * goal button shows what was saved.
 */
package com.sylalix.leftover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

/** The goals screen, opened from Settings and from the home card. */
@RunWith(RobolectricTestRunner.class)
public class GoalJobsTest {

    private final HelperFunctions helper = new HelperFunctions();

    @Test
    public void goalsAreEnteredCappedAndSaved() throws Exception {
        MainActivity main = TestUi.openMain();
        // This order sets the spinner positions: 1 is Food, 2 is Rent.
        helper.saveArrayList(new ArrayList<>(Arrays.asList("Uncategorized", "Food", "Rent")), "Category List", main);
        main.findViewById(R.id.iv_setting).performClick();
        main.findViewById(R.id.tv_edit_goal).performClick();
        GoalActivity goals = Host.follow(main, GoalActivity.class);

        TestUi.type(goals.findViewById(R.id.et_income), "3000");
        TestUi.type(goals.findViewById(R.id.et_leftover), "500");
        pick(goals.findViewById(R.id.spinner1), 1);
        // Progress 40 sets Food to 1000, which is 40% of the 2500 left once the leftover goal is
        // taken out of the income (3000 − 500).
        drag(goals.findViewById(R.id.seekBar1), 40);
        pick(goals.findViewById(R.id.spinner2), 2);
        // The 2000 typed for Rent is capped at 1500, what is left of 2500 after Food's 1000.
        TestUi.type(goals.findViewById(R.id.et_category2_value), "2000");

        Spinner spinner2 = goals.findViewById(R.id.spinner2);
        // Rent's dropdown marks Food, at position 1, as already taken by the first spinner.
        assertEquals("Food (Selected)", ((TextView) spinner2.getAdapter().getDropDownView(1, null, spinner2)).getText().toString());
        assertEquals("2500", text(goals, R.id.tv_balance));
        assertEquals("1500", text(goals, R.id.tv_category2_max));
        assertEquals(Arrays.asList("3000", "500", "Food", "1000", "Rent", "1500"), helper.getArrayList("Goal List", goals));

        // the income falls below the leftover goal: every goal after it follows
        TestUi.type(goals.findViewById(R.id.et_income), "/10");
        // Dividing by 10 makes the income 300. The leftover goal of 500 is cut to 300, leaving 0
        // for both categories.
        assertEquals(Arrays.asList("300", "300", "Food", "0", "Rent", "0"), helper.getArrayList("Goal List", goals));

        // the home card opens the same screen with what was saved
        goals.findViewById(R.id.iv_back).performClick();
        main.findViewById(R.id.iv_home).performClick();
        ShadowLooper.idleMainLooper();
        // DataViewPager is a static field of HomeFragment. Page 0 holds the card with the goal
        // button.
        HomeFragment.DataViewPager.setCurrentItem(0, false);
        ShadowLooper.idleMainLooper();
        HomeFragment.DataViewPager.findViewById(R.id.bt_goal_detail).performClick();
        GoalActivity again = Host.follow(main, GoalActivity.class);
        assertEquals("300", text(again, R.id.et_income));
        assertEquals("Food", ((Spinner) again.findViewById(R.id.spinner1)).getSelectedItem());
    }

    private static void pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    /** The user's finger moves the bar to progress. */
    private static void drag(SeekBar bar, int progress) {
        // setProgress on its own reports the change with fromUser false, so the listener is also
        // called with true, as a finger drag reports it.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
