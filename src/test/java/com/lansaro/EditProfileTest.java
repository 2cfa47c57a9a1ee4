/*
 * Robolectric tests that drive the profile editor through its widgets and then check what reached
 * the user record on the server. The helpers work as a chain: pick and setDate run single widgets,
 * fillForm uses them to fill every field the save checks, and stored re-reads the user from the
 * server so assertions see saved state rather than the cached object. Each test signs up before
 * building the activity, because the activity fills its form from the current user when it is set
 * up. Saving and uploading run in the background, so the tests poll with waitFor or wait for the
 * toast before reading the server.
 */
package com.lansaro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lansaro.Activities.EditProfile;
import com.lansaro.helper.Utils;
import com.parse.ParseFile;
import com.parse.ParseUser;

import eu.janmuller.android.simplecropimage.CropImageRectangleSample;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

public class EditProfileTest extends AppTest {

    /**
     * Opens the picker by clicking its view, then selects the row at index in the newest dialog's
     * list. The row's text is read before the click so the caller can compare it with what the
     * field shows afterwards. A null view is passed, and the index is used as both position and
     * id.
     */
    private static String pick(EditProfile edit, int picker, int index) {
        click(edit, picker);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String name = items.getAdapter().getItem(index).toString();
        items.performItemClick(null, index, index);
        return name;
    }

    /**
     * The field is clicked first because onDateSet gets a null picker. The activity can only tell
     * which field to fill from that earlier click. Months are zero-based as in Calendar, so month
     * 2 is March.
     */
    private static void setDate(EditProfile edit, int picker, int year, int month, int day) {
        click(edit, picker);
        edit.onDateSet(null, year, month, day);
    }

    /**
     * Fills every field the save checks, presses the marital-status and gender buttons, sets both
     * dates and picks from both lists. Course row 1 must read "AWOW". The country is whatever row
     * 3 holds, and it is returned so callers can compare it with the stored value.
     */
    private static String fillForm(EditProfile edit) {
        type(edit, R.id.edtNickName, "Mimi");
        type(edit, R.id.edtFname, "Mina");
        type(edit, R.id.edtLname, "Rahimi");
        type(edit, R.id.edtCity, "Toronto");
        type(edit, R.id.edtAddress, "1 Queen St");
        type(edit, R.id.edtPostal, "M5H 2N2");
        type(edit, R.id.edtTelephone, "4165550100");
        type(edit, R.id.edtCellPhone, "4165550101");
        type(edit, R.id.edtEmergencyContact, "4165550102");
        type(edit, R.id.edtEmergencyContactName, "Sara");
        click(edit, R.id.btnMarried);
        click(edit, R.id.btnFemale);
        setDate(edit, R.id.txtDob, 1990, 2, 5);
        setDate(edit, R.id.txtLastCourseDate, 2019, 11, 31);
        assertEquals("AWOW", pick(edit, R.id.txtLastCourseCompleted, 1));
        assertEquals("AWOW", text(edit, R.id.txtLastCourseCompleted));
        String country = pick(edit, R.id.txtCountry, 3);
        assertEquals(country, text(edit, R.id.txtCountry));
        return country;
    }

