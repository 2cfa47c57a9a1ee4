/*
 * Shows a list of ParseObjects in a RecyclerView as media rows, with a single row layout for every
 * position. addAll fills both the full list and the shown list, and filter rebuilds the shown list
 * from the full list by name. onBindViewHolder fills the title, language, image and price, then
 * replaces them with the Farsi fields when the "english" preference is false. Each view holder
 * copies the click listener when it is built, so setOnItemClickListener has to run before the
 * first layout.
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
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaContentAdapterOLD extends RecyclerView.Adapter<MediaContentAdapterOLD.MemberViewHolder> implements Filterable {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private final int TYPE_HEADER = 0;
    private OnItemClickListener onItemClickListener;

    private boolean loading = true;


    Context context;

    /**
     * Re-read from preferences on every bind.
     */
    Boolean languageBoolean = true;

    private SharedPreferences prefs;

    /**
     * Overwritten by each bind that has an image.
     */
    String imageUrl = "";

    private ArrayList<ParseObject> arrayList = new ArrayList<ParseObject>();
    private ArrayList<ParseObject> allItems = new ArrayList<ParseObject>();

    public MediaContentAdapterOLD(Context context) {
        this.context = context;
    }



    /**
     * Replaces both lists with the items in their given order and redraws every row.
     */
    public void addAll(List<ParseObject> items) {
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
     * Empty text leaves the visible list empty, and only addAll refills it. Duplicates in allItems
     * are kept. Each item needs a "name" string.
     */
    public void filter(String text) {
        // The text is lower-cased under the default locale; for example, "VID" becomes "vid" and
        // matches "My Video".
        String filter = text.toLowerCase(Locale.getDefault());
        arrayList.clear();
        if (filter.length() != 0) {
            for (ParseObject item : allItems) {
                if (item.getString("name").toLowerCase(Locale.getDefault()).contains(filter)) {
                    // Each match is added in allItems order.
                    arrayList.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // A position one past the last shown row counts as the loading footer.
        if (isPositionFooter(position)) {
            return VIEW_TYPE_LOADING;
        }
        return VIEW_TYPE_ITEM;
    }

    private boolean isPositionFooter(int position) {
        return position == arrayList.size();
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_list, parent, false);
        return new MemberViewHolder(view, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {
        // Any failure while binding is logged, and the row keeps whatever it had been set to up to
        // that point.
        if (arrayList.size() > 0) {
            try {

                // Read on every bind, so a language switch shows on rows bound afterwards.
                prefs = PreferenceManager.getDefaultSharedPreferences(context);
                languageBoolean = prefs.getBoolean("english", true);

                ParseObject pObject = arrayList.get(position);

                // Missing keys clear the text, so a recycled row does not keep an earlier item's
                // title or language.
                if (pObject.has("name")) {
                    holder.txtTitle.setText("" + pObject.getString("name"));
                } else {
                    holder.txtTitle.setText("");
                }
                if (pObject.has("language")) {
                    holder.txtLanguage.setText("" + pObject.getString("language"));
                } else {
                    holder.txtLanguage.setText("");
                }

                if (pObject.has("image")) {
                    imageUrl = pObject.getParseFile("image").getUrl();
                    // The image is loaded at its own size, with no resizing or transformation.
                    Picasso.with(context).load(imageUrl).into(holder.imgIcon);
                } else {
                    // Cancelling the pending load stops a recycled view from later receiving
                    // another row's image.
                    Picasso.with(context).cancelRequest(holder.imgIcon);
                    holder.imgIcon.setImageDrawable(null);
                }

                if (pObject.has("price")) {
                    // "$ " plus the double prints Java's double text; a price of 12 shows "$
                    // 12.0".
                    holder.txtPrice.setText("$ " + pObject.getDouble("price"));
                } else {
                    holder.txtPrice.setText("");
                }

                // The "english" preference picks which locale LocaleUtils is initialised with on
                // each bind.
                if (languageBoolean) {
                    LocaleUtils.initialize(context, "en");
                    Log.e("LocaleUtils.ENGLISH", "true");
                } else {
                    LocaleUtils.initialize(context, "fa");
                    Log.e("LocaleUtils.FARSI", "true");

                    // Each Farsi field replaces its English text only when present; an item
                    // without nameFA keeps its name.
                    if (pObject.has("languageFA")) {
                        holder.txtLanguage.setText("" + pObject.getString("languageFA"));
                    }

                    if (pObject.has("priceFA")) {
                        // priceFA is read as a double and formatted like price; for example, 3
                        // shows "$ 3.0".
                        holder.txtPrice.setText("$ " + pObject.getDouble("priceFA"));
                    }
                    if (pObject.has("nameFA")) {
                        holder.txtTitle.setText("" + pObject.getString("nameFA"));
                    }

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

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    /**
     * Finds the title, language, price and image views by id and reports clicks on the whole row.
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
            // getAdapterPosition gives -1 (RecyclerView.NO_POSITION) when the row is clicked while
            // being removed or before a pending layout places it.
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }
}
