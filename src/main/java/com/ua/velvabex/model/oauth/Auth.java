/*
 * Turns a token response read from a JsonReader into an immutable Auth that holds access and
 * refresh tokens, the token type, the lifetime and an optional Error. parse walks one JSON object
 * and takes each known member only when its value is not null. It skips everything else, then
 * passes the collected values to the constructor, which converts the lifetime from seconds to
 * milliseconds.
 */
package com.ua.velvabex.model.oauth;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ua.velvabex.model.error.Error;

import java.io.IOException;

public class Auth {
	private static final String ACCESS_TOKEN = "access_token";
	private static final String EXPIRES_IN = "expires_in";
	private static final String REFRESH_TOKEN = "refresh_token";
	private static final String TOKEN_TYPE = "token_type";
	private static final String ERROR = "Error";

	private final String access_token;
	//expires_in time in milliseconds
	private final long expires_in;
	private final String refresh_token;
	private final String token_type;
	private final Error error;

	public Error getError() {
		return error;
	}

	public long getExpires_in() {
		return expires_in;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public String getAccess_token() {
		return access_token;
	}

	public String getToken_type() {
		return token_type;
	}

	public Auth(String access_token, long expires_in, String refresh_token, String token_type, Error error) {
		this.access_token = access_token;
		this.token_type = token_type;
		// For example, an expires_in of 3600 seconds becomes 3600000; a missing value stays 0.
		this.expires_in = expires_in * 1000;
		this.refresh_token = refresh_token;
		this.error = error;
	}

	public static Auth parse(JsonReader reader) throws IOException {
		String access_token = null;
		String refresh_token = null;
		String token_type = null;
		Error error = null;
		// Stays 0 when expires_in is absent or null, so getExpires_in then returns 0.
		long expires_in = 0;

		reader.beginObject();
		while (reader.hasNext()) {
			String name = reader.nextName();

			// The null check comes before the name match, so a JSON null for a known key falls
			// through to skipValue instead of reaching nextString or nextLong, which do not accept
			// a null token.
			if (reader.peek() != JsonToken.NULL && name.equals(ACCESS_TOKEN)) {
				access_token = reader.nextString();
			} else if (reader.peek() != JsonToken.NULL && name.equals(EXPIRES_IN)) {
				expires_in = reader.nextLong();
			} else if (reader.peek() != JsonToken.NULL && name.equals(REFRESH_TOKEN)) {
				refresh_token = reader.nextString();
			} else if (reader.peek() != JsonToken.NULL && name.equals(TOKEN_TYPE)) {
				token_type = reader.nextString();
			} else if (reader.peek() != JsonToken.NULL && name.equals(ERROR)) {
				// Error.readFromError consumes the nested object itself, including its closing
				// brace.
				error = Error.readFromError(reader);
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();

		return new Auth(access_token, expires_in, refresh_token, token_type, error);
	}
}
