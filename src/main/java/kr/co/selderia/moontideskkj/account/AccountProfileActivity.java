/*
 * Shows and edits the logged-in account's profile: nickname, status note and photo, plus email and
 * password sections shown for one account type. loadProfile fills the views from the TideSession
 * login session and binds the buttons; the save actions validate input, show a waiting dialog and
 * hand the data to TideSession. The receiver registered in onCreate handles the result broadcasts:
 * it dismisses the dialog, reports the outcome and may finish the activity. Photos come from the
 * gallery or the camera through activity-result launchers. Any candidate over 10485760 bytes is
 * rejected, and an accepted path is kept in selectedPhotoPath until the next profile-update result
 * clears it.
 */
package kr.co.selderia.moontideskkj.account;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.selderia.moontideskkj.AdInitActivity;
import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.kakao.widget.WaitingDialog;
import kr.co.selderia.moontideskkj.util.AppUtility;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static instance field points at this activity from onCreate until onDestroy, and saveProfile
 * and showSelectedPhoto read the photo path and views through it.
 */
public class AccountProfileActivity extends AdInitActivity {

    private ImageView profileImage;
    private EditText nicknameInput;
    private EditText statusNoteInput;

    private TextView emailText;
    private EditText currentPasswordInput, newPasswordInput, passwordConfirmInput;

    private Button selectPhotoButton;
    private Button cameraButton;
    private Button saveButton;

    private Button passwordOpenButton;
    private Button savePasswordButton;

    /**
     * Path of the photo to upload with the next profile save. The gallery and camera handlers set
     * it, an oversized file restores its previous value, and every profile-update result resets it
     * to null.
     */
    private String selectedPhotoPath;
    /**
     * Absolute path of the temp file the camera app is told to write into. It survives recreation
     * through onSaveInstanceState and onCreate under the key ARG_TEMP_CAMERA_PHOTO_PATH.
     */
    private String cameraPhotoPath;

    /**
     * Set in onCreate and cleared in onDestroy only while it still refers to the activity being
     * destroyed, so a newer instance keeps its reference.
     */
    private static AccountProfileActivity instance = null;

    public final static String TAG = "AccountProfileActivity";

    /**
     * Registered for three actions in onCreate and unregistered in onDestroy. Each branch cancels
     * the waiting dialog that saveProfile or savePassword opened.
     */
    private final BroadcastReceiver resultReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action_name = intent == null ? "" : intent.getAction();
            AppUtility.debug(TAG, "onReceive action : " + action_name);

