/*
 * Shows purchase rows from ClientDatabaseHelper's cursor, limited to either the current billing
 * cycle or a number of days back. The list can be sorted by date or price, reversed and searched,
 * and non-pro users see a native ad. Both loaders fill five parallel field lists, zip them into
 * date_sorted_list through createList, attach a fresh RecyclerViewAdapter and then click tv_date
 * so date order and header colours are applied. Price sorting builds price_sorted_list from
 * date_sorted_list, and adapter_in_use always points at the adapter attached last, which the
 * search box filters. num_date_to_show and string_to_show remember the chosen period so onResume
 * can reload it.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * All lists are instance fields and outlive one call, so clear must run before each reload or rows
 * would be appended twice.
 */
public class HistoryFragment extends Fragment{

    TextView tv_price, tv_date, tv_period, tv_slash, tv_title;
    ImageView iv_sort;
    Button iv_back;
    SearchView searchView;

    /**
     * Filled from saved preferences under dueDate_list_key; only its last two entries are read, to
     * bound the current cycle.
     */
    private ArrayList<String> dueDate_list;
    private String dueDate_list_key = "Due Date List";
    private ArrayList<String> userPreference_list;
    private String userPreference_list_key = "User Preference List";
    /**
     * mNames, mDates, mPrices, mTags and mIDs are parallel: index i of each describes the same
     * database row, in the order rows were read (from the cursor's last row backward).
     */
    private List<String> mNames = new ArrayList<>();
    private List<String> mDates = new ArrayList<>();
    private List<String> mPrices = new ArrayList<>();
    private List<String> mTags = new ArrayList<>();
    private List<Integer> mIDs = new ArrayList<>();
    /**
     * Period in days for the list; 0 means billing-cycle mode and Integer.MAX_VALUE comes from
     * View All; onResume uses it to pick the loader.
     */
    private int num_date_to_show = 0;
    private String string_to_show = "Current Cycle";
    /**
     * Either "DATE" or "PRICE"; decides which list the iv_sort button reverses.
     */
    private String sort_method = "DATE";

    /**
     * Always the adapter most recently attached to recyclerView, so the search filter acts on what
     * is shown.
     */
    private RecyclerViewAdapter adapter_in_use;
    private RecyclerView recyclerView;
    /**
     * Rows in read order, not re-sorted by date; price_sorted_list is derived from it by
     * SortByPrice.
     */
    private List<MyItem> date_sorted_list = new ArrayList<>();
    private List<MyItem> price_sorted_list = new ArrayList<>();

    private TemplateView my_template_add;
    private AdLoader adLoader;
    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private HelperFunctions helperFunctions = new HelperFunctions();

