package com.app.javagames;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * File helpers for the game screens. Paths are plain strings; folders are returned without a
 * trailing "/".
 */
public class FileUtil {

	public static boolean isExistFile(String path) {
		return new File(path).exists();
	}

	/** Gives "" when the file is missing or can't be read. */
	public static String readFile(String path) {
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return "";
		}
	}

	/** Creates the missing folders, then replaces the file's content. */
	public static void writeFile(String path, String text) {
		File file = new File(path);
		file.getAbsoluteFile().getParentFile().mkdirs();
		try {
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	public static String getExternalStorageDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getPackageDataDir(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}
}
