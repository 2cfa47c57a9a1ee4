/*
 * Feeds the intro ViewPager five fixed intro fragments, building a new one for each position
 * getItem is asked for. Each fragment gets its one-based page number through newInstance.
 */
package com.lansaro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lansaro.com.viewpagerindicator.IconPagerAdapter;
import com.lansaro.fragments.ConnectFragmentIntro;
import com.lansaro.fragments.EventsFragmentIntro;
import com.lansaro.fragments.MainScreenVideoGifIntro;
import com.lansaro.fragments.MediaFragmentIntro;
import com.lansaro.fragments.SignInSignUpIntro;

public class SplashViewPagerAdapter extends FragmentPagerAdapter
        implements IconPagerAdapter {

    /**
     * Five pages, matching switch cases 0 to 4 in getItem.
     */
    private int mCount = 5;

    public SplashViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {

        // A position outside 0 to 4 gets this blank fragment.
        Fragment frag = new Fragment();

        switch (position) {

            case 0:
                // Position 0 shows MainScreenVideoGifIntro with page number 1; each later case
                // adds one to both the position and the page number.
                frag = MainScreenVideoGifIntro.newInstance(1);
                break;
            case 1:
                frag = MediaFragmentIntro.newInstance(2);
                break;
            case 2:
                frag = EventsFragmentIntro.newInstance(3);
                break;
            case 3:
                frag = ConnectFragmentIntro.newInstance(4);
                break;
            case 4:
                frag = SignInSignUpIntro.newInstance(5);
                break;
        }
        return frag;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "hello";
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }
}
