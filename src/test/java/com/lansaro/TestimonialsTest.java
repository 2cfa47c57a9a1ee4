/*
 * Covers the testimonials list on MainScreen and the TestimonialsWrite screen against Parse.
 * openTestimonials opens the drawer entry and waits until the list has rows. shownTexts reads each
 * row's text, post builds a fresh write screen and submits a text, and mine queries the stored
 * rows of the current user. Only approved testimonials are listed: APPROVED is expected on the
 * server already, while UNAPPROVED must stay hidden. The test that approves its own post deletes
 * it in finally, so later runs do not list it.
 */
package com.lansaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.lansaro.Activities.MainScreen;
import com.lansaro.Activities.TestimonialsWrite;
import com.lansaro.adapter.TestimonialsAdapter;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

public class TestimonialsTest extends AppTest {

    private static final String APPROVED = "The introductory workshop was warm and well organised.";
    private static final String UNAPPROVED = "Waiting for review: this one is not approved yet.";

    private static MainScreen openTestimonials() {
        return openDrawerItem(R.id.nav_testimonials, main -> {
            RecyclerView list = (RecyclerView) main.findViewById(R.id.my_recycler_view);
            // Rows load after the screen opens, so texts are read only once at least one row is
            // present.
            return list != null && list.getAdapter().getItemCount() > 0;
        });
    }

    private static List<String> shownTexts(MainScreen main) {
        return rowTexts(main, R.id.txtSubTitle);
    }

    private static TestimonialsWrite post(String text) {
        TestimonialsWrite write = Robolectric.buildActivity(TestimonialsWrite.class).setup().get();
        type(write, R.id.edtPost, text);
        click(write, R.id.btnPost);
        return write;
    }

    private static List<ParseObject> mine() throws Exception {
        return ParseQuery.getQuery("Testimonials").whereEqualTo("user", ParseUser.getCurrentUser()).find();
    }

    @Test
    public void listsApprovedTestimonialsAndPostsOne() throws Exception {
        ParseUser me = signUp();
        MainScreen main = openTestimonials();
        assertTrue(shownTexts(main).contains(APPROVED));

        click(main, R.id.imgProfile);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TestimonialsWrite.class.getName(), next.getComponent().getClassName());

        // A timestamp makes the text unique, so the stored row can be matched exactly.
        String text = "A week that changed how I listen. " + System.nanoTime();
        TestimonialsWrite write = post(text);
        assertEquals(write.getString(R.string.testimonials_hasbeen_posted), waitForToast());
        assertTrue(write.isFinishing());
        List<ParseObject> rows = mine();
        // The new user has exactly one testimonial, which holds the posted text and points at the
        // user.
        assertEquals(1, rows.size());
        assertEquals(text, rows.get(0).getString("text"));
        assertEquals(me.getObjectId(), rows.get(0).getParseUser("user").getObjectId());
    }

    @Test
    public void shortTestimonialIsRefused() throws Exception {
        signUp();
        // Four letters is below the minimum length. The screen stays open and nothing is stored.
        TestimonialsWrite write = post("Good");
        assertEquals(write.getString(R.string.text_must_be_atleast), ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        assertTrue(mine().isEmpty());
    }

    @Test
    public void aRecycledRowShowsNoEarlierAuthorAndSearchFindsTheText() throws Exception {
        signUp();
        String text = "Approved, by a user with no name yet. " + System.nanoTime();
        // The write screen finishes only after posting, so waiting for that makes the row
        // available to the query.
        waitFor(post(text)::isFinishing);
        ParseObject approved = mine().get(0);
        // Approving the post by hand makes it eligible for the list.
        approved.put("isApproved", true);
        approved.save();
        try {
            MainScreen main = openTestimonials();
            List<String> shown = shownTexts(main);
            // Takes the holder bound to the approved testimonial, whose author has a name and a
            // country.
            RecyclerView.ViewHolder holder = list(main).findViewHolderForAdapterPosition(shown.indexOf(APPROVED));
            assertEquals("Sara", text(holder.itemView, R.id.txtTitle));
            assertFalse(text(holder.itemView, R.id.txtCountry).isEmpty());
            RecyclerView.Adapter adapter = list(main).getAdapter();
            // Rebinds that holder to the new post, whose author has no name. The title and country
            // must be cleared and not left over from the earlier bind.
            adapter.onBindViewHolder(holder, shown.indexOf(text));
            assertEquals(text, text(holder.itemView, R.id.txtSubTitle));
            assertEquals("", text(holder.itemView, R.id.txtTitle));
            assertEquals("", text(holder.itemView, R.id.txtCountry));

            ((TestimonialsAdapter) adapter).filter("warm and well");
            assertEquals(Arrays.asList(APPROVED), shownTexts(main));
        } finally {
            approved.delete();
        }
    }

    @Test
    public void unapprovedTestimonialsAreNotListed() throws Exception {
        signUp();
        String text = "Still waiting for the review. " + System.nanoTime();
        TestimonialsWrite write = post(text);
        waitFor(write::isFinishing);

        // Neither the preset unapproved row nor the fresh post appears, while the approved one
        // does.
        List<String> shown = shownTexts(openTestimonials());
        assertTrue(shown.contains(APPROVED));
        assertFalse(shown.contains(UNAPPROVED));
        assertFalse(shown.contains(text));
    }
}
