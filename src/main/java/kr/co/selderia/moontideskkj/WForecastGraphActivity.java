/*
 * Shows a horizontally scrolled forecast with up to 97 columns of hour and date labels, rotated
 * wind-direction images, icons and text, above three pairs of charts for wind and gust, wave
 * height, and temperature with precipitation. onCreate reads the item list and location id, then
 * calls initChartViews, fillForecastItems and the six draw methods in that order. The first item
 * whose wave height is negative splits the data: earlier items go to the first chart of each pair,
 * and later items go to the second chart, counted again from x = 0. A share menu turns the charts
 * or the whole screen into a saved image in a background task and then offers to open or share it.
 */
package kr.co.selderia.moontideskkj;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.text.NumberFormat;
import java.util.ArrayList;

import kr.co.selderia.moontideskkj.chart.CustomLineChart;
import kr.co.selderia.moontideskkj.data.WForecastItem;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.SharedTideLocation;
import kr.co.selderia.moontideskkj.util.WeatherUtility;

/**
 * Activity that owns the forecast list, the six chart views and the panel widths derived from
 * itemWidth. All drawing happens once, in onCreate. Nothing here redraws when data changes, so a
 * caller passes a new list by starting the activity again with fresh extras.
 */
public class WForecastGraphActivity extends AdInitActivity implements View.OnClickListener {

    /**
     * The same two keys serve as intent extras and as saved-state keys, so onCreate can read
     * either source with identical names.
     */
    public final static String ARG_WFORECAST = "arg_wforecast";
    public final static String ARG_WFORECAST_LOCATION_ID = "arg_wforecast_location_id";

    /**
     * Forecast rows in display order. Index i becomes column i of the label slots and, before the
     * split, x = i on the first charts.
     */
    ArrayList<WForecastItem> forecastItems;

    private HorizontalScrollView chartScroll;

    private CustomLineChart windChart;
    private CustomLineChart windChartSecond;

    private LineChart waveChart;
    private LineChart waveChartSecond;

    private CombinedChart tempChart;
    private CombinedChart tempChartSecond;

    /**
     * Width in pixels of one forecast column, read from a dimension resource. Every slot, panel
     * width and chart viewport offset is derived from it, so the labels and chart points stay
     * aligned.
     */
    private int itemWidth;

    /**
     * Pixel widths of the first and second chart of each pair. They are itemWidth times the number
     * of items on each side of the split computed in initChartViews.
     */
    int firstPanelWidth = 0;
    int secondPanelWidth = 0;

    private String locationId;
    private LinearLayout legendLayout;
    /**
     * Image height passed to the chart screenshot, set to 40 item widths in initChartViews. One
     * share option scales it by 3/5.
     */
    int screenshotHeight;

    Toolbar toolbar;

