/*
 * Home screen with four buttons that each open a section: events, media, testimonials or saved
 * items. Each click builds a fresh fragment through its newInstance and hands it, with a localized
 * title, to application.mainScreen.beginTransection, so the section runs its own setup and data
 * loading again each time it opens. Before the buttons are wired, the stored "english" preference
 * picks the "en" or "fa" locale for LocaleUtils.
 */
package com.lansaro.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.lansaro.R;
import com.lansaro.framework.MyApplication;
import com.lansaro.helper.LocaleUtils;

public class MainScreenFrament extends Fragment {
    static int index;
    /**
     * Taken from MyApplication when the fragment is constructed; its mainScreen field must be set
     * before any button is tapped.
     */
    MyApplication application = MyApplication.getInstance();
    Button btnMedia;
    Button btnEvents;
    Button btnLibrary;
    Button btnTestimonials;
    private SharedPreferences prefs;
    Boolean languageBoolean = true;

    public static Fragment newInstance() {
        return new MainScreenFrament();
    }

    /**
     * Hides the soft keyboard for the window that owns the token, with no hide flags.
     */
    public static void closeKeyboard(Context c, IBinder windowToken) {
        InputMethodManager mgr = (InputMethodManager) c
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(windowToken, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_screen_four_buttons, container,
                false);
        btnEvents = (Button) view.findViewById(R.id.btnEvents);
        btnMedia = (Button) view.findViewById(R.id.btnMedia);
        btnLibrary = (Button) view.findViewById(R.id.btnLibrary);
        btnTestimonials = (Button) view.findViewById(R.id.btnTestimonials);

        prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // A missing key counts as English, so "fa" is used only when the flag was stored as false.
        languageBoolean = prefs.getBoolean("english", true);

        if (languageBoolean) {
            LocaleUtils.initialize(getActivity(), "en");
            Log.e("LocaleUtils.ENGLISH", "true");
        } else {
            LocaleUtils.initialize(getActivity(), "fa");
            Log.e("LocaleUtils.FARSI", "true");
        }
        btnEvents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title comes from getString at click time, in whatever locale the resources
                // then use.
                application.mainScreen.beginTransection(EventFrament.newInstance(), getString(R.string.events));
            }
        });
        btnMedia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.mainScreen.beginTransection(MediaFragment.newInstance(), getString(R.string.media));
            }
        });
        btnTestimonials.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.mainScreen.beginTransection(Testimonials.newInstance(), getString(R.string.testimonials));
            }
        });
        btnLibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The library button's section is titled with the saved-items string.
                application.mainScreen.beginTransection(LibraryFrament.newInstance(), getString(R.string.saved_items));
            }
        });
        return view;
    }

}
