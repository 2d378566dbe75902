/*
 * Confirms a completed signup by showing the account read from TideSession's login session: a
 * circular profile photo, the email and the nickname. It offers two buttons: one opens
 * AccountProfileActivity and the other just closes. Both finish this screen, so it does not stay
 * on the back stack.
 */
package kr.co.selderia.moontideskkj.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.util.AppUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSignupCompletedActivity extends AppCompatActivity
{
	public static final String TAG = "AccountSignupCompletedActivity";

	private ImageView photoImageView;
	private TextView emailTextView;
	private TextView nicknameTextView;
	private Button profileButton;
	private Button closeButton;

	private void setupViews()
	{
		JSONObject session = TideSession.getSession().getLoginSession();

		photoImageView = (ImageView)findViewById(R.id.imageViewPhoto);
		emailTextView = (TextView)findViewById(R.id.email);
		nicknameTextView = (TextView)findViewById(R.id.nickname);
		try {
			// isNull is true both for a missing key and for a JSON null, so a photo is loaded only
			// when the session has a real profile_image value. The URL is profilePhotoDomain
			// followed by that value; for example "a.jpg" is appended directly to the domain
			// string.
			if (photoImageView != null && session.isNull("profile_image") == false) {
				Glide.with(AccountSignupCompletedActivity.this)
						.load(TideSession.profilePhotoDomain + session.getString("profile_image"))
						.transform(new CircleCrop())
						.into(photoImageView);
			}

			// A missing or null email or nickname clears the text view instead of leaving layout
			// text in place.
			if(session.isNull("email") == false) {
				emailTextView.setText(session.getString("email"));
			}
			else {
				emailTextView.setText("");
			}

			if(session.isNull("nickname") == false) {
				nicknameTextView.setText(session.getString("nickname"));
			}
			else {
				nicknameTextView.setText("");
			}
		} catch (JSONException e) {
			AppUtility.warn(TAG, e);
		}

		profileButton = (Button)findViewById(R.id.buttonProfile);
		profileButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountSignupCompletedActivity.this, AccountProfileActivity.class);
				AccountSignupCompletedActivity.this.startActivity(intent);
				// Finishing after opening the profile means Back from the profile does not return
				// to this confirmation.
				AccountSignupCompletedActivity.this.finish();
			}
		});

		closeButton = (Button)findViewById(R.id.buttonClose);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				AccountSignupCompletedActivity.this.finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_signup_completed);

		setupViews();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		// Keeps the soft keyboard hidden whenever this screen resumes.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onResume();
	}
}
