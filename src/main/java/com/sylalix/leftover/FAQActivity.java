/*
 * Shows the FAQ layout under the user's theme and closes when its back button is tapped.
 */
package com.sylalix.leftover;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Help screen opened from the settings page: static text and a back button.
 */
public class FAQActivity extends AppCompatActivity {

    private HelperFunctions helperFunctions = new HelperFunctions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The night mode is chosen before setContentView, so the layout inflates under the mode
        // picked by HelperFunctions.setTheme.
        helperFunctions.setTheme(this);
        setContentView(R.layout.activity_faq);

        Button bt_back = (Button) findViewById(R.id.bt_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() returns to whichever screen started this one.
                finish();
            }
        });
    }
}
