/*
 * Edits a budget goal made of an income, an amount to keep as leftover and two category
 * allowances, and keeps these values consistent with each other. onCreateView loads the six-entry
 * goal list and the category list through helper, resets any category name that is no longer in
 * the category list, fills the views with initializeViews, and wires up the inputs. After that,
 * every change goes through updateLogicFlow, whether it comes from a calculator popup, a seek bar
 * or a spinner. updateLogicFlow re-reads income and leftover from their fields, clamps each value
 * to what is left above it, refreshes all views and saves the list. The chain of limits is:
 * leftover at most income, category 1 at most income minus leftover, and category 2 at most the
 * balance left after category 1. All of these are stored as whole-number strings.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class GoalSetupFragment extends Fragment {
    /**
     * Two separate HelperFunctions instances are held. This one is used only for toasts, while
     * helper below loads and saves the lists and evaluates calculator expressions.
     */
    public HelperFunctions helperFunctions = new HelperFunctions();
    private HelperFunctions helper = new HelperFunctions();
    private Activity mActivity;
    private ArrayList<String> category_list;
    /**
     * Key passed to helper for the category names. The same list backs both spinner adapters, so a
     * position in this list is also a spinner position.
     */
    private String category_list_key = "Category List";
    /**
     * Slot layout used throughout: 0 income, 1 leftover, 2 category 1 name, 3 category 1 amount, 4
     * category 2 name, 5 category 2 amount.
     */
    private ArrayList<String> goal_list;
    private String goal_list_key = "Goal List";
    private EditText et_income;
    private EditText et_leftover;
    private TextView tv_balance;

    private EditText et_category1_value;
    private EditText et_category2_value;
    private Spinner spinner1;
    private Spinner spinner2;
    private SeekBar seekBar1;
    private SeekBar seekBar2;
    private TextView tv_category1_max;
    private TextView tv_category2_max;

    /**
     * Working values are kept as strings of whole numbers. initializeViews parses them with
     * Integer.valueOf, so they must hold text like "1500", never "1500.0".
     */
    private String income="0";
    private String goal_leftover="0";
    private String free_balance="0";

    private String category1="Uncategorized";
    private String category2="Uncategorized";
    private String goal_category1="0";
    private String max_category1="0";
    /**
     * Seek bar positions as percentages (0 to 100) of the matching max. A max of zero gives 0/0,
     * which is NaN in float arithmetic, and Math.round turns NaN into 0.
     */
    private Integer progress_category1=0;
    private String goal_category2="0";
    private String max_category2="0";
    private Integer progress_category2=0;

    /**
     * Spinner positions. Each adapter reads the other spinner's index to mark that entry in its
     * own dropdown.
     */
    private Integer index_select1=0;
    private Integer index_select2=0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_goal_setup, container, false);
        mActivity=getActivity();

        et_income=(EditText)view.findViewById(R.id.et_income);
        et_leftover=(EditText)view.findViewById(R.id.et_leftover);
        tv_balance=(TextView) view.findViewById(R.id.tv_balance);

        spinner1=(Spinner)(view.findViewById(R.id.spinner1));
        seekBar1=(SeekBar) view.findViewById(R.id.seekBar1);
        et_category1_value=(EditText)view.findViewById(R.id.et_category1_value);
        tv_category1_max=(TextView) view.findViewById(R.id.tv_category1_max);

        spinner2=(Spinner)(view.findViewById(R.id.spinner2));
        seekBar2=(SeekBar) view.findViewById(R.id.seekBar2);
        et_category2_value=(EditText)view.findViewById(R.id.et_category2_value);
        tv_category2_max=(TextView) view.findViewById(R.id.tv_category2_max);

        // The goal list must already hold at least six entries, or the get calls below throw
        // IndexOutOfBoundsException.
        category_list = helper.getArrayList(category_list_key,mActivity);
        goal_list=helper.getArrayList(goal_list_key,mActivity);
        income= goal_list.get(0);
        goal_leftover=goal_list.get(1);
        category1=goal_list.get(2);
        goal_category1=goal_list.get(3);
        category2=goal_list.get(4);
        goal_category2=goal_list.get(5);
        // A stored goal can name a category that is no longer in the category list. In that case
        // it is reset to "Uncategorized" with a zero amount, and the repaired list is handed back
        // to helper at once.
        if(category_list.indexOf(category1)==-1){
            category1="Uncategorized";
            goal_category1="0";
            goal_list.set(2,"Uncategorized");
            goal_list.set(3,goal_category1);
            helper.saveArrayList(goal_list,  goal_list_key,mActivity);
        }
        if(category_list.indexOf(category2)==-1){
            category2="Uncategorized";
            goal_category2="0";
            goal_list.set(4,"Uncategorized");
            goal_list.set(5,goal_category2);
            helper.saveArrayList(goal_list,  goal_list_key,mActivity);
        }
        //check and format default view
        initializeViews();


        // Show Calculator when input is touched.
        et_income.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These fields take input from the calculator popup, so the soft keyboard is
                // closed first. The popup then writes the result into et_income and calls
                // updateLogicFlow itself.
                InputMethodManager inputMethodManager=(InputMethodManager)mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(et_income.getWindowToken(), 0);
                Calculator(v, mActivity, et_income);
            }
        });

        et_leftover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as income, but the calculator result lands in the leftover field.
                InputMethodManager inputMethodManager=(InputMethodManager)mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(et_leftover.getWindowToken(), 0);
                Calculator(v, mActivity, et_leftover);
            }
        });

        et_category1_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Category fields use the four-argument Calculator. It stores the result in
                // goal_category1 rather than in the field, and updateLogicFlow then copies it into
                // et_category1_value.
                InputMethodManager inputMethodManager=(InputMethodManager)mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(et_category1_value.getWindowToken(), 0);
                Calculator(v, mActivity, et_category1_value,1);
            }
        });

        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // updateLogicFlow calls setProgress, which reports fromUser as false. Without this
                // guard each refresh would re-enter updateLogicFlow.
                if(fromUser){
                    // Turns the percentage back into an amount of the current max. For example,
                    // progress 38 with max 800 gives 0.38 * 800 = 304, stored as "304".
                    goal_category1 = String.valueOf(Math.round(Float.valueOf(progress) / 100 * Float.valueOf(max_category1)));
                    updateLogicFlow();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        et_category2_value.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputMethodManager=(InputMethodManager)mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(et_category2_value.getWindowToken(), 0);
                // Passing 2 makes the popup store its result in goal_category2.
                Calculator(v, mActivity, et_category2_value,2);
            }
        });

        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(fromUser){
                    // Scaled against max_category2, the balance left after category 1. For
                    // example, progress 50 with max 500 gives "250".
                    goal_category2 = String.valueOf(Math.round(Float.valueOf(progress) / 100 * Float.valueOf(max_category2)));
                    updateLogicFlow();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        // Repeats the earlier name check, then looks up positions. If the category list has no
        // "Uncategorized" entry, indexOf still returns -1 and that value becomes the spinner
        // index.
        if(category_list.indexOf(category1)==-1){
            category1="Uncategorized";
        }
        index_select1=category_list.indexOf(category1);

        if(category_list.indexOf(category2)==-1){
            category2="Uncategorized";
        }
        index_select2=category_list.indexOf(category2);
        // Dropdown rows for spinner 1 mark the category currently chosen in spinner 2
        // (index_select2) with " (Selected)" and a lighter text colour. convertView is ignored, so
        // a fresh row is inflated for every position.
        ArrayAdapter<String> arr_adapter1 = new ArrayAdapter<String>(mActivity, R.layout.spinner_category,category_list) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = View.inflate(getContext(), R.layout.spinner_item_text, null);
                TextView tv = (TextView) view.findViewById(R.id.spinner_item2);
                if (position == index_select2) {
                    tv.setText(category_list.get(position) + " (Selected)");
                    tv.setTextColor(getResources().getColor(R.color.colorTextLight));
                } else {
                    tv.setText(category_list.get(position));
                }
                return view;
            }
        };
        // Mirror of the first adapter: spinner 2's dropdown marks the category chosen in spinner
        // 1.
        ArrayAdapter<String> arr_adapter2 = new ArrayAdapter<String>(mActivity, R.layout.spinner_category,category_list) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = View.inflate(getContext(), R.layout.spinner_item_text, null);
                TextView tv = (TextView) view.findViewById(R.id.spinner_item2);
                if (position == index_select1) {
                    tv.setText(category_list.get(position) + " (Selected)");
                    tv.setTextColor(getResources().getColor(R.color.colorTextLight));
                } else {
                    tv.setText(category_list.get(position));
                }
                return view;
            }
        };

        spinner1.setAdapter(arr_adapter1);
        // The adapter is set before setSelection so the restored index refers to entries of
        // category_list.
        spinner1.setSelection(index_select1);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Only the name and position change here. The amount in goal_category1 is kept and
                // merely clamped again; updateLogicFlow then saves the name in slot 2.
                category1 = category_list.get(position);
                index_select1 = position;
                updateLogicFlow();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinner2.setAdapter(arr_adapter2);
        spinner2.setSelection(index_select2);
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Same as spinner 1, but the name ends up in slot 4.
                category2 = category_list.get(position);
                index_select2 = position;
                updateLogicFlow();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        return view;
    }

    /**
     * Clamps the loaded values and fills every view once at start-up. Unlike updateLogicFlow, it
     * works from the fields rather than the EditTexts, parses with Integer.valueOf, and does not
     * save the list.
     */
    private void initializeViews(){
        // Leftover can never exceed income. For example, income 1000 with leftover 1200 becomes
        // leftover 1000 and balance 0.
        if(Integer.valueOf(income)<Integer.valueOf(goal_leftover)){goal_leftover=income;};//when income is updated

        free_balance=String.valueOf(Integer.valueOf(income)-Integer.valueOf(goal_leftover));

        max_category1=free_balance;//category1 can be 100% of balance
        // For example, with income 1000 and leftover 200 the balance is 800, so any category 1
        // amount above 800 is cut to 800.
        if(Integer.valueOf(free_balance)<Integer.valueOf(goal_category1)){goal_category1=max_category1;};
        // For example, amount 300 of max 800 gives 30000 / 800 = 37.5, which rounds to 38. With
        // max 0 the result is NaN, which rounds to 0.
        progress_category1=Math.round(Float.valueOf(goal_category1)*100/Float.valueOf(max_category1));


        // Category 2 may only use what category 1 leaves. Balance 800 with category 1 at 300 gives
        // max 500.
        max_category2=String.valueOf(Integer.valueOf(free_balance)-Integer.valueOf(goal_category1));//category2 can only be possible after category 1 is set.
        // An amount above that max is cut to the max, so category 2 at 600 becomes 500 and its bar
        // shows 100.
        if(Integer.valueOf(max_category2)<Integer.valueOf(goal_category2)){goal_category2=max_category2;};
        progress_category2=Math.round(Float.valueOf(goal_category2)*100/Float.valueOf(max_category2));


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
     * Central recompute used by every input. It reads income and leftover from their EditTexts,
     * takes the category amounts from the fields, clamps each level against the one above, writes
     * every view, and saves all six slots through helper.
     */
    private void updateLogicFlow(){
        //income and goal leftover always correspons to its edittext value.
        income=et_income.getText().toString();
        goal_leftover=et_leftover.getText().toString();
        // Blank fields count as zero, because Float.valueOf("") would throw NumberFormatException.
        if(income.equals("")){income="0";};
        if(goal_leftover.equals("")){goal_leftover="0";};

        Float flt_income=Float.valueOf(income);
        Float flt_goal_leftover=Float.valueOf(goal_leftover);

        // Income may arrive as text like "1500.0" from the calculator. Rounding stores "1500", so
        // the next initializeViews can parse it as an integer.
        income=String.valueOf(Math.round(flt_income));

        // Clamping happens on floats before rounding. Income 1000 with leftover 1200 gives
        // leftover 1000 and balance 0.
        if(flt_income<flt_goal_leftover){flt_goal_leftover=flt_income;};//when income is updated
        goal_leftover=String.valueOf(Math.round(flt_goal_leftover));

        Float flt_free_balance=flt_income-flt_goal_leftover;
        free_balance=String.valueOf(Math.round(flt_free_balance));

        Float flt_goal_category1=Float.valueOf(goal_category1);
        max_category1=String.valueOf(Math.round(flt_free_balance));//category1 can be 100% of balance
        // Both the string and the float copy are cut, so the progress and max_category2 below use
        // the clamped amount.
        if(flt_free_balance<flt_goal_category1){goal_category1=String.valueOf(Math.round(flt_free_balance));flt_goal_category1=flt_free_balance;};
        // With a balance of 0 this is 0 * 100 / 0, which is NaN and rounds to progress 0.
        progress_category1=Math.round(flt_goal_category1*100/flt_free_balance);

        // For example, balance 800 and category 1 at 300 give max 500. A stored category 2 of 600
        // is then cut to 500, with progress 100.
        Float flt_max_category2=flt_free_balance-flt_goal_category1;
        Float flt_goal_category2=Float.valueOf(goal_category2);
        max_category2=String.valueOf(Math.round(flt_max_category2));//category2 can only be possible after category 1 is set.
        if(flt_max_category2<flt_goal_category2){goal_category2=String.valueOf(Math.round(flt_max_category2));flt_goal_category2=flt_max_category2;};
        progress_category2=Math.round(flt_goal_category2*100/flt_max_category2);

        et_income.setText(income);
        et_leftover.setText(goal_leftover);
        tv_balance.setText(free_balance);

        tv_category1_max.setText(max_category1);
        // Programmatic setProgress reaches the seek bar listeners with fromUser false, so they
        // skip their own update.
        seekBar1.setProgress(progress_category1);
        et_category1_value.setText(goal_category1);

        tv_category2_max.setText(max_category2);
        seekBar2.setProgress(progress_category2);
        et_category2_value.setText(goal_category2);


        // Every slot is rewritten on each call, so the saved list always matches what the views
        // now show.
        goal_list.set(0,income);
        goal_list.set(1,goal_leftover);
        goal_list.set(2,category1);
        goal_list.set(3,goal_category1);
        goal_list.set(4,category2);
        goal_list.set(5,goal_category2);
        helper.saveArrayList(goal_list,  goal_list_key, mActivity);
    }

    /**
     * Opens a calculator popup at the bottom of the screen for a plain amount field. On OK it
     * evaluates the typed expression with helper.Calculate, writes an accepted result into
     * et_price as Double.toString text, and then runs updateLogicFlow.
     */
    public void Calculator(View v, Activity activity, EditText et_price) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.calculator_popup, null);
        final float scale = activity.getResources().getDisplayMetrics().density;
        // Fixed 260 dp height converted to pixels. For example, density 2.0 gives 520 px.
        int height_pixel = Math.round(scale * 260.0F);
        int width_pixel = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true;
        // Focusable, so the popup takes input focus while it is open.
        final PopupWindow popupWindow = new PopupWindow(popupView, width_pixel, height_pixel, focusable);

        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

        Window window = activity.getWindow();

        // create a reference to our buttons
        final TextView tv_0 = (TextView) popupView.findViewById(R.id.tv_0);
        final TextView tv_1 = (TextView) popupView.findViewById(R.id.tv_1);
        final TextView tv_2 = (TextView) popupView.findViewById(R.id.tv_2);
        final TextView tv_3 = (TextView) popupView.findViewById(R.id.tv_3);
        final TextView tv_4 = (TextView) popupView.findViewById(R.id.tv_4);
        final TextView tv_5 = (TextView) popupView.findViewById(R.id.tv_5);
        final TextView tv_6 = (TextView) popupView.findViewById(R.id.tv_6);
        final TextView tv_7 = (TextView) popupView.findViewById(R.id.tv_7);
        final TextView tv_8 = (TextView) popupView.findViewById(R.id.tv_8);
        final TextView tv_9 = (TextView) popupView.findViewById(R.id.tv_9);
        final TextView tv_point = (TextView) popupView.findViewById(R.id.tv_point);
        final TextView add = (TextView) popupView.findViewById(R.id.add);
        final TextView minus = (TextView) popupView.findViewById(R.id.minus);
        final TextView tv_times = (TextView) popupView.findViewById(R.id.tv_times);
        final TextView tv_divide = (TextView) popupView.findViewById(R.id.tv_divide);

        final TextView tv_result = (TextView) popupView.findViewById(R.id.tv_result);
        final TextView tv_clear = (TextView) popupView.findViewById(R.id.tv_c);
        final TextView tv_back = (TextView) popupView.findViewById(R.id.tv_back);
        final ImageView iv_delete = (ImageView) popupView.findViewById(R.id.iv_delete);
        final TextView tv_ok = (TextView) popupView.findViewById(R.id.tv_ok);

        // Only a non-zero value is preloaded, so a field showing 0 opens with an empty display
        // instead of a leading 0.
        if (Double.valueOf(et_price.getText().toString()) != 0) {
            tv_result.setText(et_price.getText().toString());
        }
        // Digits and the four operators all append their own button label, so the display holds
        // the raw expression text that helper.Calculate later evaluates.
        View.OnClickListener listener_Allnumbers = (
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView tv = (TextView) view;
                        String results = tv_result.getText().toString();
                        results = results + tv.getText().toString();
                        tv_result.setText(results);
                    }
                });
        tv_0.setOnClickListener(listener_Allnumbers);
        tv_1.setOnClickListener(listener_Allnumbers);
        tv_2.setOnClickListener(listener_Allnumbers);
        tv_3.setOnClickListener(listener_Allnumbers);
        tv_4.setOnClickListener(listener_Allnumbers);
        tv_5.setOnClickListener(listener_Allnumbers);
        tv_6.setOnClickListener(listener_Allnumbers);
        tv_7.setOnClickListener(listener_Allnumbers);
        tv_8.setOnClickListener(listener_Allnumbers);
        tv_9.setOnClickListener(listener_Allnumbers);
        add.setOnClickListener(listener_Allnumbers);
        tv_divide.setOnClickListener(listener_Allnumbers);
        minus.setOnClickListener(listener_Allnumbers);
        tv_times.setOnClickListener(listener_Allnumbers);
        tv_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String results = tv_result.getText().toString();
                // The check covers the whole display, so the expression holds at most one decimal
                // point in total.
                if (!results.contains(".")) {
                    results = results + ".";
                    tv_result.setText(results);
                }
            }
        });
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the display. Pressing OK afterwards closes the popup without writing a
                // value.
                tv_result.setText("");
            }
        });
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the last character. An empty display stays empty.
                String result = tv_result.getText().toString();
                if (result != null && result.length() > 0) {
                    result = result
                            .substring(0, result.length() - 1);
                }
                tv_result.setText(result);
            }
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the back button: removes the last character, and an empty display stays
                // empty.
                String result = tv_result.getText().toString();
                if (result != null && result.length() > 0) {
                    result = result
                            .substring(0, result.length() - 1);
                }
                tv_result.setText(result);
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty display closes the popup and leaves the target field unchanged.
                if (tv_result.getText().toString().equals("")) {
                    popupWindow.dismiss();
                } else {
                    double result = helper.Calculate(tv_result.getText().toString());
                    // helper.Calculate signals an unparsable expression with -1234. The popup
                    // stays open so the input can be corrected.
                    if (result == -1234) {
                        helperFunctions.showToast(mActivity, "Invalid syntax!", 2000);
                    } else if (result >= 0 && result < Integer.MAX_VALUE) {
                        et_price.setText(Double.toString(result));
                        popupWindow.dismiss();
                    } else if (result == Double.POSITIVE_INFINITY) {
                        helperFunctions.showToast(mActivity, "Value too large!", 2000);
                    } else {
                        helperFunctions.showToast(mActivity, "Value must be positive.", 2000);
                    }
                }
                // Runs after every OK press, even when an error toast was shown, so the fields are
                // re-read and the list is saved each time.
                updateLogicFlow();
            }
        });
    }
    /**
     * Calculator variant for the two category amounts. It works like the plain version, but an
     * accepted result is rounded and stored in goal_category1 (which_category 1) or goal_category2
     * (any other value). updateLogicFlow then clamps the amount and shows it in the field.
     */
    public void Calculator(View v, Activity activity, EditText text,int which_category) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.calculator_popup, null);
        final float scale = activity.getResources().getDisplayMetrics().density;
        int height_pixel = Math.round(scale * 260.0F);
        int width_pixel = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true;
        final PopupWindow popupWindow = new PopupWindow(popupView, width_pixel, height_pixel, focusable);

        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);

        Window window = activity.getWindow();

        // create a reference to our buttons
        final TextView tv_0 = (TextView) popupView.findViewById(R.id.tv_0);
        final TextView tv_1 = (TextView) popupView.findViewById(R.id.tv_1);
        final TextView tv_2 = (TextView) popupView.findViewById(R.id.tv_2);
        final TextView tv_3 = (TextView) popupView.findViewById(R.id.tv_3);
        final TextView tv_4 = (TextView) popupView.findViewById(R.id.tv_4);
        final TextView tv_5 = (TextView) popupView.findViewById(R.id.tv_5);
        final TextView tv_6 = (TextView) popupView.findViewById(R.id.tv_6);
        final TextView tv_7 = (TextView) popupView.findViewById(R.id.tv_7);
        final TextView tv_8 = (TextView) popupView.findViewById(R.id.tv_8);
        final TextView tv_9 = (TextView) popupView.findViewById(R.id.tv_9);
        final TextView tv_point = (TextView) popupView.findViewById(R.id.tv_point);
        final TextView add = (TextView) popupView.findViewById(R.id.add);
        final TextView minus = (TextView) popupView.findViewById(R.id.minus);
        final TextView tv_times = (TextView) popupView.findViewById(R.id.tv_times);
        final TextView tv_divide = (TextView) popupView.findViewById(R.id.tv_divide);

        final TextView tv_result = (TextView) popupView.findViewById(R.id.tv_result);
        final TextView tv_clear = (TextView) popupView.findViewById(R.id.tv_c);
        final TextView tv_back = (TextView) popupView.findViewById(R.id.tv_back);
        final ImageView iv_delete = (ImageView) popupView.findViewById(R.id.iv_delete);
        final TextView tv_ok = (TextView) popupView.findViewById(R.id.tv_ok);

        // As in the plain version, a zero amount opens with an empty display.
        if (Double.valueOf(text.getText().toString()) != 0) {
            tv_result.setText(text.getText().toString());
        }
        View.OnClickListener listener_Allnumbers = (
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TextView tv = (TextView) view;
                        String results = tv_result.getText().toString();
                        results = results + tv.getText().toString();
                        tv_result.setText(results);
                    }
                });
        tv_0.setOnClickListener(listener_Allnumbers);
        tv_1.setOnClickListener(listener_Allnumbers);
        tv_2.setOnClickListener(listener_Allnumbers);
        tv_3.setOnClickListener(listener_Allnumbers);
        tv_4.setOnClickListener(listener_Allnumbers);
        tv_5.setOnClickListener(listener_Allnumbers);
        tv_6.setOnClickListener(listener_Allnumbers);
        tv_7.setOnClickListener(listener_Allnumbers);
        tv_8.setOnClickListener(listener_Allnumbers);
        tv_9.setOnClickListener(listener_Allnumbers);
        add.setOnClickListener(listener_Allnumbers);
        tv_divide.setOnClickListener(listener_Allnumbers);
        minus.setOnClickListener(listener_Allnumbers);
        tv_times.setOnClickListener(listener_Allnumbers);
        tv_point.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String results = tv_result.getText().toString();
                // Here too, at most one decimal point is allowed in the whole expression.
                if (!results.contains(".")) {
                    results = results + ".";
                    tv_result.setText(results);
                }
            }
        });
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the display. OK on an empty display closes the popup.
                tv_result.setText("");
            }
        });
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the last character. An empty display stays empty.
                String result = tv_result.getText().toString();
                if (result != null && result.length() > 0) {
                    result = result
                            .substring(0, result.length() - 1);
                }
                tv_result.setText(result);
            }
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the back button: removes the last character.
                String result = tv_result.getText().toString();
                if (result != null && result.length() > 0) {
                    result = result
                            .substring(0, result.length() - 1);
                }
                tv_result.setText(result);
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_result.getText().toString().equals("")) {
                    popupWindow.dismiss();
                } else {
                    double result = helper.Calculate(tv_result.getText().toString());
                    // The -1234 result from helper.Calculate is treated as invalid syntax, and the
                    // popup stays open.
                    if (result == -1234) {
                        helperFunctions.showToast(mActivity, "Invalid syntax!", 2000);
                    } else if (result >= 0 && result < Integer.MAX_VALUE) {
                        // The result is rounded before storing, so 12.5 becomes "13".
                        // updateLogicFlow then cuts it to the category's max, so 900 against a max
                        // of 800 ends as 800.
                        if(which_category==1){
                            goal_category1=String.valueOf(Math.round(result));
                        }else{
                            goal_category2=String.valueOf(Math.round(result));}
                        popupWindow.dismiss();
                    } else if (result == Double.POSITIVE_INFINITY) {
                        // An infinite result keeps the popup open with its own message.
                        helperFunctions.showToast(mActivity, "Value too large!", 2000);
                    } else {
                        // Every other result, including negatives, lands here and keeps the popup
                        // open.
                        helperFunctions.showToast(mActivity, "Value must be positive.", 2000);
                    }
                }
                // Runs even after an error toast, so the stored amount is clamped and saved on
                // every OK press.
                updateLogicFlow();
            }
        });
    }
}
