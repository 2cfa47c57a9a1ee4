/*
 * Runs the profile step of a registration flow. It inflates the English or "fa" layout according
 * to the "english" preference, then getData fills the form from the current Parse user. Country
 * comes from a dialog, the birth date from a picker that calls back onDateSet, and the toggle
 * buttons set marital and gender. On Continue, saveData checks that every field is filled and that
 * the gender fits the course type in pObjectProfile, then writes the values to the user and saves
 * them. On success the shared questionsViewPager advances to the terms page. The string fields
 * carry values between getData, the button handlers and saveData.
 */
package com.lansaro.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lansaro.R;
import com.lansaro.framework.MyApplication;
import com.lansaro.helper.LocaleUtils;
import com.lansaro.helper.Util;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import listener.CourseAlertListener;

import view.CountriesAlertBox;
import view.UIView;

/**
 * Implements OnDateSetListener so that showDatePicker can pass itself to the picker and receive
 * the chosen date in onDateSet.
 */
public class RegistrationForm_Profile extends Fragment implements DatePickerDialog.OnDateSetListener{

	View rootView;
	Button btnMarried, btnDivorced, btnFemale, btnMale, btnSingle,
			btnYes, btnNo, btnContinue, btnSignUp;
	MyApplication myApplication = MyApplication.getInstance();
	/**
	 * The starting value is replaced in onCreateView by the "english" preference.
	 */
	Boolean languageBoolean = true;
	/**
	 * Read when the fragment is built, but getData and saveData both fetch the current user again
	 * before using it.
	 */
	ParseUser pUser = ParseUser.getCurrentUser();
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat mSDF, mdf;
	private SharedPreferences prefs;
	/**
	 * Static and shared. saveData reads courseName from it only after validation passes, so it
	 * must be non-null by then.
	 */
	public static ParseObject pObjectProfile;
	/**
	 * An empty string means missing to saveData's validation. CourseType starts as "-", which
	 * matches none of the men-only course names, so a profile with no courseName counts as a
	 * non-men-only course.
	 */
	String fname="", lname="", dob="", country="",city="", marital="", address="",gender="",postal="",telephone="",nickname="",cellphone="",email="",emergency_contact_name="", emergency_contact_number="",CourseType = "-";
	/**
	 * The birth date that is saved. It is null until getData finds a stored date or the picker
	 * sets one, and a null value blocks saving.
	 */
	Date sendDate;
	EditText edtFname, edtCity, edtAddress, edtPostal, edtTelephone,	edtNickName, edtCellPhone, edtEmail, edtEmergencyContactName, edtEmergencyContact, edtLname;
	TextView txtDob, txtCountry;
	ImageView imgBackBtn;
	ProgressDialog pDialog;
	private UIView uiView =UIView.getInstance();
	private Util util = Util.getInstance();
	
