/*
 * Parses a response object that holds an optional "Error" object and a "ListTransaction" array
 * into an immutable pair of Error and transaction list, skipping any other members. Either part
 * stays null when its key is absent.
 */
package com.ua.velvabex.model.transaction;

import com.google.gson.stream.JsonReader;
import com.ua.velvabex.model.error.Error;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TransactionList {
	private static final String ERROR = "Error";
	private static final String LIST_TRANSACTION = "ListTransaction";

	private final Error error;
	private final List<Transaction> ListTransaction;

	/**
	 * Static, so one list instance is shared by every caller, whatever TransactionList objects
	 * exist.
	 */
	public static List<ImportTransaction> ImportTransactions = new ArrayList<>();

	public Error getError() {
		return error;
	}

	public List<Transaction> getListTransaction() {
		return ListTransaction;
	}

	public TransactionList(Error error, List<Transaction> listTransaction) {
		this.error = error;
		ListTransaction = listTransaction;
	}

	public static TransactionList parse(JsonReader reader) throws IOException {
		Error error = null;
		List<Transaction> listTransaction = null;
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();
			// No null check comes before these reads, so a present "Error" must be an object and
			// "ListTransaction" must be an array.
			if (name.equals(ERROR)) {
				error = Error.readFromError(reader);
			} else if (name.equals(LIST_TRANSACTION)) {
				listTransaction = Transaction.read(reader);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();

		return new TransactionList(error, listTransaction);
	}
}
