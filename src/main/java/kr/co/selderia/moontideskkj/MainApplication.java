/*
 * Sets up process-wide services when the app starts and exposes them through static accessors.
 * onCreate records the application context, configures ad requests as child-directed with a G
 * rating before initialising the ads SDK, and starts the Kakao SDK with an adapter that reads this
 * class's static context and current activity. It then initialises the session, shared-location
 * and forecast singletons, applies default preferences and builds a Volley image loader. Analytics
 * trackers are created lazily per TrackerName and cached.
 */
package kr.co.selderia.moontideskkj;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;
import androidx.multidex.MultiDexApplication;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;

import java.util.HashMap;

import kr.co.selderia.moontideskkj.account.TideSession;
import kr.co.selderia.moontideskkj.data.TideForecastDataProvider;
import kr.co.selderia.moontideskkj.util.SharedTideLocation;

/**
 * Custom Application Class
 */
public class MainApplication extends MultiDexApplication {

  public enum TrackerName {
    APP_TRACKER,
    GLOBAL_TRACKER,
    ECOMMERCE_TRACKER
  }

  /**
   * Set at the start of onCreate, before KakaoSDK.init, because the Kakao adapter hands this value
   * out as its application context.
   */
  private static Context context;
  private static Application application;
  /**
   * Changed only through setCurrentActivity by callers outside this class; the Kakao adapter
   * returns it as the top activity and it is null until first set.
   */
  private static Activity currentActivity;
  /**
   * Cache of one tracker per TrackerName, accessed only inside the synchronized getTracker.
   */
  HashMap<TrackerName, Tracker> trackers = new HashMap<>();

  public static Application getApplication() {
    return application;
  }

  public static Context getContext() {
    return context;
  }

  public static Activity getCurrentActivity() { return currentActivity; }
  public static void setCurrentActivity(Activity activity) { currentActivity = activity; }

  private ImageLoader imageLoader;

  public ImageLoader getImageLoader() {
    return imageLoader;
  }

  /**
   * Returns the cached tracker, creating it on first request: APP_TRACKER from the string tracking
   * ID, GLOBAL_TRACKER from its XML config, and any other name from the ecommerce XML.
   * Synchronisation keeps two threads from creating two trackers for the same name.
   */
  public synchronized Tracker getTracker(TrackerName trackerId) {
    if (!trackers.containsKey(trackerId)) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      Tracker tracker;

      if (trackerId == TrackerName.APP_TRACKER) {
        String googleAnalyticsTrackerId = getString(R.string.ga_trackingId);

        tracker = analytics.newTracker(googleAnalyticsTrackerId);
      } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
        tracker = analytics.newTracker(R.xml.global_tracker);
      } else {
        tracker = analytics.newTracker(R.xml.ecommerce_tracker);
      }

      trackers.put(trackerId, tracker);
    }

    return trackers.get(trackerId);
  }

  @Override
  public void onCreate() {

    super.onCreate();

    context = getApplicationContext();

    // Built from the current configuration so other settings are kept, and applied before
    // MobileAds.initialize so it covers every ad request.
    RequestConfiguration requestConfiguration = MobileAds.getRequestConfiguration().toBuilder()
                                                    .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE)
                                                    .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G)
                                                    .build();

    MobileAds.setRequestConfiguration(requestConfiguration);
    MobileAds.initialize(this);

    application = this;

    // Adapter 생성
    KakaoSDK.init(new KakaoSDKAdapter());

    TideSession.init(getApplicationContext());
    SharedTideLocation.init(getApplicationContext());
    TideForecastDataProvider.init(getApplicationContext());
    // The tide alarms read their options before Settings was ever opened.
    android.preference.PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

    RequestQueue requestQueue = Volley.newRequestQueue(this);
    ImageLoader.ImageCache imageCache = new ImageLoader.ImageCache() {
      // LruCache counts entries by default, so this holds at most three bitmaps keyed by URL and
      // evicts the least recently used one.
      final LruCache<String, Bitmap> cache = new LruCache<>(DEFAULT_IMAGE_CACHE_SIZE);

      @Override
      public Bitmap getBitmap(String url) {
        return cache.get(url);
      }

      @Override
      public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
      }
    };

    imageLoader = new ImageLoader(requestQueue, imageCache);
  }

  private static final int DEFAULT_IMAGE_CACHE_SIZE = 3;


  @Override
  public void onTerminate() {
    super.onTerminate();

    application = null;
  }

  /**
   * Supplies Kakao with login over all auth types, individual approval, saved form data and no
   * web-view timer, plus the app context and current activity from MainApplication's static
   * fields.
   */
  private static class KakaoSDKAdapter extends KakaoAdapter {
    @Override
    public ISessionConfig getSessionConfig() {
      return new ISessionConfig() {
        @Override
        public AuthType[] getAuthTypes() {
          return new AuthType[] {AuthType.KAKAO_LOGIN_ALL};
        }

        @Override
        public boolean isUsingWebviewTimer() {
          return false;
        }

        @Override
        public ApprovalType getApprovalType() {
          return ApprovalType.INDIVIDUAL;
        }

        @Override
        public boolean isSaveFormData() {
          return true;
        }
      };
    }

    @Override
    public IApplicationConfig getApplicationConfig() {
      return new IApplicationConfig() {
        @Override
        public Context getApplicationContext() {
          return MainApplication.getContext();
        }

        @Override
        public Activity getTopActivity() {
          return MainApplication.getCurrentActivity();
        }
      };
    }
  }
}
