/*
 * Shows records of the Parse "Contents" class in a list split into three tabs (video, audio and
 * book), with a search box that filters what the adapter shows. onCreateView wires the views and
 * starts a background query. Its callback sorts each record by its type field into one list per
 * tab. refreshMethod empties those lists and runs the same query again. Each tab button and each
 * finished query sets the isVideo, isAudio and isBook flags, restyles the three buttons and calls
 * loadData, which hands the chosen list and the video flag to the adapter. Tapping a row puts that
 * record in MediaDetail's static field and then opens that activity.
 */
package com.lansaro.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lansaro.Activities.MediaDetail;
import com.lansaro.R;
import com.lansaro.adapter.MediaContentAdapter;
import com.lansaro.framework.MyApplication;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

import view.UIView;

public class MediaFragment extends Fragment {
    static int index;
    private List<ParseObject> videoArrayList;
    /**
     * Shared helper; its showProgressBar returns the dialog kept in pDialog.
     */
    private UIView uiView = UIView.getInstance();
    MyApplication myApplication = MyApplication.getInstance();
    private RecyclerView mRecyclerView;
    private MediaContentAdapter mediaAdapter;
    Button btnVideo, btnAudio, btnBook;
    /**
     * Tab flags. isVideo is also passed to the adapter with every list in loadData, so it must
     * match the list being loaded.
     */
    private boolean isVideo = false, isAudio = false;
    /**
     * The per-type lists are filled by the query callbacks. contentArrayList keeps the whole
     * result in query order, including records whose type is none of the three.
     */
    private List<ParseObject> contentArrayList, audioArrayList, bookArrayList;
    /**
     * Progress dialog for the running query. Each query stores a new one here, and that query's
     * callback dismisses it.
     */
    ProgressDialog pDialog;

