/*
 * Reuses its parent's intro page and overrides only textId for the events line; newInstance
 * ignores its argument.
 */
package com.lansaro.fragments;

import android.support.v4.app.Fragment;

import com.lansaro.R;

/**
 * Intro page on events.
 */
public class EventsFragmentIntro extends MainScreenVideoGifIntro {

    public static Fragment newInstance(int page) {
        return new EventsFragmentIntro();
    }

    @Override
    int textId() {
        return R.string.intro_events;
    }
}
