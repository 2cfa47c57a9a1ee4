/*
 * Shows the detail screen for one Parse content record that the launching code places in the
 * static parseObject, and lets the user open or buy it. onCreate fills the views through getInfo,
 * in English or from the Persian "FA" fields depending on the "english" preference, then calls
 * setCanOpenContent to decide whether the item is already openable. Openable means hidePrice is
 * set or the record's id is in the user's purchasedItemsObjectIds. If the item is not openable,
 * the buy button starts a chain: an optional password check through the LoginUser cloud function,
 * then a free, paid or add-card dialog, then the BuyContent or BuyContent_Free cloud function. The
 * CanOpenContent flag and contentUrl are the shared state that decide whether a tap starts
 * FullVideo or the purchase chain. Related items open MediaDetailRelated, and leaving the screen
 * asks the media fragment to refresh.
 */
package com.lansaro.Activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import com.lansaro.framework.MyApplication;
import com.lansaro.helper.LocaleUtils;
import com.lansaro.helper.Utils;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import view.UIView;

public class MediaDetail extends AppCompatActivity {

    /**
     * Static handoff from the caller, which must assign it before starting this activity. onCreate
     * dereferences it with no null check through getInfo and setCanOpenContent, and the
     * related-item listeners read related1 to related3 from it later. Because it is static, any
     * new instance shows whichever record was assigned last.
     */
    public static ParseObject parseObject;

    ImageView imgBackBtn;
    ImageView imgIcon;
    TextView txtName;
    TextView txtLanguage;
    TextView txtDescription;

    TextView txtRelated;
    TextView txtRelated1;
    TextView txtRelated2;
    TextView txtRelated3;
    ImageView imgIconRelated1;
    ImageView imgIconRelated2;
    ImageView imgIconRelated3;
    LinearLayout ll_related1;
    LinearLayout ll_related2;
    LinearLayout ll_related3;

    TextView txtTitle;
    TextView txtOpenBuy;

    ProgressDialog pDialog;

    MyApplication myApplication = MyApplication.getInstance();

    /**
     * Image URL of the main record, taken from its "image" file in getInfo and loaded into
     * imgIcon.
     */
    String imageUrl = "";
    /**
     * Starts empty and is filled from "contentUrl", or replaced by "contentUrlFA" in Persian mode.
     * It is copied into FullVideo.contentUrl whenever content is opened, so a record with neither
     * field passes an empty string.
     */
    String contentUrl = "";

    /**
     * Holds the last value typed into the password dialog before it is sent to checkPass.
     */
    String password = "";

    String imageUrl1 = "";
    String imageUrl2 = "";
    String imageUrl3 = "";

    boolean isFree = false;

    /**
     * Decides what a tap on the icon or the button does: true starts the player, false starts
     * buying (button) or shows a toast (icon). It is set by setCanOpenContent and turned on by
     * prepareOpenButton after a successful purchase.
     */
    boolean CanOpenContent = false;
    /**
     * Replaced with the current user's purchasedItemsObjectIds list when that field exists; it is
     * only read inside setCanOpenContent.
     */
    List<String> list = new ArrayList<>();

    private SharedPreferences prefs;
    /**
     * True, which is the default when the preference is missing, means English text; false makes
     * getInfo overwrite the views with the "FA" fields.
     */
    Boolean languageBoolean = true;

    private UIView uiView = UIView.getInstance();

    String video = "";
    String audio= "";
    String book = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both window calls must come before setContentView, because Android rejects
        // requestWindowFeature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.media_content_detail);

        txtName = (TextView)findViewById(R.id.txtName);
        txtLanguage = (TextView)findViewById(R.id.txtLanguage);
        txtDescription= (TextView)findViewById(R.id.txtDescription);
        txtRelated1= (TextView)findViewById(R.id.txtRelated1);
        txtRelated2 = (TextView)findViewById(R.id.txtRelated2);
        txtRelated3= (TextView)findViewById(R.id.txtRelated3);
        txtRelated= (TextView)findViewById(R.id.txtRelated);

        imgIcon = (ImageView)findViewById(R.id.imgIcon);
        imgBackBtn = (ImageView)findViewById(R.id.imgBackBtn);

        imgIconRelated1 = (ImageView)findViewById(R.id.imgIconRelated1);
        imgIconRelated2 = (ImageView)findViewById(R.id.imgIconRelated2);
        imgIconRelated3 = (ImageView)findViewById(R.id.imgIconRelated3);

        txtTitle= (TextView)findViewById(R.id.txtTitle);
        txtOpenBuy = (TextView)findViewById(R.id.txtOpenBuy);

