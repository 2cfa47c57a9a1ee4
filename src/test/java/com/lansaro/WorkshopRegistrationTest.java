/*
 * Robolectric tests drive the workshop sign-up screens and then query the Parse backend to check
 * which user fields and purchase rows were saved. The helpers address the question pager by page
 * index: 0 is the profile, 1 the terms, 2 to 8 the seven questions and 9 the payment page. Each
 * page lookup waits until the pager shows that index, so helpers must be called in the order the
 * pager advances. Static fields RegistrationForm_Profile.pObjectProfile and
 * WorkShopAgreeActivity.pObject, and the QuestionHandler singleton's list, are shared across
 * tests, so tests set or clear them before opening a screen.
 */
package com.lansaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lansaro.Activities.QuestionsViewPager;
import com.lansaro.Activities.RegistrationForm_Gift;
import com.lansaro.Activities.WorkShopAgreeActivity;
import com.lansaro.adapter.QuestionsViewPagerAdapter;
import com.lansaro.fragments.RegistrationForm_Profile;
import com.lansaro.helper.QuestionHandler;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WorkshopRegistrationTest extends AppTest {

    @Test
    public void paidWorkshopIsRegisteredInCashWithTheEarlierWorkshopAndTheAnswers() throws Exception {
        ParseUser user = signUp();
        // Taken a second back because earlierWorkshopRows filters createdAt with a strict
        // greater-than, so a row saved during this test still counts.
        Date start = new Date(System.currentTimeMillis() - 1000);
        ParseObject awow = event("Advanced WOW Workshop");
        // Answering No to the gift question leads this workshop to the agreement screen that asks
        // for the earlier workshop.
        WorkShopAgreeActivity agree = next(answerGiftQuestion(awow, R.id.btnNo), WorkShopAgreeActivity.class);
        assertEquals(agree.getString(R.string.hereby_i_confirm_that_i_graduated_from_WOW_workshop_),
                text(agree, R.id.txtHeaderText));
        Spinner locations = (Spinner) agree.findViewById(R.id.spnLocation);
        waitFor(() -> locations.getAdapter() != null && locations.getAdapter().getCount() == 2);
        assertEquals("Toronto", locations.getAdapter().getItem(0));
        locations.setSelection(1);
        Spinner dates = (Spinner) agree.findViewById(R.id.spnDate);
        // The date list reloads for the chosen location, so the test waits until its first entry
        // is the Los Angeles date.
        waitFor(() -> dates.getAdapter() != null && "May 16 - 18, 2025".equals(dates.getAdapter().getItem(0)));
        click(agree, R.id.btnContinue);
        QuestionsViewPager questions = next(agree, QuestionsViewPager.class);
        assertTrue(earlierWorkshopRows("Los Angeles", "May 16 - 18, 2025", start) > 0);

        fillProfile(questions, "Maryam", R.id.btnFemale);
        waitForToastText(questions.getString(R.string.data_added_successfully));
        ParseUser saved = ParseUser.getQuery().get(user.getObjectId());
        assertEquals("Maryam", saved.getString("firstName"));
        assertEquals("female", saved.getString("gender"));
        assertEquals("Canada", saved.getString("country"));
        Calendar born = Calendar.getInstance();
        born.setTime(saved.getDate("dateOfBirth"));
        // 1990 is the year fillProfile passes to onDateSet.
        assertEquals(1990, born.get(Calendar.YEAR));

        answerQuestions(questions);
        pay(questions, R.id.btnCash);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToastText(questions.getString(R.string.purchase_was_successfull_enjoy));
        assertTrue(questions.isFinishing());

        List<ParseObject> rows = purchases("event", awow);
        assertEquals(1, rows.size());
        ParseObject row = rows.get(0);
        assertEquals("cash", row.getString("paymentType"));
        // A cash purchase is saved with isPaymentDone false; the card path in the free-workshop
        // test saves it as true.
        assertFalse(row.getBoolean("isPaymentDone"));
        assertFalse(row.getBoolean("isApproved"));
        assertFalse(row.getBoolean("isGift"));
        // The answers are a separate object linked from the purchase row, so they are fetched
        // before reading. "Yes" and "Weekly sessions" come from page 2 in answerQuestions, and
        // "Grow" from the first field on page 7.
        ParseObject answers = row.getParseObject("questions").fetch();
        assertEquals("Yes", answers.getString("question1_Answer"));
        assertEquals("Weekly sessions", answers.getString("question1_Description"));
        assertEquals("Grow", answers.getString("question6_Answer1"));
    }

    @Test
    public void freeWorkshopIsRegisteredWithTheSavedAnswers() throws Exception {
        signUp();
        ParseObject intro = event("Introductory Workshop");
        RegistrationForm_Gift gift = answerGiftQuestion(intro, R.id.btnNo);
        // A separate pager is opened first and left at page 3 after answering question 1 with No
        // and "Left with Back".
        QuestionsViewPager left = openQuestions();
        fillProfile(left, "Sahar", R.id.btnFemale);
        page(left, 1).findViewById(R.id.btnContinue).performClick();
        page(left, 2).findViewById(R.id.btnNo).performClick();
        ((TextView) page(left, 2).findViewById(R.id.edtTherapy)).setText("Left with Back");
        page(left, 2).findViewById(R.id.btnContinue).performClick();
        // This only waits for the pager to reach index 3, which shows that the first answer was
        // accepted.
        page(left, 3);
        Date start = new Date();
        QuestionsViewPager questions = next(gift, QuestionsViewPager.class);
        fillProfile(questions, "Sahar", R.id.btnFemale);
        answerQuestions(questions);
        pay(questions, R.id.btnCreditCard);
        // For this workshop the card path asks for confirmation instead of asking for a payment
        // card.
        assertEquals(questions.getString(R.string.do_you_want_to_get_this_item), dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToastText(questions.getString(R.string.purchase_was_successfull_enjoy));
        assertTrue(questions.isFinishing());

        List<ParseObject> rows = purchases("event", intro);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).getBoolean("isPaymentDone"));
        assertFalse(rows.get(0).getBoolean("isApproved"));
        ParseObject answers = rows.get(0).getParseObject("questions").fetch();
        assertFalse(answers.getCreatedAt().before(start));
        assertEquals("Weekly sessions", answers.getString("question1_Description"));
        assertEquals("Rest", answers.getString("question6_Answer3"));
    }

    @Test
    public void paidWorkshopByCardEndsUnpaid() throws Exception {
        ParseUser user = signUp();
        ParseObject awow = event("Advanced WOW Workshop");
        register(awow);
        QuestionsViewPager questions = openQuestions();
        fillProfile(questions, "Maryam", R.id.btnFemale);
        answerQuestions(questions);
        // The user has no valid card yet, so continuing shows the add-card prompt, which the
        // negative button dismisses.
        View payment = pay(questions, R.id.btnCreditCard);
        assertEquals(questions.getString(R.string.please_add_a_payment_card_to_purchase_the_item), dialogMessage());
        answerDialog(DialogInterface.BUTTON_NEGATIVE);

        // Only the flag is set on the server. The test expects the purchase to be refused with the
        // add-card toast, the screen to stay open and no purchase row to be saved.
        user.put("hasValidCard", true);
        user.save();
        payment.findViewById(R.id.btnContinue).performClick();
        enterPassword(PASSWORD);
        assertEquals(questions.getString(R.string.do_you_want_to_purchase_this_item), dialogMessage());
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        waitForToastText(questions.getString(R.string.please_add_a_payment_card_to_purchase_the_item));
        assertFalse(questions.isFinishing());
        assertTrue(purchases("event", awow).isEmpty());
    }

    @Test
    public void lAndAWorkshopAsksForTheEarlierAwowWorkshop() throws Exception {
        // The event is built locally and never saved, and no user signs up in this test.
        ParseObject la = new ParseObject("SeminarsEvents");
        la.put("type", "workshop");
        la.put("name", "Love and Attraction");
        la.put("courseName", "L&A");
        WorkShopAgreeActivity agree = next(answerGiftQuestion(la, R.id.btnNo), WorkShopAgreeActivity.class);
        assertEquals(agree.getString(R.string.hereby_i_confirm_that_i_graduated_from_AWOW_workshop_),
                text(agree, R.id.txtHeaderText));
        Spinner locations = (Spinner) agree.findViewById(R.id.spnLocation);
        waitFor(() -> locations.getAdapter() != null);
        assertEquals(1, locations.getAdapter().getCount());
        assertEquals("London", locations.getAdapter().getItem(0));
        Spinner dates = (Spinner) agree.findViewById(R.id.spnDate);
        waitFor(() -> dates.getAdapter() != null);
        assertEquals("June 6 - 8, 2025", dates.getAdapter().getItem(0));

        click(agree, R.id.btnContinue);
        assertEquals(agree.getString(R.string.dear_user_please_fill_up_all_the_fields), ShadowToast.getTextOfLatestToast());
        assertFalse(agree.isFinishing());

        Date start = new Date(System.currentTimeMillis() - 1000);
        locations.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        click(agree, R.id.btnContinue);
        next(agree, QuestionsViewPager.class);
        // Exactly one row, unlike the first test's looser check, because the start time is taken
        // just before the accepted continue.
        assertEquals(1, earlierWorkshopRows("London", "June 6 - 8, 2025", start));
    }

    @Test
    public void emptyAnswersAndTheWrongGenderAreRefused() throws Exception {
        ParseUser user = signUp();
        ParseObject course = new ParseObject("SeminarsEvents");
        // The course name decides the gender check. "hj" refuses a female, "awow" refuses a male
        // and "ahim" accepts a male.
        course.put("courseName", "hj");
        RegistrationForm_Profile.pObjectProfile = course;
        QuestionsViewPager questions = openQuestions();
        page(questions, 0).findViewById(R.id.btnContinue).performClick();
        waitForToastText(questions.getString(R.string.dear_user_please_fill_up_all_the_fields));

        fillProfile(questions, "Maryam", R.id.btnFemale);
        waitForToastText(questions.getString(R.string.dear_user_this_workshop_is_designed_for_men));
        course.put("courseName", "awow");
        page(questions, 0).findViewById(R.id.btnMale).performClick();
        page(questions, 0).findViewById(R.id.btnContinue).performClick();
        waitForToastText(questions.getString(R.string.dear_user_this_workshop_is_designed_for_female));
        // A refused profile saves nothing and keeps the pager on page 0.
        assertNull(ParseUser.getQuery().get(user.getObjectId()).getString("firstName"));
        assertEquals(0, ((ViewPager) questions.findViewById(R.id.pager)).getCurrentItem());

        course.put("courseName", "ahim");
        page(questions, 0).findViewById(R.id.btnContinue).performClick();
        waitForToastText(questions.getString(R.string.data_added_successfully));
        assertEquals("male", ParseUser.getQuery().get(user.getObjectId()).getString("gender"));

        page(questions, 1).findViewById(R.id.btnContinue).performClick();
        View one = page(questions, 2);
        one.findViewById(R.id.btnContinue).performClick();
        // Question pages refuse a continue with no option picked, and also a Yes with a blank text
        // box; in both cases the pager stays on index 2.
        assertEquals(questions.getString(R.string.please_select_an_option), ShadowToast.getTextOfLatestToast());
        one.findViewById(R.id.btnYes).performClick();
        one.findViewById(R.id.btnContinue).performClick();
        assertEquals(questions.getString(R.string.dear_user_textbox_cant_be_blank), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((ViewPager) questions.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void profileOfAUserWithoutEmailKeepsTheLastCourseDate() throws Exception {
        // The argument's meaning is taken from the test name, which says the user has no email.
        ParseUser user = signUp(false);
        Date lastCourse = new Date(1500000000000L);
        user.put("lastCourseDate", lastCourse);
        user.save();
        RegistrationForm_Profile.pObjectProfile = new ParseObject("SeminarsEvents");
        QuestionsViewPager questions = openQuestions();
        ((TextView) page(questions, 0).findViewById(R.id.edtEmail)).setText(user.getUsername());
        fillProfile(questions, "Sahar", R.id.btnFemale);
        waitForToastText(questions.getString(R.string.data_added_successfully));
        // The profile save must leave lastCourseDate as it was.
        assertEquals(lastCourse, ParseUser.getQuery().get(user.getObjectId()).getDate("lastCourseDate"));
    }

    /** How many WorkshopQuestions rows saved since start name this earlier workshop. */
    private static int earlierWorkshopRows(String location, String date, Date start) throws ParseException {
        // count() runs the query synchronously and throws ParseException if it fails.
        return ParseQuery.getQuery("WorkshopQuestions").whereEqualTo("previousCourseLocation", location)
                .whereEqualTo("previousCourseDate", date).whereGreaterThan("createdAt", start).count();
    }

    static QuestionsViewPager openQuestions() {
        // The QuestionHandler singleton keeps its list across activities, so it is emptied before
        // setup() creates, starts and resumes a new pager.
        QuestionHandler.getInstance().arrayList.clear();
        return Robolectric.buildActivity(QuestionsViewPager.class).setup().get();
    }

    static View page(QuestionsViewPager questions, int index) {
        ViewPager pager = (ViewPager) questions.findViewById(R.id.pager);
        // This waits both for the pager to move and for the fragment's view to exist. A page the
        // pager has already left is never current again, so the wait cannot succeed.
        waitFor(() -> pager.getCurrentItem() == index && pageFragment(pager, index).getView() != null);
        return pageFragment(pager, index).getView();
    }

    private static Fragment pageFragment(ViewPager pager, int index) {
        return ((QuestionsViewPagerAdapter) pager.getAdapter()).getFragmentByIndex(index);
    }

    static void fillProfile(QuestionsViewPager questions, String firstName, int gender) {
        View form = page(questions, 0);
        // The email field is missing from this list; each field gets a distinct value made from
        // its id.
        int[] fields = {R.id.edtNickName, R.id.edtLname, R.id.edtCity, R.id.edtAddress, R.id.edtPostal,
                R.id.edtTelephone, R.id.edtCellPhone, R.id.edtEmergencyContactName, R.id.edtEmergencyContact};
        for (int id : fields) {
            ((TextView) form.findViewById(id)).setText("x" + id);
        }
        ((TextView) form.findViewById(R.id.edtFname)).setText(firstName);
        // Clicking the country field opens a list dialog, and the loop clicks the entry equal to
        // "Canada".
        form.findViewById(R.id.txtCountry).performClick();
        AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = countries.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Canada".equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        RegistrationForm_Profile profile = (RegistrationForm_Profile) pageFragment((ViewPager) questions.findViewById(R.id.pager), 0);
        // The date callback is called directly with a null picker, so the fragment's handler must
        // not use that argument.
        profile.onDateSet(null, 1990, 2, 5);
        form.findViewById(R.id.btnSingle).performClick();
        form.findViewById(gender).performClick();
        // This continue triggers validation and the save; callers wait for the toast that follows.
        form.findViewById(R.id.btnContinue).performClick();
    }

    /** On the payment page, picks the payment method, continues and types the password; returns the page. */
    static View pay(QuestionsViewPager questions, int method) {
        View payment = page(questions, 9);
        payment.findViewById(method).performClick();
        payment.findViewById(R.id.btnContinue).performClick();
        // The password is asked for after continuing.
        enterPassword(PASSWORD);
        return payment;
    }

    /** Goes from the terms page through therapy questions 1..7 to the payment page. */
    static void answerQuestions(QuestionsViewPager questions) {
        page(questions, 1).findViewById(R.id.btnContinue).performClick();
        View one = page(questions, 2);
        // Question 1 takes Yes plus a description, which the tests read back as question1_Answer
        // and question1_Description.
        one.findViewById(R.id.btnYes).performClick();
        ((TextView) one.findViewById(R.id.edtTherapy)).setText("Weekly sessions");
        one.findViewById(R.id.btnContinue).performClick();
        // Questions 2 and 3, on pages 3 and 4, are answered No.
        for (int index = 3; index <= 4; index++) {
            page(questions, index).findViewById(R.id.btnNo).performClick();
            page(questions, index).findViewById(R.id.btnContinue).performClick();
        }
        ((TextView) page(questions, 5).findViewById(R.id.edtTherapy)).setText("None");
        page(questions, 5).findViewById(R.id.btnContinue).performClick();
        // Page 6 is continued without any input.
        page(questions, 6).findViewById(R.id.btnContinue).performClick();
        View six = page(questions, 7);
        ((TextView) six.findViewById(R.id.edtTherapy1)).setText("Grow");
        ((TextView) six.findViewById(R.id.edtTherapy2)).setText("Listen");
        ((TextView) six.findViewById(R.id.edtTherapy3)).setText("Rest");
        six.findViewById(R.id.btnContinue).performClick();
        page(questions, 8).findViewById(R.id.btnContinue).performClick();
    }

    @Test
    public void theEarlierWorkshopScreenRestoredWithoutItsWorkshopCloses() {
        // The static field is cleared because other tests in the same process may have set it;
        // with it null, the activity finishes itself during setup.
        WorkShopAgreeActivity.pObject = null;
        assertTrue(Robolectric.buildActivity(WorkShopAgreeActivity.class).setup().get().isFinishing());
    }
}
