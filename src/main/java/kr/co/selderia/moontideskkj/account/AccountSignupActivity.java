/*
 * Collects email, nickname and password for a new account and sends the signup request. setupViews
 * prefills the email with the device's primary account address and makes the terms and privacy
 * phrases in one text view open their documents. It also checks the form in a fixed order, showing
 * only the first failing message. A valid form shows a waiting dialog and calls TideSession. The
 * result returns as a local broadcast handled by resultReceiver: on success it opens
 * AccountSignupCompletedActivity and closes this form, otherwise it shows the server's message or
 * a generic failure text.
 */
package kr.co.selderia.moontideskkj.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kr.co.selderia.moontideskkj.AdInitActivity;
import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.kakao.widget.WaitingDialog;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.widget.ClickSpan;

public class AccountSignupActivity extends AdInitActivity
{
	public static final String TAG = "AccountSignupActivity";

	private EditText emailEdit;
	private EditText nicknameEdit;
	private EditText passwordEdit;
	private EditText passwordConfirmEdit;
	private TextView termsTextView;
	private CheckBox termsCheckBox;
	private CheckBox privacyCheckBox;
	private Button signupButton;

	/**
	 * Registered for the signup result action only; a missing result extra defaults to false and
	 * is handled as a failure.
	 */
	private BroadcastReceiver resultReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Mapping a null intent to "" keeps the action check false, so the extras below are
			// never read from a null intent.
			String action = (intent == null ? "" : intent.getAction());
			AppUtility.debug(TAG, "onReceive action : " + action);

