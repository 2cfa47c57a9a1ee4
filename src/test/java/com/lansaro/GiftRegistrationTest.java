/*
 * Tests for buying a workshop as a gift: answering yes to the gift question, entering the
 * receiver's name and e-mail, accepting the gift agreement, and confirming on the payment screen.
 * toPayment walks through these screens with next, which returns each activity started by the one
 * before it. The results are checked against the server's purchase rows. A free workshop is stored
 * as a paid, approved gift, while a paid workshop bought by card fails and stores nothing.
 */
package com.lansaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.lansaro.Activities.GiftAgreeActivityScreen;
import com.lansaro.Activities.RegistrationYesPayment;
import com.lansaro.Activities.Registration_yes_Screen;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class GiftRegistrationTest extends AppTest {

    @Test
    public void freeWorkshopIsRegisteredAsAGift() throws Exception {
        signUp();
        ParseObject intro = event("Introductory Workshop");
        RegistrationYesPayment payment = toPayment(intro, "Leila Ahmadi", "leila@example.org");
        // The cash option is hidden for this free workshop, so the card path is the only one
        // taken.
        assertEquals(View.GONE, payment.findViewById(R.id.btnCash).getVisibility());
        click(payment, R.id.btnCreditCard);
        click(payment, R.id.btnContinue);
        // The password is entered again before the confirmation dialog appears.
        enterPassword(PASSWORD);
        // A free item is confirmed with "get" wording; the paid test below expects "purchase"
        // wording.
        assertEquals(payment.getString(R.string.do_you_want_to_get_this_item), dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(payment::isFinishing);
        assertEquals(payment.getString(R.string.purchase_was_successfull_enjoy), ShadowToast.getTextOfLatestToast());

        List<ParseObject> rows = purchases("event", intro);
        assertEquals(1, rows.size());
        ParseObject row = rows.get(0);
        assertTrue(row.getBoolean("isGift"));
        assertEquals("Leila Ahmadi", row.getString("giftReceiverFullName"));
        assertEquals("leila@example.org", row.getString("giftReceiverEmail"));
        assertTrue(row.getBoolean("isPaymentDone"));
        assertTrue(row.getBoolean("isApproved"));
    }

    @Test
    public void giftOfAPaidWorkshopByCardEndsUnpaidAndBackClosesThePayment() throws Exception {
        ParseUser user = signUp();
        // Setting hasValidCard lets the card path reach the confirmation dialog, and the test then
        // expects the payment itself to fail.
        user.put("hasValidCard", true);
        user.save();
        ParseObject awow = event("Advanced WOW Workshop");
        RegistrationYesPayment payment = toPayment(awow, "Reza Karimi", "reza@example.org");
        click(payment, R.id.btnCreditCard);
        click(payment, R.id.btnContinue);
        enterPassword(PASSWORD);
        assertEquals(payment.getString(R.string.do_you_want_to_purchase_this_item), dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToastText(payment.getString(R.string.purchase_was_not_successfull_please_try_again));
        // After the failure the payment screen stays open, and its back button is what closes it.
        assertFalse(payment.isFinishing());
        assertTrue(purchases("event", awow).isEmpty());

        click(payment, R.id.imgBackBtn);
        assertTrue(payment.isFinishing());
    }

    /** Gift question "Yes", the receiver's name and e-mail (refused while empty), the gift agreement. */
    private static RegistrationYesPayment toPayment(ParseObject workshop, String name, String email) {
        Registration_yes_Screen receiver = next(answerGiftQuestion(workshop, R.id.btnYes), Registration_yes_Screen.class);
        type(receiver, R.id.edtFullName, name);
        // Pressing Continue with only the name filled must be refused with a toast and leave the
        // screen open.
        click(receiver, R.id.btnContinue);
        assertEquals(receiver.getString(R.string.dear_user_please_fill_up_all_the_fields), ShadowToast.getTextOfLatestToast());
        assertFalse(receiver.isFinishing());
        type(receiver, R.id.edtEmail, email);
        click(receiver, R.id.btnContinue);
        GiftAgreeActivityScreen agreement = next(receiver, GiftAgreeActivityScreen.class);
        click(agreement, R.id.btnAgree);
        return next(agreement, RegistrationYesPayment.class);
    }

    @Test
    public void thePaymentScreenRestoredWithoutItsWorkshopCloses() {
        // The static workshop is cleared to mimic the screen being recreated without it, and the
        // activity must finish at once.
        RegistrationYesPayment.parseObject = null;
        assertTrue(Robolectric.buildActivity(RegistrationYesPayment.class).setup().get().isFinishing());
    }
}
