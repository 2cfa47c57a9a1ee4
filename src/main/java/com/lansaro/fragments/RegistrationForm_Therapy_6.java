/*
 * Collects three free-text answers for the sixth registration question, appends them to the shared
 * QuestionHandler list, and then packs all six stored answers into one Parse "WorkshopQuestions"
 * object. The Continue handler drives the flow. It checks the three fields and adds a Question
 * with index "6". It then calls getAllStaticData, which reads the list back by position and calls
 * CreateWorkShopQuestionObject. That method hands the filled object to RegistrationPayment through
 * its static pObject field. Moving forward and back goes through the questionsViewPager held on
 * the MyApplication singleton, and is skipped when that pager is null.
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

import com.lansaro.Activities.RegistrationPayment;
import com.lansaro.R;
import com.lansaro.framework.MyApplication;
import com.lansaro.helper.Question;
import com.lansaro.helper.QuestionHandler;
import com.parse.ParseObject;

public class RegistrationForm_Therapy_6 extends Fragment {

    /**
     * Application singleton; its questionsViewPager field is read inside each click handler, so
     * the pager is looked up at click time rather than when the fragment is built.
     */
    MyApplication myApplication = MyApplication.getInstance();
    ImageView imgBackBtn;

    Button btnBack, btnYes, btnNo, btnContinue;
    EditText edtTherapy1, edtTherapy2, edtTherapy3;
    /* reused forms starts */
    String descrption1 = "", descrption2 = "", descrption3 = "";

    /**
     * Shared singleton whose arrayList holds one Question per answered page; this fragment both
     * appends to it and reads positions 0 to 5 back from it.
     */
    QuestionHandler questionHandler = QuestionHandler.getInstance();
    public static Fragment newInstance() {
        return new RegistrationForm_Therapy_6();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.registration_therapy_six, container, false);
        imgBackBtn=(ImageView)view.findViewById(R.id.imgBackBtn);
        btnContinue =(Button)view.findViewById(R.id.btnContinue);
        edtTherapy1 = (EditText) view.findViewById(R.id.edtTherapy1);
        edtTherapy2 = (EditText) view.findViewById(R.id.edtTherapy2);
        edtTherapy3 = (EditText) view.findViewById(R.id.edtTherapy3);
        // Clears the cached answers and the three fields whenever the view is built.
        descrption1 = "";descrption2 = "";descrption3 = "";
        edtTherapy1.setText("");edtTherapy2.setText("");edtTherapy3.setText("");
        btnContinue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                descrption1 = edtTherapy1.getText().toString();
                descrption2 = edtTherapy2.getText().toString();
                descrption3 = edtTherapy3.getText().toString();

                // All three fields must be non-empty; the text is compared with "" without
                // trimming, so a field holding only spaces passes this check.
                if (!descrption1.equals("") && !descrption2.equals("") && !descrption3.equals("")) {
                    descrption1 = edtTherapy1.getText().toString();
                    descrption2 = edtTherapy2.getText().toString();
                    descrption3 = edtTherapy3.getText().toString();
                    Question question=new Question();
                    question.index="6";
                    question.description1=descrption1;
                    question.description2=descrption2;
                    question.description3=descrption3;
                    // Appended each time Continue passes the check, so pressing it twice adds two
                    // index-6 entries; getAllStaticData still reads position 5, whichever entry
                    // sits there.
                    questionHandler.arrayList.add(question);
                    try {
                        getAllStaticData();
                    } catch (Exception e)
                    {
                        Toast.makeText(getActivity(),"Please try again!",Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                    if (myApplication.questionsViewPager != null)
                    {
                        // Moves the pager forward to the seventh therapy page; by this point the
                        // answers are already in the shared list and in
                        // RegistrationPayment.pObject.
                        myApplication.questionsViewPager.setNextQuestionPage(RegistrationForm_Therapy_7.newInstance(), 8);
                    }

                } else {
                    Toast.makeText(getActivity(), R.string.dear_user_textbox_cant_be_blank, Toast.LENGTH_LONG).show();
                }
            }
        });
        imgBackBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (myApplication.questionsViewPager != null) {
                    // Going back only asks the pager to step back; a Question appended by an
                    // earlier Continue stays in the shared list.
                    myApplication.questionsViewPager.setBackQuestionPage(6);
                }

            }
        });



        return view;
    }


    /* reused forms ends */


    /**
     * Parse Data Set
     */
    public ParseObject pObject = new ParseObject("WorkshopQuestions");
    /**
     * Description answers for questions 1 to 5, copied from list positions 0 to 4 by
     * getAllStaticData before CreateWorkShopQuestionObject writes them to the Parse object.
     */
    String descriptionQ1 = "", descriptionQ2 = "", descriptionQ3 = "", descriptionQ4 = "", descriptionQ5 = "", descriptionQ1Text = "", descriptionQ2Text = "", descriptionQ3Text = "", descriptionQ4Text = "", descriptionQ5Text = "";
    /* yes / no question starts */
    String yesNoQ1 = "";
    /* yes / no question ends */
    /* yes / no question starts */
    String yesNoQ2;
    /* yes / no question ends */
    /* yes / no question starts */
    String yesNoQ3;
    /* yes / no question ends */
    /* description question starts */
    String description1Q6;
    /**
     * Together with description1Q6, these hold the three answers read from list position 5.
     */
    String description2Q6;
    String description3Q6;
    String descriptionQ6Text;
    /* description question ends */
    public void CreateWorkShopQuestionObject() {
        // Each question gets a _Text key whose wording comes from string resources, so the stored
        // text follows the app's current locale. Questions 1 to 3 add an _Answer and a
        // _Description, 4 and 5 only a _Description, and 6 three numbered answers.
        pObject.put("question1_Text", getString(R.string.are_you_currently_in_therapy));
        pObject.put("question1_Answer", yesNoQ1);
        pObject.put("question1_Description", descriptionQ1);



        pObject.put("question2_Text", getString(R.string.have_you_ever_discontinued_therapy_n_against_the_advice_of_your_therapist));
        pObject.put("question2_Answer", yesNoQ2);
        pObject.put("question2_Description", descriptionQ2);

        pObject.put("question3_Text", getString(R.string.have_you_been_hospitalized_for_psychiatric_reasons_in_the_last_10_years));
        pObject.put("question3_Answer", yesNoQ3);
        pObject.put("question3_Description", descriptionQ3);

        pObject.put("question4_Text", getString(R.string.please_list_medications_currently_taking));
        pObject.put("question4_Description", descriptionQ4);

        pObject.put("question5_Text", getString(R.string.please_list_medications_recently_ndiscontinued));
        pObject.put("question5_Description", descriptionQ5);

        pObject.put("question6_Text", getString(R.string.please_indicate_3_intentions_you_have_out_nof_your_participation_in_this_course));
        pObject.put("question6_Answer1", description1Q6);
        pObject.put("question6_Answer2", description2Q6);
        pObject.put("question6_Answer3", description3Q6);

        // Publishes the object through a static field on RegistrationPayment; nothing in this file
        // saves it to Parse.
        RegistrationPayment.pObject = pObject;
    }
    /**
     * Reads answers by list position: QuestionHandler keeps page N's answer at position N - 1.
     * Positions 0–2 give a yes/no plus a description, 3–4 only description1, and 5 gives
     * three descriptions. Fewer than six entries makes get() throw, which the caller's catch turns
     * into a toast and closing the activity.
     */
    public void getAllStaticData()
    {
        /* yes / no question starts */

        Question question=questionHandler.arrayList.get(0);
        // Questions 1 to 3 come from yes/no pages, so both the yes/no value and the first
        // description are read.
        descriptionQ1=question.description1;
        yesNoQ1 = question.yesNo;

        /* yes / no question ends */
        /* yes / no question starts */

         question=questionHandler.arrayList.get(1);
        descriptionQ2=question.description1;
        yesNoQ2 = question.yesNo;
        /* yes / no question starts */
        question=questionHandler.arrayList.get(2);
        descriptionQ3=question.description1;
        yesNoQ3 = question.yesNo;

        question=questionHandler.arrayList.get(3);
        descriptionQ4=question.description1;

        question=questionHandler.arrayList.get(4);
        descriptionQ5=question.description1;

        question=questionHandler.arrayList.get(5);
        description1Q6=question.description1;
        description2Q6=question.description2;
        description3Q6=question.description3;
        CreateWorkShopQuestionObject();
    }

}
