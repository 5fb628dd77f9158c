/*
 * FragmentPagerAdapter over two parallel lists supplied by the caller: position i returns
 * fragments[i] as the page and titles[i] as its tab title. The page count comes from titles, so
 * both lists need the same length.
 */
package cn.garmevio.photo.ui.discover.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private List<String> titles;

    public TabFragmentAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        // If titles is longer than fragments, getItem throws for the extra positions.
        return titles.size();
    }
}
