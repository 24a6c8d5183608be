/* Stand-in for the Firebase Realtime Database client: one child's key and a copy of its value. */
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class DataSnapshot {

	private final String key;
	private final Object value;

	@SuppressWarnings("unchecked")
	DataSnapshot(String key, Object value) {
		this.key = key;
		this.value = value instanceof Map ? new HashMap<>((Map<String, Object>) value) : value;
	}

	public String getKey() {
		return key;
	}

	/** The stand-in keeps objects as maps, so a map type is all that it gives. */
	@SuppressWarnings("unchecked")
	public <T> T getValue(GenericTypeIndicator<T> type) {
		return (T) (value instanceof Map ? new HashMap<>((Map<String, Object>) value) : value);
	}
}
