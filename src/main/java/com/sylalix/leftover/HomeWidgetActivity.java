/*
 * Lets the user set up two home-screen widgets: four slots of AppWidget2, each tied to a one-click
 * item and an icon, and the text color of AppWidget. The slots are stored as a Gson JSON list of
 * MyWidgetItem under one key in the default SharedPreferences. onCreate seeds four empty slots
 * when none exist, and each setter reads the whole list, changes one entry and writes it back.
 * setViews redraws the four previews from that list and looks up each price in the one-click list
 * by name. The edit popup records its slot in cur_pos and its icon view in cur_icon, so
 * onActivityResult can apply the icon chosen in ChooseIconActivity; closing the popup pushes the
 * changes to AppWidget2.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class HomeWidgetActivity extends AppCompatActivity {
    /**
     * cur_icon points at the icon inside the edit popup that is open, so an icon returned from the
     * chooser can be shown there without reopening the popup.
     */
    private ImageView imageView1,imageView2,imageView3,imageView4,cur_icon;
    private ImageView[] image_ids;
    /**
     * Preference key of the one-click list, passed to helperFunctions to read item names and
     * prices; widget_list_key holds this screen's own JSON slot list.
     */
    protected String oneclick_list_key = "One Click List";
    protected String widget_list_key = "Widget Item List";
    private TextView price1, price2, price3, price4, reset, add_widget;
    private TextView[] price_ids;
    private Activity mActivity;
    private RadioGroup radioGroupText;
    private RadioButton radioButtonWhite,radioButtonGrey;
    public HelperFunctions helperFunctions = new HelperFunctions();
    /**
     * Request code that ties the result in onActivityResult to the icon chooser started from the
     * popup.
     */
    private int LAUNCH_SECOND_ACTIVITY = 1023;
    /**
     * Slot index, 0 to 3, of the popup opened last; onActivityResult writes the chosen icon to
     * this slot.
     */
    private int cur_pos = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // The theme is applied before setContentView so the inflated layout picks it up.
        helperFunctions.setTheme(mActivity);
        setContentView(R.layout.activity_home_widget);

        imageView1 = (ImageView)findViewById(R.id.imageView1);
        imageView2 = (ImageView)findViewById(R.id.imageView2);
        imageView3 = (ImageView)findViewById(R.id.imageView3);
        imageView4 = (ImageView)findViewById(R.id.imageView4);
        price1 =(TextView)findViewById(R.id.price1);
        price2 =(TextView)findViewById(R.id.price2);
        price3 =(TextView)findViewById(R.id.price3);
        price4 =(TextView)findViewById(R.id.price4);
        // Both arrays are ordered by slot, 0 to 3, matching the pos passed to EditPopup and the
        // list index used by setViews.
        price_ids = new TextView[]{price1, price2, price3, price4};
        image_ids = new ImageView[]{imageView1, imageView2, imageView3, imageView4};
        reset = (TextView)findViewById(R.id.reset);
        radioGroupText = (RadioGroup)findViewById(R.id.radioGroupText);
        radioButtonWhite = (RadioButton) findViewById(R.id.radioButtonWhite);
        radioButtonGrey = (RadioButton) findViewById(R.id.radioButtonGrey);

        // CHECK EXISTING COLOR
        changeTextColor(getWidgetTextColor(getApplicationContext()));

        // check the radio button matching the saved color
        if(getColor(R.color.widget_light_text) == getWidgetTextColor(getApplicationContext())){
            radioButtonWhite.setChecked(true);
        }
        // When the stored color equals neither resource color, neither button ends up checked.
        if(getColor(R.color.widget_dark_text) == getWidgetTextColor(getApplicationContext())){
            radioButtonGrey.setChecked(true);
        }
        // First run: no slot list is saved yet, so four empty slots are stored. setViews and the
        // setters index into this list without a null check, so it must hold at least four
        // entries.
        if (getItemArrayList() == null){
            ArrayList<MyWidgetItem> myWidgetItemArrayList = new ArrayList<>();
            for (int i = 0; i < 4; i++){
                myWidgetItemArrayList.add(new MyWidgetItem("", ""));
            }
            saveItemArrayList(myWidgetItemArrayList);
        }


        setViews();

        // Each preview opens the edit popup for its own slot, in the same order as image_ids.
        imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditPopup(v, mActivity, 0);
            }
        });

        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditPopup(v, mActivity, 1);
            }
        });

        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditPopup(v, mActivity, 2);
            }
        });

        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditPopup(v, mActivity, 3);
            }
        });

        Button back = (Button)findViewById(R.id.bt_back);
        back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                finish();
            }
        });

        reset.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                reset();
            }
        });

    }

    // EDIT ITEM POPUP
    public void EditPopup(View anchorView, Activity mActivity, final int pos) {

        // Kept so that the icon chosen in ChooseIconActivity, which arrives later through
        // onActivityResult, is written to this slot.
        cur_pos = pos;

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.edit_widget_popup, null);

        // Creating the PopupWindow
        final int popupWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        final int popupHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        final PopupWindow popupWindow = new PopupWindow(popupView, popupWidth, popupHeight);
        popupWindow.setFocusable(true);

        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        final Window window = mActivity.getWindow();
        // The status bar is tinted to match the popup backdrop. Closing the popup, by the cancel
        // button, the back key or a tap outside, restores it to white.
        window.setStatusBarColor(getResources().getColor(R.color.shadow));
        // updateWidget2 runs here rather than on each spinner change, so the second widget is
        // redrawn once, after all edits made in this popup.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                window.setStatusBarColor(getResources().getColor(R.color.white));
                updateWidget2();
            }
        });

        // PUSH BUTTON
        final TextView slot = (TextView) popupView.findViewById(R.id.slot);
        final Spinner spinner = (Spinner) popupView.findViewById(R.id.spinner);
        final ImageView imageview = (ImageView) popupView.findViewById(R.id.icon);
        cur_icon = (ImageView) popupView.findViewById(R.id.icon);
        ImageView cancel = (ImageView) popupView.findViewById(R.id.iv_cancel);


        //SET NAME TABLE
        ArrayList<String> oneclick_arraylist = helperFunctions.getNameList(oneclick_list_key, this.mActivity);
        // Slots are shown 1-based: pos 0 appears as Slot 1.
        slot.setText("Slot " + String.valueOf(1+pos));
        ArrayAdapter<String> dataCategory = new ArrayAdapter<>(this, R.layout.spinner_item_text2, oneclick_arraylist);
        dataCategory.setDropDownViewResource(R.layout.spinner_item_text2);
        spinner.setAdapter(dataCategory);
        // Choosing an entry saves its name to this slot at once and redraws the previews; the
        // widget itself updates only on dismiss.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String name = spinner.getSelectedItem().toString();
                setItemName(pos, name);
                setViews();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayList<MyWidgetItem> myWidgetItemArrayList = getItemArrayList();
        // Preselects the slot's saved name; getIndex falls back to position 0 when the name is
        // empty or no longer in the list.
        spinner.setSelection(getIndex(spinner, myWidgetItemArrayList.get(pos).mNames));
        // An empty drawable name leaves the layout's default icon in the popup.
        if (!myWidgetItemArrayList.get(pos).mDrawable.equals("")){
            // Icons are stored by resource name and resolved back to an id here; getIdentifier
            // returns 0 when no drawable has that name.
            int drawable_id = getResources().getIdentifier(myWidgetItemArrayList.get(pos).mDrawable, "drawable", "com.sylalix.leftover");
            imageview.setImageDrawable(getDrawable(drawable_id));
        }

        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeWidgetActivity.this.mActivity, ChooseIconActivity.class);
                // The chosen icon comes back in onActivityResult under request code
                // LAUNCH_SECOND_ACTIVITY.
                startActivityForResult(intent, LAUNCH_SECOND_ACTIVITY);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    //get item from shared preference
    public ArrayList<MyWidgetItem> getItemArrayList(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        Gson gson = new Gson();
        String json = prefs.getString(widget_list_key, null);

        // Null means nothing has been saved yet, which onCreate treats as first run.
        if (json == null){
            return null;
        }

        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // MyWidgetItem objects rather than maps.
        Type type = new TypeToken<ArrayList<MyWidgetItem>>() {}.getType();
        return gson.fromJson(json, type);
    }

    //set item to shared_preference
    public void saveItemArrayList( ArrayList<MyWidgetItem> arrayList){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(arrayList);
        editor.putString(widget_list_key, json);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getItemArrayList call right after already sees the new list.
        editor.apply();
    }

    public void setItemName(int pos, String name){
        // Read-modify-write of the whole list; pos must be a valid index or get throws
        // IndexOutOfBoundsException.
        ArrayList<MyWidgetItem> myWidgetItemArrayList = getItemArrayList();
        myWidgetItemArrayList.get(pos).mNames = name;
        saveItemArrayList(myWidgetItemArrayList);
    }

    public void setItemIcon(int pos, String icon){
        // Same read-modify-write as setItemName, but it stores the drawable resource name rather
        // than an id.
        ArrayList<MyWidgetItem> myWidgetItemArrayList = getItemArrayList();
        myWidgetItemArrayList.get(pos).mDrawable = icon;
        saveItemArrayList(myWidgetItemArrayList);
    }

    /**
     * Redraws all four previews from the saved list. A named slot shows the currency symbol plus
     * its price, so a slot named "Coffee" whose one-click price is "3.50" shows the symbol
     * followed by 3.50, with its icon or widget_unknown if no icon was chosen. An unnamed slot
     * shows widget_unknown and the symbol followed by 0.
     */
    public void setViews(){
        ArrayList<MyWidgetItem> myWidgetItemArrayList = getItemArrayList();
        for (int i = 0; i < price_ids.length; i++){
            if (!myWidgetItemArrayList.get(i).mNames.equals("")){
                price_ids[i].setText(helperFunctions.getCurrencySymbol(mActivity) + getPrice(myWidgetItemArrayList.get(i).mNames));
                if (!myWidgetItemArrayList.get(i).mDrawable.equals("")){
                    image_ids[i].setImageDrawable(getDrawable(getResources().getIdentifier(myWidgetItemArrayList.get(i).mDrawable, "drawable", "com.sylalix.leftover")));
                }
                else{
                    image_ids[i].setImageDrawable(getDrawable(R.drawable.widget_unknown));
                }
            }
            else{
                image_ids[i].setImageDrawable(getDrawable(R.drawable.widget_unknown));
                price_ids[i].setText(helperFunctions.getCurrencySymbol(mActivity) + "0");
            }
        }
    }


    /**
     * Scans the one-click list for the first entry whose name equals this one exactly, case
     * included, and returns its price string; a name no longer in the list yields "0".
     */
    public String getPrice(String name){
        String price = "0";
        ArrayList<MyOneClickItem> myOneClickItemArrayList = helperFunctions.getItemArrayList(oneclick_list_key, mActivity);
        for (int j = 0; j < myOneClickItemArrayList.size(); j++){
            if (myOneClickItemArrayList.get(j).mName.equals(name)){
                price = myOneClickItemArrayList.get(j).mPrice;
                break;
            }
        }
        return price;
    }

    //get index of item from spinner
    private int getIndex(Spinner spinner, String myString){
        // Matches each spinner entry's text ignoring case; the first match wins, and no match
        // returns 0, the first entry.
        for (int i=0;i<spinner.getCount();i++){
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)){
                return i;
            }
        }
        return 0;
    }

    //update image
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        if (requestCode == LAUNCH_SECOND_ACTIVITY) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // The chooser is expected to return the drawable's resource name under the
                // "drawable" extra.
                String drawable_name = data.getStringExtra("drawable");
                setItemIcon(cur_pos, drawable_name);
                // The popup is still open, so its icon is updated directly, as well as the
                // previews behind it.
                cur_icon.setImageDrawable(getDrawable(getResources().getIdentifier(drawable_name, "drawable", "com.sylalix.leftover")));
                setViews();
            }
        }
    }

    /**
     * Replaces the slot list with four empty slots, then redraws the second widget and the
     * previews.
     */
    public void reset(){
        ArrayList<MyWidgetItem> myWidgetItemArrayList = new ArrayList<>();
        for (int i = 0; i < 4; i++){
            myWidgetItemArrayList.add(new MyWidgetItem("", ""));
        }
        saveItemArrayList(myWidgetItemArrayList);
        updateWidget2();
        setViews();
    }

    public void updateWidget2(){
        // Collects the ids of every placed AppWidget2 instance; with none placed, the array is
        // empty.
        int[] appWidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), AppWidget2.class));
        AppWidget2 appwidget = new AppWidget2();
        // Calling onUpdate on a new provider instance redraws those widgets directly rather than
        // through a broadcast.
        appwidget.onUpdate(mActivity, AppWidgetManager.getInstance(mActivity), appWidgetIds);
    }

    public void updateWidget1(){
        int[] appWidgetIds = AppWidgetManager.getInstance(getApplication()).getAppWidgetIds(new ComponentName(getApplication(), AppWidget.class));
        AppWidget appwidget = new AppWidget();
        appwidget.onUpdate(mActivity, AppWidgetManager.getInstance(mActivity), appWidgetIds);
    }

    /**
     * Both color handlers go through changeTextColor, which also saves the color and refreshes the
     * first widget.
     */
    public void checkWhite(View view){

        changeTextColor(getColor(R.color.widget_light_text));

    }

    public void checkGrey(View view){

        changeTextColor(getColor(R.color.widget_dark_text));

    }

    /**
     * Recolors the preview's text views, stores the color under "Widget Text Color" and redraws
     * AppWidget. onCreate calls it with the stored color, so opening this screen also saves that
     * color again and refreshes the widget.
     */
    public void changeTextColor(int color){
        // CHANGE TEXT COLOR
        TextView spent_today =(TextView)findViewById(R.id.spent_today);
        TextView spent_cycle =(TextView)findViewById(R.id.spent_cycle);
        TextView leftover =(TextView)findViewById(R.id.leftover);
        TextView tv2 = (TextView)findViewById(R.id.tv2);
        TextView percent =(TextView)findViewById(R.id.percent);
        spent_today.setTextColor(color);
        spent_cycle.setTextColor(color);
        leftover.setTextColor(color);
        tv2.setTextColor(color);
        percent.setTextColor(color);

        saveColor(color);
        updateWidget1();

    }

    public void saveColor(int color){
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
        prefs.putInt("Widget Text Color", color);
        prefs.apply();
    }

    public int getWidgetTextColor(Context context){
        // Falls back to the light text color when no color has been saved, which is why the white
        // button is checked on first run.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("Widget Text Color", getColor(R.color.widget_light_text));
    }

    /**
     * Shows the FAQ layout as a focusable full-screen popup and tints the status bar the same way
     * as the edit popup.
     */
    public void FAQ(View anchorView) {

        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.home_widget_faq, null);

        // Creating the PopupWindow
        final int popupWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        final int popupHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        float density = getResources().getDisplayMetrics().density;
        Math.round((float) 250 * density);
        final PopupWindow popupWindow = new PopupWindow(popupView, popupWidth, popupHeight);
        popupWindow.setFocusable(true);

        popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
        final Window window = mActivity.getWindow();
        window.setStatusBarColor(getResources().getColor(R.color.shadow));

        // PUSH BUTTON
        ImageView cancel = (ImageView) popupView.findViewById(R.id.cancel);

        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                // The status bar goes back to white in this click handler.
                window.setStatusBarColor(getResources().getColor(R.color.white));
            }
        });
    }

}
