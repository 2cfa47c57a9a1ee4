/*
 * Shows the current Parse user's profile picture and first name, and offers two exits: editing the
 * profile, which replaces this screen, and managing payment cards, which opens on top of it.
 * onCreate wires the buttons, then calls getImage, which does nothing when no user is logged in.
 */
package com.lansaro.Activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansaro.R;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import de.hdodenhof.circleimageview.CircleImageView;

import view.UIView;

public class Profile extends AppCompatActivity {

    Button btnProfile, btnPaymentInfo;
    CircleImageView imgProfile;
    TextView txtName;
    ImageView imgBackBtn;
    /**
     * Last loaded image URL; stays empty until a user with an image is shown.
     */
    String imageUrl = "";
    Boolean languageBoolean = true;
    ParseUser pUser;
    private UIView uiView = UIView.getInstance();
    public int CAMERA_REQUEST_CODE = 111;
    public int GALLERY_REQUEST_CODE = 112;
    private SharedPreferences prefs;

    ProgressDialog pDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.profile);

        btnProfile = (Button) findViewById(R.id.btnProfile);
        imgProfile = (CircleImageView) findViewById(R.id.imgProfile);
        btnPaymentInfo = (Button) findViewById(R.id.btnPaymentInfo);
        txtName = (TextView) findViewById(R.id.txtName);
        imgBackBtn = (ImageView) findViewById(R.id.imgBackBtn);

        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), EditProfile.class);
                // Finishing first removes this screen from the back stack, so leaving EditProfile
                // does not return here.
                finish();
                startActivity(intent);
            }
        });

        btnPaymentInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is not finished here, so backing out of the card screen returns to
                // the profile.
                Intent intent = new Intent(getApplicationContext(), PaymentAddNewCard.class);
                startActivity(intent);
            }
        });

        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getImage();
    }

    /**
     * Loads the avatar from the user's image file URL when the image key is set, otherwise the
     * bundled blankscreen drawable. Both cases fit it to the view with the same transformation: a
     * white 1dp border, 20dp corners, oval off.
     */
    public void getImage() {
        pUser = ParseUser.getCurrentUser();
        if (pUser != null) {
            if (pUser.has("image")) {
                imageUrl = pUser.getParseFile("image").getUrl();

                Transformation transformation = new RoundedTransformationBuilder()
                        .borderColor(Color.WHITE)
                        .borderWidthDp(1)
                        .cornerRadiusDp(20)
                        .oval(false)
                        .build();
                Picasso.with(this)
                        .load(imageUrl)
                        .fit()
                        .transform(transformation)
                        .into(imgProfile);

            } else {
                Transformation transformation = new RoundedTransformationBuilder()
                        .borderColor(Color.WHITE)
                        .borderWidthDp(1)
                        .cornerRadiusDp(20)
                        .oval(false)
                        .build();
                Picasso.with(this)
                        .load(R.drawable.blankscreen)
                        .fit()
                        .transform(transformation)
                        .into(imgProfile);
            }

            // The name is set only when firstName exists; otherwise the layout's own text stays.
            if (pUser.has("firstName")) {
                txtName.setText(pUser.getString("firstName"));
            }
        }
    }
}
