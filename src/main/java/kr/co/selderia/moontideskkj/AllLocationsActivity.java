/*
 * Builds a two-level list of tide stations read from SharedTideLocation: each station's JSON entry
 * becomes a child map, gathered under its "section" value in a sorted map, and the sorted map is
 * then flattened into the parallel group and child lists that SimpleExpandableListAdapter needs.
 * Every group starts expanded. A child tap opens a dialog whose first choice sends the station's
 * name_en as a local broadcast to TideIntentService's listeners and brings MainActivity forward,
 * and whose second choice stores the station as a favourite through AppUtility.
 */
package kr.co.selderia.moontideskkj;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kr.co.selderia.moontideskkj.base.BaseActivity;
import kr.co.selderia.moontideskkj.service.TideIntentService;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.SharedTideLocation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every tide station, grouped by sea section. Tapping one offers to show it on the main screen or
 * to add it to the favourites, as the search screen does.
 */
public class AllLocationsActivity extends BaseActivity {
    private static final String TAG = "AllLocationsActivity";

    /**
     * Each group map and each child map uses this key for its shown text, so the adapter's single
     * from-field serves both levels.
     */
    private static final String KEY_LABEL = "label";
    /**
     * Holds the station id that the dialog sends or saves; it is never shown.
     */
    private static final String KEY_NAME_EN = "name_en";

    private ExpandableListView listView;
    private SimpleExpandableListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_locations);

        setupViews2();
        // The menu passes its title as "TITLE"; the search screen passes none.
        String title = getIntent().getStringExtra("TITLE");
        // An empty title counts as absent, so the screen's own name is used.
        if (title == null || title.equals("")) {
            getSupportActionBar().setTitle(R.string.tide_menu_all_locations);
        } else {
            getSupportActionBar().setTitle(title);
        }
        setupAdView();
        addMenuFragment(savedInstanceState);

        initListView();

        loadAd();
    }

    /**
     * Sections come in name order; the stations of a section keep SharedTideLocation's name
     * order. An entry missing a field is logged and left out.
     */
    private void initListView() {
        // A TreeMap orders the sections by String.compareTo, which is case-sensitive ("B" comes
        // before "a").
        Map<String, List<Map<String, String>>> sections = new TreeMap<>();
        for (JSONObject location : SharedTideLocation.getSharedTideLocation().getAllOfLocations()) {
            try {
                Map<String, String> child = new HashMap<>();
                // A station named "X" whose display_name_en is "Y" is labelled "X(Y)".
                child.put(KEY_LABEL, location.getString("name") + "(" + location.getString("display_name_en") + ")");
                child.put(KEY_NAME_EN, location.getString("name_en"));

                // The section is read only after the child map is complete and before anything is
                // inserted, so a thrown JSONException leaves no partial entry in any list.
                String section = location.getString("section");
                // The first station of a section creates its list. Two entries with the same data
                // both appear in it.
                if (!sections.containsKey(section)) sections.put(section, new ArrayList<Map<String, String>>());
                sections.get(section).add(child);
            } catch (JSONException e) {
                AppUtility.warn(TAG, e.getMessage(), e);
            }
        }

        List<Map<String, String>> groups = new ArrayList<>();
        List<List<Map<String, String>>> children = new ArrayList<>();
        for (Map.Entry<String, List<Map<String, String>>> entry : sections.entrySet()) {
            Map<String, String> group = new HashMap<>();
            // A section with 3 stations is labelled "East (3)"; unlike the child label, there is a
            // space before the parenthesis.
            group.put(KEY_LABEL, entry.getKey() + " (" + entry.getValue().size() + ")");
            groups.add(group);
            // groups and children are filled in the same pass, so index i of groups matches
            // children.get(i), which the adapter relies on.
            children.add(entry.getValue());
        }

        adapter = new SimpleExpandableListAdapter(this,
                groups, android.R.layout.simple_expandable_list_item_1,
                new String[]{KEY_LABEL}, new int[]{android.R.id.text1},
                children, R.layout.location_dropdown_row_view,
                new String[]{KEY_LABEL}, new int[]{R.id.location_name});

        listView = (ExpandableListView) findViewById(R.id.list);
        listView.setAdapter(adapter);
        for (int i = 0; i < groups.size(); i++) {
            listView.expandGroup(i);
        }
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                @SuppressWarnings("unchecked")
                Map<String, String> child = (Map<String, String>) adapter.getChild(groupPosition, childPosition);
                showLocationDialog(child.get(KEY_LABEL), child.get(KEY_NAME_EN));
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    /**
     * The which values follow R.array.popupmenus: 0 selects the station, 1 adds it to the
     * favourites.
     */
    private void showLocationDialog(String label, final String locationNameEn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(label);
        builder.setItems(R.array.popupmenus, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // The station id goes out by a local broadcast before this screen closes, so
                    // receivers learn of the new station before MainActivity comes to the front.
                    Intent broadcast = new Intent(TideIntentService.ACTION_LOCATION_SELECTED);
                    broadcast.putExtra(TideIntentService.EXTRA_PARAM_LOCATION_ID, locationNameEn);
                    LocalBroadcastManager.getInstance(AllLocationsActivity.this).sendBroadcast(broadcast);

                    finish();

                    Intent main = new Intent(AllLocationsActivity.this, MainActivity.class);
                    // REORDER_TO_FRONT brings a running MainActivity to the top instead of
                    // stacking a new copy.
                    main.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(main);
                } else if (which == 1) {
                    try {
                        AppUtility.addLocation(AllLocationsActivity.this, locationNameEn);
                    } catch (JSONException e) {
                        // A failed add shows a toast and is logged; the dialog has already been
                        // dismissed.
                        Toast.makeText(AllLocationsActivity.this, R.string.error_message_for_add_favorite_failed, Toast.LENGTH_SHORT).show();
                        AppUtility.warn(TAG, e.getMessage(), e);
                    }
                }
            }
        });
        // A null listener lets the cancel button only dismiss the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(true);
        builder.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.close_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_close) {
            // Goes through onBackPressed so that the close item and the back key end the screen
            // the same way.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    @Override
    protected void onPrepareLayout() {
    }

    @Override
    protected void onPostLayout() {
    }
}
