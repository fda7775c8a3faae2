/*
 * Shows, for one billing cycle picked from a year spinner and a cycle spinner, how counted
 * spending splits into an irrational part and a rational part, with a progress bar, cost and
 * percentage texts, and a pie chart by category. In onCreate, the spinner labels are built from
 * the stored due dates, and each selection or refresh starts a RetrieveDataTask. In the
 * background, the task turns the selected labels into start and end dates (updatePieSelection),
 * then scans the database cursor and sums amounts per category (getPieData). On the UI thread,
 * onPostExecute animates the bar and texts from their on-screen values to the new totals and
 * redraws the chart, whose slices fill the list below it. totalCost, irrationalCost, mValueList,
 * selectedCycleItemLists and the two date strings are fields shared by the background step and the
 * UI step. callSpinnerCycleListener stops a year change from starting a second load.
 */
package com.sylalix.leftover;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Activity behind the irrational-versus-rational expense report; all loading funnels through
 * RetrieveDataTask.
 */
public class ViewRationalReportActivity extends AppCompatActivity
{
    /**
     * Made anew by OpenProgressDialog and shown only if the current task is still running 200 ms
     * later, so quick loads show no dialog.
     */
    ProgressDialog progress;
    /**
     * Latest RetrieveDataTask started; OpenProgressDialog's delayed check reads its status.
     */
    private AsyncTask task;
    private Activity mActivity;
    private HelperFunctions helper = new HelperFunctions();
    /**
     * Counts onResume calls so the first one, which directly follows onCreate, does not start an
     * extra load.
     */
    private int count = 0;
    private RecyclerView recyclerView;

    private Button bt_back;
    private ImageView iv_refresh;

    private ProgressBar progressBar;
    private TextView tv_notice;

    private TextView tv_congrats;
    private TextView tv_rationalCurrency, tv_irrationalCurrency;
    private TextView tv_rationalCost, tv_irrationalCost;
    private TextView tv_rationalPercentage, tv_irrationalPercentage;
    /**
     * Animation endpoints: the _old values are read back from the widgets as they are shown, the
     * _new values come from the freshly computed totals.
     */
    private Integer irrationalProgress_old;
    private Integer irrationalProgress_new;
    private Integer rationalProgress_old;
    private Integer rationalProgress_new;
    private Integer irrationalCost_old;
    private Integer rationalCost_old;
    private Integer irrationalCost_new;
    private Integer rationalCost_new;

    private ConstraintLayout layoutPieChart;
    private PieChart pieChart;
    private int leftoverChartColor;
    /**
     * Twelve-colour palette reused cyclically for every slice but the last.
     */
    private int[] selectedChartColors;

    // pie chart related variables
    private List<String> mCategoryList = new ArrayList<String>();
    /**
     * Parallel to mCategoryList: index i holds the summed amount for category i in the selected
     * cycle.
     */
    private List<Float> mValueList = new ArrayList<Float>();

    /**
     * Stored due dates; each consecutive pair bounds one billing cycle.
     */
    private ArrayList<String> dueDate_list;

    /**
     * Parallel to mCategoryList: index i lists the items of category i listed in the cycle, looked
     * up when a slice is tapped.
     */
    private ArrayList<List<MyItem>> selectedCycleItemLists;

    private String category_list_key = "Category List";
    private String dueDate_list_key = "Due Date List";

