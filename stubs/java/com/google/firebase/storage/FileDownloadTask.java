/*
 * Stand-in for the Firebase Storage client: copies an object of the bucket folder into a file on a
 * background thread, in chunks, and posts each progress step, then the success or the failure, to
 * the main thread.
 */
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class FileDownloadTask {

	private static final int CHUNK = 128;

	public static class TaskSnapshot {

		private final long transferred;
		private final long total;

		TaskSnapshot(long transferred, long total) {
			this.transferred = transferred;
			this.total = total;
		}

		public long getBytesTransferred() {
			return transferred;
		}

		public long getTotalByteCount() {
			return total;
		}
	}

	// Listeners are added and called on the main thread only.
	private final ArrayList<OnSuccessListener<? super TaskSnapshot>> successListeners = new ArrayList<>();
	private final ArrayList<OnFailureListener> failureListeners = new ArrayList<>();
	private final ArrayList<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();
	private final Handler main = new Handler(Looper.getMainLooper());

	FileDownloadTask(final File object, final File destination) {
		new Thread(new Runnable() {
			public void run() {
				copy(object, destination);
			}
		}).start();
	}

	public FileDownloadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
		successListeners.add(listener);
		return this;
	}

	public FileDownloadTask addOnFailureListener(OnFailureListener listener) {
		failureListeners.add(listener);
		return this;
	}

	public FileDownloadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
		progressListeners.add(listener);
		return this;
	}

	private void copy(File object, File destination) {
		try (InputStream in = new FileInputStream(object); OutputStream out = new FileOutputStream(destination)) {
			long total = object.length();
			long transferred = 0;
			byte[] buffer = new byte[CHUNK];
			for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
				transferred += n;
				final TaskSnapshot progress = new TaskSnapshot(transferred, total);
				main.post(new Runnable() {
					public void run() {
						for (OnProgressListener<? super TaskSnapshot> listener : progressListeners) {
							listener.onProgress(progress);
						}
					}
				});
			}
			final TaskSnapshot done = new TaskSnapshot(transferred, total);
			main.post(new Runnable() {
				public void run() {
					for (OnSuccessListener<? super TaskSnapshot> listener : successListeners) {
						listener.onSuccess(done);
					}
				}
			});
		} catch (final Exception e) {
			main.post(new Runnable() {
				public void run() {
					for (OnFailureListener listener : failureListeners) {
						listener.onFailure(e);
					}
				}
			});
		}
	}
}
