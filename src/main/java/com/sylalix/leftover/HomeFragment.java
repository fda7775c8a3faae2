/*
 * Builds the home screen of a budgeting app: it reads stored goals, categories, due dates and
 * spending through HelperFunctions, works out the total and per-category spending for the current
 * period, and shows them as text, rounded percentages and three animated arcs. onCreateView runs
 * everything in a set order: it loads the due-date list, calls updateLogicFlow to fill the shared
 * string fields, writes the texts from those fields, and then calls updateAnimation.
 * updateAnimation moves each arc from the value saved on the last visit to the new one, and saves
 * the new values when it finishes. The screen also has a three-page data pager with indicator
 * dots, a report card shown only when a preference allows it, a menu popup, and a long press on
 * the logo that clears the "Lock" preference.
 */
package com.sylalix.leftover;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookSdk;
import com.triggertrap.seekarc.SeekArc;

import java.util.ArrayList;

/**
 * Home tab fragment; it holds its view references and the string values that are computed again on
 * each onCreateView.
 */
public class HomeFragment extends Fragment {

    /**
     * This is the child fragment manager, so the data pager's pages are hosted by this fragment
     * rather than by the activity.
     */
    private FragmentManager mFragmentManager;
    /**
     * The host activity serves as the Context for preferences, helper reads and intents; it is set
     * in onAttach and again at the start of onCreateView.
     */
    private Activity mActivity;
    private ImageView iv_menu;
    private TextView tv_title;
    private SeekArc progress_bar_category1, progress_bar_category2, progress_bar_total;
    private TextView tv_pBar_total_cost, tv_category1_name, tv_category1_value, tv_category2_name, tv_category2_value, tv_max, tv_max1, tv_max2;
    private TextView percentage1,percentage2,percentage_total;
    private ArrayList<String> userPreference_list;
    private ArrayList<String> dueDate_list;
    /**
     * updateLogicFlow fills these fields. Except for category1 and category2, they hold whole
     * numbers as text, and the code that reads them parses them with Integer, Double or Float
     * valueOf.
     */
    private String your_income, your_goal, your_spend, your_spend_category1, your_spend_category2, category1, category2, your_goal_category1, your_goal_category2, your_free_balance, your_leftover;
    /**
     * Public and static, so other classes can reach the pager as HomeFragment.DataViewPager; every
     * onCreateView assigns it again.
     */
    public static ViewPager DataViewPager;
    private ImageView dot1,dot2,dot3;
    private HelperFunctions helper = new HelperFunctions();
    /**
     * Keys under which HelperFunctions loads the lists used here; saveArrayList has to use the
     * same string for a later read to see the saved data.
     */
    private String category_list_key = "Category List";
    private String dueDate_list_key = "Due Date List";
    private String goal_list_key = "Goal List";
    /**
     * The list under this key holds four integers as text: the leftover amount, the total arc, and
     * the category 1 and category 2 arcs, as saved at the end of the last animation.
     */
    private String home_animation_list_key = "Home Animation List";
    private String userPreference_list_key = "User Preference List";
    private TextView symbol01,symbol02,symbol11,symbol12,symbol21,symbol22,version_num;
    private ImageView logo;
    private ConstraintLayout constraintLayout_rational_report;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, because the fragment manager
        // attaches the view that is returned.
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        ((MainActivity)getActivity()).CheckUpdate();

        mActivity = getActivity();


        // The data and report cards are looked up inside the scroll view's linear layout, so
        // fragment_home has to nest them there.
        ScrollView scrollView2 = view.findViewById(R.id.scrollView2);
        LinearLayout linearLayout = scrollView2.findViewById(R.id.linearLayout);

        ConstraintLayout constraintLayout_data = linearLayout.findViewById(R.id.constraintLayout_data);
        constraintLayout_rational_report = linearLayout.findViewById(R.id.constraintLayout_rational_report);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // Only the exact string "on" shows the report card. A missing key falls back to "off", and
        // GONE hides the card so that it takes no space.
        String rational_report = sharedPref.getString("Rational Report", "off");
        if(rational_report.equals("on")) {
            constraintLayout_rational_report.setVisibility(View.VISIBLE);
        }else{
            constraintLayout_rational_report.setVisibility(View.GONE);
        }

