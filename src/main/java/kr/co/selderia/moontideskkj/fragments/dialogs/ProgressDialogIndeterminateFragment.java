/*
 * Shows a non-cancellable indeterminate spinner with the loading message, using the fragment's
 * theme; back presses and outside taps cannot close it, so the code that shows it must also
 * dismiss it.
 */
package kr.co.selderia.moontideskkj.fragments.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import kr.co.selderia.moontideskkj.R;

public class ProgressDialogIndeterminateFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);

        ProgressDialog progressDialog = new ProgressDialog(getActivity(), getTheme());
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(getText(R.string.loading));

        return progressDialog;
    }
}
