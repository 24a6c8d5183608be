/*
 * Stand-in for the Firebase Realtime Database client, which is not served here and whose server
 * can't be had. It holds one JSON tree for this process, loaded once from the file named by the
 * system property firebase.database (by default stubs/database.json); writes change the memory
 * only. Every listener callback is posted to the main thread, as the real client does.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class FirebaseDatabase {

	private static FirebaseDatabase instance;

	private final TreeMap<String, Object> root;
	private final HashMap<String, List<ChildEventListener>> listeners = new HashMap<>();
	private final Handler main = new Handler(Looper.getMainLooper());

	private FirebaseDatabase(TreeMap<String, Object> root) {
		this.root = root;
	}

	public static synchronized FirebaseDatabase getInstance() {
		if (instance == null) {
			String file = System.getProperty("firebase.database", "stubs/database.json");
			try {
				String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
				instance = new FirebaseDatabase(toTree(new JSONObject(json)));
			} catch (Exception e) {
				throw new IllegalStateException("Can't load the database file " + file, e);
			}
		}
		return instance;
	}

	public DatabaseReference getReference(String path) {
		return new DatabaseReference(this, path.replaceAll("^/+|/+$", ""));
	}

	synchronized void addListener(String path, final ChildEventListener listener) {
		List<ChildEventListener> list = listeners.get(path);
		if (list == null) {
			list = new ArrayList<>();
			listeners.put(path, list);
		}
		list.add(listener);
		TreeMap<String, Object> node = node(path, false);
		if (node != null) {
			for (Map.Entry<String, Object> child : node.entrySet()) {
				final DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
				main.post(new Runnable() { public void run() { listener.onChildAdded(snapshot, null); } });
			}
		}
	}

	/** Sets the keys of update on the node at path, then tells the listeners on its parent. */
	@SuppressWarnings("unchecked")
	synchronized void update(String path, Map<String, Object> update) {
		int slash = path.lastIndexOf('/');
		String parentPath = slash < 0 ? "" : path.substring(0, slash);
		String key = path.substring(slash + 1);
		TreeMap<String, Object> parent = node(parentPath, true);
		final boolean existed = parent.get(key) instanceof TreeMap;
		TreeMap<String, Object> node = existed ? (TreeMap<String, Object>) parent.get(key) : new TreeMap<String, Object>();
		node.putAll(update);
		parent.put(key, node);
		final DataSnapshot snapshot = new DataSnapshot(key, node);
		List<ChildEventListener> list = listeners.get(parentPath);
		for (final ChildEventListener listener : list == null ? new ArrayList<ChildEventListener>() : list) {
			main.post(new Runnable() {
				public void run() {
					if (existed) {
						listener.onChildChanged(snapshot, null);
					}
					else {
						listener.onChildAdded(snapshot, null);
					}
				}
			});
		}
	}

	@SuppressWarnings("unchecked")
	private TreeMap<String, Object> node(String path, boolean create) {
		TreeMap<String, Object> node = root;
		for (String key : path.isEmpty() ? new String[0] : path.split("/+")) {
			if (!(node.get(key) instanceof TreeMap)) {
				if (!create) {
					return null;
				}
				node.put(key, new TreeMap<String, Object>());
			}
			node = (TreeMap<String, Object>) node.get(key);
		}
		return node;
	}

	private static TreeMap<String, Object> toTree(JSONObject json) {
		TreeMap<String, Object> node = new TreeMap<>();
		for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
			String key = keys.next();
			Object value = json.opt(key);
			node.put(key, value instanceof JSONObject ? toTree((JSONObject) value) : value);
		}
		return node;
	}
}
