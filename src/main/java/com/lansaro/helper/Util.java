package com.lansaro.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Payment settings and date text for the profile screens.
 */
public class Util {

    // Stripe publishable key of the app's account.
    public static String stripe = "pk_test_YOUR_STRIPE_PUBLISHABLE_KEY";

    private static Util instance;

    public static Util getInstance() {
        if (instance == null) {
            instance = new Util();
        }
        return instance;
    }

    /**
     * Turns the "yyyy-M-d" text that the date pickers build into the "yyyy MMMM dd" form that the
     * screens show; text of another form comes back as it is.
     */
    public String stringToDate(String date) {
        try {
            return new SimpleDateFormat("yyyy MMMM dd").format(new SimpleDateFormat("yyyy-M-d").parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
