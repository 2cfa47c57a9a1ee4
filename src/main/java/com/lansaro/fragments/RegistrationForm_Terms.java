/*
 * Shows the terms page of the registration flow. Continue moves the shared questionsViewPager
 * forward to the first therapy page at index 2, and the back arrow moves it to index 0. Both do
 * nothing when the pager is null.
 */
package com.lansaro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lansaro.R;
import com.lansaro.framework.MyApplication;

public class RegistrationForm_Terms extends Fragment{

	View rootView;
	Button btnContinue,
			btnNo, btnYes, btnBack;
	ImageView imgBackBtn;
	MyApplication myApplication = MyApplication.getInstance();
	public static Fragment newInstance() {
		return new RegistrationForm_Terms();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.registration_terms, container, false);
		imgBackBtn = (ImageView) rootView.findViewById(R.id.imgBackBtn);
		
		btnContinue = (Button) rootView.findViewById(R.id.btnContinue);
		
		btnContinue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (myApplication.questionsViewPager != null) {
					myApplication. questionsViewPager
					.setNextQuestionPage(
							RegistrationForm_Therapy_1.newInstance(), 2);

			}

			}
		});
		imgBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Uses setBackQuestionPage with index 0, whereas Continue passes index 2 to
				// setNextQuestionPage.
				if (myApplication.questionsViewPager != null) {
					myApplication. questionsViewPager
					.setBackQuestionPage(0);

			}
				
			}
		});
		
		
		return rootView;
	}
}
