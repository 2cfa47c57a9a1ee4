/*
 * Shows the event behind a ticket using the workshop_detail layout, which it shares with another
 * screen. The ticket arrives through the static parseObject, which TicketActivity assigns before
 * starting this screen. Name, date, location, long description and image come from the ticket's
 * "event" object, and each is written only when its key exists. The ticket list, the amount and
 * the register view are hidden here. This screen does not read the language preference and uses
 * only the English fields.
 */
package com.lansaro.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansaro.R;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

public class TicketDetailScreen extends Activity {

    TextView txtName;
    TextView txtEventDate;
    TextView txtCountry;
    TextView txtAmount;
    TextView txtDescription;
    TextView txtBackBtn;
    TextView txtRegister;
    ImageView imgIcon;
    ImageView imgBackBtn;
    LinearLayout ll_tickets;
    String imageUrl = "";
    /**
     * Must be assigned before this activity starts; onCreate dereferences it straight away.
     */
    public static ParseObject parseObject;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.workshop_detail);
        txtName = (TextView) findViewById(R.id.txtName);
        txtEventDate = (TextView) findViewById(R.id.txtEventDate);
        txtCountry = (TextView) findViewById(R.id.txtCountry);
        txtAmount = (TextView) findViewById(R.id.txtAmount);
        txtBackBtn = (TextView) findViewById(R.id.txtBackBtn);
        txtDescription = (TextView) findViewById(R.id.txtDescription);
        imgIcon = (ImageView) findViewById(R.id.imgIcon);
        imgBackBtn = (ImageView) findViewById(R.id.imgBackBtn);
        txtRegister = (TextView) findViewById(R.id.txtRegister);
        ll_tickets = (LinearLayout) findViewById(R.id.ll_tickets);

        // The back label is replaced with the seminar string for this screen.
        txtBackBtn.setText(R.string.seminar);

        // Views whose key is missing keep whatever text the layout defines.
        if (parseObject.getParseObject("event").has("name")) {
            txtName.setText(parseObject.getParseObject("event").getString("name"));
        }
        if (parseObject.getParseObject("event").has("eventDate")) {
            txtEventDate.setText(parseObject.getParseObject("event").getString("eventDate"));
        }
        if (parseObject.getParseObject("event").has("location")) {
            txtCountry.setText(parseObject.getParseObject("event").getString("location"));
        }
        if (parseObject.getParseObject("event").has("longDescription")) {
            txtDescription.setText(parseObject.getParseObject("event").getString("longDescription"));
        }

        // These three views belong to the shared layout and are hidden because this screen has no
        // ticket list, price or registration to show.
        ll_tickets.setVisibility(View.GONE);
        txtAmount.setVisibility(View.GONE);
        txtRegister.setVisibility(View.GONE);

        // The event's "image" file URL is loaded into imgIcon by Picasso in the background.
        if (parseObject.getParseObject("event").has("image")) {
            imageUrl = (parseObject.getParseObject("event").getParseFile("image").getUrl());
            Picasso.with(this).load(imageUrl).into(imgIcon);
        }

        txtRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getBaseContext(), RegistrationForm_Gift.class);
                startActivity(i);
            }
        });

        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing returns to the TicketActivity that opened this screen.
                TicketDetailScreen.this.finish();
            }
        });
    }
}
