/*
 * Shows Parse records as RecyclerView rows, with an optional banner row at the top, and narrows
 * them by a search string. addAll fills both the shown list and a full copy and records whether
 * the data is a workshop list. filter rebuilds the shown list from the copy, getItemViewType picks
 * the banner or the normal layout, and onBindViewHolder fills a holder from the record at that
 * position. The search text, the workshop flag and the english preference are shared state that
 * change what each row shows. Each holder keeps the click listener it was given when created, so a
 * listener set later reaches only holders created after it.
 */
package com.lansaro.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Both holder kinds are handled through the base RecyclerView.ViewHolder type, so onBindViewHolder
 * tells them apart with instanceof.
 */
public class MediaContentAdapter_New extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable{


    /**
     * Used during binding to read preferences, load images with Picasso and look up string
     * resources.
     */
    Context context;
    private final int VIEW_TYPE_ITEM = 0;

    private final int VIEW_TYPE_LOADING = 1;
    private final int TYPE_HEADER = 2;

    private boolean loading = true;
    private SharedPreferences prefs;
    /**
     * Copy of the english preference, refreshed on every bind; true keeps the English texts, false
     * switches to the FA fields where a record has them.
     */
    Boolean languageBoolean = true;
    /**
     * Lower-cased last search text; while it is empty, position 0 may show as a banner.
     */
    private String filter = "";
    /**
     * Replaced on each bind by the current user's purchasedItemsObjectIds list.
     */
    List<String> list = new ArrayList<>();
    /**
     * Holds the URL of the last image handed to Picasso; each bind overwrites it.
     */
    String imageUrl = "";
    /**
     * Set by addAll; the banner row is only considered for workshop lists.
     */
    private boolean isWorkshop;

    /**
     * Holder for the banner row at position 0; unlike MemberViewHolder it has no subtitle view.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView txtTitle,txtPrice,txtCountry,txtLanguage;
        ImageView imgIcon;
        OnItemClickListener onItemClickListener;

        public HeaderViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtLanguage = (TextView) itemView.findViewById(R.id.txtLanguage);
            txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
            txtCountry = (TextView) itemView.findViewById(R.id.txtCountry);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            itemView.setOnClickListener(this);
            this.onItemClickListener = onItemClickListener;

        }
        @Override
        public void onClick(View v) {
            // getAdapterPosition reports the row's current index in the shown, possibly filtered,
            // list, which can differ from the position it was bound at; RecyclerView gives
            // NO_POSITION (-1) while an update is still pending.
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * Holder for ordinary rows inflated from media_list.
     */
    static class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtTitle, txtSubTitle, txtCountry, txtLanguage, txtPrice;
        ImageView imgIcon;
        OnItemClickListener onItemClickListener;

        public MemberViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtLanguage = (TextView) itemView.findViewById(R.id.txtLanguage);
            txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
            txtSubTitle = (TextView) itemView.findViewById(R.id.txtSubTitle);
            txtCountry = (TextView) itemView.findViewById(R.id.txtCountry);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            itemView.setOnClickListener(this);
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    private OnItemClickListener onItemClickListener;

    /**
     * Receives the clicked row view and its index in the shown list, not in the unfiltered
     * allItems.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * arrayList is what is displayed. allItems is the full, unfiltered copy that filter() searches.
     */
    private ArrayList<ParseObject> arrayList = new ArrayList<>();
    private ArrayList<ParseObject> allItems = new ArrayList<>();


    public MediaContentAdapter_New(Context context) {
        this.context = context;
    }

