/*
 * Supplies one PageFragment per entry in pageIds, built from that id and its position; only the
 * current fragment reaches the resumed state.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evroren.celcoin.Fragments.PageFragment;

public class PageIdFragmentAdapter extends FragmentStatePagerAdapter {

    private int[] pageIds;
    
    public PageIdFragmentAdapter(FragmentManager fm, int[] pageIds) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pageIds = pageIds;
    }

    @Override
    public int getCount() {
        return pageIds.length;
    }

    @Override
    public Fragment getItem(int postion) {
        return PageFragment.newInstance(pageIds[postion], postion);
    }
}
