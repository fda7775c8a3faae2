/*
 * Exports the records from ClientDatabaseHelper's data cursor to a CSV file and offers that file
 * to a mail app. onCreate wires the two buttons and asks for storage permissions straight away.
 * The export button goes through begin_export, which asks again while any permission is missing
 * and otherwise runs exportDB. exportDB writes into the external cache directory, shares the file
 * through a FileProvider URI with a read grant, and addresses a mailto intent to the typed
 * address. SavePopup is a second path: it confirms a target directory in a popup and writes one
 * column fewer. Both paths use file_name and email_addr, which onCreate sets up.
 */
package com.sylalix.leftover;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;

public class SQL2CSVActivity extends AppCompatActivity {
    private Button bt_export, bt_back;
    private EditText email_addr;
    private Activity mActivity;
    /**
     * Set once in onCreate, so every export during one visit to this screen writes to the same
     * file name, in exportDB and in SavePopup alike.
     */
    private String file_name;
    /**
     * Request code sent with the permission request; onRequestPermissionsResult only acts on
     * results that carry this value.
     */
    private static final int REQUEST = 111;
    HelperFunctions helperFunctions = new HelperFunctions();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        helperFunctions.setTheme(this);
        setContentView(R.layout.activity_sql2_csv);
        // Runs in onCreate, before any click can reach the GetInstance calls in the export paths.
        ClientDatabaseHelper.Initialize(this);
        bt_back = (Button) findViewById(R.id.bt_back);
        bt_export = (Button) findViewById(R.id.bt_export);
        email_addr = (EditText) findViewById(R.id.et_name);
        // Whole seconds since the epoch, with no extension: 1700000000123 ms gives
        // "leftover1700000000".
        file_name = "leftover" + System.currentTimeMillis()/1000;
        bt_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                begin_export();
            }
        });

        bt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Asked as soon as the screen opens; a denial only shows a toast, and begin_export checks
        // again before each export.
        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};
        if (!hasPermissions(getApplicationContext(), perms)) {
            ActivityCompat.requestPermissions(mActivity,perms, REQUEST);
        }
    }

    /**
     * After a grant the user has to tap export again, since onRequestPermissionsResult never
     * starts the export itself.
     */
    private void begin_export() {
        String[] perms = {"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE"};
        if (!hasPermissions(getApplicationContext(), perms)) {
            ActivityCompat.requestPermissions(mActivity,perms, REQUEST);
        }else{
            exportDB();
        }
    }

    private void exportDB() {
        //Check the storage path
        File exportDir = new File(mActivity.getExternalCacheDir(), "");

            // The result of mkdirs is not checked; if the directory still can't be made,
            // createNewFile or FileWriter throws and the catch below reports it.
            if (!exportDir.exists()) {
                exportDir.mkdirs();
            }
            try {

                File file = new File(exportDir, file_name);
                // createNewFile returns false when the file already exists, and FileWriter then
                // truncates it, so a repeat export overwrites the earlier one.
                file.createNewFile();
                CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
                ClientDatabaseHelper.GetInstance().getReadableDatabase();
                Cursor curCSV = ClientDatabaseHelper.GetInstance().getDataCursor();
                //Write the header line, then one line per record
                String arrStr1[] = {curCSV.getColumnName(0), curCSV.getColumnName(2), curCSV.getColumnName(9), curCSV.getColumnName(5), curCSV.getColumnName(1), curCSV.getColumnName(6), "If reflect in report"};
                // The header takes the names of cursor columns 0, 2, 9, 5, 1 and 6 in that order,
                // plus a fixed label; the row array below must keep the same order so each value
                // sits under its name.
                csvWrite.writeNext(arrStr1);
                while (curCSV.moveToNext()) {
                    // Column 7 becomes the last field: "t2" or an empty string is written as
                    // "true", and any other value is written as it is.
                    String if_report = curCSV.getString(7);
                    if (if_report.equals("t2") | if_report.equals("")) {
                        if_report = "true";
                    }
                    String arrStr[] = {curCSV.getString(0), curCSV.getString(2), curCSV.getString(9), curCSV.getString(5), curCSV.getString(1), curCSV.getString(6), if_report};
                    csvWrite.writeNext(arrStr);
                }
                // Closed before the file is shared, so all buffered text is on disk when the mail
                // app reads it.
                csvWrite.close();
                curCSV.close();
                // Another app can't read a file:// URI into this app's folder; the mail app reads
                // the file through the FileProvider, with the read grant given below.
                Uri uri = FileProvider.getUriForFile(mActivity, "com.sylalix.leftover.fileprovider", file);
                // ACTION_SENDTO with a mailto URI limits the chooser to mail apps; the typed text
                // is appended as is, so an empty field gives a mail with no recipient.
                Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email_addr.getText().toString()));
                email.putExtra(Intent.EXTRA_SUBJECT, "Your Leftover Database");
                email.putExtra(Intent.EXTRA_STREAM, uri);
                // FLAG_GRANT_READ_URI_PERMISSION covers the intent's data and clip data URIs, not
                // its extras, so the file URI is also placed in clip data for the grant to reach
                // it.
                email.setClipData(ClipData.newRawUri("", uri));
                email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(email, "Chooser Title"));
            } catch (Exception sqlEx) {
                Log.e("SQL2CSVActivity", sqlEx.getMessage(), sqlEx);
                helperFunctions.showToast(mActivity, "Export Fail", 2500);
            }
        }

    /**
     * Returns false at the first permission that is not granted; a null context or a null array
     * counts as all granted.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST) {
            // Only the first result is read; an empty result array, as when the request is
            // interrupted, also counts as a denial.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(),"The app was not allowed to read your storage.",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows a full-screen confirm popup naming exportDir; OK writes the CSV there and opens the
     * mail chooser, while cancel only closes the popup.
     */
    public void SavePopup(Activity activity, File exportDir){

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.delete_confirm_popup, null);
        final PopupWindow popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.Animation_popupWindow);
        final View rootView = findViewById(android.R.id.content);
        // Posted to the root view so the popup is shown after that view is attached to the window,
        // which showAtLocation needs.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
            }
        });

        TextView save = (TextView) view.findViewById(R.id.tv_save);
        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView msg = (TextView) view.findViewById(R.id.tv_new_category);
        msg.setText("Save your database to path: " + "\n" + exportDir.toString()+"?");
        save.setText("OK");

        /*dismiss popup when click cancel*/
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed before the export runs, so it is gone even when the export
                // fails.
                popupWindow.dismiss();

                try {
                    File file = new File(exportDir, file_name);
                    file.createNewFile();
                    CSVWriter csvWrite = new CSVWriter(new FileWriter(file));
                    ClientDatabaseHelper.GetInstance().getReadableDatabase();
                    Cursor curCSV = ClientDatabaseHelper.GetInstance().getDataCursor();
                    //Write the header line, then one line per record
                    String arrStr1[] = {curCSV.getColumnName(0), curCSV.getColumnName(2), curCSV.getColumnName(9), curCSV.getColumnName(5), curCSV.getColumnName(1), curCSV.getColumnName(6)};
                    // Same column order as exportDB but without the report column, so each row
                    // written in the loop has six fields.
                    csvWrite.writeNext(arrStr1);
                    while (curCSV.moveToNext()) {
                        String arrStr[] = {curCSV.getString(0), curCSV.getString(2), curCSV.getString(9), curCSV.getString(5), curCSV.getString(1), curCSV.getString(6)};
                        csvWrite.writeNext(arrStr);
                    }
                    csvWrite.close();
                    curCSV.close();
                    // Shared as a plain file URI with no read grant and no clip data, unlike in
                    // exportDB.
                    Uri uri = Uri.fromFile(file);
                    Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email_addr.getText().toString()));
                    email.putExtra(Intent.EXTRA_SUBJECT, "Your Leftover Database");
                    email.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(email, "Chooser Title"));
                } catch (Exception sqlEx) {
                    Log.e("SQL2CSVActivity", sqlEx.getMessage(), sqlEx);
                helperFunctions.showToast(mActivity, "Export Fail", 2500);
                }
            }
        });
    }
}
