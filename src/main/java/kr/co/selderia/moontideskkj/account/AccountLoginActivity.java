/*
 * Runs the login screen, which offers three ways to sign in: an email and password form sent
 * through TideSession, Naver OAuth through OAuthLogin, and Kakao through a session callback that
 * passes its tokens to TideSession. Form sign-ins report back through a SigninCallback and
 * ProfileCallback pair. Naver and Kakao results arrive as local broadcasts, and so do login
 * results in general; a successful login result closes the activity. A progress spinner is shown
 * when each request starts and is hidden by whichever callback or broadcast ends that request.
 * onCreate registers the Kakao callback and the receiver, and onDestroy removes them.
 */
package kr.co.selderia.moontideskkj.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.util.exception.KakaoException;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginDefine;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.kakao.common.KakaoBaseAppCompatActivity;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;

public class AccountLoginActivity extends KakaoBaseAppCompatActivity  {
	public static final String TAG = "AccountLoginActivity";

	private ImageButton oauthLoginImageButton;
	private EditText emailEditText;
	private EditText passwordEditText;
	private Button signinButton;
	private Button signupButton;
	private Button findPasswordButton;

	/**
	 * Kept in a field so onDestroy can remove the same instance that onCreate added to the Kakao
	 * session.
	 */
	private SessionCallback sessionCallback;

