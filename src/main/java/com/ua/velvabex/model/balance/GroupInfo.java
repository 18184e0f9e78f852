/*
 * Models an account group, the top level of the balance tree under BalanceList. read parses each
 * group from JSON and passes its ListAccountInfo array to AccountInfo.read, while the Cursor
 * constructor and init load a row from the GroupInfo table and getContentValues writes one. The
 * account list lives only in memory: the table stores no accounts, which link back through their
 * own groupInfoList_id, so after loading from the database setAccountInfoList must reattach them.
 * isCollapsed is not in the JSON and moves only through setCollapsed and the database.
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

public class GroupInfo implements Datable {
	private long id;
	private String name;
	private boolean hasAccounts;
	private boolean hasShowAccounts;
	/**
	 * False for every group built by read; only setCollapsed or init change it.
	 */
	private boolean isCollapsed;
	private List<AccountInfo> accountInfoList;

	public static final String TABLE_NAME = "GroupInfo";
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_HAS_ACCOUNTS = "hasAccounts";
	public static final String KEY_HAS_SHOW_ACCOUNTS = "hasShowAccounts";
	public static final String KEY_COLLAPSED = "isCollapsed";

	/**
	 * Unlike the account and currency tables it has no parent column; isCollapsed is stored as an
	 * integer.
	 */
	public static final String CREATE_TABLE_QUERY = "create table " + TABLE_NAME
			+ " (_id integer primary key autoincrement, " + KEY_ID + " integer, " + KEY_NAME
			+ " text, " + KEY_HAS_ACCOUNTS + " integer, " + KEY_HAS_SHOW_ACCOUNTS + " integer, "
			+ KEY_COLLAPSED + " integer);";

	public boolean isCollapsed() {
		return isCollapsed;
	}

	public void setCollapsed(boolean isCollapsed) {
		this.isCollapsed = isCollapsed;
	}

	public GroupInfo() {
	}

	public GroupInfo(Cursor cursor) {
		init(cursor);
	}

	public GroupInfo(long id, String name, boolean hasAccounts, boolean hasShowAccounts,
			List<AccountInfo> accountInfoList) {
		this.id = id;
		this.name = name;
		this.hasAccounts = hasAccounts;
		this.hasShowAccounts = hasShowAccounts;
		this.accountInfoList = accountInfoList;
	}

	public void setAccountInfoList(List<AccountInfo> accountInfoList) {
		this.accountInfoList = accountInfoList;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isHasAccounts() {
		return hasAccounts;
	}

	public boolean isHasShowAccounts() {
		return hasShowAccounts;
	}

	public List<AccountInfo> getListAccountInfo() {
		return accountInfoList;
	}

	public static List<GroupInfo> read(JsonReader reader) throws IOException {
		List<GroupInfo> listGroupInfo = new ArrayList<GroupInfo>();

		reader.beginArray();

		while (reader.hasNext()) {
			reader.beginObject();

			// The inner loop consumes every key, so this runs once per non-empty object and resets
			// the defaults; an empty object adds no group.
			while (reader.hasNext()) {
				long id = 0;
				String name = null;
				boolean hasAccounts = false;
				boolean hasShowAccounts = false;
				List<AccountInfo> listAccountInfo = null;

				while (reader.hasNext()) {
					String key = reader.nextName();
					if (key.equals(GroupInfo.KEY_ID)) {
						id = reader.nextLong();
					} else if (key.equals(GroupInfo.KEY_NAME)) {
						String n = reader.nextString();
						if (!TextUtils.isEmpty(n)) {
							// Markup and entities become plain text; an empty or missing name
							// stays null.
							name = Html.fromHtml(n).toString();
						}
					} else if (key.equals(GroupInfo.KEY_HAS_ACCOUNTS)) {
						hasAccounts = reader.nextBoolean();
					} else if (key.equals(GroupInfo.KEY_HAS_SHOW_ACCOUNTS)) {
						hasShowAccounts = reader.nextBoolean();
					} else if (key.equals("ListAccountInfo")) {
						listAccountInfo = AccountInfo.read(reader);
					} else {
						reader.skipValue();
					}
				}

				// No collapsed state is passed here, so a freshly parsed group has isCollapsed
				// false, even if a saved row held true.
				GroupInfo info = new GroupInfo(id, name, hasAccounts, hasShowAccounts,
						listAccountInfo);
				listGroupInfo.add(info);
			}

			reader.endObject();
		}

		reader.endArray();

		return listGroupInfo;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();

		// accountInfoList is not written; accounts are saved in their own table and linked back by
		// groupInfoList_id.
		values.put(KEY_ID, id);
		values.put(KEY_NAME, name);
		values.put(KEY_HAS_ACCOUNTS, hasAccounts);
		values.put(KEY_HAS_SHOW_ACCOUNTS, hasShowAccounts);
		values.put(KEY_COLLAPSED, isCollapsed);

		return values;
	}

	@Override
	public void init(Cursor cursor) {
		id = cursor.getLong(cursor.getColumnIndex(KEY_ID));
		name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
		hasAccounts = cursor.getInt(cursor.getColumnIndex(KEY_HAS_ACCOUNTS)) != 0;
		hasShowAccounts = cursor.getInt(cursor.getColumnIndex(KEY_HAS_SHOW_ACCOUNTS)) != 0;
		// Any nonzero integer reads as true; the cursor must contain every KEY_ column.
		isCollapsed = cursor.getInt(cursor.getColumnIndex(KEY_COLLAPSED)) != 0;
	}
}
