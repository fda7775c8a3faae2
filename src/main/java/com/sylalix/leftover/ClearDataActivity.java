/*
 * Erases stored expense records, either all of them or those up to a chosen due date, and trims
 * the saved due-date and monthly-income lists to match. onCreate loads both lists through
 * HelperFunctions and fills a spinner with "Clear All" followed by past due dates, newest first.
 * It also wires the clear button to a full-screen confirmation popup. Confirming runs clearData,
 * which deletes rows through the ClientDatabaseHelper singleton, saves the shortened lists back
 * and then closes the activity. Spinner position 0 means clear everything; any other position p
 * maps to due-date index size - 1 - p, and both datePicker and clearData rely on that mapping.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class ClearDataActivity extends AppCompatActivity {
    Button bt_back, bt_clear;
    Spinner spinner;
    HelperFunctions helper = new HelperFunctions();
    private ArrayList<String> dueDate_list;
    private ArrayList<String> monthlyIncome_list;
    /**
     * These are the keys under which HelperFunctions loads and saves the two lists.
     */
    private String dueDate_list_key = "Due Date List";
    private String monthlyIncome_list_key = "Monthly Income List";
    Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // This runs before setContentView, so whatever it applies is in place when the layout is
        // inflated.
        helper.setTheme(this);
        setContentView(R.layout.activity_clear_data);
        // Replaces the database singleton with one bound to this activity, so GetInstance is set
        // before clearData uses it.
        ClientDatabaseHelper.Initialize(this);
        dueDate_list = helper.getArrayList(dueDate_list_key, mActivity);
        monthlyIncome_list = helper.getArrayList(monthlyIncome_list_key, mActivity);

        bt_back = (Button) findViewById(R.id.bt_back);
        spinner = (Spinner) findViewById(R.id.spinner);
        bt_clear = (Button) findViewById(R.id.bt_export);


        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ArrayList<String> dateStringList = new ArrayList<>();
        dateStringList.add("Clear All");
        // Walks from the second-to-last due date down to index 1, skipping the first and last
        // entries. With dates d0..d4 the spinner reads Clear All, d3, d2, d1.
        for (int i = dueDate_list.size() - 2; i > 0; i--) {
            dateStringList.add(dueDate_list.get(i));
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_category, dateStringList) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call rather than reusing convertView. Only the
                // currently selected row gets the dark text colour.
                View view = View.inflate(getContext(), R.layout.spinner_item_text, null);
                TextView textView = (TextView) view.findViewById(R.id.spinner_item2);
                if (position == spinner.getSelectedItemPosition()) {
                    textView.setText(dateStringList.get(position));
                    textView.setTextColor(getResources().getColor(R.color.colorTextDark));
                } else {
                    textView.setText(dateStringList.get(position));
                }
                return view;
            }
        };
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setSelection(0);


        bt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg;
                // This is the spinner position, not a due-date index, and it is passed on
                // unchanged to both the message and the popup.
                final int index = spinner.getSelectedItemPosition();
                if (index == 0) {
                    msg = "Clear all the data?";
                } else {
                    msg = "Clear the data before '" + datePicker(index) + "' ?";
                }
                ClearConfirmationPopup(v, index, msg, mActivity);
            }
        });
    }

    private void clearData(int index) {
        String comparingDate = datePicker(index);
        // Both lists are reloaded from storage here. The cutoff date, however, came from the copy
        // loaded in onCreate, because datePicker ran first.
        dueDate_list = helper.getArrayList(dueDate_list_key, mActivity);
        monthlyIncome_list = helper.getArrayList(monthlyIncome_list_key, mActivity);

        int keepDueDateIndex;

        if (index != 0) {
            // Rows are deleted in order until the first one dated after the chosen date
            Cursor data = ClientDatabaseHelper.GetInstance().getDataCursor();
            while (data.moveToNext()) {
                String rowID = data.getString(0);
                String itemDate = data.getString(2);
                // A comparison result of -1 or 0 means the row is dated on or before the cutoff,
                // so rows on the cutoff day itself are deleted as well.
                if (helper.dateStringCompare(itemDate, comparingDate) == -1 || helper.dateStringCompare(itemDate, comparingDate) == 0) {
                    ClientDatabaseHelper.GetInstance().deleteData(Integer.valueOf(rowID));
                } else {
                    break;
                }
            }
            data.close();
            // With dates d0..d4 and spinner index 2, this is 5 - 2 - 1 = 2, the index of the
            // cutoff d2, so d2, d3 and d4 are kept.
            keepDueDateIndex = dueDate_list.size() - index - 1;
        } else {
            ClientDatabaseHelper.GetInstance().removeAll();
            // Clearing everything keeps only the last two due dates; with d0..d4 that means d3 and
            // d4.
            keepDueDateIndex = dueDate_list.size() - 2;
        }

        ArrayList<String> keepDueDate = new ArrayList<>();
        for (int i = keepDueDateIndex; i < dueDate_list.size(); i++) {
            keepDueDate.add(dueDate_list.get(i));
        }

        ArrayList<String> keepIncome = new ArrayList<>();
        // Keeps as many trailing income entries as there are kept due dates minus two. Each one is
        // inserted at the front, so the original order is preserved. Keeping three dates keeps the
        // last income entry, and Clear All keeps none.
        for (int i = 0; i < keepDueDate.size() - 2; i++) {
            keepIncome.add(0, (monthlyIncome_list.get(monthlyIncome_list.size() - 1 - i)));
        }

        helper.saveArrayList(keepDueDate, dueDate_list_key, mActivity);
        helper.saveArrayList(keepIncome, monthlyIncome_list_key, mActivity);
    }

    private String datePicker(int index) {
        helper.getCurrentDateString();
        String comparingDate = "";
        if (index != 0) {
            // Uses the same size - 1 - index mapping the spinner list was built with. Index 0
            // falls through and returns the empty string.
            comparingDate = dueDate_list.get(dueDate_list.size() - index - 1);
        }
        return comparingDate;
    }

    public void ClearConfirmationPopup(View view, final int index, String msg, final Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
                Activity.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.delete_confirm_popup, null);

        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;

        // The true argument makes the full-screen popup focusable, so it takes touch and back-key
        // input while it is shown.
        final PopupWindow deletePopWindow = new PopupWindow(popupView, width, height, true);
        deletePopWindow.setAnimationStyle(R.style.Animation_popupWindow);
        deletePopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        final TextView tv_save = (TextView) popupView.findViewById(R.id.tv_save);
        TextView tv_cancel = (TextView) popupView.findViewById(R.id.tv_cancel);
        TextView tv_msg = (TextView) popupView.findViewById(R.id.tv_new_category);

        tv_msg.setText(msg);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePopWindow.dismiss();
            }
        });

        // Relabels the popup's confirm button. clearData then runs before dismiss and finish, so
        // the data is already removed when the activity closes.
        tv_save.setText("Clear");
        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearData(index);
                deletePopWindow.dismiss();
                finish();
            }
        });
    }

}
