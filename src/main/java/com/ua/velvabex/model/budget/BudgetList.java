/*
 * Parses the budget list answer into an optional error and an optional list of budgets.
 */
package com.ua.velvabex.model.budget;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ua.velvabex.model.error.Error;

import java.io.IOException;
import java.util.List;

public class BudgetList {
	private final Error error;
	private final List<Budget> budgets;

	public BudgetList(Error error, List<Budget> budgets) {
		this.error = error;
		this.budgets = budgets;
	}

	public Error getError() {
		return error;
	}

	public List<Budget> getBudgets() {
		return budgets;
	}

	/**
	 * Either field stays null when its key is absent or holds null, so budgets comes back null
	 * rather than empty in that case and callers must check both; other keys are skipped.
	 */
	public static BudgetList parse(JsonReader reader) throws IOException {
		Error error = null;
		List<Budget> budgets = null;

		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			if (key.equals("Error") && reader.peek() != JsonToken.NULL) {
				error = Error.readFromError(reader);
			} else if (key.equals("ListBudget") && reader.peek() != JsonToken.NULL) {
				budgets = Budget.read(reader);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();

		return new BudgetList(error, budgets);
	}
}
