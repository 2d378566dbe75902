/*
 * A settings list preference that shows icon packs as rows of preview icons with a radio button,
 * and stores the chosen pack id under "pref_icon_pack" in the default shared preferences.
 * onPrepareDialogBuilder builds the items list from entries (pack ids) and entryValues (titles),
 * and the adapter renders it. Clicking a row flags that item selected and dismisses the dialog,
 * after which onDialogClosed saves the flagged item. onBindView refreshes the preview icon and
 * summary from the stored value, defaulting to "a".
 */
package kr.co.selderia.moontideskkj.pref;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kr.co.selderia.moontideskkj.R;

public class IconThemePreference extends ListPreference {

	private String selectedIconPack;
	private ImageView iconView;
	private TextView summaryView;

	private CharSequence[] entries;
	private CharSequence[] entryValues;

	private List<IconPackItem> items;

	private SharedPreferences prefs;

	/**
	 * Each suffix is appended to a pack id to form a drawable name; pack "a" with index 0 gives
	 * "a_wicon01". Index 0 is the preview icon, and dialog rows use the first seven.
	 */
	private static String[] iconSuffixes = new String[] {
			"_wicon01","_wicon01_n","_wicon02","_wicon02_n","_wicon03","_wicon03_n","_wicon04",
			"_wicon05","_wicon06","_wicon07","_wicon08","_wicon09","_wicon10",
			"_wicon11","_wicon12","_wicon13","_wicon14","_wicon15","_wicon16",
			"_wicon17","_wicon18"
	};

	/**
	 * One dialog row. packId comes from an entries element, title comes from the matching
	 * entryValues element, and selected is the flag onDialogClosed reads.
	 */
	private class IconPackItem {
		private String packId;
		private String title;
		private boolean selected;

		public IconPackItem() {}

		public IconPackItem(String packId, String title, boolean selected) {
			this.packId = packId;
			this.title = title;
			this.selected = selected;
		}
	}

	private class IconPackListPreferenceAdapter extends ArrayAdapter<IconPackItem> {

		private Context context;
		private List<IconPackItem> items;
		private int layoutResId;

		/**
		 * The list is not passed to the superclass, so getCount and getItem are overridden to read
		 * items directly.
		 */
		public IconPackListPreferenceAdapter(Context context, int layoutId, List<IconPackItem> items) {
			super(context, layoutId);
			this.context = context;
			this.items = items;
			this.layoutResId = layoutId;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public IconPackItem getItem(int position) {
			return items == null ? null : items.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(layoutResId, parent, false);
			}

			LinearLayout iconPackHolder = (LinearLayout)convertView.findViewById(R.id.icon_pack_holder);
			IconPackItem item = getItem(position);
			if (item != null) {
				RadioButton rbRadio = (RadioButton)convertView.findViewById(R.id.iconRadio);
				if (item.selected) {
					rbRadio.setChecked(true);
				} else {
					rbRadio.setChecked(false);
				}
				// Fills at most seven image children, or fewer if the holder has fewer;
				// getIdentifier returns 0 when no drawable has the built name.
				for (int i = 0; i < iconPackHolder.getChildCount() && i < 7; i++) {
					ImageView iv = (ImageView)iconPackHolder.getChildAt(i);
					int imgdrawResId = context.getResources().getIdentifier(item.packId + iconSuffixes[i], "drawable", context.getPackageName());
					iv.setImageResource(imgdrawResId);
				}
			}

			// The position is stored on the view because recycled views get reused for other rows,
			// so the listener reads the current position at click time.
			convertView.setTag(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaves exactly one item flagged. Dismissing the dialog then triggers
					// onDialogClosed, which saves that selection.
					int selectedPos = (int)v.getTag();
					for (int i = 0; i < items.size(); i++) {
						if (i == selectedPos) {
							items.get(i).selected = true;
						} else {
							items.get(i).selected = false;
						}
					}
					getDialog().dismiss();
				}
			});

			return convertView;
		}
	}

	/**
	 * Looks up a pack's description through two parallel resource arrays matched by index, and
	 * returns an empty string if the id is not listed.
	 */
	private String findDescription(String packId) {
		String result = "";
		String[] descArray = getContext().getResources().getStringArray(R.array.iconPackDescription);
		String[] idArray = getContext().getResources().getStringArray(R.array.iconPackName);
		for (int i = 0; i < idArray.length; i++) {
			if (packId.equals(idArray[i])) {
				result = descArray[i];
				break;
			}
		}
		return result;
	}

	public IconThemePreference(Context context) {
		super(context);
		initPrefs();
	}

	public IconThemePreference(Context context, AttributeSet attrs) {
		super(context,attrs);
		initPrefs();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public IconThemePreference(Context context, AttributeSet attrs,
							   int defStyle) {
		super(context, attrs, defStyle);
		initPrefs();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public IconThemePreference(Context context, AttributeSet attrs,
							   int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initPrefs();
	}

	private void initPrefs() {
		prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// The stored pack is read on each bind, so the row shows the current saved choice.
		selectedIconPack = prefs.getString("pref_icon_pack","a");

		iconView = (ImageView) view.findViewById(R.id.iconSelected);
		int imgdrawResId = getContext().getResources().getIdentifier(selectedIconPack + iconSuffixes[0], "drawable", getContext().getPackageName());
		iconView.setImageResource(imgdrawResId);
		iconView.setTag(selectedIconPack);

		summaryView = (TextView) view.findViewById(android.R.id.summary);
		summaryView.setText(findDescription(selectedIconPack));
	}

	/**
	 * Persists the first flagged item. On cancel the flags still mark the pack that was stored
	 * when the dialog opened, so the same value is written again. Nothing is written if that pack
	 * is not among the entries.
	 */
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (items == null) return;

		for (int i = 0; i < items.size(); i++) {
			IconPackItem item = items.get(i);
			if (item.selected) {
				SharedPreferences.Editor e = prefs.edit();
				e.putString("pref_icon_pack", item.packId);
				e.commit();

				selectedIconPack = item.packId;
				int imgdrawResId = getContext().getResources().getIdentifier(selectedIconPack + iconSuffixes[0], "drawable", getContext().getPackageName());
				iconView.setImageResource(imgdrawResId);
				iconView.setTag(selectedIconPack);

				summaryView.setText(item.title);
				break;
			}
		}
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// Only a cancel button is shown; null positive text leaves out the OK button, so a choice
		// is made by tapping a row.
		builder.setNegativeButton(getContext().getString(android.R.string.cancel), null);
		builder.setPositiveButton(null, null);

		entries = getEntries();
		entryValues = getEntryValues();

		// entries and entryValues are read below as parallel arrays indexed together, so they must
		// match in length.
		if (entries == null || entryValues == null || entries.length != entryValues.length ) {
			throw new IllegalStateException("ListPreference requires an entries array and an entryValues array which are both the same length");
		}

		// initializing data items
		items = new ArrayList<IconPackItem>();

		selectedIconPack = prefs.getString("pref_icon_pack","a");
		for (int i = 0; i < entries.length; i++) {
			// Here entries hold pack ids and are compared with the stored value, so the matching
			// row opens pre-selected.
			if (entries[i].equals(selectedIconPack)) {
				items.add(new IconPackItem(entries[i].toString(), entryValues[i].toString(), true));
			} else {
				items.add(new IconPackItem(entries[i].toString(), entryValues[i].toString(), false));
			}
		}

		// The dialog listener is null because each row handles its own clicks in getView.
		builder.setAdapter(new IconPackListPreferenceAdapter(getContext(), R.layout.settings_icon_pack_list_item, items), null);
	}
}
