/*
 * Fills a list with the names of one category's games and keeps it current. A child listener on
 * the games node sends each added or changed game to _REFRESH_GAME, which updates a key-to-name
 * map, and _REFRESH_LIST then rebuilds the adapter from that map. initializeLogic creates the
 * adapter before it attaches the listener, since every callback rebuilds the adapter.
 */
package com.app.javagames;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The category screen. Lists the names of the games of JavaGames/Games/data whose "category"
 * equals the intent's "category" extra, in the order the database delivers them.
 */
public class View2Activity extends AppCompatActivity {
	
	private ListView listview1;
	
	private FirebaseDatabase _firebase = FirebaseDatabase.getInstance();
	
	// Child key to game name, for the games of this category.
	private LinkedHashMap<String, String> LIST_GAMES = new LinkedHashMap<>();
	private ArrayAdapter<String> listAdapter;
	
	private DatabaseReference Games = _firebase.getReference("JavaGames/Games/data");
	private ChildEventListener _Games_child_listener;
	
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.view2);
		initialize(_savedInstanceState);
		initializeLogic();
	}
	
	private void initialize(Bundle _savedInstanceState) {
		listview1 = findViewById(R.id.listview1);
		
		// Added and changed children take the same path, so a game that moves into this category
		// appears and one that leaves it disappears.
		_Games_child_listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				_REFRESH_GAME(_param1.getKey(), _param1.getValue(_ind));
			}
			
			@Override
			public void onChildChanged(DataSnapshot _param1, String _param2) {
				GenericTypeIndicator<HashMap<String, Object>> _ind = new GenericTypeIndicator<HashMap<String, Object>>() {};
				_REFRESH_GAME(_param1.getKey(), _param1.getValue(_ind));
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
	}
	
	private void initializeLogic() {
		listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listview1.setAdapter(listAdapter);
		Games.addChildEventListener(_Games_child_listener);
	}
	
	/** A changed game keeps its place, or leaves the list when its category no longer matches. */
	public void _REFRESH_GAME(final String _key, final HashMap<String, Object> _data) {
		// String.valueOf turns a missing category into "null", and a missing extra equals nothing,
		// so in either case the game is dropped. Example: extra "3" and a stored number 3 both
		// read "3" and match.
		if (String.valueOf(_data.get("category")).equals(getIntent().getStringExtra("category"))) {
			// Putting a key that is already there keeps its insertion position in the
			// LinkedHashMap, so a renamed game stays in its place.
			LIST_GAMES.put(_key, String.valueOf(_data.get("name")));
		}
		else {
			LIST_GAMES.remove(_key);
		}
		_REFRESH_LIST();
	}
	
	public void _REFRESH_LIST() {
		// Clearing and re-adding the whole map keeps the adapter in the map's order; by default
		// the adapter notifies the list on each change.
		listAdapter.clear();
		listAdapter.addAll(LIST_GAMES.values());
	}
}
