/*
 * Checks ViewActivity's behaviour under Robolectric against the JSON database that
 * FirebaseDatabase loads and the storage files under stubs. open() sets the device ID,
 * permissions, pathSave folder and intent, then builds the activity. Database callbacks and
 * network replies are posted to the main looper, so tests call idle() for work already posted and
 * waitFor() for work that needs background threads first. record() reads a database node directly,
 * and text(), image() and infoSheet() read what the screen shows.
 */
package com.app.javagames;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * What a user does on the game screen, through ViewActivity as Robolectric starts it. The stand-in
 * database lives as long as the test JVM, so each test uses its own game or compares with what
 * it saw first.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewActivityTest {

	/**
	 * Storage URL prefix up to the encoded game folder; tests append a file name and "?alt=media".
	 */
	private static final String STORAGE = "https://firebasestorage.googleapis.com/v0/b/javagames-app.appspot.com/o/JavaGames%2FGames%2F";
	private static final String[] STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	private final Application app = RuntimeEnvironment.getApplication();
	private final File downloads = new File(Environment.getExternalStorageDirectory(), "Download");
	/**
	 * open() reads this on each call, so changing it makes later screens act as another device.
	 * JUnit makes a new test object for each test, so every test starts from this ID.
	 */
	private String device = "5f3c9a1e7b2d4068";

	private ActivityController<ViewActivity> open(String name, String key, String file, boolean granted) {
		// With granted false no permission is given, so the activity asks for it and waits (see
		// setupWaitsForThePermissionAnswer).
		if (granted) {
			shadowOf(app).grantPermissions(STORAGE_PERMISSIONS);
		}
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, device);
		downloads.mkdirs();
		app.getSharedPreferences("J2MESave", Context.MODE_PRIVATE).edit().putString("pathSave", downloads + "/").commit();
		// The download field is later checked against a URL with "&token=a2", which this intent
		// lacks, so that field comes from the game's database record.
		Intent intent = new Intent(app, ViewActivity.class).putExtra("name", name).putExtra("key", key).putExtra("url", STORAGE + file + "?alt=media");
		// setup() creates, starts and resumes the activity, but posted database callbacks still
		// wait for idle().
		return Robolectric.buildActivity(ViewActivity.class, intent).setup();
	}

	private ViewActivity spaceRally() {
		ViewActivity activity = open("Space Rally", "-MgA1SpaceRally", "space_rally.jar", true).get();
		idle();
		return activity;
	}

	private static void idle() {
		// Runs only the main-thread tasks already due, without moving the looper's clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread's work until the condition holds, for up to ten seconds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before any waiting, and 500 passes of 20 ms make up the bound.
		boolean done = condition.getAsBoolean();
		for (int i = 0; i < 500 && !done; i++) {
			// idleFor moves the looper clock so that delayed posts run, and the sleep gives
			// background threads real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
			done = condition.getAsBoolean();
		}
		assertTrue("timed out", done);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int image(View root, int id) {
		// Gives the resource id the drawable was made from, so icons are compared by resource
		// rather than by pixels.
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static View infoSheet(ViewActivity activity) {
		activity.findViewById(R.id.BTN_INFO).performClick();
		idle();
		// Assumes the tap showed a dialog; otherwise getLatestDialog is null here.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Taps like until the button turns blue: taps are ignored until the google.com probe answers. */
	private static void likeOnceTheProbeAnswers(final ImageView like) throws InterruptedException {
		// The liked tint is this blue multiplied, and equals compares both the colour and the
		// mode.
		final PorterDuffColorFilter blue = new PorterDuffColorFilter(0xFF2196F3, PorterDuff.Mode.MULTIPLY);
		waitFor(() -> {
			// Each pass taps again, so taps made before the probe answers are simply repeated
			// until one takes.
			like.performClick();
			idle();
			return blue.equals(like.getColorFilter());
		});
	}

	private static HashMap<String, Object> record(String path) throws InterruptedException {
		final HashMap<String, HashMap<String, Object>> found = new HashMap<>();
		// Example: "JavaGames/Games/data/-MgB2BlockDrop" splits into the parent
		// "JavaGames/Games/data" and the key "-MgB2BlockDrop".
		int slash = path.lastIndexOf('/');
		final String key = path.substring(slash + 1);
		// Adding a child listener makes the database post onChildAdded for each current child, so
		// one idle delivers the wanted node if it exists.
		FirebaseDatabase.getInstance().getReference(path.substring(0, slash)).addChildEventListener(new ChildEventListener() {
			public void onChildAdded(DataSnapshot snapshot, String previous) {
				if (snapshot.getKey().equals(key)) {
					found.put(key, snapshot.getValue(new GenericTypeIndicator<HashMap<String, Object>>() {}));
				}
			}

			public void onChildChanged(DataSnapshot snapshot, String previous) {
			}

			public void onChildRemoved(DataSnapshot snapshot) {
			}

			public void onChildMoved(DataSnapshot snapshot, String previous) {
			}

			public void onCancelled(DatabaseError error) {
			}
		});
		idle();
		// Null when the parent has no child with that key.
		return found.get(key);
	}

	@Test
	public void showsTheNamedGameAndFollowsItsChanges() throws Exception {
		ViewActivity activity = spaceRally();
		assertEquals("Space Rally", text(activity.getWindow().getDecorView(), R.id.textName));
		assertEquals("Race a rocket car across the galaxy. Dodge the asteroids and collect fuel on the way.", text(activity.getWindow().getDecorView(), R.id.textDescription));
		assertEquals(STORAGE + "space_rally.jar?alt=media&token=a2", text(activity.getWindow().getDecorView(), R.id.download));
		// Stars are compared by resource id; the fourth and fifth mark where this game's filled
		// stars end.
		assertEquals(R.drawable.ic_star_white, image(activity.getWindow().getDecorView(), R.id.star4));
		assertEquals(R.drawable.ic_star_outline_white, image(activity.getWindow().getDecorView(), R.id.star5));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.BG_SCREENSHOTS).getVisibility());
		final ImageView icon = activity.findViewById(R.id.icon);
		// The icon is loaded off the main thread, so the test waits for it instead of checking
		// after idle.
		waitFor(() -> icon.getDrawable() != null);

		ViewActivity tankWar = open("Tank War", "-MgC3TankWar", "tank_war.jar", true).get();
		idle();
		assertEquals("Tank War", text(tankWar.getWindow().getDecorView(), R.id.textName));
		// The screenshots section depends on the game: it shows for Space Rally and is gone for
		// Tank War.
		assertEquals(View.GONE, tankWar.findViewById(R.id.BG_SCREENSHOTS).getVisibility());
		HashMap<String, Object> change = new HashMap<>();
		change.put("description", "A new season of battles.");
		// Updating an existing node posts onChildChanged to its parent's listeners, and after idle
		// the open screen must show the new description.
		FirebaseDatabase.getInstance().getReference("JavaGames/Games/data/-MgC3TankWar").updateChildren(change);
		idle();
		assertEquals("A new season of battles.", text(tankWar.getWindow().getDecorView(), R.id.textDescription));
	}

	@Test
	public void translatesTheFirstSentenceInPortuguese() throws Exception {
		// The default locale is set before the screen opens; the texts expected below depend on
		// it.
		Locale.setDefault(new Locale("pt", "BR"));
		final ViewActivity activity = spaceRally();
		// The description turns into its first sentence only after background work, hence waitFor;
		// the name must stay unchanged.
		waitFor(() -> text(activity.getWindow().getDecorView(), R.id.textDescription).equals("Race a rocket car across the galaxy.")
				&& text(activity.getWindow().getDecorView(), R.id.textName).equals("Space Rally"));
		activity.findViewById(R.id.BTN_SHARE).performClick();
		assertEquals("Em desenvolvimento...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void likeNeedsTheProbeThenTogglesThisDevicesRecord() throws Exception {
		// Without the web, the probe fails and taps are ignored.
		String proxyPort = System.setProperty("https.proxyPort", "1");
		try {
			ViewActivity offline = spaceRally();
			// The sleep lets the failing request finish on its thread before idle delivers the
			// result.
			Thread.sleep(500);
			idle();
			offline.findViewById(R.id.BTN_LIKE).performClick();
			idle();
		} finally {
			System.setProperty("https.proxyPort", proxyPort);
		}
		// A like record's path joins the game key, the device ID and "-35", e.g.
		// "-MgA1SpaceRally5f3c9a1e7b2d4068-35".
		String path = "JavaGames/Games/Likes/-MgA1SpaceRally" + device + "-35";
		// The ignored offline tap must have written nothing.
		assertNull(record(path));

		final ViewActivity activity = spaceRally();
		// The count is read before liking, so the test holds whatever earlier tests stored.
		String likes = text(infoSheet(activity), R.id.textview9);

		ImageView like = activity.findViewById(R.id.BTN_LIKE);
		likeOnceTheProbeAnswers(like);
		HashMap<String, Object> liked = record(path);
		assertEquals("true", liked.get("value"));
		assertEquals("-MgA1SpaceRally", liked.get("key"));
		assertEquals(device + "-35", liked.get("uid"));
		// Non-digits are stripped, so "Likes: 2" gives 2.
		int count = Integer.parseInt(likes.replaceAll("\\D", ""));
		assertEquals("Likes: " + (count + 1), text(infoSheet(activity), R.id.textview9));

		// Another device of the same SDK level likes the game under its own record.
		device = "0a9b8c7d6e5f4321";
		// The second device's screen writes under a path built from its own ID.
		likeOnceTheProbeAnswers(spaceRally().findViewById(R.id.BTN_LIKE));
		assertEquals("true", record("JavaGames/Games/Likes/-MgA1SpaceRally" + device + "-35").get("value"));

		// A second tap on the first screen sets its record to "false" and turns the tint dark
		// grey; the sheet is checked to still show count + 1.
		like.performClick();
		idle();
		assertEquals("false", record(path).get("value"));
		assertEquals("Likes: " + (count + 1), text(infoSheet(activity), R.id.textview9));
		assertEquals(new PorterDuffColorFilter(0xFF212121, PorterDuff.Mode.MULTIPLY), like.getColorFilter());
	}

	@Test
	public void infoSheetOpensTheCategoryScreen() throws Exception {
		ViewActivity activity = spaceRally();
		// Each sheet line is a label followed by a field of the record, e.g. "Views: 230".
		View sheet = infoSheet(activity);
		assertEquals("Name: Space Rally", text(sheet, R.id.textview2));
		assertEquals("Category: Arcade", text(sheet, R.id.textview3));
		assertEquals("Size: 0.5 KB", text(sheet, R.id.textview4));
		assertEquals("Type: file/jar", text(sheet, R.id.textview5));
		assertEquals("Views: 230", text(sheet, R.id.textview6));
		assertEquals("Downloads: 41", text(sheet, R.id.textview7));
		assertEquals("Likes: 2", text(sheet, R.id.textview9));
		assertEquals("Upload Date: 12/03/2021", text(sheet, R.id.textview11));
		assertEquals(downloads + "/", text(sheet, R.id.textview12));

		// Tapping the category line starts View2Activity with the game's category as its extra.
		sheet.findViewById(R.id.textview8).performClick();
		Intent category = shadowOf(activity).getNextStartedActivity();
		assertEquals(View2Activity.class.getName(), category.getComponent().getClassName());
		assertEquals("3", category.getStringExtra("category"));
		// idle() after setup delivers the posted child callbacks that fill the list.
		ListView list = Robolectric.buildActivity(View2Activity.class, category).setup().get().findViewById(R.id.listview1);
		idle();
		List<Object> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(list.getAdapter().getItem(i));
		}
		// Children arrive in key order, so -MgA1SpaceRally is listed before -MgC3TankWar.
		assertEquals(List.of("Space Rally", "Tank War"), names);
	}

	@Test
	public void downloadCopiesTheFileCountsItAndDeleteRemovesIt() throws Exception {
		final ViewActivity activity = open("Block Drop", "-MgB2BlockDrop", "block_drop.jar", true).get();
		idle();
		int count = Integer.parseInt(text(infoSheet(activity), R.id.textview7).replaceAll("\\D", ""));
		// Dismissing the sheet makes the download's progress dialog the latest one, which the wait
		// below checks.
		ShadowDialog.getLatestDialog().dismiss();
		final File file = new File(downloads, "block_drop.jar");

		activity.findViewById(R.id.BTN_DOWNLOAD).performClick();
		// Back is ignored while a download runs.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The saved file must equal, byte for byte, the storage file it was served from.
		assertArrayEquals(Files.readAllBytes(new File("stubs/storage/JavaGames/Games/block_drop.jar").toPath()), Files.readAllBytes(file.toPath()));
		// The record keeps the download counter as a string, one above the earlier count.
		assertEquals(String.valueOf(count + 1), record("JavaGames/Games/data/-MgB2BlockDrop").get("downloads"));
		assertEquals("Downloads: " + (count + 1), text(infoSheet(activity), R.id.textview7));
		assertEquals(R.drawable.ic_delete_white, image(activity.getWindow().getDecorView(), R.id.BTN_DOWNLOAD));
		assertTrue(activity.findViewById(R.id.BTN_SHARE).isEnabled());

		// Once the file exists the same button deletes it at once, and share is disabled again.
		activity.findViewById(R.id.BTN_DOWNLOAD).performClick();
		assertFalse(file.exists());
		assertEquals(R.drawable.ic_file_download_white, image(activity.getWindow().getDecorView(), R.id.BTN_DOWNLOAD));
		assertFalse(activity.findViewById(R.id.BTN_SHARE).isEnabled());

		// A failed download closes the dialog and unlocks the screen.
		((TextView) activity.findViewById(R.id.download)).setText(STORAGE + "missing.jar?alt=media");
		activity.findViewById(R.id.BTN_DOWNLOAD).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(activity.findViewById(R.id.BTN_DOWNLOAD).isEnabled());
		// Once the screen is unlocked, back closes it.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void downloadIgnoresDotNames() {
		ViewActivity activity = spaceRally();
		// Example: "%2E" gives ".../o/%2E?alt=media", whose encoded name is "."; no dialog may
		// open and the button stays enabled.
		for (String name : new String[] {"%2E", "%2E%2E"}) {
			((TextView) activity.findViewById(R.id.download)).setText(STORAGE.replace("JavaGames%2FGames%2F", name) + "?alt=media");
			activity.findViewById(R.id.BTN_DOWNLOAD).performClick();
			assertTrue(activity.findViewById(R.id.BTN_DOWNLOAD).isEnabled());
			assertNull(ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void shareSaysComingSoon() {
		spaceRally().findViewById(R.id.BTN_SHARE).performClick();
		assertEquals("Coming soon...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favoriteAddsEachGameOnce() throws Exception {
		ViewActivity activity = spaceRally();
		// A second tap on the same game must not add an entry; the file parses as one JSON object
		// only while it holds a single entry.
		activity.findViewById(R.id.BTN_FAVORITE).performClick();
		activity.findViewById(R.id.BTN_FAVORITE).performClick();
		String favorites = FileUtil.readFile(app.getFilesDir() + "/favorites.json");
		HashMap<?, ?> entry = new com.google.gson.Gson().fromJson(favorites, HashMap.class);
		assertEquals("-MgA1SpaceRally", entry.get("id"));
		assertEquals("Space Rally", entry.get("name"));
		assertEquals("3", entry.get("category"));
		assertEquals(STORAGE + "space_rally.jar?alt=media&token=a2", entry.get("url"));
		assertEquals("https://firebasestorage.googleapis.com/v0/b/javagames-app.appspot.com/o/JavaGames%2FIcons%2Fspace_rally.png?alt=media&token=a1", entry.get("icon"));
		assertEquals(R.drawable.ic_favorite_white, image(activity.getWindow().getDecorView(), R.id.BTN_FAVORITE));

		// Another game's entry is appended after the first, separated by ",\n".
		open("Tank War", "-MgC3TankWar", "tank_war.jar", true).get().findViewById(R.id.BTN_FAVORITE).performClick();
		String both = FileUtil.readFile(app.getFilesDir() + "/favorites.json");
		assertTrue(both.startsWith(favorites + ",\n{"));
		assertTrue(both.contains("\"id\":\"-MgC3TankWar\""));
	}

	@Test
	public void backClosesTheScreenOnceSetupHasRun() {
		ViewActivity activity = spaceRally();
		// icBack finishes the activity directly; onBackPressed does too once setup has run.
		activity.findViewById(R.id.icBack).performClick();
		assertTrue(activity.isFinishing());
		ViewActivity second = spaceRally();
		second.onBackPressed();
		assertTrue(second.isFinishing());
	}

	@Test
	public void setupWaitsForThePermissionAnswer() throws Exception {
		ViewActivity activity = open("Block Drop", "-MgB2BlockDrop", "block_drop.jar", false).get();
		// Without the grant the activity asks for both storage permissions with request code 1000
		// and blocks back until it has an answer.
		assertArrayEquals(STORAGE_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);
		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		// A denied answer still lets setup run; the sheet then shows Block Drop's record.
		activity.onRequestPermissionsResult(1000, STORAGE_PERMISSIONS, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		idle();
		assertEquals("Likes: 1", text(infoSheet(activity), R.id.textview9));
		ShadowDialog.getLatestDialog().dismiss();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void systemBarsHideOnResumeAndOnACentreTap() {
		ViewActivity activity = spaceRally();
		// The mask compares only these three flags, since the decor view can carry others.
		int fullScreen = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		View decor = activity.getWindow().getDecorView();
		assertEquals(fullScreen, decor.getSystemUiVisibility() & fullScreen);
		decor.setSystemUiVisibility(0);
		// A tap on the centre area sets the flags again after they were cleared.
		activity.findViewById(R.id.BG_CENTER).performClick();
		assertEquals(fullScreen, decor.getSystemUiVisibility() & fullScreen);
	}
}
