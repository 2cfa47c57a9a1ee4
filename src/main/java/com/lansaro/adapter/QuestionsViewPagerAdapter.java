/*
 * Supplies a ViewPager with a growing list of fragment pages. Page 0 is a RegistrationForm_Profile
 * created in the constructor, and addNextQuestionsScreen appends further pages keyed by a string
 * index, ignoring an index it has already seen. getItem and getCount both read the pages list, so
 * positions follow insertion order, and pages sits one entry ahead of pagesIndexList.
 */
package com.lansaro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lansaro.com.viewpagerindicator.IconPagerAdapter;
import com.lansaro.fragments.RegistrationForm_Profile;

import java.util.ArrayList;
import java.util.List;

public class QuestionsViewPagerAdapter extends FragmentPagerAdapter
        implements IconPagerAdapter {

    private int mCount = 5;
    List<Fragment> pages;
    List<String> pagesIndexList;

    public QuestionsViewPagerAdapter(FragmentManager fm) {
        super(fm);
        initPages();
    }

    private void initPages() {
        pages = new ArrayList<>();
        pagesIndexList = new ArrayList<>();

        pages.add(RegistrationForm_Profile.newInstance());
    }

    /**
     * Example: adding "q1" twice leaves two pages, the profile and the first "q1" fragment; the
     * second call changes nothing and does not notify.
     */
    public void addNextQuestionsScreen(Fragment fragment, String index){

        if(!isAlreadyLoadFramgment(index)) {
            pagesIndexList.add(index);
            pages.add(fragment);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Returns null for an index at or beyond the page count; index 0 is the profile page.
     */
    public Fragment getFragmentByIndex(int index) {
        return pages.size() > index ? pages.get(index) : null;
    }

    @Override
    public Fragment getItem(int position) {

        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "hello";
    }

    @Override
    public int getIconResId(int index) {
        return 0;
    }

    /**
     * Case-sensitive linear scan of the keys added so far.
     */
    public boolean isAlreadyLoadFramgment(String newIndex) {
        boolean isAlreadyExist = false;

        for (String index : pagesIndexList) {
            if (index.equals(newIndex)) {
                isAlreadyExist = true;
                break;
            }
        }

        return isAlreadyExist;
    }
}
