/*
 * Parses an error reply from a Gson JsonReader into an immutable pair of code and message. read
 * expects a wrapper object and descends into its "Error" member, while readFromError expects the
 * reader to sit at the start of the code/message object itself. Both skip members they do not
 * know, and both must consume the whole object they begin so the caller's reader stays in step.
 */
package com.ua.velvabex.model.error;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

public class Error {
	private final int code;
	private final String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public Error(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public static Error read(JsonReader reader) throws IOException {
		// The code stays -1 when no "code" member appears, and the message stays null when it is
		// absent or JSON null.
		int code = -1;
		String message = null;
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();

			if (name.equals("Error")) {
				reader.beginObject();
				while (reader.hasNext()) {
					name = reader.nextName();

					if (name.equals("code")) {
						code = reader.nextInt();
					} else if (name.equals("message") && reader.peek() != JsonToken.NULL) {
						message = reader.nextString();
					} else {
						reader.skipValue();
					}
				}
				reader.endObject();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();

		return new Error(code, message);
	}

	/**
	 * Used when the caller has already read the "Error" name, as Auth.parse and
	 * TransactionList.parse do.
	 */
	public static Error readFromError(JsonReader reader) throws IOException {
		int code = -1;
		String message = null;
		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();

			if (name.equals("code")) {
				code = reader.nextInt();
			} else if (name.equals("message") && reader.peek() != JsonToken.NULL) {
				message = reader.nextString();
			} else {
				reader.skipValue();
			}

		}
		reader.endObject();

		return new Error(code, message);
	}
}
