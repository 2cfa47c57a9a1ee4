/*
 * Adapts a list of strings to ListView rows, one TextView each. The row layout is picked from the
 * english preference every time a row is drawn: workshop_list_item when it is true or unset,
 * country_list_item_fa otherwise.
 */
package com.lansaro.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lansaro.R;

import java.util.List;
import java.util.Locale;

public class WorkshopListAdapter extends ArrayAdapter<String> {

    Boolean languageBoolean = true;
    View rowView;
    private final Context context;
    private final List<String> values;
    private SharedPreferences prefs;

    public WorkshopListAdapter(Context context, List<String> values) {

        super(context, R.layout.workshop_list_item, values);
        this.context = context;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Read per row, so a language change applies to rows drawn afterwards.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        languageBoolean = prefs.getBoolean("english", true);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on each call from the layout the preference chose.
        if (languageBoolean)
        {
            rowView = inflater.inflate(R.layout.workshop_list_item, parent, false);

        } else {

            rowView = inflater.inflate(R.layout.country_list_item_fa, parent, false);

        }

        // Both layouts must contain a TextView with this id.
        TextView textView = (TextView) rowView.findViewById(R.id.txtViewCountryName);

        String value = values.get(position);
        textView.setText(value);

        return rowView;
    }


    /**
     * Builds a Locale with no language and the given country code and returns its country name in
     * the default locale, trimmed; for example "DE" gives "Germany" under an English locale.
     */
    private String getCountryName(String countryCode){

        Locale loc = new Locale("", countryCode);
        String countryName = loc.getDisplayCountry();

        return countryName.trim();
    }
}
