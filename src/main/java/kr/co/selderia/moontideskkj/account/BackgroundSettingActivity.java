/*
 * Lets the user pick a background image from the gallery, take a new camera photo, or fall back to
 * the built-in wave drawable, shows the choice in a Glide preview, and stores it through
 * PrefUtility on save. onCreate restores any saved paths, builds the toolbar, calls setupViews to
 * load the first preview, then asks for any missing storage and camera permissions. Button clicks
 * in onClick start the gallery or camera through the registered launchers, and their result
 * callbacks update selectedImagePath and reload the preview. selectedImagePath and
 * tempCameraPhotoPath are the shared state, and onSaveInstanceState keeps both across recreation.
 * Save writes the selection (an empty string for the default) and finishes the activity.
 */
package kr.co.selderia.moontideskkj.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContentResolverCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kr.co.selderia.moontideskkj.AdInitActivity;
import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;

/**
 * Acts as the click listener for all four buttons. onActivityResult also handles the request codes
 * below, while onClick starts its activities only through the launchers.
 */
public class BackgroundSettingActivity extends AdInitActivity implements View.OnClickListener {
    public static final String TAG = "BackgroundSettingActivity";
    /**
     * Request codes compared only in onActivityResult; onClick launches through the
     * ActivityResultLaunchers and does not pass them.
     */
    public static final int RESULT_LOAD_IMAGE = 1;
    public static final int RESULT_PIC_CAMERA = 2;

    /**
     * File path or URI string shown in the preview; null means the wave drawable, and Save turns
     * null into an empty string.
     */
    private String selectedImagePath;
    /**
     * Set in onClick before the camera starts, because the capture app writes into that file and
     * returns no path itself; it is kept in saved state so the result still finds it after
     * recreation.
     */
    private String tempCameraPhotoPath;
    /**
     * True once state was restored in onCreate, so setupViews keeps a restored null (default
     * chosen) instead of reloading the stored preference.
     */
    private boolean selectionRestored;

    private ImageView backgroundPreview;

