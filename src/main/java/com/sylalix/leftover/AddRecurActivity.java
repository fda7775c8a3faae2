/*
 * Collects a recurring item (name, price, category, tag, start and end dates, repeat interval) and
 * appends it to the stored list of repeat items through HelperFunctions. onCreate binds the views,
 * fills category and tag chip rows from stored lists and wires the listeners. The repeat_mode
 * field is the one piece of shared state: the three interval labels write it and the save handler
 * reads it. Save checks the required fields, rejects a name already stored, builds a MyRepeatItem,
 * writes the whole list back and closes the screen. The two date labels are filled by the inner
 * MyEditTextDatePicker.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class AddRecurActivity extends AppCompatActivity {
	private Activity mActivity;
	private EditText et_name;
	private EditText et_price;
	private EditText et_category;
	private EditText et_tag;
	private LinearLayout ll_name;
	private LinearLayout ll_price;
	private LinearLayout ll_tag;
	private LinearLayout ll_category;
	private ImageView iv_name;
	private ImageView iv_category;
	private ImageView iv_tag;
	private Button delete_tag;
	private Button delete_category;
    public HelperFunctions helperFunctions;
    /**
     * Starts as "Every Month" so an item saved without touching the interval labels repeats
     * monthly; these exact strings are what get stored in MyRepeatItem.
     */
    private String repeat_mode = "Every Month";
    private TextView from_date;
    private TextView to_date;
    private TextView tv_day;
    private TextView tv_week;
    private TextView tv_month;

    Button iv_back;
    private String category_list_key = "Category List";
	private String tag_list_key = "Tag List";
	private ArrayList<String> category_list;
	private ArrayList<String> tag_list;
	/**
	 * Caps only the name and price rows built in NotifyLocationChange; the category and tag rows
	 * there are passed through uncapped.
	 */
	private int max_num_suggestions = 5;
	public static final int REQUEST_CODE_FindLocationActivity = 1234;

	private TextView currency_symbol;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		helperFunctions = new HelperFunctions();
		// The theme is applied before setContentView so that the inflated layout picks it up;
		// setting it afterwards would not restyle views already created.
		helperFunctions.setTheme(mActivity);
		setContentView(R.layout.activity_add_recur);

		/*-----------------------------------------------------------initialize UI-----------------------------------------------------------------*/

		iv_back = (Button) findViewById(R.id.iv_back);
		et_name = findViewById(R.id.et_name);
		et_category = findViewById(R.id.et_category);
		et_price = findViewById(R.id.et_price);
		et_tag = findViewById(R.id.et_tag);
		currency_symbol = findViewById(R.id.tv);
		currency_symbol.setText(helperFunctions.getCurrencySymbol(mActivity));
		ll_name = findViewById(R.id.ll_name);
		ll_price = findViewById(R.id.ll_price);
		ll_category = findViewById(R.id.ll_category);
		ll_tag = findViewById(R.id.ll_tag);
		iv_name = findViewById(R.id.iv_icon_name);
		iv_category = findViewById(R.id.iv_icon_category);
		iv_tag = findViewById(R.id.iv_icon_tag);
		from_date = findViewById(R.id.tv_fromdate);
		to_date = findViewById(R.id.tv_todate);
		tv_month = findViewById(R.id.tv_month);
		tv_week = findViewById(R.id.tv_week);
		tv_day = findViewById(R.id.tv_current_currency);



		TextView tv_save = (TextView)findViewById(R.id.tv_save);
		Button iv_back = (Button)findViewById(R.id.iv_back);

		delete_tag = findViewById(R.id.iv_delete_tag);
		delete_category = findViewById(R.id.iv_delete_category);
		delete_tag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_tag.setText("");
			}
		});
		delete_category.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_category.setText("");
			}
		});
		/*-------------------------------------------------------------initliaze suggestions-----------------------------------------------------------------*/

		category_list = helperFunctions.getArrayList(category_list_key, this);
		tag_list = helperFunctions.getArrayList(tag_list_key, this);
		// Rows start from the stored category and tag lists; tapping a chip copies its text into
		// the matching field.
		add_suggestions(ll_category, category_list, et_category);
		add_suggestions(ll_tag, tag_list, et_tag);






		// Set Repeat mode
		tv_month.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_month.setTextColor(getResources().getColor(R.color.colorTextNum));
				tv_week.setTextColor(getResources().getColor(R.color.colorTextLight));
				tv_day.setTextColor(getResources().getColor(R.color.colorTextLight));
				// Each of the three interval handlers highlights its own label with colorTextNum,
				// dims the other two and overwrites repeat_mode, so exactly one label looks
				// selected at a time.
				repeat_mode = "Every Month";
			}
		});
        tv_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_week.setTextColor(getResources().getColor(R.color.colorTextNum));
                tv_month.setTextColor(getResources().getColor(R.color.colorTextLight));
                tv_day.setTextColor(getResources().getColor(R.color.colorTextLight));
                repeat_mode = "Every Week";
            }
        });
        tv_day.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_day.setTextColor(getResources().getColor(R.color.colorTextNum));
                tv_month.setTextColor(getResources().getColor(R.color.colorTextLight));
                tv_week.setTextColor(getResources().getColor(R.color.colorTextLight));
                repeat_mode = "Every Day";
            }
        });


        // input price
		et_price.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides any open keyboard before opening the helper's calculator, which writes its
				// result into et_price instead of using typed input.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_name.getWindowToken(), 0);
				helperFunctions.CalculatorWithConverter(v, mActivity, et_price);
			}
		});

		/*-------------------------------------------------------------------Button Clicklistener-------------------------------------------------------------------------*/

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves without saving; nothing entered on this screen is kept.
				finish();
			}
		});

		tv_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_price.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(et_name.getWindowToken(), 0);
				// Category and name must be non-empty and the price must parse to a non-zero
				// number; tag and both dates are optional. A price of "0" fails this check and
				// shows the toast.
				if (!et_category.getText().toString().equals("") && Double.valueOf(et_price.getText().toString()) != 0 && !et_name.getText().toString().equals("")){
					ArrayList<MyRepeatItem> saved_repeat_items = helperFunctions.getRepeatItems(mActivity);
					boolean Name_Exist = false;
					// The match is an exact, case-sensitive String.equals on mName, so "Rent" and
					// "rent" count as different names.
					for (int i = 0; i < saved_repeat_items.size(); i++) {
						if (saved_repeat_items.get(i).mName.equals(et_name.getText().toString())){
							Name_Exist = true;
							break;
						}
					}
					if (Name_Exist){
						helperFunctions.showToast(mActivity, "Name Already exist!", 2500);
						return;
					}
					// Dates are stored as the label text itself, in the year/month/day form
					// written by updateDisplay, or whatever the layout shows if no date was
					// picked.
					MyRepeatItem mItem = new MyRepeatItem(et_name.getText().toString(), et_price.getText().toString(),
							et_category.getText().toString(), et_tag.getText().toString(), "", from_date.getText().toString(),
                            to_date.getText().toString(), repeat_mode);
					saved_repeat_items.add(mItem);
					// The full list is read, extended and written back, so the save replaces the
					// stored list with one that has the new item at the end.
					helperFunctions.saveRepeatItems(saved_repeat_items, mActivity);
                    finish();
				} else {
					helperFunctions.showToast(mActivity, "Please enter all required field.", 2500);
				}
			}
		});




		// Each input field is paired with its icon so the helper can recolor the icon based on
		// that field.
		helperFunctions.ChangeIconColor(et_name, iv_name, mActivity);
		helperFunctions.ChangeIconColor(et_category, iv_category, mActivity);
		helperFunctions.ChangeIconColor(et_tag, iv_tag, mActivity);


		// The constructors attach themselves as click listeners on the date labels; those
		// listeners are the only references kept to these objects.
		MyEditTextDatePicker f_date = new MyEditTextDatePicker(this, R.id.tv_fromdate);
		MyEditTextDatePicker t_date = new MyEditTextDatePicker(this, R.id.tv_todate);



	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * A non-empty string refreshes all four chip rows from stored suggestions; name and price are
	 * cut to max_num_suggestions, so 8 name suggestions show the first 5 and 3 show all 3. An
	 * empty string clears only the name and price rows and leaves the category and tag chips in
	 * place.
	 */
	public void NotifyLocationChange(String string){
		if (!string.equals("")) {
			HelperFunctions.Suggest suggestions = helperFunctions.retrieve_suggestions(string, mActivity);
			helperFunctions.add_suggestions(ll_name, new ArrayList<>(suggestions.suggest_name.subList(0, Math.min(max_num_suggestions, suggestions.suggest_name.size()))),
					et_name, false, mActivity);
			helperFunctions.add_suggestions(ll_price, new ArrayList<>(suggestions.suggest_price.subList(0, Math.min(max_num_suggestions, suggestions.suggest_price.size()))),
					et_price, true, mActivity);
			helperFunctions.add_suggestions(ll_tag, suggestions.suggest_tag,
					et_tag, false, mActivity);
			helperFunctions.add_suggestions(ll_category, suggestions.suggest_category,
					et_category, false, mActivity);
		} else {
			helperFunctions.clear_suggestions(ll_name);
			helperFunctions.clear_suggestions(ll_price);
		}
	}


	/**
	 * Removes the row's existing chips first, so calling it again replaces the chips instead of
	 * adding to them.
	 */
	public void add_suggestions(LinearLayout ll, ArrayList<String> suggestions, EditText et) {
		ll.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < suggestions.size(); i++) {
			// Empty entries produce no chip.
			if (suggestions.get(i).equals("") ||suggestions.get(i).equals(null)) {continue;}
			// Create tags
			final String str = "   " + suggestions.get(i) + "   ";
			final View tagView = inflater.inflate(R.layout.single_tag, null, false);
			TextView tv1 = (TextView) tagView.findViewById(R.id.tagTextView);
			tv1.setText(str);
			final String suggestion = suggestions.get(i);
			tv1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					et.setText(suggestion);
					// Switches the field to the dark text color once a suggestion fills it.
					et.setTextColor(getResources().getColor(R.color.colorTextDark));
				}
			});
			ll.addView(tagView);
		}
	}

	@Override
    public void onBackPressed() {
    	// Back closes the screen the same way the back button does, discarding the input.
    	finish();
    }


	/**
	 * Each instance is bound to one TextView: a click opens a date dialog, and the chosen date is
	 * kept in the three fields and written back to that TextView.
	 */
	public class MyEditTextDatePicker implements View.OnClickListener,
			DatePickerDialog.OnDateSetListener {

		TextView text;


		private Context _context;
		private int _month;
		private int _day;
		private int _year;

		public MyEditTextDatePicker(Context context, int id) {
			text = (TextView) ((Activity) context).findViewById(id);

			// click and focus
			text.setOnClickListener(this);
			this._context = context;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {

			this._year = year;
			this._month = monthOfYear;
			this._day = dayOfMonth;

			updateDisplay();

		}

		@Override
		public void onClick(View v) {



			// The dialog always opens at today's date in the device's default time zone, not at a
			// date picked earlier.
			Calendar c = Calendar.getInstance(TimeZone.getDefault());



			DatePickerDialog dialog = new DatePickerDialog(this._context, this,
					c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));

			dialog.show();

		}


		/**
		 * Parts are not zero-padded, so month index 2 with day 5 shows as "/3/5" after the year.
		 */
		private void updateDisplay() {
			text.setText(new StringBuilder().append(_year)
					.append("/").append(_month+1).append("/") // Month is 0 based so add 1
					.append(_day));
		}

	}


}
