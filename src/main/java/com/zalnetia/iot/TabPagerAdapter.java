package com.zalnetia.iot;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * Titles and fragments are parallel arrays, index i describing one page; titles must be at least
 * as long as fragments. getItem returns the same instances. After a recreation the manager hands
 * back the restored fragment of a page instead, and that fragment takes the page's place in the
 * callers' array, so they reach the fragments that are shown.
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

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
