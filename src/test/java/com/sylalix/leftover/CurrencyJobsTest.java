/*
 * Drives the currency screens end to end with Robolectric: the converter opened from the home
 * menu, the currency change in Settings, and the calculator's currency on a new expense. Each test
 * opens MainActivity and hands RatesFeed fixed rates, from which every expected amount follows:
 * GBP to USD is 2 / 0.5 = 4 and GBP to JPY is 100 / 0.5 = 200. The helpers pick currency rows by
 * list position, and they return the activity that Host.follow yields after a tap.
 */
package com.sylalix.leftover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The converter, a change of the app's currency and the calculator's converter; rates from the feed stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyJobsTest {

    // positions in the app's currency list
    private static final int USD = 0, JPY = 1, BGN = 2, GBP = 5;

    /**
     * Reads and writes the saved lists and the currency preference that the assertions check.
     */
    private final HelperFunctions helper = new HelperFunctions();

    @Before
    public void tasksRunWhenStarted() {
        // With this executor the background part of each AsyncTask runs inline on the thread that
        // calls execute, not on a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private MainActivity openMainWithRates() throws Exception {
        MainActivity main = TestUi.openMain();
        // A pair's rate is the target's number divided by the source's, as the expected values
        // show. BGN has no entry, which aMissingRateOrAFailedFetchConvertsNothing relies on.
        Map<String, Number> rates = new LinkedHashMap<>();
        rates.put("USD", 2.0);
        rates.put("JPY", 100.0);
        rates.put("GBP", 0.5);
        RatesFeed.start(rates);
        return main;
    }

    @Test
    public void converterShowsTheAmountInTwoOtherCurrencies() throws Exception {
        MainActivity main = openMainWithRates();
        ConvertCurrencyActivity converter = fromMenu(main, R.id.tv_converter, ConvertCurrencyActivity.class);
        // Runs what the main looper has queued since the converter opened, before its pickers are
        // used.
        ShadowLooper.idleMainLooper();
        pick(converter.findViewById(R.id.from_abr), GBP);
        pick(converter.findViewById(R.id.to_abr), USD);
        pick(converter.findViewById(R.id.to_abr2), JPY);
        // the amount starts at 1, which the calculator shows first
        TestUi.type(converter.findViewById(R.id.tv_from_amount), "*10");

        // The typed "*10" makes the amount 10 GBP. 10 × 4 gives 40.00 and 10 × 200 gives 2000.00,
        // both shown with two decimals.
        assertEquals("40.00", text(converter, R.id.tv_to_amount));
        assertEquals("2000.00", text(converter, R.id.tv_to_amount2));
        // The three picks are saved in the order from, first target, second target.
        assertEquals(Arrays.asList("GBP", "USD", "JPY"), helper.getArrayList("Currency List", converter));
    }

    @Test
    public void changingTheCurrencyKeepsOrConvertsEveryAmount() throws Exception {
        MainActivity main = openMainWithRates();
        // Seeds every store the currency change touches. The goals are income, leftover, then
        // category and amount pairs; there are also a monthly income, a one-click item, a repeat
        // item and one database row priced 10.
        helper.saveArrayList(new ArrayList<>(Arrays.asList("3000", "500", "Uncategorized", "1000", "Uncategorized", "200")), "Goal List", main);
        helper.saveArrayList(new ArrayList<>(Arrays.asList("2800")), "Monthly Income List", main);
        helper.saveItemArrayList(new ArrayList<>(Arrays.asList(new MyOneClickItem("Tea", "8", "Uncategorized", "", "", ""))), "One Click List", main);
        helper.saveRepeatItems(new ArrayList<>(Arrays.asList(new MyRepeatItem("Flat", "12", "Uncategorized", "", "", "2026/1/1", "2026/12/31", "Every Month"))), main);
        ClientDatabaseHelper.GetInstance().insertData("Uncategorized", "2026-01-02", "", "", "Lunch", "", "true", "0", "10");

        // switch on: only the code changes
        EditCurrencyActivity edit = fromSettings(main);
        pick(edit.findViewById(R.id.tv_new_currency), GBP);
        edit.findViewById(R.id.switch1).performClick();
        edit.findViewById(R.id.bt_save).performClick();
        // With the switch on, no rate is shown. Save closes the screen at once, stores the new
        // code and leaves the first goal at 3000.
        assertTrue(edit.isFinishing());
        assertEquals("GBP", PreferenceManager.getDefaultSharedPreferences(edit).getString("Currency", ""));
        assertEquals("3000", helper.getArrayList("Goal List", edit).get(0));

        // switch off: today's rate, confirmed, then every amount GBP to USD (x4)
        edit = fromSettings(main);
        pick(edit.findViewById(R.id.tv_new_currency), USD);
        edit.findViewById(R.id.bt_save).performClick();
        // Lets the fetched rate reach the screen, so the confirmation popup is up before it is
        // read.
        ShadowLooper.idleMainLooper();
        View confirm = TestUi.popup().getContentView();
        // The rate is shown with four decimals.
        assertTrue(((TextView) confirm.findViewById(R.id.tv_new_category)).getText().toString().endsWith("GBP to USD = 4.0000"));
        confirm.findViewById(R.id.tv_save).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(edit.isFinishing());
        assertEquals("USD", PreferenceManager.getDefaultSharedPreferences(edit).getString("Currency", ""));
        // Every amount is multiplied by 4: 3000 becomes 12000, 500 becomes 2000, 1000 becomes 4000
        // and 200 becomes 800. Category names pass through untouched, and whole numbers stay
        // without decimals.
        assertEquals(Arrays.asList("12000", "2000", "Uncategorized", "4000", "Uncategorized", "800"), helper.getArrayList("Goal List", edit));
        assertEquals(Arrays.asList("11200"), helper.getArrayList("Monthly Income List", edit));
        // Item prices come back with two decimals: 8 gives 32.00 and 12 gives 48.00.
        assertEquals("32.00", helper.getItemArrayList("One Click List", edit).get(0).mPrice);
        assertEquals("48.00", helper.getRepeatItems(edit).get(0).mPrice);
        Cursor row = ClientDatabaseHelper.GetInstance().getDataCursor();
        row.moveToFirst();
        // Column 9 holds the row's price: 10 becomes 40. It is compared as a number, so its text
        // format doesn't matter.
        assertEquals(40.0, Double.valueOf(row.getString(9)), 0);
        row.close();
    }

    @Test
    public void priceTypedInAnotherCurrencyIsConverted() throws Exception {
        // Keys 1 then 0 type 10, in GBP.
        TextView price = newExpensePriceInGbp(openMainWithRates(), R.id.tv_1, R.id.tv_0);

        View confirm = TestUi.popup().getContentView();
        assertTrue(((TextView) confirm.findViewById(R.id.tv_new_category)).getText().toString().endsWith("GBP to USD = 4.0000"));
        confirm.findViewById(R.id.tv_save).performClick();
        // Once the rate is confirmed, 10 × 4 = 40.00 replaces the typed amount in the price field.
        assertEquals("40.00", price.getText().toString());
    }

    @Test
    public void withoutNetworkTheCurrencyScreensSaySoAndClose() throws Exception {
        MainActivity main = openMainWithRates();
        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a disconnected Wi-Fi network as the active one. The screens' own network check
        // then fails even though RatesFeed still has rates.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));

        ConvertCurrencyActivity converter = fromMenu(main, R.id.tv_converter, ConvertCurrencyActivity.class);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Two seconds of looper time pass before this check. By then the converter has toasted and
        // finished, and the edit screen below finishes the same way with the currency left at USD.
        assertEquals("Please your check internet connection.", ShadowToast.getTextOfLatestToast());
        assertTrue(converter.isFinishing());

        EditCurrencyActivity edit = fromSettings(main);
        pick(edit.findViewById(R.id.tv_new_currency), GBP);
        edit.findViewById(R.id.bt_save).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(edit.isFinishing());
        assertEquals("USD", helper.getCurrency(edit));
    }

    @Test
    public void aMissingRateOrAFailedFetchConvertsNothing() throws Exception {
        MainActivity main = openMainWithRates();

        // the day's rates lack BGN: nothing is offered
        EditCurrencyActivity edit = fromSettings(main);
        // Position 2 is BGN, for which the feed has no rate.
        pick(edit.findViewById(R.id.tv_new_currency), BGN);
        edit.findViewById(R.id.bt_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("No exchange rate for USD to BGN today.", ShadowToast.getTextOfLatestToast());
        assertFalse(TestUi.popup().isShowing());

        // the feed can't be reached: the currency screen offers nothing, the converter closes,
        // and the calculator keeps the price
        RatesFeed.drop();
        pick(edit.findViewById(R.id.tv_new_currency), GBP);
        edit.findViewById(R.id.bt_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Please your check internet connection.", ShadowToast.getTextOfLatestToast());
        assertFalse(TestUi.popup().isShowing());
        // Nothing was confirmed, so the stored currency is still USD.
        assertEquals("USD", helper.getCurrency(edit));

        ConvertCurrencyActivity converter = fromMenu(main, R.id.tv_converter, ConvertCurrencyActivity.class);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(converter.isFinishing());

        // Only key 1 is typed. The price ends as "0": neither the typed 1 nor a converted amount.
        TextView price = newExpensePriceInGbp(main, R.id.tv_1);
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());
        assertEquals("0", price.getText().toString());
    }

    /** A new expense's price: the calculator set to GBP, the keys, then OK. */
    private static TextView newExpensePriceInGbp(MainActivity main, int... keys) {
        // The add button on home starts AddActivity. Tapping its price field opens the calculator
        // pad as a popup.
        main.findViewById(R.id.iv_add).performClick();
        AddActivity add = Host.follow(main, AddActivity.class);
        TextView price = add.findViewById(R.id.et_price);
        price.performClick();
        View pad = TestUi.popup().getContentView();
        // The currency is picked before any key, so the typed number counts as GBP.
        pick(pad.findViewById(R.id.tv_currency), GBP);
        for (int key : keys) {
            pad.findViewById(key).performClick();
        }
        // OK starts the conversion. The looper is idled so that the confirmation popup, or the
        // toast, shows before the caller checks it.
        pad.findViewById(R.id.tv_ok).performClick();
        ShadowLooper.idleMainLooper();
        return price;
    }

    private static <T extends Activity> T fromMenu(MainActivity main, int entry, Class<T> type) {
        // Opens the home menu popup, then taps the given entry in it.
        main.findViewById(R.id.iv_menu).performClick();
        TestUi.popup().getContentView().findViewById(entry).performClick();
        return Host.follow(main, type);
    }

    private static EditCurrencyActivity fromSettings(MainActivity main) {
        // Opens the settings page, then its edit-currency row.
        main.findViewById(R.id.iv_setting).performClick();
        main.findViewById(R.id.tv_edit_currency).performClick();
        return Host.follow(main, EditCurrencyActivity.class);
    }

    /** Taps the currency view, then the row at position in the list popup that it opens. */
    private static void pick(View currency, int position) {
        currency.performClick();
        RecyclerView list = TestUi.popup().getContentView().findViewById(R.id.recycler_currency_view);
        ShadowLooper.idleMainLooper();
        // RecyclerView only gives view holders to rows it has laid out, so GBP at position 5 may
        // have none until the list scrolls there. findViewHolderForAdapterPosition returns null
        // for such a row, and the idles let each layout pass run before the next step.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
