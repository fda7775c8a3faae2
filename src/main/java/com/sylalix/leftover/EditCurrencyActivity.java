/*
 * Lets the user switch the app's currency, either relabelling stored amounts or converting them at
 * today's rate. onCreate shows the stored currency in both rows, and tapping the new one opens a
 * list popup. On save with the switch on, only the "Currency" preference changes. With it off,
 * retrieveData starts RetrieveRateTask, which fills RateList from the European Central Bank daily
 * XML, and a confirm popup then starts ConvertCurrencyTask. That task scales saved lists, items
 * and database prices by the calculate factor, then refreshes AppWidget2. RateList, progress and
 * the TextViews are shared across these steps, so the rate fetch has to finish before the
 * conversion.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class EditCurrencyActivity extends AppCompatActivity {

    private Activity mActivity;
    private TextView currency, currency_symbol, new_currency, new_currency_symbol;
    private Switch aSwitch;
    private Button back, save;
    /**
     * Keys under which HelperFunctions stores each list; ConvertCurrencyTask reads and writes with
     * the same key, so each converted list replaces the stored one.
     */
    private String goal_list_key = "Goal List";
    private String home_animation_list_key = "Home Animation List";
    private String monthlyIncome_list_key = "Monthly Income List";
    private String oneclick_list_key = "One Click List";
    private String repeat_item_list_key = "Repeat Item  List";
    private ArrayList<String> goal_list,  home_animation_list, monthlyIncome_list;
    private ArrayList<MyOneClickItem> oneclick_list;
    private ArrayList<MyRepeatItem> repeat_item_list;



    /**
     * Selects the innermost Cube elements of the rate feed; RetrieveRateTask keeps only those that
     * carry a currency attribute.
     */
    private static final String CUBE_NODE = "//Cube/Cube/Cube";
    private static final String CURRENCY = "currency";
    private static final String RATE = "rate";

    /**
     * Shared by retrieveData and the confirm popup, which create it, and by both tasks'
     * onPostExecute, which dismiss whichever dialog was created last.
     */
    ProgressDialog progress;
    /**
     * Empty until RetrieveRateTask finishes, so calculate called earlier finds no rates and
     * returns 0/0, which is NaN.
     */
    List<CurrencyRate> RateList = new ArrayList<CurrencyRate>();

    private HelperFunctions helperFunctions = new HelperFunctions();

    /**
     * Parallel to country_list: both hold 33 entries in the same order, so flag i belongs to code
     * i (index 0 is usd with "USD", index 32 is eur with "EUR").
     */
    private int[] country_flag_list = new int[]{R.drawable.usd, R.drawable.jpy, R.drawable.bgn, R.drawable.czk, R.drawable.dkk,
            R.drawable.gbp, R.drawable.huf, R.drawable.pln, R.drawable.ron, R.drawable.sek, R.drawable.chf, R.drawable.isk,
            R.drawable.nok, R.drawable.hrk, R.drawable.rub, R.drawable.tr, R.drawable.aud, R.drawable.brl, R.drawable.cad, R.drawable.cny,
            R.drawable.hkd, R.drawable.idr, R.drawable.ils, R.drawable.inr, R.drawable.krw, R.drawable.mxn, R.drawable.myr, R.drawable.nzd,
            R.drawable.php, R.drawable.sgd, R.drawable.thb, R.drawable.zar, R.drawable.eur};

    private String[] country_list = new String[]{"USD", "JPY","BGN", "CZK", "DKK", "GBP", "HUF", "PLN", "RON", "SEK",
            "CHF", "ISK", "NOK", "HRK", "RUB", "TRY", "AUD", "BRL", "CAD", "CNY",
            "HKD", "IDR", "ILS", "INR", "KRW", "MXN", "MYR", "NZD", "PHP", "SGD",
            "THB", "ZAR", "EUR"};




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;

        helperFunctions.setTheme(this);

        setContentView(R.layout.activity_edit_currency);

        // Set up here with this activity before any conversion; ConvertCurrencyTask later reaches
        // the helper through GetInstance() to rescale prices.
        ClientDatabaseHelper.Initialize(this);

        currency = findViewById(R.id.tv_current_currency);
        currency_symbol = findViewById(R.id.tv_symbol);
        new_currency = findViewById(R.id.tv_new_currency);
        new_currency_symbol = findViewById(R.id.tv_new_symbol);
        aSwitch = findViewById(R.id.switch1);
        save = findViewById(R.id.bt_save);
        back = findViewById(R.id.bt_back);

        // Both rows start with the stored currency. Saving without a new pick therefore gives
        // current and new equal, and a factor of 1 when that code is in the rates.
        currency.setText(helperFunctions.getCurrency( mActivity));
        new_currency.setText(helperFunctions.getCurrency( mActivity));
        currency_symbol.setText(helperFunctions.getCurrencySymbol( mActivity));
        new_currency_symbol.setText(helperFunctions.getCurrencySymbol( mActivity));


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        new_currency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code and the symbol views open the same picker, with the same ID passed
                // through to the adapter.
                SelectCurrencyPopup(v, mActivity, 1234);
            }
        });

        new_currency_symbol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectCurrencyPopup(v, mActivity, 1234);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switch on: only the label changes, and stored amounts keep their numbers. Switch
                // off: the rate fetch and conversion flow runs instead.
                if (aSwitch.isChecked()){
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("Currency",new_currency.getText().toString());
                    editor.apply();

                    finish();

                }else{
                    retrieveData();
                }
            }
        });

    }


    /**
     * Shows a full-screen, focusable picker over the activity and darkens the status bar while it
     * is up.
     */
    public void SelectCurrencyPopup(View view, final Activity activity, int ID) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.select_currency_popup, null);

        // create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);


        // show the popup window
        // which view you pass in doesn't matter, it is only used for the window token
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        // darken the status bar while the popup is shown
        final Window window = activity.getWindow();
        window.setStatusBarColor(mActivity.getResources().getColor(R.color.shadow));


        RecyclerView view_country = popupView.findViewById(R.id.recycler_currency_view);
        ImageView iv_cancel = popupView.findViewById(R.id.iv_cancel);

        // The adapter receives both parallel arrays, the ID, this popup and the new_currency view.
        view_country.setAdapter(new CurrencyListAdapter(country_flag_list, country_list, ID, mActivity, popupWindow, new_currency));
        view_country.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        // dismiss the popup window when the cancel icon is tapped
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Only the cancel icon here puts the status bar back to white after the darkening
                // done above.
                window.setStatusBarColor(mActivity.getResources().getColor(R.color.white));
            }
        });
    }

    /**
     * Derives the symbol from the ISO code now in new_currency, using the device locale. For
     * example, "USD" under a US locale gives "$". Currency.getInstance throws
     * IllegalArgumentException for a code it does not know.
     */
    public void setViews(){
        Currency currency2 = Currency.getInstance(new_currency.getText().toString());
        String symbol = currency2.getSymbol(Locale.getDefault());
        new_currency_symbol.setText(symbol);
    }

    public void retrieveData(){

        // Offline, a toast shows for 2500 ms and the activity closes after 2000 ms, so nothing is
        // converted.
        if (helperFunctions.isNetworkConnected(mActivity)){
            progress = new ProgressDialog(mActivity);
            progress.setTitle("Processing");
            progress.setMessage("Please Wait ...");
            progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progress.show();

            // fetch today's exchange rates in the background
            (new EditCurrencyActivity.RetrieveRateTask()).execute("");
        } else {
            helperFunctions.showToast(mActivity, "Please your check internet connection.", 2500);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.finish();
                }
            }, 2000);
        }

    }

    // rates are relative to EUR, so the conversion factor is next / current
    public double calculate(String current, String next){
        // Example: with USD at 1.10 and GBP at 0.85 per euro, calculate("USD","GBP") = 0.85 / 1.10
        // ≈ 0.7727. A missing next code leaves 0, giving 0. A missing current code gives division
        // by 0: Infinity, or NaN if both are missing. EUR always matches the 1.0 entry the fetch
        // adds.
        double next_double = 0;
        double current_double = 0;

        for (int i =0; i < RateList.size(); i++){
            if (RateList.get(i).getCurrency().equals(current) ){
                current_double =  Double.valueOf(RateList.get(i).getRate());

            }
            if (RateList.get(i).getCurrency().equals(next) ){
                next_double = Double.valueOf(RateList.get(i).getRate());

            }
        }

        return next_double / current_double;
    }


    /**
     * Asks the user to confirm before any stored amount is touched; cancelling only closes the
     * popup and leaves everything as it was.
     */
    public void ConfirmCurrencyChangePopup(View v , final Activity context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.change_currency_confirm_popup, null);

        // create the popup window
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true; // lets taps outside the popup also dismiss it
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);
        popupWindow.setAnimationStyle(R.style.Animation_popupWindow);

        // show the popup window
        // which view you pass in doesn't matter, it is only used for the window token
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

        TextView Save = popupView.findViewById(R.id.tv_save);
        TextView Cancel = popupView.findViewById(R.id.tv_cancel);
        TextView text = popupView.findViewById(R.id.tv_new_category);

        // The factor is formatted with Locale.US to four decimals, so it always uses a dot, e.g.
        // "USD to GBP = 0.7727".
        text.setText("Doing so will change ALL the prices (includes history transactions, repeat transactions, goals, one-click-add items) in your database base on today's exchange rate.\n\n" +
                "Today's Exchange Rate: \n"+ currency.getText().toString() + " to "+ new_currency.getText().toString() + " = " +
                String.format(Locale.US, "%.4f", calculate(currency.getText().toString(), new_currency.getText().toString() )) );

        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });
        Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the progress dialog appears. The conversion then
                // runs off the UI thread and its onPostExecute closes the dialog.
                popupWindow.dismiss();

                progress = new ProgressDialog( mActivity);
                progress.setTitle("Processing");
                progress.setMessage("Please Wait ...");
                progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
                progress.show();

                // convert all stored prices in the background
                (new EditCurrencyActivity.ConvertCurrencyTask()).execute("");

            }
        });




    }


    /**
     * Downloads and parses the day's rates in the background. onPostExecute then publishes them to
     * RateList and decides whether a conversion can be offered.
     */
    class RetrieveRateTask extends AsyncTask<String, Void, List<CurrencyRate>> {

        /**
         * Set only when the download, parse or XPath step throws; onPostExecute checks it to tell
         * a network failure apart from a missing rate.
         */
        private Exception exception;

        @Override
        protected List<CurrencyRate> doInBackground(String... urls) {

            List<CurrencyRate> rates = new ArrayList<CurrencyRate>();


            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            try {
                // Rejects any DOCTYPE declaration in the downloaded XML. If the parser lacks this
                // feature, the error is ignored and parsing goes on without it.
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e1) {
                // parser does not support this feature
            }
            DocumentBuilder dBuilder = null;
            try {
                dBuilder = dbFactory.newDocumentBuilder();
            } catch (ParserConfigurationException e1) {
                e1.printStackTrace();
            }
            Document doc = null;
            // try-with-resources closes the feed stream whether or not parsing succeeds.
            try (InputStream feed = new URL("https://www.ecb.europa.eu/stats/eurofxref/eurofxref-daily.xml").openStream()) {

                doc = dBuilder.parse(feed);

                XPath xpath = XPathFactory.newInstance().newXPath();
                NodeList nodes = (NodeList) xpath.compile(CUBE_NODE).evaluate(doc, XPathConstants.NODESET);
                for (int i = 0; i < nodes.getLength(); i++) {
                    NamedNodeMap attributes = nodes.item(i).getAttributes();
                    // Elements with no attributes are skipped, and of the rest only those with a
                    // currency attribute are read. Each kept node must also have a rate attribute.
                    if (attributes.getLength() > 0) {
                        Node currencyAttribute = attributes.getNamedItem(CURRENCY);
                        if (currencyAttribute != null) {
                            String currency = currencyAttribute.getNodeValue();
                            String rate = attributes.getNamedItem(RATE).getNodeValue();
                            // The rate stays a string here; calculate parses it with
                            // Double.valueOf when it needs the number.
                            rates.add(new CurrencyRate(currency, rate));
                        }
                    }
                }
            } catch (SAXException | IOException | XPathExpressionException e) {
                e.printStackTrace();
                exception = e;
            } finally {
                // This runs even when the download or parse fails, so the list always ends with
                // EUR at 1.0. After a failure it holds only EUR, and onPostExecute offers no
                // conversion.
                rates.add(new CurrencyRate("EUR", "1.0"));
                for (CurrencyRate rate : rates) {
                    System.out.println(rate);
                }
            }


            return rates;
        }

        @Override
        protected void onPostExecute(List<CurrencyRate> response) {
            // Replaces the list rather than merging, so calculate sees only today's fetch.
            RateList = response;

            progress.dismiss();
            // A failed fetch, or a code that the day's rates lack, gives no factor to convert the
            // stored amounts by (0, infinite or NaN), so nothing is offered.
            double factor = calculate(currency.getText().toString(), new_currency.getText().toString());
            if (exception != null) {
                helperFunctions.showToast(mActivity, "Please your check internet connection.", 2500);
            } else if (factor == 0 || Double.isInfinite(factor) || Double.isNaN(factor)) {
                helperFunctions.showToast(mActivity, "No exchange rate for " + currency.getText().toString() + " to " + new_currency.getText().toString() + " today.", 2500);
            } else {
                // The root content view serves only as the window token for the popup.
                ConfirmCurrencyChangePopup(findViewById(android.R.id.content).getRootView(), mActivity);
            }

        }
    }

    /**
     * Applies one conversion factor to every stored money value, saves the results, switches the
     * currency preference and rescales database prices.
     */
    class ConvertCurrencyTask extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... urls) {
            // Computed once from RateList, so every list below and the database get exactly the
            // same factor.
            double ans = calculate(currency.getText().toString(), new_currency.getText().toString() );
            goal_list = helperFunctions.getArrayList(goal_list_key, mActivity);
            home_animation_list = helperFunctions.getArrayList(home_animation_list_key, mActivity);
            monthlyIncome_list = helperFunctions.getArrayList(monthlyIncome_list_key, mActivity);
            oneclick_list =  helperFunctions.getItemArrayList(oneclick_list_key, mActivity);
            repeat_item_list = helperFunctions.getRepeatItems(mActivity);

            // Only indices 0, 1, 3 and 5 of the goal list are scaled; the other entries are kept
            // as stored. The list needs at least six entries. Values are rounded to whole numbers,
            // e.g. "1000" × 0.7727 = 772.7 gives "773".
            goal_list.set(0,  String.valueOf(Math.round(ans * Double.valueOf(goal_list.get(0)))));
            goal_list.set(1,  String.valueOf(Math.round(ans * Double.valueOf(goal_list.get(1)))));
            goal_list.set(3,  String.valueOf(Math.round(ans * Double.valueOf(goal_list.get(3)))));
            goal_list.set(5,  String.valueOf(Math.round(ans * Double.valueOf(goal_list.get(5)))));

            // The first five home-animation entries are scaled and rounded the same way, so the
            // list needs at least five entries.
            home_animation_list.set(0,  String.valueOf(Math.round(ans * Double.valueOf(home_animation_list.get(0)))));
            home_animation_list.set(1,  String.valueOf(Math.round(ans * Double.valueOf(home_animation_list.get(1)))));
            home_animation_list.set(2,  String.valueOf(Math.round(ans * Double.valueOf(home_animation_list.get(2)))));
            home_animation_list.set(3,  String.valueOf(Math.round(ans * Double.valueOf(home_animation_list.get(3)))));
            home_animation_list.set(4,  String.valueOf(Math.round(ans * Double.valueOf(home_animation_list.get(4)))));
            // Every monthly income entry is scaled and rounded; each must parse as a double, or
            // Double.valueOf throws NumberFormatException.
            for (int i = 0; i < monthlyIncome_list.size(); i++){
                monthlyIncome_list.set(i,  String.valueOf(Math.round(ans * Double.valueOf(monthlyIncome_list.get(i)))));
            }
            for (int i = 0; i < oneclick_list.size(); i++) {
                Double amount = ans * Double.valueOf(oneclick_list.get(i).mPrice);
                // Item prices keep two decimals with a dot, e.g. "12.50" × 0.7727 = 9.65875 gives
                // "9.66".
                oneclick_list.get(i).mPrice = String.format(Locale.US, "%.2f", amount);
            }
            for (int i = 0; i < repeat_item_list.size(); i++) {
                Double amount = ans * Double.valueOf(repeat_item_list.get(i).mPrice);
                repeat_item_list.get(i).mPrice = String.format(Locale.US, "%.2f", amount);
            }

            // The converted lists are written back under the same keys they were read from, so the
            // old amounts are overwritten.
            helperFunctions.saveArrayList(goal_list, goal_list_key, mActivity);
            helperFunctions.saveArrayList(home_animation_list, home_animation_list_key, mActivity);
            helperFunctions.saveArrayList(monthlyIncome_list, monthlyIncome_list_key, mActivity);

            helperFunctions.saveItemArrayList(oneclick_list, oneclick_list_key, mActivity);
            helperFunctions.saveRepeatItems(repeat_item_list, mActivity);

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            // The preference is stored only after the amounts are converted, so the new label is
            // set on this path too.
            editor.putString("Currency",new_currency.getText().toString());
            editor.apply();

            // The database prices get the same factor as the saved lists.
            ClientDatabaseHelper.GetInstance().UpdatePrice(ans);



            // Returns the empty string passed to execute; onPostExecute ignores it.
            return urls[0];
        }

        @Override
        protected void onPostExecute(String response) {

            progress.dismiss();
            // Widgets are refreshed only after the conversion has finished, and then the activity
            // closes.
            updateWidget2();
            finish();
        }
    }

    // refresh all AppWidget2 instances
    public void updateWidget2(){
        // Collects the ids of every placed AppWidget2 and passes them to a fresh instance's
        // onUpdate, so its drawing code runs for each one.
        int[] ids = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), AppWidget2.class));
        AppWidget2 myWidget = new AppWidget2();
        myWidget.onUpdate(mActivity,AppWidgetManager.getInstance(mActivity), ids);
    }


}
