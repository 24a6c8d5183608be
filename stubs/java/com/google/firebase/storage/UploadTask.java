/* Stand-in for the Firebase Storage client: the stand-in uploads nothing; only the snapshot type is named. */
package com.google.firebase.storage;

public class UploadTask {

	public abstract static class TaskSnapshot {

		public abstract long getBytesTransferred();

		public abstract long getTotalByteCount();
	}
}
