/*
 * Hosts the group list and the history chart as two tabs of a ViewPager linked to a TabLayout. The
 * selected tab is kept in a static field, so a rebuilt view reopens on the same tab. Each page
 * change is posted to the default EventBus as an IMonitorTabEvent, and a search click goes to the
 * child fragment on screen.
 */
package com.zalnetia.iot.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.zalnetia.iot.R;
import com.zalnetia.iot.TabPagerAdapter;
import com.zalnetia.iot.base.BaseFragment;
import com.zalnetia.iot.databinding.FragmentImonitorBinding;
import com.zalnetia.iot.eventbus.IMonitorTabEvent;

import org.greenrobot.eventbus.EventBus;

public class IMonitorFragment extends BaseFragment {

    private FragmentImonitorBinding binding;
    /**
     * Index order matches the tab titles and the pager positions, which clickSearch relies on.
     */
    private BaseFragment[] fragments;

    /**
     * Static, so it outlives this fragment instance and is shared by all instances in the process.
     */
    public static int selectedTab;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentImonitorBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String[] tabTitle = {getString(R.string.CS_Header_GroupList), getString(R.string.CS_Header_HistoryTrend)};
        fragments = new BaseFragment[]{new IMGroupListFragment(), new IMHistoryChartFragment()};
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager(), tabTitle, fragments);
        // The limit equals the page count, so neither child page is torn down while the other is
        // shown.
        binding.viewPager.setOffscreenPageLimit(fragments.length);
        binding.viewPager.setAdapter(tabPagerAdapter);
        binding.tabLayout.setupWithViewPager(binding.viewPager);
        // Applied before the listener is added, so restoring the tab posts no IMonitorTabEvent.
        binding.viewPager.setCurrentItem(selectedTab);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectedTab = position;
                EventBus.getDefault().post(new IMonitorTabEvent(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void clickSearch() {
        int currentItem = binding.viewPager.getCurrentItem();
        // Uses the pager position directly as an index into fragments.
        fragments[currentItem].clickSearch();
    }
}
