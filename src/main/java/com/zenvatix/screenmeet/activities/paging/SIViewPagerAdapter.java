/*
 * Provides the five fragments of a paging view and keeps a list of the live fragment for each page
 * so callers can reach it by position. The first instantiateItem call fills the list with empty
 * placeholders. After that, every instantiateItem records whatever fragment the base adapter
 * returns, whether reused or newly built by getItem. getItem writes into the same list, so it
 * depends on instantiateItem having filled it first.
 */
package com.zenvatix.screenmeet.activities.paging;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zenvatix.screenmeet.activities.fragments.SIAccountFragment;
import com.zenvatix.screenmeet.activities.fragments.SIEmptyFragment;
import com.zenvatix.screenmeet.activities.fragments.SIProjectionFragment;
import com.zenvatix.screenmeet.activities.fragments.SISettingsFragment;

import java.util.ArrayList;
import java.util.List;

public class SIViewPagerAdapter extends FragmentPagerAdapter {


    /**
     * Stays null until the first instantiateItem call. From then on it holds exactly getCount()
     * entries, one per page, so set(position, ...) never changes its size.
     */
    private List<Fragment> mFragmentList = null;


    public SIViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.

        Fragment fragment = null;

        // Position 0 is projection, 1 and 2 are empty pages, 3 is settings and 4 is account. Any
        // other position returns null and leaves the list untouched.
        switch (position) {
            case 0:
                fragment = new SIProjectionFragment();
                mFragmentList.set(position, fragment);
                break;
            case 1:
                fragment = new SIEmptyFragment();
                mFragmentList.set(position, fragment);
                break;
            case 2:
                fragment = new SIEmptyFragment();
                mFragmentList.set(position, fragment);
                break;
            case 3:
                fragment = new SISettingsFragment();
                mFragmentList.set(position, fragment);
                break;
            case 4:
                fragment = new SIAccountFragment();
                mFragmentList.set(position, fragment);
                break;
        }

        return fragment;
    }
    @Override
    public int getCount() {
        return 5;
    }


    /**
     * Returns null before any page has been instantiated, or when index is 5 or more. A page that
     * has not been created yet yields its placeholder rather than null.
     */
    public Fragment getFragment(int index) {

        if (mFragmentList != null && mFragmentList.size() > index) {
            return mFragmentList.get(index);
        }

        return null;

    }

    @Override
    public CharSequence getPageTitle(int position) {


        return "";
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        if (mFragmentList == null) {
            populateFragments();
        }

        // The base adapter reuses a fragment the FragmentManager already holds for this position
        // and calls getItem only when there is none. Recording the returned instance here makes
        // the list point at the attached fragment in both cases.
        Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
        mFragmentList.set(position, createdFragment);

        return  createdFragment;
    }


    // Fills every page slot with a placeholder so set() can be used by position
    private void populateFragments() {
        mFragmentList = new ArrayList<>(getCount());

        for (int i = 0; i < getCount(); i++) {
            mFragmentList.add(new SIEmptyFragment());
        }
    }
}
