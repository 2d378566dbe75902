/*
 * Lets the user search the app's tide locations by keyword, optionally sorted by distance from the
 * device, and then select one or add it. LocationsAdapter loads every location JSONObject once,
 * and on each keyword change it rebuilds its items by substring match on "name" or "name_cho",
 * then sorts them by name or distance. Typing refreshes after a 300 ms pause through
 * searchHandler, while the Go button and IME actions refresh at once. Distance uses both a runtime
 * permission and a stored agreement preference; once both hold, LocationHelper callbacks set
 * currentLocation, recompute distances and re-sort. Tapping a row opens a dialog that either
 * broadcasts the chosen key locally or adds it through AppUtility.
 */
package kr.co.selderia.moontideskkj;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.analytics.GoogleAnalytics;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.selderia.moontideskkj.base.LocationHelper;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;
import kr.co.selderia.moontideskkj.util.SharedTideLocation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives location updates as the LocationHelper listener and hands them to the adapter, which
 * owns the filtered and sorted list.
 */
public class LocationSearchActivity extends AdInitActivity implements LocationHelper.OnInteractionListener {

	static String TAG = LocationSearchActivity.class.toString();

	private LocationsAdapter adapter;

	private ListView listView;

	private String keyword;

	private CheckBox orderDistanceCheckBox;

	/**
	 * Set true when at least one of the coarse or fine permissions is granted;
	 * isLocationAccessAllowed also needs the stored agreement preference.
	 */
	private boolean hasLocationPermission = false;

	/**
	 * Stays null until the first LocationHelper callback. While it is null, distance order falls
	 * back to name order and rows show no distance.
	 */
	private Location currentLocation = null;

	/**
	 * When this is null, selecting a location also brings MainActivity to the front after
	 * finishing.
	 */
	private String callerArg;

	/**
	 * Extra key naming the caller of this activity.
	 */
	public static final String ARG_CALLER = "ARG_CALLER";

	Toolbar toolbar;

	private LocationHelper locationHelper;

