/*
 * Shows a spending comparison card that flips between today versus yesterday and the last seven
 * days versus the seven before, each with a signed difference and percent change. getData scans
 * the stored transaction rows once, when the view is created, and fills four Float totals. The
 * first day view and both flip listeners only read those fields, so the figures keep their
 * creation-time values until the view is rebuilt. The current mode is not stored separately: each
 * flip decides it by comparing the first label's text to the day string.
 */
package com.sylalix.leftover;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;

public class Data2Fragment extends Fragment {

    private TextView tv_value1;
    private TextView tv_value2;

    private ShimmerFrameLayout shimmer_view_container1;
    private ShimmerFrameLayout shimmer_view_container2;

    private TextView tv_compare1;
    private TextView tv_compare2;

    private TextView shimmer_symbol1;
    private TextView shimmer_symbol2;

    private Button iv_calendar;

    private HelperFunctions helper = new HelperFunctions();

    /**
     * Totals filled by getData, kept unrounded; they start at zero and are reset at the top of
     * every getData call.
     */
    private Float todaySpent = 0f;
    private Float yesterdaySpent = 0f;
    private Float thisweekSpent = 0f;
    private Float previousweekSpent = 0f;
    private TextView tv_percent;

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        // UI Initialization
        final View view2 = inflater.inflate(R.layout.fragment_data2, container, false);

        // Runs before any view is bound, so the four totals are ready for the first display below.
        getData();

        iv_calendar = view2.findViewById(R.id.calendar);

        tv_compare1 = view2.findViewById(R.id.compare1);
        tv_compare2 = view2.findViewById(R.id.compare2);

        shimmer_symbol1 = view2.findViewById(R.id.shimmer_symbol1);
        shimmer_symbol2 = view2.findViewById(R.id.shimmer_symbol2);

        shimmer_view_container1 = view2.findViewById(R.id.shimmer_view_container1);
        shimmer_view_container2 = view2.findViewById(R.id.shimmer_view_container2);

        tv_value1 = view2.findViewById(R.id.value1);
        tv_value2 = view2.findViewById(R.id.value2);

        tv_percent = view2.findViewById(R.id.percent);

        // Update Currency Value
        if(helper.getCurrencySymbol(getActivity()).length()==1){
            // Only a one-character symbol is shown; otherwise both symbol labels stay empty.
            shimmer_symbol1.setText(helper.getCurrencySymbol(getActivity()));
            shimmer_symbol2.setText(helper.getCurrencySymbol(getActivity()));
        }else{
            shimmer_symbol1.setText("");
            shimmer_symbol2.setText("");
        }

        // >>> Update Value & Compare Type TextView <<<
        Shimmer shimmer =
                new Shimmer.AlphaHighlightBuilder().setBaseAlpha(0.75f).setIntensity(0.75f).build();


        shimmer_view_container1.setShimmer(shimmer);
        shimmer_view_container2.setShimmer(shimmer);

        // The card always opens in day mode. The flip handlers below detect that mode only when
        // compare1 holds exactly the compare1_day string.
        tv_compare1.setText(view2.getResources().getString(R.string.compare1_day));
        tv_compare2.setText(view2.getResources().getString(R.string.compare2_day));

        tv_value1.setText(valueFormat(todaySpent));
        tv_value2.setText(valueFormat(yesterdaySpent));

        // percentFormat also recolours tv_percent as a side effect, which is why it receives the
        // view it writes into.
        tv_percent.setText(percentFormat(todaySpent,yesterdaySpent,tv_percent));

        // Flip the card horizontally and switch between day and week comparison
        final ConstraintLayout constraintLayout = view2.findViewById(R.id.constraintLayout7);

