/*
 * Models one account in the balance data. It is built either from a server JSON array by read or
 * from a row of the AccountInfo table through the Cursor constructor and init, and
 * getContentValues writes it back to that table. GroupInfo.read calls read for each group's
 * ListAccountInfo array, and read in turn passes each ListCurrencyInfo array to CurrencyInfo.read,
 * so the account holds its currencies in memory. That list is not part of the row: after loading
 * from the database it must be reattached with setListCurrencyInfo, and groupInfoListId must be
 * set before saving so the row links to its group.
 */
package com.ua.velvabex.model.balance;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.ua.velvabex.model.Datable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AccountInfo implements Datable, Comparable {
	private long id;
	private String name;
	private boolean isDefault;
	private boolean display;
	private boolean includeInBalance;
	private boolean hasOpenCurrencires;
	private boolean isShowInGroup;
	/**
	 * Filled only by read or setListCurrencyInfo; init leaves it untouched and getContentValues
	 * does not store it.
	 */
	private List<CurrencyInfo> listCurrencyInfo;
	/**
	 * Link from the row to its group. read never sets it, so it stays 0 until setGroupInfoListId
	 * is called.
	 */
	private long groupInfoListId;

	public static final String TABLE_NAME = "AccountInfo";
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_IS_DEFAULT = "isDefault";
	public static final String KEY_DISPLAY = "display";
	public static final String KEY_INCLUDE_IN_BALANCE = "includeInBalance";
	public static final String KEY_HAS_OPEN_CURRENCIRES = "hasOpenCurrencires";
	public static final String KEY_IS_SHOW_IN_GROUP = "isShowInGroup";
	public static final String KEY_GROUP_INFO_LIST_ID = "groupInfoList_id";

	/**
	 * The table has its own autoincrement _id, separate from the id column that holds the account
	 * id from JSON; booleans are kept in integer columns.
	 */
	public static final String CREATE_TABLE_QUERY = "create table " + TABLE_NAME
			+ " (_id integer primary key autoincrement, " + KEY_ID + " integer, " + KEY_NAME + " text, "
			+ KEY_IS_DEFAULT + " integer, " + KEY_DISPLAY + " integer, " + KEY_INCLUDE_IN_BALANCE
			+ " integer, " + KEY_HAS_OPEN_CURRENCIRES + " integer, " + KEY_IS_SHOW_IN_GROUP
			+ " integer, " + KEY_GROUP_INFO_LIST_ID + " integer);";

	public AccountInfo(long id, String name, boolean isDefault, boolean display,
			boolean includeInBalance, boolean hasOpenCurrencires, boolean isShowInGroup, 
			List<CurrencyInfo> listCurrencyInfo) {

		this.id = id;
		this.name = name;
		this.isDefault = isDefault;
		this.display = display;
		this.includeInBalance = includeInBalance;
		this.hasOpenCurrencires = hasOpenCurrencires;
		this.isShowInGroup = isShowInGroup;
		this.listCurrencyInfo = listCurrencyInfo;
	}

	public AccountInfo(Cursor cursor) {
		init(cursor);
	}

	public void setListCurrencyInfo(List<CurrencyInfo> listCurrencyInfo) {
		this.listCurrencyInfo = listCurrencyInfo;
	}

	public long getGroupInfoListId() {
		return groupInfoListId;
	}

	public void setGroupInfoListId(long groupInfoListId) {
		this.groupInfoListId = groupInfoListId;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public boolean isDisplay() {
		return display;
	}

	public boolean isIncludeInBalance() {
		return includeInBalance;
	}

	public boolean isHasOpenCurrencires() {
		return hasOpenCurrencires;
	}

	public boolean isShowInGroup() {
		return isShowInGroup;
	}

	public List<CurrencyInfo> getListCurrencyInfo() {
		return listCurrencyInfo;
	}

	public static List<AccountInfo> read(JsonReader reader) throws IOException {
		List<AccountInfo> listAccountInfo = new ArrayList<>();

		reader.beginArray();

		while (reader.hasNext()) {
			reader.beginObject();

			// The inner loop consumes every key of the object, so this loop runs once per
			// non-empty object and resets the defaults for it; an empty object adds no account.
			while (reader.hasNext()) {
				long id = 0;
				String name = null;
				boolean isDefault = false;
				boolean display = false;
				boolean includeInBalance = false;
				boolean hasOpenCurrencires = false;
				boolean isShowInGroup = false;
				List<CurrencyInfo> listCurrencyInfo = null;

				while (reader.hasNext()) {
					String key = reader.nextName();
					if (key.equals(AccountInfo.KEY_ID)) {
						id = reader.nextLong();
					} else if (key.equals(AccountInfo.KEY_NAME)) {
						String n = reader.nextString();
						if (!TextUtils.isEmpty(n)) {
							// Html.fromHtml turns markup and entities into plain text; an empty or
							// missing name stays null.
							name = Html.fromHtml(n).toString();
						}
					} else if (key.equals(AccountInfo.KEY_IS_DEFAULT)) {
						isDefault = reader.nextBoolean();
					} else if (key.equals(AccountInfo.KEY_DISPLAY)) {
						display = reader.nextBoolean();
					} else if (key.equals(AccountInfo.KEY_INCLUDE_IN_BALANCE)) {
						includeInBalance = reader.nextBoolean();
					} else if (key.equals("hasOpenCurrencies")) {
						hasOpenCurrencires = reader.nextBoolean();
					} else if (key.equals(AccountInfo.KEY_IS_SHOW_IN_GROUP)) {
						isShowInGroup = reader.nextBoolean();
					} else if (key.equals("ListCurrencyInfo")) {
						listCurrencyInfo = CurrencyInfo.read(reader);
					} else {
						// Unknown keys must be skipped so the reader lands on the next name.
						reader.skipValue();
					}
				}

				AccountInfo accountInfo = new AccountInfo(id, name, isDefault, display,
						includeInBalance, hasOpenCurrencires, isShowInGroup, listCurrencyInfo);

				listAccountInfo.add(accountInfo);
			}

			reader.endObject();
		}

		reader.endArray();

		return listAccountInfo;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();

		values.put(KEY_ID, id);
		values.put(KEY_NAME, name);
		values.put(KEY_IS_DEFAULT, isDefault);
		values.put(KEY_DISPLAY, display);
		values.put(KEY_INCLUDE_IN_BALANCE, includeInBalance);
		values.put(KEY_HAS_OPEN_CURRENCIRES, hasOpenCurrencires);
		values.put(KEY_IS_SHOW_IN_GROUP, isShowInGroup);
		values.put(KEY_GROUP_INFO_LIST_ID, groupInfoListId);

		return values;
	}

	@Override
	public void init(Cursor cursor) {
		// The cursor must contain every KEY_ column; booleans read as true for any nonzero
		// integer.
		id = cursor.getLong(cursor.getColumnIndex(KEY_ID));
		name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
		isDefault = cursor.getInt(cursor.getColumnIndex(KEY_IS_DEFAULT)) != 0;
		display = cursor.getInt(cursor.getColumnIndex(KEY_DISPLAY)) != 0;
		includeInBalance = cursor.getInt(cursor.getColumnIndex(KEY_INCLUDE_IN_BALANCE)) != 0;
		hasOpenCurrencires = cursor.getInt(cursor.getColumnIndex(KEY_HAS_OPEN_CURRENCIRES)) != 0;
		isShowInGroup = cursor.getInt(cursor.getColumnIndex(KEY_IS_SHOW_IN_GROUP)) != 0;
		groupInfoListId = cursor.getLong(cursor.getColumnIndex(KEY_GROUP_INFO_LIST_ID));
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int hashCode() {
		// Uses the low 32 bits of id, so id 5 hashes to 5.
		return (int) getId();
	}

	@Override
	public int compareTo(Object accountInfo) {
		AccountInfo acc = (AccountInfo) accountInfo;
		if (acc.isDefault() != isDefault()) {
			return isDefault() ? -1 : 1;
		} else {
			return (name == null ? "" : name).compareTo(acc.name == null ? "" : acc.name);
		}
	}
}
