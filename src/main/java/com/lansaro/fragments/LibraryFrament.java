/*
 * Lists the current user's purchases from the Parse class PurchasedItems under a media tab and an
 * events tab, and routes taps on events by each item's payment state. onCreateView builds the
 * adapter, styles the media tab as selected and starts one query, whose callback fills the two
 * purchased lists and then shows the content list. The tab buttons set isMediaTab and swap the
 * adapter's list through loadData; the click listener reads the same flag to pick the list that a
 * position indexes. Detail screens receive the chosen item through their static fields before
 * startActivity.
 */
package com.lansaro.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lansaro.Activities.BankInfo;
import com.lansaro.Activities.LibraryDetail;
import com.lansaro.Activities.TicketActivity;
import com.lansaro.R;
import com.lansaro.adapter.LibraryAdapter;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import view.UIView;

/**
 * Lists the current user's purchased items, split by type into purchasedContentList ("Content") and
 * purchasedEventList (all other types).
 */
public class LibraryFrament extends Fragment {
    static int index;
    Button btnMedia;
    Button btnEvents;
    EditText edtFilter;
    private List<ParseObject> eventArrayList;
    private RecyclerView mRecyclerView;
    private LibraryAdapter searchabledapter;
    ProgressDialog pDialog;
    private UIView uiView = UIView.getInstance();
    List<String> list = new ArrayList<>();
    /**
     * Picks which purchased list both the adapter and the click handler use; it must change
     * together with the loadData call in each tab listener.
     */
    private boolean isMediaTab = true;
    private List<ParseObject> purchasedContentList;
    private List<ParseObject> purchasedEventList;
    boolean bank = false;

