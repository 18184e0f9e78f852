package com.ua.velvabex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ua.velvabex.model.balance.CurrencyInfo;
import com.ua.velvabex.model.category.Category;
import com.ua.velvabex.model.category.CategoryBalance;

public class DatabaseHelper extends SQLiteOpenHelper {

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
        if (oldVersion < 38) db.execSQL("ALTER TABLE GroupInfo ADD COLUMN isCollapsed integer not null DEFAULT 0;");
        if (oldVersion < 40) {
            db.execSQL("ALTER TABLE Category ADD COLUMN " + Category.KEY_IS_PINNED + " integer not null DEFAULT 0;");
            db.execSQL(CategoryBalance.CREATE_TABLE_QUERY);
        }
        if (oldVersion < 41) db.execSQL("create table Budget (_id integer primary key autoincrement, CategoryId integer, Budget real, type integer);");
    }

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
        String groupsQuery = "create table GroupInfo (_id integer primary key autoincrement, id integer, name text, hasAccounts integer, hasShowAccounts integer, isCollapsed integer);";
        db.execSQL(groupsQuery);
        String accountQuery = "create table AccountInfo (_id integer primary key autoincrement, id integer, name text, isDefault integer, display integer, includeInBalance integer, hasOpenCurrencires integer, isShowInGroup integer, groupInfoList_id integer);";
        db.execSQL(accountQuery);
        db.execSQL(CurrencyInfo.CREATE_TABLE_QUERY);
        String transactionQuery = "create table MyTransaction (_id integer primary key autoincrement, TransactionId integer, DateUnix integer, CategoryId integer, CategoryFullName text, Description text, isPlan integer, type integer, Total real, AccountId integer, CurrencyId integer, TransTotal real, TransAccountId integer, TransCurrencyId integer, GUID text, isDelete integer, isEdited integer, isNew integer);";
        db.execSQL(transactionQuery);
        db.execSQL("create table Budget (_id integer primary key autoincrement, CategoryId integer, Budget real, type integer);");
    }
}
