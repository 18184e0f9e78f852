/*
 * Holds the top-level balance response: an optional error, a default currency id, a name and the
 * group list. parse reads all of these in one pass and hands the ListGroupInfo array to
 * GroupInfo.read, which builds the whole group, account and currency tree.
 */
package com.ua.velvabex.model.balance;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.ua.velvabex.model.error.Error;

import java.io.IOException;
import java.util.List;

public class BalanceList {
	private Error error;
	private long defaultcurrency;
	private String name;
	private List<GroupInfo> groupInfoList;

	public BalanceList() {
	}

	public BalanceList(Error error, long defaultcurrency, String name,
			List<GroupInfo> groupInfoList) {
		this.error = error;
		this.defaultcurrency = defaultcurrency;
		this.name = name;
		this.groupInfoList = groupInfoList;
	}

	public Error getError() {
		return error;
	}

	public long getDefaultcurrency() {
		return defaultcurrency;
	}

	public String getName() {
		return name;
	}

	public List<GroupInfo> getListGroupInfo() {
		return groupInfoList;
	}

	public static BalanceList parse(JsonReader reader) throws IOException {
		Error error = null;
		// Stays -1 when the key is missing or its value is null.
		long defaultcurrency = -1;
		String name = null;
		List<GroupInfo> groupInfo = null;

		reader.beginObject();

		while (reader.hasNext()) {
			String key = reader.nextName();
			if (key.equals("Error")) {
				error = Error.readFromError(reader);
			} else if (key.equals("defaultcurrency")
					&& reader.peek() != JsonToken.NULL) {
				defaultcurrency = reader.nextLong();
			} else if (key.equals("name")
					&& reader.peek() != JsonToken.NULL) {
				name = reader.nextString();
			} else if (key.equals("ListGroupInfo")
					&& reader.peek() != JsonToken.NULL) {
				groupInfo = GroupInfo.read(reader);
			} else {
				// Also reached for a JSON null under defaultcurrency, name or ListGroupInfo, so
				// the null is consumed and the default remains.
				reader.skipValue();
			}
		}

		reader.endObject();
		return new BalanceList(error, defaultcurrency, name, groupInfo);
	}
}
