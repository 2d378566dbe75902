/*
 * Shows one sea weather station's readings in a dialog that spans the full width. The readings
 * arrive as a string array under ARG_SEA_STATION in the arguments and are kept across recreation
 * by onSaveInstanceState. onCreateView writes them into the layout's text views, and onResume then
 * sizes the window.
 */
package kr.co.selderia.moontideskkj.fragments.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.util.WeatherUtility;

public class SeaWeatherDataDialogFragment extends DialogFragment {

    public static final String ARG_SEA_STATION = "ARG_SEA_STATION";

    /**
     * Positional readings in the order onCreateView reads them: title, wind direction, wind speed,
     * water temperature, significant wave height, maximum wave height and location description; at
     * least seven entries are read.
     */
    private String[] stationData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over the arguments; without saved state the arguments must
        // be set, since getArguments() is dereferenced.
        if (savedInstanceState != null) {
            this.stationData = savedInstanceState.getStringArray(ARG_SEA_STATION);
        } else {
            this.stationData = getArguments().getStringArray(ARG_SEA_STATION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sea_weather_data_dialog, container, false);

        TextView title = (TextView) rootView.findViewById(R.id.title);
        TextView windDir = (TextView) rootView.findViewById(R.id.wind_dir);
        TextView windSpeed = (TextView) rootView.findViewById(R.id.wind_speed);
        TextView tempWater = (TextView) rootView.findViewById(R.id.temp_water);
        TextView waveHeightSig = (TextView) rootView.findViewById(R.id.wave_height_sig);
        TextView waveHeightMax = (TextView) rootView.findViewById(R.id.wave_height_max);
        TextView locationDescription = (TextView) rootView.findViewById(R.id.location_description);

        if (this.stationData != null) {
            title.setText(this.stationData[0]);
            // The raw direction value is shown only after passing through
            // WeatherUtility.getWdEnToKor.
            windDir.setText(WeatherUtility.getWdEnToKor(this.stationData[1]));
            // An empty reading shows "-"; otherwise the unit is appended, so "3.2" becomes
            // "3.2m/s".
            windSpeed.setText("".equals(this.stationData[2]) ? "-" : this.stationData[2] + "m/s");
            tempWater.setText("".equals(this.stationData[3]) ? "-" : this.stationData[3] + "°C");
            waveHeightSig.setText("".equals(this.stationData[4]) ? "-" : this.stationData[4] + "m");
            waveHeightMax.setText("".equals(this.stationData[5]) ? "-" : this.stationData[5] + "m");
            locationDescription.setText(this.stationData[6]);
        } else {
            title.setText("");
            windDir.setText("-");
            windSpeed.setText("-");
            tempWater.setText("-");
            waveHeightSig.setText("-");
            waveHeightMax.setText("-");
            locationDescription.setText("-");
        }

        Button btn_close = (Button) rootView.findViewById(R.id.btn_close);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sizing happens here because the dialog window exists by this point: the width matches
        // the parent and the height wraps the content.
        Dialog dialog = getDialog();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // A null array stores nothing, so onCreate falls back to the arguments after recreation.
        if (this.stationData != null) {
            outState.putStringArray(ARG_SEA_STATION, this.stationData);
        }
    }
}
