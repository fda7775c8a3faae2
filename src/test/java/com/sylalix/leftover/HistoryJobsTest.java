/*
 * UI tests of the history page and of ViewTagActivity, which is reached both as favourites from
 * the home menu and from a tag chip. Before each test, the host is booted, six rows are stored at
 * fixed ages counted back from today, and the Tag List is saved. The tests drive screens by clicks
 * and the period popup, then read the visible names through TestUi.rows. Search filtering finishes
 * on another thread, so those checks poll with awaitRows.
 */
package com.sylalix.leftover;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** History, favourites from the home menu and a tag's transactions from its chip. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

    private final HelperFunctions helper = new HelperFunctions();

    /** Rows as the app stores them, oldest first: days back from today, name, price, tag, liked. */
    @Before
    public void rows() throws Exception {
        // Booting the host comes before the database and before any activity starts.
        Host.boot();
        ClientDatabaseHelper.Initialize(RuntimeEnvironment.getApplication());
        // The ages 0, 0, 40, 100, 200 and 400 days are spread so that each wider period adds
        // exactly one row: Books at 3 months, Shoes at 6, Coat at 12 and Sofa under View All.
        Object[][] rows = {
                {400, "Sofa", "300", "Home", "1"},
                {200, "Coat", "80", "", "0"},
                {100, "Shoes", "45.5", "Gift", "1"},
                {40, "Books", "20", "Gift", "0"},
                {0, "Coffee", "3.5", "", "1"},
                {0, "Lunch", "12", "Gift", "0"},
        };
        String today = helper.getCurrentDateString();
        for (Object[] r : rows) {
            // The age is negated to move back from today. Every row has reflect set to "true".
            ClientDatabaseHelper.GetInstance().insertData("Uncategorized", helper.addDateString(today, -(int) r[0]),
                    "", "", (String) r[1], (String) r[3], "true", (String) r[4], (String) r[2]);
        }
        // The saved order puts Gift second, which is why the chip at index 1 opens Gift.
        helper.saveArrayList(new ArrayList<>(Arrays.asList("Home", "Gift")), "Tag List", RuntimeEnvironment.getApplication());
    }

    @Test
    public void historyPeriodsSortsReverseAndSearch() {
        MainActivity main = TestUi.returningStart().get();
        main.findViewById(R.id.iv_history).performClick();
        ShadowLooper.idleMainLooper();
        View page = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HistoryFragment).findFirst().get().getView();
        RecyclerView list = page.findViewById(R.id.recycler_View);
        TextView period = page.findViewById(R.id.tv_period);

        assertEquals("Current Cycle", period.getText().toString());
        // Only today's two rows fall in the current cycle. The date order lists newest first, and
        // on a same-day tie the later-inserted Lunch comes before Coffee.
        assertEquals(Arrays.asList("Lunch", "Coffee"), TestUi.rows(list));

        // each load closes the cursor it read
        int open = TestUi.openResources();
        choosePeriod(page, R.id.tv_3_month);
        assertEquals("3 Months", period.getText().toString());
        assertEquals(Arrays.asList("Lunch", "Coffee", "Books"), TestUi.rows(list));
        choosePeriod(page, R.id.tv_1_month);
        assertEquals(Arrays.asList("Lunch", "Coffee"), TestUi.rows(list));
        // The resource count taken before two reloads must be unchanged after them.
        assertEquals(open, TestUi.openResources());
        choosePeriod(page, R.id.tv_6_month);
        assertEquals(Arrays.asList("Lunch", "Coffee", "Books", "Shoes"), TestUi.rows(list));
        choosePeriod(page, R.id.tv_12_month);
        assertEquals(Arrays.asList("Lunch", "Coffee", "Books", "Shoes", "Coat"), TestUi.rows(list));
        choosePeriod(page, R.id.tv_all);
        assertEquals("View All", period.getText().toString());
        List<String> byDate = Arrays.asList("Lunch", "Coffee", "Books", "Shoes", "Coat", "Sofa");
        assertEquals(byDate, TestUi.rows(list));

        page.findViewById(R.id.tv_price).performClick();
        // The price order runs from high to low: 300, 80, 45.5, 20, 12, 3.5. The sort icon then
        // reverses it to low to high.
        assertEquals(Arrays.asList("Sofa", "Coat", "Shoes", "Books", "Lunch", "Coffee"), TestUi.rows(list));
        page.findViewById(R.id.iv_sort).performClick();
        assertEquals(Arrays.asList("Coffee", "Lunch", "Books", "Shoes", "Coat", "Sofa"), TestUi.rows(list));
        page.findViewById(R.id.tv_date).performClick();
        // Choosing date again restores newest-first order. Reversing it gives oldest first, which
        // also flips the Coffee/Lunch tie.
        assertEquals(byDate, TestUi.rows(list));
        page.findViewById(R.id.iv_sort).performClick();
        assertEquals(Arrays.asList("Sofa", "Coat", "Shoes", "Books", "Coffee", "Lunch"), TestUi.rows(list));

        SearchView search = page.findViewById(R.id.search_view);
        search.setIconified(false);
        // Opening the search hides the date header.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.tv_date).getVisibility());
        search.setQuery("CO", false);
        // "CO" matches Coat and Coffee regardless of case, and the matches keep the current
        // oldest-first order. An empty query then brings back every row.
        awaitRows(list, Arrays.asList("Coat", "Coffee"));
        search.setQuery("", false);
        awaitRows(list, Arrays.asList("Sofa", "Coat", "Shoes", "Books", "Coffee", "Lunch"));
    }

    @Test
    public void favouritesFromTheHomeMenuAndATagsRowsFromItsChip() {
        MainActivity main = TestUi.returningStart().get();
        main.findViewById(R.id.iv_menu).performClick();
        TestUi.popup().getContentView().findViewById(R.id.tv_fav).performClick();
        ViewTagActivity favourites = Host.follow(main, ViewTagActivity.class);
        RecyclerView list = favourites.findViewById(R.id.recycler_View);
        assertEquals("View All", ((TextView) favourites.findViewById(R.id.tv_period)).getText().toString());
        // Favourites are the rows liked with "1" (Sofa, Shoes, Coffee), listed newest first under
        // View All. By price they run 300, 45.5, 3.5.
        assertEquals(Arrays.asList("Coffee", "Shoes", "Sofa"), TestUi.rows(list));
        favourites.findViewById(R.id.tv_price).performClick();
        assertEquals(Arrays.asList("Sofa", "Shoes", "Coffee"), TestUi.rows(list));
        choosePeriod(favourites.getWindow().getDecorView(), R.id.tv_3_month);
        // Three months keeps only Coffee, because Shoes is 100 days old.
        assertEquals(Arrays.asList("Coffee"), TestUi.rows(list));

        ViewGroup chips = main.findViewById(R.id.edit_tag_fragment).findViewById(R.id.tagLayout);
        chips.getChildAt(1).performClick();
        ViewTagActivity tagged = Host.follow(main, ViewTagActivity.class);
        assertEquals("TAG: Gift", ((TextView) tagged.findViewById(R.id.tv_title)).getText().toString());
        // Gift's rows are Lunch (0 days), Books (40) and Shoes (100), newest first. One month
        // leaves only Lunch.
        assertEquals(Arrays.asList("Lunch", "Books", "Shoes"), TestUi.rows(tagged.findViewById(R.id.recycler_View)));
        choosePeriod(tagged.getWindow().getDecorView(), R.id.tv_1_month);
        assertEquals(Arrays.asList("Lunch"), TestUi.rows(tagged.findViewById(R.id.recycler_View)));
    }

    /**
     * Opens the period popup from the period label and picks the given choice. Idling the main
     * looper then runs the reload that was posted.
     */
    private static void choosePeriod(View screen, int choice) {
        screen.findViewById(R.id.tv_period).performClick();
        TestUi.popup().getContentView().findViewById(choice).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The search filter runs on its own thread and posts its result to the main thread. */
    private static void awaitRows(RecyclerView list, List<String> expected) {
        // Polls up to 250 times at 20 ms, about five seconds, idling the main looper each round so
        // the posted result is applied. The final assert reports the rows actually shown.
        for (int i = 0; i < 250 && !expected.equals(TestUi.rows(list)); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a failed test rather than ignored.
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
        assertEquals(expected, TestUi.rows(list));
    }
}
