/*
 * Collects a payment method, checks the user's password again through a cloud login function, then
 * confirms and records a purchase with Parse cloud functions. Tapping Continue runs buyItem, which
 * may route through dialogBoxVarifyPassword and checkPass before startBuying. startBuying opens
 * one of three dialogs, and confirming saves pObject before buyFile or buyFile_Free calls the
 * server. The static parseObject and pObject and the progress dialog pDialog are shared across
 * these steps, so the statics must be set before Continue is tapped.
 */
package com.lansaro.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lansaro.R;
import com.lansaro.framework.MyApplication;
import com.lansaro.helper.QuestionHandler;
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
 * Payment step of the registration questions. Its static fields are shared by every instance and
 * are read directly by startBuying and the purchase calls, so the screen that opens it assigns
 * them first.
 */
public class RegistrationPayment extends Fragment {

    public static String pObjectID = "";
    /**
     * Sent as IsGift in both purchase calls, while GiftFullName and GiftEmail are always sent
     * empty.
     */
    public static boolean registrationGift = false;

    Button btnContinue;
    ImageView imgBackBtn;

    Button btnCash;
    Button btnCreditCard;

    /**
     * Shown when Continue is accepted; the later steps dismiss it when the flow stops on a cancel,
     * an error or a server reply.
     */
    ProgressDialog pDialog;

    MyApplication myApplication;

    /**
     * Turns true once either payment button is tapped; until then Continue does nothing, so
     * paymentType is never empty when buying starts.
     */
    public boolean conti=false;
    /**
     * Holds "creditCard" or "cash" once chosen, and is lowercased before every comparison.
     */
    String paymentType="";

    String imageUrl = "";

    String contentUrl = "";

    /**
     * Last text typed into the password dialog.
     */
    String password = "";

    public static boolean passwordVarified = false;

    boolean isFree = false;

    /**
     * Set only by prepareOpenButton after the server reports a successful purchase.
     */
    boolean CanOpenContent = false;
    /**
     * Item being bought: its isFree key picks the dialog and its objectId is sent as ContentId.
     */
    public static ParseObject parseObject;
    /**
     * Saved before either purchase call, then its objectId is sent as QuestionID; a new Parse
     * object has no objectId until a save succeeds, hence the ordering.
     */
    public static ParseObject pObject;

    private UIView uiView;
    QuestionHandler questionHandler;

    /**
     * Takes the shared application, UI helper and question handler singletons, so newInstance
     * needs no arguments.
     */
    public RegistrationPayment() {
        myApplication = MyApplication.getInstance();
        uiView = UIView.getInstance();
        questionHandler = QuestionHandler.getInstance();
    }

    public static Fragment newInstance() {
        return new RegistrationPayment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.registration_payment, container, false);

        btnContinue = (Button) view.findViewById(R.id.btnContinue);

        btnCash = (Button) view.findViewById(R.id.btnCash);
        btnCreditCard = (Button) view.findViewById(R.id.btnCreditCard);

