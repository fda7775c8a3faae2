/*
 * Bundles the app's shared logic: lists persisted as Gson JSON in the default SharedPreferences,
 * yyyy-MM-dd date arithmetic for billing cycles, spending totals and entry suggestions read from
 * ClientDatabaseHelper's data cursor, an arithmetic evaluator, and popups for the calculator,
 * currency picker and upgrade. Persistence goes through the private load and store pair, and
 * Initialize_App seeds any missing key so that later getters find a value. The calculator popup
 * passes the typed text to Calculate. It then either writes the result into the target field or
 * hands it to ExchangeRate, and its currency label is changed through SelectCurrencyPopup and
 * CurrencyListAdapter. Instances hold only the two currency arrays, so callers create their own.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

/**
 * Shared helpers. Stateless, so it is safe to use from background tasks: every date format is
 * created per call.
 */
public class HelperFunctions {

    /**
     * Both keys name stored data, so they must stay exactly as written, including the double space
     * in the first; a changed key would read as never saved.
     */
    private static final String REPEAT_ITEM_LIST_KEY = "Repeat Item  List";
    private static final String WIDGET_ITEM_LIST_KEY = "Widget Item List";

    // The currencies the app offers, with their flags at the same index (also the setup page's).
    int[] country_flag_list = {R.drawable.usd, R.drawable.jpy, R.drawable.bgn, R.drawable.czk, R.drawable.dkk,
            R.drawable.gbp, R.drawable.huf, R.drawable.pln, R.drawable.ron, R.drawable.sek, R.drawable.chf, R.drawable.isk,
            R.drawable.nok, R.drawable.hrk, R.drawable.rub, R.drawable.tr, R.drawable.aud, R.drawable.brl, R.drawable.cad, R.drawable.cny,
            R.drawable.hkd, R.drawable.idr, R.drawable.ils, R.drawable.inr, R.drawable.krw, R.drawable.mxn, R.drawable.myr, R.drawable.nzd,
            R.drawable.php, R.drawable.sgd, R.drawable.thb, R.drawable.zar, R.drawable.eur};

    /**
     * 33 codes, index-aligned with country_flag_list above; CurrencySetupFragment turns a code
     * into a flag by its index here, so a new code needs its flag at the same position.
     */
    String[] country_list = {"USD", "JPY", "BGN", "CZK", "DKK", "GBP", "HUF", "PLN", "RON", "SEK",
            "CHF", "ISK", "NOK", "HRK", "RUB", "TRY", "AUD", "BRL", "CAD", "CNY",
            "HKD", "IDR", "ILS", "INR", "KRW", "MXN", "MYR", "NZD", "PHP", "SGD",
            "THB", "ZAR", "EUR"};

    /**
     * Filled by retrieve_suggestions. Each list is deduplicated on its own, so the lists can
     * differ in length and equal indexes do not point to the same row.
     */
    public static class Suggest {
        public ArrayList<String> suggest_name = new ArrayList<>();
        public ArrayList<String> suggest_price = new ArrayList<>();
        public ArrayList<String> suggest_tag = new ArrayList<>();
        public ArrayList<String> suggest_category = new ArrayList<>();
    }

    /*Stored lists: Gson JSON strings in the default SharedPreferences*/

    private <T> T load(String key, Context c, Type type) {
        // A missing key gives null, which load returns without parsing.
        String json = PreferenceManager.getDefaultSharedPreferences(c).getString(key, null);
        if (json == null) {
            return null;
        }
        // The Type carries the generic element class, so Gson builds the real element objects
        // rather than generic maps.
        return new Gson().fromJson(json, type);
    }

    private void store(Object list, String key, Context c) {
        // apply() writes in the background; later reads in this process already see the value.
        PreferenceManager.getDefaultSharedPreferences(c).edit().putString(key, new Gson().toJson(list)).apply();
    }

    /**
     * Returns null, not an empty list, when the key has never been saved.
     */
    public ArrayList<String> getArrayList(String key, Context c) {
        // The anonymous TypeToken subclass keeps ArrayList<String> available at runtime, which
        // type erasure would otherwise lose.
        return load(key, c, new TypeToken<ArrayList<String>>() {}.getType());
    }

