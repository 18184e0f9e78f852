/*
 * Parses the category list answer into an optional error and the list of categories.
 */
package com.ua.velvabex.model.category;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ua.velvabex.model.error.Error;

import java.io.IOException;
import java.util.List;

public class CategoryList {
	private final Error error;
	private final List<Category> listCategory;

	public CategoryList(Error error, List<Category> listCategory) {
		this.error = error;
		this.listCategory = listCategory;
	}

	public Error getError() {
		return error;
	}

	public List<Category> getListCategory() {
		return listCategory;
	}

	/**
	 * Keys other than Error and ListCategory are skipped. Either result stays null when its key is
	 * missing or null, so unlike CategoryBalanceList an absent list comes back as null, not empty.
	 */
	public static CategoryList parse(JsonReader reader) throws IOException {
		Error error = null;
		List<Category> listCategory = null;

		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			if (key.equals("Error") && reader.peek() != JsonToken.NULL) {
				error = Error.readFromError(reader);
			} else if (key.equals("ListCategory") && reader.peek() != JsonToken.NULL) {
				listCategory = Category.read(reader);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();

		return new CategoryList(error, listCategory);
	}
}
