/*
 * Lets the signed-in Parse user view and edit their profile fields and profile photo. onCreate
 * picks an English or Farsi layout from a stored preference, binds the views and wires the
 * listeners. It then clears the inputs, prepares the temporary photo file, and calls getData,
 * which loads the user's stored values into member fields and views. Buttons, pickers and dialogs
 * write their choices into those members, which saveData checks and writes back to the user. The
 * photo runs from a permission check to the chooser, then to the camera or gallery, then to the
 * cropper, and onActivityResult uploads the crop; the static mFileTemp carries the image between
 * these steps, and the lastCourse flag sends each picked date to one of the two date fields.
 */
package com.lansaro.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaro.R;
import com.lansaro.helper.LocaleUtils;
import com.lansaro.helper.Util;
import com.lansaro.helper.Utils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.squareup.picasso.Picasso;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import eu.janmuller.android.simplecropimage.CropImageRectangleSample;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import listener.CourseAlertListener;
import listener.PictureResultListener;

import view.CountriesAlertBox;
import view.CoursesAlertBox;
import view.UIView;

/**
 * Both date pickers report back through this single onDateSet callback, so the lastCourse field
 * has to record which picker was opened.
 */
public class EditProfile extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    private Util util = Util.getInstance();
    private UIView uiView = UIView.getInstance();

    ImageView imgBackButton;
    EditText edtNickName, edtFname, edtLName, edtCity, edtAddress, edtPostal, edtTelephone, edtEmail, edtEmergencyContact, edtEmergencyContactName, edtCellPhone;
    TextView txtDob, txtCountry, txtSave, txtLastCourseDate, txtLastCourseCompleted;
    ImageView imgBackBtn;
    Button btnMale, btnFemale, btnDivorced, btnSingle, btnMarried, btnSignUp;
    /**
     * Reassigned in getData to a "yyyy MMMM dd" formatter each time a stored date is shown.
     */
    SimpleDateFormat mSDF;
    SimpleDateFormat mdf;
    /**
     * Date of birth that will be saved. It is null until getData finds a stored value or the user
     * picks a date, and saveData will not save while it is null.
     */
    Date sendDate;
    /**
     * Last course date that will be saved, with the same null rule as sendDate: a missing or
     * unreadable stored value keeps saving blocked until a date is picked.
     */
    Date sendDateLastCourseDate;
    /**
     * One Calendar shared by both pickers. storePickedDate sets only year, month and day, so the
     * time of day stays as it was when the activity was created.
     */
    final Calendar cal = Calendar.getInstance();

    CircleImageView imgProfile;

    ProgressDialog pDialog;
    ParseUser pUser;

    ParseFile mParseProfileImage;

    public int CAMERA_REQUEST_CODE = 111, GALLERY_REQUEST_CODE = 112;

    /**
     * Fixed name for the temporary photo in app-internal storage, used when external storage is
     * not mounted. Each new photo therefore overwrites the previous one.
     */
    public static final String sTEMP_PHOTO_FILE_NAME = "user_profile.jpg";
    /**
     * These request codes are final ints set to constants, which makes them constant expressions,
     * so they can serve as case labels in the onActivityResult switch.
     */
    private final int mREQUEST_CODE_GALLERY = 101;
    private final int mREQUEST_CODE_TAKE_PICTURE = 102;
    private final int mREQUEST_CODE_CROP_IMAGE = 103;
    /**
     * Static, so it outlives this activity instance. fileSaving sets it, the camera writes to it
     * or the gallery copy fills it, and startCropImage hands its path to the cropper.
     */
    private static File mFileTemp;
    private Uri mCapturedImageURI;

    private PictureResultListener picktureResultListener;
    /**
     * URL of the user's stored image, set by getImage and again after a successful upload of a
     * cropped photo.
     */
    String imageUrl = "";
    /**
     * Bytes of the cropped image most recently uploaded from onActivityResult.
     */
    byte[] imageByte = null;

    /**
     * Form values start as "" so the emptiness checks in saveData never meet null. getData sets
     * each one to "" again when the user object lacks the matching key.
     */
    String fName = "",
            lName = "", dob = "", country = "", city = "", marital = "",
            address = "", postal = "", telephone = "", email = "", emergencyContact = "", nickname = "", gender = "", lastCourseCompleted = "", emergencyContactName = "", cellPhone = "", dobLastCourseDate = "";

    /**
     * Taken from the "english" preference. It defaults to true, which selects the English locale
     * and layout.
     */
    Boolean languageBoolean = true;
    private SharedPreferences prefs;
    /**
     * Set just before a picker is shown: true for the last-course picker, false for the birth-date
     * picker. onDateSet and storePickedDate read it to choose the target field.
     */
    private boolean lastCourse = false;

    byte[] byteImage;

    /**
     * Builds the screen. The English layout is inflated first and replaced by the Farsi one when
     * that language is stored. All view lookups come after the final setContentView, so both
     * layouts must contain every id looked up here.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide the title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // remove the notification bar from the view
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.profile_edit);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        languageBoolean = prefs.getBoolean("english", true);
        if(languageBoolean)
            LocaleUtils.initialize(this, "en");
        else {
            LocaleUtils.initialize(this, "fa");
            // This second inflation replaces the English view tree. The findViewById calls below
            // then bind to the Farsi views.
            setContentView(R.layout.profile_edit_farsi);
        }

        // views
        imgBackButton = (ImageView) findViewById(R.id.imgClose);
        edtNickName = (EditText) findViewById(R.id.edtNickName);
        txtLastCourseDate = (TextView) findViewById(R.id.txtLastCourseDate);
        txtLastCourseCompleted = (TextView) findViewById(R.id.txtLastCourseCompleted);
        edtEmergencyContactName = (EditText) findViewById(R.id.edtEmergencyContactName);
        edtCellPhone = (EditText) findViewById(R.id.edtCellPhone);
        edtFname = (EditText) findViewById(R.id.edtFname);
        edtLName = (EditText) findViewById(R.id.edtLname);
        txtDob = (TextView) findViewById(R.id.txtDob);
        txtCountry = (TextView) findViewById(R.id.txtCountry);
        edtCity = (EditText) findViewById(R.id.edtCity);
        imgBackBtn = (ImageView) findViewById(R.id.imgBackBtn);
        txtSave = (TextView) findViewById(R.id.txtSave);
        btnMale = (Button) findViewById(R.id.btnMale);
        btnFemale = (Button) findViewById(R.id.btnFemale);
        edtAddress = (EditText) findViewById(R.id.edtAddress);
        edtPostal = (EditText) findViewById(R.id.edtPostal);
        edtTelephone = (EditText) findViewById(R.id.edtTelephone);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        edtEmergencyContact = (EditText) findViewById(R.id.edtEmergencyContact);
        btnSingle = (Button) findViewById(R.id.btnSingle);
        btnMarried = (Button) findViewById(R.id.btnMarried);
        btnDivorced = (Button) findViewById(R.id.btnDivorced);
        imgProfile = (CircleImageView) findViewById(R.id.imgProfile);

        // On API 21 and above, storage and camera permissions are requested through Dexter before
        // the chooser opens. On older versions the chooser opens at once. fileSaving runs again
        // just before the dialog, so mFileTemp reflects the storage state at the moment of the
        // click.
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Dexter.withActivity(EditProfile.this)
                            .withPermissions(
                                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.CAMERA)
                            .withListener(new MultiplePermissionsListener() {
                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport report) {
                                    // check if all permissions are granted
                                    if (report.areAllPermissionsGranted()) {
                                        // The chooser opens only when all three permissions are
                                        // granted. A partial grant with no permanent denial simply
                                        // does nothing.
                                        fileSaving();
                                        imageDialog(view);
                                    }

                                    // check for permanent denial of any permission
                                    if (report.isAnyPermissionPermanentlyDenied()) {
                                        // show alert dialog navigating to Settings
                                        showSettingsDialog();
                                    }
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                    // Lets the system permission prompt go ahead without showing a
                                    // custom rationale first.
                                    token.continuePermissionRequest();
                                }
                            }).
                            onSameThread().
                            check();
                } else {
                    fileSaving();
                    imageDialog(view);
                }
            }
        });
        // The chosen country goes only into the text view. saveData reads the country from
        // txtCountry, so no member field needs updating here.
        txtCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                CountriesAlertBox countriesBox = new CountriesAlertBox(EditProfile.this, new CourseAlertListener() {
                    @Override
                    public void onPickerResult(String country) {
                        txtCountry.setText(country);
                    }
                });
                countriesBox.show();
            }
        });
        // Closes the screen without saving. Edits not yet sent through saveData are lost.
        imgBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
               finish();
            }
        });
        // The three marital buttons act as a segmented control. Each click gives itself the
        // pressed drawable and white text, resets the other two, and stores an English label in
        // marital whatever the layout language.
        btnSingle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                btnSingle.setBackgroundResource(R.drawable.rectangle_left_btn_press);
                btnSingle.setTextColor(Color.WHITE);
                btnMarried.setBackgroundResource(R.drawable.rectangle_middle_btn);
                btnMarried.setTextColor(Color.parseColor("#42324f"));
                btnDivorced.setBackgroundResource(R.drawable.rectangle_right_btn);
                btnDivorced.setTextColor(Color.parseColor("#42324f"));
                marital = "Single";
            }
        });
        btnMarried.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                btnSingle.setBackgroundResource(R.drawable.rectangle_left_btn);
                btnSingle.setTextColor(Color.parseColor("#42324f"));
                btnMarried.setBackgroundResource(R.drawable.rectangle_middle_btn_press);
                btnMarried.setTextColor(Color.WHITE);
                btnDivorced.setBackgroundResource(R.drawable.rectangle_right_btn);
                btnDivorced.setTextColor(Color.parseColor("#42324f"));
                marital = "Married";
            }
        });
        // Gender works the same way with two buttons. The lowercase label stored here is the value
        // saveData writes.
        btnMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                btnMale.setBackgroundResource(R.drawable.rectangle_left_btn_press);
                btnMale.setTextColor(Color.WHITE);
                btnFemale.setBackgroundResource(R.drawable.rectangle_right_btn);
                btnFemale.setTextColor(Color.parseColor("#42324f"));
                gender = "male";
            }
        });
        btnFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                btnMale.setBackgroundResource(R.drawable.rectangle_left_btn);
                btnMale.setTextColor(Color.parseColor("#42324f"));
                btnFemale.setBackgroundResource(R.drawable.rectangle_right_btn_press);
                btnFemale.setTextColor(Color.WHITE);
                gender = "female";
            }
        });
        btnDivorced.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                btnSingle.setBackgroundResource(R.drawable.rectangle_left_btn);
                btnSingle.setTextColor(Color.parseColor("#42324f"));
                btnMarried.setBackgroundResource(R.drawable.rectangle_middle_btn);
                btnMarried.setTextColor(Color.parseColor("#42324f"));
                btnDivorced.setBackgroundResource(R.drawable.rectangle_right_btn_press);
                btnDivorced.setTextColor(Color.WHITE);
                marital = "Divorced";
            }
        });
        // The course picker updates both the member and the label, because saveData checks the
        // member lastCourseCompleted rather than the text view.
        txtLastCourseCompleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                CoursesAlertBox coursesBox = new CoursesAlertBox(EditProfile.this, new CourseAlertListener() {
                    @Override
                    public void onPickerResult(String course) {
                        lastCourseCompleted = course;
                        txtLastCourseCompleted.setText(lastCourseCompleted);
                    }
                });
                coursesBox.show();
            }
        });

        // Order matters here. setEditTexts blanks the inputs, fileSaving prepares mFileTemp, and
        // getData then fills the views with the stored values.
        uiView.hideKeyboard(this);
        setEditTexts();
        fileSaving();
        getData();

        txtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });

        txtDob.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        txtLastCourseDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerLastCourseDate();
            }
        });
    }


    /**
     * Restores the marital buttons' look from a stored value, comparing case-insensitively, so
     * "married" matches the second branch. It does not set the marital field; getData does that. A
     * value matching none of the three leaves the buttons as the layout defines them.
     */
    public void buttonSelectionState(String marital) {
        if (marital.equalsIgnoreCase("Single")) {
            btnSingle.setBackgroundResource(R.drawable.rectangle_left_btn_press);
            btnSingle.setTextColor(Color.WHITE);
            btnMarried.setBackgroundResource(R.drawable.rectangle_middle_btn);
            btnMarried.setTextColor(Color.parseColor("#42324f"));
            btnDivorced.setBackgroundResource(R.drawable.rectangle_right_btn);
            btnDivorced.setTextColor(Color.parseColor("#42324f"));
        } else if (marital.equalsIgnoreCase("Married")) {
            btnSingle.setBackgroundResource(R.drawable.rectangle_left_btn);
            btnSingle.setTextColor(Color.parseColor("#42324f"));
            btnMarried.setBackgroundResource(R.drawable.rectangle_middle_btn_press);
            btnMarried.setTextColor(Color.WHITE);
            btnDivorced.setBackgroundResource(R.drawable.rectangle_right_btn);
            btnDivorced.setTextColor(Color.parseColor("#42324f"));
        } else if (marital.equalsIgnoreCase("Divorced")) {
            btnSingle.setBackgroundResource(R.drawable.rectangle_left_btn);
            btnSingle.setTextColor(Color.parseColor("#42324f"));
            btnMarried.setBackgroundResource(R.drawable.rectangle_middle_btn);
            btnMarried.setTextColor(Color.parseColor("#42324f"));
            btnDivorced.setBackgroundResource(R.drawable.rectangle_right_btn_press);
            btnDivorced.setTextColor(Color.WHITE);
        }
    }

    /**
     * Gender counterpart of buttonSelectionState: "male" or "female" in any case selects a button,
     * and any other value leaves both untouched.
     */
    public void buttonGenderState(String gender) {

        if (gender.equalsIgnoreCase("male")) {
            btnMale.setBackgroundResource(R.drawable.rectangle_left_btn_press);
            btnMale.setTextColor(Color.WHITE);
            btnFemale.setBackgroundResource(R.drawable.rectangle_right_btn);
            btnFemale.setTextColor(Color.parseColor("#42324f"));
        } else if (gender.equalsIgnoreCase("female")) {
            btnMale.setBackgroundResource(R.drawable.rectangle_left_btn);
            btnMale.setTextColor(Color.parseColor("#42324f"));
            btnFemale.setBackgroundResource(R.drawable.rectangle_right_btn_press);
            btnFemale.setTextColor(Color.WHITE);
        }
    }

    /**
     * Shows a progress dialog, copies the inputs into the members, and saves only if every
     * required field is non-empty and both dates are set. The dialog is dismissed on every path:
     * straight away on failed checks, otherwise in the save callback. Gender is written as it
     * stands and is not one of the required fields.
     */
    public void saveData() {

        pDialog = uiView.showProgressBar(EditProfile.this);

        // read the entered values before validating them
        try {
            email = edtEmail.getText().toString();
            fName = edtFname.getText().toString();
            lName = edtLName.getText().toString();
            country = txtCountry.getText().toString();
            city = edtCity.getText().toString();
            address = edtAddress.getText().toString();
            telephone = edtTelephone.getText().toString();
            postal = edtPostal.getText().toString();
            emergencyContact = edtEmergencyContact.getText().toString();
            emergencyContactName = edtEmergencyContactName.getText().toString();
            nickname = edtNickName.getText().toString();
            cellPhone = edtCellPhone.getText().toString();
        } catch (Exception e) {
        }

        // equalsIgnoreCase("") only tests for an empty string, so a value of spaces such as " "
        // passes. marital and lastCourseCompleted come from the selection handlers or getData, not
        // from the inputs read just above.
        if (!fName.equalsIgnoreCase("") && !lName.equalsIgnoreCase("") && sendDate != null && !country.equalsIgnoreCase("") && !city.equalsIgnoreCase("")
                && !marital.equalsIgnoreCase("") && !address.equalsIgnoreCase("") && !telephone.equalsIgnoreCase("") && !postal.equalsIgnoreCase("") &&
                !emergencyContact.equalsIgnoreCase("") && !lastCourseCompleted.equalsIgnoreCase("") && !emergencyContactName.equalsIgnoreCase("") && !nickname.equalsIgnoreCase("") &&
                !cellPhone.equalsIgnoreCase("") && sendDateLastCourseDate != null && !email.equalsIgnoreCase("")
                ) {

            // This local pUser hides the field of the same name. Values set with put stay local
            // until saveInBackground sends them.
            final ParseUser pUser = ParseUser.getCurrentUser();
            pUser.put("firstName", fName);
            pUser.put("lastName", lName);
            if (sendDate != null) {
                pUser.put("dateOfBirth", sendDate);
            }
            pUser.put("country", country);
            pUser.put("city", city);
            pUser.put("maritalStatus", marital);
            pUser.put("address", address);
            pUser.put("telephone", telephone);
            pUser.put("postalCode", postal);
            pUser.put("gender", gender);
            pUser.put("emergencyContact", emergencyContact);
            pUser.put("emergencyName", emergencyContactName);
            pUser.put("lastCourse", lastCourseCompleted);
            pUser.put("nickname", nickname);
            pUser.put("cellPhone", cellPhone);
            if (sendDateLastCourseDate != null) {
                pUser.put("lastCourseDate", sendDateLastCourseDate);
            }
            pUser.put("email", email);
            // profileCompleted is written in a second save that starts only when this first save
            // succeeds. The user is then fetched again.
            pUser.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    // On a failed first save, the error message is shown and the method returns
                    // before profileCompleted is set.
                    if (e != null) {
                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }
                    ParseUser pUser = ParseUser.getCurrentUser();
                    pUser.put("profileCompleted",true);
                    pUser.saveInBackground();
                    // Fetching again refreshes the cached current user from the server. The
                    // callback is empty, so nothing on screen changes when the fetch ends.
                    ParseUser.getCurrentUser().fetchInBackground(new GetCallback<ParseObject>() {
                        @Override
                        public void done(ParseObject parseObject, ParseException e) {

                        }
                    });
                    // The success toast and dialog dismissal follow right after the second save
                    // and the fetch start, without waiting for either to finish.
                    pDialog.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.saved, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            pDialog.dismiss();
            Toast.makeText(getApplicationContext(), R.string.dear_user_please_fill_up_all_the_fields, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads each profile key from the current user into its member, using "" when the key is
     * missing. It then starts the photo download and pushes every member into its view. Stored
     * marital status and gender also restore the button states.
     */
    public void getData() {
        final ParseUser pUser = ParseUser.getCurrentUser();
        if (pUser.has("firstName")) {
            fName = pUser.getString("firstName").toString();
        } else {
            fName = "";
        }
        if (pUser.has("lastName")) {
            lName = pUser.getString("lastName").toString();
        } else {
            lName = "";
        }
        if (pUser.has("address")) {
            address = pUser.getString("address").toString();
        } else {
            address = "";
        }
        if (pUser.has("city")) {
            city = pUser.getString("city").toString();
        } else {
            city = "";
        }
        if (pUser.has("email")) {
            email = pUser.getString("email").toString();
        } else {
            email = "";
        }
        if (pUser.has("postalCode")) {
            postal = pUser.getString("postalCode").toString();
        } else {
            postal = "";
        }
        if (pUser.has("emergencyContact")) {
            emergencyContact = pUser.getString("emergencyContact").toString();
        } else {
            emergencyContact = "";
        }
        if (pUser.has("telephone")) {
            telephone = pUser.getString("telephone").toString();
        } else {
            telephone = "";
        }
        // Restoring the member value matters as much as the button colours, because saveData
        // validates marital rather than reading the buttons.
        if (pUser.has("maritalStatus")) {
            marital = pUser.getString("maritalStatus").toString();
            buttonSelectionState(marital);
        } else {
            marital = "";
        }
        if (pUser.has("gender")) {
            gender = pUser.getString("gender").toString();
            buttonGenderState(gender);
        } else {
            gender = "";
        }
        if (pUser.has("country")) {
            country = pUser.getString("country").toString();
        } else {
            country = "";
        }
        // Stored dates are shown as "yyyy MMMM dd", so 5 March 1990 displays as "1990 March 05",
        // with the month name in the default locale. sendDate keeps the raw Date for saving.
        if (pUser.has("dateOfBirth")) {
            mSDF = new SimpleDateFormat("yyyy MMMM dd");
            dob = mSDF.format(pUser.getDate("dateOfBirth"));
            sendDate = pUser.getDate("dateOfBirth");
        } else {
            dob = "";
        }
        if (pUser.has("emergencyName")) {
            emergencyContactName = pUser.getString("emergencyName").toString();
        } else {
            emergencyContactName = "";
        }
        if (pUser.has("cellPhone")) {
            cellPhone = pUser.getString("cellPhone").toString();
        } else {
            cellPhone = "";
        }
        if (pUser.has("nickname")) {
            nickname = pUser.getString("nickname").toString();
        } else {
            nickname = "";
        }
        // Any exception while reading or formatting the last course date falls back to an empty
        // label. sendDateLastCourseDate may then stay null, which blocks saveData until a date is
        // picked.
        try {
            if (pUser.has("lastCourseDate")) {
                mSDF = new SimpleDateFormat("yyyy MMMM dd");
                dobLastCourseDate = mSDF.format(pUser.getDate("lastCourseDate"));
                sendDateLastCourseDate = pUser.getDate("lastCourseDate");
            } else {
                dobLastCourseDate = "";
            }
        } catch (Exception e) {
            dobLastCourseDate = "";
        }
        if (pUser.has("lastCourse")) {
            lastCourseCompleted = pUser.getString("lastCourse").toString();
        } else {
            lastCourseCompleted = "";
        }

        // getImage only starts an asynchronous download, so the text fields below are filled
        // before the photo arrives.
        getImage();
        edtEmail.setText(email);
        edtFname.setText(fName);
        edtLName.setText(lName);
        edtAddress.setText(address);
        edtCity.setText(city);
        edtPostal.setText(postal);
        edtEmergencyContact.setText(emergencyContact);
        edtTelephone.setText(telephone);
        txtCountry.setText(country);
        txtDob.setText(dob);
        edtEmergencyContactName.setText(emergencyContactName);
        edtCellPhone.setText(cellPhone);
        edtNickName.setText(nickname);
        txtLastCourseCompleted.setText(lastCourseCompleted);
        txtLastCourseDate.setText(dobLastCourseDate);
    }

    /**
     * Opens a picker on today's date for the date of birth. The maximum date is today, so no
     * future date can be chosen.
     */
    public void showDatePicker() {
        // Initialize a calendar instance
        Calendar now = Calendar.getInstance();
        // Instantiate a Date Picker dialog
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                EditProfile.this,
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );
        // Cleared before the dialog is shown, so the onDateSet call that follows goes to the
        // birth-date branch.
        lastCourse = false;
        // Set the maximum date to select from
        dpd.setMaxDate(now);
        dpd.setThemeDark(false);
        // The dialog closes when the activity pauses rather than staying open across the pause.
        dpd.dismissOnPause(true);

        // Define accent color
        dpd.setAccentColor(getResources().getColor(R.color.red_theme));

        // Show the date picker dialog
        dpd.show(getFragmentManager(), "Select date");
    }
    /**
     * Same picker setup as showDatePicker, but for the last course date. It sets lastCourse to
     * true so the result goes to that field.
     */
    public void showDatePickerLastCourseDate() {
        // Initialize a calendar instance
        Calendar now = Calendar.getInstance();
        // Instantiate a Date Picker dialog
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                EditProfile.this,
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Inital day selection
        );
        lastCourse = true;
        // Set the maximum date to select from
        dpd.setMaxDate(now);
        dpd.setThemeDark(false);
        dpd.dismissOnPause(true);

        // Define accent color
        dpd.setAccentColor(getResources().getColor(R.color.red_theme));

        // Show the date picker dialog
        dpd.show(getFragmentManager(), "Select date");
    }

    /**
     * monthOfYear is zero-based, as in Calendar. Each branch builds two strings: one with the raw
     * month, stored in dob or dobLastCourseDate, and one with the month plus one for the label.
     * For example, year 2020, monthOfYear 2 and day 5 give "2020-2-5" and "2020-3-5", and each
     * passes through util.stringToDate. saveData writes neither string; it writes the Date set by
     * storePickedDate.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        if (!lastCourse) {
            int monthOfYearText = monthOfYear + 1;
            dob = year + "-" + monthOfYear + "-" + dayOfMonth;
            dob = util.stringToDate(dob);
            String dobt = year + "-" + monthOfYearText + "-" + dayOfMonth;
            dobt = util.stringToDate(dobt);
            txtDob.setText(dobt);

            // The raw zero-based month is passed on, which is what Calendar.MONTH expects.
            storePickedDate(dayOfMonth, year, monthOfYear);
        }else{
            int monthOfYearText = monthOfYear + 1;
            dobLastCourseDate = year + "-" + monthOfYear + "-" + dayOfMonth;
            dobLastCourseDate = util.stringToDate(dobLastCourseDate);
            String dobt = year + "-" + monthOfYearText + "-" + dayOfMonth;
            dobt = util.stringToDate(dobt);
            txtLastCourseDate.setText(dobt);

            // The same call as in the birth branch. With lastCourse true, storePickedDate writes
            // sendDateLastCourseDate instead.
            storePickedDate(dayOfMonth, year, monthOfYear);
        }
    }

    /**
     * Writes the picked day, month and year into the shared calendar. Calendar recomputes its
     * fields only when getTime runs, so the order of the three set calls does not matter. getTime
     * returns a new Date each time, so the two stored dates never share an object.
     */
    public void storePickedDate(int dayOfMonth, int year, int monthOfYear) {
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        cal.set(Calendar.MONTH, monthOfYear);
        cal.set(Calendar.YEAR, year);
        // only the date belonging to the open picker is updated
        if (lastCourse) {
            sendDateLastCourseDate = cal.getTime();
        } else {
            sendDate = cal.getTime();
        }
    }

    /**
     * Blanks the listed inputs before stored data loads. First and last name and the two date
     * labels are not included here; getData sets them afterwards.
     */
    public void setEditTexts() {
        edtEmail.setText("");
        txtCountry.setText("");
        edtCity.setText("");
        edtAddress.setText("");
        edtTelephone.setText("");
        edtPostal.setText("");
        edtEmergencyContact.setText("");
        edtEmergencyContactName.setText("");
        edtNickName.setText("");
        edtCellPhone.setText("");
    }

    /**
     * The request codes here are the mREQUEST_CODE_* constants. The result code is consulted only
     * for the camera, whose cancel leaves no picture to crop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three branches below lead from one to the next: gallery or camera leads to the
        // cropper, and the cropper leads to the upload.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Copies the picked image's content into mFileTemp so the cropper receives a file
            // path. If the pick is cancelled, data is null, and data.getData() throws into the
            // catch, which prints the trace and starts no crop.
            case mREQUEST_CODE_GALLERY:

                try {
                    InputStream inputStream = getApplication().getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                    Utils.copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    startCropImage();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case mREQUEST_CODE_TAKE_PICTURE:
                // The camera wrote straight into mFileTemp through EXTRA_OUTPUT, so only success
                // needs checking before cropping.
                if (resultCode == RESULT_OK) {
                    startCropImage();
                }
                break;

            case mREQUEST_CODE_CROP_IMAGE:
                // The cropper returns the cropped file's path in the "image-path" extra. Null data
                // or a missing path leaves the profile photo unchanged.
                String path = data != null ? data.getStringExtra("image-path") : null;

                if (path != null) {
                    File file = new File(path);
                    Uri uri = Uri.fromFile(file);
                    // The cropped bytes become a new ParseFile stored under the user's "image" key
                    // and are sent with the user save. pFile.getUrl is read only after that save
                    // succeeds.
                    imageByte = Utils.getByteArrayFromUri(this, uri);
                    final ParseUser pUser = ParseUser.getCurrentUser();
                    if (pUser != null) {
                        final ParseFile pFile = new ParseFile("image", imageByte);
                        pUser.put("image", pFile);
                        pUser.saveInBackground(new SaveCallback() {

                            @Override
                            public void done(ParseException saveException) {
                                try {
                                    if (saveException == null) {
                                        imageUrl = pFile.getUrl();
                                        Picasso.with(EditProfile.this)
                                                .load(imageUrl)
                                                .fit()
                                                .into(imgProfile);
                                    } else {
                                        // If the save fails, a placeholder drawable replaces the
                                        // shown photo instead of keeping the previous one.
                                        Picasso.with(EditProfile.this)
                                                .load(R.drawable.blankscreen)
                                                .fit()
                                                .into(imgProfile);
                                    }
                                } catch (Exception ex) {
                                    ex.getMessage();
                                }

                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Records the stored image's URL, then downloads its bytes in the background and decodes them
     * into the circle view. With no user or no "image" key, the layout's default picture stays.
     */
    public void getImage() {
        pUser = ParseUser.getCurrentUser();
        if (pUser != null && pUser.has("image")) {
            imageUrl = pUser.getParseFile("image").getUrl();
            pUser.getParseFile("image").getDataInBackground(new GetDataCallback() {
                @Override
                public void done(byte[] data, ParseException e) {
                    if (e == null) {
                        try {
                            // decodeByteArray returns null for bytes it cannot decode. An
                            // OutOfMemoryError or other exception is swallowed, leaving the
                            // current image in place.
                            Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                            imgProfile.setImageBitmap(bmp);
                        } catch (OutOfMemoryError | Exception o) {
                        }
                    }
                }
            });
        }
    }

    private void imageDialog(View v) {
        // The click handler below selects by position: index 0 takes a photo and index 1 opens the
        // gallery. Reordering these labels would swap the actions.
        final CharSequence[] items = {"Take Photo", "Choose Photo"};
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    takePicture();
                }
                if (item == 1) {
                    openGallery();
                }
                dialog.dismiss();
            }
        }).setNegativeButton("Cancel", null);

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends the camera's output to mFileTemp when external storage is mounted; otherwise the
     * EXTRA_OUTPUT extra is null. Any exception while starting the camera is swallowed, so nothing
     * opens.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri mImageCaptureUri = null;
        try {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, mREQUEST_CODE_TAKE_PICTURE);
        } catch (Exception exp) {
            exp.getMessage();
        }
    }

    /**
     * Asks any app that handles ACTION_PICK to return an image. The result arrives under
     * mREQUEST_CODE_GALLERY.
     */
    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, mREQUEST_CODE_GALLERY);
    }

    private void startCropImage() {

        // The cropper gets mFileTemp's path, which the gallery copy or the camera has filled. Its
        // result arrives under mREQUEST_CODE_CROP_IMAGE.
        Intent intent = new Intent(this, CropImageRectangleSample.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);

        startActivityForResult(intent, mREQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Picks where the temporary photo lives, based on the external storage state. When external
     * storage is not mounted, the fixed sTEMP_PHOTO_FILE_NAME in the app's files directory is
     * used.
     */
    private void fileSaving() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = Utils.getOutputMediaFile(mREQUEST_CODE_GALLERY);
        } else {
            mFileTemp = new File(getBaseContext().getFilesDir(), sTEMP_PHOTO_FILE_NAME);
        }
    }


    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        // Shown only after Dexter reports a permanently denied permission, because the system
        // prompt will no longer appear. The positive button leads to the app's settings page.
        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfile.this);
        builder.setTitle("Need Permissions");
        builder.setMessage("This app needs Camera/Photo permission to use this feature. You can grant them in app settings.");
        builder.setPositiveButton("GOTO SETTINGS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    // navigating user to app settings
    private void openSettings() {
        // The package URI built from getPackageName makes the settings screen open on this app's
        // own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 101);
    }
}
