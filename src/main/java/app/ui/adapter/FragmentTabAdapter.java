/*
 * Pager adapter over a given list of fragments and a parallel array of tab titles. The page count
 * follows the fragment list, and a position past the end of the titles array falls back to the
 * superclass title, so the array may be shorter than the list.
 */
package app.ui.adapter;

import androidx.fragment.app.FragmentPagerAdapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public final class FragmentTabAdapter extends FragmentPagerAdapter {
    public final String[] titles;
    public final List<Fragment> fragments;

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.titles.length > position ? this.titles[position] : super.getPageTitle(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    public FragmentTabAdapter(FragmentManager frgMgr, List<Fragment>
            fragments, String[] titles) {
        super(frgMgr);
        this.titles = titles;
        this.fragments = fragments;
    }
}
