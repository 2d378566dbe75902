/*
 * Lets the user pick favourite tide locations from a multi-choice list and saves the choice to
 * preferences. onCreateDialog builds parallel arrays of display names and name_en values from
 * SharedTideLocation. It then ticks each value found in the stored favourites preference, or in
 * BaseActivity.defaultLocations when none is stored. Ticks update optionSelections by index. OK
 * rewrites the preference as an array of objects holding name_en and notification_enabled,
 * carrying each location's earlier notification flag forward.
 */
package kr.co.selderia.moontideskkj.fragments.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.base.BaseActivity;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;
import kr.co.selderia.moontideskkj.util.SharedTideLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteLocationListDialogFragment extends DialogFragment {

    public String title;
    public String message;
    public int icon;

    /**
     * Labels shown in the list, index-aligned with optionValues and optionSelections.
     */
    protected String[] optionTexts = null;

    /**
     * name_en keys that are matched against the preference and written back to it.
     */
    protected String[] optionValues = null;

    /**
     * Checked state per option; created by setOptionSelections and changed in place by the
     * multi-choice listener.
     */
    protected boolean[] optionSelections = null;

    private DialogInterface.OnMultiChoiceClickListener multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {
        public void onClick(DialogInterface dialog,
                            int indexSelected,
                            boolean isChecked) {
            // The row index matches the option arrays because all three were handed to
            // setMultiChoiceItems together.
            optionSelections[indexSelected] = isChecked;
        }
    };

    private DialogInterface.OnClickListener saveButtonListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            JSONArray selectedFavoriteLocs;

            // Cancel is routed here too but matches no case, so it leaves the preference
            // unchanged.
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    JSONArray existsFavoriteLocArr = PrefUtility.getJSONArray(getResources().getString(R.string.preference_key_favorite_location), new JSONArray());
                    selectedFavoriteLocs = new JSONArray();
                    for (int i = 0; i < optionSelections.length; i++) {
                        if (optionSelections[i]) {
                            try {
                                JSONObject favorite = new JSONObject();
                                favorite.put("name_en", optionValues[i]);

                                // notification option
                                boolean notificationEnabled = false;

                                // Scans the stored favourites for the same name_en. A match breaks
                                // the loop with that entry's flag, and any other entry resets the
                                // flag to false, so a newly chosen location gets false. For
                                // example, stored [{A,true}] with A and B checked saves
                                // [{A,true},{B,false}].
                                for (int j = 0; j < existsFavoriteLocArr.length(); j++) {
                                    String currentStationInfoStr = existsFavoriteLocArr.getString(j);
                                    String currentStationName = "";

                                    try {
                                        JSONObject currentStationInfo = new JSONObject(currentStationInfoStr);
                                        currentStationName = currentStationInfo.getString("name_en");
                                        notificationEnabled = currentStationInfo.getBoolean("notification_enabled");
                                    } catch (JSONException e) {
                                        AppUtility.warn("FavoriteLocationListDialogFragment", e.getMessage());
                                        notificationEnabled = false;
                                    }

                                    if (optionValues[i].equals(currentStationName)) {
                                        break;
                                    }

                                    notificationEnabled = false;
                                }
                                favorite.put("notification_enabled", notificationEnabled);

                                selectedFavoriteLocs.put(favorite);
                            } catch (JSONException e) {
                                AppUtility.warn("FavoriteLocationListDialogFragment", e.getMessage());
                            }
                        }
                    }

                    // Saving with nothing checked stores BaseActivity.defaultLocations rather than
                    // an empty list.
                    if (selectedFavoriteLocs.length() == 0) {
                        selectedFavoriteLocs = BaseActivity.defaultLocations;
                    }

                    PrefUtility.put(
                            getResources().getString(R.string.preference_key_favorite_location),
                            selectedFavoriteLocs
                    );

                    break;
            }
        }
    };

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        try {
            // If any location lacks name or name_en, the JSONException skips both setters and the
            // option arrays keep their previous values.
            List<JSONObject> allOfLoc = SharedTideLocation.getSharedTideLocation().getAllOfLocations();
            String[] optionTxt = new String[allOfLoc.size()];
            String[] optionV = new String[allOfLoc.size()];
            for (int i = 0; i < allOfLoc.size(); i++) {
                JSONObject locationData = allOfLoc.get(i);
                optionTxt[i] = locationData.getString("name");
                optionV[i] = locationData.getString("name_en");
            }

            setOptionTexts(optionTxt);
            setOptionValues(optionV);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Must follow the setters above, because setOptionSelections returns at once while
        // optionValues is null.
        setOptionSelections(PrefUtility.getJSONArray(getResources().getString(R.string.preference_key_favorite_location), BaseActivity.defaultLocations));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setIcon(icon);

        // Both buttons share one listener, which acts only on BUTTON_POSITIVE.
        builder.setPositiveButton(android.R.string.ok, saveButtonListener);
        builder.setNegativeButton(android.R.string.cancel, saveButtonListener);

        buildMultiChoiceDialog(builder);

        return builder.create();
    }

    /**
     * Accepts entries either as plain name_en strings or as JSON object strings with a name_en
     * field; the inner catch keeps the raw string when parsing fails. Each value ticks only the
     * first matching option, and values with no match or entries that fail to read are ignored.
     */
    public void setOptionSelections(JSONArray selectedData) {
        if (this.optionValues == null) return;

        optionSelections = new boolean[this.optionValues.length];
        for (int i = 0; i < optionSelections.length; i++) optionSelections[i] = false;

        for (int i = 0; i < selectedData.length(); i++) {
            try {
                String v = selectedData.getString(i);
                try {
                    JSONObject jsonObj = new JSONObject(v);
                    v = jsonObj.getString("name_en");
                } catch (Exception e) { }

                for (int j = 0; j < optionValues.length; j++) {
                    if (optionValues[j].equals(v)) {
                        optionSelections[j] = true;
                        break;
                    }
                }
            } catch (Exception e) { }
        }
    }

    public void setOptionTexts(String[] strings) {
        optionTexts = strings;
    }

    public void setOptionValues(String[] strings) {
        optionValues = strings;
    }

    protected void buildMultiChoiceDialog(AlertDialog.Builder builder) {
        // Passing optionSelections makes the list open with the stored favourites already ticked.
        builder.setMessage(message);
        builder.setMultiChoiceItems(
                optionTexts,
                optionSelections,
                multiChoiceListener
        );
    }
}
