/*
 * Feeds an AbsListView the fixed list of icon drawable names in imageName. getItem returns the
 * name string, and getView builds an ImageView for it, loading the drawable through Glide into a
 * 40dp square. getCount follows the array length, so adding or removing a name changes the list
 * with no other edits.
 */
package com.sylalix.leftover;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;

    public ImageAdapter(Context c) {
        mContext = c;
    }

    @Override
    public int getCount() {
        return imageName.length;
    }

    @Override
    public Object getItem(int position) {
        return imageName[position];
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so callers must go by position or getItem, not by id.
        return 0;
    }

    /**
     * Each entry must match a drawable resource name, since getView resolves it by name with
     * getIdentifier.
     */
    String[] imageName = new String[] {"widget_restaurant","widget_beverage","widget_noodle","widget_dessert","widget_soda","widget_wine",
            "widget_hotbeverage","widget_fastfood","widget_fruit","widget_vegetable","widget_takeout","widget_shopping","widget_grocery",
            "widget_baby","widget_makeup","widget_man","widget_woman","widget_womanshoe","widget_skincare","widget_office","widget_luxury",
            "widget_family","widget_parking","widget_gaspump","widget_carservice","widget_road","widget_car","widget_bike","widget_motorbike","widget_taxi",
            "widget_bus","widget_train","widget_plane","widget_boat","widget_videogame","widget_outdoor","widget_casino","widget_movie","widget_indoor",
            "widget_wintersports","widget_sports","widget_exercise","widget_health","widget_beauty","widget_medicalsupply","widget_medicine",
            "widget_treatment","widget_diagnostic","widget_dentist","widget_water","widget_electric","widget_gas","widget_maintenance","widget_replacement",
            "widget_laundry","widget_furniture","widget_electronics","widget_travel","widget_bill","widget_rent","widget_printer","widget_anniversary",
            "widget_education","widget_class","widget_a","widget_b","widget_c","widget_d","widget_e","widget_f","widget_g","widget_h","widget_i",
            "widget_j","widget_k","widget_l","widget_m","widget_n","widget_o","widget_p","widget_q","widget_r","widget_s","widget_t","widget_u",
            "widget_v","widget_w","widget_x","widget_y","widget_z"};

    // create a new ImageView for each item referenced by the Adapter
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call makes a new view.
        ImageView imageView = new ImageView(mContext);
        int resource = mContext.getResources().getIdentifier(imageName[position], "drawable", "com.sylalix.leftover");
        Glide.with(mContext).load(resource).into(imageView);
        float density = mContext.getResources().getDisplayMetrics().density;
        // 40dp converted to pixels: at density 2.0 this is 80px, and at 2.75 it is 110px.
        int dimensions = Math.round((float) 40 * density);
        imageView.setLayoutParams(new AbsListView.LayoutParams(dimensions, dimensions));
        return imageView;
    }
}
