/*
 * Builds the settings screen from the preferences XML and attaches click handlers that open
 * account, background, license, favorites-map and terms screens, start share, email or blog
 * actions, or manage saved favorites. The profile, logout and service-out items are enabled only
 * while the TideSession is valid. A local broadcast receiver is registered in onCreateView and
 * removed in onDestroyView. Whenever a profile-result or logout-result broadcast arrives, the
 * receiver recomputes that enabled state. A logout click shows a waiting dialog and asks the
 * session to log out. The dialog is cancelled when the logout-result broadcast comes back.
 */
package kr.co.selderia.moontideskkj.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import kr.co.selderia.moontideskkj.FavoriteSelectionMapActivity;
import kr.co.selderia.moontideskkj.LicenseActivity;
import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.account.AccountProfileActivity;
import kr.co.selderia.moontideskkj.account.AccountServiceOutActivity;
import kr.co.selderia.moontideskkj.account.AccountTermsOfServiceActivity;
import kr.co.selderia.moontideskkj.account.BackgroundSettingActivity;
import kr.co.selderia.moontideskkj.account.TideSession;
import kr.co.selderia.moontideskkj.fragments.dialogs.FavoriteLocationListDialogFragment;
import kr.co.selderia.moontideskkj.kakao.widget.WaitingDialog;
import kr.co.selderia.moontideskkj.util.AppUtility;
import kr.co.selderia.moontideskkj.util.PrefUtility;
import kr.co.selderia.moontideskkj.util.ShareUtility;

