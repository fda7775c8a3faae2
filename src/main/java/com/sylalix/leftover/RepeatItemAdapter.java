/*
 * Shows each repeating transaction as a row with name, category, tag, price with currency symbol,
 * date range and repeat mode, plus a trash button. Tapping trash opens a full-screen confirm
 * popup. Confirming reloads the saved list through HelperFunctions, removes the first entry whose
 * name equals the row's name, saves the list back, removes the same index from the shown list and
 * refreshes. The context passed in must be an Activity, because it is cast to Activity for the
 * popup and for loading and saving.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class RepeatItemAdapter extends RecyclerView.Adapter<RepeatItemAdapter.ViewHolder> {



    private List<MyRepeatItem> mItems = new ArrayList<>();
    private Context mContext;
    HelperFunctions helperFunctions = new HelperFunctions();




    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_period;
        TextView tv_repeat_mode;
        TextView tv_name;
        TextView tv_category;
        TextView tv_tag;
        TextView tv_price;
        Button trash;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_period = itemView.findViewById(R.id.tv_period);
            tv_repeat_mode = itemView.findViewById(R.id.tv_repeat_mode);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_category = itemView.findViewById(R.id.tv_category);
            tv_tag = itemView.findViewById(R.id.tv_tag);
            tv_price = itemView.findViewById(R.id.tv_price);
            trash = itemView.findViewById(R.id.iv_trash);

        }
    }

    public RepeatItemAdapter(Context context, List<MyRepeatItem> items) {
        mItems = new ArrayList<>();
        // The list is held by reference, not copied, so removals in DeleteItemPopup change the
        // caller's list.
        this.mItems = items;
        this.mContext = context;
    }

    @Override
    public RepeatItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_repeat_item, parent, false);

        return new RepeatItemAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.tv_name.setText(mItems.get(position).mName);
        holder.tv_category.setText(mItems.get(position).mCategory);
        holder.tv_tag.setText(mItems.get(position).mTag);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        String currency = sp.getString("Currency","USD");
        Locale locale = Locale.getDefault();
        // Currency.getInstance throws IllegalArgumentException for a code that is not in ISO 4217.
        // For example, "EUR" gives "€" in a German locale, so a price "12" shows as "€12".
        Currency cur = Currency.getInstance(currency);
        String symbol = cur.getSymbol(locale);
        String price = mItems.get(position).mPrice;
        holder.tv_price.setText(symbol+price);


        // Joins the start and end values with a hyphen and no spaces.
        holder.tv_period.setText(mItems.get(position).mFrom + "-"+ mItems.get(position).mTo);
        holder.tv_repeat_mode.setText(mItems.get(position).mMode);

        holder.trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The row's item is identified by the name text it shows rather than by its
                // position, so deletion matches by name.
                DeleteItemPopup(view, (Activity) mContext, holder.tv_name.getText().toString());
            }
        });


    }



    @Override
    public int getItemCount() {
        return mItems.size();
    }


    // Delete item confirmation popup window
    public void DeleteItemPopup(View view, Activity activity, String delete_item) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.delete_confirm_popup, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.Animation_popupWindow);
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        TextView tv_delete = popupView.findViewById(R.id.tv_save);
        TextView tv_cancel = popupView.findViewById(R.id.tv_cancel);
        TextView tv_notice = popupView.findViewById(R.id.tv_new_category);
        tv_notice.setText("Delete item " + delete_item +"?");


        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList<MyRepeatItem> myRepeatItems = helperFunctions.getRepeatItems((Activity) mContext);
                // Names must match exactly, and only the first match is removed because the loop
                // breaks after it. If no name matches, nothing is saved and the popup simply
                // closes.
                for (int i = 0; i<myRepeatItems.size(); i++){
                    if(myRepeatItems.get(i).mName.equals(delete_item)){
                        myRepeatItems.remove(i);

                        helperFunctions.saveRepeatItems(myRepeatItems,  (Activity) mContext);

                        // Trims the shown list at the same index i, which presumes it holds the
                        // saved entries in the saved order.
                        mItems.remove(i);

                        // Redraws every row, which also rebinds the trash handlers to the names
                        // that shifted up.
                        notifyDataSetChanged();
                        break;
                    }

                }
                popupWindow.dismiss();
            }
        });



    }

}
