/*
 * Shows a full-screen line chart of water temperature readings passed in as a list of
 * SeaWeatherObs, along with a title. onCreate takes the list and title from the launching intent
 * on a fresh start, or from the saved state after recreation. It then inflates the layout, sets up
 * the banner ad and calls drawChart once. drawChart turns each parseable reading into a chart
 * point and a matching time label, fits both Y axes to the data range, and hands the labels to the
 * X-axis formatter, which looks them up by point index. The nested formatter classes render point
 * values, axis ticks and time labels.
 */
package kr.co.selderia.moontideskkj;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.ads.AdSize;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kr.co.selderia.moontideskkj.data.SeaWeatherObs;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class SeaWeatherObsChartFullScreenActivity extends AdInitActivity {
    /**
     * These extra keys serve both the launching intent and the saved-state bundle, so onCreate
     * reads either source under the same names.
     */
    public final static String PARAM_TITLE = "kr.co.selderia.moontides.PARAM_TITLE";
    public final static String PARAM_VALUES = "kr.co.selderia.moontides.PARAM_VALUES";

    public static final String TAG = SeaWeatherObsChartFullScreenActivity.class.getName();

    private String title;
    /**
     * Readings to plot; when the intent or bundle carried none this is null, and drawChart stops
     * right after wiring the toolbar.
     */
    private ArrayList<SeaWeatherObs> chartValues;

    /**
     * The toolbar title and close button are wired before anything else, so they work even when
     * there is nothing to plot. This must run after setContentView because every step looks views
     * up by id.
     */
    private void drawChart() {
        // Toolbar 에 타이틀 설정
        final TextView location_name_toolbar = findViewById(R.id.location_name);
        location_name_toolbar.setText(title);

        // Toolbar 에 close-button click 이벤트 설정
        final ImageButton exit = findViewById(R.id.exit_fullscreen);
        exit.setOnClickListener(view -> onExitClick(view));

        if (chartValues == null) return;

        final LineChart graphLineChart = findViewById(R.id.chart);
        final LineData graphDataSets = new LineData();
        final List<Entry> entryList = new ArrayList<>();
        final List<String> labels = new ArrayList<>();
        // index counts only kept readings, so entry x values run 0, 1, 2 without gaps and each x
        // equals the position of its label in labels; AxisDateValueFormatter depends on that
        // match.
        int index = 0;
        // Sentinels that real readings replace: readings 12.3 and 14.1 leave min at 12.3 and max
        // at 14.1.
        float min = 999;
        float max = -999;
        for (int i = 0, n = chartValues.size(); i < n; i++) {
            final SeaWeatherObs value = chartValues.get(i);
            String tm = value.getTm();
            String key = null;
            if (tm.length() >= 10) {
                key = tm.substring(0, 10);
            }
            float tw = -999;
            boolean hasData = true;
            // A tw that is null or not a number makes parseFloat throw, so the reading is dropped
            // before min or max change and no label is added, which keeps labels aligned with
            // entries.
            try {
                tw = Float.parseFloat(value.getTw());
                if (min > tw) min = tw;
                if (max < tw) max = tw;
            } catch (Exception e) {
                hasData = false;
            }
            if (hasData) {
                // tm is read in the yyyyMMddHHmm layout and relabelled as the day of the month
                // followed by HH:mm.
                Date parseDate = AppUtility.parseDate(value.getTm(), "yyyyMMddHHmm");
                Entry entry = new Entry(index++, tw);
                entryList.add(entry);
                labels.add(AppUtility.formatDate(parseDate, "d'일' HH:mm"));
            }
        }

        // When no reading parsed, the chart is hidden instead of drawn empty, and all axis setup
        // below is skipped.
        if (entryList.size() == 0) {
            graphLineChart.setVisibility(View.INVISIBLE);
            return;
        }

        final LineDataSet graphDataSet2 = new LineDataSet(entryList, getResources().getString(R.string.realtime_water_temp));
        graphDataSet2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        graphDataSet2.setAxisDependency(YAxis.AxisDependency.LEFT);
        graphDataSet2.setDrawCircles(false);
        graphDataSet2.setLineWidth(1.5f);
        graphDataSet2.setColor(ContextCompat.getColor(this, R.color.line_chart_color));

        graphDataSets.addDataSet(graphDataSet2);
        graphDataSets.setValueTextSize(12f);
        graphLineChart.setData(graphDataSets);
        graphLineChart.setScaleEnabled(true);
        graphLineChart.setDoubleTapToZoomEnabled(true);
        graphLineChart.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        graphLineChart.setDescription("");
        graphLineChart.setDrawBorders(true);
        graphLineChart.setDrawGridBackground(false);
        graphLineChart.setExtraTopOffset(16);

        final TemperatureValueFormatter graphDataSetFormatter = new TemperatureValueFormatter();
        // Point values would show with one decimal and °C, but setDrawValues(false) keeps them off
        // the line, so this formatter takes effect only if values are switched back on.
        graphDataSets.setValueFormatter(graphDataSetFormatter);
        graphDataSets.setDrawValues(false);

        final YAxis graphLeftAxis = graphLineChart.getAxisLeft();
        final AxisTemperatureValueFormatter yAxisValueFormatter = new AxisTemperatureValueFormatter();
        graphLeftAxis.setValueFormatter(yAxisValueFormatter);
        graphLeftAxis.setTextSize(14);
        graphLeftAxis.setDrawGridLines(true);
        // The range is padded by 0.5 on each side of the data, so for 12.3 to 14.1 the axis spans
        // 11.8 to 14.6. A bound whose sentinel was never replaced is left to the chart's own
        // scaling.
        if (min != 999) graphLeftAxis.setAxisMinValue(min - 0.5f);
        if (max != -999) graphLeftAxis.setAxisMaxValue(max + 0.5f);
        graphLeftAxis.setStartAtZero(false);

        final YAxis graphRightAxis = graphLineChart.getAxisRight();
        final MyAxisValueFormatter yEmptyAxisValueFormatter = new MyAxisValueFormatter();
        graphRightAxis.setValueFormatter(yEmptyAxisValueFormatter);
        graphRightAxis.setTextSize(12);
        graphRightAxis.setDrawGridLines(false);
        // The right axis gets the same range as the left, so both sides share one scale while its
        // tick text stays blank.
        if (min != 999) graphRightAxis.setAxisMinValue(min - 0.5f);
        if (max != -999) graphRightAxis.setAxisMaxValue(max + 0.5f);

        final XAxis xAxis = graphLineChart.getXAxis();
        final AxisDateValueFormatter xAxisDateFormatter = new AxisDateValueFormatter(labels);
        xAxis.setTextSize(13);
        xAxis.setDrawGridLines(true);
        // X values are entry indices, and xAxisDateFormatter turns each one back into the time
        // label collected in the loop.
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.setValueFormatter(xAxisDateFormatter);

        graphLineChart.getLegend().setTextSize(14);

        // Forces a redraw so the new data and settings show at once.
        graphLineChart.invalidate();
    }

    @Override
    public void onBackPressed() {
        super.handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the saved state is used, since onSaveInstanceState wrote the list and
        // title under the same keys; on a fresh start the intent supplies them.
        if (savedInstanceState == null) {
            chartValues = getIntent().getParcelableArrayListExtra(PARAM_VALUES);
            title = getIntent().getStringExtra(PARAM_TITLE);
        } else {
            chartValues = savedInstanceState.getParcelableArrayList(PARAM_VALUES);
            title = savedInstanceState.getString(PARAM_TITLE);
        }

        // setContentView must come before the ad setup and drawChart, because both look up views
        // in this layout.
        setContentView(R.layout.activity_sea_weather_obs_chart_full_screen);
        setupAdViewWithSize(AdSize.BANNER);

        loadAd();

        drawChart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The soft keyboard is kept hidden each time the screen resumes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(PARAM_VALUES, this.chartValues);
        outState.putString(PARAM_TITLE, this.title);
    }

    @Override
    protected void onStart() {
        // Screen start and stop are reported to Google Analytics in a pair with onStop.
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    private void onExitClick(View button) {
        finish();
    }

    /**
     * Point values are formatted in the default locale's number style with at most one fraction
     * digit and a °C suffix, so 12.34 becomes 12.3°C.
     */
    static class TemperatureValueFormatter implements IValueFormatter {
        private final NumberFormat formatter;

        public TemperatureValueFormatter() {
            formatter = NumberFormat.getInstance();
            formatter.setMaximumFractionDigits(1);
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return formatter.format(value) + "°C";
        }
    }

    /**
     * Left-axis tick labels use the same one-digit °C style as the point values.
     */
    static class AxisTemperatureValueFormatter implements IAxisValueFormatter {
        private final NumberFormat formatter;

        public AxisTemperatureValueFormatter() {
            formatter = NumberFormat.getInstance();
            formatter.setMaximumFractionDigits(1);
        }

        @Override
        public int getDecimalDigits() {
            return 0;
        }

        @Override
        public String getFormattedValue(float value, AxisBase yAxis) {
            return formatter.format(value) + "°C";
        }
    }

    static class MyAxisValueFormatter implements IAxisValueFormatter {
        private final NumberFormat formatter;

        public MyAxisValueFormatter() {
            formatter = NumberFormat.getInstance();
            formatter.setMaximumFractionDigits(1);
        }

        @Override
        public int getDecimalDigits() {
            return 0;
        }

        @Override
        public String getFormattedValue(float value, AxisBase yAxis) {
            // 오른쪽 축은 눈금 글자 없이 여백만 둔다
            return "    ";
        }
    }

    /**
     * An X value maps back to its time label by truncating it to int. With labels a, b, c, the
     * value 1.0 gives b and 3.0 or more gives an empty string. The list is the same object
     * drawChart filled.
     */
    static class AxisDateValueFormatter implements IAxisValueFormatter {
        List<String> labels;

        public AxisDateValueFormatter(List<String> labels) {
            this.labels = labels;
        }

        @Override
        public int getDecimalDigits() {
            return 0;
        }

        @Override
        public String getFormattedValue(float value, AxisBase yAxis) {
            int index = (int) value;
            if (index < labels.size())
                return labels.get(index);
            else
                return "";
        }
    }
}
