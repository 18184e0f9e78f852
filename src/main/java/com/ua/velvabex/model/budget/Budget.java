/*
 * Holds one category's budget amount and type, read from a server JSON array and moved to and from
 * the Budget table. The JSON keys double as the column names, so read, getContentValues and init
 * all work from the same KEY constants.
 */
package com.ua.velvabex.model.budget;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ua.velvabex.model.Datable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The budget of one category for the month (table Budget). */
public class Budget implements Datable {
	private long categoryId;
	private double budget;
	private int type;

	public static final String TABLE_NAME = "Budget";
	public static final String KEY_CATEGORY_ID = "CategoryId";
	public static final String KEY_BUDGET = "Budget";
	public static final String KEY_TYPE = "type";

	public Budget(long categoryId, double budget, int type) {
		this.categoryId = categoryId;
		this.budget = budget;
		this.type = type;
	}

	/**
	 * Expects the reader at the start of an array of objects and consumes it through its end. A
	 * key that is missing or null leaves its value at 0, and unknown keys are skipped, so
	 * {"CategoryId":5,"Budget":null} yields a budget of 0 for category 5 with type 0.
	 */
	public static List<Budget> read(JsonReader reader) throws IOException {
		List<Budget> listBudget = new ArrayList<>();
		reader.beginArray();
		while (reader.hasNext()) {
			long categoryId = 0;
			double budget = 0;
			int type = 0;

			reader.beginObject();
			while (reader.hasNext()) {
				String key = reader.nextName();
				// The null check comes before the key match because JsonReader's typed next
				// methods cannot read a JSON null.
				if (reader.peek() == JsonToken.NULL) {
					reader.skipValue();
				} else if (key.equals(KEY_CATEGORY_ID)) {
					categoryId = reader.nextLong();
				} else if (key.equals(KEY_BUDGET)) {
					budget = reader.nextDouble();
				} else if (key.equals(KEY_TYPE)) {
					type = reader.nextInt();
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();

			listBudget.add(new Budget(categoryId, budget, type));
		}
		reader.endArray();
		return listBudget;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(KEY_CATEGORY_ID, categoryId);
		values.put(KEY_BUDGET, budget);
		values.put(KEY_TYPE, type);
		return values;
	}

	@Override
	public void init(Cursor cursor) {
		categoryId = cursor.getLong(cursor.getColumnIndex(KEY_CATEGORY_ID));
		budget = cursor.getDouble(cursor.getColumnIndex(KEY_BUDGET));
		type = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));
	}
}