    public void saveArrayList(ArrayList<String> list, String key, Context c) {
        store(list, key, c);
    }

    public ArrayList<MyOneClickItem> getItemArrayList(String key, Context c) {
        return load(key, c, new TypeToken<ArrayList<MyOneClickItem>>() {}.getType());
    }

    public void saveItemArrayList(ArrayList<MyOneClickItem> list, String key, Context c) {
        store(list, key, c);
    }

    /**
     * The names of the stored one-click items, in the same order and of the same length.
     */
    public ArrayList<String> getNameList(String key, Context c) {
        ArrayList<String> names = new ArrayList<>();
        // When nothing is stored, the result is an empty list rather than null.
        ArrayList<MyOneClickItem> items = getItemArrayList(key, c);
        if (items != null) {
            for (MyOneClickItem item : items) {
                names.add(item.mName);
            }
        }
        return names;
    }

    /**
     * Never null: callers use the list right away.
     */
    public ArrayList<MyRepeatItem> getRepeatItems(Context c) {
        ArrayList<MyRepeatItem> items = load(REPEAT_ITEM_LIST_KEY, c, new TypeToken<ArrayList<MyRepeatItem>>() {}.getType());
        // A missing key becomes a new empty list, which is not written back until saveRepeatItems
        // is called.
        return items == null ? new ArrayList<MyRepeatItem>() : items;
    }

    public void saveRepeatItems(ArrayList<MyRepeatItem> list, Context c) {
        store(list, REPEAT_ITEM_LIST_KEY, c);
    }

    /**
     * Returns null when nothing is stored; the callers then seed four empty slots.
     */
    public ArrayList<MyWidgetItem> getWidgetItems(Context c) {
        return load(WIDGET_ITEM_LIST_KEY, c, new TypeToken<ArrayList<MyWidgetItem>>() {}.getType());
    }

    public void saveWidgetItems(ArrayList<MyWidgetItem> list, Context c) {
        store(list, WIDGET_ITEM_LIST_KEY, c);
    }

    private void initList(Context c, String key, Object list) {
        // The check uses contains rather than the value, so a key saved as an empty list, or with
        // any other content, is never overwritten.
        if (!PreferenceManager.getDefaultSharedPreferences(c).contains(key)) {
            store(list, key, c);
        }
    }

    /**
     * Creates only the lists that are missing, so it can run on every start without touching
     * saved data. "Setup", "Upgrade" and "Currency" are left alone.
     */
    public void Initialize_App(Context c) {
        initList(c, "Last Update Time", Arrays.asList(""));
        // Entry 0, "01", is the billing day of month that the due date list below reads.
        initList(c, "User Preference List", Arrays.asList("01"));
        // Index 0 is the day before tracking starts, index 1 the first due date.
        String yesterday = addDateString(getCurrentDateString(), -1);
        // This read of "User Preference List" relies on the line above running first. On a fresh
        // install, store's apply has already put "01" in memory, so get(0) gives "01" and the
        // second entry is the first 1st of a month after yesterday.
        initList(c, "Due Date List", Arrays.asList(yesterday,
                nextBillingDate(getArrayList("User Preference List", c).get(0), yesterday)));
        initList(c, "Monthly Income List", new ArrayList<String>());
        initList(c, "Goal List", Arrays.asList("0", "0", "Uncategorized", "0", "Uncategorized", "0"));
        initList(c, "Category List", Arrays.asList("Uncategorized"));
        initList(c, "Tag List", new ArrayList<String>());
        initList(c, "Home Animation List", Arrays.asList("000", "000", "000", "000", "000"));
        initList(c, "Currency List", Arrays.asList("USD", "EUR", "JPY"));
        initList(c, "One Click List", new ArrayList<MyOneClickItem>());
        initList(c, REPEAT_ITEM_LIST_KEY, new ArrayList<MyRepeatItem>());
    }

    /*Status and preferences*/

    public boolean isPro(Context c) {
        // A missing key, or any stored value other than the exact string "true", counts as not
        // upgraded.
        return PreferenceManager.getDefaultSharedPreferences(c).getString("Upgrade", "false").equals("true");
    }

