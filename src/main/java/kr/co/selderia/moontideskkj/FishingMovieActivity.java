package kr.co.selderia.moontideskkj;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.selderia.moontideskkj.adapters.TabsAdapter;
import kr.co.selderia.moontideskkj.base.BaseActivity;
import kr.co.selderia.moontideskkj.fragments.FishingMovieListFragment;
import kr.co.selderia.moontideskkj.parser.YoutubeXmlParser;
import kr.co.selderia.moontideskkj.util.AppUtility;

/**
 * Fishing videos from three YouTube channels, one tab each. Each tab's list is read from the
 * channel's video feed on a background thread, and the tab's fragment is told by the local
 * broadcast "action_refresh_feed".
 */
public class FishingMovieActivity extends BaseActivity implements FishingMovieListFragment.FishingMovieListFragmentListener {
    private static final String TAG = "FishingMovieActivity";

    public static final String ACTION_REFRESH_FEED = "action_refresh_feed";
    public static final String ARG_TAB = "arg_tab";

    /**
     * Channel ids of tabs 0 to 2, the same channels the list footers link to.
     */
    public static final String CHANNEL_ID_ONBADA = "UCM7RcZA1CiuyhQIOlOSNJ0g";
    public static final String CHANNEL_ID_SIMANO = "UCyQPjGIF39ZqBcXWiJcBWMg";
    public static final String CHANNEL_ID_DAIWA = "UCA4nNrWm5lsr72kyGbgsA0Q";
    private static final String[] CHANNEL_IDS = {CHANNEL_ID_ONBADA, CHANNEL_ID_SIMANO, CHANNEL_ID_DAIWA};
    private static final int[] TAB_TITLES = {R.string.fishing_movie_tab_onbada, R.string.fishing_movie_tab_simano, R.string.fishing_movie_tab_daiwa};

    /**
     * The channel id is appended to this to give a channel's feed URL.
     */
    public static String youtubeFeedBaseUrl = "https://www.youtube.com/feeds/videos.xml?channel_id=";

    private static final int HTTP_TIMEOUT = 15000;

    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    protected TabsAdapter tabsAdapter;
    /**
     * One list per tab. The lists are kept and refilled, so the fragments' adapters may hold them.
     */
    private final List<List<FishingMovieItem>> items = new ArrayList<>();
    private ExecutorService feedExecutor;

    /**
     * One video of a channel feed. link is the video's page and is what a tap opens.
     */
    public static class FishingMovieItem {
        String title;
        String link;
        String videoId;
        String thumnailUrl;

        public FishingMovieItem() {

        }

        public FishingMovieItem(String title, String link, String videoId, String thumnailUrl) {
            this.title = title;
            this.link = link;
            this.videoId = videoId;
            this.thumnailUrl = thumnailUrl;
        }

        public String getLink() {
            return link;
        }

        public String getThumnailUrl() {
            return thumnailUrl;
        }

        public String getTitle() {
            return title;
        }

