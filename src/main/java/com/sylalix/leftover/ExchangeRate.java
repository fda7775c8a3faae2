/*
 * Converts a price between two currencies using the daily reference rates downloaded as XML, and
 * lets the user accept the converted amount. A caller builds the object with the source and target
 * codes, the field to fill, the amount and the popup that opened it, then calls performTask.
 * performTask shows a blocking progress dialog, starts the background download and arms a
 * 20-second timeout. When the download finishes, the parsed list replaces RateList, calculate
 * derives the cross rate from it, and ConfirmPopup shows the rate. Accepting writes the converted
 * amount into the field and closes both popups.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds the request parameters and the downloaded rates, which are shared between the background
 * task and the UI callbacks.
 */
public class ExchangeRate {


    private Activity mActivity;
    private String from_currency;
    private String to_currency;
    private EditText et_price;
    /**
     * Amount in the source currency; it is multiplied by the cross rate to get the amount shown in
     * the confirmation.
     */
    private double price;
    /**
     * Dismissed together with the confirmation popup when the user accepts the converted amount.
     */
    private PopupWindow parentPopupWindow;
    private String[] country_list = { "USD", "JPY", "BGN", "CZK", "DKK",
            "GBP", "HUF", "PLN", "RON", "SEK", "CHF", "ISK", "NOK", "HRK",
            "RUB", "TRY", "AUD", "BRL", "CAD", "CNY", "HKD", "IDR", "ILS",
            "INR", "KRW", "MXN", "MYR", "NZD", "PHP", "SGD", "THB", "ZAR",
            "EUR" };
    private HelperFunctions helperFunctions = new HelperFunctions();
    private static final String CUBE_NODE = "//Cube/Cube/Cube";
    private static final String CURRENCY = "currency";
    private static final String RATE = "rate";
    /**
     * Stays empty until onPostExecute replaces it with the task's result, so calculate returns 0
     * if it runs before then.
     */
    List<CurrencyRate> RateList = new ArrayList<>();
    private ProgressDialog progress;

    public ExchangeRate(Activity mActivity, String from_curr, String to_curr, EditText et, double from_price, PopupWindow pop) {
        this.mActivity = mActivity;
        from_currency = from_curr;
        to_currency = to_curr;
        et_price = et;
        price = from_price;
        parentPopupWindow = pop;
    }

