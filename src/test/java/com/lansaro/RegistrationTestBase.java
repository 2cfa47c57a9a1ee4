package com.lansaro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lansaro.Activities.WorkShopDetail;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Steps shared by the workshop and gift registration tests. */
abstract class RegistrationTestBase extends AppTest {

    static ParseObject event(String name) throws ParseException {
        return ParseQuery.getQuery("SeminarsEvents").whereEqualTo("name", name).getFirst();
    }

    /** Opens the workshop's detail page and taps register; returns the gift question's intent. */
    static Intent register(ParseObject workshop) {
        WorkShopDetail.parseObject = workshop;
        WorkShopDetail.isWorkshop = true;
        WorkShopDetail detail = Robolectric.buildActivity(WorkShopDetail.class).setup().get();
        click(detail, R.id.txtRegister);
        return waitForNextActivity(detail);
    }

    static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = waitForNextActivity(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Types the password into the app's password dialog and verifies it. */
    static void enterPassword(String password) {
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() && editText(d.getWindow().getDecorView()) != null;
        });
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(password);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits for an app dialog and returns its message. */
    static String dialogMessage() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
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

    static List<ParseObject> purchases(ParseUser user, ParseObject event) throws ParseException {
        return ParseQuery.getQuery("PurchasedItems").whereEqualTo("user", user).whereEqualTo("event", event).find();
    }
}
