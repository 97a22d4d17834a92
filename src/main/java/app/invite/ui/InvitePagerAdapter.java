/*
 * Serves InviteFragment pages by position from a list given at construction. The page count is
 * that list's size, and the list is kept by reference.
 */
package app.invite.ui;

import androidx.fragment.app.FragmentPagerAdapter;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

public class InvitePagerAdapter extends FragmentPagerAdapter {

    public List<InviteFragment> fragments = new ArrayList<>();

    public InvitePagerAdapter(FragmentManager fm, List<InviteFragment> fragments) {
        super(fm);
        // Replaces the default empty list, so a null argument would make getCount throw.
        this.fragments = fragments;
    }

    @Override
    public InviteFragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
