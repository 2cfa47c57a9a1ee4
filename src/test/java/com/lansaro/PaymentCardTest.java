/*
 * Checks the two card screens. PaymentAddNewCard shows a saved card or offers to add one, and
 * PaymentCreditCardInfo validates an entered card before asking Stripe for a token. enterCard
 * starts a fresh PaymentCreditCardInfo, fills every field and submits. It resets toasts just
 * before submitting, so each check reads only the toast of that submission. Because the token
 * request cannot succeed in these tests, the add flow is expected to end with an error toast, the
 * latest dialog closed and no card flag stored on the user.
 */
package com.lansaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lansaro.Activities.PaymentAddNewCard;
import com.lansaro.Activities.PaymentCreditCardInfo;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentCardTest extends AppTest {

    private static PaymentCreditCardInfo enterCard(String number, String month, String year) {
        PaymentCreditCardInfo info = Robolectric.buildActivity(PaymentCreditCardInfo.class).setup().get();
        type(info, R.id.edtCardName, "Mina Rahimi");
        type(info, R.id.edtCardNumber, number);
        type(info, R.id.edtMM, month);
        type(info, R.id.edtYY, year);
        type(info, R.id.edtCVV, "123");
        ShadowToast.reset();
        click(info, R.id.btnAddCard);
        return info;
    }

    /** Stripe's service is out of reach: the token request fails, quickly or after its connect timeout. */
    private static String waitForStripeToast() {
        // A single waitFor may give up before the connect timeout. Its AssertionError is therefore
        // swallowed and the wait repeated until a toast appears or two minutes pass. After that
        // the latest toast text is returned, which may be null.
        long deadline = System.currentTimeMillis() + 120000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < deadline) {
            try {
                waitFor(() -> ShadowToast.getLatestToast() != null);
            } catch (AssertionError stillWaiting) {
            }
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addNewCardAsksStripeAndEndsUnpaid() throws Exception {
        ParseUser me = signUp();
        PaymentAddNewCard screen = Robolectric.buildActivity(PaymentAddNewCard.class).setup().get();
        // The block for a saved card hides once the screen has checked the new user, who has no
        // card.
        waitFor(() -> screen.findViewById(R.id.ll_hasValidCard).getVisibility() == View.GONE);
        click(screen, R.id.btnAddCard);
        assertEquals(PaymentCreditCardInfo.class.getName(), waitForNextActivity(screen).getComponent().getClassName());
        // The add-card screen finishes itself as it hands over to the card form.
        assertTrue(screen.isFinishing());

        PaymentCreditCardInfo info = enterCard("4242424242424242", "12", "2035");
        assertEquals(info.getString(R.string.please_try_again), waitForStripeToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(info.isFinishing());
        // Fetching reloads the user from the server, so the check sees stored state and not the
        // local copy.
        me.fetch();
        assertFalse(me.has("hasValidCard"));
    }

    @Test
    public void savedCardIsShownOnlyWhileValid() throws Exception {
        ParseUser me = signUp();
        me.put("hasValidCard", true);
        me.put("cardNumber", "4242");
        me.put("cardType", "Visa");
        me.put("cardDate", "12/35");
        me.save();
        PaymentAddNewCard screen = Robolectric.buildActivity(PaymentAddNewCard.class).setup().get();
        // The card fields fill in only after a wait, so the test waits for the number before
        // checking the rest.
        waitFor(() -> "4242".equals(text(screen, R.id.txtCardNumber)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_hasValidCard).getVisibility());
        assertEquals("4242", text(screen, R.id.txtCardNumber));
        assertEquals("Visa", text(screen, R.id.txtCardName));
        assertEquals("12/35", text(screen, R.id.txtCardDate));

        // Turning the flag off hides the block, even though the card details are still stored.
        me.put("hasValidCard", false);
        me.save();
        PaymentAddNewCard again = Robolectric.buildActivity(PaymentAddNewCard.class).setup().get();
        waitFor(() -> again.findViewById(R.id.ll_hasValidCard).getVisibility() == View.GONE);
    }

    @Test
    public void badCardNumberOrExpiredDateIsRefused() throws Exception {
        signUp();
        // An eight-digit number counts as an incomplete form, not as an invalid card.
        PaymentCreditCardInfo info = enterCard("42424242", "12", "2035");
        assertEquals(info.getString(R.string.dear_user_please_fill_up_all_the_fields), ShadowToast.getTextOfLatestToast());
        // Sixteen digits whose last digit is off by one fail the card check.
        info = enterCard("4242424242424241", "12", "2035");
        assertEquals(info.getString(R.string.card_is_not_valid), ShadowToast.getTextOfLatestToast());
        // An expiry month and year that have already passed are refused with the same message.
        info = enterCard("4242424242424242", "1", "2020");
        assertEquals(info.getString(R.string.card_is_not_valid), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
