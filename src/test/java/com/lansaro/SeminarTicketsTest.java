/*
 * Exercises booking on WorkShopDetail for a free and a paid seminar: the ticket stepper, the
 * password check, and the purchase record that gets stored. openSeminar opens the detail screen
 * for a named event, and register taps the register control and enters a password. register leaves
 * the confirm step to each test, so the failed-password cases can stop there. Booked rows are read
 * back through purchases under the event key for WorkShopDetail.parseObject.
 */
package com.lansaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import com.lansaro.Activities.PaymentAddNewCard;
import com.lansaro.Activities.WorkShopDetail;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SeminarTicketsTest extends AppTest {

    private static WorkShopDetail openSeminar(String name) throws Exception {
        return openDetail(event(name), false);
    }

    private static void register(WorkShopDetail detail, String password) {
        click(detail, R.id.txtRegister);
        enterPassword(password);
    }

    @Test
    public void freeSeminarIsBookedWithTheTicketCountAfterThePassword() throws Exception {
        signUp();
        WorkShopDetail detail = openSeminar("Free Open Evening");
        // The ticket stepper is shown even though this seminar is free.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_tickets).getVisibility());
        // Two taps from the starting count of one give three, with the plural label.
        click(detail, R.id.btnAdd);
        click(detail, R.id.btnAdd);
        assertEquals("3 Tickets", text(detail, R.id.txtTickets));

        register(detail, PASSWORD);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Purchase was successful, Enjoy!", waitForToast());
        List<ParseObject> tickets = purchases("event", WorkShopDetail.parseObject);
        assertEquals(1, tickets.size());
        // The chosen count is stored on the single purchase row, and the row is marked paid
        // although the seminar is free.
        assertEquals(3, tickets.get(0).getInt("ticketCount"));
        assertEquals("Seminar", tickets.get(0).getString("type"));
        assertTrue(tickets.get(0).getBoolean("isPaymentDone"));
    }

    @Test
    public void ticketCountStaysWithinOneToAHundredAndTheAmountFollowsIt() throws Exception {
        // Runs without signing up, because only the stepper and the amount are checked.
        WorkShopDetail detail = openSeminar("Evening Seminar");
        assertEquals("$ 40.00", text(detail, R.id.txtAmount));
        // Minus at the lower bound keeps the count at one, and the amount stays at the unit price
        // of 40.
        click(detail, R.id.btnMinus);
        assertEquals("1 Ticket", text(detail, R.id.txtTickets));
        assertEquals("$ 40.00", text(detail, R.id.txtAmount));
        // A hundred taps from one would reach 101, so the count must cap at 100, which gives 100 ×
        // 40 = 4000.00.
        for (int i = 0; i < 100; i++) {
            click(detail, R.id.btnAdd);
        }
        assertEquals("100 Tickets", text(detail, R.id.txtTickets));
        assertEquals("$ 4000.00", text(detail, R.id.txtAmount));
        click(detail, R.id.btnMinus);
        assertEquals("99 Tickets", text(detail, R.id.txtTickets));
        // One step down from the cap: 99 × 40 = 3960.00.
        assertEquals("$ 3960.00", text(detail, R.id.txtAmount));
        // Ninety-eight more steps from 99 land exactly on the lower bound of 1.
        for (int i = 0; i < 98; i++) {
            click(detail, R.id.btnMinus);
        }
        assertEquals("1 Ticket", text(detail, R.id.txtTickets));
        assertEquals("$ 40.00", text(detail, R.id.txtAmount));
    }

    @Test
    public void emptyOrWrongPasswordIsRefusedAndNothingIsBooked() throws Exception {
        signUp();
        WorkShopDetail detail = openSeminar("Free Open Evening");
        register(detail, "wrong-password");
        assertEquals("Password is not valid.", waitForToast());
        // An empty password is refused with the same message. The count of two toasts shows that
        // each attempt got its own.
        register(detail, "");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Password is not valid.", ShadowToast.getTextOfLatestToast());
        assertTrue(purchases("event", WorkShopDetail.parseObject).isEmpty());
    }

    @Test
    public void paidSeminarAsksForACardOrEndsUnpaid() throws Exception {
        signUp();
        WorkShopDetail detail = openSeminar("Evening Seminar");
        register(detail, PASSWORD);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Without a card, the confirmed registration opens the add-card screen.
        assertEquals(PaymentAddNewCard.class.getName(), waitForNextActivity(detail).getComponent().getClassName());

        // With the card flag set, the charge is attempted and fails, so no purchase is recorded.
        ParseUser.getCurrentUser().put("hasValidCard", true);
        ParseUser.getCurrentUser().save();
        WorkShopDetail again = openSeminar("Evening Seminar");
        register(again, PASSWORD);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Purchase was not successful, Please try again", waitForToast());
        assertTrue(purchases("event", WorkShopDetail.parseObject).isEmpty());
    }

    @Test
    public void aDetailScreenRestoredWithoutItsEventCloses() {
        // Opening the detail screen with no event must finish it at once.
        assertTrue(openDetail(null, false).isFinishing());
    }
}
