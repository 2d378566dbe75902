/*
 * Starts the app's outward sharing actions from a given Context: a browser view, an email chooser,
 * a text share of a link kept in Firebase Remote Config, and a KakaoTalk link message. The
 * constructor gets the KakaoLink instance up front and shows an alert dialog if the SDK rejects
 * it; shareToKakao later builds its message from that instance. sendDynamicLink fetches remote
 * config first. Only once the fetch finishes, whether or not it succeeded, does it share the link
 * stored through PrefUtility.
 */
package kr.co.selderia.moontideskkj.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.kakao.kakaolink.AppActionBuilder;
import com.kakao.kakaolink.AppActionInfoBuilder;
import com.kakao.kakaolink.KakaoLink;
import com.kakao.kakaolink.KakaoTalkLinkMessageBuilder;
import com.kakao.util.KakaoParameterException;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kr.co.selderia.moontideskkj.R;

public class ShareUtility {

    /**
     * Remote Config key whose value is copied into PrefUtility as the link to share.
     */
    public static final String SHARE_FISHINGNOTE_KEY = "share_fishingnote_kkj_link";

    Context context;

    private KakaoTalkLinkMessageBuilder kakaoTalkLinkMessageBuilder;
    private KakaoLink kakaoLink;

    FirebaseRemoteConfig remoteConfig;

    /**
     * The given context is kept for dialogs and startActivity calls, while the application context
     * is what KakaoLink receives.
     */
    public ShareUtility(Context context) {
        this.context = context;

        try {
            kakaoLink = KakaoLink.getKakaoLink(context.getApplicationContext());
        } catch (KakaoParameterException e) {
            showAlert(e.getMessage());
        }
    }

    private void showAlert(String message) {
        new AlertDialog.Builder(context)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.app_name)
            .setMessage(message).setPositiveButton(android.R.string.ok, null)
            .create()
            .show();

    }

    /**
     * Runs on every sendDynamicLink call, so the settings and the XML defaults are applied again
     * to the shared FirebaseRemoteConfig instance each time. The defaults supply the key's value
     * until a fetched value is activated.
     */
    private void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        remoteConfig.setConfigSettings(configSettings);

        remoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    public void openBlogSend() {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://blog.example"));
        context.startActivity(i);
    }

    public void openEmailSend() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // message/rfc822 limits the chooser to apps that handle email, and the recipient comes
        // from a string resource.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getResources().getString(R.string.contact_us_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.putExtra(Intent.EXTRA_TEXT, "");

        context.startActivity(Intent.createChooser(intent, "어떤 앱을 통해 이메일을 보내시겠습니까?"));
    }

    public void sendDynamicLink() {
        initRemoteConfig();

        // 3600 seconds is one hour: a cached config younger than that is reused instead of asking
        // the server. Developer mode drops this to 0 so each fetch goes to the server.
        long cacheExpiration = 3600;

        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // activateFetched makes the fetched values visible to getString;
                            // without it the older active or default value would be stored.
                            remoteConfig.activateFetched();
                            PrefUtility.setShareFishingNoteLink(remoteConfig.getString(SHARE_FISHINGNOTE_KEY));
                        }

                        // Runs on failure too, and then shares whatever link PrefUtility already
                        // holds.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, PrefUtility.getShareFishingNoteLink());
                        context.startActivity(Intent.createChooser(intent, "앱을 선택하세요."));
                    }
                });
    }

    public void shareToKakao() {
        try {
            // A fresh builder is made on each call so text and buttons from an earlier share do
            // not accumulate.
            kakaoTalkLinkMessageBuilder = kakaoLink.createKakaoTalkLinkMessageBuilder();

            // Generation Text
            kakaoTalkLinkMessageBuilder.addText(context.getString(R.string.share_kakao_text));

            // The button carries the same execute parameter for Android and iPhone; only the
            // Android entry also attaches a market parameter with a referrer value.
            kakaoTalkLinkMessageBuilder.addAppButton(context.getString(R.string.share_kakao_button_text),
                    new AppActionBuilder()
                            .addActionInfo(AppActionInfoBuilder
                                    .createAndroidActionInfoBuilder()
                                    .setExecuteParam("execparamkey1=1111")
                                    .setMarketParam("referrer=kakaotalklink")
                                    .build())
                            .addActionInfo(AppActionInfoBuilder
                                    .createiOSActionInfoBuilder(AppActionBuilder.DEVICE_TYPE.PHONE)
                                    .setExecuteParam("execparamkey1=1111")
                                    .build())
                            .build());

            kakaoLink.sendMessage(kakaoTalkLinkMessageBuilder, context);
        } catch (KakaoParameterException e) {
            showAlert(e.getMessage());
        } catch (Exception e) {
            Log.e("ShareUtility", e.getMessage(), e);
        }
    }
}