    /**
     * Restores state before any view work. The saved bundle wins over the intent, so a recreated
     * activity keeps the list it had even if the intent changed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start reads the Parcelable list and location id from the launching intent. A
        // recreation reads the copies written by onSaveInstanceState.
        if(savedInstanceState == null) {
            if(getIntent() != null) {
                forecastItems = getIntent().getParcelableArrayListExtra(ARG_WFORECAST);
                locationId = getIntent().getStringExtra(ARG_WFORECAST_LOCATION_ID);
            }
        } else {
            forecastItems = savedInstanceState.getParcelableArrayList(ARG_WFORECAST);
            locationId = savedInstanceState.getString(ARG_WFORECAST_LOCATION_ID);
        }

        // size() is called here without a check, so forecastItems must be non-null by this point.
        // The later null guards in the fill and draw methods come after this call.
        AppUtility.debug("WForecastGraphActivity", "items size : " + forecastItems.size());

        setContentView(R.layout.activity_wforecast_graph);

        // The toolbar must become the support action bar before getSupportActionBar is used on the
        // next lines.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // 상위 메뉴가 활성화될 수 있도록 하기 위해
        ActionBar actionBar = getSupportActionBar();
        // Enables the up arrow, which onOptionsItemSelected routes through android.R.id.home to
        // onBackPressed.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        // The title is the location name found by index from locationId, followed by the graph
        // label string. Any exception during the lookup is swallowed, so the bar keeps its default
        // title instead of failing the screen.
        try {
            actionBar.setTitle(SharedTideLocation.getSharedTideLocation().getLocationName(SharedTideLocation.getSharedTideLocation().getLocationIndex(locationId)) + " " + getResources().getString(R.string.wforecast_graph));
        } catch(Exception e) {}

        // action bar 의 타이틀 글씨색을 변경해준다.
        int titleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        // if resource is found
        if (titleId > 0) {
            // The color change only runs when a view with the system action_bar_title id is found
            // in this activity's hierarchy.
            TextView titleView = (TextView) findViewById(titleId);
            if (titleView != null) {
                // if there is a title
                titleView.setTextColor(getResources().getColor(R.color.white));
            }
        }

        // Ad setup and loading come from AdInitActivity and run before the charts are built.
        setupAdView();
        loadAd();

        // Must run before fillForecastItems and the draw methods. It assigns the chart fields,
        // computes itemWidth and the panel widths those methods read, and sizes the 97 slots.
        initChartViews();

        // Fills the label, icon and text slots, and hides slots past the end of the list.
        fillForecastItems();

        // Each first chart plots items before the split, and each second chart plots items from
        // the split onward. Their order among themselves does not matter because each one sets up
        // only its own chart.
        drawWindChart();
        drawWindChartSecond();
        drawWaveChart();
        drawWaveChartSecond();
        drawTempChart();
        drawTempChartSecond();

        // Runs last, so the permission prompt appears over a screen that is already drawn.
        checkWritePermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reports the start to Google Analytics before calling super, and onStop reports the stop the
     * same way.
     */
    @Override
    protected void onStart() {
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    /**
     * Only non-null values are stored, so a recreated activity gets null for any value that was
     * missing here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if(forecastItems != null)
            outState.putParcelableArrayList(ARG_WFORECAST, forecastItems);
        if(locationId != null)
            outState.putString(ARG_WFORECAST_LOCATION_ID, locationId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Inflates the menu that holds the close and share items handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.wforecast, menu);
        return true;
    }

    /**
     * Any id not matched here falls through to the superclass, which returns its own result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both the up arrow and the close item go through onBackPressed, so both leave the screen
        // the same way.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;

            // The close menu item leaves the screen just like the up arrow.
            case R.id.menu_close:
                onBackPressed();
                return true;

            case R.id.menu_share:
                showShareDialog();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Back handling is delegated to handleBackPressed in AdInitActivity rather than to the
     * platform default.
     */
    @Override
    public void onBackPressed() {
        super.handleBackPressed();
    }

    /**
     * Populates the 97 numbered slot groups hour_item, winddir_item, icon_item and temp_item, each
     * looked up by resource name with a 1-based suffix. Items past index 96 are never shown, and
     * slots past the list length are set to GONE.
     */
    private void fillForecastItems() {
        // With no list the slots are left exactly as inflated.
        if(forecastItems == null) return;

        // length decides which slots get data. With 50 items, slots 1 to 50 are filled and slots
        // 51 to 97 are hidden in each loop.
        int length = forecastItems.size();
        String prevDate = "";
        // Slot i + 1 gets item i. The count of 97 matches the number of hour_item ids the layout
        // must define, because findViewById would return null for a missing one.
        for(int i=0;i<97;i++) {
            if(i < length) {
                WForecastItem item = forecastItems.get(i);

                // The id is built from a name at runtime, for example i = 0 gives hour_item1.
                View hourPanel = findViewById(getResources().getIdentifier("hour_item" + (i + 1) , "id", getPackageName()));
                hourPanel.setVisibility(View.VISIBLE);
                TextView label;
                label = (TextView) hourPanel.findViewById(R.id.hour);
                // The time string is parsed as HHmm and shown as the hour followed by 시, so 0900
                // becomes 9시.
                label.setText(AppUtility.formatDate(AppUtility.parseDate(item.getTime(), "HHmm"), "H'시'"));
                label = (TextView) hourPanel.findViewById(R.id.date);
                // The date label appears only on the first item of each new date. prevDate starts
                // empty, so item 0 always shows its date, formatted as MM/d(E) with -> appended,
                // for example 03/5(Tue)->.
                if(!item.getDate().equals(prevDate)) {
                    label.setText(AppUtility.formatDate(AppUtility.parseDate(item.getDate(), "yyyy-MM-dd"), "MM/d(E)") + "->");
                    label.setVisibility(View.VISIBLE);
                } else {
                    label.setVisibility(View.INVISIBLE);
                }
                prevDate = item.getDate();
            } else {
                // Unused slots are removed from layout, not just hidden, so the row ends after the
                // last item.
                findViewById(getResources().getIdentifier("hour_item" + (i + 1) , "id", getPackageName())).setVisibility(View.GONE);
            }
        }

        // Wind-direction slots use the same indexing as the hour slots.
        for(int i=0;i<97;i++) {
            if(i < length) {
                WForecastItem item = forecastItems.get(i);
                View panel = findViewById(getResources().getIdentifier("winddir_item" + (i + 1) , "id", getPackageName()));
                panel.setVisibility(View.VISIBLE);
                ImageView wWingGroup = (ImageView) panel.findViewById(R.id.winddir);
                // The image is shown only when the item has a resource id above 0 and its
                // direction parses as a number.
                if(item.getWdImageResourceId() > 0) {
                    wWingGroup.setImageResource(item.getWdImageResourceId());
                    // Parses the direction with -1 as the fallback, so an unparseable value yields
                    // -1 and hides the image.
                    float degree = AppUtility.toFloat(item.getWd(), -1f);
                    if(degree != -1) {
                        wWingGroup.setRotation(degree);
                        wWingGroup.setVisibility(View.VISIBLE);
                    } else {
                        wWingGroup.setVisibility(View.INVISIBLE);
                    }
                } else {
                    wWingGroup.setVisibility(View.INVISIBLE);
                }
            } else {
                findViewById(getResources().getIdentifier("winddir_item" + (i + 1) , "id", getPackageName())).setVisibility(View.GONE);
            }
        }

        // In the icon slots, visible items only toggle the inner ImageView; the slot itself is not
        // set VISIBLE here.
        for(int i=0;i<97;i++) {
            if(i < length) {
                WForecastItem item = forecastItems.get(i);
                View panel = findViewById(getResources().getIdentifier("icon_item" + (i + 1) , "id", getPackageName()));
                ImageView imageView = (ImageView) panel.findViewById(R.id.icon);
                // A resource id of 0 or less hides the icon but keeps its space, so the columns
                // stay aligned.
                if(item.getWfImageResourceId() > 0) {
                    imageView.setImageResource(item.getWfImageResourceId());
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }
            } else {
                findViewById(getResources().getIdentifier("icon_item" + (i + 1) , "id", getPackageName())).setVisibility(View.GONE);
            }
        }

        // The text slots show each item's getWf() value.
        for(int i=0;i<97;i++) {
            if(i < length) {
                WForecastItem item = forecastItems.get(i);
                View panel = findViewById(getResources().getIdentifier("temp_item" + (i + 1) , "id", getPackageName()));
                TextView tempView = (TextView) panel.findViewById(R.id.temp);
                tempView.setText(item.getWf());
            } else {
                findViewById(getResources().getIdentifier("temp_item" + (i + 1) , "id", getPackageName())).setVisibility(View.GONE);
            }
        }
    }

    private void drawWaveChart() {
        if(forecastItems == null) return;

        // Holds one entry per item before the split, with x equal to the item index so it lines up
        // with the label slots.
        ArrayList<Entry> wavelValues = new ArrayList<Entry>();

        // Set when at least one real height is plotted. It switches the styling below between a
        // filled line with values and an invisible line.
        boolean hasWaveAny = false;

        for (int i = 0; i < forecastItems.size(); i++) {
            WForecastItem item = forecastItems.get(i);

            // The loop stops at the first negative height, so this chart covers only the first
            // panel's items.
            if(item.getWaveHeightVal() < 0) break;     // 지금 부터 0보다 작으면 - 남은 데이터를 채우기 위한 데이터 임 -> 그리지 않는다.

            if(item.getWaveHeightVal() < 0) {
                wavelValues.add(new Entry(i, 0f));
            } else {
                wavelValues.add(new Entry(i, item.getWaveHeightVal()));
                hasWaveAny = true;
            }
        }

        YAxis leftAxis = waveChart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);

        // 999 and -999 are sentinels meaning nothing has been found yet. Any real height replaces
        // them.
        float tempMin = 999f;
        float tempMax = -999f;

        for (int i = 0; i < forecastItems.size(); i++) {
            WForecastItem item = forecastItems.get(i);

            float waveHeight = item.getWaveHeightVal();

            // Negative heights and values flagged by WeatherUtility.isNullValue do not widen the
            // range.
            if(waveHeight < 0) continue;
            if(WeatherUtility.isNullValue(waveHeight))
                continue;

            if(tempMin > waveHeight) tempMin = waveHeight;
            if(tempMax < waveHeight) tempMax = waveHeight;
        }

        // With no usable height the range falls back to 0 to 1, which keeps padding finite and the
        // axis valid.
        if(tempMin == 999f) tempMin = 0f;
        if(tempMax == -999f) tempMax = 1f;

        // Adds 17% of the span, half of it below and all of it above. For example, a minimum of
        // 0.5 and a maximum of 2.5 give padding 0.34 and an axis from 0.33 to 2.84.
        float padding = (tempMax-tempMin) * 0.17f;

        // After the fallbacks above, both of these checks pass in this method.
        if(tempMin != 999f) {
            leftAxis.setAxisMinValue(tempMin - padding * 0.5f);
        }

        if(tempMax != -999f) {
            leftAxis.setAxisMaxValue(tempMax + padding);
        }

        YAxis rightAxis = waveChart.getAxisRight();
        rightAxis.setEnabled(false);            // 오른쪽 축 표시 하지 않음

        XAxis xAxis = waveChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLimitLinesBehindData(true);

        // Adds one light vertical line per column at x + 0.5, which is the boundary between
        // neighboring columns, drawn behind the data.
        for(Entry entry: wavelValues) {
            LimitLine line = new LimitLine(entry.getX() + 0.5f, "");
            line.setLineColor(Color.LTGRAY);
            line.setLineWidth(0.2f);

            xAxis.addLimitLine(line);
        }

        // 파고 라인 차트
        LineDataSet setWave = new LineDataSet(wavelValues, "파고");
        setWave.setAxisDependency(YAxis.AxisDependency.LEFT);
        setWave.setValueTextColor(ContextCompat.getColor(this, R.color.min_blue));
        setWave.setColor(Color.DKGRAY);
        setWave.setValueFormatter(new WindSpeedValueFormatter());
        setWave.setValueTextSize(13f);
        setWave.setLineWidth(2.0f);
        setWave.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        setWave.setCircleColor(ContextCompat.getColor(this, R.color.actionbar_dark));

        // When there is no data the set stays in the chart but is drawn transparent, with no
        // values, circles or fill.
        if(hasWaveAny) {
            setWave.setFillColor(ContextCompat.getColor(this, R.color.wave_fill_color));
            setWave.setFillAlpha(100);
            setWave.setDrawValues(true);
            setWave.setDrawCircles(true);
            setWave.setDrawFilled(true);
        } else {
            setWave.setDrawValues(false);
            setWave.setDrawCircles(false);
            setWave.setDrawFilled(false);
            setWave.setColor(Color.TRANSPARENT);
        }

        LineData dataSets = new LineData(setWave);
        dataSets.setDrawValues(hasWaveAny);

        // Half an item width on each side places x = 0 at the center of the first column. Each x
        // unit then spans one itemWidth, because the chart is n × itemWidth wide and the data
        // spans n − 1 units.
        waveChart.setViewPortOffsets(itemWidth/2, 0, itemWidth/2, 0);
        waveChart.setExtraTopOffset(30);

        waveChart.setData(dataSets);

        Legend legend = waveChart.getLegend();
        legend.setEnabled(false);

        waveChart.invalidate(); // refresh
    }


