/*
 * Builds a list dialog once, at construction; show displays it, and a tap passes the chosen string
 * to the listener. The public constructor fills the list with every ISO country's name in the
 * default locale, sorted. The protected one accepts any string array, so subclasses can show other
 * lists.
 */
package view;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import java.util.Arrays;
import java.util.Locale;

import listener.CourseAlertListener;

/**
 * A list of every country; the listener gets the name that the user picks.
 */
public class CountriesAlertBox {

    private final AlertDialog.Builder builder;

    public CountriesAlertBox(Context context, CourseAlertListener listener) {
        this(context, countryNames(), listener);
    }

    protected CountriesAlertBox(Context context, final String[] names, final CourseAlertListener listener) {
        builder = new AlertDialog.Builder(context).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped row in names, the same array the dialog shows.
                listener.onPickerResult(names[which]);
            }
        });
    }

    public void show() {
        builder.show();
    }

    private static String[] countryNames() {
        String[] codes = Locale.getISOCountries();
        String[] names = new String[codes.length];
        for (int i = 0; i < codes.length; i++) {
            // An empty language with a country code yields the country's name in the default
            // locale; for example, "DE" under English gives "Germany".
            names[i] = new Locale("", codes[i]).getDisplayCountry();
        }
        // Sorted after translation so that the order follows the shown names; Arrays.sort compares
        // characters, not locale collation.
        Arrays.sort(names);
        return names;
    }
}
