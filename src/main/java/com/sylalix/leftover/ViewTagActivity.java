/*
 * Lists receipts from the local database, filtered either by a tag passed in the launching intent
 * or, when no tag is given, by a liked flag, and limited to a window of days or to the current
 * billing cycle. getDataWithinRange and getDataWithinCycle clear the parallel field lists and
 * refill them from the cursor. They then build date_sorted_list, attach a new adapter and click
 * tv_date so the view returns to date order. SortByPrice derives price_sorted_list from
 * date_sorted_list, and the sort icon reverses whichever list sort_method names. num_date_to_show
 * records the chosen window so onResume can reload the same one, with 0 standing for the current
 * billing cycle.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ViewTagActivity extends AppCompatActivity {
    /**
     * Key passed to helperFunctions.getArrayList in getDataWithinCycle; the last two entries of
     * the list it returns bound the current cycle.
     */
    private String dueDate_list_key =  "Due Date List";
    private String userPreference_list_key =  "User Preference List";
    /**
     * Day count of the current window: Integer.MAX_VALUE for View All, 90, 180 or 365 for the
     * month options, and 0 for the current billing cycle; onResume branches on this value.
     */
    private int num_date_to_show;
    /**
     * Parallel lists: the same index in each of the five lists describes one receipt row; they are
     * only appended together in the load methods and emptied together in clear().
     */
    private List<String> mNames = new ArrayList<>();
    private List<String> mDates = new ArrayList<>();
    private List<String> mPrices = new ArrayList<>();
    private List<String> mTags = new ArrayList<>();
    private List<Integer> mIDs = new ArrayList<>();
    /**
     * Set only when the intent carries a "tag" extra; without one the liked filter is used, so
     * this stays empty.
     */
    private String search_tag = "";
    /**
     * True when the activity was opened without a "tag" extra; every load call passes it on to
     * choose liked filtering over tag filtering.
     */
    Boolean from_like;
    private HelperFunctions helperFunctions = new HelperFunctions();
    /**
     * Either "DATE" or "PRICE"; tells the sort icon which list to reverse.
     */
    private String sort_method = "DATE";
    TextView tv_period;
    RecyclerView recyclerView;
    /**
     * Built from the parallel lists and then reversed, so its order differs from mPrices;
     * SortByPrice indexes into this list for that reason.
     */
    private List<MyItem> date_sorted_list = new ArrayList<>();
    private List<MyItem> price_sorted_list = new ArrayList<>();
    private ArrayList<String> dueDate_list;
    private RecyclerViewAdapter adapter_in_use;
    TextView tv_date;
    public Activity mActivity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        helperFunctions.setTheme(ViewTagActivity.this);
        setContentView(R.layout.activity_view_tag);


        // The database helper must be initialized here, before the load calls below reach it
        // through GetInstance().
        ClientDatabaseHelper.Initialize(this);
        // Setting up views
        TextView tv_price = findViewById(R.id.tv_price);
        tv_date = findViewById(R.id.tv_date);
        TextView tv_slash = findViewById(R.id.tv_slash);
        TextView tv_title = findViewById(R.id.tv_title);
        ImageView iv_sort = findViewById(R.id.iv_sort);
        Button iv_back = findViewById(R.id.iv_back);
        tv_period = findViewById(R.id.tv_period);
        recyclerView = findViewById(R.id.recycler_View);
        recyclerView.setItemAnimator(null);
        // Receiving data from the intent
        Intent i = getIntent();
        // Both branches start at View All with an unbounded window; only the filter differs.
        if(i.hasExtra("tag")){
            search_tag = i.getStringExtra("tag");
            tv_title.setText("TAG: " + search_tag);
            from_like = false;
            tv_period.setText("View All");
            num_date_to_show =  Integer.MAX_VALUE;
            // tv_date has no click listener yet at this point, so the performClick at the end of
            // the load does nothing here; onResume runs after onCreate and loads again with the
            // listener in place.
            getDataWithinRange(Integer.MAX_VALUE,from_like);
        }else{
            from_like = true;
            tv_period.setText("View All");
            num_date_to_show = Integer.MAX_VALUE;
            getDataWithinRange(Integer.MAX_VALUE,from_like);
        }
        // Opens a full-screen focusable popup of range choices. The status bar is tinted with the
        // shadow colour while it is open, and each choice, cancel included, sets it back to white
        // before dismissing.
        tv_period.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Inflate the popup window
                LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = inflater.inflate(R.layout.range_popup, null);
                int width = LinearLayout.LayoutParams.MATCH_PARENT;
                int height = LinearLayout.LayoutParams.MATCH_PARENT;
                boolean focusable = true;
                final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
                popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                Window window = mActivity.getWindow();
                window.setStatusBarColor(mActivity.getResources().getColor(R.color.shadow));
                TextView tv_cancel = popupView.findViewById(R.id.tv_cancel);
                TextView tv_1_month = popupView.findViewById(R.id.tv_1_month);
                TextView tv_3_month = popupView.findViewById(R.id.tv_3_month);
                TextView tv_6_month = popupView.findViewById(R.id.tv_6_month);
                TextView tv_12_month = popupView.findViewById(R.id.tv_12_month);
                TextView tv_all = popupView.findViewById(R.id.tv_all);


                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        window.setStatusBarColor(mActivity.getResources().getColor(R.color.white));
                        popupWindow.dismiss();
                    }
                });
                // Loads the current billing cycle rather than a fixed number of days;
                // num_date_to_show is set to 0, the marker onResume uses to call
                // getDataWithinCycle again.
                tv_1_month.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        getDataWithinCycle(from_like);
                        window.setStatusBarColor(mActivity.getResources().getColor(R.color.white));
                        popupWindow.dismiss();
                        tv_period.setText("Current Cycle");
                        num_date_to_show = 0;
                    }
                });
                tv_3_month.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // 90 is a day count handed to WithinRange together with today's date as
                        // the end of the window.
                        getDataWithinRange(90,from_like);
                        window.setStatusBarColor(mActivity.getResources().getColor(R.color.white));
                        popupWindow.dismiss();
                        tv_period.setText("3 Months");
                        num_date_to_show = 90;
                    }
                });
                tv_6_month.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        getDataWithinRange(180,from_like);
                        window.setStatusBarColor(mActivity.getResources().getColor(R.color.white));
                        popupWindow.dismiss();
                        tv_period.setText("6 Months");
                        num_date_to_show = 180;
                    }
                });
                tv_12_month.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        getDataWithinRange(365,from_like);
                        window.setStatusBarColor(mActivity.getResources().getColor(R.color.white));
                        popupWindow.dismiss();
                        tv_period.setText("12 Months");
                        num_date_to_show = 365;
                    }
                });
                tv_all.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        getDataWithinRange(Integer.MAX_VALUE,from_like);
                        window.setStatusBarColor(mActivity.getResources().getColor(R.color.white));
                        popupWindow.dismiss();
                        tv_period.setText("View All");
                        num_date_to_show = Integer.MAX_VALUE;
                    }
                });

            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Rebuilds the price order from the current date_sorted_list, then highlights the price
        // header and dims the date header.
        tv_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortByPrice(recyclerView);
                sort_method = "PRICE";
                tv_price.setTextColor(getResources().getColor(R.color.colorTextDark));
                tv_date.setTextColor(getResources().getColor(R.color.text_unclick));
            }
        });
        // This is also the click that each load triggers, so after any reload the mode falls back
        // to DATE with the date header highlighted.
        tv_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortByDate(recyclerView);
                sort_method = "DATE";
                tv_price.setTextColor(getResources().getColor(R.color.text_unclick));
                tv_date.setTextColor(getResources().getColor(R.color.colorTextDark));
            }
        });
        // Reverses the chosen list in place, so repeated taps switch between the two orders. A
        // fresh adapter is attached each time because the list it shows was changed.
        iv_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sort_method.equals("DATE")){
                    Collections.reverse(date_sorted_list);

                    RecyclerViewAdapter adapter = new RecyclerViewAdapter(date_sorted_list, mActivity);
                    recyclerView.setAdapter(adapter);
                    adapter_in_use = adapter;
                    // set LayoutManager to RecyclerView
                    recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
                }else{
                    Collections.reverse(price_sorted_list);
                    RecyclerViewAdapter adapter = new RecyclerViewAdapter(price_sorted_list, mActivity);
                    recyclerView.setAdapter(adapter);
                    adapter_in_use = adapter;
                    // set LayoutManager to RecyclerView
                    recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
                }
            }
        });

    }
    /**
     * Sorts positions rather than items, then copies items in that order. Prices "5", "12", "3" at
     * positions 0, 1, 2 sort ascending to [2, 0, 1], reverse to [1, 0, 2], and give 12, 5, 3.
     * Collections.sort is stable, so after the reverse, equal prices appear opposite to their
     * date-list order.
     */
    public void SortByPrice(RecyclerView recyclerView){
        // create a list which will contain indices
        List<Integer> indices = new ArrayList<Integer>(mPrices.size());
        for (int i = 0; i < mPrices.size(); i++) {
            indices.add(i);
        }
        price_sorted_list.clear();
        price_sorted_list = new ArrayList<>();

        Collections.sort(indices, new Comparator<Integer>() {
            @Override
            public int compare(Integer i1, Integer i2) {
                // Prices are read from date_sorted_list, not mPrices, because the indices are
                // positions in date_sorted_list, whose order is reversed from mPrices; both lists
                // hold the same number of rows. A price string that Float cannot parse throws
                // NumberFormatException.
                Float p1 = Float.valueOf(date_sorted_list.get(i1).mPrices);
                Float p2 = Float.valueOf(date_sorted_list.get(i2).mPrices);
                // ascending sort
                return p1.compareTo(p2);
            }
        });
        // highest price first
        Collections.reverse(indices);
        for (int i = 0; i < mPrices.size(); i++) {
            price_sorted_list.add(date_sorted_list.get(indices.get(i)));
        }
        RecyclerViewAdapter adapter = new RecyclerViewAdapter(price_sorted_list, mActivity);
        recyclerView.setAdapter(adapter);
        adapter_in_use = adapter;
        // set LayoutManager to RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
    }
    /**
     * Does not sort anything: it reattaches date_sorted_list in whatever order it now holds, so a
     * reversal made with the sort icon is kept.
     */
    public void SortByDate(RecyclerView recyclerView){

        RecyclerViewAdapter adapter = new RecyclerViewAdapter(date_sorted_list, mActivity);
        recyclerView.setAdapter(adapter);
        adapter_in_use = adapter;
        // set LayoutManager to RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
    }


    /**
     * Combines the parallel lists index by index into MyItem objects; every list must be at least
     * as long as mIDs.
     */
    public List<MyItem> createList(List<Integer> mIDs, List<String> mNames, List<String> mDates, List<String> mPrices, List<String> mTags) {
        List<MyItem> listItems = new ArrayList<>();
        for (int i = 0; i < mIDs.size(); i++) {
            MyItem listItem = new MyItem(mIDs.get(i), mNames.get(i), mDates.get(i), mPrices.get(i), mTags.get(i));
            listItems.add(listItem);
        }
        return listItems;
    }

    /**
     * dateRange is a number of days. Today's date, formatted as yyyy-MM-dd, is the window end, and
     * WithinRange tests each row's date from column 2 against it.
     */
    public void getDataWithinRange(int dateRange,boolean from_like){

        // Emptied first so that repeated loads from the popup and onResume do not append the same
        // rows again.
        clear();
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String endDate = sdf.format(date);
        /* accessing local database */
        Cursor cursor = ClientDatabaseHelper.GetInstance().getDataCursor();
        if(from_like){
            // liked
            while (cursor.moveToNext()) {
                String item_date = cursor.getString(2);
                // if receipt is within allowed range
                if (helperFunctions.WithinRange(dateRange,endDate,item_date)) {
                    //check if the receipt is liked or not
                    if (cursor.getString(8).equals("1") ) {
                        mIDs.add(cursor.getInt(0));
                        mDates.add(cursor.getString(2));
                        mNames.add(cursor.getString(5));
                        mPrices.add(cursor.getString(9));
                        mTags.add(cursor.getString(8));
                    }
                }
            }
        }else{

            // not liked -- need to check tag
            while (cursor.moveToNext()) {
                String item_date = cursor.getString(2);
                // if receipt is within allowed range
                if (helperFunctions.WithinRange(dateRange,endDate,item_date)) {
                    //check if the receipt has the searched tag
                    if (cursor.getString(6).equals(search_tag)) {
                        mIDs.add(cursor.getInt(0));
                        mDates.add(cursor.getString(2));
                        mNames.add(cursor.getString(5));
                        mPrices.add(cursor.getString(9));
                        mTags.add(cursor.getString(8));
                    }
                }
            }
        }
        cursor.close();
        date_sorted_list = createList(mIDs, mNames, mDates, mPrices, mTags);
        // Reverses cursor order, so the last row read is shown first.
        Collections.reverse(date_sorted_list);

        RecyclerViewAdapter adapter = new RecyclerViewAdapter(date_sorted_list, mActivity);
        recyclerView.setAdapter(adapter);
        adapter_in_use = adapter;
        // set LayoutManager to RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        // Fires tv_date's listener, which resets sort_method to DATE and the header colours and
        // reattaches the same list.
        tv_date.performClick();
    }
    public void getDataWithinCycle(boolean from_like){

        clear();
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        /* accessing local database */
        Cursor cursor = ClientDatabaseHelper.GetInstance().getDataCursor();
        // The stored due-date list needs at least two entries, or get(size() - 2) throws.
        // cycle_start is the second-to-last due date passed through addDateString with 1, and
        // cycle_end is the last due date.
        dueDate_list = helperFunctions.getArrayList(dueDate_list_key,mActivity);
        String cycle_start = helperFunctions.addDateString(dueDate_list.get(dueDate_list.size()-2),1);
        String cycle_end = dueDate_list.get(dueDate_list.size()-1);
        if(from_like){
            // liked
            while (cursor.moveToNext()) {
                String item_date = cursor.getString(2);
                // if receipt is within the billing cycle
                if (helperFunctions.ifInBillingCycle(item_date,cycle_start,cycle_end)) {
                    //check if the receipt is liked or not
                    if (cursor.getString(8).equals("1") ) {
                        mIDs.add(cursor.getInt(0));
                        mDates.add(cursor.getString(2));
                        mNames.add(cursor.getString(5));
                        mPrices.add(cursor.getString(9));
                        mTags.add(cursor.getString(8));
                    }
                }
            }
        }else{

            // not liked -- need to check tag
            while (cursor.moveToNext()) {
                String item_date = cursor.getString(2);
                // if receipt is within the billing cycle
                if (helperFunctions.ifInBillingCycle(item_date,cycle_start,cycle_end)) {
                    //check if the receipt has the searched tag
                    if (cursor.getString(6).equals(search_tag)) {
                        mIDs.add(cursor.getInt(0));
                        mDates.add(cursor.getString(2));
                        mNames.add(cursor.getString(5));
                        mPrices.add(cursor.getString(9));
                        mTags.add(cursor.getString(8));
                    }
                }
            }
        }
        cursor.close();
        date_sorted_list = createList(mIDs, mNames, mDates, mPrices, mTags);
        Collections.reverse(date_sorted_list);

        RecyclerViewAdapter adapter = new RecyclerViewAdapter(date_sorted_list, mActivity);
        recyclerView.setAdapter(adapter);
        adapter_in_use = adapter;
        // set LayoutManager to RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        tv_date.performClick();
    }

    /**
     * Empties the parallel lists and both sorted lists. The load methods then assign a new
     * date_sorted_list, and SortByPrice assigns a new price_sorted_list.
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
    /**
     * Reloads every time the activity returns to the foreground, using the window stored in
     * num_date_to_show. Because this also runs right after onCreate, the first display is loaded
     * twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(num_date_to_show != 0){
            getDataWithinRange(num_date_to_show,from_like);
        }else{
            getDataWithinCycle(from_like);
        }
        // The load methods already click tv_date, so this second click repeats the same reset to
        // date order.
        tv_date.performClick();
    }
}
