/*
 * Supplies a ViewPager with chat-list fragments and their tab titles. They are kept in two
 * parallel lists that addFragment fills in step, so one position indexes the same page in both,
 * and the pager reads the count, items and titles from them.
 */
package net.drabeno.chat.chatlist.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import net.drabeno.chat.chatlist.ChatListFragment;

public class ChatListAdapter extends FragmentStatePagerAdapter {

    private final List<ChatListFragment> mFragmentList = new ArrayList<>();
    private final List<String> mFragmentTitleList = new ArrayList<>();

    public ChatListAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    /**
     * Pages appear in the order of the calls, so position 0 is the first fragment added; a
     * position past the end throws from the list lookup.
     */
    public void addFragment(ChatListFragment fragment, String title) {
        mFragmentList.add(fragment);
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