    /**
     * The launchers are created as field initializers, which runs before onCreate, since
     * registerForActivityResult must be called before the activity is started.
     */
    ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> {
        onPermissionResult(map);
    });

    ActivityResultLauncher<Intent> cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        onCameraResult(result);
    });

    ActivityResultLauncher<Intent> pickPhotoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        onPickPhotoResult(result);
    });

    // request permission
    private void requestAppPermissions() {
        // Collects only the permissions still denied, so a user who granted all three sees no
        // request.
        List<String> requestPermissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            requestPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            requestPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            requestPermissions.add(Manifest.permission.CAMERA);
        }
        if (requestPermissions.size() > 0) {
            permissionLauncher.launch(requestPermissions.toArray(new String[requestPermissions.size()]));
        }
    }

    private void setupViews() {
        // Fresh start: selectedImagePath is null and selectionRestored false, so the stored
        // preference is read. After rotation with the default chosen: the path is null but
        // selectionRestored is true, so the wave stays.
        if (selectedImagePath == null && !selectionRestored) {
            selectedImagePath = PrefUtility.getUserTideBackgroundImage();
        }

        backgroundPreview = (ImageView) findViewById(R.id.background_preview);
        if (selectedImagePath == null) {
            Glide.with(this).load(R.drawable.wave).into(backgroundPreview);
        } else {
            Glide.with(this).load(selectedImagePath).into(backgroundPreview);
        }

        findViewById(R.id.buttonSelectPhoto).setOnClickListener(this);
        findViewById(R.id.buttonCamera).setOnClickListener(this);
        findViewById(R.id.buttonSave).setOnClickListener(this);
        findViewById(R.id.buttonSelectDefault).setOnClickListener(this);
    }

    /**
     * Only RESULT_OK changes the selection; a cancelled capture leaves the previous path and
     * preview in place.
     */
    private void onCameraResult(ActivityResult result) {
        try {
            if (result.getResultCode() != Activity.RESULT_OK) {
                return;
            }
            AppUtility.debug(TAG, "onActivityResult mTempCameraPhotoPath : " + tempCameraPhotoPath);
            selectedImagePath = tempCameraPhotoPath;
            Glide.with(BackgroundSettingActivity.this).load(selectedImagePath).into(backgroundPreview);
        } catch (Exception e) {
            AppUtility.error(TAG, e.getMessage(), e);
            Toast.makeText(BackgroundSettingActivity.this, getResources().getString(R.string.error_message_for_select_photo) + "[" + e.getMessage() + "]", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For each denied permission whose rationale the system says to show, a toast explains why and
     * the same permission is asked again after 1500 ms. When shouldShowRequestPermissionRationale
     * returns false, no retry is made. Each retry reports back here, so the cycle can repeat while
     * the user keeps denying with rationale shown.
     */
    private void onPermissionResult(Map<String, Boolean> map) {
        for (Map.Entry<String, Boolean> entry : map.entrySet()) {
            String key = entry.getKey();
            Boolean value = entry.getValue();
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(key)) {
                if (!value && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(BackgroundSettingActivity.this, getResources().getString(R.string.need_write_external_permission), Toast.LENGTH_SHORT).show();
                    // A no-argument Handler binds to the calling thread's Looper, here the main
                    // thread, so the delayed launch runs on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            permissionLauncher.launch(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        }
                    }, 1500);
                }
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(key)) {
                if (!value && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Toast.makeText(BackgroundSettingActivity.this, getResources().getString(R.string.need_read_external_permission), Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            permissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
                        }
                    }, 1500);
                }
            } else if (Manifest.permission.CAMERA.equals(key)) {
                if (!value && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(BackgroundSettingActivity.this, getResources().getString(R.string.need_camera_permission), Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            permissionLauncher.launch(new String[]{Manifest.permission.CAMERA});
                        }
                    }, 1500);
                }
            }
        }
    }

    /**
     * Reads the picked content URI, asks the content resolver for its row, and takes the file path
     * from the DATA column; any exception, such as a null cursor or missing intent data, ends in
     * the catch toast.
     */
    private void onPickPhotoResult(ActivityResult result) {
        try {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Uri selectedImage = result.getData().getData();

                String[] filePathColumn = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? MediaStore.Images.Media.ORIENTATION : MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media._ID };
                Cursor cursor = ContentResolverCompat.query(getContentResolver(), selectedImage, filePathColumn, null, null, null, null);
                try {
                    // Assumes the query returned a row; moveToFirst on an empty cursor leaves
                    // getString to throw, which the outer catch reports.
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // DATA can be null when the provider has no file path behind the image. In that
                    // case the Uri is resolved through AppUtility instead. The cursor is closed in
                    // finally, on either branch.
                    if (cursor.getString(columnIndex) == null) {
                        selectedImagePath = AppUtility.getImageUrlWithAuthority(this, selectedImage);
                    } else {
                        selectedImagePath = cursor.getString(columnIndex);
                    }
                } finally {
                    cursor.close();
                }
                // Runs after the cursor is closed, using whichever path either branch chose.
                Glide.with(this).load(selectedImagePath).into(backgroundPreview);
            }
        } catch (Exception e) {
            AppUtility.error(TAG, e.getMessage(), e);
            // The exception message is appended in brackets after the localized error text.
            Toast.makeText(this, getResources().getString(R.string.error_message_for_select_photo) + "[" + e.getMessage() + "]", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED, Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? MediaStore.Images.Media.ORIENTATION : MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media._ID};
                Cursor cursor = ContentResolverCompat.query(getContentResolver(), selectedImage, filePathColumn, null, null, null, null);
                cursor.moveToFirst();

                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // Same null-DATA fallback as onPickPhotoResult, but the cursor is closed on each
                // branch here instead of in a finally block.
                if (cursor.getString(columnIndex) == null) {
                    cursor.close();
                    selectedImagePath = AppUtility.getImageUrlWithAuthority(this, selectedImage);
                } else {
                    selectedImagePath = cursor.getString(columnIndex);
                    cursor.close();
                }
                Glide.with(BackgroundSettingActivity.this).load(selectedImagePath).into(backgroundPreview);
            } else if (requestCode == RESULT_PIC_CAMERA) {
                AppUtility.debug(TAG, "onActivityResult mTempCameraPhotoPath : " + tempCameraPhotoPath);
                selectedImagePath = tempCameraPhotoPath;
                Glide.with(BackgroundSettingActivity.this).load(selectedImagePath).into(backgroundPreview);
            }
        } catch (Exception e) {
            AppUtility.error(TAG, e.getMessage(), e);
            Toast.makeText(this, getResources().getString(R.string.error_message_for_select_photo) + e.getMessage(), Toast.LENGTH_LONG).show();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buttonSelectPhoto) {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickPhotoLauncher.launch(galleryIntent);
        } else if (v.getId() == R.id.buttonCamera) {
            // Two checks before launching: the device must have camera hardware, and some
            // installed app must handle ACTION_IMAGE_CAPTURE; failing the second shows
            // message_camera_failed.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        // The temp file's absolute path is recorded before launching, so
                        // onCameraResult can load it once the capture app has written the photo.
                        photoFile = AppUtility.createPicturesTempFile();
                        tempCameraPhotoPath = photoFile.getAbsolutePath();
                        AppUtility.debug(TAG, "onClick mTempCameraPhotoPath : " + tempCameraPhotoPath);
                        // Continue only if the File was successfully created
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(BackgroundSettingActivity.this, getApplicationContext().getPackageName() + ".fileProvider", photoFile));
                        cameraLauncher.launch(takePictureIntent);
                        // Returning here skips the failure toast; any exception while creating the
                        // file or URI falls through to it instead.
                        return;
                    } catch (Exception ignore) {
                    }
                }
                Toast.makeText(this, R.string.message_camera_failed, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.message_camera_missing, Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.buttonSelectDefault) {
            // Only clears the in-memory choice and shows the wave; nothing is stored until Save.
            selectedImagePath = null;
            Glide.with(this).load(R.drawable.wave).into(backgroundPreview);
        } else if (v.getId() == R.id.buttonSave) {
            // Null is stored as an empty string; otherwise the path goes through
            // Uri.parse().toString(), which returns the same string, so "/sdcard/a.jpg" is stored
            // unchanged.
            PrefUtility.setUserTideBackground((selectedImagePath == null) ? "" : Uri.parse(selectedImagePath).toString());
            Toast.makeText(this, R.string.message_saved, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring before setupViews lets the restored selection win over the stored preference.
        if (savedInstanceState != null) {
            selectionRestored = true;
            tempCameraPhotoPath = savedInstanceState.getString("ARG_TEMP_CAMERA_IMAGE_PATH");
            selectedImagePath = savedInstanceState.getString("ARG_SELECTED_IMAGE_PATH");
        }
        setContentView(R.layout.activity_background_setting);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The action bar comes from the toolbar set on the line before.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        actionBar.setTitle(R.string.title_background_setting);

        setupViews();

        LocalBroadcastManager.getInstance(this);

        // Asked after the views are in place; answers are handled in onPermissionResult.
        requestAppPermissions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.close_only, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Both the up arrow and the close menu item leave through onBackPressed without saving
            // the selection.
            case android.R.id.home:
            case R.id.menu_close:
                onBackPressed();
                break;
        }
        // Returns true for every item, including ones not handled above.
        return true;
    }

    @Override
    protected void onResume() {
        // Hides the soft keyboard every time the screen resumes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-null values are written; a missing key reads back as null in onCreate, which
        // matches the unset state.
        if (tempCameraPhotoPath != null) {
            outState.putString("ARG_TEMP_CAMERA_IMAGE_PATH", tempCameraPhotoPath);
        }
        if (selectedImagePath != null) {
            outState.putString("ARG_SELECTED_IMAGE_PATH", selectedImagePath);
        }
    }

    @Override
    protected void onStart() {
        // Reports the start to Google Analytics before the superclass start runs; onStop reports
        // the stop the same way.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        super.onStop();
    }
}
