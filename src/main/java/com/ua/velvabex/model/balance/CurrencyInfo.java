/*
 * Models one currency balance inside an account. It is parsed from a JSON array by read, which
 * AccountInfo.read calls, or loaded from the CurrencyInfo table through the Cursor constructor and
 * init, and it is saved with getContentValues. accountInfoId ties a row to its account; read
 * leaves it 0, so it must be set with setAccountInfoId before the values are inserted.
 */
package com.ua.velvabex.model.balance;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.stream.JsonReader;
import com.ua.velvabex.model.Datable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CurrencyInfo implements Datable {
	private long id;
	private String shortname;
	private double rate;
	private double balance;
	private boolean display;
	private long accountInfoId;

	public static String KEY_ID = "id";
	public static String KEY_SHORT_NAME = "shortname";
	public static String KEY_RATE = "rate";
	public static String KEY_BALANCE = "balance";
	public static String KEY_DISPLAY = "display";
	public static String KEY_ACCOUNT_INFO_ID = "accountInfo_id";

	public static final String TABLE_NAME = "CurrencyInfo";
	/**
	 * rate and balance are stored as real, display as integer, and accountInfo_id holds the link
	 * to the owning account.
	 */
	public static final String CREATE_TABLE_QUERY = "create table " + TABLE_NAME
			+ " (_id integer primary key autoincrement, " + KEY_ID + " integer, " + KEY_SHORT_NAME
			+ " text, " + KEY_RATE + " real, " + KEY_BALANCE + " real, " + KEY_DISPLAY + " integer, "
			+ KEY_ACCOUNT_INFO_ID + " integer);";

	public CurrencyInfo() {
	}

	public CurrencyInfo(long id, String shortname, double rate, double balance, boolean display) {
		this.id = id;
		this.shortname = shortname;
		this.rate = rate;
		this.balance = balance;
		this.display = display;
	}

	public CurrencyInfo(Cursor cursor) {
		init(cursor);
	}

	public long getAccountInfoId() {
		return accountInfoId;
	}

	public void setAccountInfoId(long accountInfoId) {
		this.accountInfoId = accountInfoId;
	}

	public long getId() {
		return id;
	}

	public String getShortname() {
		return shortname;
	}

	public double getRate() {
		return rate;
	}

	public double getBalance() {
		return balance;
	}

	public boolean isDisplay() {
		return display;
	}

	public static List<CurrencyInfo> read(JsonReader reader) throws IOException {
		List<CurrencyInfo> listCurrencyInfo = new ArrayList<>();

		reader.beginArray();

		while (reader.hasNext()) {
			reader.beginObject();

			// Because the inner loop consumes every key, this runs once per non-empty object; an
			// empty object adds no currency.
			while (reader.hasNext()) {
				// These defaults apply to keys missing from the object: id and amounts are 0,
				// shortName is null and display is false.
				long id = 0;
				String shortName = null;
				double rate = 0;
				double balance = 0;
				boolean display = false;

				while (reader.hasNext()) {
					String key = reader.nextName();

					if (key.equals(CurrencyInfo.KEY_ID)) {
						id = reader.nextLong();
					} else if (key.equals(CurrencyInfo.KEY_SHORT_NAME)) {
						shortName = reader.nextString();
					} else if (key.equals(CurrencyInfo.KEY_RATE)) {
						rate = reader.nextDouble();
					} else if (key.equals(CurrencyInfo.KEY_BALANCE)) {
						balance = reader.nextDouble();
					} else if (key.equals(CurrencyInfo.KEY_DISPLAY)) {
						display = reader.nextBoolean();
					} else {
						// Skipping unknown keys keeps the reader positioned on the next name.
						reader.skipValue();
					}
				}

				CurrencyInfo currencyInfo = new CurrencyInfo(id, shortName, rate, balance, display);
				listCurrencyInfo.add(currencyInfo);
			}

			reader.endObject();
		}

		reader.endArray();

		return listCurrencyInfo;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();

		values.put(KEY_ID, id);
		values.put(KEY_SHORT_NAME, shortname);
		values.put(KEY_RATE, rate);
		values.put(KEY_BALANCE, balance);
		values.put(KEY_DISPLAY, display);
		values.put(KEY_ACCOUNT_INFO_ID, accountInfoId);

		return values;
	}

	@Override
	public void init(Cursor cursor) {
		id = cursor.getLong(cursor.getColumnIndex(KEY_ID));
		shortname = cursor.getString(cursor.getColumnIndex(KEY_SHORT_NAME));
		rate = cursor.getDouble(cursor.getColumnIndex(KEY_RATE));
		balance = cursor.getDouble(cursor.getColumnIndex(KEY_BALANCE));
		// Any nonzero integer reads as true; the cursor must contain every KEY_ column.
		display = cursor.getInt(cursor.getColumnIndex(KEY_DISPLAY)) != 0;
		accountInfoId = cursor.getLong(cursor.getColumnIndex(KEY_ACCOUNT_INFO_ID));
	}

	@Override
	public String toString() {
		// Returns the short name as is, so the result is null when the JSON had no shortname.
		return shortname;
	}

	/**
	 * The only setter for a parsed field, letting a balance be changed before the row is saved
	 * again.
	 */
	public void setBalance(double balance) {
		this.balance = balance;
	}
}