	/**
	 * Registered in a field initializer so the launcher exists before the activity reaches
	 * STARTED, which the Activity Result API requires.
	 */
	ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
			new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionResult);

	/**
	 * Created during construction on the main thread, so the debounced search runs on the UI
	 * thread, where adapter and view changes are allowed.
	 */
	Handler searchHandler = new Handler();

	/**
	 * Reused as one instance so that removeCallbacks in startDelayedSearch can cancel a pending
	 * run.
	 */
	Runnable searchRunnable = new Runnable() {
		@Override
		public void run() {
			refreshSearchResults();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes priority over the launching intent when reading the caller argument.
		if (savedInstanceState != null) {
			callerArg = savedInstanceState.getString(ARG_CALLER);
		}else{
			Intent intent = getIntent();
			if(intent!=null) callerArg = intent.getStringExtra(ARG_CALLER);
		}

		setContentView(R.layout.activity_location_search);

		toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setTitle(R.string.title_location_search);
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

		// Looks up the framework's action bar title view; getIdentifier returns 0 when no such id
		// exists, hence the check before findViewById.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
		if(titleId>0){
			TextView title = (TextView)findViewById(titleId);
			if(title !=null) title.setTextColor(ContextCompat.getColor(this, R.color.white));
		}

		// initListView must run before the permission check, because tracking callbacks use
		// adapter and initSearchViews sets orderDistanceCheckBox.
		setupAdView();
		initListView();
		loadAd();

		// Check whether we have permission to access the location.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_DENIED ||
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
						!= PackageManager.PERMISSION_DENIED) {
			// A permission counts as held when either coarse or fine is not denied; tracking still
			// starts only if the agreement preference is also true.
			hasLocationPermission = true;

			// Start location tracking if the permission granted.
			startLocationTracking();
		}
	}

	/**
	 * Both conditions are needed: the runtime permission and the user's saved agreement under
	 * preference_key_access_location, which defaults to false.
	 */
	private boolean isLocationAccessAllowed(){
		return hasLocationPermission &&
				PrefUtility.getBoolean(getResources().getString(R.string.preference_key_access_location), false);
	}

	/**
	 * A fresh LocationHelper is built and started on each allowed call; its updates arrive through
	 * onLocationConnected and onLocationChanged.
	 */
	private void startLocationTracking(){
		// Start updating location if the current location access allowed.
		if(isLocationAccessAllowed()) {

			// Initialize location helper.
			locationHelper = new LocationHelper(this);
			locationHelper.setInteractionListener(this);
			locationHelper.start();
			locationHelper.startUpdates();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.location_search, menu);
		return true;
	}

	@Override
	protected void onStart() {
		// Report Analytics data for current activity.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Report Analytics data for current activity (on stop).
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		super.onStop();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();

		// Stops updates before stopping the helper, the reverse of the start order in
		// startLocationTracking.
		if(locationHelper!=null){
			locationHelper.stopUpdates();
			locationHelper.stop();
		}

	}

	private void initListView() {

		listView = (ListView) findViewById(R.id.list);
		adapter = new LocationsAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view,
									final int position, long id) {
				try {
					// The dialog title shows name and displayNameEn, while nameEn is the key used
					// for both broadcast and add.
					final String locationName = adapter.getItem(position).name;
					final String locationNameForDisplay = adapter.getItem(position).displayNameEn;
					final String locationNameKey = adapter.getItem(position).nameEn;

					AlertDialog.Builder builder = new AlertDialog.Builder(LocationSearchActivity.this);
					builder.setTitle(locationName+"("+locationNameForDisplay+")");
					builder.setMessage(null);
					builder.setItems(R.array.popupmenus, new DialogInterface.OnClickListener(){
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item indexes follow the order of the popupmenus array: 0 selects, 1
							// adds.
							if(which==0) {
								// Select this location
								Intent broadcast = new Intent("kr.co.selderia.moontideskkj.service.action.ACTION_LOCATION_SELECTED");
								broadcast.putExtra("kr.co.selderia.moontideskkj.service.extra.PARAM_LOCATION_ID", locationNameKey);

								// The broadcast goes out before finish, so any local receiver gets
								// the selected id while this screen closes.
								LocalBroadcastManager.getInstance(LocationSearchActivity.this).sendBroadcast(broadcast);

								// Finish this activity
								finish();

								// Without a caller argument, bring the MainActivity to the front.
								if(callerArg==null) {
									Intent i = new Intent(LocationSearchActivity.this, MainActivity.class);
									i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivity(i);
								}
							} else if(which==1) {
								// Add this location
								try {
									// A JSONException here is reported to the user with a short
									// toast and logged; the activity stays open.
									AppUtility.addLocation(LocationSearchActivity.this, locationNameKey);
								} catch (JSONException e) {
									Toast.makeText(
											LocationSearchActivity.this,
											getResources()
													.getString(R.string.error_message_for_add_favorite_failed),
											Toast.LENGTH_SHORT
									).show();
									AppUtility.warn(TAG, e.getMessage(), e);
								}
							}
						}
					});
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.setCancelable(true);
					builder.create().show();
				} catch (Exception ex) {
					AppUtility.warn(TAG, ex.getMessage(), ex);
				}
			}
		});

		initSearchViews();
	}

	/**
	 * The permission request result handler.
	 * @param permissions
	 *  Permission request result as Map.
	 */
	private void onPermissionResult(Map permissions) {

		// A permission missing from the map keeps its flag false, so an empty result map takes the
		// granted branch below.
		boolean coarseDenied = false;
		boolean fineDenied = false;

		for(Iterator<Map.Entry<String, Boolean>> i = permissions.entrySet().iterator(); i.hasNext(); ){
			Map.Entry<String, Boolean> permission = i.next();
			String key = permission.getKey();
			Boolean value = permission.getValue();

			if(Manifest.permission.ACCESS_COARSE_LOCATION.equals(key)){
				if(!value) coarseDenied = true;
			}else if(Manifest.permission.ACCESS_FINE_LOCATION.equals(key) && !value){
				fineDenied = true;
			}
		}

		// Only when both permissions are denied the location can not be used.
		if(coarseDenied && fineDenied){
			AppUtility.showMessage(
					LocationSearchActivity.this,
					"",
					getResources().getString(R.string.message_need_to_enabled_location)
			);
			hasLocationPermission = false;
		}else{
			hasLocationPermission = true;

			// Start location tracking if the permission granted.
			startLocationTracking();
		}
	}


	/**
	 * Runs when the user agrees in the dialog. It saves the agreement, then either asks for the
	 * permission or starts tracking directly.
	 */
	private void onLocationAgreed(DialogInterface dialog, int which){
		// Save that current user has understood the requirement of geo location accessing.
		PrefUtility.put(getResources().getString(R.string.preference_key_access_location), Boolean.TRUE);

		// Check location permission.
		if(!hasLocationPermission){
			checkLocationPermission();
		}else{
			startLocationTracking();
		}
	}

	/**
	 * setChecked does not fire the checkbox's click listener, so the adapter keeps whatever order
	 * setOrder already applied.
	 */
	private void onLocationDeclined(DialogInterface dialog, int which){
		// Save that current user has not understood the requirement of geo location accessing.
		PrefUtility.put(getResources().getString(R.string.preference_key_access_location), Boolean.FALSE);

		// Uncheck the order by distance.
		orderDistanceCheckBox.setChecked(false);
	}

	/**
	 * setOrder re-sorts immediately, but distance order only takes effect once currentLocation is
	 * known; before that, reorderList sorts by name.
	 */
	private void onOrderCheckChanged(View v){

		// Change the order of list.
		if(orderDistanceCheckBox.isChecked()){
			adapter.setOrder(LocationsAdapter.ORDER_BY_DISTANCE);
		}else{
			adapter.setOrder(LocationsAdapter.ORDER_BY_NAME);
		}

		// With access allowed the list is redrawn; otherwise checking distance first asks for
		// agreement, then for the permission if it is still missing.
		if(isLocationAccessAllowed()) {
			adapter.notifyDataSetChanged();
		}else if(orderDistanceCheckBox.isChecked()){

			// Check whether the user has understood the purpose of geo location accessing.
			boolean understood = PrefUtility.getBoolean(getResources().getString(R.string.preference_key_access_location), false);
			if(!understood) {
				AppUtility.showMessageYesNo(
						LocationSearchActivity.this, "",
						getResources().getString(R.string.location_agree_yesno),
						R.string.agree, (dialog, which) -> onLocationAgreed(dialog, which),
						R.string.not_agree, (dialog, which) -> onLocationDeclined(dialog, which)
				);
			}else if(!hasLocationPermission){

				// Check location permission.
				checkLocationPermission();
			}
		}
	}

	/**
	 * Rebuilds the items from the current keyword. INVISIBLE keeps the no_results view's layout
	 * space when it is hidden.
	 */
	private void refreshSearchResults() {
		adapter.setKeyword(keyword);
		adapter.notifyDataSetChanged();
		View noResults = findViewById(R.id.no_results);
		if (adapter.getCount() == 0) {
			noResults.setVisibility(View.VISIBLE);
		} else {
			noResults.setVisibility(View.INVISIBLE);
		}
	}

	private void initSearchViews() {
		final TextView keywordView = (TextView) findViewById(R.id.keyword);
		orderDistanceCheckBox = (CheckBox) findViewById(R.id.order_distance);
		ImageButton goButton = (ImageButton) findViewById(R.id.go);
		// Without either view, none of the listeners below, including the checkbox listener, are
		// attached.
		if (keywordView == null || goButton == null) {
			return;
		}

		if (keywordView.requestFocus()) {
			InputMethodManager mgr = (InputMethodManager) this.getSystemService(
					Context.INPUT_METHOD_SERVICE);
			mgr.showSoftInput(keywordView, InputMethodManager.SHOW_IMPLICIT);
		}

		goButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View go) {
				keyword = keywordView.getText().toString();
				View v2 = getCurrentFocus();
				// The keyboard is hidden only for a non-empty keyword and a focused view; the
				// refresh runs either way.
				if (v2 != null && keyword != null && !keyword.equals("")) {
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v2.getWindowToken(), 0);
				}

				refreshSearchResults();
			}
		});

		keywordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				//if triggered by an enter key, this is the event; otherwise, this is null
				if ((actionId == EditorInfo.IME_ACTION_GO) ||
						(actionId == EditorInfo.IME_ACTION_DONE) ||
						(actionId == EditorInfo.IME_ACTION_NEXT) ||
						(actionId == EditorInfo.IME_ACTION_SEARCH) ||
						((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					keyword = v.getText().toString();
					View v2 = getCurrentFocus();
					if (v2 != null && keyword != null && !keyword.equals("")) {
						InputMethodManager imm = (InputMethodManager) getSystemService(
								Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v2.getWindowToken(), 0);
					}

					refreshSearchResults();
					return true;
				}

				return false;
			}
		});
		keywordView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each keystroke stores the text and restarts the 300 ms timer instead of
				// filtering at once.
				keyword = s.toString();
				startDelayedSearch();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Check whether the current location accessing allowed or not when changing the order of list.
		orderDistanceCheckBox.setOnClickListener((v) -> onOrderCheckChanged(v));
	}

	/**
	 * Removing the pending runnable first means only the last change in a burst refreshes. For
	 * example, three characters typed 100 ms apart give a single refresh 300 ms after the third.
	 */
	public void startDelayedSearch() {
		searchHandler.removeCallbacks(searchRunnable);
		searchHandler.postDelayed(searchRunnable, 300);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Asks for focus again after creation completes, so the keyword field holds focus when the
		// screen appears.
		TextView keywordView = (TextView) findViewById(R.id.keyword);
		keywordView.requestFocus();
	}

	@Override
	public void onBackPressed() {
		super.handleBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;

			case R.id.menu_all_locations:
				intent = new Intent(this, AllLocationsActivity.class);
				startActivity(intent);
				return true;

			// finish runs first, so this screen leaves the back stack and the map screen replaces
			// it.
			case R.id.menu_locations:
				finish();
				intent = new Intent(this, LocationSelectionMapActivity.class);
				startActivity(intent);
				return true;

			case R.id.menu_close:
				onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The -1 resource id is never used, because getView inflates its own row. getCount and getItem
	 * read items rather than ArrayAdapter's internal list, which stays empty.
	 */
	class LocationsAdapter extends ArrayAdapter<SearchResultItem> {

		/**
		 * List order constant variable.
		 * Sort the list order by the name.
		 */
		public static final int ORDER_BY_NAME = 0;

		/**
		 * List order constant variable.
		 * Sort the list order by the distance from the current location.
		 */
		public static final int ORDER_BY_DISTANCE = 1;

		List<SearchResultItem> items;

		/**
		 * Loaded once at construction; every keyword change rebuilds items from this list.
		 */
		List<JSONObject> locations;

		private int order;

		public LocationsAdapter(Context context) {
			super(context, -1);

			order = ORDER_BY_NAME;
			locations = SharedTideLocation.getSharedTideLocation().getAllOfLocations();

			setKeyword("");
		}

		 /**
		  * Caches a row's views in its tag so recycled rows skip findViewById.
		  */
		 class ViewHolder {
			 TextView nameView;
			 TextView sectionView;
			 TextView distanceView;
		}

		@Override
		public int getCount(){
			return items == null ? 0 : items.size();
		}

		@Override
		public SearchResultItem getItem(int position){
			return items == null ? null : items.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Keep the view object with view holder to increase the scroll performance.
			ViewHolder holder;
			View row;
			if (convertView == null) {
				row = getLayoutInflater().inflate(R.layout.location_dropdown_row_view, parent, false);

				holder = new ViewHolder();
				holder.nameView = (TextView)row.findViewById(R.id.location_name);
				holder.sectionView = (TextView)row.findViewById(R.id.section);
				holder.distanceView = (TextView)row.findViewById(R.id.location_distance);
				row.setTag(holder);
			}else{
				row = convertView;
				holder = (ViewHolder) row.getTag();
			}

			SearchResultItem item = getItem(position);
			try {

				// Check whether the current location allowed to user or not.
				if(isLocationAccessAllowed() && currentLocation!=null) {
					float[] result = new float[2];
					Location.distanceBetween(
							currentLocation.getLatitude(),
							currentLocation.getLongitude(),
							item.latitude,
							item.longitude,
							result
					);

					float distance = result[0];

					holder.nameView.setText(item.name+"("+item.displayNameEn+")");


					// Metres become kilometres with one decimal. For 12345 m: 12345/100 = 123.45,
					// rounded to 123, then divided by 10 gives 12.3, shown as "12.3km" in the
					// default locale's number format.
					holder.distanceView.setText(
							NumberFormat.getInstance().format((float) Math.round(distance / 100) / 10) + "km");
				}else{
					holder.nameView.setText(item.name+"("+item.displayNameEn+")");
					holder.distanceView.setText("");
				}
				holder.sectionView.setText(item.section);

			} catch (Exception e) {
				AppUtility.warn(TAG, e.getMessage(), e);
			}
			return row;
		}

		/**
		 * Distance order needs both ORDER_BY_DISTANCE and a known currentLocation; otherwise items
		 * sort by name.
		 */
		public void reorderList(){

			// Sort the list by comparator.
			Collections.sort(
					items,
					order == ORDER_BY_DISTANCE && currentLocation != null ?
							new Comparator<SearchResultItem>() {
								public int compare(SearchResultItem a, SearchResultItem b) {
									// The double difference is truncated to int, so items less
									// than 1 m apart compare equal. For example, 1500.7 minus
									// 1500.2 gives 0.5, which becomes 0.
									return (int)(a.distance - b.distance);
								}
							} : new Comparator<SearchResultItem>() {
								public int compare(SearchResultItem a, SearchResultItem b) {
									// String.compareTo orders by UTF-16 code unit values, not by
									// locale collation.
									return a.name.compareTo(b.name);
								}
							}
			);
		}

		/**
		 * Reuses the same list object. A null or empty keyword lists every location, and either
		 * way the result is sorted by the current order.
		 */
		public void setKeyword(String keyword) {
			if(this.items==null){
				this.items = new ArrayList<>();
			}else{
				this.items.clear();
			}

			if(keyword==null || keyword.equals("")){
				for(int i=0; i<locations.size(); i++){
					// In this branch each record has its own try, so a record with a missing or
					// malformed field is logged and skipped.
					try {
						JSONObject location = locations.get(i);
						SearchResultItem item = new SearchResultItem(
								location.getString("name"),
								location.getString("name_cho"),
								location.getString("name_en"),
								location.getString("display_name_en"),
								location.getString("section"),
								location.getDouble("lat"),
								location.getDouble("lng")
						);
						items.add(item);
					} catch (Exception e) {
						AppUtility.error(TAG, e.getMessage(), e);
					}
				}
			}else{
				// Here one try wraps the whole loop, so the first bad record ends the filtering
				// and keeps only the matches found before it.
				try {
					for (JSONObject location : locations) {
						// Case-sensitive substring match on either name or name_cho; name_cho is
						// used only for matching and is not stored in the item.
						if (location.getString("name").contains(keyword) ||
								location.getString("name_cho").contains(keyword)) {

							SearchResultItem item = new SearchResultItem(
									location.getString("name"),
									location.getString("name_cho"),
									location.getString("name_en"),
									location.getString("display_name_en"),
									location.getString("section"),
									location.getDouble("lat"),
									location.getDouble("lng")
							);
							items.add(item);
						}
					}
				} catch (Exception e) {
					AppUtility.error(TAG, e.getMessage(), e);
				}
			}

			reorderList();
		}

		public void setOrder(int order){
			this.order = order;
			reorderList();
		}

		/**
		 * Recomputes every item's distance from currentLocation and re-sorts. With a null location
		 * it measures from latitude 0, longitude 0.
		 */
		public void updateDistance(){

			if(items==null) return;

			for(int i=0; i<items.size(); i++){
				SearchResultItem item = items.get(i);
				float[] result = new float[2];
				Location.distanceBetween(
						currentLocation==null ? 0.0 : currentLocation.getLatitude(),
						currentLocation==null ? 0.0 : currentLocation.getLongitude(),
						item.latitude,
						item.longitude,
						result
				);
				item.distance = result[0];
			}

			reorderList();
		}
	}

	/**
	 * Both callbacks do the same work: store the location, update distances and order, then redraw
	 * the list.
	 */
	@Override
	public void onLocationConnected(Location location, boolean locationAvailable){

		currentLocation = location;
		adapter.updateDistance();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLocationChanged(Location location, boolean locationAvailable){

		currentLocation = location;
		adapter.updateDistance();
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1: OK marks the permission as held and starts tracking, while cancel
		// unchecks the distance box without changing the adapter's order, since setChecked fires
		// no click listener.
		switch (requestCode) {
			case 1:
				switch (resultCode) {

					case Activity.RESULT_OK:
						// All required changes were successfully made
						AppUtility.debug(TAG, "User agreed to make required location settings changes.");
						hasLocationPermission = true;
						startLocationTracking();
						break;

					case Activity.RESULT_CANCELED:
						// The user was asked to change location settings, but chose not to
						AppUtility.debug(TAG, "User chose not to make required location settings changes.");

						// Uncheck the location accessing for order option by distance.
						orderDistanceCheckBox.setChecked(false);
						break;
				}
				break;
		}
	}

	/**
	 * One list row. The nameCho argument is accepted but not kept.
	 */
	class SearchResultItem {

		String name;
		String nameEn;
		String displayNameEn;
		String section;
		double latitude;
		double longitude;
		double distance;
		public SearchResultItem(
				String name,
				String nameCho,
				String nameEn,
				String displayNameEn,
				String section,
				double latitude,
				double longitude
		){
			this.name = name;
			this.nameEn = nameEn;
			this.displayNameEn = displayNameEn;
			this.section = section;
			this.latitude = latitude;
			this.longitude = longitude;

			// Items built before any location is known start with distance 0 until updateDistance
			// runs.
			if(currentLocation!=null) {
				float[] result = new float[2];
				Location.distanceBetween(
						currentLocation.getLatitude(),
						currentLocation.getLongitude(),
						this.latitude,
						this.longitude,
						result
				);
				this.distance = result[0];
			}else{
				this.distance = 0.0;
			}
		}
	}

	/**
	 * Check location permission.
	 */
	private void checkLocationPermission(){

		// Check whether we have permission to access the location.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
				== PackageManager.PERMISSION_DENIED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_DENIED) {

			// The request is made only when both permissions are denied; the answer arrives in
			// onPermissionResult.
			permissionLauncher.launch(
					new String[] {
							Manifest.permission.ACCESS_COARSE_LOCATION,
							Manifest.permission.ACCESS_FINE_LOCATION
					}
			);


		}else {
			// At least one permission is already granted, so tracking can start without asking.
			hasLocationPermission = true;

			// Start location tracking if the permission granted.
			startLocationTracking();
		}
	}
}