    /**
     * Both lists get the same record objects but are separate lists, so filter can clear arrayList
     * without losing records. The flag is set before notifyDataSetChanged so the redraw asks
     * getItemViewType with the new value.
     */
    public void addAll(List<ParseObject> items,boolean isWorkshop) {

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
     * Matching is a case-insensitive substring search on name, then on location when the record
     * has one. Example: the query "Ber" becomes "ber" and keeps a record named "Berlin Workshop"
     * as well as one whose location is "Berlin". An empty query restores every record in its
     * original order.
     */
    public void filter(String text) {
        filter = text.toLowerCase(Locale.getDefault());
        if(text.length()!=0) {
            arrayList.clear();
            for (ParseObject item : allItems) {
                if (item.getString("name")
                        .toLowerCase(Locale.getDefault()).contains(filter)) {
                    // The contains checks keep a record that matches on both name and location
                    // from being added twice.
                    if (!arrayList.contains(item))
                        arrayList.add(item);
                }
                if (item.has("location") && item.getString("location")
                        .toLowerCase(Locale.getDefault()).contains(filter)) {
                    if (!arrayList.contains(item))
                        arrayList.add(item);
                }
            }
        } else {
            arrayList.clear();
            arrayList.addAll(allItems);
        }
        notifyDataSetChanged();
    }


    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public int getItemViewType(int position) {

        // The footer test comes first, so a position equal to the list size never reaches
        // arrayList.get below.
        if(isPositionFooter(position))
            return VIEW_TYPE_LOADING;

        // A banner appears only with no active search, at position 0, in a workshop list, and when
        // the first record has isBanner set to true. Example: after searching "a", position 0 is a
        // normal row even if it holds the banner record; a record without an isBanner key is also
        // a normal row.
        if ( filter.equals("") && position == 0 && isWorkshop ){

            // Reading index 0 is in range here: position 0 passed the footer test, so the list has
            // at least one record.
            ParseObject parseObject = arrayList.get(0);

            if(parseObject.has("isBanner")){

                if(parseObject.getBoolean("isBanner"))
                    return TYPE_HEADER;
            }
        }

        return VIEW_TYPE_ITEM;
    }

    /* Used to determine if the view at the given position is the loading view*/
    private boolean isPositionFooter(int position) {
        return position == arrayList.size();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder = null;

        // The banner uses header_layout_media and normal rows use media_list; each holder receives
        // the listener current at creation.
        if (viewType == TYPE_HEADER) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_layout_media, parent, false);
            holder = new HeaderViewHolder(layoutView,onItemClickListener);
        }