        constraintLayout_rational_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, ViewRationalReportActivity.class));
            }
        });

        // One dot per pager page; all three sit inside the data card.
        dot1 = constraintLayout_data.findViewById(R.id.dot1);
        dot2 = constraintLayout_data.findViewById(R.id.dot2);
        dot3 = constraintLayout_data.findViewById(R.id.dot3);



        DataViewPager = view.findViewById(R.id.viewPager_data);
        mFragmentManager=getChildFragmentManager();
        DataViewPagerAdapter dataViewPageAdapter=new DataViewPagerAdapter(mFragmentManager);

        DataViewPager.setAdapter(dataViewPageAdapter);
        // The pager opens on the middle page (index 1) with no scroll animation. The page listener
        // is added after this call, so this jump never reaches it.
        DataViewPager.setCurrentItem(1, false );

        DataViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Both colours are read once, when the listener is created.
            private Integer colorOnclick = getResources().getColor(R.color.dot_onclick);
            private Integer colorUnclick = getResources().getColor(R.color.dot_unclick);
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                switch (i){
                    case 0: {
                        dot1.setImageTintList(ColorStateList.valueOf(colorOnclick));
                        dot2.setImageTintList(ColorStateList.valueOf(colorUnclick));
                        dot3.setImageTintList(ColorStateList.valueOf(colorUnclick));
                    } break;
                    case 1: {
                        dot1.setImageTintList(ColorStateList.valueOf(colorUnclick));
                        dot2.setImageTintList(ColorStateList.valueOf(colorOnclick));
                        dot3.setImageTintList(ColorStateList.valueOf(colorUnclick));
                    } break;
                    case 2: {
                        dot1.setImageTintList(ColorStateList.valueOf(colorUnclick));
                        dot2.setImageTintList(ColorStateList.valueOf(colorUnclick));
                        dot3.setImageTintList(ColorStateList.valueOf(colorOnclick));
                    } break;
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        tv_title = view.findViewById(R.id.tv_title);

        // The due-date list is loaded here, before updateLogicFlow, because that method reads its
        // last two entries.
        userPreference_list = helper.getArrayList(userPreference_list_key,mActivity);
        dueDate_list = helper.getArrayList(dueDate_list_key,mActivity);


        iv_menu = view.findViewById(R.id.iv_menu);

        progress_bar_total = view.findViewById(R.id.progress_bar_total);
        tv_pBar_total_cost = view.findViewById(R.id.tv_pBar_total_cost);
        tv_max = view.findViewById(R.id.tv_max);

        tv_category1_name = view.findViewById(R.id.tv_category1_name);
        progress_bar_category1 = view.findViewById(R.id.progress_bar_category1);
        tv_category1_value = view.findViewById(R.id.tv_category1_value);
        tv_max1 = view.findViewById(R.id.tv_max1);

        tv_category2_name = view.findViewById(R.id.tv_category2_name);
        progress_bar_category2 = view.findViewById(R.id.progress_bar_category2);
        tv_category2_value = view.findViewById(R.id.tv_category2_value);
        tv_max2 = view.findViewById(R.id.tv_max2);

        percentage1 = view.findViewById(R.id.progress_bar_percentage1);
        percentage2 = view.findViewById(R.id.progress_bar_percentage2);
        percentage_total = view.findViewById(R.id.progress_bar_percentage_total);

        // Fills the string fields that every setText below and updateAnimation read, so this call
        // has to stay ahead of them.
        updateLogicFlow();

        // The spend is shown after the currency symbol. The cap label is the free balance, which
        // is income minus goal.
        tv_pBar_total_cost.setText(helper.getCurrencySymbol(mActivity) + your_spend);
        tv_max.setText(your_free_balance);

        // This is the share of the free balance already spent, rounded and capped at 100. For
        // example, spend 450 of 1200 gives 37.5, shown as "38%", and spend 1500 of 1200 gives 125,
        // shown as "100%". A free balance of 0 makes the ratio Infinity, which is capped to 100; 0
        // of 0 gives NaN, which Math.round turns into "0%".
        String percentage = String.valueOf(Math.round(Double.valueOf(your_spend)/Double.valueOf(your_free_balance) * 100L));

        if(Math.round(Double.valueOf(your_spend)/Double.valueOf(your_free_balance) * 100L) > 100L){
            percentage = String.valueOf(100L);
        }



        percentage_total.setText(percentage + "%");

        tv_category1_name.setText(category1);
        // The category line reads symbol, spend, slash, goal; for example, spend 40 against a goal
        // of 200 shows as "40 / 200" after the symbol.
        tv_category1_value.setText(helper.getCurrencySymbol(mActivity) + your_spend_category1 + " / " + your_goal_category1);
        tv_max1.setText(your_goal_category1);

        // Uses the same rounding and 100 cap as the total, measured against the first category's
        // goal.
        String percentage1_value = String.valueOf(Math.round(Double.valueOf(your_spend_category1)/Double.valueOf(your_goal_category1) * 100L));

        if(Math.round(Double.valueOf(your_spend_category1)/Double.valueOf(your_goal_category1) * 100L) > 100L){
            percentage1_value = String.valueOf(100L);
        }
        percentage1.setText(percentage1_value + "%");


        tv_category2_name.setText(category2);
        tv_category2_value.setText(helper.getCurrencySymbol(mActivity) + your_spend_category2 + " / " + your_goal_category2);
        tv_max2.setText(your_goal_category2);

        // Uses the same rounding and cap for the second category against its own goal.
        String percentage2_value = String.valueOf(Math.round(Double.valueOf(your_spend_category2)/Double.valueOf(your_goal_category2) * 100L));

        if(Math.round(Double.valueOf(your_spend_category2)/Double.valueOf(your_goal_category2)* 100L) > 100L){
            percentage2_value = String.valueOf(100L);
        }

        percentage2.setText(percentage2_value + "%");

        symbol01 = view.findViewById(R.id.symbol01);
        symbol02 = view.findViewById(R.id.symbol02);
        symbol11 = view.findViewById(R.id.symbol11);
        symbol12 = view.findViewById(R.id.symbol12);
        symbol21 = view.findViewById(R.id.symbol21);
        symbol22 = view.findViewById(R.id.symbol22);

        // A one-character currency symbol is copied into all six symbol views. A longer symbol
        // blanks all six instead.
        if(helper.getCurrencySymbol(mActivity).length() == 1){
            symbol01.setText(helper.getCurrencySymbol(mActivity));
            symbol02.setText(helper.getCurrencySymbol(mActivity));
            symbol11.setText(helper.getCurrencySymbol(mActivity));
            symbol12.setText(helper.getCurrencySymbol(mActivity));
            symbol21.setText(helper.getCurrencySymbol(mActivity));
            symbol22.setText(helper.getCurrencySymbol(mActivity));
        }else{
            symbol01.setText("");
            symbol02.setText("");
            symbol11.setText("");
            symbol12.setText("");
            symbol21.setText("");
            symbol22.setText("");
        }



        // Needs the fields filled by updateLogicFlow and the three arcs found above. It starts an
        // 800 ms animation and returns at once.
        updateAnimation();

        iv_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MenuPopup(view,mActivity);
            }
        });


        logo = view.findViewById(R.id.logo);

        // These flags are stored as the strings "true" or "false"; a missing key counts as false.
        boolean privacy = sharedPref.getString("Privacy", "false").equals("true");
        boolean upgrade = sharedPref.getString("Upgrade", "false").equals("true");
        boolean lock = sharedPref.getString("Lock", "false").equals("true");

        // The logo is greyed with text_unclick only when all three flags are true. That is also
        // the only state in which the long press below changes anything.
        if(upgrade && privacy && lock){
            Integer colorUnclick = view.getResources().getColor(R.color.text_unclick);
            logo.setImageTintList(ColorStateList.valueOf(colorUnclick));
        }

        logo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The flags are read again on each long press, because they may have changed since
                // the view was built.
                boolean privacy = sharedPref.getString("Privacy", "false").equals("true");
                boolean upgrade = sharedPref.getString("Upgrade", "false").equals("true");
                boolean lock = sharedPref.getString("Lock", "false").equals("true");

                if(upgrade && privacy && lock){

                    // The application context's default preferences are the same file as
                    // sharedPref, so this writes the "Lock" key that is checked above.
                    SharedPreferences sharedPref2 = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
                    SharedPreferences.Editor editor = sharedPref2.edit();

                    editor.putString("Lock", "false");
                    editor.apply();

                    Vibrator vb2 = (Vibrator) FacebookSdk.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                    vb2.vibrate(100);

                    logo.setImageTintList(ColorStateList.valueOf(v.getResources().getColor(R.color.colorTextNum)));

                    // Tells MainActivity's pager adapter that its data changed, so that pager
                    // refreshes its pages now that the lock is cleared.
                    MainActivity.viewPager.getAdapter().notifyDataSetChanged();

                }

                // Returning true consumes every long press, including ones where no flag changed,
                // so no ordinary click follows it.
                return true;
            }
        });

        version_num = view.findViewById(R.id.text);
        String version_num_text = "";

        try {
            // The version text is "v" followed by versionName from the package manager. If the
            // package lookup fails, the text falls back to "1.0.0" with no "v".
            version_num_text = "v" + mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version_num_text = "1.0.0";
        }

        version_num.setText(version_num_text);

        return view;
    }



    /**
     * Maps spend against goal to arc progress from 0 to 100. For example, spend 30 of goal 120
     * gives round(25.0) = 25, and any spend above the goal gives 100. With a goal of 0 and a spend
     * of 0, the division is NaN and Math.round returns 0.
     */
    private int progressBarValue(float spend, float goal){

        return Math.round((spend > goal ? 100 : (100*spend/goal)));

    }

    private void updateLogicFlow(){

        // The goal list layout is: index 0 income, 1 the overall goal, 2 and 4 the category names,
        // 3 and 5 those categories' goals. A list with fewer than six entries throws
        // IndexOutOfBoundsException.
        ArrayList<String> goal_list = helper.getArrayList(goal_list_key,mActivity);

        your_income = goal_list.get(0);
        your_goal = goal_list.get(1);
        category1 = goal_list.get(2);
        your_goal_category1 = goal_list.get(3);
        category2 = goal_list.get(4);
        your_goal_category2 = goal_list.get(5);

        ArrayList<String> categories = new ArrayList<>();

        ArrayList<String> category_List = helper.getArrayList(category_list_key,mActivity);

        // A chosen category that is missing from the category list is shown and summed as
        // "Uncategorized". If both categories are missing, both slots use that name.
        if(category_List.indexOf(category1) == -1){
            category1 = "Uncategorized";
        }
        if(category_List.indexOf(category2) == -1){
            category2 = "Uncategorized";
        }

        categories.add(category1);
        categories.add(category2);

        // The period runs from the second-to-last due date, shifted by addDateString with 1, up to
        // the last due date. The list therefore needs at least two entries.
        String startDate = helper.addDateString(dueDate_list.get(dueDate_list.size() - 2),1);
        String endDate = dueDate_list.get(dueDate_list.size() - 1);

        // The code reads index 0 of the result as the total spend, and 1 and 2 as the spend of the
        // categories in the order they were added above.
        ArrayList<String> amount = helper.categorySpend(categories,mActivity, startDate, endDate);

        System.out.println(categories);
        System.out.println(startDate);
        System.out.println(endDate);

        your_spend = amount.get(0);
        your_spend_category1 = amount.get(1);
        your_spend_category2 = amount.get(2);

        // Integer.valueOf needs whole-number text. For example, income 3000 and goal 1800 give a
        // free balance of "1200", and a spend of 2450 gives a leftover of "550". Text such as
        // "12.5" throws NumberFormatException.
        your_free_balance = String.valueOf(Integer.valueOf(your_income) - Integer.valueOf(your_goal));
        your_leftover = String.valueOf(Integer.valueOf(your_income) - Integer.valueOf(your_spend));


    }

    private void updateAnimation(){

        final Float total_spend = Float.valueOf(your_spend);
        final Float monthly_income = Float.valueOf(your_income);
        final Float monthly_free_balance = Float.valueOf(your_free_balance);
        final Float category1_spend = Float.valueOf(your_spend_category1);
        final Float category1_goal = Float.valueOf(your_goal_category1);
        final Float category2_spend = Float.valueOf(your_spend_category2);
        final Float category2_goal = Float.valueOf(your_goal_category2);
        // The saved list needs four entries, each holding an integer as text; "000" parses to 0.
        final ArrayList<String> home_animation_list = helper.getArrayList(home_animation_list_key,mActivity);

        final String leftover_value_old_string = home_animation_list.get(0);
        final int leftover_value_old = Integer.valueOf(leftover_value_old_string);
        // The leftover target is rounded to an int, so it can be compared with the saved integer.
        final int leftover_value_new = Math.round(monthly_income-total_spend);

        final String progress_bar_total_old_string = home_animation_list.get(1);
        final int progress_bar_total_old = Integer.valueOf(progress_bar_total_old_string);
        final int progress_bar_total_new = progressBarValue(total_spend,monthly_free_balance);

        final String progress_bar_category1_old_string = home_animation_list.get(2);
        final int progress_bar_category1_old = Integer.valueOf(progress_bar_category1_old_string);
        final int progress_bar_category1_new = progressBarValue(category1_spend,category1_goal);

        final String progress_bar_category2_old_string = home_animation_list.get(3);
        final int progress_bar_category2_old = Integer.valueOf(progress_bar_category2_old_string);
        final int progress_bar_category2_new = progressBarValue(category2_spend,category2_goal);

        // A single animator drives every value. Its output runs from 0 to 100 and is used as the
        // percentage of the way from the old value to the new one.
        final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 100.0f);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The new targets are saved only when the animation ends, so the next visit starts
                // from them. ValueAnimator also calls onAnimationEnd after a cancel, so a
                // cancelled run saves them too.
                home_animation_list.set(0,String.valueOf(leftover_value_new));
                home_animation_list.set(1,String.valueOf(progress_bar_total_new));
                home_animation_list.set(2,String.valueOf(progress_bar_category1_new));
                home_animation_list.set(3,String.valueOf(progress_bar_category2_new));

                helper.saveArrayList(home_animation_list,home_animation_list_key,mActivity);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final Float value = (Float) animation.getAnimatedValue();

                // "000" means no earlier value was saved, so the animation starts from scratch
                Float leftover_value;
                if(leftover_value_old_string.equals("000")){
                    leftover_value = monthly_income - total_spend*value/100.0f;
                }else{
                // Interpolates linearly in whichever direction is needed. For example, old 500 and
                // new 300 at value 50 give 500 - 200 * 50 / 100 = 400; equal values stay put.
                if(leftover_value_old > leftover_value_new){
                    leftover_value = (float)leftover_value_old - (float)(leftover_value_old - leftover_value_new) * value/100.0f;
                }else if(leftover_value_old < leftover_value_new){
                    leftover_value = (float)leftover_value_old + (float)(leftover_value_new - leftover_value_old) * value/100.0f;
                }else{
                    leftover_value = leftover_value_new * 1.0f;
                }
                }

                int progress_bar_total;
                if(progress_bar_total_old_string.equals("000")){
                    // With no saved value, the arc grows from zero by scaling the spend. For
                    // example, spend 600 against a free balance of 1200 at value 50 gives
                    // progressBarValue(300, 1200) = 25.
                    progress_bar_total = progressBarValue(total_spend*value/100.0f, monthly_free_balance);
                }else{
                if(progress_bar_total_old > progress_bar_total_new){
                    // Rounded on every frame. For example, old 80 and new 40 at value 25 give
                    // round(80 - 40 * 0.25) = 70.
                    progress_bar_total = Math.round((float)progress_bar_total_old - (float)(progress_bar_total_old - progress_bar_total_new) * value/100.0f);
                }else if(progress_bar_total_old < progress_bar_total_new){
                    progress_bar_total = Math.round((float)progress_bar_total_old + (float)(progress_bar_total_new - progress_bar_total_old) * value/100.0f);
                }else{
                    progress_bar_total = progress_bar_total_new;
                }
                }
                // HomeFragment.this is needed because the local int has the same name as the
                // SeekArc field.
                HomeFragment.this.progress_bar_total.setProgress(progress_bar_total);

                int progress_bar_category1;
                if(progress_bar_category1_old_string.equals("000")){
                    // The first category arc follows the same two cases, against category 1's own
                    // goal.
                    progress_bar_category1 = progressBarValue(category1_spend*value/100.0f, category1_goal);
                }else{
                if(progress_bar_category1_old > progress_bar_category1_new){
                    progress_bar_category1 = Math.round((float)progress_bar_category1_old - (float)(progress_bar_category1_old - progress_bar_category1_new) * value/100.0f);
                }else if(progress_bar_category1_old < progress_bar_category1_new){
                    progress_bar_category1 = Math.round((float)progress_bar_category1_old + (float)(progress_bar_category1_new - progress_bar_category1_old) * value/100.0f);
                }else{
                    progress_bar_category1 = progress_bar_category1_new;
                }
                }
                HomeFragment.this.progress_bar_category1.setProgress(progress_bar_category1);

                int progress_bar_category2;
                if(progress_bar_category2_old_string.equals("000")){
                    // The second category arc also follows the same two cases, against category
                    // 2's goal.
                    progress_bar_category2 = progressBarValue(category2_spend*value/100.0f, category2_goal);
                }else{
                if(progress_bar_category2_old > progress_bar_category2_new){
                    progress_bar_category2 = Math.round((float)progress_bar_category2_old - (float)(progress_bar_category2_old - progress_bar_category2_new) * value/100.0f);
                }else if(progress_bar_category2_old < progress_bar_category2_new){
                    progress_bar_category2 = Math.round((float)progress_bar_category2_old + (float)(progress_bar_category2_new - progress_bar_category2_old) * value/100.0f);
                }else{
                    progress_bar_category2 = progress_bar_category2_new;
                }
                }
                HomeFragment.this.progress_bar_category2.setProgress(progress_bar_category2);
            }
        });
        animator.setDuration(800);
        animator.start();

    }


    /**
     * Shows the menu as a focusable popup 192 dp wide, placed 4 dp below the anchor view. For
     * example, a density of 2.0 gives a width of 384 px and an offset of 8 px.
     */
    public void MenuPopup(View view,Activity activity){
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The popup is inflated with a null parent, because the PopupWindow supplies its own
        // container.
        View popupView = layoutInflater.inflate(R.layout.menu_popup2, null);

        float density = getContext().getResources().getDisplayMetrics().density;
        int dp192_pixels = Math.round(192 * density);

        final PopupWindow popupWindow = new PopupWindow(popupView,dp192_pixels, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setElevation(10);

        popupWindow.showAsDropDown(view, 0, Math.round(density * 4));

        Window window = activity.getWindow();

        TextView tv_converter = popupView.findViewById(R.id.tv_converter);
        tv_converter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu entry starts its activity and then dismisses the popup, so the popup
                // does not stay open when the user returns.
                startActivity(new Intent(mActivity, ConvertCurrencyActivity.class));
                popupWindow.dismiss();
            }
        });

        TextView tv_repeat_item = popupView.findViewById(R.id.tv_repeat);
        tv_repeat_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, RepeatItemActivity.class));
                popupWindow.dismiss();
            }
        });

        TextView tv_fav = popupView.findViewById(R.id.tv_fav);
        tv_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ViewTagActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });

        TextView tv_checklist = popupView.findViewById(R.id.tv_checklist);
        tv_checklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ChecklistActivity.class);
                startActivity(intent);
                popupWindow.dismiss();
            }
        });


    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }


}