        ll_related1 = (LinearLayout)findViewById(R.id.ll_related1);
        ll_related2 = (LinearLayout)findViewById(R.id.ll_related2);
        ll_related3 = (LinearLayout)findViewById(R.id.ll_related3);

        // The language flag has to be read before getInfo, which branches on it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        languageBoolean = prefs.getBoolean("english",true);

        // Order matters here: getInfo sets the button to the price or free label, and
        // setCanOpenContent then replaces it with the open label for owned items. Swapping the two
        // calls would leave a price on an item the user already owns.
        getInfo();

        setCanOpenContent();

        imgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon only plays owned content and never starts a purchase. The toast is
                // skipped while Utils.passwordVarified is true, so in that state a tap on an
                // unowned item does nothing.
                if (CanOpenContent) {
                    Intent i = new Intent(getBaseContext(), FullVideo.class);
                    // FullVideo receives the URL through its static field, which must be set
                    // before startActivity.
                    FullVideo.contentUrl  = contentUrl;
                    startActivity(i);
                } else {
                    if (!Utils.passwordVarified)
                        Toast.makeText(getBaseContext(), "Please purchase this item first.",Toast.LENGTH_SHORT).show();
                }
            }
        });

        txtOpenBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button either opens owned content or enters the purchase chain through
                // buyItem.
                if (CanOpenContent) {
                    Intent i = new Intent(getBaseContext(), FullVideo.class);
                    FullVideo.contentUrl  = contentUrl;
                    startActivity(i);
                } else {
                    buyItem();
                }
            }
        });


        ll_related1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getBaseContext(),MediaDetailRelated.class);
                // getInfo hides the layout of a missing related slot, so this handler only runs
                // when "related1" exists. The child record is passed through MediaDetailRelated's
                // static field.
                MediaDetailRelated.parseObject = parseObject.getParseObject("related1");
                startActivity(i);
            }
        });

        ll_related2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getBaseContext(),MediaDetailRelated.class);
                MediaDetailRelated.parseObject = parseObject.getParseObject("related2");
                startActivity(i);
            }
        });

        ll_related3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getBaseContext(),MediaDetailRelated.class);
                MediaDetailRelated.parseObject = parseObject.getParseObject("related3");
                startActivity(i);
            }
        });

        // Builds the "related" heading with underscore rules on both sides around the localized
        // word.
        txtRelated.setText("___________      " + getString(R.string.related) + "      ___________");

        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refreshes the media fragment before closing, just as onBackPressed does, so the
                // list reflects any purchase made here.
                if (myApplication.mediaFragment != null) {
                    myApplication.mediaFragment.refreshMethod();
                }
                finish();
            }
        });
    }

    /**
     * Fills the views in two passes. The English fields are written first, then in Persian mode
     * each present "FA" field overwrites its English counterpart. A missing field leaves the
     * earlier value, so a record with name "X" and no nameFA still shows "X" in Persian mode.
     */
    public void getInfo() {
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

        // The icon gets 20dp rounded corners and a 1dp white border. fit() scales the image to the
        // ImageView's measured size.
        if (parseObject.has("image")) {
            imageUrl = parseObject.getParseFile("image").getUrl();
            Transformation transformation = new RoundedTransformationBuilder().borderColor(Color.WHITE).borderWidthDp(1).cornerRadiusDp(20).oval(false).build();
            Picasso.with(MediaDetail.this).load(imageUrl).fit().transform(transformation).into(imgIcon);
        }

        // Shows the raw type first and replaces it with a localized label when it matches video,
        // audio or book, ignoring case. Any other type value is shown as stored.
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

        // The price is appended as a Java double, so a stored 2.5 shows "$ 2.5" and a stored 3
        // shows "$ 3.0".
        if (parseObject.has("price"))
            txtOpenBuy.setText("$ " + parseObject.getDouble("price"));

        // A true isFree replaces the price text with the free label and background. false or a
        // missing field keeps the price.
        if (parseObject.has("isFree")) {
            if (parseObject.getBoolean("isFree")) {
                txtOpenBuy.setText(R.string.free);
                txtOpenBuy.setBackgroundResource(R.drawable.registration_purple_unselected);
            }
        }


        // LocaleUtils is initialized with "en" or "fa" to match the preference, and only the
        // Persian branch rereads the record.
        if (languageBoolean) {
            LocaleUtils.initialize(this, "en");
        } else  {
            LocaleUtils.initialize(this, "fa");

            if (parseObject.has("nameFA"))
                txtName.setText(parseObject.getString("nameFA"));

            if (parseObject.has("languageFA"))
                txtLanguage.setText(parseObject.getString("languageFA"));

            if (parseObject.has("descriptionFA"))
                txtDescription.setText(parseObject.getString("descriptionFA"));

            if (parseObject.has("contentUrlFA"))
                contentUrl = parseObject.getString("contentUrlFA");

            if (parseObject.has("isFree"))
                isFree = parseObject.getBoolean("isFree");

            // Picasso replaces an earlier pending request for the same ImageView, so in Persian
            // mode the icon is loaded again without the rounded transformation.
            if (parseObject.has("image")) {
                imageUrl = parseObject.getParseFile("image").getUrl();
                Picasso.with(MediaDetail.this).load(imageUrl).into(imgIcon);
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

            if (parseObject.has("price"))
                txtOpenBuy.setText("$ " + parseObject.getDouble("price"));

        }

        // Each related slot follows the same pattern: the whole layout is hidden if the related
        // record is absent, the name or image is hidden on its own if that field is missing, and
        // in Persian mode "nameFA" overwrites the name when present.
        if (parseObject.has("related1")) {
            if (parseObject.getParseObject("related1").has("name")) {
                txtRelated1.setText(parseObject.getParseObject("related1").getString("name"));
            } else {
                txtRelated1.setVisibility(View.GONE);
            }


            if (parseObject.getParseObject("related1").has("image")) {
                imageUrl1 = parseObject.getParseObject("related1").getParseFile("image").getUrl();
                Transformation transformation = new RoundedTransformationBuilder().borderColor(Color.WHITE).borderWidthDp(1).cornerRadiusDp(20).oval(false).build();
                Picasso.with(MediaDetail.this).load(imageUrl1).fit().transform(transformation).into(imgIconRelated1);
            } else {
                imgIconRelated1.setVisibility(View.GONE);
            }

            // LocaleUtils is initialized with "fa" again for each related slot in Persian mode.
            if (!languageBoolean) {
                LocaleUtils.initialize(this, "fa");
                if (parseObject.getParseObject("related1").has("nameFA")) {
                    txtRelated1.setText(parseObject.getParseObject("related1").getString("nameFA"));
                }
            }
        } else {
            ll_related1.setVisibility(View.GONE);
        }

        if (parseObject.has("related2")) {
            if (parseObject.getParseObject("related2").has("name")) {
                txtRelated2.setText(parseObject.getParseObject("related2").getString("name"));
            } else {
                txtRelated2.setVisibility(View.GONE);
            }
            if (!languageBoolean) {
                LocaleUtils.initialize(this, "fa");
                if (parseObject.getParseObject("related2").has("nameFA")) {
                    txtRelated2.setText(parseObject.getParseObject("related2").getString("nameFA"));
                }
            }

            if (parseObject.getParseObject("related2").has("image")) {
                imageUrl2 = parseObject.getParseObject("related2").getParseFile("image").getUrl();
                Transformation transformation = new RoundedTransformationBuilder().borderColor(Color.WHITE).borderWidthDp(1).cornerRadiusDp(20).oval(false).build();
                Picasso.with(MediaDetail.this).load(imageUrl2).fit().transform(transformation).into(imgIconRelated2);
            } else {
                imgIconRelated2.setVisibility(View.GONE);
            }

        } else {
            ll_related2.setVisibility(View.GONE);
        }

        if (parseObject.has("related3")) {
            if (parseObject.getParseObject("related3").has("name")) {
                txtRelated3.setText(parseObject.getParseObject("related3").getString("name"));
            } else {
                txtRelated3.setVisibility(View.GONE);
            }
            if (!languageBoolean) {
                LocaleUtils.initialize(this, "fa");
                if (parseObject.getParseObject("related3").has("nameFA")) {
                    txtRelated3.setText(parseObject.getParseObject("related3").getString("nameFA"));
                }
            }

            if (parseObject.getParseObject("related3").has("image")) {
                imageUrl3 = parseObject.getParseObject("related3").getParseFile("image").getUrl();
                Transformation transformation = new RoundedTransformationBuilder().borderColor(Color.WHITE).borderWidthDp(1).cornerRadiusDp(20).oval(false).build();
                Picasso.with(MediaDetail.this).load(imageUrl3).fit().transform(transformation).into(imgIconRelated3);
            } else {
                imgIconRelated3.setVisibility(View.GONE);
            }
        } else {
            ll_related3.setVisibility(View.GONE);
        }
    }

    /**
     * With hidePrice true the item is openable without any purchase check. Otherwise, and also
     * when hidePrice is missing, the flag starts false and becomes true only if a logged-in user's
     * purchasedItemsObjectIds contains the record's objectId, compared ignoring case. If there is
     * no user or no list, the flag stays false.
     */
    public void setCanOpenContent() {
        if (parseObject.has("hidePrice")) {
            if (parseObject.getBoolean("hidePrice")) {
                CanOpenContent = true;
                prepareOpenButton();
            } else {
                CanOpenContent = false;
                if (ParseUser.getCurrentUser() != null)  {
                    if (ParseUser.getCurrentUser().has("purchasedItemsObjectIds")) {
                        list = ParseUser.getCurrentUser().getList("purchasedItemsObjectIds");
                        try {
                            // The loop does not stop at the first match, so a duplicated id just
                            // calls prepareOpenButton again with the same result. Any exception
                            // inside is logged, and the flag keeps whatever value it had reached.
                            for (String pObject : list) {
                                if (parseObject.getObjectId().equalsIgnoreCase(pObject)) {
                                    CanOpenContent = true;
                                    prepareOpenButton();
                                }
                            }
                        } catch (Exception e) {
                            Log.e("Exception >>> ",e.getMessage());
                        }
                    }
                }
            }
        } else {
            CanOpenContent = false;
            if (ParseUser.getCurrentUser() != null)  {
                if (ParseUser.getCurrentUser().has("purchasedItemsObjectIds")) {
                    list = ParseUser.getCurrentUser().getList("purchasedItemsObjectIds");
                    try {
                        for (String pObject : list) {
                            if (parseObject.getObjectId().equalsIgnoreCase(pObject)) {
                                CanOpenContent = true;
                                prepareOpenButton();
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Exception >>> ",e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Switches the button label to "open" and sets the flag. It is used both for owned items at
     * startup and right after a successful cloud purchase.
     */
    void prepareOpenButton() {
        txtOpenBuy.setText(R.string.open);
        CanOpenContent = true;
    }

    //Buy Item
    public void buyItem() {
        // Utils.passwordVarified is a shared flag. When it is already true, the password dialog is
        // skipped and buying starts directly; nothing in this class sets it.
        if (!Utils.passwordVarified) {
            validatePassword();
        } else {
            startBuying();
        }
    }

    public void validatePassword() {
        dialogBoxVarifyPassword();
    }

    /**
     * The dialog cannot be dismissed by back or by an outside tap, only through its two buttons.
     * Only an exactly empty entry is rejected locally; anything else, including spaces, goes to
     * checkPass.
     */
    public void dialogBoxVarifyPassword() {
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
                if (password.equalsIgnoreCase("") ) {
                    Toast.makeText(getApplicationContext(),R.string.password_is_not_valid,Toast.LENGTH_SHORT).show();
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

        alertDialog.setCancelable(false);

        alertDialog.show();
    }

    /**
     * A logged-in ParseUser is required, because the username is read from the current user.
     * Username and password go to the LoginUser cloud function. Any error gives the
     * invalid-password toast, and success continues to startBuying; the returned user object is
     * not used.
     */
    public void checkPass(String password) {
        String userName = ParseUser.getCurrentUser().getUsername();

        HashMap<String,Object> params = new HashMap<String,Object>();
        params.put("username",userName);
        params.put("password",password);

        // The progress dialog is kept in a field so that the callback can dismiss it before
        // branching.
        pDialog = uiView.showProgressBar(MediaDetail.this);
        ParseCloud.callFunctionInBackground("LoginUser", params, new FunctionCallback<ParseUser>() {
            @Override
            public void done(ParseUser object, ParseException e) {
                pDialog.dismiss();

                if(e == null){
                    startBuying();
                } else {
                    Toast.makeText(getApplicationContext(),R.string.password_is_not_valid,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A true isFree leads to the free-item dialog. Otherwise a current user whose hasValidCard is
     * true gets the purchase dialog, and a missing or false hasValidCard gets the add-card dialog.
     * A record with no isFree field is treated as paid.
     */
    public void startBuying() {
        if (parseObject.has("isFree")) {
            if (parseObject.getBoolean("isFree")) {
                dialogBoxFree();
            } else {
                if (ParseUser.getCurrentUser().has("hasValidCard")) {
                    if (ParseUser.getCurrentUser().getBoolean("hasValidCard")) {
                        dialogBoxPurchase();
                    } else {
                        dialogBoxNoCardFound();
                    }
                } else {
                    dialogBoxNoCardFound();
                }
            }
        } else {
            if (ParseUser.getCurrentUser().has("hasValidCard")) {
                if (ParseUser.getCurrentUser().getBoolean("hasValidCard")) {
                    dialogBoxPurchase();
                } else {

                    dialogBoxNoCardFound();
                }
            } else {
                dialogBoxNoCardFound();
            }
        }
    }

    /**
     * Confirms a free item. Only the positive button acts, calling buyFile_Free; the negative
     * button does nothing.
     */
    public void dialogBoxFree() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice){
                    case DialogInterface.BUTTON_POSITIVE:
                        buyFile_Free();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(MediaDetail.this);
        builder.setCancelable(false);
        builder.setMessage(R.string.do_you_want_to_get_this_item).setTitle(R.string.free_item).setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Confirms a paid item. Only the positive button acts, calling buyFile.
     */
    public void dialogBoxPurchase() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice){
                    case DialogInterface.BUTTON_POSITIVE:
                        buyFile();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(MediaDetail.this);
        builder.setCancelable(false);
        builder.setMessage(R.string.do_you_want_to_purchase_this_item).setTitle(R.string.purchase).setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener).show();
    }

    /**
     * The positive button opens PaymentAddNewCard and finishes this activity, so the item detail
     * is closed rather than kept beneath the card screen.
     */
    public void dialogBoxNoCardFound() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int choice) {
                switch (choice){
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

        AlertDialog.Builder builder = new AlertDialog.Builder(MediaDetail.this);
        builder.setCancelable(false);
        builder.setMessage(R.string.please_add_a_payment_card_to_purchase_the_item).setTitle(R.string.no_payment_card_found).setPositiveButton(R.string.add_now, dialogClickListener)
                .setNegativeButton(R.string.cancel, dialogClickListener).show();
    }

    /**
     * Calls the BuyContent cloud function with the user's and the record's objectIds. The purchase
     * counts as successful only when there is no error and the returned string equals "done",
     * ignoring case. Every other outcome shows the failure toast.
     */
    public void buyFile() {
        pDialog = uiView.showProgressBar(MediaDetail.this);
        HashMap<String,Object> params = new HashMap<String,Object>();

        params.put("UserId", ParseUser.getCurrentUser().getObjectId());
        params.put("ContentId", parseObject.getObjectId());

        ParseCloud.callFunctionInBackground("BuyContent", params, new FunctionCallback<String>() {
            @Override
            public void done(String object, ParseException e) {
                pDialog.dismiss();
                if (e == null) {
                    if (object.equalsIgnoreCase("done")) {
                        Toast.makeText(getApplicationContext(),R.string.purchase_was_successfull_enjoy,Toast.LENGTH_SHORT).show();
                        // The user is refetched in the background with an empty callback so that
                        // the local purchasedItemsObjectIds catch up. The button is switched to
                        // "open" right away without waiting for that fetch.
                        ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object, ParseException e) {

                            }
                        });
                        prepareOpenButton();
                    } else {
                        Toast.makeText(getApplicationContext(),R.string.purchase_was_not_successfull_please_try_again,Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),R.string.purchase_was_not_successfull_please_try_again,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Follows the same flow as buyFile, including the "done" check and the background user
     * refetch, but calls BuyContent_Free instead.
     */
    public void buyFile_Free() {
        ParseUser.getCurrentUser().getUsername();

        HashMap<String,Object> params = new HashMap<String,Object>();
        pDialog = uiView.showProgressBar(MediaDetail.this);
        params.put("UserId", ParseUser.getCurrentUser().getObjectId());
        params.put("ContentId", parseObject.getObjectId());

        ParseCloud.callFunctionInBackground("BuyContent_Free", params, new FunctionCallback<String>() {
            @Override
            public void done(String object, ParseException e) {
                pDialog.dismiss();
                if (e == null) {
                    if (object.equalsIgnoreCase("done")) {
                        Toast.makeText(getApplicationContext(),R.string.purchase_was_successfull_enjoy,Toast.LENGTH_SHORT).show();
                        ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                            @Override
                            public void done(ParseObject object, ParseException e) {

                            }
                        });
                        prepareOpenButton();
                    } else {
                        Toast.makeText(getApplicationContext(),R.string.purchase_was_not_successfull_please_try_again,Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),R.string.purchase_was_not_successfull_please_try_again,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Returns true without finishing, so up navigation does not leave this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // The activity finishes through super first, and then the media fragment is refreshed,
        // matching the back image's handler.
        super.onBackPressed();

        if (myApplication.mediaFragment != null) {
            myApplication.mediaFragment.refreshMethod();
        }
    }
}
