/*
 * Shows published seminars and workshops from the Parse class SeminarsEvents in a searchable list
 * with two toggle buttons, plus a live banner driven by Parse config. onCreateView wires the views
 * and starts one query; its callback splits the results by type into workshopArrayList and
 * seminarArrayList, then shows workshops. The tab buttons later hand either list to the adapter
 * through loadData. The search box filters whatever the adapter currently holds, and a tapped row
 * goes to WorkShopDetail through its static fields together with isWorkshop. The live banner stays
 * hidden unless the config key IsLive is true; tapping it fetches the config again and opens
 * LiveURL.
 */
package com.lansaro.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaro.Activities.WorkShopDetail;
import com.lansaro.R;
import com.lansaro.adapter.EventsWorkshopAdapter;
import com.lansaro.helper.LocaleUtils;
import com.parse.ConfigCallback;
import com.parse.FindCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import view.UIView;

public class EventFrament extends Fragment {
    static int index;
    Button btnSeminar;
    Button btnWorkshop;
    EditText edtFilter;
    /**
     * Assigned the full, unsplit query result in the query callback.
     */
    private List<ParseObject> eventArrayList;
    private List<ParseObject> seminarArrayList;
    /**
     * Filled only by the query callback; the tab buttons pass these same list instances to the
     * adapter.
     */
    private List<ParseObject> workshopArrayList;
    private RecyclerView mRecyclerView;
    private EventsWorkshopAdapter searchabledapter;
    ProgressDialog pDialog;
    LinearLayout llLive;
    TextView txtLive;
    /**
     * Starts false so the banner is hidden until config says otherwise; as an instance field it
     * keeps a value from an earlier fetch if the view is rebuilt on the same fragment.
     */
    boolean isLive = false;
    private UIView uiView = UIView.getInstance();
    /**
     * Tracks the selected tab; starts true to match the workshop list shown after the first load,
     * and is copied into WorkShopDetail on each tap.
     */
    private boolean isWorkshop = true;
    private SharedPreferences prefs;
    /**
     * Read from the default preferences key "english" in onCreateView, default true; it picks both
     * the locale and which config text key the banner shows.
     */
    Boolean languageBoolean = true;

    public static Fragment newInstance() {
        return new EventFrament();
    }

