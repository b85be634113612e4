/*
 * Builds an indeterminate, cancelable progress dialog and returns it unshown, so the caller shows
 * and dismisses it.
 */
package ru.selreren.livetv_beta1.customcomponents;

import android.app.ProgressDialog;
import android.content.Context;

public class AppHelper {
    public static ProgressDialog loadDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        return dialog;
    }
}
