package com.lansaro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansaro.R;

/**
 * First intro page: a picture and a line on the home screen. The other picture pages differ only
 * in their line. The page number that the adapter passes is not needed.
 */
public class MainScreenVideoGifIntro extends Fragment {

    public static Fragment newInstance(int page) {
        return new MainScreenVideoGifIntro();
    }

    int textId() {
        return R.string.intro_home;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_page, container, false);
        ((TextView) view.findViewById(R.id.txtIntro)).setText(textId());
        return view;
    }
}
