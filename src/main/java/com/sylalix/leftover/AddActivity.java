/*
 * Collects one expense entry and saves it in one of two modes, chosen by the launching intent.
 * Launched from the one-click screen, it appends a named template to a stored list of one-click
 * items. Otherwise it inserts a transaction row, dated today, through ClientDatabaseHelper.
 * Category and tag fields offer suggestions read from stored lists, and price entry goes through a
 * calculator dialog instead of the keyboard. Every close path plays a reverse rotation on the add
 * icon and finishes after the fade transition, and users who are not pro see a native ad.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.transition.Fade;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddActivity extends AppCompatActivity {
    ImageView iv_add;
    public static final int REQUEST_CODE_FindLocationActivity = 1234;
    private LinearLayout ll_name;
    private LinearLayout ll_price;
    private TagLayout ll_category;
    private TagLayout ll_tag;
    private EditText et_name;
    private EditText et_category;
    private EditText et_price;
    private TextView currency_symbol;
    private EditText et_tag;
    private ImageView iv_name;
    private ImageView iv_category;
    private ImageView iv_tag;
    private TemplateView my_template_add;
    private AdLoader adLoader;
    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private Switch mSwitch;
    private Activity mActivity;
    private ArrayList<String> category_list;
    private ArrayList<String> tag_list;
    /**
     * Keys for the stored category and tag suggestion lists, read through
     * helperFunctions.getArrayList in onCreate.
     */
    private String category_list_key = "Category List";
    private String tag_list_key = "Tag List";
    private int max_num_suggestions = 5;
    /**
     * Set in onCreate only when the intent extra "Fragment" equals "OneClickFragment"; switches
     * the save button into template mode.
     */
    private boolean FromOneClickFragment = false;
    private Button delete_tag;
    private Button delete_category;
    /**
     * Storage key for the one-click template list, used for both reading and writing in the save
     * handler.
     */
    protected String oneclick_list_key = "One Click List";

    public HelperFunctions helperFunctions = new HelperFunctions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        // The theme and the window feature request both run before setContentView, because Android
        // rejects requestFeature once content has been added.
        helperFunctions.setTheme(this);
        setTransitionAnimation();
        setTransitionAnimation();
        setContentView(R.layout.activity_add);
        // Must run before the save handler calls ClientDatabaseHelper.GetInstance().
        ClientDatabaseHelper.Initialize(this);

        iv_add = findViewById(R.id.iv_add);
        // The opening rotation is paired with rotation_back, which plays on each close path.
        iv_add.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotation));
        // hasExtra is checked first so the string comparison runs only when the extra is present.
        if (getIntent().hasExtra("Fragment") && getIntent().getStringExtra("Fragment").equals("OneClickFragment")){
            FromOneClickFragment = true;
        }

        et_name = findViewById(R.id.et_name);
        et_category = findViewById(R.id.et_category);
        et_price = findViewById(R.id.et_price);
        et_tag = findViewById(R.id.et_tag);
        currency_symbol = findViewById(R.id.tv);
        currency_symbol.setText(helperFunctions.getCurrencySymbol(mActivity));
        if (FromOneClickFragment){
            // In template mode a name is required, so the hint drops any suggestion that it is
            // optional.
            et_name.setHint("Name");
        }

        mSwitch = findViewById(R.id.switch1);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only unchecking warns; the switch state is stored with the transaction as the
                // string "true" or "false".
                if (!isChecked){
                    helperFunctions.showToast(mActivity, "This transaction will not be reflected in your report.", 2500);
                }
            }
        });
        ll_name = findViewById(R.id.ll_name);
        ll_price = findViewById(R.id.ll_price);
        ll_category = findViewById(R.id.ll_category);
        ll_tag  = findViewById(R.id.ll_tag);
        iv_name = findViewById(R.id.iv_icon_name);
        iv_category = findViewById(R.id.iv_icon_category);
        iv_tag = findViewById(R.id.iv_icon_tag);
        TextView tv_save = findViewById(R.id.tv_save);
        delete_tag = findViewById(R.id.bt_delete_tag);
        delete_category = findViewById(R.id.bt_delete_category);

        delete_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field and showing the suggestion row again lets the user pick a
                // different tag.
                et_tag.setText("");
                ll_tag.setVisibility(View.VISIBLE);
            }
        });
        delete_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same reset as the tag button, applied to the category field and its suggestions.
                et_category.setText("");
                ll_category.setVisibility(View.VISIBLE);
            }
        });

        category_list = helperFunctions.getArrayList(category_list_key, this);
        tag_list = helperFunctions.getArrayList(tag_list_key, this);
        // Fills each TagLayout with the stored suggestions, tied to its EditText.
        helperFunctions.add_suggestions2(ll_category, category_list, et_category, false, mActivity);
        helperFunctions.add_suggestions2(ll_tag, tag_list, et_tag, false, mActivity);

        et_name.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN of Enter is consumed, which drops focus and closes the
                // keyboard. Other keys and actions return false so normal editing still works.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            et_name.clearFocus();
                            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });

        et_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the calculator opens, and the calculator writes
                // its result into et_price.
                InputMethodManager imm =  (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_name.getWindowToken(), 0);
                helperFunctions.CalculatorWithConverter(view, mActivity, et_price);
            }
        });

        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.rotation_back);
                iv_add.startAnimation(animation);
                // The add icon doubles as the close button.
                supportFinishAfterTransition();
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // Hides the keyboard from either text field that may hold it before the entry is
                // saved.
                imm.hideSoftInputFromWindow(et_price.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(et_name.getWindowToken(), 0);

                Date c = Calendar.getInstance().getTime();
                // Locale.US keeps the date in ASCII digits in the yyyy-MM-dd pattern whatever the
                // device locale is.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String formattedDate = df.format(c);

                if (FromOneClickFragment){
                    // Template mode requires a category, a name and a price that parses to a
                    // nonzero value. The tag is optional.
                    if(!(et_category.getText().toString().equals("")) &&
                            Double.valueOf(et_price.getText().toString()) != 0 &&
                            !(et_name.getText().toString().equals(""))){
                        ArrayList<MyOneClickItem> old_oneclick_list = helperFunctions.getItemArrayList(oneclick_list_key, mActivity);
                        // Treats a missing stored list as an empty one, so the first template
                        // starts a new list.
                        if (old_oneclick_list == null) {
                            old_oneclick_list = new ArrayList<>();
                        }
                        boolean name_exist = false;
                        // Names must be unique across templates. The match is exact and
                        // case-sensitive, so "Lunch" and "lunch" both pass.
                        for (int i = 0; i < old_oneclick_list.size(); i++){
                            String name = old_oneclick_list.get(i).mName;
                            if (name.equals(et_name.getText().toString())){
                                name_exist = true;
                                break;
                            }
                        }
                        if (name_exist){
                            helperFunctions.showToast(mActivity, "Name Already exist!", 2500);
                            // Returning here keeps the activity open so the user can change the
                            // name.
                            return;
                        }
                        // The last two constructor arguments are stored as empty strings.
                        MyOneClickItem mOneClickItem = new MyOneClickItem(
                                et_name.getText().toString(),
                                et_price.getText().toString(),
                                et_category.getText().toString(),
                                et_tag.getText().toString(),
                                "",
                                ""
                        );
                        old_oneclick_list.add(mOneClickItem);
                        // The whole list, including the appended item, is written back under the
                        // same key.
                        helperFunctions.saveItemArrayList(old_oneclick_list, oneclick_list_key, mActivity);
                        finish();
                    }else{
                        helperFunctions.showToast(mActivity, "Please enter all required field.", 2500);
                    }
                }else{
                    // Outside template mode only the price is required; a value that parses to
                    // zero is rejected.
                    if (Double.valueOf(et_price.getText().toString()) == 0){
                        helperFunctions.showToast(mActivity, "Please enter price", 2500);
                    }else{
                        String name_str = et_name.getText().toString();
                        if (name_str.equals("")){
                            // An empty name is stored as "Expense" and an empty category as
                            // "Uncategorized", so neither column is saved blank.
                            name_str = "Expense";
                        }
                        String category_str = et_category.getText().toString();
                        if (category_str.equals("")){
                            category_str = "Uncategorized";
                        }
                        // Arguments are positional: category, date, two empty strings, name, tag,
                        // the switch state, "0", then the raw price text.
                        ClientDatabaseHelper.GetInstance()
                                .insertData(category_str, formattedDate, "", "",
                                        name_str, et_tag.getText().toString(), Boolean.toString(mSwitch.isChecked()),
                                        "0", et_price.getText().toString());

                        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.rotation_back);
                        iv_add.startAnimation(animation);
                        supportFinishAfterTransition();
                    }
                }
            }
        });

        // Links each field to its icon so the icon's colour can follow that field.
        helperFunctions.ChangeIconColor(et_name, iv_name, mActivity);
        helperFunctions.ChangeIconColor(et_category, iv_category, mActivity);
        helperFunctions.ChangeIconColor(et_tag, iv_tag, mActivity);

        my_template_add = findViewById(R.id.my_template_add);
        // The ad view is made visible and loaded only for users who are not pro. For pro users it
        // keeps its layout visibility and no request is sent.
        if (!helperFunctions.isPro(mActivity)) {
            my_template_add.setVisibility(View.VISIBLE);
            adLoader =
                    new AdLoader.Builder(mActivity, ADMOB_AD_UNIT_ID)
                            .forNativeAd(
                                    new NativeAd.OnNativeAdLoadedListener() {
                                        @Override
                                        public void onNativeAdLoaded(NativeAd nativeAd) {
                                            // The ad is shown only once the loader reports it is
                                            // no longer loading; a callback that arrives while
                                            // loading continues is ignored.
                                            if (adLoader.isLoading()) {
                                                return;
                                            } else {
                                                ColorDrawable colorDrawableBackground =
                                                        new ColorDrawable(
                                                                ContextCompat.getColor(mActivity, R.color.ad_background));

                                                // The template's main background uses the
                                                // ad_background colour from resources.
                                                NativeTemplateStyle styles =
                                                        new NativeTemplateStyle.Builder().withMainBackgroundColor(colorDrawableBackground).build();

                                                my_template_add.setStyles(styles);
                                                my_template_add.setNativeAd(nativeAd);

                                            }
                                        }
                                    })
                            .build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Content transitions use a fade in both directions. The status and navigation bar backgrounds
     * are excluded so the system bars do not fade with the content.
     */
    public void setTransitionAnimation(){
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        Fade fade = new Fade();
        fade.excludeTarget(android.R.id.statusBarBackground, true);
        fade.excludeTarget(android.R.id.navigationBarBackground, true);
        getWindow().setExitTransition(fade);
        getWindow().setEnterTransition(fade);
    }

    @Override
    public void onBackPressed() {
        // Back behaves the same as tapping the add icon.
        Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.rotation_back);
        iv_add.startAnimation(animation);
        supportFinishAfterTransition();
    }

    /**
     * Looks up the IDs of every placed AppWidget instance and calls onUpdate on a new AppWidget
     * directly with them, so all instances redraw.
     */
    public void updateWidget1(){
        int[] appWidgetIds = AppWidgetManager.getInstance(getApplication())
                .getAppWidgetIds(new ComponentName(getApplication(), AppWidget.class));
        AppWidget myWidget = new AppWidget();
        myWidget.onUpdate(mActivity, AppWidgetManager.getInstance(mActivity), appWidgetIds);
    }

}
