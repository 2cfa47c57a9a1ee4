/*
 * Shows one workshop or seminar held in the static parseObject and lets the user register for it
 * or buy it. The static isWorkshop flag picks the mode. In workshop mode, Register copies the
 * event into static fields of the registration screens and opens RegistrationForm_Gift. In seminar
 * mode the user picks a ticket count, confirms their password unless Utils.passwordVarified is
 * set, and the refreshed user record decides between the free, paid and no-card dialogs. Each buy
 * path ends in a Parse cloud function. The pDialog progress spinner is shown at Register and
 * dismissed by the dialog buttons and callbacks that end the flow.
 */
package com.lansaro.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaro.R;
import com.lansaro.fragments.RegistrationForm_Profile;
import com.lansaro.helper.LocaleUtils;
import com.lansaro.helper.Utils;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.HashMap;
import java.util.Map;

import view.UIView;

public class WorkShopDetail extends Activity{

    /**
     * Must be assigned by the caller before this activity starts. onCreate finishes at once when
     * it is null, and every handler below reads it without a null check.
     */
    public static ParseObject parseObject;
    /**
     * Static and never reset here, so the caller must set it on each launch or the previous mode
     * carries over. True hides the ticket row and takes the registration path; false shows the
     * ticket counter and takes the buy path.
     */
    public static boolean isWorkshop = false;
    //--------------set event data--------------------
    TextView txtBackBtn, txtEventDate, txtCountry;
    TextView txtName, txtAmount, txtDescription, txtRegister, txtTickets;
    Button btnMinus, btnAdd;
    LinearLayout ll_tickets;
    String imageUrl = "";
    ImageView imgIcon, imgBackBtn;
    /**
     * Created only in the seminar branch of the Register click. The buy-path dialogs and callbacks
     * dismiss it, so those methods assume Register created it first.
     */
    ProgressDialog pDialog;
    private SharedPreferences prefs;
    /**
     * Holds the last text typed into the password dialog; checkPass receives it as its argument.
     */
    String password="";
    /**
     * CanOpenContent becomes true only through prepareOpenButton, after a cloud purchase answers
     * "done".
     */
    boolean isFree=false, CanOpenContent=false;
    private UIView uiView=UIView.getInstance();
    //for the language
    Boolean languageBoolean=true;
    /**
     * ticket stays within 1 to 100 through the plus and minus handlers, and totalPrice is ticket
     * times originalPrice. For example, a price of 25 with 3 tickets gives 75, shown as "$ 75.00".
     */
    int ticket=1, totalPrice=0, originalPrice=0, resultPrice=0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window changes must come before setContentView, because requestWindowFeature fails
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        //get the language
        languageBoolean = prefs.getBoolean("english", true);
        // English sets its locale before inflating its layout, while Farsi uses its own layout
        // file and sets the locale further down.
        if(languageBoolean==true) {
            LocaleUtils.initialize(this, "en");
            setContentView(R.layout.workshop_detail);
        }else{
            setContentView(R.layout.workshop_detail_fa);
        }
        //-----------------fetching the ids------------------
        txtName = (TextView) findViewById(R.id.txtName);
        txtBackBtn = (TextView) findViewById(R.id.txtBackBtn);
        txtEventDate = (TextView) findViewById(R.id.txtEventDate);
        txtCountry = (TextView) findViewById(R.id.txtCountry);
        txtAmount = (TextView) findViewById(R.id.txtAmount);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        imgIcon = (ImageView) findViewById(R.id.imgIcon);
        imgBackBtn = (ImageView) findViewById(R.id.imgBackBtn);
        txtRegister = (TextView) findViewById(R.id.txtRegister);
        ll_tickets=(LinearLayout)findViewById(R.id.ll_tickets);
        btnMinus=(Button)findViewById(R.id.btnMinus);
        btnAdd=(Button)findViewById(R.id.btnAdd);
        txtTickets=(TextView)findViewById(R.id.txtTickets);
        //no event after the app was restored from the background: close instead of crashing
        if (parseObject == null) {
            finish();
            return;
        }
        //setting all the fields in the workshop page
        if (parseObject.has("name")) {
            txtName.setText(parseObject.getString("name"));
        }
        if (parseObject.has("eventDate")) {
            txtEventDate.setText(parseObject.getString("eventDate"));
        }
        if (parseObject.has("location")) {
            txtCountry.setText(parseObject.getString("location"));
        }
        if (parseObject.has("longDescription")) {
            txtDescription.setText(parseObject.getString("longDescription"));
        }
        if(languageBoolean==true) {
            LocaleUtils.initialize(this, "en");
        }else{
            //-----------------if language is farsi------------------
            LocaleUtils.initialize(this, "fa");
            if (parseObject.has("nameFA")) {
                txtName.setText(parseObject.getString("nameFA"));
            }
            if (parseObject.has("eventDateFA")) {
                txtEventDate.setText(parseObject.getString("eventDateFA"));
            }
            if (parseObject.has("locationFA")) {
                txtCountry.setText(parseObject.getString("locationFA"));
            }
            if (parseObject.has("longDescriptionFA")) {
                txtDescription.setText(parseObject.getString("longDescriptionFA"));
            }
        }
        //-----------------------------------------------------------------------------
        if (parseObject.has("price")) {
            // The price is read as an integer and shown with a fixed ".00", so 40 displays as "$
            // 40.00". Without a price key originalPrice stays 0 and every ticket total is 0.
            txtAmount.setText("$ "+parseObject.getInt("price")+".00");
            originalPrice=parseObject.getInt("price");
        }
        if (parseObject.has("image")) {
            imageUrl = parseObject.getParseFile("image").getUrl();
            // Gives the image 20dp rounded corners and a 1dp white border. oval(false) keeps it a
            // rounded rectangle instead of a circle.
            Transformation transformation = new RoundedTransformationBuilder()
                    .borderColor(Color.WHITE)
                    .borderWidthDp(1)
                    .cornerRadiusDp(20)
                    .oval(false)
                    .build();
            //loading the event image
            Picasso.with(this).load(imageUrl).fit().transform(transformation).into(imgIcon);
        }
        if(isWorkshop){
            txtBackBtn.setText(R.string.workshop);
            ll_tickets.setVisibility(View.GONE);
        }else{
            txtBackBtn.setText(R.string.seminar);
            ll_tickets.setVisibility(View.VISIBLE);
            // Each seminar opening starts from a single ticket.
            ticket=1;
        }
        //---------------------------------------------------------
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At 100 the press changes nothing. Otherwise, for example, 1 becomes 2, shows "2
                // Tickets", and with a price of 25 the amount becomes "$ 50.00".
                if(ticket!=100){
                    ticket+=1;
                    txtTickets.setText(ticket+" Tickets");
                    totalPrice=ticket*originalPrice;
                    txtAmount.setText("$ "+totalPrice+".00");
                }
                if(ticket==1){
                    txtTickets.setText(ticket+" Ticket");
                    totalPrice=ticket*originalPrice;
                    txtAmount.setText("$ "+totalPrice+".00");
                }
            }
        });
        btnMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the lower bound the count is not decremented; only the singular label and the
                // one-ticket price are refreshed.
                if(ticket==1){
                    txtTickets.setText(ticket+" Ticket");
                    totalPrice=ticket*originalPrice;
                    txtAmount.setText("$ "+totalPrice+".00");
                }else{
                    ticket-=1;
                    txtTickets.setText(ticket+" Tickets");
                    // Uses the singular label when stepping down to one. For example, 2 becomes 1,
                    // shows "1 Ticket", and a price of 25 shows "$ 25.00".
                    if(ticket==1) {
                        txtTickets.setText(ticket + " Ticket");
                    }
                    totalPrice=ticket*originalPrice;
                    txtAmount.setText("$ "+totalPrice+".00");
                }

            }
        });
        //---------------------------------------------------------
        txtRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //check to see if registration is paid or free
                if(isWorkshop){
                    //------------starting registration page-------
                    Intent i = new Intent(getBaseContext(), RegistrationForm_Gift.class);
                    RegistrationPayment.pObjectID=parseObject.getObjectId();
                    RegistrationPayment.parseObject=parseObject;
                    WorkShopAgreeActivity.pObject=parseObject;
                    RegistrationForm_Gift.pObject=parseObject;
                    //for register yes payment
                    RegistrationYesPayment.pObjectID=parseObject.getObjectId();
                    RegistrationYesPayment.parseObject=parseObject;
                    //-----------------
                    RegistrationForm_Profile.pObjectProfile=parseObject;
                    finish();
                    startActivity(i);
                }else{//ready to register and buy
                    //show progress dialog
                    pDialog = uiView.showProgressBar(WorkShopDetail.this);
                    buyItem();
                }
            }
        });
        //back button onclick to close the activity
        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    public void buyItem() {
        // While Utils.passwordVarified is false, every purchase first goes through the password
        // dialog and the LoginUser check; nothing in this class sets the flag.
        if(Utils.passwordVarified==false){
            validatePassword();//call dialog to enter password
        }else{
            startBuying();
        }
    }
    public void validatePassword(){
        //show a dialog to put in the password
        dialogBoxVarifyPassword();
    }
    public void startBuying(){
        //refresh users data in the background, then go on in its callback
        ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseUser>() {
        @Override
        public void done(ParseUser user, ParseException fetchException) {
        if (fetchException != null) {
            fetchException.printStackTrace();
        }
        try {
            // fetchIfNeeded goes to the network only when the user object has no data yet; a
            // failure here is also only printed.
            ParseUser.getCurrentUser().fetchIfNeeded();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //finally start the buying proccess
        if (parseObject.has("isFree") && parseObject.getBoolean("isFree")) {
            //price is marked as free, but still need to hit the cloud function
            dialogBoxFree();
        } else if (ParseUser.getCurrentUser().has("hasValidCard") && //check for valid card
                ParseUser.getCurrentUser().getBoolean("hasValidCard")) {
            //buy Item - price to pay
            dialogBoxPurchase();
        } else {
            //no card found, ask user to add a new one
            pDialog.dismiss();
            dialogBoxNoCardFound();
        }
        }
        });
    }
    //dialog box asking for free items
    public void dialogBoxFree(){
        //show a dialog box to get user's input
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        buyFile_Free();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pDialog.dismiss();
                        break;
                }
            }
        };//end of the click listener
        // The dialog cannot be cancelled, so the user must press Yes or No and the spinner always
        // gets resolved. No dismisses it; Yes leaves it up until the cloud call returns.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.do_you_want_to_get_this_item).setTitle(R.string.free_item)
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).show();
    }
    public void dialogBoxPurchase(){
        //show a dialog box to get user's input
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        buyFile();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pDialog.dismiss();
                        break;
                }
            }
        };//end of the click listener
        // Same pattern as the free dialog: No dismisses the spinner, and Yes keeps it until
        // buyFile's callback.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.do_you_want_to_purchase_this_item).setTitle(R.string.purchase)
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).show();
    }
    //----------------------
    //show a dialog when the user does not have a card
    public void dialogBoxNoCardFound(){
        //show a dialog box to get user's input
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        // Opens the add-card screen and closes this one, so the user must reopen
                        // the event after adding a card.
                        Intent intent=new Intent(getApplicationContext(),PaymentAddNewCard.class);
                        startActivity(intent);
                        finish();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        pDialog.dismiss();
                        break;
                }
            }
        };//end of the click listener
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.please_add_a_payment_card_to_purchase_the_item)
                .setTitle(R.string.no_payment_card_found)
                .setPositiveButton(R.string.add_now, dialogClickListener)
                .setNegativeButton(R.string.cancel, dialogClickListener).show();
    }
    //----------------------------------------------------------------
    //Buy file
    public void buyFile() {
        // Sends the user id, event id and the count chosen with the plus and minus buttons to the
        // paid cloud function.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("UserId", ParseUser.getCurrentUser().getObjectId());
        params.put("ContentId", parseObject.getObjectId());
        params.put("TicketCount", ticket);
        ParseCloud.callFunctionInBackground("BuyEventWorkshop", params, new FunctionCallback<String>() {
            @Override
            public void done(String object, ParseException e) {
                // The spinner is dismissed first, on success and on both failure kinds alike.
                pDialog.dismiss();
                if (e == null) {
                    // Only a case-insensitive "done" reply counts as success; any other reply gets
                    // the same failure toast as an exception.
                    if (object.equalsIgnoreCase("done")) {
                        Toast.makeText(getApplicationContext(), "Purchase was successful, Enjoy!", Toast.LENGTH_SHORT).show();
                        // Refreshes the current user in the background after a successful
                        // purchase.
                        ParseUser.getCurrentUser().fetchIfNeededInBackground();
                        prepareOpenButton();
                    } else {
                        Toast.makeText(getApplicationContext(), "Purchase was not successful, Please try again", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Purchase was not successful, Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        }); // end call function
    } // end of buy file

    void prepareOpenButton() {
        //marks the content as openable
        CanOpenContent = true;
    }
    public void buyFile_Free(){
        ParseUser.getCurrentUser().getUsername();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("UserId",ParseUser.getCurrentUser().getObjectId()); //user
        params.put("ContentId",parseObject.getObjectId()); //object
        params.put("TicketCount",ticket);//ticket count

        // Uses the same parameters and reply handling as buyFile, but calls the free cloud
        // function.
        ParseCloud.callFunctionInBackground("BuyEventWorkshop_Free", params, new FunctionCallback<String>() {
            @Override
            public void done(String object, ParseException e) {
                pDialog.dismiss();
                if (e == null) {
                    if (object.equalsIgnoreCase("done")) {
                        // well done
                        Toast.makeText(getApplicationContext(), "Purchase was successful, Enjoy!", Toast.LENGTH_SHORT).show();

                        ParseUser.getCurrentUser().fetchIfNeededInBackground(); // refresh user
                        prepareOpenButton();
                    } else {
                        Toast.makeText(getApplicationContext(), "Purchase was not successful, Please try again", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Purchase was not successful, Please try again", Toast.LENGTH_SHORT).show();
                }
            } // end done
        }); //end FunctionCallback
    } // end of buyFile_Free

    //----------------------------------------
    public void dialogBoxVarifyPassword() {
        /**Here, we'll show a dialog with an EditText to get the password.*/
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.dear_user);
        alertDialog.setMessage(R.string.please_type_your_password);
        final EditText input = new EditText(this);
        input.setText("");
        input.setHint(R.string.password);
        input.setHintTextColor(Color.GRAY);
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        input.setTextColor(Color.GRAY);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);
        alertDialog.setPositiveButton(R.string.verify_now,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, final int which) {
                        password = input.getText().toString();
                        // Empty input is rejected locally, without a network call, and the spinner
                        // is closed.
                        if(password.equalsIgnoreCase("")){
                            pDialog.dismiss();
                            Toast.makeText(getApplicationContext(),R.string.password_is_not_valid,Toast.LENGTH_SHORT).show();
                        }else{//check the password
                            checkPass(password);
                        }
                    }
                });
        alertDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel ends the whole buy flow, so the spinner left from Register is
                        // dismissed here.
                        pDialog.dismiss();
                        dialog.cancel();
                    }
                });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    public void checkPass(String password){
        // Sends the current username and the typed password to the LoginUser cloud function. Any
        // call without an exception counts as verified; the returned user is not inspected, and
        // the flow continues into startBuying with the spinner still shown.
        final String userName= ParseUser.getCurrentUser().getUsername();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("username",userName);
        params.put("password",password);
        ParseCloud.callFunctionInBackground("LoginUser", params, new FunctionCallback<ParseUser>() {
            @Override
            public void done(ParseUser object, ParseException e) {
                if (e == null) {
                    startBuying();
                } else {
                    //Something bad has occurred
                    pDialog.dismiss();
                    Toast.makeText(getApplicationContext(),R.string.password_is_not_valid,Toast.LENGTH_SHORT).show();
                }
            }
        }); // end call function
    }
}
