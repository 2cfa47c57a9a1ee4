/*
 * The app's Application: it records itself in a static field at creation and initialises Parse
 * with the application id, client key and server URL from AppConfig. Parse calls elsewhere in the
 * app rely on this having run at process start. The public fields let code reach the MainScreen,
 * SettingsFragment, QuestionsViewPager and MediaFragment instances stored there.
 */
package com.lansaro.framework;

import android.app.Application;

import com.lansaro.Activities.MainScreen;
import com.lansaro.Activities.QuestionsViewPager;
import com.lansaro.fragments.AppConfig;
import com.lansaro.fragments.MediaFragment;
import com.lansaro.fragments.SettingsFragment;
import com.parse.Parse;

/**
 * The app's Application: connects Parse and holds the screens that other screens call back.
 */
public class MyApplication extends Application {

    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static MyApplication instance;

    /**
     * These stay null until other code assigns them; nothing in this class does.
     */
    public MainScreen mainScreen;
    public SettingsFragment settingsFragment;
    public QuestionsViewPager questionsViewPager;
    public MediaFragment mediaFragment;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(AppConfig.applicationID)
                .clientKey(AppConfig.clientKey)
                .server(AppConfig.serverURL)
                .build());
    }
}
