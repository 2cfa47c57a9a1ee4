/*
 * Tests for the events page of the main screen: the workshop and seminar tabs, the search box, the
 * live-event strip, and the detail activity a tapped row starts. openEvents waits until the list
 * adapter has items, because events load in the background. rows reads the title of each row, and
 * tapRow checks that the next started activity is WorkShopDetail. The tests then read
 * WorkShopDetail's static parseObject and isWorkshop, which the row click sets. The Farsi test
 * changes the "english" preference before the screen is built.
 */
package com.lansaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansaro.Activities.MainScreen;
import com.lansaro.Activities.WorkShopDetail;
import com.lansaro.adapter.EventsWorkshopAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

public class EventsTest extends AppTest {

    private MainScreen openEvents() throws Exception {
        signUp();
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        click(main, R.id.btnEvents);
        RecyclerView recycler = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        // Events arrive asynchronously, so every test starts only once the adapter reports at
        // least one item.
        waitFor(() -> recycler.getAdapter().getItemCount() > 0);
        return main;
    }

    private static List<String> rows(MainScreen main) {
        return rowTexts(main, R.id.txtTitle);
    }

    private static void tapRow(MainScreen main, int position) {
        row(main, position).performClick();
        assertEquals(WorkShopDetail.class.getName(), waitForNextActivity(main).getComponent().getClassName());
    }

    /**
     * A banner row is told apart by its view-holder type at that adapter position, not by its
     * text.
     */
    private static boolean isBannerRow(MainScreen main, int position) {
        return list(main).findViewHolderForAdapterPosition(position) instanceof EventsWorkshopAdapter.HeaderViewHolder;
    }

    @Test
    public void eventsListWorkshopsWithTheBannerFirstShowsTheLiveStripAndOpensTheTappedRow() throws Exception {
        MainScreen main = openEvents();
        assertEquals(Arrays.asList("Advanced WOW Workshop", "Introductory Workshop"), rows(main));
        // The first workshop is drawn as the banner, and the rows after it use the normal holder.
        assertTrue(isBannerRow(main, 0));
        assertFalse(isBannerRow(main, 1));

        View live = main.findViewById(R.id.llLive);
        // The strip becomes visible only after its data arrives, so the test polls before reading
        // its text or clicking it.
        waitFor(() -> live.getVisibility() == View.VISIBLE);
        assertEquals("Live now: open Q&A evening", text(main, R.id.txtLive));
        live.performClick();
        Intent browser = waitForNextActivity(main);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1/live", browser.getDataString());

        // The banner counts as position 0, so position 1 is the second workshop title in the list.
        tapRow(main, 1);
        assertEquals("Introductory Workshop", WorkShopDetail.parseObject.getString("name"));
        assertTrue(WorkShopDetail.isWorkshop);
    }

    @Test
    public void seminarTabHoldsOnlySeminarsAndWorkshopTabComesBack() throws Exception {
        MainScreen main = openEvents();
        click(main, R.id.btnSeminar);
        assertEquals(Arrays.asList("Evening Seminar", "Free Open Evening"), rows(main));
        EditText search = (EditText) main.findViewById(R.id.edtFilter);
        // Matching ignores case: "free" selects the row whose title starts with "Free".
        search.setText("free");
        assertEquals(Arrays.asList("Free Open Evening"), rows(main));
        // Position 0 now refers to the filtered list, so the tap must open the only row shown and
        // not the first seminar.
        tapRow(main, 0);
        assertEquals("Free Open Evening", WorkShopDetail.parseObject.getString("name"));
        assertFalse(WorkShopDetail.isWorkshop);

        // The filter is cleared first so that the workshop tab shows its full list, with the
        // banner back at position 0.
        search.setText("");
        click(main, R.id.btnWorkshop);
        assertEquals(Arrays.asList("Advanced WOW Workshop", "Introductory Workshop"), rows(main));
        assertTrue(isBannerRow(main, 0));
    }

    @Test
    public void searchNarrowsTheRowsAndATapOpensTheRowShown() throws Exception {
        MainScreen main = openEvents();
        EditText search = (EditText) main.findViewById(R.id.edtFilter);
        search.setText("introduc");
        assertEquals(Arrays.asList("Introductory Workshop"), rows(main));
        tapRow(main, 0);
        assertEquals("Introductory Workshop", WorkShopDetail.parseObject.getString("name"));

        // No workshop title contains this word, so the match comes from another field of the
        // event.
        search.setText("toronto");
        assertEquals(Arrays.asList("Advanced WOW Workshop"), rows(main));
        // In a filtered list the remaining workshop is a plain row, so the banner appears only in
        // the unfiltered workshop list.
        assertFalse(isBannerRow(main, 0));
        search.setText("");
        assertEquals(Arrays.asList("Advanced WOW Workshop", "Introductory Workshop"), rows(main));
    }

    @Test
    public void inFarsiTheRowsSearchAndLiveStripUseTheFarsiFields() throws Exception {
        // The preference is committed before openEvents builds the screen, so titles, search and
        // the strip all read the Farsi fields.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putBoolean("english", false).commit();
        MainScreen main = openEvents();
        assertEquals(Arrays.asList("کارگاه پیشرفته واو", "کارگاه مقدماتی"), rows(main));
        TextView live = (TextView) main.findViewById(R.id.txtLive);
        waitFor(() -> live.getText().length() > 0);
        assertEquals("پخش زنده: شب پرسش و پاسخ", live.getText().toString());

        type(main, R.id.edtFilter, "ونکوور");
        assertEquals(Arrays.asList("کارگاه مقدماتی"), rows(main));
    }

    @Test
    public void aRecycledRowOfAnEventWithoutAnImageShowsNoPicture() throws Exception {
        MainScreen main = openEvents();
        click(main, R.id.btnSeminar);
        RecyclerView.ViewHolder holder = list(main).findViewHolderForAdapterPosition(0);
        ImageView image = (ImageView) holder.itemView.findViewById(R.id.imgIcon);
        image.setImageResource(R.drawable.blankscreen); // the picture an earlier row left in it
        ((EventsWorkshopAdapter) list(main).getAdapter()).onBindViewHolder(holder, 1);
        assertEquals("Free Open Evening", text(holder.itemView, R.id.txtTitle));
        assertNull(image.getDrawable());
    }
}
