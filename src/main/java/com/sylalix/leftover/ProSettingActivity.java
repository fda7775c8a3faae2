/*
 * Shows a menu screen with a back button and four text rows that open the home widget, private
 * space, dark theme and rational report screens. onCreate inflates the layout, then wires each row
 * to start its screen, using mActivity as the Intent context. Nothing is stored or returned, so
 * the rows can be tapped in any order, and each tap places a new screen above this one until that
 * screen finishes.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ProSettingActivity extends AppCompatActivity {

    private TextView app_lock_layout;
    private TextView home_widget_layout;
    private TextView theme_layout;
    private Activity mActivity;
    private TextView tv_rational;
    Button bt_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_setting);
        // Kept so the anonymous listeners below can pass this activity as the Intent context
        // without writing ProSettingActivity.this.
        mActivity = this;


        bt_back = findViewById(R.id.bt_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish removes this screen and returns to whatever started it.
                finish();
            }
        });





        home_widget_layout = findViewById(R.id.tv_home_widget);
        home_widget_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, HomeWidgetActivity.class));
            }
        });
        app_lock_layout = findViewById(R.id.tv_private_space);
        app_lock_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, PrivateSpaceActivity.class));
            }
        });

        theme_layout = findViewById(R.id.tv_theme);
        theme_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, DarkThemeActivity.class));
            }
        });

        tv_rational = findViewById(R.id.tv_rational);
        tv_rational.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, RationalReportActivity.class));
            }
        });




    }



}