	public static Fragment newInstance() {
		return new RegistrationForm_Profile();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// The preference defaults to true, so the English locale and layout are used unless it was
		// stored as false.
		languageBoolean = prefs.getBoolean("english", true);
		if (languageBoolean) {
			LocaleUtils.initialize(getActivity(), "en");
			rootView = inflater.inflate(R.layout.registration_profile,
					container, false);
		}else{
			LocaleUtils.initialize(getActivity(), "fa");
			rootView = inflater.inflate(R.layout.registration_profile_fa,
					container, false);
		
		}
		imgBackBtn = (ImageView) rootView.findViewById(R.id.imgBackBtn);
		btnContinue = (Button) rootView.findViewById(R.id.btnContinue);
		edtFname = (EditText) rootView.findViewById(R.id.edtFname);
		edtLname = (EditText) rootView.findViewById(R.id.edtLname);
		txtDob = (TextView) rootView.findViewById(R.id.txtDob);
		txtCountry = (TextView) rootView.findViewById(R.id.txtCountry);
		edtCity = (EditText) rootView.findViewById(R.id.edtCity);
		edtAddress = (EditText) rootView.findViewById(R.id.edtAddress);
		edtNickName = (EditText) rootView.findViewById(R.id.edtNickName);
		edtPostal = (EditText) rootView.findViewById(R.id.edtPostal);
		edtTelephone = (EditText) rootView.findViewById(R.id.edtTelephone);
		edtCellPhone = (EditText) rootView.findViewById(R.id.edtCellPhone);
		edtEmail = (EditText) rootView.findViewById(R.id.edtEmail);
		edtEmergencyContactName = (EditText) rootView.findViewById(R.id.edtEmergencyContactName);
		edtEmergencyContact = (EditText) rootView.findViewById(R.id.edtEmergencyContact);
		btnSingle = (Button) rootView.findViewById(R.id.btnSingle);
		btnMarried = (Button) rootView.findViewById(R.id.btnMarried);
		btnDivorced = (Button) rootView.findViewById(R.id.btnDivorced);
		btnMale = (Button) rootView.findViewById(R.id.btnMale);
		btnFemale = (Button) rootView.findViewById(R.id.btnFemale);
		hideSoftKeyboard(getActivity());
		txtCountry.setVisibility(View.VISIBLE);

		// The picked country only goes into txtCountry's text; saveData reads it back from there.
		txtCountry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				CountriesAlertBox countriesDialog = new CountriesAlertBox(getActivity(), new CourseAlertListener() {

					@Override
					public void onPickerResult(String result) {

						txtCountry.setText(result);
						
					}
				});
				countriesDialog.show();


			}
		});
		btnContinue.setOnClickListener(new View.OnClickListener() {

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
		imgBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Finishes the whole hosting activity rather than stepping back one page.
				getActivity().finish();
				
			}
		});
		// Single, Married and Divorced act as one group. The clicked button gets the pressed
		// drawable and white text, and the other two are reset to their plain drawables and the
		// unpressed text colour.
		btnSingle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				btnSingle.setBackgroundResource(R.drawable.rectangle_left_btn_press);
				btnSingle.setTextColor(Color.WHITE);
				btnMarried.setBackgroundResource(R.drawable.rectangle_middle_btn);
				btnMarried.setTextColor(Color.parseColor("#42324f"));
				btnDivorced
				.setBackgroundResource(R.drawable.rectangle_right_btn);
				btnDivorced.setTextColor(Color.parseColor("#42324f"));
				// These capitalised values are what buttonSelectionState matches, without regard
				// to case, when a stored status is loaded.
				marital="Single";
			}
		});
		
		btnMale.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				btnMale.setBackgroundResource(R.drawable.rectangle_left_btn_press);
				btnMale.setTextColor(Color.WHITE);
				btnFemale.setBackgroundResource(R.drawable.rectangle_right_btn);
				btnFemale.setTextColor(Color.parseColor("#42324f"));
				// Gender is stored in lowercase, and saveData compares it exactly against "male"
				// and "female".
				gender="male";
			}
		});
		
		btnMarried.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				btnSingle.setBackgroundResource(R.drawable.rectangle_left_btn);
				btnSingle.setTextColor(Color.parseColor("#42324f"));
				btnMarried
				.setBackgroundResource(R.drawable.rectangle_middle_btn_press);
				btnMarried.setTextColor(Color.WHITE);
				btnDivorced.setBackgroundResource(R.drawable.rectangle_right_btn);
				btnDivorced.setTextColor(Color.parseColor("#42324f"));
				marital="Married";
			}
		});
		
		btnDivorced.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				btnSingle.setBackgroundResource(R.drawable.rectangle_left_btn);
				btnSingle.setTextColor(Color.parseColor("#42324f"));
				btnMarried.setBackgroundResource(R.drawable.rectangle_middle_btn);
				btnMarried.setTextColor(Color.parseColor("#42324f"));
				btnDivorced
				.setBackgroundResource(R.drawable.rectangle_right_btn_press);
				btnDivorced.setTextColor(Color.WHITE);
				marital="Divorced";
			}
		});
		
		btnFemale.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				btnMale.setBackgroundResource(R.drawable.rectangle_left_btn);
				btnMale.setTextColor(Color.parseColor("#42324f"));
				btnFemale
				.setBackgroundResource(R.drawable.rectangle_right_btn_press);
				btnFemale.setTextColor(Color.WHITE);
				gender="female";
			}
		});
		
		
			// Must run after every view and button field is found, because it writes into the
			// fields and calls buttonSelectionState and buttonGenderState, which restyle the
			// buttons.
			getData();
		
		return rootView;
	}
	/**
	 * A value other than the three known ones leaves every button unpressed. The value is still
	 * kept in marital, so validation accepts it.
	 */
	public void buttonSelectionState(String marital) {

		if (marital.equalsIgnoreCase("Single")) {
			btnSingle.setBackgroundResource(R.drawable.rectangle_left_btn_press);
			btnSingle.setTextColor(Color.WHITE);
			btnMarried.setBackgroundResource(R.drawable.rectangle_middle_btn);
			btnMarried.setTextColor(Color.parseColor("#42324f"));
			btnDivorced.setBackgroundResource(R.drawable.rectangle_right_btn);
			btnDivorced.setTextColor(Color.parseColor("#42324f"));
		} else if(marital.equalsIgnoreCase("Married")){
			btnSingle.setBackgroundResource(R.drawable.rectangle_left_btn);
			btnSingle.setTextColor(Color.parseColor("#42324f"));
			btnMarried
					.setBackgroundResource(R.drawable.rectangle_middle_btn_press);
			btnMarried.setTextColor(Color.WHITE);
			btnDivorced.setBackgroundResource(R.drawable.rectangle_right_btn);
			btnDivorced.setTextColor(Color.parseColor("#42324f"));
		}
		else if(marital.equalsIgnoreCase("Divorced")){
			btnSingle.setBackgroundResource(R.drawable.rectangle_left_btn);
			btnSingle.setTextColor(Color.parseColor("#42324f"));
			btnMarried.setBackgroundResource(R.drawable.rectangle_middle_btn);
			btnMarried.setTextColor(Color.parseColor("#42324f"));
			btnDivorced
					.setBackgroundResource(R.drawable.rectangle_right_btn_press);
			btnDivorced.setTextColor(Color.WHITE);
		
		}
	}
	/**
	 * Same as buttonSelectionState for the two gender buttons. The match ignores case, and any
	 * other value leaves both buttons in their current look.
	 */
	public void buttonGenderState(String gender) {

		if (gender.equalsIgnoreCase("male")) {
			btnMale.setBackgroundResource(R.drawable.rectangle_left_btn_press);
			btnMale.setTextColor(Color.WHITE);
			btnFemale.setBackgroundResource(R.drawable.rectangle_right_btn);
			btnFemale.setTextColor(Color.parseColor("#42324f"));
		} else if(gender.equalsIgnoreCase("female")){
			btnMale.setBackgroundResource(R.drawable.rectangle_left_btn);
			btnMale.setTextColor(Color.parseColor("#42324f"));
			btnFemale
					.setBackgroundResource(R.drawable.rectangle_right_btn_press);
			btnFemale.setTextColor(Color.WHITE);
		
		}
	}
	
	
	/**
	 * The picker opens on today's date, and setMaxDate(now) rules out future birth dates. It is
	 * shown through the activity's framework fragment manager and closes when the activity pauses.
	 */
	public void showDatePicker() {
	    Calendar now = Calendar.getInstance();
	    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
	            this,
	            now.get(Calendar.YEAR),
	            now.get(Calendar.MONTH),
	            now.get(Calendar.DAY_OF_MONTH)
	    );
		datePickerDialog.setMaxDate(now);
		datePickerDialog.setThemeDark(false);
		datePickerDialog.dismissOnPause(true);
		datePickerDialog.setAccentColor(getResources().getColor(R.color.red_theme));
	    datePickerDialog.show(getActivity().getFragmentManager(), "Select date");
	}

	/**
	 * For each user key, the stored string is copied when the key is present and otherwise set to
	 * "". The values are then pushed into the views. Keys are read with has/getString, so a
	 * missing key never reaches the views as null.
	 */
	public void getData() {
		 pUser = ParseUser.getCurrentUser();
		if(pUser.has("firstName")){
			fname =pUser.getString("firstName").toString();
		}
		else{
			fname="";
		}
		if(pUser.has("lastName")){
			lname =pUser.getString("lastName").toString();
		}
		else{
			lname="";
		}
		if(pUser.has("address")){
			address=pUser.getString("address").toString();
		}
		else{
			address="";
		}
		if(pUser.has("city")){
			city =pUser.getString("city").toString();
		}
		else{
			city="";
		}
		if(pUser.has("email")){
			email =pUser.getString("email").toString();
		}
		else{
			email="";
		}
		
		if(pUser.has("postalCode")){
			postal =pUser.getString("postalCode").toString();
		}
		else{
			postal="";
		}
		if(pUser.has("emergencyContact")){
			emergency_contact_number =pUser.getString("emergencyContact").toString();
		}
		else{
			emergency_contact_number="";
		}
		if(pUser.has("telephone")){
			telephone =pUser.getString("telephone").toString();
		}
		else{  
			telephone="";
		}
		if(pUser.has("maritalStatus")){
			marital =pUser.getString("maritalStatus").toString();
			// The buttons are restyled only when a status is stored. With no stored status they
			// keep the look the layout gives them, and marital stays empty, so validation fails
			// until a button is clicked.
			buttonSelectionState(marital);
		}
		else{
			marital="";
		}
		if(pUser.has("gender")){
			gender =pUser.getString("gender").toString();
			buttonGenderState(gender);
		}
		else{
			gender="";
		}
		if(pUser.has("country")){
			country=pUser.getString("country").toString();
		}
		else{
			country="";
		}
		if (pUser.has("dateOfBirth")) {
			// The display format is year, full month name, then two-digit day, in the default
			// locale. For example, a stored 5 March 2000 shows as "2000 March 05" in English.
			mSDF = new SimpleDateFormat("yyyy MMMM dd");

			dob = mSDF.format(pUser.getDate("dateOfBirth"));
			// The stored date is kept as sendDate, so a returning user passes the date check
			// without opening the picker again.
			sendDate = pUser.getDate("dateOfBirth");

		}
		else {
			dob="";
		}
		if(pUser.has("emergencyName")){
			emergency_contact_name=pUser.getString("emergencyName").toString();
		}
		else{
			emergency_contact_name="";
		}
		if(pUser.has("cellPhone")){
			cellphone=pUser.getString("cellPhone").toString();
		}
		else{
			cellphone="";
		}
		if(pUser.has("nickname")){
			nickname=pUser.getString("nickname").toString();
		}
		else{
			nickname="";
		}
		
		edtEmail.setText(email);
		edtFname.setText(fname);
		edtLname.setText(lname);
		edtAddress.setText(address);
		edtCity.setText(city);
		edtNickName.setText(nickname);
		edtPostal.setText(postal);
		edtEmergencyContact.setText(emergency_contact_number);
		edtTelephone.setText(telephone);
		txtCountry.setText(country);
		txtDob.setText(dob);
		edtEmergencyContactName.setText(emergency_contact_name);
		edtCellPhone.setText(cellphone);
	}

	/**
	 * Reused by each storePickedDate call. Only the date, month and year are overwritten, so the
	 * saved birth date carries the time of day at which this fragment was created.
	 */
	final Calendar cal = Calendar.getInstance();

	

	/**
	 * month is zero-based, as Calendar expects. The picked date becomes the birth date.
	 */
	public void storePickedDate(int day, int year, int month) {

		cal.set(Calendar.DATE, day);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.YEAR, year);
		 sendDate = cal.getTime();
	}
	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		 // the picker's month is zero-based; the displayed text uses the one-based month
		 int monthOfYearText = monthOfYear +1;
		 dob = year +"-"+monthOfYear+"-"+dayOfMonth;
		
		 dob =	util.stringToDate(dob);

		 
		 // For display the month is shifted to one-based. Picking 5 March 2000 gives monthOfYear 2
		 // and the text "2000-3-5", which util.stringToDate converts before it is shown.
		 String dobt = year +"-"+monthOfYearText+"-"+dayOfMonth;
		 
		 dobt =	util.stringToDate(dobt);
		 
		 txtDob.setText(dobt);
		 // The zero-based month is passed on unchanged because Calendar.MONTH is zero-based too.
		 // The arguments go in day, year, month order.
		 storePickedDate(dayOfMonth, year, monthOfYear);
	}
	Date sendDateLastCourseDate;
	/**
	 * Reads the views into the fields and validates them. The progress dialog is shown first, and
	 * each exit path dismisses it: a failed check, a gender mismatch, or the save callback.
	 */
	public void saveData() {

		pDialog =uiView.showProgressBar(getActivity());
		
		try {
			email = edtEmail.getText().toString();
			fname = edtFname.getText().toString();
			lname = edtLname.getText().toString();
			country = txtCountry.getText().toString();
			city = edtCity.getText().toString();
			address = edtAddress.getText().toString();
			nickname = edtNickName.getText().toString();
			telephone = edtTelephone.getText().toString();
			postal = edtPostal.getText().toString();
			emergency_contact_number = edtEmergencyContact.getText().toString();
			emergency_contact_name =edtEmergencyContactName.getText().toString();
			cellphone = edtCellPhone.getText().toString();
			
		} catch (Exception e) {
		}
		// Marital and gender come from the button handlers or getData, not from views, and the
		// date check uses sendDate rather than the dob text. Values are not trimmed, so
		// whitespace-only input passes.
		if (fname.equals("")||lname.equals("")||  sendDate == null||
				country.equals("") || city.equals("")
				|| marital.equals("") || address.equals("")
				|| telephone.equals("")
				|| postal.equals("")
				|| emergency_contact_number.equals("") || emergency_contact_name.equals("") || cellphone.equals("")||email.equals("")||nickname.equals("")||gender.equals("")) {
			
			pDialog.dismiss();
			Toast.makeText(getActivity(),R.string.dear_user_please_fill_up_all_the_fields, Toast.LENGTH_LONG).show();
		} else {
			// Lowercased and trimmed, so a courseName of " HIM " becomes "him". When the key is
			// absent, CourseType keeps its earlier value, which is "-" the first time.
			if(pObjectProfile.has("courseName")){
				CourseType =pObjectProfile.getString("courseName").toLowerCase().trim();
			}
			// Courses "him", "ahim" and "hj" reject a female profile, and every other course
			// rejects a male profile. For example, course "hj" with gender "female" shows the
			// men-only message, while course "hj" with "male" falls through to the save branch.
			if ((CourseType.toLowerCase().equals("him")
					|| CourseType.toLowerCase().equals("ahim")
					|| CourseType.toLowerCase().equals("hj")) && gender.equals("female")) {
				
				Toast.makeText(getActivity(),R.string.dear_user_this_workshop_is_designed_for_men, Toast.LENGTH_LONG).show();
				pDialog.dismiss();
			}else if(!(CourseType.toLowerCase().equals("him")
					|| CourseType.toLowerCase().equals("ahim")
					|| CourseType.toLowerCase().equals("hj")) && gender.equals("male")) {
			
				Toast.makeText(getActivity(),R.string.dear_user_this_workshop_is_designed_for_female, Toast.LENGTH_LONG).show();
				pDialog.dismiss();
			}else{
				// Fetches the current user again so that the values are written to the logged-in
				// user object that is saved below.
				pUser = ParseUser.getCurrentUser();
				pUser.put("firstName", fname);
	
				pUser.put("lastName", lname);
				if(sendDate != null){
					pUser.put("dateOfBirth",sendDate);
				}
				pUser.put("country",country);
				pUser.put("city",city);
				pUser.put("maritalStatus",marital);
				pUser.put("address",address);
				pUser.put("telephone",telephone);
				pUser.put("gender",gender);
				pUser.put("nickname",nickname);
				pUser.put("postalCode",postal);
				pUser.put("emergencyContact",emergency_contact_number);
				pUser.put("emergencyName",emergency_contact_name);
				pUser.put("cellPhone",cellphone);
				// This form has no last course date picker, so the stored lastCourseDate is left
				// unchanged.
				if(sendDateLastCourseDate != null){
					pUser.put("lastCourseDate", sendDateLastCourseDate);
				}
				pUser.put("email",email);
				
				// The dialog is dismissed and the user re-fetched whatever the outcome. On an
				// error its message is shown and the form stays on this page.
				pUser.saveInBackground(new SaveCallback() {
					@Override
					public void done(ParseException e) {
						pDialog.dismiss();
						pUser.fetchInBackground();
						if (e == null) {
							if(myApplication.questionsViewPager != null){
								// Index 1 is the terms page's position in the shared pager. When
								// the pager is null, only the success toast appears.
								myApplication.questionsViewPager.setNextQuestionPage(RegistrationForm_Terms.newInstance(), 1);
							}
							Toast.makeText(getActivity(), R.string.data_added_successfully,
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				});
				
			}
		}
	}
	/**
	 * Uses the focused view's window token to hide the keyboard. When nothing has focus, a new
	 * View is created so that view is never null when its token is asked for.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();

		if (view == null) {
			view = new View(activity);
		}

		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
}
