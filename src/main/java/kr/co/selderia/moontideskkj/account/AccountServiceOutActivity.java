/*
 * Lets a signed-in user withdraw from the service. setupViews reads the login session's "type" and
 * shows the password field only for "FISHINGNOTE" accounts. The Withdraw button checks the visible
 * fields and the agreement box, then asks for confirmation. On "yes" it shows a waiting dialog and
 * hands the password and reason to TideSession. The outcome comes back later as a local broadcast:
 * resultReceiver, registered in onCreate and unregistered in onDestroy, dismisses the waiting
 * dialog and either reports success and closes the screen or shows the failure text.
 */
package kr.co.selderia.moontideskkj.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.kakao.widget.WaitingDialog;
import kr.co.selderia.moontideskkj.util.AppUtility;

import org.json.JSONObject;

public class AccountServiceOutActivity extends AppCompatActivity
{
	public static final String TAG = "AccountServiceOutActivity";

	private EditText passwordEdit;
	private EditText reasonEdit;
	private CheckBox agreeCheckBox;
	private Button serviceOutButton;

	/**
	 * Reacts only to the action registered in onCreate; a missing result extra reads as false, so
	 * it is treated as a failure.
	 */
	private BroadcastReceiver resultReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent becomes an empty action, which matches nothing, so intent is never
			// dereferenced when it is null.
			String action = (intent == null ? "" : intent.getAction());
			AppUtility.debug(TAG, "onReceive action : " + action);

			if("kr.co.selderia.moontideskkj.auth.find_password.result".equals(action) == true) {
				// The waiting dialog is dismissed before any message so it never stays over the
				// result.
				WaitingDialog.cancelWaitingDialog();

				boolean result = intent.getBooleanExtra("kr.co.selderia.moontideskkj.auth.param.result", false);
				String msg = intent.getStringExtra("kr.co.selderia.moontideskkj.auth.param.message");
				// A null message is turned into "" so the empty check below picks the generic
				// failure string instead of throwing.
				if(msg == null) { msg = ""; }

				if(result == true) {
					// 탈회 성공
					AppUtility.showMessage(AccountServiceOutActivity.this, "", AccountServiceOutActivity.this.getResources().getString(R.string.error_message_for_service_out_success));
					// The screen is finished as soon as the success message has been requested.
					AccountServiceOutActivity.this.finish();
				}
				else {
					// 탈회 실패
					if(msg.equals("")) {
						AppUtility.showMessage(AccountServiceOutActivity.this, "", AccountServiceOutActivity.this.getResources().getString(R.string.error_message_for_service_out_failed));
					}
					else {
						AppUtility.showMessage(AccountServiceOutActivity.this, "", msg);
					}
				}
			}
		}
	};

	private void setupViews()
	{
		String type = "";

		JSONObject session = TideSession.getSession().getLoginSession();
		// A missing "type" key, or a null session, is caught here and leaves type as "", so the
		// screen falls into the non-FISHINGNOTE layout without a password field.
		try { type = session.getString("type"); } catch(Exception e) { AppUtility.warn(TAG, e.getMessage()); }

		passwordEdit = (EditText)findViewById(R.id.password);
		TextView guide = (TextView)findViewById(R.id.guide);
		// Only the exact string "FISHINGNOTE" shows the password field; any other type, including
		// "", hides it.
		if(type.equals("FISHINGNOTE") == false) {
			guide.setText(getResources().getString(R.string.text_serviceout_guide_non_fishingnote));
			passwordEdit.setVisibility(View.GONE);
		}
		else {
			guide.setText(getResources().getString(R.string.text_serviceout_guide));
			passwordEdit.setVisibility(View.VISIBLE);
		}

		reasonEdit = (EditText)findViewById(R.id.reason);
		agreeCheckBox = (CheckBox)findViewById(R.id.agree);

		serviceOutButton = (Button)findViewById(R.id.buttonServiceout);
		serviceOutButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Both values are captured as finals at tap time, so the confirmation listener
				// sends what was typed when the button was pressed.
				final String password = passwordEdit.getText().toString();
				final String reason = reasonEdit.getText().toString();

				// The password is only required while the field is visible, so an empty password
				// passes for non-FISHINGNOTE accounts.
				if(passwordEdit.getVisibility() == View.VISIBLE && password.length() == 0) {
					AppUtility.showMessage(AccountServiceOutActivity.this, "", AccountServiceOutActivity.this.getResources().getString(R.string.error_message_for_enter_password));
				}
				else if(agreeCheckBox.isChecked() == false) {
					AppUtility.showMessage(AccountServiceOutActivity.this, "", AccountServiceOutActivity.this.getResources().getString(R.string.error_message_for_check_agree));
				}
				else {
					// Only "yes" triggers the request; the null listener means "no" just closes
					// the dialog.
					AppUtility.showMessageYesNo(AccountServiceOutActivity.this, "", AccountServiceOutActivity.this.getResources().getString(R.string.yes_no_service_out_message),
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which) {
								WaitingDialog.showWaitingDialog(AccountServiceOutActivity.this, false);
								// No result is returned here; it arrives asynchronously through
								// resultReceiver.
								TideSession.getSession().requestServiceout(password, reason);
							}
						}, null);
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_serviceout);
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		androidx.appcompat.app.ActionBar actbar = getSupportActionBar();
		actbar.setDisplayHomeAsUpEnabled(true);
		actbar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
		actbar.setTitle(R.string.title_serviceout);

		setupViews();

		// Registered after setupViews, so the receiver is in place before any request can be sent
		// from the button.
		LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter("kr.co.selderia.moontideskkj.auth.find_password.result"));
	}

	@Override
	protected void onDestroy()
	{
		// Unregistering a receiver that is not registered throws IllegalArgumentException, which
		// is swallowed so onDestroy always reaches super.
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
		} catch(IllegalArgumentException iae) {}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if(id == android.R.id.home) {
			onBackPressed();
		}

		// Every menu item is reported as handled, even ones that are not home.
		return(true);
	}

	@Override
	protected void onResume()
	{
		// Keeps the soft keyboard hidden each time the screen comes back to the front.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onResume();
	}
}
