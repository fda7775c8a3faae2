/*
 * Runs the first-launch walkthrough. After helper.Initialize_App prepares the app, a ViewPager
 * shows the setup pages from InitialSetupViewPagerAdapter, and only the next button moves between
 * them. On the last page the button stores the setup flags in the default SharedPreferences and
 * opens MainActivity. dataChanged lets other code ask the adapter to rebuild its pages.
 */
package com.sylalix.leftover;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

public class InitialSetupActivity extends AppCompatActivity {

    private FragmentManager mFragmentManager;
    private ImageView tv_next;
    private ViewPager viewPager;

    private HelperFunctions helper = new HelperFunctions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initial_setup);

        //initialize
        helper.Initialize_App(this);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        mFragmentManager = getSupportFragmentManager();

        InitialSetupViewPagerAdapter adapter = new InitialSetupViewPagerAdapter(mFragmentManager);
        viewPager.setAdapter(adapter);
        tv_next = (ImageView)findViewById(R.id.tv_next);

        viewPager.addOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                    @Override
                    public void onPageScrollStateChanged(int state) {}
                });

        // swiping is disabled; pages change only through the next button
        viewPager.setOnTouchListener(
                new View.OnTouchListener() {
                    public boolean onTouch(View arg0, MotionEvent arg1) {
                        // Returning true consumes every touch, so the pager never receives a drag.
                        return true;
                    }
                });

        tv_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int cur = viewPager.getCurrentItem();
                // Index 4 is the fifth page; this value has to track the adapter's page count.
                if (cur == 4){
                    // at last page
                    SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                    prefs.putBoolean("Setup", true);
                    // Stores the current time in milliseconds since the epoch.
                    prefs.putLong("Last Ad", System.currentTimeMillis());
                    // These flags are saved as the strings "true" and "false", not as booleans, so
                    // readers must use getString.
                    prefs.putString("Notify", "true");
                    prefs.putString("Upgrade", "false");
                    prefs.apply();

                    Intent intent = new Intent(InitialSetupActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                else{
                    // Advances one page with the scroll animation.
                    viewPager.setCurrentItem(cur + 1, true);
                }
            }
        });
    }

    public void dataChanged(){
        // notifyDataSetChanged asks the pager to refresh its pages from the adapter.
        viewPager.getAdapter().notifyDataSetChanged();
    }

}
