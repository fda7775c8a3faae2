/*
 * Feeds the currency picker popup: each row shows a flag and a code taken from two parallel
 * arrays, and mIndex decides how a tap records the choice. The values 1234, 2345 and 3456 write
 * the code into the TextView passed to the constructor. 1234 also refreshes an
 * EditCurrencyActivity, and 3456 also sets the flag image and a preference. Any other value is a
 * slot in the saved currency list, which is rewritten before ConvertCurrencyActivity.setViews
 * runs. Every path dismisses the popup and resets the status bar to white.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CurrencyListAdapter extends RecyclerView.Adapter<CurrencyListAdapter.ViewHolder> {

    private int[] mFlags; //imageadrress
    private String[] mCurrency; //currency name
    private Context mContext;
    /**
     * Set only by the six- and seven-argument constructors; the 1234, 2345 and 3456 branches write
     * into it.
     */
    private TextView textView;
    /**
     * Set only by the seven-argument constructor; the 3456 branch uses it.
     */
    private ImageView flag;
    private int mIndex; //index 0 = from, 1 = to, 2 = to2
    PopupWindow popupWindow;
    private String currency_list_key = "Currency List";
    HelperFunctions helperFunctions = new HelperFunctions();


    /**
     * With this form textView and flag stay null, so the index must be a list slot such as 0, 1 or
     * 2.
     */
    public CurrencyListAdapter(int[] mFlags, String[] mCurrency, int index, Context mContext, PopupWindow popup) {
        this.mFlags = mFlags;
        this.mCurrency = mCurrency;
        this.mContext = mContext;
        this.mIndex = index;
        this.popupWindow = popup;
    }
    public CurrencyListAdapter(int[] mFlags, String[] mCurrency, int index, Context mContext, PopupWindow popup, TextView text) {
        this.mFlags = mFlags;
        this.mCurrency = mCurrency;
        this.mContext = mContext;
        this.mIndex = index;
        this.popupWindow = popup;
        this.textView = text;
    }
    public CurrencyListAdapter(int[] mFlags, String[] mCurrency, int index, Context mContext, PopupWindow popup, TextView text, ImageView flag) {
        this.mFlags = mFlags;
        this.mCurrency = mCurrency;
        this.mContext = mContext;
        this.mIndex = index;
        this.popupWindow = popup;
        this.textView = text;
        this.flag = flag;
    }




    @Override
    public CurrencyListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_currency, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CurrencyListAdapter.ViewHolder holder, int position) {
        holder.iv_flag.setImageResource(mFlags[position]);
        holder.tv_currency.setText(mCurrency[position]);

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks are separate ifs, but the three values differ and the last test
                // excludes all of them, so exactly one branch runs per tap.
                if(mIndex==1234) {
                    textView.setText(mCurrency[position]);
                    popupWindow.dismiss();
                    ((Activity) mContext).getWindow().setStatusBarColor(mContext.getResources().getColor(R.color.white));
                    ((EditCurrencyActivity) mContext).setViews();
                }
                if(mIndex==2345) {
                    textView.setText(mCurrency[position]);
                    popupWindow.dismiss();
                    ((Activity) mContext).getWindow().setStatusBarColor(mContext.getResources().getColor(R.color.white));
                }
                if(mIndex==3456) {
                    textView.setText(mCurrency[position]);
                    flag.setImageDrawable(mContext.getDrawable(mFlags[position]));
                    // Stores the chosen code under the Currency preference key; apply writes it
                    // asynchronously.
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                    editor.putString("Currency", mCurrency[position]);
                    editor.apply();
                    popupWindow.dismiss();
                    ((Activity) mContext).getWindow().setStatusBarColor(mContext.getResources().getColor(R.color.white));
                }
                if(mIndex!=1234&&mIndex!=2345&&mIndex!=3456){

                    // The casts require the context to be an Activity, and for this branch a
                    // ConvertCurrencyActivity. The saved list is read, one entry is replaced and
                    // the list is written back; for example, mIndex 1 with EUR picked makes entry
                    // 1 EUR.
                    ArrayList<String> currencies = helperFunctions.getArrayList(currency_list_key, (Activity)mContext);
                    currencies.set(mIndex, mCurrency[position]);
                    helperFunctions.saveArrayList(currencies, currency_list_key, (Activity)mContext);
                    popupWindow.dismiss();
                    ((Activity) mContext).getWindow().setStatusBarColor(mContext.getResources().getColor(R.color.white));
                    ((ConvertCurrencyActivity) mContext).setViews();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows mFlags, so mCurrency must be at least as long.
        return mFlags.length;
    }

    /**
     * Keeps the three row views, each found once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_flag;
        TextView tv_currency;
        ConstraintLayout layout;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_flag = (ImageView)itemView.findViewById(R.id.iv_flag);
            tv_currency = (TextView)itemView.findViewById(R.id.tv_currency);
            layout = (ConstraintLayout)itemView.findViewById(R.id.recycler_currency_layout);
        }
    }
}
