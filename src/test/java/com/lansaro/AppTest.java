package com.lansaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lansaro.Activities.MainScreen;
import com.lansaro.Activities.RegistrationForm_Gift;
import com.lansaro.Activities.SplashViewPager;
import com.lansaro.Activities.WorkShopDetail;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * Runs the app under Robolectric against the Parse stand-in (bash stubs/parse-server/server.sh start).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String PASSWORD = "secret123";

    /** Signs a new user up and in; the e-mail is the username, as SignUpScreen stores it. */
    protected static ParseUser signUp() throws ParseException {
        return signUp(true);
    }

    /** Signs a new user up and in, with the username alone when withEmail is false. */
    protected static ParseUser signUp(boolean withEmail) throws ParseException {
        ParseUser.logOut();
        ParseUser user = new ParseUser();
        String email = "user" + System.nanoTime() + "@example.org";
        user.setUsername(email);
        if (withEmail) {
            user.setEmail(email);
        }
        user.setPassword(PASSWORD);
        user.signUp();
        return user;
    }

    /** Runs what is due on the main looper, where Parse hands its results. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, where Parse hands its results, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 60000;
        try {
            while (System.currentTimeMillis() < deadline) {
                idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    protected static Intent waitForNextActivity(final Activity activity) {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Waits for the activity started next from this one, checks it is the expected one and builds it. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = waitForNextActivity(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static String waitForToast() {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until the latest toast says this text. */
    protected static void waitForToastText(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Waits for an app dialog (not a progress spinner) and presses its button. */
    protected static void answerDialog(final int button) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof AlertDialog && dialog.isShowing();
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        idle();
    }

    /** Waits for an app dialog and returns its message. */
    protected static String dialogMessage() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Types the password into the app's password dialog and presses OK. */
    protected static void enterPassword(String password) {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() && editText(d.getWindow().getDecorView()) != null;
        });
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(password);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
    }

    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /** Types the value into the activity's EditText with this id. */
    protected static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /** The text of the activity's TextView with this id. */
    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the view's TextView with this id. */
    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Signs out and opens the launcher on its last intro page, the one with sign in and sign up. */
    protected static SplashViewPager openSignInPage() {
        ParseUser.logOut();
        SplashViewPager splash = Robolectric.buildActivity(SplashViewPager.class).setup().get();
        ((ViewPager) splash.findViewById(R.id.pager)).setCurrentItem(4);
        waitFor(() -> splash.findViewById(R.id.btnSignIn) != null);
        return splash;
    }

    /** Opens a new MainScreen on this drawer item and waits until its page is ready. */
    protected static MainScreen openDrawerItem(int item, Predicate<MainScreen> ready) {
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        waitFor(() -> ready.test(main));
        return main;
    }

    /** Opens a new MainScreen on a drawer page that loads behind a progress dialog, once the dialog is gone. */
    protected static MainScreen openDrawerItem(int item) {
        return openDrawerItem(item, main -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
    }

    /** The screen's list (my_recycler_view), measured and laid out tall enough to bind every row. */
    protected static RecyclerView list(Activity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.my_recycler_view);
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return list;
    }

    /** The view of the screen's list row at this position. */
    protected static View row(Activity screen, int position) {
        return list(screen).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the TextView with this id in every row of the screen's list. */
    protected static List<String> rowTexts(Activity screen, int id) {
        RecyclerView list = list(screen);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(list.findViewHolderForAdapterPosition(i).itemView, id));
        }
        return texts;
    }

    /** The SeminarsEvents row (workshop or seminar) with this name. */
    protected static ParseObject event(String name) throws ParseException {
        return ParseQuery.getQuery("SeminarsEvents").whereEqualTo("name", name).getFirst();
    }

    /** Opens WorkShopDetail on the event, as a workshop or as a seminar. */
    protected static WorkShopDetail openDetail(ParseObject event, boolean workshop) {
        WorkShopDetail.parseObject = event;
        WorkShopDetail.isWorkshop = workshop;
        return Robolectric.buildActivity(WorkShopDetail.class).setup().get();
    }

    /** Opens the workshop's detail page and taps register; returns the gift question's intent. */
    protected static Intent register(ParseObject workshop) {
        WorkShopDetail detail = openDetail(workshop, true);
        click(detail, R.id.txtRegister);
        return waitForNextActivity(detail);
    }

    /** Registers for the workshop and answers its gift question (btnYes or btnNo); returns that screen. */
    protected static RegistrationForm_Gift answerGiftQuestion(ParseObject workshop, int answer) {
        RegistrationForm_Gift gift = Robolectric.buildActivity(RegistrationForm_Gift.class, register(workshop)).setup().get();
        click(gift, answer);
        click(gift, R.id.btnContinue);
        return gift;
    }

    /** The current user's PurchasedItems rows whose field ("event" or "content") points at the item. */
    protected static List<ParseObject> purchases(String field, ParseObject item) throws ParseException {
        return ParseQuery.getQuery("PurchasedItems").whereEqualTo("user", ParseUser.getCurrentUser())
                .whereEqualTo(field, item).find();
    }
}
