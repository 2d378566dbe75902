/*
 * Shows one sea observation station's latest readings in a dialog and follows them with a list of
 * that station's recent readings. onCreate restores or reads the station, registers a local
 * broadcast receiver and, if no readings were saved, starts a fetch in TideIntentService. The
 * receiver stores the reply in recentList and recentFailed and redraws through updateRecentViews,
 * which also runs from onCreateView. The receiver is registered in onCreate and unregistered in
 * onDestroy, so it outlives view recreation. The view references are cleared in onDestroyView.
 * recentList is saved with the station so that a recreated dialog skips the fetch.
 */
package kr.co.selderia.moontideskkj.fragments.dialogs;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.SeaWeatherObsChartFullScreenActivity;
import kr.co.selderia.moontideskkj.data.SeaWeatherObs;
import kr.co.selderia.moontideskkj.service.TideIntentService;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.WeatherUtility;

/**
 * Shows one observation station's latest readings, passed as a SeaWeatherObs under ARG_OBS_DATA,
 * then asks TideIntentService for the station's recent readings and lists them. The chart button
 * opens the recent water temperatures in SeaWeatherObsChartFullScreenActivity.
 */
public class SeaWeatherObsDataDialogFragment extends DialogFragment {

    /**
     * Key for the station in both the arguments bundle and the saved state bundle.
     */
    public static final String ARG_OBS_DATA = "ARG_OBS_DATA";
    /**
     * Used only in the saved state; the arguments never carry the recent readings.
     */
    public static final String ARG_OBS_RECENT = "ARG_OBS_RECENT";

    private static final String TAG = SeaWeatherObsDataDialogFragment.class.getName();

    private SeaWeatherObs obsData;
    /**
     * null until the recent readings arrive. It stays null when the reply carries no list.
     */
    private ArrayList<SeaWeatherObs> recentList;
    /**
     * This flag is not saved. After recreation it starts false, and a fresh fetch runs whenever no
     * list was saved.
     */
    private boolean recentFailed = false;

    /**
     * These are null before onCreateView and after onDestroyView, and updateRecentViews checks for
     * that before it touches them.
     */
    private TextView recentValues;
    private Button btnChart;

    /**
     * Takes only the reply for this dialog's station; replies for other stations are ignored.
     */
    private final BroadcastReceiver recentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String stnId = intent.getStringExtra(TideIntentService.EXTRA_PARAM_STN_ID);
            // Replies are matched by station id, so a reply for a station dialog that has since
            // closed is dropped.
            if (obsData == null || stnId == null || !stnId.equals(obsData.getStnId())) {
                return;
            }

            boolean success = intent.getBooleanExtra(TideIntentService.BROADCAST_ARG_RESULT, false);
            // A failed fetch can still carry the readings cached by an earlier fetch.
            recentList = intent.getParcelableArrayListExtra(TideIntentService.EXTRA_PARAM_DATA);
            // A failed fetch with no list shows the failed text. A failed fetch that carries a
            // cached list clears the flag, and that list is shown.
            recentFailed = !success && recentList == null;
            AppUtility.debug(TAG, "recent readings of " + stnId + ", success: " + success + ", list: " + recentList);

            // If the reply arrives while no view exists, this call returns at once and
            // onCreateView shows the stored result later.
            updateRecentViews();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority; the arguments are read only on first creation.
        if (savedInstanceState != null) {
            this.obsData = savedInstanceState.getParcelable(ARG_OBS_DATA);
            this.recentList = savedInstanceState.getParcelableArrayList(ARG_OBS_RECENT);
        } else if (getArguments() != null) {
            this.obsData = getArguments().getParcelable(ARG_OBS_DATA);
        }

