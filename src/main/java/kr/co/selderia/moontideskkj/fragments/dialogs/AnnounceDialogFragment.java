/*
 * Shows an announcement dialog built from public fields the caller sets before showing it. The
 * dialog uses a custom layout with a message view and an opt-out checkbox. onCreateDialog reads
 * those fields, or the values restored from saved state, and wires the checkbox to nerverMind. It
 * then adds buttons according to isCampaign and isUpdate. Button listeners come from the setters
 * and are handed to the builder when the dialog is built, so they must be set before the dialog is
 * created.
 */
package kr.co.selderia.moontideskkj.fragments.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import kr.co.selderia.moontideskkj.R;
import kr.co.selderia.moontideskkj.util.AppUtility;

public class AnnounceDialogFragment extends DialogFragment {

    /**
     * Handler for the neutral button, which is added only when isUpdate is true.
     */
    private DialogInterface.OnClickListener gotoMarketClickListener;
    /**
     * Handler for the positive button, which is added only when isCampaign is true.
     */
    private DialogInterface.OnClickListener gotoOtherAppMarketClickListener;
    /**
     * Handler for the negative close button, which is added in every case.
     */
    private DialogInterface.OnClickListener closeClickListener;

    public String title;
    public int icon;
    public String message;
    public boolean isCampaign;
    /**
     * Mirrors the checkbox state; it starts false and is not part of the saved state.
     */
    public boolean nerverMind = false;
    public boolean isUpdate;
    public String campaignText;
    public String campaignUrl;

    public DialogInterface.OnClickListener getCloseClickListener() {
        return closeClickListener;
    }

    public DialogInterface.OnClickListener getGotoMarketClickListener() {
        return gotoMarketClickListener;
    }

    public DialogInterface.OnClickListener getGotoOtherAppMarketClickListener() {
        return gotoOtherAppMarketClickListener;
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        // On recreation the saved Bundle overrides whatever the fields held; a key that was never
        // stored, such as a null title, reads back as null.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("arg_title");
            icon = savedInstanceState.getInt("arg_icon");
            message = savedInstanceState.getString("arg_message");
            isUpdate = savedInstanceState.getBoolean("arg_is_update");
            isCampaign = savedInstanceState.getBoolean("arg_campaign");
            campaignText = savedInstanceState.getString("arg_campaign_text");
            campaignUrl = savedInstanceState.getString("arg_campaign_url");
        }

        View alertLayout = View.inflate(getActivity(), R.layout.alert_checkbox, null);
        CheckBox nerverMindCheckBox = alertLayout.findViewById(R.id.no_alert_checkbox);
        nerverMindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                nerverMind = isChecked;
            }
        });

        nerverMindCheckBox.setText(R.string.no_alert_from_now);
        TextView messageView = (TextView) alertLayout.findViewById(R.id.announce_message);
        // The null check lets a layout without announce_message still show the checkbox.
        if (messageView != null) {
            messageView.setText(message);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setView(alertLayout);
        builder.setIcon(icon);
        if (isCampaign) {
            // Both campaign strings pass through AppUtility.fixNull before the equals call below.
            campaignText = AppUtility.fixNull(campaignText);
            campaignUrl = AppUtility.fixNull(campaignUrl);
            // An empty campaign text falls back to the go_to_other_market string, so "" gives the
            // default label while any other text is used as is.
            String campaignBtnText = (campaignText.equals("")) ?
                    getActivity().getResources().getString(R.string.go_to_other_market) : campaignText;
            builder.setPositiveButton(campaignBtnText, gotoOtherAppMarketClickListener);
        }
        builder.setNegativeButton(R.string.close, closeClickListener);
        // The neutral button only appears for update announcements and uses the market listener.
        if (isUpdate) builder.setNeutralButton(R.string.go_to_market, gotoMarketClickListener);

        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // title and message are stored only when non-null; every other value is always written,
        // under the same keys onCreateDialog reads.
        if (title != null) outState.putString("arg_title", title);
        outState.putInt("arg_icon", icon);
        if (message != null) outState.putString("arg_message", message);
        outState.putBoolean("arg_is_update", isUpdate);
        outState.putBoolean("arg_campaign", isCampaign);
        outState.putString("arg_campaign_text", campaignText);
        outState.putString("arg_campaign_url", campaignUrl);
    }

    public void setCloseClickListener(DialogInterface.OnClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
    }

    public void setGotoMarketClickListener(DialogInterface.OnClickListener gotoMarketClickListener) {
        this.gotoMarketClickListener = gotoMarketClickListener;
    }

    public void setGotoOtherAppMarketClickListener(DialogInterface.OnClickListener gotoOtherAppMarketClickListener) {
        this.gotoOtherAppMarketClickListener = gotoOtherAppMarketClickListener;
    }
}
