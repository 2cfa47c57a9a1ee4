/*
 * Shows one media item that another screen hands over through the static parseObject field, and
 * lets the user open or buy it. The views are filled from the item's fields, and when the
 * "english" preference is false the FA fields and the "fa" locale are used instead. Tapping the
 * image or the open/buy text launches FullVideo with the item's content URL when the item may be
 * opened. Otherwise the text starts a purchase: buyItem, then a password dialog checked by the
 * "LoginUser" cloud function unless Utils.passwordVarified is already true, then startBuying,
 * which chooses a free, paid or no-card dialog. A successful cloud purchase refreshes the user in
 * the background and switches the button to "open".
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
import android.view.ViewGroup;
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

public class MediaDetailRelated extends Activity {
    /**
     * Item to display. Callers must set it before starting this activity: every method reads it
     * directly, and onCreate closes the screen when it is null.
     */
    public static ParseObject parseObject;

    ImageView imgIcon, imgBackBtn;
    TextView txtName, txtLanguage, txtOpenBuy, txtTitle, txtDescription,txtRelated1,txtRelated2,txtRelated3;

    String imageUrl = "";
    String contentUrl = "";
    String password = "";
    String imageUrl1 = "";String imageUrl2 = "";String imageUrl3 = "";
    boolean isFree = false;
    /**
     * Becomes true when the item is openable through hidePrice or is found among the user's
     * purchases. Both click listeners branch on it.
     */
    boolean CanOpenContent = false;

    private SharedPreferences prefs;

    /**
     * Receives the current user's purchased item ids when setCanOpenContent finds that list on the
     * user.
     */
    List<String> list = new ArrayList<>();

    /**
     * Read from the "english" preference, which defaults to true. False selects the FA fields and
     * the "fa" locale.
     */
    Boolean languageBoolean = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.media_content);


        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        languageBoolean = prefs.getBoolean("english", true);


        txtName = (TextView) findViewById(R.id.txtName);
        txtLanguage = (TextView) findViewById(R.id.txtLanguage);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        imgIcon = (ImageView) findViewById(R.id.imgIcon);
        imgBackBtn = (ImageView) findViewById(R.id.imgBackBtn);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtOpenBuy = (TextView) findViewById(R.id.txtOpenBuy);

        // No item after the app was restored from the background: close instead of crashing.
        if (parseObject == null) {
            finish();
            return;
        }
        // Each field is copied only when the item has it, so a missing column leaves the layout's
        // default text in place.
        if (parseObject.has("name"))
            txtName.setText(parseObject.getString("name"));
        if (parseObject.has("language"))
            txtLanguage.setText(parseObject.getString("language"));
        if (parseObject.has("description"))
            txtDescription.setText(parseObject.getString("description"));


        if (parseObject.has("contentUrl"))
            contentUrl = parseObject.getString("contentUrl");

        if (parseObject.has("isFree"))
            isFree = parseObject.getBoolean("isFree");

        // Loads the item image with 20dp rounded corners and a 1dp white border. fit() scales it
        // to the ImageView's size.
        if (parseObject.has("image")) {
            imageUrl = parseObject.getParseFile("image").getUrl();
            Transformation transformation = new RoundedTransformationBuilder()
                    .borderColor(Color.WHITE)
                    .borderWidthDp(1)
                    .cornerRadiusDp(20)
                    .oval(false)
                    .build();
            Picasso.with(this).load(imageUrl).fit().transform(transformation).into(imgIcon);
        }

        // The raw type is shown first. It is replaced by a localized string only for video, audio
        // or book, compared case-insensitively, so any other type stays as raw text.
        if (parseObject.has("type")) {
            txtTitle.setText(parseObject.getString("type"));
            String type = parseObject.getString("type");
            if (type.equalsIgnoreCase("video"))
                txtTitle.setText(R.string.video);
            if (type.equalsIgnoreCase("audio"))
                txtTitle.setText(R.string.audio);
            if (type.equalsIgnoreCase("book"))
                txtTitle.setText(R.string.book);
        }

        // The price is shown as "$ " followed by the double, so 2.5 becomes "$ 2.5".
        // setCanOpenContent may later replace it with "open".
        if (parseObject.has("price"))
            txtOpenBuy.setText("$ " + parseObject.getDouble("price"));


        // In Persian mode the FA fields overwrite the English ones set above, but only where they
        // exist, so a missing nameFA keeps the English name. Image and type are set again.
        if (!languageBoolean) {
            LocaleUtils.initialize(this, "fa");

            if (parseObject.has("nameFA"))
                txtName.setText(parseObject.getString("nameFA"));
            if (parseObject.has("languageFA"))
                txtLanguage.setText(parseObject.getString("languageFA"));
            if (parseObject.has("descriptionFA"))
                txtDescription.setText(parseObject.getString("descriptionFA"));

            if (parseObject.has("image")) {
                imageUrl = parseObject.getParseFile("image").getUrl();
                Transformation transformation = new RoundedTransformationBuilder()
                        .borderColor(Color.WHITE)
                        .borderWidthDp(1)
                        .cornerRadiusDp(20)
                        .oval(false)
                        .build();
                Picasso.with(this).load(imageUrl).fit().transform(transformation).into(imgIcon);
            }

            if (parseObject.has("type")) {
                txtTitle.setText(parseObject.getString("type"));
                String type = parseObject.getString("type");
                if (type.equalsIgnoreCase("video"))
                    txtTitle.setText(R.string.video);
                if (type.equalsIgnoreCase("audio"))
                    txtTitle.setText(R.string.audio);
                if (type.equalsIgnoreCase("book"))
                    txtTitle.setText(R.string.book);


            }
        }


        // Must run after the price text is set, so that an openable item ends up labelled "open"
        // rather than showing its price.
        setCanOpenContent();


        imgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The content URL reaches FullVideo through its static field, set before the
                // activity starts. The image never starts a purchase; when the item is closed it
                // only shows a hint, and only while the password is unverified.
                if (CanOpenContent) {
                    Intent i = new Intent(getBaseContext(), FullVideo.class);
                    FullVideo.contentUrl = contentUrl;
                    startActivity(i);
                } else
                {
                    if (!Utils.passwordVarified)
                    Toast.makeText(getBaseContext(), "Please purchase this item first.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        txtOpenBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same opening path as the image. When the item cannot be opened, this text acts
                // as the buy button instead.
                if (CanOpenContent) {
                    Intent i = new Intent(getBaseContext(), FullVideo.class);
                    FullVideo.contentUrl = contentUrl;
                    startActivity(i);
                } else {
                    buyItem();
                }
            }
        });


        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    /**
     * A true hidePrice flag makes the item openable outright. Otherwise the item's object id is
     * compared, ignoring case, with each id in the user's purchasedItemsObjectIds. With no
     * logged-in user, or a user without that list, the item stays closed. An exception during the
     * scan is logged, and the flag keeps whatever value it had reached.
     */
    public void setCanOpenContent() {
        if (parseObject.has("hidePrice")
                && parseObject.getBoolean("hidePrice"))
        {
            CanOpenContent = true;
            prepareOpenButton();
        }
        else {
            CanOpenContent = false;
            if (ParseUser.getCurrentUser() != null
                    && ParseUser.getCurrentUser().has("purchasedItemsObjectIds")) {
                list = ParseUser.getCurrentUser().getList("purchasedItemsObjectIds");
                try {
                    for (String pObject : list) {
                        if (parseObject.getObjectId().equalsIgnoreCase(pObject)) {
                            CanOpenContent = true;
                            prepareOpenButton();
                        }
                    }
                } catch (Exception e) {
                    Log.e("Exception >>> ", e.getMessage());
                }
            }
        }

    }

    /**
     * Sets the buy/price text to the "open" label and marks the item openable. It is called from
     * setCanOpenContent and again after a successful purchase.
     */
    void prepareOpenButton() {
        txtOpenBuy.setText(R.string.open);
        CanOpenContent=true;
    }


    /**
     * When Utils.passwordVarified is already true, the password dialog is skipped and buying
     * starts at once.
     */
    public void buyItem() {


        if (Utils.passwordVarified == false)
            validatePassword();
        else {
            startBuying();
        }
    }


    public void validatePassword() {
        dialogBoxVarifyPassword();
    }


    /**
     * Shows a dialog with a masked password field. An empty entry only shows the invalid-password
     * toast; any other text goes to checkPass. Cancel just dismisses the dialog.
     */
    public void dialogBoxVarifyPassword() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MediaDetailRelated.this);
        alertDialog.setTitle(R.string.dear_user);
        alertDialog.setMessage(R.string.please_type_your_password);
        final EditText input = new EditText(MediaDetailRelated.this);
        input.setText("");
        input.setHint(R.string.password);
        input.setHintTextColor(Color.GRAY);
        input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        input.setTextColor(Color.GRAY);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        alertDialog.setView(input);

        alertDialog.setPositiveButton(R.string.verify_now,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        password = input.getText().toString();
                        if (password.equalsIgnoreCase(""))
                            Toast.makeText(MediaDetailRelated.this.getApplicationContext(), R.string.password_is_not_valid, Toast.LENGTH_SHORT).show();
                        else
                            checkPass(password);
                    }
                });

        alertDialog.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        alertDialog.show();

    }


    /**
     * Sends the current user's username and the typed password to the "LoginUser" cloud function.
     * If no error comes back, the flow continues to startBuying; any error shows the
     * invalid-password toast. A logged-in user is required, because getCurrentUser() is
     * dereferenced directly.
     */
    public void checkPass(String password) {
        String userName = ParseUser.getCurrentUser().getUsername();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("username", userName);
        params.put("password", password);
        ParseCloud.callFunctionInBackground("LoginUser", params, new FunctionCallback<ParseUser>() {

            public void done(ParseUser object, ParseException e) {
                if (e == null) {
                    startBuying();
                } else {
                    Toast.makeText(MediaDetailRelated.this.getApplicationContext(), R.string.password_is_not_valid, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Checks run in this order. An item with isFree set to true gets the free dialog whatever the
     * card state. Otherwise a user whose hasValidCard is true gets the purchase dialog. Everyone
     * else is offered to add a card.
     */
    public void startBuying() {
        if (parseObject.has("isFree") && parseObject.getBoolean("isFree"))
            dialogBoxFree();
        else if (ParseUser.getCurrentUser().has("hasValidCard") &&
                ParseUser.getCurrentUser().getBoolean("hasValidCard"))
            dialogBoxPurchase();
        else
            dialogBoxNoCardFound();
    }


    /**
     * Only the positive button calls buyFile_Free. The negative button matches no case in the
     * switch, so it simply closes the dialog.
     */
    public void dialogBoxFree() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice) {
                    case DialogInterface.BUTTON_POSITIVE:
                        buyFile_Free();
                        break;
                }
            }
        };

        new AlertDialog.Builder(MediaDetailRelated.this).setMessage(R.string.do_you_want_to_purchase_this_item).setTitle(R.string.free_item)
                .setPositiveButton(R.string.yes, dialogClickListener).setNegativeButton(R.string.no, dialogClickListener).show();

    }

    /**
     * Same yes/no pattern as the free dialog, but the positive button buys paid content through
     * buyFile.
     */
    public void dialogBoxPurchase() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice) {
                    case DialogInterface.BUTTON_POSITIVE:
                        buyFile();

                        break;
                }
            }
        };

        new AlertDialog.Builder(MediaDetailRelated.this).setMessage(R.string.do_you_want_to_purchase_this_item).setTitle(R.string.free_item)
                .setPositiveButton(R.string.yes, dialogClickListener).setNegativeButton(R.string.no, dialogClickListener).show();

    }


    /**
     * "Add now" opens PaymentAddNewCard and finishes this screen, so pressing back from the card
     * screen does not return here. Cancel only closes the dialog.
     */
    public void dialogBoxNoCardFound() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(MediaDetailRelated.this.getApplicationContext(), PaymentAddNewCard.class);
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        };

        new AlertDialog.Builder(MediaDetailRelated.this).setMessage(R.string.please_add_a_payment_card_to_purchase_the_item).setTitle(R.string.no_payment_card_found)
                .setPositiveButton(R.string.add_now, dialogClickListener).setNegativeButton(R.string.cancel, dialogClickListener).show();
    }


    /**
     * Calls the "BuyContent" cloud function with the user's and the item's object ids. Only a
     * result equal to "done", ignoring case, counts as success. Any other string, or an error,
     * shows the failure toast.
     */
    public void buyFile() {

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UserId", ParseUser.getCurrentUser().getObjectId());
        params.put("ContentId", parseObject.getObjectId());

        ParseCloud.callFunctionInBackground("BuyContent", params, new FunctionCallback<String>() {

            public void done(String object, ParseException e) {
                if (e == null) {
                    if (object.equalsIgnoreCase("done")) {
                        Toast.makeText(MediaDetailRelated.this.getApplicationContext(), R.string.purchase_was_successfull_enjoy, Toast.LENGTH_SHORT).show();
                        // The refetch is not awaited. prepareOpenButton marks the item openable
                        // locally, so it opens right away instead of waiting for the refreshed
                        // purchasedItemsObjectIds.
                        ParseUser.getCurrentUser().fetchInBackground();
                        prepareOpenButton();

                    } else {
                        Toast.makeText(MediaDetailRelated.this.getApplicationContext(), R.string.purchase_was_not_successfull_please_try_again, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(MediaDetailRelated.this.getApplicationContext(), R.string.purchase_was_not_successfull_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Same success and failure handling as buyFile, but the purchase goes through the
     * "BuyContent_Free" cloud function.
     */
    public void buyFile_Free() {
        ParseUser.getCurrentUser().getUsername();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UserId", ParseUser.getCurrentUser().getObjectId());
        params.put("ContentId", parseObject.getObjectId());

        ParseCloud.callFunctionInBackground("BuyContent_Free", params, new FunctionCallback<String>() {

            public void done(String object, ParseException e) {
                if (e == null) {
                    if (object.equalsIgnoreCase("done")) {
                        Toast.makeText(MediaDetailRelated.this.getApplicationContext(), R.string.purchase_was_successfull_enjoy, Toast.LENGTH_SHORT).show();
                        ParseUser.getCurrentUser().fetchInBackground();
                        prepareOpenButton();
                    } else {
                        Toast.makeText(MediaDetailRelated.this.getApplicationContext(), R.string.purchase_was_not_successfull_please_try_again, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MediaDetailRelated.this.getApplicationContext(), R.string.purchase_was_not_successfull_please_try_again, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


}