    /**
     * Second wave panel. It adds one entry at y = -1 for each item from the split onward, with x
     * counted from 0, so the panel gets its column separators but shows no values or circles.
     */
    private void drawWaveChartSecond() {
        if(forecastItems == null) return;

        ArrayList<Entry> wavelValues = new ArrayList<Entry>();

        // offsetIndex stays 0 when no item is negative, so in that case entries start at the first
        // item.
        int offsetIndex = 0;
        for (int i = 0; i < forecastItems.size(); i++) {
            WForecastItem item = forecastItems.get(i);
            if(item.getWaveHeightVal() < 0) { //  - 남은 데이터를 채우기 위한 데이터 임 -> 그리지 않는다.
                offsetIndex = i;
                break;
            }
        }

        // With 72 items and the split at index 48, this adds entries x = 0 to 23.
        for (int i = offsetIndex; i < forecastItems.size(); i++) {
            wavelValues.add(new Entry(i - offsetIndex, -1f));
        }

        YAxis leftAxis = waveChartSecond.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);
        // This minimum is replaced below whenever some height is not flagged null.
        leftAxis.setAxisMinValue(0);

        float tempMin = 999f;
        float tempMax = -999f;

        // This range includes every height that is not flagged null, negative ones included, so it
        // can differ from the first wave chart's range.
        for (int i = 0; i < forecastItems.size(); i++) {
            WForecastItem item = forecastItems.get(i);

            float waveHeight = item.getWaveHeightVal();

            if(WeatherUtility.isNullValue(waveHeight))
                continue;

            if(tempMin > waveHeight) tempMin = waveHeight;
            if(tempMax < waveHeight) tempMax = waveHeight;
        }

        // Same 17% padding rule as the first chart. If every value is null the sentinels remain
        // and neither axis limit is set.
        float padding = (tempMax-tempMin) * 0.17f;

        if(tempMin != 999f) {
            leftAxis.setAxisMinValue(tempMin - padding * 0.5f);
        }

        if(tempMax != -999f) {
            leftAxis.setAxisMaxValue(tempMax + padding);
        }

        YAxis rightAxis = waveChartSecond.getAxisRight();
        rightAxis.setEnabled(false);            // 오른쪽 축 표시 하지 않음

        XAxis xAxis = waveChartSecond.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLimitLinesBehindData(true);

        for(Entry entry: wavelValues) {
            LimitLine line = new LimitLine(entry.getX() + 0.5f, "");
            line.setLineColor(Color.LTGRAY);
            line.setLineWidth(0.2f);

            xAxis.addLimitLine(line);
        }

        // 파고 라인 차트
        LineDataSet setWave = new LineDataSet(wavelValues, "파고");
        setWave.setAxisDependency(YAxis.AxisDependency.LEFT);
        setWave.setValueTextColor(Color.DKGRAY);
        setWave.setColor(Color.DKGRAY);
        setWave.setValueFormatter(new WindSpeedValueFormatter());
        setWave.setValueTextSize(14f);
        setWave.setLineWidth(2.0f);
        setWave.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        setWave.setCircleColor(ContextCompat.getColor(this, R.color.actionbar_dark));
        
        // Values and circles are off for this set, and the dataset-level flag below keeps values
        // off as well.
        setWave.setDrawValues(false);
        setWave.setDrawCircles(false);

        LineData dataSets = new LineData(setWave);
        dataSets.setDrawValues(false);

        // Uses the same half-column offsets as the first panel, so its columns line up with the
        // slots that follow the split.
        waveChartSecond.setViewPortOffsets(itemWidth/2, 0, itemWidth/2, 0);
        waveChartSecond.setData(dataSets);

        Legend legend = waveChartSecond.getLegend();
        legend.setEnabled(false);

