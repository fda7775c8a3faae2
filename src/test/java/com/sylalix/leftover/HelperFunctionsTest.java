/*
 * Robolectric unit tests of HelperFunctions covering four areas: date-string arithmetic and
 * billing cycles, the Calculate expression evaluator, per-category cycle spending read through
 * ClientDatabaseHelper, and Initialize_App's defaults for the saved lists. The tests share only
 * one helper and the application context. The categorySpend test must call
 * ClientDatabaseHelper.Initialize before GetInstance.
 */
package com.sylalix.leftover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HelperFunctionsTest {

    private final HelperFunctions helper = new HelperFunctions();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void datesCompareAddAndFallInCyclesInclusively() {
        // dateStringCompare answers -1, 0 or 1 like a comparator, and the results run across month
        // and year ends.
        assertEquals(-1, helper.dateStringCompare("2026-01-31", "2026-02-01"));
        assertEquals(0, helper.dateStringCompare("2026-02-01", "2026-02-01"));
        assertEquals(1, helper.dateStringCompare("2027-01-01", "2026-12-31"));
        assertEquals("2027-01-01", helper.addDateString("2026-12-31", 1));
        // 2026 is not a leap year, so one day before March 1 is February 28.
        assertEquals("2026-02-28", helper.addDateString("2026-03-01", -1));
        // Both ends of the cycle are included: the start and end days count, but the day before
        // the start and the day after the end do not.
        assertTrue(helper.ifInBillingCycle("2026-12-06", "2026-12-06", "2027-01-05"));
        assertTrue(helper.ifInBillingCycle("2027-01-05", "2026-12-06", "2027-01-05"));
        assertFalse(helper.ifInBillingCycle("2026-12-05", "2026-12-06", "2027-01-05"));
        assertFalse(helper.ifInBillingCycle("2027-01-06", "2026-12-06", "2027-01-05"));
    }

    @Test
    public void nextBillingDateIsTheNextDueDayAfterTheLastOne() {
        // A due day is accepted with or without a leading zero. If the last billing date falls on
        // the due day itself, that day counts as passed, so 2026-12-05 moves to 2027-01-05.
        assertEquals("2026-12-05", helper.nextBillingDate("05", "2026-12-04"));
        assertEquals("2027-01-05", helper.nextBillingDate("5", "2026-12-05"));
        assertEquals("2027-01-01", helper.nextBillingDate("1", "2026-12-31"));
    }

    @Test
    public void calculateKeepsPrecedenceAndFlagsBadOrHugeInput() {
        // Multiplication and division bind first: 2+3*4 gives 14, not 20, and 10-5/2 gives 7.5.
        assertEquals(14.0, helper.Calculate("2+3*4"), 1e-9);
        assertEquals(7.5, helper.Calculate("10-5/2"), 1e-9);
        // Malformed input returns the sentinel -1234. Division by zero and a product as large as
        // 9999800001 both come back as positive infinity.
        assertEquals(-1234, helper.Calculate("1+"), 0);
        assertEquals(-1234, helper.Calculate("3..2"), 0);
        assertEquals(Double.POSITIVE_INFINITY, helper.Calculate("5/0"), 0);
        assertEquals(Double.POSITIVE_INFINITY, helper.Calculate("99999*99999"), 0);
    }

    @Test
    public void categorySpendSumsTheCycleInWholeNumbersAndSkipsUnreflectedRows() {
        ClientDatabaseHelper.Initialize(context);
        ClientDatabaseHelper db = ClientDatabaseHelper.GetInstance();
        // The arguments are category, date, two empty fields, name, tag, reflect flag, liked flag
        // and price. Both "true" and "" reflect flags are counted.
        db.insertData("Food", "2026-12-06", "", "", "a", "", "true", "0", "10.4");
        db.insertData("Food", "2027-01-05", "", "", "b", "", "", "0", "2.3");
        db.insertData("Rent", "2026-12-20", "", "", "c", "", "true", "0", "500");
        db.insertData("Food", "2026-12-10", "", "", "d", "", "false", "0", "99");
        db.insertData("Food", "2026-12-05", "", "", "e", "", "true", "0", "7");
        ArrayList<String> spend = helper.categorySpend(new ArrayList<>(Arrays.asList("Food", "Rent", "Gift")),
                context, "2026-12-06", "2027-01-05");
        // The total comes first, then one entry per requested category in order. Food is 10.4 +
        // 2.3 = 12.7, shown as "13". Rent is 500, and Gift has no rows, so it is "0". The total
        // 512.7 becomes "513". Row d is excluded by its "false" flag and row e by its date, one
        // day before the start.
        assertEquals(Arrays.asList("513", "13", "500", "0"), spend);
    }

    @Test
    public void initializeAppFillsOnlyMissingLists() {
        // These lists exist beforehand, and two runs of Initialize_App must leave them exactly as
        // saved.
        helper.saveArrayList(new ArrayList<>(Arrays.asList("3000", "500", "Food", "800", "Rent", "900")), "Goal List", context);
        helper.saveArrayList(new ArrayList<>(Arrays.asList("Uncategorized", "Food", "Rent")), "Category List", context);
        helper.Initialize_App(context);
        helper.Initialize_App(context);
        assertEquals(Arrays.asList("3000", "500", "Food", "800", "Rent", "900"), helper.getArrayList("Goal List", context));
        assertEquals(Arrays.asList("Uncategorized", "Food", "Rent"), helper.getArrayList("Category List", context));
        ArrayList<String> due = helper.getArrayList("Due Date List", context);
        // The due-date list is seeded with yesterday followed by a later date, and the animation
        // list holds five entries.
        assertEquals(helper.addDateString(helper.getCurrentDateString(), -1), due.get(0));
        assertEquals(1, helper.dateStringCompare(due.get(1), due.get(0)));
        assertEquals(5, helper.getArrayList("Home Animation List", context).size());
        assertTrue(helper.getArrayList("Tag List", context).isEmpty());
    }
}
