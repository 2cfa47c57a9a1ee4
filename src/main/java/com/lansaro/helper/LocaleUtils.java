package com.lansaro.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Switches the app's strings between English ("en") and Farsi ("fa").
 */
public class LocaleUtils {

    private static final String[] LANGUAGES = {"en", "fa"};

    /**
     * Applies the language to this context and to the application context, so later strings of
     * both, toasts included, come in it.
     */
    public static void initialize(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        update(context.getResources(), locale);
        update(context.getApplicationContext().getResources(), locale);
    }

    /**
     * index 0 is English, 1 is Farsi.
     */
    public static void setLocale(Context context, int index) {
        initialize(context, LANGUAGES[index]);
    }

    private static void update(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
