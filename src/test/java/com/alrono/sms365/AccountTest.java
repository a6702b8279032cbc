/*
 * Drives the buy-SMS, request and profile screens end to end from a signed-in home screen. Each
 * test checks what the user sees (toasts, field errors, the screen finishing) and what reached the
 * test backend. Every screen is opened through AppTest.open, which signs in as the seeded user
 * 101. demo() returns that user's account record in the backend, so tests can read updates back or
 * change the record without the app knowing.
 */
package com.alrono.sms365;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrono.sms365.Activities.BuySMS;
import com.alrono.sms365.Activities.ProfileActivity;
import com.alrono.sms365.Activities.RequestActivity;
import com.alrono.sms365.HelperClasses.SessionManager;
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTest {

    /**
     * aStaleOldValueIsRefused depends on this being the very record the backend answers from,
     * since it edits the record and expects the reply to change.
     */
    private JsonObject demo() {
        return backend.accounts.get(101);
    }

    @Test
    public void buySmsPostsARechargeRequestThatChangesNoBalance() {
        BuySMS buy = open(R.id.btnBuySMS, BuySMS.class);
        type(buy, R.id.etRechargeAmount, "1000");
        click(buy, R.id.btn_Buy_SMS);
        assertEquals("Request sent successfully", toast());
        assertTrue(buy.isFinishing());
        // The request carries the 1000 that was typed, while the package total stays at its seeded
        // 500, so buying only files a request and does not credit the wallet.
        assertEquals(1000, backend.recharges.get(0).get("totalPrice").getAsDouble(), 0);
        assertEquals(500, demo().getAsJsonObject("userPackageDetails").get("totalPrice").getAsDouble(), 0);
    }

    @Test
    public void buySmsRefusesEmptyAndSmallAmounts() {
        BuySMS buy = open(R.id.btnBuySMS, BuySMS.class);
        // Both the empty text and 999 are refused, while 1000 passes in the test above, so the
        // smallest accepted amount lies between the two.
        for (String amount : new String[]{"", "999"}) {
            type(buy, R.id.etRechargeAmount, amount);
            click(buy, R.id.btn_Buy_SMS);
            assertEquals("Enter valid amount", error(buy, R.id.etRechargeAmount));
        }
        assertTrue(backend.recharges.isEmpty());
    }

    @Test
    public void requestsPostTheirTypeAndASenderIdNeedsSixLetters() {
        RequestActivity request = open(R.id.btnRequest, RequestActivity.class);
        // With the spinner at its first type the text must be a six-letter sender id: empty, five
        // letters and letters mixed with digits are all refused.
        for (String bad : new String[]{"", "ABCDE", "ABC123"}) {
            type(request, R.id.etMessaage, bad);
            click(request, R.id.btnContinue);
            assertEquals("Enter Valid SenderId", error(request, R.id.etMessaage));
        }
        assertTrue(backend.requests.isEmpty());
        type(request, R.id.etMessaage, "ALRNEW");
        click(request, R.id.btnContinue);
        assertEquals("Request sent successfully", toast());
        assertTrue(request.isFinishing());

        request = open(R.id.btnRequest, RequestActivity.class);
        ((Spinner) request.findViewById(R.id.spRequestType)).setSelection(2);
        type(request, R.id.etMessaage, "Please call me");
        click(request, R.id.btnContinue);
        // The posted requestTypeId equals the spinner position: 0 for the first request and 2 for
        // the second.
        assertEquals("ALRNEW", backend.requests.get(0).get("requestMessage").getAsString());
        assertEquals(0, backend.requests.get(0).get("requestTypeId").getAsInt());
        assertEquals(2, backend.requests.get(1).get("requestTypeId").getAsInt());
    }

    @Test
    public void profileShowsTheStoredUserData() {
        ProfileActivity profile = open(R.id.btnProfile, ProfileActivity.class);
        assertEquals("Kumar", text(profile, R.id.tvName));
        assertEquals("Male", text(profile, R.id.tvGender));
        assertEquals("Kolkata", text(profile, R.id.tvLine2));
        assertEquals("700016", text(profile, R.id.tvLine3));
        assertEquals("demo@example.com", text(profile, R.id.tvEmail));
        assertEquals("9830012345", text(profile, R.id.tvMobile));
        // The seeded limit is a double, so it appears with Java's double formatting, as "50.0".
        assertEquals("50.0", text(profile, R.id.tvLowBalanceLimit));
        // Profile fields start disabled; the matching edit icon enables one for typing.
        assertFalse(profile.findViewById(R.id.tvEmail).isEnabled());
    }

    @Test
    public void passwordChangesTwiceAndTheProfileSyncsEachTime() {
        ProfileActivity profile = open(R.id.btnProfile, ProfileActivity.class);
        // Repeating the change checks the stored password stays current, because the second
        // round's old value must be the first round's new one.
        for (String password : new String[]{"newpass1", "newpass2"}) {
            // The first click on the icon opens the field for editing; the second click submits
            // what was typed.
            click(profile, R.id.ivEditPassword);
            assertTrue(profile.findViewById(R.id.tvpassword).isEnabled());
            type(profile, R.id.tvpassword, password);
            click(profile, R.id.ivEditPassword);
            assertEquals("Updated successfully", toast());
            assertEquals(password, demo().get("password").getAsString());
            assertEquals(password, new SessionManager(profile).Get_UserData().getPassword());
        }
    }

    @Test
    public void emailAndMobileAreCheckedThenUpdatedAndSynced() {
        ProfileActivity profile = open(R.id.btnProfile, ProfileActivity.class);
        click(profile, R.id.ivEditEmail);
        type(profile, R.id.tvEmail, "not an email");
        // An invalid address only sets a field error and leaves the field open, so the next click
        // submits the corrected text.
        click(profile, R.id.ivEditEmail);
        assertEquals("Enter valid EmailId", error(profile, R.id.tvEmail));
        type(profile, R.id.tvEmail, "kumar@example.org");
        click(profile, R.id.ivEditEmail);

        click(profile, R.id.ivEditPhone);
        type(profile, R.id.tvMobile, "call me");
        click(profile, R.id.ivEditPhone);
        assertEquals("Enter valid Mobile Number", error(profile, R.id.tvMobile));
        type(profile, R.id.tvMobile, "9830099999");
        click(profile, R.id.ivEditPhone);

        assertEquals("kumar@example.org", demo().get("emailId").getAsString());
        assertEquals("9830099999", demo().get("mobileNumber").getAsString());
        assertEquals("9830099999", new SessionManager(profile).Get_UserData().getMobileNumber());
        // toast() returns only the latest toast, which here comes from the mobile update.
        assertEquals("Updated successfully", toast());
    }

    @Test
    public void aStaleOldValueIsRefused() {
        ProfileActivity profile = open(R.id.btnProfile, ProfileActivity.class);
        // Changing the email in the backend makes the app's copy stale. The update that sends the
        // stale copy as the old value is refused, and the backend keeps the outside change.
        demo().addProperty("emailId", "changed@elsewhere.com");
        click(profile, R.id.ivEditEmail);
        type(profile, R.id.tvEmail, "kumar@example.org");
        click(profile, R.id.ivEditEmail);
        assertEquals("Old EmailId does not match", toast());
        assertEquals("changed@elsewhere.com", demo().get("emailId").getAsString());
    }
}
