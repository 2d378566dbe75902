/*
 * Shows the privacy statement, bundled as an HTML asset, in a WebView under a toolbar. The
 * toolbar's up arrow and its close menu item both act like the back key. The screen reuses the
 * terms-of-service layout, so that layout must contain the webView and toolbar ids.
 */
package kr.co.selderia.moontideskkj.account;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import kr.co.selderia.moontideskkj.AdInitActivity;
import kr.co.selderia.moontideskkj.R;

public class AccountPrivacyStatementActivity extends AdInitActivity {
	public static final String TAG = "AccountPrivacyStatementActivity";

	private WebView webView;

	private void loadPrivacyStatement() {
		webView = (WebView)findViewById(R.id.webView);

		// Loaded from the app's bundled assets, so showing it needs no network access.
		webView.loadUrl("file:///android_asset/www/privacy_statement.html");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout is shared with the terms-of-service screen; the title set below is what tells
		// the two screens apart.
		setContentView(R.layout.activity_account_terms_of_service);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
		actionBar.setTitle(R.string.title_privacy_statement);

		loadPrivacyStatement();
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
		super.onResume();
	}
}