        else if (viewType == VIEW_TYPE_ITEM) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_list, parent, false);
            holder = new MemberViewHolder(view,onItemClickListener);
        }

    return holder;
}
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The record is read before the holder type check so both branches bind the same record;
        // position indexes the shown list.
        final ParseObject parseObject = arrayList.get(position);
        // Preferences are read on every bind, so a language change shows on the next bind without
        // rebuilding the adapter; a missing english key counts as English.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        languageBoolean = prefs.getBoolean("english", true);

        if (holder instanceof MemberViewHolder) {
            if (arrayList.size() > 0) {

                // An exception here is logged and ends the bind, leaving the fields set so far and
                // skipping the language step below.
                try {
                    ((MemberViewHolder)holder).txtTitle.setText("" + parseObject.getString("name"));

                    // Each field is cleared when its key is missing, so a recycled view does not
                    // keep the previous record's text.
                    if(parseObject.has("language")){

                        ((MemberViewHolder)holder).txtLanguage.setText("" + parseObject.getString("language"));
                    } else {
                        ((MemberViewHolder)holder).txtLanguage.setText("");
                    }

                    // Without an image, any pending Picasso load into this view is cancelled and
                    // the drawable cleared, so a late load from a recycled row cannot show the
                    // wrong picture.
                    if (parseObject.has("image")) {

                        imageUrl = parseObject.getParseFile("image").getUrl();
                        Picasso.with(context).load(imageUrl).into(((MemberViewHolder) holder).imgIcon);
                    } else {
                        Picasso.with(context).cancelRequest(((MemberViewHolder) holder).imgIcon);
                        ((MemberViewHolder) holder).imgIcon.setImageDrawable(null);
                    }

                    // The price uses Java's double formatting: 9.5 shows as "$ 9.5" and 10 as "$
                    // 10.0".
                    if(parseObject.has("price"))
                        ((MemberViewHolder) holder).txtPrice.setText("$ " + parseObject.getDouble("price"));
                    else
                        ((MemberViewHolder) holder).txtPrice.setText("");

                    // If the record's objectId matches, ignoring case, any ID in the current
                    // user's purchasedItemsObjectIds list, the price text is replaced by the
                    // purchased string and its background removed.
                    if (ParseUser.getCurrentUser().has("purchasedItemsObjectIds")) {

                        list = ParseUser.getCurrentUser().getList("purchasedItemsObjectIds");

                        try {
                            for (String pObject : list) {
                                if (parseObject.getObjectId().equalsIgnoreCase(pObject)) {

                                    ((MemberViewHolder) holder).txtPrice.setText(context.getResources().getString(R.string.purchased));
                                    ((MemberViewHolder) holder).txtPrice.setBackgroundResource(0);
                                }
                            }
                        } catch (Exception e) {

                            Log.e("Exception >>> ", e.getMessage());
                        }
                    }


                    // English texts are bound first so they remain as the fallback; in Farsi mode
                    // nameFA and languageFA replace them only when the record has those keys.
                    // LocaleUtils is initialised with "en" or "fa" on every bind.
                    if (languageBoolean) {
                        LocaleUtils.initialize(context, "en");
                        Log.e("LocaleUtils.ENGLISH", "true");
                    } else {
                        LocaleUtils.initialize(context, "fa");
                        Log.e("LocaleUtils.FARSI", "true");

                        if(parseObject.has("languageFA")){

                            ((MemberViewHolder)holder).txtLanguage.setText("" + parseObject.getString("languageFA"));
                        }

                        if(parseObject.has("nameFA")){

                            ((MemberViewHolder)holder).txtTitle.setText("" + parseObject.getString("nameFA"));
                        }

                    }

                } catch (Exception e) {
                    Log.e("Exception >>> ", e.toString());
                }
            }

        }

        else if(holder instanceof HeaderViewHolder){

            try {

                ((HeaderViewHolder)holder).txtTitle.setText("" + parseObject.getString("name"));

                if(parseObject.has("language")){

                    ((HeaderViewHolder)holder).txtLanguage.setText("" + parseObject.getString("language"));
                }

                if (parseObject.has("image")) {

                    imageUrl = parseObject.getParseFile("image").getUrl();
                    Picasso.with(context).load(imageUrl).into(((HeaderViewHolder) holder).imgIcon);
                }

                if(parseObject.has("price"))
                    ((HeaderViewHolder) holder).txtPrice.setText("$ " + parseObject.getDouble("price"));

                if (ParseUser.getCurrentUser().has("purchasedItemsObjectIds")) {

                    list = ParseUser.getCurrentUser().getList("purchasedItemsObjectIds");

                    try {
                        for (String pObject : list) {
                            if (parseObject.getObjectId().equalsIgnoreCase(pObject)) {

                                ((HeaderViewHolder) holder).txtPrice.setText(context.getResources().getString(R.string.purchased));
                                ((HeaderViewHolder) holder).txtPrice.setBackgroundResource(0);
                            }
                        }
                    } catch (Exception e) {

                        Log.e("Exception >>> ", e.getMessage());
                    }
                }


                if (languageBoolean) {
                    LocaleUtils.initialize(context, "en");
                    Log.e("LocaleUtils.ENGLISH", "true");
                } else {
                    LocaleUtils.initialize(context, "fa");
                    Log.e("LocaleUtils.FARSI", "true");

                    if(parseObject.has("languageFA")){

                        ((HeaderViewHolder)holder).txtLanguage.setText("" + parseObject.getString("languageFA"));
                    }

                    if(parseObject.has("nameFA")){

                        ((HeaderViewHolder)holder).txtTitle.setText("" + parseObject.getString("nameFA"));
                    }
                }

            } catch (Exception e) {
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the shown list, so it drops while a search is active.
        return arrayList == null ? 0 : arrayList.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
