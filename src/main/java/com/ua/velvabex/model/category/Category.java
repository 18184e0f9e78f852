/*
 * Models a category that comes from the server as JSON, is kept in the Category table and is
 * passed between screens in a Parcel. Parsing goes through readObject, which asks the object's own
 * readField for each key, so a subclass such as CategoryBalance can take extra keys and leave the
 * rest to this class. getContentValues and writeToParcel write the same field set that init and
 * the Parcel constructor read back.
 */
package com.ua.velvabex.model.category;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ua.velvabex.model.Datable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Category implements Datable, Parcelable {
	private long id;
	private int type;
	private String fullName;
	private boolean isArhive;
	private boolean isPinned;
	private long parentId;
	/**
	 * Lives only in memory: it is not stored, parcelled or taken over by the copy constructor, so
	 * only the object it was set on shows the marker in toString.
	 */
	private boolean isPrefered;

	public static final String TABLE_NAME = "Category";
	public static final String KEY_ID = "id";
	public static final String KEY_TYPE = "type";
	public static final String KEY_FULL_NAME = "FullName";
	public static final String KEY_IS_ARHIVE = "isArhive";
	public static final String KEY_IS_PINNED = "isPinned";
	public static final String KEY_PARENT_ID = "ParentId";

	/**
	 * _id is the local row key, separate from the server id kept in the id column; the constant is
	 * protected so subclass tables such as CategoryBalance's build on the same columns.
	 */
	protected static final String COLUMNS = "_id integer primary key autoincrement, " + KEY_ID + " integer, "
			+ KEY_TYPE + " integer, " + KEY_FULL_NAME + " text, " + KEY_IS_ARHIVE + " integer, "
			+ KEY_IS_PINNED + " integer not null DEFAULT 0, " + KEY_PARENT_ID + " integer";

	public static final String CREATE_TABLE_QUERY = "create table " + TABLE_NAME + " (" + COLUMNS + ");";

	public Category(long id, int type, String fullName, boolean isArhive, boolean isPinned, long parentId) {
		this.id = id;
		this.type = type;
		this.fullName = fullName;
		this.isArhive = isArhive;
		this.isPinned = isPinned;
		this.parentId = parentId;
	}

	public Category(Category category) {
		this(category.id, category.type, category.fullName, category.isArhive, category.isPinned, category.parentId);
	}

	public Category(Cursor cursor) {
		init(cursor);
	}

	/**
	 * Leaves every field but type at its default, as a blank for readObject to fill; the type
	 * given here stays when the JSON does not send one.
	 */
	protected Category(int type) {
		this.type = type;
	}

	protected Category(Parcel in) {
		// Java evaluates the arguments left to right, so the reads happen in the order
		// writeToParcel writes; changing either order alone mixes up the fields.
		this(in.readLong(), in.readInt(), in.readString(), in.readInt() != 0, in.readInt() != 0, in.readLong());
	}

	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getFullName() {
		return fullName;
	}

	public boolean isArhive() {
		return isArhive;
	}

	public boolean isPinned() {
		return isPinned;
	}

	public long getParentId() {
		return parentId;
	}

	/** Marks this copy as a favourite entry shown at the top of a list. */
	public void setAsPrefered() {
		isPrefered = true;
	}

	/** Reads one JSON field into this category; false if the key is not a category field. */
	protected boolean readField(String key, JsonReader reader) throws IOException {
		if (key.equals(KEY_ID)) {
			id = reader.nextLong();
		} else if (key.equals(KEY_TYPE)) {
			type = reader.nextInt();
		} else if (key.equals(KEY_FULL_NAME)) {
			fullName = reader.nextString();
		} else if (key.equals(KEY_IS_ARHIVE)) {
			isArhive = reader.nextBoolean();
		} else if (key.equals(KEY_IS_PINNED)) {
			isPinned = reader.nextBoolean();
		} else if (key.equals(KEY_PARENT_ID)) {
			parentId = reader.nextLong();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Reads one JSON object into the given instance and returns that same instance. Because
	 * readField is called on the instance, a subclass override is used.
	 */
	protected static <T extends Category> T readObject(JsonReader reader, T category) throws IOException {
		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			// Null values and keys readField rejects are skipped, so those fields keep the values
			// they had before; the null check comes first because the typed next methods cannot
			// read a null.
			if (reader.peek() == JsonToken.NULL || !category.readField(key, reader)) {
				reader.skipValue();
			}
		}
		reader.endObject();
		return category;
	}

	public static Category readObject(JsonReader reader) throws IOException {
		return readObject(reader, new Category(0));
	}

	public static List<Category> read(JsonReader reader) throws IOException {
		List<Category> listCategory = new ArrayList<>();
		reader.beginArray();
		while (reader.hasNext()) {
			listCategory.add(readObject(reader));
		}
		reader.endArray();
		return listCategory;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(KEY_ID, id);
		values.put(KEY_TYPE, type);
		values.put(KEY_FULL_NAME, fullName);
		// The booleans are stored as integers, which init reads back with non-zero meaning true.
		values.put(KEY_IS_ARHIVE, isArhive);
		values.put(KEY_IS_PINNED, isPinned);
		values.put(KEY_PARENT_ID, parentId);
		return values;
	}

	@Override
	public void init(Cursor cursor) {
		id = cursor.getLong(cursor.getColumnIndex(KEY_ID));
		type = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));
		fullName = cursor.getString(cursor.getColumnIndex(KEY_FULL_NAME));
		isArhive = cursor.getInt(cursor.getColumnIndex(KEY_IS_ARHIVE)) != 0;
		isPinned = cursor.getInt(cursor.getColumnIndex(KEY_IS_PINNED)) != 0;
		parentId = cursor.getLong(cursor.getColumnIndex(KEY_PARENT_ID));
	}

	@Override
	public String toString() {
		return isPrefered ? "\u2605 " + fullName : fullName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeInt(type);
		dest.writeString(fullName);
		dest.writeInt(isArhive ? 1 : 0);
		dest.writeInt(isPinned ? 1 : 0);
		dest.writeLong(parentId);
	}

	public static final Creator<Category> CREATOR = new Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel in) {
			return new Category(in);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
}
