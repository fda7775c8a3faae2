/*
 * Lets the user turn the "Rational Report" preference on or off and open the report view. onCreate
 * applies the theme before setContentView so the layout inflates with it. It then sets the switch
 * from the stored string and only afterwards attaches the listener, so loading the saved state
 * writes nothing back. The value is kept as the string "on" or "off" in the default
 * SharedPreferences, under the same key RecyclerViewAdapter reads when it binds list rows.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

public class RationalReportActivity extends AppCompatActivity {

    Button bt_report;
    Activity mActivity;
    Button bt_back;
    Switch mSwitch;
    HelperFunctions helperFunctions = new HelperFunctions();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        helperFunctions.setTheme(RationalReportActivity.this);
        setContentView(R.layout.activity_rational_report);

        bt_back = findViewById(R.id.bt_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mSwitch = findViewById(R.id.switch2);


        SharedPreferences sharedPref =  PreferenceManager.getDefaultSharedPreferences(mActivity);
        // A missing key counts as "off", so the switch starts unchecked on first launch.
        String rational_report = sharedPref.getString("Rational Report", "off");
        if(rational_report.equals("on")){
            mSwitch.setChecked(true);
        }else{
            mSwitch.setChecked(false);
        }

        bt_report = findViewById(R.id.bt_report);

        bt_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(mActivity, ViewRationalReportActivity.class));

            }
        });

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b == false){
                    SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putString("Rational Report", "off");
                    editor.apply();


                }else{
                    // Only pro users may turn the report on; apply writes the value
                    // asynchronously.
                    if(helperFunctions.isPro(mActivity)){
                        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = mPrefs.edit();
                        editor.putString("Rational Report", "on");
                        editor.apply();
                    }else{
                        // Reverting the switch fires this listener again with b false, which
                        // stores "off". A declined upgrade therefore leaves the preference off
                        // before the upgrade popup appears.
                        mSwitch.setChecked(false);
                        helperFunctions.UpgradePopup(getWindow().getDecorView().findViewById(android.R.id.content), mActivity);
                    }


                }
            }
        });

    }


}