    /**
     * Hides the soft keyboard for the window that owns the given token; flags 0 adds no
     * HIDE_IMPLICIT_ONLY or HIDE_NOT_ALWAYS condition.
     */
    public static void closeKeyboard(Context c, IBinder windowToken) {
        InputMethodManager mgr = (InputMethodManager) c
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(windowToken, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view1 = inflater.inflate(R.layout.event_fragment, container, false);
        mRecyclerView = (RecyclerView) view1.findViewById(R.id.my_recycler_view);
        btnSeminar = (Button) view1.findViewById(R.id.btnSeminar);
        btnWorkshop = (Button) view1.findViewById(R.id.btnWorkshop);
        edtFilter = (EditText) view1.findViewById(R.id.edtFilter);
        txtLive = (TextView) view1.findViewById(R.id.txtLive);
        llLive = (LinearLayout) view1.findViewById(R.id.llLive);
        uiView.hideKeyboard(getActivity());
        txtLive.setText("");
        closeKeyboard(getActivity(), edtFilter.getWindowToken());
        // This only hides the bar; a true value left from an earlier fetch leaves the layout's own
        // visibility in place.
        if (!isLive) {
            llLive.setVisibility(View.GONE);
        }
        prefs = PreferenceManager
                .getDefaultSharedPreferences(getActivity());
        // A missing key counts as English, so the "fa" branch runs only when the stored flag is
        // false.
        languageBoolean = prefs.getBoolean("english", true);
        if (languageBoolean) {
            LocaleUtils.initialize(getActivity(), "en");
            Log.e("LocaleUtils.ENGLISH", "true");
        } else {
            LocaleUtils.initialize(getActivity(), "fa");
            Log.e("LocaleUtils.FARSI", "true");
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getActivity());
        // The adapter starts empty; rows arrive only when the query callback or a tab button calls
        // loadData.
        searchabledapter = new EventsWorkshopAdapter(getActivity());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(searchabledapter);
        mRecyclerView.setLayoutManager(layoutManager);
        searchabledapter.setOnItemClickListener(new EventsWorkshopAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the adapter's list as shown, which the search box may
                // have filtered.
                if (isWorkshop) {
                    ParseObject parseObject = searchabledapter.getItem(position);
                    Intent i;
                    i = new Intent(getActivity(), WorkShopDetail.class);
                    // WorkShopDetail reads the item from static fields, so they must be set before
                    // startActivity; each later tap overwrites them.
                    WorkShopDetail.parseObject = parseObject;
                    WorkShopDetail.isWorkshop = isWorkshop;
                    startActivity(i);
                } else {
                    ParseObject parseObject = searchabledapter.getItem(position);
                    Intent i;
                    i = new Intent(getActivity(), WorkShopDetail.class);
                    WorkShopDetail.parseObject = parseObject;
                    WorkShopDetail.isWorkshop = isWorkshop;
                    startActivity(i);
                }
            }
        });
        // The first config fetch runs in the background and can only turn the banner on: when
        // IsLive is true it shows the text for the current language, e.g. LiveText_Farsi when
        // languageBoolean is false. A failed fetch or any exception leaves the banner hidden.
        ParseConfig.getInBackground(new ConfigCallback() {
            @Override
            public void done(ParseConfig config, ParseException e) {
                try {
                    if (e == null) {
                        isLive = config.getBoolean("IsLive");
                        if (isLive) {
                            llLive.setVisibility(View.VISIBLE);
                            if (languageBoolean) {
                                txtLive.setText(config.getString("LiveText_English"));
                            } else {
                                txtLive.setText(config.getString("LiveText_Farsi"));
                            }

                        }
                    }
                } catch (Exception e1) {
                }

            }
        });
        llLive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This dialog replaces pDialog, which the event query also uses; the callback
                // dismisses it first, whatever the outcome.
                pDialog = uiView.showProgressBar(getActivity());
                ParseConfig.getInBackground(new ConfigCallback() {
                    @Override
                    public void done(ParseConfig config, ParseException e) {
                        pDialog.dismiss();
                        try {
                            if (e == null) {
                                if (languageBoolean) {
                                    txtLive.setText(config.getString("LiveText_English"));
                                } else {
                                    txtLive.setText(config.getString("LiveText_Farsi"));
                                }
                                // The URL is opened with ACTION_VIEW by whichever installed app
                                // handles it; if none can, startActivity throws and the catch
                                // shows the retry toast.
                                String url = config.getString("LiveURL");
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            } else {
                                Toast.makeText(getActivity(), R.string.connection_error_please_try_again, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e1) {
                            Toast.makeText(getActivity(), R.string.please_try_again, Toast.LENGTH_LONG).show();
                        }

                    }
                });
            }
        });
        edtFilter.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Runs on every keystroke with the whole current text, not just the changed
                // characters.
                searchabledapter.filter(s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Initial styling marks Workshop as selected, matching isWorkshop = true.
        btnSeminar.setBackgroundResource(R.drawable.rectangle_left_btn_seminar);
        btnSeminar.setTextColor(Color.WHITE);
        btnWorkshop
                .setBackgroundResource(R.drawable.map_btn_right_selected_workshop);
        btnWorkshop.setTextColor(Color.BLACK);
        btnSeminar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag changes before loadData, so a later tap on a row is sent to
                // WorkShopDetail as a seminar.
                isWorkshop = false;
                btnSeminar
                        .setBackgroundResource(R.drawable.map_btn_left_selected_seminar);
                btnWorkshop
                        .setBackgroundResource(R.drawable.rectangle_left_btn_seminar);
                btnSeminar.setTextColor(Color.BLACK);
                btnWorkshop.setTextColor(Color.WHITE);

                // If the query has not returned yet, this list is still empty.
                loadData(seminarArrayList, false);
            }
        });
        btnWorkshop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isWorkshop = true;
                btnWorkshop
                        .setBackgroundResource(R.drawable.map_btn_right_selected_workshop);
                btnSeminar.setBackgroundResource(R.drawable.rectangle_left_btn_seminar);
                btnSeminar.setTextColor(Color.WHITE);
                btnWorkshop.setTextColor(Color.BLACK);
                loadData(workshopArrayList, true);

            }
        });
        // The same pDialog is dismissed in both branches of the query callback.
        pDialog = uiView.showProgressBar(getActivity());
        ParseQuery<ParseObject> pQueryEvents = ParseQuery.getQuery("SeminarsEvents");
        // Items flagged hidden are left out.
        pQueryEvents.whereNotEqualTo("isHidden", true);
        // Descending on the boolean puts banners first, then each group is sorted by index; e.g. a
        // banner with index 3, a banner with index 1 and a non-banner with index 0 come back as
        // banner 1, banner 3, non-banner 0.
        pQueryEvents.addDescendingOrder("isBanner");
        pQueryEvents.addAscendingOrder("index");
        pQueryEvents.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> pList, ParseException e) {
                if (e == null) {
                    for (ParseObject object : pList) {
                        // Matches "workshop" in any case; every other type goes to
                        // seminarArrayList, and each list keeps the query's order.
                        if (object.getString("type").equalsIgnoreCase("workshop")) {
                            workshopArrayList.add(object);
                        } else {
                            seminarArrayList.add(object);
                        }
                    }
                    eventArrayList = pList;
                    try {
                        // dismiss can throw IllegalArgumentException when the dialog's window is
                        // no longer attached, for example after the activity has gone; it is
                        // ignored so the list still loads.
                        pDialog.dismiss();
                    } catch (IllegalArgumentException ex) {
                    }
                    // After loading, the workshop tab is shown and its button styling is applied
                    // again.
                    loadData(workshopArrayList, true);
                    btnWorkshop
                            .setBackgroundResource(R.drawable.map_btn_right_selected_workshop);
                    btnSeminar.setBackgroundResource(R.drawable.rectangle_left_btn_seminar);
                    btnSeminar.setTextColor(Color.WHITE);
                    btnWorkshop.setTextColor(Color.BLACK);
                } else {
                    try {
                        pDialog.dismiss();
                    } catch (IllegalArgumentException ex) {
                    }
                    Toast.makeText(getActivity(), R.string.connection_error_please_try_again, Toast.LENGTH_LONG).show();
                }
            }
        });
        // The callback adds into these fields when it runs, not when it was registered, so
        // creating them here, before onCreateView returns, gives it lists to fill; each new view
        // starts with fresh empty lists.
        workshopArrayList = new ArrayList<>();
        seminarArrayList = new ArrayList<>();
        return view1;
    }

    /**
     * Passes the list and its tab flag to the adapter; the fragment keeps no separate record of
     * what is displayed.
     */
    public void loadData(List<ParseObject> parseObjects, boolean isWorkShop) {
        searchabledapter.addAll(parseObjects, isWorkShop);
    }

}
