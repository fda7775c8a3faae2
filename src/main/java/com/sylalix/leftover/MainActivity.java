/*
 * Runs the main screen: a ViewPager whose positions 0 to 3 are tied to four bottom icons, tinted
 * to follow swipes and taps, plus an add button that opens AddActivity with a shared-element
 * transition. On creation and on each resume, CheckUpdate steps one day at a time from the stored
 * last-update date up to today. For each day it extends the due-date and income lists once a due
 * date is passed, and inserts repeat transactions into ClientDatabaseHelper; it then refreshes the
 * home-screen widget. Creation also resets the home animation list, loads saved lists through
 * HelperFunctions, schedules a periodic notification job and builds the rating dialog. For non-pro
 * users it loads a native ad into a timed full-screen popup, and the ten-minute ad gap is kept in
 * default shared preferences. RatingRequest has to run before showAd or showAdIfNeeded, since both
 * read ratingDialog.
 */
package com.sylalix.leftover;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Extends AppCompatActivity so getSupportFragmentManager can feed the pager adapter. The instance,
 * also held as mActivity, is the Context handed to every HelperFunctions storage call below.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request code attached to the ACCESS_WIFI_STATE request in getWifiStateAccess; Android
     * returns it with the permission result so that request can be told apart.
     */
    private static final int WIFI_STATE_REQ_CODE = 1024;

    /**
     * Filled once in onCreate from the lists saved under category_list_key and tag_list_key;
     * onResume does not reload them.
     */
    ArrayList<String> category_list, tag_list;
    private ArrayList<String> goal_list;
    /**
     * Loaded through getItemArrayList, which returns typed MyOneClickItem entries rather than
     * plain strings.
     */
    ArrayList<MyOneClickItem> oneclick_list;

    private ImageView iv_history;
    /**
     * Overlay view handed to animHelper by playOneClickAddAnimation; it is looked up near the end
     * of onCreate, so the animation depends on that lookup having run.
     */
    private TextView iv_one_click_anim;

    /**
     * Public and static, so code outside this class can change pages through it; each onCreate
     * overwrites it with the newest instance's pager.
     */
    public static ViewPager viewPager;
    private FragmentManager mFragmentManager;
    private FirebaseAnalytics mFirebaseAnalytics;

    private static final String TAG="MainActivity";
    private Activity mActivity;

    /**
     * Built in RatingRequest; showAd and showAdIfNeeded call isShowing on it, so it must be
     * assigned before either of them runs.
     */
    private RatingDialog ratingDialog;
    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * Read from the admob_app_id string resource in onCreate.
     */
    private String ADMOB_APP_ID;
    /**
     * Replaced on every AdPopup call; the load listener queries isLoading on this field, so it
     * always refers to the most recently built loader.
     */
    private AdLoader adLoader_full_screen;

    /**
     * Fixed id that Notify looks for among pending jobs before scheduling, so a job already
     * pending under this id is not scheduled again.
     */
    private static final int NOTIFICATION_JOB_ID = 0;

    /**
     * 15 * 60 * 1000 = 900,000 ms, the period given to the notification job in Notify.
     */
    private static final long QUARTER_HOUR_INTERVAL = 15 * 60 * 1000;
    private static final long ONE_HOUR_INTERVAL = 60 * 60 * 1000;

    /**
     * Stateless helper instances used for list storage, dates, theme and colour blending (helper)
     * and for the one-click animation (animHelper).
     */
    private HelperFunctions helper = new HelperFunctions();
    private AnimationHelperFunctions animHelper = new AnimationHelperFunctions();

    /**
     * Keys under which HelperFunctions stores each list; a list saved under one spelling cannot be
     * read back under another.
     */
    private String category_list_key = "Category List";
    private String goal_list_key = "Goal List";
    private String home_animation_list_key = "Home Animation List";

    private String oneclick_list_key = "One Click List";
    private String tag_list_key = "Tag List";

    /**
     * Replaces the default back action: instead of finishing, it starts the home screen in a new
     * task, so this activity stays in the background and reopening the app usually resumes it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Order matters here: the theme is set before setContentView inflates views, the database is
     * initialised before CheckUpdate inserts into it, and RatingRequest assigns ratingDialog
     * before showAd reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mActivity=this;
        // A theme only affects views inflated after it is applied, so this call must stay ahead of
        // setContentView.
        helper.setTheme(this);
        setContentView(R.layout.activity_main);


        ADMOB_APP_ID = getResources().getString(R.string.admob_app_id);
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });


        // Initialize must come before any GetInstance call, including the inserts made by
        // CheckUpdate below; getReadableDatabase opens the database now rather than at the first
        // insert.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        ClientDatabaseHelper.Initialize(this);
        ClientDatabaseHelper.GetInstance().getReadableDatabase();

        iv_history =  findViewById(R.id.iv_history);
        ImageView iv_home =  findViewById(R.id.iv_home);
        ImageView iv_analytics =  findViewById(R.id.iv_analytics);
        ImageView iv_setting =  findViewById(R.id.iv_setting);
        ImageView iv_add =  findViewById(R.id.iv_add);
        helper.Initialize_App(this);

        // Reset home animation list

        ArrayList<String> reset_animation_list = new ArrayList<>();
        // Stores five identical entries under the home animation key on every creation, so the
        // list under that key starts from the same values each time the activity is created.
        reset_animation_list.add("000");
        reset_animation_list.add("000");
        reset_animation_list.add("000");
        reset_animation_list.add("000");
        reset_animation_list.add("000");
        helper.saveArrayList(reset_animation_list,home_animation_list_key,this);


        // Load goal and category list
        goal_list = helper.getArrayList(goal_list_key,this);

        category_list = helper.getArrayList(category_list_key,this);
        tag_list = helper.getArrayList(tag_list_key,this);
        // Loads the stored lists once; they are not refreshed by onResume.
        oneclick_list = helper.getItemArrayList(oneclick_list_key,this);


        // Asks for ACCESS_WIFI_STATE only when the check reports it as not yet granted.
        if (! checkWifiStateAccess()){
            getWifiStateAccess();
        }

        viewPager = findViewById(R.id.view_pager);
        mFragmentManager = getSupportFragmentManager();

        ViewPagerAdapter adapter = new ViewPagerAdapter(mFragmentManager);
        viewPager.setAdapter(adapter);
        // With a limit of 3, pages up to three positions away from the current one stay created,
        // so positions 0 to 3 are all kept alive whichever one is shown.
        viewPager.setOffscreenPageLimit(3);
        // Keeps the icon tints in step with the pager while it is dragged and when a page settles.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Both colours are read once, when the listener is created, and reused on every
            // callback.
            private Integer colorOnclick = getResources().getColor(R.color.navigation_onclick);
            private Integer colorUnclick = getResources().getColor(R.color.navigation_unclick);

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // position is the page at the left edge and positionOffset the fraction (0 to 1)
                // scrolled toward the next one. At position 1 with offset 0.25, colorTransition
                // blends history from the selected toward the unselected colour and analytics the
                // other way, both with fraction 0.25.
                switch (position){
                    case 0:
                        // An offset of exactly 0 means the page is settled, so all four tints are
                        // set outright instead of blended.
                        if (positionOffset==0){
                            iv_home.setImageTintList(ColorStateList.valueOf(colorOnclick));
                            iv_history.setImageTintList(ColorStateList.valueOf(colorUnclick));
                            iv_analytics.setImageTintList(ColorStateList.valueOf(colorUnclick));
                            iv_setting.setImageTintList(ColorStateList.valueOf(colorUnclick));
                        }else{
                            iv_home.setImageTintList(ColorStateList.valueOf(helper.colorTransition(colorOnclick, colorUnclick, positionOffset)));
                            iv_history.setImageTintList(ColorStateList.valueOf(helper.colorTransition(colorUnclick, colorOnclick, positionOffset)));
                        }
                        break;
                    case 1:
                        if (positionOffset==0){
                            iv_home.setImageTintList(ColorStateList.valueOf(colorUnclick));
                            iv_history.setImageTintList(ColorStateList.valueOf(colorOnclick));
                            iv_analytics.setImageTintList(ColorStateList.valueOf(colorUnclick));
                            iv_setting.setImageTintList(ColorStateList.valueOf(colorUnclick));
                        }else{
                            iv_history.setImageTintList(ColorStateList.valueOf(helper.colorTransition(colorOnclick, colorUnclick, positionOffset)));
                            iv_analytics.setImageTintList(ColorStateList.valueOf(helper.colorTransition(colorUnclick, colorOnclick, positionOffset)));
                        }
                        break;
                    case 2:
                        if (positionOffset==0){
                            iv_home.setImageTintList(ColorStateList.valueOf(colorUnclick));
                            iv_history.setImageTintList(ColorStateList.valueOf(colorUnclick));
                            iv_analytics.setImageTintList(ColorStateList.valueOf(colorOnclick));
                            iv_setting.setImageTintList(ColorStateList.valueOf(colorUnclick));
                        }else{
                            iv_analytics.setImageTintList(ColorStateList.valueOf(helper.colorTransition(colorOnclick, colorUnclick, positionOffset)));
                            iv_setting.setImageTintList(ColorStateList.valueOf(helper.colorTransition(colorUnclick, colorOnclick, positionOffset)));
                        }
                        break;
                    // Position 3 has no blending branch because no handled position follows it to
                    // scroll toward.
                    case 3:
                        if (positionOffset==0){
                            iv_home.setImageTintList(ColorStateList.valueOf(colorUnclick));
                            iv_history.setImageTintList(ColorStateList.valueOf(colorUnclick));
                            iv_analytics.setImageTintList(ColorStateList.valueOf(colorUnclick));
                            iv_setting.setImageTintList(ColorStateList.valueOf(colorOnclick));
                        }
                        break;
                    default:

                }

            }

            @Override
            public void onPageSelected(int position) {
                // Sets all four tints outright for the selected page, so the icons end up correct
                // even when the page changes without a drag.
                switch (position){
                    case 0:
                        iv_home.setImageTintList(ColorStateList.valueOf(colorOnclick));
                        iv_history.setImageTintList(ColorStateList.valueOf(colorUnclick));
                        iv_analytics.setImageTintList(ColorStateList.valueOf(colorUnclick));
                        iv_setting.setImageTintList(ColorStateList.valueOf(colorUnclick));
                        break;
                    case 1:
                        iv_home.setImageTintList(ColorStateList.valueOf(colorUnclick));
                        iv_history.setImageTintList(ColorStateList.valueOf(colorOnclick));
                        iv_analytics.setImageTintList(ColorStateList.valueOf(colorUnclick));
                        iv_setting.setImageTintList(ColorStateList.valueOf(colorUnclick));
                        break;
                    case 2:
                        iv_home.setImageTintList(ColorStateList.valueOf(colorUnclick));
                        iv_history.setImageTintList(ColorStateList.valueOf(colorUnclick));
                        iv_analytics.setImageTintList(ColorStateList.valueOf(colorOnclick));
                        iv_setting.setImageTintList(ColorStateList.valueOf(colorUnclick));
                        break;
                    case 3:
                        iv_home.setImageTintList(ColorStateList.valueOf(colorUnclick));
                        iv_history.setImageTintList(ColorStateList.valueOf(colorUnclick));
                        iv_analytics.setImageTintList(ColorStateList.valueOf(colorUnclick));
                        iv_setting.setImageTintList(ColorStateList.valueOf(colorOnclick));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Each icon sets the tints at once and jumps straight to its page; passing false skips the
        // smooth scroll, so the pages in between are not animated.
        iv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_home.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.navigation_onclick)));
                iv_history.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.navigation_unclick)));
                iv_analytics.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.navigation_unclick)));
                iv_setting.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.navigation_unclick)));
                viewPager.setCurrentItem(0, false);
            }
        });

        iv_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_home.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.navigation_unclick)));
                iv_history.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.navigation_onclick)));
                iv_analytics.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.navigation_unclick)));
                iv_setting.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.navigation_unclick)));
                viewPager.setCurrentItem(1, false);
            }
        });

        iv_analytics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_home.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.navigation_unclick)));
                iv_history.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.navigation_unclick)));
                iv_analytics.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.navigation_onclick)));
                iv_setting.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.navigation_unclick)));
                viewPager.setCurrentItem(2, false);
            }
        });

        iv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_home.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.navigation_unclick)));
                iv_history.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.navigation_unclick)));
                iv_analytics.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.navigation_unclick)));
                iv_setting.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.navigation_onclick)));
                viewPager.setCurrentItem(3, false);
            }
        });

        // Opens AddActivity with a scene transition that pairs the clicked view and, when they
        // exist, the system bar backgrounds, so the bars take part in the transition.
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, AddActivity.class);
                View statusBar = findViewById(android.R.id.statusBarBackground);
                View navigationBar = findViewById(android.R.id.navigationBarBackground);

                List<Pair<View, String>> pairs = new ArrayList<>();
                // The bar background views may not exist in this window, so each one is added only
                // when found.
                if (statusBar != null) {
                    pairs.add(Pair.create(statusBar, Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
                }
                if (navigationBar != null) {
                    pairs.add(Pair.create(navigationBar, Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME));
                }
                // The clicked view is paired under its own transition name, so the receiving
                // screen needs a view with the same name for the shared element to animate.
                pairs.add(Pair.create(view, view.getTransitionName()));

                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MainActivity.this, pairs.toArray(new Pair[pairs.size()]));
                MainActivity.this.startActivity(intent,options.toBundle());
            }
        });

        // hasExtra is checked first so equals is never called on a missing extra; a value of
        // "History" selects page 1 through the icon's own click handler.
        if (getIntent().hasExtra("Fragment") && getIntent().getStringExtra("Fragment").equals("History")){
            iv_history.performClick();
        }

        iv_one_click_anim = findViewById(R.id.iv_one_click_anim);


        // Also runs from onResume, which follows onCreate, so at launch the second call finds
        // today's date already stored and skips the backfill.
        CheckUpdate();

        View layout = findViewById( android.R.id.content );

        // RatingRequest must precede showAd, because showAd reads ratingDialog.isShowing().
        RatingRequest();
        Notify();
        showAd(findViewById(android.R.id.content));
        // The "Need Verify" preference defaults to true when unset; in that case a BillingManager
        // is created after a 10,000 ms delay. The object is not kept, so only the work of its
        // constructor runs here.
        Boolean if_need_verify = PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("Need Verify", true);
        if (if_need_verify){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() { BillingManager billingManager = new BillingManager(mActivity);
                }
            }, 10000);
        }


     }

    /**
     * Forwards the given rectangle and colour to animHelper together with the overlay view and the
     * history icon.
     */
    public void playOneClickAddAnimation(int x,int y,int width,int height,int backgroundColor){
        animHelper.AnimationOneClickAdd(x,y,width,height,backgroundColor,this, iv_one_click_anim,iv_history); }

    /**
     * True only when ACCESS_WIFI_STATE is reported as granted.
     */
    private boolean checkWifiStateAccess() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_WIFI_STATE)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void getWifiStateAccess() {
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_WIFI_STATE},
                WIFI_STATE_REQ_CODE);
    }

    /**
     * Catches up on days missed while the app was in the background, refreshes the widget, and
     * asks the pager to re-query its adapter so the pages can update.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CheckUpdate();
        updateWidget1();
        viewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Brings the stored data up to today. It reads the last processed date, then steps forward one
     * day at a time until it reaches today, and for each day it extends the billing lists when a
     * due date is passed and adds repeat transactions. Example: if the stored date is three days
     * before today, the loop runs three times, handling the three following days, the last of
     * which is today.
     */
    public void CheckUpdate(){
        final Date c = Calendar.getInstance().getTime();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String current_date = df.format(c);

        // get(0) requires the list under "Last Update Time" to hold at least one entry; an empty
        // list throws here.
        ArrayList<String> Last_update_time = helper.getArrayList( "Last Update Time", mActivity);
        String last_updated_date = Last_update_time.get(0);


        // Nothing is done when today is already stored. An empty stored date skips the backfill
        // and just records today.
        if (!last_updated_date.equals(current_date)) {
            // Check if user has updated before
            if (!last_updated_date.equals("")){
                // case: there has been an update and the gap data need to be filled
                while (!last_updated_date.equals(current_date)){

                    // The loop otherwise ends only when the two strings are equal. This break
                    // stops it when dateStringCompare returns 1 for the stored date against today,
                    // a case where stepping forward would never reach equality.
                    if(helper.dateStringCompare(last_updated_date, current_date) == 1){
                        break;}

                    Calendar calendar = Calendar.getInstance();

                    // If parsing fails the error is only logged, and the calendar keeps its
                    // current time before the one-day step.
                    try {
                        calendar.setTime(df.parse(last_updated_date));
                    } catch (Exception e) {
                        Log.e("DIDN'T WORK", "exception UPDATE");
                    }
                    calendar.add(Calendar.DATE, 1);

                    last_updated_date = df.format(calendar.getTime());

                    // The lists are re-read on every pass because a pass may append to and save
                    // the due-date and income lists, and the next day must see the new last due
                    // date.
                    ArrayList<String> billing_cycle_list = helper.getArrayList( "User Preference List", mActivity);
                    ArrayList<String> income_list = helper.getArrayList( "Goal List", mActivity);
                    ArrayList<String> total_income_list = helper.getArrayList( "Monthly Income List", mActivity);
                    ArrayList<String> due_date_list = helper.getArrayList( "Due Date List", mActivity);
                    String billing_cycle = billing_cycle_list.get(0);
                    // The last element of the due-date list is the most recent due date; the list
                    // must not be empty.
                    String last_due_date = due_date_list.get(due_date_list.size()-1);

                    // When the processed day compares as 1 against the last due date, one next
                    // billing date is appended. The first goal entry is copied into the monthly
                    // income list at the same time, so the two lists grow together, one entry per
                    // passed due date.
                    if (helper.dateStringCompare(last_updated_date, last_due_date) == 1) {
                        due_date_list.add(helper.nextBillingDate(billing_cycle, last_due_date));
                        helper.saveArrayList(due_date_list, "Due Date List", mActivity);
                        total_income_list.add(income_list.get(0));
                        helper.saveArrayList(total_income_list, "Monthly Income List", mActivity);
                    }

                    // Repeat transactions are added for each stepped day, including today on the
                    // final pass, but not for the originally stored date.
                    AddRepeatTransaction(mActivity, last_updated_date);

                }

            }
            // Today is saved whether the loop reached today or hit the break, so the next call
            // starts from here.
            ArrayList<String> save_date = new ArrayList<>();
            save_date.add(current_date);
            helper.saveArrayList( save_date, "Last Update Time", mActivity);

        }

        // The widget is refreshed on every call, including when nothing was backfilled.
        updateWidget1();

    }

    /**
     * Dispatches each stored repeat item by exact match on its mode string; an item whose mode
     * matches none of the three strings adds nothing.
     */
    private void AddRepeatTransaction(Context mActivity, String date){

        ArrayList<MyRepeatItem> list = helper.getRepeatItems(mActivity);

        for (int i = 0; i < list.size(); i++){
            if (list.get(i).mMode.equals("Every Month")){
                AddMonthlyRepeatTransaction(list.get(i), date);
            }
            if (list.get(i).mMode.equals("Every Week")){
                AddWeeklyRepeatTransaction(list.get(i), date);
            }
            if (list.get(i).mMode.equals("Every Day")){
                AddDailyRepeatTransaction(list.get(i), date);
            }

        }
    }

    /**
     * Adds the item for every day that IfDateBetween places within its from/to range; any parsing
     * error is logged and nothing is inserted.
     */
    private void AddDailyRepeatTransaction(MyRepeatItem item, String date) {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        boolean inRange = false;

        try {
            SimpleDateFormat myFormat1 = new SimpleDateFormat("yyyy/MM/dd",  Locale.US);
             // The item's bounds use "yyyy/MM/dd" while the processed day uses "yyyy-MM-dd", so
             // each is parsed with its own format.
             inRange = helper.IfDateBetween(myFormat1.parse(item.mFrom), myFormat1.parse(item.mTo),myFormat.parse(date));

            if (inRange){
                ClientDatabaseHelper.GetInstance().insertData(item.mCategory, date, item.mLocation, "", item.mName, item.mTag, "", "0", item.mPrice);

            }

        } catch (Exception e) {
            Log.e("DIDN'T WORK", "exception " + e);
        }



    }

    /**
     * Inserts the item only when the day is a Monday and falls within its from/to range; a range
     * with no Monday adds nothing.
     */
    private void AddWeeklyRepeatTransaction(MyRepeatItem item, String date){

        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        //Extract day from date
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(myFormat.parse(date));
        } catch (Exception e) {
            Log.e("DIDN'T WORK", "exception AddMonthlyRepeatTransaction");
        }

        // Calendar.DAY_OF_WEEK yields constants such as Calendar.MONDAY, which the check below
        // compares against.
        int day_of_week = calendar.get(Calendar.DAY_OF_WEEK);

        boolean inRange = false;
        try {
            SimpleDateFormat myFormat1 = new SimpleDateFormat("yyyy/MM/dd",  Locale.US);
            // If either bound fails to parse, inRange stays false and nothing is inserted.
            inRange = helper.IfDateBetween(myFormat1.parse(item.mFrom), myFormat1.parse(item.mTo),myFormat.parse(date));
        } catch (Exception e) {
            Log.e("DIDN'T WORK", "exception " + e);
        }

        if (day_of_week==Calendar.MONDAY && inRange){
            ClientDatabaseHelper.GetInstance().insertData(item.mCategory, date, item.mLocation, "", item.mName, item.mTag, "", "0", item.mPrice);
        }

    }

    /**
     * Inserts the item only on the first day of a month inside its from/to range, so a range
     * within one month that excludes day 1 adds nothing.
     */
    private void AddMonthlyRepeatTransaction(MyRepeatItem item, String date){

        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd",  Locale.US);
        //Extract day from date
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(myFormat.parse(date));
        } catch (Exception e) {
            Log.e("DIDN'T WORK", "exception AddMonthlyRepeatTransaction");
        }

        // DAY_OF_MONTH runs from 1, so the check below fires once per calendar month.
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        boolean inRange = false;
        try {
            SimpleDateFormat myFormat1 = new SimpleDateFormat("yyyy/MM/dd",  Locale.US);
            inRange = helper.IfDateBetween(myFormat1.parse(item.mFrom), myFormat1.parse(item.mTo),myFormat.parse(date));
        } catch (Exception e) {
            Log.e("DIDN'T WORK", "exception " + e);
        }

        // Only on the first day of the month
        if (day == 1 && inRange){
            ClientDatabaseHelper.GetInstance().insertData(item.mCategory, date, item.mLocation, "", item.mName, item.mTag, "", "0", item.mPrice);
        }

    }

    /**
     * Shows the new-feature popup once per app version. The versionName is compared with the
     * "Tutorial Version" preference (default "0"). On a mismatch the current version is stored
     * first, so the popup is not queued again on later calls.
     */
    public void DoTutorialIfNeeded(){
        String verName = "";
        try {
            verName = mActivity.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String currentTutVer = verName;
        String shownTutVer = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("Tutorial Version", "0");

        if (!currentTutVer.equals(shownTutVer)){
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mActivity).edit();
            editor.putString("Tutorial Version", currentTutVer);
            editor.apply();
            // Showing a popup needs an attached window, so the call is posted to the content view
            // and runs once that view's message queue reaches it.
            findViewById(android.R.id.content).post(new Runnable() {

                @Override
                public void run() {

                    Log.e("NEW FEATURE", "get called");
                    NewFeaturePopup( findViewById(android.R.id.content).getRootView(), mActivity);
                }
            });

        }
    }

    /**
     * Shows an ad only to non-pro users, when more than 1000*60*10 = 600,000 ms (ten minutes) have
     * passed since "Last Ad" and the rating dialog is not showing. With no stored "Last Ad", the
     * default is the current time, so diff is about 0 and no ad is shown.
     */
    public void showAdIfNeeded(View view){
        long last_ad = PreferenceManager.getDefaultSharedPreferences(mActivity).getLong("Last Ad", System.currentTimeMillis());
        long diff = System.currentTimeMillis() - last_ad;
        if (! helper.isPro(mActivity)){
            if (diff > 1000*60*10 && ! ratingDialog.isShowing()){
                AdPopup(view);
                Log.e("AD", "MEET");
            }
        }

    }

    /**
     * Same checks as showAdIfNeeded but without the ten-minute gap; onCreate uses it so a popup is
     * attempted on every creation.
     */
    public void showAd(View view){
        if (! helper.isPro(mActivity) && ! ratingDialog.isShowing()){
            AdPopup(view);
            Log.e("showAd AD", "MEET");
        }
    }

    /**
     * Builds a full-screen popup with skip and upgrade actions but does not show it until a native
     * ad arrives, so a failed load never displays an empty popup.
     */
    public void AdPopup(View view){

        LayoutInflater inflater = (LayoutInflater) mActivity
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.ad_popup, null);

        // Passing true makes the popup focusable; it takes window focus while shown and gives it
        // back when dismissed, which triggers onWindowFocusChanged.
        final PopupWindow popupWindow = new PopupWindow(
                popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);


        Button skip = (Button) popupView.findViewById(R.id.skip);
        TextView time_remain = (TextView) popupView.findViewById(R.id.timer);
        TextView action = (TextView) popupView.findViewById(R.id.action);

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

            }
        });
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                Intent intent = new Intent(mActivity, UpgradeActivity.class);
                startActivity(intent);

            }
        });

        // The three analytics events record, in order, a request started, an ad loaded and the
        // popup shown.
        final Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent("ad_popup", params);

        adLoader_full_screen = new AdLoader.Builder(mActivity, ADMOB_AD_UNIT_ID)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        // Works only when the loader reports it is no longer loading.
                        if (adLoader_full_screen.isLoading()) { }else{
                            mFirebaseAnalytics.logEvent("ad_loaded", params);
                            // "Last Ad" is stamped when the ad loads, and that stamp is the
                            // reference for showAdIfNeeded's ten-minute gap.
                            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                            editor.putLong("Last Ad", System.currentTimeMillis());
                            editor.apply();

                            // Showing is posted to the anchor view, so it runs from that view's
                            // message queue after the template is filled below.
                            view.post(new Runnable() {
                                @Override
                                public void run() {
                                    mFirebaseAnalytics.logEvent("ad_displayed", params);
                                    popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                                }
                            });


                            NativeTemplateStyle styles = new
                                    NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(ContextCompat.getColor(mActivity, R.color.ad_background))).build();

                            TemplateView template =(TemplateView) popupView.findViewById(R.id.my_template);
                            template.setVisibility(View.VISIBLE);
                            template.setStyles(styles);
                            template.setNativeAd(ad);


                            // Counts down 8000 ms in 100 ms ticks, showing whole seconds. At 5400
                            // ms left the label reads "5 s", and 5.4 < 5.5 makes skip visible,
                            // about 2.5 s after the start. onFinish closes the popup at zero.
                            CountDownTimer timer = new CountDownTimer(8000, 100) {
                                public void onTick(long millisUntilFinished) {
                                    time_remain.setText( String.valueOf(millisUntilFinished / 1000) + " s");

                                    if ((millisUntilFinished/1000.0) < 5.5) {
                                        skip.setVisibility(View.VISIBLE);
                                    }

                                }

                                public void onFinish() {
                                    popupWindow.dismiss();
                                }

                            }.start();
                        }

                    }
                })
                .build();

        // Starts the request; everything that shows the popup happens in the load listener above.
        adLoader_full_screen.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the popup at once and darkens the status bar to the shadow colour. Both buttons
     * dismiss it and set the status bar to white, and the action button also opens
     * RationalReportActivity.
     */
    public void NewFeaturePopup(View view, Activity activity){

        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.new_feature_popup, null);

        final PopupWindow popupWindow = new PopupWindow(
                popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        // Unlike AdPopup, this popup is shown immediately, so the anchor view must already be
        // attached, which the posting in DoTutorialIfNeeded arranges.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);





        final Window window = activity.getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.shadow));


        final TextView save_button = (TextView) popupView.findViewById(R.id.tv_save);
        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                window.setStatusBarColor(getResources().getColor(R.color.white));

            }
        });

        final TextView rational_button = (TextView) popupView.findViewById(R.id.action);
        rational_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                window.setStatusBarColor(getResources().getColor(R.color.white));
                Intent intent = new Intent(mActivity, RationalReportActivity.class);
                startActivity(intent);

            }
        });

    }

    /**
     * Builds and shows the rating dialog; ratingDialog is assigned here, and the ad methods depend
     * on it.
     */
    public void RatingRequest(){



        // session and threshold are values passed to the rating library; the form listener handles
        // feedback submitted from within the dialog.
        ratingDialog =  new RatingDialog.Builder(this)
                .icon(getDrawable(R.drawable.rate))
                .session(5)
                .threshold(4)
                .title("Like Leftover?\n Rate us to help make our app even more awesome!")
                .titleTextColor(R.color.colorTextDark)
                .positiveButtonText("Not Now")
                .positiveButtonTextColor(R.color.colorTextNum)
                .formTitle("Submit Feedback")
                .formHint("Tell us where we can improve")
                .formSubmitText("Submit")
                .formCancelText("Cancel")
                .playstoreUrl("http://play.google.com/store/apps/details?id=" + mActivity.getPackageName())
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        // The ACTION_SENDTO "mailto:" selector limits the chooser to email apps,
                        // while the ACTION_SEND intent carries the recipient, subject and feedback
                        // text.
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"} );
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "feedback");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, feedback);
                        Intent emailIntent2 = new Intent(Intent.ACTION_SENDTO);
                        emailIntent2.setData(Uri.parse("mailto:"));
                        emailIntent.setSelector(( emailIntent2 ));
                        startActivity(Intent.createChooser(emailIntent, "Chooser Title"));

                    }
                }).build();
                // show is called on every creation; what the dialog displays then depends on the
                // builder settings above.
                ratingDialog.show();


    }

    /**
     * Schedules the periodic notification job when the "Notify" preference is the string "true",
     * which is also the default when unset.
     */
    public void Notify(){
        String set_notify = PreferenceManager.getDefaultSharedPreferences(mActivity).getString("Notify", "true");

        if (set_notify.equals("true")){

            JobScheduler mJobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            boolean hasBeenScheduled=false ;
            // Looks through pending jobs for NOTIFICATION_JOB_ID so a job already scheduled is not
            // scheduled again.
            for ( JobInfo jobInfo : mJobScheduler.getAllPendingJobs() ) {
                if ( jobInfo.getId() == NOTIFICATION_JOB_ID ) {
                    hasBeenScheduled=true ;
                    break ;
                }
            }

            if(hasBeenScheduled==false) {
                ComponentName mServiceComponent = new ComponentName(mActivity, NotificationJobService.class);
                // The job runs every 900,000 ms on any network, charging or not and idle or not,
                // and setPersisted keeps it across reboots.
                JobInfo myJobInfo = new JobInfo.Builder(NOTIFICATION_JOB_ID, mServiceComponent)
                        .setRequiresCharging(false)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setRequiresDeviceIdle(false)
                        .setPersisted(true)
                        .setPeriodic(QUARTER_HOUR_INTERVAL)
                        .build();

                // The result is only logged; a failure is not retried until Notify runs again on
                // the next creation.
                int resultCode = mJobScheduler.schedule(myJobInfo);
                if (resultCode == JobScheduler.RESULT_SUCCESS) {
                    Log.d(TAG, "Job scheduled");
                } else {
                    Log.d(TAG, "Job scheduling failed");
                }
            }


        }
    }

    /**
     * Refreshes every placed instance of AppWidget by calling onUpdate directly on a new AppWidget
     * object with all current widget ids; with no widgets placed, the id array is empty.
     */
    public void updateWidget1() {
        ComponentName widget = new ComponentName(getApplication(), AppWidget.class);
        int[] appWidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(widget);
        AppWidget mAppWidget = new AppWidget();
        mAppWidget.onUpdate(mActivity, AppWidgetManager.getInstance(mActivity), appWidgetIds);
    }

    /**
     * Runs each time the window regains focus, for example after a popup is dismissed or on
     * returning from another activity. Right after an ad popup closes, "Last Ad" is only seconds
     * old, so the ten-minute gap keeps a second ad from appearing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus){
            Log.e("onWindowFocusChanged", "called");
            View content = findViewById(android.R.id.content);
            showAdIfNeeded(content);
        }
    }

}
