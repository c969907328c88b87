/*
 * Shows status images full-screen in a swipeable pager, with one FullImageFragment per position.
 * onCreate reads a start position ("item_id") and a list type ("fragment_type") from the launching
 * intent. The adapter then sizes itself from the shared WhatsAppStatus lists: the statuses list
 * for "type_status", and the saved list for any other type. The public static sInstance gives
 * other code the running activity, so it can call notifyChange when a backing list changes. The
 * class also carries a fragment-swap helper and an interstitial loader that shows its ad as soon
 * as it loads.
 */
package com.bellador.whatsappstatus.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bellador.whatsappstatus.R;
import com.bellador.whatsappstatus.app.WhatsAppStatus;
import com.bellador.whatsappstatus.fragments.FullImageFragment;

public class FullImageActivity extends AppCompatActivity {

    private ViewPager mViewPager;

    private FullImagePagerAdapter mPagerAdapter;

    /**
     * Starts at -1, but onCreate overwrites it whenever an intent exists; getIntExtra falls back
     * to 0, so a missing "item_id" opens the first page.
     */
    private int mItemId = -1;
    /**
     * Assigned in onCreate and not cleared in this class, so it refers to the most recently
     * created instance.
     */
    public static FullImageActivity sInstance;
    /**
     * Empty until onCreate reads "fragment_type"; any value other than "type_status" (compared
     * ignoring case) makes getCount use the saved list.
     */
    private String mFragmentType = "";
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        sInstance = this;
        mViewPager = findViewById(R.id.viewPagerActivityFullImage);
        // The adapter is attached before the intent is read, so the notifyDataSetChanged at the
        // end of onCreate makes the pager count its pages again against the type from the intent.
        mPagerAdapter = new FullImagePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        Intent intent = getIntent();
        if (intent != null) {
            mItemId = intent.getIntExtra("item_id", 0);
            mFragmentType = intent.getStringExtra("fragment_type");
        }
        // Jumps to the tapped item; for example, item_id 3 opens the fourth page.
        mViewPager.setCurrentItem(mItemId);
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Makes the pager call getCount again and rebuild its pages; it assumes onCreate has already
     * created mPagerAdapter.
     */
    public void notifyChange() {
        mPagerAdapter.notifyDataSetChanged();
    }

    /**
     * Puts mFragment into fragmentHolder and records the swap on the back stack under name. When
     * clearBackStack is true, all earlier entries are popped first. A null fragment does nothing.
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
        super.onBackPressed();
    }

    private class FullImagePagerAdapter extends FragmentStatePagerAdapter {


        public FullImagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are built on demand from the position alone, so each FullImageFragment has to
            // find its item from the index and the list type.
            return FullImageFragment.newInstance(position, mFragmentType, "");
        }

        @Override
        public int getCount() {
            // Counted from WhatsAppStatus on every call rather than cached, so notifyChange is
            // enough to pick up a list that grew or shrank.
            return mFragmentType.equalsIgnoreCase("type_status") ? WhatsAppStatus.getInstance().getStatusesList().size() : WhatsAppStatus.getInstance().getSavedStatusesList().size();
        }

    }

    /**
     * Creates a new InterstitialAd on each call, and onAdLoaded shows it the moment loading
     * finishes rather than at a chosen point.
     */
    private void loadInterstitialAd() {
        Log.e("admob", "ad load request");
        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_id));

        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Only logs the four listed error codes; any other code falls through silently,
                // and no retry is made.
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
}
