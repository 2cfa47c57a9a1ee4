/*
 * Third therapy step. The user chooses Yes or No and fills in a description when the answer is
 * Yes. Continue stores the result as a Question with index "3" in the QuestionHandler list and
 * requests the fourth step from the application's questions pager. The two option listeners set
 * the fields that the Continue listener reads, and the back image only asks the pager to go back.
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

public class  RegistrationForm_Therapy_3 extends Fragment {

  Button btnYes,btnNo,btnBack,btnContinue;
  QuestionHandler questionHandler = QuestionHandler.getInstance();
  EditText edtTherapy;
  ImageView imgBackBtn;
  /**
   * This flag is false until Yes or No is tapped; it controls which branch of the Continue
   * listener runs.
   */
  boolean contiu=false;
  String yesNo=null;
  String descrption=null;

    /**
     * This is the application singleton, whose questionsViewPager field may be null. Each
     * navigation call below checks it first.
     */
    MyApplication myApplication = MyApplication.getInstance();
  public static Fragment newInstance() {
        return new RegistrationForm_Therapy_3();
    }


  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle
      savedInstanceState) {
    View view = inflater.inflate(R.layout.registration_therapy_three,container,false);

    btnYes = (Button)view.findViewById(R.id.btnYes);
    btnNo  = (Button)view.findViewById(R.id.btnNo);
    imgBackBtn = (ImageView)view.findViewById(R.id.imgBackBtn);
      edtTherapy = (EditText)view.findViewById(R.id.edtTherapy);
      btnContinue = (Button)view.findViewById(R.id.btnContinue);

      // Each new view starts with an empty description and text box, but the previous choice stays
      // in yesNo and contiu.
      descrption="";
      edtTherapy.setText("");


      btnContinue.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              descrption =edtTherapy.getText().toString();
              // Before any option is tapped, yesNo is null, so only the please-select message
              // appears and the method returns without storing.
              if(!contiu){
                  if (yesNo!=null && descrption.equalsIgnoreCase("")){

                  }else if(yesNo==null){
                      Toast.makeText(getActivity(),R.string.please_select_an_option, Toast.LENGTH_LONG).show();
                  }else {
                      Toast.makeText(getActivity(),R.string.dear_user_textbox_cant_be_blank,Toast.LENGTH_LONG).show();
                  }
                  return;
              }else{
                  // This uses equalsIgnoreCase, so the empty-text rule applies to "Yes" in any
                  // letter case. yesNo is only ever "Yes" or "No" here, so a No with an empty box
                  // goes on to be stored.
                  if (descrption.equalsIgnoreCase("") && yesNo.equalsIgnoreCase("Yes")){
                      Toast.makeText(getActivity(),R.string.dear_user_textbox_cant_be_blank,Toast.LENGTH_LONG).show();
                      return;
                  }else {
                      descrption =edtTherapy.getText().toString();
                      // A new Question is created on each accepted press and filled from the
                      // current field values.
                      Question question = new Question();
                      question.index="3";
                      question.yesNo=yesNo;
                      question.description1=descrption;
                      // Another press after success replaces the index "3" entry.
                      questionHandler.arrayList.add(question);
                      // The forward call passes 5, this step's number plus two, along with a new
                      // fourth-step fragment.
                      if(myApplication.questionsViewPager!=null){
                          myApplication.questionsViewPager.setNextQuestionPage(RegistrationForm_Therapy_4.newInstance(),5);
                      }
                  }

              }


          }
      });



    btnYes.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        contiu=true;
        // The two backgrounds are swapped so the tapped option shows as selected.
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

      // Going back passes 3, this step's own number, and leaves the stored entries unchanged.
      imgBackBtn.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
              if(myApplication.questionsViewPager!=null){
                  myApplication.questionsViewPager.setBackQuestionPage(3);
              }
          }
      });
    return view;
  }
}
