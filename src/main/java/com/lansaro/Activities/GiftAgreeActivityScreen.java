/*
 * Shows the gift agreement text in the shared agreement layout, and its one button closes this
 * screen and opens RegistrationYesPayment. The registrationGift flag is public and static for
 * other screens, and nothing in this file reads or writes it.
 */
package com.lansaro.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.lansaro.R;

/**
 * The gift agreement of a workshop bought for someone else; agreeing goes on to the payment.
 */
public class GiftAgreeActivityScreen extends AppCompatActivity {

    public static boolean registrationGift = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement);
        ((TextView) findViewById(R.id.txtAgreement)).setText(R.string.gift_agreement);
        findViewById(R.id.btnAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing first takes this screen off the back stack, so Back from the payment
                // screen skips the agreement.
                finish();
                startActivity(new Intent(getApplicationContext(), RegistrationYesPayment.class));
            }
        });
    }
}
