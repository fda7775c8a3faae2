/*
 * Runs the app's pro upgrade on Google Play Billing: it connects a BillingClient, loads prices for
 * one lifetime in-app product and two subscriptions, launches purchase flows, and then checks
 * purchase tokens on the server through the Android Publisher API. Verification tries three
 * sources in turn: VerifyLocalPurchase uses a saved "Token" preference, VerifyHistoryPurchase uses
 * the purchases the user currently owns, and VerifyRemotePurchase uses the purchase history. Each
 * path ends in VerifyPurchaseTask, which writes "Upgrade", "Token" and "Need Verify" to the
 * default SharedPreferences and refreshes the home screen widgets. The one-argument constructor
 * only verifies, while the longer one also wires the upgrade screen's buttons and views. The
 * progress field is shared by the retrieve button, handlePurchase and the task's onPostExecute,
 * which dismisses it.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.FacebookSdk;
import com.google.api.client.googleapis.auth.oauth2.GoogleCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.androidpublisher.AndroidPublisher;
import com.google.api.services.androidpublisher.model.ProductPurchase;
import com.google.api.services.androidpublisher.model.SubscriptionPurchase;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingManager {
    /**
     * Product ids sent to Play and to the Publisher API. The price strings start empty and are
     * filled in by QueryProductDetail's callbacks.
     */
    private String lifetime_price = "" , oneyr_price = "" , onemon_price = "", productId_lifetime = "leftover_no_ads_lifetime" ;
    private String productId_yr = "leftover_pro_1yr",productId_mon = "leftover_pro_1mon";

    /**
     * Each SkuDetails is cached when its query returns and stays null until then. The launch
     * methods do nothing while their SkuDetails is null, so buttons pressed before loading have no
     * effect.
     */
    private SkuDetails skuDetails_year,skuDetails_mon, skuDetails_lifetime;
    /**
     * These views, crown and the two text views are set only by the seven-argument constructor and
     * stay null with the one-argument constructor.
     */
    private Button button_year,button_month, button_lifetime ;
    private   TextView congrats , retrieve ;
    private  ImageView crown;
    private Activity mActivity ;
    private static final String TAG = "BillingManager";
    private BillingClient billingClient ;
    private HelperFunctions helperFunctions = new HelperFunctions();
    /**
     * The callback ignores the acknowledgement result, so a failed acknowledgement is not reported
     * anywhere.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener ;
    /**
     * Holds the most recently shown dialog. The dialog is created by the retrieve button or
     * handlePurchase, and onPostExecute dismisses it.
     */
    ProgressDialog progress ;

    /**
     * Constructor without UI: it connects to billing and runs VerifyLocalPurchase once setup
     * succeeds, and updates stored state and widgets but no views.
     */
    public BillingManager(Activity activity){
        mActivity = activity;

        acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            }
        };

        // When the result is OK and the list is non-null, each purchase goes to handlePurchase. A
        // user cancel or any other error is only logged.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                Log.e(TAG, "onPurchasesUpdated ");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                        Log.e(TAG, "onPurchasesUpdated, handlePurchase");
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    Log.e(TAG, "onPurchasesUpdated, USER_CANCELED");
                } else {
                    Log.e(TAG, "onPurchasesUpdated, error");
                }
            }
        };
        // enablePendingPurchases lets purchases arrive in the PENDING state, which handlePurchase
        // logs without granting anything.
        billingClient = BillingClient.newBuilder(mActivity)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();

        // Setup is asynchronous. Verification waits until the callback reports OK, because every
        // verification path calls into billingClient.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                    VerifyLocalPurchase();
                    Log.i(TAG, "onBillingSetupFinished() response: " + billingResult.getResponseCode());
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects with the same listener object. After a successful reconnect
                // onBillingSetupFinished runs again, so verification is repeated.
                billingClient.startConnection(this);
                Log.i(TAG, "onBillingServiceDisconnected() ");

            }
        });

    }

    /**
     * Constructor for the upgrade screen: it stores the views, binds each button to its purchase
     * flow, and on billing setup loads prices before verifying.
     */
    public BillingManager(Activity activity, Button button_inapp, Button button_yr, Button button_mon, ImageView imageView, TextView congrats, TextView retrieve){
        mActivity = activity;
        button_lifetime = button_inapp ;
        button_year = button_yr;
        button_month = button_mon;
        crown = imageView ;
        this.congrats = congrats ;
        this.retrieve = retrieve;

        button_yr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchBillingForSUBS();
            }
        });

        button_mon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchBillingForSUBS_mon();
            }
        });

        button_inapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchBillingForINAPP();
            }
        });

        // The retrieve link shows a non-cancelable dialog, arms a timeout, and starts a
        // history-based check. If verification finishes first, onPostExecute dismisses the dialog
        // and the timeout then finds it hidden.
        retrieve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progress = new ProgressDialog(mActivity);
                progress.setTitle("Retrieving your purchases ");
                progress.setMessage("Please Wait ...");
                progress.setCancelable(false);
                progress.show();
                // 20 * 1000 = 20000 ms. If the dialog is still showing after that, it is closed
                // with a "Timeout" toast.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progress.isShowing()) {
                            progress.dismiss();
                            helperFunctions.showToast(mActivity , "Timeout", 2000);
                        }
                    }
                }, 20 * 1000);
                VerifyRemotePurchase();
            }
        });

        acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            }
        };

        // Unlike the first constructor's listener, this one does not log a cancel or an error; it
        // only forwards OK purchases to handlePurchase.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
            }
        };
        billingClient = BillingClient.newBuilder(mActivity)
                .enablePendingPurchases()
                .setListener(purchasesUpdatedListener)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK){
                    // Both calls are asynchronous, so the price query and verification run
                    // concurrently; neither waits for the other.
                    QueryProductDetail(button_lifetime, button_yr,button_mon);
                    Log.i(TAG, "onBillingSetupFinished() response: " + billingResult.getResponseCode());
                    VerifyLocalPurchase();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                billingClient.startConnection(this);
                Log.i(TAG, "onBillingServiceDisconnected() ");

            }
        });

    }

    /**
     * Sends the same three-id list twice, once typed INAPP and once typed SUBS. Each callback
     * matches only the ids it expects, so ids Play does not know for that type are simply not
     * returned. The buttons are passed in rather than read from fields.
     */
    public void QueryProductDetail(Button button_inapp, Button button_yr, Button button_mon){
        List<String> skuList = new ArrayList<>();
        skuList.add(productId_lifetime);
        skuList.add(productId_yr);
        skuList.add(productId_mon);
        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(builder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String productId = skuDetails.getSku();
                                String price = skuDetails.getPrice();
                                if (productId_lifetime.equals(productId)) {
                                    lifetime_price = price;
                                    // getPrice returns a formatted price with its currency, so a
                                    // price of "$4.99" gives "Lifetime Plan ($4.99 lifetime)".
                                    button_inapp.setText("Lifetime Plan (" + lifetime_price.toString() + " lifetime)");
                                    skuDetails_lifetime = skuDetails;
                                }

                            }
                        }
                    }
                });

        SkuDetailsParams.Builder builder2 = SkuDetailsParams.newBuilder();
        builder2.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(builder2.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String productId = skuDetails.getSku();
                                String price = skuDetails.getPrice();
                                // The yearly and monthly checks are separate ifs, so a single SUBS
                                // response fills both buttons and caches both SkuDetails.
                                if (productId_yr.equals(productId)) {
                                    oneyr_price = price;
                                    button_yr.setText("Yearly Plan (" + oneyr_price.toString() + "/year)");
                                    skuDetails_year = skuDetails;
                                }
                                if (productId_mon.equals(productId)){
                                    onemon_price = price;
                                    button_mon.setText("Monthly Plan (" + onemon_price.toString() + "/month)");
                                    skuDetails_mon = skuDetails;
                                }

                            }
                        }
                    }
                });

    }


    /**
     * Acts only on PURCHASED purchases that are not yet acknowledged: it acknowledges the
     * purchase, saves its token, shows a dialog and verifies. Already acknowledged purchases fall
     * through without any action, and PENDING ones are only logged.
     */
    public void handlePurchase(Purchase purchase) {
        Log.e(TAG, "handling purchase..." + purchase.getPurchaseToken() );
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Log.e(TAG, "purchase is valid, wait for acknowledged..." + purchase.getPurchaseToken() );
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // The acknowledgement is asynchronous and its listener ignores the result. The
                // steps below run without waiting for it.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                Log.e(TAG, "purchase is acknowledged..." + purchase.getPurchaseToken() );
                // Saving the token before VerifyLocalPurchase makes that call take its
                // single-token branch and check this purchase directly.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("Token", purchase.getPurchaseToken());
                editor.apply();
                progress = new ProgressDialog(mActivity);
                progress.setTitle("Verifying your purchases ");
                progress.setMessage("Please Wait ...");
                progress.setCancelable(false);
                progress.show();
                // Same 20-second guard as the retrieve button: the "Timeout" toast appears only if
                // verification has not dismissed the dialog by then.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progress.isShowing()) {
                            progress.dismiss();
                            helperFunctions.showToast(mActivity , "Timeout", 2000);
                        }
                    }
                }, 20 * 1000);
                VerifyLocalPurchase();
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Log.e(TAG, "purchase is pending..." + purchase.getPurchaseToken() );
        }
    }

    /**
     * A labelRes of 0 means the label was given as literal text, so nonLocalizedLabel is used;
     * otherwise the string resource is resolved. The result names the Publisher API client.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    /**
     * The outcome of the flow arrives through the PurchasesUpdatedListener set on billingClient,
     * not through this method.
     */
    public void launchBillingForINAPP() {
        if (skuDetails_lifetime != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails_lifetime)
                    .build();
            billingClient.launchBillingFlow(mActivity, billingFlowParams);
        }
    }

    public void launchBillingForSUBS() {
        if (skuDetails_year != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails_year)
                    .build();
            // Subscription support is checked only after the SkuDetails is known. An unsupported
            // device gets a toast and no flow.
            if (areSubscriptionsSupported()) {
                billingClient.launchBillingFlow(mActivity, billingFlowParams);
            }else{
                helperFunctions.showToast(mActivity , "This payment method is not supported on your device.", 2500);
            }
        }
    }

    public void launchBillingForSUBS_mon(){
        if (skuDetails_mon!= null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails_mon)
                    .build();
            if (areSubscriptionsSupported()) {
                billingClient.launchBillingFlow(mActivity, billingFlowParams);
            }else{
                helperFunctions.showToast(mActivity , "This payment method is not supported on your device.", 2500);
            }
        }
    }

    /**
     * Any response code other than OK is logged and returns false.
     */
    public boolean areSubscriptionsSupported() {
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Collects the tokens of purchases the user currently owns, from both product types, into one
     * shared list. The size check after the two queries runs outside their callbacks. If the list
     * is empty at that point, verification moves to the purchase-history path in
     * VerifyRemotePurchase.
     */
    public void VerifyHistoryPurchase(){
        List<String> purchaseTokens = new ArrayList<String>();
        // "inapp" and "subs" are the string values of BillingClient.SkuType.INAPP and SUBS.
        billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (list != null){
                    for (Purchase purchase : list) {
                        Log.e("TAG", purchase.getPurchaseToken());
                        purchaseTokens.add(purchase.getPurchaseToken());
                    }
                }
            }
        });
        billingClient.queryPurchasesAsync("subs", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                if (list != null){
                    for (Purchase purchase : list) {
                        Log.e("TAG", purchase.getPurchaseToken());
                        purchaseTokens.add(purchase.getPurchaseToken());
                    }
                }
            }
        });
        // Either branch ends in a VerifyPurchaseTask: this one directly, the other through
        // VerifyRemotePurchase.
        if (purchaseTokens.size() != 0) {
            new VerifyPurchaseTask().execute(purchaseTokens);
        }else{
            Log.e("TAG", "Verifying using VerifyRemotePurchase");
            VerifyRemotePurchase();
        }
    }

    /**
     * The getString default "" stands for no saved token and sends the check to
     * VerifyHistoryPurchase. A saved token is checked on its own. Because a failed check clears
     * "Token" in onPostExecute, the next call falls back to the wider search.
     */
    public void VerifyLocalPurchase(){

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
            String purchaseToken = preferences.getString("Token", "");
            if (purchaseToken.equals("")){
                Log.e("TAG", "Verifying using VerifyHistoryPurchase");
                VerifyHistoryPurchase();
            }else{
                List<String> purchaseTokens = new ArrayList<String>();
                purchaseTokens.add(purchaseToken);
                Log.e("TAG", "Verifying using token");
                new VerifyPurchaseTask().execute(purchaseTokens);
            }
        }

    /**
     * Chains the two history queries: the SUBS query, and so the task, run only if the INAPP query
     * returns OK with a non-null list. A non-OK SUBS result also ends the chain without a task.
     * When that happens, any dialog is left to its timeout.
     */
    public void VerifyRemotePurchase() {
            List<String> purchaseTokens = new ArrayList<String>();

            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null) {
                        for (PurchaseHistoryRecord purchase : purchasesList) {
                            String msg = purchase.getPurchaseToken();
                            purchaseTokens.add(msg);
                            Log.e("TOKEN" , msg);
                        }
                        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
                            @Override
                            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null) {
                                    for (PurchaseHistoryRecord purchase : purchasesList) {
                                        String msg = purchase.getPurchaseToken();
                                        purchaseTokens.add(msg);
                                        Log.e("TOKEN" , msg);
                                    }
                                    // With no history in either type, "Need Verify" is set to
                                    // false and no task runs. "Upgrade" is left unchanged and any
                                    // progress dialog closes only by its timeout.
                                    if (purchaseTokens.size() == 0){
                                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putBoolean("Need Verify" , false);
                                        Log.e("Verify Remote Purchase...", "NO NEED TO VERIFY");
                                        editor.apply();
                                    }else{
                                        new VerifyPurchaseTask().execute(purchaseTokens);
                                    }
                                }
                            }
                        });
                    }
                }
            });

        }

    // Checks each token against the Play Developer API; stops at the first valid lifetime, yearly or monthly purchase.
    class VerifyPurchaseTask extends AsyncTask<List<String>,Void, Boolean> {

        /**
         * Set from isInternetAvailable and cleared when a request fails with a timeout message.
         * onPostExecute writes preferences only while this is true, so an offline or timed-out
         * check leaves the stored upgrade state as it was.
         */
        boolean connected = false ;
        @Override
        protected Boolean doInBackground(List<String>... lists) {
            // doInBackground runs off the main thread, so the socket probe and the Publisher API
            // calls do not block the UI.
            connected = isInternetAvailable();
            boolean result = false;
            // Only the first list argument is used; every caller in this class passes exactly one
            // list.
            List<String> purchaseTokens = lists[0];

            if (connected){
                try {
                    // A token alone does not say which product it belongs to, so each token is
                    // tried as the lifetime product and as both subscriptions. The transport and a
                    // credential read from the key.json asset are rebuilt for every token.
                    for (String token : purchaseTokens) {
                        boolean lifetime_val = false, yr_val = false , mon_val= false ;
                        NetHttpTransport httpTransport = new NetHttpTransport();
                        JacksonFactory jacksonFactory = JacksonFactory.getDefaultInstance();
                        String applicationName = getApplicationName(FacebookSdk.getApplicationContext());
                        String packageName = FacebookSdk.getApplicationContext().getPackageName();

                        InputStream resourceAsStream = FacebookSdk.getApplicationContext().getAssets().open("key.json");

                        GoogleCredential credential = GoogleCredential
                                .fromStream(resourceAsStream)
                                .createScoped(Collections.singleton("https://www.googleapis.com/auth/androidpublisher"));

                        AndroidPublisher publisher = new AndroidPublisher.Builder(httpTransport, jacksonFactory, credential)
                                .setApplicationName(applicationName)
                                .build();
                        AndroidPublisher.Purchases.Products.Get request = publisher.purchases().products().get(packageName,
                                productId_lifetime, token);

                            try {
                                ProductPurchase productPurchase = request.execute();
                                // In the Publisher API, purchaseState 0 means purchased and
                                // consumptionState 0 means not yet consumed. The lifetime product
                                // counts only when both hold.
                                lifetime_val = productPurchase.getPurchaseState() ==0 && productPurchase.getConsumptionState() ==0;
                                // A purchaseState of 1 is a canceled purchase; its token is
                                // consumed through billingClient. The consume result is only
                                // logged.
                                if (productPurchase.getPurchaseState() ==1 ){
                                    handleConsumablePurchasesAsync(token);
                                }
                                Log.e("Verified inapp", lifetime_val + token);
                                if (lifetime_val == true){
                                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("Token", token);
                                    editor.apply();
                                }
                            }catch (IOException e){
                                // IOExceptions whose message contains "timeout" or "Timeout" mark
                                // the connection as lost. Other IOExceptions are only logged and
                                // leave the product counted as not valid.
                                if (e.getMessage().contains("timeout") || e.getMessage().contains("Timeout")){
                                    connected = false ;
                                }
                                Log.e("TIMEOUT FROM INAPP", e.toString());
                            } catch (Exception e) {
                                Log.e("FROM INAPP", e.toString());
                            }

                        // publisher2 serves both subscription lookups, yearly here and monthly
                        // below.
                        AndroidPublisher publisher2 = new AndroidPublisher.Builder(httpTransport, jacksonFactory, credential)
                                .setApplicationName(applicationName)
                                .build();
                        AndroidPublisher.Purchases.Subscriptions.Get request2 = publisher2.purchases().subscriptions().get(packageName,
                                productId_yr, token);

                        try {
                            SubscriptionPurchase subscriptionPurchase = request2.execute();
                            // A subscription counts while the current time is before its expiry
                            // time in milliseconds. For example, expiry 5000 and now 4000 gives
                            // true, and now 5000 gives false.
                            yr_val = subscriptionPurchase != null &&  System.currentTimeMillis() < subscriptionPurchase.getExpiryTimeMillis()  ;
                            if (yr_val){
                                Log.e("Verified subs year", token);
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("Token" , token);
                                editor.apply();
                            }

                        }catch (IOException e){
                            Log.e("TIMEOUT FROM SUBS YEAR", e.toString());
                            if (e.getMessage().contains("timeout") || e.getMessage().contains("Timeout")){
                                connected = false ;
                            }
                        }catch (Exception e) {
                            Log.e("FROM SUBS YEAR", e.toString());
                        }

                        // The monthly lookup follows the same rules as the yearly one, with the
                        // same handling for timeouts and other errors.
                        AndroidPublisher.Purchases.Subscriptions.Get request3 = publisher2.purchases().subscriptions().get(packageName,
                                productId_mon, token);
                        try{
                            SubscriptionPurchase subscriptionPurchase = request3.execute();
                            mon_val =subscriptionPurchase != null && System.currentTimeMillis() < subscriptionPurchase.getExpiryTimeMillis();
                            if (mon_val){
                                Log.e("Verified subs month", token);
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("Token" , token);
                                editor.apply();
                            }
                        }catch (IOException e){
                            Log.e("TIMEOUT FROM SUBS MONTH", e.toString());
                            if (e.getMessage().contains("timeout") || e.getMessage().contains("Timeout")){
                                connected = false ;
                            }
                        } catch (Exception e) {
                            Log.e("FROM SUBS MONTH", e.toString());
                        }
                        // Any one of the three checks makes the token valid. The loop stops at the
                        // first valid token, so later tokens are not queried. Otherwise result
                        // reflects only the last token checked.
                        if (yr_val==true || lifetime_val==true || mon_val==true){
                            result = true;
                        }else{
                            result = false ;
                        }
                        if (result==true) {
                            break ;
                        }
                    }
                }catch (Exception e){
                    Log.e("TAG", e.toString() );
                }
            }
            // When the probe found no connection, no request is made and the task returns false.
            return result;
        }

        /**
         * Runs on the main thread. Preferences change only while connected: true sets "Upgrade" to
         * "true" and "Need Verify" to true, and false sets "Upgrade" to "false" and clears
         * "Token". Widgets are updated in both cases.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            Log.e("TAG", result.toString());
            Log.e("connected", String.valueOf(connected));
            if (connected) {
                if (result == true) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("Upgrade", "true");
                    editor.putBoolean("Need Verify", true);
                    editor.apply();
                    updateWidget();
                }
                if (result == false) {
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("Upgrade", "false");
                    editor.putString("Token", "");
                    editor.apply();
                    updateWidget();
                }
                // The dialog is dismissed with a result toast only if it is still showing. If it
                // is already gone, the timeout has already shown its own toast.
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                    RefreshViews();
                    if (result) {
                        helperFunctions.showToast(mActivity, "Your purchase is verified!", 2500);
                    } else {
                        helperFunctions.showToast(mActivity, "We can't find your purchase.\nPlease try again later.", 3000);
                    }
                }
                // congrats is non-null only with the seven-argument constructor, so the screen
                // views refresh only there. With a dialog showing, RefreshViews runs a second time
                // here.
                if (congrats != null){
                    RefreshViews();
                }

            }
        }
    }

    /**
     * isPro decides which group is shown: the buy buttons and retrieve link, or the crown and
     * congratulations text. INVISIBLE hides a view but keeps its layout space. This needs the
     * views set by the seven-argument constructor.
     */
    public void RefreshViews(){
        if (helperFunctions.isPro(mActivity)){
            button_lifetime.setVisibility(View.INVISIBLE);
            button_year.setVisibility(View.INVISIBLE);
            button_month.setVisibility(View.INVISIBLE);
            retrieve.setVisibility(View.INVISIBLE);
            crown.setVisibility(View.VISIBLE);
            congrats.setVisibility(View.VISIBLE);
        }else{
            button_lifetime.setVisibility(View.VISIBLE);
            button_year.setVisibility(View.VISIBLE);
            button_month.setVisibility(View.VISIBLE);
            retrieve.setVisibility(View.VISIBLE);
            crown.setVisibility(View.INVISIBLE);
            congrats.setVisibility(View.INVISIBLE);
        }

    }

    public boolean isInternetAvailable() {
        try {
            final Socket socket = new Socket();
            InetAddress inetAddress = InetAddress.getByName("www.google.com");
            InetSocketAddress socketAddress = new InetSocketAddress(inetAddress, 80);

            socket.connect(socketAddress, 3000);
            socket.close();
            Log.e("isInternetAvailable", "TRUE") ;
            return true;
        } catch (IOException e) {
            Log.e("isInternetAvailable", "false") ;

            return false;
        }
    }

    /**
     * Looks up every placed widget id for AppWidget2 and for AppWidget, then calls onUpdate on a
     * new instance of each provider directly rather than through a broadcast. This lets widgets
     * react to the new "Upgrade" value without waiting for a system update.
     */
    public void updateWidget(){
        int[] widgetIds = AppWidgetManager.getInstance(mActivity.getApplication())
                .getAppWidgetIds(new ComponentName(mActivity, AppWidget2.class));
        AppWidget2 provider2 = new AppWidget2();
        provider2.onUpdate(mActivity,AppWidgetManager.getInstance(mActivity),widgetIds);

        int[] widgetProIds = AppWidgetManager.getInstance(mActivity.getApplication())
                .getAppWidgetIds(new ComponentName(mActivity, AppWidget.class));
        AppWidget provider = new AppWidget();
        provider.onUpdate(mActivity,AppWidgetManager.getInstance(mActivity),widgetProIds);

    }

    /**
     * Consumes the given token through billingClient. The result is only logged and is not fed
     * back into the verification result.
     */
    private void handleConsumablePurchasesAsync(String purchaseToken) {
        Log.d(TAG, "handleConsumablePurchasesAsync");
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        ConsumeResponseListener listener = (billingResult, purchaseToken2) -> {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                Log.d(TAG, "Consumed the old purchase that hasn't already been acknowledged");
            }else{
                Log.d(TAG, "Error consume the old purchase that hasn't already been acknowledged " +
                        "-> %s" + String.valueOf(billingResult.getResponseCode()));
            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }

}
