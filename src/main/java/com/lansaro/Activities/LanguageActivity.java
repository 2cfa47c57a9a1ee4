/*
 * Lets the user pick English or Farsi and apply the choice after a confirmation dialog. The choice
 * lives in default SharedPreferences under the boolean key "english", which defaults to true.
 * onCreate reads it to initialise LocaleUtils and highlight the matching button. Tapping a
 * language button only changes the highlight and the in-memory english flag, and nothing is saved
 * until the Apply dialog is confirmed. Confirming sets the locale by index (0 English, 1 Farsi),
 * stores the flag, returns result code 113 and finishes; the back button returns the same code
 * without saving.
 */
package com.lansaro.Activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.lansaro.R;
import com.lansaro.helper.LocaleUtils;

public class LanguageActivity extends Activity {

    Button btnEnglish, btnFarsi, btnApply;
    /**
     * Pending selection: true means English is chosen on screen, whether or not it has been
     * applied yet.
     */
    boolean english = true;
    boolean farsi = false;
    ImageView imgBackBtn;
    TextView txtLanguage;

    private int mLanguageIndex = 0;
    private SharedPreferences prefs;
    /**
     * Value stored in preferences when the screen opened; it drives the initial highlight and
     * locale.
     */
    Boolean languageBoolean = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        languageBoolean = prefs.getBoolean("english", true);
        // Seeds the pending selection from the stored value, so pressing Apply without tapping a
        // button re-applies the current language.
        english = languageBoolean;

        setContentView(R.layout.language);
        ButterKnife.bind(this);

        btnEnglish = (Button)findViewById(R.id.btnEnglish);
        btnFarsi = (Button)findViewById(R.id.btnFarsi);
        btnApply = (Button)findViewById(R.id.btnApply);

        imgBackBtn = (ImageView)findViewById(R.id.imgBackBtn);
        txtLanguage = (TextView) findViewById(R.id.txtLanguage);


        // The selected button gets its *_selected drawable and white text, and the other gets the
        // plain rectangle and black text; both click listeners below repeat this same pattern.
        if (languageBoolean){

            // Applies the stored language to this screen before any user choice, so its strings
            // match the saved setting.
            LocaleUtils.initialize(this, "en");
            Log.e("LocaleUtils.ENGLISH", "true");

            btnEnglish.setBackgroundResource(R.drawable.map_btn_left_selected);
            btnFarsi.setBackgroundResource(R.drawable.rectangle_right_btn);
            btnEnglish.setTextColor(Color.WHITE);
            btnFarsi.setTextColor(Color.BLACK);
        }  else {

            LocaleUtils.initialize(this, "fa");
            Log.e("LocaleUtils.FARSI", "true");

            btnFarsi.setBackgroundResource(R.drawable.map_btn_right_selected);
            btnFarsi.setTextColor(Color.WHITE);
            btnEnglish.setTextColor(Color.BLACK);
            btnEnglish.setBackgroundResource(R.drawable.rectangle_left_btn);

        }


        btnEnglish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnEnglish.setBackgroundResource(R.drawable.map_btn_left_selected);
                btnFarsi.setBackgroundResource(R.drawable.rectangle_right_btn);
                btnEnglish.setTextColor(Color.WHITE);
                btnFarsi.setTextColor(Color.BLACK);
                // Only the in-memory flag changes here; persistence waits for the Apply dialog.
                english = true;
            }
        });

        btnFarsi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFarsi.setBackgroundResource(R.drawable.map_btn_right_selected);
                btnFarsi.setTextColor(Color.WHITE);
                btnEnglish.setTextColor(Color.BLACK);
                btnEnglish.setBackgroundResource(R.drawable.rectangle_left_btn);
                english = false;
            }
        });

        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // Uses the same result code 113 as the Apply path, so the caller receives one code
                // whether or not the language changed.
                setResult(113, i);
                finish();
            }
        });


        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBox();
            }
        });

    }

    /**
     * Builds the yes/no confirmation; only the positive button changes anything, and the negative
     * case falls through with no action beyond the dialog closing.
     */
    public void dialogBox(){

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:

                        if (english){
                            // Index 0 is passed for English and 1 for Farsi, matching the two
                            // branches here.
                            LocaleUtils.setLocale(LanguageActivity.this, 0);
                            txtLanguage.setText(R.string.language);
                            // Persists the choice so onCreate and other screens reading "english"
                            // pick it up next time.
                            prefs.edit().putBoolean("english",true).commit();
                            prefs.edit().putBoolean("english",true).apply();
                            Log.e("LocaleUtils.ENGLISH", "APPLIED");

                            // Finishing with code 113 hands control back to the caller right after
                            // the locale is stored.
                            Intent i = new Intent();
                            setResult(113, i);
                            finish();



                        } else {
                            LocaleUtils.setLocale(LanguageActivity.this, 1);
                            txtLanguage.setText(R.string.language);
                            english = true;
                            Log.e("LocaleUtils.FARSI", "APPLIED");
                            // Stores false so the next read of "english" selects Farsi.
                            prefs.edit().putBoolean("english",false).commit();
                            prefs.edit().putBoolean("english",false).apply();

                            Intent i = new Intent();
                            setResult(113, i);
                            finish();




                        }

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.click_yes_to_restart_the_app)
                .setTitle(R.string.do_you_want_to_change_the_language)
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener)
                .show();
    }

}