        waveChartSecond.invalidate(); // refresh
    }

    /**
     * First temperature and precipitation panel. It plots temperature as an orange line on the
     * left axis and precipitation as bars on the right axis for items before the split.
     */
    private void drawTempChart() {
        if(forecastItems == null) return;

        ArrayList<Entry> tempValues = new ArrayList<Entry>();
        ArrayList<BarEntry> precipValues = new ArrayList<BarEntry>();

        for (int i = 0; i < forecastItems.size(); i++) {
            WForecastItem item = forecastItems.get(i);

            // The cut-off uses wave height rather than temperature, so both panels of every pair
            // split at the same item.
            if(item.getWaveHeightVal() < 0) break;     // 지금 부터 0보다 작으면 - 남은 데이터를 채우기 위한 데이터 임 -> 그리지 않는다.

            tempValues.add(new Entry(i, item.getTempVal()));
            precipValues.add(new BarEntry(i, item.getPrecipVal()));
        }

        YAxis leftAxis = tempChart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);

        // Temp
        float tempMin = 999f;
        // The range covers the whole list, not only this panel's items. drawTempChartSecond
        // computes the same range, so a given temperature sits at the same height in both panels.
        float tempMax = -999f;

        for (int i = 0; i < forecastItems.size(); i++) {
            WForecastItem item = forecastItems.get(i);

            float temp = item.getTempVal();

            if(WeatherUtility.isNullValue(temp))
                continue;

            if(tempMin > temp) tempMin = temp;
            if(tempMax < temp) tempMax = temp;
        }

        // 17% padding split as in the wave chart. For example, 10 to 20 degrees gives padding 1.7
        // and an axis from 9.15 to 21.7. If all values are null the sentinels stay and the axis
        // auto-ranges.
        float padding = (tempMax-tempMin) * 0.17f;

        if(tempMin != 999f) {
            leftAxis.setAxisMinValue(tempMin - padding * 0.5f);
        }

        if(tempMax != -999f) {
            leftAxis.setAxisMaxValue(tempMax + padding);
        }


        YAxis rightAxis = tempChart.getAxisRight();
        rightAxis.setDrawZeroLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);

        // Only precipMax affects the axis below. It too is taken over the whole list.
        float precipMin = 999f;
        float precipMax = -999f;

        for (int i = 0; i < forecastItems.size(); i++) {
            WForecastItem item = forecastItems.get(i);

            float prec = item.getPrecipVal();

            if(WeatherUtility.isNullValue(prec))
                continue;

            if(precipMin > prec) precipMin = prec;
            if(precipMax < prec) precipMax = prec;
        }

        // The precipitation axis is fixed at 0 to 24 and grows to 1.2 times the maximum only when
        // the maximum exceeds 20. For example, 30 gives 36, while 15 keeps 24, so that bar reaches
        // 15/24 of the height.
        rightAxis.setAxisMinValue(0);
        rightAxis.setAxisMaxValue(24);
        if(precipMax != -999f && precipMax > 20)
            rightAxis.setAxisMaxValue(precipMax * 1.2f);



        XAxis xAxis = tempChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLimitLinesBehindData(true);

        // The separator lines are placed at the boundary between columns, one per plotted
        // temperature entry.
        for(Entry entry: tempValues) {
            LimitLine line = new LimitLine(entry.getX() + 0.5f, "");
            line.setLineColor(Color.LTGRAY);
            line.setLineWidth(0.2f);

            xAxis.addLimitLine(line);
        }

        // Labels are turned off after the limit lines are added, which leaves the x axis with no
        // visible text.
        xAxis.setDrawLabels(false);


        /*
         * 기온 / 강수량 라인 / 막대 차트 그리기
         */
        // 기온 라인 차트
        LineDataSet setTemp = new LineDataSet(tempValues, "기온");
        setTemp.setAxisDependency(YAxis.AxisDependency.LEFT);
        setTemp.setValueTextColor(ContextCompat.getColor(this, R.color.orange));
        setTemp.setColor(ContextCompat.getColor(this, R.color.orange));
        setTemp.setValueFormatter(new TemperatureValueFormatter());
        setTemp.setValueTextSize(13f);
        setTemp.setLineWidth(2.0f);
        setTemp.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        setTemp.setCircleColor(ContextCompat.getColor(this, R.color.orange));
        setTemp.setDrawCircleHole(false);
        setTemp.setValueFormatter(new TemperatureValueFormatter());
        setTemp.setDrawValues(true);



        // 강수량 막대그래프 차트
        BarDataSet setPrec = new BarDataSet(precipValues, "강수량");
        // Bars use the right axis, so their 0 to 24 scale is independent of the temperature scale.
        setPrec.setAxisDependency(YAxis.AxisDependency.RIGHT);
        setPrec.setValueTextColor(ContextCompat.getColor(this, R.color.meterial_blue));
        setPrec.setColor(ContextCompat.getColor(this, R.color.rail_bar_color));
        setPrec.setValueTextSize(12f);
        // This formatter returns an empty string for zero, so dry columns have no bar label.
        setPrec.setValueFormatter(new PrecipValueFormatter());
        setPrec.setDrawValues(true);

        LineData lineData = new LineData();

        lineData.addDataSet(setTemp);
        lineData.setDrawValues(true);

        BarData barData = new BarData();
        barData.addDataSet(setPrec);
        barData.setDrawValues(true);
        // A bar width of 0.5 x units fills half of one column, centered on the column.
        barData.setBarWidth(0.5f);



        // CombinedData holds one line set and one bar set, drawn together on the same x axis.
        CombinedData dataSets = new CombinedData();
        dataSets.setData(lineData);
        dataSets.setData(barData);

        // Uses the same half-column viewport offsets as the other charts, so bars and points sit
        // at column centers.
        tempChart.setViewPortOffsets(itemWidth / 2, 0, itemWidth/2, 0);
        tempChart.setData(dataSets);

        Legend legend = tempChart.getLegend();
        legend.setEnabled(false);

        tempChart.invalidate(); // refresh
    }

    /**
     * Second temperature and precipitation panel. It covers items from the split onward, shifted
     * to start at x = 0, with the same axis rules as the first panel.
     */
    private void drawTempChartSecond() {
        if(forecastItems == null) return;

        ArrayList<Entry> tempValues = new ArrayList<Entry>();
        ArrayList<BarEntry> precipValues = new ArrayList<BarEntry>();

        // The first negative wave height marks the split. If none is found offsetIndex stays 0.
        int offsetIndex = 0;
        for (int i = 0; i < forecastItems.size(); i++) {
            WForecastItem item = forecastItems.get(i);
            if(item.getWaveHeightVal() < 0) { //  - 남은 데이터를 채우기 위한 데이터 임 -> 그리지 않는다.
                offsetIndex = i;
                break;
            }
        }

        // Item i is plotted at x = i − offsetIndex. With the split at 48, item 50 lands at x = 2.
        for (int i = offsetIndex; i < forecastItems.size(); i++) {
            WForecastItem item = forecastItems.get(i);

            tempValues.add(new Entry(i-offsetIndex, item.getTempVal()));
            precipValues.add(new BarEntry(i - offsetIndex, item.getPrecipVal()));
        }

        YAxis leftAxis = tempChartSecond.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);

        // Temp
        float tempMin = 999f;
        float tempMax = -999f;

        // The range is taken over the full list, so it matches the first panel's left axis.
        for (int i = 0; i < forecastItems.size(); i++) {
            WForecastItem item = forecastItems.get(i);

            float temp = item.getTempVal();

            if(WeatherUtility.isNullValue(temp))
                continue;

            if(tempMin > temp) tempMin = temp;
            if(tempMax < temp) tempMax = temp;
        }

        float padding = (tempMax-tempMin) * 0.17f;

        if(tempMin != 999f) {
            leftAxis.setAxisMinValue(tempMin - padding * 0.5f);
        }

        if(tempMax != -999f) {
            leftAxis.setAxisMaxValue(tempMax + padding);
        }


        YAxis rightAxis = tempChartSecond.getAxisRight();
        rightAxis.setDrawZeroLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);

        float precipMin = 999f;
        float precipMax = -999f;

        // The precipitation maximum is also taken over the full list, so both panels get the same
        // right-axis ceiling.
        for (int i = 0; i < forecastItems.size(); i++) {
            WForecastItem item = forecastItems.get(i);

            float prec = item.getPrecipVal();

            if(WeatherUtility.isNullValue(prec))
                continue;

            if(precipMin > prec) precipMin = prec;
            if(precipMax < prec) precipMax = prec;
        }

        // Same 24 ceiling, raised to 1.2 times the maximum above 20.
        rightAxis.setAxisMinValue(0);
        rightAxis.setAxisMaxValue(24);
        if(precipMax != -999f && precipMax > 20)
            rightAxis.setAxisMaxValue(precipMax * 1.2f);



        XAxis xAxis = tempChartSecond.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLimitLinesBehindData(true);

        // One separator per column of this panel.
        for(Entry entry: tempValues) {
            LimitLine line = new LimitLine(entry.getX() + 0.5f, "");
            line.setLineColor(Color.LTGRAY);
            line.setLineWidth(0.2f);

            xAxis.addLimitLine(line);
        }

        /*
         * 기온 / 강수량 라인 / 막대 차트 그리기
         */
        // 기온 라인 차트
        LineDataSet setTemp = new LineDataSet(tempValues, "기온");
        setTemp.setAxisDependency(YAxis.AxisDependency.LEFT);
        setTemp.setValueTextColor(ContextCompat.getColor(this, R.color.orange));
        setTemp.setColor(ContextCompat.getColor(this, R.color.orange));
        setTemp.setValueFormatter(new TemperatureValueFormatter());
        setTemp.setValueTextSize(13f);
        setTemp.setLineWidth(2.0f);
        setTemp.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        setTemp.setCircleColor(ContextCompat.getColor(this, R.color.orange));
        setTemp.setDrawCircleHole(false);
        setTemp.setValueFormatter(new TemperatureValueFormatter());
        setTemp.setDrawValues(true);

        // 강수량 막대그래프 차트
        BarDataSet setPrec = new BarDataSet(precipValues, "강수량");
        setPrec.setAxisDependency(YAxis.AxisDependency.RIGHT);
        setPrec.setValueTextColor(ContextCompat.getColor(this, R.color.meterial_blue));
        setPrec.setColor(ContextCompat.getColor(this, R.color.rail_bar_color));
        setPrec.setValueTextSize(12f);
        setPrec.setValueFormatter(new PrecipValueFormatter());
        setPrec.setDrawValues(true);

        LineData lineData = new LineData();

        lineData.addDataSet(setTemp);
        lineData.setDrawValues(true);

        BarData barData = new BarData();
        barData.addDataSet(setPrec);
        barData.setDrawValues(true);
        barData.setBarWidth(0.5f);

        CombinedData dataSets = new CombinedData();
        dataSets.setData(lineData);
        dataSets.setData(barData);

        tempChartSecond.setViewPortOffsets(itemWidth / 2, 0, itemWidth / 2, 0);
        tempChartSecond.setData(dataSets);

        Legend legend = tempChartSecond.getLegend();
        legend.setEnabled(false);

        tempChartSecond.invalidate(); // refresh
    }



    /**
     * First wind panel. It plots wind speed on the left axis and gust on the right axis for items
     * before the split, with both axes set to the same range so the two lines compare directly.
     */
    private void drawWindChart() {
        if(forecastItems == null) return;

        ArrayList<Entry> windValues = new ArrayList<Entry>();
        ArrayList<Entry> gustValues = new ArrayList<Entry>();

        // The loop stops at the first negative wave height, in line with the panel width set in
        // initChartViews.
        for (int i = 0; i < forecastItems.size(); i++) {
            WForecastItem item = forecastItems.get(i);

            if(item.getWaveHeightVal() < 0) break;     // 지금 부터 0보다 작으면 - 남은 데이터를 채우기 위한 데이터 임 -> 그리지 않는다.

            windValues.add(new Entry(i, item.getWsVal()));
            gustValues.add(new Entry(i, item.getWsGustVal()));
        }

        YAxis leftAxis = windChart.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);

        float tempMin = 999f;
        float tempMax = -999f;

        // Wind and gust values feed one shared minimum and maximum over the full list, skipping
        // values flagged null.
        for (int i = 0; i < forecastItems.size(); i++) {
            WForecastItem item = forecastItems.get(i);

            float wind = item.getWsVal();
            float gust = item.getWsGustVal();

            if(!WeatherUtility.isNullValue(wind)) {
                if(tempMin > wind) tempMin = wind;
                if(tempMax < wind) tempMax = wind;
            }

            if(!WeatherUtility.isNullValue(gust)) {
                if(tempMin > gust) tempMin = gust;
                if(tempMax < gust) tempMax = gust;
            }
        }

        // 15% of the span is added on both sides. For example, a minimum of 2 and a maximum of 12
        // give padding 1.5 and an axis from 0.5 to 13.5.
        float padding = (tempMax-tempMin) * .15f;

        // When every value is null, the sentinels stay, padding comes out negative, and neither
        // limit is set here or on the right axis.
        if(tempMin != 999f) {
            leftAxis.setAxisMinValue(tempMin - padding);
        }

        if(tempMax != -999f) {
            leftAxis.setAxisMaxValue(tempMax + padding);
        }


        YAxis rightAxis = windChart.getAxisRight();
        rightAxis.setDrawZeroLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);
        // Giving the right axis the same limits as the left puts a gust and a wind speed of equal
        // value at the same height.
        if(tempMin != 999f) {
            rightAxis.setAxisMinValue(tempMin - padding);
        }

        if(tempMax != -999f) {
            rightAxis.setAxisMaxValue(tempMax + padding);
        }

        XAxis xAxis = windChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLimitLinesBehindData(true);

        // One separator line per column, at the boundary to the next column.
        for(Entry entry: windValues) {
            LimitLine line = new LimitLine(entry.getX() + 0.5f, "");
            line.setLineColor(Color.LTGRAY);
            line.setLineWidth(0.2f);

            xAxis.addLimitLine(line);
        }

        /*
         * 풍속 / 최대풍속 라인 차트 그리기
         */
        // 풍속 라인 차트
        LineDataSet setWind = new LineDataSet(windValues, "풍속");
        // Wind speed is the dark gray line on the left axis, labeled with up to two decimals.
        setWind.setAxisDependency(YAxis.AxisDependency.LEFT);
        setWind.setValueTextColor(Color.DKGRAY);
        setWind.setColor(Color.DKGRAY);
        setWind.setValueFormatter(new WindSpeedValueFormatter());
        setWind.setValueTextSize(14f);
        setWind.setLineWidth(2.0f);
        setWind.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        setWind.setCircleColor(ContextCompat.getColor(this, R.color.actionbar_dark));
        setWind.setDrawValues(true);


        // 최대풍속 라인 차트
        LineDataSet setGust = new LineDataSet(gustValues, "최대풍속");
        // Gust is the red line on the right axis. Because its limits equal the left axis limits,
        // only the color sets it apart.
        setGust.setAxisDependency(YAxis.AxisDependency.RIGHT);
        setGust.setValueTextColor(ContextCompat.getColor(this, R.color.max_red));
        setGust.setColor(ContextCompat.getColor(this, R.color.max_red));
        setGust.setValueFormatter(new WindSpeedValueFormatter());
        setGust.setValueTextSize(13f);
        setGust.setLineWidth(2.0f);
        setGust.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        setGust.setCircleColor(ContextCompat.getColor(this, R.color.max_red));
        setGust.setDrawValues(true);

        // Both line sets go into one LineData, so the chart draws them together.
        LineData lineData = new LineData(setWind);
        lineData.addDataSet(setGust);

        lineData.setDrawValues(true);

        // The half-column offsets here match those of the other charts.
        windChart.setViewPortOffsets(itemWidth/2, 0, itemWidth/2, 0);
        windChart.setData(lineData);

        Legend legend = windChart.getLegend();
        legend.setEnabled(false);

        windChart.invalidate(); // refresh
    }


    /**
     * Second wind panel for items from the split onward, shifted to x = 0. It has the same shared
     * axis range as the first panel.
     */
    private void drawWindChartSecond() {
        if(forecastItems == null) return;

        ArrayList<Entry> windValues = new ArrayList<Entry>();
        ArrayList<Entry> gustValues = new ArrayList<Entry>();

        // The same split search as the other second panels. offsetIndex stays 0 when no wave
        // height is negative.
        int offsetIndex = 0;
        for (int i = 0; i < forecastItems.size(); i++) {
            WForecastItem item = forecastItems.get(i);
            if(item.getWaveHeightVal() < 0) { //  - 남은 데이터를 채우기 위한 데이터 임 -> 그리지 않는다.
                offsetIndex = i;
                break;
            }
        }

        // Each trailing item is plotted at x = i − offsetIndex for both wind and gust.
        for (int i = offsetIndex; i < forecastItems.size(); i++) {
            WForecastItem item = forecastItems.get(i);

            windValues.add(new Entry(i - offsetIndex, item.getWsVal()));
            gustValues.add(new Entry(i - offsetIndex, item.getWsGustVal()));
        }

        YAxis leftAxis = windChartSecond.getAxisLeft();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawLabels(false);

        float tempMin = 999f;
        float tempMax = -999f;

        // The range covers the full list, so heights match across the two wind panels.
        for (int i = 0; i < forecastItems.size(); i++) {
            WForecastItem item = forecastItems.get(i);

            float wind = item.getWsVal();
            float gust = item.getWsGustVal();

            if(!WeatherUtility.isNullValue(wind)) {
                if(tempMin > wind) tempMin = wind;
                if(tempMax < wind) tempMax = wind;
            }

            if(!WeatherUtility.isNullValue(gust)) {
                if(tempMin > gust) tempMin = gust;
                if(tempMax < gust) tempMax = gust;
            }
        }

        // Uses the same 15% padding on both sides as drawWindChart.
        float padding = (tempMax-tempMin) * .15f;

        if(tempMin != 999f) {
            leftAxis.setAxisMinValue(tempMin - padding);
        }

        if(tempMax != -999f) {
            leftAxis.setAxisMaxValue(tempMax + padding);
        }


        YAxis rightAxis = windChartSecond.getAxisRight();
        rightAxis.setDrawZeroLine(false);
        rightAxis.setDrawGridLines(false);
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawLabels(false);
        // The right axis mirrors the left axis limits, as in the first panel.
        if(tempMin != 999f) {
            rightAxis.setAxisMinValue(tempMin - padding);
        }

        if(tempMax != -999f) {
            rightAxis.setAxisMaxValue(tempMax + padding);
        }

        XAxis xAxis = windChartSecond.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawLabels(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawLimitLinesBehindData(true);

        for(Entry entry: windValues) {
            LimitLine line = new LimitLine(entry.getX() + 0.5f, "");
            line.setLineColor(Color.LTGRAY);
            line.setLineWidth(0.2f);

            xAxis.addLimitLine(line);
        }

        /*
         * 풍속 / 최대풍속 라인 차트 그리기
         */
        // 풍속 라인 차트
        LineDataSet setWind = new LineDataSet(windValues, "풍속");
        setWind.setAxisDependency(YAxis.AxisDependency.LEFT);
        setWind.setValueTextColor(Color.DKGRAY);
        setWind.setColor(Color.DKGRAY);
        setWind.setValueFormatter(new WindSpeedValueFormatter());
        setWind.setValueTextSize(14f);
        setWind.setLineWidth(2.0f);
        setWind.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        setWind.setCircleColor(ContextCompat.getColor(this, R.color.actionbar_dark));
        setWind.setDrawValues(true);


        // 최대풍속 라인 차트
        LineDataSet setGust = new LineDataSet(gustValues, "최대풍속");
        setGust.setAxisDependency(YAxis.AxisDependency.RIGHT);
        setGust.setValueTextColor(ContextCompat.getColor(this, R.color.max_red));
        setGust.setColor(ContextCompat.getColor(this, R.color.max_red));
        setGust.setValueFormatter(new WindSpeedValueFormatter());
        setGust.setValueTextSize(13f);
        setGust.setLineWidth(2.0f);
        setGust.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        setGust.setCircleColor(ContextCompat.getColor(this, R.color.max_red));
        setGust.setDrawValues(true);

        LineData lineData = new LineData(setWind);
        lineData.addDataSet(setGust);

        lineData.setDrawValues(true);

        windChartSecond.setViewPortOffsets(itemWidth / 2, 0, itemWidth / 2, 0);
        windChartSecond.setData(lineData);

        Legend legend = windChartSecond.getLegend();
        legend.setEnabled(false);

        windChartSecond.invalidate(); // refresh
    }


    /**
     * Requires a non-null forecastItems, since it iterates the list with no guard. It binds the
     * charts, computes itemWidth and the split, sets the panel widths, sizes the slots, and turns
     * off interaction on every chart.
     */
    private void initChartViews() {
        legendLayout = (LinearLayout) findViewById(R.id.chartLegend);
        chartScroll = (HorizontalScrollView) findViewById(R.id.chartHscroll);
        // The listener removes itself on the first layout pass and does nothing else.
        chartScroll.getViewTreeObserver().addOnGlobalLayoutListener(scrollLayoutListener);

        // getDimension returns pixels, and the cast truncates any fractional pixel.
        itemWidth = (int) getResources().getDimension(R.dimen.wforecast_graph_item_width);

        // 파고 값이 없는 첫 항목부터는 두 번째 패널에 그린다.
        for(int i=0;i<forecastItems.size();i++) {
            // The first negative wave height fixes the split. With an itemWidth of 60 and 72 items
            // split at index 48, the first panel is 2880 wide and the second 1440.
            if(forecastItems.get(i).getWaveHeightVal() < 0){
                firstPanelWidth = itemWidth * i;
                secondPanelWidth = itemWidth * (forecastItems.size() - (i));
                break;
            }
        }

        // Fallback when no item has a negative wave height. The first panel then takes every
        // column and the second panel is empty, matching what the draw methods plot. When the
        // very first item is negative, the second panel already holds every column.
        if(secondPanelWidth == 0) {
            firstPanelWidth = itemWidth * forecastItems.size();
        }

        // The 40-column height is later scaled by 3/5 for one of the share options.
        screenshotHeight = 40 * itemWidth;


        windChart = (CustomLineChart) findViewById(R.id.windChart);
        windChartSecond = (CustomLineChart) findViewById(R.id.windChart2);

        waveChart = (LineChart) findViewById(R.id.waveChart);
        waveChartSecond = (LineChart) findViewById(R.id.waveChart2);

        tempChart = (CombinedChart) findViewById(R.id.tempChart);
        tempChartSecond = (CombinedChart) findViewById(R.id.tempChart2);

        // Each first chart gets firstPanelWidth and each second chart gets secondPanelWidth,
        // matching the number of columns its draw method plots.
        ViewGroup.LayoutParams params = windChart.getLayoutParams();
        params.width = firstPanelWidth;
        windChart.setLayoutParams(params);

        params = windChartSecond.getLayoutParams();
        params.width = secondPanelWidth;
        windChartSecond.setLayoutParams(params);

        params = waveChart.getLayoutParams();
        params.width = firstPanelWidth;
        waveChart.setLayoutParams(params);

        params = waveChartSecond.getLayoutParams();
        params.width = secondPanelWidth;
        waveChartSecond.setLayoutParams(params);

        params = tempChart.getLayoutParams();
        params.width = firstPanelWidth;
        tempChart.setLayoutParams(params);

        params = tempChartSecond.getLayoutParams();
        params.width = secondPanelWidth;
        tempChartSecond.setLayoutParams(params);

        // Resizes the hour, icon and text slots to itemWidth so they align with the chart columns.
        // The winddir slots are not resized here.
        for(int i=0;i<97;i++) {
            View hourPanel = findViewById(getResources().getIdentifier("hour_item" + (i + 1) , "id", getPackageName()));
            ViewGroup.LayoutParams itemParams = hourPanel.getLayoutParams();
            itemParams.width = itemWidth;
            hourPanel.setLayoutParams(itemParams);

            View iconPanel = findViewById(getResources().getIdentifier("icon_item" + (i + 1) , "id", getPackageName()));
            itemParams = iconPanel.getLayoutParams();
            itemParams.width = itemWidth;
            iconPanel.setLayoutParams(itemParams);

            View tempPanel = findViewById(getResources().getIdentifier("temp_item" + (i + 1) , "id", getPackageName()));
            itemParams = tempPanel.getLayoutParams();
            itemParams.width = itemWidth;
            tempPanel.setLayoutParams(itemParams);
        }

        // Wind Chart
        windChart.setDrawGridBackground(false);
        // An empty description and no-data text keep chart text off screen, including for a chart
        // left without data.
        windChart.setDescription("");
        windChart.setNoDataTextDescription("");
        // Touch, drag, scale and pinch are disabled because the HorizontalScrollView handles
        // scrolling, and the charts are fixed-width images inside it.
        windChart.setTouchEnabled(false);           // 터치 제한
        windChart.setDragEnabled(false);            // 드래그 제한
        windChart.setScaleEnabled(false);
        windChart.setPinchZoom(false);
        windChart.setBorderWidth(0f);
        windChart.setMaxVisibleValueCount(200);          // 허용된 개수까지 값을 표시한다.
        windChart.setDrawBorders(false);                  // 테두리 그리기

        // Wind Chart Second
        windChartSecond.setDrawGridBackground(false);
        windChartSecond.setDescription("");
        windChartSecond.setNoDataTextDescription("");
        windChartSecond.setTouchEnabled(false);           // 터치 제한
        windChartSecond.setDragEnabled(false);            // 드래그 제한
        windChartSecond.setScaleEnabled(false);
        windChartSecond.setPinchZoom(false);
        windChartSecond.setBorderWidth(0f);
        windChartSecond.setMaxVisibleValueCount(200);          // 허용된 개수까지 값을 표시한다.
        windChartSecond.setDrawBorders(false);                  // 테두리 그리기

        // Wave Chart
        waveChart.setDrawGridBackground(false);
        waveChart.setDescription("");
        waveChart.setNoDataTextDescription("");
        waveChart.setTouchEnabled(false);           // 터치 제한
        waveChart.setDragEnabled(false);            // 드래그 제한
        waveChart.setScaleEnabled(false);
        waveChart.setPinchZoom(false);
        waveChart.setBorderWidth(0f);
        waveChart.setDrawBorders(false);                  // 테두리 그리기

        // Wave Chart Second
        waveChartSecond.setDrawGridBackground(false);
        waveChartSecond.setDescription("");
        waveChartSecond.setNoDataTextDescription("");
        waveChartSecond.setTouchEnabled(false);           // 터치 제한
        waveChartSecond.setDragEnabled(false);            // 드래그 제한
        waveChartSecond.setScaleEnabled(false);
        waveChartSecond.setPinchZoom(false);
        waveChartSecond.setBorderWidth(0f);
        waveChartSecond.setDrawBorders(false);                  // 테두리 그리기


        // Temp Chart
        tempChart.setDrawGridBackground(false);
        tempChart.setDescription("");
        tempChart.setNoDataTextDescription("");
        tempChart.setTouchEnabled(false);           // 터치 제한
        tempChart.setDragEnabled(false);            // 드래그 제한
        tempChart.setScaleEnabled(false);
        tempChart.setPinchZoom(false);
        tempChart.setBorderWidth(0f);
        tempChart.setMaxVisibleValueCount(200);          // 허용된 개수까지 값을 표시한다.
        tempChart.setDrawBorders(false);                  // 테두리 그리기

        // Temp Chart Second
        tempChartSecond.setDrawGridBackground(false);
        tempChartSecond.setDescription("");
        tempChartSecond.setNoDataTextDescription("");
        tempChartSecond.setTouchEnabled(false);           // 터치 제한
        tempChartSecond.setDragEnabled(false);            // 드래그 제한
        tempChartSecond.setScaleEnabled(false);
        tempChartSecond.setPinchZoom(false);
        tempChartSecond.setBorderWidth(0f);
        tempChartSecond.setMaxVisibleValueCount(200);          // 허용된 개수까지 값을 표시한다.
        tempChartSecond.setDrawBorders(false);                  // 테두리 그리기

    }



    /**
     * One-shot global layout listener. It unregisters itself through AppUtility on the first
     * callback.
     */
    private ViewTreeObserver.OnGlobalLayoutListener scrollLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // Removal uses chartScroll's current tree observer, which is where initChartViews
            // registered this listener.
            AppUtility.removeOnGlobalLayoutListener(chartScroll.getViewTreeObserver(), scrollLayoutListener);
        }
    };




    /**
     * Offers three share choices from R.array.share_popupmenus. It returns early when the activity
     * is finishing, because showing a dialog then would target a window that is going away.
     */
    private void showShareDialog() {
        if (isFinishing()) {
            return;
        }

        // A null message keeps the dialog a plain list of choices.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_share);
        builder.setMessage(null);

        // Choice indexes map to array order: 0 and 1 save the chart area with the mode string 3 or
        // 5, and 2 saves the whole main container.
        builder.setItems(R.array.share_popupmenus, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choices 0 and 1 build the same title text and differ only in the mode string.
                if(which == 0) {
                    String script = SharedTideLocation.getSharedTideLocation().getLocationName(SharedTideLocation.getSharedTideLocation().getLocationIndex(locationId)) + " "+ getResources().getString(R.string.wforecast_graph);
                    // The mode string 3 makes SaveToImageTask use 3/5 of screenshotHeight.
                    new SaveToImageTask().execute(script, "3");
                } else if(which == 1) {
                    String script = SharedTideLocation.getSharedTideLocation().getLocationName(SharedTideLocation.getSharedTideLocation().getLocationIndex(locationId)) + " "+ getResources().getString(R.string.wforecast_graph);
                    new SaveToImageTask().execute(script, "5");
                } else if(which == 2) {
                    // Choice 2 captures the full screen instead of the chart area.
                    new SaveScreenshotToImageTask().execute();
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(true);
        AlertDialog create = builder.create();
        create.show();
    }


    /**
     * 이미지로 저장하기 위한 Async 작업
     * */
    class SaveToImageTask extends AsyncTask<String, Integer, String> {

        /**
         * The scroll view height, recorded on the UI thread in onPreExecute and read later in
         * doInBackground.
         */
        int scrollHeight;

        /**
         * params[0] is the title text and params[1] the mode. Mode 3 passes 3/5 of
         * screenshotHeight, so with an itemWidth of 60 the height is 2400 × 3 / 5 = 1440, and any
         * other mode passes the full 2400.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                // 이 부분에서 이미지에 텍스트를 표시하도록 한다.
                if(params[1].equals("3")){
                    return AppUtility.takeScreenShot(params[0], legendLayout, chartScroll, scrollHeight, (int)(screenshotHeight * (float)3 / (float)5));
                } else {
                    return AppUtility.takeScreenShot(params[0], legendLayout, chartScroll, scrollHeight, screenshotHeight);
                }
            } catch (Exception e) {
                // Failures become a string that starts with ERROR:, which onPostExecute turns into
                // a toast instead of a dialog.
                AppUtility.error("WForecastGraphActivity", e.getMessage(), e);
                return "ERROR:" + e.getMessage();
            }
        }

        /**
         * Runs on the UI thread. It always hides the spinner first, then shows a toast for an
         * error result or a preview dialog for a saved image.
         */
        @Override
        protected void onPostExecute(String value) {
            AppUtility.hideProgressSpin(WForecastGraphActivity.this);

            // A null result only hides the spinner.
            if (value == null) return;

            // The ERROR: prefix is the only way an error is told apart from a saved image URI
            // string.
            if (!value.startsWith("ERROR:")) {
                if (WForecastGraphActivity.this == null || WForecastGraphActivity.this.isFinishing()) {
                    return;
                }

                // The result string is parsed as a URI, previewed in the dialog, and reused by
                // both buttons.
                final Uri uri = Uri.parse(value);
                ImageView imageView = new ImageView(WForecastGraphActivity.this);
                imageView.setImageURI(uri);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                AlertDialog.Builder builder = new AlertDialog.Builder(WForecastGraphActivity.this);
                builder.setTitle(R.string.save_completed);
                builder.setMessage(null);
                builder.setView(imageView);

                // Open image starts an ACTION_VIEW chooser and grants read permission, so the
                // chosen app can read the URI.
                builder.setPositiveButton(R.string.open_image, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent openIntent = new Intent(Intent.ACTION_VIEW);
                        openIntent.setDataAndType(uri, "image/*");
                        openIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(openIntent, "앱을 선택하세요."));
                    }
                });

                // Share image sends the image with the current action bar title as text.
                builder.setNeutralButton(R.string.share_image, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        // The text comes from the action bar title at the moment of the click.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getSupportActionBar().getTitle());
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(shareIntent, "앱을 선택하세요."));
                    }
                });

                builder.setNegativeButton(android.R.string.ok, null);
                builder.setCancelable(true);
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                Toast.makeText(WForecastGraphActivity.this, value, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Runs on the UI thread before doInBackground. It records the scroll height, enables the
         * drawing cache on the scroll view, and shows the progress spinner.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The height is read here because view measurements belong to the UI thread, and
            // doInBackground runs off it.
            scrollHeight = chartScroll.getHeight();
            chartScroll.setDrawingCacheEnabled(true);
            AppUtility.showProgressSpin(WForecastGraphActivity.this, R.string.loading);
        }
    }

    
    
    
    
    /**
     * Saves a bitmap of the whole main container, captured before the background work starts.
     */
    class SaveScreenshotToImageTask extends AsyncTask<View, Integer, String> {

        /**
         * The bitmap made in onPreExecute and written to storage in doInBackground.
         */
        Bitmap screenshot;

        /**
         * The View varargs are ignored. The bitmap comes from the field.
         */
        @Override
        protected String doInBackground(View... param) {
            try {
                // Uses the base context for saving, and turns any exception into an ERROR: string
                // for onPostExecute.
                return AppUtility.saveBitmapAsScreenshot(getBaseContext(), screenshot);
            } catch (Exception e) {
                AppUtility.error("WForecastGraphActivity", e.getMessage(), e);
                return "ERROR:" + e.getMessage();
            }
        }

        /**
         * Handles the result the same way SaveToImageTask does: hide the spinner, toast on error,
         * or preview with open and share buttons.
         */
        @Override
        protected void onPostExecute(String value) {
            AppUtility.hideProgressSpin(WForecastGraphActivity.this);

            if (value == null) return;

            // Any result without the ERROR: prefix is treated as the saved image's URI string.
            if (!value.startsWith("ERROR:")) {
                if (WForecastGraphActivity.this == null || WForecastGraphActivity.this.isFinishing()) {
                    return;
                }

                final Uri uri = Uri.parse(value);
                ImageView imageView = new ImageView(WForecastGraphActivity.this);
                imageView.setImageURI(uri);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                AlertDialog.Builder builder = new AlertDialog.Builder(WForecastGraphActivity.this);
                builder.setTitle(R.string.save_completed);
                builder.setMessage(null);
                builder.setView(imageView);

                builder.setPositiveButton(R.string.open_image, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent openIntent = new Intent(Intent.ACTION_VIEW);
                        openIntent.setDataAndType(uri, "image/*");
                        openIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(openIntent, "앱을 선택하세요."));
                    }
                });

                builder.setNeutralButton(R.string.share_image, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getSupportActionBar().getTitle());
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(Intent.createChooser(shareIntent, "앱을 선택하세요."));
                    }
                });

                builder.setNegativeButton(android.R.string.ok, null);
                builder.setCancelable(true);
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                Toast.makeText(WForecastGraphActivity.this, value, Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * The screen is rendered to a bitmap here on the UI thread, because drawing views must
         * happen there. The spinner is shown only after the capture, so it does not appear in the
         * image.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Captures main_container as one bitmap.
            screenshot = AppUtility.screenBitmapAll(findViewById(R.id.main_container));
            AppUtility.showProgressSpin(WForecastGraphActivity.this, R.string.loading);
        }
    }
    
    

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Handles only request code 1, the one used by checkWritePermission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes need no action beyond the superclass call.
        switch (requestCode) {
            case 1: {
                // 권한이 거부되면 안내 메시지를 보여준다.
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // An empty result array, which a cancelled request can produce, counts as
                    // denied and shows the explanatory message.
                    try {
                        AppUtility.showMessage(WForecastGraphActivity.this, "", getResources().getString(R.string.need_write_external_permission));
                    } catch(Exception e) {
                        AppUtility.error("WForecastGraphActivity", e.getMessage(), e);
                    }
                }
                break;
            }
        }
    }

    /**
     * Asks for external write access on API levels below 29 when it is denied. Both branches send
     * the same request with code 1, whatever shouldShowRequestPermissionRationale returns.
     */
    private void checkWritePermission() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // From API 29 on no request is made here, even if the permission reads as denied.
        if(Build.VERSION.SDK_INT < 29 && permission == PackageManager.PERMISSION_DENIED) {
            // We don't have permission so prompt the user
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // 첫번째 권한 요청 할 때나 사용자가 '다시 묻지 않음' 옵션으로 권한 부여를 거부했을 때 여기에 진입 한다.
                // 사용자에게 권한을 요청한다.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }


    /**
     * Formats precipitation with at most one decimal in the device locale, and leaves zero
     * unlabeled.
     */
    class PrecipValueFormatter implements IValueFormatter {
        private NumberFormat numberFormat;

        public PrecipValueFormatter() {
            this.numberFormat = NumberFormat.getInstance();
            this.numberFormat.setMaximumFractionDigits(1);
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler handler) {
            // An exact zero returns an empty string, so no label is drawn for dry columns. A value
            // such as 2.46 shows as 2.5.
            if(value == 0) return "";

            return "" + numberFormat.format(value);
        }
    }

    /**
     * Formats temperature with at most two decimals plus a degree mark, so 21.5 shows as 21.5˚.
     */
    class TemperatureValueFormatter implements IValueFormatter {
        private NumberFormat numberFormat;

        public TemperatureValueFormatter() {
            this.numberFormat = NumberFormat.getInstance();
            this.numberFormat.setMaximumFractionDigits(2);
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler handler) {
            // NumberFormat.getInstance uses the default locale, so the separators follow the
            // device language.
            return numberFormat.format(value) + "˚";
        }
    }

    /**
     * Formats wind speed, and also wave height, with at most two decimals in the device locale, so
     * 3.456 shows as 3.46.
     */
    class WindSpeedValueFormatter implements IValueFormatter {
        private NumberFormat numberFormat;

        public WindSpeedValueFormatter() {
            this.numberFormat = NumberFormat.getInstance();
            this.numberFormat.setMaximumFractionDigits(2);
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler handler) {
            // Grouping separators from the locale may appear on large values, because the format
            // keeps its default grouping.
            return "" + numberFormat.format(value);
        }
    }
}
