/*
 * Lets the user choose a night-mode policy: day, always dark, or auto by battery saver, stored as
 * "day", "any" or "auto" under the Dark Theme preference. onCreate checks the radio button that
 * matches the stored value. Each check method saves and applies its value through
 * AppCompatDelegate only when helperFunctions reports pro. Otherwise an upgrade popup appears, and
 * for the two dark options the Day button is checked again.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

public class DarkThemeActivity extends AppCompatActivity {

    private Activity mActivity;
    private HelperFunctions helperFunctions = new HelperFunctions();

    private RadioButton radioButtonAuto;
    private RadioButton radioButtonAny;
    private RadioButton radioButtonDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        helperFunctions.setTheme(this);
        setContentView(R.layout.activity_dark_theme);
        Button bt_back = (Button)findViewById(R.id.bt_back);
        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        radioButtonAuto = (RadioButton)findViewById(R.id.radioButtonAuto);
        radioButtonAny = (RadioButton)findViewById(R.id.radioButtonAny);
        radioButtonDay = (RadioButton)findViewById(R.id.radioButtonDay);

        // Must run after mActivity is set, since getTheme uses it for the pro check.
        String theme = getTheme(mActivity.getApplicationContext());

        // An unknown stored string leaves all three buttons unchecked.
        if(theme.equals("auto")){
            radioButtonAuto.setChecked(true);
        }
        if(theme.equals("any")){
            radioButtonAny.setChecked(true);
        }
        if(theme.equals("day")){
            radioButtonDay.setChecked(true);
        }

    }
    public void checkAny(View v){
        if(helperFunctions.isPro(mActivity)){
        saveTheme("any");
        enableDark();}
        else{
            radioButtonDay.setChecked(true);
            helperFunctions.UpgradePopup(getWindow().getDecorView().findViewById(android.R.id.content), mActivity);
        }
    }
    public void checkAuto(View v){
        if(helperFunctions.isPro(mActivity)){
            saveTheme("auto");
            enableAuto();}
        else{
            radioButtonDay.setChecked(true);
            helperFunctions.UpgradePopup(getWindow().getDecorView().findViewById(android.R.id.content), mActivity);
        }
    }
    public void checkDay(View v) {
        if(helperFunctions.isPro(mActivity)){
            saveTheme("day");
            enableDay();}
            else{
            helperFunctions.UpgradePopup(getWindow().getDecorView().findViewById(android.R.id.content), mActivity);
        }
    }

    /**
     * apply writes the value asynchronously; getTheme reads it back.
     */
    public void saveTheme(String th){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        editor.putString("Dark Theme", th);
        editor.apply();
    }

    /**
     * Returns the stored value for pro users, with day as the default when nothing is stored.
     * Everyone else gets day, whatever was saved.
     */
    public String getTheme(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String th = "day";
        if(helperFunctions.isPro(mActivity)){
        th = prefs.getString("Dark Theme", "day");}
        return th;
    }

    public void enableDay(){
        // setDefaultNightMode applies to the whole app, not only to this activity.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    public void enableDark(){
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    }

    public void enableAuto(){
        // Follows battery saver: dark while it is on, light otherwise.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
    }

}
