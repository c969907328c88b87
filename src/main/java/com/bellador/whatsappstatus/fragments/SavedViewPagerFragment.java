package com.bellador.whatsappstatus.fragments;

import android.support.v4.app.Fragment;

/**
 * The Saved tab: the same pictures and videos pages as StatusViewPagerFragment, for "type_saved".
 */
public class SavedViewPagerFragment extends StatusViewPagerFragment {

    public static Fragment newInstance(String type, String arg2) {
        return withArguments(new SavedViewPagerFragment(), type, arg2);
    }
}
