package com.lansaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.lansaro.Activities.MainScreen;
import com.lansaro.Activities.SplashViewPager;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

    private static SplashViewPager openSignIn() {
        ParseUser.logOut();
        SplashViewPager splash = Robolectric.buildActivity(SplashViewPager.class).setup().get();
        ((ViewPager) splash.findViewById(R.id.pager)).setCurrentItem(4);
        waitFor(() -> splash.findViewById(R.id.btnSignIn) != null);
        return splash;
    }

    private static void signIn(SplashViewPager splash, String email, String password) {
        ((EditText) splash.findViewById(R.id.edtEmail)).setText(email);
        ((EditText) splash.findViewById(R.id.edtPassword)).setText(password);
        ShadowToast.reset();
        click(splash, R.id.btnSignIn);
    }

    @Test
    public void signInOpensMainScreen() throws Exception {
        ParseUser user = signUp();
        SplashViewPager splash = openSignIn();
        signIn(splash, user.getUsername(), PASSWORD);

        assertEquals(MainScreen.class.getName(), waitForNextActivity(splash).getComponent().getClassName());
        assertEquals(user.getObjectId(), ParseUser.getCurrentUser().getObjectId());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        ParseUser user = signUp();
        SplashViewPager splash = openSignIn();

        signIn(splash, user.getUsername(), "");
        assertEquals(splash.getString(R.string.dear_user_please_fill_up_all_the_fields), ShadowToast.getTextOfLatestToast());

        signIn(splash, user.getUsername(), "wrong-" + PASSWORD);
        assertEquals("Invalid username/password.", waitForToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(ParseUser.getCurrentUser());
    }
}
