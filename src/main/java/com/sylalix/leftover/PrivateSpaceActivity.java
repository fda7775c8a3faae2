/*
 * Lets the user toggle the "Privacy" preference, which can be switched on only when isPro returns
 * true. The switch is loaded from the stored string, where a missing value means off, before its
 * listener is attached. Each accepted change writes "Privacy" and sets "Lock" to "false" in
 * default shared preferences.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

public class PrivateSpaceActivity extends AppCompatActivity {
    Button bt_back;
    Activity mActivity;
    Switch mSwitch;
    HelperFunctions helperFunctions = new HelperFunctions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = PrivateSpaceActivity.this;

        helperFunctions.setTheme(this);

        setContentView(R.layout.activity_private_space);


        bt_back = (Button)findViewById(R.id.bt_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSwitch = (Switch)findViewById(R.id.switch2);

        // Check current setting of app
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        String privacy = prefs.getString("Privacy", "false");
        // The state is set before the listener is attached, so loading the screen writes nothing.
        if (privacy.equals("true")) {
            mSwitch.setChecked(true);
        } else {
            mSwitch.setChecked(false);
        }

        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // A non-pro user's switch is turned back off and an upgrade popup is shown,
                    // and no preference is written.
                    if (helperFunctions.isPro(mActivity)) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                                getApplicationContext()).edit();
                        editor.putString("Privacy", "true");
                        editor.putString("Lock", "false"); // Set default value to first time unlock (false).
                        editor.apply();
                    } else {
                        // Calling setChecked from inside its own listener does not run the
                        // listener again, so this path leaves both preferences unchanged.
                        mSwitch.setChecked(false);
                        View root = getWindow().getDecorView().findViewById(android.R.id.content);
                        helperFunctions.UpgradePopup(root, mActivity);
                    }
                } else {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
                            getApplicationContext()).edit();
                    editor.putString("Privacy", "false");
                    // Turning privacy off also clears "Lock", so turning it back on later always
                    // starts from "false".
                    editor.putString("Lock", "false");
                    editor.apply();
                }
            }
        });
    }

}
