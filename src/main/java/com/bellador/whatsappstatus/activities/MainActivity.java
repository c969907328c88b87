/*
 * Hosts the status and saved lists as fragments under a bottom navigation bar and starts
 * background work. onCreate initialises the mobile ads SDK, shows the status pager, schedules
 * NotificationService on a repeating alarm and requests an interstitial. Each tab tap requests a
 * new interstitial, which shows once it loads. The tap then either clears the back stack and swaps
 * in the matching pager, or opens the more-info dialog. replaceFragment adds one back-stack entry
 * per swap. onBackPressed finishes the activity instead of popping the last remaining entry.
 */
package com.bellador.whatsappstatus.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.bellador.whatsappstatus.R;
import com.bellador.whatsappstatus.fragments.SavedViewPagerFragment;
import com.bellador.whatsappstatus.fragments.StatusViewPagerFragment;
import com.bellador.whatsappstatus.services.NotificationService;
import com.bellador.whatsappstatus.utils.DialogUtils;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate, so it refers to the most recently created MainActivity.
     */
    public static MainActivity sInstance;

    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sInstance = this;
        // The SDK is initialised before loadInterstitialAd, at the end of onCreate, builds its
        // first request.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // clearBackStack is false because the stack starts empty; this replace creates the single
        // entry that onBackPressed treats as the bottom.
        replaceFragment(StatusViewPagerFragment.newInstance("type_status", ""), StatusViewPagerFragment.TAG, FragmentTransaction.TRANSIT_NONE, false);
        startServiceWithAlarmManager(getApplicationContext());
        loadInterstitialAd();
    }

    /**
     * Returning true marks the tapped item as selected; an unknown id returns false and leaves the
     * selection unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navStatus:
                    loadInterstitialAd();
                    // Popping the whole stack before the replace leaves exactly one entry, so
                    // pressing back from either pager tab finishes the activity.
                    replaceFragment(StatusViewPagerFragment.newInstance("type_status", ""), StatusViewPagerFragment.TAG, FragmentTransaction.TRANSIT_NONE, true);
                    return true;
                case R.id.navSaved:
                    loadInterstitialAd();
                    // The saved pager is added under StatusViewPagerFragment.TAG, so both tabs use
                    // the same fragment tag.
                    replaceFragment(SavedViewPagerFragment.newInstance("type_saved", ""), StatusViewPagerFragment.TAG, FragmentTransaction.TRANSIT_NONE, true);
                    return true;
                case R.id.navMore:
                    loadInterstitialAd();
                    // The More tab opens a dialog without touching the fragment holder, but it
                    // still requests an interstitial first.
                    new DialogUtils(MainActivity.this).showMoreInfoDialog("More", "", "MoreInfo", false);
                    return true;
            }
            return false;
        }

    };

    /**
     * Each call drops the previous InterstitialAd reference and starts a new load. Quick tab taps
     * can therefore have several requests in flight, each showing its own ad when it loads.
     */
    private void loadInterstitialAd() {
        Log.e("admob", "ad load request");
        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));

        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);

        // A later tab tap replaces mInterstitialAd before this ad may have loaded.
        final InterstitialAd interstitialAd = mInterstitialAd;
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Logs a reason only for these four codes; other codes are ignored, and the failed
                // ad is not retried.
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        Log.e("admob", "invalid response from the ad server");
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        Log.e("admob", "ad unit ID was incorrect.");
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        Log.e("admob", "unsuccessful due to network connectivity.");
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        Log.e("admob", "no ad was returned due to lack of ad inventory.");
                        break;
                }
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }


    /**
     * Swaps mFragment into fragmentHolder and adds it to the back stack under name. With
     * clearBackStack true, every existing entry is popped first, so the stack ends with this one
     * entry. A null fragment does nothing.
     */
    public void replaceFragment(Fragment mFragment, String name, int animationType, Boolean clearBackStack) {
        if (mFragment != null) {
            if (clearBackStack) {
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            getSupportFragmentManager().beginTransaction()
                    .setTransition(animationType)
                    .replace(R.id.fragmentHolder, mFragment,
                            name).addToBackStack(name).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // With a single entry, the default handling would pop the only fragment and leave
        // fragmentHolder empty, so the activity finishes instead. Deeper stacks pop normally.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request code 11 with RESULT_OK, and only by showing a short toast; every
        // other result goes to super alone.
        if (resultCode == RESULT_OK && requestCode == 11) {
            Toast.makeText(MainActivity.this, "Activity onActivity", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs NotificationService now and then every 60000 ms (one minute). FLAG_CANCEL_CURRENT
     * cancels any earlier PendingIntent with the same SERVICE_ID and intent before building a new
     * one, so each onCreate reschedules the alarm.
     */
    private void startServiceWithAlarmManager(Context context) {
        long mAlarmRepeatTime = 60000;
        Calendar cal = Calendar.getInstance();
        AlarmManager am = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        Intent serviceIntent = new Intent(context, NotificationService.class);
        PendingIntent servicePendingIntent = PendingIntent.getService(context,
                NotificationService.SERVICE_ID,
                serviceIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        // RTC_WAKEUP with the current wall-clock time makes the first run due at once and allows
        // each run to wake the device.
        am.setRepeating(AlarmManager.RTC_WAKEUP,
                cal.getTimeInMillis(), mAlarmRepeatTime,
                servicePendingIntent);
    }

}
