/*
 * Process-wide singleton holding four in-memory Status lists: statuses, saved statuses, and a
 * video list of each. Screens share items by index through it; FullImageFragment looks up its item
 * by adapter position in the statuses or saved list. Getters return the live list object, and
 * setters swap in the caller's list itself.
 */
package com.bellador.whatsappstatus.app;

import com.bellador.whatsappstatus.models.Status;

import java.util.ArrayList;

public class WhatsAppStatus {

    private ArrayList<Status> mStatusesList = new ArrayList<>();
    private ArrayList<Status> mSavedStatusesList = new ArrayList<>();
    private ArrayList<Status> mStatusesVideosList = new ArrayList<>();
    private ArrayList<Status> mSavedStatusesVideosList = new ArrayList<>();
    /**
     * Created lazily by getInstance, with no locking.
     */
    private static WhatsAppStatus sInstance;

    private WhatsAppStatus() {

    }

    public static WhatsAppStatus getInstance() {
        if (sInstance == null) {
            sInstance = new WhatsAppStatus();
        }
        return sInstance;
    }

    public ArrayList<Status> getSavedStatusesVideosList() {
        return mSavedStatusesVideosList;
    }

    /**
     * Keeps the caller's reference, so that caller's later changes to the list appear here too.
     */
    public void setSavedStatusesVideosList(ArrayList<Status> savedStatusesVideosList) {
        mSavedStatusesVideosList = savedStatusesVideosList;
    }

    public ArrayList<Status> getStatusesVideosList() {
        return mStatusesVideosList;
    }

    public void setStatusesVideosList(ArrayList<Status> statusesVideosList) {
        mStatusesVideosList = statusesVideosList;
    }

    public ArrayList<Status> getStatusesList() {
        return mStatusesList;
    }

    public void setStatusesList(ArrayList<Status> statusesList) {
        mStatusesList = statusesList;
    }

    public ArrayList<Status> getSavedStatusesList() {
        return mSavedStatusesList;
    }

    public void setSavedStatusesList(ArrayList<Status> savedStatusesList) {
        mSavedStatusesList = savedStatusesList;
    }
}
