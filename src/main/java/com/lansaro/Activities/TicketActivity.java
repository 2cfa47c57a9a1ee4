/*
 * Shows one purchased ticket, taken from the static parseObject, along with its linked "event"
 * object. Callers must set parseObject before starting this activity, because onCreate reads it at
 * once. getEventObjects() fills in the title, the dates, the QR image, the ticket number and the
 * location. onCreate then decides which optional buttons to show and wires the buttons that open
 * the location or webinar links, add the event to a calendar, or open TicketDetailScreen. The
 * "english" preference picks the layout and, in Persian mode, the "FA" variants of the date and
 * location.
 */
package com.lansaro.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansaro.R;
import com.lansaro.helper.LocaleUtils;
import com.parse.ParseObject;
import com.squareup.picasso.Picasso;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TicketActivity extends Activity {

    TextView txtTitle;
    TextView txtEventDate;
    TextView txtCreatedAt;
    TextView txtCountry;
    TextView txtTicketNumber;
    TextView txtAddToCalendar;
    TextView txtTickets;
    ImageView imgIcon;
    ImageView imgBackBtn;
    String imageUrl = "";
    /**
     * Static hand-off slot: the caller assigns the ticket here before starting the activity, and
     * the same object is passed on to TicketDetailScreen's static field.
     */
    public static ParseObject parseObject;
    Button btnNext;
    Button btnLocation;
    Button btnWebinar;

    ProgressDialog pDialog;
    private SharedPreferences prefs;
    /**
     * Set by getEventObjects() from the event's name; it stays "" when the event has no name, and
     * it is later used as the calendar entry title.
     */
    String title = "";
    String location = "";
    String webinar = "";

    /**
     * startTime is an instance field, so a successfully parsed value stays in place across later
     * clicks on "add to calendar".
     */
    long startTime, endTime;

    /**
     * Pattern gives the weekday, a two-digit day, the full month name and a four-digit year, in
     * the default locale.
     */
    Format formatter = new SimpleDateFormat("EEEE, dd MMMM yyyy");
    Boolean languageBoolean = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        languageBoolean = prefs.getBoolean("english", true);
        if (languageBoolean) {
            LocaleUtils.initialize(this, "en");
            setContentView(R.layout.ticket_activity);
        } else {
            LocaleUtils.initialize(this, "fa");
            setContentView(R.layout.ticket_activity_fa);
        }
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtEventDate = (TextView) findViewById(R.id.txtEventDate);
        txtCreatedAt = (TextView) findViewById(R.id.txtCreatedAt);
        txtCountry = (TextView) findViewById(R.id.txtCountry);
        txtAddToCalendar = (TextView) findViewById(R.id.txtAddToCalendar);
        txtTicketNumber = (TextView) findViewById(R.id.txtTicketNumber);
        txtTickets = (TextView) findViewById(R.id.txtTickets);
        imgIcon = (ImageView) findViewById(R.id.imgIcon);
        imgBackBtn = (ImageView) findViewById(R.id.imgBackBtn);
        btnNext = (Button) findViewById(R.id.btnNext);
        btnLocation = (Button) findViewById(R.id.btnLocation);
        btnWebinar = (Button) findViewById(R.id.btnWebinar);

        // Must come after all the findViewById calls, since it writes into those views. It also
        // needs languageBoolean, which is already set above.
        getEventObjects();

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(TicketActivity.this, TicketDetailScreen.class);
                // The static field is assigned before startActivity so that TicketDetailScreen's
                // onCreate finds the ticket already in place.
                TicketDetailScreen.parseObject = parseObject;
                startActivity(i);
            }
        });

        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TicketActivity.this.finish();
            }
        });

        // Three outcomes: if the key is missing or null the button is hidden and location stays
        // ""; an empty string also hides it; any other value shows it and is kept for the click.
        if(parseObject.getParseObject("event").has("locationURL") && parseObject.getParseObject("event").getString("locationURL") != null) {
            btnLocation.setVisibility(View.VISIBLE);
            location = parseObject.getParseObject("event").getString("locationURL");
            if(location.equals("")) {
                btnLocation.setVisibility(View.GONE);
            }
        } else {
            btnLocation.setVisibility(View.GONE);
        }
        // Follows the same three-way rule as the location button, using "webinarURL".
        if(parseObject.getParseObject("event").has("webinarURL") && parseObject.getParseObject("event").getString("webinarURL") != null) {
            btnWebinar.setVisibility(View.VISIBLE);
            webinar = parseObject.getParseObject("event").getString("webinarURL");
            if(webinar.equals("")) {
                btnWebinar.setVisibility(View.GONE);
            }
        } else {
            btnWebinar.setVisibility(View.GONE);
        }

        btnLocation.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The guard makes a tap a no-op whenever location is still "".
                if(!location.equals("")) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(location));
                    startActivity(i);
                }
                }
        });

        btnWebinar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if(!webinar.equals("")) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(webinar));
                    startActivity(i);
                }
            }
        });

        // The count is shown only when the ticket has a "ticketCount" key. Its label text depends
        // on the language, while the number comes from getInt.
        if(parseObject.has("ticketCount")) {
            if (languageBoolean) {
                txtTickets.setVisibility(View.VISIBLE);
                txtTickets.setText("Ticket Count: " + parseObject.getInt("ticketCount"));
            } else {
                txtTickets.setVisibility(View.VISIBLE);
                txtTickets.setText("تعداد بلیط: " + parseObject.getInt("ticketCount"));
            }
        } else {
            txtTickets.setVisibility(View.GONE);
        }

        txtAddToCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The "" + prefix turns a null eventDate into "null". Parsing that fails and lands
                // in the empty catch.
                String startDate = "" + parseObject.getParseObject("event").getString("eventDate");
                try {
                    // The event's first day is parsed from its "eventDate" text ("January 8, 2027",
                    // or a range "March 12 - 14, 2027" without " - 14"). Parsed in the default time
                    // zone, so startTime is local midnight in epoch milliseconds. If parsing
                    // throws, startTime keeps its previous value, which is 0 on the first click.
                    Date dateStart = new SimpleDateFormat("MMMM d, yyyy", Locale.ENGLISH).parse(startDate.replaceAll(" - [^,]*", ""));
                    startTime = dateStart.getTime();
                } catch(Exception e) {

                }

                // An ACTION_EDIT intent with the calendar event item type opens a new-event
                // editor. It is filled with beginTime in epoch milliseconds, the all-day flag, a
                // yearly repeat rule and the event title.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("beginTime", startTime);
                intent.putExtra("allDay", true);
                intent.putExtra("rrule", "FREQ=YEARLY");
                intent.putExtra("endTime", "");
                intent.putExtra("title", title);
                startActivity(intent);
            }
        });

    }

    /**
     * Each field is written only when its key exists, so a missing key leaves the layout's default
     * text. The QR image loads asynchronously through Picasso.
     */
    public void getEventObjects() {
        if (parseObject.getParseObject("event").has("name")) {
            txtTitle.setText("" + parseObject.getParseObject("event").getString("name"));
            title = parseObject.getParseObject("event").getString("name");
        }
        // The ticket's creation time is used as the purchase time and formatted with the shared
        // formatter.
        String sCreatedDate = formatter.format(parseObject.getCreatedAt());
        txtCreatedAt.setText(getString(R.string.purchase_at) + " " +  sCreatedDate);

        if (parseObject.getParseObject("event").has("eventDate")) {
            txtEventDate.setText("" + parseObject.getParseObject("event").getString("eventDate"));
            // In Persian mode the English date is shown first and is replaced only when
            // "eventDateFA" exists, so a missing translation falls back to English.
            if(!languageBoolean) {
                if(parseObject.getParseObject("event").has("eventDateFA")) {
                    txtEventDate.setText("" + parseObject.getParseObject("event").getString("eventDateFA"));
                }
            }
        }
        if(parseObject.has("ticketQR")) {
            // The ticket's QR file URL is handed to Picasso, which loads it into imgIcon after
            // onCreate returns.
            imageUrl = (parseObject.getParseFile("ticketQR").getUrl());
            Picasso.with(this).load(imageUrl).into(imgIcon);
        }
        if(parseObject.has("ticketNumber")) {
            txtTicketNumber.setText("" + parseObject.getString("ticketNumber"));
        }
        if (parseObject.getParseObject("event").has("location")) {
            txtCountry.setText("" + parseObject.getParseObject("event").getString("location"));
            if(!languageBoolean) {
                // The location uses the same fallback: the English text stays unless "locationFA"
                // is present.
                if(parseObject.getParseObject("event").has("locationFA")) {
                    txtCountry.setText("" + parseObject.getParseObject("event").getString("locationFA"));
                }
            }
        }
    }
}
