package com.bellador.whatsappstatus.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.util.Log;

/**
 * Dialogs shown over an activity. The Context must be an activity's.
 */
public class DialogUtils {

    private Context mContext;

    public DialogUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Shows title and message with a Close button. Showing is logged under logTag.
     */
    public void showMoreInfoDialog(String title, String message, String logTag, boolean isCancelable) {
        Log.d(logTag, "showing dialog: " + title);
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(isCancelable)
                .setPositiveButton("Close", null)
                .show();
    }
}
