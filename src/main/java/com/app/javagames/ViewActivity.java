/*
 * Shows the details of one game chosen by the intent extras and lets the user like, download,
 * delete and bookmark it. onCreate binds views and listeners and attaches the Games listener at
 * once; only after the storage permission step does initializeLogic read the "key" extra, build
 * the device uid and attach the Likes listener. Each Games record whose "name" equals the "name"
 * extra feeds _REFRESH_SYSTEM_DATA, which fills the shared fields (NAME, CATEGORY, id,
 * downloadsString, URL and others). The info sheet, the download flow and the favorites file all
 * read those fields later. A single Timer drives the download dialog from progressDownload, which
 * the storage progress listener writes.
 */
package com.app.javagames;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Most fields start empty or zero and are filled asynchronously by database and network callbacks,
 * so any handler that reads them can run before data arrives and will then see those empty values.
 */
public class ViewActivity extends AppCompatActivity {
	
	/**
	 * One Timer is shared by the periodic progress task and the one-shot dismiss tasks that each
	 * tick schedules.
	 */
	private Timer _timer = new Timer();
	
	private LinearLayout BG;
	private TextView download;
	private CardView cardview2;
	private RecyclerView recyclerview1;
	private ScrollView vscroll1;
	private CardView cardview3;
	private LinearLayout HEADTOP;
	private TextView textAppName;
	private ImageView BTN_LIKE;
	private LinearLayout BG_CENTER;
	private TextView textName;
	private LinearLayout bgIcon;
	private TextView textDescription;
	private LinearLayout bgAllStars;
	private LinearLayout BG_SCREENSHOTS;
	private ImageView icon;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	private TextView textview1;
	private LinearLayout HEADBOTTOM;
	private ImageView icBack;
	private ImageView BTN_INFO;
	private ImageView BTN_DOWNLOAD;
	private ImageView BTN_SHARE;
	private ImageView BTN_FAVORITE;
	
	private FirebaseDatabase _firebase = FirebaseDatabase.getInstance();
	private FirebaseStorage _firebase_storage = FirebaseStorage.getInstance();
	
	/**
	 * Scratch map reused for every database write. It is replaced with a new HashMap before each
	 * use and cleared after the write call.
	 */
	private HashMap<String, Object> Map = new HashMap<>();
	/**
	 * Download count kept as the record's text. The download success listener parses it as a
	 * number and writes back one more.
	 */
	private String downloadsString = "";
	/**
	 * Taken from the record's "id" field, not from the snapshot key. It names the Games child that
	 * the download counter updates.
	 */
	private String id = "";
	private String downloadPath = "";
	private String categoryString = "";
	private String key = "";
	private String uid = "";
	/**
	 * Count of Likes records for this game whose value is "true". It is reset in initializeLogic
	 * and then moved only by the Likes listener.
	 */
	private double like_num = 0;
	private boolean liked = false;
	/**
	 * Child key of this device's like record: the game key joined directly to the uid, with no
	 * separator.
	 */
	private String like_key = "";
	private boolean isConnected = false;
	/**
	 * Gate for onBackPressed. It stays false until initializeLogic finishes and is cleared again
	 * while a download runs.
	 */
	private boolean isBack = false;
	/**
	 * Raw category code from the record, such as "10". categoryString holds the display name that
	 * _getCategory maps from it.
	 */
	private String CATEGORY = "";
	private double VIEWS = 0;
	private double DOWNLOADS = 0;
	private String NAME = "";
	private String SIZE = "";
	private String DATE = "";
	private String FavoritesPath = "";
	private HashMap<String, Object> AddFavorites = new HashMap<>();
	private String ICON = "";
	private String URL = "";
	/**
	 * Percent of the current download, from 0 to 100. The storage progress listener writes it and
	 * the timer ticks copy it into the dialog's bar.
	 */
	private double progressDownload = 0;
	/**
	 * Always five entries after a refresh, one per screen1 to screen5 field, each a map with a
	 * single "screen" key.
	 */
	private ArrayList<HashMap<String, Object>> LIST_SCREENSHOTS_MAP = new ArrayList<>();
	
	/**
	 * Each child here is one game record. Only the child whose "name" matches the intent extra is
	 * used.
	 */
	private DatabaseReference Games = _firebase.getReference("JavaGames/Games/data");
	private ChildEventListener _Games_child_listener;
	private StorageReference GamesST = _firebase_storage.getReference("JavaGames/Games/data");
	private OnProgressListener _GamesST_upload_progress_listener;
	private OnProgressListener _GamesST_download_progress_listener;
	private OnCompleteListener<Uri> _GamesST_upload_success_listener;
	private OnSuccessListener<FileDownloadTask.TaskSnapshot> _GamesST_download_success_listener;
	private OnSuccessListener _GamesST_delete_success_listener;
	private OnFailureListener _GamesST_failure_listener;
	/**
	 * Flat list of like records, each holding "key", "value" ("true" or "false") and "uid".
	 * Records for all games and all devices share this node.
	 */
	private DatabaseReference LikesDB = _firebase.getReference("JavaGames/Games/Likes");
	private ChildEventListener _LikesDB_child_listener;
	private RequestNetwork connectionProbe;
	private RequestNetwork.RequestListener _connectionProbe_request_listener;
	private RequestNetwork textNameRN;
	private RequestNetwork.RequestListener _textNameRN_request_listener;
	private RequestNetwork textDescriptionRN;
	private RequestNetwork.RequestListener _textDescriptionRN_request_listener;
	
