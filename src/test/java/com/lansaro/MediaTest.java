/*
 * Drives the media tab, its detail screens and its adapters through Robolectric against a Parse
 * backend, checking how content items are listed, filtered, bought and opened. Each flow signs up
 * a user, opens the media drawer entry on MainScreen, and moves on to MediaDetail,
 * MediaDetailRelated or FullVideo through the intents each screen starts. The detail screens read
 * their item from static parseObject fields, so assertions on those fields follow whichever row
 * was tapped last. buy and waitForOwned work as a pair: buy runs the tap, password and confirm
 * sequence, and waitForOwned waits until the purchase reaches the signed-in user.
 */
package com.lansaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lansaro.Activities.FullVideo;
import com.lansaro.Activities.MainScreen;
import com.lansaro.Activities.MediaDetail;
import com.lansaro.Activities.MediaDetailRelated;
import com.lansaro.Activities.PaymentAddNewCard;
import com.lansaro.adapter.MediaContentAdapter;
import com.lansaro.adapter.MediaContentAdapter_New;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class MediaTest extends AppTest {

    /** Taps the item's buy button, types the right password and confirms. */
    private static void buy(Activity screen) {
        click(screen, R.id.txtOpenBuy);
        enterPassword(PASSWORD);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits until the signed-in user, as the app holds it, owns the item. */
    private static void waitForOwned(ParseObject item) {
        String id = item.getObjectId();
        // Both checks call getCurrentUser again on each poll, so a user object replaced during the
        // wait is still seen. A null list, where nothing is bought yet, counts as not owned
        // instead of throwing.
        waitFor(() -> ParseUser.getCurrentUser().getList("purchasedItemsObjectIds") != null
                && ParseUser.getCurrentUser().getList("purchasedItemsObjectIds").contains(id));
    }

    @Test
    public void mediaTabsListTheShopAndAFreeItemIsGotAndOpened() throws Exception {
        signUp();
        MainScreen main = openDrawerItem(R.id.nav_media);
        // Rows 0 and 1 of the default tab are the first two content items, and row 1 is the paid
        // one. Its price is shown as a dollar sign, a space and the amount.
        assertEquals("Welcome Video", text(row(main, 0), R.id.txtTitle));
        assertEquals("Guided Session", text(row(main, 1), R.id.txtTitle));
        assertEquals("$ 9.99", text(row(main, 1), R.id.txtPrice));
        // Switching to the book tab replaces the list, so row 1 now holds a different item.
        click(main, R.id.btnBook);
        assertEquals("Workbook", text(row(main, 1), R.id.txtTitle));
        // On the audio tab, row 0 is a free item, and the rest of this test buys it.
        click(main, R.id.btnAudio);
        assertEquals("Free", text(row(main, 0), R.id.txtPrice));
        row(main, 0).performClick();

        MediaDetail detail = next(main, MediaDetail.class);
        assertEquals("Morning Meditation", text(detail, R.id.txtName));
        assertEquals("Evening Reflection", text(detail, R.id.txtRelated1));
        assertEquals("Welcome Video", text(detail, R.id.txtRelated2));
        // This item has only two related items, so the third related slot is hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.ll_related3).getVisibility());
        buy(detail);
        assertEquals("Purchase was successful, enjoy!", waitForToast());
        // After the purchase the same control reads Open instead of a price, and the next tap
        // plays the media instead of buying it.
        assertEquals("Open", text(detail, R.id.txtOpenBuy));
        // Exactly one purchase record is stored for the item under the content key.
        assertEquals(1, purchases("content", MediaDetail.parseObject).size());

        click(detail, R.id.txtOpenBuy);
        next(detail, FullVideo.class);
        // FullVideo keeps the URL it was started with in a static field.
        assertEquals("http://127.0.0.1/media/morning-meditation.mp3", FullVideo.contentUrl);

        // The list labels owned items from the signed-in user, so the test waits for that copy to
        // hold the id before going back to the list.
        waitForOwned(MediaDetail.parseObject);
        click(detail, R.id.imgBackBtn);
        // Waits until the latest dialog is dismissed so that the next tab tap reaches the list.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(main, R.id.btnAudio);
        // The item bought above now reads Purchased where it read Free.
        assertEquals("Purchased", text(row(main, 0), R.id.txtPrice));
    }

    @Test
    public void aTapOnAFilteredRowOpensThatRow() throws Exception {
        signUp();
        MainScreen main = openDrawerItem(R.id.nav_media);
        // A lowercase word matches an item whose name is capitalised, so the filter ignores case.
        type(main, R.id.edtFilter, "guided");
        RecyclerView list = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // Position 0 of the filtered list is tapped, and the detail must receive that item, not
        // position 0 of the full list.
        row(main, 0).performClick();
        assertEquals(MediaDetail.class.getName(), waitForNextActivity(main).getComponent().getClassName());
        assertEquals("Guided Session", MediaDetail.parseObject.getString("name"));
        // Clearing the filter brings back both items of this tab.
        type(main, R.id.edtFilter, "");
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aPaidItemNeedsTheRightPasswordAndACardAndEndsUnpaid() throws Exception {
        signUp();
        MainScreen main = openDrawerItem(R.id.nav_media);
        row(main, 1).performClick();
        MediaDetail detail = next(main, MediaDetail.class);
        // Before the purchase, the buy control shows the price.
        assertEquals("$ 9.99", text(detail, R.id.txtOpenBuy));

        click(detail, R.id.txtOpenBuy);
        enterPassword("wrong-password");
        assertEquals("Password is not valid.", waitForToast());

        // With the right password but no card on file, confirming opens the add-card screen and
        // finishes the detail screen.
        buy(detail);
        assertEquals(PaymentAddNewCard.class.getName(), waitForNextActivity(detail).getComponent().getClassName());
        assertTrue(detail.isFinishing());

        // Marking the user as having a card lets the flow reach the charge, which fails here, so
        // the item stays unbought and keeps its price.
        ParseUser.getCurrentUser().put("hasValidCard", true);
        ParseUser.getCurrentUser().save();
        // Resets toasts so waitForToast sees the new toast and not the earlier password message.
        ShadowToast.reset();
        row(main, 1).performClick();
        detail = next(main, MediaDetail.class);
        buy(detail);
        assertEquals("Purchase was not successful, please try again.", waitForToast());
        assertEquals("$ 9.99", text(detail, R.id.txtOpenBuy));
        assertEquals(0, purchases("content", MediaDetail.parseObject).size());
    }

    @Test
    public void theMediaAdaptersBindTheBannerAndEachRowAfreshAndSearch() throws Exception {
        signUp();
        MainScreen main = openDrawerItem(R.id.nav_media);
        RecyclerView list = list(main);
        MediaContentAdapter shown = (MediaContentAdapter) list.getAdapter();
        // An item that has only a name checks that binding clears every field the earlier item
        // set.
        ParseObject bare = new ParseObject("Contents");
        bare.put("name", "Bare");
        List<ParseObject> items = Arrays.asList(shown.getItem(0), shown.getItem(1), bare);
        MediaContentAdapter_New workshop = new MediaContentAdapter_New(main);
        workshop.addAll(items, true);
        // Position 0 of this adapter is a banner with its own view type.
        RecyclerView.ViewHolder banner = workshop.onCreateViewHolder(list, workshop.getItemViewType(0));
        workshop.onBindViewHolder(banner, 0);
        assertEquals("Welcome Video", text(banner.itemView, R.id.txtTitle));
        assertEquals("English", text(banner.itemView, R.id.txtLanguage));
        // Both adapters get the same three items, so the loop runs identical checks on each.
        shown.addAll(items, true);
        for (RecyclerView.Adapter adapter : Arrays.asList(shown, workshop)) {
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(1));
            adapter.onBindViewHolder(row, 1);
            assertEquals("Guided Session", text(row.itemView, R.id.txtTitle));
            assertEquals("English", text(row.itemView, R.id.txtLanguage));
            assertEquals("$ 9.99", text(row.itemView, R.id.txtPrice));
            ImageView image = (ImageView) row.itemView.findViewById(R.id.imgIcon);
            image.setImageResource(R.drawable.blankscreen); // the picture the earlier item left in it
            // Rebinds the same holder to the bare item. Every field must be reset, or the earlier
            // title, language, price and picture would remain.
            adapter.onBindViewHolder(row, 2);
            assertEquals("Bare", text(row.itemView, R.id.txtTitle));
            assertEquals("", text(row.itemView, R.id.txtLanguage));
            assertEquals("", text(row.itemView, R.id.txtPrice));
            // The picture is cleared, not kept from the earlier bind.
            assertNull(image.getDrawable());
        }
        // Filtering the adapter directly narrows it to the one matching item.
        workshop.filter("guided");
        assertEquals(1, workshop.getItemCount());
    }

    @Test
    public void aRelatedItemIsShownAndGotInItsOwnScreen() throws Exception {
        signUp();
        MainScreen main = openDrawerItem(R.id.nav_media);
        row(main, 1).performClick();
        MediaDetail detail = next(main, MediaDetail.class);
        // The first related slot opens MediaDetailRelated with the very object that the parent
        // holds as related1.
        click(detail, R.id.ll_related1);
        MediaDetailRelated related = next(detail, MediaDetailRelated.class);
        assertSame(MediaDetail.parseObject.getParseObject("related1"), MediaDetailRelated.parseObject);
        assertEquals("Welcome Video", text(related, R.id.txtName));

        // Tapping the icon before buying gives a toast instead of playing the media.
        click(related, R.id.imgIcon);
        assertEquals("Please purchase this item first.", waitForToast());
        ShadowToast.reset();
        buy(related);
        assertEquals("Purchase was successful, enjoy!", waitForToast());
        assertEquals(1, purchases("content", MediaDetailRelated.parseObject).size());
        // The icon checks ownership, so the test waits for the purchase to reach the user before
        // tapping again.
        waitForOwned(MediaDetailRelated.parseObject);
        click(related, R.id.imgIcon);
        next(related, FullVideo.class);
        assertEquals("http://127.0.0.1/media/welcome.mp4", FullVideo.contentUrl);
    }

    @Test
    public void aRelatedItemScreenRestoredWithoutItsItemCloses() {
        // Clears the static item so the screen starts as after a restore with nothing handed over.
        // It must then finish instead of showing.
        MediaDetailRelated.parseObject = null;
        assertTrue(Robolectric.buildActivity(MediaDetailRelated.class).setup().get().isFinishing());
    }
}
