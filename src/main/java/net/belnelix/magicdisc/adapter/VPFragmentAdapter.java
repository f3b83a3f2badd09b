/*
 * Serves a ViewPager's pages from a fixed Fragment array: getItem indexes it by position and
 * getCount returns its length, so the array's order is the page order.
 */
package net.belnelix.magicdisc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * ViewPager 的页面就是给定的 Fragment 数组
 */
public class VPFragmentAdapter extends FragmentPagerAdapter {

    private final Fragment[] fragments;

    public VPFragmentAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
