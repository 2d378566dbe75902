package kr.co.selderia.moontideskkj;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.selderia.moontideskkj.base.BaseActivity;
import kr.co.selderia.moontideskkj.util.AppUtility;

/**
 * Full-screen compass. The heading comes from the accelerometer and magnetic-field sensors, as
 * for the compass overlay of MoonTidesFragment; the dial turns against the device so its north
 * mark keeps pointing north, and the heading is shown in degrees with its direction name.
 */
public class CompassActivity extends BaseActivity implements SensorEventListener {
    private static final String TAG = CompassActivity.class.getName();

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private Sensor magnetometer;

    private ImageView dialView;
    private TextView degreeView;
    private TextView directionView;

    private float[] lastAccelerometer = null;
    private float[] lastMagnetic = null;
    private final float[] rotationMatrix = new float[9];
    private final float[] inclinationMatrix = new float[9];
    private final float[] orientation = new float[3];

    private float dialRotation = 0f;
    private boolean calibrationToastShown = false;

    @Override
    protected void onPrepareLayout() {

    }

    @Override
    protected void onPostLayout() {

    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_compass);
        setupViews2();

        String title = getIntent() != null ? getIntent().getStringExtra("TITLE") : null;
        if (title != null && title.length() > 0) {
            getSupportActionBar().setTitle(title);
        } else {
            getSupportActionBar().setTitle(R.string.compass_title);
        }

        setupAdView();

        addMenuFragment(savedInstanceState);

        dialView = (ImageView) findViewById(R.id.compass_dial);
        degreeView = (TextView) findViewById(R.id.compass_degree);
        directionView = (TextView) findViewById(R.id.compass_direction);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        // Without both sensors there is no heading: the dial stays still and a message says why.
        if (accelerometer == null || magnetometer == null) {
            TextView messageView = (TextView) findViewById(R.id.compass_message);
            messageView.setText(R.string.compass_not_supported);
            messageView.setVisibility(View.VISIBLE);
        }

        loadAd();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.close_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            case R.id.menu_close:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The sensors are listened to only while the screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (accelerometer != null && magnetometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
            sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        super.onPause();
    }

    @Override
    protected void onStart() {
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }

    /**
     * The readings are copied, since the framework may reuse the event's array. A heading is
     * worked out once both sensors have reported.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            lastAccelerometer = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            lastMagnetic = event.values.clone();
        }

        if (lastAccelerometer == null || lastMagnetic == null) return;

        if (SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, lastAccelerometer, lastMagnetic)) {
            SensorManager.getOrientation(rotationMatrix, orientation);

            // The azimuth is in radians from -π to π; the heading is kept between 0 and 359.
            float azimuth = (float) Math.toDegrees(orientation[0]);
            int heading = Math.round((azimuth + 360f) % 360f) % 360;

            showHeading(heading);
        }
    }

    /**
     * Writes the degrees and the direction name and turns the dial to -heading. The dial takes
     * the shorter way round, so going past north does not spin it a full turn.
     */
    private void showHeading(int heading) {
        degreeView.setText(getString(R.string.compass_degree_format, heading));

        String[] directions = getResources().getStringArray(R.array.compass_directions);
        int index = Math.round(heading / (360f / directions.length)) % directions.length;
        directionView.setText(directions[index]);

        float target = -heading;
        float delta = target - dialRotation;
        while (delta > 180f) delta -= 360f;
        while (delta < -180f) delta += 360f;
        target = dialRotation + delta;

        // The view keeps the end angle, so the next turn starts from dialRotation.
        dialView.animate().rotation(target).setDuration(210).start();

        dialRotation = target;
    }

    /**
     * A low accuracy asks once per screen for the usual figure-eight calibration.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        AppUtility.debug(TAG, "Compass sensor accuracy : " + accuracy);
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD && accuracy <= SensorManager.SENSOR_STATUS_ACCURACY_LOW && !calibrationToastShown) {
            calibrationToastShown = true;
            Toast.makeText(this, R.string.compass_needs_calibration, Toast.LENGTH_LONG).show();
        }
    }
}
