/*
 * Handles password recovery in two steps. First the user sends an email to request a reset. Then
 * the user enters the reset code and a new password. Each button checks its input locally, shows a
 * waiting dialog and passes the request to TideSession. The outcome comes back as a local
 * broadcast, and resultReceiver closes the dialog and shows a message. Both results use one
 * receiver registered in onCreate, told apart by the intent action.
 */
package kr.co.selderia.moontideskkj.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kr.co.selderia.moontideskkj.AdInitActivity;
import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.kakao.widget.WaitingDialog;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class AccountFindPasswordActivity extends AdInitActivity {

    public static final String TAG = "AccountFindPasswordActivity";

    private EditText emailEdit;
    private Button findButton;
    private EditText resetCodeEdit;
    private EditText passwordEdit;
    private EditText passwordConfirmEdit;
    private Button savePasswordButton;

    private void initViews() {
        emailEdit = (EditText) findViewById(R.id.email);
        // The email field is filled in with the device's primary account email so the user can
        // send the request without typing.
        String accountEmail = AppUtility.getPrimaryAccountEmail(this);
        emailEdit.setText(accountEmail);

        findButton = (Button) findViewById(R.id.buttonFind);
        findButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEdit.getText().toString();
                // A blank or whitespace-only email stops here. A non-blank value then has to pass
                // AppUtility.isEmail, or a format error is shown and no request is sent.
                if (email.trim().length() == 0) {
                    AppUtility.showMessage(AccountFindPasswordActivity.this, "", getResources().getString(R.string.error_message_for_enter_email));
                    return;
                }
                if (AppUtility.isEmail(email)) {
                    WaitingDialog.showWaitingDialog(AccountFindPasswordActivity.this, false);
                    TideSession.getSession().requestFindPassword(email);
                    return;
                }
                AppUtility.showMessage(AccountFindPasswordActivity.this, "", getResources().getString(R.string.error_message_for_email_type));
            }
        });

        resetCodeEdit = (EditText) findViewById(R.id.reset_code);
        passwordEdit = (EditText) findViewById(R.id.password);
        passwordConfirmEdit = (EditText) findViewById(R.id.password_confirm);
        savePasswordButton = (Button) findViewById(R.id.buttonSavePassword);
        // The checks run in this order and stop at the first failure: reset code not blank after
        // trimming, password not empty, password at least 6 characters, then confirmation equal.
        // For example, "abc12" has 5 characters and is rejected before the confirmation is
        // compared. The password is not trimmed, so spaces count toward the length.
        savePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String resetCode = resetCodeEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                String confirmPassword = passwordConfirmEdit.getText().toString();
                if (resetCode.trim().length() == 0) {
                    AppUtility.showMessage(AccountFindPasswordActivity.this, "", getResources().getString(R.string.error_message_for_enter_reset_code));
                    return;
                }
                if (password.length() == 0) {
                    AppUtility.showMessage(AccountFindPasswordActivity.this, "", getResources().getString(R.string.error_message_for_enter_new_password));
                    return;
                }
                if (password.length() < 6) {
                    AppUtility.showMessage(AccountFindPasswordActivity.this, "", getResources().getString(R.string.error_message_for_new_password_length));
                    return;
                }
                if (password.equals(confirmPassword)) {
                    WaitingDialog.showWaitingDialog(AccountFindPasswordActivity.this, false);
                    // The confirmation is sent along with the password even though it has already
                    // been checked as equal here.
                    TideSession.getSession().requestChangePassword(resetCode, password, confirmPassword);
                    return;
                }
                AppUtility.showMessage(AccountFindPasswordActivity.this, "", getResources().getString(R.string.error_message_for_new_password_not_match));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_find_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        supportActionBar.setTitle(R.string.title_find_password);

        initViews();

        // One receiver instance is registered under two filters, one for each result action. Both
        // registrations stay active until onDestroy.
        LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mLocalBroadcastManager.registerReceiver(this.resultReceiver, new IntentFilter("kr.co.selderia.moontideskkj.auth.find_password.result"));
        mLocalBroadcastManager.registerReceiver(this.resultReceiver, new IntentFilter("kr.co.selderia.moontideskkj.auth.restore_password.result"));
    }

    @Override
    protected void onDestroy() {
        try {
            // Unregistering the receiver removes both filter registrations at once. An
            // IllegalArgumentException raised here is ignored so that super.onDestroy still runs.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.resultReceiver);
        } catch (IllegalArgumentException e) {
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // True is returned for every item, so the superclass never handles a menu selection here.
        return true;
    }

    @Override
    protected void onResume() {
        // The keyboard is kept hidden when the screen resumes, even though it opens on text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
    }

    /**
     * Both result actions are handled the same way. The waiting dialog is closed, and the boolean
     * result extra is read, defaulting to false when absent. On success a fixed success string is
     * shown. On failure the broadcast's message is shown, or a generic failure string if the
     * message is missing or empty. A null intent leaves the action empty and is ignored, as is any
     * other action.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strResult = "";
            if (intent != null) {
                strResult = intent.getAction();
            }
            AppUtility.debug(AccountFindPasswordActivity.TAG, "onReceive action : " + strResult);
            String message = "";
            if ("kr.co.selderia.moontideskkj.auth.find_password.result".equals(strResult)) {
                WaitingDialog.cancelWaitingDialog();
                boolean result = intent.getBooleanExtra("kr.co.selderia.moontideskkj.auth.param.result", false);
                message = intent.getStringExtra("kr.co.selderia.moontideskkj.auth.param.message");
                // A missing message becomes an empty string, so the equals check below cannot hit
                // null.
                if (message == null) {
                    message = "";
                }
                if (result) {
                    AppUtility.showMessage(AccountFindPasswordActivity.this, "", getResources().getString(R.string.error_message_for_find_password_success));
                    return;
                } else if (message.equals("")) {
                    AppUtility.showMessage(AccountFindPasswordActivity.this, "", getResources().getString(R.string.error_message_for_find_password_failed));
                    return;
                } else {
                    AppUtility.showMessage(AccountFindPasswordActivity.this, "", message);
                    return;
                }
            } else if ("kr.co.selderia.moontideskkj.auth.restore_password.result".equals(strResult)) {
                WaitingDialog.cancelWaitingDialog();
                boolean result2 = intent.getBooleanExtra("kr.co.selderia.moontideskkj.auth.param.result", false);
                message = intent.getStringExtra("kr.co.selderia.moontideskkj.auth.param.message");
                if (message == null) {
                    message = "";
                }
                if (result2) {
                    AppUtility.showMessage(AccountFindPasswordActivity.this, "", getResources().getString(R.string.error_message_for_restore_password_success));
                    return;
                } else if (message.equals("")) {
                    AppUtility.showMessage(AccountFindPasswordActivity.this, "", getResources().getString(R.string.error_message_for_restore_password_failed));
                    return;
                } else {
                    AppUtility.showMessage(AccountFindPasswordActivity.this, "", message);
                    return;
                }
            } else {
                return;
            }
        }
    };
}
