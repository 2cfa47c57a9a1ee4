/*
 * Shows Parse objects in a RecyclerView, where each object points either to a "content" object or
 * to an "event" object. addAll replaces the shown list, and onBindViewHolder fills one
 * library_list row per object with a title, a language or a date, a tracking number, an image and
 * a status line. Each bind reads the language preference again to choose English or FA fields. The
 * object's payment, approval and gift flags decide the status text and its colour. Row clicks go
 * to the listener passed to setOnItemClickListener.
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

public class LibraryAdapter extends RecyclerView.Adapter<LibraryAdapter.MemberViewHolder> implements Filterable {

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder inflates the same layout
     * whatever the code is.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * True for English and false for FA; overwritten from the "english" preference on each bind.
     */
    Boolean languageBoolean = true;

    Context context;
    private boolean loading = true;

    private ArrayList<ParseObject> arrayList = new ArrayList<ParseObject>();
    private ArrayList<ParseObject> allItems = new ArrayList<ParseObject>();
    private OnItemClickListener onItemClickListener;
    private SharedPreferences prefs;
    /**
     * Status flags for the row being bound. They are fields shared by all binds and are recomputed
     * from the object each time, so they only hold meaning inside a single onBindViewHolder call.
     */
    boolean ShowPendingPayment=false;
    boolean IsGift=false, isApproved=false;

    public LibraryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the shown rows with the given items, keeping their order; allItems is not changed.
     */
    public void addAll(List<ParseObject> items) {
        arrayList.clear();

        for (ParseObject item : items) {
            arrayList.add(item);
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        return isPositionFooter(position) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * True only for the position equal to the row count, one past the last index.
     */
    private boolean isPositionFooter(int position) {
        return position == arrayList.size();
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout serves every row and viewType is not read. Each holder copies the listener
        // that is set at this moment.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.library_list, parent, false);
        return new MemberViewHolder(view, onItemClickListener);
    }


    /**
     * URL of the latest image request, overwritten by every bind.
     */
    String imageUrl = "";

    @Override
    public void onBindViewHolder(MemberViewHolder holder, int position) {

        int size = arrayList.size();
        try {
            if (size > 0) {

                prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // The "english" preference defaults to true.
                languageBoolean = prefs.getBoolean("english", true);


                ParseObject parseObject = arrayList.get(position);
                // Holders are recycled, so the picture is cleared first; a row whose item has no
                // image shows none.
                Picasso.with(context).cancelRequest(holder.imgIcon);
                holder.imgIcon.setImageDrawable(null);
                // An object with a "content" pointer becomes a content row showing a title and a
                // language. Any other object is read through its "event" pointer and shows a
                // title, a date, a tracking number and a status.
                if(parseObject.has("content")) {
                    holder.txtLanguage.setVisibility(View.VISIBLE);
                    holder.txtTrackingID.setVisibility(View.GONE);
                    holder.txtPending.setVisibility(View.GONE);
                    if(parseObject.getParseObject("content").has("name"))
                    holder.txtTitle.setText("" + parseObject.getParseObject("content").getString("name"));
                    if(parseObject.getParseObject("content").has("language"))
                    holder.txtLanguage.setText("" + parseObject.getParseObject("content").getString("language"));
                    // Content rows have no date, so the date view of a recycled holder is emptied.
                    holder.txtEventDate.setText("");
                    if (parseObject.getParseObject("content").has("image")) {
                        ParseFile file = parseObject.getParseObject("content").getParseFile("image");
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
                                .into(holder.imgIcon);
                    }
                    // LocaleUtils is initialised with "en" or "fa" on every bind, to match the
                    // preference.
                    if (languageBoolean) {
                        LocaleUtils.initialize(context, "en");
                        Log.e("LocaleUtils.ENGLISH", "true");
                    } else {
                        LocaleUtils.initialize(context, "fa");
                        Log.e("LocaleUtils.FARSI", "true");
                        // FA fields replace the English texts set above only when they are
                        // present; otherwise the English text stays.
                        if(parseObject.getParseObject("content").has("nameFA"))
                            holder.txtTitle.setText("" + parseObject.getParseObject("content").getString("nameFA"));
                        if(parseObject.getParseObject("content").has("languageFA"))
                            holder.txtLanguage.setText("" + parseObject.getParseObject("content").getString("languageFA"));
                    }
                }
                else {
                    // Event rows hide the language view and show the tracking number and the
                    // status line instead.
                    holder.txtLanguage.setVisibility(View.GONE);
                    holder.txtTrackingID.setVisibility(View.VISIBLE);
                    holder.txtPending.setVisibility(View.VISIBLE);
                    // The "event" pointer is read here without a has check. Any exception from
                    // this block is caught at the end of the method, and the row keeps what was
                    // already set.
                    if(parseObject.getParseObject("event").has("name"))
                    holder.txtTitle.setText("" + parseObject.getParseObject("event").getString("name"));

                    // The tracking number is the object's own objectId, not the objectId of its
                    // event.
                    holder.txtTrackingID.setText("Tracking No. : "+parseObject.getObjectId());

                    if(parseObject.getParseObject("event").has("eventDate"))
                    holder.txtEventDate.setText("" + parseObject.getParseObject("event").getString("eventDate"));

                    if (languageBoolean) {
                        LocaleUtils.initialize(context, "en");
                        Log.e("LocaleUtils.ENGLISH", "true");
                    } else {
                        LocaleUtils.initialize(context, "fa");
                        Log.e("LocaleUtils.FARSI", "true");
                        if(parseObject.getParseObject("event").has("nameFA"))
                            holder.txtTitle.setText("" + parseObject.getParseObject("event").getString("nameFA"));
                        if(parseObject.getParseObject("event").has("eventDateFA"))
                            holder.txtEventDate.setText("" + parseObject.getParseObject("event").getString("eventDateFA"));
                    }
                }

                // Only rows with an "event" pointer, the event rows, load the event's image here.
                if (parseObject.has("event") && parseObject.getParseObject("event").has("image")) {
                    ParseFile file = parseObject.getParseObject("event").getParseFile("image");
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
                            .into(holder.imgIcon);
                }


                // A missing isPaymentDone field counts as unpaid, which selects the pending
                // payment status.
                if (parseObject.has("isPaymentDone") && parseObject.getBoolean("isPaymentDone")) {
                    ShowPendingPayment=false;
                }else {
                    ShowPendingPayment=true;
                }


                // A missing isApproved or isGift field also counts as false.
                if (parseObject.has("isApproved") && parseObject.getBoolean("isApproved")) {
                    isApproved=true;
                }else {
                    isApproved=false;
                }

                if (parseObject.has("isGift") && parseObject.getBoolean("isGift")) {
                    IsGift=true;
                }else {
                    IsGift=false;
                }

              // Cleared first so a recycled holder keeps no old status. The checks below overwrite
              // it in order, and the last one that applies decides the text and colour.
              holder.txtPending.setText("");

                    // Examples: unpaid and not approved gives red pending payment. Paid, gift and
                    // not approved gives gray pending approval, because that check runs after the
                    // gift check. Any approved object ends as green approved, even an unpaid one,
                    // because that check runs after this whole block.
                    if (ShowPendingPayment) {
                        holder.txtPending.setText(R.string.pending_payment);
                        holder.txtPending.setTextColor(Color.RED);
                    }else {
                        if (IsGift) {
                            holder.txtPending.setTextColor(Color.BLACK);
                            holder.txtPending.setText(R.string.gift_item);
                        }
                        if (!isApproved){
                            holder.txtPending.setTextColor(Color.GRAY);
                            holder.txtPending.setText(R.string.pending_approval);
                    }
                    }
                    if(isApproved) {
                        holder.txtPending.setTextColor(Color.parseColor("#006400"));
                        holder.txtPending.setText(R.string.approved);
                    }
            }
        } catch (Exception e) {
            // An exception during binding is only logged.
            Log.e("Exception >>> ", e.toString());
        }

    }

    @Override
    public int getItemCount() {

        // arrayList is created with the adapter and is never reassigned, so this count is its
        // size.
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

    @Override
    public Filter getFilter() {
        // Returns no Filter object, and this adapter offers no other filtering.
        return null;
    }

    /**
     * Must be set before rows are created, because each holder keeps the listener it was built
     * with.
     */
    public void setOnItemClickListener(LibraryAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(View view, int position);
    }


    /**
     * Holds the library_list views, looked up by id. txtLanguage is shown for content rows, and
     * txtTrackingID and txtPending for event rows.
     */
    static class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView txtTitle, txtTrackingID, txtEventDate, txtPending, txtLanguage ;
        ImageView imgIcon;
        LibraryAdapter.OnItemClickListener onItemClickListener;

        public MemberViewHolder(View itemView, LibraryAdapter.OnItemClickListener onItemClickListener) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            txtTrackingID = (TextView) itemView.findViewById(R.id.txtTrackingID);
            txtEventDate = (TextView) itemView.findViewById(R.id.txtEventDate);
            txtPending = (TextView) itemView.findViewById(R.id.txtPending);
            txtLanguage = (TextView) itemView.findViewById(R.id.txtLanguage);
            imgIcon = (ImageView) itemView.findViewById(R.id.imgIcon);
            itemView.setOnClickListener(this);
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {
            // Reports the clicked row's adapter position, which indexes the list last passed to
            // addAll. A listener must be set before a row is clicked.
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }
    }

}
