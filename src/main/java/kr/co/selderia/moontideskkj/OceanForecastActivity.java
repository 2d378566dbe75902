/*
 * Shows marine forecasts for one sea area chosen from a spinner in the toolbar. The areas are read
 * once from a bundled JSON resource into `areas`. The chosen pair of top and bottom codes comes
 * from the saved state, then from the launching intent, then from the first area. Picking an area,
 * swiping down or tapping the refresh menu item all call onRefresh, which asks TideIntentService
 * for forecasts. The result comes back as a local broadcast whose list replaces `forecasts`. The
 * row adapter pulls that list and the icon pack through the interaction listener methods, so
 * notifyDataSetChanged is enough to redraw after either one changes.
 */
package kr.co.selderia.moontideskkj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import kr.co.selderia.moontideskkj.adapters.OceanForecastsAdapter;
import kr.co.selderia.moontideskkj.base.BaseActivity;
import kr.co.selderia.moontideskkj.data.OceanForecastArea;
import kr.co.selderia.moontideskkj.data.OceanForecastData;
import kr.co.selderia.moontideskkj.service.TideIntentService;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class OceanForecastActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, SharedPreferences.OnSharedPreferenceChangeListener, OceanForecastsAdapter.OnInteractionListener {
    private static final String TAG = "OceanForecastActivity";
    public static final String ARG_CURRENT_TOP_CODE = "arg_current_top_code";
    public static final String ARG_CURRENT_BOTTOM_CODE = "arg_current_bottom_code";

    /**
     * Filled by loadAreas in onCreate and handed by reference to ForecastAreasAdapter, so a
     * spinner position is also an index into this list.
     */
    private List<OceanForecastArea> areas = new ArrayList<>();
    private Spinner spinner;
    private ForecastAreasAdapter areasAdapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;
    private OceanForecastsAdapter forecastsAdapter;
    /**
     * Replaced as a whole by the broadcast receiver rather than changed in place; the adapter
     * reads whatever list prepareOceanForecasts returns when it binds rows.
     */
    private List<OceanForecastData> forecasts = new ArrayList<OceanForecastData>();
    /**
     * Together the two codes identify the selected area; they are written to the saved state and
     * restored in onCreate.
     */
    private String currentTopCode, currentBottomCode;

    /**
     * Appends one OceanForecastArea per array element. Any exception, such as a malformed element,
     * is logged and ends the loop, so the areas parsed before it are kept. Only onCreate calls
     * this; a second call would add every area again.
     */
    private void loadAreas() {
        try {
            JSONArray jsonArray = AppUtility.loadJSONArrayFromResource(this, R.raw.ocean_forecast_area);
            for(int i=0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                OceanForecastArea area = new OceanForecastArea(jsonObject);
                areas.add(area);
            }
        } catch (Exception e) {
            AppUtility.debug(TAG, e.getMessage());
        }
    }

    /**
     * Registered in onCreate for the forecast-updated action only and unregistered in onDestroy.
     * The result flag defaults to false when the extra is absent, so such a broadcast takes the
     * failure branch.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean status = intent.getBooleanExtra("kr.co.selderia.moontideskkj.service.action.BROADCAST_ARG_RESULT", false);
            AppUtility.debug(TAG, intent.getAction() + " action received : " + status);

            if (status) {
                if (intent.getAction().equals("kr.co.selderia.moontideskkj.service.action.BROADCAST_OCEAN_FORECAST_UPDATED")) {
                    // The list is swapped before the redraw, so the adapter's next call to
                    // prepareOceanForecasts returns the new data.
                    forecasts = intent.getParcelableArrayListExtra("kr.co.selderia.moontideskkj.service.extra.PARAM_DATA");
                    refreshForecasts();
                }

                // The refresh indicator is stopped on both success and failure; nothing else turns
                // it off after onRefresh turns it on.
                if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            } else {
                if (intent.getAction().equals("kr.co.selderia.moontideskkj.service.action.BROADCAST_OCEAN_FORECAST_UPDATED")) {
                    // On failure the user sees a short toast; the refresh indicator is stopped
                    // just below.
                    Toast.makeText(OceanForecastActivity.this, getString(R.string.failed_receive_ocean_forecast), Toast.LENGTH_SHORT).show();
                    forecasts = intent.getParcelableArrayListExtra("kr.co.selderia.moontideskkj.service.extra.PARAM_DATA");
                }

                if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
                    swipeRefresh.setRefreshing(false);
                }
            }
        }
    };

    /**
     * Redraws every row. It serves both new forecast data and an icon pack change, because rows
     * read the icon pack each time they are bound.
     */
    private void refreshForecasts() {
        forecastsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPrepareLayout() {
    }

    @Override
    protected void onPostLayout() {
    }

    @Override
    public void onBackPressed() {
        // Back is routed to the base class's handleBackPressed instead of the default behaviour.
        super.handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocean_forecast);

        // loadAreas must run before the codes are chosen and before the spinner adapter is built,
        // because the fallback reads areas.get(0) and the adapter shares this list.
        loadAreas();
        setupViews2();

        // A saved state takes precedence over the intent extras, so the area picked before
        // recreation survives a rotation.
        if (savedInstanceState != null) {
            currentTopCode = savedInstanceState.getString(ARG_CURRENT_TOP_CODE);
            currentBottomCode = savedInstanceState.getString(ARG_CURRENT_BOTTOM_CODE);
        } else {
            currentTopCode = (getIntent() != null) ? getIntent().getStringExtra(ARG_CURRENT_TOP_CODE) : null;
            currentBottomCode = (getIntent() != null) ? getIntent().getStringExtra(ARG_CURRENT_BOTTOM_CODE) : null;
        }

        // If either code is missing, both are taken from the first area, so the pair always names
        // one real area; this needs the resource to hold at least one area.
        if (currentTopCode == null || currentBottomCode == null) {
            OceanForecastArea item = areas.get(0);
            currentTopCode = item.getTopCode();
            currentBottomCode = item.getBottomCode();
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with the toolbar as parent only to resolve layout parameters (attach is false);
        // addView then attaches it, filling the toolbar.
        View customNav = inflater.inflate(R.layout.toolbar_spinner, toolbar, false);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        toolbar.addView(customNav, layoutParams);

        addMenuFragment(savedInstanceState);

        spinner = (Spinner) customNav.findViewById(R.id.toolbar_spinner);
        areasAdapter = new ForecastAreasAdapter(this);
        areasAdapter.setOceanForecastAreas(areas);
        spinner.setAdapter(areasAdapter);
        // Linear search for the area whose top and bottom codes both match. If none matches, the
        // spinner keeps its default position while the codes keep their given values.
        for (int i = 0; i < areas.size(); i++) {
            OceanForecastArea a = areas.get(i);
            if (currentTopCode.equals(a.getTopCode()) && currentBottomCode.equals(a.getBottomCode())) {
                spinner.setSelection(i);
                break;
            }
        }
        // Choosing an area replaces both codes from that row and immediately requests its
        // forecasts.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ForecastAreasAdapter adapter = (ForecastAreasAdapter) parent.getAdapter();
                OceanForecastArea area = adapter.getItem(position);
                currentTopCode = area.getTopCode();
                currentBottomCode = area.getBottomCode();
                onRefresh();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        forecastsAdapter = new OceanForecastsAdapter(this);
        forecastsAdapter.setOnInteractionListener(this);
        recyclerView.setAdapter(forecastsAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The receiver is registered before swipeRefresh is assigned, which is why the receiver
        // checks it for null.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("kr.co.selderia.moontideskkj.service.action.BROADCAST_OCEAN_FORECAST_UPDATED"));
        PrefUtility.getPreference().registerOnSharedPreferenceChangeListener(this);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefresh.setOnRefreshListener(this);

        loadAd();
        // The first request is made last, because onRefresh uses swipeRefresh and the codes, and
        // both must be set by now.
        onRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.close_only, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        PrefUtility.getPreference().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Close and home both go back; refresh reissues the request for the current area.
        switch (id) {
            case R.id.menu_close:
                onBackPressed();
                return true;
            case R.id.menu_refresh:
                onRefresh();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        // Does nothing until both codes are set. Otherwise it turns on the refresh indicator and
        // starts the service with the current pair; the indicator is turned off by the receiver.
        if (currentBottomCode != null && currentTopCode != null) {
            swipeRefresh.setRefreshing(true);
            TideIntentService.startActionOceanForecast(this, currentTopCode, currentBottomCode, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null code is simply not saved, and onCreate then falls back to the intent or the first
        // area.
        if (currentTopCode != null) {
            outState.putString(ARG_CURRENT_TOP_CODE, currentTopCode);
        }

        if (currentBottomCode != null) {
            outState.putString(ARG_CURRENT_BOTTOM_CODE, currentBottomCode);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        // Only the icon pack key causes a redraw; every other preference key is ignored here.
        switch (s) {
            case "pref_icon_pack":
                refreshForecasts();
                break;
        }
    }

    @Override
    protected void onStart() {
        // Activity start and stop are reported to analytics around the base class calls.
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);

        super.onStart();
    }

    @Override
    protected void onStop() {
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);

        super.onStop();
    }

    @Override
    public String prepareIconPackType() {
        // Read fresh on each call, so a redraw after the preference changes picks up the new icon
        // pack.
        return PrefUtility.getIconPacType();
    }

    @Override
    public List<OceanForecastData> prepareOceanForecasts() {
        return forecasts;
    }

    /**
     * Spinner adapter built with no layout resource. getCount and getItem read its own list, set
     * through setOceanForecastAreas, rather than the ArrayAdapter's storage. Both the closed view
     * and the dropdown rows show the bottom name on the first line and the top name on the second.
     */
    public class ForecastAreasAdapter extends ArrayAdapter<OceanForecastArea> {
        private List<OceanForecastArea> areas;
        public ForecastAreasAdapter(Context context) {
            super(context, 0);
        }

        public void setOceanForecastAreas(List<OceanForecastArea> areas) {
            this.areas = areas;
        }

        private String topNameAt(int position) {
            // Returns an empty string for a position outside the list instead of throwing.
            return (position >= 0 && position < this.getCount()) ? getItem(position).getTopName() : "";
        }

        // Far-sea areas are shown together with their top area name
        private String bottomNameAt(int position) {
            // An out-of-range position yields "", which never equals the literal, so getItem is
            // not reached for it. When the bottom name equals the literal and the top name is "A",
            // the result is "A " followed by the bottom name; any other bottom name is returned
            // unchanged.
            String bottom = (position >= 0 && position < this.getCount()) ? getItem(position).getBottomName() : "";
            if (bottom.equals("먼바다")) {
                return getItem(position).getTopName() + " " + bottom;
            }

            return bottom;
        }

        @Override
        public int getCount() {
            // Before setOceanForecastAreas is called the adapter reports no items.
            return (areas == null) ? 0 : areas.size();
        }

        @Override
        public OceanForecastArea getItem(int position) {
            return (areas == null) ? null : areas.get(position);
        }

        public List<OceanForecastArea> getOceanForecastAreas() {
            return areas;
        }

        @Override
        public long getItemId(int position) {
            // The row id is its position.
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The dropdown and closed views use different layouts, so each inflated view is
            // tagged. A recycled view carrying the other tag is not reused; a new one of the right
            // layout is inflated instead.
            if (convertView == null || !convertView.getTag().toString().equals("DROPDOWN")) {
                convertView = getLayoutInflater().inflate(R.layout.toolbar_spinner_item_dropdown_ocean, parent, false);
                convertView.setTag("DROPDOWN");
            }

            TextView txtName = (TextView) convertView.findViewById(android.R.id.text1);
            TextView txtAddress = (TextView) convertView.findViewById(android.R.id.text2);

            txtName.setText(bottomNameAt(position));
            txtAddress.setText(topNameAt(position));

            getItem(position);

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Same tag check as the dropdown view, so a recycled dropdown row is never bound as
            // the closed view.
            if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
                convertView = getLayoutInflater().inflate(R.layout.toolbar_spinner_item_actionbar, parent, false);
                convertView.setTag("NON_DROPDOWN");
            }

            TextView txtName = (TextView) convertView.findViewById(android.R.id.text1);
            TextView txtAddress = (TextView) convertView.findViewById(android.R.id.text2);

            txtName.setText(bottomNameAt(position));
            txtAddress.setText(topNameAt(position));

            return convertView;
        }

    }
}
