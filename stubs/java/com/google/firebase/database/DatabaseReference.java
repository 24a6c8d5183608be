/* Stand-in for the Firebase Realtime Database client: a path in the stand-in's tree (see FirebaseDatabase). */
package com.google.firebase.database;

import java.util.Map;

public class DatabaseReference {

	private final FirebaseDatabase database;
	private final String path;

	DatabaseReference(FirebaseDatabase database, String path) {
		this.database = database;
		this.path = path;
	}

	public DatabaseReference child(String key) {
		return database.getReference(path + "/" + key);
	}

	public void updateChildren(Map<String, Object> update) {
		database.update(path, update);
	}

	public ChildEventListener addChildEventListener(ChildEventListener listener) {
		database.addListener(path, listener);
		return listener;
	}
}