        // The receiver is registered before the fetch starts, so the reply cannot come back before
        // anything is listening.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(recentReceiver,
                new IntentFilter(TideIntentService.BROADCAST_SEA_WEATHER_OBS_RECENT_UPDATED));

        // Readings restored from saved state are shown as they are; otherwise they are fetched
        // anew, falling back to the station's cached file when the fetch fails.
        if (this.recentList == null && this.obsData != null && this.obsData.getStnId() != null) {
            TideIntentService.startActionSeaWeatherObsRecent(requireContext(), this.obsData.getStnId(), true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sea_weather_obs_data_dialog, container, false);

        TextView title = (TextView) rootView.findViewById(R.id.title);
        TextView stationInfo = (TextView) rootView.findViewById(R.id.station_info);
        TextView wind = (TextView) rootView.findViewById(R.id.wind);
        TextView wave = (TextView) rootView.findViewById(R.id.wave);
        TextView temperature = (TextView) rootView.findViewById(R.id.temperature);
        TextView air = (TextView) rootView.findViewById(R.id.air);
        recentValues = (TextView) rootView.findViewById(R.id.recent_values);
        btnChart = (Button) rootView.findViewById(R.id.btn_chart);

        // Without a station every text shows "-" and the title is left blank.
        if (this.obsData != null) {
            title.setText(obsData.getStnKo());
            stationInfo.setText(getString(R.string.sea_weather_obs_dialog_station,
                    orDash(obsData.getStationTypeName()),
                    orDash(obsData.getAreaKo()),
                    orDash(AppUtility.convertDateFormat(obsData.getTm(), "yyyyMMddHHmm", "yyyy.MM.dd HH:mm"))));
            // orDash shows a value unchanged while withUnit appends a unit, so a gust of "12"
            // shows as "12m/s" and a null gust shows as "-".
            wind.setText(getString(R.string.sea_weather_obs_dialog_wind,
                    orDash(WeatherUtility.getWdEnToKor(obsData.getWd1())),
                    orDash(obsData.getWs1Ex()),
                    withUnit(obsData.getWs1Gst(), "m/s")));
            wave.setText(getString(R.string.sea_weather_obs_dialog_wave,
                    orDash(obsData.getWhSigEx()),
                    orDash(obsData.getWhMaxEx()),
                    withUnit(obsData.getWp(), "s"),
                    orDash(WeatherUtility.getWdEnToKor(obsData.getWo()))));
            temperature.setText(getString(R.string.sea_weather_obs_dialog_temperature,
                    orDash(obsData.getTwEx()),
                    orDash(obsData.getTaEx())));
            air.setText(getString(R.string.sea_weather_obs_dialog_air,
                    withUnit(obsData.getPa(), "hPa"),
                    withUnit(obsData.getHm(), "%")));
        } else {
            title.setText("");
            stationInfo.setText("-");
            wind.setText("-");
            wave.setText("-");
            temperature.setText("-");
            air.setText("-");
        }

        // The chart button's enabled state is set only in updateRecentViews.
        btnChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChart();
            }
        });

        Button btnClose = (Button) rootView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Shows the loading text, the failed text or the restored list, whichever matches the
        // state at the time the view is created.
        updateRecentViews();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The fragment outlives its view, so these are cleared to keep a late broadcast from
        // writing into a destroyed layout.
        recentValues = null;
        btnChart = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; the receiver stays active while the view is
        // rebuilt.
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(recentReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Full width with height fitted to content, as in SeaWeatherDataDialogFragment.
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The station is saved even when it came from the arguments, because the restore path
        // reads it only from saved state.
        if (this.obsData != null) {
            outState.putParcelable(ARG_OBS_DATA, this.obsData);
        }
        // A saved list makes recentList non-null on restore, and that stops onCreate from fetching
        // again.
        if (this.recentList != null) {
            outState.putParcelableArrayList(ARG_OBS_RECENT, this.recentList);
        }
    }

    /**
     * One line per recent reading: day and time, water temperature, wave height and wind speed.
     * Does nothing while the view does not exist.
     */
    private void updateRecentViews() {
        if (recentValues == null) {
            return;
        }

        if (recentList == null) {
            // The chart stays disabled because openChart needs a non-empty list.
            recentValues.setText(recentFailed ? R.string.sea_weather_obs_dialog_recent_failed : R.string.sea_weather_obs_dialog_recent_loading);
            btnChart.setEnabled(false);
            return;
        }

        if (recentList.isEmpty()) {
            // A reply with a list but no readings shows the empty text rather than the loading
            // text.
            recentValues.setText(R.string.sea_weather_obs_dialog_recent_empty);
            btnChart.setEnabled(false);
            return;
        }

        StringBuilder sb = new StringBuilder();
        for (SeaWeatherObs obs : recentList) {
            // The separator goes only between rows, so three readings give two line breaks and no
            // trailing one.
            if (sb.length() > 0) {
                sb.append("\n");
            }
            // The time pattern keeps only the day of the month with a literal suffix, followed by
            // hours and minutes.
            sb.append(getString(R.string.sea_weather_obs_dialog_recent_row,
                    orDash(AppUtility.convertDateFormat(obs.getTm(), "yyyyMMddHHmm", "d'일' HH:mm")),
                    orDash(obs.getTwEx()),
                    orDash(obs.getWhSigEx()),
                    orDash(obs.getWs1Ex())));
        }
        recentValues.setText(sb.toString());
        btnChart.setEnabled(true);
    }

    private void openChart() {
        // This repeats the button's enabled rule and also returns when the fragment is no longer
        // attached to an activity.
        if (obsData == null || recentList == null || recentList.isEmpty() || getActivity() == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), SeaWeatherObsChartFullScreenActivity.class);
        intent.putExtra(SeaWeatherObsChartFullScreenActivity.PARAM_TITLE, obsData.getStnKo());
        // The whole list of readings is passed; which values are charted is decided by the
        // receiving activity.
        intent.putParcelableArrayListExtra(SeaWeatherObsChartFullScreenActivity.PARAM_VALUES, recentList);
        startActivity(intent);
    }

    /**
     * null, "" and "-" show as "-".
     */
    private static String orDash(String value) {
        // "-" is also passed through as "-", so a dash from the server is not doubled or changed.
        if (value == null || "".equals(value) || "-".equals(value)) {
            return "-";
        }
        return value;
    }

    /**
     * Appends the unit to a present value, so "3.2" with "m/s" gives "3.2m/s"; a missing value
     * shows as "-".
     */
    private static String withUnit(String value, String unit) {
        if (value == null || "".equals(value) || "-".equals(value)) {
            return "-";
        }
        // The unit is appended without a space.
        return value + unit;
    }
}
