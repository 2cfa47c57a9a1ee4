/*
 * Runs the payment step of a workshop registration: the user picks card or cash, types the account
 * password, confirms, and a Parse cloud function records the purchase. A tap on Continue creates
 * one progress dialog in pDialog. The flow then goes through buyItem, the password dialog and
 * checkPass, startBuying, a confirm dialog, a save of the question record pObject, and finally
 * buyFile or buyFile_Free. Later steps and the cloud callbacks dismiss that same dialog. The
 * static fields carry data in from earlier screens: parseObject is the item, pObject the question
 * record, and registrationGift, fullName and email the gift details.
 */
package com.lansaro.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.Toast;

import com.lansaro.R;
import com.lansaro.framework.MyApplication;
import com.lansaro.helper.Utils;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.HashMap;

import view.UIView;

/**
 * Payment step of registration. pObject, email and fullName are static and are filled by
 * Registration_yes_Screen before this screen runs. parseObject is read by startBuying and buyFile;
 * without it (after the app was restored from the background) the screen closes.
 */
public class RegistrationYesPayment extends Activity {
    /**
     * New, unsaved question record. It is saved just before the purchase call, so that its
     * objectId can be sent as QuestionID.
     */
    public static ParseObject pObject;
    public static String email = "";
    public static String fullName = "";
    public static String pObjectID = "";
    ImageView imgBackBtn;
    MyApplication myApplication = MyApplication.getInstance();
    Button btnContinue;
    Button btnCash;
    Button btnCreditCard;
    /**
     * Set only by the two payment buttons. Until one of them is tapped, Continue does nothing, so
     * the flow never starts with an empty paymentType.
     */
    public boolean conti = false;
    /**
     * When true, the cash button is hidden. Both purchase calls send this value as IsGift,
     * together with fullName and email.
     */
    public static boolean registrationGift = false;
    /**
     * Sent in different cases by the two purchase calls: buyFile lowercases it ("creditCard"
     * becomes "creditcard"), while buyFile_Free uppercases it ("cash" becomes "CASH").
     */
    String paymentType = "";
    String imageUrl = "";
    String contentUrl = "";
    String password = "";
    boolean isFree = false;
    boolean CanOpenContent = false;
    /**
     * A new one is created on each accepted Continue tap; the dialogs and cloud callbacks below
     * dismiss this instance.
     */
    ProgressDialog pDialog;


    // uiView
    private UIView uiView = UIView.getInstance();
    /**
     * Its isFree key decides the free or paid branch, and its objectId is sent as ContentId.
     */
    public static ParseObject parseObject;
    public static boolean passwordVarified = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws; the flag on the
        // next line then makes the window full screen.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.registration_payment);
        // The return keeps the listeners below from being wired up on a screen that is already
        // closing.
        if (parseObject == null) {
            finish();
            return;
        }
        btnContinue = (Button) findViewById(R.id.btnContinue);
        btnCash = (Button) findViewById(R.id.btnCash);
        btnCreditCard = (Button) findViewById(R.id.btnCreditCard);


        btnCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the tapped button green and the other gray; tapping the same button again
                // only selects it again.
                btnCreditCard.setBackgroundResource(R.drawable.registration_green_selected);
                btnCash.setBackgroundResource(R.drawable.registration_gray_new_unselected);
                paymentType = "creditCard";
                conti = true;
            }
        });
        btnCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnCreditCard.setBackgroundResource(R.drawable.registration_gray_new_unselected);
                btnCash.setBackgroundResource(R.drawable.registration_green_selected);
                paymentType = "cash";
                conti = true;
            }
        });


        btnCash.setVisibility(View.VISIBLE);
        // The button is first reset to visible and then hidden for gifts, so gift purchases can
        // only be paid by card or taken free.
        if (registrationGift) {
            btnCash.setVisibility(View.GONE);
        }


        imgBackBtn = (ImageView) findViewById(R.id.imgBackBtn);
        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();

            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored until a payment type is chosen. Each accepted tap shows a new progress
                // dialog before the flow starts.
                if (conti) {
                    pDialog = uiView.showProgressBar(RegistrationYesPayment.this);
                    buyItem();
                }
            }
        });

    }

    /**
     * Reads the shared Utils.passwordVarified flag, not this class's own passwordVarified field.
     * While that flag is false, the password dialog runs first, and startBuying runs only after
     * checkPass succeeds.
     */
    public void buyItem() {
        if(Utils.passwordVarified == false){
            validatePassword();
        } else {
            startBuying();
        }
    }

    public void validatePassword() {
        dialogBoxVarifyPassword();
    }

    /**
     * A true isFree on parseObject takes the free branch whatever the payment type; a missing or
     * false isFree takes the paid branch. Example: isFree is absent and the user has no
     * hasValidCard. With "creditCard" the no-card dialog shows; with "cash" the purchase dialog
     * shows.
     */
    public void startBuying() {
        if (parseObject.has("isFree") && parseObject.getBoolean("isFree") == true) {
            dialogBoxFree();
        } else {
            // paymentType is only ever "creditCard" or "cash" here, because the two click handlers
            // are its only writers.
            if ((ParseUser.getCurrentUser().has("hasValidCard") && ParseUser.getCurrentUser().getBoolean("hasValidCard") == true) || paymentType.toLowerCase().equals("cash") ){
                // Reached with a valid card on file, or with cash, which needs no card.
                dialogBoxPurchase();

            } else {
                // The progress dialog closes before the card prompt because the flow stops here
                // unless a card is added.
                pDialog.dismiss();
                dialogBoxNoCardFound();
            }
        }


    }

    /**
     * Asks the user to confirm taking the free item. Yes saves pObject and calls buyFile_Free only
     * if the save succeeded; No ends the flow. Because the dialog is not cancelable, one of the
     * two buttons must be chosen.
     */
    public void dialogBoxFree() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Saving first gives the new question object an objectId, which
                        // buyFile_Free then sends as QuestionID.
                        pObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    buyFile_Free();
                                } else {
                                    pDialog.dismiss();
                                    Toast.makeText(RegistrationYesPayment.this, R.string.connection_error_please_try_again, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        pDialog.dismiss();

                        break;
                }

            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.do_you_want_to_get_this_item).setTitle(R.string.free_item)
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).show();

    }

    /**
     * Follows the same confirm, save, then call pattern as dialogBoxFree, but ends in buyFile,
     * which picks the cloud function from paymentType.
     */
    public void dialogBoxPurchase() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice) {
                    case DialogInterface.BUTTON_POSITIVE:
                        pObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e == null) {
                                    buyFile();
                                } else {
                                    pDialog.dismiss();
                                    Toast.makeText(RegistrationYesPayment.this, R.string.connection_error_please_try_again, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        pDialog.dismiss();
                        break;
                }

            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.do_you_want_to_purchase_this_item).setTitle(R.string.purchase)
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).show();
    }

    /**
     * Offers to add a card. The positive button opens PaymentAddNewCard and finishes this screen,
     * so the purchase is not resumed here. Cancel only dismisses the progress dialog.
     */
    public void dialogBoxNoCardFound() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(RegistrationYesPayment.this, PaymentAddNewCard.class);
                        startActivity(intent);
                        finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        pDialog.dismiss();
                        break;
                }

            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.please_add_a_payment_card_to_purchase_the_item).setTitle(R.string.no_payment_card_found)
                .setPositiveButton(R.string.verify_now, dialogClickListener)
                .setNegativeButton(R.string.cancel, dialogClickListener).show();
    }

    /**
     * Cash purchases go to BuyEventWorkshop_Free and card purchases to BuyEventWorkshop. Example:
     * paymentType "creditCard" sends PaymentType "creditcard" to BuyEventWorkshop. The reply
     * counts as success only when it is "done", in any letter case.
     */
    public void buyFile() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("UserId", ParseUser.getCurrentUser().getObjectId());
        params.put("ContentId", parseObject.getObjectId());
        params.put("IsGift", registrationGift);
        params.put("GiftFullName", fullName);
        params.put("GiftEmail", email);
        params.put("QuestionID", pObject.getObjectId());
        params.put("PaymentType", paymentType.toLowerCase());


        final String functionName = (paymentType.toLowerCase().equals("cash") ?  "BuyEventWorkshop_Free" : "BuyEventWorkshop");
        ParseCloud.callFunctionInBackground(functionName, params, new FunctionCallback<String>() {
            public void done(String object, ParseException e) {
                pDialog.dismiss();
                if (e == null) {

                    // A reply other than "done" is a failure even without an exception; the screen
                    // stays open, so Continue can be tapped again.
                    if (object.equalsIgnoreCase("done")) {

                        // finish does not stop this callback, so the toast, the user fetch and
                        // prepareOpenButton below still run.
                        finish();
                        Toast.makeText(RegistrationYesPayment.this, R.string.purchase_was_successfull_enjoy, Toast.LENGTH_SHORT).show();
                        ParseUser.getCurrentUser().fetchIfNeededInBackground();
                        prepareOpenButton();
                    } else {

                        Toast.makeText(RegistrationYesPayment.this, R.string.purchase_was_not_successfull_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(RegistrationYesPayment.this, R.string.purchase_was_not_successfull_please_try_again, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    void prepareOpenButton() {
        CanOpenContent = true;
    }

    /**
     * Builds the same parameters as buyFile but always calls BuyEventWorkshop_Free and uppercases
     * PaymentType. It is reached only from the free-item dialog, so a card user taking a free item
     * sends "CREDITCARD".
     */
    public void buyFile_Free() {
        ParseUser.getCurrentUser().getUsername();

        HashMap<String, Object> params = new HashMap<>();
        params.put("UserId", ParseUser.getCurrentUser().getObjectId());
        params.put("ContentId", parseObject.getObjectId());
        params.put("IsGift", registrationGift);
        params.put("GiftFullName", fullName);
        params.put("GiftEmail", email);
        params.put("QuestionID", pObject.getObjectId());
        params.put("PaymentType", paymentType.toUpperCase());

        ParseCloud.callFunctionInBackground("BuyEventWorkshop_Free", params, new FunctionCallback<String>() {
            public void done(String object, ParseException e) {
                pDialog.dismiss();
                if (e == null) {

                    if (object.equalsIgnoreCase("done")) {

                        finish();
                        Toast.makeText(RegistrationYesPayment.this, R.string.purchase_was_successfull_enjoy, Toast.LENGTH_SHORT).show();
                        ParseUser.getCurrentUser().fetchIfNeededInBackground();
                        prepareOpenButton();
                    } else {

                        Toast.makeText(RegistrationYesPayment.this, R.string.purchase_was_not_successfull_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(RegistrationYesPayment.this, R.string.purchase_was_not_successfull_please_try_again, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Shows a masked password field in a dialog that is not cancelable. An empty entry ends the
     * flow with a toast; any other text goes to checkPass. Cancel also ends the flow by dismissing
     * the progress dialog.
     */
    public void dialogBoxVarifyPassword() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.dear_user);
        alertDialog.setMessage(R.string.please_type_your_password);
        final EditText input = new EditText(this);
        input.setText("");
        input.setHint(R.string.password);
        input.setHintTextColor(Color.GRAY);
        input.setTransformationMethod(PasswordTransformationMethod.getInstance()); // to hide the password
        input.setTextColor(Color.GRAY);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);

        alertDialog.setPositiveButton(R.string.verify_now,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        password = input.getText().toString();
                        if (password.equals("")) {
                            Toast.makeText(RegistrationYesPayment.this, R.string.password_is_not_valid, Toast.LENGTH_SHORT).show();
                            pDialog.dismiss();
                        } else {
                            checkPass(password);
                        }
                    }
                });

        alertDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        pDialog.dismiss();
                        dialog.cancel();
                    }
                });

        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Checks the typed password by calling the LoginUser cloud function with the current username.
     * Any exception is shown as an invalid password and ends the flow. On success the returned
     * user is ignored and startBuying continues.
     */
    public void checkPass(String password) {
        String userName = ParseUser.getCurrentUser().getUsername();
        final String userPass = password;
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", userName);
        params.put("password", userPass);
        ParseCloud.callFunctionInBackground("LoginUser", params, new FunctionCallback<ParseUser>() {
            public void done(ParseUser object, ParseException e) {
                if (e == null) {
                    startBuying();
                } else {
                    Toast.makeText(RegistrationYesPayment.this, R.string.password_is_not_valid, Toast.LENGTH_SHORT).show();
                    pDialog.dismiss();
                }
            }
        });
    }
}