    public static Fragment newInstance() {
        return new MediaFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.media_fragment, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
        btnVideo = (Button) rootView.findViewById(R.id.btnVideo);
        btnAudio = (Button) rootView.findViewById(R.id.btnAudio);
        btnBook = (Button) rootView.findViewById(R.id.btnBook);
        edtFilter = (EditText) rootView.findViewById(R.id.edtFilter);

        // Stores this instance on the application object, so code holding that object can reach
        // this fragment.
        myApplication.mediaFragment = this;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        mediaAdapter = new MediaContentAdapter(getActivity());
        // setHasFixedSize tells the RecyclerView that changes in the adapter's contents do not
        // change the view's own size, so it can skip relaying itself out.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mediaAdapter);
        mRecyclerView.setLayoutManager(layoutManager);

        // Exactly one of isVideo, isAudio and isBook should be true.
        isVideo = true;
        isAudio = false;
        isBook = false;

        mediaAdapter.setOnItemClickListener(new MediaContentAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the adapter's list as shown, which the search box may
                // have filtered.
                parseObject = mediaAdapter.getItem(position);
                Intent i = new Intent(getActivity(), MediaDetail.class);
                // The record is handed over through a static field rather than through the intent,
                // so it is assigned before startActivity.
                MediaDetail.parseObject = parseObject;
                startActivity(i);
            }
        });

        // Initial styling marks Video as the selected tab. The selected button gets the selected
        // drawable and black text; the other two get the plain drawable and white text.
        btnVideo.setBackgroundResource(R.drawable.map_btn_left_selected_seminar);
        btnVideo.setTextColor(Color.BLACK);
        btnAudio.setBackgroundResource(R.drawable.rectangle_right_btn_workshop);
        btnAudio.setTextColor(Color.WHITE);
        btnBook.setBackgroundResource(R.drawable.rectangle_right_btn_workshop);
        btnBook.setTextColor(Color.WHITE);

        btnVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isVideo = true;
                isAudio = false;
                isBook = false;
                btnVideo.setBackgroundResource(R.drawable.map_btn_left_selected_seminar);
                btnVideo.setTextColor(Color.BLACK);
                btnAudio.setBackgroundResource(R.drawable.rectangle_right_btn_workshop);
                btnAudio.setTextColor(Color.WHITE);
                btnBook.setBackgroundResource(R.drawable.rectangle_right_btn_workshop);
                btnBook.setTextColor(Color.WHITE);
                // Until the query has finished, the list passed here is still empty.
                loadData(videoArrayList);
            }
        });

        btnAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isVideo = false;
                isAudio = true;
                isBook = false;
                btnVideo.setBackgroundResource(R.drawable.rectangle_right_btn_workshop);
                btnVideo.setTextColor(Color.WHITE);
                btnAudio.setBackgroundResource(R.drawable.map_btn_left_selected_seminar);
                btnAudio.setTextColor(Color.BLACK);
                btnBook.setBackgroundResource(R.drawable.rectangle_right_btn_workshop);
                btnBook.setTextColor(Color.WHITE);
                loadData(audioArrayList);
            }
        });

        btnBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isVideo = false;
                isAudio = false;
                isBook = true;
                btnVideo.setBackgroundResource(R.drawable.rectangle_right_btn_workshop);
                btnVideo.setTextColor(Color.WHITE);
                btnAudio.setBackgroundResource(R.drawable.rectangle_right_btn_workshop);
                btnAudio.setTextColor(Color.WHITE);
                btnBook.setBackgroundResource(R.drawable.map_btn_left_selected_seminar);
                btnBook.setTextColor(Color.BLACK);
                loadData(bookArrayList);
            }
        });

        edtFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This watcher passes every change to filter, including the empty string left when
                // the box is cleared.
                mediaAdapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        pDialog = uiView.showProgressBar(getActivity());
        // Only records that have a type are fetched, and records whose isHidden is true are left
        // out.
        ParseQuery<ParseObject> pQueryContents = ParseQuery.getQuery("Contents");
        pQueryContents.whereExists("type");
        pQueryContents.whereNotEqualTo("isHidden", true);
        // Sorting descending on isBanner puts banner records first, then index ascends within each
        // group. Example: a banner with index 5 comes before a non-banner with index 1.
        pQueryContents.addDescendingOrder("isBanner");
        pQueryContents.addAscendingOrder("index");
        // With include, the three related pointers arrive as fetched objects with the result
        // instead of bare references.
        pQueryContents.include("related1");
        pQueryContents.include("related2");
        pQueryContents.include("related3");
        pQueryContents.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // On error the progress dialog is closed, a toast tells the user and the lists are
                // left as they were.
                if (e == null) {
                    for (ParseObject parseObject : objects) {
                        // Matching ignores case, so "Video" and "VIDEO" both land in the video
                        // list. A type matching none of the three goes only into contentArrayList.
                        if (parseObject.getString("type").equalsIgnoreCase("video")) {
                            videoArrayList.add(parseObject);
                        }
                        if (parseObject.getString("type").equalsIgnoreCase("audio")) {
                            audioArrayList.add(parseObject);
                        }
                        if (parseObject.getString("type").equalsIgnoreCase("book")) {
                            bookArrayList.add(parseObject);
                        }
                    }
                    contentArrayList = objects;
                    try {
                        // dismiss can throw IllegalArgumentException when the dialog's window is
                        // no longer attached, for example after the activity has gone; the
                        // exception is ignored.
                        pDialog.dismiss();
                    } catch (IllegalArgumentException ex){
                    }
                    // the video tab is shown again, so item clicks must resolve against the video list
                    isVideo = true;
                    isAudio = false;
                    isBook = false;
                    // The flags are set before loadData because loadData reads isVideo when
                    // passing the list to the adapter.
                    loadData(videoArrayList);
                    btnVideo.setBackgroundResource(R.drawable.map_btn_left_selected_seminar);
                    btnVideo.setTextColor(Color.BLACK);
                    btnAudio.setBackgroundResource(R.drawable.rectangle_right_btn_workshop);
                    btnAudio.setTextColor(Color.WHITE);
                    btnBook.setBackgroundResource(R.drawable.rectangle_right_btn_workshop);
                    btnBook.setTextColor(Color.WHITE);
                } else {
                    try {
                        pDialog.dismiss();
                    } catch (IllegalArgumentException ex){
                    }
                    Toast.makeText(getActivity(), R.string.connection_error_please_try_again, Toast.LENGTH_LONG).show();
                }
            }
        });

        // These lists are created after the query starts. Parse delivers the callback on the main
        // thread, which is busy with this method until it returns, so the callback finds them in
        // place.
        videoArrayList = new ArrayList<>();
        audioArrayList = new ArrayList<>();
        bookArrayList = new ArrayList<>();
        edtFilter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Empty text never reaches filter from this watcher; the first watcher passes it
                // on.
                if (s.length() != 0) {
                    mediaAdapter.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return rootView;
    }

    /**
     * Hands the list and the current isVideo flag to the adapter's addAll. Callers set the flags
     * first, so the flag describes the list given.
     */
    public void loadData(List<ParseObject> parseObjects) {
        mediaAdapter.addAll(parseObjects, isVideo);
    }

    /**
     * The last tapped record, also placed in MediaDetail's static field.
     */
    ParseObject parseObject;
    /**
     * Book tab flag, kept in step with isVideo and isAudio.
     */
    private boolean isBook = false;
    /**
     * Search box. Two text watchers are attached to it in onCreateView.
     */
    EditText edtFilter;

    /**
     * Reloads all content. The per-type lists are emptied in place, then the same query as in
     * onCreateView runs, and its callback refills them and switches back to the video tab. The
     * lists stay null until onCreateView has run, hence the null checks.
     */
    public void refreshMethod() {
        if (videoArrayList!=null){
            videoArrayList.clear();
        }
        if (audioArrayList!=null){
            audioArrayList.clear();
        }
        if (bookArrayList!=null){
            bookArrayList.clear();
        }
        pDialog = uiView.showProgressBar(getActivity());
        ParseQuery<ParseObject> pQueryContents = ParseQuery.getQuery("Contents");
        pQueryContents.whereExists("type");
        pQueryContents.whereNotEqualTo("isHidden", true);
        pQueryContents.addDescendingOrder("isBanner");
        pQueryContents.addAscendingOrder("index");
        pQueryContents.include("related1");
        pQueryContents.include("related2");
        pQueryContents.include("related3");
        // The handling matches the first query: sort by type, dismiss the dialog, show the video
        // tab; on error, close the dialog and show a toast.
        pQueryContents.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e == null) {
                    for (ParseObject parseObject : objects) {
                        if (parseObject.getString("type").equalsIgnoreCase("video")) {
                            // This adds to the lists emptied at the start of refreshMethod, so
                            // each refresh rebuilds them from this result.
                            videoArrayList.add(parseObject);
                        }
                        if (parseObject.getString("type").equalsIgnoreCase("audio")) {
                            audioArrayList.add(parseObject);
                        }
                        if (parseObject.getString("type").equalsIgnoreCase("book")) {
                            bookArrayList.add(parseObject);
                        }
                    }
                    contentArrayList = objects;
                    try {
                        pDialog.dismiss();
                    } catch (IllegalArgumentException ex){
                    }
                    // the video tab is shown again, so item clicks must resolve against the video list
                    isVideo = true;
                    isAudio = false;
                    isBook = false;
                    // As in the first query, loadData comes after the flags, so the adapter is
                    // told it is getting the video list.
                    loadData(videoArrayList);
                    btnVideo.setBackgroundResource(R.drawable.map_btn_left_selected_seminar);
                    btnVideo.setTextColor(Color.BLACK);
                    btnAudio.setBackgroundResource(R.drawable.rectangle_right_btn_workshop);
                    btnAudio.setTextColor(Color.WHITE);
                    btnBook.setBackgroundResource(R.drawable.rectangle_right_btn_workshop);
                    btnBook.setTextColor(Color.WHITE);
                } else {
                    try {
                        pDialog.dismiss();
                    } catch (IllegalArgumentException ex){
                    }
                    Toast.makeText(getActivity(), R.string.connection_error_please_try_again, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

}
