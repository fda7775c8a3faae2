/*
 * Converts an amount typed in one currency into two other currencies using the day's euro
 * reference rates. On creation, setViews reads the three chosen currencies from a saved list.
 * refresh then starts a RetrieveRateTask, which downloads and parses the rate feed off the main
 * thread and stores the result in RateList. The text watcher on the amount field runs calculate
 * twice per edit against RateList. Tapping a flag or a code opens a popup whose adapter rewrites
 * the saved list and then calls setViews. With no connection, or when the fetch fails or takes
 * over 20 seconds, the screen shows a toast and closes itself.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

public class ConvertCurrencyActivity extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous listeners, the task and the adapter can reach it; it is
     * set first thing in onCreate.
     */
    Activity mActivity;

    private EditText tv_from_amount;//from_currency
    private TextView from_country;//from
    private TextView to_country;//to1
    private TextView to_country2;//to2

    TextView last_update;

    private ImageView iv_from; //from_image
    private ImageView iv_to1; //to1_image
    private ImageView iv_to2; //to2_image

    ProgressDialog progress;

    /**
     * Attribute names read from each rate element of the feed.
     */
    private static final String CURRENCY = "currency";
    private static final String RATE = "rate";
    /**
     * XPath for the third level of nested Cube elements, the ones that carry the currency and rate
     * attributes.
     */
    private static final String CUBE_NODE = "//Cube/Cube/Cube";

    /**
     * Rates keyed by three-letter code, each relative to EUR. The list is empty until the first
     * fetch completes, and onPostExecute replaces it whole.
     */
    List<CurrencyRate> RateList = new ArrayList<>();

    /**
     * Preference key of the saved list whose entries 0, 1 and 2 are the from currency, the first
     * to currency and the second to currency.
     */
    private String currency_list_key = "Currency List";
    HelperFunctions helperFunctions =new HelperFunctions();


    /**
     * Parallel to country_list: index i holds the flag for the code at index i. Both arrays have
     * 33 entries and must change together.
     */
    private int country_flag_list[] = {R.drawable.usd,R.drawable.jpy, R.drawable.bgn, R.drawable.czk,R.drawable.dkk,
            R.drawable.gbp,R.drawable.huf, R.drawable.pln, R.drawable.ron,R.drawable.sek,
            R.drawable.chf,R.drawable.isk, R.drawable.nok, R.drawable.hrk,R.drawable.rub,
            R.drawable.tr,R.drawable.aud, R.drawable.brl, R.drawable.cad,R.drawable.cny,
            R.drawable.hkd,R.drawable.idr, R.drawable.ils, R.drawable.inr,R.drawable.krw,
            R.drawable.mxn,R.drawable.myr, R.drawable.nzd, R.drawable.php,R.drawable.sgd,
            R.drawable.thb,R.drawable.zar, R.drawable.eur};

    private String[] country_list = {"USD","JPY","BGN","CZK",
            "DKK","GBP","HUF","PLN",
            "RON","SEK","CHF","ISK",
            "NOK","HRK","RUB","TRY",
            "AUD","BRL","CAD","CNY",
            "HKD","IDR","ILS","INR",
            "KRW","MXN","MYR","NZD",
            "PHP","SGD","THB","ZAR","EUR"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        helperFunctions.setTheme(this);
        setContentView(R.layout.activity_convert_currency);

        from_country = (TextView)findViewById(R.id.from_abr);
        tv_from_amount = (EditText)findViewById(R.id.tv_from_amount);
        to_country = (TextView)findViewById(R.id.to_abr);
        // The two result fields are locals because only the text watcher below uses them.
        TextView tv_to_amount = (TextView)findViewById(R.id.tv_to_amount);
        to_country2 = (TextView)findViewById(R.id.to_abr2);
        TextView tv_to_amount2 = (TextView)findViewById(R.id.tv_to_amount2);

        iv_from = (ImageView)findViewById(R.id.from_country);
        iv_to1 = (ImageView)findViewById(R.id.to_country);
        iv_to2 = (ImageView)findViewById(R.id.to_country2);

        ImageView refreshImage = (ImageView)findViewById(R.id.iv_refresh);
        TextView refreshText = (TextView)findViewById(R.id.tv_refresh);

        last_update = (TextView)findViewById(R.id.tv_update_time);

        Button backButton = (Button)findViewById(R.id.bt_back);

        // Needs the view fields above already bound, since it writes flags and codes into them.
        setViews();

        tv_from_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                helperFunctions.Calculator(v, mActivity, tv_from_amount);
            }
        });

        tv_from_amount.addTextChangedListener(new TextWatcher() {
            @Override///main calculation
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit recomputes both outputs, and an empty field shows 0 without calling
                // calculate. Text that Double.valueOf cannot parse, such as a lone '.', throws
                // NumberFormatException here.
                if(!s.toString().equals("")) {
                    double money = Double.valueOf(s.toString());
                    double calc = calculate(from_country.getText().toString(),to_country.getText().toString(),money);
                    double calc2 = calculate(from_country.getText().toString(),to_country2.getText().toString(),money);
                    // Locale.US keeps a dot as the decimal separator, so 77.2727 shows as 77.27.
                    tv_to_amount.setText(String.format(Locale.US,"%.2f",calc));
                    tv_to_amount2.setText(String.format(Locale.US,"%.2f",calc2));
                }else{
                    tv_to_amount.setText("0");
                    tv_to_amount2.setText("0");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        refreshText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Index 0, 1 or 2 tells the popup's adapter which slot of the saved currency list to
        // overwrite.
        iv_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectCurrencyPopup(v, mActivity, 0);
            }
        });
        from_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectCurrencyPopup(v, mActivity, 0);
            }
        });

        iv_to1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectCurrencyPopup(v, mActivity, 1);
            }
        });
        to_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectCurrencyPopup(v, mActivity, 1);
            }
        });

        iv_to2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectCurrencyPopup(v, mActivity, 2);
            }
        });
        to_country2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectCurrencyPopup(v, mActivity, 2);
            }
        });


        // The first fetch starts as soon as the screen is built.
        refresh();
    }


    /**
     * Converts through EUR: each feed rate is units per euro, so the result is rate2 / rate1 *
     * money. For example, with USD at 1.10 and GBP at 0.85, 100 USD gives 0.85 / 1.10 * 100 =
     * 77.27 GBP. A code missing from RateList leaves its rate at 0.0, so an unknown source with a
     * nonzero amount gives Infinity and an empty list gives NaN.
     */
    public double calculate(String Cal1, String Cal2, double money){

        double rate1=0.0;
        double rate2=0.0;

        // Scans the whole list, so if a code occurs twice the later entry wins.
        for(int i=0;i<RateList.size();i++){
            if(RateList.get(i).getCurrency().equals(Cal1)){
                rate1 = Double.valueOf(RateList.get(i).getRate());
            }
            if(RateList.get(i).getCurrency().equals(Cal2)){
                rate2 = Double.valueOf(RateList.get(i).getRate());
            }
        }
        return rate2/rate1*money;
    }

    public void refresh(){
        retrieveData();
        // The stamp records when the fetch was started; it is written before the asynchronous task
        // has returned.
        SimpleDateFormat lastUpdateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        Date now = new Date();
        last_update.setText("Last Update: " + lastUpdateFormat.format(now));
    }
    /**
     * Starts the background fetch behind a modal progress dialog. When offline, it disables the
     * screen instead and closes it 2000 ms after a toast.
     */
    public void retrieveData(){

        if(helperFunctions.isNetworkConnected(mActivity)){

            progress = new ProgressDialog(mActivity);
            progress.setTitle("Loading");
            progress.setMessage("Please Wait While Loading...");
            // Not cancelable, so the dialog stays up until onPostExecute or the timeout below
            // dismisses it.
            progress.setCancelable(false);
            progress.show();

            final RetrieveRateTask retrieveRateTask = new RetrieveRateTask();
            // The argument is ignored, because doInBackground reads a fixed feed address.
            retrieveRateTask.execute("");


            // Give up and close the screen if rates haven't loaded within 20 seconds
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A dialog that is still showing means onPostExecute has not run yet.
                    // Cancelling keeps onPostExecute from running later, and the activity finishes
                    // 2000 ms after the toast.
                    if(progress.isShowing()) {
                        progress.dismiss();
                        helperFunctions.showToast2(mActivity, "Please your check internet connection.", 2500);
                        if(retrieveRateTask!=null){
                            retrieveRateTask.cancel(true);
                        }
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.finish();
                            }
                        }, 2000);
                    }
                }
            },20000);

        }else {
            // Children are disabled so nothing can be edited during the 2000 ms before finish.
            ConstraintLayout layout = findViewById(R.id.layout);
            for (int i = 0; i < layout.getChildCount(); i++) {
                layout.getChildAt(i).setEnabled(false);
            }
            helperFunctions.showToast2(mActivity, "Please your check internet connection.", 2500);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.finish();
                }
            }, 2000);
        }
    }

    /**
     * Downloads and parses the rate feed on a worker thread, then publishes the list on the main
     * thread. The exception field is set only in doInBackground and read in onPostExecute, which
     * AsyncTask runs after it.
     */
    class RetrieveRateTask extends AsyncTask<String, Void, List<CurrencyRate>> {

        private Exception exception;

        protected List<CurrencyRate> doInBackground(String... urls) {

            List<CurrencyRate> currencyRates = new ArrayList<>();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try {
                // Rejects DOCTYPE declarations when the parser knows this feature. Otherwise the
                // exception is ignored and parsing goes on without the setting.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            // Entity references stay as nodes instead of being replaced by their text.
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = null;
            try {
                db = dbf.newDocumentBuilder();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            }
            // Try-with-resources closes the stream whether parsing succeeds or fails.
            try (InputStream feed = new URL("https://www.ecb.europa.eu/stats/eurofxref/eurofxref-daily.xml").openStream()) {
                Document doc = db.parse(feed);
                //Getting relevant nodes
                XPath xPath = XPathFactory.newInstance().newXPath();
                NodeList nodeList = (NodeList) xPath.compile(CUBE_NODE).evaluate(doc, XPathConstants.NODESET);

                // Cube elements without a currency attribute are skipped, and any that has one is
                // expected to carry rate too. Rates stay strings until calculate parses them.
                for (int i = 0; i < nodeList.getLength(); i++) {
                    NamedNodeMap attributes = nodeList.item(i).getAttributes();
                    if (attributes.getLength() > 0) {
                        Node currencyNode = attributes.getNamedItem(CURRENCY);
                        if (currencyNode != null) {
                            String currency = currencyNode.getNodeValue();
                            String rate = attributes.getNamedItem(RATE).getNodeValue();
                            currencyRates.add(new CurrencyRate(currency, rate));
                        }
                    }
                }
            } catch (SAXException | IOException | XPathExpressionException e) {
                e.printStackTrace();
                exception = e;
            } finally {
                // EUR is appended on success and on failure alike. After a failed fetch the list
                // holds only EUR, and onPostExecute closes the screen instead of converting.
                currencyRates.add(new CurrencyRate("EUR", "1.0"));
                for (CurrencyRate currencyRate : currencyRates) {
                    System.out.println(currencyRate);
                }
            }
            return currencyRates;
        }

        protected void onPostExecute(List<CurrencyRate> currencyRates) {
            // The list is assigned before the dialog is dismissed. Once the dialog is no longer
            // showing, the timeout in retrieveData, which checks isShowing, takes no action.
            RateList = currencyRates;
            progress.dismiss();
            // Without the day's rates nothing can be converted, so a failed fetch closes the
            // screen as a missing connection does, 2000 ms after the toast.
            if (exception != null) {
                helperFunctions.showToast2(mActivity, "Please your check internet connection.", 2500);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.finish();
                    }
                }, 2000);
            }
        }
    }


    /**
     * Shows a full-screen, focusable popup listing all 33 currencies and passes mIndex to
     * CurrencyListAdapter, which saves the choice into that slot and calls setViews. The status
     * bar stays tinted while the popup is open; the cancel icon here or the adapter after a pick
     * sets it back to white.
     */
    public void SelectCurrencyPopup(View v, Activity activity, int mIndex){

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.select_currency_popup, null);


        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.showAtLocation(v, Gravity.CENTER, 0, 0);
        final Window window =	activity.getWindow();
        window.setStatusBarColor(mActivity.getResources().getColor(R.color.shadow));

        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recycler_currency_view);
        ImageView cancelIcon = (ImageView)view.findViewById(R.id.iv_cancel);
        recyclerView.setAdapter(new CurrencyListAdapter(country_flag_list,country_list, mIndex, mActivity, popup));
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        cancelIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();

                window.setStatusBarColor(mActivity.getResources().getColor(R.color.white));
            }
        });
    }

    /**
     * Reads the saved list and finds each of its first three codes in country_list, so the list
     * must hold at least three entries. A code that is not found leaves its index at 0, so that
     * slot shows USD.
     */
    public void setViews(){

        ArrayList<String> currencies = helperFunctions.getArrayList(currency_list_key, mActivity);
        int from=0, to=0, to2=0;
        for(int i=0 ; i<country_list.length;i++){
            if(country_list[i].equals(currencies.get(0))){
                from = i;
            }
            if(country_list[i].equals(currencies.get(1))){
                to = i;
            }
            if(country_list[i].equals(currencies.get(2))){
                to2 = i;
            }
        }
        iv_from.setImageResource(country_flag_list[from]);
        iv_to1.setImageResource(country_flag_list[to]);
        iv_to2.setImageResource(country_flag_list[to2]);
        from_country.setText(country_list[from]);
        to_country.setText(country_list[to]);
        to_country2.setText(country_list[to2]);
        // Setting the same text again fires the watcher, so both results are recomputed with the
        // newly chosen currencies.
        tv_from_amount.setText(tv_from_amount.getText().toString());



    }

    /**
     * Runs one ping as a child process and blocks until it exits. It returns true only for exit
     * status 0, and any exception yields false.
     */
    public boolean isInternetAvailable() {
        boolean available = false;
        try {
            if (Runtime.getRuntime().exec("ping -c 1 8.8.8.8").waitFor() == 0) {
                available = true;
            }
        } catch (Exception e) {
        }
        return available;

    }

}
