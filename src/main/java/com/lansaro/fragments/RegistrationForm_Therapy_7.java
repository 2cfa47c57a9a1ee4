/*
 * Last therapy page, which only moves the user along. It shows a layout chosen by the saved
 * language preference. Continue moves the shared questionsViewPager to the RegistrationPayment
 * page, and the back image steps the pager back.
 */
package com.lansaro.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansaro.Activities.RegistrationPayment;
import com.lansaro.R;
import com.lansaro.framework.MyApplication;

public class RegistrationForm_Therapy_7 extends Fragment {

    public static boolean registrationGift = true;

    TextView txtLabel;
    MyApplication myApplication = MyApplication.getInstance();
    ImageView imgBackBtn;
    View view;
    Button btnBack, btnContinue;
    private SharedPreferences prefs;
    Boolean languageBoolean = true;
    public static Fragment newInstance() {
        return new RegistrationForm_Therapy_7();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        prefs =  PreferenceManager
                .getDefaultSharedPreferences(getActivity());

        // The "english" preference defaults to true, so a device that never set it gets the
        // English layout; false picks registration_therapy_seven_fa.
        languageBoolean = prefs.getBoolean("english", true);

        if (languageBoolean) {
            view = inflater.inflate(R.layout.registration_therapy_seven, container, false);
        }
        else {
            view = inflater.inflate(R.layout.registration_therapy_seven_fa, container, false);
        }
        txtLabel = (TextView)view.findViewById(R.id.txtLabel);
        btnContinue =(Button)view.findViewById(R.id.btnContinue);



        btnContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if(myApplication.questionsViewPager != null)
                {
                    // Continue carries no input from this page; the workshop answers were already
                    // packed into RegistrationPayment's static object by
                    // RegistrationForm_Therapy_6.
                    myApplication.questionsViewPager.setNextQuestionPage(RegistrationPayment.newInstance(), 9);
                }


            }
        });
        // Both layouts need the imgBackBtn and btnContinue ids, because the lookups run on
        // whichever layout was inflated.
        imgBackBtn=(ImageView)view.findViewById(R.id.imgBackBtn);
        imgBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (myApplication.questionsViewPager != null)
                {
                    myApplication.questionsViewPager.setBackQuestionPage(7);
                }

            }
        });


        return view;
    }

}
