/*
 * Owns the app's SQLite database through a single static instance that Initialize creates and
 * GetInstance returns. The database holds a Client table and a Fake table with identical columns.
 * getDataCursor chooses which of the two to read from three string preferences. Inserts, per-row
 * updates, deletes and the bulk rename, price and tag rewrites all target Client by Id. getAllData
 * copies the chosen table into parallel in-memory lists for callers to read.
 */
package com.sylalix.leftover;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Locale;

public class ClientDatabaseHelper extends SQLiteOpenHelper {

    private static final String DatabaseName = "ClientDatabase.db";
    /**
     * Column positions are 0 Id, 1 Category, 2 Date, 3 Location, 4 Brand, 5 Name, 6 Tag1, 7 Tag2,
     * 8 Tag3 and 9 Price, and every getString(n) call in this class depends on that order. Under
     * SQLite affinity rules, a declared type of string gives numeric affinity, so number-like text
     * such as a price can be stored as a number.
     */
    private static final String CreateClientTable = "CREATE TABLE Client (Id integer PRIMARY KEY AUTOINCREMENT, " + "Category string, " + "Date string, " +"Location string, " + "Brand string, " + " Name string, " + " Tag1 string, "+ "Tag2 string, "+ "Tag3 string ,"+ "Price string);";
    public static final String CreateFakeTable = "CREATE TABLE Fake (Id integer PRIMARY KEY AUTOINCREMENT, " + "Category string, " + "Date string, " +"Location string, " + "Brand string, " + " Name string, " + " Tag1 string, "+ "Tag2 string, "+ "Tag3 string ,"+ "Price string);";

    /**
     * Stays null until Initialize runs. Each later Initialize replaces it with a new helper bound
     * to the given context.
     */
    private static ClientDatabaseHelper Instance;
    private ClientDatabaseHelper(Context context) {
        // Schema version 1; raising it makes SQLite call onUpgrade, which drops both tables.
        super(context, DatabaseName, null, 1);
        mContext = context;
    }

    Context mContext;

    public static void Initialize(Context context) {
        Instance = new ClientDatabaseHelper(context);
    }

    /**
     * Parallel lists that getAllData fills, where index i of every list describes the same row.
     */
    ArrayList<Integer> id = new ArrayList<>();
    ArrayList<String> category = new ArrayList<>();
    ArrayList<String> date = new ArrayList<>();
    ArrayList<String> location = new ArrayList<>();
    ArrayList<String> brand = new ArrayList<>();
    ArrayList<String> name = new ArrayList<>();
    ArrayList<String> tag1 = new ArrayList<>();
    ArrayList<String> tag2 = new ArrayList<>();
    ArrayList<String> tag3 = new ArrayList<>();
    ArrayList<String> price = new ArrayList<>();

