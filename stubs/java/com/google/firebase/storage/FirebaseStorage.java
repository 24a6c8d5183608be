/*
 * Stand-in for the Firebase Storage client, which is not served here and whose server can't be
 * had. The bucket is the folder named by the system property firebase.storage (by default
 * stubs/storage); an object's path is its path under that folder.
 */
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.util.List;

public class FirebaseStorage {

	private static FirebaseStorage instance;

	private final File bucket = new File(System.getProperty("firebase.storage", "stubs/storage"));

	public static synchronized FirebaseStorage getInstance() {
		if (instance == null) {
			instance = new FirebaseStorage();
		}
		return instance;
	}

	public StorageReference getReference(String path) {
		return new StorageReference(new File(bucket, path));
	}

	/** Takes the download URL form https://firebasestorage.googleapis.com/v0/b/bucket/o/encoded-path?alt=media&token=... */
	public StorageReference getReferenceFromUrl(String url) {
		Uri uri = Uri.parse(url);
		List<String> segments = uri.getPathSegments();
		if ("https".equals(uri.getScheme()) && "firebasestorage.googleapis.com".equals(uri.getHost())
				&& segments.size() == 5 && segments.get(0).equals("v0") && segments.get(1).equals("b")
				&& segments.get(3).equals("o")) {
			return getReference(segments.get(4));
		}
		throw new IllegalArgumentException("Not a storage URL: " + url);
	}
}
