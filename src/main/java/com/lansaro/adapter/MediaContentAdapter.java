/*
 * Shows a list of ParseObjects in a RecyclerView as media rows with a title, a language, a rounded
 * thumbnail and a price label. On video lists, the first row can instead be a banner header.
 * addAll loads both lists and the video flag, and filter narrows the shown rows by name.
 * getItemViewType picks header or item for each position, onCreateViewHolder inflates the matching
 * layout, and onBindViewHolder fills it from the object's fields, the "english" shared preference
 * and the current Parse user's purchased ids. Each view holder copies the click listener when it
 * is built, so setOnItemClickListener has to run before the first layout for clicks to reach it.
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
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for a list of ParseObjects: allItems keeps everything from the last addAll, and arrayList
 * holds the rows shown after filtering. getFilter returns null, so filtering goes only through
 * filter(String).
 */
public class MediaContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Row type codes. TYPE_HEADER differs from the other two, so RecyclerView pools header and
     * item holders apart and never rebinds one layout as the other.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private final int TYPE_HEADER = 2;
    private OnItemClickListener onItemClickListener;

    private boolean loading = true;


    Context context;

    /**
     * Replaced on every bind with the current user's purchased id list, so it only holds the last
     * bind's data.
     */
    List<String> list = new ArrayList<>();



    /**
     * Re-read from preferences on each bind; the header branch uses the value read at the top of
     * that same bind.
     */
    Boolean languageBoolean = true;

    private SharedPreferences prefs;
    /**
     * Lower-cased text of the last filter call. Empty means unfiltered, and getItemViewType only
     * allows a banner then.
     */
    private String filter = "";

    /**
     * Overwritten by each bind that has an image; it only keeps the last URL loaded.
     */
    String imageUrl = "";

    private ArrayList<ParseObject> arrayList = new ArrayList<ParseObject>();
    private ArrayList<ParseObject> allItems = new ArrayList<ParseObject>();
    /**
     * Set by addAll; only a list loaded with true can show the banner header.
     */
    private boolean isVideo;

    public MediaContentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces both lists with the items in their given order. The stored filter text is not
     * cleared, so after a non-empty filter the banner stays off until filter("") is called, even
     * though every item is shown again.
     */
    public void addAll(List<ParseObject> items, boolean isVideo) {
        this.isVideo = isVideo;
        arrayList.clear();
        allItems.clear();
        for (ParseObject item : items) {
            arrayList.add(item);
            allItems.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * Keeps items whose "name" contains the text, ignoring case under the default locale. For
     * example, "Ab" becomes "ab" and matches "Lab Video". Empty text restores the full list. The
     * stored filter also turns off the banner header while it is non-empty. Every item in allItems
     * is expected to have a "name" string.
     */
    public void filter(String text) {
        // The lower-cased text is kept in the field before the list changes, because
        // getItemViewType reads it during the redraw requested below.
        filter = text.toLowerCase(Locale.getDefault());
        if (text.length() != 0) {
            arrayList.clear();
            for (ParseObject item : allItems) {
                if (item.getString("name").toLowerCase(Locale.getDefault()).contains(filter)) {
                    // Keeps only the first occurrence of an object listed twice in allItems. The
                    // unfiltered list keeps both.
                    if (!arrayList.contains(item))
                        arrayList.add(item);
                }
            }
        } else {
            // Empty text copies allItems back unchanged, duplicates included.
            arrayList.clear();
            arrayList.addAll(allItems);
        }
        // Every row is rebound, because positions shift arbitrarily after filtering.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A position one past the last row counts as the loading footer.
        if (isPositionFooter(position)) {
            return VIEW_TYPE_LOADING;
        } else if (filter.equals("") && position == 0 && isVideo) {
            // The first video item becomes a banner header when flagged as such
            ParseObject pObject = arrayList.get(0);
            // Both the key and a true value are needed; a first video item with isBanner false
            // stays a normal row.
            if (pObject.has("isBanner") && pObject.getBoolean("isBanner")) {
                return TYPE_HEADER;
            }
        }
        return VIEW_TYPE_ITEM;
    }

    private boolean isPositionFooter(int position) {
        return position == arrayList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Only the header and item types get a holder built here.
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_layout_media, parent, false);
            viewHolder = new HeaderViewHolder(view, onItemClickListener);
        } else if (viewType == VIEW_TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_list, parent, false);
            viewHolder = new MemberViewHolder(view, onItemClickListener);
        }

        return viewHolder;

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Positions index the filtered list, not allItems.
        ParseObject pObject = arrayList.get(position);

        // Read on every bind, so a language switch shows on rows bound after it without reloading
        // the adapter.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        languageBoolean = prefs.getBoolean("english", true);

        if (holder instanceof MemberViewHolder) {
            if (arrayList.size() > 0) {
                // Any failure while binding is logged, and the row keeps whatever it had been set
                // to up to that point.
                try {
                    ((MemberViewHolder) holder).txtTitle.setText("" + pObject.getString("name"));
                    if (pObject.has("language")) {
                        ((MemberViewHolder) holder).txtLanguage.setText("" + pObject.getString("language"));
                    } else {
                        ((MemberViewHolder) holder).txtLanguage.setText("");
                    }
                    // The thumbnail is scaled to the view's size and given 20dp rounded corners
                    // with a white border.
                    if (pObject.has("image")) {
                        imageUrl = pObject.getParseFile("image").getUrl();
                        Transformation transformation = new RoundedTransformationBuilder()
                                .borderColor(Color.WHITE)
                                .cornerRadiusDp(20)
                                .oval(false)
                                .build();

                        Picasso.with(context).load(imageUrl).
                                fit().
                                transform(transformation).into(((MemberViewHolder) holder).imgIcon);
                    } else {
                        // Cancelling the pending load stops a recycled view from later receiving
                        // the image of a row it showed before.
                        Picasso.with(context).cancelRequest(((MemberViewHolder) holder).imgIcon);
                        ((MemberViewHolder) holder).imgIcon.setImageDrawable(null);
                    }
                    // "$ " plus the double prints Java's double text; a price of 4.5 shows "$ 4.5"
                    // and 10 shows "$ 10.0".
                    if (pObject.has("price")) {
                        ((MemberViewHolder) holder).txtPrice.setText("$ " + pObject.getDouble("price"));
                        ((MemberViewHolder) holder).txtPrice.setBackgroundResource(R.drawable.registration_purple_unselected);
                    } else {
                        ((MemberViewHolder) holder).txtPrice.setText("");
                        ((MemberViewHolder) holder).txtPrice.setBackgroundResource(0);
                    }
                    // The free label overrides the price set just above. Its background is set
                    // again because a missing price cleared it.
                    if (pObject.has("isFree") && pObject.getBoolean("isFree")) {
                        ((MemberViewHolder) holder).txtPrice.setText(R.string.free);
                        ((MemberViewHolder) holder).txtPrice.setBackgroundResource(R.drawable.registration_purple_unselected);
                    }

                    // Purchase status wins over price and free. For example, an item with price
                    // 4.5 and isFree true whose id is in the list shows the purchased text with no
                    // background.
                    if (ParseUser.getCurrentUser().has("purchasedItemsObjectIds")) {
                        list = ParseUser.getCurrentUser().getList("purchasedItemsObjectIds");
                        try {
                            // Ids match ignoring case. The loop does not stop at the first match;
                            // further matches just set the same text again.
                            for (String purchasedId : list) {
                                if (pObject.getObjectId().equalsIgnoreCase(purchasedId)) {
                                    ((MemberViewHolder) holder).txtPrice.setText(context.getResources().getString(R.string.purchased));
                                    ((MemberViewHolder) holder).txtPrice.setBackgroundResource(0);
                                }
                            }
                        } catch (Exception e) {
                            Log.e("Exception >>> ", e.getMessage());
                        }
                    }

                    ((MemberViewHolder) holder).txtPrice.setVisibility(View.VISIBLE);
                    // Visibility was reset to visible just above because recycled holders may
                    // still carry GONE from an earlier row; hidePrice true then hides the label
                    // whatever it says.
                    if (pObject.has("hidePrice") && pObject.getBoolean("hidePrice")) {
                        ((MemberViewHolder) holder).txtPrice.setVisibility(View.GONE);
                    }

                    // The "english" preference picks which locale LocaleUtils is initialised with
                    // on each bind.
                    if (languageBoolean) {
                        LocaleUtils.initialize(context, "en");
                        Log.e("LocaleUtils.ENGLISH", "true");
                    } else {
                        LocaleUtils.initialize(context, "fa");
                        Log.e("LocaleUtils.FARSI", "true");

                        // Farsi fields replace the texts set above only when present, so an item
                        // without nameFA keeps its name.
                        if (pObject.has("languageFA")) {
                            ((MemberViewHolder) holder).txtLanguage.setText("" + pObject.getString("languageFA"));
                        }

                        if (pObject.has("nameFA")) {
                            ((MemberViewHolder) holder).txtTitle.setText("" + pObject.getString("nameFA"));
                        }
                    }

                } catch (Exception e) {
                    Log.e("Exception >>> ", e.toString());
                }
            }
        } else if (holder instanceof HeaderViewHolder) {
            // Header fields are only set when their keys exist, so a missing key leaves whatever
            // the view already showed.
            try {
                if (pObject.has("language")) {
                    ((HeaderViewHolder) holder).txtLanguage.setText("" + pObject.getString("language"));
                }
                if (pObject.has("image")) {
                    imageUrl = pObject.getParseFile("image").getUrl();
                    Transformation transformation = new RoundedTransformationBuilder()
                            .borderColor(Color.WHITE)
                            .cornerRadiusDp(20)
                            .oval(false)
                            .build();

                    Picasso.with(context).load(imageUrl).fit().transform(transformation).into(((HeaderViewHolder) holder).imgIcon);
                }
                // The header price gets no free label or background change; only the purchased
                // check below replaces it.
                if (pObject.has("price")) {
                    ((HeaderViewHolder) holder).txtPrice.setText("$ " + pObject.getDouble("price"));
                }
                if (pObject.has("name")) {
                    ((HeaderViewHolder) holder).txtTitle.setText("" + pObject.getString("name"));
                }
                // Uses the preference value read at the start of this bind.
                if (languageBoolean) {
                    LocaleUtils.initialize(context, "en");
                } else {
                    LocaleUtils.initialize(context, "fa");
                    if (pObject.has("languageFA")) {
                        ((HeaderViewHolder) holder).txtLanguage.setText("" + pObject.getString("languageFA"));
                    }

                    if (pObject.has("nameFA")) {
                        ((HeaderViewHolder) holder).txtTitle.setText("" + pObject.getString("nameFA"));
                    }
                }
                // Same purchase lookup as for item rows; a match replaces the price text with the
                // purchased string.
                if (ParseUser.getCurrentUser().has("purchasedItemsObjectIds")) {
                    list = ParseUser.getCurrentUser().getList("purchasedItemsObjectIds");
                    try {
                        for (String purchasedId : list) {
                            if (pObject.getObjectId().equalsIgnoreCase(purchasedId)) {
                                ((HeaderViewHolder) holder).txtPrice.setText(context.getResources().getString(R.string.purchased));
                                ((HeaderViewHolder) holder).txtPrice.setBackgroundResource(0);
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Exception >>> ", e.getMessage());
                    }
                }

                ((HeaderViewHolder) holder).txtPrice.setVisibility(View.VISIBLE);
                // Visibility is reset to visible just above, then hidePrice true hides the header
                // price.
                if (pObject.has("hidePrice") && pObject.getBoolean("hidePrice")) {
                    ((HeaderViewHolder) holder).txtPrice.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Log.e("Exception >>> ", e.toString());
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the shown rows, so no position ever reaches the footer index.
        return arrayList == null ? 0 : arrayList.size();
    }

    /**
     * The row at this position of the list as it is shown, filtered or not.
     */
    public ParseObject getItem(int position) {
        return arrayList.get(position);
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

    /**
     * Finds the title, language, price and image views by id in the header layout and reports
     * clicks on the whole row.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView txtTitle;
        public TextView txtLanguage;
        public TextView txtPrice;
        ImageView imgIcon;
        OnItemClickListener onItemClickListener;

        public HeaderViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtLanguage = (TextView) itemView.findViewById(R.id.txtLanguage);
            txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            itemView.setOnClickListener(this);
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives -1 (RecyclerView.NO_POSITION) when the row is clicked while
            // being removed or before a pending layout places it.
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

    /**
     * position indexes the shown, filtered list, so getItem(position) gives the clicked object.
     */
    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    /**
     * Uses the same view ids as the header holder and has package access so the adapter can set
     * its views directly.
     */
    static class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView txtTitle;
        TextView txtLanguage;
        TextView txtPrice;
        ImageView imgIcon;

        OnItemClickListener onItemClickListener;

        public MemberViewHolder(View itemView, OnItemClickListener onItemClickListener) {

            super(itemView);

            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtLanguage = (TextView) itemView.findViewById(R.id.txtLanguage);
            txtPrice = (TextView) itemView.findViewById(R.id.txtPrice);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);

            itemView.setOnClickListener(this);

            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {
            // The position can be -1 if the row is no longer in the adapter at click time.
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }


}