	private void initOAuthLoginButton() {
		oauthLoginImageButton = findViewById(R.id.buttonOAuthLoginImg);
		oauthLoginImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The spinner shown here is hidden by loginResultReceiver when a login result of
				// type NAVER arrives.
				AppUtility.showProgressSpin(AccountLoginActivity.this, R.string.login_ing);
				OAuthLogin.getInstance().startOauthLoginActivity(AccountLoginActivity.this, TideSession.getSession().getOAuthLoginHandler());
			}
		});
	}

	private void initLoginForm() {
		emailEditText = findViewById(R.id.email);
		// Prefills the field with the email saved after the last successful form sign-in.
		emailEditText.setText(PrefUtility.getLastLoginEmail());

		passwordEditText = findViewById(R.id.password);
		signinButton = findViewById(R.id.buttonSignin);
		signinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Email is checked before password, so when both are empty only the email message
				// appears; a value made only of spaces passes both checks.
				if("".equals(emailEditText.getText().toString())) {
					AppUtility.showMessage(AccountLoginActivity.this, "", AccountLoginActivity.this.getResources().getString(R.string.error_message_for_enter_email));
				} else if("".equals(passwordEditText.getText().toString())) {
					AppUtility.showMessage(AccountLoginActivity.this, "", AccountLoginActivity.this.getResources().getString(R.string.error_message_for_enter_password));
				} else {
					final String email = emailEditText.getText().toString();
					final String password = passwordEditText.getText().toString();

					// Both callbacks are registered before requestSignin is called, so they are
					// already in place when any response comes back.
					TideSession.getSession().setSigninCallback(new TideSession.SigninCallback() {
						@Override
						public void onComplete(boolean result, String message) {
							// The callback removes itself first. On failure it hides the spinner
							// and also drops the profile callback. On success the spinner stays up
							// until the profile callback runs.
							TideSession.getSession().removeSigninCallback();
							if (result == false) {
								AppUtility.hideProgressSpin(AccountLoginActivity.this);
								TideSession.getSession().removeProfileCallback();

								AppUtility.showMessage(AccountLoginActivity.this, "", message);
							} else {
								//  기본 로그인 정보 저장
								PrefUtility.putLastLoginEmail(email);
							}
						}
					});
					TideSession.getSession().setProfileCallback(new TideSession.ProfileCallback() {
						@Override
						public void onComplete(boolean result) {
							AppUtility.hideProgressSpin(AccountLoginActivity.this);
							TideSession.getSession().removeProfileCallback();
						}
					});

					TideSession.getSession().requestSignin(email, password);
					AppUtility.showProgressSpin(AccountLoginActivity.this, R.string.login_ing);
				}
			}
		});

		signupButton = findViewById(R.id.buttonSignup);
		signupButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		signupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent launchIntent = new Intent(AccountLoginActivity.this, AccountSignupActivity.class);
				AccountLoginActivity.this.startActivity(launchIntent);

				// Finishing here means pressing back on the signup screen does not return to this
				// login screen.
				finish();
			}
		});

		findPasswordButton = findViewById(R.id.buttonFindPassword);
		findPasswordButton.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		findPasswordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent launchIntent = new Intent(AccountLoginActivity.this, AccountFindPasswordActivity.class);
				AccountLoginActivity.this.startActivity(launchIntent);

				// Finished for the same reason as signup: back from the password screen skips this
				// one.
				finish();
			}
		});
	}

	private BroadcastReceiver loginResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A null intent becomes an empty action, so neither action check below matches.
			String action = (intent == null) ? "" : intent.getAction();
			AppUtility.debug(TAG, "onReceive action : " + action);
			if("kr.co.selderia.moontideskkj.auth.login.result".equals(action)) {
				String requestType = intent.getStringExtra("kr.co.selderia.moontideskkj.auth.param.type");

				// Form sign-ins hide their spinner in their own callbacks, so only NAVER and KAKAO
				// results hide it here.
				if("NAVER".equals(requestType) || "KAKAO".equals(requestType)) {
					AppUtility.hideProgressSpin(AccountLoginActivity.this);
				}

				// A missing result extra defaults to false and is handled as a failure.
				boolean result = intent.getBooleanExtra("kr.co.selderia.moontideskkj.auth.param.result", false);
				if(result) {
					AccountLoginActivity.this.finish();
				} else {
					if("NAVER".equals(requestType) || "KAKAO".equals(requestType)) {	//	로그인 에러 메시지는 네이버/카카오 로그인인 경우에만 노출
						AppUtility.showMessage(AccountLoginActivity.this, "", AccountLoginActivity.this.getResources().getString(R.string.error_message_for_login_failed));
					}
				}
			} else if("kr.co.selderia.moontideskkj.auth.profile.result".equals(action)) {
				intent.getBooleanExtra("kr.co.selderia.moontideskkj.auth.param.result", false);
			}
		}
	};

	private class SessionCallback implements ISessionCallback {
		/**
		 * Forwards the current Kakao access token and refresh token, with an empty third argument,
		 * to TideSession's Kakao sign-in.
		 */
		protected void requestKakaoSignin() {
			TideSession.getSession().requestSigninKakao(
					com.kakao.auth.Session.getCurrentSession().getAccessToken(),
					com.kakao.auth.Session.getCurrentSession().getRefreshToken(),
					""
			);
		}

		@Override
		public void onSessionOpened() {
			AppUtility.debug(TAG, "onSessionOpened");
			// loginResultReceiver hides this spinner when a KAKAO login result arrives.
			AppUtility.showProgressSpin(AccountLoginActivity.this, R.string.login_ing);
			requestKakaoSignin();
		}

		@Override
		public void onSessionOpenFailed(KakaoException exception) {
			// No spinner was shown on this path, so the failure is only logged.
			AppUtility.error(TAG, "onSessionOpenFaild");
			if(exception !=  null) {
				AppUtility.error(TAG, exception.getMessage(), exception);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AppUtility.error(TAG, "onActivityResult requestCode " + requestCode + ", resultCode : " + resultCode + " , data : " + data);
		// The Kakao SDK gets the result first; if it consumes the result, the superclass handler
		// is skipped.
		if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sessionCallback = new SessionCallback();
		Session.getCurrentSession().addCallback(sessionCallback);
		// A session that is not open is closed, so the Kakao login starts from a clean state; an
		// open session is left as it is.
		if (!Session.getCurrentSession().isOpened()) {
			Session.getCurrentSession().close();
		}

		setContentView(R.layout.activity_account_login);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
		actionBar.setTitle(R.string.title_login);

		// Switches the Naver OAuth SDK out of developer mode before the login button is wired up.
		OAuthLoginDefine.DEVELOPER_VERSION = false;
		initOAuthLoginButton();

		LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
		// One receiver is registered for two actions, so the single unregisterReceiver call in
		// onDestroy removes both.
		broadcastManager.registerReceiver(loginResultReceiver,  new IntentFilter("kr.co.selderia.moontideskkj.auth.login.result"));
		broadcastManager.registerReceiver(loginResultReceiver,  new IntentFilter("kr.co.selderia.moontideskkj.auth.profile.result"));

		initLoginForm();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.close_only, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Session.getCurrentSession().removeCallback(sessionCallback);
		try {
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
			// An IllegalArgumentException from unregistering is swallowed so that onDestroy always
			// completes.
			broadcastManager.unregisterReceiver(loginResultReceiver);
		} catch (IllegalArgumentException e) {	}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int itemId = item.getItemId();
		// The up arrow and the close item both act like the back key.
		if (itemId == android.R.id.home) {
			onBackPressed();
		} else if (itemId == R.id.menu_close) {
			onBackPressed();
		}
		return true;
	}

	@Override
	protected void onResume() {
		// Keeps the soft keyboard hidden each time the screen resumes, even with the email field
		// prefilled.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onResume();
	}
}
