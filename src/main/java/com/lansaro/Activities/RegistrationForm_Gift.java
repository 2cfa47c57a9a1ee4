/*
 * Asks whether the registration is a gift and routes to the next screen from the answer. Continue
 * stays hidden until Yes or No is tapped, and the choice is kept in conti and also written into
 * static registrationGift flags of other screen classes. On Continue, Yes leads to
 * Registration_yes_Screen, while No checks the static pObject's courseName to choose between the
 * workshop agreement and the question pager. Every route finishes this screen before starting the
 * next.
 */
package com.lansaro.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.lansaro.R;
import com.lansaro.fragments.RegistrationForm_Therapy_7;
import com.parse.ParseObject;

public class RegistrationForm_Gift extends Activity {

    Button btnYes, btnNo, btnContinue;
    ImageView imgBackBtn;
    /**
     * True after No, false after Yes or before any choice; Continue branches on it.
     */
    public boolean conti = false;
    String courseName = "";
    /**
     * Static and set from outside this class; the No path reads courseName from it, so it must be
     * assigned before Continue is pressed after No.
     */
    public static ParseObject pObject;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.reg_form_gift);

        btnYes = (Button) findViewById(R.id.btnYes);
        btnNo = (Button) findViewById(R.id.btnNo);
        imgBackBtn = (ImageView) findViewById(R.id.imgBackBtn);
        btnContinue = (Button) findViewById(R.id.btnContinue);

        conti = false;
        // Hidden until a choice is made, so Continue cannot run without an answer.
        btnContinue.setVisibility(View.GONE);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnYes.setBackgroundResource(R.drawable.registration_green_selected);
                btnNo.setBackgroundResource(R.drawable.registration_gray_unselected);
                conti = false;
                RegistrationYesPayment.registrationGift = true;
                GiftAgreeActivityScreen.registrationGift = true;
                btnContinue.setVisibility(View.VISIBLE);
            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnYes.setBackgroundResource(R.drawable.registration_gray_unselected);
                btnNo.setBackgroundResource(R.drawable.registration_maroon_selected);
                conti = true;
                RegistrationPayment.registrationGift = false;
                RegistrationForm_Therapy_7.registrationGift = false;
                btnContinue.setVisibility(View.VISIBLE);
            }
        });

        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (conti) {
                    if (pObject.has("courseName")) {
                        courseName = pObject.getString("courseName");
                        // Matching ignores case, so AHIM and ahim both lead to
                        // WorkShopAgreeActivity; any other name, like a missing courseName, leads
                        // to QuestionsViewPager.
                        if(courseName.equalsIgnoreCase("ahim") || courseName.equalsIgnoreCase("awow") || courseName.equalsIgnoreCase("l&a") || courseName.equalsIgnoreCase("hj")){
                            Intent intent = new Intent(getApplicationContext(), WorkShopAgreeActivity.class);
                            finish();
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(getApplicationContext(), QuestionsViewPager.class);
                            finish();
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getApplicationContext(), QuestionsViewPager.class);
                        finish();
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getApplicationContext(), Registration_yes_Screen.class);
                    finish();
                    startActivity(intent);
                }
            }
        });
    }
}
