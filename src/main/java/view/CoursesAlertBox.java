package view;

import android.content.Context;

import listener.CourseAlertListener;

/**
 * The app's courses; the listener gets the one that the user picks.
 */
public class CoursesAlertBox extends CountriesAlertBox {

    private static final String[] COURSES = {"WOW", "AWOW", "HIM", "AHIM", "L&A", "HJ"};

    public CoursesAlertBox(Context context, CourseAlertListener listener) {
        super(context, COURSES, listener);
    }
}
