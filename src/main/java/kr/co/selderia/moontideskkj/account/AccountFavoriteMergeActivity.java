package kr.co.selderia.moontideskkj.account;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shown when the server already holds a favorites list. Merge combines it with the local list,
 * while close keeps the local list and asks the server to sync it.
 */
public class AccountFavoriteMergeActivity extends AppCompatActivity {

    public static final String TAG = "AccountFavoriteMergeActivity";

    // 병합 안내를 띄우기 위한 파라미터, 서버에 등록된 리스트
    public static final String PARAM_FAVORITE =
            "kr.co.selderia.moontideskkj.AccountFavoriteMergeActivity.PARAM_FAVORITE";

    // 병합 버튼
    private Button mergeButton;

    // 닫기(취소) 버튼
    private Button closeButton;

    // 서버에 등록된 자주 가는 조석예보국(보조) 리스트
    private JSONArray favorites = null;

    private void bindButtons() {
        // 로컬에 있는 선호 조석예보국과 서버에 있는 자주가는 조석예보국을 병합
        mergeButton = findViewById(R.id.buttonMerge);
        mergeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mergeFavorites();
                finish();
            }
        });

        // 로컬에 있던 선호 조석예보국에 대한 서버 동기화를 요청
        closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing skips the merge, so the server side gets the local list as it is.
                TideSession.getSession().requestUpdateFavorites();
                finish();
            }
        });
    }

    /**
     * Appends each server name_en that is not already in the local list. A local entry may be a
     * plain name or a JSON object string; an object is compared by its name_en. New entries are
     * stored as JSON object strings with their notification flag. A server entry that fails to
     * parse is logged and skipped, and the rest go on.
     */
    private void mergeFavorites() {
        // 기존 로컬의 선호 조석예보국
        Resources resources = getResources();
        JSONArray local_favorites = PrefUtility.getJSONArray(resources.getString(R.string.preference_key_favorite_location), null);
        if (local_favorites == null) {
            local_favorites = new JSONArray();
        }

        // 기존 로컬의 선호 조석예보국과 서버로부터 받은 자주 가는 조석예보국과 병합
        // 동기화 후 사용자가 볼 수 있도록 선호 조석예보국에 저장
        // 만약, 서버로부터 받은 것이 없다면 이 결과를 서버에 등록
        if (favorites == null) {
            favorites = new JSONArray();
        }
        for (int i = 0; i < favorites.length(); i++) {
            try {
                JSONObject favorite = favorites.getJSONObject(i);
                String name = favorite.getString("name_en");
                boolean enabled = (!favorite.isNull("notification_enabled")) ? favorite.getBoolean("notification_enabled") : false;

                boolean duplicate = false;
                for (int k = 0; k < local_favorites.length(); k++) {
                    String local_name = local_favorites.getString(k);
                    try {
                        JSONObject local_favorite = new JSONObject(local_name);
                        String favorite_name = local_favorite.getString("name_en");
                        // If notification_enabled is missing, getBoolean throws, so the entry is
                        // compared as the raw string instead of by name_en.
                        local_favorite.getBoolean("notification_enabled");
                        local_name = favorite_name;
                    } catch (Exception e) {

                    }
                    if (name.equals(local_name)) {
                        duplicate = true;
                        break;
                    }
                }
                if (duplicate == false) {
                    JSONObject favorite_value = new JSONObject();
                    favorite_value.put("name_en", name);
                    favorite_value.put("notification_enabled", enabled);
                    local_favorites.put(favorite_value.toString());
                }

            } catch (Exception e) {
                AppUtility.warn(TAG, e.getMessage());
            }
        }

        // When the server list is empty nothing was merged and local storage stays as it was.
        if (favorites.length() == 0) {
            // 서버에서 받은 자주 가는 조석예보국이 없으면
            // 서버로 동기화 요청
            TideSession.getSession().requestUpdateFavorites();

        } else {
            // 서버에 이미 등록된 자주 가는 조석예보국이 있으면
            // 병합한 리스트를 기기에 선호 조석예보국으로 등록 후, 사용자가 리스트를 확인할 수 있도록
            PrefUtility.put(resources.getString(R.string.preference_key_favorite_location), local_favorites);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 서버에 등록된 자주 가는 조석예보국(보조) 리스트
        try {
            String strFavorites = getIntent().getStringExtra(PARAM_FAVORITE);
            // If the extra is absent or not a JSON array, the exception is logged and favorites
            // stays null, which mergeFavorites treats as an empty list.
            favorites = new JSONArray(strFavorites);
            AppUtility.debug(TAG, "mFavorites : " + favorites);
        } catch (Exception e) {
            AppUtility.warn(TAG, e.getMessage(), e);
        }

        setContentView(R.layout.activity_account_favorite_merge);
        bindButtons();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
    }
}
