/*
 * Shows a sign-up form and registers a new ParseUser from it. The click handler on the sign-up
 * button copies the four text fields into the String fields, and signUp() reads those fields
 * afterwards, so signUp() relies on that copy having just happened. The user is registered in the
 * background behind a progress dialog. On success MainScreen opens on a fresh task; on failure a
 * toast appears and the form stays open. The stored "english" preference picks the locale and the
 * layout.
 */
package com.lansaro.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaro.R;
import com.lansaro.helper.LocaleUtils;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SignUpCallback;

import view.UIView;

public class SignUpScreen extends Activity {

    String fName = "";
    String lName = "";
    String email = "";
    String password = "";
    ImageView imgBackButton;
    EditText edtFname;
    EditText edtLName;
    EditText edtEmail;
    EditText edtPassword;
    Button btnSignUp;
    TextView txtTermsCondition;
    ProgressDialog pDialog;
    private SharedPreferences prefs;
    private UIView uiView = UIView.getInstance();
    /**
     * True selects the English locale and layout, false the "fa" ones; it comes from the "english"
     * preference, which defaults to true when never set.
     */
    Boolean languageBoolean = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        languageBoolean = prefs.getBoolean("english", true);
        if (languageBoolean) {
            LocaleUtils.initialize(this, "en");
            setContentView(R.layout.signup);
        } else {
            LocaleUtils.initialize(this, "fa");
            setContentView(R.layout.signup_fa);
        }

        // The keyboard is hidden right after the layout is set.
        hideSoftKeyboard(this);

        imgBackButton = (ImageView) findViewById(R.id.imgClose);

        edtFname = (EditText) findViewById(R.id.edtFname);
        edtLName = (EditText) findViewById(R.id.edtLName);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        btnSignUp = (Button) findViewById(R.id.btnSignUp);
        txtTermsCondition = (TextView) findViewById(R.id.txtTermsCondition);

        edtFname.setText("");
        edtLName.setText("");
        edtEmail.setText("");
        edtPassword.setText("");

        imgBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SignUpScreen.this.finish();
            }
        });
        btnSignUp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // These are copied into fields rather than passed as arguments, because signUp()
                // takes no parameters and reads fName, lName, email and password directly.
                fName = edtFname.getText().toString();
                lName = edtLName.getText().toString();
                email = edtEmail.getText().toString();
                password = edtPassword.getText().toString();

                // Each check is only an emptiness test, so whitespace passes: a first name of " "
                // with the other three filled in still reaches signUp().
                if(!fName.equalsIgnoreCase("") && !lName.equalsIgnoreCase("") && !email.equalsIgnoreCase("") && !password.equalsIgnoreCase("")){
                    signUp();
                }
                else{
                    Toast.makeText(getApplicationContext(), "Kindly fill full information!", Toast.LENGTH_LONG).show();
                }
            }
        });
        txtTermsCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://app-host.example/Term.pdf";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

    }

    public void signUp(){
        ParseUser user = new ParseUser();
        // The email is used as both username and email, so the server's duplicate-username error
        // here means the email is already registered.
        user.setUsername(email);
        user.setPassword(password);
        user.setEmail(email);
        // "firstName" and "lastName" are stored as custom columns on the user object.
        user.put("firstName",fName);
        user.put("lastName", lName);
        // The dialog is kept in pDialog so the callback can dismiss it; the callback dismisses it
        // first on both the success and the error path.
        pDialog = uiView.showProgressBar(SignUpScreen.this);
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                pDialog.dismiss();
                if (e == null) {
                    Toast.makeText(getApplicationContext(), R.string.successfully_signed_up, Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(getApplicationContext(),MainScreen.class);
                    // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from
                    // MainScreen does not return to this form.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // The server's message is shown and the form stays as filled in.
                    if(e.getMessage().equalsIgnoreCase("Account already exists for this username.")){
                        // The match ignores case, so a server message that differs only in case is
                        // shown with this fixed wording instead.
                        Toast.makeText(getApplicationContext(), "Account already exists for this username.", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
    /**
     * Takes the window token from the focused view. When nothing has focus it uses a new View, so
     * getWindowToken() is never called on null.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