    /**
     * Empties every list so a reload starts from nothing; both loaders call it first.
     */
    public void clear(){
        mNames.clear();
        mDates.clear();
        mPrices.clear();
        mTags.clear();
        mIDs.clear();
        date_sorted_list.clear();
        price_sorted_list.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        // The lists stay on this instance when the view is recreated, so they are emptied before
        // loading again.
        clear();

        tv_price = view.findViewById(R.id.tv_price);
        tv_date = view.findViewById(R.id.tv_date);
        tv_slash = view.findViewById(R.id.tv_slash);
        tv_title = view.findViewById(R.id.tv_title);
        iv_sort = view.findViewById(R.id.iv_sort);
        iv_back = view.findViewById(R.id.iv_back);
        searchView = view.findViewById(R.id.search_view);


        tv_period = view.findViewById(R.id.tv_period);
        recyclerView = view.findViewById(R.id.recycler_View);
        // With no item animator, swapping adapters on each sort or reload redraws without change
        // animations.
        recyclerView.setItemAnimator(null);


        // Cycle mode is the default period, matching num_date_to_show 0.
        getDataWithinCycle(getActivity());

        //Daterange Period selection menu
        tv_period.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popup_menu = inflater.inflate(R.layout.range_popup, null);
                // Focusable full-screen popup, so touches go to the menu while it is open.
                final PopupWindow popupWindow = new PopupWindow(popup_menu, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                final Window window = getActivity().getWindow();
                // The status bar is tinted while the popup shows; each option below, including
                // cancel, sets it back to white before dismissing.
                window.setStatusBarColor( getResources().getColor(R.color.shadow));

                TextView cancel = (TextView) popup_menu.findViewById(R.id.tv_cancel);
                TextView onem = (TextView) popup_menu.findViewById(R.id.tv_1_month);
                TextView threem = (TextView) popup_menu.findViewById(R.id.tv_3_month);
                TextView sixm = (TextView) popup_menu.findViewById(R.id.tv_6_month);
                TextView twelvem = (TextView) popup_menu.findViewById(R.id.tv_12_month);
                TextView viewall = (TextView) popup_menu.findViewById(R.id.tv_all);

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        window.setStatusBarColor( getResources().getColor(R.color.white));
                        popupWindow.dismiss();
                    }
                });

                onem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // num_date_to_show 0 set below tells onResume to use the cycle loader
                        // again.
                        getDataWithinCycle(getActivity());
                        window.setStatusBarColor( getResources().getColor(R.color.white));
                        popupWindow.dismiss();
                        tv_period.setText("Current Cycle");
                        string_to_show = "Current Cycle";
                        num_date_to_show = 0;
                    }
                });

                threem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDataWithinRange(90);
                        window.setStatusBarColor( getResources().getColor(R.color.white));
                        popupWindow.dismiss();
                        tv_period.setText("3 Months");
                        string_to_show = "3 Months";
                        num_date_to_show = 90;
                    }
                });

                sixm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDataWithinRange(180);
                        window.setStatusBarColor( getResources().getColor(R.color.white));
                        popupWindow.dismiss();
                        tv_period.setText("6 Months");
                        string_to_show = "6 Months";
                        num_date_to_show = 180;
                    }
                });

                twelvem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getDataWithinRange(365);
                        window.setStatusBarColor( getResources().getColor(R.color.white));
                        popupWindow.dismiss();
                        tv_period.setText("12 Months");
                        string_to_show = "12 Months";
                        num_date_to_show = 365;
                    }
                });

                viewall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // View All passes Integer.MAX_VALUE as the day count and stores it so
                        // onResume repeats the same query.
                        getDataWithinRange(Integer.MAX_VALUE);
                        window.setStatusBarColor( getResources().getColor(R.color.white));
                        popupWindow.dismiss();
                        tv_period.setText("View All");
                        string_to_show = "View All";
                        num_date_to_show = Integer.MAX_VALUE;
                    }
                });

            }
        });


        tv_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds and attaches price_sorted_list; setting sort_method then makes iv_sort
                // reverse the price list instead of the date list.
                SortByPrice(recyclerView);
                sort_method = "PRICE";
                tv_price.setTextColor(getResources().getColor(R.color.colorTextDark));
                tv_date.setTextColor(getResources().getColor(R.color.text_unclick));
            }
        });

        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortByDate(recyclerView);
                sort_method = "DATE";
                tv_price.setTextColor(getResources().getColor(R.color.text_unclick));
                tv_date.setTextColor(getResources().getColor(R.color.colorTextDark));
            }
        });

        iv_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reverses the active list in place, so pressing again restores the previous
                // order; reversing date_sorted_list also changes the starting order a later price
                // sort sees for equal prices.
                if (sort_method.equals("DATE")) {
                    Collections.reverse(date_sorted_list);
                    // A new adapter is built rather than notifying the old one, and adapter_in_use
                    // is updated so search keeps filtering the visible list.
                    adapter_in_use = new RecyclerViewAdapter(date_sorted_list, getContext());
                    recyclerView.setAdapter(adapter_in_use);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                }else{
                    Collections.reverse(price_sorted_list);
                    adapter_in_use = new RecyclerViewAdapter(price_sorted_list, getContext());
                    recyclerView.setAdapter(adapter_in_use);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                }
            }
        });

        //search filter
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                // Filters whichever adapter is current; returning false leaves SearchView's own
                // handling in place.
                adapter_in_use.getFilter().filter(query);
                return false;
            }
        });

        //Hide the header while the search view is open and show it again when it closes
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // INVISIBLE keeps the header's space, so the layout does not shift when the search
                // box opens.
                tv_date.setVisibility(View.INVISIBLE);
                tv_price.setVisibility(View.INVISIBLE);
                tv_slash.setVisibility(View.INVISIBLE);
                iv_sort.setVisibility(View.INVISIBLE);
                tv_title.setVisibility(View.INVISIBLE);
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                tv_date.setVisibility(View.VISIBLE);
                tv_price.setVisibility(View.VISIBLE);
                tv_slash.setVisibility(View.VISIBLE);
                iv_sort.setVisibility(View.VISIBLE);
                tv_title.setVisibility(View.VISIBLE);
                return false;
            }
        });


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment immediately instead of scheduling the pop.
                getFragmentManager().popBackStackImmediate();
            }
        });

        my_template_add = view.findViewById(R.id.my_template_add);
        // Hidden by default and shown only for non-pro users below, so pro users never see the ad
        // slot.
        my_template_add.setVisibility(View.GONE);

        if(!helperFunctions.isPro(getActivity())) {
            my_template_add.setVisibility(View.VISIBLE);
            adLoader = new AdLoader.Builder(getContext(), ADMOB_AD_UNIT_ID)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd ad) {
                            // Applies the ad only when the loader reports it has finished loading,
                            // then styles the template with the ad_background colour.
                            if (!adLoader.isLoading()) {
                                // The AdLoader is finished loading ads.
                                // Show the ad.
                                NativeTemplateStyle styles = new
                                        NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(getResources().getColor(R.color.ad_background))).build();
                                my_template_add.setStyles(styles);
                                my_template_add.setNativeAd(ad);
                            }
                        }
                    }).build();
            // Starts the request; the ad appears later through the listener above.
            adLoader.loadAd(new AdRequest.Builder().build());
        }


        return view;
    }


    /**
     * Sorts prices high to low by sorting the indices 0..n-1 by the float value of each
     * date_sorted_list price, then reversing them. Example: prices "3.5", "10", "1" give indices
     * [2, 0, 1] ascending, reversed to [1, 0, 2], so the list reads 10, 3.5, 1.
     */
    public void SortByPrice(final RecyclerView recyclerView){

        List<Integer> indices = new ArrayList<Integer>(mPrices.size());
        price_sorted_list.clear();
        price_sorted_list = new ArrayList<>();

        for (int i=0; i<mPrices.size(); ++i) indices.add(i);
        // Prices are parsed with Float.valueOf on every comparison; a non-numeric string throws
        // NumberFormatException and null throws NullPointerException.
        Collections.sort(indices, new Comparator<Integer>() {
            @Override
            public int compare(Integer i1, Integer i2) {
                return Float.valueOf(date_sorted_list.get(i1).mPrices).compareTo(Float.valueOf(date_sorted_list.get(i2).mPrices));
            }
        });
        // Collections.sort is stable, so equal prices keep their read order when ascending; the
        // reverse then flips that, leaving ties in the opposite of read order.
        Collections.reverse(indices);
        for (int j=0; j<mPrices.size(); ++j) price_sorted_list.add(date_sorted_list.get(indices.get(j)));

        adapter_in_use = new RecyclerViewAdapter(price_sorted_list, getContext());
        recyclerView.setAdapter(adapter_in_use);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

    }

    /**
     * No sorting happens here: date order is the read order already held in date_sorted_list, so
     * this only reattaches it.
     */
    public void SortByDate(final RecyclerView recyclerView){
        adapter_in_use = new RecyclerViewAdapter(date_sorted_list, getContext());
        recyclerView.setAdapter(adapter_in_use);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    /**
     * Zips the parallel lists by index into MyItem objects; every list must be at least as long as
     * IDs or get throws IndexOutOfBoundsException. The parameters shadow the fields of the same
     * names.
     */
    public List<MyItem> createList(List<Integer> IDs, List<String> mNames, List<String> mDates, List<String> mPrices, List<String> mTags) {
        List<MyItem> myItems = new ArrayList<>();
        for (int i = 0; i < IDs.size(); i++) {
            MyItem to_add = new MyItem(IDs.get(i), mNames.get(i), mDates.get(i), mPrices.get(i), mTags.get(i));
            myItems.add(to_add);
        }
        return myItems;
    }

    /**
     * Loads rows whose date column passes WithinRange against today for the given number of days,
     * starting from the cursor's last row, then shows them in date order.
     */
    public void getDataWithinRange(int days){

        clear();

        Date systemDate = Calendar.getInstance().getTime();
        // Locale.US keeps the yyyy-MM-dd digits ASCII whatever the device locale is.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(systemDate);

        Cursor res3 = ClientDatabaseHelper.GetInstance().getDataCursor();
        // An empty cursor fails moveToLast, leaving the lists empty and an empty adapter attached.
        if (res3.moveToLast()) {
            boolean data_in_range = false;

            // Columns read: 0 id, 2 date, 5 name, 9 price, 8 tag.
            String dateString = res3.getString(2);
            if (helperFunctions.WithinRange(days, today, dateString)){
                data_in_range = true;
                mIDs.add(res3.getInt(0));
                mDates.add(res3.getString(2));
                mNames.add(res3.getString(5));
                mPrices.add(res3.getString(9));
                mTags.add(res3.getString(8));
            }
            // Walk backwards and stop at the first row outside the range once matches were found
            while (res3.moveToPrevious()){
                if(helperFunctions.WithinRange(days, today, res3.getString(2))){
                    data_in_range = true;
                    mIDs.add(res3.getInt(0));
                    mDates.add(res3.getString(2));
                    mNames.add(res3.getString(5));
                    mPrices.add(res3.getString(9));
                    mTags.add(res3.getString(8));
                }
                else if (data_in_range){
                    break;
                }
            }
        }
        // Closed before the lists are used; the lists already hold the values read.
        res3.close();



        date_sorted_list = createList(mIDs, mNames, mDates, mPrices, mTags);

        adapter_in_use = new RecyclerViewAdapter(date_sorted_list, getContext());
        recyclerView.setAdapter(adapter_in_use);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Clicking tv_date runs SortByDate and resets sort_method to "DATE" and the header
        // colours, so a reload always ends in date order even after a price sort.
        tv_date.performClick();

    }



    //get data cycled by the billing date prescribed
    public void getDataWithinCycle(Activity activity){

        // Works like getDataWithinRange except rows are tested with ifInBillingCycle against
        // bounds taken from the saved due-date list.
        clear();

        boolean data_in_range = false;

        Cursor res3 = ClientDatabaseHelper.GetInstance().getDataCursor();

        //Find the boundaries of the current billing cycle
        dueDate_list = helperFunctions.getArrayList(dueDate_list_key, activity);
        userPreference_list = helperFunctions.getArrayList(userPreference_list_key, activity);
        // The cycle starts from the second-to-last saved due date passed through addDateString
        // with 1, and ends at the last one; with fewer than two saved dates get throws
        // IndexOutOfBoundsException.
        String cycleStartDate = helperFunctions.addDateString(dueDate_list.get(dueDate_list.size() - 2), 1);
        String todayBillDay = dueDate_list.get(dueDate_list.size() - 1);

        if (res3.moveToLast()) {

            String dateString = res3.getString(2);
            // Same column layout and stop rule as getDataWithinRange: once a row inside the cycle
            // is found, the first row outside it ends the walk.
            if (helperFunctions.ifInBillingCycle(dateString, cycleStartDate, todayBillDay)){
                data_in_range = true;
                mIDs.add(res3.getInt(0));
                mDates.add(res3.getString(2));
                mNames.add(res3.getString(5));
                mPrices.add(res3.getString(9));
                mTags.add(res3.getString(8));
            }
            // Walk backwards and stop at the first row outside the cycle once matches were found
            while (res3.moveToPrevious()){
                if(helperFunctions.ifInBillingCycle(res3.getString(2), cycleStartDate, todayBillDay)){
                    data_in_range = true;
                    mIDs.add(res3.getInt(0));
                    mDates.add(res3.getString(2));
                    mNames.add(res3.getString(5));
                    mPrices.add(res3.getString(9));
                    mTags.add(res3.getString(8));
                }
                else if (data_in_range){
                    break;
                }
            }
        }
        res3.close();

        date_sorted_list = createList(mIDs, mNames, mDates, mPrices, mTags);

        adapter_in_use = new RecyclerViewAdapter(date_sorted_list, getContext());
        recyclerView.setAdapter(adapter_in_use);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // As in getDataWithinRange, clicking tv_date resets to date order.
        tv_date.performClick();

    }


    @Override
    public void onResume() {
        super.onResume();
        // 0 marks cycle mode; any other value is the day count from the period menu, so the last
        // chosen period is reloaded with fresh data.
        if (num_date_to_show != 0){
            getDataWithinRange(num_date_to_show);
        }
        else{
            getDataWithinCycle(getActivity());
        }
        // Reapplies date order; the loaders already click it, so this only repeats the reset.
        tv_date.performClick();
        // Restores the period label to match the data just loaded.
        tv_period.setText(string_to_show);


        // setIconified(true) clears a non-empty query before collapsing, so the second call
        // collapses the search box even when text was left in it.
        searchView.setIconified(true);
        searchView.setIconified(true);
    }

}
