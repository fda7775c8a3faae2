package com.sylalix.leftover;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;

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
import java.util.stream.Collectors;

/** Analytics: the year and cycle spinners, the pie by category and the bars per month. */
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
        assertEquals(Arrays.asList("Rent", "$900", "Food", "$100", "Leftover", "$2,000", "Total Expense ", "$1000.0 / 3000"),
                shown(pie));
        assertEquals(Arrays.asList("0.0", "900.0", "100.0"), helper.getArrayList("Category Value List", app));

        tapSlice(pie, 54);
        assertEquals(Arrays.asList("Flat"), TestUi.rows(page.findViewById(R.id.recycler_View)));

        // the small categories of that cycle go into "Other"; a row kept out of the report is listed, not summed
        select(cycles, 1);
        assertEquals(Arrays.asList("Rent", "$1,000", "Other", "$20", "Leftover", "$1,480", "Total Expense ", "$1020.0 / 2500"),
                shown(pie));
        tapSlice(pie, 145.4);
        assertEquals(Arrays.asList("Gift", "Snack"), TestUi.rows(page.findViewById(R.id.recycler_View)));

        select(years, 1);
        assertEquals(Arrays.asList("11/16 - 12/15", "10/16 - 11/15"), items(cycles));
        assertEquals(Arrays.asList("Food", "$200", "Leftover", "$1,800", "Total Expense ", "$200.0 / 2000"), shown(pie));

        // the bars from there: the home page keeps the newest cycle's values
        page.findViewById(R.id.iv_barChart).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("0.0", "900.0", "100.0"), helper.getArrayList("Category Value List", app));
    }

    @Test
    public void barsPerMonthSpentOrLeftoverAndATapSelectsItsCycle() {
        Spinner years = page.findViewById(R.id.spinner_year);
        Spinner cycles = page.findViewById(R.id.spinner_cycle);
        BarChart spent = page.findViewById(R.id.barChartSpent);
        BarChart leftover = page.findViewById(R.id.barChartLeftover);
        // the newest cycle's bar (February) is selected and shows its value
        page.findViewById(R.id.iv_barChart).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("$1000"), values(spent));

        page.findViewById(R.id.title_leftover).performClick();
        assertEquals(View.VISIBLE, leftover.getVisibility());
        assertEquals(Arrays.asList("$2000"), values(leftover));
        tapBar(leftover, 0);
        assertEquals(1, cycles.getSelectedItemPosition());
        assertEquals(Arrays.asList("$1480"), values(leftover));
        assertEquals(Arrays.asList("$1020"), values(spent));
        tapBar(leftover, 1);
        assertEquals(0, cycles.getSelectedItemPosition());

        // the oldest year's cycles sit at their months: November and December
        select(years, 1);
        page.findViewById(R.id.title_spent).performClick();
        assertEquals(Arrays.asList("$200"), values(spent));
        tapBar(spent, 10);
        assertEquals("10/16 - 11/15", cycles.getSelectedItem().toString());
        assertEquals(Arrays.asList("$1050"), values(spent));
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

    /** The texts the chart draws in a colour that shows, in the order drawn. */
    private static List<String> shown(Chart<?> chart) {
        List<String> texts = new ArrayList<>();
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (Color.alpha(paint.getColor()) > 0) {
                    texts.add(text);
                }
            }
        });
        return texts;
    }

    /** The bar values shown, those with the currency sign, without the month labels. */
    private static List<String> values(BarChart chart) {
        return shown(chart).stream().filter(t -> t.startsWith("$")).collect(Collectors.toList());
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
