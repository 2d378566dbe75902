package kr.co.selderia.moontideskkj;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import kr.co.selderia.moontideskkj.base.BaseActivity;
import kr.co.selderia.moontideskkj.util.AppUtility;

/**
 * A torch switch. The toggle turns the flash of the first camera that has one on or off through
 * CameraManager.setTorchMode (Android 6.0 and later); the torch goes off when the screen leaves
 * the front.
 */
public class FlashlightActivity extends BaseActivity {
    private static final String TAG = FlashlightActivity.class.getName();

    private CameraManager cameraManager;
    private String torchCameraId;
    private ToggleButton toggleButton;

    /**
     * The id of the first camera whose characteristics report a flash, or null when there is
     * none or the camera service can't be asked.
     */
    private String findTorchCameraId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || cameraManager == null) return null;

        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                Boolean flashAvailable = cameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flashAvailable)) {
                    return cameraId;
                }
            }
        } catch (CameraAccessException e) {
            AppUtility.warn(TAG, e.getMessage(), e);
        }

        return null;
    }

    /**
     * Returns whether the torch was switched. On failure the toggle goes back to off.
     */
    private boolean setTorch(boolean on) {
        if (torchCameraId == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;

        try {
            cameraManager.setTorchMode(torchCameraId, on);
            return true;
        } catch (CameraAccessException | IllegalArgumentException e) {
            AppUtility.warn(TAG, e.getMessage(), e);
            if (on) {
                Toast.makeText(this, R.string.flashlight_failed, Toast.LENGTH_SHORT).show();
                toggleButton.setChecked(false);
            }
            return false;
        }
    }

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

        setContentView(R.layout.activity_flashlight);
        setupViews2();

        String title = getIntent() != null ? getIntent().getStringExtra("TITLE") : null;
        if (title != null && title.length() > 0) {
            getSupportActionBar().setTitle(title);
        } else {
            getSupportActionBar().setTitle(R.string.flashlight_title);
        }

        setupAdView();

        addMenuFragment(savedInstanceState);

        cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        torchCameraId = findTorchCameraId();

        toggleButton = (ToggleButton) findViewById(R.id.flashlight_toggle);
        toggleButton.setChecked(false);

        if (torchCameraId == null) {
            // No usable flash: the switch is disabled and a message says why.
            toggleButton.setEnabled(false);
            TextView messageView = (TextView) findViewById(R.id.flashlight_message);
            messageView.setText(R.string.flashlight_not_supported);
            messageView.setVisibility(View.VISIBLE);
        } else {
            toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    setTorch(isChecked);
                }
            });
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
     * The torch is never left on behind another screen; the toggle shows off again on return.
     */
    @Override
    protected void onPause() {
        if (toggleButton != null && toggleButton.isChecked()) {
            toggleButton.setChecked(false);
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
}
