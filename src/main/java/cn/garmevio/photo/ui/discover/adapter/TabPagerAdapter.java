/*
 * Pages a fixed list of fragments, titling each page from a parallel titles array.
 */
package cn.garmevio.photo.ui.discover.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 按标题切换 Fragment 的适配器
 */
public class TabPagerAdapter extends FragmentPagerAdapter {

    private final String[] titles;

    private List<Fragment> fragments;

    public TabPagerAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public int getCount() {
        // The page count comes from titles, so fragments needs at least as many entries as titles;
        // getItem indexes it by the same position.
        return titles.length;
    }
}
