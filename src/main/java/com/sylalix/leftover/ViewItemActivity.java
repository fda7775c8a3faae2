/*
 * Shows one stored transaction for editing, looked up by the integer "ID" intent extra, and writes
 * changes back through the ClientDatabaseHelper singleton. onCreate scans the data cursor for the
 * matching row, copies its columns into local strings, fills the form and the include-in-report
 * switch, then wires listeners. Save rewrites the whole row with the edited fields and carries the
 * untouched fields through unchanged. Delete opens a confirmation popup through DeleteItemPopup,
 * which removes the row and closes the screen.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class ViewItemActivity extends AppCompatActivity {
  private int max_num_suggestions = 5;
  /**
   * Preference keys passed to helperFunctions.getArrayList to load the saved category and tag
   * suggestion lists.
   */
  private String category_list_key = "Category List";
  private String tag_list_key = "Tag List";
  private TextView currency_symbol;
  private Activity mActivity;
  private ArrayList<String> category_list;
  private ArrayList<String> tag_list;
  private Button delete_tag;
  private Button delete_category;
  private Switch mSwitch;
  private TagLayout ll_category;
  private TagLayout ll_tag;

  public HelperFunctions helperFunctions = new HelperFunctions();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mActivity = this;

    helperFunctions.setTheme(this);

    setContentView(R.layout.activity_view_item);

    // Must run before the GetInstance calls below and in the listeners, which all use the shared
    // helper.
    ClientDatabaseHelper.Initialize(this);

    // A missing extra yields 0, and the scan below then looks for a row whose first column is 0.
    final int ID = getIntent().getIntExtra("ID", 0);
    String newCat;
    String newDate;
    String newRational;
    String newTitle;
    String newPrice;
    String newTag;
    String newInc;
    String newLike;

    // Every field starts as the same empty string, so if no row matches, the form shows blanks and
    // the switch keeps its layout default.
    newCat = newDate = newRational = newTitle = newPrice = newTag = newInc = newLike = new String();

    currency_symbol = (TextView) findViewById(R.id.tv);
    currency_symbol.setText(helperFunctions.getCurrencySymbol(mActivity));

    final EditText et_name = findViewById(R.id.et_name);
    final EditText et_category = findViewById(R.id.et_category);
    final EditText et_price = findViewById(R.id.et_price);

    final EditText et_tag = findViewById(R.id.et_tag);

    Button bt_save = findViewById(R.id.bt_save);

    Button iv_back = findViewById(R.id.iv_back);
    Button bt_delete = findViewById(R.id.bt_delete);

    ImageView iv_icon_name = findViewById(R.id.iv_icon_name);
    ImageView iv_icon_category = findViewById(R.id.iv_icon_category);
    ImageView iv_icon_tag = findViewById(R.id.iv_icon_tag);

    delete_tag = findViewById(R.id.bt_delete_tag);
    delete_category = findViewById(R.id.bt_delete_category);

    mSwitch = findViewById(R.id.switch1);

    ll_category = findViewById(R.id.ll_category);
    ll_tag = findViewById(R.id.ll_tag);

    category_list = helperFunctions.getArrayList(category_list_key, this);
    tag_list = helperFunctions.getArrayList(tag_list_key, this);

    helperFunctions.ChangeIconColor(et_name, iv_icon_name, this);
    helperFunctions.ChangeIconColor(et_category, iv_icon_category, this);

    helperFunctions.ChangeIconColor(et_tag, iv_icon_tag, this);

    // Find the stored row of this transaction
    Cursor data = ClientDatabaseHelper.GetInstance().getDataCursor();
    // Linear scan over every row, stopping at the first whose column 0 equals ID; column 3 is
    // never read here.
    while (data.moveToNext()) {
      if (data.getInt(0) == ID) {
        newCat = data.getString(1);
        newDate = data.getString(2);
        newRational = data.getString(4);
        newTitle = data.getString(5);
        newTag = data.getString(6);
        newInc = data.getString(7);
        newLike = data.getString(8);
        newPrice = data.getString(9);
        break;
      }
    }
    // Closed right after the scan because only the copied strings are used from here on.
    data.close();

    // Only the literal "false" unchecks the switch; "true", an empty value or anything else leaves
    // the layout default. Save writes Boolean.toString, so the value round-trips.
    if (newInc.equals("false")) {
      mSwitch.setChecked(false);
    }

    mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // Warns only when the switch is turned off; turning it back on is silent.
          if (!isChecked){
              helperFunctions.showToast(mActivity, "This transaction will not be reflected in your report.", 2500);
          }
      }
    });

    et_name.setOnKeyListener (new View.OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Testing ACTION_DOWN handles Enter once per press; returning true consumes it so no
        // newline reaches the field.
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


    delete_tag.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Clears the field and re-shows the tag suggestion strip so the user can pick a new tag.
        et_tag.setText("");
        ll_tag.setVisibility(View.VISIBLE);
      }
    });

    delete_category.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        et_category.setText("");
        ll_category.setVisibility(View.VISIBLE);
      }
    });

    et_category.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Rebuilds the category suggestion strip from the saved list each time the field is
        // tapped.
        helperFunctions.add_suggestions2(ll_category, category_list, et_category, false, mActivity);
      }


    });

    et_tag.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        helperFunctions.add_suggestions2(ll_tag, tag_list, et_tag, false, mActivity);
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
            // Hides the soft keyboard first so it does not cover the calculator that edits
            // et_price.
            InputMethodManager imm = (InputMethodManager) ViewItemActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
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

    // Final copies are needed because the anonymous save listener can only capture effectively
    // final locals, and the originals are reassigned above.
    final String finalNewDate = newDate;
    final String finalNewRational = newRational;
    final String finalNewLike = newLike;
    bt_save.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // An empty price blocks saving; name and category have fallbacks instead.
        if (et_price.getText().toString().equals(""))
        {
          helperFunctions.showToast(mActivity, "Please enter price", 2500);


        }
        else {

          String title = et_name.getText().toString();
          String category = et_category.getText().toString();

          // For example, a blank name with category "Food" is saved as title "Expense", category
          // "Food".
          if (title.equals("")) {
            title = "Expense";
          }
          if (category.equals("")) {
            category = "Uncategorized";
          }

          // Date, rational and like values are written back exactly as read; the slot after the
          // date is passed as an empty string; the switch state is stored as "true" or "false".
          ClientDatabaseHelper.GetInstance().updateData(ID, category, finalNewDate, "", finalNewRational, title, et_tag.getText().toString(), Boolean.toString(mSwitch.isChecked()), finalNewLike, et_price.getText().toString());

          finish();
        }
      }
    });

        bt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeleteItemPopup(view, mActivity, ID);
            }
        });

  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * Shows a full-screen, focusable confirmation popup centred on the anchor's window; only the
   * confirm button deletes.
   */
  public void DeleteItemPopup(View anchorView, Activity activity, int id) {
    LayoutInflater popupLayoutInflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
    final View popupView = popupLayoutInflater.inflate(R.layout.delete_confirm_popup, null);

    final PopupWindow popupWindow = new PopupWindow(
            popupView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
            true);
    popupWindow.setAnimationStyle(R.style.Animation_popupWindow);
    popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);

    TextView tv_save = popupView.findViewById(R.id.tv_save);
    TextView tv_cancel = popupView.findViewById(R.id.tv_cancel);


    TextView tv_new_category = (TextView) popupView.findViewById(R.id.tv_new_category);
    tv_new_category.setText("Delete this transaction ?");

    tv_cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        popupWindow.dismiss();
      }
    });

    tv_save.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
          // Deletes the row first, then dismisses the popup, then finishes, so the previous screen
          // sees the removal when it resumes.
          ClientDatabaseHelper.GetInstance().deleteData(id);
        popupWindow.dismiss();
        finish();
      }
    });

  }

}
