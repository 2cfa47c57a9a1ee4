/*
 * Reuses its parent's intro page and overrides only textId for the media line; newInstance ignores
 * its argument.
 */
package com.lansaro.fragments;

import android.support.v4.app.Fragment;

import com.lansaro.R;

/**
 * Intro page on media.
 */
public class MediaFragmentIntro extends MainScreenVideoGifIntro {

    public static Fragment newInstance(int page) {
        return new MediaFragmentIntro();
    }

    @Override
    int textId() {
        return R.string.intro_media;
    }
}
