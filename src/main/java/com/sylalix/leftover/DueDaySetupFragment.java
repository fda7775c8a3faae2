/*
 * Lets the user pick a billing day of the month, from 1 to 28, and keeps two stored string lists
 * in step with it. onCreateView loads the due date list and the user preference list through
 * HelperFunctions. It shows a range built from the first two due date entries and seeds the picker
 * from the first preference entry. Each picker change recomputes the second due date entry, stores
 * the two-digit day as the preference, saves both lists and redraws the range.
 */
package com.sylalix.leftover;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class DueDaySetupFragment extends Fragment{

    private NumberPicker numberPicker;
    private ArrayList<String> dueDate_list;
    private ArrayList<String> userPreference_list;
    private TextView tv_note2;
    private String userPreference_list_key ="User Preference List";
    private String dueDate_list_key = "Due Date List";
    private HelperFunctions helper = new HelperFunctions();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        final View view= inflater.inflate(R.layout.fragment_due_day_setup, container, false);
        // Both lists are read once here and then changed in place by the picker listener, so the
        // listener saves these same objects.
        dueDate_list =helper.getArrayList(dueDate_list_key,getActivity());
        userPreference_list = helper.getArrayList(userPreference_list_key,getActivity());


        tv_note2 = (TextView) view.findViewById(R.id.tv_note2);

        // Needs at least two due date entries. The label joins what addDateString returns for the
        // first entry and 1 with the second entry as it is stored.
        String show =  helper.addDateString(dueDate_list.get(0),1) +" to " +dueDate_list.get(1);

        tv_note2.setText(show);

        numberPicker = (NumberPicker) view.findViewById(R.id.numberPicker);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(28);
        // The first preference entry must parse as an integer, or Integer.valueOf throws and the
        // view is never built.
        numberPicker.setValue(Integer.valueOf(userPreference_list.get(0)));

        final DecimalFormatSymbols custom = new DecimalFormatSymbols(Locale.US);
        // Pads to two digits with US symbols, so 5 becomes "05" whatever the device locale is.
        final DecimalFormat formatter = new DecimalFormat("00",custom);

        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){
                String new_day_string = formatter.format(newVal);

            // A list longer than two entries is only logged and not saved, though the label below
            // is still redrawn from it.
            if (dueDate_list.size()>2){
                System.out.println("Warning: Check the source code ! Initialized App should not start this activity !");
            }else {
                dueDate_list.set(1,helper.nextBillingDate(new_day_string,dueDate_list.get(0)));
                userPreference_list.set(0,new_day_string);
                helper.saveArrayList(dueDate_list,dueDate_list_key,getActivity());
                helper.saveArrayList(userPreference_list,userPreference_list_key,getActivity());
            }
            String show =  helper.addDateString(dueDate_list.get(0),1) +" to " +dueDate_list.get(1);
                tv_note2.setText(show);
                // Rereads both lists from storage and prints them, to show what was actually
                // saved.
                System.out.println(helper.getArrayList(dueDate_list_key,getActivity()));
                System.out.println(helper.getArrayList(userPreference_list_key,getActivity()));

            }
        });

        return view;
    }


}
