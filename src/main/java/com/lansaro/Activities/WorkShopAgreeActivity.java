/*
 * Lets the user pick the location and date of an earlier workshop and saves them in a new
 * WorkshopQuestions object before opening QuestionsViewPager. onCreate maps the static pObject's
 * courseName to a workshop type, and getLocationDates loads the matching AllWorkshops records in
 * the background. Those records fill the location spinner through getCityList, and each location
 * choice rebuilds the date spinner through getDateByLocation. The fields cityList, parseObjects,
 * locationDates and pDialog are shared between these callbacks. Continue saves only once
 * continuePage has been set by a touch or a later location choice, and only while sendData is
 * true.
 */
package com.lansaro.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaro.R;
import com.lansaro.helper.Util;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

import view.UIView;
import view.WorkShopListAlertBox;

public class WorkShopAgreeActivity extends Activity {
    ImageView imgBackBtn;
    Button btnContinue;
    Button btnNo;
    Button btnYes;
    Spinner spnLocation, spnDate;
    TextView txtHeaderText;
    public static ParseObject pObject;
    /**
     * A new WorkshopQuestions object for each activity instance; only previousCourseLocation and
     * previousCourseDate are put on it here. A failed save leaves the same object to be filled and
     * saved again.
     */
    ParseObject pObjectWorkShop = new ParseObject("WorkshopQuestions");
    private Util util = Util.getInstance();
    ProgressDialog pDialog;
    String dobLastCourseDate = "";
    String location = "";
    private UIView uiView = UIView.getInstance();
    public boolean conti = false;
    private String courseType = "";
    Boolean languageBoolean = true;
    Boolean sendData = true;
    String cityNameSend = "";
    String dateSend = "";
    List<String> cityList;
    ArrayList<String> locationDates;
    List<ParseObject> parseObjects;
    List<String> locations = new ArrayList<>();
    List<String> dateArray = new ArrayList<>();
    /**
     * Set true by any touch on the location spinner, or by the second and later location
     * selections; Continue refuses to save while it is false.
     */
    public boolean continuePage = false;
    int stepCount = 1;
    int index = 0;
    /**
     * Counts location selections so the first one can be left out of continuePage. The spinner
     * reports that first one by itself once its adapter is set. For example, after the adapter is
     * set, count is 0, continuePage stays false and count becomes 1; the user then picks a city, 1
     * >= 1 sets continuePage, and count becomes 2.
     */
    int selectcount = 0;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.workshop_agree_activity);

        imgBackBtn = (ImageView) findViewById(R.id.imgBackBtn);
        btnContinue = (Button) findViewById(R.id.btnContinue);
        spnLocation=(Spinner)findViewById(R.id.spnLocation);
        spnDate=(Spinner)findViewById(R.id.spnDate);
        txtHeaderText = (TextView) findViewById(R.id.txtHeaderText);
        conti = false;
        btnContinue.setVisibility(View.VISIBLE);

        // pObject is static and must be set before this activity starts; without it (after the app was
        // restored from the background) the screen closes. The alert box gets the same object.
        WorkShopListAlertBox.sRequestObject = pObject;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // With the default true, the English EN fields of each workshop record are used for cities
        // and dates; false switches every lookup to the FA fields.
        languageBoolean = prefs.getBoolean("english", true);


        if (pObject == null) {
            finish();
            return;
        }


        if (pObject.has("courseName")) {

            String ahim = getString(R.string.hereby_i_confirm_that_i_graduated_from_HIM_workshop_);
            String awow = getString(R.string.hereby_i_confirm_that_i_graduated_from_WOW_workshop_);
            String l_a = getString(R.string.hereby_i_confirm_that_i_graduated_from_AWOW_workshop_);
            String hj = getString(R.string.hereby_i_confirm_that_i_graduated_from_AHIM_workshop_);

            String courseName = pObject.getString("courseName");
            txtHeaderText.setVisibility(View.VISIBLE);
            // set question header
            if (courseName.equalsIgnoreCase("ahim")) {
                txtHeaderText.setText(ahim);
                courseType = "him";
            }
            if (courseName.equalsIgnoreCase("awow")) {
                txtHeaderText.setText(awow);
                courseType = "wow";
            }

            if (courseName.equalsIgnoreCase("l&a")) {
                txtHeaderText.setText(l_a);
                courseType = "awow";
            }

            if (courseName.equalsIgnoreCase("hj")) {
                txtHeaderText.setText(hj);
                courseType = "ahim";
            }

            // Runs only when courseName is present. Without it no adapter is ever set, and
            // cityList and locationDates stay null.
            getLocationDates(courseType);

        }

        spnDate.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The warning shows only when continuePage is set and sendData is false. It
                // dismisses whichever dialog pDialog last referred to.
                if(continuePage) {
                    if (! sendData) {

                        pDialog.dismiss();
                        Toast.makeText(WorkShopAgreeActivity.this, getString(R.string.dear_user_please_fill_up_all_the_fields),
                                Toast.LENGTH_LONG).show();

                    }
                }
                // Every selection is recorded, the spinner's own first one included, so Continue
                // saves the date shown.
                dateSend = locationDates.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        spnLocation.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The adapter was built from cityList in the same order, so position indexes it
                // directly.
                String cityName = cityList.get(position);
                // Rebuilds the dates for the chosen city. Setting the new adapter makes the date
                // spinner report a selection again, which updates dateSend for that city.
                locationDates = getDateByLocation(cityName, languageBoolean);
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(WorkShopAgreeActivity.this, android.R.layout.simple_spinner_dropdown_item, locationDates);
                cityNameSend = cityName;
                spnDate.setAdapter(adapter);

                sendData = true;
                if(selectcount >= 1)
                continuePage = true;

                selectcount++;


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        // Returning false lets the touch go on to the spinner so its dropdown still opens. The
        // touch alone already enables Continue, even before a city is chosen.
        spnLocation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                continuePage = true;

                return false;
            }
        });

        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The progress dialog appears before the checks. Each refusal branch dismisses it
                // at once, and the save path dismisses it in the save callback.
                pDialog = uiView.showProgressBar(WorkShopAgreeActivity.this);
                if(continuePage) {
                    if (!sendData) {

                        pDialog.dismiss();
                        Toast.makeText(WorkShopAgreeActivity.this, getString(R.string.dear_user_please_fill_up_all_the_fields),
                                Toast.LENGTH_LONG).show();

                    } else {
                        pObjectWorkShop.put("previousCourseLocation", cityNameSend);
                        pObjectWorkShop.put("previousCourseDate", dateSend);

                        // On success this screen finishes after starting the questions screen, so
                        // Back does not return here. On failure the user stays and can press
                        // Continue again.
                        pObjectWorkShop.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(ParseException e) {
                                pDialog.dismiss();
                                if (e == null) {
                                    Intent i = new Intent(getApplicationContext(), QuestionsViewPager.class);
                                    startActivity(i);
                                    finish();
                                } else {
                                    Toast.makeText(WorkShopAgreeActivity.this, getString(R.string.please_try_again),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                }
                else {

                    pDialog.dismiss();
                    Toast.makeText(WorkShopAgreeActivity.this, getString(R.string.dear_user_please_fill_up_all_the_fields),
                            Toast.LENGTH_LONG).show();

                }
            }
        });
    }


    /**
     * Shows a progress dialog and queries AllWorkshops for records whose workshopType equals type.
     * A non-empty result is kept in parseObjects and fills the location spinner. An empty result
     * sets no adapter, so neither spinner gets items; an error only shows a retry toast.
     */
    public void getLocationDates(String type) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("AllWorkshops");
        query.whereEqualTo("workshopType",type);
        pDialog = uiView.showProgressBar(WorkShopAgreeActivity.this);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(final List<ParseObject> list, ParseException e) {

                if (e == null) {

                    if (list.size() != 0) {

                      // This must come before the location adapter is set. Setting it triggers a
                      // location selection, which calls getDateByLocation, and that reads
                      // parseObjects.
                      parseObjects =  list;
                       cityList = getCityList(list, languageBoolean);
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(WorkShopAgreeActivity.this, android.R.layout.simple_spinner_dropdown_item, cityList);
                        spnLocation.setAdapter(adapter);

                    }
                    try {
                        // Dialog dismissal can throw IllegalArgumentException when the dialog's
                        // window is no longer attached, for example if the activity was closed
                        // while the query ran; it is swallowed here.
                        pDialog.dismiss();
                    }catch(IllegalArgumentException ie){}
                } else {
                    try {
                        pDialog.dismiss();
                    }catch(IllegalArgumentException ie){}
                    Toast.makeText(WorkShopAgreeActivity.this, getString(R.string.please_try_again),
                            Toast.LENGTH_LONG).show();
                }
            }
        });



    }

    /**
     * Returns the distinct city names in the order first seen, taken from the EN or FA location
     * field as the parameter (not the field of the same name) chooses. Records without that key
     * are skipped. For example, EN locations A, B, A give [A, B].
     */
    public ArrayList<String> getCityList(List<ParseObject> list, boolean languageBoolean){
        ArrayList<String> cityList = new ArrayList<>();

        for (ParseObject p:
             list) {
            if (languageBoolean){
                if(p.containsKey("workshopLocationEN")) {
                    if (!cityList.contains(p.getString("workshopLocationEN"))){
                        cityList.add(p.getString("workshopLocationEN"));
                    }
                }

            }else{
                if(p.containsKey("workshopLocationFA")) {
                    if (!cityList.contains(p.getString("workshopLocationFA"))){
                        cityList.add(p.getString("workshopLocationFA"));
                    }
                }
            }
        }
            return cityList;
    }

    /**
     * Scans every record in parseObjects and adds the date in the same language for each record
     * whose location equals cityName. Duplicates and list order are kept. For example, records (A,
     * d1), (B, d2), (A, d3) with city A give [d1, d3]. parseObjects must already be loaded by
     * getLocationDates.
     */
    public ArrayList<String> getDateByLocation(String cityName,boolean languageBoolean){

        ArrayList<String> dateList = new ArrayList<>();

        for (ParseObject p:
                parseObjects) {
            if (languageBoolean){
                if(p.containsKey("workshopLocationEN")) {
                    if (p.getString("workshopLocationEN").equals(cityName)){
                        dateList.add(p.getString("workshopDateEN"));
                    }
                }

            }else{
                if(p.containsKey("workshopLocationFA")) {
                    if (p.getString("workshopLocationFA").equals(cityName)){
                        dateList.add(p.getString("workshopDateFA"));
                    }
                }
            }
        }

        return dateList;
    }
}
