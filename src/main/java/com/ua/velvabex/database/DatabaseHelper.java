/*
 * Opens the app's SQLite database file and builds or migrates its schema through the
 * SQLiteOpenHelper callbacks. A fresh install runs create, which issues seven table-creation
 * statements, most taken from model classes and the Budget one written inline. An existing
 * database below the current version runs onUpgrade, whose additive steps are each gated on the
 * old version, so every step newer than the installed version runs in order and none repeats.
 */
package com.ua.velvabex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ua.velvabex.model.balance.AccountInfo;
import com.ua.velvabex.model.balance.CurrencyInfo;
import com.ua.velvabex.model.balance.GroupInfo;
import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.model.category.CategoryBalance;
import com.ua.velvabex.model.transaction.Transaction;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, so a new
     * schema change needs both a gated step there and a matching change in create.
     */
    private static final int DATABASE_VERSION = 41;
    private static final String DATABASE_NAME = "velvabex.db";


    private final String TAG = getClass().getName();


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        create(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each threshold covers a range: a database at version 37 runs all three steps, while one
        // at version 39 runs only the version-40 and version-41 steps.
        if (oldVersion < 38) db.execSQL("ALTER TABLE GroupInfo ADD COLUMN isCollapsed integer not null DEFAULT 0;");
        if (oldVersion < 40) {
            db.execSQL("ALTER TABLE Category ADD COLUMN " + Category.KEY_IS_PINNED + " integer not null DEFAULT 0;");
            db.execSQL(CategoryBalance.CREATE_TABLE_QUERY);
        }
        // Must match the Budget statement in create so that upgraded and freshly created databases
        // end up with the same table.
        if (oldVersion < 41) db.execSQL("create table Budget (_id integer primary key autoincrement, CategoryId integer, Budget real, type integer);");
    }

    /**
     * Each drop uses IF EXISTS, so this succeeds on a database that lacks any of these tables.
     */
    private void clear(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS Category");
        db.execSQL("DROP TABLE IF EXISTS CategoryBalance");
        db.execSQL("DROP TABLE IF EXISTS GroupInfo");
        db.execSQL("DROP TABLE IF EXISTS AccountInfo");
        db.execSQL("DROP TABLE IF EXISTS CurrencyInfo");
        db.execSQL("DROP TABLE IF EXISTS MyTransaction");
        db.execSQL("DROP TABLE IF EXISTS Budget");
    }

    private void create(SQLiteDatabase db) {
        db.execSQL(Category.CREATE_TABLE_QUERY);
        db.execSQL(CategoryBalance.CREATE_TABLE_QUERY);
        db.execSQL(GroupInfo.CREATE_TABLE_QUERY);
        db.execSQL(AccountInfo.CREATE_TABLE_QUERY);
        db.execSQL(CurrencyInfo.CREATE_TABLE_QUERY);
        db.execSQL(Transaction.CREATE_TABLE_QUERY);
        db.execSQL("create table Budget (_id integer primary key autoincrement, CategoryId integer, Budget real, type integer);");
    }
}
