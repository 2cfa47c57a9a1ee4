/*
 * Shows one library item (video, audio or book) held in the static parseObject and opens its media
 * in FullVideo. Its "content" pointer supplies the name, language, description, media URL, free
 * flag and image. Callers must set parseObject before starting the activity, since onCreate
 * dereferences it at once. When the stored "english" preference is false, Farsi fields with the FA
 * suffix replace the English ones where present. The purchase path runs buyItem, then a password
 * check through the LoginUser cloud function unless Utils.passwordVarified, then startBuying,
 * which picks the free-item, purchase or add-card dialog.
 */
package com.lansaro.Activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaro.R;
import com.lansaro.helper.LocaleUtils;
import com.lansaro.helper.Utils;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LibraryDetail extends Activity {

    /**
     * Static handoff from the launching screen; it is read in onCreate and by the purchase
     * methods, so it must stay set while this activity runs.
     */
    public static ParseObject parseObject;

    ImageView imgIcon, imgBackBtn;
    TextView txtName, txtLanguage, txtDescription, txtOpenBuy,txtTitle;

    /**
     * Media URL passed to FullVideo; it stays empty if the content lacks contentUrl and no Farsi
     * URL replaces it.
     */
    String imageUrl = "";
    String contentUrl = "";
    String password = "";
    boolean isFree = false;
    boolean CanOpenContent = false;

    /**
     * Object ids of items the current user has bought, filled from the user record in
     * setCanOpenContent.
     */
    List<String> list = new ArrayList<String>();

    private SharedPreferences prefs;
    Boolean languageBoolean = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.library_detail);

        txtName = (TextView)findViewById(R.id.txtName); txtLanguage = (TextView)findViewById(R.id.txtLanguage);
        txtDescription = (TextView)findViewById(R.id.txtDescription);
        imgIcon = (ImageView)findViewById(R.id.imgIcon);
        imgBackBtn = (ImageView)findViewById(R.id.imgBackBtn);
        txtTitle = (TextView)findViewById(R.id.txtTitle);
        txtOpenBuy = (TextView)findViewById(R.id.txtOpenBuy);



        // Each field is read only when the content has that key, so a missing key leaves the
        // layout's default text rather than showing null.
        if (parseObject.getParseObject("content").has("name")){
            txtName.setText(parseObject.getParseObject("content").getString("name"));
        }

        if (parseObject.getParseObject("content").has("language")){
            txtLanguage.setText(parseObject.getParseObject("content").getString("language"));
        }

        if (parseObject.getParseObject("content").has("description")){
            txtDescription.setText(parseObject.getParseObject("content").getString("description"));
        }

        if (parseObject.getParseObject("content").has("contentUrl")){
            contentUrl = parseObject.getParseObject("content").getString("contentUrl");
        }

        if (parseObject.getParseObject("content").has("isFree")){
            isFree = parseObject.getParseObject("content").getBoolean("isFree");

        }

        // The image URL comes from the content's ParseFile. Picasso fits it to imgIcon's measured
        // size and rounds it with 20dp corners and a 1dp white border.
        if (parseObject.getParseObject("content").has("image")){
            imageUrl = parseObject.getParseObject("content").getParseFile("image").getUrl();

            Transformation transformation = new RoundedTransformationBuilder()
                    .borderColor(Color.WHITE)
                    .borderWidthDp(1)
                    .cornerRadiusDp(20)
                    .oval(false)
                    .build();

            Picasso.with(this).load(imageUrl).fit().transform(transformation).into(imgIcon);
        }

        // The type is matched ignoring case, so "Video" and "VIDEO" both pick the video title; any
        // other value leaves the title unchanged.
        if (parseObject.getParseObject("content").has("type")){

            String type = parseObject.getParseObject("content").getString("type");

            if (type.equalsIgnoreCase("video")){
                txtTitle.setText(R.string.video);
            }

            if (type.equalsIgnoreCase("audio")){
                txtTitle.setText(R.string.audio);
            }

            if (type.equalsIgnoreCase("book")){
                txtTitle.setText(R.string.book);

            }

        }


        if (parseObject.getParseObject("content").has("price")){

        }



        // Reads the same "english" key that LanguageActivity writes; it defaults to true when
        // unset.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        languageBoolean = prefs.getBoolean("english", true);


        if (languageBoolean){
            LocaleUtils.initialize(this, "en");
            Log.e("LocaleUtils.ENGLISH", "true");

        } else {

            LocaleUtils.initialize(this, "fa");

            // Farsi values replace English ones only when present. For example, content with name
            // and description but no descriptionFA shows the Farsi name beside the English
            // description.
            if (parseObject.getParseObject("content").has("nameFA")){
                txtName.setText(parseObject.getParseObject("content").getString("nameFA"));
            }

            if (parseObject.getParseObject("content").has("languageFA")){
                txtLanguage.setText(parseObject.getParseObject("content").getString("languageFA"));
            }

            if (parseObject.getParseObject("content").has("descriptionFA")){
                txtDescription.setText(parseObject.getParseObject("content").getString("descriptionFA"));
            }

            // When contentUrlFA exists, Farsi users are sent to that URL instead of contentUrl.
            if (parseObject.getParseObject("content").has("contentUrlFA")){
                contentUrl = parseObject.getParseObject("content").getString("contentUrlFA");
            }

            if (parseObject.getParseObject("content").has("type")){

                String type = parseObject.getParseObject("content").getString("type");

                if (type.equalsIgnoreCase("video")){
                    txtTitle.setText(R.string.video);
                }

                if (type.equalsIgnoreCase("audio")){
                    txtTitle.setText(R.string.audio);
                }

                if (type.equalsIgnoreCase("book")){
                    txtTitle.setText(R.string.book);

                }

            }

        }


        // The URL is passed through FullVideo's static field, which must be assigned before
        // startActivity so the new screen can read it.
        imgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), FullVideo.class);
                FullVideo.contentUrl = contentUrl;
                startActivity(i);
            }
        });

        // Same handoff as the icon tap; the label set by prepareOpenButton does not change where
        // this goes.
        txtOpenBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getBaseContext(), FullVideo.class);
                FullVideo.contentUrl = contentUrl;
                startActivity(i);
            }
        });


        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Decides whether the item can be opened. A true hidePrice on the item relabels the button
     * through prepareOpenButton. The current user's purchasedItemsObjectIds list is then compared
     * with this item's objectId, and each match also calls prepareOpenButton.
     */
    public void setCanOpenContent(){

        if (parseObject.has("hidePrice")){
            if (parseObject.getBoolean("hidePrice")){
                CanOpenContent = true;
                prepareOpenButton();
            }
        }

        CanOpenContent = false;

        // With no logged-in user the purchase list is not read and the flag stays false.
        if (ParseUser.getCurrentUser() != null){
            if (ParseUser.getCurrentUser().has("purchasedItemsObjectIds")) {
                list = ParseUser.getCurrentUser().getList("purchasedItemsObjectIds");

                // Any exception during the scan is logged and ends the loop; the flag keeps
                // whatever the last completed comparison set.
                try {
                    for (String pObject : list) {

                        if (parseObject.getObjectId().equals(pObject)) {
                            CanOpenContent = true;
                            prepareOpenButton();
                        } else {
                            CanOpenContent = false;
                        }

                    }
                } catch (Exception e) {
                    Log.e("Exception >>> ", e.getMessage());
                }


            }
        }
    }

    /**
     * Relabels the action text to Open and marks the content openable; it is called from
     * setCanOpenContent and from both successful purchase callbacks.
     */
    void prepareOpenButton() {
        txtOpenBuy.setText(R.string.open);
        CanOpenContent = true;
    }



    /**
     * Skips the password prompt when Utils.passwordVarified is already true; otherwise the user
     * must re-enter a password before any purchase dialog.
     */
    public void buyItem(){

        if (Utils.passwordVarified){

            startBuying();

        } else {

            validatePassword();

        }

    }

    public void validatePassword(){

        dialogBoxVarifyPassword();

    }

    /**
     * Shows a non-cancelable dialog with a masked password field. An empty entry only shows a
     * toast, while a non-empty one is sent to checkPass.
     */
    public void dialogBoxVarifyPassword(){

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


        alertDialog.setPositiveButton(R.string.verify_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                password = input.getText().toString();

                // Comparing with the empty string ignoring case is just an emptiness test; a
                // password of spaces passes and goes to the server.
                if (password.equalsIgnoreCase("")){

                    Toast.makeText(getApplicationContext(),
                            R.string.password_is_not_valid,
                            Toast.LENGTH_SHORT).show();
                } else {

                    checkPass(password);
                }

            }
        });

        alertDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // With cancelable false, back and outside taps do not close the dialog; only Verify or
        // Cancel does.
        alertDialog.setCancelable(false);
        alertDialog.show();

    }

    /**
     * Checks the password by calling the LoginUser cloud function with the current username; any
     * error shows the invalid-password toast, and success continues to startBuying.
     */
    public void checkPass(final String password){

        // Assumes a logged-in user; getCurrentUser returning null would throw here before the
        // cloud call.
        String userName = ParseUser.getCurrentUser().getUsername();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("username", userName);
        params.put("password", password);
        ParseCloud.callFunctionInBackground("LoginUser", params, new FunctionCallback<ParseUser>() {
            @Override
            public void done(ParseUser object, ParseException e) {

                if (e == null){

                    startBuying();

                } else {

                    Toast.makeText(getApplicationContext(),
                            R.string.password_is_not_valid,
                            Toast.LENGTH_SHORT).show();

                }

            }
        });

    }

    /**
     * Picks the next dialog. An item whose own isFree field is true goes to the free dialog and
     * returns early, skipping the card check. Otherwise a user whose hasValidCard is true gets the
     * purchase dialog. A missing or false hasValidCard leads to the add-card dialog, so a new user
     * with no card field on a paid item is sent to add a card.
     */
    public void startBuying(){


        if (parseObject.has("isFree")){
            if (parseObject.getBoolean("isFree")){

                dialogBoxFree();
                return;
            }
        }


        if (ParseUser.getCurrentUser().has("hasValidCard")){

            if (ParseUser.getCurrentUser().getBoolean("hasValidCard")) {

                dialogBoxPurchase();

            } else {
                dialogBoxNoCardFound();
            }

        } else {

            dialogBoxNoCardFound();

        }

    }

    /**
     * Confirms a free item; Yes calls buyFile_Free, and No closes the dialog with nothing
     * recorded.
     */
    public void dialogBoxFree(){

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:

                        buyFile_Free();

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.do_you_want_to_get_this_item)
                .setTitle(R.string.free_item)
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener)
                .show();

    }

    /**
     * Confirms a paid item; Yes calls buyFile, and No does nothing.
     */
    public void dialogBoxPurchase(){

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:

                        buyFile();

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.do_you_want_to_purchase_this_item)
                .setTitle(R.string.purchase)
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener)
                .show();
        builder.setCancelable(false);

    }

    /**
     * Offers to add a card. Add now opens PaymentAddNewCard and finishes this screen, so going
     * back from the card screen does not return here.
     */
    public void dialogBoxNoCardFound(){

        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:

                        Intent intent = new Intent(getApplicationContext(), PaymentAddNewCard.class);
                        startActivity(intent);
                        finish();

                        break;

                    case DialogInterface.BUTTON_NEGATIVE:

                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(R.string.please_add_a_payment_card_to_purchase_the_item)
                .setTitle(R.string.no_payment_card_found)
                .setPositiveButton(R.string.add_now, dialogClickListener)
                .setNegativeButton(R.string.cancel, dialogClickListener)
                .show();

    }

    /**
     * Asks the BuyContent cloud function to record the purchase of this item (its own objectId,
     * not the content pointer's) for the current user. It succeeds only when there is no error and
     * the returned string equals "done" ignoring case; every other outcome shows the retry toast.
     */
    public void buyFile(){

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UserId", ParseUser.getCurrentUser().getObjectId());
        params.put("ContentId", parseObject.getObjectId());
        ParseCloud.callFunctionInBackground("BuyContent", params, new FunctionCallback<String>() {
            @Override
            public void done(String object, ParseException e) {

                if(e== null){
                    if (object.equalsIgnoreCase("done")){
                        Toast.makeText(getApplicationContext(),
                                R.string.purchase_was_successfull_enjoy,
                                Toast.LENGTH_SHORT).show();

                        //update current user
                        ParseUser.getCurrentUser().fetchIfNeededInBackground();

                        // The button is relabelled at once, without waiting for the user refetch
                        // started above.
                        prepareOpenButton();

                    } else {
                        Toast.makeText(getApplicationContext(),
                                R.string.purchase_was_not_successfull_please_try_again,
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.purchase_was_not_successfull_please_try_again,
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Same flow as buyFile, but it calls BuyContent_Free for items marked free.
     */
    public void buyFile_Free(){

        ParseUser.getCurrentUser().getUsername();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UserId", ParseUser.getCurrentUser().getObjectId());
        params.put("ContentId", parseObject.getObjectId());
        ParseCloud.callFunctionInBackground("BuyContent_Free", params, new FunctionCallback<String>() {
            @Override
            public void done(String object, ParseException e) {

                if(e== null){
                    if (object.equalsIgnoreCase("done")){
                        Toast.makeText(getApplicationContext(),
                                R.string.purchase_was_successfull_enjoy,
                                Toast.LENGTH_SHORT).show();

                        //update current user
                        ParseUser.getCurrentUser().fetchIfNeededInBackground();

                        // As in buyFile, Open appears immediately while the user record refreshes
                        // in the background.
                        prepareOpenButton();


                    } else {
                        Toast.makeText(getApplicationContext(),
                                R.string.purchase_was_not_successfull_please_try_again,
                                Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(),
                            R.string.purchase_was_not_successfull_please_try_again,
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

    }


}
