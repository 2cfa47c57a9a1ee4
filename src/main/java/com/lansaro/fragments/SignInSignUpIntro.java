/*
 * Shows the sign-in form of the last intro page. The sign-in button checks that both fields are
 * filled, shows a UIView spinner and logs in through Parse in the background; the sign-up button
 * opens SignUpScreen. On success MainScreen opens as a fresh task, and on failure Parse's error
 * message is toasted.
 */
package com.lansaro.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lansaro.Activities.MainScreen;
import com.lansaro.Activities.SignUpScreen;
import com.lansaro.R;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import view.UIView;

/**
 * Last intro page: signs an existing user in with e-mail and password, or opens SignUpScreen.
 */
public class SignInSignUpIntro extends Fragment {

    /**
     * Set in onCreateView and read by signIn, so signIn depends on the view having been created.
     */
    EditText edtEmail, edtPassword;
    /**
     * Kept in a field so that the login callback can dismiss it.
     */
    ProgressDialog pDialog;
    private UIView uiView = UIView.getInstance();

    public static Fragment newInstance(int page) {
        return new SignInSignUpIntro();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_in_intro, container, false);
        edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        edtPassword = (EditText) view.findViewById(R.id.edtPassword);
        view.findViewById(R.id.btnSignIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        view.findViewById(R.id.btnSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SignUpScreen.class));
            }
        });
        return view;
    }

    /**
     * The e-mail is the username, as SignUpScreen stores it.
     */
    void signIn() {
        String email = edtEmail.getText().toString();
        String password = edtPassword.getText().toString();
        // Only empty text is refused; a field of spaces passes and goes to Parse as typed.
        if (email.equals("") || password.equals("")) {
            Toast.makeText(getActivity(), R.string.dear_user_please_fill_up_all_the_fields, Toast.LENGTH_LONG).show();
            return;
        }
        pDialog = uiView.showProgressBar(getActivity());
        ParseUser.logInInBackground(email, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                // Dismissed before either branch, so the spinner closes on success and on failure
                // alike.
                pDialog.dismiss();
                if (user != null) {
                    Intent intent = new Intent(getActivity(), MainScreen.class);
                    // NEW_TASK with CLEAR_TASK removes the launcher and this page from the back
                    // stack, so Back from MainScreen leaves the app instead of returning to
                    // sign-in.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // When no user comes back, the Parse exception's message becomes the toast
                    // text.
                    Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
