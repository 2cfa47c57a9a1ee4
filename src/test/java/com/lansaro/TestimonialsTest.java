package com.lansaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lansaro.Activities.MainScreen;
import com.lansaro.Activities.TestimonialsWrite;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class TestimonialsTest extends AppTest {

    private static final String APPROVED = "The introductory workshop was warm and well organised.";
    private static final String UNAPPROVED = "Waiting for review: this one is not approved yet.";

    private static MainScreen openTestimonials() {
        MainScreen main = Robolectric.buildActivity(MainScreen.class).setup().get();
        NavigationView nav = (NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_testimonials));
        waitFor(() -> {
            RecyclerView list = (RecyclerView) main.findViewById(R.id.my_recycler_view);
            return list != null && list.getAdapter().getItemCount() > 0;
        });
        return main;
    }

    private static List<String> shownTexts(MainScreen main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.my_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            texts.add(((TextView) row.findViewById(R.id.txtSubTitle)).getText().toString());
        }
        return texts;
    }

    private static TestimonialsWrite post(String text) {
        TestimonialsWrite write = Robolectric.buildActivity(TestimonialsWrite.class).setup().get();
        ((EditText) write.findViewById(R.id.edtPost)).setText(text);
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

        String text = "A week that changed how I listen. " + System.nanoTime();
        TestimonialsWrite write = post(text);
        assertEquals(write.getString(R.string.testimonials_hasbeen_posted), waitForToast());
        assertTrue(write.isFinishing());
        List<ParseObject> rows = mine();
        assertEquals(1, rows.size());
        assertEquals(text, rows.get(0).getString("text"));
        assertEquals(me.getObjectId(), rows.get(0).getParseUser("user").getObjectId());
    }

    @Test
    public void shortTestimonialIsRefused() throws Exception {
        signUp();
        TestimonialsWrite write = post("Good");
        assertEquals(write.getString(R.string.text_must_be_atleast), ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());
        assertTrue(mine().isEmpty());
    }

    @Test
    public void unapprovedTestimonialsAreNotListed() throws Exception {
        signUp();
        String text = "Still waiting for the review. " + System.nanoTime();
        TestimonialsWrite write = post(text);
        waitFor(write::isFinishing);

        List<String> shown = shownTexts(openTestimonials());
        assertTrue(shown.contains(APPROVED));
        assertFalse(shown.contains(UNAPPROVED));
        assertFalse(shown.contains(text));
    }
}
