package kr.co.selderia.moontideskkj;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import kr.co.selderia.moontideskkj.adapters.EqkReportTabsAdapter;
import kr.co.selderia.moontideskkj.base.BaseActivity;
import kr.co.selderia.moontideskkj.data.EqkReport;
import kr.co.selderia.moontideskkj.service.TideIntentService;
import kr.co.selderia.moontideskkj.util.AppUtility;

/**
 * The latest earthquake report, shown in the single page of EqkReportTabsAdapter. The report
 * arrives by broadcast after onRefresh starts TideIntentService; the page pulls it back through
 * prepareEqkReport.
 */
public class EqkReportActivity extends BaseActivity implements EqkReportTabsAdapter.OnInteractionWithContextListener {
    private static final String TAG = EqkReportActivity.class.getName();

    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    protected EqkReportTabsAdapter adapter;
    private EqkReport eqkReport;

    /**
     * Any BROADCAST_EQK_REPORT_UPDATED replaces the report with the one it carries (an older
     * cached copy on failure) and redraws the page. A failure also shows a toast.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppUtility.debug(TAG, intent.getAction() + " action received");
            if (!TideIntentService.BROADCAST_EQK_REPORT_UPDATED.equals(intent.getAction())) return;

            EqkReport received = intent.getParcelableExtra(TideIntentService.EXTRA_PARAM_DATA);
            if (received != null) eqkReport = received;

            if (!intent.getBooleanExtra(TideIntentService.BROADCAST_ARG_RESULT, false)) {
                Toast.makeText(EqkReportActivity.this, R.string.eqk_report_failed, Toast.LENGTH_SHORT).show();
            }

            refreshPage();
        }
    };

    /**
     * The adapter tells its page to redraw (which also stops the page's refresh spinner). With no
     * report at all, the eqk_not_exists text is shown above the page.
     */
    private void refreshPage() {
        adapter.onDataUpdated();

        findViewById(R.id.eqk_not_exists).setVisibility(eqkReport == null ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onPrepareLayout() {

    }

    @Override
    protected void onPostLayout() {

    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_eqk_report);
        setupViews2();

        // The menu passes its own title; the screen's name is the fallback.
        String title = getIntent() != null ? getIntent().getStringExtra("TITLE") : null;
        if (title != null && title.length() > 0) {
            getSupportActionBar().setTitle(title);
        } else {
            getSupportActionBar().setTitle(R.string.eqk_report_title);
        }

        setupAdView();

        addMenuFragment(savedInstanceState);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new EqkReportTabsAdapter(this);
        viewPager.setAdapter(adapter);

        tabLayout = (TabLayout) findViewById(R.id.tabbar);
        tabLayout.setupWithViewPager(viewPager);

        // Registered before the first request so its reply cannot go unheard; removed in
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter(TideIntentService.BROADCAST_EQK_REPORT_UPDATED));

        loadAd();

        onRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_weather, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            case R.id.menu_refresh:
                onRefresh();
                return true;
            case R.id.menu_close:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called from the menu and from the page's pull-to-refresh. The service always downloads
     * anew, since its cached file never expires on its own.
     */
    @Override
    public void onRefresh() {
        TideIntentService.startActionEqkReport(this, true);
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

    /**
     * Null until the first broadcast carrying a report.
     */
    @Override
    public EqkReport prepareEqkReport() {
        return eqkReport;
    }
}
