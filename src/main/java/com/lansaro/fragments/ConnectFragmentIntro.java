/*
 * Reuses its parent's intro page and overrides only textId for the connect line; newInstance
 * ignores the page number.
 */
package com.lansaro.fragments;

import android.support.v4.app.Fragment;

import com.lansaro.R;

/**
 * Intro page on testimonials and appointments.
 */
public class ConnectFragmentIntro extends MainScreenVideoGifIntro {

    public static Fragment newInstance(int page) {
        return new ConnectFragmentIntro();
    }

    @Override
    int textId() {
        return R.string.intro_connect;
    }
}
