/*
 * Supplies the three data pages of a ViewPager, creating a new fragment each time the pager asks
 * for a position.
 */
package com.sylalix.leftover;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * HomeFragment's data cards: Data1, Data2, Data3.
 * getItemPosition returns POSITION_NONE, so notifyDataSetChanged() rebuilds every page.
 */
public class DataViewPagerAdapter extends FragmentStatePagerAdapter {

    public DataViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // getCount limits positions to 0, 1 and 2, so the default branch serves position 2.
        switch (position) {
            case 0:
                return new Data1Fragment();
            case 1:
                return new Data2Fragment();
            default:
                return new Data3Fragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
