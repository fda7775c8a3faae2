/*
 * Checks ClientDatabaseHelper directly on a Robolectric application: price conversion and its text
 * form, the two per-row flags, and what getDataCursor returns depending on three preference
 * strings. setUp runs Initialize before GetInstance for every test. Each test then inserts its own
 * rows through insertData and reads them back through getAllData, the flag getters or
 * getDataCursor.
 */
package com.sylalix.leftover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ClientDatabaseHelperTest {

    private Context context;
    private ClientDatabaseHelper db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ClientDatabaseHelper.Initialize(context);
        db = ClientDatabaseHelper.GetInstance();
    }

    /**
     * Fixes every insertData argument except the category, the three tags and the price, so a test
     * varies only those.
     */
    private long insert(String category, String tag1, String tag2, String tag3, String price) {
        return db.insertData(category, "2026-12-01", "", "true", "Lunch", tag1, tag2, tag3, price);
    }

    @Test
    public void pricesAreConvertedWithTwoDecimalsAndAPoint() {
        insert("Food", "", "true", "false", "10.00");
        insert("Food", "", "true", "false", "1234.5");
        // Multiplying by 0.333 turns 10.00 into 3.33 and 1234.5 into 411.0885, which is expected
        // as "411.09": two decimal places, with a point as the separator.
        db.UpdatePrice(0.333);
        // getAllData fills the helper's public price list, which the assertion reads right after.
        db.getAllData();
        assertEquals(Arrays.asList("3.33", "411.09"), db.price);
    }

    @Test
    public void reflectAndRationalFlagsReadTag2AndBrand() {
        // The two rows differ only in the fourth argument (null against "false") and the seventh
        // ("true" against "false"). The ids are cast to int because the flag methods take an int
        // id.
        long reflected = db.insertData("Food", "2026-12-01", "", null, "A", "", "true", "false", "1");
        long hidden = db.insertData("Food", "2026-12-01", "", "false", "B", "", "false", "false", "1");
        assertTrue(db.ifReflect((int) reflected));
        assertFalse(db.ifReflect((int) hidden));
        assertTrue(db.ifRational((int) reflected));
        assertFalse(db.ifRational((int) hidden));
        // After updateRational sets "false" for the first row, ifRational reports false for it.
        db.updateRational((int) reflected, "false");
        assertFalse(db.ifRational((int) reflected));
    }

    @Test
    public void fakeTableIsQueriedOnlyWhenPrivacyUpgradeAndLockAreAllOn() {
        insert("Food", "", "true", "false", "1");
        String[] keys = {"Privacy", "Upgrade", "Lock"};
        // Each pass sets one of the three keys to "false" and the other two to "true". In all
        // three passes the one inserted row is still returned.
        for (String off : keys) {
            for (String key : keys) {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putString(key, key.equals(off) ? "false" : "true").commit();
            }
            assertEquals(1, count(db.getDataCursor()));
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("Lock", "true")
                .putString("Privacy", "true").putString("Upgrade", "true").commit();
        // Only with all three keys "true" does the same call return no rows.
        assertEquals(0, count(db.getDataCursor()));
    }

    /**
     * Takes the count and closes the cursor before returning, so the loop that calls getDataCursor
     * again and again leaves no cursor open.
     */
    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }
}
