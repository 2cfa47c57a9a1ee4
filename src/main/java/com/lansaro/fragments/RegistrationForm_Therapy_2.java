/*
 * Second therapy step, with the same structure as the first. A Yes or No choice and an optional
 * description are checked on Continue, added as a Question with index "2", and then the pager is
 * asked for the third step. The state lives in the contiu, yesNo and descrption fields: the option
 * buttons write the first two, and the Continue listener reads all three.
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

public class  RegistrationForm_Therapy_2 extends Fragment {

  Button btnYes,btnNo,btnBack,btnContinue;
  MyApplication myApplication = MyApplication.getInstance();
  QuestionHandler questionHandler = QuestionHandler.getInstance();
  EditText edtTherapy;
  ImageView imgBackBtn;
  /**
   * This is set together with yesNo by either option button; false means no option has been chosen
   * yet.
   */
  boolean contiu=false;
  String yesNo=null;
  String descrption=null;

  public static Fragment newInstance() {
        return new RegistrationForm_Therapy_2();
    }


  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle
      savedInstanceState) {
    View view = inflater.inflate(R.layout.registration_therapy_two,container,false);

    btnYes = (Button)view.findViewById(R.id.btnYes);
    btnNo  = (Button)view.findViewById(R.id.btnNo);
    imgBackBtn = (ImageView)view.findViewById(R.id.imgBackBtn);
    edtTherapy = (EditText)view.findViewById(R.id.edtTherapy);
    btnContinue = (Button)view.findViewById(R.id.btnContinue);

    // Building the view empties the text box but does not reset the choice fields.
    descrption="";
    edtTherapy.setText("");

    btnContinue.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        descrption =edtTherapy.getText().toString();
        // In this branch yesNo is null, because it is only assigned alongside contiu, so the user
        // is asked to select an option.
        if(!contiu){
          if (yesNo!=null && descrption.equalsIgnoreCase("")){

          }else if(yesNo==null){
            Toast.makeText(getActivity(),R.string.please_select_an_option, Toast.LENGTH_LONG).show();
          }else {
            Toast.makeText(getActivity(),R.string.dear_user_textbox_cant_be_blank,Toast.LENGTH_LONG).show();
          }
           return;
        }else{
          // Yes requires text; No does not. For example, No with "" passes and stores an empty
          // description1.
          if (descrption.equalsIgnoreCase("") && yesNo.equalsIgnoreCase("Yes")){
            Toast.makeText(getActivity(),R.string.dear_user_textbox_cant_be_blank,Toast.LENGTH_LONG).show();
            return;
          }else {
            descrption=edtTherapy.getText().toString();
            Question question = new Question();
            question.index="2";
            question.yesNo=yesNo;
            question.description1=descrption;
            // The list belongs to the QuestionHandler singleton, so answers from every step
            // collect in the same list.
            questionHandler.arrayList.add(question);
            // If the pager is null, the answer has already been added, and a later press adds
            // another entry.
            if(myApplication.questionsViewPager!=null){
              myApplication.questionsViewPager.setNextQuestionPage(RegistrationForm_Therapy_3.newInstance(),4);
            }
          }

        }


      }
    });

    btnYes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        contiu=true;
        // The picked button gets the selected background and the other gets the unselected one, so
        // only one looks selected after each press.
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
      @Override
      public void onClick(View v) {
        if(myApplication.questionsViewPager!=null){
          // The back press only moves the pager. This step's answer stays until it is given again.
          myApplication.questionsViewPager.setBackQuestionPage(2);
        }
      }
    });
    return view;
  }
}