        // Highlights the credit card button, grays cash, and unlocks Continue.
        btnCreditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnCreditCard.setBackgroundResource(R.drawable.registration_green_selected);
                btnCash.setBackgroundResource(R.drawable.registration_gray_new_unselected);
                paymentType = "creditCard";
                conti=true;
            }
        });
        // Mirror of the credit card handler for cash.
        btnCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnCreditCard.setBackgroundResource(R.drawable.registration_gray_new_unselected);
                btnCash.setBackgroundResource(R.drawable.registration_green_selected);
                paymentType = "cash";
                conti=true;
            }
        });

        imgBackBtn = (ImageView)view.findViewById(R.id.imgBackBtn);
        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager may be absent, so going back is skipped rather than failing.
                if (myApplication.questionsViewPager != null)
                    myApplication.questionsViewPager.setBackQuestionPage(8);
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(conti)
                {
                    // Progress is shown before any dialog, so each later exit path dismisses it.
                    pDialog = uiView.showProgressBar(RegistrationPayment.this.getActivity());
                    buyItem();
                }
            }
        });

        return  view;
    }

    public void buyItem(){
        // Reads Utils.passwordVarified. When it is false, the password dialog comes first and
        // startBuying runs only after the cloud login succeeds.
        if(Utils.passwordVarified == false) validatePassword();
        else startBuying();
    }

    public void validatePassword()
    {
        dialogBoxVarifyPassword();
    }

    public void startBuying() {
        // Order of checks: a free item wins regardless of payment type, then a stored valid card
        // or a cash choice allows purchase, else the no-card dialog. Example: item not free,
        // hasValidCard false and paymentType "creditCard" leads to the third branch.
        if (parseObject.has("isFree") && parseObject.getBoolean("isFree") == true) {
            dialogBoxFree();
        } else if ((ParseUser.getCurrentUser().has("hasValidCard") && ParseUser.getCurrentUser().getBoolean("hasValidCard") == true) || paymentType.toLowerCase().equals("cash")) {
            dialogBoxPurchase();
        } else {
            // Progress is cleared before the no-card dialog because its Add Now path finishes the
            // activity instead of dismissing.
            pDialog.dismiss();
            dialogBoxNoCardFound();
        }
    }

    public void dialogBoxFree(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialog, int choice) {
                switch (choice){
                    case DialogInterface.BUTTON_POSITIVE:
                        // The save must succeed before buyFile_Free so QuestionID is available. A
                        // failed save stops the flow with a connection toast and nothing is
                        // bought.
                        pObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if (e==null){
                                    buyFile_Free();
                                }else{
                                    pDialog.dismiss();
                                    Toast.makeText(getActivity(), R.string.connection_error_please_try_again, Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // No ends the flow without saving anything.
                        pDialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(R.string.do_you_want_to_get_this_item).setTitle(R.string.free_item).setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).show();
    }

    public void dialogBoxPurchase(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialog, int choice) {
                switch (choice){
                    case DialogInterface.BUTTON_POSITIVE:
                        // Same save-then-call order as the free dialog, but continues into the
                        // paid buyFile.
                        pObject.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                if(e == null) {
                                    buyFile();
                                }else{
                                    pDialog.dismiss();
                                    Toast.makeText(getActivity(), R.string.connection_error_please_try_again, Toast.LENGTH_LONG).show();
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

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.do_you_want_to_purchase_this_item)).setTitle(getResources().getString(R.string.purchase_at)).setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    public void dialogBoxNoCardFound(){
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override

            public void onClick(DialogInterface dialog, int choice) {
                switch (choice){
                    case DialogInterface.BUTTON_POSITIVE:
                        // Add Now sends the user to add a card, clears the collected answers and
                        // closes this activity, so the purchase is not resumed here.
                        Intent intent = new Intent(getActivity(), PaymentAddNewCard.class);
                        startActivity(intent);
                        questionHandler.arrayList.clear();
                        getActivity().finish();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        pDialog.dismiss();

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setMessage(getResources().getString(R.string.please_add_a_payment_card_to_purchase_the_item)).setTitle(R.string.no_payment_card_found).setPositiveButton("Add Now", dialogClickListener)
                .setNegativeButton("Cancel", dialogClickListener).show();
    }

    /**
     * Chooses the cloud function by payment type: cash goes to BuyEventWorkshop_Free, and a card
     * goes to BuyEventWorkshop. PaymentType is sent lowercased, so "creditCard" becomes
     * "creditcard".
     */
    public void buyFile(){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UserId",  ParseUser.getCurrentUser().getObjectId());
        params.put("ContentId", parseObject.getObjectId());
        params.put("IsGift",registrationGift);
        params.put("GiftFullName", "");
        params.put("GiftEmail", "");
        params.put("QuestionID", pObject.getObjectId());
        params.put("PaymentType", paymentType.toLowerCase());
        String functionName = "BuyEventWorkshop";
        if (paymentType.toLowerCase().equals("cash")){
            functionName = "BuyEventWorkshop_Free";
        }
        ParseCloud.callFunctionInBackground(functionName, params, new FunctionCallback<String>() {
            public void done(String object, ParseException exception) {
                // Progress is dismissed first on every reply, success or error.
                pDialog.dismiss();
                if (exception == null) {
                    // Only a reply equal to "done", ignoring case, counts as success; any other
                    // reply or an exception shows the add-card message.
                    if (object.equalsIgnoreCase("done"))
                    {
                        // On success the activity is closed and the collected answers cleared,
                        // then the current user is refetched in the background and CanOpenContent
                        // is set.
                        getActivity().finish();
                        questionHandler.arrayList.clear();
                        Toast.makeText(getActivity(), getResources().getString(R.string.purchase_was_successfull_enjoy), Toast.LENGTH_SHORT).show();
                        ParseUser.getCurrentUser().fetchIfNeededInBackground();
                        prepareOpenButton();

                    }
                    else
                    {
                        Toast.makeText(getActivity(),getResources().getString(R.string.please_add_a_payment_card_to_purchase_the_item), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(getActivity(),getResources().getString(R.string.please_add_a_payment_card_to_purchase_the_item), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    void prepareOpenButton()
    {
        CanOpenContent=true;
    }

    /**
     * Runs for items flagged isFree and always calls BuyEventWorkshop_Free. Unlike buyFile it
     * uppercases PaymentType, so "cash" is sent as "CASH" and "creditCard" as "CREDITCARD".
     */
    public void buyFile_Free(){
        ParseUser.getCurrentUser().getUsername();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UserId", ParseUser.getCurrentUser().getObjectId());
        params.put("ContentId", parseObject.getObjectId());
        params.put("IsGift", registrationGift);
        params.put("GiftFullName", "");
        params.put("GiftEmail", "");
        params.put("QuestionID", pObject.getObjectId());
        params.put("PaymentType", paymentType.toUpperCase());
        ParseCloud.callFunctionInBackground("BuyEventWorkshop_Free", params, new FunctionCallback<String>() {
            public void done(String object, ParseException exception) {
                pDialog.dismiss();
                if (exception == null) {
                    // Same success test and follow-up steps as buyFile.
                    if (object.equalsIgnoreCase("done"))
                    {
                        getActivity().finish();
                        questionHandler.arrayList.clear();
                        Toast.makeText(getActivity(), getResources().getString(R.string.purchase_was_successfull_enjoy), Toast.LENGTH_SHORT).show();
                        ParseUser.getCurrentUser().fetchIfNeededInBackground();
                        prepareOpenButton();

                    }
                    else
                    {
                        Toast.makeText(getActivity(), getResources().getString(R.string.please_add_a_payment_card_to_purchase_the_item), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.please_add_a_payment_card_to_purchase_the_item), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Builds a non-cancelable prompt with a masked text field, so the user must press Verify or
     * Cancel to leave it.
     */
    public void dialogBoxVarifyPassword()
    {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.dear_user);
        alertDialog.setMessage(R.string.please_type_your_password);


        final EditText input = new EditText(getActivity());
        input.setText("");
        input.setHint(R.string.password);
        input.setHintTextColor(android.graphics.Color.GRAY);
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        input.setTextColor(android.graphics.Color.GRAY);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);

        alertDialog.setPositiveButton(R.string.verify_now,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        password=input.getText().toString();
                        // An empty entry stops the flow with no cloud call; anything else is
                        // checked by checkPass.
                        if(password.equals(""))
                        {
                            pDialog.dismiss();
                            Toast.makeText(getActivity(),R.string.password_is_not_valid, Toast.LENGTH_SHORT).show();
                        }
                        else checkPass(password);
                    }
                });

        alertDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel dismisses progress too, since the flow ends here.
                        pDialog.dismiss();
                        dialog.cancel();
                    }
                });
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * Checks the password by calling the LoginUser cloud function with the current username. Any
     * non-error reply continues to startBuying; an exception dismisses progress and shows the
     * invalid-password toast.
     */
    public void checkPass(String password)
    {
        String userName = ParseUser.getCurrentUser().getUsername();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("username", userName);
        params.put("password", password);
        ParseCloud.callFunctionInBackground("LoginUser", params, new FunctionCallback<ParseUser>() {
            public void done(ParseUser object, ParseException exception) {
                if (exception == null) {
                    startBuying();
                }
                else {
                    pDialog.dismiss();
                    Toast.makeText(getActivity(),R.string.password_is_not_valid, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

}
