/*
 * Home screen widget provider. For pro users it shows today's spend, the current cycle's spend and
 * the percent of the goal left, read from ClientDatabaseHelper rows and from JSON lists in the
 * default shared preferences; other users see an upgrade button. onUpdate drives everything, and
 * getspent must run before getSpentCycle because only getspent initializes the database helper.
 * Amounts are summed as floats and shown rounded to whole units.
 */
package com.sylalix.leftover;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public class AppWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them


        for (int appWidgetId : appWidgetIds) {

            // A fresh RemoteViews per widget id is filled and pushed to the manager in the same
            // pass.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);


            // Pro status is the "Upgrade" preference holding the string "true".
            if(isPro(context)) {
                views.setViewVisibility(R.id.upgrade, View.GONE);
                changeTextColor(views);

                String dailySpent = "Today: "+getCurrencySymbol(context)+getspent(context);
                views.setTextViewText(R.id.spent_today, dailySpent);

                String cycleSpent = getSpentCycle(context);
                views.setTextViewText(R.id.spent_cycle, "Current cycle: "+getCurrencySymbol(context)+cycleSpent);

                String goalAmount = getIncome(context);
                // The percent left is (goal - cycle spent)/goal*100, rounded: a goal of 1000 with
                // 250 spent gives "75". A zero goal gives "0" instead of dividing, and a negative
                // result from an overspent cycle is clamped to "0" on the next line.
                String leftOver = (Double.valueOf(goalAmount) != 0) ? String.valueOf(Math.round(Double.valueOf((Double.valueOf(goalAmount)
                        - Double.valueOf(cycleSpent)) / Double.valueOf(goalAmount) * 100))):"0";
                leftOver = (Double.valueOf(leftOver) > 0) ? leftOver:"0";
                views.setTextViewText(R.id.leftover, leftOver);
            }
            else{
                views.setViewVisibility(R.id.upgrade, View.VISIBLE);
                // Tapping the upgrade button opens UpgradeActivity.
                Intent intent = new Intent(context, UpgradeActivity.class);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                views.setOnClickPendingIntent(R.id.upgrade, pendingIntent);
            }

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetIds, views);
        }
    }

    /**
     * Scans every row from last to first, adding the price in column 9 of each row whose date in
     * column 2 equals today and whose column 7 is not "false"; prices 3.4 and 2.3 give "6".
     */
    private String getspent(Context context)
    {
        Float spent = 0f;
        HelperFunctions Helping = new HelperFunctions();
        String currentDate = Helping.getCurrentDateString();
        // Initialize runs here before GetInstance; getSpentCycle relies on this having happened.
        ClientDatabaseHelper.Initialize(context);
        Cursor res = ClientDatabaseHelper.GetInstance().getDataCursor();

        // moveToLast already positions on the last row, so it is counted before the loop and
        // moveToPrevious covers the rest; an empty table gives "0".
        if (res.moveToLast()) {
            String date = res.getString(2);
            String noLimitStatus = res.getString(7);
            String price = res.getString(9);
            if (Helping.dateStringCompare(date, currentDate) == 0 && !noLimitStatus.equals("false"))
                spent += Float.valueOf(price);
            while (res.moveToPrevious()) {
                date = res.getString(2);
                noLimitStatus = res.getString(7);
                price = res.getString(9);
                if (Helping.dateStringCompare(date, currentDate) == 0 && !noLimitStatus.equals("false"))
                    spent += Float.valueOf(price);
            }
        }
        res.close();

        return (String.valueOf(Math.round(Double.valueOf(spent))));

    }

    /**
     * The first entry of the stored goal list, or "0" when nothing was saved under this key yet,
     * as before the app's first start.
     */
    private String getIncome(Context cnt)
    {
        ArrayList<String> listData = getArrayList("Goal List", cnt);
        if (listData == null) return "0";
        return listData.get(0);
    }

    /**
     * The symbol of the currency code stored under "Currency", defaulting to USD, rendered for the
     * device locale; an unknown code makes Currency.getInstance throw.
     */
    public String getCurrencySymbol(Context cnt){

        //Retrieving CURRENCY
        SharedPreferences getPrefs = PreferenceManager
                .getDefaultSharedPreferences(cnt);
        String currency_type = getPrefs.getString("Currency", "USD");
        Currency currency = Currency.getInstance(currency_type);
        Locale locale = Locale.getDefault();
        return currency.getSymbol(locale);
    }

    public boolean isPro(Context cnt){
        //Retrieving upgrade status
        SharedPreferences getPrefs = PreferenceManager
                .getDefaultSharedPreferences(cnt);
        String isPro = getPrefs.getString("Upgrade", "false");
        return isPro.equals("true");
    }

    /**
     * Decodes a JSON string array stored under key with Gson, or returns null when the key was
     * never saved.
     */
    public ArrayList<String> getArrayList(String key, Context cnt){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cnt);
        Gson gson = new Gson();
        String json = prefs.getString(key, null);
        if (json == null) {
            return null;
        }
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return gson.fromJson(json, type);
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    /**
     * Applies the stored "Widget Text Color", defaulting to the light widget text color, to all
     * five text views; preferences are read through FacebookSdk's application context rather than
     * a passed one.
     */
    public void changeTextColor(RemoteViews views)
    {
        SharedPreferences getPrefs = PreferenceManager
                .getDefaultSharedPreferences(FacebookSdk.getApplicationContext());
        int color= getPrefs.getInt("Widget Text Color", FacebookSdk.getApplicationContext().getColor(R.color.widget_light_text));
        views.setTextColor(R.id.spent_today,color);
        views.setTextColor(R.id.spent_cycle,color);
        views.setTextColor(R.id.leftover,color);
        views.setTextColor(R.id.tv2,color);
        views.setTextColor(R.id.percent,color);
    }

    /**
     * The cycle runs from the day after the second-to-last due date through the last due date, so
     * at least two dates must be stored. With none stored yet, before the app's first start,
     * nothing is spent in a cycle.
     */
    public String getSpentCycle(Context cnt){
        HelperFunctions Helping = new HelperFunctions();

        ArrayList<String> listData = getArrayList("Due Date List", cnt);
        if (listData == null) return "0";
        // The start is one day after the second-to-last due date, so the previous cycle's last day
        // is excluded.
        String billingCycleStart = Helping.addDateString(listData.get(listData.size()-2),1);
        String billingCycleEnd = listData.get(listData.size()-1);

        double spent = 0;

        Cursor res = ClientDatabaseHelper.GetInstance().getDataCursor();

        // Rows are read from the newest end, and the last row never stops the scan.
        if(res.moveToLast()) {
            String date = res.getString(2);
            String noLimitStatus = res.getString(7);
            if(Helping.ifInBillingCycle(date, billingCycleStart, billingCycleEnd) && !noLimitStatus.equals("false"))
                spent += ((Float.valueOf(res.getString(9))));

        }
        // The scan stops at the first earlier row outside the cycle, so rows before it are never
        // read; the total covers every cycle row only when rows are stored in date order.
        while(res.moveToPrevious()) {
            String date = res.getString(2);
            String noLimitStatus = res.getString(7);
            if(Helping.ifInBillingCycle(date, billingCycleStart, billingCycleEnd)){
                if(!noLimitStatus.equals("false"))
                    spent += ((Float.valueOf(res.getString(9))));
            }
            else{
                break;
            }
        }
        res.close();



        return(String.valueOf(Math.round(Double.valueOf(spent))));
    }

}
