/*
 * Models one financial transaction in three forms: the JSON arrays that read parses from a Gson
 * stream, rows of the MyTransaction SQLite table written through getContentValues and loaded by
 * init(Cursor), and Java-serialized objects. The date is kept in seconds and handed out in
 * milliseconds. The isDelete, isEdited and isNew flags exist only in the local row; neither the
 * JSON parser nor the copy constructor sets them. compareTo orders transactions by TransTotal,
 * largest first.
 */
package com.ua.velvabex.model.transaction;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.Html;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ua.velvabex.model.Datable;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class Transaction implements Datable, Serializable, Comparable<Transaction> {
	/**
	 * Changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 3911827637180995514L;

	/**
	 * Integer codes stored in the type field and the type column; JSON without a type yields NONE
	 * (0).
	 */
	public static class TransactionType {

		public static final int NONE = 0;
		public static final int EXPENSE = 1;
		public static final int TRANSFER = 2;
		public static final int INCOME = 3;
	}

	public static final String KEY_TRANSACTION_ID = "TransactionId";
	public static final String KEY_DATE_UNIX = "DateUnix";
	public static final String KEY_CATEGORY_ID = "CategoryId";
	public static final String KEY_CATEGORY_FULL_NAME = "CategoryFullName";
	public static final String KEY_DESCRIPTION = "Description";
	public static final String KEY_IS_PLAN = "isPlan";
	public static final String KEY_TYPE = "type";
	public static final String KEY_TOTAL = "Total";
	public static final String KEY_ACCOUNT_ID = "AccountId";
	public static final String KEY_CURRENCY_ID = "CurrencyId";
	public static final String KEY_TRANS_TOTAL = "TransTotal";
	public static final String KEY_TRANS_ACCOUNT_ID = "TransAccountId";
	public static final String KEY_TRANS_CURRENCY_ID = "TransCurrencyId";
	public static final String KEY_GUID = "GUID";

	/**
	 * Local state flags that are written to and read from the database but never taken from the
	 * JSON parsed by read.
	 */
	public static final String KEY_IS_DELETE = "isDelete";
	public static final String KEY_IS_EDITED = "isEdited";
	public static final String KEY_IS_NEW = "isNew";

	public static final String DATE_FORMAT_FOR_SAVE = "yyyy-MM-dd";
	private long TransactionId;
	/**
	 * Held in seconds: getDateUnix multiplies by 1000 and setDateUnix divides by 1000.
	 */
	private long DateUnix;
	private long CategoryId;
	private String CategoryFullName;
	private String Description;
	private boolean isPlan;
	private int type;
	private double Total;
	private long AccountId;
	private long CurrrencyId;
	private double TransTotal;
	private long TransAccountId;
	private long TransCurrencyId;

	private boolean isDelete;
	private boolean isEdited;
	private boolean isNew;

	private String GUID;

	public Transaction(long transactionId, long dateUnix, long categoryId, String categoryFullName, String description,
					   boolean isPlan, int type, double total, long accountId, long currrencyId, double transTotal,
					   long transAccountId, long transCurrencyId, String guid) {
		TransactionId = transactionId;
		DateUnix = dateUnix;
		CategoryId = categoryId;
		CategoryFullName = categoryFullName;
		Description = description;
		this.isPlan = isPlan;
		this.type = type;
		Total = total;
		AccountId = accountId;
		CurrrencyId = currrencyId;
		TransTotal = transTotal;
		TransAccountId = transAccountId;
		TransCurrencyId = transCurrencyId;
		GUID = guid;
	}

	/**
	 * Copies every field except isDelete, isEdited and isNew, which start false in the copy.
	 */
	public Transaction(Transaction trans) {
		TransactionId = trans.TransactionId;
		DateUnix = trans.DateUnix;
		CategoryId = trans.CategoryId;
		CategoryFullName = trans.CategoryFullName;
		Description = trans.Description;
		isPlan = trans.isPlan;
		type = trans.type;
		Total = trans.Total;
		AccountId = trans.AccountId;
		CurrrencyId = trans.CurrrencyId;
		TransTotal = trans.TransTotal;
		TransAccountId = trans.TransAccountId;
		TransCurrencyId = trans.TransCurrencyId;
		GUID = trans.GUID;
	}

	/**
	 * The cursor must already sit on a row that has every column of CREATE_TABLE_QUERY.
	 */
	public Transaction(Cursor cursor) {
		init(cursor);
	}

	/**
	 * Leaves every field at its Java default until the setters fill it in.
	 */
	public Transaction() {
	}

	public long getTransactionId() {
		return TransactionId;
	}

	public Date getDate() {
		return new Date(getDateUnix());
	}

	/**
	 * Converts the stored seconds to milliseconds, for example 86400 becomes 86400000; getDate
	 * builds on this value.
	 */
	public long getDateUnix() {
		return DateUnix * 1000;
	}

	public long getCategoryId() {
		return CategoryId;
	}

	public String getCategoryFullName() {
		return CategoryFullName;
	}

	public String getDescription() {
		return Description;
	}

	public boolean isPlan() {
		return isPlan;
	}

    public boolean isNew() {
        return isNew;
    }

	public int getType() {
		return type;
	}

	public double getTotal() {
		return Total;
	}

	/**
	 * Returns the same Description field as getDescription; setComments writes it.
	 */
	public String getComments() {
		return Description;
	}

    public long getAccountId() {
        return AccountId;
    }

	public long getCurrencyId() {
		return CurrrencyId;
	}

	public double getTransTotal() {
		return TransTotal;
	}

	public long getTransAccountId() {
		return TransAccountId;
	}

	public long getTransCurrencyId() {
		return TransCurrencyId;
	}

	public String getGUID() {
		return GUID;
	}

	public static final String TABLE_NAME = "MyTransaction";

	/**
	 * The column names reuse the KEY_ constants, so getContentValues and init match this schema.
	 * _ID is the database's own autoincrement key and is separate from TransactionId.
	 */
	public static final String CREATE_TABLE_QUERY = "create table " + TABLE_NAME + " ("
			+ BaseColumns._ID + " integer primary key autoincrement, "
			+ KEY_TRANSACTION_ID + " integer, "
			+ KEY_DATE_UNIX + " integer, "
			+ KEY_CATEGORY_ID + " integer, "
			+ KEY_CATEGORY_FULL_NAME + " text, "
			+ KEY_DESCRIPTION + " text, "
			+ KEY_IS_PLAN + " integer, "
			+ KEY_TYPE + " integer, "
			+ KEY_TOTAL + " real, "
			+ KEY_ACCOUNT_ID + " integer, "
			+ KEY_CURRENCY_ID + " integer, "
			+ KEY_TRANS_TOTAL + " real, "
			+ KEY_TRANS_ACCOUNT_ID + " integer, "
			+ KEY_TRANS_CURRENCY_ID + " integer, "
			+ KEY_GUID + " text, "
			+ KEY_IS_DELETE + " integer, "
			+ KEY_IS_EDITED + " integer, "
			+ KEY_IS_NEW + " integer);";

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(KEY_TRANSACTION_ID, TransactionId);
		values.put(KEY_DATE_UNIX, DateUnix);
		values.put(KEY_CATEGORY_ID, CategoryId);
		values.put(KEY_CATEGORY_FULL_NAME, CategoryFullName);
		values.put(KEY_DESCRIPTION, Description);
		values.put(KEY_IS_PLAN, isPlan);
		values.put(KEY_TYPE, type);
		values.put(KEY_TOTAL, Total);
		values.put(KEY_ACCOUNT_ID, AccountId);
		values.put(KEY_CURRENCY_ID, CurrrencyId);
		values.put(KEY_TRANS_TOTAL, TransTotal);
		values.put(KEY_TRANS_ACCOUNT_ID, TransAccountId);
		values.put(KEY_TRANS_CURRENCY_ID, TransCurrencyId);
		values.put(KEY_GUID, GUID);
		values.put(KEY_IS_DELETE, isDelete);
		values.put(KEY_IS_EDITED, isEdited);
		values.put(KEY_IS_NEW, isNew);
		return values;
	}

	@Override
	public void init(Cursor cursor) {
		// getColumnIndex looks each column up by name, so every KEY_ column must be in the
		// cursor's projection.
		TransactionId = cursor.getLong(cursor.getColumnIndex(KEY_TRANSACTION_ID));
		DateUnix = cursor.getLong(cursor.getColumnIndex(KEY_DATE_UNIX));
		CategoryId = cursor.getLong(cursor.getColumnIndex(KEY_CATEGORY_ID));
		CategoryFullName = cursor.getString(cursor.getColumnIndex(KEY_CATEGORY_FULL_NAME));
		Description = cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION));
		isPlan = cursor.getInt(cursor.getColumnIndex(KEY_IS_PLAN)) != 0;
		type = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));
		Total = cursor.getDouble(cursor.getColumnIndex(KEY_TOTAL));
		AccountId = cursor.getLong(cursor.getColumnIndex(KEY_ACCOUNT_ID));
		CurrrencyId = cursor.getLong(cursor.getColumnIndex(KEY_CURRENCY_ID));
		TransTotal = cursor.getDouble(cursor.getColumnIndex(KEY_TRANS_TOTAL));
		TransAccountId = cursor.getLong(cursor.getColumnIndex(KEY_TRANS_ACCOUNT_ID));
		TransCurrencyId = cursor.getLong(cursor.getColumnIndex(KEY_TRANS_CURRENCY_ID));
		GUID = cursor.getString(cursor.getColumnIndex(KEY_GUID));
		isDelete = cursor.getInt(cursor.getColumnIndex(KEY_IS_DELETE)) != 0;
		isEdited = cursor.getInt(cursor.getColumnIndex(KEY_IS_EDITED)) != 0;
		isNew = cursor.getInt(cursor.getColumnIndex(KEY_IS_NEW)) != 0;
	}

	/**
	 * Expects an array of transaction objects and returns them in stream order; an empty array
	 * gives an empty list.
	 */
	public static List<Transaction> read(JsonReader reader) throws IOException {
		List<Transaction> listTransaction = new ArrayList<>();

		reader.beginArray();
		while (reader.hasNext()) {
			reader.beginObject();
			while (reader.hasNext()) {
				// The innermost loop consumes every member, so this block runs once per object and
				// adds exactly one Transaction; an empty object {} adds none. The locals are reset
				// for each object, so values never carry over between objects.
				long TransactionId = 0;
				long DateUnix = 0;
				long CategoryId = 0;
				String CategoryFullName = null;
				String Description = null;
				boolean isPlan = false;
				int type = 0;
				double Total = 0;
				long AccountId = 0;
				long CurrrencyId = 0;
				double TransTotal = 0;
				long TransAccountId = 0;
				long TransCurrencyId = 0;
				String GUID = null;

				String name;

				while (reader.hasNext()) {
					name = reader.nextName();
					// A JSON null for any key is skipped, which leaves the default 0, false or
					// null.
					if (reader.peek() == JsonToken.NULL) {
						reader.skipValue();
					} else if (name.equals(KEY_TRANSACTION_ID)) {
						TransactionId = reader.nextLong();
					} else if (name.equals(KEY_DATE_UNIX)) {
						DateUnix = reader.nextLong();
					} else if (name.equals(KEY_CATEGORY_ID)) {
						CategoryId = reader.nextLong();
					} else if (name.equals(KEY_CATEGORY_FULL_NAME)) {
						CategoryFullName = reader.nextString();
					} else if (name.equals(KEY_DESCRIPTION)) {
						// The description arrives as HTML, and Html.fromHtml turns tags and
						// entities into plain text, for example "a &amp; b" becomes "a & b".
						Description = Html.fromHtml(reader.nextString()).toString();
					} else if (name.equals(KEY_IS_PLAN)) {
						isPlan = reader.nextBoolean();
					} else if (name.equals(KEY_TYPE)) {
						type = reader.nextInt();
					} else if (name.equals(KEY_TOTAL)) {
						Total = reader.nextDouble();
					} else if (name.equals(KEY_ACCOUNT_ID)) {
						AccountId = reader.nextLong();
					} else if (name.equals(KEY_CURRENCY_ID)) {
						CurrrencyId = reader.nextLong();
					} else if (name.equals(KEY_TRANS_TOTAL)) {
						TransTotal = reader.nextDouble();
					} else if (name.equals(KEY_TRANS_ACCOUNT_ID)) {
						TransAccountId = reader.nextLong();
					} else if (name.equals(KEY_TRANS_CURRENCY_ID)) {
						TransCurrencyId = reader.nextLong();
					} else if (name.equals(KEY_GUID)) {
						GUID = reader.nextString();
					} else {
						reader.skipValue();
					}
				}
				// The local flags isDelete, isEdited and isNew stay false for parsed transactions.
				listTransaction.add(new Transaction(TransactionId, DateUnix, CategoryId, CategoryFullName, Description,
						isPlan, type, Total, AccountId, CurrrencyId, TransTotal, TransAccountId, TransCurrencyId, GUID));
			}
			reader.endObject();
		}
		reader.endArray();

		return listTransaction;
	}

	@Override
	public int compareTo(Transaction trans) {
		// Compares the other transaction's TransTotal with this one's, reversing the natural
		// order, so a sort places 50 before 20.
		return Double.valueOf(trans.getTransTotal()).compareTo(this.getTransTotal());
	}

	public void setPlan(boolean isPlan) {
		this.isPlan = isPlan;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}

	public void setDateUnix(Date date) {
		// Drops the sub-second part: 1500 ms is stored as 1 and comes back from getDateUnix as
		// 1000.
		this.DateUnix = date.getTime() / 1000;
	}

	public void setCategoryId(long categoryId) {
		this.CategoryId = categoryId;
	}

	public void setCategoryFullName(String categoryFullName) {
		this.CategoryFullName = categoryFullName;
	}

	public void setComments(String comments) {
		this.Description = comments;
	}

	public void setAccountId(long accountId) {
		this.AccountId = accountId;
	}

	public void setCurencyId(long currencyId) {
		this.CurrrencyId = currencyId;
	}

	public void setTotal(double Total) {
		this.Total = Total;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTransAccountId(long TransAccountId) {
		this.TransAccountId = TransAccountId;
	}

	public void setTransTotal(double TransTotal) {
		this.TransTotal = TransTotal;
	}

	public void setTransCurencyId(long TransCurrencyId) {
		this.TransCurrencyId = TransCurrencyId;
	}

	public void setGUID(UUID guid) {
		// A null UUID clears GUID; otherwise the UUID's standard string form is stored.
		this.GUID = guid == null ? null : guid.toString();
	}
}
