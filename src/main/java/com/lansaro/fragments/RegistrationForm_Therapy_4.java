/*
 * Fourth therapy step, where there is only a free-text description and no Yes/No choice. Each
 * Continue press adds a Question with index "4" and that text to the shared list, then asks the
 * pager for the fifth step. No validation is done, so an empty box is accepted.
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

import java.util.ArrayList;

public class  RegistrationForm_Therapy_4 extends Fragment {

  Button btnYes,btnNo,btnBack,btnContinue;
  EditText edtTherapy;
  ImageView imgBackBtn;
  MyApplication myApplication = MyApplication.getInstance();
  QuestionHandler questionHandler = QuestionHandler.getInstance();
  boolean contiu = false;
  String yesNo=null;
  String descrption=null;
  /**
   * This field is not assigned anywhere in this class; the Continue listener uses its own local
   * Question instead.
   */
  ArrayList<Question> question;


  public static Fragment newInstance() {
    return new RegistrationForm_Therapy_4();
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle
	  savedInstanceState) {
    View view = inflater.inflate(R.layout.registration_therapy_four,container,false);

    imgBackBtn = (ImageView)view.findViewById(R.id.imgBackBtn);
    edtTherapy = (EditText)view.findViewById(R.id.edtTherapy);
    btnContinue = (Button)view.findViewById(R.id.btnContinue);

    // The description and the box are cleared each time the view is created.
    descrption="";
    edtTherapy.setText("");

    btnContinue.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        descrption =edtTherapy.getText().toString();
        // Only index and description1 are set here; yesNo is never assigned on this step.
        Question question = new Question();
        question.index="4";
        question.description1=descrption;
        // Every press replaces the index "4" entry in the shared list.
        questionHandler.arrayList.add(question);
        if(myApplication.questionsViewPager!=null){
          // The call passes the new fifth-step fragment and the number 6, this step's number plus
          // two.
          myApplication.questionsViewPager.setNextQuestionPage(RegistrationForm_Therapy_5.newInstance(),6);
        }
      }
    });

    imgBackBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if(myApplication.questionsViewPager!=null){
          // The back call passes 4, this step's own number, without changing the list.
          myApplication.questionsViewPager.setBackQuestionPage(4);
        }
      }
    });


    return view;
  }
}