    public void performTask() {

        // The dialog is assigned before the task starts because onPostExecute and the timeout both
        // read it to decide whether the task is still pending.
        progress = new ProgressDialog(mActivity);
        progress.setTitle("Processing");
        progress.setMessage("Please Wait ...");
        progress.setCancelable(false);
        progress.show();

        ExchangeRate.RetrieveRateTask retrieveRateTask;
        retrieveRateTask = new ExchangeRate.RetrieveRateTask();
        retrieveRateTask.execute("");

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // A dialog that is still showing means onPostExecute has not run yet. Cancelling
                // the task then means AsyncTask skips onPostExecute, so the popup does not appear
                // after the timeout message.
                if (progress.isShowing()) {
                    progress.dismiss();
                    helperFunctions.showToast(mActivity,"Timeout",2000);
                    if (retrieveRateTask != null) {
                        retrieveRateTask.cancel(true);
                    }
                }
            }
        }, 20000); //run for 20 seconds


    }


    /**
     * Each feed rate is units of that currency per euro, with EUR itself at 1.0, so the cross rate
     * is target over source. For example, USD 1.10 and JPY 160 give 160 / 1.10 ≈ 145.4545 yen per
     * dollar.
     */
    public double calculate(String currency1, String currency2) {

        double rate1 = 0;
        double rate2 = 0;
        // If a code appears more than once, the last match wins. An unknown target leaves rate2 at
        // 0, so the result is 0.
        for(int i = 0; i<RateList.size(); i++) {
            if (RateList.get(i).getCurrency().equals(currency1)) {
                rate1 = Double.valueOf(RateList.get(i).getRate());
            }
            if (RateList.get(i).getCurrency().equals(currency2)) {
                rate2 = Double.valueOf(RateList.get(i).getRate());
            }
        }
        if (rate1 == 0) { //avoid dividing by zero when the source currency is unknown
            return 0;
        } else {
            return ( rate2/ rate1);
        }
    }

    /**
     * Downloads and parses the feed off the UI thread and returns a list of code and rate pairs.
     */
    class RetrieveRateTask extends AsyncTask<String, Void, List<CurrencyRate>> {

        /**
         * Set on the worker thread and read in onPostExecute, which runs after doInBackground
         * returns.
         */
        private boolean connected;

        @Override
        protected List<CurrencyRate> doInBackground(String... params) {
            // Without a connection the task returns an empty list, and a failed download or parse
            // clears connected; onPostExecute reports either as no internet.
            connected = helperFunctions.isNetworkConnected(mActivity);
            List<CurrencyRate> rates = new ArrayList<>();
            if(connected) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                try {
                    // refuse DOCTYPE declarations so no external entities are resolved
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
                DocumentBuilder builder = null;
                try {
                    builder = factory.newDocumentBuilder();
                } catch (ParserConfigurationException e) {
                    e.printStackTrace();
                }
                // Try-with-resources closes the download stream whether parsing succeeds or
                // throws.
                try (InputStream feed = new URL(
                        "https://www.ecb.europa.eu/stats/eurofxref/eurofxref-daily.xml").openStream()) {
                    Document document = builder.parse(feed);
                    XPathFactory xpf = XPathFactory.newInstance();
                    XPath xPath = xpf.newXPath();
                    // The path selects the third-level Cube elements. Only those carrying a
                    // currency attribute become entries, and any others are skipped.
                    XPathExpression expression = xPath.compile(CUBE_NODE);
                    NodeList nodeList = (NodeList) expression.evaluate(document,
                            XPathConstants.NODESET);
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        NamedNodeMap attributes = nodeList.item(i).getAttributes();
                        if (attributes.getLength() > 0) {
                            Node item = attributes.getNamedItem(CURRENCY);
                            if (item != null) {
                                String currency = item.getNodeValue();
                                String rate = attributes.getNamedItem(RATE)
                                        .getNodeValue();
                                rates.add(new CurrencyRate(currency, rate));
                            }
                        }
                    }
                } catch (SAXException | IOException | XPathExpressionException se) {
                    se.printStackTrace();
                    connected = false;
                }finally {
                    // The feed has no entry for the euro itself, so it is added with rate 1.0.
                    // Because this runs in finally, the list always holds at least this entry,
                    // even when the download or parsing failed.
                    rates.add(new CurrencyRate("EUR", "1.0"));
                    //print result
                    for(CurrencyRate rate : rates) {
                        System.out.println(rate);
                    }
                }
            }
            return rates;
        }

        @Override
        protected void onPostExecute(final List<CurrencyRate> result) {
            RateList = result;
            if((progress != null) && progress.isShowing()) {
                progress.dismiss();
            }

            if (connected && (RateList.size() != 0)) {
                // Locale.US keeps a dot as the decimal separator regardless of the device
                // language, so the 4-digit rate reads the same everywhere.
                String exchange_rate = "Today's Exchange Rate: \n" + from_currency+" to "+to_currency+" = "+String.format(Locale.US, "%.4f", calculate(from_currency, to_currency));
                // The amount is rate times price rounded to 2 decimals. For example, a rate of
                // 145.4545 and a price of 10 give "1454.55".
                ConfirmPopup(mActivity.findViewById(android.R.id.content).getRootView(), mActivity, exchange_rate, et_price, String.format(Locale.US, "%.2f", calculate(from_currency, to_currency)*price));

            } else {
                helperFunctions.showToast(mActivity, "No Internet", 2000);
            }

        }
    }

    public void ConfirmPopup(View rootView, Activity mAct, String title_text, final TextView tv_amount, final String r_amount) {
        LayoutInflater inflater = (LayoutInflater) mAct
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflate the custom layout/view
        View customView = inflater.inflate(R.layout.change_currency_confirm_popup2,null);
        // The popup fills the screen and is focusable (the last argument), so it takes input away
        // from the window beneath it.
        final PopupWindow popupWindow = new PopupWindow(
                customView,
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                true
        );

        popupWindow.setAnimationStyle(R.style.Animation_popupWindow);
// Finally, show the popup window at the center location of root relative layout
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);

//close the popup window on button click
        final TextView tv_ok = customView.findViewById(R.id.tv_save);
        final TextView tv_cancel = customView.findViewById(R.id.tv_cancel);
        final TextView tv_title = customView.findViewById(R.id.tv_new_category);
        tv_title.setText(title_text);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        // Accepting writes the pre-formatted amount into the caller's field, then closes this
        // popup and the one that started the conversion.
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_amount.setText(r_amount);
                popupWindow.dismiss();
                parentPopupWindow.dismiss();
            }
        });


    }

    public boolean isInternetAvailable() {
        boolean reachable = false;
        try {
            // Runs a single ping and counts the network as reachable only when the process exits
            // with status 0. Any exception leaves the result false.
            if (Runtime.getRuntime().exec("ping -c 1 8.8.8.8").waitFor() == 0) {
                reachable = true;
            }
        } catch (Exception e) {}
        return reachable;
    }


}
