package kr.co.selderia.moontideskkj.kakao.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * One app-wide indeterminate progress dialog. Both methods may be called from any thread: the work
 * is posted to the main looper, so calls take effect in the order they were made. Showing it again
 * replaces the dialog that is up.
 */
public class WaitingDialog {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Only touched on the main thread.
     */
    private static Dialog waitingDialog;

    /**
     * context must be able to host a dialog, such as an Activity. Nothing is shown for an activity
     * that is finishing or gone.
     */
    public static void showWaitingDialog(final Context context, final boolean cancelable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissWaitingDialog();

                if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
                    return;
                }

                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminate(true);

                Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(progressBar);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCancelable(cancelable);
                dialog.show();
                waitingDialog = dialog;
            }
        });
    }

    public static void cancelWaitingDialog() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dismissWaitingDialog();
            }
        });
    }

    private static void dismissWaitingDialog() {
        if (waitingDialog == null) {
            return;
        }

        try {
            if (waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // The window already went away with its activity.
        }
        waitingDialog = null;
    }
}
