package com.sylalix.leftover;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Analytics (J21): the year and cycle spinners, the pie by category and the bars per month. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class AnalyticsJobsTest {

    private final HelperFunctions helper = new HelperFunctions();
    private final Context app = RuntimeEnvironment.getApplication();
    private final int last = LocalDate.now().getYear() - 1;
    private final int before = last - 1;
    private View page;

    /**
     * Four closed cycles from the 15th to the 15th: two ending in the year before last (incomes
     * 2000), two in last year (2500, then the goal's 3000 for the newest).
     */
    @Before
    public void history() throws Exception {
        Host.boot();
        ClientDatabaseHelper.Initialize(app);
        save("Due Date List", before + "-10-15", before + "-11-15", before + "-12-15", last + "-01-15", last + "-02-15");
        save("Monthly Income List", "2000", "2000", "2500");
        save("Goal List", "3000", "500", "Rent", "0", "Food", "0");
        save("Category List", "Uncategorized", "Rent", "Food");
        save("User Preference List", "15");
        save("Last Update Time", helper.getCurrentDateString());
        Object[][] rows = {
                {before + "-11-01", "Rent", "Flat", "true", "1000"},
                {before + "-11-02", "Food", "Cake", "true", "50"},
                {before + "-12-01", "Food", "Dinner", "true", "200"},
                {last + "-01-05", "Rent", "Flat", "true", "1000"},
                {last + "-01-06", "Food", "Snack", "true", "20"},
                {last + "-01-07", "Food", "Gift", "false", "500"},
                {last + "-02-01", "Rent", "Flat", "true", "900"},
                {last + "-02-02", "Food", "Lunch", "true", "100"},
        };
        for (Object[] r : rows) {
            ClientDatabaseHelper.GetInstance().insertData((String) r[1], (String) r[0], "", "", (String) r[2], "",
                    (String) r[3], "0", (String) r[4]);
        }
        // the charts' loading task runs where it is started, and posts its result as usual
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = TestUi.returningStart().get();
        main.findViewById(R.id.iv_analytics).performClick();
        ShadowLooper.idleMainLooper();
        page = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AnalyticsFragment).findFirst().get().getView();
    }

    @Test
    public void pieByCategoryWithTheLeftoverForTheChosenCycleAndYear() {
        Spinner years = page.findViewById(R.id.spinner_year);
        Spinner cycles = page.findViewById(R.id.spinner_cycle);
        PieChart pie = page.findViewById(R.id.pieChart);
        assertEquals(Arrays.asList("" + last, "" + before), items(years));
        assertEquals(Arrays.asList("01/16 - 02/15", "12/16 (" + before + ") - 01/15"), items(cycles));
        assertEquals(Arrays.asList("Rent 900", "Food 100", "Leftover 2000"), slices(pie));
        assertEquals("Total Expense \n$1000.0 / 3000", pie.getCenterText().toString());
        assertEquals(Arrays.asList("0.0", "900.0", "100.0"), helper.getArrayList("Category Value List", app));

        tapSlice(pie, 54);
        assertEquals(Arrays.asList("Flat"), TestUi.rows(page.findViewById(R.id.recycler_View)));

        // the small categories of that cycle go into "Other"; a row kept out of the report is listed, not summed
        select(cycles, 1);
        assertEquals(Arrays.asList("Rent 1000", "Other 20", "Leftover 1480"), slices(pie));
        tapSlice(pie, 145.4);
        assertEquals(Arrays.asList("Gift", "Snack"), TestUi.rows(page.findViewById(R.id.recycler_View)));

        select(years, 1);
        assertEquals(Arrays.asList("11/16 - 12/15", "10/16 - 11/15"), items(cycles));
        assertEquals(Arrays.asList("Food 200", "Leftover 1800"), slices(pie));
        assertEquals("Total Expense \n$200.0 / 2000", pie.getCenterText().toString());
    }

    @Test
    public void barsPerMonthSpentOrLeftoverAndATapSelectsItsCycle() {
        Spinner years = page.findViewById(R.id.spinner_year);
        Spinner cycles = page.findViewById(R.id.spinner_cycle);
        BarChart spent = page.findViewById(R.id.barChartSpent);
        BarChart leftover = page.findViewById(R.id.barChartLeftover);
        page.findViewById(R.id.iv_barChart).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(bars(1020, 1000), heights(spent));

        page.findViewById(R.id.title_leftover).performClick();
        assertEquals(View.VISIBLE, leftover.getVisibility());
        assertEquals(bars(1480, 2000), heights(leftover));
        tapBar(leftover, 0);
        assertEquals(1, cycles.getSelectedItemPosition());
        tapBar(leftover, 1);
        assertEquals(0, cycles.getSelectedItemPosition());

        // the oldest year's cycles sit at their months: November and December
        select(years, 1);
        List<Float> expected = bars();
        expected.set(10, 1050f);
        expected.set(11, 200f);
        assertEquals(expected, heights(spent));
        page.findViewById(R.id.title_spent).performClick();
        tapBar(spent, 10);
        assertEquals("10/16 - 11/15", cycles.getSelectedItem().toString());
    }

    private void save(String key, String... values) {
        helper.saveArrayList(new ArrayList<>(Arrays.asList(values)), key, app);
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        ShadowLooper.idleMainLooper();
    }

    private static List<String> slices(PieChart pie) {
        List<String> slices = new ArrayList<>();
        for (PieEntry e : pie.getData().getDataSetByIndex(0).getEntries()) {
            slices.add(e.getLabel() + " " + Math.round(e.getY()));
        }
        return slices;
    }

    private static List<Float> bars(float... first) {
        List<Float> bars = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            bars.add(i < first.length ? first[i] : 0f);
        }
        return bars;
    }

    private static List<Float> heights(BarChart chart) {
        List<Float> heights = new ArrayList<>();
        for (Entry e : chart.getData().getDataSetByIndex(0).getEntries()) {
            heights.add(e.getY());
        }
        return heights;
    }

    /** A tap at the given degrees clockwise from the top, inside the ring. */
    private static void tapSlice(PieChart pie, double degrees) {
        double r = Math.min(pie.getWidth(), pie.getHeight()) * 0.36 * 0.8;
        tap(pie, (float) (pie.getWidth() / 2f + r * Math.sin(Math.toRadians(degrees))),
                (float) (pie.getHeight() / 2f - r * Math.cos(Math.toRadians(degrees))));
    }

    /** A tap halfway up the chart over the month's bar (twelve bars across, 4dp margins). */
    private static void tapBar(BarChart chart, int month) {
        float margin = 4 * chart.getResources().getDisplayMetrics().density;
        tap(chart, margin + (month + 0.5f) / 12 * (chart.getWidth() - 2 * margin), chart.getHeight() / 2f);
    }

    private static void tap(Chart<?> chart, float x, float y) {
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
