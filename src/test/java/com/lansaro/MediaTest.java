package com.lansaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lansaro.Activities.FullVideo;
import com.lansaro.Activities.MainScreen;
import com.lansaro.Activities.MediaDetail;
import com.lansaro.Activities.MediaDetailRelated;
import com.lansaro.Activities.PaymentAddNewCard;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MediaTest extends AppTest {

    static MainScreen openDrawerItem(int item) {
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return main;
    }

    static View row(Activity screen, int position) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.my_recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Answers the app's password dialog. */
    static void typePassword(String password) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(password);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
    }

    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = waitForNextActivity(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    static int ownedRows(ParseObject content) throws Exception {
        return ParseQuery.getQuery("PurchasedItems").whereEqualTo("user", ParseUser.getCurrentUser())
                .whereEqualTo("content", content).count();
    }

    @Test
    public void mediaTabsListTheShopAndAFreeItemIsGotAndOpened() throws Exception {
        signUp();
        MainScreen main = openDrawerItem(R.id.nav_media);
        assertEquals("Welcome Video", text(row(main, 0), R.id.txtTitle));
        assertEquals("Guided Session", text(row(main, 1), R.id.txtTitle));
        assertEquals("$ 9.99", text(row(main, 1), R.id.txtPrice));
        click(main, R.id.btnBook);
        assertEquals("Workbook", text(row(main, 1), R.id.txtTitle));
        click(main, R.id.btnAudio);
        assertEquals("Free", text(row(main, 0), R.id.txtPrice));
        row(main, 0).performClick();

        MediaDetail detail = open(main, MediaDetail.class);
        assertEquals("Morning Meditation", ((TextView) detail.findViewById(R.id.txtName)).getText().toString());
        assertEquals("Evening Reflection", ((TextView) detail.findViewById(R.id.txtRelated1)).getText().toString());
        assertEquals("Welcome Video", ((TextView) detail.findViewById(R.id.txtRelated2)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.ll_related3).getVisibility());
        click(detail, R.id.txtOpenBuy);
        typePassword(PASSWORD);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Purchase was successful, enjoy!", waitForToast());
        assertEquals("Open", ((TextView) detail.findViewById(R.id.txtOpenBuy)).getText().toString());
        assertEquals(1, ownedRows(MediaDetail.parseObject));

        click(detail, R.id.txtOpenBuy);
        open(detail, FullVideo.class);
        assertEquals("http://127.0.0.1/media/morning-meditation.mp3", FullVideo.contentUrl);

        String id = MediaDetail.parseObject.getObjectId();
        waitFor(() -> ParseUser.getCurrentUser().getList("purchasedItemsObjectIds") != null
                && ParseUser.getCurrentUser().getList("purchasedItemsObjectIds").contains(id));
        click(detail, R.id.imgBackBtn);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(main, R.id.btnAudio);
        assertEquals("Purchased", text(row(main, 0), R.id.txtPrice));
    }

    @Test
    public void aTapOnAFilteredRowOpensThatRow() throws Exception {
        signUp();
        MainScreen main = openDrawerItem(R.id.nav_media);
        ((EditText) main.findViewById(R.id.edtFilter)).setText("guided");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        row(main, 0).performClick();
        assertEquals(MediaDetail.class.getName(), waitForNextActivity(main).getComponent().getClassName());
        assertEquals("Guided Session", MediaDetail.parseObject.getString("name"));
        ((EditText) main.findViewById(R.id.edtFilter)).setText("");
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aPaidItemNeedsTheRightPasswordAndACardAndEndsUnpaid() throws Exception {
        signUp();
        MainScreen main = openDrawerItem(R.id.nav_media);
        row(main, 1).performClick();
        MediaDetail detail = open(main, MediaDetail.class);
        assertEquals("$ 9.99", ((TextView) detail.findViewById(R.id.txtOpenBuy)).getText().toString());

        click(detail, R.id.txtOpenBuy);
        typePassword("wrong-password");
        assertEquals("Password is not valid.", waitForToast());

        click(detail, R.id.txtOpenBuy);
        typePassword(PASSWORD);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(PaymentAddNewCard.class.getName(), waitForNextActivity(detail).getComponent().getClassName());
        assertTrue(detail.isFinishing());

        ParseUser.getCurrentUser().put("hasValidCard", true);
        ParseUser.getCurrentUser().save();
        ShadowToast.reset();
        row(main, 1).performClick();
        detail = open(main, MediaDetail.class);
        click(detail, R.id.txtOpenBuy);
        typePassword(PASSWORD);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Purchase was not successful, please try again.", waitForToast());
        assertEquals("$ 9.99", ((TextView) detail.findViewById(R.id.txtOpenBuy)).getText().toString());
        assertEquals(0, ownedRows(MediaDetail.parseObject));
    }

    @Test
    public void aRelatedItemIsShownAndGotInItsOwnScreen() throws Exception {
        signUp();
        MainScreen main = openDrawerItem(R.id.nav_media);
        row(main, 1).performClick();
        MediaDetail detail = open(main, MediaDetail.class);
        click(detail, R.id.ll_related1);
        MediaDetailRelated related = open(detail, MediaDetailRelated.class);
        assertSame(MediaDetail.parseObject.getParseObject("related1"), MediaDetailRelated.parseObject);
        assertEquals("Welcome Video", ((TextView) related.findViewById(R.id.txtName)).getText().toString());

        click(related, R.id.imgIcon);
        assertEquals("Please purchase this item first.", waitForToast());
        ShadowToast.reset();
        click(related, R.id.txtOpenBuy);
        typePassword(PASSWORD);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Purchase was successful, enjoy!", waitForToast());
        assertEquals(1, ownedRows(MediaDetailRelated.parseObject));
        click(related, R.id.imgIcon);
        open(related, FullVideo.class);
        assertEquals("http://127.0.0.1/media/welcome.mp4", FullVideo.contentUrl);
    }
}
