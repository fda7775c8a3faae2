/*
 * Lets the user pick a new preferred billing day of the month from 1 to 28 and save it, next to
 * the day of the latest stored due date. Both lists are loaded through HelperFunctions at startup.
 * The current day comes from the last entry of the due-date list, and the preferred day from
 * element 0 of the user-preference list. Picking a value reloads the stored preference and enables
 * saving only when the pick differs from it. Saving writes the picked day back to element 0 and
 * disables the button again.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class EditProfileActivity extends AppCompatActivity {

    private Button bt_save, bt_back;
    private NumberPicker numberPicker;
    private TextView tv_day, tv_day_suffix, tv_newday, tv_newday_suffix, tv_newdueday_notice;
    private ArrayList<String> dueDate_list, userPreference_list;
    /**
     * Preferred day as a decimal string, read once at startup; later comparisons reload the stored
     * value instead of using this field.
     */
    private String nextDueDay;
    private Activity mActivity;
    private String dueDate_list_key = "Due Date List";
    private String userPreference_list_key = "User Preference List";
    private HelperFunctions helper = new HelperFunctions();
    /**
     * US symbols keep the two-digit day format in ASCII digits whatever the device locale is.
     */
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        helper.setTheme(this);
        setContentView(R.layout.activity_edit_profile);

        bt_back = (Button) findViewById(R.id.bt_back) ;
        tv_day = (TextView) findViewById(R.id.tv_current_currency);
        tv_day_suffix = (TextView) findViewById(R.id.tv_symbol);
        tv_newday = (TextView) findViewById(R.id.tv_new_currency);
        tv_newday_suffix = (TextView) findViewById(R.id.tv_new_symbol);
        numberPicker = (NumberPicker) findViewById(R.id.numberPicker);
        bt_save = (Button) findViewById(R.id.bt_save);
        tv_newdueday_notice = (TextView) findViewById(R.id.tv_newdueday_notice);
        // Stays hidden until a day different from the saved one is picked.
        tv_newdueday_notice.setVisibility(View.INVISIBLE);

        dueDate_list = helper.getArrayList(dueDate_list_key, mActivity);
        userPreference_list = helper.getArrayList(userPreference_list_key, mActivity);

        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // set current day
        int day = helper.dateStringDecompose(dueDate_list.get(dueDate_list.size() - 1)).get(2);
        // The day is element 2 of the decomposed latest due date; the list needs at least one
        // entry, because get(size() - 1) throws on an empty list.
        String suffix = helper.DaySuffix(day);
        // Days below 10 are printed without padding and larger ones through the "00" pattern, so 5
        // shows as "5" and 15 as "15".
        String day_str = day < 10 ? String.valueOf(day) : new DecimalFormat("00",
                symbols).format(day);
        tv_day.setText(day_str);
        tv_day_suffix.setText(suffix);

        // set new day
        nextDueDay = userPreference_list.get(0);
        // Integer.valueOf throws NumberFormatException if the stored preference is not a whole
        // number.
        int day2 = Integer.valueOf(nextDueDay);
        suffix = helper.DaySuffix(day2);
        day_str = day2 < 10 ? String.valueOf(day2) : new DecimalFormat("00",
                symbols).format(day2);
        tv_newday.setText(day_str);
        tv_newday_suffix.setText(suffix);

        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(28);
        numberPicker.setValue(Integer.valueOf(nextDueDay));
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){
                // Rereads storage on every change, so the comparison also sees a day saved earlier
                // on this screen.
                userPreference_list = helper.getArrayList(userPreference_list_key, mActivity);

                // if same as previous day selected, grey out the save button
                if (newVal == Integer.valueOf(userPreference_list.get(0))) {
                    bt_save.setBackground(getDrawable(R.drawable.button_save_invalid));
                    bt_save.setEnabled(false);
                    tv_newdueday_notice.setVisibility(View.INVISIBLE);
                }
                else {
                    bt_save.setBackground(getDrawable(R.drawable.button_save_valid));
                    bt_save.setEnabled(true);
                    tv_newdueday_notice.setVisibility(View.VISIBLE);
                    // Rereads the due dates so the notice is built from the latest stored entry.
                    dueDate_list = helper.getArrayList(dueDate_list_key, mActivity);
                    // Tell the user the new due day will be valid after the current cycle.
                    String message = "*Your upcoming billing day will remain unchanged. \n" +
                            "*The new billing day (" + helper.nextBillingDate(String.valueOf(newVal),
                            dueDate_list.get(dueDate_list.size() - 1));
                    // The parenthesised part is whatever nextBillingDate returns for the picked
                    // day and the latest due date.
                    message = message + ") will be valid after the current billing cycle.";
                    tv_newdueday_notice.setText(message);
                }
            }
        });

        // grey out the save button in initial stage
        bt_save.setBackground(getDrawable(R.drawable.button_save_invalid));
        // Starts disabled because the picker opens on the saved day; only a change in
        // onValueChange enables it.
        bt_save.setEnabled(false);

        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes into the list field, which onValueChange last reloaded from storage, so
                // the other stored entries are kept.
                String newDue = String.valueOf(numberPicker.getValue());
                // update the user preferred day of month
                userPreference_list.set(0, newDue);
                helper.saveArrayList(userPreference_list, userPreference_list_key, mActivity);

                // update the UI of this page
                int day2 = Integer.valueOf(newDue);
                String suffix = helper.DaySuffix(day2);
                String day_str = day2 < 10 ? String.valueOf(day2) : new DecimalFormat("00",
                        symbols).format(day2);
                tv_newday.setText(day_str);
                tv_newday_suffix.setText(suffix);

                // grey out the save button
                bt_save.setBackground(getDrawable(R.drawable.button_save_invalid));
                // Once saved, the stored day equals the picker value, so picking that day again
                // leaves the button disabled.
                bt_save.setEnabled(false);
                tv_newdueday_notice.setVisibility(View.INVISIBLE);
            }
        });

    }
}
