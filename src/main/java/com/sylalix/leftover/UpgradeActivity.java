/*
 * Shows either the purchase buttons or a pro confirmation, depending on HelperFunctions.isPro when
 * the screen is created. The buttons and views are handed to BillingManager, which is built in
 * onCreate before their visibility is set. FAQ shows a full-screen popup and tints the status bar
 * while it is open.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.SkuDetails;

public class UpgradeActivity extends AppCompatActivity {

    //Graphic
    private Button button_lifetime, button_year, button_month, bt_back;
    private ImageView crown;
    private TextView congrats, retrieve;
    private Activity mActivity;

    //helper
    private BillingManager billingManager;
    // data
    private SkuDetails skuDetails_lifetime, skuDetails_year;
    private String lifetime_price = "";
    private String oneyr_price = "";
    private String TAG = "Billing";
    private String productId_lifetime = "leftover_no_ads_lifetime";
    private String productId_yr = "leftover_pro_1yr";

    private HelperFunctions helperFunctions = new HelperFunctions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        helperFunctions.setTheme(this);
        setContentView(R.layout.activity_upgrade);

        button_lifetime = (Button) findViewById(R.id.button_lifetime);
        button_year = (Button) findViewById(R.id.button_year);
        crown = (ImageView) findViewById(R.id.crown);
        congrats = (TextView) findViewById(R.id.congrats);
        retrieve = (TextView) findViewById(R.id.tv_retrieve);
        button_month = (Button) findViewById(R.id.button_month);
        bt_back = (Button) findViewById(R.id.bt_back);

        // Gets the same buttons and views whose visibility onCreate sets below, so both this class
        // and BillingManager hold them.
        billingManager = new BillingManager(mActivity, button_lifetime, button_year, button_month, crown, congrats, retrieve);


        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //set initial visibility depending on pro status
        if (helperFunctions.isPro(mActivity)) {
            // INVISIBLE rather than GONE keeps each hidden view's space in the layout, so the
            // screen keeps the same arrangement in both states.
            button_lifetime.setVisibility(View.INVISIBLE);
            button_year.setVisibility(View.INVISIBLE);
            button_month.setVisibility(View.INVISIBLE);
            retrieve.setVisibility(View.INVISIBLE);

            crown.setVisibility(View.VISIBLE);
            congrats.setVisibility(View.VISIBLE);
        } else {
            button_lifetime.setVisibility(View.VISIBLE);
            button_year.setVisibility(View.VISIBLE);
            button_month.setVisibility(View.VISIBLE);
            retrieve.setVisibility(View.VISIBLE);

            crown.setVisibility(View.INVISIBLE);
            congrats.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Takes a View so it has the shape of a layout onClick handler; v serves as the anchor for
     * showAtLocation.
     */
    public void FAQ(View v){

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.upgrade_faq, null);
        float dp = getResources().getDisplayMetrics().density;
        // 250 dp in pixels: at a density of 3.0 this is 750.
        int maxHeight = Math.round(250 * dp);
        // Full-screen and focusable, so the popup takes the back key and covers the activity.
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);

        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

        /*enable background shadow*/
        final Window window = mActivity.getWindow();
        // The status bar is tinted to match the shadow while the popup is open, and set back to
        // white however the popup closes: the close icon, the back key or a tap outside.
        window.setStatusBarColor(getResources().getColor(R.color.shadow));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                window.setStatusBarColor(getResources().getColor(R.color.white));
            }
        });

        ImageView exit = (ImageView) view.findViewById(R.id.cancel);

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss also runs the listener above, which sets the status bar to white.
                popupWindow.dismiss();
                window.setStatusBarColor(getResources().getColor(R.color.white));
            }
        });

    }
}
