/*
 * Edits the monthly budget goal: income, a leftover target, and goals for two chosen spending
 * categories. onCreate loads the saved goal list, the latest billing date and the category list,
 * then initializeViews clamps the stored numbers and fills every view. Each later edit goes
 * through updateLogicFlow, whether typed in a calculator popup, dragged on a seek bar or picked in
 * a spinner. It re-reads income and leftover, clamps leftover to income, category 1 to the free
 * balance and category 2 to what category 1 leaves, then redraws everything and saves the six-slot
 * goal list.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.Shimmer;

import java.util.ArrayList;

public class GoalActivity extends AppCompatActivity {
    /**
     * Used for the theme, the stored lists and billing-date formatting; calculator evaluation and
     * toasts go through helperFunctions instead.
     */
    private HelperFunctions helper = new HelperFunctions();
    /**
     * Fixed slot layout shared by onCreate and updateLogicFlow: 0 income, 1 leftover goal, 2
     * category 1 name, 3 category 1 goal, 4 category 2 name, 5 category 2 goal.
     */
    private ArrayList<String> goal_list;
    private ArrayList<String> userPreference_list;
    private Button iv_back;
    private TextView tv_billday, tv_billmonth, tv_balance;
    private EditText et_income, et_leftover, et_category1_value, et_category2_value;
    private Spinner spinner1, spinner2;
    private SeekBar seekBar1, seekBar2;
    private TextView tv_category1_max, tv_category2_max;
    /**
     * Holds the activity so the anonymous listeners and popups can reach it for toasts, resources
     * and saving.
     */
    private Activity mActivity;
    private String category_list_key = "Category List";
    private String dueDate_list_key = "Due Date List";
    private String goal_list_key = "Goal List";
    private String userPreference_list_key = "User Preference List";
    /**
     * Amounts are kept as whole-number decimal text, because initializeViews parses them with
     * Integer.valueOf; updateLogicFlow always stores rounded values back here and into the goal
     * list.
     */
    private String income = "0";
    private String goal_leftover = "0";
    private String free_balance = "0";
    private String category1 = "Uncategorized";
    private String category2 = "Uncategorized";
    private String goal_category1 = "0";
    private String max_category1 = "0";
    private String goal_category2 = "0";
    private String max_category2 = "0";
    /**
     * Seek bar positions in percent of the matching max_category value; a goal equal to its max
     * gives 100.
     */
    private Integer progress_category1 = 0;
    private Integer progress_category2 = 0;
    /**
     * Spinner positions of the two chosen categories; each adapter reads the other spinner's index
     * to mark that entry in its drop-down.
     */
    private Integer index_select1, index_select2;

    public HelperFunctions helperFunctions = new HelperFunctions();

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured before any listener is created, since the listeners use it rather than this.
        mActivity = this;

        // Runs before setContentView so whatever it applies is in place when the layout is
        // inflated.
        helper.setTheme(this);
        setContentView(R.layout.activity_goal);
        userPreference_list = helper.getArrayList(userPreference_list_key, this);

        iv_back = findViewById(R.id.iv_back);
        tv_billday = findViewById(R.id.tv_billday);
        tv_billmonth = findViewById(R.id.tv_billmonth);
        et_income = findViewById(R.id.et_income);
        et_leftover = findViewById(R.id.et_leftover);
        tv_balance = findViewById(R.id.tv_balance);
        spinner1 = findViewById(R.id.spinner1);
        seekBar1 = findViewById(R.id.seekBar1);
        et_category1_value = findViewById(R.id.et_category1_value);
        tv_category1_max = findViewById(R.id.tv_category1_max);
        spinner2 = findViewById(R.id.spinner2);
        seekBar2 = findViewById(R.id.seekBar2);
        et_category2_value = findViewById(R.id.et_category2_value);
        tv_category2_max = findViewById(R.id.tv_category2_max);

        ArrayList<String> dueDate_list = helper.getArrayList(dueDate_list_key, this);
        // Only the last stored due date is shown, so the list must hold at least one entry or
        // get(size - 1) throws; the first two parts of the formatted result fill the day and month
        // views.
        ArrayList<String> split = helper.billingDate_format(dueDate_list.get(dueDate_list.size() - 1));
        String guide_day = split.get(0);
        String guide_month = split.get(1);
        tv_billday.setText(guide_day);
        tv_billmonth.setText(guide_month);

        // The stored list must already have all six slots, since they are read by fixed index here
        // and overwritten by set in updateLogicFlow.
        goal_list = helper.getArrayList(goal_list_key, this);
        income = goal_list.get(0);
        goal_leftover = goal_list.get(1);
        category1 = goal_list.get(2);
        goal_category1 = goal_list.get(3);
        category2 = goal_list.get(4);
        goal_category2 = goal_list.get(5);
        // Must come after the views are bound and the six fields are loaded, because it both
        // clamps those fields and writes them into the views.
        initializeViews();

        Shimmer shimmer = new Shimmer.AlphaHighlightBuilder()
                .setBaseAlpha(0.75f)
                .setIntensity(0.75f)
                .build();

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The soft keyboard is hidden so the calculator popup replaces it as the only way to enter
        // the amount.
        et_income.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide keyboard
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(et_income.getWindowToken(), 0);
                Calculator(v, mActivity, et_income);
            }
        });

        et_leftover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide keyboard
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(et_leftover.getWindowToken(), 0);
                Calculator(v, mActivity, et_leftover);
            }
        });

        // Category goals use a separate calculator that writes the rounded result straight into
        // goal_category1 or goal_category2 instead of into the text field.
        et_category1_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide keyboard
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(et_category1_value.getWindowToken(), 0);
                Calculator_subcategory_goal(v, mActivity, et_category1_value, 1);
            }
        });

        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // updateLogicFlow itself calls setProgress, which reports fromUser as false, so
                // this check stops a redraw from triggering another recalculation.
                if (fromUser) {
                    // Turns the bar percentage back into an amount, e.g. progress 40 with max 500
                    // gives round(0.40 * 500) = 200; updateLogicFlow then recomputes the progress
                    // as 40.
                    goal_category1 = String.valueOf(Math.round(Float.valueOf(progress)/ 100 * Float.valueOf(max_category1)));
                    updateLogicFlow();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //do nothing
            }
        });


        et_category2_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //hide keyboard
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(et_category2_value.getWindowToken(), 0);
                Calculator_subcategory_goal(v, mActivity, et_category2_value, 2);
            }
        });

        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Same percentage-to-amount conversion as seekBar1, but against the smaller
                    // max left after category 1.
                    goal_category2 = String.valueOf(Math.round(Float.valueOf(progress)/ 100 * Float.valueOf(max_category2)));
                    updateLogicFlow();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //do nothing
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //do nothing
            }
        });

        // A saved category that is no longer in the list falls back to "Uncategorized", which must
        // itself be in the list for indexOf to give a valid position.
        ArrayList<String> category_list = helper.getArrayList(category_list_key, this);
        if (category_list.indexOf(category1) == -1) {
            category1 = "Uncategorized";
        }
        index_select1 = category_list.indexOf(category1);
        if (category_list.indexOf(category2) == -1) {
            category2 = "Uncategorized";
        }
        index_select2 = category_list.indexOf(category2);

        // Each adapter overrides only the drop-down rows, so the closed spinner shows the plain
        // spinner_category layout.
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.spinner_category, category_list) {
            //mark the category chosen in the other spinner
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // A fresh row is inflated on every call and convertView is not reused, so no label
                // or color from an earlier row can carry over.
                View myView = View.inflate(getContext(), R.layout.spinner_item_text, null);
                TextView myTextView = myView.findViewById(R.id.spinner_item2);

                // Label and recolor the item that is selected in the other spinner
                if (position == index_select2){
                    myTextView.setText(category_list.get(position) + " (Selected)");
                    myTextView.setTextColor(getResources().getColor(R.color.colorTextLight));
                } else {
                    myTextView.setText(category_list.get(position));
                }
                return myView;
            }
        };

        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.spinner_category, category_list) {
            //mark the category chosen in the other spinner
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View myView = View.inflate(getContext(), R.layout.spinner_item_text, null);
                TextView myTextView = myView.findViewById(R.id.spinner_item2);

                // Label and recolor the item that is selected in the other spinner
                if (position == index_select1){
                    myTextView.setText(category_list.get(position)+ " (Selected)");
                    myTextView.setTextColor(getResources().getColor(R.color.colorTextLight));
                } else {
                    myTextView.setText(category_list.get(position));
                }
                return myView;
            }
        };

        spinner1.setAdapter(adapter1);
        // Restores the saved choice before the listener is attached.
        spinner1.setSelection(index_select1);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                // Both the name and the index are stored, so the next save writes the new name
                // into slot 2 and the other spinner's drop-down marks the new position.
                category1 = category_list.get(position);
                index_select1 = position;
                updateLogicFlow();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner2.setAdapter(adapter2);
        spinner2.setSelection(index_select2);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long rowId) {
                // Same as spinner1, for slot 4 and the index read by adapter1.
                category2 = category_list.get(position);
                index_select2 = position;
                updateLogicFlow();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public void onBackPressed() {
        // Closes the screen like the back button; nothing needs saving here because every change
        // is saved in updateLogicFlow.
        finish();
    }

    /**
     * Clamps the loaded values in dependency order and fills the views. The order is income, then
     * leftover, then free balance, then category 1 with its max, then category 2 with its max.
     * Unlike updateLogicFlow it reads only the fields, not the text boxes, and does not save.
     */
    private void initializeViews() {
        // A leftover goal above income is cut to income, e.g. income 1000 and leftover 1200 gives
        // leftover 1000 and a free balance of 0.
        if (Integer.valueOf(income) < Integer.valueOf(goal_leftover)) {
            goal_leftover = income;
        }
        // Free balance is what remains after the leftover goal and is the ceiling for category 1.
        free_balance = String.valueOf(Integer.valueOf(income) - Integer.valueOf(goal_leftover));
        max_category1 = free_balance;
        if (Integer.valueOf(free_balance) < Integer.valueOf(goal_category1)) {
            goal_category1 = max_category1;
        }
        // With a free balance of 0 and a goal of 0 the float division is 0/0, NaN, which
        // Math.round turns into 0 progress.
        progress_category1 = Math.round((100 * Float.valueOf(goal_category1)) / Float.valueOf(max_category1));
        // Category 2 can only use what category 1 leaves, e.g. free 1500 and goal 1 at 1000 gives
        // max 2 of 500.
        max_category2 = String.valueOf(Integer.valueOf(free_balance) - Integer.valueOf(goal_category1));
        if (Integer.valueOf(max_category2) < Integer.valueOf(goal_category2)) {
            goal_category2 = max_category2;
        }
        progress_category2 = Math.round((100 * Float.valueOf(goal_category2)) / Float.valueOf(max_category2));

        et_income.setText(income);
        et_leftover.setText(goal_leftover);
        tv_balance.setText(free_balance);
        tv_category1_max.setText(max_category1);
        seekBar1.setProgress(progress_category1);
        et_category1_value.setText(goal_category1);
        tv_category2_max.setText(max_category2);
        seekBar2.setProgress(progress_category2);
        et_category2_value.setText(goal_category2);
    }

    /**
     * Central recalculation run after every edit. Income and leftover come from the text boxes,
     * while the category goals come from the fields, which the seek bars and the goal calculator
     * set directly. All math is done in float and rounded to whole-number text. The results are
     * clamped like initializeViews, pushed to every view and saved to storage.
     */
    private void updateLogicFlow() {
        // The text boxes may hold calculator output such as "1500.0", so they are parsed as floats
        // below, not as integers.
        income = et_income.getText().toString().substring(0);
        goal_leftover = et_leftover.getText().toString().substring(0);

        // An empty box counts as zero, so Float.valueOf is never handed an empty string.
        if (income.equals("")) {
            income = "0";
        }

        if (goal_leftover.equals("")) {
            goal_leftover = "0";
        }

        Float float_income = Float.valueOf(income);
        Float float_goal_leftover = Float.valueOf(goal_leftover);

        // Rounding here normalizes "1500.0" to "1500", keeping the stored and displayed values
        // whole numbers.
        income = String.valueOf(Math.round(float_income));
        // Clamp leftover to income, e.g. income 800 with leftover 1000 leaves leftover 800 and
        // free balance 0.
        if (float_income < float_goal_leftover) {
            float_goal_leftover = float_income;
        }
        goal_leftover = String.valueOf(Math.round(float_goal_leftover));

        Float float_free_balance = float_income - float_goal_leftover;
        free_balance = String.valueOf(Math.round(float_free_balance));

        // Read from the field, not the text box, so a seek bar drag or goal calculator result
        // takes effect here.
        Float float_goal_category1 = Float.valueOf(goal_category1);
        max_category1 = String.valueOf(Math.round(float_free_balance));
        // Example: free balance 1500 and goal 1 at 2000 gives goal 1 of 1500, max 2 of 0, and goal
        // 2 clamped to 0.
        if (float_free_balance < float_goal_category1) {
            goal_category1 = String.valueOf(Math.round(float_free_balance));
            float_goal_category1 = float_free_balance;
        }
        // Progress is the goal's share of the free balance; a 0/0 case gives NaN and rounds to 0.
        progress_category1 = Math.round((100 * float_goal_category1) / float_free_balance);

        // Uses the already clamped category 1 goal, so both goals together never exceed the free
        // balance.
        Float float_free_balance2 = float_free_balance - float_goal_category1;
        Float float_goal_category2 = Float.valueOf(goal_category2);
        max_category2 = String.valueOf(Math.round(float_free_balance2));
        if (float_free_balance2 < float_goal_category2) {
            goal_category2 = String.valueOf(Math.round(float_free_balance2));
            float_goal_category2 = float_free_balance2;
        }
        progress_category2 = Math.round((100 * float_goal_category2) / float_free_balance2);

        // The setProgress calls in this block report fromUser as false, so the seek bar listeners
        // do not run updateLogicFlow again.
        et_income.setText(income);
        et_leftover.setText(goal_leftover);
        tv_balance.setText(free_balance);
        tv_category1_max.setText(max_category1);
        seekBar1.setProgress(progress_category1);
        et_category1_value.setText(goal_category1);
        tv_category2_max.setText(max_category2);
        seekBar2.setProgress(progress_category2);
        et_category2_value.setText(goal_category2);

        //save the updated goal list
        goal_list.set(0, income);
        goal_list.set(1, goal_leftover);
        goal_list.set(2, category1);
        goal_list.set(3, goal_category1);
        goal_list.set(4, category2);
        goal_list.set(5, goal_category2);
        // Every recalculation overwrites all six slots and saves at once, so leaving the screen
        // needs no separate save.
        helper.saveArrayList(goal_list, goal_list_key, mActivity);
    }

    //prompt text input for a goal value
    private void modifyGoalPopup(View v, final Activity activity, final EditText editText, final String category) {
        // Text-entry popup: save copies the typed text into the given field and recalculates,
        // while cancel only closes. The text must parse as a float because updateLogicFlow reads
        // it with Float.valueOf.
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.add_category_popup, null);
        // Full-screen and focusable, so the popup takes the input until it is dismissed.
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

        //change status bar color
        final Window window = activity.getWindow();
        // The status bar is tinted while the popup is open; both the cancel and save paths set it
        // back to white.
        window.setStatusBarColor(mActivity.getResources().getColor(R.color.shadow));

        TextView tv_save = (TextView) popupView.findViewById(R.id.tv_save);
        TextView tv_cancel = (TextView) popupView.findViewById(R.id.tv_cancel);
        TextView tv_new_category = (TextView) popupView.findViewById(R.id.tv_new_category);
        // The caller's label is shown as the popup's heading.
        tv_new_category.setText(category);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                window.setStatusBarColor(mActivity.getResources().getColor(R.color.white));
            }
        });

        final EditText et_category = (EditText) popupView.findViewById(R.id.et_category);

        // Clears any hint the shared add_category_popup layout may carry.
        et_category.setHint("");

        tv_save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //set value
                editText.setText(et_category.getText().toString());
                // Runs before dismiss so the new value is clamped, shown and saved while the popup
                // is still up.
                updateLogicFlow();
                    popupWindow.dismiss();
                    window.setStatusBarColor(mActivity.getResources().getColor(R.color.white));
            }
        });
    }

    /**
     * Calculator popup for income or leftover. Keys build an expression in tv_result, and OK
     * evaluates it with helperFunctions.Calculate. A result from 0 up to but not including
     * Integer.MAX_VALUE is written back into et_price as decimal text, and updateLogicFlow runs
     * afterwards.
     */
    public void Calculator(View v, Activity activity, EditText et_price) {

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.calculator_popup, null);
        //convert dp to px
        int height = Math.round(260 * activity.getResources().getDisplayMetrics().density);
        // 260 dp converted to pixels, e.g. density 2.0 gives 520 px, so the keypad height does not
        // depend on screen density.
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, height, true);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

        final Window window = activity.getWindow();

        TextView tv_0 = (TextView) popupView.findViewById(R.id.tv_0);
        TextView tv_1 = (TextView) popupView.findViewById(R.id.tv_1);
        TextView tv_2 = (TextView) popupView.findViewById(R.id.tv_2);
        TextView tv_3 = (TextView) popupView.findViewById(R.id.tv_3);
        TextView tv_4 = (TextView) popupView.findViewById(R.id.tv_4);
        TextView tv_5 = (TextView) popupView.findViewById(R.id.tv_5);
        TextView tv_6 = (TextView) popupView.findViewById(R.id.tv_6);
        TextView tv_7 = (TextView) popupView.findViewById(R.id.tv_7);
        TextView tv_8 = (TextView) popupView.findViewById(R.id.tv_8);
        TextView tv_9 = (TextView) popupView.findViewById(R.id.tv_9);
        TextView tv_point = (TextView) popupView.findViewById(R.id.tv_point);
        TextView add = (TextView) popupView.findViewById(R.id.add);
        TextView minus = (TextView) popupView.findViewById(R.id.minus);
        TextView times = (TextView) popupView.findViewById(R.id.tv_times);
        TextView divide = (TextView) popupView.findViewById(R.id.tv_divide);

        final TextView tv_result = (TextView) popupView.findViewById(R.id.tv_result);

        TextView clear = (TextView) popupView.findViewById(R.id.tv_c);
        TextView back = (TextView) popupView.findViewById(R.id.tv_back);
        ImageView iv_delete = (ImageView) popupView.findViewById(R.id.iv_delete);
        TextView ok = (TextView) popupView.findViewById(R.id.tv_ok);

        // Starts from the current amount unless it is zero, in which case the display begins
        // empty; the field must hold numeric text or Double.valueOf throws.
        if (Double.valueOf(et_price.getText().toString().substring(0)) != 0) {
            tv_result.setText(et_price.getText().toString().substring(0));
        }

        // One listener serves all digit and operator keys by appending the pressed key's own
        // label, so the layout text decides what goes into the expression.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tv = (TextView) view;
                String text = tv_result.getText().toString();
                tv_result.setText(text+tv.getText().toString());
            }
        };

        tv_0.setOnClickListener(onClickListener);
        tv_1.setOnClickListener(onClickListener);
        tv_2.setOnClickListener(onClickListener);
        tv_3.setOnClickListener(onClickListener);
        tv_4.setOnClickListener(onClickListener);
        tv_5.setOnClickListener(onClickListener);
        tv_6.setOnClickListener(onClickListener);
        tv_7.setOnClickListener(onClickListener);
        tv_8.setOnClickListener(onClickListener);
        tv_9.setOnClickListener(onClickListener);
        add.setOnClickListener(onClickListener);
        divide.setOnClickListener(onClickListener);
        minus.setOnClickListener(onClickListener);
        times.setOnClickListener(onClickListener);

        // The decimal point has its own listener and appends a literal dot.
        tv_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = tv_result.getText().toString();
                tv_result.setText(text+".");
            }
        });

        // Clears the whole expression without closing the popup.
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_result.setText("");
            }
        });

        // Removes the last character; on an empty display it leaves the text unchanged.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = tv_result.getText().toString();
                if (text != null && text.length() > 0) {
                    text = text.substring(0, text.length() - 1);
                }
                tv_result.setText(text);
            }
        });

        // Does the same as the back key, removing one character.
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = tv_result.getText().toString();
                if (text != null && text.length() > 0) {
                    text = text.substring(0, text.length() - 1);
                }
                tv_result.setText(text);
            }
        });

        // An empty expression just closes the popup; any result outside the accepted range keeps
        // the popup open with a toast so the user can edit.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tv_result.getText().toString().equals("")) {
                    popupWindow.dismiss();
                } else {
                    // -1234 is the value Calculate uses here for an expression it cannot evaluate,
                    // and it is tested before the range check.
                    double res = helperFunctions.Calculate(tv_result.getText().toString());
                    if (res == -1234) {
                        helperFunctions.showToast(mActivity, "Invalid syntax!", 2000);
                    } else if (res >= 0 && res < Integer.MAX_VALUE) {
                        // Writes decimal text such as "1500.0"; updateLogicFlow reads it as a
                        // float and rounds it back to "1500".
                        et_price.setText(Double.toString(res));
                        popupWindow.dismiss();
                    } else if (res == Double.POSITIVE_INFINITY) {
                        helperFunctions.showToast(mActivity, "Value too large!", 2000);
                    } else {
                        helperFunctions.showToast(mActivity, "Value must be positive.", 2000);
                    }
                }
                // Runs on every OK press, including ones that only showed a toast, so the views
                // are redrawn and the list is saved each time.
                updateLogicFlow();
            }
        });
    }

    /**
     * Same keypad and checks as Calculator. An accepted result is instead rounded into
     * goal_category1 or goal_category2, chosen by which_category (1, otherwise 2). updateLogicFlow
     * then clamps it to its max and writes it into et_price.
     */
    public void Calculator_subcategory_goal(View v, Activity activity, EditText et_price, final int which_category) {

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.calculator_popup, null);
        //convert dp to px
        int height = Math.round(260 * activity.getResources().getDisplayMetrics().density);
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, height, true);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

        final Window window = activity.getWindow();

        TextView tv_0 = (TextView) popupView.findViewById(R.id.tv_0);
        TextView tv_1 = (TextView) popupView.findViewById(R.id.tv_1);
        TextView tv_2 = (TextView) popupView.findViewById(R.id.tv_2);
        TextView tv_3 = (TextView) popupView.findViewById(R.id.tv_3);
        TextView tv_4 = (TextView) popupView.findViewById(R.id.tv_4);
        TextView tv_5 = (TextView) popupView.findViewById(R.id.tv_5);
        TextView tv_6 = (TextView) popupView.findViewById(R.id.tv_6);
        TextView tv_7 = (TextView) popupView.findViewById(R.id.tv_7);
        TextView tv_8 = (TextView) popupView.findViewById(R.id.tv_8);
        TextView tv_9 = (TextView) popupView.findViewById(R.id.tv_9);
        TextView tv_point = (TextView) popupView.findViewById(R.id.tv_point);
        TextView add = (TextView) popupView.findViewById(R.id.add);
        TextView minus = (TextView) popupView.findViewById(R.id.minus);
        TextView times = (TextView) popupView.findViewById(R.id.tv_times);
        TextView divide = (TextView) popupView.findViewById(R.id.tv_divide);

        final TextView tv_result = (TextView) popupView.findViewById(R.id.tv_result);

        TextView clear = (TextView) popupView.findViewById(R.id.tv_c);
        TextView back = (TextView) popupView.findViewById(R.id.tv_back);
        ImageView iv_delete = (ImageView) popupView.findViewById(R.id.iv_delete);
        TextView ok = (TextView) popupView.findViewById(R.id.tv_ok);

        // The goal field holds whole-number text set by updateLogicFlow, so it parses as a double
        // for the prefill.
        if (Double.valueOf(et_price.getText().toString().substring(0)) != 0) {
            tv_result.setText(et_price.getText().toString().substring(0));
        }

        // Same appending key listener as in Calculator.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tv = (TextView) view;
                String text = tv_result.getText().toString();
                tv_result.setText(text+tv.getText().toString());
            }
        };

        tv_0.setOnClickListener(onClickListener);
        tv_1.setOnClickListener(onClickListener);
        tv_2.setOnClickListener(onClickListener);
        tv_3.setOnClickListener(onClickListener);
        tv_4.setOnClickListener(onClickListener);
        tv_5.setOnClickListener(onClickListener);
        tv_6.setOnClickListener(onClickListener);
        tv_7.setOnClickListener(onClickListener);
        tv_8.setOnClickListener(onClickListener);
        tv_9.setOnClickListener(onClickListener);
        add.setOnClickListener(onClickListener);
        divide.setOnClickListener(onClickListener);
        minus.setOnClickListener(onClickListener);
        times.setOnClickListener(onClickListener);

        tv_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = tv_result.getText().toString();
                tv_result.setText(text+".");
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_result.setText("");
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = tv_result.getText().toString();
                if (text != null && text.length() > 0) {
                    text = text.substring(0, text.length() - 1);
                }
                tv_result.setText(text);
            }
        });

        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = tv_result.getText().toString();
                if (text != null && text.length() > 0) {
                    text = text.substring(0, text.length() - 1);
                }
                tv_result.setText(text);
            }
        });

        // Empty input closes the popup; an invalid or out-of-range result keeps it open with a
        // toast.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tv_result.getText().toString().equals("")) {
                    popupWindow.dismiss();
                } else {
                    double res = helperFunctions.Calculate(tv_result.getText().toString());
                    if (res == -1234) {
                        helperFunctions.showToast(mActivity, "Invalid syntax!", 2000);
                    } else if (res >= 0 && res < Integer.MAX_VALUE) {
                        // The goal is rounded before it is stored, e.g. 249.6 becomes "250", so
                        // initializeViews can later parse it with Integer.valueOf.
                        if (which_category == 1) {
                            goal_category1 = String.valueOf(Math.round(res));
                        } else {
                            goal_category2 = String.valueOf(Math.round(res));
                        }
                        popupWindow.dismiss();
                    } else if (res == Double.POSITIVE_INFINITY) {
                        helperFunctions.showToast(mActivity, "Value too large!", 2000);
                    } else {
                        helperFunctions.showToast(mActivity, "Value must be positive.", 2000);
                    }
                }
                // The goal field is not set here; updateLogicFlow clamps the new goal, for example
                // to the free balance, and then displays and saves it.
                updateLogicFlow();
            }
        });
    }

}
