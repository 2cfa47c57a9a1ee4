/*
 * Lists approved testimonials, newest first. When the view is created it sets up a RecyclerView
 * with a TestimonialsAdapter. It then runs a background Parse query on the "Testimonials" class
 * and hands the results to the adapter through loadData. A progress dialog covers the fetch, and
 * the profile image opens TestimonialsWrite.
 */
package com.lansaro.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lansaro.Activities.TestimonialsWrite;
import com.lansaro.R;
import com.lansaro.adapter.TestimonialsAdapter;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.List;

import view.UIView;

public class Testimonials extends Fragment {

    Button btnWorkshop, btnSeminar;
    static int index;
    ImageView imgProfile;
    EditText edtFilter;
    private RecyclerView mRecyclerView;
    private TestimonialsAdapter searchabledapter;
    ProgressDialog pDialog;
    private List<ParseObject> seminarArrayList, testimonialArrayList;

    private UIView uiView = UIView.getInstance();
    public static Fragment newInstance() {
        return new Testimonials();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.testimonials, container, false);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        searchabledapter = new TestimonialsAdapter(getActivity());
        // Tells RecyclerView its own size does not depend on adapter content, so item changes
        // don't force the list container to be measured again.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(searchabledapter);
        mRecyclerView.setLayoutManager(layoutManager);
        imgProfile = (ImageView) view.findViewById(R.id.imgProfile);
        imgProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent=new Intent(getActivity(),TestimonialsWrite.class);
                startActivity(intent);
            }
        });
        // Item taps are registered but the handler is empty, so rows only display.
        searchabledapter.setOnItemClickListener(new TestimonialsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });


        pDialog= uiView.showProgressBar(getActivity());

        final ParseQuery<ParseObject> pQueryTestimonials = ParseQuery.getQuery("Testimonials");
        // Only rows whose isApproved column is true are fetched, so a newly written testimonial
        // stays hidden until that flag is set.
        pQueryTestimonials.whereEqualTo("isApproved", true);

        // include("user") fetches the linked user object in the same query, so the adapter can
        // read user fields without a second request per row.
        pQueryTestimonials.include("user");
        pQueryTestimonials.orderByDescending("createdAt");
        pQueryTestimonials.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                // Dismissed on success and failure alike. On error the list stays empty and a
                // toast tells the user.
                pDialog.dismiss();
                if(e == null) {

                    // The raw result list is kept in testimonialArrayList as well as passed to the
                    // adapter.
                    testimonialArrayList = objects;
                    loadData(objects);
                } else {
                    Toast.makeText(getActivity(), R.string.connection_error_please_try_again, Toast.LENGTH_LONG).show();
                }
            }
        });

        return view;
    }

    public void loadData(List<ParseObject> objects)
    {
        // addAll appends rather than replaces, so calling loadData twice would show each row
        // twice; each onCreateView builds a new adapter, so a fresh view starts empty.
        searchabledapter.addAll(objects);

    }
}
