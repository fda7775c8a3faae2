/*
 * Binds a list of MyItem entries to rows that show name, price, currency symbol and date, a
 * two-state icon and a strike-through on the price; tapping a row opens ViewItemActivity with the
 * item's id. mItems holds what the rows show, and mItems_full is a copy taken at construction that
 * the search filter reads. Each bind reads the "Rational Report" and "Currency" preferences and
 * asks ClientDatabaseHelper about the item's id, so changed settings appear on rows as they are
 * rebound. Filtering replaces the contents of mItems and calls notifyDataSetChanged.
 */
package com.sylalix.leftover;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> implements Filterable {

    private List<MyItem> mItems = new ArrayList<>();
    /**
     * Snapshot taken at construction that the filter searches in both branches; later changes to
     * the caller's list are not seen by searches until a new adapter is built.
     */
    private List<MyItem> mItems_full = new ArrayList<>();
    private Context mContext;



    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_name;
        TextView tv_price;
        TextView tv_dollar;
        TextView tv_date;
        ImageView bt_like;
        ImageView bt_like_click;
        ConstraintLayout layout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name2);
            tv_price = itemView.findViewById(R.id.tv_price2);
            tv_dollar = itemView.findViewById(R.id.tv);
            tv_date = itemView.findViewById(R.id.tv_date2);
            bt_like = itemView.findViewById(R.id.bt_like);
            bt_like_click = itemView.findViewById(R.id.bt_like_click);
            layout = itemView.findViewById(R.id.recycler_layout);

        }
    }

    public RecyclerViewAdapter(List<MyItem> items, Context context) {
        // mItems keeps the caller's list reference, so publishResults clears and refills that same
        // list.
        this.mItems = items;
        this.mItems_full = new ArrayList<>(mItems);
        this.mContext = context;
    }

    @Override
    public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_listitem, parent, false);

        return new RecyclerViewAdapter.ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerViewAdapter.ViewHolder holder, int position) {





        holder.tv_name.setText(mItems.get(position).mNames);
        holder.tv_price.setText(mItems.get(position).mPrices);
        holder.tv_date.setText(mItems.get(position).mDates);

        SharedPreferences sharedPref =  PreferenceManager.getDefaultSharedPreferences(mContext );

        String rational_report = sharedPref.getString("Rational Report", "off");
        // With the report on, both icons switch to the irrational pair, and visibility follows the
        // database flag: an item that is not rational shows the clicked icon.
        if(rational_report.equals("on")){
            holder.bt_like_click.setImageDrawable(mContext.getDrawable(R.drawable.icon_irrational_onclick));
            holder.bt_like.setImageDrawable(mContext.getDrawable(R.drawable.icon_irrational));

            boolean is_rational = ClientDatabaseHelper.GetInstance().ifRational(mItems.get(position).mIDs);
            if(! is_rational){
                holder.bt_like.setVisibility(View.INVISIBLE);
                holder.bt_like_click.setVisibility(View.VISIBLE);
            }else{
                holder.bt_like_click.setVisibility(View.INVISIBLE);
                holder.bt_like.setVisibility(View.VISIBLE);
            }

        }else {
            // Otherwise the tag "1" marks a liked item, which shows the clicked icon tinted with
            // the heart colour.
            if(mItems.get(position).mTags.equals("1")){
                holder.bt_like.setVisibility(View.INVISIBLE);
                holder.bt_like_click.setVisibility(View.VISIBLE);
                holder.bt_like_click.setImageTintList(ColorStateList.valueOf(mContext.getColor(R.color.heart)));
            }else{
                holder.bt_like_click.setVisibility(View.INVISIBLE);
                holder.bt_like.setVisibility(View.VISIBLE);
            }
        }

        Locale locale = Locale.getDefault();
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        String cur = sp.getString("Currency","USD");
        // Currency.getInstance throws IllegalArgumentException for a code that is not in ISO 4217.
        // With the default "USD" and an en-US locale, the symbol is "$".
        Currency currency = Currency.getInstance(cur);
        String symbol = currency.getSymbol(locale);

        holder.tv_dollar.setText(symbol);


        boolean is_reflect = ClientDatabaseHelper.GetInstance().ifReflect(mItems.get(position).mIDs);
        // The flag is set or cleared on every bind because a recycled holder keeps the paint flags
        // of the row it showed before.
        if(is_reflect==true){
            holder.tv_price.setPaintFlags(holder.tv_price.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
        }else{
            holder.tv_price.setPaintFlags(holder.tv_price.getPaintFlags() | (Paint.STRIKE_THRU_TEXT_FLAG));
        }


        AnimationHelperFunctions animationHelperFunctions = new AnimationHelperFunctions();
        // Runs on every bind so that recycled icons get handlers for this row's id and position.
        animationHelperFunctions.AnimationClick(holder.bt_like, holder.bt_like_click, mContext, mItems.get(position).mIDs, position, mItems, this);

        // Copied into an effectively final local so the click listener captures this item's id
        // rather than a position that may change later.
        int id = mItems.get(position).mIDs;

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ViewItemActivity.class);
                intent.putExtra("ID", id);
                mContext.startActivity(intent);
            }
        });


    }



    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public Filter getFilter() {
        return searchFilter;
    }

    private Filter searchFilter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            // Runs on Filter's worker thread and reads only mItems_full, never the shown list.
            List<MyItem> filteredList = new ArrayList<>();
            // An empty or null query restores every item. For example, " Cof " becomes "cof" and
            // matches a name "Coffee", while "1" matches any item whose name, price, date or tag
            // contains 1.
            if(constraint == null || constraint.length() == 0){
                filteredList.addAll(mItems_full);
            }else{
                String filterPattern = constraint.toString().toLowerCase().trim();

                for(MyItem item : mItems_full){
                    if(item.mNames.toLowerCase().contains(filterPattern) || item.mPrices.toLowerCase().contains(filterPattern) || item.mDates.toLowerCase().contains(filterPattern) || item.mTags.toLowerCase().contains(filterPattern)){
                        filteredList.add(item);
                    }


                }
            }
            FilterResults results = new FilterResults();
            results.values = filteredList;
            return  results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; mItems is emptied and refilled in place, so the caller's list
            // stays in step with the rows.
            mItems.clear();
            mItems.addAll((List) results.values);
            notifyDataSetChanged();
        }
    };

}
