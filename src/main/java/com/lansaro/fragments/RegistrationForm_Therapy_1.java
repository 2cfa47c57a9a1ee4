/*
 * First of the therapy question steps: the user picks Yes or No and may type a description.
 * Continue checks the pair, adds it to the shared QuestionHandler list as a Question with index
 * "1", and asks the application's questions pager to show the second step. The Yes and No
 * listeners set yesNo and contiu together, and Continue reads both, so a choice has to come before
 * Continue. Back only asks the pager to move back and leaves the list as it is.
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
import android.widget.Toast;

import com.lansaro.R;
import com.lansaro.framework.MyApplication;
import com.lansaro.helper.Question;
import com.lansaro.helper.QuestionHandler;

public class  RegistrationForm_Therapy_1 extends Fragment {

  Button btnYes,btnNo,btnBack,btnContinue;
  QuestionHandler questionHandler = QuestionHandler.getInstance();
  EditText edtTherapy;
  /**
   * This becomes true only in the Yes and No listeners, in the same click that sets yesNo, so it
   * marks that an option has been picked.
   */
  boolean contiu=false;
  String yesNo=null,descrption=null;
  ImageView imgBackBtn;
  MyApplication myApplication = MyApplication.getInstance();


  public static Fragment newInstance() {
        return new RegistrationForm_Therapy_1();
    }


  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle
      savedInstanceState) {
    View view = inflater.inflate(R.layout.registration_therapy_one,container,false);

    btnYes = (Button)view.findViewById(R.id.btnYes);
    btnNo  = (Button)view.findViewById(R.id.btnNo);
    imgBackBtn = (ImageView)view.findViewById(R.id.imgBackBtn);
    edtTherapy = (EditText)view.findViewById(R.id.edtTherapy);
    btnContinue = (Button)view.findViewById(R.id.btnContinue);

    // Only the description and the text box are cleared when the view is built; contiu and yesNo
    // keep their values for this instance.
    descrption="";
    edtTherapy.setText("");

    btnContinue.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        descrption =edtTherapy.getText().toString();
        // While no option is picked, yesNo is still null, so the please-select toast shows and
        // nothing is stored.
        if(!contiu){
          if (yesNo!=null && descrption.equalsIgnoreCase("")){

          }else if(yesNo==null){
            Toast.makeText(getActivity(),R.string.please_select_an_option, Toast.LENGTH_LONG).show();

          }else {
            Toast.makeText(getActivity(),R.string.dear_user_textbox_cant_be_blank,Toast.LENGTH_LONG).show();
          }
          return;
        }else{
          // Only a Yes needs text. Yes with an empty box is rejected. No with an empty box is
          // stored with an empty description1, and Yes with "weekly" is stored with that text.
          if (descrption.equalsIgnoreCase("") && yesNo.equalsIgnoreCase("Yes")){
           Toast.makeText(getActivity(),R.string.dear_user_textbox_cant_be_blank,Toast.LENGTH_LONG).show();
            return;
          }else {
            descrption =edtTherapy.getText().toString();
            Question question = new Question();
            question.index="1";
            question.yesNo=yesNo;
            question.description1=descrption;
            // Each accepted press replaces the earlier index "1" answer.
            questionHandler.arrayList.add(question);
            // With no pager registered, the Question is still added but the page does not change.
            if(myApplication.questionsViewPager!=null){
              myApplication.questionsViewPager.setNextQuestionPage(RegistrationForm_Therapy_2.newInstance(),3);
            }
          }

        }


      }
    });

    btnYes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        contiu=true;
        btnYes.setBackgroundResource(R.drawable.registration_gray_selected);
        btnNo.setBackgroundResource(R.drawable.registration_gray_unselected);
          yesNo="Yes";
      }
    });

    btnNo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        contiu=true;
        btnYes.setBackgroundResource(R.drawable.registration_gray_unselected);
        btnNo.setBackgroundResource(R.drawable.registration_gray_selected);
          yesNo="No";
      }
    });


    imgBackBtn.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        if(myApplication.questionsViewPager!=null){
          // The back call passes this step's own number, while the forward call passed the number
          // plus two.
          myApplication.questionsViewPager.setBackQuestionPage(1);
        }
      }
    });

    return view;
  }
}
