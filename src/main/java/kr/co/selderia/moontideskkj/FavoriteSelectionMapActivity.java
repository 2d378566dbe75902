/*
 * The station map from LocationSelectionMapActivity is reused, but marker taps and info-window
 * taps both go to toggleFavorite. toggleFavorite checks the marker's snippet against the favourite
 * list stored under preference_key_favorite_location and asks yes or no. Adding goes through
 * AppUtility.addLocation, and removing writes the stored array back without the matching entries.
 * The list is read from preferences again on every check, so nothing is held between taps.
 */
package kr.co.selderia.moontideskkj;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The station map of LocationSelectionMapActivity, used to pick favourites: tapping a station asks
 * to add it to the favourites, or to take it out when it is one already.
 */
public class FavoriteSelectionMapActivity extends LocationSelectionMapActivity {
    private static final String TAG = "FavoriteSelectionMap";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title is set after super.onCreate so it replaces any title the base class set.
        super.onCreate(savedInstanceState);

        getSupportActionBar().setTitle(R.string.favorite_selection_map_title);
    }

    /**
     * Replaces the select-or-add dialog the markers get from the base class.
     */
    @Override
    public void onMapReady(GoogleMap aMap) {
        super.onMapReady(aMap);

        // A map keeps only one marker click listener, so this replaces the one the base class set.
        aMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                toggleFavorite(marker);
                // Returning true consumes the tap, so the map's default centring and info-window
                // opening do not happen.
                return true;
            }
        });
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        toggleFavorite(marker);
    }

    /**
     * The marker's snippet is the station's name_en.
     */
    private void toggleFavorite(Marker marker) {
        final String locationId = marker.getSnippet();
        // The favourite state is taken when the dialog opens, and the Yes button acts on that
        // snapshot.
        final boolean favorite = isFavorite(locationId);

        AppUtility.showMessageYesNo(this, marker.getTitle(),
                getString(favorite ? R.string.favorite_selection_map_remove : R.string.favorite_selection_map_add),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if (favorite) {
                                removeFavorite(locationId);
                            } else {
                                AppUtility.addLocation(FavoriteSelectionMapActivity.this, locationId);
                            }
                        } catch (JSONException e) {
                            // removeFavorite throws no JSONException, so only the add path reaches
                            // this catch, which is why the add-failed message is used.
                            Toast.makeText(FavoriteSelectionMapActivity.this, R.string.error_message_for_add_favorite_failed, Toast.LENGTH_SHORT).show();
                            AppUtility.warn(TAG, e.getMessage(), e);
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    // No changes nothing.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
    }

    /**
     * Favourites are stored as plain names or as JSON objects holding name_en.
     */
    private static String nameEn(String favorite) {
        try {
            // {"name_en":"Incheon"} gives "Incheon". A plain "Incheon" fails to parse and is
            // returned unchanged, as is a JSON object without name_en.
            return new JSONObject(favorite).getString("name_en");
        } catch (JSONException e) {
            return favorite;
        }
    }

    private boolean isFavorite(String locationId) {
        JSONArray locations = PrefUtility.getJSONArray(getString(R.string.preference_key_favorite_location), new JSONArray());
        for (int i = 0; i < locations.length(); i++) {
            // Matching by name_en lets plain entries and JSON entries match the same snippet.
            if (nameEn(locations.optString(i)).equals(locationId)) return true;
        }
        return false;
    }

    private void removeFavorite(String locationId) {
        JSONArray locations = PrefUtility.getJSONArray(getString(R.string.preference_key_favorite_location), new JSONArray());
        JSONArray kept = new JSONArray();
        for (int i = 0; i < locations.length(); i++) {
            // Kept entries stay in their stored form and order, and every entry matching the name
            // is dropped, duplicates included.
            if (!nameEn(locations.optString(i)).equals(locationId)) kept.put(locations.optString(i));
        }
        PrefUtility.put(getString(R.string.preference_key_favorite_location), kept);
        // The toast appears even when no entry matched and the list is unchanged.
        Toast.makeText(this, R.string.favorite_selection_map_removed, Toast.LENGTH_SHORT).show();
    }
}
