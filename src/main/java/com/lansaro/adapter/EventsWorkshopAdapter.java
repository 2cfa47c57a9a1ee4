/*
 * Shows a list of Parse event or workshop objects in a RecyclerView and narrows it by a text
 * query. addAll loads one set of items into two lists, and filter rebuilds the shown list from the
 * full one; getItemViewType, onBindViewHolder and getItem then read the shown list by position.
 * The stored query and the workshop flag set by these calls decide whether position 0 is drawn as
 * a banner header. Each bind reads the language preference again, which picks English or FA fields
 * both for that row and for later filtering. Row clicks go to the listener passed to
 * setOnItemClickListener.
 */
package com.lansaro.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansaro.R;
import com.lansaro.helper.LocaleUtils;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter over Parse objects. allItems holds the full set last passed to addAll, and arrayList
 * holds the rows currently shown, so filter() can narrow the rows and later restore them.
 */
public class EventsWorkshopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder inflates event_list for code
     * 0 and header_layout for code 2.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private final int TYPE_HEADER = 2;
    Context context;
    private boolean loading = true;
    private ArrayList<ParseObject> arrayList = new ArrayList<ParseObject>();
    private ArrayList<ParseObject> allItems = new ArrayList<ParseObject>();
    private OnItemClickListener onItemClickListener;
    private SharedPreferences prefs;
    /**
     * Set by addAll; only a workshop list can turn its first row into a header.
     */
    private boolean isWorkshop;

    /**
     * Picks English fields when true and FA fields when false. It starts true and is overwritten
     * from the "english" preference on each bind, so filter() searches English fields until at
     * least one row has been bound.
     */
    Boolean languageBoolean = true;

    /**
     * The context is kept for reading preferences, setting the locale and making Picasso image
     * requests while binding.
     */
    public EventsWorkshopAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given items, in order, into two separate lists, so later narrowing of the shown
     * rows leaves the full set intact. The stored query is not reset here, so the header rule in
     * getItemViewType still sees the last query.
     */
    public void addAll(List<ParseObject> items, boolean isWorkshop) {
        this.isWorkshop = isWorkshop;
        arrayList.clear();
        allItems.clear();

        for (ParseObject item : items) {
            arrayList.add(item);
            allItems.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Last query, lower-cased. An empty string means unfiltered, and only then can position 0
     * become the banner header.
     */
    private String filter = "";

    /**
     * Matches the lower-cased query as a substring of the name, location or course name. It uses
     * the English fields or the FA fields, depending on languageBoolean, which is refreshed from
     * preferences on each bind. Matches keep their order from allItems.
     */
    public void filter(String text) {
        // text must not be null, because it is lower-cased before its length is checked. The
        // lower-cased form is stored even for an empty query, so getItemViewType sees "" again
        // once the query is cleared.
        filter = text.toLowerCase(Locale.getDefault());

        if (text.length() != 0) {
            arrayList.clear();
            // Example: the query "Hall" becomes "hall". An item named "Art Week" at "Main Hall"
            // matches on its location and is added. The contains checks keep an item from being
            // added a second time when two of its fields match.
            for (ParseObject item : allItems) {
                if (languageBoolean) {
                    if (item.has("name") && item.getString("name").toLowerCase(Locale.getDefault())
                            .contains(filter) && !arrayList.contains(item)) {
                        arrayList.add(item);
                    }
                    if (item.has("location") && item.getString("location").toLowerCase(Locale.getDefault())
                            .contains(filter) && !arrayList.contains(item)) {
                        arrayList.add(item);
                    }
                    if (item.has("courseName") && item.getString("courseName").toLowerCase(Locale.getDefault())
                            .contains(filter) && !arrayList.contains(item)) {
                        arrayList.add(item);
                    }
                } else {
                    if (item.has("nameFA") && item.getString("nameFA").toLowerCase(Locale.getDefault())
                            .contains(filter) && !arrayList.contains(item)) {
                        arrayList.add(item);
                    }
                    if (item.has("locationFA") && item.getString("locationFA").toLowerCase(Locale.getDefault())
                            .contains(filter) && !arrayList.contains(item)) {
                        arrayList.add(item);
                    }
                    if (item.has("courseNameFA") && item.getString("courseNameFA").toLowerCase(Locale.getDefault())
                            .contains(filter) && !arrayList.contains(item)) {
                        arrayList.add(item);
                    }
                }
            }
        } else {
            // An empty query brings back every item of the full set, in its original order.
            arrayList.clear();
            arrayList.addAll(allItems);
        }
        // Both branches end in one full refresh, and positions read through getItem afterwards
        // refer to the new shown list.
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        int viewType = VIEW_TYPE_ITEM;

        if (isPositionFooter(position)) {
            viewType = VIEW_TYPE_LOADING;
        } else if (filter.equals("") && position == 0 && isWorkshop) {
            // An unfiltered workshop list shows its first entry as a header when it is marked as a banner
            ParseObject parseObject = arrayList.get(0);
            // A missing isBanner field counts as not a banner, so that row stays a normal item.
            if (parseObject.has("isBanner") && parseObject.getBoolean("isBanner"))
                viewType = TYPE_HEADER;
        }
        return viewType;
    }


    /**
     * True only for the position equal to the number of shown rows, one past the last index.
     */
    private boolean isPositionFooter(int position) {
        return position == arrayList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder receives the listener that is set at this moment, so a later
        // setOnItemClickListener does not reach holders that already exist.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_HEADER) {
            View headerLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_layout, parent, false);
            viewHolder = new HeaderViewHolder(headerLayout, onItemClickListener);
        } else if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list, parent, false);
            viewHolder = new MemberViewHolder(view, onItemClickListener);
        }

        return viewHolder;
    }

    /**
     * URL of the most recent image request, shared by all binds and overwritten by each one.
     */
    String imageUrl = "";

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Read from the shown list before the holder type is checked, so position must be a valid
        // index of the filtered rows.
        ParseObject parseObject = arrayList.get(position);
        if (holder instanceof MemberViewHolder) {
            int size = arrayList.size();
            try {
                if (size > 0) {
                    ((MemberViewHolder) holder).txtTitle.setText("" + parseObject.getString("name"));
                    ((MemberViewHolder) holder).txtSubTitle.setText("" + parseObject.getString("eventDate"));
                    ((MemberViewHolder) holder).txtCountry.setText("" + parseObject.getString("location"));

                    // The "english" preference defaults to true. Reading it here also updates
                    // languageBoolean, which filter() uses.
                    prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    languageBoolean = prefs.getBoolean("english", true);
                    if (languageBoolean) {
                        LocaleUtils.initialize(context, "en");
                        Log.e("LocaleUtils.ENGLISH", "true");

                    } else {
                        // In FA mode the English texts set just above are overwritten with the
                        // nameFA, eventDateFA and locationFA fields.
                        LocaleUtils.initialize(context, "fa");
                        Log.e("LocaleUtils.FARSI", "true");

                        ((MemberViewHolder) holder).txtTitle.setText("" + parseObject.getString("nameFA"));
                        ((MemberViewHolder) holder).txtSubTitle.setText("" + parseObject.getString("eventDateFA"));
                        ((MemberViewHolder) holder).txtCountry.setText("" + parseObject.getString("locationFA"));
                    }


                    // Rows without an "image" field load no picture. Holders are recycled, so their
                    // image view is cleared and any load still pending for it is cancelled.
                    if (parseObject.has("image")) {
                        // Picasso loads the file's URL. fit() sizes the image to the view, and the
                        // transformation rounds its corners to 20dp with a 1dp white border.
                        ParseFile file = parseObject.getParseFile("image");
                        imageUrl = file.getUrl();

                        Transformation transformation = new RoundedTransformationBuilder()
                                .borderColor(Color.WHITE)
                                .borderWidthDp(1)
                                .cornerRadiusDp(20)
                                .oval(false)
                                .build();
                        Picasso.with(context).load(imageUrl)
                                .fit()
                                .transform(transformation)
                                .into(((MemberViewHolder) holder).imgIcon);
                    } else {
                        Picasso.with(context).cancelRequest(((MemberViewHolder) holder).imgIcon);
                        ((MemberViewHolder) holder).imgIcon.setImageDrawable(null);
                    }
                }
            } catch (Exception e) {
                // An exception in an item bind is only logged, and the row keeps whatever was set
                // before the throw.
                Log.e("Exception >>> ", e.toString());
            }
        } else if (holder instanceof HeaderViewHolder) {
            // Any exception while binding is logged, and the row stays as far as binding got.
            try {
                ((HeaderViewHolder) holder).txtTitle.setText("" + parseObject.getString("name"));
                ((HeaderViewHolder) holder).txtSubTitle.setText("" + parseObject.getString("eventDate"));
                ((HeaderViewHolder) holder).txtCountry.setText("" + parseObject.getString("location"));

                // The header reads the same preference, so a header bind also updates the language
                // that filter() uses.
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
                languageBoolean = prefs.getBoolean("english", true);
                if (languageBoolean) {
                    LocaleUtils.initialize(context, "en");
                    Log.e("LocaleUtils.ENGLISH", "true");

                } else {
                    LocaleUtils.initialize(context, "fa");
                    Log.e("LocaleUtils.FARSI", "true");

                    ((HeaderViewHolder) holder).txtTitle.setText("" + parseObject.getString("nameFA"));
                    ((HeaderViewHolder) holder).txtSubTitle.setText("" + parseObject.getString("eventDateFA"));
                    ((HeaderViewHolder) holder).txtCountry.setText("" + parseObject.getString("locationFA"));
                }

                // The header image gets 20dp rounded corners with a white border colour, but no
                // border width is set for it.
                if (parseObject.has("image")) {
                    ParseFile file = parseObject.getParseFile("image");
                    imageUrl = file.getUrl();

                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(Color.WHITE)
                            .cornerRadiusDp(20)
                            .oval(false)
                            .build();
                    Picasso.with(context).load(imageUrl)
                            .fit()
                            .transform(transformation)
                            .into(((HeaderViewHolder) holder).imgIcon);
                }
            } catch (Exception e) {
                Log.e("Exception >>> ", e.toString());
            }
        }

    }

    @Override
    public int getItemCount() {

        // arrayList is created with the adapter and is never reassigned, so this count is the
        // number of shown rows.
        return arrayList == null ? 0 : arrayList.size();
    }

    /**
     * The row at this position of the list as it is shown, filtered or not.
     */
    public ParseObject getItem(int position) {
        return arrayList.get(position);
    }

    /**
     * Only passes through to the base class.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Only passes through to the base class.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Returns no Filter object; narrowing is done directly through filter(String).
     */
    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * Set this before rows are created, because each holder copies the listener when it is built.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Receives the clicked row view and its adapter position, which indexes the same shown list
     * that getItem reads.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }


    /**
     * Holds the views of an event_list row, looked up by id.
     */
    static class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtTitle;
        TextView txtSubTitle;
        TextView txtCountry;
        ImageView imgIcon;
        OnItemClickListener onItemClickListener;

        public MemberViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtSubTitle = (TextView) itemView.findViewById(R.id.txtSubTitle);
            txtCountry = (TextView) itemView.findViewById(R.id.txtCountry);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            itemView.setOnClickListener(this);
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition refers to the shown list, so after filtering it indexes arrayList
            // and not allItems. A listener must be set before a row is clicked.
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Looks up the same view ids as MemberViewHolder, and the bind code expects header_layout to
     * provide them as well.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txtTitle;
        public TextView txtSubTitle;
        public TextView txtCountry;
        ImageView imgIcon;
        OnItemClickListener onItemClickListener;

        public HeaderViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtSubTitle = (TextView) itemView.findViewById(R.id.txtSubTitle);
            txtCountry = (TextView) itemView.findViewById(R.id.txtCountry);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            itemView.setOnClickListener(this);
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {
            // Same click path as item rows, so a header click reports position 0.
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }

    }
}
