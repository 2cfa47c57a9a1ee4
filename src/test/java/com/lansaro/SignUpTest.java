/*
 * Drives SignUpScreen, reached from the splash pager's sign-up button, and checks what the Parse
 * backend stores. submit fills all four fields, resets toasts and taps sign up, so each check sees
 * only the toast of that submission. Emails carry System.nanoTime so that each run registers an
 * address that was not taken before.
 */
package com.lansaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.lansaro.Activities.MainScreen;
import com.lansaro.Activities.SignUpScreen;
import com.lansaro.Activities.SplashViewPager;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignUpTest extends AppTest {

    private static SignUpScreen openSignUp() {
        SplashViewPager splash = openSignInPage();
        click(splash, R.id.btnSignUp);
        return next(splash, SignUpScreen.class);
    }

    private static void submit(SignUpScreen screen, String first, String last, String email, String password) {
        type(screen, R.id.edtFname, first);
        type(screen, R.id.edtLName, last);
        type(screen, R.id.edtEmail, email);
        type(screen, R.id.edtPassword, password);
        ShadowToast.reset();
        click(screen, R.id.btnSignUp);
    }

    @Test
    public void signUpCreatesTheUserAndOpensMainScreen() throws Exception {
        SignUpScreen screen = openSignUp();
        String email = "signup" + System.nanoTime() + "@example.org";
        submit(screen, "Sara", "Karimi", email, PASSWORD);

        assertEquals(MainScreen.class.getName(), waitForNextActivity(screen).getComponent().getClassName());
        assertEquals("Successfully signed up.", ShadowToast.getTextOfLatestToast());
        // The user is read back from the server by id, so the checks cover the stored record. The
        // email serves as both username and email, and the names are stored as well.
        ParseUser stored = ParseUser.getQuery().get(ParseUser.getCurrentUser().getObjectId());
        assertEquals(email, stored.getUsername());
        assertEquals(email, stored.getEmail());
        assertEquals("Sara", stored.getString("firstName"));
        assertEquals("Karimi", stored.getString("lastName"));
    }

    @Test
    public void emptyFieldsAndATakenEmailAreRefused() throws Exception {
        String taken = signUp().getUsername();
        SignUpScreen screen = openSignUp();

        // An empty last name is refused on the device, so the toast is read without waiting.
        submit(screen, "Sara", "", "new" + System.nanoTime() + "@example.org", PASSWORD);
        assertEquals("Kindly fill full information!", ShadowToast.getTextOfLatestToast());

        // A taken email and a malformed email both reach the server, so their messages are
        // awaited.
        submit(screen, "Sara", "Karimi", taken, PASSWORD);
        assertEquals("Account already exists for this username.", waitForToast());
        submit(screen, "Sara", "Karimi", "not-an-email", PASSWORD);
        assertEquals("Email address format is invalid.", waitForToast());
        // None of the refused attempts starts an activity or leaves a user signed in.
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(ParseUser.getCurrentUser());
    }
}
