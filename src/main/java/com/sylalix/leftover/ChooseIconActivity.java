/*
 * Shows a grid of icons and hands the picked icon's drawable name back to the activity that
 * started it. A tap on a cell returns the name at that cell's position under the extra key
 * "drawable" with RESULT_OK. The back button returns RESULT_CANCELED instead. Either way the
 * activity finishes at once, so the caller gets the outcome through its activity-result callback.
 */
package com.sylalix.leftover;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

public class ChooseIconActivity extends AppCompatActivity {

    /**
     * Grid positions index straight into this array, so its order has to match the cells
     * ImageAdapter shows. There are 90 names: 64 category icons first, then 26 single-letter
     * icons, with widget_a at index 64 and widget_z at index 89.
     */
    String[] imageName = new String[]{
            "widget_restaurant",
            "widget_beverage",
            "widget_noodle",
            "widget_dessert",
            "widget_soda",
            "widget_wine",
            "widget_hotbeverage",
            "widget_fastfood",
            "widget_fruit",
            "widget_vegetable",
            "widget_takeout",
            "widget_shopping",
            "widget_grocery",
            "widget_baby",
            "widget_makeup",
            "widget_man",
            "widget_woman",
            "widget_womanshoe",
            "widget_skincare",
            "widget_office",
            "widget_luxury",
            "widget_family",
            "widget_parking",
            "widget_gaspump",
            "widget_carservice",
            "widget_road",
            "widget_car",
            "widget_bike",
            "widget_motorbike",
            "widget_taxi",
            "widget_bus",
            "widget_train",
            "widget_plane",
            "widget_boat",
            "widget_videogame",
            "widget_outdoor",
            "widget_casino",
            "widget_movie",
            "widget_indoor",
            "widget_wintersports",
            "widget_sports",
            "widget_exercise",
            "widget_health",
            "widget_beauty",
            "widget_medicalsupply",
            "widget_medicine",
            "widget_treatment",
            "widget_diagnostic",
            "widget_dentist",
            "widget_water",
            "widget_electric",
            "widget_gas",
            "widget_maintenance",
            "widget_replacement",
            "widget_laundry",
            "widget_furniture",
            "widget_electronics",
            "widget_travel",
            "widget_bill",
            "widget_rent",
            "widget_printer",
            "widget_anniversary",
            "widget_education",
            "widget_class",

            "widget_a",
            "widget_b",
            "widget_c",
            "widget_d",
            "widget_e",
            "widget_f",
            "widget_g",
            "widget_h",
            "widget_i",
            "widget_j",
            "widget_k",
            "widget_l",
            "widget_m",
            "widget_n",
            "widget_o",
            "widget_p",
            "widget_q",
            "widget_r",
            "widget_s",
            "widget_t",
            "widget_u",
            "widget_v",
            "widget_w",
            "widget_x",
            "widget_y",
            "widget_z",
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_icon);

        GridView gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setAdapter(new ImageAdapter(this));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent();
                // The position is used as the array index with no bounds check, so a cell at
                // position 90 or beyond would throw ArrayIndexOutOfBoundsException. For example,
                // position 30 returns widget_bus.
                intent.putExtra("drawable", imageName[position]);
                // setResult runs before finish so that the result is attached when the activity
                // closes.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        Button bt_back = (Button) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // A cancel is marked only by the RESULT_CANCELED code, because this Intent carries
                // no extras.
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

    }

}