    private Float irrationalCost;
    private int[] centerTextColors;
    /**
     * The chained assignment also sets irrationalCost to 0 at construction; totalCost sums every
     * counted amount in the cycle, irrationalCost the pie values only.
     */
    private Float totalCost = irrationalCost = 0f;
    /**
     * US symbols keep formatted years, months and days in ASCII digits, which the year comparisons
     * and the fixed substring offsets in updatePieSelection depend on.
     */
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);

    private Spinner spinner_year;
    private Spinner spinner_cycle;

    private ArrayList<String> billingYearList;
    private ArrayList<String> billingCycleList;
    ArrayList<String> billingDates;

    private ArrayAdapter<String> adapter_year;
    private ArrayAdapter<String> adapter_cycle;

    /**
     * Cleared while a year change resets the cycle spinner, so the cycle listener does not queue a
     * second load; onPostExecute sets it back for the "spinner_year" task.
     */
    private boolean callSpinnerCycleListener = true;

    /**
     * "YYYY-MM-DD" bounds of the selected cycle, written by updatePieSelection and read by
     * getPieData.
     */
    private String mDateStart;
    private String mDateEnd;

    @Override
    protected void onResume()
    {
        super.onResume();

        // Later resumes, for example on returning from another screen, reload the report so edits
        // made elsewhere show up.
        if(count>0)
        {
            refresh_data();
        }
        count++;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_view_rational_report);

        dueDate_list = helper.getArrayList(dueDate_list_key, mActivity);

        clear();

        selectedChartColors = new int[12];
        selectedChartColors[0] = ContextCompat.getColor(mActivity, R.color.orange);
        selectedChartColors[1] = ContextCompat.getColor(mActivity, R.color.green);
        selectedChartColors[2] = ContextCompat.getColor(mActivity, R.color.pink);
        selectedChartColors[3] = ContextCompat.getColor(mActivity, R.color.purple);
        selectedChartColors[4] = ContextCompat.getColor(mActivity, R.color.yellow);
        selectedChartColors[5] = ContextCompat.getColor(mActivity, R.color.turquoise);
        selectedChartColors[6] = ContextCompat.getColor(mActivity, R.color.orange2);
        selectedChartColors[7] = ContextCompat.getColor(mActivity, R.color.green2);
        selectedChartColors[8] = ContextCompat.getColor(mActivity, R.color.purple2);
        selectedChartColors[9] = ContextCompat.getColor(mActivity, R.color.pink2);
        selectedChartColors[10] = ContextCompat.getColor(mActivity, R.color.yellow2);
        selectedChartColors[11] = ContextCompat.getColor(mActivity, R.color.turquoise2);

        centerTextColors = new int[1];
        centerTextColors[0] = Color.RED;

        bt_back = findViewById(R.id.bt_back);
        iv_refresh = findViewById(R.id.iv_refresh);
        tv_congrats = findViewById(R.id.congrats);

        bt_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        iv_refresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                refresh_data();
            }
        });

        spinner_year = findViewById(R.id.spinner_year);
        spinner_cycle = findViewById(R.id.spinner_cycle);

        billingYearList = new ArrayList<String>();
        billingCycleList = new ArrayList<String>();

        // ---------------------- Populate Billing Year ------------------------------
        billingDates = new ArrayList<String>();
        for (int i=0; i<dueDate_list.size(); i++)
            billingDates.add(dueDate_list.get(i));

        ArrayList<Integer> date_items;

        DecimalFormat df;
        // "0000" pads years to four digits and "00" pads months and days to two, giving labels of
        // fixed width that updatePieSelection slices by position.
        df = new DecimalFormat("0000", symbols);
        DecimalFormat df2 = new DecimalFormat("00", symbols);
        // -1 matches no real year, so the first year met is always added.
        Integer prev_year = -1;

        // Starts at 1 because the first due date only opens the first cycle; years come from cycle
        // end dates. A year is added when it differs from the previous one, so same years must be
        // adjacent: dates 2023-12-15, 2024-01-15, 2024-02-15 yield just "2024".
        for (int i=1; i<billingDates.size(); i++)
        {
            date_items = helper.dateStringDecompose(billingDates.get(i));
            Integer year = date_items.get(0);

            if (prev_year.intValue() != year.intValue())
            {
                billingYearList.add(df.format(year));
                prev_year = year;
            }
        }
        // Newest year first, so position 0 is the default selection.
        Collections.reverse(billingYearList);

        // ---------------------- Populate Billing Cycle ------------------------------
        String year_selected = billingYearList.get(0);
        ArrayList<Integer> date_items_this;
        ArrayList<Integer> date_items_next;

        // Each cycle runs from date i moved through helper.addDateString(date_this, 1) up to date
        // i+1; for example, a start of 2023-12-16 and an end of 2024-01-15 give "12/16 (2023) -
        // 01/15" under year 2024.
        for (int i=0; i<billingDates.size()-1; i++)
        {
            String date_this = billingDates.get(i);
            String date_next = helper.addDateString(date_this, 1);

            date_items_this = helper.dateStringDecompose(date_next);
            String billingStart_year = df.format(date_items_this.get(0));
            String billingStart_month = df2.format(date_items_this.get(1));
            String billingStart_day = df2.format(date_items_this.get(2));

            date_items_next = helper.dateStringDecompose(billingDates.get(i+1));
            String billingEnd_year = df.format(date_items_next.get(0));
            String billingEnd_month = df2.format(date_items_next.get(1));
            String billingEnd_day = df2.format(date_items_next.get(2));

            // A cycle belongs to the year it ends in, matching how billingYearList was built.
            if(year_selected.equals(billingEnd_year))
            {
                String billingStartDate = billingStart_month + "/" + billingStart_day;
                String billingEndDate = billingEnd_month + "/" + billingEnd_day;

                // Only a start in a different year gets the "(YYYY)" suffix, which makes the label
                // 20 characters instead of 13.
                if (!year_selected.equals(billingStart_year))
                    billingStartDate = billingStartDate + " (" + billingStart_year + ")";

                billingCycleList.add(billingStartDate + " - " + billingEndDate);
            }
        }
        Collections.reverse(billingCycleList);

        ////////////////////////////////////////////////////////////////////////////////////////////////
        adapter_year = new ArrayAdapter<String>(mActivity, R.layout.spinner_year, billingYearList)
        {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View view = View.inflate(getContext(), R.layout.spinner_item_text, null);

                TextView spinnerItem2 = view.findViewById(R.id.spinner_item2);

                if (position == spinner_year.getSelectedItemPosition())
                {
                    spinnerItem2.setText(billingYearList.get(position));
                    spinnerItem2.setTextColor(getResources().getColor(R.color.colorTextDark));
                } else
                {
                    spinnerItem2.setText(billingYearList.get(position));

                }

                return view;
            }
        };

        // Same dropdown styling as the year adapter, for the cycle labels.
        adapter_cycle = new ArrayAdapter<String>(mActivity, R.layout.spinner_month, billingCycleList)
        {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View view = View.inflate(getContext(), R.layout.spinner_item_text, null);

                TextView spinnerItem2 = view.findViewById(R.id.spinner_item2);

                if (position == spinner_cycle.getSelectedItemPosition())
                {
                    spinnerItem2.setText(billingCycleList.get(position));
                    spinnerItem2.setTextColor(getResources().getColor(R.color.colorTextDark));
                } else
                {
                    spinnerItem2.setText(billingCycleList.get(position));

                }

                return view;
            }
        };
        ////////////////////////////////////////////////////////////////////////////////////////////////

        spinner_year.setAdapter(adapter_year);

        spinner_cycle.setAdapter(adapter_cycle);
        // Posted so the default selection is applied after the spinners are laid out.
        spinner_year.post(new Runnable()
        {
            @Override
            public void run()
            {
                spinner_year.setSelection(0);
            }
        });

        spinner_cycle.post(new Runnable()
        {
            @Override
            public void run()
            {
                spinner_cycle.setSelection(0);
            }
        });

        // Spinner on item selected listener
        spinner_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Rebuilds the cycle list for the chosen year and swaps in a new adapter, because
                // updateSpinnerData replaces the list object the old adapter still holds.
                String year_selected = billingYearList.get(i);
                updateSpinnerData(year_selected);
                updateSpinnerAdapter();

                // Cleared before setSelection(0) so the cycle listener ignores that reset; this
                // task already loads the first cycle of the new year.
                callSpinnerCycleListener = false;

                spinner_cycle.setAdapter(adapter_cycle);
                spinner_cycle.setSelection(0);

                // Opens a dialog only when none is showing, so repeated selections don't stack
                // dialogs.
                if(progress == null)
                    OpenProgressDialog();
                else if(!progress.isShowing())
                    OpenProgressDialog();

                // The "spinner_year" tag tells onPostExecute to set callSpinnerCycleListener back
                // to true.
                task = new RetrieveDataTask().execute("spinner_year");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        spinner_cycle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                // False only while a year-triggered load is pending.
                if(callSpinnerCycleListener)
                {
                    if(progress == null)
                        OpenProgressDialog();
                    else if(!progress.isShowing())
                        OpenProgressDialog();
                    task = new RetrieveDataTask().execute("spinner_cycle");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

//////////////////////////////////////////////////////////////////////////
        progressBar = findViewById(R.id.progressBar);
        tv_rationalCurrency = findViewById(R.id.rational_currency);
        tv_irrationalCurrency = findViewById(R.id.irrational_currency);
        tv_rationalCost = findViewById(R.id.rational_cost);
        tv_irrationalCost = findViewById(R.id.irrational_cost);
        tv_rationalPercentage = findViewById(R.id.rational_percentage);
        tv_irrationalPercentage = findViewById(R.id.irrational_percentage);

        tv_rationalCurrency.setText(helper.getCurrencySymbol(mActivity));
        tv_irrationalCurrency.setText(helper.getCurrencySymbol(mActivity));

        // Both sums are 0 here, so 0f/0f is NaN and Math.round(NaN) gives 0: the bar starts at 0,
        // the percentages at 0 and 100, and the cost texts hold integer strings that onPostExecute
        // later parses.
        Float rationalCost = totalCost - irrationalCost;
        Integer irrationalProgress = Math.round( irrationalCost / totalCost * 100);
        Integer rationalProgress = 100 - irrationalProgress;

        progressBar.setProgress(irrationalProgress);
        tv_rationalCost.setText(String.valueOf(Math.round(rationalCost)));
        tv_irrationalCost.setText(String.valueOf(Math.round(irrationalCost)));
        tv_rationalPercentage.setText(rationalProgress.toString());
        tv_irrationalPercentage.setText(irrationalProgress.toString());

////////////////////////////////////////////////////////////////////////////

        layoutPieChart = findViewById(R.id.layoutPieChart);

        pieChart = findViewById(R.id.pieChart);
        tv_notice = findViewById(R.id.tv_notice);
        leftoverChartColor = getResources().getColor(R.color.blue);

        clear();

        mCategoryList = helper.getArrayList(category_list_key, mActivity);
        // One zero slot per category, so getPieData can add to any index.
        mValueList = new ArrayList<>(Collections.nCopies(mCategoryList.size(), 0f));

        // Auto adjust the height of the pie chart with change of screen width
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.widthPixels / density - 90;
        int dpAsPixels = (int) (dpHeight * density);

        pieChart.setMinimumHeight(dpAsPixels);

        recyclerView = findViewById(R.id.recycler_View);
    }

    /**
     * Same cycle-label rules as in onCreate, for any year; assigns a new list to billingCycleList,
     * so updateSpinnerAdapter must run after it.
     */
    private void updateSpinnerData(String year_selected)
    {
        ArrayList<Integer> date_items_this;
        ArrayList<Integer> date_items_next;

        DecimalFormat df;
        df = new DecimalFormat("0000", symbols);
        DecimalFormat df2 = new DecimalFormat("00", symbols);

        billingCycleList = new ArrayList<String>();

        for (int i=0; i<billingDates.size()-1; i++)
        {
            String date_this = billingDates.get(i);
            String date_next = helper.addDateString(date_this, 1);

            date_items_this = helper.dateStringDecompose(date_next);
            String billingStart_year = df.format(date_items_this.get(0));
            String billingStart_month = df2.format(date_items_this.get(1));
            String billingStart_day = df2.format(date_items_this.get(2));

            date_items_next = helper.dateStringDecompose(billingDates.get(i+1));
            String billingEnd_year = df.format(date_items_next.get(0));
            String billingEnd_month = df2.format(date_items_next.get(1));
            String billingEnd_day = df2.format(date_items_next.get(2));

            if(year_selected.equals(billingEnd_year))
            {
                String billingStartDate = billingStart_month + "/" + billingStart_day;
                String billingEndDate = billingEnd_month + "/" + billingEnd_day;

                if(!year_selected.equals(billingStart_year))
                    billingStartDate = billingStartDate + " (" + billingStart_year + ")";

                billingCycleList.add(billingStartDate + " - " + billingEndDate);
            }
        }

        Collections.reverse(billingCycleList);
    }

    /**
     * Wraps the current billingCycleList in a new adapter; the caller still has to set it on
     * spinner_cycle.
     */
    private void updateSpinnerAdapter()
    {
        adapter_cycle = new ArrayAdapter<String>(mActivity, R.layout.spinner_month, billingCycleList)
        {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                View view = View.inflate(getContext(), R.layout.spinner_item_text, null);

                TextView spinnerItem2 = view.findViewById(R.id.spinner_item2);

                if (position == spinner_cycle.getSelectedItemPosition())
                {
                    spinnerItem2.setText(billingCycleList.get(position));
                    spinnerItem2.setTextColor(getResources().getColor(R.color.colorTextDark));
                } else
                {
                    spinnerItem2.setText(billingCycleList.get(position));

                }

                return view;
            }
        };
    }

    /**
     * Maps a value to a month name by rounding: 2.4 gives "Mar"; anything rounding outside 0 to 11
     * throws.
     */
    public class MyXAxisFormatter extends ValueFormatter
    {
        private ArrayList<String> monthAbbreviations = new ArrayList<>(Arrays.asList("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"));

        @Override
        public String getFormattedValue(float value)
        {
            return monthAbbreviations.get(Math.round(value));
        }
    }

    /**
     * Prefixes the currency symbol and groups thousands with the default locale's separator:
     * 1234.6 gives symbol + "1,235" under a US locale; used for the pie slice values.
     */
    public class MyValueFormatter1 extends ValueFormatter
    {
        public DecimalFormat mFormat;

        public MyValueFormatter1()
        {
            mFormat = new DecimalFormat("###,###,##0");
        }

        @Override
        public String getFormattedValue(float value)
        {
            return helper.getCurrencySymbol(mActivity) + mFormat.format(value);
        }
    }

    /**
     * Like MyValueFormatter1 but without grouping: 1234.6 gives symbol + "1235".
     */
    public class MyValueFormatter2 extends ValueFormatter
    {
        public DecimalFormat mFormat;

        public MyValueFormatter2()
        {
            mFormat = new DecimalFormat("########0");
        }

        @Override
        public String getFormattedValue(float value)
        {
            return helper.getCurrencySymbol(mActivity) + mFormat.format(value);
        }
    }

    /**
     * Resets the category data and both totals; getPieData calls it first so every load sums from
     * zero.
     */
    public void clear()
    {
        mCategoryList.clear();
        mValueList.clear();

        totalCost = irrationalCost = 0f;
    }

    /**
     * Rebuilds the cycle's dates from the spinner labels by character position: "02/16 - 03/15"
     * under 2024 gives 2024-02-16 to 2024-03-15. A 20-character label such as "12/16 (2023) -
     * 01/15" takes the end month and day at 15 and 18 and a start year of the selected year minus
     * one, giving 2023-12-16 to 2024-01-15.
     */
    private void updatePieSelection()
    {
        String dateStart, dateEnd;
        String spinner_year_string = spinner_year.getSelectedItem().toString();
        String spinner_cycle_string = spinner_cycle.getSelectedItem().toString();

        // a cycle label longer than "MM/DD - MM/DD" carries the start year in parentheses
        if (spinner_cycle_string.length() > 13)
        {
            dateStart = String.valueOf(Integer.valueOf(spinner_year_string)-1) + "-" + spinner_cycle_string.substring(0,2) + "-" + spinner_cycle_string.substring(3,5);
            dateEnd = spinner_year_string + "-" + spinner_cycle_string.substring(15,17) + "-" + spinner_cycle_string.substring(18,20);
        }
        else
        {
            dateStart = spinner_year_string + "-" + spinner_cycle_string.substring(0,2) + "-" + spinner_cycle_string.substring(3,5);
            dateEnd = spinner_year_string + "-" + spinner_cycle_string.substring(8,10) + "-" + spinner_cycle_string.substring(11,13);
        }

        mDateStart = dateStart;
        mDateEnd = dateEnd;
    }

    /**
     * Columns read: 0 id, 1 category, 2 date, 4 pay status, 5 title, 7 count status, 8 details, 9
     * amount. In-cycle rows whose pay status is "false" go into their category's item list, and
     * their amount is added to the category sum unless the count status is "false". Every in-cycle
     * row whose count status is not "false" adds to totalCost.
     */
    public List<PieEntry> getPieData()
    {
        Cursor rs;

        clear();

        mCategoryList = helper.getArrayList(category_list_key, mActivity);
        mValueList = new ArrayList<>(Collections.nCopies(mCategoryList.size(), 0f));

        int item_detected = 0;

        rs = ClientDatabaseHelper.GetInstance().getDataCursor();
        selectedCycleItemLists = new ArrayList<>();
        for (int i = 0; i < mCategoryList.size(); i++) {
            selectedCycleItemLists.add(new ArrayList<MyItem>());
        }

        int id;
        int index;
        String category, date, payStatus, title, countStatus, details, amount;
        // The last row is handled on its own because moveToLast already sits on it and the loop
        // below moves before reading; an empty cursor skips both parts and returns no entries.
        if (rs.moveToLast())
        {
            id = rs.getInt(0);
            category = rs.getString(1);
            date = rs.getString(2);
            payStatus = rs.getString(4);
            title = rs.getString(5);
            countStatus = rs.getString(7);
            details = rs.getString(8);
            amount = rs.getString(9);

            if (helper.ifInBillingCycle(date, mDateStart, mDateEnd))
            {
                // detect the counted category index
                index = mCategoryList.indexOf(category);
                // A category outside the stored list is filed under "Uncategorized".
                if (index == -1) {
                    System.out.println("Warning: Find category not belongs to the setup !");
                    index = mCategoryList.indexOf("Uncategorized");
                }

                // A null pay status becomes "", so such a row only counts toward totalCost.
                if(payStatus == null) payStatus = "";
                if(payStatus.equals("false"))
                {
                    // add value
                    if (!countStatus.equals("false"))
                    {
                        // Float.valueOf throws NumberFormatException if the amount text is not a
                        // number.
                        float value = mValueList.get(index) + Float.valueOf(amount);
                        mValueList.set(index, value);
                    }

                    MyItem item = new MyItem(id, title, date, amount, details);
                    selectedCycleItemLists.get(index).add(item);
                }

                if (!countStatus.equals("false"))
                {
                    totalCost = totalCost + Float.valueOf(amount);
                }

                item_detected = 1;
            }
        }

        // Same per-row handling as above, moving toward the first row.
        while(rs.moveToPrevious())
        {
            id = rs.getInt(0);
            category = rs.getString(1);
            date = rs.getString(2);
            payStatus = rs.getString(4);
            title = rs.getString(5);
            countStatus = rs.getString(7);
            details = rs.getString(8);
            amount = rs.getString(9);

            if (helper.ifInBillingCycle(date, mDateStart, mDateEnd))
            {
                // detect the counted category index
                index = mCategoryList.indexOf(category);
                if (index == -1) {
                    System.out.println("Warning: Find category not belongs to the setup !");
                    index = mCategoryList.indexOf("Uncategorized");
                }

                if(payStatus == null) payStatus = "";
                if(payStatus.equals("false"))
                {
                    // add value
                    if (!countStatus.equals("false"))
                    {
                        float value = mValueList.get(index) + Float.valueOf(amount);
                        mValueList.set(index, value);
                    }

                    MyItem item = new MyItem(id, title, date, amount, details);
                    selectedCycleItemLists.get(index).add(item);
                }

                if (!countStatus.equals("false"))
                {
                    totalCost = totalCost + Float.valueOf(amount);
                }

                item_detected = 1;
            }
            // records are scanned from newest to oldest; stop once the cycle has been passed
            else if ((item_detected != 0) || (helper.dateStringCompare(mDateStart, date) == 1))
                break;
        }
        // Closed here because every path through the scan ends at this line.
        rs.close();

        List<PieEntry> entries = new ArrayList<>();
        for (int i=0; i<mValueList.size(); i++)
        {
            // Categories with zero total get no slice, so slice order differs from category index;
            // getPieHighlightData therefore maps slices back by label. Values 0, 25.5 and 10 give
            // irrationalCost 35.5 and two entries.
            irrationalCost = irrationalCost + mValueList.get(i);
            if (mValueList.get(i) != 0)
                entries.add(new PieEntry(mValueList.get(i), mCategoryList.get(i)));
        }

        return entries;
    }

    /**
     * Reloads the category list to turn a slice label into its index. Returns a copy of that
     * category's items, or null when the label is not found.
     */
    public List<MyItem> getPieHighlightData(String label)
    {
        mCategoryList = helper.getArrayList(category_list_key, mActivity);

        int selectedIdx = mCategoryList.indexOf(label);
        if (selectedIdx == -1) {
            System.out.println("Error: mCategoryList is not matching the piechart category !");
            return null;
        }

        return new ArrayList<>(selectedCycleItemLists.get(selectedIdx));
    }

    /**
     * Builds the data set with values drawn outside the slices, then sets hole sizes, centre text
     * and the slice-selection listener.
     */
    public void plotPieChart(PieChart pieChart, List<PieEntry> entries)
    {
        PieDataSet set = new PieDataSet(entries, "Categories");

        set.setValueFormatter(new MyValueFormatter1());
        set.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        set.setSliceSpace(2.5f);

        ArrayList<Integer> colors = new ArrayList<>();
        // All slices but the last cycle through the palette, and the last one always gets
        // leftoverChartColor. With 14 entries, slices 0 to 11 use colours 0 to 11, slice 12 reuses
        // colour 0 and slice 13 is blue; a single entry is blue.
        for(int c = 0; c < entries.size() - 1; c++)
            colors.add(selectedChartColors[c % selectedChartColors.length]);
        colors.add(leftoverChartColor);

        set.setColors(colors);

        PieData data = new PieData(set);
        data.setValueTextSize(12.5f);
        data.setValueTextColor(ContextCompat.getColor(mActivity, R.color.colorTextDark));

        pieChart.setData(data);
        pieChart.setEntryLabelColor(ContextCompat.getColor(mActivity, R.color.colorTextPieChart));
        pieChart.setHoleColor(ContextCompat.getColor(mActivity, R.color.white));
        pieChart.setTransparentCircleRadius(55f);
        pieChart.setHoleRadius(45f);
        pieChart.setScrollBarSize(50);

        pieChart.setDrawEntryLabels(true);

        pieChart.getDescription().setEnabled(false);

        pieChart.setCenterText("Irrational Expense");
        pieChart.setCenterTextColor(centerTextColors[0]);

        // Legend
        Legend legend = pieChart.getLegend();
        // The placement settings below only matter if the legend is enabled again.
        legend.setEnabled(false);  // Hide the legend
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        legend.setOrientation(Legend.LegendOrientation.VERTICAL);
        legend.setXOffset(-10f);

        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener()
        {
            @Override
            public void onValueSelected(Entry entry, Highlight highlight)
            {

                // The label is the category name given to the PieEntry in getPieData.
                PieEntry pieEntry = (PieEntry) entry;
                String label = pieEntry.getLabel();

                List<MyItem> result = getPieHighlightData(label);
                RecyclerViewAdapter adapter = new RecyclerViewAdapter(result, mActivity);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

                // No item animator, so swapping categories doesn't animate the rows.
                recyclerView.setItemAnimator(null);

                // The notice is hidden while a category's items are listed and shown again by
                // pieChartOnNothingSelected.
                tv_notice.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNothingSelected()
            {
                pieChartOnNothingSelected();
            }
        });
    }

    /**
     * The five lists start empty, so the loop adds nothing and the recycler gets an empty adapter,
     * while the notice is made visible in its place.
     */
    private void pieChartOnNothingSelected()
    {
        List<Integer> id_today = new ArrayList<>();
        List<String> details_today = new ArrayList<>();
        List<String> date_today = new ArrayList<>();
        List<String> title_today = new ArrayList<>();
        List<String> amount_today = new ArrayList<>();

        List<MyItem> result = new ArrayList<>();
        for(int i=0; i<id_today.size();i++)
        {
            MyItem item = new MyItem(id_today.get(i), title_today.get(i), date_today.get(i), amount_today.get(i), details_today.get(i));
            result.add(item);
        }

        RecyclerViewAdapter adapter = new RecyclerViewAdapter(result, mActivity);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        tv_notice.setVisibility(View.VISIBLE);
    }

    private void OpenProgressDialog()
    {
        // Non-cancelable, so a back press can't dismiss it while the task is running.
        progress = new ProgressDialog(mActivity, R.style.AppCompatAlertDialogStyle);
        progress.setMessage("Loading...");
        progress.setCancelable(false);

        Handler handler = new Handler();
        // Runs on the main thread, so it can't interleave with onPostExecute. If the task has
        // finished by then, its status is no longer RUNNING and the dialog is never shown. Callers
        // assign task right after this call, and the runnable reads task only when it runs.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(task.getStatus() == AsyncTask.Status.RUNNING)
                    progress.show();
            }
        }, 200);
    }

    private void refresh_data()
    {
        if(progress == null)
            OpenProgressDialog();
        else if(!progress.isShowing())
            OpenProgressDialog();
        // Uses the "spinner_cycle" tag so this reload leaves callSpinnerCycleListener untouched.
        task = new RetrieveDataTask().execute("spinner_cycle");
    }

    /**
     * doInBackground computes the cycle dates and the slice entries; onPostExecute runs on the UI
     * thread and updates every widget.
     */
    class RetrieveDataTask extends AsyncTask<String, Void, String>
    {
        private List<PieEntry> pieEntries = new ArrayList<>();

        @Override
        protected String doInBackground(String... intervalPos)
        {
            updatePieSelection();
            pieEntries = getPieData();

            // Returns the same String instance passed to execute, which onPostExecute compares by
            // reference.
            return intervalPos[0];
        }

        @Override
        protected void onPostExecute(String result)
        {
            // Old values come from the widgets, so the cost texts must hold plain integer strings,
            // as set in onCreate and by the animation.
            irrationalProgress_old = progressBar.getProgress();
            rationalProgress_old = 100-irrationalProgress_old;

            irrationalCost_old = Integer.valueOf(tv_irrationalCost.getText().toString());
            rationalCost_old = Integer.valueOf(tv_rationalCost.getText().toString());

            // Example: irrational 35.5 of a 142 total gives 25% and 75%, costs 36 and 107. With no
            // counted rows, 0/0 is NaN and rounds to 0.
            irrationalProgress_new = Math.round( irrationalCost / totalCost * 100);
            rationalProgress_new = 100 - irrationalProgress_new;

            irrationalCost_new = Math.round(irrationalCost);
            rationalCost_new = Math.round(totalCost - irrationalCost);

            // Runs from 0 to 100 over one second. Each frame moves each number linearly from old
            // to new: an old 20 and a new 60 at a value of 50 show 20 + 40 × 50 / 100 = 40.
            ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 100.0f);
            animator.addListener
                    (new Animator.AnimatorListener()
                    {
                        @Override
                        public void onAnimationStart(Animator animation) {}
                        @Override
                        public void onAnimationEnd(Animator animation)
                        {
                            // Pins the bar and percentages to the exact targets when the animation
                            // ends.
                            progressBar.setProgress(irrationalProgress_new);
                            tv_irrationalPercentage.setText(irrationalProgress_new.toString());
                            tv_rationalPercentage.setText(rationalProgress_new.toString());
                        }
                        @Override
                        public void onAnimationCancel(Animator animation) {}
                        @Override
                        public void onAnimationRepeat(Animator animation) {}
                    });
            animator.addUpdateListener
                    (new ValueAnimator.AnimatorUpdateListener()
                    {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation)
                        {
                            Float value = (Float) animation.getAnimatedValue();
                            Integer irrationalProgress_new_now;
                            Integer rationalProgress_new_now = rationalProgress_old;
                            irrationalProgress_new_now = irrationalProgress_old;

                            Integer irrationalCost_new_now = irrationalCost_old;
                            Integer rationalCost_new_now = rationalCost_old;

                            if(irrationalCost_old > irrationalCost_new)
                                irrationalCost_new_now = Math.round(irrationalCost_old - (irrationalCost_old - irrationalCost_new) * value / 100);
                            else if (irrationalCost_old < irrationalCost_new)
                                irrationalCost_new_now = Math.round(irrationalCost_old + (irrationalCost_new - irrationalCost_old) * value / 100);
                            else
                                irrationalCost_new_now = irrationalCost_new;

                            if(rationalCost_old > rationalCost_new)
                                rationalCost_new_now = Math.round(rationalCost_old - (rationalCost_old - rationalCost_new) * value / 100);
                            else if (rationalCost_old < rationalCost_new)
                                rationalCost_new_now = Math.round(rationalCost_old + (rationalCost_new - rationalCost_old) * value / 100);
                            else
                                rationalCost_new_now = rationalCost_new;

                            if(irrationalProgress_old > irrationalProgress_new)
                            {
                               irrationalProgress_new_now = Math.round(irrationalProgress_old - (irrationalProgress_old - irrationalProgress_new) * value / 100);
                               rationalProgress_new_now = 100 - irrationalProgress_new_now;
                            } else if (irrationalProgress_old < irrationalProgress_new)
                            {
                                irrationalProgress_new_now = Math.round(irrationalProgress_old + (irrationalProgress_new - irrationalProgress_old) * value / 100);
                                rationalProgress_new_now = 100 - irrationalProgress_new_now;
                            } else
                                irrationalProgress_new_now = irrationalProgress_new;

                            tv_rationalCurrency.setText(helper.getCurrencySymbol(mActivity));
                            tv_irrationalCurrency.setText(helper.getCurrencySymbol(mActivity));

                            progressBar.setProgress(irrationalProgress_new_now);
                            tv_irrationalCost.setText(irrationalCost_new_now.toString());
                            tv_rationalCost.setText(rationalCost_new_now.toString());
                            tv_irrationalPercentage.setText(irrationalProgress_new_now.toString());
                            tv_rationalPercentage.setText(rationalProgress_new_now.toString());
                        }
                    });
            animator.setDuration(1000);
            animator.start();

            // No slices means nothing in the cycle was counted under a category: the
            // congratulation text replaces the chart.
            if (pieEntries.isEmpty())
            {
                tv_congrats.setVisibility(View.VISIBLE);
                layoutPieChart.setVisibility(View.INVISIBLE);
            }
            else
            {
                tv_congrats.setVisibility(View.INVISIBLE);
                layoutPieChart.setVisibility(View.VISIBLE);
                // Clears both the touch listener's remembered highlight and the drawn highlight,
                // so the new data starts with no slice selected and an empty list.
                pieChart.getOnTouchListener().setLastHighlighted(null);
                pieChart.highlightValues(null);
                pieChartOnNothingSelected();
                plotPieChart(pieChart, pieEntries);
                pieChart.animateY(1000);
            }

            // Reference comparison holds because result is the same interned literal
            // "spinner_year" that the year listener passed to execute.
            if("spinner_year"==result)
            {
                callSpinnerCycleListener = true;
            }

            // The dialog may never have been shown if the load finished within 200 ms, hence the
            // isShowing check.
            if (progress!=null && progress.isShowing() )
            {
                progress.dismiss();
            }
        }
    }
}