    public static Fragment newInstance() {
        return new LibraryFrament();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view1 = inflater.inflate(R.layout.library_fragment, container, false);
        mRecyclerView = (RecyclerView) view1.findViewById(R.id.my_recycler_view);
        btnMedia = (Button) view1.findViewById(R.id.btnMedia);
        btnEvents = (Button) view1.findViewById(R.id.btnEvents);
        edtFilter = (EditText) view1.findViewById(R.id.edtFilter);
        uiView.hideKeyboard(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getActivity());
        searchabledapter = new LibraryAdapter(getActivity());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(searchabledapter);
        mRecyclerView.setLayoutManager(layoutManager);
        searchabledapter.setOnItemClickListener(new LibraryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // isMediaTab true means purchasedContentList is shown. The click position indexes
                // whichever list is active.
                if (isMediaTab) {
                    // Content items open LibraryDetail without any payment check.
                    ParseObject parseObject = purchasedContentList.get(position);
                    Intent i;
                    i = new Intent(getActivity(), LibraryDetail.class);
                    LibraryDetail.parseObject = parseObject;
                    startActivity(i);
                } else {
                    ParseObject parseObject = purchasedEventList.get(position);
                    // Each flag is checked with has() first, so a missing key counts as false. For
                    // example, isPaymentDone true with isApproved absent gives the
                    // pending-approval toast, and isPaymentDone absent opens BankInfo.
                    if (parseObject.has("isPaymentDone") && parseObject.getBoolean("isPaymentDone")) {
                        if (parseObject.has("isApproved") && parseObject.getBoolean("isApproved")) {
                            // An approved gift only reports its receiver; without
                            // giftReceiverFullName the tap does nothing.
                            if (parseObject.has("isGift") && parseObject.getBoolean("isGift")) {
                                if (parseObject.has("giftReceiverFullName")) {
                                    Toast.makeText(getActivity(), getString(R.string.this_item_has_been_gifted_to) + parseObject.getString("giftReceiverFullName"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                // Only a paid, approved, non-gift item reaches TicketActivity,
                                // which also reads the item from a static field.
                                Intent i;
                                i = new Intent(getActivity(), TicketActivity.class);
                                TicketActivity.parseObject = parseObject;
                                startActivity(i);
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.this_item_pending_for_approval, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Unpaid items go to BankInfo whatever their approval or gift flags, and
                        // bank is set true and not reset here.
                        bank = true;
                        Intent i;
                        i = new Intent(getActivity(), BankInfo.class);
                        BankInfo.pObject = parseObject;
                        startActivity(i);
                    }
                }
            }
        });


        // Initial styling marks btnMedia as selected, matching isMediaTab = true and the first
        // load of purchasedContentList.
        btnEvents.setBackgroundResource(R.drawable.rectangle_left_btn_seminar);
        btnEvents.setTextColor(Color.WHITE);
        btnMedia
                .setBackgroundResource(R.drawable.map_btn_right_selected_workshop);
        btnMedia.setTextColor(Color.BLACK);
        // Each tab button sets isMediaTab before loading, so later taps index the same list that
        // is displayed.
        btnMedia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isMediaTab = true;
                btnMedia
                        .setBackgroundResource(R.drawable.map_btn_left_selected_seminar);
                btnEvents
                        .setBackgroundResource(R.drawable.rectangle_left_btn_seminar);
                btnMedia.setTextColor(Color.BLACK);
                btnEvents.setTextColor(Color.WHITE);

                // Before the query returns, this list is empty.
                loadData(purchasedContentList);
            }
        });
        btnEvents.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isMediaTab = false;
                btnEvents
                        .setBackgroundResource(R.drawable.map_btn_right_selected_workshop);
                btnMedia.setBackgroundResource(R.drawable.rectangle_left_btn_seminar);
                btnMedia.setTextColor(Color.WHITE);
                btnEvents.setTextColor(Color.BLACK);
                loadData(purchasedEventList);

            }
        });
        pDialog = uiView.showProgressBar(getActivity());
        ParseQuery<ParseObject> pQueryPurchasedItems = ParseQuery.getQuery("PurchasedItems");
        // Restricts the results to visible items that have a type and belong to the signed-in
        // user; both pointers are included so the content and event objects arrive fetched with
        // each purchase, newest first.
        pQueryPurchasedItems.whereNotEqualTo("isHidden", true);
        pQueryPurchasedItems.whereExists("type");
        pQueryPurchasedItems.whereEqualTo("user", ParseUser.getCurrentUser());
        pQueryPurchasedItems.include("content");
        pQueryPurchasedItems.orderByDescending("createdAt");
        pQueryPurchasedItems.include("event");
        pQueryPurchasedItems.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> pList, ParseException e) {
                if (e == null) {
                    for (ParseObject object : pList) {
                        // The type is compared ignoring case. Every type other than "Content" goes
                        // to purchasedEventList.
                        if (object.getString("type").equalsIgnoreCase("Content")) {
                            purchasedContentList.add(object);
                        } else {
                            purchasedEventList.add(object);
                        }
                    }
                    try {
                        // dismiss may throw IllegalArgumentException if the dialog's window is
                        // gone; it is ignored so the results still load.
                        pDialog.dismiss();
                    } catch (IllegalArgumentException ex) {
                    }
                    // The first load shows purchasedContentList, consistent with isMediaTab starting
                    // true.
                    loadData(purchasedContentList);

                } else {
                    try {
                        pDialog.dismiss();
                    } catch (IllegalArgumentException ex) {
                    }
                    Toast.makeText(getActivity(), R.string.connection_error_please_try_again, Toast.LENGTH_LONG).show();
                }
            }
        });
        // The query callback fills these fields when it later runs, so they are created before
        // onCreateView returns and start empty for each new view.
        purchasedContentList = new ArrayList<>();
        purchasedEventList = new ArrayList<>();
        return view1;
    }

    /**
     * Hands the chosen list to the adapter; the click listener reads the fragment's own lists, so
     * they must be the same lists passed here.
     */
    public void loadData(List<ParseObject> parseObjects) {
        searchabledapter.addAll(parseObjects);
    }

}
