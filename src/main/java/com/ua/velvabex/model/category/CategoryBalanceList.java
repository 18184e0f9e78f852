/*
 * Parses the category balance answer into an optional error and a list of CategoryBalance objects.
 */
package com.ua.velvabex.model.category;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ua.velvabex.model.error.Error;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CategoryBalanceList {
	private final Error error;
	private final List<CategoryBalance> categoryBalances;

	public CategoryBalanceList(Error error, List<CategoryBalance> categoryBalances) {
		this.error = error;
		this.categoryBalances = categoryBalances;
	}

	public Error getError() {
		return error;
	}

	public List<CategoryBalance> getCategoryBalances() {
		return categoryBalances;
	}

	/**
	 * @param listType the transaction type the balances were asked for; a category without "type" gets it
	 */
	public static CategoryBalanceList parse(JsonReader reader, int listType) throws IOException {
		Error error = null;
		// Starts empty rather than null, so a missing or null list key yields an empty list.
		List<CategoryBalance> categoryBalances = new ArrayList<>();

		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			if (key.equals("Error") && reader.peek() != JsonToken.NULL) {
				error = Error.readFromError(reader);
			} else if (key.equals("ListCategoryBalance") && reader.peek() != JsonToken.NULL) {
				reader.beginArray();
				while (reader.hasNext()) {
					// Each element starts with its type set to listType, and CategoryBalance's
					// readField takes TotalFact; for listType 1 and {"id":7,"TotalFact":12.5} the
					// result has id 7, type 1, and a total and balance of 12.5.
					categoryBalances.add(Category.readObject(reader, new CategoryBalance(listType)));
				}
				reader.endArray();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();

		return new CategoryBalanceList(error, categoryBalances);
	}
}