    /**
     * Applies the saved "Dark Theme" for pro users; everyone else gets the day theme.
     */
    public void setTheme(Activity a) {
        String th = "day";
        if (isPro(a)) {
            // The saved value is read only for pro users, with "day" as the fallback when nothing
            // is saved.
            th = PreferenceManager.getDefaultSharedPreferences(a).getString("Dark Theme", "day");
        }
        // "any" forces night, "auto" follows battery saver, and anything else, including "day",
        // forces day.
        if (th.equals("any")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if (th.equals("auto")) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    public String getCurrency(Context c) {
        // Falls back to "USD" until a currency is saved under "Currency".
        return PreferenceManager.getDefaultSharedPreferences(c).getString("Currency", "USD");
    }

    public String getCurrencySymbol(Context c) {
        // Currency.getInstance accepts only ISO 4217 codes and throws IllegalArgumentException
        // otherwise. The symbol depends on the device locale, and getSymbol gives the code itself
        // where the locale has no symbol.
        return Currency.getInstance(getCurrency(c)).getSymbol(Locale.getDefault());
    }

    public boolean isNetworkConnected(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /*Dates: yyyy-MM-dd, Locale.US*/

    private SimpleDateFormat dateFormat() {
        // A new formatter on each call, since SimpleDateFormat keeps mutable parse state;
        // Locale.US keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    public String getCurrentDateString() {
        // Uses the device's default time zone, so the string is the local calendar day.
        return dateFormat().format(Calendar.getInstance().getTime());
    }

    public String addDateString(String date, int days) {
        SimpleDateFormat df = dateFormat();
        Calendar calendar = Calendar.getInstance();
        try {
            // Unparseable input is returned unchanged instead of throwing.
            calendar.setTime(df.parse(date));
        } catch (ParseException e) {
            return date;
        }
        // Calendar.add carries into month and year, so adding -1 to the 1st of a month gives the
        // last day of the previous month.
        calendar.add(Calendar.DATE, days);
        return df.format(calendar.getTime());
    }

    /**
     * 1 when a is later than b, 0 on the same day, -1 when a is earlier.
     */
    public int dateStringCompare(String a, String b) {
        SimpleDateFormat df = dateFormat();
        try {
            // signum folds compareTo's result into -1, 0 or 1.
            return Integer.signum(df.parse(a).compareTo(df.parse(b)));
        } catch (ParseException e) {
            // Falls back to string order. For well-formed yyyy-MM-dd text this matches date order,
            // because the fields are fixed width and most significant first.
            return Integer.signum(a.compareTo(b));
        }
    }

    /**
     * [year, month 1-12, day].
     */
    public ArrayList<Integer> dateStringDecompose(String date) {
        ArrayList<Integer> parts = new ArrayList<>();
        for (String s : date.split("-")) {
            // Integer.valueOf drops leading zeros, so "05" becomes 5; a non-numeric part throws
            // NumberFormatException.
            parts.add(Integer.valueOf(s));
        }
        return parts;
    }

    /**
     * start <= date <= end, both ends inclusive.
     */
    public boolean ifInBillingCycle(String date, String start, String end) {
        // Both checks go through dateStringCompare, so yyyy-MM-dd strings are compared as calendar
        // days.
        return dateStringCompare(date, start) >= 0 && dateStringCompare(date, end) <= 0;
    }

    /**
     * True when date is at most days days before today; later dates count as inside.
     */
    public boolean WithinRange(int days, String today, String date) {
        SimpleDateFormat df = dateFormat();
        try {
            // Milliseconds are turned into days and rounded, so a 23- or 25-hour day around a
            // clock change still counts as one. For example, with days 7 and a date ten days
            // before today, diff is 10 and the result is false.
            long diff = Math.round((df.parse(today).getTime() - df.parse(date).getTime()) / 86400000.0);
            return diff <= (long) days;
        } catch (ParseException e) {
            // Unparseable dates count as outside the range.
            return false;
        }
    }

    public boolean IfDateBetween(Date from, Date to, Date date) {
        // before and after are strict, so dates equal to from or to count as inside.
        return !date.before(from) && !date.after(to);
    }

    /**
     * The first date after lastDueDate whose day of month is dayOfMonth ("5" or "05").
     */
    public String nextBillingDate(String dayOfMonth, String lastDueDate) {
        // trim allows surrounding spaces and parseInt accepts the zero-padded form; a non-number
        // throws NumberFormatException before any date is parsed.
        int day = Integer.parseInt(dayOfMonth.trim());
        SimpleDateFormat df = dateFormat();
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(df.parse(lastDueDate));
        } catch (ParseException e) {
            // An unparseable due date is returned as it is.
            return lastDueDate;
        }
        // If the wanted day is not after the due date's day, the date first moves to the 1st of
        // the next month; going through the 1st keeps Calendar from rolling a 31st past a shorter
        // month. For example, day 5 after a due date on the 20th goes to the 5th of the next
        // month, while day 25 after the 20th stays in the same month.
        if (day <= calendar.get(Calendar.DAY_OF_MONTH)) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.MONTH, 1);
        }
        // Clamps to the month's length, so a last due date on the 31st with day 31 moves to a
        // 30-day month and gives the 30th.
        calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return df.format(calendar.getTime());
    }