			if("kr.co.selderia.moontideskkj.auth.signup.result".equals(action) == true) {
				// Dismissed first so the waiting dialog does not stay on top of the next screen or
				// the error message.
				WaitingDialog.cancelWaitingDialog();

				boolean result = intent.getBooleanExtra("kr.co.selderia.moontideskkj.auth.param.result", false);
				String msg = intent.getStringExtra("kr.co.selderia.moontideskkj.auth.param.message");
				// Null becomes "" so the empty check chooses the generic failure string.
				if(msg == null) { msg = ""; }

				if(result == true) {
					Intent intent1 = new Intent(AccountSignupActivity.this, AccountSignupCompletedActivity.class);
					AccountSignupActivity.this.startActivity(intent1);
					// Finishing after starting the completed screen removes the form from the back
					// stack, so Back does not return to it.
					AccountSignupActivity.this.finish();
				}
				else {
					if(msg.equals("")) {
						AppUtility.showMessage(AccountSignupActivity.this, "", AccountSignupActivity.this.getResources().getString(R.string.error_message_for_signup_failed));
					}
					else {
						AppUtility.showMessage(AccountSignupActivity.this, "", msg);
					}
				}
			}
		}
	};

	private void setupViews()
	{
		termsTextView = (TextView)findViewById(R.id.text_signup_terms);
		// Both clickify calls work on the same text view, one for the terms phrase and one for the
		// privacy phrase, each opening its own document screen.
		AppUtility.clickify(termsTextView, getResources().getString(R.string.terms_of_service), new ClickSpan.OnClickListener()
		{
			@Override
			public void onClick() {
				Intent intent = new Intent(AccountSignupActivity.this, AccountTermsOfServiceActivity.class);
				AccountSignupActivity.this.startActivity(intent);
			}
		});

		AppUtility.clickify(termsTextView, getResources().getString(R.string.privacy_statement), new ClickSpan.OnClickListener()
		{
			@Override
			public void onClick() {
				Intent intent = new Intent(AccountSignupActivity.this, AccountPrivacyStatementActivity.class);
				AccountSignupActivity.this.startActivity(intent);
			}
		});

		emailEdit = (EditText)findViewById(R.id.email);
		// The email field is prefilled but stays editable; whatever is in it at tap time is what
		// gets validated and sent.
		emailEdit.setText(AppUtility.getPrimaryAccountEmail(this));
		nicknameEdit = (EditText)findViewById(R.id.nickname);
		passwordEdit = (EditText)findViewById(R.id.password);
		passwordConfirmEdit = (EditText)findViewById(R.id.password_confirm);
		signupButton = (Button)findViewById(R.id.buttonSignup);
		signupButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				String email = emailEdit.getText().toString();
				String nickname = nicknameEdit.getText().toString();
				String password = passwordEdit.getText().toString();
				String passwordConfirm = passwordConfirmEdit.getText().toString();

				// Checks run top to bottom and stop at the first failure. For example, password
				// "abc12" with a matching confirmation stops at the length check, because 5 < 6,
				// before match or agreement are looked at.
				if(email.trim().length() == 0) {
					AppUtility.showMessage(AccountSignupActivity.this, "", AccountSignupActivity.this.getResources().getString(R.string.error_message_for_enter_email));
				}
				else if(AppUtility.isEmail(email) == false) {
					AppUtility.showMessage(AccountSignupActivity.this, "", AccountSignupActivity.this.getResources().getString(R.string.error_message_for_email_type));
				}
				else if(nickname.trim().length() == 0) {
					AppUtility.showMessage(AccountSignupActivity.this, "", AccountSignupActivity.this.getResources().getString(R.string.error_message_for_enter_nickname));
				}
				else if(password.length() == 0) {
					AppUtility.showMessage(AccountSignupActivity.this, "", AccountSignupActivity.this.getResources().getString(R.string.error_message_for_enter_password));
				}
				else if(password.length() < 6) {
					AppUtility.showMessage(AccountSignupActivity.this, "", AccountSignupActivity.this.getResources().getString(R.string.error_message_for_password_length));
				}
				else if(password.equals(passwordConfirm) == false) {
					AppUtility.showMessage(AccountSignupActivity.this, "", AccountSignupActivity.this.getResources().getString(R.string.error_message_for_password_not_match));
				}
				else if(termsCheckBox.isChecked() == false) {
					AppUtility.showMessage(AccountSignupActivity.this, "", AccountSignupActivity.this.getResources().getString(R.string.error_message_for_agree_terms_of_service));
				}
				else if(privacyCheckBox.isChecked() == false) {
					AppUtility.showMessage(AccountSignupActivity.this, "", AccountSignupActivity.this.getResources().getString(R.string.error_message_for_agree_privacy_statement));
				}
				else {
					WaitingDialog.showWaitingDialog(AccountSignupActivity.this, false);
					// The confirmation is sent along with the password; the outcome arrives
					// through resultReceiver, not as a return value.
					TideSession.getSession().requestSignup(email, nickname, password, passwordConfirm);
				}
			}
		});

		termsCheckBox = (CheckBox)findViewById(R.id.checkTermOfService);
		privacyCheckBox = (CheckBox)findViewById(R.id.checkPrivacyStatement);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_signup);
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		androidx.appcompat.app.ActionBar actbar = getSupportActionBar();
		actbar.setDisplayHomeAsUpEnabled(true);
		actbar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
		actbar.setTitle(R.string.title_signup);

		setupViews();

		// Filters only the signup result action, so broadcasts for other auth requests never reach
		// this receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter("kr.co.selderia.moontideskkj.auth.signup.result"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Adds the close item that onOptionsItemSelected treats the same as the home arrow.
		getMenuInflater().inflate(R.menu.close_only, menu);
		return(true);
	}

	@Override
	protected void onDestroy()
	{
		try {
			// An IllegalArgumentException from unregistering is ignored so super.onDestroy always
			// runs.
			LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
		} catch(IllegalArgumentException iae) {}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Both the toolbar arrow and the close item go back; every item is reported as handled.
		if(id == android.R.id.home || id == R.id.menu_close) {
			onBackPressed();
		}

		return(true);
	}

	@Override
	protected void onResume()
	{
		// Keeps the soft keyboard hidden whenever the form is resumed.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onResume();
	}
}
