/*
 * Runs a home-screen widget with four item buttons, each tied to a slot in a saved widget list;
 * tapping a button records that slot's item as today's entry and briefly swaps its image for a
 * confirmation image. onUpdate builds the layout through setViews, which reads the widget list and
 * the one-click list as Gson JSON from default shared preferences, fills in prices and images, and
 * wires each button to a broadcast back to this class. onReceive maps the broadcast's action to a
 * slot index from 0 to 3 and finds the one-click item whose name matches that slot. It inserts
 * that item into the client database, refreshes the AppWidget widget, and runs the image swap.
 * Whether prices and images are filled in or the upgrade icon is shown depends on the "Upgrade"
 * preference.
 */
package com.sylalix.leftover;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * Implementation of App Widget functionality.
 */
public class AppWidget2 extends AppWidgetProvider {

    /**
     * Broadcast actions, one per button slot; getPendingSelfIntent puts them on the intents and
     * onReceive compares against them to pick the slot.
     */
    private static final String Item1onClick = "Item1OnClick";
    private static final String Item2onClick = "Item2OnClick";
    private static final String Item3onClick = "Item3OnClick";
    private static final String Item4onClick = "Item4OnClick";

    /**
     * Preference keys for the Gson-encoded lists that getOneClickItems and getWidgetItems read and
     * saveWidgetItems writes.
     */
    protected String oneclick_list_key = "One Click List";
    protected String widget_list_key = "Widget Item List";

    /**
     * The four slot actions in slot order, index i matching button i+1.
     */
    private String[] tag_list = {Item1onClick, Item2onClick, Item3onClick, Item4onClick};

    /**
     * Shared RemoteViews that onUpdate fills and pushes; setViews and onReceive each replace it
     * with a fresh instance.
     */
    RemoteViews views;