        public String getVideoId() {
            return videoId;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public void setThumnailUrl(String thumnailUrl) {
            this.thumnailUrl = thumnailUrl;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setVideoId(String videoId) {
            this.videoId = videoId;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fishing_movie);

        for (int i = 0; i < CHANNEL_IDS.length; i++) {
            items.add(new ArrayList<FishingMovieItem>());
        }
        feedExecutor = Executors.newSingleThreadExecutor();

        setupViews2();
        // The menu passes its title as "TITLE". Without it the menu's own title resource is used.
        String title = getIntent().getStringExtra("TITLE");
        if (title == null || title.equals("")) {
            getSupportActionBar().setTitle(R.string.tide_menu_fishing_movie);
        } else {
            getSupportActionBar().setTitle(title);
        }
        setupAdView();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabsAdapter = new TabsAdapter(this);
        for (int i = 0; i < CHANNEL_IDS.length; i++) {
            Bundle args = new Bundle();
            args.putInt(ARG_TAB, i);
            tabsAdapter.addTab(FishingMovieListFragment.class, args, TAB_TITLES[i]);
        }
        viewPager.setAdapter(tabsAdapter);
        // Every tab stays alive, so each one hears its own feed broadcast.
        viewPager.setOffscreenPageLimit(CHANNEL_IDS.length - 1);

        tabLayout = (TabLayout) findViewById(R.id.tabbar);
        tabLayout.setupWithViewPager(viewPager);

        addMenuFragment(savedInstanceState);
        loadAd();

        for (int i = 0; i < CHANNEL_IDS.length; i++) {
            loadFeed(i);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_weather, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        feedExecutor.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onFragmentAttached(FishingMovieListFragment fragment) {

    }

    @Override
    public void onFragmentDetached(FishingMovieListFragment fragment) {

    }

    /**
     * An index outside the three tabs gives null, which the fragment shows as an empty list.
     */
    @Override
    public List<FishingMovieItem> getDataList(int tabIndex) {
        return (tabIndex >= 0 && tabIndex < items.size()) ? items.get(tabIndex) : null;
    }

    /**
     * Opens the video's page with whatever app handles it. Without a link the watch URL is made
     * from the video id.
     */
    @Override
    public void onItemSelected(int tabIndex, int position) {
        List<FishingMovieItem> list = getDataList(tabIndex);
        if (list == null || position < 0 || position >= list.size()) return;

        FishingMovieItem item = list.get(position);
        String link = item.getLink();
        if (link == null || link.equals("")) {
            if (item.getVideoId() == null) return;
            link = "https://www.youtube.com/watch?v=" + item.getVideoId();
        }

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            AppUtility.warn(TAG, e.getMessage());
        }
    }

    @Override
    public void requestRefreshAll(int tabIndex) {
        loadFeed(tabIndex);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.menu_refresh:
                requestRefreshAll(viewPager.getCurrentItem());
                return true;
            case R.id.menu_close:
                onBackPressed();
                return true;
            case android.R.id.home:
                // Home opens or closes the navigation drawer instead of going up.
                if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.openDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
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
     * Downloads and parses the tab's feed off the main thread. On the main thread the tab's list
     * is replaced and the broadcast sent. A failed download keeps the old list but still sends the
     * broadcast, so the tab's refresh spinner stops.
     */
    private void loadFeed(final int tabIndex) {
        if (tabIndex < 0 || tabIndex >= CHANNEL_IDS.length || feedExecutor.isShutdown()) return;

        final String feedUrl = youtubeFeedBaseUrl + CHANNEL_IDS[tabIndex];
        feedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<FishingMovieItem> feedItems = fetchFeed(feedUrl);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isDestroyed()) return;

                        if (feedItems != null) {
                            List<FishingMovieItem> list = items.get(tabIndex);
                            list.clear();
                            list.addAll(feedItems);
                        }

                        Intent intent = new Intent(ACTION_REFRESH_FEED);
                        intent.putExtra(ARG_TAB, tabIndex);
                        LocalBroadcastManager.getInstance(FishingMovieActivity.this).sendBroadcast(intent);
                    }
                });
            }
        });
    }

    /**
     * Returns the feed's videos in feed order, or null when the download or parse fails.
     */
    private List<FishingMovieItem> fetchFeed(String feedUrl) {
        HttpURLConnection urlConnection = null;
        try {
            AppUtility.debug(TAG, "feed url : " + feedUrl);
            urlConnection = (HttpURLConnection) new URL(feedUrl).openConnection();
            urlConnection.setConnectTimeout(HTTP_TIMEOUT);
            urlConnection.setReadTimeout(HTTP_TIMEOUT);

            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                AppUtility.warn(TAG, "feed error : " + urlConnection.getResponseCode() + " " + feedUrl);
                return null;
            }

            InputStream in = new BufferedInputStream(urlConnection.getInputStream());
            List<YoutubeXmlParser.MovieEntry> entries = new YoutubeXmlParser().parse(in);

            List<FishingMovieItem> feedItems = new ArrayList<>();
            for (YoutubeXmlParser.MovieEntry entry : entries) {
                feedItems.add(new FishingMovieItem(entry.title, entry.link, entry.ytVideoId, entry.ytThumbnail));
            }
            return feedItems;
        } catch (Exception e) {
            AppUtility.error(TAG, e.getMessage(), e);
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPrepareLayout() {

    }

    @Override
    protected void onPostLayout() {

    }
}