            if(action_name.equals("kr.co.selderia.moontideskkj.auth.profile_update.result")) {
                boolean result = intent.getBooleanExtra("kr.co.selderia.moontideskkj.auth.param.result", false);
                String message = intent.getStringExtra("kr.co.selderia.moontideskkj.auth.param.message");
                if(null == message) message = "";
                // Cleared on success and failure alike, so a later save made without picking a new
                // photo passes null as the photo path.
                selectedPhotoPath = null;
                WaitingDialog.cancelWaitingDialog();
                // A non-empty message takes priority over the result flag, and confirming its
                // dialog closes the screen just as success does. A plain failure only shows a
                // message and keeps the form open.
                if(!message.equals("")) {
                    AppUtility.showMessageYesNo(AccountProfileActivity.this, "", message, (dialog, which) -> closeAfterError(dialog, which), null);
                } else {
                    if(result) {
                        AppUtility.showMessageYesNo(AccountProfileActivity.this, "", getResources().getString(R.string.error_message_for_profile_update_success), (dialog, which) -> closeAfterSuccess(dialog, which), null);
                    } else {
                        AppUtility.showMessage(AccountProfileActivity.this, "", getResources().getString(R.string.error_message_for_profile_update_fail));
                    }
                }
            } else if(action_name.equals("kr.co.selderia.moontideskkj.auth.password_update.result")) {
                boolean result = intent.getBooleanExtra("kr.co.selderia.moontideskkj.auth.param.result", false);
                String message = intent.getStringExtra("kr.co.selderia.moontideskkj.auth.param.message");
                if(null == message) message = "";
                // Password results never finish the activity; every outcome is a plain message, so
                // the form stays open for another try.
                WaitingDialog.cancelWaitingDialog();
                if (!message.equals("")) {
                    AppUtility.showMessage(AccountProfileActivity.this, "", message);
                } else {
                    if (result) {
                        AppUtility.showMessage(AccountProfileActivity.this, "", getResources().getString(R.string.error_message_for_password_update_success));
                    } else {
                        AppUtility.showMessage(AccountProfileActivity.this, "", getResources().getString(R.string.error_message_for_password_update_failed));
                    }
                }
            } else if("kr.co.selderia.moontideskkj.auth.logout.result".equals(action_name)) {
                // A logout result closes the profile screen outright.
                WaitingDialog.cancelWaitingDialog();
                finish();
            }
        }

        // Both close handlers only finish the activity; the dialog and the button index are not
        // read.
        private void closeAfterSuccess(DialogInterface dialog, int which) {
            finish();
        }

        private void closeAfterError(DialogInterface dialog, int which) {
            finish();
        }
    };

    /**
     * All three launchers are registered as field initializers, which run while the activity is
     * constructed and so before it is started, as the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> takePictureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onCameraResult(result)
    );

    ActivityResultLauncher<Intent> pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> onGalleryResult(result)
    );

    ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(),
            result -> onPermissionsResult(result)
    );

    /**
     * Collects only the permissions that are still denied and asks for them in one request. With
     * the camera granted but both storage permissions denied, the request holds two entries; with
     * everything granted, nothing is launched.
     */
    private void checkAndRequestPermissions() {
        List<String> permissionsNeeded = new ArrayList<>();

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            permissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if(permissionsNeeded.size() > 0) {
            permissionLauncher.launch(permissionsNeeded.toArray(new String[permissionsNeeded.size()]));
        }
    }

    /**
     * Reads the login session JSON, fills the form and binds every button listener. It must run
     * after setContentView, because each findViewById here needs the inflated layout.
     */
    private void loadProfile() {
        JSONObject account = TideSession.getSession().getLoginSession();
        String email = "", nickname = "", statusNote = "", profileImageUrl = "", accountType = "";
        // isNull is true for a missing key as well as a JSON null, so either case falls back to an
        // empty string. A JSONException leaves every field after the failing one at its empty
        // default.
        try {
            email = account.isNull("email") ? "" : account.getString("email");
            nickname = account.isNull("nickname") ? "" : account.getString("nickname");
            statusNote = account.isNull("status_note") ? "" : account.getString("status_note");
            profileImageUrl = account.isNull("profile_image") ? "" : account.getString("profile_image");
            // type is read with getString, so a missing type throws, leaves accountType empty and
            // hides the account sections below.
            accountType = account.getString("type");
        } catch(JSONException e) {
            AppUtility.warn(TAG, e);
        }

        nicknameInput = (EditText)findViewById(R.id.nickname);
        nicknameInput.setText(nickname);

        statusNoteInput = (EditText)findViewById(R.id.status_note);
        statusNoteInput.setText(statusNote);

        profileImage = (ImageView)findViewById(R.id.profile_image);
        // A locally picked photo that still exists wins over the stored image. The stored image is
        // loaded from profilePhotoDomain joined with the profile_image value, which is an empty
        // string when the session has none.
        if(null != selectedPhotoPath && new File(selectedPhotoPath).exists()) {
            Glide.with(this)
                .load(selectedPhotoPath)
                .transform(new CircleCrop())
                .into(profileImage);
        } else {
            Glide.with(this)
                .load(TideSession.profilePhotoDomain + profileImageUrl)
                .transform(new CircleCrop())
                .into(profileImage);
        }

        emailText = (TextView)findViewById(R.id.email);
        currentPasswordInput = (EditText)findViewById(R.id.password_current);
        newPasswordInput = (EditText)findViewById(R.id.password);
        passwordConfirmInput = (EditText)findViewById(R.id.password_confirm);

        // Only this account type shows the account title, email and password sections; every other
        // type, including an empty one, gets them set to GONE.
        if(accountType.equals("FISHINGNOTE")) {
            emailText.setText(email);
            findViewById(R.id.account_title_wrapper).setVisibility(View.VISIBLE);
            findViewById(R.id.account_email_wrapper).setVisibility(View.VISIBLE);
            findViewById(R.id.account_password_wrapper).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.account_title_wrapper).setVisibility(View.GONE);
            findViewById(R.id.account_email_wrapper).setVisibility(View.GONE);
            findViewById(R.id.account_password_wrapper).setVisibility(View.GONE);
        }

        selectPhotoButton = (Button)findViewById(R.id.buttonSelectPhoto);
        selectPhotoButton.setOnClickListener(view -> pickPhoto(view));

        cameraButton = (Button)findViewById(R.id.buttonCamera);
        cameraButton.setOnClickListener(view -> takePhoto(view));

        saveButton = (Button)findViewById(R.id.buttonSave);
        saveButton.setOnClickListener(view -> saveProfile(view));

        savePasswordButton = (Button)findViewById(R.id.buttonSavePassword);
        savePasswordButton.setOnClickListener(view -> savePassword(view));

        passwordOpenButton = (Button)findViewById(R.id.password_open);
        passwordOpenButton.setOnClickListener(view -> togglePasswordForm(view));
    }

    private void pickPhoto(View view) {
        // Asks a picker app for an image from the external media store; the choice arrives in
        // onGalleryResult.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        pickImageLauncher.launch(photoPickerIntent);
    }

    /**
     * Three checks run in order: the device has a camera feature, some app can handle the capture
     * intent, and the temp file and its content URI can be created. Each failure shows its own
     * toast.
     */
    private void takePhoto(View view) {
        if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if(takePictureIntent.resolveActivity(getPackageManager()) != null) {
                try {
                    final File tempPhotoFile = AppUtility.createPicturesTempFile();
                    // The path is stored before launch because onCameraResult reads the photo back
                    // from this file, not from the result intent.
                    cameraPhotoPath = tempPhotoFile.getAbsolutePath();

                    // The file is shared through a FileProvider whose authority is the package
                    // name plus .fileProvider; a provider with that authority must be declared for
                    // the app, or getUriForFile throws and the catch shows the camera-failed
                    // toast.
                    Uri photoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".fileProvider", tempPhotoFile);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

                    takePictureLauncher.launch(takePictureIntent);
                } catch (Exception e) {
                    AppUtility.error(TAG, e.getMessage(), e);
                    Toast.makeText(this, R.string.message_camera_failed, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.message_camera_system_failed, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.message_camera_missing, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Validates in order: blank nickname, nickname format, blank status note, and reports only the
     * first failure. A nickname of three spaces trims to length 0 and gets the enter-nickname
     * message. The untrimmed texts are what is sent.
     */
    private void saveProfile(View view) {
        String nickname = nicknameInput.getText().toString();
        String statusNote = statusNoteInput.getText().toString();
        if(nickname.trim().length() == 0) {
            AppUtility.showMessage(this, "", getResources().getString(R.string.error_message_for_enter_nickname));
        } else if(!AppUtility.isMatchNickname(nickname)) {
            AppUtility.showMessage(this, "", getResources().getString(R.string.error_message_for_format_nickname));
        } else if(statusNote.trim().length() == 0) {
            AppUtility.showMessage(this, "", getResources().getString(R.string.error_message_for_enter_status_note));
        } else {
            WaitingDialog.showWaitingDialog(this, false);
            AppUtility.debug(TAG, "btnsave : me.mSelectedPhotoPath :"+instance.selectedPhotoPath);
            // instance is this activity while it is live, so this passes the same
            // selectedPhotoPath the photo handlers set; the waiting dialog stays up until
            // resultReceiver cancels it.
            TideSession.getSession().requestUpdateProfile(nickname, statusNote, instance.selectedPhotoPath);
        }
    }

    /**
     * The current password must be non-empty, and the new one at least 6 characters and equal to
     * its confirmation. abcde (5 characters) is refused by the length check; abcdef passes it. The
     * confirmation is sent along with the other two strings.
     */
    private void savePassword(View view) {
        String password = currentPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String newPasswordConfirm = passwordConfirmInput.getText().toString();

        if(password.equals("")) {
            AppUtility.showMessage(this, "", getResources().getString(R.string.error_message_for_current_password_length));
        } else if(newPassword.length() < 6) {
            AppUtility.showMessage(this, "", getResources().getString(R.string.error_message_for_new_password_length));
        } else if(!newPassword.equals(newPasswordConfirm)) {
            AppUtility.showMessage(this, "", getResources().getString(R.string.error_message_for_new_password_not_match));
        } else {
            WaitingDialog.showWaitingDialog(this, false);
            TideSession.getSession().requestUpdatePassword(password, newPassword, newPasswordConfirm);
        }
    }

    private void togglePasswordForm(View view) {
        View passwordWrapper = findViewById(R.id.password_form_wrapper);
        // Flips between VISIBLE and GONE; any other state, such as INVISIBLE, becomes VISIBLE.
        passwordWrapper.setVisibility(passwordWrapper.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * A cancelled capture is ignored; otherwise the photo is taken from cameraPhotoPath and counts
     * only if that file exists. String.valueOf turns a null path into the text "null", so
     * selectedPhotoPath is never null after the next line.
     */
    private void onCameraResult(ActivityResult result) {
        if(result.getResultCode() != RESULT_OK) return;
        // previousPath lets an oversized photo be rejected without losing an earlier accepted
        // choice.
        String previousPath = selectedPhotoPath;
        String selectedPath = cameraPhotoPath;
        // Image 크기가 10MB이하인 경우만 선택 가능
        try {
            selectedPhotoPath = String.valueOf(selectedPath);
            AppUtility.debug(TAG, "2mSelectedPhotoPath:  "+selectedPhotoPath);
            File file = new File(selectedPhotoPath);
            if(file.exists()) {
                // 10485760 bytes is 10 × 1024 × 1024. A 12,000,000-byte photo is over it, so the
                // earlier path comes back and the size message is shown.
                if (10485760L < FileUtils.sizeOf(file)) {
                    selectedPhotoPath = previousPath;
                    AppUtility.showMessage(this, "", getResources().getString(R.string.error_message_for_upload_file_size));
                } else {
                    AppUtility.debug(TAG, "size: " + FileUtils.sizeOf(file) + ", 3mSelectedPhotoPath:  " + selectedPhotoPath + " show to " + profileImage);
                    // The preview is drawn 500 ms later through a Handler bound to the current
                    // thread's looper, using whatever selectedPhotoPath holds at that moment.
                    new Handler().postDelayed(() -> showSelectedPhoto(), 500);
                }
            }
        } catch(Exception e) {
            AppUtility.error(TAG, e.getMessage(), e);
            // The exception message is appended in brackets to the select-photo error text.
            Toast.makeText(AccountProfileActivity.this, getResources().getString(R.string.error_message_for_select_photo)+"["+e.getMessage()+"]", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike the camera handler, this one records previousPath before checking the result code; a
     * non-OK result changes nothing.
     */
    private void onGalleryResult(ActivityResult result) {
        String previousPath = selectedPhotoPath;
        Cursor cursor = null;
        try {
            if (result.getResultCode() == AccountProfileActivity.RESULT_OK) {
                Uri selectedImage = result.getData().getData();
                // Several columns are requested, but only DATA, the file path column, is read
                // below.
                cursor = ContentResolverCompat.query(getContentResolver(), selectedImage, new String[]{android.provider.MediaStore.Images.ImageColumns.DATA, android.provider.MediaStore.Images.ImageColumns.MIME_TYPE, android.provider.MediaStore.Images.ImageColumns.DATE_MODIFIED, android.provider.MediaStore.Images.ImageColumns.ORIENTATION, android.provider.MediaStore.Images.ImageColumns.DATE_TAKEN, android.provider.MediaStore.Images.ImageColumns.LATITUDE, android.provider.MediaStore.Images.ImageColumns.LONGITUDE, android.provider.MediaStore.Images.ImageColumns._ID},
                        null, null, null, null);
                cursor.moveToFirst();
                String columnString = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? android.provider.MediaStore.Images.ImageColumns.DATA : android.provider.MediaStore.Images.ImageColumns.DATA;
                int columnIndex = cursor.getColumnIndex(columnString);
                // When the provider gives no file path in DATA, selectedPhotoPath is set from
                // AppUtility.getImageUrlWithAuthority for the picked URI instead.
                if (cursor.getString(columnIndex) == null) {
                    cursor.close();
                    selectedPhotoPath = AppUtility.getImageUrlWithAuthority(this, selectedImage);
                } else {
                    selectedPhotoPath = cursor.getString(columnIndex);
                    cursor.close();
                    cursor = null;
                }
                AppUtility.debug(TAG, "1mSelectedPhotoPath:  " + selectedPhotoPath);
                // Image 크기가 10MB이하인 경우만 선택 가능
                if (10485760L < FileUtils.sizeOf(new File(selectedPhotoPath))) {
                    selectedPhotoPath = previousPath;
                    AppUtility.showMessage(this, "", getResources().getString(R.string.error_message_for_upload_file_size));
                } else {
                    // Unlike the camera path, the preview loads at once and falls back to the
                    // a_wicon01 drawable if loading fails.
                    Glide.with(this)
                            .load(selectedPhotoPath)
                            .error(R.drawable.a_wicon01)
                            .transform(new CircleCrop())
                            .into(profileImage);
                }
            }
        } catch(Exception e) {
            // Closes a cursor that is still open when an exception interrupts the lookup.
            if(null != cursor && !cursor.isClosed()) cursor.close();
            AppUtility.error(TAG, e.getMessage(), e);
            Toast.makeText(AccountProfileActivity.this, getResources().getString(R.string.error_message_for_select_photo)+"["+e.getMessage()+"]", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For each denied permission for which the system still allows a rationale, shows a toast and
     * asks for just that permission again after 1500 ms. A granted permission, or one denied with
     * no rationale allowed, is left alone.
     */
    private void onPermissionsResult(Map result) {
        Set<Map.Entry> entries = result.entrySet();
        Iterator<Map.Entry> it = entries.iterator();
        while(it.hasNext()) {
            Map.Entry entry = it.next();
            String key = (String)entry.getKey();
            Boolean value = (Boolean)entry.getValue();
            if(Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(key)) {
                if(!value && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(AccountProfileActivity.this, getResources().getString(R.string.need_write_external_permission), Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            permissionLauncher.launch(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                        }
                    }, 1500);
                }
            } else if(Manifest.permission.READ_EXTERNAL_STORAGE.equals(key)) {
                if(!value && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Toast.makeText(AccountProfileActivity.this, getResources().getString(R.string.need_read_external_permission), Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            permissionLauncher.launch(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
                        }
                    }, 1500);

                }
            } else if(Manifest.permission.CAMERA.equals(key)) {
                if(!value && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(AccountProfileActivity.this, getResources().getString(R.string.need_camera_permission), Toast.LENGTH_SHORT).show();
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
     * Loads selectedPhotoPath into the profile image found through instance, then copies the path
     * onto instance; when instance is this activity that copy changes nothing. Errors are only
     * logged.
     */
    private void showSelectedPhoto() {

        try {
            Glide.with(instance)
                    .load(selectedPhotoPath)
                    .transform(new CircleCrop())
                    .into((ImageView)instance.findViewById(R.id.profile_image));
            AppUtility.debug(TAG, "mSelectedPhotoPath deplyed show");
            instance.selectedPhotoPath = selectedPhotoPath;
        } catch(Exception e) {
            AppUtility.error(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first, so that later callbacks reading instance, such as saveProfile and
        // showSelectedPhoto, find this activity.
        instance = AccountProfileActivity.this;

        // Restores the camera temp path, so a capture result delivered after recreation still
        // finds its file.
        if(null != savedInstanceState) {
            cameraPhotoPath = savedInstanceState.getString("ARG_TEMP_CAMERA_PHOTO_PATH");
        }
        AppUtility.debug(TAG, "mTempCameraPhotoPath: "+cameraPhotoPath);

        setContentView(R.layout.activity_account_profile);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar actionBar = getSupportActionBar();
        if(null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

            actionBar.setTitle(R.string.title_profile_setting);
        }
        // Runs after setContentView and the toolbar setup because it looks up views in this
        // layout.
        loadProfile();

        // The one receiver is registered three times, once per action; the single
        // unregisterReceiver call in onDestroy removes all three registrations.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(resultReceiver, new IntentFilter("kr.co.selderia.moontideskkj.auth.profile_update.result"));
        localBroadcastManager.registerReceiver(resultReceiver, new IntentFilter("kr.co.selderia.moontideskkj.auth.password_update.result"));
        localBroadcastManager.registerReceiver(resultReceiver, new IntentFilter("kr.co.selderia.moontideskkj.auth.logout.result"));

        // Permissions are requested on every creation, before any photo is picked.
        checkAndRequestPermissions();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {

        // close_only supplies the menu_close item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.close_only, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if no newer activity has replaced it.
        if(instance == this) instance = null;

        // An IllegalArgumentException from unregistering is swallowed, so destruction carries on.
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            localBroadcastManager.unregisterReceiver(resultReceiver);
        } catch(IllegalArgumentException ignore) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        // Up navigation and the close item both act like the back key. true is returned for every
        // item, so each selection counts as handled here.
        switch(item.getItemId()) {
            case android.R.id.home:
            case R.id.menu_close:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Keeps the soft keyboard hidden on every resume; the mode is set before super.onResume.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a non-null path is saved; without one, the key is absent and onCreate reads back
        // null.
        if(null != cameraPhotoPath) {
            outState.putString("ARG_TEMP_CAMERA_PHOTO_PATH", cameraPhotoPath);
        }
        super.onSaveInstanceState(outState);
    }

}