    /**
     * Pushes the bare layout only, without the prices, images or click handlers that onUpdate
     * adds.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget2);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // setViews assigns its own new RemoteViews to views, so this instance is replaced; the
            // click handlers below are attached after that call so they land on the replacement.
            views = new RemoteViews(context.getPackageName(), R.layout.app_widget2);
            setViews(context);

            // set onclick function for the four item buttons
            views.setOnClickPendingIntent(R.id.imageView1,
                    getPendingSelfIntent(context, Item1onClick));
            // The intents differ only in action, and PendingIntent tells them apart by action, so
            // all four survive despite sharing request code 0.
            views.setOnClickPendingIntent(R.id.imageView2,
                    getPendingSelfIntent(context, Item2onClick));
            views.setOnClickPendingIntent(R.id.imageView3,
                    getPendingSelfIntent(context, Item3onClick));
            views.setOnClickPendingIntent(R.id.imageView4,
                    getPendingSelfIntent(context, Item4onClick));

            // upgrade button onclick
            Intent intent_to_upgrade = new Intent(context, UpgradeActivity.class);
            // The upgrade and more intents target different activities, so they stay distinct
            // PendingIntents even though both use request code 0.
            PendingIntent pi_to_upgrade = PendingIntent.getActivity(context,0,intent_to_upgrade,0);
            views.setOnClickPendingIntent(R.id.upgrade, pi_to_upgrade);

            // more button onclick
            Intent intent_to_more = new Intent(context, HomeWidgetActivity.class);
            PendingIntent pi_to_more = PendingIntent.getActivity(context,0,intent_to_more,0);
            views.setOnClickPendingIntent(R.id.more, pi_to_more);

            // Passes the whole id array, so each pass of the loop pushes the same views to every
            // widget instance.
            appWidgetManager.updateAppWidget(appWidgetIds, views);
        }
    }

    /**
     * Uses getClass() so the broadcast comes back to this provider's own onReceive with the action
     * set; request code 0 and flags 0 mean a matching existing PendingIntent is reused.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action) {
        Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class handles the standard widget broadcasts, such as dispatching updates to
        // onUpdate; the slot actions fall through to the checks below.
        super.onReceive(context, intent);

        // reinitialize the database helper
        ClientDatabaseHelper.Initialize(context);

        // The image change after a tap goes through update, which builds its own RemoteViews
        // rather than using this one.
        views = new RemoteViews(context.getPackageName(), R.layout.app_widget2);
        // The four branches differ only in list index and image view: for example, Item3onClick
        // reads entry 2 and animates imageView3.
        if (Item1onClick.equals(intent.getAction())) {
            ArrayList<MyOneClickItem> oneclick_list = getOneClickItems(oneclick_list_key, context);
            ArrayList<MyWidgetItem> widget_item_list = getWidgetItems(context);
            MyWidgetItem selected_item = null;
            // get throws on a null list or one shorter than the index; the catch leaves
            // selected_item null so the guard below returns.
            try {
                selected_item = widget_item_list.get(0);
            } catch (Exception e) {
            }
            // An empty name marks an unassigned slot, which is how setViews seeds new slots;
            // nothing is recorded for it.
            if (selected_item == null || selected_item.mNames.equals("")) return;
            Date c = Calendar.getInstance().getTime();
            // Locale.US keeps the digits Latin whatever the device language, so the stored day key
            // always has the yyyy-MM-dd shape.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String formattedDate = df.format(c);
            // insert the item into today's records
            for (int i = 0; i < oneclick_list.size(); i++) {
                // Matching is by exact name; if no one-click item has the slot's name, nothing is
                // inserted and the button image does not change.
                if (oneclick_list.get(i).mName.equals(selected_item.mNames)) {
                    // Copies the matched item's fields along with today's date and the fixed
                    // values "" and "0", in the argument order insertData expects.
                    ClientDatabaseHelper.GetInstance().insertData(oneclick_list.get(i).mCategory,
                            formattedDate,
                            oneclick_list.get(i).mLocation,
                            oneclick_list.get(i).mWidget,
                            oneclick_list.get(i).mName,
                            oneclick_list.get(i).mTag,
                            "",
                            "0",
                            oneclick_list.get(i).mPrice);
                    // update widget 1 for the chart
                    updateWidget1(context);
                    // temporary change button when clicked
                    update(context, selected_item.mDrawable, R.id.imageView1);
                    // Stops at the first match, so one tap inserts a single record even if two
                    // one-click items share a name.
                    break;
                }
            }
        } else if (Item2onClick.equals(intent.getAction())) {
            ArrayList<MyOneClickItem> oneclick_list = getOneClickItems(oneclick_list_key, context);
            ArrayList<MyWidgetItem> widget_item_list = getWidgetItems(context);
            MyWidgetItem selected_item = null;
            try {
                selected_item = widget_item_list.get(1);
            } catch (Exception e) {
            }
            if (selected_item == null || selected_item.mNames.equals("")) return;
            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String formattedDate = df.format(c);
            // insert the item into today's records
            for (int i = 0; i < oneclick_list.size(); i++) {
                if (oneclick_list.get(i).mName.equals(selected_item.mNames)) {
                    ClientDatabaseHelper.GetInstance().insertData(oneclick_list.get(i).mCategory,
                            formattedDate,
                            oneclick_list.get(i).mLocation,
                            oneclick_list.get(i).mWidget,
                            oneclick_list.get(i).mName,
                            oneclick_list.get(i).mTag,
                            "",
                            "0",
                            oneclick_list.get(i).mPrice);
                    // update widget 1 for the chart
                    updateWidget1(context);
                    update(context, selected_item.mDrawable, R.id.imageView2);
                    break;
                }
            }
        } else if (Item3onClick.equals(intent.getAction())) {
            ArrayList<MyOneClickItem> oneclick_list = getOneClickItems(oneclick_list_key, context);
            ArrayList<MyWidgetItem> widget_item_list = getWidgetItems(context);
            MyWidgetItem selected_item = null;
            try {
                selected_item = widget_item_list.get(2);
            } catch (Exception e) {
            }
            if (selected_item == null || selected_item.mNames.equals("")) return;
            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String formattedDate = df.format(c);
            // insert the item into today's records
            for (int i = 0; i < oneclick_list.size(); i++) {
                if (oneclick_list.get(i).mName.equals(selected_item.mNames)) {
                    ClientDatabaseHelper.GetInstance().insertData(oneclick_list.get(i).mCategory,
                            formattedDate,
                            oneclick_list.get(i).mLocation,
                            oneclick_list.get(i).mWidget,
                            oneclick_list.get(i).mName,
                            oneclick_list.get(i).mTag,
                            "",
                            "0",
                            oneclick_list.get(i).mPrice);
                    // update widget 1 for the chart
                    updateWidget1(context);
                    update(context, selected_item.mDrawable, R.id.imageView3);
                    break;
                }
            }
        } else if (Item4onClick.equals(intent.getAction())) {
            ArrayList<MyOneClickItem> oneclick_list = getOneClickItems(oneclick_list_key, context);
            ArrayList<MyWidgetItem> widget_item_list = getWidgetItems(context);
            MyWidgetItem selected_item = null;
            try {
                selected_item = widget_item_list.get(3);
            } catch (Exception e) {
            }
            if (selected_item == null || selected_item.mNames.equals("")) return;
            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String formattedDate = df.format(c);
            // insert the item into today's records
            for (int i = 0; i < oneclick_list.size(); i++) {
                if (oneclick_list.get(i).mName.equals(selected_item.mNames)) {
                    ClientDatabaseHelper.GetInstance().insertData(oneclick_list.get(i).mCategory,
                            formattedDate,
                            oneclick_list.get(i).mLocation,
                            oneclick_list.get(i).mWidget,
                            oneclick_list.get(i).mName,
                            oneclick_list.get(i).mTag,
                            "",
                            "0",
                            oneclick_list.get(i).mPrice);
                    // update widget 1 for the chart
                    updateWidget1(context);
                    update(context, selected_item.mDrawable, R.id.imageView4);
                    break;
                }
            }
        }
    }

    /**
     * Returns null when nothing is stored under the key; otherwise it decodes the stored JSON with
     * a TypeToken so Gson builds a list of MyOneClickItem.
     */
    public ArrayList<MyOneClickItem> getOneClickItems(String key, Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = settings.getString(key, null);
        if (json == null) return null;
        Type type = new TypeToken<ArrayList<MyOneClickItem>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Shows widget_ok on the tapped button, then restores the slot's own image after 1200 ms.
     */
    public void update(Context context, final String drawable, int buttonID) {
        final RemoteViews remoteViews;
        final AppWidgetManager appWidgetManager;
        final ComponentName thisWidget;

        appWidgetManager = AppWidgetManager.getInstance(context);
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.app_widget2);
        thisWidget = new ComponentName(context, AppWidget2.class);
        remoteViews.setImageViewResource(buttonID, R.drawable.widget_ok);
        // A partial update changes only this image, on every placed AppWidget2 instance, not just
        // the tapped one; the prices, other images and click handlers stay as onUpdate set them.
        appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), remoteViews);

        // A Handler built with no arguments posts to the current thread's Looper, which for a
        // widget's onReceive is the main thread.
        android.os.Handler handler = new android.os.Handler();
        // The delayed task reuses the same remoteViews and pushes only this one image again,
        // overwriting the confirmation image.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The drawable is looked up by name at run time; an empty name falls back to
                // widget_unknown, as setViews does.
                if (!drawable.equals("")) {
                    remoteViews.setImageViewResource(buttonID, context.getResources().getIdentifier(drawable, "drawable", "com.sylalix.leftover"));
                } else {
                    remoteViews.setImageViewResource(buttonID, R.drawable.widget_unknown);
                }
                appWidgetManager.partiallyUpdateAppWidget(appWidgetManager.getAppWidgetIds(thisWidget), remoteViews);
            }
        }, 1200);
    }

    /**
     * Same decoding as getOneClickItems, but with the fixed widget list key; returns null until a
     * list has been saved.
     */
    public ArrayList<MyWidgetItem> getWidgetItems(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        Gson gson = new Gson();
        String json = settings.getString(widget_list_key, null);
        if (json == null) return null;
        Type type = new TypeToken<ArrayList<MyWidgetItem>>() {
        }.getType();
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
     * Returns the price of the first one-click item named s, rounded with Math.round, which rounds
     * halves up: "12.5" gives "13" and "12.49" gives "12". If no name matches, it returns "0".
     */
    public String getPrice(String s, Context context) {
        ArrayList<MyOneClickItem> oneclick_item_list = getOneClickItems(oneclick_list_key, context);
        // find the item and return its rounded price
        for (int i = 0; i < oneclick_item_list.size(); i++) {
            if (oneclick_item_list.get(i).mName.equals(s)) {
                return String.valueOf(Math.round(Double.valueOf(oneclick_item_list.get(i).mPrice)));
            }
        }
        return "0";
    }

    /**
     * Rebuilds views from preferences. In the pro case it hides the upgrade icon and fills every
     * price and image; otherwise it only shows the upgrade icon and leaves the layout's default
     * content.
     */
    public void setViews(Context context) {
        // set text and image
        views = new RemoteViews(context.getPackageName(), R.layout.app_widget2);
        if (isPro(context)) {
            // hide upgrade icon from widget 2
            views.setViewVisibility(R.id.upgrade, View.GONE);

            ArrayList<MyWidgetItem> widget_item_list = getWidgetItems(context);
            // On first use, seeds four empty slots and saves them, then re-reads them; apply()
            // updates the in-memory preferences at once, so the re-read sees the new list.
            if (widget_item_list == null) {
                // create an empty arraylist
                ArrayList<MyWidgetItem> arrayList = new ArrayList<>();

                // fill it with four empty items
                for (int i = 0; i < 4; i++) {
                    MyWidgetItem myItem = new MyWidgetItem("", "");
                    arrayList.add(myItem);
                }

                // save it for everything else
                saveWidgetItems(arrayList, context);

                // set the arraylist with empty as widget item
                widget_item_list = getWidgetItems(context);
            }

            // Parallel arrays: slot i's text goes to price_id[i] and its image to pic_id[i], so
            // the saved list must hold at least four entries.
            int price_id[] = {R.id.price1, R.id.price2, R.id.price3, R.id.price4};
            int pic_id[] = {R.id.imageView1, R.id.imageView2, R.id.imageView3, R.id.imageView4};
            for (int i = 0; i < 4; i++) {
                // set price
                String price;
                // An assigned slot whose item costs "3.6" shows the currency symbol followed by
                // "4"; an empty slot shows the symbol followed by "0" and the unknown image.
                if (!widget_item_list.get(i).mNames.equals("")) {
                    price = getCurrencySymbol(context) + getPrice(widget_item_list.get(i).mNames, context);
                    views.setTextViewText(price_id[i], price);
                    // set image
                    if (!widget_item_list.get(i).mDrawable.equals("")) {
                        views.setImageViewResource(pic_id[i], context.getResources().getIdentifier(widget_item_list.get(i).mDrawable, "drawable", "com.sylalix.leftover"));
                    } else {
                        views.setImageViewResource(pic_id[i], R.drawable.widget_unknown);
                    }
                } else {
                    price = getCurrencySymbol(context) + "0";
                    views.setTextViewText(price_id[i], price);
                    // set image
                    views.setImageViewResource(pic_id[i], R.drawable.widget_unknown);
                }
            }
        } else {
            // show upgrade icon from widget 2
            views.setViewVisibility(R.id.upgrade, View.VISIBLE);
        }
    }

    /**
     * Serializes the whole list and replaces whatever was stored under the key; apply() writes to
     * disk in the background.
     */
    public void saveWidgetItems(ArrayList<MyWidgetItem> list, Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(list);
        editor.putString(widget_list_key, json);
        editor.apply();
    }

    public String getCurrencySymbol(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to "USD" when no currency is set; Currency.getInstance throws
        // IllegalArgumentException for a code it does not know.
        Currency cur = Currency.getInstance(prefs.getString("Currency", "USD"));
        // The symbol depends on the device locale, so the same currency can show differently, for
        // example "$" or "US$".
        return cur.getSymbol(java.util.Locale.getDefault());
    }

    /**
     * Only the exact string "true" counts as pro; a missing key or any other value returns false.
     */
    public boolean isPro(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String key = prefs.getString("Upgrade", "false");
        if (key.equals("true")) return true;
        else return false;
    }

    /**
     * Instead of sending a broadcast, it creates an AppWidget instance and calls its onUpdate
     * directly with the ids of every placed AppWidget.
     */
    public void updateWidget1(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, AppWidget.class));
        AppWidget myWidget = new AppWidget();
        myWidget.onUpdate(context, appWidgetManager, ids);
    }
}
