/*
 * Parses the answer that carries a single category under the Category key, together with an
 * optional error.
 */
package com.ua.velvabex.model.category;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ua.velvabex.model.error.Error;

import java.io.IOException;

public class CategoryResponse {
	private final Error error;
	private final Category category;

	public CategoryResponse(Error error, Category category) {
		this.error = error;
		this.category = category;
	}

	public Error getError() {
		return error;
	}

	public Category getCategory() {
		return category;
	}

	/**
	 * Both fields stay null when their key is missing or null. The category is read with
	 * Category.readObject, so its type defaults to 0 when the JSON leaves it out.
	 */
	public static CategoryResponse parse(JsonReader reader) throws IOException {
		Error error = null;
		Category category = null;

		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			if (key.equals("Error") && reader.peek() != JsonToken.NULL) {
				error = Error.readFromError(reader);
			} else if (key.equals("Category") && reader.peek() != JsonToken.NULL) {
				category = Category.readObject(reader);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();

		return new CategoryResponse(error, category);
	}
}
