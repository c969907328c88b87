/*
 * Completion callback that deletePicture in UtilMethods uses to report success or failure.
 */
package com.bellador.whatsappstatus.interfaces;

public interface DialogCallback {
    void onActionComplete();
    void onActionFailed();
}
