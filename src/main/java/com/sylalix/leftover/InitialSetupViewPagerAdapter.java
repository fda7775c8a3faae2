package com.sylalix.leftover;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * The five first-run pages: currency, categories, tags, goals, due day. The goal page reads the
 * category list when it is built, and the pager builds one page ahead, so it sits two pages after
 * the category page. InitialSetupActivity treats index 4 as the last page.
 */
public class InitialSetupViewPagerAdapter extends FragmentStatePagerAdapter {

    public InitialSetupViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new CurrencySetupFragment();
            case 1:
                return new CategorySetupFragment();
            case 2:
                return new TagSetupFragment();
            case 3:
                return new GoalSetupFragment();
            default:
                return new DueDaySetupFragment();
        }
    }

    @Override
    public int getCount() {
        return 5;
    }
}
