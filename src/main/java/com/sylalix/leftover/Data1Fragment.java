/*
 * Builds the home summary card: the latest billing day and month, the income goal, and a leftover
 * figure that counts up from a stored start value to income minus spend for the current bill
 * period. onCreateView first reads the due-date list into a field. updateLogicFlow then uses that
 * list to fill the income, goal and spend strings, which updateAnimation and the goal label read
 * afterwards, so these calls must keep this order. The two buttons either open the goal screen or
 * switch the activity's pager to another page.
 */
package com.sylalix.leftover;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;

public class Data1Fragment extends Fragment {

    private Button bt_goal_detail;
    private Button bt_leftover_view;
    private String your_goal;
    private String your_leftover;
    private String your_income;
    private String your_spend;
    private ArrayList<String> dueDate_list;
    private String dueDate_list_key = "Due Date List";
    private String goal_list_key = "Goal List";
    private String home_animation_list_key = "Home Animation List";
    private TextView tv_leftover_value;
    private TextView tv_goal_value;
    private TextView tv_billday;
    private TextView tv_billmonth;

    private TextView symbol1;
    private TextView symbol2;

    public HelperFunctions helper = new HelperFunctions();

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        // UI Initialization
        final View view1 = inflater.inflate(R.layout.fragment_data1, container, false);
        ((MainActivity) getActivity()).CheckUpdate();

        // Add Shimmer
        final Shimmer shimmer =
                new Shimmer.AlphaHighlightBuilder().setBaseAlpha(0.75f).setIntensity(0.75f).build();
        tv_billday = view1.findViewById(R.id.tv_billday);
        tv_billmonth = view1.findViewById(R.id.tv_billmonth);
        tv_goal_value = view1.findViewById(R.id.value1);
        bt_goal_detail = view1.findViewById(R.id.bt_goal_detail);
        bt_leftover_view = view1.findViewById(R.id.bt_leftover_view);
        tv_leftover_value = view1.findViewById(R.id.tv_leftover_value);
        symbol1 = view1.findViewById(R.id.shimmer_symbol1);
        symbol2 = view1.findViewById(R.id.shimmer_symbol2);

        // Update Currency Value
        if (helper.getCurrencySymbol(getActivity()).length() == 1) {
            // A symbol is shown only when it is exactly one character long; longer symbols leave
            // both labels blank, so the amounts show as bare numbers.
            symbol1.setText(helper.getCurrencySymbol(getActivity()));
            symbol2.setText(helper.getCurrencySymbol(getActivity()));
        } else {
            symbol1.setText("");
            symbol2.setText("");
        }

        ShimmerFrameLayout shimmer_view_container1 = view1.findViewById(R.id.shimmer_view_container1);
        ShimmerFrameLayout shimmer_view_container2 = view1.findViewById(R.id.shimmer_view_container2);


        // One Shimmer configuration is built once and applied to both containers, so they shimmer
        // with the same alpha and intensity.
        shimmer_view_container1.setShimmer(shimmer);
        shimmer_view_container2.setShimmer(shimmer);


        // ----------------GOAL-----------------------
        bt_goal_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Data1Fragment.this.getActivity(), GoalActivity.class);
                startActivity(intent);
            }
        });
        // --------------LEFTOVER-----------------------
        bt_leftover_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the page changes, the bottom navigation icons are retinted by hand:
                // analytics gets the selected colour and the other three get the unselected
                // colour. Then the activity's static pager moves to index 2.
                ImageView iv_analytics = Data1Fragment.this.getActivity().findViewById(R.id.iv_analytics);
                ImageView iv_history = Data1Fragment.this.getActivity().findViewById(R.id.iv_history);
                ImageView iv_home = Data1Fragment.this.getActivity().findViewById(R.id.iv_home);
                ImageView iv_setting = Data1Fragment.this.getActivity().findViewById(R.id.iv_setting);
                iv_analytics.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.navigation_onclick)));
                iv_history.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.navigation_unclick)));
                iv_home.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.navigation_unclick)));
                iv_setting.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.navigation_unclick)));
                MainActivity.viewPager.setCurrentItem(2);
            }
        });
        // ------------------Calculate Update From Last Billing Date to Current Date-----------------------
        dueDate_list = helper.getArrayList(dueDate_list_key,(MainActivity)getActivity());

        // >>> Update Billing Day <<<
        ArrayList<String> billDue =  helper.billingDate_format(dueDate_list.get(dueDate_list.size()-1));
        // The last entry of the due-date list is the current bill's due date; billingDate_format
        // splits it so that element 0 is the day text and element 1 the month text.
        String billday = billDue.get(0);
        String billmonth = billDue.get(1);
        tv_billday.setText(billday);
        tv_billmonth.setText(billmonth);
        // updateLogicFlow must run first because it fills your_income, your_spend and your_goal,
        // which updateAnimation and the goal label read; before this call those fields are null.
        updateLogicFlow();
        updateAnimation();
        tv_goal_value.setText(your_goal);
        return view1;
    }

    /**
     * Loads income (element 0) and goal (element 1) from the stored goal list, then totals
     * spending for the current period. The period runs from the day after the second-to-last due
     * date through the last due date, so the due-date list needs at least two entries. For
     * example, due dates on the 1st of two consecutive months give a period from the 2nd of the
     * first month to the 1st of the next.
     */
    private void updateLogicFlow(){
        // >>> Update Goal & Leftover <<<
        ArrayList<String> goal_list = helper.getArrayList(goal_list_key,getActivity());
        your_income = goal_list.get(0);
        your_goal = goal_list.get(1);

        ArrayList<String> category_list = new ArrayList<>();
        String startDateString = helper.addDateString(dueDate_list.get(dueDate_list.size()-2),+1);
        String endDateString = dueDate_list.get(dueDate_list.size()-1);
        // category_list is passed in empty, and only element 0 of the result, the total spend, is
        // used here.
        ArrayList<String> categoryValue_List = helper.categorySpend(category_list,getActivity(),startDateString,endDateString);
        your_spend = categoryValue_List.get(0);

        // Income and spend must both parse as whole numbers, or Integer.valueOf throws
        // NumberFormatException.
        your_leftover = String.valueOf(Integer.valueOf(your_income) - Integer.valueOf(your_spend));
    }
    /**
     * Animates the leftover label from the first value of the stored home animation list to income
     * minus spend, rounded to an int. For example, a start of 0 with income 3000 and spend 1200
     * counts up to 1800 over 800 ms. Because ofInt is used, every frame shows a whole number.
     */
    private void updateAnimation(){
        Float spend = Float.valueOf(your_spend);
        Float income = Float.valueOf(your_income);
        Float leftover = income - spend;
        int aniStart= Integer.valueOf(helper.getArrayList(home_animation_list_key,getActivity()).get(0));
        int aniEnd = Math.round(leftover);

        ValueAnimator animator = ValueAnimator.ofInt(aniStart, aniEnd);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                tv_leftover_value.setText(animation.getAnimatedValue().toString());
            }
        });
        animator.start();
    }



}
