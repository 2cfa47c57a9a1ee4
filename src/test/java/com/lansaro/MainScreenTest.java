/*
 * Tests for the main screen: the header's user e-mail and photo, the home buttons and drawer items
 * that each show a fragment and title, and the appointment flow gated by the profileCompleted and
 * appointmentPolicyAccepted flags. They also cover the terms link, the logout confirmation, and
 * registering this device's push installation for the user. select fires a drawer item as a tap
 * would, then idles so that fragment changes and started activities are visible to the assertions.
 */
package com.lansaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.lansaro.Activities.EditProfile;
import com.lansaro.Activities.MainScreen;
import com.lansaro.Activities.SplashViewPager;
import com.lansaro.Activities.TermConditionAppointment;
import com.lansaro.fragments.AppConfig;
import com.lansaro.fragments.EventFrament;
import com.lansaro.fragments.LibraryFrament;
import com.lansaro.fragments.MainScreenFrament;
import com.lansaro.fragments.MediaFragment;
import com.lansaro.fragments.SettingsFragment;
import com.lansaro.fragments.Testimonials;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class MainScreenTest extends AppTest {

    private static MainScreen open() {
        return Robolectric.buildActivity(MainScreen.class).setup().get();
    }

    private static void select(MainScreen screen, int item) {
        NavigationView nav = (NavigationView) screen.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's handler as a tap would, with no extra flags.
        nav.getMenu().performIdentifierAction(item, 0);
        idle();
    }

    private static void assertShows(MainScreen screen, Class<?> page, int title) {
        Fragment shown = screen.getSupportFragmentManager().findFragmentById(R.id.container);
        assertSame(page, shown.getClass());
        // The expected title is checked on the support action bar, which the screen updates for
        // each page.
        assertEquals(screen.getString(title), screen.getSupportActionBar().getTitle());
    }

    @Test
    public void headerShowsTheUserAndButtonsAndDrawerOpenEachPage() throws Exception {
        ParseUser user = signUp();
        // A 3x2 PNG is uploaded as the user's image, so a header bitmap of width 3 proves the
        // header loaded this photo and not a default one.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ParseFile photo = new ParseFile("photo.png", png.toByteArray());
        photo.save();
        user.put("image", photo);
        user.save();

        MainScreen screen = open();
        assertEquals(user.getEmail(), text(screen, R.id.txtEmail));
        ImageView icon = (ImageView) screen.findViewById(R.id.imgIcon);
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
        assertEquals(3, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        int[] buttons = {R.id.btnEvents, R.id.btnMedia, R.id.btnLibrary, R.id.btnTestimonials};
        int[] items = {R.id.nav_event, R.id.nav_media, R.id.nav_library, R.id.nav_testimonials, R.id.nav_settings};
        int[] titles = {R.string.events, R.string.media, R.string.saved_items, R.string.testimonials, R.string.settings};
        Class<?>[] pages = {EventFrament.class, MediaFragment.class, LibraryFrament.class, Testimonials.class,
                SettingsFragment.class};
        // The buttons sit on the home fragment, so after each click the home fragment is put back
        // with commitNow to bring the next button back. There are four buttons for five pages, so
        // settings is reached only through the drawer.
        for (int i = 0; i < buttons.length; i++) {
            click(screen, buttons[i]);
            assertShows(screen, pages[i], titles[i]);
            screen.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, MainScreenFrament.newInstance()).commitNow();
        }
        for (int i = 0; i < items.length; i++) {
            select(screen, items[i]);
            assertShows(screen, pages[i], titles[i]);
        }
    }

    @Test
    public void appointmentsAskForTheProfileThenThePolicyThenOpenTheBookingPage() throws Exception {
        ParseUser user = signUp();
        MainScreen screen = open();

        select(screen, R.id.nav_appointments);
        assertEquals(screen.getString(R.string.please_complete_your_profile_before_getting_appointment), dialogMessage());
        // With no profileCompleted flag, the profile dialog appears first, and answering yes
        // starts EditProfile.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(EditProfile.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        user.put("profileCompleted", true);
        user.save();
        select(screen, R.id.nav_appointments);
        Intent policy = shadowOf(screen).getNextStartedActivity();
        assertEquals(TermConditionAppointment.class.getName(), policy.getComponent().getClassName());
        TermConditionAppointment terms = Robolectric.buildActivity(TermConditionAppointment.class, policy).setup().get();
        click(terms, R.id.btnAgree);
        // Agreeing closes the policy screen and sets the flag on the server asynchronously, so the
        // test polls before trying again.
        assertTrue(terms.isFinishing());
        waitFor(() -> ParseUser.getQuery().get(user.getObjectId()).getBoolean("appointmentPolicyAccepted"));

        // With both flags set, the item opens the booking page in a browser instead of another
        // screen.
        select(screen, R.id.nav_appointments);
        Intent booking = waitForNextActivity(screen);
        assertEquals(Intent.ACTION_VIEW, booking.getAction());
        assertEquals("http://127.0.0.1/appointments", booking.getDataString());
    }

    @Test
    public void appointmentsTreatFalseFlagsAsMissing() throws Exception {
        ParseUser user = signUp();
        user.put("profileCompleted", false);
        user.put("appointmentPolicyAccepted", false);
        user.save();
        MainScreen screen = open();

        select(screen, R.id.nav_appointments);
        assertEquals(screen.getString(R.string.please_complete_your_profile_before_getting_appointment), dialogMessage());
        // Answering no only dismisses the dialog. After the profile is marked complete, the next
        // attempt goes to the policy screen and leaves no dialog showing.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        user.put("profileCompleted", true);
        user.save();
        select(screen, R.id.nav_appointments);
        assertEquals(TermConditionAppointment.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void drawerOpensTheTermsAndLogsOutOnlyAfterYes() throws Exception {
        signUp();
        MainScreen screen = open();

        select(screen, R.id.nav_terms_conditions);
        Intent terms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("http://terms.example/Term.pdf", terms.getDataString());

        select(screen, R.id.nav_logout);
        // Answering no must keep the current user signed in and the screen open.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());
        assertTrue(ParseUser.getCurrentUser() != null);

        select(screen, R.id.nav_logout);
        // Answering yes signs the user out, starts the splash activity and finishes the main
        // screen.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertNull(ParseUser.getCurrentUser());
        assertEquals(SplashViewPager.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void mainScreenRegistersThisDeviceForTheUser() throws Exception {
        ParseUser user = signUp();
        open();
        // The query asks for an installation row that points to this user, is subscribed to the
        // app channel, and has this device's installation id.
        String where = "{\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + user.getObjectId()
                + "\"},\"channels\":{\"$all\":[\"" + AppConfig.PARSE_CHANNEL + "\"]},\"installationId\":\""
                + ParseInstallation.getCurrentInstallation().getInstallationId() + "\"}";
        URL url = new URL(AppConfig.serverURL + "installations?where=" + URLEncoder.encode(where, "UTF-8"));
        // Registration happens in the background. The installations endpoint is queried with the
        // application id and master-key headers until exactly one matching row exists.
        waitFor(() -> {
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setRequestProperty("X-Parse-Application-Id", AppConfig.applicationID);
            c.setRequestProperty("X-Parse-Master-Key", "lansaro-local-master-key");
            try (Scanner s = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
                return new JSONObject(s.next()).getJSONArray("results").length() == 1;
            }
        });
    }
}
