package com.sylalix.leftover;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

// This is AnalyticsFragment (Spend Analysis)
public class AnalyticsFragment extends Fragment {
    private HelperFunctions helper = new HelperFunctions();
    private String category_list_key = "Category List";
    private String category_value_list_key = "Category Value List";
    private String goal_list_key = "Goal List";
    private String dueDate_list_key = "Due Date List";
    private String monthlyIncome_list_key = "Monthly Income List";

    private int[] centerTextColors;
    /**
     * Locale.US symbols keep the formatted years and months in ASCII digits. The strings then
     * compare with the spinner text and fit the fixed substring offsets in updatePieSelection
     * whatever the device locale.
     */
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);

    // ---------------------------------------------------------
    // Declare the variables for Spend Analysis frag (1st half)
    // Buttons and spinners
    private View mView;
    private Context mContext;
    private Activity mActivity;
    private ArrayAdapter<String> adapter_year;
    private ArrayAdapter<String> adapter_cycle;
    private Spinner spinner_cycle;
    private Spinner spinner_year;
    private boolean callSpinnerYearListener = true;
    private boolean callSpinnerCycleListener = true;

    // PieChart variables
    private PieChart pieChart;
    private String mDateStart;
    private String mDateEnd;
    private ConstraintLayout layoutPieChart;
    private ConstraintLayout layoutBarChart;

    // RecyclerView
    private RecyclerView recyclerView;
    private TextView tv_notice;

    // ImageView
    private ImageView iv_pieChart;
    private ImageView iv_barChart;

    // Variables for chart
    private List<String> mCategoryList = new ArrayList<>();
    private List<Float> mValueList = new ArrayList<>();
    private final List<String> miscellaneousLabels = new ArrayList<>();
    private final Float miscellaneousCutoff = .03f; // value% less than 3% will be grouped as "others"
    private int[] selectedChartColors;
    private int leftoverChartColor;
    private Float totalCost = 0f;
    private Float thisMonthlyIncome;
    private boolean ifClickBarChart = false;
    private boolean ifBarChartFinishPlot = false;
    private ArrayList<List<MyItem>> selectedCycleItemLists; // ref included (false) is stored

    // ---------------------------------------------------------
    // Declare the variables for Trend Analysis frag (2nd half)
    // Histogram Variables
    private ArrayList<String> billingYearList;
    private ArrayList<String> billingCycleList;
    private ArrayList<String> dueDate_list; // Due dates from setup
    private ArrayList<String> dueDates; // Due dates in cropped data range
    private String yearTarget;
    private ArrayList<Float> histogramTotalSpent;
    private BarChart barChartSpent;
    private BarChart barChartLeftover;
    private TextView title_leftover;
    private TextView title_spent;

    private ArrayList<String> monthlyIncome_list; // Monthly Income from setup
    private ArrayList<Float> monthlyIncomes; // Monthly Income in cropped range

    // Variables indicate idx of plotting and range of the bar chart
    private ArrayList<BarEntry> barEntriesLeftover;
    private ArrayList<BarEntry> barEntriesSpent;
    private Integer xAxisOffset;

    // include progress dialog
    ProgressDialog progress;
    private AsyncTask task;

    // ---------------------------------------------------------
    // Variables for ad
    private TemplateView my_template_bar;
    private AdLoader adLoader_bar;
    private TemplateView my_template_pie;
    private AdLoader adLoader_pie;
    private static final String ADMOB_AD_UNIT_ID_BAR = "ca-app-pub-0000000000000000/0000000001";
    private static final String ADMOB_AD_UNIT_ID_PIE = "ca-app-pub-0000000000000000/0000000002";
    private boolean ad_loaded = false;

    // ---------------------------------------------------------
    public void clear(){
        mCategoryList.clear();
        mValueList.clear();
        miscellaneousLabels.clear();
        totalCost = 0f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Initial
        View view = inflater.inflate(R.layout.fragment_analytics, container, false);
        clear();
        mView = view;
        mActivity = getActivity();

        tv_notice = view.findViewById(R.id.tv_notice);
        selectedChartColors = new int[]{ContextCompat.getColor(mContext, R.color.orange), ContextCompat.getColor(mContext, R.color.green),
                ContextCompat.getColor(mContext, R.color.pink), ContextCompat.getColor(mContext, R.color.purple),
                ContextCompat.getColor(mContext, R.color.yellow), ContextCompat.getColor(mContext, R.color.turquoise),
                ContextCompat.getColor(mContext, R.color.orange2), ContextCompat.getColor(mContext, R.color.green2),
                ContextCompat.getColor(mContext, R.color.purple2), ContextCompat.getColor(mContext, R.color.pink2),
                ContextCompat.getColor(mContext, R.color.yellow2), ContextCompat.getColor(mContext, R.color.turquoise2)};

        // Center text colors by share of monthly income spent
        // default: dark (indicate spent <80% Monthly Income)
        // trigger: orange (indicate spent >80% && <100% Monthly Income)
        // trigger: red (indicate spent >100% Monthly Income)
        centerTextColors = new int[]{ContextCompat.getColor(mContext, R.color.colorTextDark), Color.rgb(255,165,0),
                Color.RED};

        // Due Date: Past & future dates
        dueDate_list = helper.getArrayList(dueDate_list_key, mActivity);
        monthlyIncome_list = helper.getArrayList(monthlyIncome_list_key, mActivity);

        // Initial offset (i.e. find the first active month)
        String dueDate_init = dueDate_list.get(1);
        ArrayList<Integer> date = helper.dateStringDecompose(dueDate_init);
        xAxisOffset = date.get(1) - 1;

        // ---------------------------------------------------------
        // Setup and initialize spinners for both analytics frags
        // List of cycle dates

        spinner_year = (Spinner) view.findViewById(R.id.spinner_year);
        spinner_cycle = (Spinner) view.findViewById(R.id.spinner_cycle);
        billingYearList = new ArrayList<>();
        billingCycleList = new ArrayList<>();
        billingDates = new ArrayList<>(); // Past & Future Dates(offset by 1st day)

        // Initialize variables
        for (Integer i=0; i<dueDate_list.size(); i++) {
            billingDates.add(dueDate_list.get(i));
        }

        DecimalFormat df_yyyy = new DecimalFormat("0000", symbols);
        DecimalFormat df_MM = new DecimalFormat("00", symbols);
        Integer initialYear = -1;

        // Starts at 1 for the same reason as the offset above. Each year is added once only if the
        // due dates are in ascending order. After the reverse, position 0 is the newest year and
        // the last position is the oldest.
        for (Integer j=1; j<billingDates.size(); j++) {
            Integer thisYear = helper.dateStringDecompose(billingDates.get(j)).get(0);
            if (initialYear.intValue()!=thisYear.intValue()){
                billingYearList.add(df_yyyy.format(thisYear));
                initialYear = thisYear;
            }
        }
        // Reverse the list for most recent to be shown first
        Collections.reverse(billingYearList);

        String thisYear = billingYearList.get(0);
        // Each cycle runs from due date i plus one day to due date i+1. Only cycles ending in the
        // shown year are listed. A start in another year gets that year in brackets: 2023-12-25 to
        // 2024-01-25 gives "12/26 (2023) - 01/25".
        for (Integer i=0; i<billingDates.size()-1; i++) {
            String startDate;
            String endDate;
            // Offset startDate by 1 day
            startDate = helper.addDateString(billingDates.get(i),1);
            ArrayList<Integer> startDateInt = helper.dateStringDecompose(startDate);
            String startDateYear = df_yyyy.format(startDateInt.get(0));
            String startDateMonth = df_MM.format(startDateInt.get(1));
            String startDateDate = df_MM.format(startDateInt.get(2));
            ArrayList<Integer> endDateInt = helper.dateStringDecompose(billingDates.get(i+1));
            String endDateYear = df_yyyy.format(endDateInt.get(0));
            String endDateMonth = df_MM.format(endDateInt.get(1));
            String endDateDate = df_MM.format(endDateInt.get(2));

            // Add the cycle dates to the list
            if (thisYear.equals(endDateYear)) {
                startDate = String.format("%s/%s", startDateMonth, startDateDate);
                endDate = String.format("%s/%s", endDateMonth, endDateDate);
                if (!thisYear.equals(startDateYear)) {
                    startDate = String.format("%s (%s)", startDate, startDateYear);
                }
                billingCycleList.add(String.format("%s - %s", startDate, endDate));
            }
        }
        // Reverse the list for most recent to be shown first
        Collections.reverse(billingCycleList);

        // Spinner Adapters
        // For year
        adapter_year = new ArrayAdapter<String>(mContext, R.layout.spinner_year, billingYearList) {
            // Dropdown rows are inflated fresh on every call. Only the row at the current
            // selection gets the dark text colour.
            @Override
            public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
                View mView = View.inflate(getContext(), R.layout.spinner_item_text, null);
                TextView textView = mView.findViewById(R.id.spinner_item2);
                if (position == spinner_year.getSelectedItemPosition()) {
                    textView.setText(billingYearList.get(position));
                    textView.setTextColor(getResources().getColor(R.color.colorTextDark));
                } else {
                    textView.setText(billingYearList.get(position));
                }

                return mView;
            }
        };
        // For specific time/date scope
        adapter_cycle = new ArrayAdapter<String>(mContext, R.layout.spinner_month, billingCycleList) {
            @Override
            public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
                View mView = View.inflate(getContext(), R.layout.spinner_item_text, null);
                TextView textView = mView.findViewById(R.id.spinner_item2);
                if (position == spinner_cycle.getSelectedItemPosition()) {
                    textView.setText(billingCycleList.get(position));
                    textView.setTextColor(getResources().getColor(R.color.colorTextDark));
                } else {
                    textView.setText(billingCycleList.get(position));
                }

                return mView;
            }
        };

        spinner_year.setAdapter(adapter_year);
        spinner_cycle.setAdapter(adapter_cycle);

        // Setup the default settings for spinner
        callSpinnerYearListener = false;
        spinner_year.post(new Runnable() {
            @Override
            public void run() {
                spinner_year.setSelection(0);
            }
        });
        callSpinnerYearListener = true;
        spinner_cycle.post(new Runnable() {
            @Override
            public void run() {
                spinner_cycle.setSelection(0);
            }
        });

        // Spend Analysis Spinner year select Listener
        spinner_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (callSpinnerYearListener) {
                    // Update spinner_cycle
                    updateSpinnerData(billingYearList.get(position));
                    updateSpinnerAdapter();

                    // Turned off so resetting the cycle adapter and selection does not start a
                    // second load. onPostExecute turns it back on.
                    callSpinnerCycleListener = false;
                    spinner_cycle.setAdapter(adapter_cycle);
                    spinner_cycle.setSelection(0);
                    // A new year means the plotted bars must be rebuilt.
                    if (layoutBarChart.getVisibility()==View.VISIBLE){
                        ifBarChartFinishPlot = false;
                    }

                    // Run data processing code in background thread
                    if (progress==null) { OpenProgressDialog(); }
                    else if (!progress.isShowing()) { OpenProgressDialog(); }
                    task = new RetrieveDataTask().execute("spinner_year");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });

        // Spend Analysis Spinner cycle select Listener
        spinner_cycle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections made by a bar tap are skipped here because the bar is already
                // highlighted. With the pie visible a cycle change reloads the data. With the bars
                // visible it only moves the highlight, since the bars already cover the whole
                // year.
                if (callSpinnerCycleListener && !ifClickBarChart){
                    if (layoutPieChart.getVisibility() == View.VISIBLE) {
                        // Run data processing code in background thread
                        if (progress==null) { OpenProgressDialog(); }
                        else if (!progress.isShowing()) { OpenProgressDialog(); }
                        task = new RetrieveDataTask().execute("spinner_cycle");
                    }

                    if (layoutBarChart.getVisibility()==View.VISIBLE){
                        if (ifBarChartFinishPlot){
                            updateBarChartHighlight(position);
                        }
                    }
                }
                // The bar-tap flags apply to a single selection and are reset here.
                if (ifClickBarChart) {
                    callSpinnerCycleListener = true;
                }
                ifClickBarChart=false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // do nothing
            }
        });

        // ---------------------------------------------------------
        // Setup and initialize spend analysis frag content
        // ImageView navigator and Chart fragment
        Integer colorOnclick = view.getResources().getColor(R.color.navigation_onclick);
        Integer colorUnclick = view.getResources().getColor(R.color.navigation_unclick);
        layoutPieChart = view.findViewById(R.id.layoutPieChart);
        layoutBarChart = view.findViewById(R.id.layoutBarChart);

        iv_pieChart = view.findViewById(R.id.iv_pieChart);
        iv_barChart = view.findViewById(R.id.iv_barChart);

        iv_pieChart.setImageTintList(ColorStateList.valueOf(colorOnclick));
        iv_pieChart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                iv_pieChart.setImageTintList(ColorStateList.valueOf(colorOnclick));
                iv_barChart.setImageTintList(ColorStateList.valueOf(colorUnclick));
                boolean previousIsBarChart = layoutBarChart.getVisibility() == View.VISIBLE;
                layoutPieChart.setVisibility(View.VISIBLE);
                layoutBarChart.setVisibility(View.INVISIBLE);

                // Reset spinner year, but still keep cycle
                callSpinnerYearListener = false;
                spinner_year.setSelection(0);
                callSpinnerYearListener = true;

                // There are three cases. If the pie already shows the latest cycle, it is only
                // reanimated. If the view is coming from the bars, the pie data may be stale and
                // is reloaded. Otherwise selecting cycle 0 fires the cycle listener, which
                // reloads.
                if (spinner_cycle.getSelectedItemPosition()==0 && !previousIsBarChart){
                    pieChart.animateY(1000);
                }else if (spinner_cycle.getSelectedItemPosition()==0 && previousIsBarChart){
                    if (progress==null) { OpenProgressDialog(); }
                    else if (!progress.isShowing()) { OpenProgressDialog(); }
                    task = new RetrieveDataTask().execute("iv_pieChart");
                } else{
                    spinner_cycle.setSelection(0);
                }
            }
        });

        iv_barChart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                iv_barChart.setImageTintList(ColorStateList.valueOf(colorOnclick));
                iv_pieChart.setImageTintList(ColorStateList.valueOf(colorUnclick));
                layoutBarChart.setVisibility(View.VISIBLE);
                layoutPieChart.setVisibility(View.INVISIBLE);
                title_leftover.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextLight2));
                title_spent.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                barChartLeftover.setVisibility(View.INVISIBLE);
                barChartSpent.setVisibility(View.VISIBLE);

                // Reset spinner year, but still keep cycle
                callSpinnerYearListener = false;
                spinner_year.setSelection(0);
                callSpinnerYearListener = true;
                // Forces doInBackground to rebuild the bars for the reset year.
                ifBarChartFinishPlot = false;

                // Run data processing code in background thread
                if (progress==null) { OpenProgressDialog(); }
                else if (!progress.isShowing()) { OpenProgressDialog(); }
                task = new RetrieveDataTask().execute("iv_barChart");
            }
        });

        title_leftover = view.findViewById(R.id.title_leftover);
        title_spent = view.findViewById(R.id.title_spent);
        title_leftover.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                title_spent.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextLight2));
                title_leftover.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                barChartSpent.setVisibility(View.INVISIBLE);
                barChartLeftover.setVisibility(View.VISIBLE);
                barChartLeftover.animateY(300, Easing.Linear);
            }
        });

        title_spent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                title_leftover.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextLight2));
                title_spent.setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
                barChartLeftover.setVisibility(View.INVISIBLE);
                barChartSpent.setVisibility(View.VISIBLE);
                barChartSpent.animateY(300, Easing.Linear);
            }
        });

        // Initial setup for PieChart
        pieChart = view.findViewById(R.id.pieChart);
        leftoverChartColor = getResources().getColor(R.color.blue);

        clear();
        mCategoryList = helper.getArrayList(category_list_key, mActivity);
        // One zero per category, so each index matches its position in mCategoryList.
        mValueList = new ArrayList<>(Collections.nCopies(mCategoryList.size(), 0.0f));

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);

        float density = getResources().getDisplayMetrics().density;
        // A 1080 px wide screen at density 3 is 360 dp, minus 90 gives 270 dp, so the minimum
        // height is 810 px.
        float dpWidth  = outMetrics.widthPixels / density-90;

        pieChart.setMinimumHeight((int) (dpWidth*density));

        // Initial setup for RecyclerView
        recyclerView = view.findViewById(R.id.recycler_View);

        // Initial setup for BarChart
        barChartSpent = view.findViewById(R.id.barChartSpent);
        barChartLeftover = view.findViewById(R.id.barChartLeftover);

        // Setup template ad for both bar chart and pie chart
        my_template_pie = view.findViewById(R.id.my_template_pie);
        my_template_bar = view.findViewById(R.id.my_template_bar);

        // ad_loaded is shared by both loaders, so the latest success or failure of either one
        // decides it. A template is shown only once its loader has no more ads pending.
        adLoader_bar = new AdLoader.Builder(mContext, ADMOB_AD_UNIT_ID_BAR)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // 1. If loading, then hide the template ad
                        if(adLoader_bar.isLoading()) {
                            // The AdLoader is still loading ads.
                            my_template_bar.setVisibility(View.INVISIBLE);
                        } else {
                            // 2. If NOT loading, show the template ad
                            NativeTemplateStyle styles = new
                                    NativeTemplateStyle.Builder()
                                    .withMainBackgroundColor(new ColorDrawable(ContextCompat.getColor(mContext, R.color.ad_background)))
                                    .build();
                            my_template_bar.setVisibility(View.VISIBLE);
                            my_template_bar.setStyles(styles);
                            my_template_bar.setNativeAd(nativeAd);
                            // Mark ad_loaded
                            ad_loaded = true;
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Mark ad_loaded
                        ad_loaded = false;
                    }
                })
                .build();

        adLoader_pie = new AdLoader.Builder(mContext, ADMOB_AD_UNIT_ID_PIE)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // 1. If loading, then hide the template ad
                        if(adLoader_pie.isLoading()) {
                            // The AdLoader is still loading ads.
                            my_template_pie.setVisibility(View.INVISIBLE);
                        } else {
                            // 2. If NOT loading, show the template ad
                            NativeTemplateStyle styles = new
                                    NativeTemplateStyle.Builder()
                                    .withMainBackgroundColor(new ColorDrawable(ContextCompat.getColor(mContext, R.color.ad_background)))
                                    .build();
                            my_template_pie.setVisibility(View.VISIBLE);
                            my_template_pie.setStyles(styles);
                            my_template_pie.setNativeAd(nativeAd);
                            // Mark ad_loaded
                            ad_loaded = true;
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Mark ad_loaded
                        ad_loaded = false;
                    }
                })
                .build();

        // Ads are requested only for non-pro users. The pie selection handlers also leave the
        // template alone for pro users.
        if (!helper.isPro(mActivity)){
            adLoader_pie.loadAd(new AdRequest.Builder().build());
            adLoader_bar.loadAd(new AdRequest.Builder().build());
        }

        return view;
    }

    // 1. Update sorted list of billing cycles for specific year
    private void updateSpinnerData(String yearSelected){
        DecimalFormat df_yyyy = new DecimalFormat("0000", symbols);
        DecimalFormat df_MM = new DecimalFormat("00", symbols);
        billingCycleList = new ArrayList<>();

        for (Integer i=0; i<billingDates.size()-1; i++) {
            String startDate;
            String endDate;

            // Offset startDate by 1 day
            startDate = helper.addDateString(billingDates.get(i),1);
            ArrayList<Integer> startDateInt = helper.dateStringDecompose(startDate);
            String startDateYear = df_yyyy.format(startDateInt.get(0));
            String startDateMonth = df_MM.format(startDateInt.get(1));
            String startDateDate = df_MM.format(startDateInt.get(2));
            ArrayList<Integer> endDateInt = helper.dateStringDecompose(billingDates.get(i+1));
            String endDateYear = df_yyyy.format(endDateInt.get(0));
            String endDateMonth = df_MM.format(endDateInt.get(1));
            String endDateDate = df_MM.format(endDateInt.get(2));

            // Add the cycle dates to the list
            if (yearSelected.equals(endDateYear)) {
                startDate = String.format("%s/%s", startDateMonth, startDateDate);
                endDate = String.format("%s/%s", endDateMonth, endDateDate);
                if (!yearSelected.equals(startDateYear)){
                    startDate = String.format("%s (%s)", startDate, startDateYear);
                }
                billingCycleList.add(String.format("%s - %s", startDate, endDate));
            }
        }

        // Reverse the list for most recent to be shown first
        Collections.reverse(billingCycleList);
    }

    // 2. Update the adapter
    private void updateSpinnerAdapter(){
        adapter_cycle = new ArrayAdapter<String>(mContext, R.layout.spinner_month, billingCycleList) {
            @Override
            public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
                View mView = View.inflate(getContext(), R.layout.spinner_item_text, null);
                TextView textView = mView.findViewById(R.id.spinner_item2);
                if (position == spinner_cycle.getSelectedItemPosition()) {
                    textView.setText(billingCycleList.get(position));
                    textView.setTextColor(getResources().getColor(R.color.colorTextDark));
                } else {
                    textView.setText(billingCycleList.get(position));
                }

                return mView;
            }
        };
    }

    // Configure the beginning and ending of the billing selection
    private void updatePieSelection(){
        String yearSelected = spinner_year.getSelectedItem().toString();
        String monthDaySelected = spinner_cycle.getSelectedItem().toString();

        String thisDate = yearSelected+"-"+monthDaySelected.substring(0,2)+"-"+monthDaySelected.substring(3,5);
        String dateStart;
        String dateEnd;

        // Cycle labels are either "MM/DD - MM/DD" (13 chars) or "MM/DD (yyyy) - MM/DD" (20 chars)
        // when the cycle starts in another year. For "12/26 (2023) - 01/25" under year 2024, the
        // start becomes 2023-12-26 and the end is read from offsets 15-20, giving 2024-01-25. The
        // start year is always taken as the selected year minus one.
        if (monthDaySelected.length()>13){
            dateStart = String.valueOf(Integer.valueOf(yearSelected)-1)+"-"+monthDaySelected.substring(0,2)+"-"+monthDaySelected.substring(3,5);
            dateEnd = yearSelected+"-"+monthDaySelected.substring(15,17)+"-"+monthDaySelected.substring(18,20);
        } else{
            dateStart = yearSelected+"-"+monthDaySelected.substring(0,2)+"-"+monthDaySelected.substring(3,5);
            dateEnd = yearSelected+"-"+monthDaySelected.substring(8,10)+"-"+monthDaySelected.substring(11,13);
        }

        // This lookup only matches if billingDates holds the same zero-padded "yyyy-MM-dd" strings
        // built above. The income at monthlyIncome_list[k-1] belongs to the cycle ending at due
        // date k. The last due date has no stored income and uses the first Goal List entry
        // instead.
        Integer dateEndIdx = billingDates.indexOf(dateEnd);
        if (dateEndIdx==billingDates.size()-1){
            // Include the last Goal salary
            thisMonthlyIncome = Float.valueOf(helper.getArrayList(goal_list_key, mActivity).get(0));
        } else if (dateEndIdx!=-1){
            thisMonthlyIncome = Float.valueOf(monthlyIncome_list.get(dateEndIdx-1));
        } else {
            // If dateTarget not found, just pass -1 to set the leftover=0
            thisMonthlyIncome = -1f;
        }

        // update the selection range
        mDateStart = dateStart;
        mDateEnd = dateEnd;
    }

    /**
     * Builds the pie slices for mDateStart..mDateEnd. It refills mValueList, totalCost,
     * miscellaneousLabels and selectedCycleItemLists, which the highlight lookup and the saved
     * value list read later. Slice order is the categories in list order, then "Other", then
     * "Leftover". With monthlyIncome -1 every ratio is zero or negative, so all categories fall
     * into "Other" and no Leftover slice is added.
     */
    public List<PieEntry> getPieData(Float monthlyIncome) {
        // clear() must run first. totalCost is summed into below and would otherwise carry the
        // previous range's total.
        clear();
        // Reload category list just in case it is reset
        mCategoryList = helper.getArrayList(category_list_key, mActivity);

        mValueList = new ArrayList<>(Collections.nCopies(mCategoryList.size(), 0.0f));

        // for highlight the item
        selectedCycleItemLists = new ArrayList<>();
        for (int i = 0; i < mCategoryList.size(); i++) {
            selectedCycleItemLists.add(new ArrayList<>());
        }

        // Fetch data from SQLite database
        Cursor cursor = ClientDatabaseHelper.GetInstance().getDataCursor();

        Boolean isFound = false;
        // Rows are walked from the last one backwards. The break below treats each step back as an
        // older date: rows newer than mDateEnd are passed over until the range is reached.
        if (cursor.moveToLast()){
            Boolean in_cycle;
            Integer id = cursor.getInt(0);
            String item_category = cursor.getString(1);
            String item_date = cursor.getString(2);
            String item_description = cursor.getString(5);
            String item_cycleModeEnabled = cursor.getString(7);
            String item_cycleMode = cursor.getString(8);
            String item_cost = cursor.getString(9);


            in_cycle = helper.ifInBillingCycle(item_date,mDateStart,mDateEnd );
            if (in_cycle){
                int chart_idx = mCategoryList.indexOf(item_category);
                // For deleted category
                if (chart_idx==-1){
                    System.out.println("Warning: Find category not belongs to the setup !");
                    // The category list is expected to hold "Uncategorized". Rows whose category
                    // was removed from setup are counted there.
                    chart_idx = mCategoryList.indexOf("Uncategorized");
                }
                // Process data when it's in time scale 'ref' showed (not false)
                if (!item_cycleModeEnabled.equals("false")){
                    Float currentValue = mValueList.get(chart_idx);
                    currentValue = currentValue +  Float.valueOf(item_cost);
                    mValueList.set(chart_idx,currentValue);
                } 
                // The item is listed under its category even when column 7 is "false". A category
                // can therefore hold items while its value stays 0.
                MyItem item = new MyItem(id, item_description, item_date, item_cost, item_cycleMode);
                selectedCycleItemLists.get(chart_idx).add(item);

                isFound = true;
            }

            while (cursor.moveToPrevious()) {
                id = cursor.getInt(0);
                item_category = cursor.getString(1);
                item_date = cursor.getString(2);
                item_description = cursor.getString(5);
                item_cycleModeEnabled = cursor.getString(7);
                item_cycleMode = cursor.getString(8);
                item_cost = cursor.getString(9);

                in_cycle = helper.ifInBillingCycle(item_date,mDateStart,mDateEnd);

                if (in_cycle){
                    int chart_idx = mCategoryList.indexOf(item_category);
                    if (chart_idx==-1){
                        System.out.println("Warning: Find category not belongs to the setup !");
                        chart_idx = mCategoryList.indexOf("Uncategorized");
                    }
                    // Process data when it's in time scale 'ref' showed (not false)
                    if (!item_cycleModeEnabled.equals("false")){
                        Float currentValue = mValueList.get(chart_idx);
                        currentValue = currentValue +  Float.valueOf(item_cost);
                        mValueList.set(chart_idx,currentValue);
                    }
                    MyItem item = new MyItem(id, item_description, item_date, item_cost, item_cycleMode);
                    selectedCycleItemLists.get(chart_idx).add(item);

                    isFound = true;
                } else if (isFound || helper.dateStringCompare(mDateStart, item_date)==1){
                    // [1] The origin db is already transfered in certain order (latest to oldest)
                    // [2] isFound==1 when the itemDate is belong to the cutoff range or larger than range
                    break;
                }
            }
        }
        cursor.close();

        // Categories data into dictionary with their categories
        List<PieEntry> entries = new ArrayList<>();
        Float miscellaneousValue = 0.0f;
        for (int i = 0; i < mValueList.size(); i++){
            totalCost = totalCost + mValueList.get(i);
            // A category keeps its own slice only above 3% of monthlyIncome. With income 3000, a
            // value of 120 (4%) gets a slice while 80 (2.7%) goes to "Other". Zero-value
            // categories also land in miscellaneousLabels, so their excluded items still show when
            // "Other" is tapped. With income 0, a positive value divides to Infinity and keeps its
            // slice, while 0/0 is NaN and goes to "Other".
            if (mValueList.get(i)/monthlyIncome > miscellaneousCutoff) {
                // All values larger than 3% of montly income are directly shown in the chart
                entries.add(new PieEntry(mValueList.get(i), mCategoryList.get(i)));
            } else {
                miscellaneousValue = miscellaneousValue + mValueList.get(i);
                miscellaneousLabels.add(mCategoryList.get(i));
            }
        }
        // Int the end, add Other item if there is entry in Other
        if (miscellaneousValue!=0) {
            // "Other" only appears when its sum is nonzero, even if miscellaneousLabels was
            // filled.
            entries.add(new PieEntry(miscellaneousValue, "Other"));
        }

        // Add Leftover Description as the last category
        Float mLeftover = monthlyIncome - totalCost;
        // There is no Leftover slice when spending meets or exceeds the income, or when the income
        // is -1.
        if (mLeftover>0) {
            entries.add(new PieEntry(mLeftover, "Leftover"));
        }

        return entries;
    }

    /**
     * Reads selectedCycleItemLists and miscellaneousLabels from the last getPieData run, indexed
     * by category position, so the reloaded category list must keep the same order. It returns
     * copies, an empty list for "Leftover", and null when a label is not in the category list. A
     * category literally named "Leftover" or "Other" is handled as the slice of that name.
     */
    public List<MyItem> getPieHighlightData(String label){
        mCategoryList = helper.getArrayList(category_list_key, mActivity);
        List<MyItem> highlightItemList = new ArrayList<>();

        if (label.equals("Leftover")){
            return highlightItemList;
        } else if (label.equals("Other")){
            for (int i=0; i<miscellaneousLabels.size();i++){
                String miscellaneousLabel = miscellaneousLabels.get(i);

                Integer miscellaneousIdx = mCategoryList.indexOf(miscellaneousLabel);
                if (miscellaneousIdx==-1){
                    // Because Other categories are immutable, if it cannot be found in category list, something must go wrong
                    System.out.println("Error: Categories in others are not exactly matching the category list !");
                    return null;
                } else {
                    List<MyItem> tmp_item_list = new ArrayList<>(selectedCycleItemLists.get(miscellaneousIdx));
                    for (int j=0; j<tmp_item_list.size(); j++){
                        highlightItemList.add(tmp_item_list.get(j));
                    }
                }
            }
        } else {
            Integer labelIdx = mCategoryList.indexOf(label);
            if (labelIdx==-1){
                // If the label cannot be found in category list, something must go wrong
                System.out.println("Error: mCategoryList is not matching the piechart category !");
                return null;
            } else {
                highlightItemList = new ArrayList<>(selectedCycleItemLists.get(labelIdx));
            }
        }
        return highlightItemList;
    }

    /**
     * Loads data for whichever chart layout is visible. The string given to execute() is returned
     * unchanged, so onPostExecute knows which control started the load and which listener flags to
     * restore.
     */
    class RetrieveDataTask extends AsyncTask<String, Void, String> {
        private List<PieEntry> pieEntries = new ArrayList<>();

        @Override
        protected String doInBackground(String... strings) {
            // Operations to perform in background thread
            if (layoutPieChart.getVisibility() == View.VISIBLE) {
                // Fetch from db & process data into dataset using spinners information
                updatePieSelection();
                pieEntries = getPieData(thisMonthlyIncome);
            }
            if (layoutBarChart.getVisibility() == View.VISIBLE && !ifBarChartFinishPlot){
                updateHistogramSelection(xAxisOffset);
            }
            return strings[0];
        }

        @Override
        protected void onPostExecute(String result) {
            // Operations to perform in UI thread after background task is complete
            if (layoutPieChart.getVisibility() == View.VISIBLE) {
                // Plot chart and shows items
                pieChart.getOnTouchListener().setLastHighlighted(null);
                // Clear the old selection before replotting so a stale highlight does not point
                // into the new entry list, and empty the item list.
                pieChart.highlightValues(null);
                pieChartOnNothingSelected();
                plotPieChart(pieChart, pieEntries);
                pieChart.animateY(1000);
                // Resume listener to spinner_cycle
                if (result=="spinner_year"){
                    // The year listener turned this flag off while swapping the cycle adapter. It
                    // is restored only after the new pie is drawn.
                    callSpinnerCycleListener = true;
                }
            }
            if (layoutBarChart.getVisibility() == View.VISIBLE && !ifBarChartFinishPlot){
                plotBarChart(barChartSpent, barChartLeftover, barEntriesSpent, barEntriesLeftover, xAxisOffset);
                barChartSpent.animateY(300, Easing.Linear);
                barChartLeftover.animateY(300, Easing.Linear);
                // Reset Highlight on last month
                updateBarChartHighlight(0);
                // Until this flag is cleared again by a year change or the bar icon, cycle changes
                // only move the highlight instead of rebuilding the bars.
                ifBarChartFinishPlot = true;
                if (result=="iv_barChart"){
                    callSpinnerCycleListener = true;
                    ifClickBarChart = false;
                }
            }
            if (layoutBarChart.getVisibility() == View.VISIBLE && ifBarChartFinishPlot){
                if (result=="spinner_year"){
                    callSpinnerCycleListener = true;
                    ifClickBarChart = false;
                }
            }
            // Close the progress dialog
            if (progress != null && progress.isShowing()) {
                progress.dismiss();
            }

            // Only a pie load of the newest year with its newest cycle is stored as the category
            // value list, so the home page reflects the current cycle. A bar load leaves
            // mValueList as the last pie left it.
            if (layoutPieChart.getVisibility() == View.VISIBLE && spinner_year.getSelectedItemPosition()==0 && spinner_cycle.getSelectedItemPosition()==0){
                ArrayList<String> tmp_value_list = new ArrayList<>();
                for (int i = 0; i < mValueList.size(); i++){
                    tmp_value_list.add(mValueList.get(i).toString());
                }
                helper.saveArrayList(tmp_value_list, category_value_list_key, mActivity);
                // Update the Value Percentage Bar if this is the latest time scale showed
                HomeFragment.DataViewPager.getAdapter().notifyDataSetChanged();
            }

        }
    }

    public void plotPieChart(PieChart pieChart, List<PieEntry> pieEntries) {
        // Set up data for PieChart
        PieDataSet pieDataSet = new PieDataSet(pieEntries, "Categories");
        pieDataSet.setValueFormatter(new MyValueFormatter1());
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setSliceSpace(2.5f);

        // Set up PieChart color
        ArrayList<Integer> colors = new ArrayList<>();
        // Every entry but the Leftover slice takes the palette in turn, wrapping after 12 colours.
        // The Leftover slice, which getPieData adds last and only when something is left, gets
        // leftoverChartColor.
        for (int i = 0; i < pieEntries.size(); i++){
            colors.add(pieEntries.get(i).getLabel().equals("Leftover") ? leftoverChartColor : selectedChartColors[i % selectedChartColors.length]);
        }

        pieDataSet.setColors(colors);
        PieData pieData = new PieData(pieDataSet);

        // Settings for pieChart values
        pieData.setValueTextSize(12.5f);
        pieData.setValueTextColor(ContextCompat.getColor(mActivity, R.color.colorTextDark));
        pieChart.setData(pieData);

        // Other Settings
        pieChart.setEntryLabelColor(ContextCompat.getColor(mContext, R.color.colorTextPieChart));
        pieChart.setHoleColor(ContextCompat.getColor(mContext, R.color.white));
        pieChart.setTransparentCircleRadius(55f);
        pieChart.setHoleRadius(45f);

        pieChart.setScrollBarSize(50);
        pieChart.setDrawEntryLabels(true);
        pieChart.getDescription().setEnabled(false);

        // Provide the total expense and monthly income as center text
        String current_expense = String.valueOf(Math.round(totalCost*100f)/ 100f);
        String monthly_income = String.valueOf(Math.round(thisMonthlyIncome));
        pieChart.setCenterText("Total Expense \n"+helper.getCurrencySymbol(mActivity)+current_expense+" / "+monthly_income);

        // Center text color by share of monthly income spent
        if (totalCost/thisMonthlyIncome<0.8){
            pieChart.setCenterTextColor(centerTextColors[0]);
        } else if (totalCost/thisMonthlyIncome<1){
            pieChart.setCenterTextColor(centerTextColors[1]);
        } else {
            pieChart.setCenterTextColor(centerTextColors[2]);
        }

        // [Deactivated] legend
        Legend l = pieChart.getLegend();
        l.setEnabled(false);
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setXOffset(-10f);

        // Add data from database to item view when selected
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                PieEntry pieEntry = (PieEntry) e;
                String selectedLabel = pieEntry.getLabel();
                List<MyItem> itemList = getPieHighlightData(selectedLabel);
                // Create the list view and adapter to populate the list view
                RecyclerViewAdapter adapter = new RecyclerViewAdapter(itemList, getContext());
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setItemAnimator(null);

                tv_notice.setVisibility(View.INVISIBLE);

                // For non-pro users the pie ad shows only while "Leftover" is selected and a
                // native ad has finished loading.
                if (!helper.isPro(mActivity)){
                    if(selectedLabel.equals("Leftover") && !adLoader_pie.isLoading() && ad_loaded) {
                        my_template_pie.setVisibility(View.VISIBLE);
                    }else{
                        my_template_pie.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected() {
                pieChartOnNothingSelected();
            }
        });
    }

    private void pieChartOnNothingSelected(){
        List<Integer> ids = new ArrayList<>();
        List<String> refs = new ArrayList<>();
        List<String> dates = new ArrayList<>();
        List<String> descriptions = new ArrayList<>();
        List<String> costs = new ArrayList<>();

        List<MyItem> itemList = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            itemList.add(new MyItem(ids.get(i), descriptions.get(i), dates.get(i), costs.get(i), refs.get(i)));
        }

        // Create the list view and adapter to populate the list view
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(itemList, getContext());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        tv_notice.setVisibility(View.VISIBLE);

        if (!helper.isPro(mActivity)){
            if(!adLoader_pie.isLoading() && ad_loaded) {
                my_template_pie.setVisibility(View.VISIBLE);
            }else{
                my_template_pie.setVisibility(View.INVISIBLE);
            }
        }
    }


    // 2. Histogram Functions
    ArrayList<String> billingDates;
    /**
     * Incomes line up with due dates shifted by one. Income i, with the goal appended last,
     * belongs to the cycle ending at dueDate_list[i+1]. For due dates 2023-12-25, 2024-01-25,
     * 2024-02-25 and year 2024, indices 1 and 2 are selected. Prepending 2023-12-25 then gives
     * three dates for two bars.
     */
    private void updateHistogramSelection(Integer offset){
        // I. Get information from spinner selection
        ArrayList<String> dueDate_list = helper.getArrayList(dueDate_list_key, mActivity);

        // Add goal to income list as the last month(because goal is equal to latest salary)
        ArrayList<Float> tmpMonthlyIncomes = new ArrayList<>();
        monthlyIncome_list = helper.getArrayList(monthlyIncome_list_key, mActivity);
        for (int i=0; i<monthlyIncome_list.size(); i++){
            tmpMonthlyIncomes.add(Float.valueOf(monthlyIncome_list.get(i)));
        }
        ArrayList<String> goal_list = helper.getArrayList(goal_list_key, mActivity);
        tmpMonthlyIncomes.add(Float.valueOf(goal_list.get(0)));

        // II. Save billing dates of target year
        yearTarget = spinner_year.getSelectedItem().toString();
        ArrayList<Integer> selectedIdxList = new ArrayList<>();
        dueDates = new ArrayList<>();
        monthlyIncomes = new ArrayList<>();

        // dueDate_list needs at least tmpMonthlyIncomes.size()+1 entries for this loop.
        for (Integer i=0; i<tmpMonthlyIncomes.size(); i++){
            Integer idx = i+1;
            String tmpDueDate = dueDate_list.get(idx); // the idx:0 is 1 day before the starting
            ArrayList<Integer> date = helper.dateStringDecompose(tmpDueDate);
            DecimalFormat df = new DecimalFormat("0000", symbols);
            String currentYear = df.format(date.get(0));
            if (yearTarget.equals(currentYear)){
                selectedIdxList.add(idx);
                dueDates.add(tmpDueDate);
                monthlyIncomes.add(tmpMonthlyIncomes.get(i));
            }
        }
        // At least one due date must fall in the selected year. The year list is built from the
        // same dates.
        Integer minSelectedIdx = selectedIdxList.get(0);
        // Prepend the due date before the first selected one as the start of the range
        dueDates.add(0,dueDate_list.get(minSelectedIdx-1));

        // III. Calculate the total expense for each month
        histogramTotalSpent = HistogramTotalSpent(dueDates);

        // IV. Convert the process data into histogram graph
        barEntriesSpent = getHistogramDataSpent(histogramTotalSpent, offset);
        barEntriesLeftover = getHistogramDataLeftover(histogramTotalSpent, monthlyIncomes, offset);

        if (billingYearList.indexOf(spinner_year.getSelectedItem().toString())==-1){
            System.out.println("Error: billingYearList and spinner_year are not matching !");
        }
    }

    // 2.1 Calculate the total expense for each month
    public ArrayList<Float> HistogramTotalSpent(ArrayList<String> monthDates){
        // There is one bucket per cycle. Bucket j sums rows dated from monthDates[j] plus one day
        // through monthDates[j+1], both ends inclusive. For due dates 01-25, 02-25 and 03-25 the
        // buckets are 01-26..02-25 and 02-26..03-25.
        int size = monthDates.size()-1; // the first date only marks the start of the range
        ArrayList<Float> arrayListTotal = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            arrayListTotal.add(0.0f);
        }

        // Loop the database once to save all active histogram  info to variables at its value scales
        // Fetch data from SQLite database
        Cursor cursor = ClientDatabaseHelper.GetInstance().getDataCursor();

        Integer j = 0;
        String dateEnd = monthDates.get(j); // target y-m
        String dateStart = helper.addDateString(dateEnd,1);
        // The first pass skips rows dated before the first bucket's start. Both passes assume the
        // cursor rows are sorted by date, oldest first. moveToPrevious steps back one row, or to
        // before the first row, so the next loop's moveToNext lands on the matching row. If no row
        // matches, the cursor ends past the last row and every bucket stays 0.
        while (cursor.moveToNext()){
            String item_date = cursor.getString(2);
            ArrayList<Integer> date = helper.dateStringDecompose(item_date);
            if (helper.dateStringCompare(item_date, dateStart)==1 || helper.dateStringCompare(item_date, dateStart)==0 ){
                cursor.moveToPrevious();
                break;
            }
        }

        // Get end dates
        String dateFinal = monthDates.get(monthDates.size()-1); // get final date

        boolean relativePosition1 = false; // specify before or after dateStart
        boolean relativePosition2 = false; // specify before or after dateEnd

        while (cursor.moveToNext() && j < monthDates.size()-1){
            String item_date = cursor.getString(2);
            String item_includeMode = cursor.getString(7);
            dateStart = helper.addDateString(monthDates.get(j), 1); // no need to append the data on dateStart
            dateEnd = monthDates.get(j+1);

            //[1] Only take data between the last day of last month & the last day of the target month
            ArrayList<Integer> dateInt = helper.dateStringDecompose(item_date);

            if (helper.dateStringCompare(item_date, dateFinal)==1){
                // Ignore data after this final date
                break;
            }

            relativePosition1 = helper.dateStringCompare(item_date, dateStart) == 1 || helper.dateStringCompare(item_date, dateStart)==0;
            relativePosition2 = helper.dateStringCompare(item_date, dateEnd) == -1 || helper.dateStringCompare(item_date, dateEnd)==0;

            if (relativePosition1 && relativePosition2){
                // [2] Calculate the total expenses
                if (!item_includeMode.equals("false")){
                    Float current_expense = arrayListTotal.get(j);
                    String item_cost = cursor.getString(9);
                    current_expense = current_expense + Float.valueOf(item_cost);
                    arrayListTotal.set(j, current_expense);
                }
            } else {
                // The row is outside bucket j, so move to the next bucket and step the cursor back
                // so the same row is tested again. Each row is added to at most one bucket. Once j
                // reaches the last due date, the loop condition ends the pass.
                j = j+1;
                // [3] Move back to reference if not in this month scale [just passed a month]
                cursor.moveToPrevious();
            }
        }
        cursor.close();

        return arrayListTotal;
    }

    // 2.2 Representation of data into horizontal bar chart
    public ArrayList<BarEntry> getHistogramDataSpent(ArrayList<Float>lists, Integer offset){
        // Hide special indication for current month on relatime mode
        if (spinner_year.getSelectedItemPosition()!=spinner_year.getAdapter().getCount()-1){
            offset = 0;
        }

        ArrayList<BarEntry> barEntries = new ArrayList<>();

        // Fill in bar with no height
        for (int i = 0; i < 12; i++) {
            // Bar i shows lists[i-offset] when offset <= i < size+offset, and 0 otherwise. With
            // offset 2 and 10 cycles, bars 0-1 (Jan, Feb) are empty and bars 2-11 hold the cycles.
            // Values that would land past bar 11 are not plotted.
            if (i+1 > offset && i < lists.size()+offset){
                BarEntry entry = new BarEntry(i, lists.get(i-offset));
                barEntries.add(entry);
            } else{
                BarEntry entry = new BarEntry(i, 0);
                barEntries.add(entry);
            }
        }

        return barEntries;
    }

    // 2.3 Representation of leftover data into horizontal bar chart
    public ArrayList<BarEntry> getHistogramDataLeftover(ArrayList<Float>lists, ArrayList<Float> incomes, Integer offset){
        // Hide special indication for current month on relatime mode
        if (spinner_year.getSelectedItemPosition()!=spinner_year.getAdapter().getCount()-1){
            offset = 0;
        }

        // I. Calculate the leftover as each month's corresponding income
        ArrayList<Float> leftoverList = new ArrayList<>();
        // Leftover is income minus spending and is negative when overspent. Both lists have the
        // same length because they come from the same selected indices.
        for (int i=0; i<lists.size(); i++){
            Float leftover = incomes.get(i) - lists.get(i);
            leftoverList.add(leftover);
        }

        ArrayList<BarEntry> barEntries = new ArrayList<>();

        // Fill in bar with no height
        for (int i = 0; i < 12; i++) {
            if (i+1 > offset && i < lists.size()+offset){
                BarEntry entry = new BarEntry(i, leftoverList.get(i-offset));
                barEntries.add(entry);
            } else{
                BarEntry entry = new BarEntry(i, 0);
                barEntries.add(entry);
            }
        }

        return barEntries;
    }

    public void plotBarChart(BarChart barChartSpent, BarChart barChartLeftover,
                             ArrayList<BarEntry> barEntriesSpent, ArrayList<BarEntry> barEntriesLeftover, Integer offset) {
        // 1. Color init
        ArrayList<Integer> colors = new ArrayList<>();
        // Twelve colours, one per bar entry in each data set.
        for (int i = 0; i < 12; i++) {
            colors.add(ContextCompat.getColor(mContext, R.color.colorPrimary2));
        }

        ArrayList<Integer> colorsTransparent = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            colorsTransparent.add(ContextCompat.getColor(mContext, R.color.trans));
        }

        // 2. Push the value into dataset
        // For spent (left Y-axis)
        BarDataSet barDataSetSpent = new BarDataSet(barEntriesSpent, "Monthly Spent");
        BarDataSet barDataSetLeftover = new BarDataSet(barEntriesLeftover, "Monthly Leftover");
        // Standard Android-Style: colors for Spent
        barDataSetSpent.setColors(colors);
        // Standard Android-Style: colors for Leftover
        barDataSetLeftover.setColors(colors);

        // Highlight colors
        barDataSetSpent.setHighLightColor(ContextCompat.getColor(mContext, R.color.colorTextNum));
        barDataSetLeftover.setHighLightColor(ContextCompat.getColor(mContext, R.color.colorTextNum));
        barDataSetSpent.setHighLightAlpha(255);
        barDataSetLeftover.setHighLightAlpha(255);

        barDataSetSpent.setValueFormatter(new MyValueFormatter2());
        barDataSetLeftover.setValueFormatter(new MyValueFormatter2());

        BarData barDataSpent = new BarData(barDataSetSpent);
        BarData barDataLeftover = new BarData(barDataSetLeftover);

        barDataSpent.setBarWidth(0.8f);
        barDataLeftover.setBarWidth(0.8f);

        // Hide the value labels by default
        barDataSpent.setValueTextColors(colorsTransparent);
        barDataLeftover.setValueTextColors(colorsTransparent);

        // 3. Push the value from dataset to the bar chart
        // For Spent bar chart
        barChartSpent.setData(barDataSpent);
        barChartSpent.setScaleEnabled(false);
        barChartSpent.getDescription().setEnabled(false);
        barChartSpent.getLegend().setEnabled(false);
        barChartSpent.setExtraBottomOffset(10f);

        barChartSpent.getXAxis().setDrawGridLines(false);
        barChartSpent.getXAxis().setValueFormatter(new MyXAxisFormatter());
        barChartSpent.getXAxis().setLabelCount(barEntriesSpent.size());
        barChartSpent.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        barChartSpent.getXAxis().setTextSize(11f);
        barChartSpent.getAxisLeft().setEnabled(true);
        barChartSpent.getAxisLeft().setDrawGridLines(false);
        barChartSpent.getAxisRight().setEnabled(false);
        barChartSpent.getAxisRight().setDrawGridLines(false);

        barChartSpent.getAxisLeft().setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
        barChartSpent.getXAxis().setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));

        // For Leftover bar chart
        barChartLeftover.setData(barDataLeftover);
        barChartLeftover.setScaleEnabled(false);
        barChartLeftover.getDescription().setEnabled(false);
        barChartLeftover.getLegend().setEnabled(false);
        barChartLeftover.setExtraBottomOffset(10f);

        barChartLeftover.getXAxis().setDrawGridLines(false);
        barChartLeftover.getXAxis().setValueFormatter(new MyXAxisFormatter());
        barChartLeftover.getXAxis().setLabelCount(barEntriesLeftover.size());
        barChartLeftover.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        barChartLeftover.getXAxis().setTextSize(11f);
        barChartLeftover.getAxisLeft().setEnabled(true);
        barChartLeftover.getAxisLeft().setDrawGridLines(false);
        barChartLeftover.getAxisRight().setEnabled(false);
        barChartLeftover.getAxisRight().setDrawGridLines(false);

        barChartLeftover.getAxisLeft().setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));
        barChartLeftover.getXAxis().setTextColor(ContextCompat.getColor(mContext, R.color.colorTextDark));

        // 4. Add Chart Value Selected Listener

        // For Spent Chart
        barChartSpent.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Bars run oldest on the left while the cycle spinner is newest first, hence
                // count-1-idx. With 10 cycles, bar 9 maps to cycle 0. In the oldest year the
                // offset is added back, so with offset 2, bar 2 maps to cycle 9. Bars left of the
                // offset or past the newest cycle have no cycle, and the spinner is left alone for
                // them.
                Integer idx_chart = Math.round(e.getX());
                boolean relative_mode = spinner_year.getSelectedItemPosition()==spinner_year.getAdapter().getCount()-1;
                Integer idx_cycle = spinner_cycle.getCount()-1 - idx_chart;
                if (relative_mode){
                    idx_cycle = idx_cycle + offset;
                }

                // [Except for 0-(offset)] Only update the spinner_cycle if it is in the range indicated by spinner_year
                if ((idx_chart<offset && relative_mode) || idx_cycle<0){

                } else{
                    // Does the spinner_cycle listener will be triggered when it is false statement
                    callSpinnerCycleListener = false;
                    // Show the highlighted bar correspondingly for user's notice
                    ifClickBarChart = true;
                    // The two flags make the cycle listener skip its reload and highlight for this
                    // change. The cycle listener turns callSpinnerCycleListener back on and clears
                    // ifClickBarChart itself.
                    spinner_cycle.setSelection(idx_cycle);
                }

                // Mirror the highlight onto the other chart with callListener false, so the two
                // chart listeners do not keep calling each other.
                barChartLeftover.highlightValue(idx_chart,0,false);

                ArrayList<Integer> colorsTransparent = new ArrayList<>();
                for (int i = 0; i < 12; i++) {
                    colorsTransparent.add(ContextCompat.getColor(mContext, R.color.trans));
                }
                // Only the selected bar's value label becomes visible. idx_chart is 0-11, which
                // fits the 12-entry colour list.
                colorsTransparent.set(idx_chart, ContextCompat.getColor(mContext, R.color.colorTextDark));

                // Show the value label of the selected bar only
                barDataSpent.setValueTextColors(colorsTransparent);
                barDataLeftover.setValueTextColors(colorsTransparent);
                barDataSpent.setValueTextSize(12.5f);
                barDataLeftover.setValueTextSize(12.5f);
                barChartSpent.setData(barDataSpent);
                barChartLeftover.setData(barDataLeftover);
            }

            @Override
            public void onNothingSelected() {
                // For NOT select any values
                barChartLeftover.highlightValue(0,-1,false);

                // Hide the value labels
                barDataSpent.setValueTextColors(colorsTransparent);
                barDataLeftover.setValueTextColors(colorsTransparent);
                barChartSpent.setData(barDataSpent);
                barChartLeftover.setData(barDataLeftover);
            }
        });

        // For Leftover Chart
        barChartLeftover.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Same bar-to-cycle mapping as the spent chart: count-1-idx, plus the offset in
                // the oldest year.
                Integer idx_chart = Math.round(e.getX());
                boolean relative_mode = spinner_year.getSelectedItemPosition()==spinner_year.getAdapter().getCount()-1;
                Integer idx_cycle = spinner_cycle.getCount()-1 - idx_chart;
                if (relative_mode){
                    idx_cycle = idx_cycle + offset;
                }

                // [(Except for 0-(offset)] Only update the spinner_cycle if it is in the range indicated by spinner_year
                if ((idx_chart<offset && relative_mode) || idx_cycle<0){

                } else{
                    // Does the spinner_cycle listener will be triggered when it is false statement
                    callSpinnerCycleListener = false;
                    // Show the highlighted bar correspondingly for user's notice
                    ifClickBarChart = true;
                    spinner_cycle.setSelection(idx_cycle);
                }

                barChartSpent.highlightValue(idx_chart,0,false);

                ArrayList<Integer> colorsTransparent = new ArrayList<>();
                for (int i = 0; i < 12; i++) {
                    colorsTransparent.add(ContextCompat.getColor(mContext, R.color.trans));
                }
                colorsTransparent.set(idx_chart, ContextCompat.getColor(mContext, R.color.colorTextDark));

                // Show the value label of the selected bar only
                barDataSpent.setValueTextColors(colorsTransparent);
                barDataLeftover.setValueTextColors(colorsTransparent);
                barDataSpent.setValueTextSize(12.5f);
                barDataLeftover.setValueTextSize(12.5f);
                barChartSpent.setData(barDataSpent);
                barChartLeftover.setData(barDataLeftover);
            }

            @Override
            public void onNothingSelected() {
                // For NOT select any values
                barChartSpent.highlightValue(0,-1,false);

                // Hide the value labels
                barDataSpent.setValueTextColors(colorsTransparent);
                barDataLeftover.setValueTextColors(colorsTransparent);
                barChartSpent.setData(barDataSpent);
                barChartLeftover.setData(barDataLeftover);
            }
        });

        barChartSpent.animateY(300, Easing.Linear);
        barChartLeftover.animateY(300, Easing.Linear);
    }


    public class MyValueFormatter1 extends ValueFormatter {
        public DecimalFormat mFormat;
        public MyValueFormatter1() {
            // Grouped with no decimals in the default locale: 1234.6 becomes "1,235" after the
            // currency symbol.
            mFormat = new DecimalFormat("###,###,##0");
        }

        @Override
        public String getFormattedValue(float value) {
            return helper.getCurrencySymbol(mActivity) + mFormat.format(value);
        }
    }

    public class MyValueFormatter2 extends ValueFormatter {
        public DecimalFormat mFormat;
        public MyValueFormatter2() {
            // No grouping and no decimals: 1234.6 becomes "1235".
            mFormat = new DecimalFormat("########0");
        }

        @Override
        public String getFormattedValue(float value) {
            return helper.getCurrencySymbol(mActivity) + mFormat.format(value);
        }
    }

    public class MyXAxisFormatter extends ValueFormatter {
        private ArrayList<String> monthNames = new ArrayList<String>(Arrays.asList("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"));
        @Override
        public String getFormattedValue(float value) {
            // The x value is rounded to a month index. Bars only use x values 0-11.
            return monthNames.get(Math.round(value));
        }
    }

    /**
     * This is the inverse of the bar listener mapping: cycle 0 is bar count-1, shifted by
     * xAxisOffset in the oldest year. callListener is true, so onValueSelected runs and shows the
     * bar's label and the highlight on the other chart.
     */
    private void updateBarChartHighlight(int idx_cycle){
        int idx_barChart = spinner_cycle.getCount()-1 - idx_cycle;
        if (spinner_year.getSelectedItemPosition() == spinner_year.getAdapter().getCount() - 1) {
            barChartSpent.highlightValue((idx_barChart + xAxisOffset), 0, true);
        } else {
            barChartSpent.highlightValue(idx_barChart, 0, true);
        }
    }

    /**
     * The dialog shows only while page 2 of MainActivity.viewPager is current, and only if the
     * task is still running after 200 ms, so short loads show no dialog. Callers assign task right
     * after this call, and the delayed check runs later on the UI thread, so it sees that new
     * task.
     */
    private void OpenProgressDialog()
    {
        progress = new ProgressDialog(mView.getContext(), R.style.AppCompatAlertDialogStyle);
        progress.setMessage("Loading...");
        progress.setCancelable(false);

        if (MainActivity.viewPager.getCurrentItem()==2){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(task.getStatus() == AsyncTask.Status.RUNNING){
                        progress.show();
                    }
                }
            }, 200); // Here 200 for delay in msec
        }
    }


    // Lifecycle ====================================
    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, which uses mContext throughout.
        this.mContext = context;
        if (context instanceof Activity) {
            this.mActivity = (Activity) context;
        }
    }
}
