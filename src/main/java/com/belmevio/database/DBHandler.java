/*
 * Keeps six local SQLite tables: branches, banks, cashier employees, driver employees, and two
 * tables holding saved chalan detail strings (driver and collection). Each public method opens the
 * database through the helper, runs one insert, query, update or delete, and returns a plain list,
 * count or flag. Readers map cursor columns by position (0 = id, 1 = name or details, 2 = mobile
 * or department), so column order in onCreate must stay in step with them. Schema version 1;
 * onUpgrade drops all six tables and recreates them, so stored rows are lost whenever the version
 * is raised.
 */
package com.belmevio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.belmevio.models.BranchData;
import com.belmevio.models.Employee;

import java.util.ArrayList;
import java.util.List;

public class DBHandler extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which drops and recreates every table.
     */
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "samplePoultry";

    // table name
    private static final String TABLE_BRANCH_LIST = "branch_list";
    /**
     * The two saved chalan tables store each record as one opaque text column next to an
     * auto-assigned key.
     */
    private static final String TABLE_SAVE_CHALAN = "save_chalan";
    private static final String TABLE_BANK_LIST = "bank_list";
    private static final String TABLE_SAVE_COLLECTION = "save_collection";
    /**
     * Cashier and driver employee tables share the same three columns but are kept apart.
     */
    private static final String TABLE_EMPLOYEE_CASHIER_LIST = "cashier_employee_list";
    private static final String TABLE_EMPLOYEE_DRIVER_LIST = "driver_employee_list";

    // Table column names
    private static final String KEY_BRANCH_ID = "BranchId";
    private static final String KEY_BRANCH_NAME = "BranchName";
    private static final String KEY_BRANCH_MOBILE = "Mobile1";
    private static final String KEY_SAVE_CHALAN_ID = "SaveChalanId";
    private static final String KEY_SAVE_COLLECTION_CHALAN_ID = "SaveCollectionChalanId";
    private static final String KEY_CHALAN_DETAILS = "ChalanDetails";
    private static final String KEY_COLLECTION_CHALAN_DETAILS = "CollectionChalanDetails";
    private static final String KEY_BANK_NAME = "BankName";
    private static final String KEY_EMPLOYEE_ID = "EmployeeId";
    private static final String KEY_EMPLOYEE_NAME = "EmployeeName";
    private static final String KEY_EMPLOYEE_DEPARTMENT = "Department";


    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // An INTEGER PRIMARY KEY column is SQLite's rowid alias, so inserting an explicit id that
        // already exists fails instead of adding a second row.
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_BRANCH_LIST + "(" + KEY_BRANCH_ID + " INTEGER PRIMARY KEY," + KEY_BRANCH_NAME + " TEXT," + KEY_BRANCH_MOBILE + " TEXT" + ")";
        db.execSQL(CREATE_CONTACTS_TABLE);
        // saveChalan supplies only the details, so SQLite assigns SaveChalanId itself.
        String CREATE_SAVE_CHALAN_TABLE = "CREATE TABLE " + TABLE_SAVE_CHALAN + "(" + KEY_SAVE_CHALAN_ID + " INTEGER PRIMARY KEY," + KEY_CHALAN_DETAILS + " TEXT" + ")";
        db.execSQL(CREATE_SAVE_CHALAN_TABLE);

        // bank_list reuses the BranchId column name as its key; addBank gives no id, so the key is
        // auto-assigned.
        String CREATE_BANK_LIST_TABLE = "CREATE TABLE " + TABLE_BANK_LIST + "(" + KEY_BRANCH_ID + " INTEGER PRIMARY KEY," + KEY_BANK_NAME + " TEXT" + ")";
        db.execSQL(CREATE_BANK_LIST_TABLE);
        String CREATE_SAVE_COLLECTION_TABLE = "CREATE TABLE " + TABLE_SAVE_COLLECTION + "(" + KEY_SAVE_COLLECTION_CHALAN_ID + " INTEGER PRIMARY KEY," + KEY_COLLECTION_CHALAN_DETAILS + " TEXT" + ")";
        db.execSQL(CREATE_SAVE_COLLECTION_TABLE);

        // Department is an INTEGER column; readers get it back through getString and
        // Integer.parseInt.
        String CREATE_CASHIER_EMPLOYEE_LIST_TABLE = "CREATE TABLE " + TABLE_EMPLOYEE_CASHIER_LIST + "(" + KEY_EMPLOYEE_ID + " INTEGER PRIMARY KEY," + KEY_EMPLOYEE_NAME + " TEXT," + KEY_EMPLOYEE_DEPARTMENT + " INTEGER" + ")";
        db.execSQL(CREATE_CASHIER_EMPLOYEE_LIST_TABLE);
        String CREATE_DRIVER_EMPLOYEE_LIST_TABLE = "CREATE TABLE " + TABLE_EMPLOYEE_DRIVER_LIST + "(" + KEY_EMPLOYEE_ID + " INTEGER PRIMARY KEY," + KEY_EMPLOYEE_NAME + " TEXT," + KEY_EMPLOYEE_DEPARTMENT + " INTEGER" + ")";
        db.execSQL(CREATE_DRIVER_EMPLOYEE_LIST_TABLE);

    }


    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BRANCH_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SAVE_CHALAN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BANK_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SAVE_COLLECTION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMPLOYEE_CASHIER_LIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EMPLOYEE_DRIVER_LIST);

        // Create tables again
        onCreate(db);
    }

    /**
     * All CRUD Operations
     */
    // Adding new branch in branch list
    public void addBranch(BranchData branchData) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The branch id is written explicitly; if it already exists, SQLiteDatabase.insert returns
        // -1 (ignored here) and the old row stays unchanged.
        values.put(KEY_BRANCH_ID, branchData.getBranchId());
        values.put(KEY_BRANCH_NAME, branchData.getBranchName());
        values.put(KEY_BRANCH_MOBILE, branchData.getMobile1());
        // Inserting Row
        db.insert(TABLE_BRANCH_LIST, null, values);
        db.close(); // Closing database connection
    }

    // Getting single branch in branch list
    public BranchData getBranchData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_BRANCH_LIST, new String[]{KEY_BRANCH_ID,
                        KEY_BRANCH_NAME, KEY_BRANCH_MOBILE}, KEY_BRANCH_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        // Expects a row with this id; with none, moveToFirst leaves no current row and reading
        // column 0 throws.
        BranchData branchData = new BranchData(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1), cursor.getString(2));
        cursor.close();
        // return branch
        return branchData;
    }

    // Getting All branch Data in branch list
    public List<BranchData> getAllBranchDatas() {
        List<BranchData> branchDataList = new ArrayList<BranchData>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_BRANCH_LIST;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                BranchData branchData = new BranchData();
                branchData.setBranchId(Integer.parseInt(cursor.getString(0)));
                branchData.setBranchName(cursor.getString(1));
                branchData.setMobile1(cursor.getString(2));
                // Adding branch to list
                branchDataList.add(branchData);
            } while (cursor.moveToNext());
        }
        //  return branch list
        cursor.close();
        return branchDataList;
    }

    /**
     * Returns "" when no row matches; the id is bound as a string parameter rather than joined
     * into the SQL.
     */
    public String getBranchNameByBranchId(String branchId){
        String branchName = "";
        String selectQuery = "SELECT * FROM " + TABLE_BRANCH_LIST + " WHERE " + KEY_BRANCH_ID + " =?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{branchId});

        // the last matching row gives the name
        if (cursor.moveToFirst()) {
            do {

               branchName =   cursor.getString(1);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return  branchName;
    }

    // Getting branch Data Count branch list
    public int getBranchDatasCount() {
        // Counts by loading every row into a cursor and reading getCount, unlike
        // getDriverChalanCount, which asks SQLite for the count directly.
        String countQuery = "SELECT  * FROM " + TABLE_BRANCH_LIST;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

    // Updating single branch in branch list
    public int updateBranch(BranchData branchData) {
        // Only name and mobile change; the id is the match key, so the result is 1 when the id
        // exists and 0 when it does not.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_BRANCH_NAME, branchData.getBranchName());
        values.put(KEY_BRANCH_MOBILE, branchData.getMobile1());

        // updating row
        return db.update(TABLE_BRANCH_LIST, values, KEY_BRANCH_ID + " = ?",
                new String[]{String.valueOf(branchData.getBranchId())});
    }

    // Deleting single branch in branch list
    public void deleteBranchData(BranchData branchData) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the id of the given object is used; its other fields are ignored.
        db.delete(TABLE_BRANCH_LIST, KEY_BRANCH_ID + " = ?",
                new String[]{String.valueOf(branchData.getBranchId())});
        db.close();
    }

    //  delete entire table
    public void deleteBranchTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes all rows but keeps the table, so later inserts need no schema work.
        db.execSQL("delete from " + TABLE_BRANCH_LIST);
        db.close();
    }

    //check if a branch is exist in branch list
    public boolean isBranchExistInDB(String branchId) {
        // The result depends only on whether the cursor has a first row; the loop feeds the debug
        // log and never changes the flag.
        boolean isBranchExist = true;
        String selectQuery = "SELECT * FROM " + TABLE_BRANCH_LIST + " WHERE " + KEY_BRANCH_ID + " =?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{branchId});
        if (cursor.moveToFirst()) {
            int count = 0;
            while (cursor.moveToNext()) {
                count++;
            }
            Log.d("TAG",
                    String.format("%d records found", count));
        } else {
            // No records in the database
            isBranchExist = false;
        }
        cursor.close();
        db.close();
        return isBranchExist;
    }



    // Adding save chalan in save chalan
    public void saveChalan(String d) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Any string is accepted as-is; each call adds a new row even when the same text is
        // already stored.
        values.put(KEY_CHALAN_DETAILS, d);
        // Inserting Row
        db.insert(TABLE_SAVE_CHALAN, null, values);
        db.close(); // Closing database connection
    }

    // Getting All savechalan in save chalan
    public List<String> getAllSavedChallans() {
        List<String> savedDriverChallanData = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_SAVE_CHALAN;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Adding chalan details to list
                savedDriverChallanData.add(cursor.getString(1)) ;
            } while (cursor.moveToNext());
        }
        //  return chalan list
        cursor.close();
        return savedDriverChallanData;
    }

    // Getting driver save chalan count
    public long getDriverChalanCount() {
        SQLiteDatabase db = this.getReadableDatabase();
        // queryNumEntries runs a COUNT query, so rows are not loaded into a cursor.
        long count = DatabaseUtils.queryNumEntries(db, TABLE_SAVE_CHALAN);
        db.close();
        return count;
    }

    //  delete entire table
    public void deleteChalan() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Clears every saved driver chalan; the table itself remains.
        db.execSQL("delete from " + TABLE_SAVE_CHALAN);
    }

    // Adding save collection chalan in save collection
    public void saveCollectionChalan(String d) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Same scheme as saveChalan but in save_collection, so the two chalan kinds never mix.
        values.put(KEY_COLLECTION_CHALAN_DETAILS, d);
        // Inserting Row
        db.insert(TABLE_SAVE_COLLECTION, null, values);
        db.close(); // Closing database connection
    }

    // Getting All rows in save collection
    public List<String> getAllSavedCollectionChallans() {
        List<String> savedCollectionChallan = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_SAVE_COLLECTION;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Adding collection chalan details to list
                savedCollectionChallan.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        //  return collection chalan list
        cursor.close();
        return savedCollectionChallan;
    }

    //  delete table
    public void deleteCollectionData() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Empties save_collection only; save_chalan is untouched.
        db.execSQL("delete from " + TABLE_SAVE_COLLECTION);
    }


    //  Adding bank in bank_list
    public void addBank(String d) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Bank names are not unique in the schema, so callers that want no duplicates must check
        // isBankNameExistInDB first.
        values.put(KEY_BANK_NAME, d);
        // Inserting Row
        db.insert(TABLE_BANK_LIST, null, values);
        db.close(); // Closing database connection
    }

    //  Getting All bank in bank_list
    public List<String> getAllBanks() {
        List<String> bankList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_BANK_LIST;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Returns names only; the auto-assigned keys are not exposed.
                bankList.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        //  return bank list
        cursor.close();
        return bankList;
    }

    //check if bankName exist in  bank_list
    public boolean isBankNameExistInDB(String bankName) {
        boolean isBankNameExist = true;
        // Matching uses SQL "=", which with SQLite's default BINARY collation is exact and
        // case-sensitive, so "Axis" and "axis" count as different banks.
        String selectQuery = "SELECT * FROM " + TABLE_BANK_LIST + " WHERE " + KEY_BANK_NAME + " =?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{bankName});
        if (cursor.moveToFirst()) {
            int count = 0;
            while (cursor.moveToNext()) {
                count++;
            }
            Log.d("TAG",
                    String.format("%d records found", count));
        } else {
            // No records in the database
            isBankNameExist = false;
        }
        cursor.close();
        db.close();
        return isBankNameExist;
    }

    //  Adding cashier employee in cashier_employee_list
    public void addCashierEmployee(Employee d) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // The employee's user id becomes the primary key, so adding the same id twice leaves the
        // first row in place.
        values.put(KEY_EMPLOYEE_ID, d.getUserId());
        values.put(KEY_EMPLOYEE_NAME, d.getName());
        values.put(KEY_EMPLOYEE_DEPARTMENT, d.getDepartment());
        // Inserting Row
        db.insert(TABLE_EMPLOYEE_CASHIER_LIST, null, values);
        db.close(); // Closing database connection
    }

    //  Getting All rows in cashier_employee_list
    public List<Employee> getAllCashierEmployees() {
        List<Employee> cashierEmployeeList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_EMPLOYEE_CASHIER_LIST;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Employee cashierEmployee = new Employee();
                // Id and department are read as strings and parsed back to int, matching their
                // INTEGER columns.
                cashierEmployee.setUserId(Integer.parseInt(cursor.getString(0)));
                cashierEmployee.setName(cursor.getString(1));
                cashierEmployee.setDepartment(Integer.parseInt(cursor.getString(2)));
                // Adding employee to list
                cashierEmployeeList.add(cashierEmployee);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return cashierEmployeeList;
    }

    //check if a cashier employee is exist in  cashier_employee_list
    public boolean isCashierEmployeeExistInDB(String employeeId) {
        // Looks the id up as a bound string; true only if at least one cashier row has it.
        boolean isCashierEmployeeExist = true;
        String selectQuery = "SELECT * FROM " + TABLE_EMPLOYEE_CASHIER_LIST + " WHERE " + KEY_EMPLOYEE_ID + " =?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{employeeId});
        if (cursor.moveToFirst()) {
            int count = 0;
            while (cursor.moveToNext()) {
                count++;
            }
            Log.d("TAG",
                    String.format("%d records found", count));
        } else {
            // No records in the database
            isCashierEmployeeExist = false;
        }
        cursor.close();
        db.close();
        return isCashierEmployeeExist;
    }

    //  Adding driver employee in driver_employee_list
    public void addDriverEmployee(Employee d) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // Same layout as addCashierEmployee, but rows go to the driver table, so one id may exist
        // in both tables.
        values.put(KEY_EMPLOYEE_ID, d.getUserId());
        values.put(KEY_EMPLOYEE_NAME, d.getName());
        values.put(KEY_EMPLOYEE_DEPARTMENT, d.getDepartment());
        // Inserting Row
        db.insert(TABLE_EMPLOYEE_DRIVER_LIST, null, values);
        db.close(); // Closing database connection
    }

    //  Getting All rows in driver_employee_list
    public List<Employee>  getAllDriverEmployees() {
        List<Employee> driverEmployeeList = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_EMPLOYEE_DRIVER_LIST;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Employee driverEmployee = new Employee();
                // Columns are read by position, so this depends on the id, name and department
                // order set in onCreate.
                driverEmployee.setUserId(Integer.parseInt(cursor.getString(0)));
                driverEmployee.setName(cursor.getString(1));
                driverEmployee.setDepartment(Integer.parseInt(cursor.getString(2)));
                // Adding employee to list
                driverEmployeeList.add(driverEmployee);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return driverEmployeeList;
    }

    //check if a driver employee is exist in  driver_employee_list
    public boolean isDriverEmployeeExistInDB(String employeeId) {
        // Same check as isCashierEmployeeExistInDB, run against driver_employee_list.
        boolean isDriverEmployeeExist = true;
        String selectQuery = "SELECT * FROM " + TABLE_EMPLOYEE_DRIVER_LIST + " WHERE " + KEY_EMPLOYEE_ID + " =?";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{employeeId});
        if (cursor.moveToFirst()) {
            int count = 0;
            while (cursor.moveToNext()) {
                count++;
            }
            Log.d("TAG",
                    String.format("%d records found", count));
        } else {
            // No records in the database
            isDriverEmployeeExist = false;
        }
        cursor.close();
        db.close();
        return isDriverEmployeeExist;
    }
}
