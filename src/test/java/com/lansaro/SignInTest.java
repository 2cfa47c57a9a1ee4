/*
 * Signs in through the splash pager's form against Parse and checks both outcomes. signIn fills
 * the email and password, resets toasts and taps the button, so each check sees only the toast of
 * that attempt. A good sign-in starts MainScreen as the user just created. Empty input or a wrong
 * password starts no activity and leaves no current user.
 */
package com.lansaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.lansaro.Activities.MainScreen;
import com.lansaro.Activities.SplashViewPager;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    private static void signIn(SplashViewPager splash, String email, String password) {
        type(splash, R.id.edtEmail, email);
        type(splash, R.id.edtPassword, password);
        ShadowToast.reset();
        click(splash, R.id.btnSignIn);
    }

    @Test
    public void signInOpensMainScreen() throws Exception {
        ParseUser user = signUp();
        SplashViewPager splash = openSignInPage();
        signIn(splash, user.getUsername(), PASSWORD);

        assertEquals(MainScreen.class.getName(), waitForNextActivity(splash).getComponent().getClassName());
        // The current user is the same record that signUp created, matched by object id.
        assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        ParseUser user = signUp();
        SplashViewPager splash = openSignInPage();

        signIn(splash, user.getUsername(), "");
        // An empty password is caught on the device, so the toast is already there and is read
        // without waiting.
        assertEquals(splash.getString(R.string.dear_user_please_fill_up_all_the_fields), ShadowToast.getTextOfLatestToast());

        signIn(splash, user.getUsername(), "wrong-" + PASSWORD);
        // A wrong password reaches the server and its error message is shown, so the toast is
        // awaited.
        assertEquals("Invalid username/password.", waitForToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(ParseUser.getCurrentUser());
    }
}
