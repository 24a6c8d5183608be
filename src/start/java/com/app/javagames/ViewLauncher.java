/*
 * Drives the app without a device under Robolectric. start() sets the locale, device ID,
 * permissions and save folder, and builds ViewActivity from system properties. For each tapped
 * view it clicks, follows any activity that was started, and calls show. show runs the main looper
 * for a fixed time, prints each visible text with its view id and the latest toast, and writes the
 * screen, with any open dialog, to a numbered PNG under target.
 */
package com.app.javagames;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric, as the host, launches ViewActivity the way Android would, after the user
 * has granted the storage permissions, with the J2MESave preference "pathSave" holding the
 * public Download folder and with an Android ID, which each device has and Robolectric's lacks.
 * It then taps the views named in -Dtap, in order, and after the start and each tap shows what
 * the screen shows. See the README for the command and its options.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ViewLauncher {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Counts the shown screens; it numbers both the printed headings and the PNG files, so
	 * screen-1.png is the start.
	 */
	private int step = 0;

	@Test
	public void start() throws Exception {
		// An empty locale property keeps the JVM's default locale.
		String locale = System.getProperty("locale", "");
		if (!locale.isEmpty()) {
			Locale.setDefault(Locale.forLanguageTag(locale));
		}
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e7b2d4068");
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
		downloads.mkdirs();
		// The saved folder ends in "/", so a file name can be appended to it directly.
		app.getSharedPreferences("J2MESave", Context.MODE_PRIVATE).edit().putString("pathSave", downloads.getAbsolutePath() + "/").commit();
		// Each extra falls back to a default game when its property is absent; with -Dgame.name
		// unset the name is "Space Rally".
		Intent intent = new Intent(app, ViewActivity.class)
				.putExtra("name", System.getProperty("game.name", "Space Rally"))
				.putExtra("key", System.getProperty("game.key", "-MgA1SpaceRally"))
				.putExtra("url", System.getProperty("game.url", "https://firebasestorage.googleapis.com/v0/b/javagames-app.appspot.com/o/JavaGames%2FGames%2Fspace_rally.jar?alt=media&token=a2"));
		// setup() takes the activity through create, start and resume, as a launch would.
		Activity top = Robolectric.buildActivity(ViewActivity.class, intent).setup().get();
		show("start", top);
		// Example: -Dtap=BTN_INFO,textview8 taps the info button and then the category line; blank
		// items between commas are skipped.
		for (String name : System.getProperty("tap", "").split(",")) {
			if (name.trim().isEmpty()) {
				continue;
			}
			// Names resolve as id resources of this package and are looked up in the showing
			// dialog when there is one, otherwise in the activity's window.
			View view = root(top).findViewById(app.getResources().getIdentifier(name.trim(), "id", app.getPackageName()));
			if (view == null) {
				System.out.println("No view " + name + " on the screen");
				continue;
			}
			view.performClick();
			// getNextStartedActivity takes the intent off the queue, so each started activity is
			// built once and becomes the screen for later taps.
			Intent started = shadowOf(top).getNextStartedActivity();
			if (started != null) {
				top = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
			}
			show("tap " + name, top);
		}
	}

	/**
	 * Only a dialog that is still showing counts; a dismissed one gives null.
	 */
	private static Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private static View root(Activity top) {
		return dialog() != null ? dialog().getWindow().getDecorView() : top.getWindow().getDecorView();
	}

	/** Lets the app's background work finish, within a bound, then prints and draws the screen. */
	private void show(String title, Activity top) throws Exception {
		// The loop always runs for the full wait, 3000 ms unless -Dwait is set. Each pass moves
		// the main looper's clock 20 ms and runs what is due, and the sleep gives the app's own
		// threads real time to finish and post back.
		long end = System.currentTimeMillis() + Long.getLong("wait", 3000);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		System.out.println("== " + (++step) + ". " + title + ": " + top.getClass().getSimpleName() + (top.isFinishing() ? " (closed)" : "")
				+ (dialog() != null ? " with a dialog" : ""));
		print(root(top));
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		View screen = top.getWindow().getDecorView();
		// The bitmap takes the activity window's size; at w360dp-h640dp and xhdpi that is 720 by
		// 1280 pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		if (dialog() != null) {
			View window = dialog().getWindow().getDecorView();
			// The dialog's window is drawn centred on top, so a 600-pixel-wide dialog on the
			// 720-pixel screen is shifted right by 60 pixels.
			canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		File png = new File("target/screen-" + step + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
	}

	private void print(View view) {
		// A hidden view and its whole subtree are skipped, since isShown also checks the
		// ancestors.
		if (!view.isShown()) {
			return;
		}
		// Only text views that hold text are printed, named by their id's entry name or "(no id)".
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String id = view.getId() == View.NO_ID ? "(no id)" : app.getResources().getResourceEntryName(view.getId());
			System.out.println(id + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