    /**
     * insertOrThrow returns the new row Id and throws SQLException on failure rather than
     * returning -1. It always writes to Client.
     */
    public long insertData(String _category, String _date, String _location, String _brand, String _name, String _tag1,String _tag2,String _tag3, String _price) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("Category", _category);
        contentValues.put("Date", _date);
        contentValues.put("Location", _location);
        contentValues.put("Brand", _brand);
        contentValues.put("Name", _name);
        contentValues.put("Tag1", _tag1);
        contentValues.put("Tag2", _tag2);
        contentValues.put("Tag3", _tag3);
        contentValues.put("Price", _price);
        return db.insertOrThrow("Client", null, contentValues);
    }

    // Reads from the Fake table when privacy, upgrade and lock are all enabled
    public Cursor getDataCursor(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Makes sure the Fake table exists on databases where onCreate did not create it, before
        // the query below may read from it.
        db.execSQL("CREATE TABLE IF NOT EXISTS Fake (Id integer PRIMARY KEY AUTOINCREMENT, Category string, Date string, Location string, Brand string,  Name string,  Tag1 string, Tag2 string, Tag3 string ,Price string);");
        SharedPreferences myPreferences
                = PreferenceManager.getDefaultSharedPreferences(mContext);
        // The preferences are stored as the strings "true" and "false", and a missing key counts
        // as false.
        boolean statusPrivacy = myPreferences.getString("Privacy", "false").equals("true");
        boolean statusUpgrade = myPreferences.getString("Upgrade", "false").equals("true");
        boolean statusLock = myPreferences.getString("Lock", "false").equals("true");
        // The Fake table is read only when all three flags are "true"; otherwise Client is read.
        // The caller must close the returned cursor.
        if (statusUpgrade==true && statusPrivacy==true && statusLock==true) {
            return db.rawQuery("select * from Fake", null);
        }else{
            return db.rawQuery("select * from Client", null);
        }
    }

    public void getAllData(){
        // Clearing first stops repeated calls from appending duplicate rows.
        id.clear();
        category.clear();
        date.clear();
        location.clear();
        brand.clear();
        name.clear();
        tag1.clear();
        tag2.clear();
        tag3.clear();
        price.clear();

        // Reads through the singleton rather than this, but fills this object's lists.
        Cursor data = ClientDatabaseHelper.GetInstance().getDataCursor();
        while(data.moveToNext()){
            id.add(data.getInt(0));
            category.add(data.getString(1));
            date.add(data.getString(2));
            location.add(data.getString(3));
            brand.add(data.getString(4));
            name.add(data.getString(5));
            tag1.add(data.getString(6));
            tag2.add(data.getString(7));
            tag3.add(data.getString(8));
            price.add(data.getString(9));
        }
        data.close();
    }

    /**
     * Every row is rewritten, not only matching ones. A null tag makes equals throw. Like the
     * other bulk updates below, it reads Client, the table it writes by Id, whichever table
     * getDataCursor shows.
     */
    public void deleteTag(String tagName_old) {
        Cursor data = this.getWritableDatabase().rawQuery("select * from Client", null);
        while(data.moveToNext()) {
            String oldTag1 = data.getString(6);
            String oldTag2 = data.getString(7);
            String oldTag3 = data.getString(8);

            if(oldTag1.equals(tagName_old)){
                oldTag1 = "";
            }
            if(oldTag2.equals(tagName_old)){
                oldTag2 = "";
            }
            if(oldTag3.equals(tagName_old)){
                oldTag3 = "";
            }

            updateData(data.getInt(0), data.getString(1), data.getString(2), data.getString(3), data.getString(4),data.getString(5), oldTag1, oldTag2, oldTag3, data.getString(9));

        }
        data.close();
    }

    /**
     * Applies the same full rewrite as deleteTag. For example, tags a, b, a renamed from a to c
     * become c, b, c.
     */
    public void updateTag(String tagName_old, String tagName_new) {
        Cursor data = this.getWritableDatabase().rawQuery("select * from Client", null);
        while(data.moveToNext()) {
            String oldTag1 = data.getString(6);
            String oldTag2 = data.getString(7);
            String oldTag3 = data.getString(8);

            if(oldTag1.equals(tagName_old)){
                oldTag1 = tagName_new;
            }
            if(oldTag2.equals(tagName_old)){
                oldTag2 = tagName_new;
            }
            if(oldTag3.equals(tagName_old)){
                oldTag3 = tagName_new;
            }

                updateData(data.getInt(0), data.getString(1), data.getString(2), data.getString(3), data.getString(4),data.getString(5), oldTag1, oldTag2, oldTag3, data.getString(9));
        }
        data.close();
    }

    /**
     * Rows whose category matches are moved to "Uncategorized", and all other rows are written
     * back unchanged.
     */
    public void deleteCategory(String categoryName_old){
        Cursor data = this.getWritableDatabase().rawQuery("select * from Client", null);
        while(data.moveToNext()) {
            String oldCategory_delete = data.getString(1);
            if(oldCategory_delete.equals(categoryName_old)){
                oldCategory_delete="Uncategorized";
            }
            updateData(data.getInt(0), oldCategory_delete, data.getString(2), data.getString(3), data.getString(4),data.getString(5), data.getString(6), data.getString(7), data.getString(8), data.getString(9));
        }
        data.close();
    }

    public void UpdateCategory(String categoryName_old, String categoryName_new){
        Cursor data = this.getWritableDatabase().rawQuery("select * from Client", null);
        while(data.moveToNext()) {
            String oldCategory = data.getString(1);
            if(oldCategory.equals(categoryName_old)){
                oldCategory=categoryName_new;
            }
            updateData(data.getInt(0), oldCategory, data.getString(2), data.getString(3), data.getString(4),data.getString(5), data.getString(6), data.getString(7), data.getString(8), data.getString(9));
        }
        data.close();
    }

    /**
     * Multiplies every Client price by rate. For example, "10" with rate 1.5 becomes 15.0 and is
     * stored as "15.00".
     */
    public void UpdatePrice(Double rate){
        Cursor data = this.getWritableDatabase().rawQuery("select * from Client", null);
        while(data.moveToNext()) {
            // A null price makes Double.valueOf throw NullPointerException, and non-numeric text
            // throws NumberFormatException, which stops the loop partway through.
            Double convertedPrice = Double.valueOf(data.getString(9))*rate;
            // Locale.US fixes the decimal point as a dot, so Double.valueOf can parse the stored
            // value on the next conversion.
            String newPrice = String.format(Locale.US, "%.2f", convertedPrice);
            updateData(data.getInt(0), data.getString(1), data.getString(2), data.getString(3), data.getString(4),data.getString(5), data.getString(6), data.getString(7), data.getString(8), newPrice);
        }
        data.close();
    }

    /**
     * Returns null until Initialize has been called.
     */
    public static ClientDatabaseHelper GetInstance()
    {
        return Instance;
    }

    /**
     * Overwrites all nine data columns of one Client row. An Id that matches no row changes
     * nothing, and the affected-row count from update is not returned.
     */
    public void updateData(Integer id, String category, String date, String location, String brand, String name, String tag1, String tag2, String tag3, String price) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put("Category", category);
        contentValues.put("Date", date);
        contentValues.put("Location", location);
        contentValues.put("Brand", brand);
        contentValues.put("Name", name);
        contentValues.put("Price", price);
        contentValues.put("Tag1", tag1);
        contentValues.put("Tag2", tag2);
        contentValues.put("Tag3", tag3);
        db.update("Client", contentValues, "Id = ?", new String[] {id+""});
    }

    /**
     * Reads Tag2 from column 7 and returns false only when it is exactly "false"; any other value,
     * including an empty string, gives true.
     */
    public boolean ifReflect(Integer id){
        String _tag2 = "";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Client WHERE Id = "+id, null);
        if(cursor != null){
            cursor.moveToFirst();
            _tag2 = cursor.getString(7);
        }
        if(_tag2.equals("false")){
            System.out.println("ifReflect  "+cursor.getString(5)+"TAG: "+cursor.getString(7));
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * Reads the Brand column, the same column updateRational writes. It returns false only for the
     * exact string "false", and a null value gives true.
     */
    public boolean ifRational(Integer id){
        String _rational = "";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Client WHERE Id = "+id, null);
        if(cursor != null){
            cursor.moveToFirst();
            _rational = cursor.getString(4);
        }
        if(_rational != null && _rational.equals("false")){
            System.out.println("ifRational  "+cursor.getString(5)+"TAG: "+_rational);
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    public void updateLike(Integer id, String tag3) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Writes only Tag3, the column this flag lives in, and leaves the other columns as they
        // are.
        db.execSQL("UPDATE Client SET Tag3=? WHERE Id=?", new Object[] {tag3, id});
    }

    public void updateDate(Integer id, String date) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("UPDATE Client SET Date=? WHERE Id=?", new Object[] {date, id});
    }

    public void updateRational(Integer id, String rational) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Stores the value in the Brand column, which ifRational reads back.
        db.execSQL("UPDATE Client SET Brand=? WHERE Id=?", new Object[] {rational, id});
    }

    public void deleteData(Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes from Client only, even when getDataCursor is reading Fake.
        db.delete("Client", "Id = ?", new String[] {id+""});
    }

    private void closeDb() {
        SQLiteDatabase db = getWritableDatabase();
        db.close();
    }

    @Override
    protected void finalize() throws Throwable {
        // Closes the helper and its open database when the object is finalized.
        close();
        super.finalize();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created, and builds both tables from the same
        // column list.
        db.execSQL(CreateClientTable);
        db.execSQL(CreateFakeTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every stored row in both tables is lost on an upgrade before the tables are recreated.
        db.execSQL("DROP TABLE IF EXISTS Client");
        db.execSQL("DROP TABLE IF EXISTS Fake");
        onCreate(db);
    }

    public void removeAll() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Empties Client but leaves Fake untouched. Because Id is AUTOINCREMENT, later inserts do
        // not reuse the deleted Ids.
        db.delete("Client", null, null);
    }

}
