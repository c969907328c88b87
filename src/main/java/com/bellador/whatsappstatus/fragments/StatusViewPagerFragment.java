/*
 * Hosts two tabbed pages, pictures first and videos second, and hands both pages this fragment's
 * type.
 */
package com.bellador.whatsappstatus.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellador.whatsappstatus.R;

/**
 * Tabs over two pages of one type: the pictures (StatusFragment) and the videos
 * (StatusVideoFragment). "type_status" reads the status folder, any other type the saved folder.
 */
public class StatusViewPagerFragment extends Fragment {
    public static final String ARGS_TYPE = "args_type";
    public static final String ARGS_ARG2 = "args_arg2";
    public static final String TAG = StatusViewPagerFragment.class.getSimpleName();
    private String mFragmentType = "";
    private String mArg2 = "";
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    public static Fragment newInstance(String type, String arg2) {
        return withArguments(new StatusViewPagerFragment(), type, arg2);
    }

    /**
     * Shared by newInstance here and in subclasses, so each subclass is created with the same two
     * argument keys.
     */
    protected static Fragment withArguments(Fragment fragment, String type, String arg2) {
        Bundle bundle = new Bundle();
        bundle.putString(ARGS_TYPE, type);
        bundle.putString(ARGS_ARG2, arg2);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_view_pager, container, false);
        // Must run before init, because the pager's pages are built from mFragmentType.
        getAllArguments();
        init(rootView);
        return rootView;
    }

    public void getAllArguments() {
        if (getArguments() != null) {
            mFragmentType = getArguments().getString(ARGS_TYPE);
            mArg2 = getArguments().getString(ARGS_ARG2);
        }
    }

    private void init(View rootView) {
        mTabLayout = rootView.findViewById(R.id.tabLayoutViewPagerFragment);
        mViewPager = rootView.findViewById(R.id.viewPagerViewPagerFragment);
        // The pages are children of this fragment, so they go when a tab switch replaces it.
        mViewPager.setAdapter(new StatusPagerAdapter(getChildFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * FragmentPagerAdapter calls getItem only for a page it has not yet created, so each tab's
     * fragment is made once per child fragment manager.
     */
    private class StatusPagerAdapter extends FragmentPagerAdapter {

        public StatusPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the pictures page and any other position the videos page; the second
            // argument is always "".
            return position == 0 ? StatusFragment.newInstance(mFragmentType, "") : StatusVideoFragment.newInstance(mFragmentType, "");
        }

        @Override
        public int getCount() {
            // Exactly two tabs, matching the two titles below.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "Pictures" : "Videos";
        }
    }
}
