package com.sylalix.leftover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;

/*
Splash screen that leads to the initial setup or, after a delay, to the main page.
 */
public class SplashActivity extends AppCompatActivity {
    /**
     * Delay in milliseconds before returning users are sent to the main page; first-time users
     * wait for a tap.
     */
    private static int SPLASH_TIME_OUT = 1000; //1 second

    private Activity mActivity;

    private HelperFunctions helper = new HelperFunctions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate: set later, a night mode that differs from the system's makes
        // AppCompat recreate this screen, and each instance would start MainActivity.
        helper.setTheme(this);
        super.onCreate(savedInstanceState);
        mActivity = this;

        setContentView(R.layout.activity_splash);
        ConstraintLayout layout = (ConstraintLayout) findViewById(R.id.layout_get_started);

        //get the info of first time or not
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // A missing "Setup" key means a new install. This screen only reads the key and never
        // writes it.
        final Boolean setupDone = mSharedPreferences.getBoolean("Setup", false);

        if(!setupDone){
            SharedPreferences mSharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            SharedPreferences.Editor editor = mSharedPreferences2.edit();
            // Stored as the string "true", not as a boolean.
            editor.putString("New user", "true");
            editor.apply();

            layout.setVisibility(View.VISIBLE);

            //Initial setup
            TextView tv_get_start = (TextView) layout.findViewById(R.id.tv_get_start);
            // The splash stays in the back stack because this branch never calls finish.
            tv_get_start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //go to the initial setup
                    Intent intent = new Intent(SplashActivity.this, InitialSetupActivity.class);
                    startActivity(intent);
                }
            });

        }
        else{
            //end the splash page and go to the main page after TIME_OUT
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    // check the privacy and update
                    SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

                    // Stored as strings: only exactly "true" counts, and a missing key reads as
                    // "false".
                    boolean privacy = mSharedPreferences.getString("Privacy", "false").equals("true");
                    boolean upgrade = mSharedPreferences.getString("Upgrade", "false").equals("true");


                    // not upgrade
                    if (!upgrade) {
                        SharedPreferences mSharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        SharedPreferences.Editor editor = mSharedPreferences2.edit();
                        editor.putString("Lock", "false");
                        editor.apply();

                    } else {
                        if (privacy) {
                            SharedPreferences mSharedPreferences2 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                            SharedPreferences.Editor editor = mSharedPreferences2.edit();
                            editor.putString("Lock", "true");
                            editor.apply();
                        }
                    }

                    // go to main activity
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);

                    //Finish this activity
                    finish();
                }
            }, SPLASH_TIME_OUT);
        }
    }

    /*Several darkTheme helper*/

    /**
     * Enables the Day theme.
     */
    public void enableDay() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /**
     * Enables the Night theme.
     */
    public void enableDark() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    }

    /**
     * Allows the system to choose which theme to use for you..
     */
    public void enableAuto() {
        // Dark only while battery saver is on.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
    }
    /**
     * get the dark theme
     */
    public String getTheme(Context context){
        HelperFunctions helperFunctions = new HelperFunctions();
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (helperFunctions.isPro(mActivity))
            return mSharedPreferences.getString("Dark Theme", "day");
        else
            return "day";
    }
}
