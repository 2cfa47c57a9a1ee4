/*
 * Shows the appointment policy in the shared agreement layout. The agree button marks the flag on
 * the signed-in Parse user, starts a background save and closes the screen at once.
 */
package com.lansaro.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lansaro.R;
import com.parse.ParseUser;

/**
 * The appointment policy. Accepting it stores appointmentPolicyAccepted on the user, after which
 * MainScreen's appointments item opens the booking page.
 */
public class TermConditionAppointment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement);
        ((TextView) findViewById(R.id.txtAgreement)).setText(R.string.appointment_policy);
        findViewById(R.id.btnAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs a signed-in user, because getCurrentUser returns null when nobody is
                // signed in.
                ParseUser user = ParseUser.getCurrentUser();
                user.put("appointmentPolicyAccepted", true);
                // The save is not awaited: the screen closes before the server answers, and a
                // failed save is not reported here, although the flag is already set on the local
                // user object.
                user.saveInBackground();
                finish();
            }
        });
    }
}