	private Intent LOAD_VIEW_SCREEN = new Intent();
	private SharedPreferences J2MESave;
	private AlertDialog.Builder INFO_DIALOG;
	/**
	 * Holds the outer progress task so that the dismiss task and the failure listener can cancel
	 * it.
	 */
	private TimerTask DOWNLOAD_TIMER;
	private AlertDialog downloadDialog;
	private AlertDialog.Builder progressDialog;
	
	/**
	 * initialize runs before the permission check, so the Games listener is already attached even
	 * while the permission dialog is open.
	 */
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.view);
		initialize(_savedInstanceState);
		FirebaseApp.initializeApp(this);
		
		// If either storage permission is missing, initializeLogic is deferred to
		// onRequestPermissionsResult. Otherwise it runs here.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) !=
		PackageManager.PERMISSION_GRANTED ||
		ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
		PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
			1000);
		}
		else {
			initializeLogic();
		}
	}
	
	/**
	 * Runs initializeLogic for request 1000 whatever grantResults holds, so the screen also loads
	 * when the user denies.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1000) {
			initializeLogic();
		}
	}
	
	/**
	 * Binds the views and creates every listener. Of the database listeners only the Games one is
	 * attached here; the Likes listener is attached later in initializeLogic.
	 */
	private void initialize(Bundle _savedInstanceState) {
		
		BG = findViewById(R.id.BG);
		download = findViewById(R.id.download);
		cardview2 = findViewById(R.id.cardview2);
		vscroll1 = findViewById(R.id.vscroll1);
		cardview3 = findViewById(R.id.cardview3);
		HEADTOP = findViewById(R.id.HEADTOP);
		textAppName = findViewById(R.id.textAppName);
		BTN_LIKE = findViewById(R.id.BTN_LIKE);
		BG_CENTER = findViewById(R.id.BG_CENTER);
		textName = findViewById(R.id.textName);
		bgIcon = findViewById(R.id.bgIcon);
		textDescription = findViewById(R.id.textDescription);
		bgAllStars = findViewById(R.id.bgAllStars);
		BG_SCREENSHOTS = findViewById(R.id.BG_SCREENSHOTS);
		icon = findViewById(R.id.icon);
		star1 = findViewById(R.id.star1);
		star2 = findViewById(R.id.star2);
		star3 = findViewById(R.id.star3);
		star4 = findViewById(R.id.star4);
		star5 = findViewById(R.id.star5);
		textview1 = findViewById(R.id.textview1);
		recyclerview1 = findViewById(R.id.recyclerview1);
		HEADBOTTOM = findViewById(R.id.HEADBOTTOM);
		icBack = findViewById(R.id.icBack);
		BTN_INFO = findViewById(R.id.BTN_INFO);
		BTN_DOWNLOAD = findViewById(R.id.BTN_DOWNLOAD);
		BTN_SHARE = findViewById(R.id.BTN_SHARE);
		BTN_FAVORITE = findViewById(R.id.BTN_FAVORITE);
		connectionProbe = new RequestNetwork(this);
		textNameRN = new RequestNetwork(this);
		textDescriptionRN = new RequestNetwork(this);
		INFO_DIALOG = new AlertDialog.Builder(this);
		J2MESave = getSharedPreferences("J2MESave", MODE_PRIVATE);
		progressDialog = new AlertDialog.Builder(this);
		
		BTN_LIKE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// isConnected is set only by the google.com probe started in initializeLogic().
				// Taps before that probe answers, or after it fails, are ignored.
				if (isConnected) {
					// Writes the opposite of the current state to this device's record. Neither
					// liked nor the icon changes here; both follow once the Likes listener sees
					// the write come back.
					if (liked) {
						Map = new HashMap<>();
						Map.put("value", "false");
						Map.put("key", key);
						// The uid has the form Android ID + "-" + SDK level, e.g. "ABC123-29". It is
						// set once in initializeLogic(), and the Likes listeners and like_key use it
						// too.
						Map.put("uid", uid);
						// updateChildren on like_key creates the record on the first like and
						// overwrites its fields afterwards, so each device keeps one record per
						// game.
						LikesDB.child(like_key).updateChildren(Map);
						if (!Map.isEmpty()) {
							Map.clear();
						}
					}
					else {
						Map = new HashMap<>();
						Map.put("value", "true");
						Map.put("key", key);
						Map.put("uid", uid);
						LikesDB.child(like_key).updateChildren(Map);
						if (!Map.isEmpty()) {
							Map.clear();
						}
					}
				}
			}
		});
		
		// Tapping the centre area reapplies the same immersive, fullscreen flags that onResume
		// sets.
		BG_CENTER.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
				}
			}
		});
		
		icBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				finish();
			}
		});
		
		// Builds a new bottom sheet on each tap from the current field values, so values that
		// arrive later are only shown the next time it opens.
		BTN_INFO.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				final BottomSheetDialog infoDialog = new BottomSheetDialog(ViewActivity.this);
				View infoView = getLayoutInflater().inflate(R.layout.info, null);
				infoDialog.setContentView(infoView);
				LinearLayout bg = infoView.findViewById(R.id.bg);
				TextView textview1 = infoView.findViewById(R.id.textview1);
				TextView textview2 = infoView.findViewById(R.id.textview2);
				TextView textview3 = infoView.findViewById(R.id.textview3);
				TextView textview4 = infoView.findViewById(R.id.textview4);
				TextView textview5 = infoView.findViewById(R.id.textview5);
				TextView textview6 = infoView.findViewById(R.id.textview6);
				TextView textview7 = infoView.findViewById(R.id.textview7);
				TextView textview8 = infoView.findViewById(R.id.textview8);
				TextView textview9 = infoView.findViewById(R.id.textview9);
				TextView textview10 = infoView.findViewById(R.id.textview10);
				TextView textview11 = infoView.findViewById(R.id.textview11);
				TextView textview12 = infoView.findViewById(R.id.textview12);
				TextView textview13 = infoView.findViewById(R.id.textview13);
				textview1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/j2me_java.ttf"), Typeface.BOLD);
				textview2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/j2me_java.ttf"), Typeface.NORMAL);
				textview3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/j2me_java.ttf"), Typeface.NORMAL);
				textview4.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/j2me_java.ttf"), Typeface.NORMAL);
				textview5.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/j2me_java.ttf"), Typeface.NORMAL);
				textview6.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/j2me_java.ttf"), Typeface.NORMAL);
				textview7.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/j2me_java.ttf"), Typeface.NORMAL);
				textview8.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/j2me_java.ttf"), Typeface.NORMAL);
				textview9.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/j2me_java.ttf"), Typeface.NORMAL);
				textview10.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/j2me_java.ttf"), Typeface.BOLD);
				textview11.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/j2me_java.ttf"), Typeface.NORMAL);
				textview12.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/j2me_java.ttf"), Typeface.NORMAL);
				textview13.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/j2me_java.ttf"), Typeface.BOLD);
				// The anonymous GradientDrawable subclass only lets corner radius and colour be
				// set in one expression, as getIns(radius, colour).
				textview8.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(60, 0xFF232D36));
				textview8.setElevation(3);
				bg.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(0, 0xFF101D25));
				bg.setElevation(3);
				textview2.setSingleLine(true);
				textview2.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				textview2.setSelected(true);
				textview12.setSingleLine(true);
				textview12.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				textview12.setSelected(true);
				textview1.setText("Info");
				textview2.setText(Html.fromHtml("Name: <font color=\"#9E9E9E\">".concat(NAME.concat("</font>"))));
				textview3.setText(Html.fromHtml("Category: <font color=\"#9E9E9E\">".concat(categoryString.concat("</font>"))));
				textview4.setText(Html.fromHtml("Size: <font color=\"#9E9E9E\">".concat(SIZE.concat("</font>"))));
				textview5.setText(Html.fromHtml("Type: <font color=\"#9E9E9E\">".concat("file/jar".concat("</font>"))));
				// VIEWS and like_num are doubles, so they are cast to long to print whole numbers,
				// for example 12.0 shows as "12".
				textview6.setText(Html.fromHtml("Views: <font color=\"#9E9E9E\">".concat(String.valueOf((long)(VIEWS)).concat("</font>"))));
				textview7.setText(Html.fromHtml("Downloads: <font color=\"#9E9E9E\">".concat(downloadsString.concat("</font>"))));
				textview8.setText(categoryString);
				textview9.setText(Html.fromHtml("Likes: <font color=\"#9E9E9E\">".concat(String.valueOf((long)(like_num)).concat("</font>"))));
				textview11.setText(Html.fromHtml("Upload Date: <font color=\"#9E9E9E\">".concat(DATE.concat("</font>"))));
				// Shows the download folder stored under "pathSave". This is the same prefix the
				// download button joins to the file name.
				textview12.setText(Html.fromHtml("<font color=\"#9E9E9E\">".concat(J2MESave.getString("pathSave", "").concat("</font>"))));
				// The category chip opens View2Activity with the raw category code and an empty
				// "sort" extra, then closes the sheet.
				textview8.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View _v) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
						}
						LOAD_VIEW_SCREEN.putExtra("category", CATEGORY);
						LOAD_VIEW_SCREEN.putExtra("sort", "");
						LOAD_VIEW_SCREEN.setClass(getApplicationContext(), View2Activity.class);
						startActivity(LOAD_VIEW_SCREEN);
						infoDialog.dismiss();
					}
				});
				infoDialog.show();
			}
		});
		
		// Acts as a toggle: it deletes the local copy if one exists under the pathSave folder,
		// otherwise it starts a Firebase Storage download into that folder.
		BTN_DOWNLOAD.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// The local file name is the last segment of the storage path inside the download URL
				final String _fileName = Uri.parse(Uri.parse(download.getText().toString()).getLastPathSegment()).getLastPathSegment();
				// Stops here unless the name is a single segment: not empty, with no slash or
				// backslash, and not "." or "..".
				if (!_isPlainFileName(_fileName)) {
					return;
				}
				// After deleting, _checkExistFile refreshes the download and share icons. No
				// database counter is changed on delete.
				if (FileUtil.isExistFile(J2MESave.getString("pathSave", "").concat(_fileName))) {
					FileUtil.deleteFile(J2MESave.getString("pathSave", "").concat(_fileName));
					_checkExistFile();
				}
				else {
					progressDownload = 0;
					_firebase_storage.getReferenceFromUrl(download.getText().toString()).getFile(new File(J2MESave.getString("pathSave", "").concat(_fileName))).addOnSuccessListener(_GamesST_download_success_listener).addOnFailureListener(_GamesST_failure_listener).addOnProgressListener(_GamesST_download_progress_listener);
					// These controls stay locked, and back presses are ignored, until the download
					// success or failure listener turns them back on and sets isBack again.
					BTN_DOWNLOAD.setEnabled(false);
					BTN_DOWNLOAD.setAlpha(0.5f);
					icBack.setEnabled(false);
					BTN_SHARE.setEnabled(false);
					isBack = false;
					downloadDialog = new AlertDialog.Builder(ViewActivity.this).create();
					View downloadView = getLayoutInflater().inflate(R.layout.window_download, null);
					downloadDialog.setView(downloadView);
					LinearLayout linear1 = downloadView.findViewById(R.id.linear1);
					TextView textview1 = downloadView.findViewById(R.id.textview1);
					TextView textview2 = downloadView.findViewById(R.id.textview2);
					final TextView textview3 = downloadView.findViewById(R.id.textview3);
					final ProgressBar progressbar1 = downloadView.findViewById(R.id.progressbar1);
					textview1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/j2me_java.ttf"), Typeface.BOLD);
					textview2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/j2me_java.ttf"), Typeface.NORMAL);
					textview3.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/j2me_java.ttf"), Typeface.NORMAL);
					linear1.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(35, 0xFF232D36));
					linear1.setElevation(3);
					// The dialog cannot be cancelled by the user. Only the progress timer below
					// dismisses it, once the bar reaches its max, or the failure listener.
					downloadDialog.setCancelable(false);
					downloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					// The bar starts at 100 and indeterminate. The first tick overwrites it with
					// progressDownload, which stays 0 until storage reports progress.
					progressbar1.setProgress(100);
					textview1.setText("Downloading ".concat(NAME.concat("...")));
					progressbar1.getProgressDrawable().setColorFilter(0xFF2196F3, PorterDuff.Mode.SRC_IN);
					downloadDialog.show();
					progressbar1.setIndeterminate(true);
					// The outer task runs every 200 ms after a 150 ms delay and copies
					// progressDownload into the bar. Each tick also schedules a one-shot task, 10 ms
					// later, that dismisses the dialog at max. DOWNLOAD_TIMER holds the outer task.
					DOWNLOAD_TIMER = new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressbar1.setProgress((int)progressDownload);
									// The bar stays indeterminate until more than 1 percent has
									// arrived. For example, 0.8 keeps it spinning and 1.5 shows a
									// bar at 1.
									if (progressDownload > 1) {
										progressbar1.setIndeterminate(false);
									}
									// Shows progress and maximum separated by a slash, read back
									// from the bar, so it reflects the int truncation of
									// progressDownload.
									textview3.setText(String.valueOf(progressbar1.getProgress()).concat("/".concat(String.valueOf(progressbar1.getMax()))));
									TimerTask dismissTask = new TimerTask() {
										@Override
										public void run() {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (progressbar1.getMax() == progressbar1.getProgress()) {
														// DOWNLOAD_TIMER is the outer task, so this stops the ticks.
														DOWNLOAD_TIMER.cancel();
														downloadDialog.dismiss();
													}
												}
											});
										}
									};
									// A new one-shot dismiss task is scheduled on every tick, each
									// firing 10 ms after its tick.
									_timer.schedule(dismissTask, 10);
								}
							});
						}
					};
					_timer.scheduleAtFixedRate(DOWNLOAD_TIMER, 150, 200);
				}
			}
		});
		
		BTN_SHARE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				if (Locale.getDefault().getDisplayLanguage().equals("português")) {
					SketchwareUtil.showMessage(getApplicationContext(), "Em desenvolvimento...");
				}
				else {
					SketchwareUtil.showMessage(getApplicationContext(), "Coming soon...");
				}
			}
		});
		
		BTN_FAVORITE.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// favorites.json holds JSON objects separated by ",\n", with no enclosing
				// brackets.
				FavoritesPath = FileUtil.getPackageDataDir(getApplicationContext()).concat("/favorites.json");
				// The test is a plain substring search of the "key" extra over the whole file
				// text, so a tap on a game already present adds nothing and only refreshes the
				// icon.
				if (!FileUtil.readFile(FavoritesPath).contains(getIntent().getStringExtra("key"))) {
					// A file longer than one character gets a comma, a newline and the new object
					// appended. An empty or missing file is overwritten with the single object.
					if (FileUtil.readFile(FavoritesPath).length() > 1) {
						AddFavorites = new HashMap<>();
						AddFavorites.put("id", getIntent().getStringExtra("key"));
						AddFavorites.put("icon", ICON);
						AddFavorites.put("name", NAME);
						AddFavorites.put("url", URL);
						AddFavorites.put("category", CATEGORY);
						FileUtil.writeFile(FavoritesPath, FileUtil.readFile(FavoritesPath).concat(",\n".concat(new Gson().toJson(AddFavorites))));
						if (!AddFavorites.isEmpty()) {
							AddFavorites.clear();
						}
					}
					else {
						AddFavorites = new HashMap<>();
						AddFavorites.put("id", getIntent().getStringExtra("key"));
						AddFavorites.put("icon", ICON);
						AddFavorites.put("name", NAME);
						AddFavorites.put("url", URL);
						AddFavorites.put("category", CATEGORY);
						FileUtil.writeFile(FavoritesPath, new Gson().toJson(AddFavorites));
						if (!AddFavorites.isEmpty()) {
							AddFavorites.clear();
						}
					}
				}
				_CHECK_FAVORITES();
			}
		});

		// Added, changed and removed events all pass the record to _REFRESH_SYSTEM_DATA, so even
		// the removal of the matching record repaints the screen with that record's last data.
		_Games_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final String _childKey = _param1.getKey();
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				_REFRESH_SYSTEM_DATA(_childKey, _childValue);
			}
			
			@Override
			public void onChildChanged(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final String _childKey = _param1.getKey();
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				_REFRESH_SYSTEM_DATA(_childKey, _childValue);
			}
			
			@Override
			public void onChildMoved(DataSnapshot _param1, String _param2) {
				
			}
			
			@Override
			public void onChildRemoved(DataSnapshot _param1) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final String _childKey = _param1.getKey();
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				_REFRESH_SYSTEM_DATA(_childKey, _childValue);
			}
			
			@Override
			public void onCancelled(DatabaseError _param1) {
				
			}
		};
		Games.addChildEventListener(_Games_child_listener);
		
		_GamesST_upload_progress_listener = new OnProgressListener<UploadTask.TaskSnapshot>() {
			@Override
			public void onProgress(final UploadTask.TaskSnapshot _param1) {
				
			}
		};
		
		_GamesST_download_progress_listener = new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
			@Override
			public void onProgress(final FileDownloadTask.TaskSnapshot _param1) {
				// Percent from byte counts. For example, 512 of 2048 bytes gives (100.0 * 512) /
				// 2048 = 25.0.
				final double _progressValue = (100.0 * _param1.getBytesTransferred()) / _param1.getTotalByteCount();
				progressDownload = _progressValue;
			}
		};
		
		_GamesST_upload_success_listener = new OnCompleteListener<Uri>() {
			@Override
			public void onComplete(final Task<Uri> _param1) {
				
			}
		};
		
		_GamesST_download_success_listener = new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
			@Override
			public void onSuccess(final FileDownloadTask.TaskSnapshot _param1) {
				Map = new HashMap<>();
				// Example: downloadsString "41" parses to 41.0, plus 1 gives 42, written as "42".
				// A non-numeric string makes parseDouble throw.
				Map.put("downloads", String.valueOf((long)(Double.parseDouble(downloadsString) + 1)));
				Games.child(id).updateChildren(Map);
				_checkExistFile();
				icBack.setEnabled(true);
				BTN_SHARE.setEnabled(true);
				BTN_DOWNLOAD.setEnabled(true);
				BTN_DOWNLOAD.setAlpha(1.0f);
				isBack = true;
			}
		};
		
		_GamesST_delete_success_listener = new OnSuccessListener() {
			@Override
			public void onSuccess(Object _param1) {
				
			}
		};
		
		// Stops the progress ticks, closes the dialog and unlocks back navigation and the download
		// button. The partial file is left as it is.
		_GamesST_failure_listener = new OnFailureListener() {
			@Override
			public void onFailure(Exception _param1) {
				DOWNLOAD_TIMER.cancel();
				downloadDialog.dismiss();
				icBack.setEnabled(true);
				BTN_DOWNLOAD.setEnabled(true);
				BTN_DOWNLOAD.setAlpha(1.0f);
				isBack = true;
			}
		};
		
		// Every record under Likes, for any game, passes through here. Only records whose "key"
		// equals this game's key change the count or the icon.
		_LikesDB_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				// Records missing any of the three fields are skipped. A record counts toward
				// like_num only when its value is the string "true".
				if (_childValue.containsKey("key") && _childValue.containsKey("value") && _childValue.containsKey("uid")) {
					if (key.equals(_childValue.get("key").toString())) {
						if (_childValue.get("value").toString().equals("true")) {
							like_num++;
						}
					}
					// This device's own record sets the icon tint and liked, blue when the value
					// is "true" and dark otherwise.
					if (key.equals(_childValue.get("key").toString()) && _childValue.get("uid").toString().equals(uid)) {
						if (_childValue.get("value").toString().equals("true")) {
							BTN_LIKE.setColorFilter(0xFF2196F3, PorterDuff.Mode.MULTIPLY);
							liked = true;
						}
						else {
							BTN_LIKE.setColorFilter(0xFF212121, PorterDuff.Mode.MULTIPLY);
							liked = false;
						}
					}
				}
			}
			
			@Override
			public void onChildChanged(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				final HashMap<String, Object> _childValue = _param1.getValue(_ind);
				// Unlike onChildAdded, there is no field check here, so each changed record must
				// carry "key", "value" and "uid". A change to "true" adds one and any other value
				// subtracts one, for example 2 likes and one switch to "false" gives 1.
				if (_childValue.get("key").toString().equals(key)) {
					if (_childValue.get("value").toString().equals("true")) {
						like_num++;
					}
					else {
						like_num--;
					}
				}
				if (_childValue.get("key").toString().equals(key) && _childValue.get("uid").toString().equals(uid)) {
					if (_childValue.get("value").toString().equals("true")) {
						BTN_LIKE.setColorFilter(0xFF2196F3, PorterDuff.Mode.MULTIPLY);
						liked = true;
					}
					else {
						BTN_LIKE.setColorFilter(0xFF212121, PorterDuff.Mode.MULTIPLY);
						liked = false;
					}
				}
			}
			
			@Override
			public void onChildMoved(DataSnapshot _param1, String _param2) {
				
			}
			
			@Override
			public void onChildRemoved(DataSnapshot _param1) {
				
			}
			
			@Override
			public void onCancelled(DatabaseError _param1) {
				
			}
		};
		
		// Any answer from the probe counts as online and any error as offline. Only the like
		// button reads the result.
		_connectionProbe_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				isConnected = true;
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				isConnected = false;
			}
		};
		
		_textNameRN_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				try{
					// The translation reply is read as nested arrays, and the first string of the
					// first inner array becomes the text. If parsing fails the untranslated text
					// stays.
					JSONArray respArr = new JSONArray(_param2);
					JSONArray baseArr = respArr.getJSONArray(0);
					JSONArray traArr = baseArr.getJSONArray(0);
					textName.setText(traArr.getString(0));
				}catch(JSONException e){}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
		
		_textDescriptionRN_request_listener = new RequestNetwork.RequestListener() {
			@Override
			public void onResponse(String _param1, String _param2, HashMap<String, Object> _param3) {
				try{
					JSONArray respArr = new JSONArray(_param2);
					JSONArray baseArr = respArr.getJSONArray(0);
					JSONArray traArr = baseArr.getJSONArray(0);
					textDescription.setText(traArr.getString(0));
				}catch(JSONException e){}
			}
			
			@Override
			public void onErrorResponse(String _param1, String _param2) {
				
			}
		};
	}
	
	/**
	 * Runs once, after the permission step. key must be set before the Likes listener is attached,
	 * because every Likes event compares records against it.
	 */
	private void initializeLogic() {
		_ui();
		connectionProbe.startRequestNetwork("GET", "https://www.google.com", "Google", _connectionProbe_request_listener);
		key = getIntent().getStringExtra("key");
		uid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID).concat("-".concat(String.valueOf(Build.VERSION.SDK_INT)));
		// The count starts here, and the Likes listener is attached only now, once key is known, so
		// no like record arrives while the permission request is open.
		like_num = 0;
		liked = false;
		// Example: key "g7" and uid "ABC123-29" give like_key "g7ABC123-29".
		like_key = key.concat(uid);
		LikesDB.addChildEventListener(_LikesDB_child_listener);
		_CHECK_FAVORITES();
		isBack = true;
	}
	
	/**
	 * Back presses are dropped while isBack is false, which is before initializeLogic and during a
	 * download.
	 */
	@Override
	public void onBackPressed() {
		if (isBack) {
			finish();
		}
	}
	
	/**
	 * Refreshes the download and share icons each time the screen becomes visible, for example
	 * after the file was removed elsewhere.
	 */
	@Override
	public void onStart() {
		super.onStart();
		_checkExistFile();
	}
	
	/**
	 * Reapplies the immersive fullscreen flags on each resume on API 23 and above.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			ViewActivity.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}
	}
	
	/**
	 * Maps codes 1 to 17 to display names, for example 10.0 gives "Puzzle & Logic". Any other
	 * value, including fractions, leaves categoryString unchanged.
	 */
	public void _getCategory(final double _num) {
		if (_num == 1) {
			categoryString = "Action & Shooting";
		}
		else {
			if (_num == 2) {
				categoryString = "Adventure";
			}
			else {
				if (_num == 3) {
					categoryString = "Arcade";
				}
				else {
					if (_num == 4) {
						categoryString = "Board";
					}
					else {
						if (_num == 5) {
							categoryString = "Card";
						}
						else {
							if (_num == 6) {
								categoryString = "Casino";
							}
							else {
								if (_num == 7) {
									categoryString = "Games Emulators";
								}
								else {
									if (_num == 8) {
										categoryString = "Kids";
									}
									else {
										if (_num == 9) {
											categoryString = "Memory & Reaction";
										}
										else {
											if (_num == 10) {
												categoryString = "Puzzle & Logic";
											}
											else {
												if (_num == 11) {
													categoryString = "Racing";
												}
												else {
													if (_num == 12) {
														categoryString = "Role games";
													}
													else {
														if (_num == 13) {
															categoryString = "Simulations";
														}
														else {
															if (_num == 14) {
																categoryString = "Sport";
															}
															else {
																if (_num == 15) {
																	categoryString = "Strategy";
																}
																else {
																	if (_num == 16) {
																		categoryString = "Word";
																	}
																	else {
																		if (_num == 17) {
																			categoryString = "Online";
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Applies colours, rounded backgrounds and the asset font to the fixed views. It runs from
	 * initializeLogic, after the permission step.
	 */
	public void _ui() {
		vscroll1.setVerticalScrollBarEnabled(false);
		BG.setBackgroundColor(0xFF101D25);
		HEADTOP.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(0, 0xFF232D36));
		HEADBOTTOM.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(0, 0xFF232D36));
		icBack.setColorFilter(0xFFF5F5F5, PorterDuff.Mode.MULTIPLY);
		BTN_SHARE.setColorFilter(0xFFF5F5F5, PorterDuff.Mode.MULTIPLY);
		BTN_LIKE.setColorFilter(0xFFF5F5F5, PorterDuff.Mode.MULTIPLY);
		bgIcon.setBackground(new GradientDrawable() { public GradientDrawable getIns(int a, int b) { setCornerRadius(a); setColor(b); return this; } }.getIns(35, 0xFF232D36));
		bgIcon.setElevation(3);
		textAppName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/j2me_java.ttf"), Typeface.NORMAL);
		download.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/j2me_java.ttf"), Typeface.NORMAL);
		textName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/j2me_java.ttf"), Typeface.BOLD);
		textDescription.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/j2me_java.ttf"), Typeface.NORMAL);
		textview1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/j2me_java.ttf"), Typeface.NORMAL);
	}
	
	
	/**
	 * Tints all five stars amber, then fills the first n and outlines the rest. For example, 3
	 * gives three filled and two outlined. Values outside 1 to 5 or with a fraction keep the
	 * previous images.
	 */
	public void _getStars(final double _num) {
		star1.setColorFilter(0xFFFFC107, PorterDuff.Mode.MULTIPLY);
		star2.setColorFilter(0xFFFFC107, PorterDuff.Mode.MULTIPLY);
		star3.setColorFilter(0xFFFFC107, PorterDuff.Mode.MULTIPLY);
		star4.setColorFilter(0xFFFFC107, PorterDuff.Mode.MULTIPLY);
		star5.setColorFilter(0xFFFFC107, PorterDuff.Mode.MULTIPLY);
		if (_num == 1) {
			star1.setImageResource(R.drawable.ic_star_white);
			star2.setImageResource(R.drawable.ic_star_outline_white);
			star3.setImageResource(R.drawable.ic_star_outline_white);
			star4.setImageResource(R.drawable.ic_star_outline_white);
			star5.setImageResource(R.drawable.ic_star_outline_white);
		}
		if (_num == 2) {
			star1.setImageResource(R.drawable.ic_star_white);
			star2.setImageResource(R.drawable.ic_star_white);
			star3.setImageResource(R.drawable.ic_star_outline_white);
			star4.setImageResource(R.drawable.ic_star_outline_white);
			star5.setImageResource(R.drawable.ic_star_outline_white);
		}
		if (_num == 3) {
			star1.setImageResource(R.drawable.ic_star_white);
			star2.setImageResource(R.drawable.ic_star_white);
			star3.setImageResource(R.drawable.ic_star_white);
			star4.setImageResource(R.drawable.ic_star_outline_white);
			star5.setImageResource(R.drawable.ic_star_outline_white);
		}
		if (_num == 4) {
			star1.setImageResource(R.drawable.ic_star_white);
			star2.setImageResource(R.drawable.ic_star_white);
			star3.setImageResource(R.drawable.ic_star_white);
			star4.setImageResource(R.drawable.ic_star_white);
			star5.setImageResource(R.drawable.ic_star_outline_white);
		}
		if (_num == 5) {
			star1.setImageResource(R.drawable.ic_star_white);
			star2.setImageResource(R.drawable.ic_star_white);
			star3.setImageResource(R.drawable.ic_star_white);
			star4.setImageResource(R.drawable.ic_star_white);
			star5.setImageResource(R.drawable.ic_star_white);
		}
	}
	
	
	/**
	 * Looks for the file in the Download folder of external storage, using the name taken from the
	 * "url" intent extra the same way the download button takes it from the record URL.
	 */
	public void _checkExistFile() {
		if (FileUtil.isExistFile(FileUtil.getExternalStorageDir().concat("/Download/".concat(Uri.parse(Uri.parse(getIntent().getStringExtra("url")).getLastPathSegment()).getLastPathSegment())))) {
			BTN_DOWNLOAD.setImageResource(R.drawable.ic_delete_white);
			BTN_SHARE.setEnabled(true);
			BTN_SHARE.setAlpha(1f);
		}
		else {
			BTN_DOWNLOAD.setImageResource(R.drawable.ic_file_download_white);
			BTN_SHARE.setEnabled(false);
			BTN_SHARE.setAlpha(0.5f);
		}
	}
	
	
	/**
	 * Only the "key" extra is searched for, as a substring of the file text. If favorites.json
	 * does not exist, the icon is left as the layout set it.
	 */
	public void _CHECK_FAVORITES() {
		if (FileUtil.isExistFile(FileUtil.getPackageDataDir(getApplicationContext()).concat("/favorites.json"))) {
			if (FileUtil.readFile(FileUtil.getPackageDataDir(getApplicationContext()).concat("/favorites.json")).contains(getIntent().getStringExtra("key"))) {
				BTN_FAVORITE.setImageResource(R.drawable.ic_favorite_white);
				BTN_FAVORITE.setColorFilter(0xFFF44336, PorterDuff.Mode.MULTIPLY);
			}
			else {
				BTN_FAVORITE.setImageResource(R.drawable.ic_favorite_outline_white);
				BTN_FAVORITE.setColorFilter(0xFF9E9E9E, PorterDuff.Mode.MULTIPLY);
			}
		}
	}
	
	
	/**
	 * Builds a new adapter over the current list on every call, in a horizontal row.
	 */
	public void _REFRESH_LIST_SCREENSHOTS() {
		recyclerview1.setAdapter(new Recyclerview1Adapter(LIST_SCREENSHOTS_MAP));
		recyclerview1.setHasFixedSize(true);
		recyclerview1.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
	}
	
	
	/**
	 * The record is used only when its "name" matches the "name" extra. Apart from the optional
	 * "views", every field read here is converted with toString without a null check, so a
	 * matching record must contain all of them.
	 */
	public void _REFRESH_SYSTEM_DATA(final String _id, final HashMap<String, Object> _data) {
		if (_data.get("name").toString().equals(getIntent().getStringExtra("name"))) {
			if (_data.containsKey("views")) {
				VIEWS = Double.parseDouble(_data.get("views").toString());
			}
			else {
				VIEWS = 0;
			}
			NAME = _data.get("name").toString();
			CATEGORY = _data.get("category").toString();
			downloadsString = _data.get("downloads").toString();
			id = _data.get("id").toString();
			Glide.with(getApplicationContext()).load(Uri.parse(_data.get("icon").toString())).into(icon);
			ICON = _data.get("icon").toString();
			// With a Portuguese display language, name and description are sent for translation
			// and shown only when the replies arrive. Other languages show the record text at
			// once.
			if (Locale.getDefault().getDisplayLanguage().equals("português")) {
					final HashMap<String, Object> _RequestParams = new HashMap<>();
					_RequestParams.put("User-Agent", "Mozilla/5.0");
					String url;
					// If encoding fails, a toast is shown and the method returns, so category,
					// date, size, URL, stars and screenshots are not refreshed.
					try{
						url = "https://translate.googleapis.com/translate_a/single?client=gtx&sl=auto&tl=pt&dt=t&q=" + URLEncoder.encode(_data.get("name").toString(), "utf-8");
					}catch(Exception e){
						showMessage(e.getMessage());
						return;
					}
					textNameRN.setParams(_RequestParams, 0);
					textNameRN.startRequestNetwork("GET", url, "hidepain", _textNameRN_request_listener);
				final HashMap<String, Object> _RequestParams2 = new HashMap<>();
				_RequestParams2.put("User-Agent", "Mozilla/5.0");
					String url2;
					try{
						url2 = "https://translate.googleapis.com/translate_a/single?client=gtx&sl=auto&tl=pt&dt=t&q=" + URLEncoder.encode(_data.get("description").toString(), "utf-8");
					}catch(Exception e){
						showMessage(e.getMessage());
						return;
					}
					textDescriptionRN.setParams(_RequestParams2, 0);
					textDescriptionRN.startRequestNetwork("GET", url2, "hidepain", _textDescriptionRN_request_listener);
			}
			else {
				textName.setText(_data.get("name").toString());
				textDescription.setText(_data.get("description").toString());
			}
			// The "category" text must parse as a number, for example "3" gives 3.0 and then
			// "Arcade".
			_getCategory(Double.parseDouble(_data.get("category").toString()));
			DATE = _data.get("date").toString();
			SIZE = _data.get("size").toString();
			download.setText(_data.get("url").toString());
			URL = _data.get("url").toString();
			_getStars(Double.parseDouble(_data.get("stars").toString()));
			// The screenshot strip is hidden only when all five fields are empty strings. The
			// adapter hides each empty card on its own.
			if (_data.get("screen1").toString().equals("") && _data.get("screen2").toString().equals("") && _data.get("screen3").toString().equals("") && _data.get("screen4").toString().equals("") && _data.get("screen5").toString().equals("")) {
				BG_SCREENSHOTS.setVisibility(View.GONE);
			}
			else {
				BG_SCREENSHOTS.setVisibility(View.VISIBLE);
			}
			// A JSON array of five {"screen": value} objects is built by string joining, with each
			// value inserted exactly as stored, and then parsed back into maps.
			LIST_SCREENSHOTS_MAP = new Gson().fromJson("[{\"screen\":\"".concat(_data.get("screen1").toString().concat("\"},".concat("{\"screen\":\"".concat(_data.get("screen2").toString().concat("\"},".concat("{\"screen\":\"".concat(_data.get("screen3").toString().concat("\"},".concat("{\"screen\":\"".concat(_data.get("screen4").toString().concat("\"},".concat("{\"screen\":\"".concat(_data.get("screen5").toString().concat("\"}]")))))))))))))), new TypeToken<ArrayList<HashMap<String, Object>>>(){}.getType());
			_REFRESH_LIST_SCREENSHOTS();
		}
	}
	
	
	/**
	 * Returns false for null, empty, any name containing a slash or backslash, and the names "."
	 * and "..".
	 */
	private boolean _isPlainFileName(String _name) {
		return _name != null && !_name.isEmpty() && !_name.contains("/") && !_name.contains("\\") && !_name.equals(".") && !_name.equals("..");
	}
	
	@Deprecated
	public void showMessage(String _s) {
		Toast.makeText(getApplicationContext(), _s, Toast.LENGTH_SHORT).show();
	}
	
	@Deprecated
	public int getLocationX(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[0];
	}
	
	@Deprecated
	public int getLocationY(View _v) {
		int _location[] = new int[2];
		_v.getLocationInWindow(_location);
		return _location[1];
	}
	
	/**
	 * Both ends are inclusive. For example, (1, 6) gives nextInt(6) + 1, which is 1 to 6.
	 */
	@Deprecated
	public int getRandom(int _min, int _max) {
		Random random = new Random();
		return random.nextInt(_max - _min + 1) + _min;
	}
	
	/**
	 * Returns the positions whose checked flag is true, as doubles, in the order the sparse array
	 * holds them.
	 */
	@Deprecated
	public ArrayList<Double> getCheckedItemPositionsToArray(ListView _list) {
		ArrayList<Double> _result = new ArrayList<Double>();
		SparseBooleanArray _arr = _list.getCheckedItemPositions();
		for (int _iIdx = 0; _iIdx < _arr.size(); _iIdx++) {
			if (_arr.valueAt(_iIdx))
			_result.add((double)_arr.keyAt(_iIdx));
		}
		return _result;
	}
	
	/**
	 * Converts dp to pixels with the display density. For example, 16 at density 2.0 gives 32.0.
	 */
	@Deprecated
	public float getDip(int _input) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _input, getResources().getDisplayMetrics());
	}
	
	@Deprecated
	public int getDisplayWidthPixels() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	@Deprecated
	public int getDisplayHeightPixels() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Keeps a reference to the given list, so a refresh must set a new adapter on a new list, as
	 * _REFRESH_LIST_SCREENSHOTS does.
	 */
	public class Recyclerview1Adapter extends RecyclerView.Adapter<Recyclerview1Adapter.ViewHolder> {
		
		ArrayList<HashMap<String, Object>> _data;
		
		public Recyclerview1Adapter(ArrayList<HashMap<String, Object>> _arr) {
			_data = _arr;
		}
		
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup _v, int _viewType) {
			LayoutInflater _inflater = getLayoutInflater();
			View _v1 = _inflater.inflate(R.layout.screenshots, null);
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			_v1.setLayoutParams(_lp);
			return new ViewHolder(_v1);
		}
		
		@Override
		public void onBindViewHolder(ViewHolder _holder, final int _position) {
			View _view = _holder.itemView;
			
			final CardView cardview1 = _view.findViewById(R.id.cardview1);
			final ImageView imageview1 = _view.findViewById(R.id.imageview1);
			
			// Replaces the match-parent width set in onCreateViewHolder with wrap-content, so each
			// card takes the width of its image in the horizontal row.
			RecyclerView.LayoutParams _lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
			_view.setLayoutParams(_lp);
			
			// An item without a "screen" key keeps whatever visibility the recycled card had. An
			// empty value hides the card, and any other value is loaded as an image URI with
			// Glide.
			if (_data.get(_position).containsKey("screen")) {
				if (_data.get(_position).get("screen").toString().equals("")) {
					cardview1.setVisibility(View.GONE);
				}
				else {
					cardview1.setVisibility(View.VISIBLE);
					Glide.with(getApplicationContext()).load(Uri.parse(_data.get(_position).get("screen").toString())).into(imageview1);
				}
			}
			cardview1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					
				}
			});
		}
		
		@Override
		public int getItemCount() {
			return _data.size();
		}
		
		public class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View v) {
				super(v);
			}
		}
		
	}
}
