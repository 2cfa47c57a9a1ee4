/*
 * Checks the settings entries on MainScreen and the language switch. started taps an entry and
 * returns the class name of the activity that the tap starts. The long test walks through the
 * profile, contact, rate, terms and language entries, and logs out last because logging out clears
 * the current user. apply opens LanguageActivity, taps a button, applies and confirms, then
 * requires the screen to finish with result code 113. The language test reads the stored english
 * preference and a string resource to see that the choice took effect.
 */
package com.lansaro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.lansaro.Activities.EditProfile;
import com.lansaro.Activities.LanguageActivity;
import com.lansaro.Activities.MainScreen;
import com.lansaro.Activities.PaymentAddNewCard;
import com.lansaro.Activities.Profile;
import com.lansaro.Activities.SplashViewPager;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTest {

    private static String started(MainScreen main, int id) {
        click(main, id);
        return waitForNextActivity(main).getComponent().getClassName();
    }

    @Test
    public void settingsOpenProfileLanguageContactRateTermsAndLogOut() throws Exception {
        ParseUser me = signUp();
        me.put("firstName", "Mina");
        me.save();
        // The predicate waits until the settings view is in place, recognised by its logout entry.
        MainScreen main = openDrawerItem(R.id.nav_settings, screen -> screen.findViewById(R.id.txtLogout) != null);

        assertEquals(Profile.class.getName(), started(main, R.id.txtMyProfile));
        // Profile is built directly instead of from the captured intent, and it shows the first
        // name saved above.
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        assertEquals("Mina", text(profile, R.id.txtName));
        click(profile, R.id.btnPaymentInfo);
        assertEquals(PaymentAddNewCard.class.getName(), waitForNextActivity(profile).getComponent().getClassName());
        click(profile, R.id.btnProfile);
        assertEquals(EditProfile.class.getName(), waitForNextActivity(profile).getComponent().getClassName());
        // Leaving for the edit screen finishes the profile.
        assertTrue(profile.isFinishing());

        click(main, R.id.txtContactUs);
        // In the contact dialog, the positive answer places a call and the negative answer
        // composes an email.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        Intent call = waitForNextActivity(main);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel", call.getData().getScheme());
        click(main, R.id.txtContactUs);
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        Intent mail = waitForNextActivity(main);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"info@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        click(main, R.id.txtRate);
        Intent rate = waitForNextActivity(main);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://127.0.0.1/android-app", rate.getDataString());
        click(main, R.id.txtTermsCondition);
        // Terms also open as a view intent.
        assertEquals(Intent.ACTION_VIEW, waitForNextActivity(main).getAction());

        assertEquals(LanguageActivity.class.getName(), started(main, R.id.txtLanguage));
        // Opening the language screen finishes the main screen.
        assertTrue(main.isFinishing());

        click(main, R.id.txtLogout);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(SplashViewPager.class.getName(), waitForNextActivity(main).getComponent().getClassName());
        // Logging out returns to the splash pager and leaves no current user.
        assertNull(ParseUser.getCurrentUser());
    }

    private static LanguageActivity apply(int button) {
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        click(language, button);
        click(language, R.id.btnApply);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued work so that the finish and the result code are set before they are
        // checked.
        idle();
        assertTrue(language.isFinishing());
        // 113 is the result code that the language screen returns after applying.
        assertEquals(113, shadowOf(language).getResultCode());
        return language;
    }

    @Test
    public void languageSwitchWritesTheChoiceAndLaterStringsFollowIt() {
        apply(R.id.btnFarsi);
        // The default of true makes this check fail if the key was never written.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("english", true));
        // The app's strings now resolve to the Farsi resources.
        assertEquals("تنظیمات", RuntimeEnvironment.getApplication().getString(R.string.settings));
        apply(R.id.txtLanguage); // Apply without tapping a language keeps the stored Farsi
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("english", true));

        apply(R.id.btnEnglish);
        // The default is false here, for the same reason as above.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("english", false));
        assertEquals("Settings", RuntimeEnvironment.getApplication().getString(R.string.settings));
    }
}
