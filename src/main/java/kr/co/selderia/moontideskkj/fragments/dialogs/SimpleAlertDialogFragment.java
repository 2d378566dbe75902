package kr.co.selderia.moontideskkj.fragments.dialogs;

import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Plain message dialog with a title, a message and an OK button. The caller sets the public
 * fields before showing it (see AppUtility.showMessage).
 */
public class SimpleAlertDialogFragment extends DialogFragment {

    public String title;
    public String message;

    public SimpleAlertDialogFragment() {
    }

    @Override
    public AlertDialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the fields are empty again, so they come back from the saved state.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("arg_title");
            message = savedInstanceState.getString("arg_message");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("arg_title", title);
        outState.putString("arg_message", message);
    }
}
