/*
 * Collects the gift recipient's full name and email, then hands them, together with a blank
 * question record, to the payment step through RegistrationYesPayment's static fields. The layout
 * and locale depend on the "english" preference. The question object is created in the
 * constructor, then filled and published during onCreate, before any button is wired. Continue
 * with both fields filled stores the values, closes this screen and opens GiftAgreeActivityScreen.
 */
package com.lansaro.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lansaro.R;
import com.lansaro.helper.LocaleUtils;
import com.parse.ParseObject;

public class Registration_yes_Screen extends AppCompatActivity {
    Button btnContinue;
    EditText edtFullName, edtEmail;
    String email = "";
    String fullName = "";
    ImageView imgBackBtn;
    Boolean languageBoolean = true;
    private SharedPreferences prefs;

    public ParseObject pObject;

    /**
     * Each instance creates its own new, unsaved WorkshopQuestions object, so every visit hands
     * the payment step a fresh record without an objectId.
     */
    public Registration_yes_Screen() {
        pObject = new ParseObject("WorkshopQuestions");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing "english" key defaults to true, which gives the English layout; false selects
        // the "fa" locale and the _fa layout.
        languageBoolean = this.prefs.getBoolean("english", true);

        if (languageBoolean) {
            LocaleUtils.initialize(this, "en");
            setContentView(R.layout.registration_yes_screen);
        } else {
            LocaleUtils.initialize(this, "fa");
            setContentView(R.layout.registration_yes_screen_fa);
        }

        btnContinue = (Button) findViewById(R.id.btnContinue);
        edtFullName = (EditText) findViewById(R.id.edtFullName);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        imgBackBtn = (ImageView) findViewById(R.id.imgBackBtn);
        edtFullName.setText("");
        edtEmail.setText("");

        hideSoftKeyboard(Registration_yes_Screen.this);

        CreateWorkShopQuestionObject();
        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                email = edtEmail.getText().toString();
                fullName = edtFullName.getText().toString();
                // Only exactly empty strings are rejected; a name or email made only of spaces
                // passes.
                if (email.equalsIgnoreCase("") || fullName.equalsIgnoreCase("")) {
                    Toast.makeText(getBaseContext(), R.string.dear_user_please_fill_up_all_the_fields, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(getApplicationContext(), GiftAgreeActivityScreen.class);
                    // These statics are what the purchase calls later send as GiftEmail and
                    // GiftFullName.
                    RegistrationYesPayment.email = edtEmail.getText().toString();
                    RegistrationYesPayment.fullName = edtFullName.getText().toString();
                    finish();
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Sets every question field to an empty string. Questions 1 to 3 get text, answer and
     * description; 4 and 5 get text and description; 6 gets text and three answers. The last line
     * publishes the object to the payment screen.
     */
    public void CreateWorkShopQuestionObject() {
        pObject.put("question1_Text", "");
        pObject.put("question1_Answer", "");
        pObject.put("question1_Description", "");

        pObject.put("question2_Text", "");
        pObject.put("question2_Answer", "");
        pObject.put("question2_Description", "");

        pObject.put("question3_Text", "");
        pObject.put("question3_Answer", "");
        pObject.put("question3_Description", "");

        pObject.put("question4_Text", "");
        pObject.put("question4_Description", "");

        pObject.put("question5_Text", "");
        pObject.put("question5_Description", "");

        pObject.put("question6_Text", "");
        pObject.put("question6_Answer1", "");
        pObject.put("question6_Answer2", "");
        pObject.put("question6_Answer3", "");

        RegistrationYesPayment.pObject = pObject;
    }

    /**
     * Falls back to a new View when nothing has focus, so getWindowToken is never called on null.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
