// Stand-in for the ad SDK, which is not served: no ad service is contacted and no ad is shown.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