    /**
     * Compares only year, zero-based month and day in the default time zone, so the time of day
     * stored with the date does not affect the result.
     */
    private static void assertDay(int year, int month, int day, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        assertEquals(year, cal.get(Calendar.YEAR));
        assertEquals(month, cal.get(Calendar.MONTH));
        assertEquals(day, cal.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Fetches by the current user's id with a query instead of reading the local ParseUser, so a
     * value passes only if it was saved remotely.
     */
    private static ParseUser stored() throws Exception {
        return ParseUser.getQuery().get(ParseUser.getCurrentUser().getObjectId());
    }

    @Test
    public void editProfileLoadsAndSavesTheUserFields() throws Exception {
        // These values are saved before the activity is built, so seeing them in the form proves
        // the form is loaded from the user record.
        ParseUser me = signUp();
        me.put("lastName", "Old");
        me.put("telephone", "111");
        me.save();
        EditProfile edit = Robolectric.buildActivity(EditProfile.class).setup().get();
        assertEquals("Old", text(edit, R.id.edtLname));
        assertEquals("111", text(edit, R.id.edtTelephone));
        assertEquals(me.getEmail(), text(edit, R.id.edtEmail));

        String country = fillForm(edit);
        click(edit, R.id.txtSave);
        assertEquals(edit.getString(R.string.saved), waitForToast());

        // The save is asynchronous. Polling the server flag until it is true makes sure the write
        // finished before the fields are read.
        waitFor(() -> stored().getBoolean("profileCompleted"));
        ParseUser server = stored();
        assertEquals("Mina", server.getString("firstName"));
        assertEquals("Rahimi", server.getString("lastName"));
        assertEquals("Mimi", server.getString("nickname"));
        assertEquals("Toronto", server.getString("city"));
        assertEquals(country, server.getString("country"));
        // The buttons pressed in fillForm are stored as these exact strings: "Married" with a
        // capital letter and "female" in lowercase.
        assertEquals("Married", server.getString("maritalStatus"));
        assertEquals("female", server.getString("gender"));
        assertEquals("AWOW", server.getString("lastCourse"));
        assertEquals("Sara", server.getString("emergencyName"));
        assertEquals("4165550101", server.getString("cellPhone"));
        // The months here are the same zero-based values that fillForm passed to setDate.
        assertDay(1990, 2, 5, server.getDate("dateOfBirth"));
        assertDay(2019, 11, 31, server.getDate("lastCourseDate"));
    }

    @Test
    public void failedSaveIsNotReportedAsSaved() throws Exception {
        // The first sign-up only reserves an e-mail address. The second becomes the current user,
        // so typing the first address into the form makes the save collide.
        String taken = signUp().getEmail();
        signUp();
        EditProfile edit = Robolectric.buildActivity(EditProfile.class).setup().get();
        fillForm(edit);
        type(edit, R.id.edtEmail, taken);
        click(edit, R.id.txtSave);
        assertEquals("Account already exists for this email address.", waitForToast());
        // After the failure the latest dialog must be closed, and neither the local user nor the
        // server may show a completed profile.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ParseUser.getCurrentUser().getBoolean("profileCompleted"));
        assertFalse(stored().has("firstName"));
    }

    @Test
    public void aUserWithoutEmailGetsAnEmptyEmailField() throws Exception {
        // The user is created through signUp(false), and the e-mail field must then show empty
        // text.
        signUp(false);
        EditProfile edit = Robolectric.buildActivity(EditProfile.class).setup().get();
        assertEquals("", text(edit, R.id.edtEmail));
    }

    @Test
    public void missingFieldIsRefused() throws Exception {
        signUp();
        EditProfile edit = Robolectric.buildActivity(EditProfile.class).setup().get();
        fillForm(edit);
        // Every other field is filled, so this one empty field is the only reason the save is
        // refused.
        type(edit, R.id.edtCity, "");
        click(edit, R.id.txtSave);
        assertEquals(edit.getString(R.string.dear_user_please_fill_up_all_the_fields), waitForToast());
        ParseUser server = stored();
        // The refusal happens before anything is sent: the server record has neither the form
        // fields nor the completion flag.
        assertFalse(server.has("firstName"));
        assertFalse(server.has("profileCompleted"));
    }

    @Test
    public void datePickersWriteTheirOwnDateText() throws Exception {
        signUp();
        EditProfile edit = Robolectric.buildActivity(EditProfile.class).setup().get();
        // Dates render as the year, the full month name and a two-digit day, so month 2 with day 5
        // appears as "March 05" after the year.
        setDate(edit, R.id.txtDob, 2020, 2, 5);
        assertEquals("2020 March 05", text(edit, R.id.txtDob));
        setDate(edit, R.id.txtLastCourseDate, 2019, 11, 31);
        assertEquals("2019 December 31", text(edit, R.id.txtLastCourseDate));
        // Setting the second date field must leave the first one unchanged.
        assertEquals("2020 March 05", text(edit, R.id.txtDob));
    }

    @Test
    @Config(instrumentedPackages = "com.karumi.dexter")
    public void galleryPhotoIsCroppedAndUploadedOnTheUser() throws Exception {
        signUp();
        // The storage and camera permissions are granted beforehand so that the permission check
        // behind the photo chooser passes without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // External storage is reported as mounted because the camera path needs a file for its
        // output Uri, which is asserted non-null below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        EditProfile edit = Robolectric.buildActivity(EditProfile.class).setup().get();
        ShadowActivity shadow = shadowOf(edit);

        click(edit, R.id.imgProfile);
        // Item 0 of the chooser starts the camera and item 1 the gallery, as the intents checked
        // below show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertNotNull(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        click(edit, R.id.imgProfile);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // A real 40x20 PNG is written to the cache so that the Uri returned from the gallery
        // points to an image the crop screen can decode.
        File picked = new File(edit.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning the gallery result must start the crop activity next, and no upload happens
        // yet.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        assertEquals(CropImageRectangleSample.class.getName(), cropIntent.getComponent().getClassName());
        CropImageRectangleSample crop = Robolectric.buildActivity(CropImageRectangleSample.class, cropIntent).setup().get();
        // The crop screen's content root holds the layout, and its second child is clicked as the
        // save control. The crop activity's OK result is then delivered back to the editor.
        ViewGroup layout = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        layout.getChildAt(1).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadow.receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        waitFor(() -> stored().getParseFile("image") != null);
        ParseFile image = stored().getParseFile("image");
        // The "image-path" extra names the file the crop wrote. The served bytes must equal that
        // file, which shows the cropped image was uploaded and not the picked one.
        byte[] cropped = Files.readAllBytes(new File(cropIntent.getStringExtra("image-path")).toPath());
        try (InputStream in = new URL(image.getUrl()).openStream()) {
            ByteArrayOutputStream served = new ByteArrayOutputStream();
            Utils.copyStream(in, served);
            assertArrayEquals(cropped, served.toByteArray());
        }
        // Checking for a non-empty file keeps the comparison above from passing on two empty
        // arrays.
        assertTrue(cropped.length > 0);
    }
}
