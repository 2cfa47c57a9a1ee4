/*
 * Tests for the saved-items page. Server state is prepared by calling the purchase cloud functions
 * directly with params, which supplies the current user's id and the id of the named row. The page
 * is then opened from the drawer, and each kind of row is checked: owned media opens its detail
 * and player, an approved event opens a ticket, and gifted, pending or unpaid registrations show a
 * toast or the bank details.
 */
package com.lansaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lansaro.Activities.BankInfo;
import com.lansaro.Activities.FullVideo;
import com.lansaro.Activities.LibraryDetail;
import com.lansaro.Activities.MainScreen;
import com.lansaro.Activities.TicketActivity;
import com.lansaro.Activities.TicketDetailScreen;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class LibraryTest extends AppTest {

    static HashMap<String, Object> params(String className, String name) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("UserId", ParseUser.getCurrentUser().getObjectId());
        // The content id is looked up by the row's name in the given class, so the test data needs
        // unique names.
        params.put("ContentId", ParseQuery.getQuery(className).whereEqualTo("name", name).getFirst().getObjectId());
        return params;
    }

    /** Registers as RegistrationPayment and RegistrationYesPayment do, with saved answers. */
    static void register(String event, String paymentType, String giftName) throws Exception {
        // An empty questions row is saved first so that QuestionID carries a real object id.
        ParseObject questions = new ParseObject("WorkshopQuestions");
        questions.save();
        HashMap<String, Object> params = params("SeminarsEvents", event);
        // A null giftName means a plain registration, and the gift name and e-mail are then sent
        // as empty strings.
        params.put("IsGift", giftName != null);
        params.put("GiftFullName", giftName == null ? "" : giftName);
        params.put("GiftEmail", giftName == null ? "" : "gift@example.org");
        params.put("QuestionID", questions.getObjectId());
        params.put("PaymentType", paymentType);
        ParseCloud.callFunction("BuyEventWorkshop_Free", params);
    }

    @Test
    public void savedItemsOpenAnOwnedMediaItemAndAnEventTicket() throws Exception {
        signUp();
        ParseCloud.callFunction("BuyContent_Free", params("Contents", "Welcome Video"));
        HashMap<String, Object> ticket = params("SeminarsEvents", "Free Open Evening");
        // The ticket count sent here comes back as "Ticket Count: 2" on the ticket screen.
        ticket.put("TicketCount", 2);
        ParseCloud.callFunction("BuyEventWorkshop_Free", ticket);

        MainScreen main = openDrawerItem(R.id.nav_library);
        assertEquals("Welcome Video", text(row(main, 0), R.id.txtTitle));
        assertEquals("English", text(row(main, 0), R.id.txtLanguage));
        row(main, 0).performClick();
        LibraryDetail detail = next(main, LibraryDetail.class);
        assertEquals("Welcome Video", text(detail, R.id.txtName));
        assertEquals("Open", text(detail, R.id.txtOpenBuy));
        click(detail, R.id.txtOpenBuy);
        next(detail, FullVideo.class);
        assertEquals("http://127.0.0.1/media/welcome.mp4", FullVideo.contentUrl);

        // The events tab inside the saved-items page lists registrations rather than the
        // catalogue.
        click(main, R.id.btnEvents);
        View event = row(main, 0);
        assertEquals("Free Open Evening", text(event, R.id.txtTitle));
        assertEquals("Approved", text(event, R.id.txtPending));
        event.performClick();
        TicketActivity ticketScreen = next(main, TicketActivity.class);
        assertEquals("Free Open Evening", text(ticketScreen, R.id.txtTitle));
        // Only the prefix is checked, because the rest of the ticket number is generated by the
        // server.
        assertTrue(text(ticketScreen, R.id.txtTicketNumber).startsWith("LS-"));
        assertEquals("Ticket Count: 2", text(ticketScreen, R.id.txtTickets));
        assertEquals("Online", text(ticketScreen, R.id.txtCountry));
        // For an online event the country reads "Online" and the location button is hidden.
        assertEquals(View.GONE, ticketScreen.findViewById(R.id.btnLocation).getVisibility());
        click(ticketScreen, R.id.btnWebinar);
        Intent webinar = waitForNextActivity(ticketScreen);
        assertEquals("http://127.0.0.1/webinar/open-evening", webinar.getDataString());
        click(ticketScreen, R.id.txtAddToCalendar);
        Intent calendar = waitForNextActivity(ticketScreen);
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Free Open Evening", calendar.getStringExtra("title"));
        // The calendar intent's begin time must equal the event day at midnight in the default
        // time zone, computed here with GregorianCalendar.
        assertEquals(new GregorianCalendar(2027, Calendar.JANUARY, 8).getTimeInMillis(), calendar.getLongExtra("beginTime", 0));

        click(ticketScreen, R.id.btnNext);
        TicketDetailScreen details = next(ticketScreen, TicketDetailScreen.class);
        assertEquals("A free online evening to meet the team.", text(details, R.id.txtDescription));
        assertEquals("January 8, 2027", text(details, R.id.txtEventDate));
    }

    @Test
    public void aRecycledRowOfAnItemWithoutAnImageShowsNoPicture() throws Exception {
        signUp();
        ParseCloud.callFunction("BuyContent_Free", params("Contents", "Welcome Video"));
        MainScreen main = openDrawerItem(R.id.nav_library);
        RecyclerView.ViewHolder holder = list(main).findViewHolderForAdapterPosition(0);
        ImageView image = (ImageView) holder.itemView.findViewById(R.id.imgIcon);
        image.setImageResource(R.drawable.blankscreen); // the picture an earlier row left in it
        RecyclerView.Adapter adapter = list(main).getAdapter();
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Welcome Video", text(holder.itemView, R.id.txtTitle));
        assertNull(image.getDrawable());
    }

    @Test
    public void unpaidPendingAndGiftedRegistrationsGoToBankInfoOrSayWhy() throws Exception {
        signUp();
        // Three registrations are made: unpaid cash, card, and card as a gift. The rows below are
        // not listed in this order, because the cash seminar ends up last.
        register("Evening Seminar", "cash", null);
        register("Introductory Workshop", "CREDITCARD", null);
        register("Introductory Workshop", "CREDITCARD", "Mina Gift");

        MainScreen main = openDrawerItem(R.id.nav_library);
        click(main, R.id.btnEvents);
        assertEquals("Approved", text(row(main, 0), R.id.txtPending));
        assertEquals("Pending Approval", text(row(main, 1), R.id.txtPending));
        assertEquals("Pending Payment", text(row(main, 2), R.id.txtPending));

        row(main, 0).performClick();
        assertEquals("This item has been gifted to Mina Gift", waitForToast());
        // Clearing the recorded toasts keeps the next waitForToast from returning the gift message
        // again.
        ShadowToast.reset();
        row(main, 1).performClick();
        assertEquals("This item is pending approval.", waitForToast());

        row(main, 2).performClick();
        BankInfo bank = next(main, BankInfo.class);
        // Bank details load asynchronously after the screen opens, so the test polls for the bank
        // name before checking the other fields.
        waitFor(() -> "Example Local Bank".equals(text(bank, R.id.txtBankName)));
        assertEquals("XX00 TEST 0000 0000 0000 00", text(bank, R.id.txtIBAN));
        assertEquals("EXMPXX00", text(bank, R.id.txtSwiftCode));
    }
}
