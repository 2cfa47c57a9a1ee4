/*
 * Fifth therapy step, holding only a free-text box. Continue adds whatever has been typed,
 * including nothing, as a Question with index "5" to the QuestionHandler list, then asks the pager
 * for the sixth step. The back image asks the pager to return without changing the list.
 */
package com.lansaro.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lansaro.R;
import com.lansaro.framework.MyApplication;
import com.lansaro.helper.Question;
import com.lansaro.helper.QuestionHandler;

public class  RegistrationForm_Therapy_5 extends Fragment {

	Button btnYes,btnNo,btnBack,btnContinue;
	QuestionHandler questionHandler = QuestionHandler.getInstance();
	EditText edtTherapy;
	ImageView imgBackBtn;
	String descrption=null;
	MyApplication myApplication = MyApplication.getInstance();


	public static Fragment newInstance() {
		return new RegistrationForm_Therapy_5();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle
			savedInstanceState) {
		View view = inflater.inflate(R.layout.registration_therapy_five, container,false);

		imgBackBtn = (ImageView)view.findViewById(R.id.imgBackBtn);
		btnContinue = (Button)view.findViewById(R.id.btnContinue);
		edtTherapy = (EditText)view.findViewById(R.id.edtTherapy);

		// The text is reset when the view is built, so the box starts empty every time.
		descrption="";
		edtTherapy.setText("");

		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				descrption =edtTherapy.getText().toString();
				// There is no check before saving: an empty box gives a Question whose
				// description1 is "".
				Question question = new Question();
				question.index="5";
				question.description1=descrption;
				// Repeated presses replace the index "5" entry.
				questionHandler.arrayList.add(question);
				// If the pager is null, the entry is stored but the page stays, so another press
				// stores a second one.
				if(myApplication.questionsViewPager!=null){
					myApplication.questionsViewPager.setNextQuestionPage(RegistrationForm_Therapy_6.newInstance(),7);
				}


			}
		});

		imgBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if(myApplication.questionsViewPager!=null){
					// The back call passes 5, this step's number, while the forward call above
					// passed 7.
					myApplication.questionsViewPager.setBackQuestionPage(5);
				}
			}
		});



		return view;
	}
}
