/*
 * Shows one seminar from the static parseObject and loads its image with rounded corners. The
 * object must be set before this screen starts, because onCreate reads it without a null check.
 * Register opens RegistrationForm_Gift with this screen left underneath, and the back image closes
 * it.
 */
package com.lansaro.Activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansaro.R;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

public class SeminarShopDetail extends Activity {
    public static ParseObject parseObject;
    TextView txtName, txtCountry, txtDescription, txtEventDate, txtAmount;
    ImageView imgBackBtn, imgIcon;
    TextView txtRegister;
    String imageUrl = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.seminar_shop_detail);

        txtName = (TextView) findViewById(R.id.txtName);
        txtEventDate = (TextView) findViewById(R.id.txtEventDate);
        txtCountry = (TextView) findViewById(R.id.txtCountry);
        txtAmount = (TextView) findViewById(R.id.txtAmount);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        imgIcon = (ImageView) findViewById(R.id.imgIcon);
        imgBackBtn = (ImageView) findViewById(R.id.imgBackBtn);
        txtRegister = (TextView) findViewById(R.id.txtRegister);


        // Each field is set only when its key exists; a missing key leaves the layout's own text
        // in place.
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
        if (parseObject.has("price")) {
            // price is read as an int and shown with fixed cents, so 150 appears as "$ 150.00".
            txtAmount.setText("$ " + parseObject.getInt("price") + ".00");
        }

        if (parseObject.has("image")) {
            ParseFile file = parseObject.getParseFile("image");
            // Picasso loads from this URL. fit() waits until imgIcon has been measured and scales
            // the image to its size; the corners get a 20dp radius and a 1dp white border.
            imageUrl = file.getUrl();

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
                    .into(imgIcon);
        }

        txtRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This screen is not finished here, so going back from the form returns to it.
                Intent i = new Intent(getBaseContext(), RegistrationForm_Gift.class);
                startActivity(i);
            }
        });
        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

    }
}