    /**
     * [day, month], e.g. ["5", "Jan"].
     */
    public ArrayList<String> billingDate_format(String date) {
        ArrayList<String> result = new ArrayList<>();
        ArrayList<Integer> parts = dateStringDecompose(date);
        String[] months = {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        // Month names are fixed English abbreviations, independent of locale. parts.get(1) runs
        // from 1 to 12, hence the -1 to reach the array index.
        result.add(String.valueOf(parts.get(2)));
        result.add(months[parts.get(1) - 1]);
        return result;
    }

    public String DaySuffix(int day) {
        // 11, 12 and 13 take "th" before the last-digit rule, so 12 gives "th" rather than "nd",
        // while 21, 22 and 23 give "st", "nd" and "rd".
        if (day >= 11 && day <= 13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /*Money*/

    /**
     * [total, spend of categories[0], spend of categories[1], ...] between start and end, as
     * whole-number text. Rows whose Tag2 is "false" are left out.
     */
    public ArrayList<String> categorySpend(ArrayList<String> categories, Context c, String start, String end) {
        // sums[0] is the total and sums[i + 1] the spend of categories.get(i), so the array is one
        // longer than the list.
        double[] sums = new double[categories.size() + 1];
        // Every row of the data cursor is scanned, and the filtering happens here in Java.
        Cursor cursor = ClientDatabaseHelper.GetInstance().getDataCursor();
        while (cursor.moveToNext()) {
            // Column 7 is compared with "false", column 2 is the date, column 1 the category and
            // column 9 the price text.
            if (cursor.getString(7).equals("false") || !ifInBillingCycle(cursor.getString(2), start, end)) {
                continue;
            }
            // The price text must parse as a double, or Double.valueOf throws
            // NumberFormatException.
            double price = Double.valueOf(cursor.getString(9));
            sums[0] += price;
            // A row adds to every equal entry, so a category listed twice is counted in both
            // slots.
            for (int i = 0; i < categories.size(); i++) {
                if (categories.get(i).equals(cursor.getString(1))) {
                    sums[i + 1] += price;
                }
            }
        }
        cursor.close();
        ArrayList<String> result = new ArrayList<>();
        for (double sum : sums) {
            // Rounding happens after summing, so the total can differ from the sum of the rounded
            // parts: two categories each holding 1.5 give ["2", "2", "2"] for a total of 3.0 that
            // rounds to... 3.0 rounds to 3, so the result is ["3", "2", "2"].
            result.add(String.valueOf(Math.round(sum)));
        }
        return result;
    }

    /**
     * Evaluates digits, '.', and + - * /, with * and / first. Returns -1234 on bad
     * syntax and positive infinity on division by zero or a result too large for the callers.
     */
    public double Calculate(String expression) {
        // Whitespace is removed first, so "2 + 3" and "2+3" evaluate the same.
        String s = expression.replaceAll("\\s", "");
        // Splitting before and after each operator keeps operators as their own tokens. A valid
        // expression therefore alternates number, operator, number and has odd length; "2+3*4"
        // gives five tokens.
        String[] tokens = s.split("(?<=[-+*/])|(?=[-+*/])");
        if (tokens.length % 2 == 0) {
            // An even count means a leading or trailing operator; for example, "3-" and "-5" each
            // give two tokens.
            return -1234;
        }
        for (int i = 0; i < tokens.length; i += 2) {
            // Even positions must be numbers such as "4", "4." or ".5", so runs of operators and
            // stray characters are rejected.
            if (!tokens[i].matches("\\d+(\\.\\d*)?|\\.\\d+")) {
                return -1234;
            }
        }
        // total holds the finished additive terms, term holds the running product or quotient, and
        // sign is the operator that will join term to total.
        double total = 0;
        double term = Double.valueOf(tokens[0]);
        char sign = '+';
        for (int i = 1; i < tokens.length; i += 2) {
            char op = tokens[i].charAt(0);
            double n = Double.valueOf(tokens[i + 1]);
            // * and / fold into the current term straight away, which gives them precedence over +
            // and -.
            if (op == '*') {
                term *= n;
            } else if (op == '/') {
                if (n == 0) {
                    return Double.POSITIVE_INFINITY;
                }
                term /= n;
            } else {
                // A + or - closes the current term into total with the previous sign and starts a
                // new term.
                total = sign == '+' ? total + term : total - term;
                sign = op;
                term = n;
            }
        }
        // Folds the last term in. For "10-2*3": term starts at 10, then - adds 10 to total, term 2
        // becomes 6, and this step gives 10 - 6 = 4.
        total = sign == '+' ? total + term : total - term;
        // Callers accept results below Integer.MAX_VALUE and report infinity as too large.
        return total >= Integer.MAX_VALUE ? Double.POSITIVE_INFINITY : total;
    }

    public void Calculator(View anchor, Activity a, EditText target) {
        // The same popup, with the currency label hidden.
        calculatorPopup(anchor, a, target, false);
    }

    /**
     * The calculator plus a currency picker (tv_currency). When the picked code differs from the
     * app currency, OK converts through ExchangeRate, whose confirm popup writes the amount and
     * closes this popup.
     */
    public void CalculatorWithConverter(View anchor, Activity a, EditText et_price) {
        calculatorPopup(anchor, a, et_price, true);
    }

    private void calculatorPopup(final View anchor, final Activity a, final EditText target, boolean converter) {
        View popupView = LayoutInflater.from(a).inflate(R.layout.calculator_popup, null);
        // 260 dp converted to pixels, so at density 2.0 the popup is 520 px tall.
        int height = Math.round(260 * a.getResources().getDisplayMetrics().density);
        final PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, height, true);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

        final TextView tv_result = (TextView) popupView.findViewById(R.id.tv_result);
        final TextView tv_currency = (TextView) popupView.findViewById(R.id.tv_currency);
        tv_currency.setText(getCurrency(a));
        // The label is filled in both modes but shown only with the converter. In plain mode it
        // therefore keeps the app currency, and OK writes the result directly.
        tv_currency.setVisibility(converter ? View.VISIBLE : View.GONE);
        tv_currency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is anchored on the calculator's anchor view and writes the chosen
                // code back into tv_currency.
                SelectCurrencyPopup(anchor, a, tv_currency);
            }
        });

