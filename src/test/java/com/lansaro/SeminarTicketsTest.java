package com.lansaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lansaro.Activities.PaymentAddNewCard;
import com.lansaro.Activities.WorkShopDetail;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SeminarTicketsTest extends AppTest {

    private static WorkShopDetail openSeminar(String name) throws Exception {
        WorkShopDetail.parseObject = ParseQuery.getQuery("SeminarsEvents").whereEqualTo("name", name).getFirst();
        WorkShopDetail.isWorkshop = false;
        return Robolectric.buildActivity(WorkShopDetail.class).setup().get();
    }

    private static String text(WorkShopDetail detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void register(WorkShopDetail detail, String password) {
        click(detail, R.id.txtRegister);
        Dialog dialog = ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText(password);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
    }

    private static List<ParseObject> myTickets(ParseObject event) throws Exception {
        return ParseQuery.getQuery("PurchasedItems").whereEqualTo("user", ParseUser.getCurrentUser())
                .whereEqualTo("event", event).find();
    }

    @Test
    public void freeSeminarIsBookedWithTheTicketCountAfterThePassword() throws Exception {
        signUp();
        WorkShopDetail detail = openSeminar("Free Open Evening");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_tickets).getVisibility());
        click(detail, R.id.btnAdd);
        click(detail, R.id.btnAdd);
        assertEquals("3 Tickets", text(detail, R.id.txtTickets));

        register(detail, PASSWORD);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Purchase was successful, Enjoy!", waitForToast());
        List<ParseObject> tickets = myTickets(WorkShopDetail.parseObject);
        assertEquals(1, tickets.size());
        assertEquals(3, tickets.get(0).getInt("ticketCount"));
        assertEquals("Seminar", tickets.get(0).getString("type"));
        assertTrue(tickets.get(0).getBoolean("isPaymentDone"));
    }

    @Test
    public void ticketCountStaysWithinOneToAHundredAndTheAmountFollowsIt() throws Exception {
        WorkShopDetail detail = openSeminar("Evening Seminar");
        assertEquals("$ 40.00", text(detail, R.id.txtAmount));
        click(detail, R.id.btnMinus);
        assertEquals("1 Ticket", text(detail, R.id.txtTickets));
        assertEquals("$ 40.00", text(detail, R.id.txtAmount));
        for (int i = 0; i < 100; i++) {
            click(detail, R.id.btnAdd);
        }
        assertEquals("100 Tickets", text(detail, R.id.txtTickets));
        assertEquals("$ 4000.00", text(detail, R.id.txtAmount));
        click(detail, R.id.btnMinus);
        assertEquals("99 Tickets", text(detail, R.id.txtTickets));
        assertEquals("$ 3960.00", text(detail, R.id.txtAmount));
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
        register(detail, "");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Password is not valid.", ShadowToast.getTextOfLatestToast());
        assertTrue(myTickets(WorkShopDetail.parseObject).isEmpty());
    }

    @Test
    public void paidSeminarAsksForACardOrEndsUnpaid() throws Exception {
        signUp();
        WorkShopDetail detail = openSeminar("Evening Seminar");
        register(detail, PASSWORD);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PaymentAddNewCard.class.getName(), waitForNextActivity(detail).getComponent().getClassName());

        ParseUser.getCurrentUser().put("hasValidCard", true);
        ParseUser.getCurrentUser().save();
        WorkShopDetail again = openSeminar("Evening Seminar");
        register(again, PASSWORD);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Purchase was not successful, Please try again", waitForToast());
        assertTrue(myTickets(WorkShopDetail.parseObject).isEmpty());
    }
}
