/*
 * Shows the terms of service, bundled as an HTML file in the app's assets, in a WebView under a
 * toolbar. Both the back arrow and the close menu item simply go back.
 */
package kr.co.selderia.moontideskkj.account;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import kr.co.selderia.moontideskkj.AdInitActivity;
import kr.co.selderia.moontideskkj.R;

public class AccountTermsOfServiceActivity extends AdInitActivity
{
	public static final String TAG = "AccountTermsOfServiceActivity";

	private WebView webView;

	private void loadTermsOfService()
	{
		webView = (WebView)findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/www/terms_of_service.html");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_terms_of_service);
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
		androidx.appcompat.app.ActionBar actbar = getSupportActionBar();
		actbar.setDisplayHomeAsUpEnabled(true);
		actbar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
		actbar.setTitle(R.string.title_terms_of_service);

		loadTermsOfService();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Adds the close item that onOptionsItemSelected treats like the home arrow.
		getMenuInflater().inflate(R.menu.close_only, menu);
		return(true);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Home and close both go back; every item is reported as handled.
		if(id == android.R.id.home || id == R.id.menu_close) {
			onBackPressed();
		}

		return(true);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
}
