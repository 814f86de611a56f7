/*
 * Covers payment across three screens: billing details, card details, and the processing screen
 * that calls the ticket service replacement. Extras are built in layers: ticket() holds what every
 * screen carries and payment() adds what processing needs, so each test overrides only the keys it
 * is about. Validation tests feed a table of inputs in order and read the latest toast after each
 * click, so each row must pass every earlier check to reach the one it names. Outcome tests press
 * Pay and wait on an alert title or a toast before checking the stored ticket.
 */
package com.fennobex.paytix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.fennobex.paytix.activities.*;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends PayTixTestBase {

    /**
     * Taken from the clock so expiry entries stay in the future whenever the test runs.
     */
    private static final String NEXT_YEAR = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);

    /**
     * Keys given in more replace these defaults, because putAll overwrites matching keys.
     */
    private static Bundle ticket(String... more) {
        Bundle b = extras("ticketNumber", "1234567", "clientCode", "11", "amountDue", "45.00", "total", "46.50",
                "convenience", "1.50", "minfee", "1.50");
        b.putAll(extras(more));
        return b;
    }

    /**
     * Adds billing and card fields on top of ticket(); these are the extras the card screen is
     * expected to pass on.
     */
    private static Bundle payment(String... more) {
        Bundle b = ticket("city", "Philadelphia, PA", "firstName", "Ann", "lastName", "Lee", "zip", "19103",
                "email", "ann@mail.example", "card", "4111111111111111", "security", "123", "month", "06",
                "year", NEXT_YEAR);
        b.putAll(extras(more));
        return b;
    }

    /**
     * Pairs ids with values by index; extra values, such as the expected toast in a step row, are
     * ignored.
     */
    private static void type(Activity a, int[] ids, String... values) {
        for (int i = 0; i < ids.length; i++) {
            ((TextView) a.findViewById(ids[i])).setText(values[i]);
        }
    }

    /**
     * Only keys in expected are compared, so the intent may carry further extras without failing.
     */
    private static void assertExtras(Intent next, Bundle expected) {
        for (String key : expected.keySet()) {
            assertEquals(key, expected.getString(key), next.getStringExtra(key));
        }
    }

    /**
     * Gives an empty string rather than null before any alert is shown, so waitUntil conditions
     * can call startsWith on it.
     */
    private static String dialogTitle() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : String.valueOf(shadowOf(d).getTitle());
    }

    /**
     * Ordered first name, last name, zip, email, to match the saved preference order and each step
     * row's first four entries.
     */
    private static final int[] BILLING = {R.id.editTextFirstName_BillingInfo, R.id.editTextLastName_BillingInfo,
            R.id.editTextBillingZip_BillingInfo, R.id.editTextEmail_BillingInfo};

    /**
     * Ordered month, year, card number, security code, matching each step row's first four
     * entries.
     */
    private static final int[] CARD = {R.id.textViewMonth, R.id.textViewYear,
            R.id.editTextCardNumber_PaymentInfo, R.id.editTextSecurity_PaymentInfo};

    @Test
    public void billingInfoLoadsClearsSavesAndContinues() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        prefs.edit().putString("firstName", "Ann").putString("lastName", "Lee").putString("zip", "19103")
                .putString("email", "ann@mail.example").commit();
        // Preferences are written before launch, and the assertions run straight after setup, so
        // the screen must load them while starting.
        Activity a = launch(ActivityBillingInfo.class, ticket("cityName", "Philadelphia, PA"));
        String[] saved = {"Ann", "Lee", "19103", "ann@mail.example"};
        int[] clears = {R.id.editTextFirstName, R.id.editTextLastName, R.id.editTextBillingZip, R.id.editTextEmail};
        // Each field must first show its saved value, then be emptied by its own clear control,
        // which has an id separate from the field.
        for (int i = 0; i < 4; i++) {
            assertEquals(saved[i], text(a, BILLING[i]));
            a.findViewById(clears[i]).performClick();
            assertEquals("", text(a, BILLING[i]));
        }
        type(a, BILLING, "Bob", "Ray", "45202", "bob@mail.example");
        a.findViewById(R.id.buttonSave_BillingInfo).performClick();
        assertEquals("Information has been saved.", ShadowToast.getTextOfLatestToast());
        assertEquals("Bob", prefs.getString("firstName", null));
        assertEquals("Ray", prefs.getString("lastName", null));
        assertEquals("45202", prefs.getString("zip", null));
        assertEquals("bob@mail.example", prefs.getString("email", null));

        // Continue follows Save, so the extras must carry the newly typed values; the city arrives
        // as cityName but must leave as city.
        a.findViewById(R.id.buttonContinue_BillingInfo).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityPaymentInfo.class.getName(), next.getComponent().getClassName());
        assertExtras(next, ticket("city", "Philadelphia, PA", "firstName", "Bob", "lastName", "Ray", "zip", "45202",
                "email", "bob@mail.example"));
    }

    @Test
    public void billingChecksRunInOrderOnContinueAndSave() {
        // The same table runs against Continue and Save, each on a fresh screen.
        for (int button : new int[]{R.id.buttonContinue_BillingInfo, R.id.buttonSave_BillingInfo}) {
            Activity a = launch(ActivityBillingInfo.class, ticket("cityName", "Philadelphia, PA"));
            // Rows add one field at a time; the last shows that zip format is checked only after
            // email passes, so 452 fails there.
            String[][] steps = {
                    {"", "", "", "", "First name cannot be blank."},
                    {"Bob", "", "", "", "Last name cannot be blank."},
                    {"Bob", "Ray", "", "", "Zip cannot be blank."},
                    {"Bob", "Ray", "452", "", "Email cannot be blank."},
                    {"Bob", "Ray", "452", "bob@", "Email is not valid."},
                    {"Bob", "Ray", "452", "bob@mail.example", "Zip is not valid."}};
            for (String[] s : steps) {
                type(a, BILLING, s);
                a.findViewById(button).performClick();
                assertEquals(s[4], ShadowToast.getTextOfLatestToast());
            }
            // No row may start the next screen, and firstName must stay absent from preferences,
            // so Save wrote nothing.
            assertNull(shadowOf(a).getNextStartedActivity());
            assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).contains("firstName"));
        }
    }

    @Test
    public void paymentInfoPassesTheCardOn() {
        Bundle in = ticket("city", "Philadelphia, PA", "firstName", "Ann", "lastName", "Lee", "zip", "19103",
                "email", "ann@mail.example");
        Activity a = launch(ActivityPaymentInfo.class, in);
        // The year is four digits here; the extras that come out must match payment() in full.
        type(a, CARD, "06", NEXT_YEAR, "4111111111111111", "123");
        a.findViewById(R.id.buttonProcess_PaymentInfo).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityProcessPayment.class.getName(), next.getComponent().getClassName());
        assertExtras(next, payment());
    }

    @Test
    public void cardLogosFollowTheCity() {
        // Each row holds the city, the expected Amex visibility and the expected Discover
        // visibility, where 0 is View.VISIBLE and 4 is View.INVISIBLE.
        String[][] cases = {{"Berkeley, CA", "0", "4"}, {"Cleveland, OH", "4", "0"},
                {"Cincinnati, OH", "0", "0"}, {"Springfield, IL", "4", "4"}};
        for (String[] c : cases) {
            Activity a = launch(ActivityPaymentInfo.class, ticket("city", c[0]));
            // The city is the assertion message, so a failure names its row.
            assertEquals(c[0], Integer.parseInt(c[1]), a.findViewById(R.id.imageViewAmex).getVisibility());
            assertEquals(c[0], Integer.parseInt(c[2]), a.findViewById(R.id.imageViewDiscover).getVisibility());
        }
    }

    @Test
    public void paymentInfoChecksExpiryCardAndCode() {
        Activity a = launch(ActivityPaymentInfo.class, ticket("city", "Philadelphia, PA"));
        // Month 12 of last year is in the past whatever today's date is.
        String lastYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1);
        // Checks run in the order expiry, month range, card number, security code; the last row's
        // two-digit year still gets past expiry and stops at the code.
        String[][] steps = {
                {"", "", "4111111111111111", "123", "Enter card expiry date."},
                {"12", lastYear, "4111111111111111", "123", "Enter future Month for the current Year"},
                {"13", NEXT_YEAR, "4111111111111111", "123", "Enter valid month"},
                {"06", NEXT_YEAR, "", "", "Enter card number and security code."},
                {"06", NEXT_YEAR, "41111111111111", "123", "Invalid card number."},
                {"06", NEXT_YEAR, "4111111111111111", "12", "Invalid security code."},
                {"06", NEXT_YEAR.substring(2), "4111111111111111", "12", "Invalid security code."}};
        for (String[] s : steps) {
            type(a, CARD, s);
            a.findViewById(R.id.buttonProcess_PaymentInfo).performClick();
            assertEquals(s[4], ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void payingMarksTheTicketPaid() throws Exception {
        // The ticket row must exist before paying so its availability can change.
        storeTicket("1234567", "11", "Philadelphia, PA", "Available");
        Activity a = launch(ActivityProcessPayment.class, payment());
        assertEquals("45.00", text(a, R.id.textViewAmountDue_ProcessPayment));
        assertEquals("1.50", text(a, R.id.textViewConvenience_ProcessPayment));
        assertEquals("46.50", text(a, R.id.textViewTotal_ProcessPayment));
        // Only the last four card digits show: 4111111111111111 gives 1111.
        assertEquals("1111", text(a, R.id.textViewCardNumber_ProcessPayment));
        // Philadelphia gets the Service Fee label, while Berkeley below keeps Convenience Fee.
        assertEquals("Service Fee:", text(a, R.id.textViewConvenienceFee_TicketView));
        a.findViewById(R.id.buttonPay_ProcessPayment).performClick();
        // Waits for either Payment Successful or Payment Failed, then asserts which one appeared.
        waitUntil(() -> dialogTitle().startsWith("Payment"));
        assertEquals("Payment Successful", dialogTitle());
        assertEquals("Paid", availability("1234567"));

        // Opening the same ticket afterwards must report it as paid.
        launch(ActivityTicketView.class, extras("ticketNumber", "1234567", "clientCode", "11",
                "cityName", "Philadelphia, PA", "activity", "ticket_entry"));
        waitUntil(() -> dialogTitle().equals("Ticket Paid"));
        assertEquals("Ticket Paid", dialogTitle());
    }

    @Test
    public void otherCitiesKeepTheConvenienceLabelAndTheTotalIsComputed() {
        // An empty total makes the screen add the amount due and the convenience fee: 60.00 plus
        // 2.25 gives 62.25.
        Activity a = launch(ActivityProcessPayment.class, payment("ticketNumber", "7654321", "clientCode", "01",
                "city", "Berkeley, CA", "amountDue", "60.00", "convenience", "2.25", "total", ""));
        assertEquals("Convenience Fee:", text(a, R.id.textViewConvenienceFee_TicketView));
        assertEquals("62.25", text(a, R.id.textViewTotal_ProcessPayment));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutConvenience).getVisibility());
        // A zero fee hides its row but keeps its space, as INVISIBLE rather than GONE.
        a = launch(ActivityProcessPayment.class, payment("convenience", "0.00"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.layoutConvenience).getVisibility());
    }

    @Test
    public void refusedPaymentOffersRetryAndLeavesTheTicket() throws Exception {
        storeTicket("1234567", "11", "Philadelphia, PA", "Available");
        // Only the amount due differs from the successful case, 40.00 instead of 45.00, and the
        // test expects the replacement to refuse it.
        Activity a = launch(ActivityProcessPayment.class, payment("amountDue", "40.00"));
        a.findViewById(R.id.buttonPay_ProcessPayment).performClick();
        waitUntil(() -> dialogTitle().startsWith("Payment"));
        // The dialog's negative button must offer Retry.
        assertEquals("Payment Failed", dialogTitle());
        assertEquals("Retry", ShadowAlertDialog.getLatestAlertDialog()
                .getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // A refused payment must leave the stored ticket Available.
        assertEquals("Available", availability("1234567"));
    }

    @Test
    public void unreadablePaymentAnswerSaysTheOutcomeIsUnknown() throws Exception {
        // A separate local HttpServer on a free port answers every path with HTTP 200 and a JSON
        // body whose status the app must not treat as success or refusal.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", x -> {
            byte[] body = "{\"status\": \"accepted\"}".getBytes("UTF-8");
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        other.start();
        // Repoints the app after the base class set the property, so this test's requests reach
        // the server above.
        System.setProperty("paytix.service.url", "http://127.0.0.1:" + other.getAddress().getPort());
        try {
            Activity a = launch(ActivityProcessPayment.class, payment());
            a.findViewById(R.id.buttonPay_ProcessPayment).performClick();
            // Waits on a toast, since no outcome dialog is expected here.
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Payment status unknown. Please check your email for a receipt before trying again.",
                    ShadowToast.getTextOfLatestToast());
            // Pay stays visible, so the screen still allows another attempt.
            assertEquals(View.VISIBLE, a.findViewById(R.id.buttonPay_ProcessPayment).getVisibility());
        } finally {
            // Stops at once, with no delay; the base class still stops its own replacement after
            // the test.
            other.stop(0);
        }
    }
}
