/*
 * Feeds a pager with gallery fragments and their tab titles, held in two parallel lists that
 * addFragment always extends together, so one index selects a matching fragment and title.
 */
package net.drabeno.chat.gallery.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import net.drabeno.chat.gallery.GalleryFragment;

public class GalleryTabAdapter extends FragmentStatePagerAdapter {

    private final List<GalleryFragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    public GalleryTabAdapter(FragmentManager fragmentManager, int behavior) {
        super(fragmentManager, behavior);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    /**
     * getCount reads the list size, so pages added after the pager has this adapter need a
     * notifyDataSetChanged call before they show.
     */
    public void addFragment(GalleryFragment galleryFragment, String title) {
        mFragmentList.add(galleryFragment);
        mFragmentTitleList.add(title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentTitleList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }
}
