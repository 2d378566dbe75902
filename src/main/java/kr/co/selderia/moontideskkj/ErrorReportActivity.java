/*
 * A text field and a send button lead to sendReport. It trims the message, adds the details block
 * from buildReportText and passes an ACTION_SEND intent to a system chooser. The rest sets up the
 * screen: the title from the "TITLE" extra, the ad, the menu fragment, a close-only options menu
 * and analytics start and stop reports. messageView is assigned only in onCreate, so sendReport
 * depends on onCreate having run first.
 */
package kr.co.selderia.moontideskkj;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import kr.co.selderia.moontideskkj.base.BaseActivity;
import kr.co.selderia.moontideskkj.util.AppUtility;

/**
 * Lets the user write an error report and send it by e-mail to contact_us_email, the same way
 * ShareUtility.openEmailSend does. The app version and the device details are added below the
 * message.
 */
public class ErrorReportActivity extends BaseActivity {
    private static final String TAG = ErrorReportActivity.class.getName();

    /**
     * Set in onCreate after setContentView; sendReport reads it, so it is null until then.
     */
    private EditText messageView;

    /**
     * versionName (versionCode) of this app, or "unknown" when the package can't be read.
     */
    private String getAppVersion() {
        try {
            // Flags 0 asks for no extra package data, since only versionName and versionCode are
            // read.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // For example, versionName "2.3.1" and versionCode 45 give "2.3.1 (45)"; a null
            // versionName would print as "null (45)".
            return packageInfo.versionName + " (" + packageInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            AppUtility.warn(TAG, e.getMessage(), e);
            return "unknown";
        }
    }

    /**
     * The user's message followed by a block of app and device details.
     */
    String buildReportText(String message) {
        StringBuilder builder = new StringBuilder();
        // The message is used as given, already trimmed by sendReport; the blank line keeps it
        // apart from the details block.
        builder.append(message).append("\n\n");
        builder.append("----------------------------------------\n");
        builder.append("App version : ").append(getAppVersion()).append("\n");
        builder.append("Device : ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append("\n");
        // For example, RELEASE "13" with SDK_INT 33 gives "Android : 13 (API 33)".
        builder.append("Android : ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        return builder.toString();
    }

    /**
     * An empty message is refused with a toast; otherwise the mail apps are offered in a chooser.
     */
    private void sendReport() {
        // Because of trim, a message of only spaces or line breaks counts as empty.
        String message = messageView.getText().toString().trim();
        if (message.length() == 0) {
            Toast.makeText(this, R.string.error_report_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The "message/rfc822" type narrows the offered apps to those that declare they handle
        // e-mail.
        intent.setType("message/rfc822");
        // EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in a
        // one-element array.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.contact_us_email)});
        // For example, app_name "Tide" and error_report_subject "Error report" give the subject
        // "[Tide] Error report".
        intent.putExtra(Intent.EXTRA_SUBJECT, "[" + getString(R.string.app_name) + "] " + getString(R.string.error_report_subject));
        intent.putExtra(Intent.EXTRA_TEXT, buildReportText(message));

        try {
            // If no installed app can take the intent, the ActivityNotFoundException is caught and
            // shown as a toast instead of crashing.
            startActivity(Intent.createChooser(intent, getString(R.string.error_report_chooser)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.error_report_no_email_app, Toast.LENGTH_SHORT).show();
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
        // Back goes to BaseActivity's handleBackPressed and not to super.onBackPressed.
        handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_error_report);
        setupViews2();

        // A missing intent, missing extra or empty "TITLE" all fall back to error_report_title.
        String title = getIntent() != null ? getIntent().getStringExtra("TITLE") : null;
        if (title != null && title.length() > 0) {
            getSupportActionBar().setTitle(title);
        } else {
            getSupportActionBar().setTitle(R.string.error_report_title);
        }

        setupAdView();

        addMenuFragment(savedInstanceState);

        messageView = (EditText) findViewById(R.id.error_report_message);

        Button sendButton = (Button) findViewById(R.id.error_report_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendReport();
            }
        });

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
            // Home and close both just call onBackPressed, so they behave exactly like Back.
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
