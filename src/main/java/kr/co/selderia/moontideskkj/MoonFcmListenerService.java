/*
 * Receives Firebase Cloud Messaging callbacks: a new token is registered with the tide forecast
 * server and subscribed to the global topic, and notification messages are posted to the status
 * bar. Registration posts the device ID and token to the regdev endpoint asynchronously. Its JSON
 * reply drops stored data for updated locations, saves the server's last-updated stamp, ad counts
 * and toggles, then broadcasts REGISTRATION_COMPLETE locally and records the outcome under
 * SENT_TOKEN_TO_SERVER. A notification with an image first loads it through Glide for the large
 * icon, falling back to the launcher icon.
 */
package kr.co.selderia.moontideskkj;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import kr.co.selderia.moontideskkj.data.TideForecastDataProvider;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;
import kr.co.selderia.moontideskkj.util.RestHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoonFcmListenerService extends FirebaseMessagingService {
    public static final int GCM_NOTIFICATION_ID = 0;
    /**
     * Forms the notification channel ID "C_11".
     */
    public static final int FCM_CHANNEL = 11;

    /**
     * Local broadcast action sent when registration ends, with the token extra only on success.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String REGISTRATION_COMPLETE_EXTRA_TOKEN = "registrationCompleteToken";
    /**
     * Default-preferences key set to true or false by the outcome of the last registration.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    /**
     * Topics subscribed every time a new token arrives.
     */
    private static final String[] defaultTopics = {"global"};

    /**
     * The server call only queues the request and returns, so the topic subscription runs right
     * after; a synchronous failure to queue it is logged and subscription still happens.
     */
    private void handleNewToken(String token) {
        try{
            sendRegistrationToServer(this, token);
        } catch (Exception e) {
            AppUtility.error("MoonGcmListenerService", "Failed to complete token refresh", e);
        }

        subscribeToTopics();
    }

    private void handleNotificationMessage(RemoteMessage.Notification notification, final Map data) {
        final String title = notification.getTitle();
        final String body = notification.getBody();
        Uri imageUrl = notification.getImageUrl();

        AppUtility.debug("MoonGcmListenerService", "onMessageReceived title: " + title);
        AppUtility.debug("MoonGcmListenerService", "onMessageReceived content: " + body);
        AppUtility.debug("MoonGcmListenerService", "onMessageReceived image: " + imageUrl);

        // Glide loads the image asynchronously, and each of its three outcomes posts the
        // notification; on failure or clear the bitmap is null, which later becomes the launcher
        // icon.
        if (imageUrl != null) {
            final Context service = this;

            // If image exists, execute Glide
            Glide.with(this)
                    .asBitmap()
                    .load(imageUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(Drawable placeholder) {
                            showNotificationWithData((Context) service, title, body, null, data);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            showNotificationWithData((Context) service, title, body, null, data);
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            showNotificationWithData((Context) service, title, body, resource, data);
                        }
                    });
        } else {

            showNotificationWithData((Context) this, title, body, null, data);
        }
    }

    /**
     * A notification is built only when data is null or has no "type" value; a message whose data
     * carries a type shows nothing from here.
     */
    private void showNotificationWithData(Context service, String title, String body, Bitmap bitmap, Map data) {
        AppUtility.debug("MoonGcmListenerService", "showCommentNotification data : " + data);

        if (data != null) {
            String type = (String) data.get("type");

            AppUtility.debug("MoonGcmListenerService", "showCommentNotification type : " + type);
            if (type != null) {
                // 아무 작업 없음.
            } else {
                buildAndShowNotification(service, title, body, bitmap);
            }
        } else {
            buildAndShowNotification(service, title, body, bitmap);
        }
    }

    /**
     * Uses a fixed notification ID of 0, so each new notification replaces the one still showing.
     * Tapping it opens MainActivity through a one-shot PendingIntent with request code 0. On
     * Android O and later the channel is registered before posting, since a notification needs an
     * existing channel there.
     */
    private void buildAndShowNotification(Context service, String title, String body, Bitmap bitmap) {
        PendingIntent pendingIntent;
        Intent intent;
        Uri defaultSoundUri;
        NotificationManager notificationManager;
        final int notificationId = 0;
        int flags = PendingIntent.FLAG_ONE_SHOT;

        intent = new Intent(service, MainActivity.class);

        pendingIntent = PendingIntent.getActivity(service, 0/* Request code */, intent,
                flags);

        defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        // Without a notification manager nothing is posted.
        if (notificationManager == null) {
            return;
        }

        String channelId = "C_" + FCM_CHANNEL;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = service.getString(R.string.notification_title);
            String description = service.getString(R.string.notification_title);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);

            // Pattern alternates off and on in milliseconds: wait 100, vibrate 200, wait 100,
            // vibrate 200.
            channel.setVibrationPattern(new long[]{100, 200, 100, 200});
            channel.enableVibration(true);

            channel.setLockscreenVisibility(android.app.Notification.VISIBILITY_PUBLIC);

            notificationManager.createNotificationChannel(channel);
        }

        // A null title falls back to the app's notification title string and a null bitmap to the
        // decoded launcher icon.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(service, channelId)
                .setContentTitle(title == null ? getResources().getString(R.string.notification_title) : title)
                .setContentText(body)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(bitmap == null ? BitmapFactory.decodeResource(service.getResources(), R.mipmap.ic_launcher) : bitmap)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setOngoing(false);

        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Subscribes once per entry in defaultTopics, which currently holds just "global".
     */
    private void subscribeToTopics() {
        FirebaseMessaging firebaseMessaging;

        for (String theTopic : defaultTopics) {
            firebaseMessaging = FirebaseMessaging.getInstance();

            firebaseMessaging.subscribeToTopic(theTopic);
        }
    }


    /**
     * Posts uid, token, placeholder coordinates of "0", platform, last_updated and package name to
     * the forecast domain's "/regdev" path. last_updated is the stored preference, or the current
     * time formatted as yyyy-MM-dd HH:mm:ss when none is stored. The reply is handled on OkHttp's
     * callback thread, and only that reply updates preferences and sends the broadcast.
     */
    public static void sendRegistrationToServer(final Context context, final String token) {

        StringBuffer urlBuf = new StringBuffer();

        urlBuf.append(TideForecastDataProvider.tideForecastServiceDomain).append("/regdev");

        final String url = urlBuf.toString();

        final Resources resources = context.getResources();

        String uid = AppUtility.getDeviceUUID(context);
        String platform = "android";

        String lastUpdated = PrefUtility.getString(resources.getString(R.string.preference_key_location_last_updated), AppUtility.formatToday("yyyy-MM-dd HH:mm:ss"));
        Map payloadMap = new HashMap();
        payloadMap.put("uid", uid);
        payloadMap.put("token", token);
        payloadMap.put("lat", "0");
        payloadMap.put("lng", "0");
        payloadMap.put("platform", platform);
        payloadMap.put("last_updated", lastUpdated);
        payloadMap.put("app_id", context.getPackageName());

        RestHelper.post(url, payloadMap, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppUtility.error("MoonGcmListenerService", e.getMessage(), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                ResponseBody responseBody = response.body();


                AppUtility.debug("MoonGcmListenerService", "RegDev response : " + response);

                try {
                    JSONObject responseData = new JSONObject(responseBody.string());
                    JSONArray locationUpdates = responseData.getJSONArray("updates");

                    // The server's stamp is saved first and becomes the last_updated value sent on
                    // the next registration.
                    PrefUtility.put(resources.getString(R.string.preference_key_location_last_updated), responseData.getString("last_updated"));

                    if (locationUpdates.length() > 0) {
                        for (int x = 0; x < locationUpdates.length(); x++) {
                            JSONObject updateLocation = locationUpdates.getJSONObject(x);

                            // Each update's location_id removes that location's stored information
                            // from the shared forecast data provider.
                            TideForecastDataProvider
                                    .getSharedTFDataProvider()
                                        .removeLocationInformation(context, updateLocation.getInt("location_id"));
                        }
                    }

                    // "fac" and "toggle" are optional; isNull is true both when a key is absent
                    // and when it holds JSON null, so either case skips it.
                    if (!responseData.isNull("fac")) {
                        JSONArray fac = responseData.getJSONArray("fac");

                        AppUtility.debug("DEBUG", "FACS : " + fac);

                        PrefUtility.putFullAdmobCounts(fac);
                    }

                    if (!responseData.isNull("toggle")) {
                        JSONArray toggle = responseData.getJSONArray("toggle");
                        PrefUtility.putGlobalToggles(toggle);
                    }

                    LocalBroadcastManager instance = LocalBroadcastManager.getInstance(context);
                    Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);

                    registrationComplete.putExtra(REGISTRATION_COMPLETE_EXTRA_TOKEN, token);

                    instance.sendBroadcast(registrationComplete);

                    // The success flag is written after the broadcast, so a receiver reading it
                    // right away can still see the previous value.
                    sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();
                } catch (Exception e) {
                    AppUtility.error("MoonGcmListenerService", e.getMessage(), e);

                    // The failure broadcast carries no token extra, and the flag is set to false.
                    Intent registrationComplete = new Intent(REGISTRATION_COMPLETE);

                    LocalBroadcastManager.getInstance(context).sendBroadcast(registrationComplete);
                    sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
                } finally {
                    // Runs after both the success and the failure path.
                    responseBody.close(); // Always close the response body
                }
            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getFrom();
        final Map data = remoteMessage.getData();

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {

            RemoteMessage.Notification notification = remoteMessage.getNotification();

            if (notification != null) {
                handleNotificationMessage(notification, data);
            }
        } else {
            AppUtility.debug("MoonGcmListenerService", "message.getNotification(): " + remoteMessage.getNotification());
        }
    }

    @Override
    public void onNewToken(String token) {
        // Firebase calls this whenever a token is issued or rotated, and each call re-registers
        // the device and re-subscribes the topics.
        Log.d("MoonGcmListenerService", "New token received");
        handleNewToken(token);
    }
}
