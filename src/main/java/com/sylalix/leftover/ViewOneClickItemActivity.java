/*
 * Edits one saved one-click item, picked by its index in a list kept through helperFunctions under
 * "One Click List". onCreate reads the item at that index and fills the form; save checks required
 * fields and name uniqueness. It then renames any widget entries that point at the old name,
 * replaces the list entry and saves the list. Finally it refreshes every AppWidget2 instance.
 * Category and tag fields offer tappable suggestions built by add_suggestions.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class ViewOneClickItemActivity extends AppCompatActivity {
  private int max_num_suggestions = 5;
  /**
   * Preference keys used with helperFunctions to load suggestion lists, one-click items and widget
   * items.
   */
  protected String category_list_key = "Category List";
  protected String tag_list_key = "Tag List";
  protected String oneclick_list_key = "One Click List";
  protected String widget_list_key = "Widget Item List";
  private TextView currency_symbol;
  private Activity mActivity;
  private ArrayList<String> category_list;
  private ArrayList<String> tag_list;
  private Button delete_tag;
  private Button delete_category;
  private LinearLayout ll_category;
  private LinearLayout ll_tag;

  public HelperFunctions helperFunctions = new HelperFunctions();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mActivity = this;

    helperFunctions.setTheme(this);

    setContentView(R.layout.activity_view_one_click_item);

    // ID is a list index, not a database id; defaulting to 0 means the first item, and an index
    // outside the list makes ArrayList.get throw.
    final int ID = getIntent().getIntExtra("ID", 0);
    String newCat;
    String newTitle;
    String newPrice;
    String newTag;
    String newLocation;


    currency_symbol = (TextView) findViewById(R.id.tv);
    currency_symbol.setText(helperFunctions.getCurrencySymbol(mActivity));

    final EditText et_name = findViewById(R.id.et_name);
    final EditText et_category = findViewById(R.id.et_category);
    final EditText et_price = findViewById(R.id.et_price);

    final EditText et_tag = findViewById(R.id.et_tag);

    TextView bt_save = findViewById(R.id.bt_save);
    Button iv_back = findViewById(R.id.iv_back);

    ImageView iv_icon_name = findViewById(R.id.iv_icon_name);
    ImageView iv_icon_category = findViewById(R.id.iv_icon_category);
    ImageView iv_icon_tag = findViewById(R.id.iv_icon_tag);

    delete_tag = findViewById(R.id.bt_delete_tag);
    delete_category = findViewById(R.id.bt_delete_category);

    ll_category = findViewById(R.id.ll_category);
    ll_tag = findViewById(R.id.ll_tag);

    category_list = helperFunctions.getArrayList(category_list_key, this);
    tag_list = helperFunctions.getArrayList(tag_list_key, this);

    helperFunctions.ChangeIconColor(et_name, iv_icon_name, this);
    helperFunctions.ChangeIconColor(et_category, iv_icon_category, this);

    helperFunctions.ChangeIconColor(et_tag, iv_icon_tag, this);

    // newLocation is read from the item, but it is not used again in this method.
    ArrayList<MyOneClickItem> oneClickList = helperFunctions.getItemArrayList(oneclick_list_key, this);
    newCat = oneClickList.get(ID).mCategory;
    newLocation= oneClickList.get(ID).mLocation;
    newTitle = oneClickList.get(ID).mName;
    newTag = oneClickList.get(ID).mTag;
    newPrice = oneClickList.get(ID).mPrice;

    et_name.setOnKeyListener (new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ( (event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER)) {
          et_name.clearFocus();

          InputMethodManager imm = (InputMethodManager)
                  mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

          imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
          return true;
        }
        return false;
      }
    });


    // Clearing only empties the field; unlike the transaction screen, no suggestion strip is
    // re-shown.
    delete_tag.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        et_tag.setText("");
      }
    });

    delete_category.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        et_category.setText("");
      }
    });

    et_category.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Passing false gives picked suggestions the dark text colour instead of the number
        // colour.
        add_suggestions(ll_category, category_list, et_category, false);
      }


    });

    et_tag.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        add_suggestions(ll_tag, tag_list, et_tag, false);
      }
    });


    et_name.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        et_name.setCursorVisible(true);
      }
    });

    et_price.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager) ViewOneClickItemActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_name.getWindowToken(),0);
        helperFunctions.CalculatorWithConverter(view, mActivity, et_price);

      }
    });

    et_name.setText(newTitle);
    et_category.setText(newCat);
    et_price.setText(newPrice);
    et_tag.setText(newTag);

    iv_back.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });


    // Hides the keyboard for both fields, then reloads the list so the checks use the stored state
    // rather than the copy read in onCreate.
    bt_save.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) ViewOneClickItemActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_price.getWindowToken(),0);
        imm.hideSoftInputFromWindow(et_name.getWindowToken(),0);

        ArrayList<MyOneClickItem> oneClickList = helperFunctions.getItemArrayList(oneclick_list_key, mActivity);

        boolean name_existing = false;

        // Another one-click item may not already use the new name
        for (int i = 0; i<oneClickList.size(); i++){
          // The item being edited is skipped so keeping its current name is not a clash; the match
          // is exact and case-sensitive.
          if (i!=ID) {
            String existingItem = oneClickList.get(i).mName;
            if (existingItem.equals(et_name.getText().toString())) {
              name_existing = true;
              break;
            }
          }
        }

        // Category, price and name are required; tag may be empty. Missing fields are reported
        // before a duplicate name.
        if (et_category.getText().toString().equals("")||et_price.getText().toString().equals("")||et_name.getText().toString().equals("")){
          helperFunctions.showToast(mActivity, "Please enter all required field.", 2500);
        }
        else if (name_existing)
        {
          helperFunctions.showToast(mActivity, "Name Already exist!", 2500);
        }

        else {
          ArrayList<MyWidgetItem> newWidgetList = helperFunctions.getWidgetItems(getApplicationContext());

          // When no widget list is stored yet, four blank entries are saved and read back, so the
          // loop below always works on a stored list.
          if (newWidgetList==null){
            newWidgetList = new ArrayList<>();

            for (int i = 0; i<4; i++){
              MyWidgetItem widgetItem = new MyWidgetItem("","");
              newWidgetList.add(widgetItem);
            }

            helperFunctions.saveWidgetItems(newWidgetList, getApplicationContext());

            newWidgetList = helperFunctions.getWidgetItems(getApplicationContext());
          }

          // Rename widget entries that point to the edited item
          for (int i = 0; i<newWidgetList.size(); i++){
            // oneClickList still holds the old item here because set() runs later; doing the
            // replacement first would compare against the new name and miss every widget entry.
            // Each match saves the whole widget list again.
            if (newWidgetList.get(i).mNames.equals(oneClickList.get(ID).mName)){
              newWidgetList.get(i).mNames = et_name.getText().toString();

              helperFunctions.saveWidgetItems(newWidgetList, getApplicationContext());
            }
          }


          // The two trailing fields are written as empty strings, so whatever the stored item held
          // there is not carried into the replacement.
          MyOneClickItem  newItem = new MyOneClickItem(et_name.getText().toString(), et_price.getText().toString()
                                                        ,et_category.getText().toString(), et_tag.getText().toString()
                                                        ,"","");

                  oneClickList.set(ID, newItem);
                  // The list must be saved before updateWidget, so the widget redraw reads the
                  // edited item.
                  helperFunctions.saveItemArrayList(oneClickList, oneclick_list_key,mActivity);
                  updateWidget();
                  finish();

        }
      }
    });



  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Rebuilds the suggestion strip from scratch: removes old chips, inflates one single_tag view
   * per non-empty entry and wires it to fill the field. Each chip shows the text padded with three
   * spaces on each side, but a tap writes the unpadded value; forExpense selects the number colour
   * over the dark text colour.
   */
  public void add_suggestions(LinearLayout ll, ArrayList<String> sugList, EditText et, boolean forExpense) {

    // Without this, every tap on the field would append another full set of chips.
    ll.removeAllViews();

    LayoutInflater layoutInflater = getLayoutInflater();
    for (int i = 0; i < sugList.size(); i++) {
      if (!sugList.get(i).equals("") && !sugList.get(i).equals(null)) {
        String cat = "   " + sugList.get(i) + "   ";
        View child = layoutInflater.inflate(R.layout.single_tag, null, false);
        TextView sugCat = (TextView) child.findViewById(R.id.tagTextView);

        sugCat.setText(cat);
        final String finalCat = sugList.get(i);
        sugCat.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            et.setText(finalCat);

            if (forExpense) {
              et.setTextColor(getResources().getColor(R.color.colorTextNum));
            } else {
              et.setTextColor(getResources().getColor(R.color.colorTextDark));
            }

          }
        });
        ll.addView(child);
      }
    }
  }

  /**
   * Looks up every placed AppWidget2 instance and calls onUpdate directly on a fresh provider
   * object, redrawing them now instead of waiting for the system's periodic update.
   */
  public void updateWidget(){
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
    ComponentName appWidget = new ComponentName(getApplication(), AppWidget2.class);
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(appWidget);
    AppWidget2 myWidgetProvider = new AppWidget2();
    myWidgetProvider.onUpdate(mActivity, AppWidgetManager.getInstance( mActivity ),appWidgetIds);
  }


}
