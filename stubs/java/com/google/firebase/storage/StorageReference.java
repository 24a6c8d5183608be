/* Stand-in for the Firebase Storage client: one object of the bucket folder (see FirebaseStorage). */
package com.google.firebase.storage;

import java.io.File;

public class StorageReference {

	private final File object;

	StorageReference(File object) {
		this.object = object;
	}

	public FileDownloadTask getFile(File destination) {
		return new FileDownloadTask(object, destination);
	}
}