        // The flip shrinks the card's horizontal scale to zero in 150 ms, swaps the labels and
        // values while the card is edge-on, then grows it back in 150 ms, so the content change is
        // hidden mid-turn. A new pair of animators is built on every click.
        iv_calendar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {

                ObjectAnimator scaleDown = ObjectAnimator.ofFloat(constraintLayout, "scaleX", 1f,0f);
                final ObjectAnimator scaleUp = ObjectAnimator.ofFloat(constraintLayout, "scaleX", 0f,1f);
                scaleDown.setInterpolator(new DecelerateInterpolator());
                scaleUp.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleDown.setDuration(150);
                scaleUp.setDuration(150);

                scaleDown.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // >>> Update Value & Compare Type TextView <<<
                        if (tv_compare1.getText().equals(v.getResources().getString(R.string.compare1_day))) {

                            // The card is in day mode here, so it switches to the week figures;
                            // any other label text falls to the else branch and shows the day
                            // figures.
                            tv_compare1.setText(v.getResources().getString(R.string.compare1_week));
                            tv_compare2.setText(v.getResources().getString(R.string.compare2_week));

                            tv_value1.setText(valueFormat(thisweekSpent));
                            tv_value2.setText(valueFormat(previousweekSpent));

                            tv_percent.setText(percentFormat(thisweekSpent,previousweekSpent,tv_percent));
                        }else{
                            tv_compare1.setText(v.getResources().getString(R.string.compare1_day));
                            tv_compare2.setText(v.getResources().getString(R.string.compare2_day));

                            tv_value1.setText(valueFormat(todaySpent));
                            tv_value2.setText(valueFormat(yesterdaySpent));

                            tv_percent.setText(percentFormat(todaySpent,yesterdaySpent,tv_percent));
                        }
                        // scaleUp is started only from the end callback, so the grow-back begins
                        // after the content has been swapped.
                        scaleUp.start();
                    }
                });

                scaleDown.start();
            }
        });

        // Tapping the card itself runs the same flip as the calendar button, so either control
        // toggles the same mode.
        constraintLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(final View v) {

                ObjectAnimator scaleDown = ObjectAnimator.ofFloat(constraintLayout, "scaleX", 1f,0f);
                final ObjectAnimator scaleUp = ObjectAnimator.ofFloat(constraintLayout, "scaleX", 0f,1f);
                scaleDown.setInterpolator(new DecelerateInterpolator());
                scaleUp.setInterpolator(new AccelerateDecelerateInterpolator());
                scaleDown.setDuration(150);
                scaleUp.setDuration(150);

                scaleDown.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // >>> Update Value & Compare Type TextView <<<
                        if (tv_compare1.getText().equals(v.getResources().getString(R.string.compare1_day))) {

                            tv_compare1.setText(v.getResources().getString(R.string.compare1_week));
                            tv_compare2.setText(v.getResources().getString(R.string.compare2_week));

                            tv_value1.setText(valueFormat(thisweekSpent));
                            tv_value2.setText(valueFormat(previousweekSpent));

                            tv_percent.setText(percentFormat(thisweekSpent,previousweekSpent,tv_percent));
                        }else{
                            tv_compare1.setText(v.getResources().getString(R.string.compare1_day));
                            tv_compare2.setText(v.getResources().getString(R.string.compare2_day));

                            tv_value1.setText(valueFormat(todaySpent));
                            tv_value2.setText(valueFormat(yesterdaySpent));

                            tv_percent.setText(percentFormat(todaySpent,yesterdaySpent,tv_percent));
                        }
                        scaleUp.start();
                    }
                });

                scaleDown.start();
            }
        });
        return view2;
    }

    /**
     * Sums spending from the client database cursor, walking from the last row backward. Column 2
     * holds the date, column 7 the include flag and column 9 the amount; rows whose flag is the
     * string "false" add nothing. Amounts are parsed with Float.valueOf, so a non-numeric amount
     * throws NumberFormatException.
     */
    private void getData(){
        todaySpent = 0f;
        yesterdaySpent = 0f;
        thisweekSpent = 0f;
        previousweekSpent = 0f;

        String currentDateString = helper.getCurrentDateString();
        // Window bounds: if today is the 20th, yesterday is the 19th, the week window starts on
        // the 13th and the previous-week window on the 6th.
        String yesterdayString = helper.addDateString(currentDateString, -1);
        String lastweekString = helper.addDateString(currentDateString,-7);
        String previousweekString = helper.addDateString(currentDateString,-14);

        ClientDatabaseHelper dbHelper = ClientDatabaseHelper.GetInstance();
        Cursor cursor = dbHelper.getDataCursor();
        // The last row is handled on its own before the loop; it follows the same rules but has no
        // break, so it cannot end the scan.
        if(cursor.moveToLast()){
            String dateString = cursor.getString(2);
            String includeIssue = cursor.getString(7);
            String amount = cursor.getString(9);
            // Today and yesterday need an exact date match, and a row can count toward only one of
            // them.
            if (helper.dateStringCompare(dateString, currentDateString) == 0) {
                if (!includeIssue.equals("false")) {
                    todaySpent += Float.valueOf(amount);
                }
            } else if (helper.dateStringCompare(dateString, yesterdayString) == 0) {
                if (!includeIssue.equals("false")) {
                    yesterdaySpent += Float.valueOf(amount);
                }
            }
            // Week totals take only rows dated before today (a result of -1 against today), so
            // today's spending is in neither week. In the example, a row from the 13th through the
            // 19th goes to this week, and one from the 6th through the 12th goes to the previous
            // week.
            if (helper.dateStringCompare(dateString, currentDateString) == -1) {
                if (helper.dateStringCompare(dateString, lastweekString) == 0 ||
                        helper.dateStringCompare(dateString, lastweekString) == 1) {
                    if (!includeIssue.equals("false")) {
                        thisweekSpent += Float.valueOf(amount);
                    }
                } else if(helper.dateStringCompare(dateString, previousweekString) == 0 ||
                        helper.dateStringCompare(dateString, previousweekString) == 1) {
                    if (!includeIssue.equals("false")) {
                        previousweekSpent += Float.valueOf(amount);
                    }
                }
            }
            // The loop moves to earlier rows, and each one is classified the same way as the last
            // row.
            while(cursor.moveToPrevious()){
                dateString = cursor.getString(2);
                includeIssue = cursor.getString(7);
                amount = cursor.getString(9);
                if (helper.dateStringCompare(dateString, currentDateString) == 0) {
                    if (!includeIssue.equals("false")) {
                        todaySpent += Float.valueOf(amount);
                    }
                } else if (helper.dateStringCompare(dateString, yesterdayString) == 0) {
                    if (!includeIssue.equals("false")) {
                        yesterdaySpent += Float.valueOf(amount);
                    }
                }
                if (helper.dateStringCompare(dateString, currentDateString) == -1) {
                    if (helper.dateStringCompare(dateString, lastweekString) == 0 ||
                            helper.dateStringCompare(dateString, lastweekString) == 1) {
                        if (!includeIssue.equals("false")) {
                            thisweekSpent += Float.valueOf(amount);
                        }
                    } else if(helper.dateStringCompare(dateString, previousweekString) == 0 ||
                            helper.dateStringCompare(dateString, previousweekString) == 1) {
                        if (!includeIssue.equals("false")) {
                            previousweekSpent += Float.valueOf(amount);
                        }
                    }else{
                        // A row older than the previous-week window ends the scan, so every
                        // remaining earlier row is skipped. Rows dated today or later never reach
                        // this branch and do not stop the scan.
                        break;
                    }
                }
            }
        }
        else {
            // An empty cursor leaves all four totals at zero, so the card shows 0 for each.
            todaySpent = 0f;
            yesterdaySpent = 0f;
            thisweekSpent = 0f;
            previousweekSpent = 0f;
        }
        cursor.close();

    }
    /**
     * Math.round on a Float rounds half up to an int; for example, 12.5 gives 13 and -2.5 gives
     * -2.
     */
    private String valueFormat(Float value){
        return String.valueOf(Math.round(value));
    }
    /**
     * Builds the difference text and colours the given view. A positive difference gets a leading
     * + and the red colour; a zero or negative difference keeps its own sign and gets green. With
     * value2 at 100, value1 at 150 gives "+50(+50%)" in red, and value1 at 80 gives "-20(-20%)" in
     * green.
     */
    private String percentFormat(Float value1, Float value2, TextView percent_textview){
        Float difference = value1 - value2;
        // Dividing by a zero value2 gives Infinity or NaN under float rules. That percent is
        // appended only when value2 is nonzero, so otherwise the result is just the difference;
        // for example, 30 against 0 gives "+30".
        Float percent = difference / value2;
        String string_difference = valueFormat(difference);
        String string_percent = valueFormat(percent * 100f);
        String result = "";
        if (difference > 0f) {
            result += "+" + string_difference;
            percent_textview.setTextColor(getResources().getColor(R.color.colorTextNumRed));
        } else {
            result += "" + string_difference;
            percent_textview.setTextColor(getResources().getColor(R.color.colorTextGreen));
        }
        if(value2 != 0f){
            result += "(";
            // A percent of zero or below gets no + and carries its own sign, such as "0%)" or
            // "-20%)".
            if (percent > 0f) {
                result += "+" + string_percent + "%)";
            } else {
                result += string_percent + "%)";
            }
        }
        return result;
    }

}