import org.json.JSONArray;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Listens for both auth result actions and reacts to nothing else. The extras it reads do not
     * affect the outcome, because every matching broadcast ends in refreshMembershipMenu.
     */
    private BroadcastReceiver authReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent becomes the empty action, which matches neither branch. A null action
            // also fails both equals checks, so either case returns without touching the menu.
            String action = (intent == null) ? "" : intent.getAction();
            AppUtility.debug("Settings", "onReceive action : " + action);
            if ("kr.co.selderia.moontideskkj.auth.profile.result".equals(action)) {
                intent.getBooleanExtra("kr.co.selderia.moontideskkj.auth.param.result", false);
            } else if ("kr.co.selderia.moontideskkj.auth.logout.result".equals(action)) {
                intent.getBooleanExtra("kr.co.selderia.moontideskkj.auth.param.result", false);
                // Closes the waiting dialog opened by the logout click handler in onCreate.
                WaitingDialog.cancelWaitingDialog();
            } else {
                return;
            }
            // This line is reached only for the two recognised actions, because the final else
            // returns early.
            refreshMembershipMenu();
        }
    };

    /**
     * Looks the three preferences up by key on every call, so those keys must exist in
     * R.xml.preferences. The terms-of-service item is deliberately absent here, so it stays
     * enabled whether or not the user is logged in.
     */
    private void refreshMembershipMenu() {
        TideSession session = TideSession.getSession();
        Preference optionLogout = findPreference("membership_logout");
        Preference optionProfile = findPreference("membership_profile");
        Preference optionServiceOut = findPreference("membership_serviceout");

        boolean isLogin = session.isValid();

        optionProfile.setEnabled(isLogin);
        optionLogout.setEnabled(isLogin);
        optionServiceOut.setEnabled(isLogin);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any findPreference call below, because those lookups search the
        // hierarchy this line inflates.
        addPreferencesFromResource(R.xml.preferences);

        findPreference("preference_key_favorite_location_delete_all").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // Asks for confirmation first. Only the yes branch changes data; the no branch is
                // an empty listener that just lets the dialog close.
                AppUtility.showMessageYesNo((AppCompatActivity)getActivity(), "", getResources().getString(R.string.yes_no_delete_all_favorites),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stores an empty JSONArray under the favorites key rather than
                                // removing the key. Readers therefore see an empty list, not a
                                // missing value.
                                PrefUtility.put(getActivity().getResources().getString(R.string.preference_key_favorite_location), new JSONArray());
                                Toast.makeText(getActivity(),
                                        getActivity().getResources().getString(R.string.message_all_favorites_deleted), Toast.LENGTH_SHORT).show();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                // Returning false from a preference click listener reports the click as not
                // consumed. The framework's default handling for the preference then still runs.
                return false;
            }
        });

        findPreference("preference_key_favorite_location_opener").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Creates the dialog by class name, then assigns its title field directly before
                // show. The title must therefore be set in this order, before the dialog is
                // displayed under the tag favorites.
                FavoriteLocationListDialogFragment fragment = (FavoriteLocationListDialogFragment) Fragment.instantiate
                        (getActivity(), FavoriteLocationListDialogFragment.class.getName());

                fragment.title = getActivity().getResources().getString(R.string.preference_favorite_location_list_dialog_title);
                fragment.show(((AppCompatActivity)getActivity()).getSupportFragmentManager(), "favorites");
                return false;
            }
        });

        Preference optionLogout = findPreference("membership_logout");
        Preference optionProfile = findPreference("membership_profile");
        Preference optionServiceOut = findPreference("membership_serviceout");
        Preference terms_of_service = findPreference("membership_terms_of_service");
        findPreference("pref_location_background").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), BackgroundSettingActivity.class);
                startActivity(intent);
                return false;
            }
        });

        optionProfile.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), AccountProfileActivity.class);
                startActivity(intent);
                return false;
            }
        });
        optionLogout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The dialog is created non-cancelable here and is dismissed only by the
                // logout-result branch of authReceiver.
                WaitingDialog.showWaitingDialog(getActivity(), false);
                TideSession.getSession().logout();
                return false;
            }
        });
        optionServiceOut.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), AccountServiceOutActivity.class);
                startActivity(intent);
                return false;
            }
        });
        terms_of_service.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), AccountTermsOfServiceActivity.class);
                startActivity(intent);
                return false;
            }
        });

        // Sets the initial enabled state, since no auth broadcast may arrive while this screen is
        // open.
        refreshMembershipMenu();

        findPreference("share_katalk").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ShareUtility share = new ShareUtility(getActivity());
                share.sendDynamicLink();
                return false;
            }
        });

        findPreference("contact_us").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ShareUtility share = new ShareUtility(getActivity());
                share.openEmailSend();
                return false;
            }
        });
        // This is the only preference lookup guarded against null, so the XML may omit the license
        // entry without breaking onCreate.
        Preference opensource_lic = findPreference("opensource_lic");
        if ( opensource_lic != null ) {
            opensource_lic.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), LicenseActivity.class);
                    startActivity(intent);
                    return false;
                }
            });
        }
        findPreference("blog").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ShareUtility share = new ShareUtility(getActivity());
                share.openBlogSend();
                return false;
            }
        });

        findPreference("favorite_location_map").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), FavoriteSelectionMapActivity.class);
                startActivity(intent);
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Both actions are routed to the same receiver instance. It is registered with the view
        // rather than the fragment, which pairs it with onDestroyView.
        LocalBroadcastManager remote = LocalBroadcastManager.getInstance(getActivity());
        remote.registerReceiver(authReceiver, new IntentFilter("kr.co.selderia.moontideskkj.auth.profile.result"));
        remote.registerReceiver(authReceiver, new IntentFilter("kr.co.selderia.moontideskkj.auth.logout.result"));

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        try {
            // LocalBroadcastManager removes a receiver from every filter it was registered with.
            // This single call therefore undoes both registrations made in onCreateView.
            LocalBroadcastManager remote = LocalBroadcastManager.getInstance(getActivity());
            remote.unregisterReceiver(authReceiver);
        }  catch (IllegalArgumentException e)  {
        }
        // The catch above swallows any IllegalArgumentException from unregistering, so this super
        // call always runs.
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
