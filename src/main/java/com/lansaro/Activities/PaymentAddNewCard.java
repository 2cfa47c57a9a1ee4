/*
 * Shows the current user's saved payment card, if there is one, and offers a button to enter a new
 * card. onCreate wires the add button, which opens PaymentCreditCardInfo and finishes this screen,
 * and the back button, which just closes the screen. It then calls showCardInfo, which refetches
 * the user in the background and fills the card views from the user's fields once the fetch
 * returns.
 */
package com.lansaro.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansaro.R;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

public class PaymentAddNewCard extends Activity {
    Button btnAddCard;
    ImageView imgBackBtn;
    TextView txtCardNumber;
    TextView txtCardName;
    TextView txtCardDate;
    LinearLayout ll_hasValidCard;

    String cardNumber = "";
    String cardType = "";
    String cardDate = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.payment_add_newcard);

        btnAddCard = (Button) findViewById(R.id.btnAddCard);
        imgBackBtn = (ImageView) findViewById(R.id.imgBackBtn);

        txtCardNumber = (TextView) findViewById(R.id.txtCardNumber);
        txtCardName = (TextView) findViewById(R.id.txtCardName);
        txtCardDate = (TextView) findViewById(R.id.txtCardDate);
        ll_hasValidCard = (LinearLayout) findViewById(R.id.ll_hasValidCard);


        btnAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PaymentAddNewCard.this.getApplicationContext(), PaymentCreditCardInfo.class);
                startActivity(intent);
                finish();
            }
        });

        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        showCardInfo();

    }


    /**
     * Nothing is shown when no user is logged in. A failed background fetch is only printed. The
     * callback then calls fetchIfNeeded synchronously and reads whatever fields the current user
     * holds.
     */
    public void showCardInfo()
    {
        if (ParseUser.getCurrentUser() != null) {

            ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser user, ParseException fetchException) {
            if (fetchException != null) {
                fetchException.printStackTrace();
            }

            try {
                ParseUser.getCurrentUser().fetchIfNeeded();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The card block is shown only when hasValidCard is present and true and a cardNumber
            // exists. Type and date are filled only when present. If hasValidCard is missing or
            // false, the block is hidden.
            if (ParseUser.getCurrentUser().has("hasValidCard")
                    && (!ParseUser.getCurrentUser().has("hasValidCard") || ParseUser.getCurrentUser().getBoolean("hasValidCard")))
            {
                if (ParseUser.getCurrentUser().has("cardNumber")) {

                    ll_hasValidCard.setVisibility(View.VISIBLE);
                    cardNumber = ParseUser.getCurrentUser().getString("cardNumber");

                    if (ParseUser.getCurrentUser().has("cardType")) {
                        cardType = ParseUser.getCurrentUser().getString("cardType");
                        txtCardName.setText(cardType);
                    }
                    if (ParseUser.getCurrentUser().has("cardDate")) {
                        cardDate = ParseUser.getCurrentUser().getString("cardDate");
                        txtCardDate.setText(cardDate);
                    }
                    txtCardNumber.setText(cardNumber);
                }
            }
            else
            {
                ll_hasValidCard.setVisibility(View.GONE);
            }
            }
            });
        }
    }


}
