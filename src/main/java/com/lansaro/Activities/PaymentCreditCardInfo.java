/*
 * Collects card details from a form, has Stripe turn them into a token, and sends that token with
 * display details to the Parse cloud function CreateCustomer for the current user. The Add Card
 * handler copies the inputs into fields, checks them, then calls createToken. Its success callback
 * reads those same fields, trims the number and calls saveCardToUser, whose own callback closes
 * the screen once the cloud call succeeds.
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
import com.lansaro.helper.Util;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import view.UIView;

public class PaymentCreditCardInfo extends Activity {

    ImageView imgBackBtn;
    Button btnAddCard;
    EditText edtCardName, edtCardNumber, edtMM, edtYY, edtNumber, edtCVV;
    ProgressDialog pDialog;
    private UIView uiView = UIView.getInstance();

    /**
     * Hold the values from the last Add Card press; the token callback reads cardName, cardNumber,
     * month and year from here rather than from the form.
     */
    String cardName = "";
    String cardNumber = "";
    String number = "";
    String cvv = "";
    int mm = 0;
    int yy = 0;
    String month = "";
    String year = "";
    Token token;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.payment_creditcard_info);

        imgBackBtn = (ImageView) findViewById(R.id.imgBackBtn);
        btnAddCard = (Button) findViewById(R.id.btnAddCard);
        edtCardName = (EditText) findViewById(R.id.edtCardName);
        edtCardNumber = (EditText) findViewById(R.id.edtCardNumber);
        edtMM = (EditText) findViewById(R.id.edtMM);
        edtYY = (EditText) findViewById(R.id.edtYY);
        edtNumber = (EditText) findViewById(R.id.edtNumber);
        edtCVV = (EditText) findViewById(R.id.edtCVV);

        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        edtCardName.setText("");
        edtCardNumber.setText("");
        edtMM.setText("");
        edtYY.setText("");
        edtNumber.setText("");
        edtCVV.setText("");

        btnAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cardName = edtCardName.getText().toString();
                cardNumber = edtCardNumber.getText().toString();
                month = edtMM.getText().toString();
                year = edtYY.getText().toString();
                cvv = edtCVV.getText().toString();
                // Proceeds only when name, number, month, year and CVV are all non-empty and the
                // number has at least 10 characters; otherwise one fill-all-fields message is
                // shown.
                if (!cardName.equalsIgnoreCase("") && !cardNumber.equalsIgnoreCase("") && !month.equalsIgnoreCase("") && !year.equalsIgnoreCase("") && !cvv.equalsIgnoreCase("") && cardNumber.length() >= 10) {
                    Stripe stripe1 = new Stripe(PaymentCreditCardInfo.this);
                    stripe1.setDefaultPublishableKey(Util.stripe);
                    // Month and year are parsed from the text as typed, so a year entered as 25 is
                    // passed as the integer 25.
                    Card card = new Card(
                            cardNumber,
                            Integer.parseInt(month),
                            Integer.parseInt(year),
                            cvv
                    );
                    card.setName(cardName);

                    // validateCard is Stripe's local check of number, expiry and CVC; on failure
                    // only a toast is shown and no token request is made.
                    boolean validation = card.validateCard();
                    if (!validation) {
                        Toast.makeText(PaymentCreditCardInfo.this, R.string.card_is_not_valid, Toast.LENGTH_LONG).show();
                    } else {
                        // Both callbacks dismiss this dialog, so it stays up for exactly as long
                        // as the token request runs.
                        pDialog = uiView.showProgressBar(PaymentCreditCardInfo.this);
                        Stripe stripe = new Stripe(PaymentCreditCardInfo.this, Util.stripe);
                        stripe.createToken(
                                card,
                                new TokenCallback() {

                                    @Override
                                    public void onSuccess(Token token) {
                                        pDialog.dismiss();
                                        // keep only the last four digits of the card number
                                        try {
                                            // For 4242424242424242 (16 characters) this takes
                                            // substring(12, 16), giving 4242; if the number is
                                            // shorter than four characters, substring throws
                                            // before the assignment and cardNumber keeps its
                                            // value.
                                            cardNumber = cardNumber.substring(cardNumber.length() - 4, cardNumber.length());
                                        } catch (Exception e) {
                                        }
                                        // The server receives the Stripe token rather than the raw
                                        // card, plus only the trimmed number, the expiry text and
                                        // the holder name.
                                        saveCardToUser(token, cardName, cardNumber, month, year);
                                    }

                                    @Override
                                    public void onError(Exception error) {
                                        pDialog.dismiss();
                                        Toast.makeText(PaymentCreditCardInfo.this, R.string.please_try_again, Toast.LENGTH_LONG).show();
                                    }
                                });
                    }
                } else {
                    Toast.makeText(PaymentCreditCardInfo.this, R.string.dear_user_please_fill_up_all_the_fields, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Gives the device's current date and time, stored as cardAttachedDate.
     */
    public Date getCurrentDateObject() {
        return Calendar.getInstance().getTime();
    }

    /**
     * Builds the CreateCustomer parameters from the token and display details and calls it in the
     * background; a logged-in Parse user is required, since its object id is read directly.
     */
    public void saveCardToUser(Token token, String name, String number, String month, String year) {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UserId", ParseUser.getCurrentUser().getObjectId());
        // The token id goes under both Token and cardPaymentToken, while cardToken carries the id
        // of the card object inside the token.
        params.put("Token", token.getId());
        params.put("cardPaymentToken", token.getId());
        params.put("cardToken", token.getCard().getId());
        // Joined as typed, e.g. month 7 and year 25 give 7/25.
        params.put("cardDate", month + "/" + year);
        params.put("cardNumber", number);
        params.put("hasValidCard", true);
        // cardType is the card brand and always present in the parameters; it is an empty string
        // when the card carries no brand.
        if (token.getCard().getBrand() != null) {
            params.put("cardType", token.getCard().getBrand());
        } else {
            params.put("cardType", "");
        }
        params.put("cardHolderName", name);


        params.put("cardAttachedDate", getCurrentDateObject());

        // On success the screen finishes and the toast uses the application context, which
        // outlives this activity; on error the screen stays open for another try.
        ParseCloud.callFunctionInBackground("CreateCustomer", params, new FunctionCallback<String>() {
            @Override
            public void done(String object, ParseException e) {
                if (e == null) {
                    finish();
                    Toast.makeText(getApplicationContext(), R.string.data_added_successfully, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.please_try_again, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
