/*
 * Checks the launcher entry. The package's launch intent targets SplashViewPager, which shows five
 * intro pages with a circle indicator when nobody is signed in and moves on to MainScreen once a
 * user is signed in. The same launch intent is used for both starts, so only the sign-in state
 * differs between them.
 */
package com.lansaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.lansaro.Activities.MainScreen;
import com.lansaro.Activities.SplashViewPager;
import com.lansaro.com.viewpagerindicator.CirclePageIndicator;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void launcherShowsTheIntroPagesAndASignedInUserGoesOn() throws Exception {
        // Signs out first so that the intro pages show.
        ParseUser.logOut();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lansaro");
        assertEquals(SplashViewPager.class.getName(), launch.getComponent().getClassName());
        SplashViewPager splash = Robolectric.buildActivity(SplashViewPager.class, launch).setup().get();
        ViewPager pager = (ViewPager) splash.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertTrue(splash.findViewById(R.id.indicator) instanceof CirclePageIndicator);
        // Index 4 is the last of the five pages, and the sign-in button is awaited there.
        pager.setCurrentItem(4);
        waitFor(() -> splash.findViewById(R.id.btnSignIn) != null);

        signUp();
        SplashViewPager again = Robolectric.buildActivity(SplashViewPager.class, launch).setup().get();
        assertEquals(MainScreen.class.getName(), waitForNextActivity(again).getComponent().getClassName());
        // The splash screen finishes as it hands over to the main screen.
        assertTrue(again.isFinishing());
    }
}
