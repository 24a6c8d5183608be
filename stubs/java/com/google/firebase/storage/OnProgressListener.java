/* Stand-in for the Firebase Storage client: told of each step of a transfer. */
package com.google.firebase.storage;

public interface OnProgressListener<T> {

	void onProgress(T snapshot);
}
