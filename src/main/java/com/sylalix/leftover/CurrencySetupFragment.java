/*
 * Shows the saved currency code and its flag, and lets the user replace both through a full-screen
 * list popup. onCreateView reads the code from HelperFunctions.getCurrency. A tap on either view
 * calls SelectCurrencyPopup, which hands the two views and the popup to CurrencyListAdapter so
 * that the list updates them itself.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

/**
 * First-run currency page: shows the stored currency with its flag; tapping either opens the
 * currency list, where CurrencyListAdapter's mode 3456 shows the pick here and saves it under
 * "Currency".
 */
public class CurrencySetupFragment extends Fragment {

    /**
     * Kept as fields because the adapter built in SelectCurrencyPopup writes the picked code and
     * flag into these same views.
     */
    private TextView tv_currency;
    private ImageView iv_flag;
    private HelperFunctions helper = new HelperFunctions();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_currency_setup, container, false);

        tv_currency = (TextView) view.findViewById(R.id.tv_currency);
        iv_flag = (ImageView) view.findViewById(R.id.iv_flag);

        String currency = helper.getCurrency(getActivity());
        tv_currency.setText(currency);
        // The flag is found by position: the code's index in country_list picks the drawable at
        // that index in country_flag_list, so "GBP" at index 5 gives R.drawable.gbp.
        iv_flag.setImageResource(helper.country_flag_list[Arrays.asList(helper.country_list).indexOf(currency)]);

        // One listener serves both views, so tapping the code or the flag opens the same list.
        View.OnClickListener open = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectCurrencyPopup(v, getActivity());
            }
        };
        tv_currency.setOnClickListener(open);
        iv_flag.setOnClickListener(open);

        return view;
    }

    private void SelectCurrencyPopup(View v, final Activity activity) {
        View popupView = getLayoutInflater().inflate(R.layout.select_currency_popup, null);
        // Full screen and focusable, so the popup takes touches and the back key until it is
        // dismissed.
        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.showAtLocation(v, Gravity.CENTER, 0, 0);
        final Window window = activity.getWindow();
        // The status bar is darkened while the list is open; the cancel button below sets it back
        // to white.
        window.setStatusBarColor(getResources().getColor(R.color.shadow));

        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_currency_view);
        ImageView iv_cancel = (ImageView) popupView.findViewById(R.id.iv_cancel);
        // mode 3456 sets tv_currency and iv_flag, saves "Currency" and closes the popup
        recyclerView.setAdapter(new CurrencyListAdapter(helper.country_flag_list, helper.country_list, 3456, activity, popup, tv_currency, iv_flag));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                window.setStatusBarColor(getResources().getColor(R.color.white));
            }
        });
    }
}
