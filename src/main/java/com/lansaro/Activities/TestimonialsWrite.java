/*
 * Lets the current user post a testimonial. Text under five characters is rejected with a toast.
 * Otherwise a "Testimonials" ParseObject holding the text and a pointer to the current ParseUser
 * is saved in the background. The screen closes only after a successful save; on failure it stays
 * open with the text still in place.
 */
package com.lansaro.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lansaro.R;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import view.UIView;

public class TestimonialsWrite extends Activity {

    Button btnPost;
    ImageView imgBackBtn;
    EditText edtPost;
    ProgressDialog pDialog;

    /**
     * Filled from the edit box on each click, just before the length check, and read by
     * sendPost().
     */
    String post = "";
    private UIView uiView = UIView.getInstance();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.testimonials_write);

        imgBackBtn = (ImageView) findViewById(R.id.imgBackBtn);
        btnPost = (Button) findViewById(R.id.btnPost);
        edtPost = (EditText) findViewById(R.id.edtPost);

        edtPost.setText("");

        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TestimonialsWrite.this.finish();
            }
        });

        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                post = edtPost.getText().toString();
                // Length counts every character, spaces included: "good" (4) is rejected, "great"
                // (5) is accepted, and so is "     " (five spaces).
                if(post.length() >= 5 && !post.equalsIgnoreCase("")) {
                    sendPost();
                } else {
                    Toast.makeText(getBaseContext(), R.string.text_must_be_atleast, Toast.LENGTH_LONG).show();
                }
            }
            });

    }

    public void sendPost() {
        ParseObject pObject = new ParseObject("Testimonials");
        pObject.put("text", post);
        // The post points at whichever user is logged in when it is sent.
        pObject.put("user", ParseUser.getCurrentUser());
        pDialog = uiView.showProgressBar(this);
        pObject.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // Dismissed before either branch runs, so the dialog never outlives the save
                // attempt.
                pDialog.dismiss();
                if(e != null) {
                    Toast.makeText(getBaseContext(), R.string.please_try_again, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getBaseContext(), R.string.testimonials_hasbeen_posted, Toast.LENGTH_LONG).show();
                    // Finishing only here keeps the typed text on screen after a failed save, so
                    // the user can tap Post again.
                    TestimonialsWrite.this.finish();
                }
            }
        });
    }
}
