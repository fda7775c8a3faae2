/*
 * Lists the saved repeating transactions and offers an add button and an FAQ popup. onCreate
 * applies the theme before inflating the layout, wires the buttons and fills the RecyclerView from
 * helperFunctions.getRepeatItems. onResume repeats the fill, and since it also runs when
 * AddRecurActivity returns, a newly added item appears without restarting the screen. Each pass
 * builds a new RepeatItemAdapter rather than updating the old one.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RepeatItemActivity extends AppCompatActivity {

    Button bt_add;
    private ImageView iv_faq;
    Activity mActivity;
    HelperFunctions helperFunctions = new HelperFunctions();
    RecyclerView recyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        helperFunctions.setTheme(RepeatItemActivity.this);
        setContentView(R.layout.activity_repeat_item);

        Button bt_back = findViewById(R.id.iv_back);
        bt_add = findViewById(R.id.bt_add);
        recyclerView = findViewById(R.id.recyclerview);


        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding happens in AddRecurActivity; this screen sees the result only through the
                // reload in onResume.
                startActivity(new Intent(mActivity, AddRecurActivity.class));
            }
        });

        iv_faq = findViewById(R.id.iv_faq);
        iv_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FAQPopup(view, mActivity);
            }
        });







        ArrayList<MyRepeatItem> items  = helperFunctions.getRepeatItems(mActivity);
        RepeatItemAdapter recyclerViewAdapter = new RepeatItemAdapter(mActivity, items);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));


    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate on first start, so the list is loaded twice
        // then; each pass reads the saved items afresh.
        ArrayList<MyRepeatItem> items  = helperFunctions.getRepeatItems(mActivity);
        RepeatItemAdapter recyclerViewAdapter = new RepeatItemAdapter(mActivity, items);
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

    }

    /**
     * Shows the repeat rules in a popup below the tapped view, with its sizes given in dp and
     * converted to pixels.
     */
    public void FAQPopup(View view, Activity activity) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.faq_popup, null);
        TextView textView = popupView.findViewById(R.id.tv_faq);
        textView.setText("Weekly repeated transactions will be added on Monday. \nMonthly repeated transactions will be added on 1st of a month. ");
        // 获取像素密度px
        float scale = getResources().getDisplayMetrics().density;
        int width = RecyclerView.LayoutParams.MATCH_PARENT;
        // Converts 150 dp to pixels: at density 2.0 this gives 300 px, while the width fills the
        // parent.
        int height = Math.round(150* scale);

        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        scale = getResources().getDisplayMetrics().density;
        // Places the popup 16 dp below the anchor, which is 32 px at density 2.0.
        int y_off = Math.round(16* scale);

        popupWindow.showAsDropDown(view, 0, y_off);

    }


}
