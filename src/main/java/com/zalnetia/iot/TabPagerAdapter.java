package com.zalnetia.iot;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Titles and fragments are parallel arrays, index i describing one page; titles must be at least
 * as long as fragments. getItem returns the same instances.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final String[] fragmentTitles;
    private final Fragment[] fragments;

    public TabPagerAdapter(FragmentManager fm, String[] fragmentTitles, Fragment[] fragments) {
        super(fm);
        this.fragmentTitles = fragmentTitles;
        this.fragments = fragments;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentTitles[position];
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
