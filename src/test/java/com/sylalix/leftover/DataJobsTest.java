/*
 * Covers Settings' CSV export and data clearing, each screen opened through TestUi.settingsRow on
 * a 360 by 740 dp, xhdpi screen. The export test inserts three rows and grants the storage
 * permissions the screen asks for. It then reads the mail intent out of the chooser and the CSV
 * file its URI names. The clear test builds due dates around today, clears up to one of them and
 * then everything, checking the rows, the Due Date List and the Monthly Income List after each
 * step.
 */
package com.sylalix.leftover;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.opencsv.CSVReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** CSV export and clear data, both from the Settings page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class DataJobsTest {

    private final HelperFunctions helper = new HelperFunctions();

    @Test
    public void exportWritesTheRowsAndMailsTheFileToTheTypedAddress() throws Exception {
        MainActivity main = TestUi.openMain();
        ClientDatabaseHelper db = ClientDatabaseHelper.GetInstance();
        // On a fresh database these rows get ids 1 to 3. Their seventh argument is "true", "false"
        // and "" in turn.
        db.insertData("Food", "2026-03-01", "", "", "Lunch", "Work", "true", "0", "12.5");
        db.insertData("Uncategorized", "2026-03-02", "", "", "Gift", "", "false", "1", "40");
        db.insertData("Food", "2026-03-03", "", "", "Snack", "", "", "0", "3");

        SQL2CSVActivity export = TestUi.settingsRow(main, R.id.tv_export, SQL2CSVActivity.class);
        // the screen asks for storage on open; the user allows it
        String[] storage = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        // The screen requests both permissions as it opens, so the request is checked before
        // anything is granted.
        assertTrue(Arrays.asList(shadowOf(export).getLastRequestedPermission().requestedPermissions).containsAll(Arrays.asList(storage)));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        ((EditText) export.findViewById(R.id.et_name)).setText("me@example.com");
        // The export reads the typed address when the button is tapped.
        export.findViewById(R.id.bt_export).performClick();

        Intent chooser = shadowOf(export).getNextStartedActivity();
        // The mail intent travels inside the chooser as its EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:me@example.com"), mail.getData());
        assertEquals("Your Leftover Database", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // the mail app reads the file in the cache through the app's file provider, with the grant it is given
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // Only the file name varies, so the last segment is cut out and the rest is compared: the
        // provider authority plus the export path.
        assertEquals("content://com.sylalix.leftover.fileprovider/export/", uri.toString().replace(uri.getLastPathSegment(), ""));
        // The same URI is in the chooser's clip data, and the chooser carries the read grant,
        // which lets the receiving app open the content URI.
        assertEquals(uri, chooser.getClipData().getItemAt(0).getUri());
        assertTrue((chooser.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The file behind the URI is read back from the external cache directory, under the same
        // name.
        File file = new File(export.getExternalCacheDir(), uri.getLastPathSegment());
        List<String[]> lines;
        try (CSVReader reader = new CSVReader(new FileReader(file))) {
            lines = reader.readAll();
        }
        // The header has seven columns: id, date, price, name, category, first tag and the report
        // flag.
        assertArrayEquals(new String[] {"Id", "Date", "Price", "Name", "Category", "Tag1", "If reflect in report"}, lines.get(0));
        // The price is written as stored, "12.5", not padded to two decimals.
        assertArrayEquals(new String[] {"1", "2026-03-01", "12.5", "Lunch", "Food", "Work", "true"}, lines.get(1));
        assertArrayEquals(new String[] {"2", "2026-03-02", "40", "Gift", "Uncategorized", "", "false"}, lines.get(2));
        // The third row's empty flag argument comes out as "true", like the first row. Only
        // "false" gave "false".
        assertArrayEquals(new String[] {"3", "2026-03-03", "3", "Snack", "Food", "", "true"}, lines.get(3));
        // One header line plus one line per row.
        assertEquals(4, lines.size());
    }

    @Test
    public void clearUpToADueDateThenAllTrimsRowsDueDatesAndIncomes() throws Exception {
        MainActivity main = TestUi.openMain();
        String today = helper.getCurrentDateString();
        // The dates run 30 days apart: d0 is 100 days back, then d1 70, d2 40 and d3 10 days back,
        // and d4 is 20 days ahead.
        String d0 = helper.addDateString(today, -100), d1 = helper.addDateString(today, -70),
                d2 = helper.addDateString(today, -40), d3 = helper.addDateString(today, -10), d4 = helper.addDateString(today, 20);
        // three closed cycles (ending d1, d2, d3), each with its income
        helper.saveArrayList(new ArrayList<>(Arrays.asList(d0, d1, d2, d3, d4)), "Due Date List", main);
        helper.saveArrayList(new ArrayList<>(Arrays.asList("1000", "2000", "3000")), "Monthly Income List", main);
        ClientDatabaseHelper db = ClientDatabaseHelper.GetInstance();
        // The rows fall five days before d1, on d2, a day after d2 and three days after d3.
        for (String date : new String[] {helper.addDateString(d1, -5), d2, helper.addDateString(d2, 1), helper.addDateString(d3, 3)}) {
            db.insertData("Food", date, "", "", "Item " + date, "", "", "0", "10");
        }

        // the spinner lists "Clear All", then d3, d2, d1
        ClearDataActivity clear = TestUi.settingsRow(main, R.id.tv_clear, ClearDataActivity.class);
        Spinner spinner = clear.findViewById(R.id.spinner);
        assertEquals(4, spinner.getCount());
        // Position 2 is d2.
        spinner.setSelection(2);
        assertEquals(d2, spinner.getSelectedItem());
        confirm(clear, "Clear the data before '" + d2 + "' ?");
        // Clearing before d2 also drops the row dated d2 itself. The rows from the day after d2
        // onward remain.
        assertEquals(Arrays.asList(helper.addDateString(d2, 1), helper.addDateString(d3, 3)), dates());
        // The due dates before d2 go, along with the first two incomes, leaving only 3000.
        assertEquals(Arrays.asList(d2, d3, d4), helper.getArrayList("Due Date List", main));
        assertEquals(Arrays.asList("3000"), helper.getArrayList("Monthly Income List", main));

        clear = TestUi.settingsRow(main, R.id.tv_clear, ClearDataActivity.class);
        confirm(clear, "Clear all the data?");
        assertEquals(new ArrayList<String>(), dates());
        // Clear all empties the rows and the incomes but keeps d3 and d4, the bounds of the cycle
        // still open.
        assertEquals(Arrays.asList(d3, d4), helper.getArrayList("Due Date List", main));
        assertEquals(new ArrayList<String>(), helper.getArrayList("Monthly Income List", main));
    }

    /** Taps clear, reads the question on the popup and taps its Clear; the screen closes. */
    private static void confirm(ClearDataActivity clear, String question) {
        // In this layout the clear button has the id bt_export.
        clear.findViewById(R.id.bt_export).performClick();
        View popup = TestUi.popup().getContentView();
        assertEquals(question, ((TextView) popup.findViewById(R.id.tv_new_category)).getText().toString());
        popup.findViewById(R.id.tv_save).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(clear.isFinishing());
    }

    private static List<String> dates() {
        List<String> dates = new ArrayList<>();
        try (Cursor rows = ClientDatabaseHelper.GetInstance().getDataCursor()) {
            while (rows.moveToNext()) {
                // Column 2 holds the row's date. The try block closes the cursor even when an
                // assertion fails later.
                dates.add(rows.getString(2));
            }
        }
        return dates;
    }
}
