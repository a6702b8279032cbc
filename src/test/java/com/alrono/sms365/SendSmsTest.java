/*
 * Drives the compose-and-send flow through the app's screens and checks what reaches the in-memory
 * backend fields inherited from AppTest. Each test starts from compose() or from
 * composeAndContinue(), which also types a message and moves on to the recipients screen. The
 * tests then click, type and pick from spinners or dialogs, and assert field errors, toasts,
 * dialogs and the JSON recorded in backend.sent. Templates and groups put under user 101 before a
 * screen opens are offered on that screen. Contacts added with phoneContact are listed when the
 * recipients screen opens its picker.
 */
package com.alrono.sms365;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrono.sms365.Activities.HomeActivity;
import com.alrono.sms365.Activities.SendSMS;
import com.alrono.sms365.Activities.SendSMS2;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendSmsTest extends AppTest {

    /** Signs in and opens Send SMS from home. */
    private SendSMS compose() {
        return open(R.id.btnSendSMS, SendSMS.class);
    }

    /** Composes a promotional message and continues to the recipients screen. */
    private SendSMS2 composeAndContinue(String message) {
        SendSMS compose = compose();
        type(compose, R.id.etMessaage, message);
        // Continue only leads on when the message is not empty (see
        // composeChecksMessageAndTransactionalSenderId), so callers must pass non-empty text.
        click(compose, R.id.btnContinue);
        return next(compose, SendSMS2.class);
    }

    /**
     * Selects by item text: each position whose item equals the text is selected in turn, so the
     * last match wins. A missing item leaves the selection unchanged. The items must be Strings
     * for equals to match.
     */
    private static void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
        // Selection callbacks arrive through the main looper, so idling lets their effects land
        // before the caller asserts, such as a chosen template filling in the message.
        idle();
    }

    /**
     * Fails unless exactly one SMS was recorded, so a test catches both a missing send and a
     * duplicate one.
     */
    private JsonObject onlySent() {
        assertEquals(1, backend.sent.size());
        return backend.sent.get(0);
    }

    @Test
    public void composedMessageReachesTheBackendAndReturnsHome() {
        // Seeds a template for user 101 before the screen opens, so the template spinner can offer
        // it.
        backend.templates.get(101).add(JsonParser.parseString(
                "{templateId:'3',templateName:'Offer',message:'Sale today'}").getAsJsonObject());
        SendSMS compose = compose();
        // Transactional and then Template mode are what give smsType 2 and txnType 2 below; the
        // template mode row shows only for transactional (see the next test).
        click(compose, R.id.rbTransactional);
        click(compose, R.id.rbTemplate);
        select(compose.findViewById(R.id.spSenderId), "SMSNOW");
        select(compose.findViewById(R.id.spTemplate), "Offer");
        // Choosing the template copies its text into the message box.
        assertEquals("Sale today", text(compose, R.id.etMessaage));
        click(compose, R.id.btnContinue);
        SendSMS2 send = next(compose, SendSMS2.class);
        // Numbers go one per line; the recorded recipients come back as one array entry per line,
        // in the typed order.
        type(send, R.id.etRecipients, "9000000001\n9000000002");
        click(send, R.id.btnSubmit);

        JsonObject sms = onlySent();
        assertEquals("SMSNOW", sms.get("senderId").getAsString());
        assertEquals("Sale today", sms.get("message").getAsString());
        assertEquals(2, sms.get("smsType").getAsInt());
        assertEquals(2, sms.get("txnType").getAsInt());
        // submitType 1 marks an immediate send; the scheduled test below gets 0.
        assertEquals(1, sms.get("submitType").getAsInt());
        assertEquals("[\"9000000001\",\"9000000002\"]", sms.get("recipients").toString());
        assertEquals("Message sent successfully", toast());
        next(send, HomeActivity.class);
    }

    @Test
    public void transactionalShowsTemplateModeAndPromotionalHidesIt() {
        SendSMS compose = compose();
        View txnMode = compose.findViewById(R.id.llTxnMode);
        assertEquals(View.GONE, txnMode.getVisibility());
        click(compose, R.id.rbTransactional);
        assertEquals(View.VISIBLE, txnMode.getVisibility());
        click(compose, R.id.rbPromotional);
        assertEquals(View.GONE, txnMode.getVisibility());
    }

    @Test
    public void priorityToastsHowManyMessagesTheBalancePays() {
        SendSMS compose = compose();
        // Worked through: (500 - 120.5) / 0.2 = 379.5 / 0.2 = 1897.5, and the toast says 1897, so
        // the count is rounded down.
        click(compose, R.id.rbHP);
        // Balance 500 - 120.5 at the promotional HP rate 0.2.
        assertEquals("You can send maximum 1897 messages", toast());
    }

    @Test
    public void countersFollowThe160And145CharacterParts() {
        SendSMS compose = compose();
        // Each case is {message length, parts shown, characters left}. The first part holds 160
        // characters and each later one holds 145. So 161 gives 2 parts with 145 - 1 = 144 left,
        // 305 = 160 + 145 fills 2 parts with 0 left, and 306 opens a third part with 144 left.
        int[][] cases = {{0, 1, 160}, {159, 1, 1}, {160, 1, 0}, {161, 2, 144}, {305, 2, 0}, {306, 3, 144}};
        for (int[] c : cases) {
            // Builds c[0] 'a' characters; the empty message at length 0 still shows one part with
            // 160 left.
            type(compose, R.id.etMessaage, new String(new char[c[0]]).replace('\0', 'a'));
            assertEquals("length " + c[0], c[1] + "", text(compose, R.id.tvMsgCount));
            assertEquals("length " + c[0], c[2] + "", text(compose, R.id.tvCharLeft));
        }
    }

    @Test
    public void composeChecksMessageAndTransactionalSenderId() {
        SendSMS compose = compose();
        click(compose, R.id.rbTransactional);
        // Continue with neither message nor sender id raises both complaints at once: a field
        // error on the message and a dialog about the sender id.
        click(compose, R.id.btnContinue);
        assertEquals("Enter Message or Choose Template", error(compose, R.id.etMessaage));
        assertEquals("Please Choose SenderID", shadowOf(dialog()).getMessage());
        // No next activity is started while either check fails.
        assertEquals(null, shadowOf(compose).getNextStartedActivity());
    }

    @Test
    public void groupSendGoesToTheGroupsContacts() {
        // Group 8 holds two contacts; the recorded recipients must be these mobile numbers, since
        // none are typed.
        backend.groups.get(101).add(JsonParser.parseString("{groupId:8,groupName:'Family',groupDetails:["
                + "{groupDetailId:9,userName:'Asha',mobileNumber:'9000000001'},"
                + "{groupDetailId:10,userName:'Ravi',mobileNumber:'9000000002'}]}").getAsJsonObject());
        SendSMS2 send = composeAndContinue("Dinner at eight");
        click(send, R.id.rbGroup);
        assertEquals(View.VISIBLE, send.findViewById(R.id.llGroup).getVisibility());
        // Submitting before a group is chosen records nothing.
        click(send, R.id.btnSubmit);
        assertTrue("no group chosen", backend.sent.isEmpty());
        select(send.findViewById(R.id.spGroups), "Family");
        click(send, R.id.btnSubmit);

        JsonObject sms = onlySent();
        // recMode 2 marks a group send, and recGroup carries the chosen group's id.
        assertEquals(2, sms.get("recMode").getAsInt());
        assertEquals(8, sms.get("recGroup").getAsInt());
        assertEquals("[\"9000000001\",\"9000000002\"]", sms.get("recipients").toString());
    }

    @Test
    public void phoneContactsPickedWithAllAreCutToTenDigits() {
        // The first number carries a country code and separators; the third has only five digits.
        phoneContact("Ravi", "+91 98300-11111");
        phoneContact("Asha", "9830022222");
        phoneContact("Short", "12345");
        SendSMS2 send = composeAndContinue("Hi");
        click(send, R.id.rbPhone);

        AlertDialog picker = dialog();
        ListView list = picker.findViewById(R.id.lvContactList);
        // Three contacts plus the leading All row make 4 rows.
        assertEquals(4, list.getAdapter().getCount());
        View all = list.getAdapter().getView(0, null, list);
        assertEquals("All", ((TextView) all.findViewById(R.id.tvName)).getText().toString());
        ((CheckBox) all.findViewById(R.id.cbxContact)).setChecked(true);
        // Ticking All and confirming takes every contact that has a usable number.
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));

        // Each number ends with a newline. +91 98300-11111 keeps its last ten digits, 9830011111,
        // and 12345 is too short and is dropped. Asha's row comes before Ravi's.
        assertEquals("9830022222\n9830011111\n", text(send, R.id.etRecipients));
        click(send, R.id.btnSubmit);
        assertEquals("[\"9830022222\",\"9830011111\"]", onlySent().get("recipients").toString());
    }

    @Test
    public void eachPickAddsItsNumbersAfterThoseAlreadyThere() {
        phoneContact("Ravi", "9830011111");
        phoneContact("Asha", "9830022222");
        SendSMS2 send = composeAndContinue("Hi");
        type(send, R.id.etRecipients, "9000000001");
        click(send, R.id.rbPhone);
        AlertDialog picker = dialog();
        ListView list = picker.findViewById(R.id.lvContactList);
        // Row 1 is Asha, the first contact after the All row.
        View asha = list.getAdapter().getView(1, null, list);
        ((CheckBox) asha.findViewById(R.id.cbxContact)).setChecked(true);
        // Scrolling hands the ticked row back as the "All" row, which is not ticked.
        list.getAdapter().getView(0, asha, list);
        // Only Asha is added, after the typed number, so a tick is kept by contact rather than by
        // the recycled row view.
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("9000000001\n9830022222\n", text(send, R.id.etRecipients));

        click(send, R.id.rbPhone);
        picker = dialog();
        list = picker.findViewById(R.id.lvContactList);
        // The picker is built again with All plus both contacts, Asha included even though she is
        // already in the box.
        assertEquals(3, list.getAdapter().getCount());
        ((CheckBox) list.getAdapter().getView(2, null, list).findViewById(R.id.cbxContact)).setChecked(true);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // Ravi, at row 2, is appended after the numbers already there.
        assertEquals("9000000001\n9830022222\n9830011111\n", text(send, R.id.etRecipients));
    }

    @Test
    public void scheduledDynamicSendCarriesThePickedDateAndTime() {
        SendSMS2 send = composeAndContinue("Later");
        type(send, R.id.etRecipients, "9000000001");
        click(send, R.id.rbDynamic);
        click(send, R.id.rbSchedule);
        assertEquals(View.VISIBLE, send.findViewById(R.id.llSchedule).getVisibility());
        // With Schedule on and both fields empty, submit puts an error on each field; onlySent
        // later proves this submit recorded nothing.
        click(send, R.id.btnSubmit);
        assertEquals("Choose Date", error(send, R.id.etScheduleDate));
        assertEquals("Choose Time", error(send, R.id.etScheduleTime));

        click(send, R.id.etScheduleDate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0, so month 0 is sent as 1. The text reads
        // month-day-year with no zero padding, and the time gains :00 seconds.
        date.updateDate(2027, 0, 5);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        click(send, R.id.etScheduleTime);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        click(time.getButton(DialogInterface.BUTTON_POSITIVE));
        click(send, R.id.btnSubmit);

        JsonObject sms = onlySent();
        assertEquals("1-5-2027 9:30:00", sms.get("scheduleTime").getAsString());
        // submitType 0 marks a scheduled send.
        assertEquals(0, sms.get("submitType").getAsInt());
    }

    @Test
    public void sendWithoutRecipientsGetsFieldError() {
        SendSMS2 send = composeAndContinue("Hi");
        // An empty recipients box stops the send at a field error.
        click(send, R.id.btnSubmit);
        assertEquals("Enter Mobile numbers", error(send, R.id.etRecipients));
        assertTrue(backend.sent.isEmpty());
    }
}
