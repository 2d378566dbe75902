/*
 * Holds the tide locations read from AppUtility.getDefaults under "locations" as one process-wide
 * instance. Each entry gets a "name_cho" field from AppUtility.getChosungs on its name, and the
 * list is sorted by name. init must run before getSharedTideLocation, which otherwise logs an
 * error and returns null. The index-based getters read that sorted list and return "" or null for
 * a bad index or missing key, while getLocationIndex maps an English name to its position.
 * sortLocationArray turns stored favorites into summary objects sorted by name and rewrites the
 * favorites preference when stored names no longer match.
 */
package kr.co.selderia.moontideskkj.util;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.co.selderia.moontideskkj.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharedTideLocation {
    private static SharedTideLocation instance;

    Context context;
    /**
     * After loading, positions follow the name sort, and every index handed out by this class
     * refers to this order. getAllOfLocations returns this same list object.
     */
    private List<JSONObject> locations;

    public SharedTideLocation(Context context) {
        this.context = context;
        locations = new ArrayList<>();
    }

    /**
     * Appends to the list, so it is meant to run once on a fresh instance, as init does. A
     * JSONException partway through skips the sort and leaves the entries added so far in file
     * order.
     */
    private void loadLocations() {
        try {
            JSONObject object = AppUtility.getDefaults(this.context);
            JSONArray locationArray = object.getJSONArray("locations");
            for(int i = 0; i < locationArray.length(); i ++) {
                JSONObject locJson = locationArray.getJSONObject(i);

                // An entry without a "name" string throws here and stops the loading of the
                // remaining entries.
                locJson.put("name_cho", AppUtility.getChosungs(locJson.getString("name")));

                locations.add(locJson);
            }

            Collections.sort(locations, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject jsonObject, JSONObject t1) {
                    try {
                        return jsonObject.getString("name")
                                .compareTo(t1.getString("name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return 0;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static SharedTideLocation getSharedTideLocation() {
        // Only logs the error; null is still returned.
        if (instance == null)
            AppUtility.error("SharedTideLocation", "Shared TideLocations does not init");

        return instance;
    }

    public static void init(Context context) {
        // Each call replaces any earlier instance and reloads from the defaults.
        instance = new SharedTideLocation(context);
        instance.loadLocations();
    }

    public List<JSONObject> getAllOfLocations() {
        return locations;
    }

    /**
     * Linear scan that returns the first entry whose "name_en" equals the argument, or -1 when
     * none does. Entries lacking "name_en" are logged and skipped.
     */
    public int getLocationIndex(String en_name) {
        int count = locations.size();
        for(int i = 0; i < count; i ++) {
            JSONObject loc = locations.get(i);
            try {
                if(en_name.equals(loc.getString("name_en"))) {
                    return i;
                }
            } catch (JSONException e) {
                AppUtility.debug("SharedTideLocation", e.getMessage(), e);
            }
        }

        return -1;
    }

    public String getLocationName(int index) {
        String name = "";

        try {
            // An out-of-range index throws IndexOutOfBoundsException, which is caught so the empty
            // string is returned.
            JSONObject loc = locations.get(index);
            name = loc.getString("name");
        } catch (Exception e) {
            AppUtility.debug("SharedTideLocation", e.getMessage(), e);
        }

        return name;
    }

    public String getLocationNameEn(int index) {
        String name_en = "";

        try {
            JSONObject loc = locations.get(index);
            name_en = loc.getString("name_en");
        } catch (Exception e) {
            AppUtility.debug("SharedTideLocation", e.getMessage(), e);
        }

        return name_en;
    }

    public JSONObject getLocationObject(int index) {
        JSONObject loc = null;

        try {
             loc = locations.get(index);
        } catch (Exception e) {
            AppUtility.debug("SharedTideLocation", e.getMessage(), e);
        }

        return loc;
    }

    public String getLocationSection(int index) {
        String section = "";

        try {
            JSONObject loc = locations.get(index);
            section = loc.getString("section");
        } catch (Exception e) {
            AppUtility.debug("SharedTideLocation", e.getMessage(), e);
        }

        return section;
    }

    /**
     * Each favorite is either a plain English name or a JSON string holding "name_en" and
     * "notification_enabled". For example, "abc" yields name_en "abc" with notifications false,
     * and {"name_en":"abc","notification_enabled":true} yields "abc" with true.
     */
    public List<JSONObject> sortLocationArray(JSONArray favoriteLocationArray) {
        List<JSONObject> sortedArray = new ArrayList<>();

        boolean needUpdate = false;
        JSONArray favoriteNameArray = new JSONArray();

        for(int i = 0; i < favoriteLocationArray.length(); i ++) {
            String name_en = null;
            boolean notificationEnabled = false;

            try {
                name_en = favoriteLocationArray.getString(i);
                // Entries are either a plain English name or a JSON object with name and notification flag
                try {
                    JSONObject favObj = new JSONObject(name_en);
                    String parsedName = favObj.getString("name_en");
                    notificationEnabled = favObj.getBoolean("notification_enabled");
                    // The parsed name is taken only after both fields were read, so an object
                    // missing either field keeps its whole raw text as name_en and then fails to
                    // match.
                    name_en = parsedName;
                } catch (Exception ignored) {
                }

                if(name_en != null) {
                    int idx = getLocationIndex(name_en);

                    if (idx >= 0) {

                        JSONObject favObject = new JSONObject();
                        favObject.put("name", getLocationName(idx));
                        favObject.put("name_en", name_en);
                        // This index points into the sorted locations list and stays valid only
                        // until init loads the list again.
                        favObject.put("index", idx);
                        favObject.put("section", getLocationSection(idx));
                        favObject.put("notification_enabled", notificationEnabled);
                        AppUtility.debug("SharedTideLocation", "favorite loc : " + favObject);
                        sortedArray.add(favObject);

                        // The entry is copied in its stored form, plain or JSON, so the
                        // notification flag survives a rewrite.
                        favoriteNameArray.put(favoriteLocationArray.get(i));

                    } else {
                        // Unknown names are left out of the result and mark the preference for
                        // rewriting.
                        needUpdate = true;
                    }
                }
            } catch (JSONException e) {
                AppUtility.debug("SharedTideLocation", e.getMessage(), e);
            }
        }

        // When any stored name was unknown, the preference is rewritten with only the entries that
        // matched, kept as they were stored, in input order.
        if(needUpdate) {
            PrefUtility.put(context.getResources().getString(R.string.preference_key_favorite_location), favoriteNameArray);
        }

        // The result is ordered by display name, not by the stored favorite order; each object's
        // "index" still points into the locations list.
        Collections.sort(sortedArray, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject jsonObject, JSONObject t1) {
                try {
                    return jsonObject.getString("name")
                            .compareTo(t1.getString("name"));
                } catch (JSONException e) {
                    AppUtility.debug("SharedTideLocation", e.getMessage(), e);
                }

                return 0;
            }
        });

        return sortedArray;
    }
}