        // A field holding 0 or no number starts from an empty expression.
        String old = target.getText().toString();
        try {
            // So "12.5" is kept for further editing, while "", "0" and "0.0" leave the display
            // empty.
            if (Double.valueOf(old) != 0) {
                tv_result.setText(old);
            }
        } catch (NumberFormatException e) {
        }

        // Digits and operators append their own label.
        View.OnClickListener append = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Appends the tapped view's own text, so the operator keys' labels must be the + -
                // * / characters that Calculate splits on.
                tv_result.setText(tv_result.getText().toString() + ((TextView) view).getText().toString());
            }
        };
        int[] keys = {R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7,
                R.id.tv_8, R.id.tv_9, R.id.add, R.id.minus, R.id.tv_times, R.id.tv_divide};
        for (int id : keys) {
            popupView.findViewById(id).setOnClickListener(append);
        }
        popupView.findViewById(R.id.tv_point).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The point key appends "." directly, whatever its label says.
                tv_result.setText(tv_result.getText().toString() + ".");
            }
        });
        popupView.findViewById(R.id.tv_c).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_result.setText("");
            }
        });
        View.OnClickListener back = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = tv_result.getText().toString();
                // Guarded so that backspace on an empty display does nothing; tv_back and
                // iv_delete share this listener.
                if (text.length() > 0) {
                    tv_result.setText(text.substring(0, text.length() - 1));
                }
            }
        };
        popupView.findViewById(R.id.tv_back).setOnClickListener(back);
        popupView.findViewById(R.id.iv_delete).setOnClickListener(back);

        popupView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty display closes the popup and leaves the field as it was.
                if (tv_result.getText().toString().equals("")) {
                    popupWindow.dismiss();
                    return;
                }
                double res = Calculate(tv_result.getText().toString());
                // The -1234 check comes first because that marker is negative and would otherwise
                // reach the "must be positive" branch.
                if (res == -1234) {
                    showToast(a, "Invalid syntax!", 2000);
                } else if (res >= 0 && res < Integer.MAX_VALUE) {
                    String from = tv_currency.getText().toString();
                    if (from.equals(getCurrency(a))) {
                        // Double.toString writes 14 as "14.0".
                        target.setText(Double.toString(res));
                        popupWindow.dismiss();
                    } else {
                        new ExchangeRate(a, from, getCurrency(a), target, res, popupWindow).performTask();
                    }
                } else if (res == Double.POSITIVE_INFINITY) {
                    showToast(a, "Value too large!", 2000);
                } else {
                    // The remaining results are negative, such as the result of "2-5".
                    showToast(a, "Value must be positive.", 2000);
                }
            }
        });
    }

    /**
     * Full-screen currency list; a pick (mode 2345) writes the code into text and closes it.
     */
    private void SelectCurrencyPopup(View anchor, final Activity a, TextView text) {
        View popupView = LayoutInflater.from(a).inflate(R.layout.select_currency_popup, null);
        final PopupWindow popup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        final Window window = a.getWindow();
        // The status bar is darkened while the list is open; the cancel button below sets it back
        // to white.
        window.setStatusBarColor(a.getResources().getColor(R.color.shadow));

        RecyclerView recyclerView = (RecyclerView) popupView.findViewById(R.id.recycler_currency_view);
        // The picked code lands in the calculator's currency label, which OK then compares with
        // getCurrency to decide whether to convert.
        recyclerView.setAdapter(new CurrencyListAdapter(country_flag_list, country_list, 2345, a, popup, text));
        recyclerView.setLayoutManager(new LinearLayoutManager(a));
        popupView.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                window.setStatusBarColor(a.getResources().getColor(R.color.white));
            }
        });
    }

    /*UI*/

    /**
     * A Toast on the application context, so it outlives the activity, kept up for durationMs.
     */
    public void showToast(Activity a, String msg, int durationMs) {
        final Toast toast = Toast.makeText(a.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        // onTick fires at once and then every second, re-showing the short toast so that it stays
        // up for about durationMs. With 2000, ticks come near 0 and 1 second, then onFinish
        // cancels the toast.
        new CountDownTimer(durationMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                toast.show();
            }

            @Override
            public void onFinish() {
                toast.cancel();
            }
        }.start();
    }

    public void showToast2(Activity a, String msg, int durationMs) {
        // Behaves the same as showToast.
        showToast(a, msg, durationMs);
    }

    /**
     * Tints the icon while its field has text, now and on every change.
     */
    public void ChangeIconColor(final EditText et, final ImageView icon, final Activity a) {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int color = s.length() > 0 ? R.color.colorTextNum : R.color.text_unclick;
                icon.setImageTintList(ColorStateList.valueOf(a.getResources().getColor(color)));
            }
        };
        et.addTextChangedListener(watcher);
        // A TextWatcher fires only on edits, so calling it once here sets the tint for text
        // already in the field.
        watcher.afterTextChanged(et.getText());
    }

    /**
     * Blends each ARGB channel; ratio 0 gives from, 1 gives to (clamped to that range).
     */
    public int colorTransition(int from, int to, float ratio) {
        // The ratio is clamped first, so 1.5 acts as 1 and returns to.
        float r = Math.max(0f, Math.min(1f, ratio));
        // Each channel is rounded on its own. Opaque black to opaque white at 0.5 gives 127.5 per
        // colour channel, which rounds to 128, so the result is 0xFF808080.
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * r),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * r),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * r),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * r));
    }

    public void UpgradePopup(View anchor, final Activity a) {
        View popupView = LayoutInflater.from(a).inflate(R.layout.upgrade_popup_oneclick, null);
        final PopupWindow popupWindow = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        final Window window = a.getWindow();
        // Both buttons below set the status bar back to white before closing.
        window.setStatusBarColor(a.getResources().getColor(R.color.shadow));

        popupView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.setStatusBarColor(a.getResources().getColor(R.color.white));
                popupWindow.dismiss();
            }
        });
        popupView.findViewById(R.id.upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.setStatusBarColor(a.getResources().getColor(R.color.white));
                // The upgrade screen is started before the popup is dismissed.
                a.startActivity(new Intent(a, UpgradeActivity.class));
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Rebuilds the row with one chip per non-empty entry; a tap writes the entry into et.
     */
    private void addChips(final ViewGroup ll, ArrayList<String> items, final EditText et, final boolean forPrice,
                          final Activity a, final boolean hideOnTap) {
        // Cleared first so that repeated calls replace the chips instead of adding to them; null
        // items leaves the row empty.
        ll.removeAllViews();
        if (items == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(a);
        for (final String item : items) {
            // Null and empty entries are skipped, so a list holding only blanks shows nothing.
            if (item == null || item.equals("")) {
                continue;
            }
            View chip = inflater.inflate(R.layout.single_tag, null, false);
            TextView tv = (TextView) chip.findViewById(R.id.tagTextView);
            // The spaces only pad the chip's text; a tap writes item itself, without them.
            tv.setText("   " + item + "   ");
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    et.setText(item);
                    // forPrice picks the number colour, otherwise the dark text colour, replacing
                    // whatever colour the field had.
                    et.setTextColor(a.getResources().getColor(forPrice ? R.color.colorTextNum : R.color.colorTextDark));
                    if (hideOnTap) {
                        ll.setVisibility(View.GONE);
                    }
                }
            });
            ll.addView(chip);
        }
    }

    public void add_suggestions(LinearLayout ll, ArrayList<String> items, EditText et, boolean forPrice, Activity a) {
        addChips(ll, items, et, forPrice, a, false);
    }

    /**
     * For a TagLayout row: shown when built, hidden after a pick (the delete button shows it again).
     */
    public void add_suggestions2(ViewGroup ll, ArrayList<String> items, EditText et, boolean forPrice, Activity a) {
        // Made visible before rebuilding, because an earlier pick may have hidden the row.
        ll.setVisibility(View.VISIBLE);
        addChips(ll, items, et, forPrice, a, true);
    }

    public void clear_suggestions(LinearLayout ll) {
        ll.removeAllViews();
    }

    /**
     * Distinct non-empty names, prices, tags and categories of the rows at location, newest first.
     */
    public Suggest retrieve_suggestions(String location, Activity a) {
        Suggest suggest = new Suggest();
        Cursor cursor = ClientDatabaseHelper.GetInstance().getDataCursor();
        // Walks back from the last row, and addDistinct keeps the first sighting, so each value
        // sits at the position of its newest row. Unlike categorySpend, column 7 is not checked
        // here.
        if (cursor.moveToLast()) {
            do {
                // Column 3 is the location; names come from column 5, prices from 9, tags from 6
                // and categories from 1. location must not be null, while a null column value
                // simply fails the match.
                if (location.equals(cursor.getString(3))) {
                    addDistinct(suggest.suggest_name, cursor.getString(5));
                    addDistinct(suggest.suggest_price, cursor.getString(9));
                    addDistinct(suggest.suggest_tag, cursor.getString(6));
                    addDistinct(suggest.suggest_category, cursor.getString(1));
                }
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        return suggest;
    }

    private void addDistinct(ArrayList<String> list, String s) {
        // contains makes each add a linear scan, so filling a list of n values takes on the order
        // of n² comparisons.
        if (s != null && !s.equals("") && !list.contains(s)) {
            list.add(s);
        }
    }
}
