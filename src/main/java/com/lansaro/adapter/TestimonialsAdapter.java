/*
 * Lists testimonial records in a RecyclerView, each row showing the testimonial text with the
 * linked user's picture, first name and the record's creation time. addAll loads both the shown
 * list and a full copy, and filter rebuilds the shown list from that copy by matching the query
 * against the text and place fields. onBindViewHolder reads the linked user through getParseUser
 * for the picture and name. Clicks go to the listener each holder receives when onCreateViewHolder
 * creates it.
 */
package com.lansaro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansaro.R;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Only one holder type exists, so the adapter is typed to MemberViewHolder and onBindViewHolder
 * needs no casts.
 */
public class TestimonialsAdapter extends RecyclerView.Adapter<TestimonialsAdapter.MemberViewHolder>implements Filterable{


    Context context;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private boolean loading = true;
    /**
     * imageUrl holds the last URL handed to Picasso and is overwritten on every bind.
     */
    String imageUrl = "",date = "";
    /**
     * Created once and shared by all binds; the pattern gives the full weekday name, day, full
     * month name, year, a 24-hour hour and minute, then the AM/PM marker, with names in the
     * device's default locale.
     */
    Format formatter = new SimpleDateFormat("EEEE dd MMMM yyyy HH:mm aa");
    Date dt;


    /**
     * Holds one testimonial row inflated from testimonials_list.
     */
    static class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtTitle, txtSubTitle,txtCountry;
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
            // The position is the row's current index in the shown, possibly filtered, list.
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }

    }

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * arrayList is what the RecyclerView shows; allItems keeps every record from the last addAll.
     */
    private ArrayList<ParseObject> arrayList = new ArrayList<>();
    private ArrayList<ParseObject> allItems = new ArrayList<>();
    public TestimonialsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces both lists with the given items; allItems keeps the full copy that filter() searches.
     */
    public void addAll(List<ParseObject> items) {
        arrayList.clear();
        allItems.clear();


        // Both lists get the same record objects, so filter can clear arrayList without losing
        // records.
        for (ParseObject item : items) {
            arrayList.add(item);
            allItems.add(item);
        }

        notifyDataSetChanged();
    }

    /**
     * Rebuilds the displayed list from allItems. An empty query leaves the list empty.
     */
    public void filter(String text) {

        // Query and fields are lower-cased with the same default locale, so matching ignores case.
        // Example: "PAR" becomes "par" and keeps a record whose city_LC is "paris".
        String charText = text.toLowerCase(Locale.getDefault());
        arrayList.clear();
        if (charText.length() != 0) {
            // The else-if chain checks the testimonial's text, then IATA, country and city where
            // an item has them, in that order, and adds an item once at its first match.
            for (ParseObject item : allItems) {
                if (item.has("text") && item.getString("text")
                        .toLowerCase(Locale.getDefault()).contains(charText)) {
                    arrayList.add(item);
                } else if (item.has("IATA") && item.getString("IATA")
                        .toLowerCase(Locale.getDefault()).contains(charText)) {
                    arrayList.add(item);
                } else if (item.has("country_LC") && item.getString("country_LC")
                        .toLowerCase(Locale.getDefault()).contains(charText)) {
                    arrayList.add(item);
                } else if (item.has("city_LC") && item.getString("city_LC").
                        toLowerCase(Locale.getDefault()).contains(charText)) {
                    arrayList.add(item);
                }
            }
        }

        notifyDataSetChanged();
    }



    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The position one past the last record is the loading type; every other position is an
        // item.
        return isPositionFooter(position) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /* Used to determine if the view at the given position is the loading view*/
    private boolean isPositionFooter(int position){
        return position == arrayList.size();
    }


    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every view type uses the same testimonials_list layout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.testimonials_list, parent, false);
        return new MemberViewHolder(view,onItemClickListener);
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {

        // Binding does nothing when the list is empty.
        if (arrayList.size() > 0) {
            // An exception anywhere below is dropped, leaving the row with whatever was set before
            // it.
            try {

                ParseObject parseObject = arrayList.get(position);

                holder.txtSubTitle.setText("" + parseObject.getString("text"));

                // The user is a linked record; each getParseUser("user") call reads that same
                // pointer.
                if (parseObject.has("user")) {

                    // The blankscreen drawable is loaded when the user has no image, so a recycled
                    // view never keeps the previous user's picture.
                    if (parseObject.getParseUser("user").has("image")) {

                        imageUrl = parseObject.getParseUser("user").getParseFile("image").getUrl();
                        Picasso.with(context).load(imageUrl).into(holder.imgIcon);

                    } else {
                        Picasso.with(context).load(R.drawable.blankscreen).into(holder.imgIcon);
                    }

                    // The name is cleared when missing, for the same recycling reason.
                    if (parseObject.getParseUser("user").has("firstName"))
                        holder.txtTitle.setText("" + parseObject.getParseUser("user").getString("firstName"));
                    else
                        holder.txtTitle.setText("");

                    // The text shown is the testimonial's creation time, not the birth date. It is
                    // only set when the user has a dateOfBirth key, and cleared otherwise.
                    if (parseObject.getParseUser("user").has("dateOfBirth"))
                    {
                        // SimpleDateFormat.format throws IllegalArgumentException when
                        // getCreatedAt returns null; the catch then clears the text.
                        try {
                            String sCreatedDate = formatter.format(parseObject.getCreatedAt());
                            holder.txtCountry.setText(""+sCreatedDate);
                        }
                        catch(Exception e)

                        {
                            holder.txtCountry.setText("");
                        }

                    }
                    else
                        holder.txtCountry.setText("");
                } else {
                    // A row without a user shows no picture, name or time of a recycled row.
                    Picasso.with(context).load(R.drawable.blankscreen).into(holder.imgIcon);
                    holder.txtTitle.setText("");
                    holder.txtCountry.setText("");
                }
            } catch (Exception e) {
            }


        }


    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so a search that matches nothing yields zero rows.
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

    /**
     * Holders copy the listener when created, so it has to be set before rows are created for
     * their clicks to reach it.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

}
