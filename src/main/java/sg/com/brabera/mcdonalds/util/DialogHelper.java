/*
 * One shared instance makes loading dialogs from the app's default title and message strings;
 * callers show them and later pass them back to dismissDialog.
 */
package sg.com.brabera.mcdonalds.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import sg.com.brabera.mcdonalds.R;

/**
 * Makes and dismisses the progress dialogs shown while the app waits for its server.
 */
public class DialogHelper {

    private static final DialogHelper instance = new DialogHelper();

    public static DialogHelper getInstance() {
        return instance;
    }

    /** The screen's loading dialog, not yet shown. */
    public ProgressDialog getDialog(Activity activity) {
        // Indeterminate and not cancelable, so the back key and outside taps leave it up until it
        // is dismissed.
        return createProgressDialog(activity, activity.getString(R.string.progress_load_default_title),
                activity.getString(R.string.progress_load_default_message), true, false);
    }

    public void dismissDialog(ProgressDialog dialog) {
        // Dismissing only when showing lets callers call this twice or on a dialog never shown; a
        // null dialog throws.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static ProgressDialog createProgressDialog(Context context, String title, String message, boolean indeterminate, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
