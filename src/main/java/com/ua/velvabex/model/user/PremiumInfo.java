/*
 * Holds the user's premium and demo status and the time each one ends, as parsed from the server
 * answer. All fields are final, so each answer produces a new object.
 */
package com.ua.velvabex.model.user;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ua.velvabex.model.error.Error;

import java.io.IOException;

public class PremiumInfo {
	private final Error error;
	private final boolean isPremium;
	private final boolean isDemo;
	// unix time in seconds
	private final long premiumExpiredDateUnix;
	private final long demoExpiredDateUnix;

	/**
	 * Builds a status that carries no error by delegating with a null error.
	 */
	public PremiumInfo(boolean isPremium, boolean isDemo, long premiumExpiredDateUnix, long demoExpiredDateUnix) {
		this(null, isPremium, isDemo, premiumExpiredDateUnix, demoExpiredDateUnix);
	}

	public PremiumInfo(Error error, boolean isPremium, boolean isDemo, long premiumExpiredDateUnix,
			long demoExpiredDateUnix) {
		this.error = error;
		this.isPremium = isPremium;
		this.isDemo = isDemo;
		this.premiumExpiredDateUnix = premiumExpiredDateUnix;
		this.demoExpiredDateUnix = demoExpiredDateUnix;
	}

	public Error getError() {
		return error;
	}

	public boolean isPremium() {
		return isPremium;
	}

	public boolean isDemo() {
		return isDemo;
	}

	public long getPremiumExpiredDateUnix() {
		return premiumExpiredDateUnix;
	}

	public long getDemoExpiredDateUnix() {
		return demoExpiredDateUnix;
	}

	/**
	 * Every field keeps its default of false or 0 when its key is missing or null, because nulls
	 * are skipped before any key is matched; this also keeps a null Error value from reaching
	 * Error.readFromError. Unknown keys are skipped.
	 */
	public static PremiumInfo parse(JsonReader reader) throws IOException {
		Error error = null;
		boolean isPremium = false;
		boolean isDemo = false;
		long premiumExpiredDateUnix = 0;
		long demoExpiredDateUnix = 0;

		reader.beginObject();
		while (reader.hasNext()) {
			String key = reader.nextName();
			if (reader.peek() == JsonToken.NULL) {
				reader.skipValue();
			} else if (key.equals("Error")) {
				error = Error.readFromError(reader);
			} else if (key.equals("isPremium")) {
				isPremium = reader.nextBoolean();
			} else if (key.equals("isDemo")) {
				isDemo = reader.nextBoolean();
			} else if (key.equals("PremiumExpiredDateUnix")) {
				premiumExpiredDateUnix = reader.nextLong();
			} else if (key.equals("DemoExpiredDateUnix")) {
				demoExpiredDateUnix = reader.nextLong();
			} else {
				reader.skipValue();
			}
		}
		reader.endObject();

		return new PremiumInfo(error, isPremium, isDemo, premiumExpiredDateUnix, demoExpiredDateUnix);
	}
}
