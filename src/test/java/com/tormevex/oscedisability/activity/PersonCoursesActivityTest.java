/*
 * Drives the in-person course booking screen end to end under Robolectric, against the test server
 * from ServerSupport. The tests shape its data before start and read the bookings it saved
 * afterwards. Each test waits for the loading dialog, picks a course and a date in the two
 * spinners, sets extras and codes, and reads back the labels and the total payable. The last test
 * walks through submit's checks in their fixed order, then pays through VivaWalletPayment and
 * books.
 */
package com.tormevex.oscedisability.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.vivawalletsample.VivaWalletPayment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pixplicity.easyprefs.library.Prefs;
import com.tormevex.oscedisability.R;
import com.tormevex.oscedisability.ServerSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.Map;

public class PersonCoursesActivityTest extends ServerSupport {

    /**
     * setup runs create, start and resume, and the screen then fetches courses while
     * activity.dialog shows. Waiting until the dialog hides means the fetch has answered, whether
     * it succeeded or failed.
     */
    private PersonCoursesActivity start() throws InterruptedException {
        PersonCoursesActivity activity = Robolectric.buildActivity(PersonCoursesActivity.class).setup().get();
        await(() -> !activity.dialog.isShowing());
        return activity;
    }

    /**
     * Idling the main looper runs the work the selection queued, so the item-selected listener has
     * filled the next spinner or the labels before the caller checks them.
     */
    private static void select(PersonCoursesActivity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(PersonCoursesActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * No idle follows here. The extras test reads edtSharedTotal straight after typing a count, so
     * it relies on the screen reacting inside setText.
     */
    private static void type(PersonCoursesActivity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * The code check goes to the server behind the same activity.dialog, so the wait ends once its
     * answer has been handled, whether the code was valid or not.
     */
    private static void applyCode(PersonCoursesActivity activity, String code) throws InterruptedException {
        type(activity, R.id.edtCode, code);
        activity.findViewById(R.id.txtApply).performClick();
        await(() -> !activity.dialog.isShowing());
    }

    @Test
    public void coursesLoadAndADateShowsItsDetails() throws Exception {
        PersonCoursesActivity activity = start();
        assertEquals(server.data.get("center_location").getAsString(), text(activity, R.id.address));
        // Position 0 acts as a prompt: with it selected, submit still asks for a course.
        assertEquals(3, ((Spinner) activity.findViewById(R.id.spinner)).getCount());
        select(activity, R.id.spinner, 1);
        // Date labels give the month name, then the start and end in dd-MM-yyyy.
        assertEquals("March(02-03-2027 - 04-03-2027)", ((Spinner) activity.findViewById(R.id.spinnerDate)).getItemAtPosition(1));
        select(activity, R.id.spinnerDate, 1);
        assertEquals("Room 1, Exampleton", text(activity, R.id.txtLocation));
        assertEquals("Fee £250.00", text(activity, R.id.txtCourseFee));
        assertEquals("Total Payable £250.00", text(activity, R.id.txtTotalPayable));
        // Refresher fields follow the chosen date: this course's first date hides them and its
        // second shows both.
        assertEquals(View.GONE, activity.findViewById(R.id.txtCalendarDate1).getVisibility());
        select(activity, R.id.spinnerDate, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtCalendarDate1).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtCalendarDate2).getVisibility());
    }

    @Test
    public void noCoursesCloseTheScreenAndAFailedLoadOnlyDismissesTheLoader() throws Exception {
        // Emptying courses makes the load answer with nothing, which raises an alert whose OK
        // button finishes the screen.
        server.data.add("courses", new JsonArray());
        PersonCoursesActivity activity = start();
        AlertDialog noCourses = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Courses available", shadowOf(noCourses).getMessage());
        noCourses.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(activity::isFinishing);

        // With the server down the load fails: the loader still closes, but no adapter is ever set
        // on the course spinner.
        server.stop();
        activity = start();
        assertNull(((Spinner) activity.findViewById(R.id.spinner)).getAdapter());
    }

    @Test
    public void extrasAndAFixedAmountCodeChangeTheTotal() throws Exception {
        PersonCoursesActivity activity = start();
        select(activity, R.id.spinner, 1);
        select(activity, R.id.spinnerDate, 1);
        // From the £250 base, shared room adds 27 for one person (277). Private room and meal add
        // 48.95 together (325.95). A shared count of 2 gives 2 × 27 = 54, so the total is 325.95 +
        // 27 = 352.95.
        activity.findViewById(R.id.rdbtnSharedYes).performClick();
        assertEquals("Total Payable £277.00", text(activity, R.id.txtTotalPayable));
        activity.findViewById(R.id.rdbtnPrivateYes).performClick();
        activity.findViewById(R.id.rdbtnMealYes).performClick();
        assertEquals("Total Payable £325.95", text(activity, R.id.txtTotalPayable));
        type(activity, R.id.edtSharedCount, "2");
        assertEquals("54", text(activity, R.id.edtSharedTotal));
        assertEquals("Total Payable £352.95", text(activity, R.id.txtTotalPayable));

        // TRUST25 takes a fixed 25 off (352.95 → 327.95) and stays applied. Dropping the meal
        // gives 323.00, so the meal was 4.95, and the discount is taken off each new total.
        applyCode(activity, "TRUST25");
        assertEquals("Total Payable £327.95", text(activity, R.id.txtTotalPayable));
        assertEquals("Applied", text(activity, R.id.txtApply));
        assertFalse(activity.findViewById(R.id.edtCode).isEnabled());
        activity.findViewById(R.id.rdbtnMealNo).performClick();
        assertEquals("Total Payable £323.00", text(activity, R.id.txtTotalPayable));
    }

    @Test
    public void anInvalidCodeChangesNothingAndAPercentageCodeApplies() throws Exception {
        PersonCoursesActivity activity = start();
        select(activity, R.id.spinner, 1);
        select(activity, R.id.spinnerDate, 1);
        // An unknown code leaves 250 and keeps the field editable. NHS10 then takes 10 percent:
        // 250 × 0.9 = 225.
        applyCode(activity, "NOCODE");
        assertEquals("Total Payable £250.00", text(activity, R.id.txtTotalPayable));
        assertTrue(activity.findViewById(R.id.edtCode).isEnabled());
        applyCode(activity, "NHS10");
        assertEquals("Total Payable £225.00", text(activity, R.id.txtTotalPayable));
    }

    private static void submitExpecting(PersonCoursesActivity activity, String toast) {
        activity.findViewById(R.id.txtSubmit).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * DatePicker months start at 0, so (2027, 3, 1) is 1 April 2027, which the booking stores as
     * 01-04-2027.
     */
    private static void pickDate(PersonCoursesActivity activity, int id) {
        activity.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2027, 3, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aFiveDayDateOfAFiveDayCourseNeedsNoRefresherDates() throws Exception {
        // Appends a copy of the second course's first date with day set to 5.
        JsonArray dates = server.data.getAsJsonArray("courses").get(1).getAsJsonObject().getAsJsonArray("courseDate");
        JsonObject fiveDays = dates.get(0).getAsJsonObject().deepCopy();
        fiveDays.addProperty("day", "5");
        dates.add(fiveDays);
        PersonCoursesActivity activity = start();
        type(activity, R.id.edtFirstName, "Ada");
        type(activity, R.id.edtPhoneNumber, "0100000000");
        type(activity, R.id.edtEmail, "ada@osce.example");
        select(activity, R.id.spinner, 2);
        select(activity, R.id.spinnerDate, 2);
        // For a five-day date the refresher fields stay hidden, and submit skips both refresher
        // checks.
        assertEquals(View.GONE, activity.findViewById(R.id.txtCalendarDate1).getVisibility());
        submitExpecting(activity, "Please Select Upcoming Exam");
    }

    @Test
    public void submitChecksEachFieldInOrderThenPaysAndBooks() throws Exception {
        // A German default locale would write a decimal comma. The final_total of 400.00 shows the
        // booking amount keeps a point.
        Locale.setDefault(Locale.GERMANY);
        PersonCoursesActivity activity = start();
        submitExpecting(activity, "Please Enter First Name");
        type(activity, R.id.edtFirstName, "Ada");
        submitExpecting(activity, "Please Enter Phone Number");
        type(activity, R.id.edtPhoneNumber, "0100000000");
        submitExpecting(activity, "Please Enter Email Address");
        type(activity, R.id.edtEmail, "ada@");
        submitExpecting(activity, "Please Enter Proper Email Address");
        type(activity, R.id.edtEmail, "ada@osce.example");
        submitExpecting(activity, "Please Select Course");
        select(activity, R.id.spinner, 2);
        submitExpecting(activity, "Please Select Dates");
        select(activity, R.id.spinnerDate, 1);
        submitExpecting(activity, "Please Select Refresher Date1");
        pickDate(activity, R.id.txtCalendarDate1);
        submitExpecting(activity, "Please Select Refresher Date2");
        pickDate(activity, R.id.txtCalendarDate2);
        submitExpecting(activity, "Please Select Upcoming Exam");
        activity.findViewById(R.id.rdbtnupcomingYes).performClick();
        submitExpecting(activity, "Please Select Date for Upcoming Exam");
        pickDate(activity, R.id.txtCalendar);
        submitExpecting(activity, "Please Select NMC OSCE Exam");
        activity.findViewById(R.id.rdbtnexamNo).performClick();
        submitExpecting(activity, "Please Check Terms of Use");
        activity.findViewById(R.id.checkbox).performClick();

        // With payment unset, submit only starts the payment flow: 40000.0 is the £400.00 total in
        // pence, no listener fires and the dialog is not left showing.
        activity.findViewById(R.id.txtSubmit).performClick();
        assertEquals(40000.0, VivaWalletPayment.getRequestedAmount(), 0.001);
        assertFalse(activity.dialog.isShowing());
        // Once payment succeeds, submit posts the booking. The server refuses it for UserId 8, so
        // a toast shows and the screen stays open for a retry.
        VivaWalletPayment.setPaidForTests(true);
        Prefs.putString("UserId", "8");
        activity.findViewById(R.id.txtSubmit).performClick();
        await(() -> "Booking could not be saved".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // With UserId 7 the booking goes through. The toast carries the server's order number and
        // the screen finishes.
        Prefs.putString("UserId", "7");
        activity.findViewById(R.id.txtSubmit).performClick();
        await(activity::isFinishing);
        assertEquals("Payment received for order 1001", ShadowToast.getTextOfLatestToast());
        Map<String, String> booking = server.bookings.get(0);
        assertEquals("1", booking.get("paid"));
        assertEquals("12", booking.get("in_person_courses_id"));
        assertEquals("400.00", booking.get("final_total"));
        assertEquals("01-04-2027", booking.get("refresher_date_two"));
        assertEquals("01-04-2027", booking.get("exam_date"));
    }
}
