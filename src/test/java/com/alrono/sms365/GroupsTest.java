/*
 * Covers contact groups across the phone-book and contacts screens, the add dialogs, the
 * phone-contact picker and the local GroupContacts table, checking user 101's groups in the
 * backend alongside the local rows. phoneBook() seeds a Family group with two contacts before
 * signing in, so the sign-in sync copies it into the local table. family() then opens that group's
 * contacts screen. Contacts added on that screen stay in its list until btn_save_Group posts them,
 * and saving when nothing is new shows "No contact to save".
 */
package com.alrono.sms365;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrono.sms365.Activities.Add_Contact;
import com.alrono.sms365.Activities.PhoneBook;
import com.alrono.sms365.Database.GroupContacts;
import com.alrono.sms365.models.ContactInfo;
import com.alrono.sms365.models.GroupInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GroupsTest extends AppTest {

    private PhoneBook phoneBook() {
        // The seeding must come before open(), because groups reach the local table only through
        // the sync that sign-in runs.
        backend.groups.get(101).add(JsonParser.parseString("{groupId:8,groupName:'Family',groupDetails:["
                + "{groupDetailId:9,userName:'Asha',mobileNumber:'9000000001'},"
                + "{groupDetailId:10,userName:'Ravi',mobileNumber:'9000000002'}]}").getAsJsonObject());
        return open(R.id.btnPhoneBook, PhoneBook.class);
    }

    private Add_Contact family() {
        PhoneBook book = phoneBook();
        // row() lays the list out first so row 0 exists. Tapping its title opens that group's
        // contacts screen.
        click(row(book, R.id.phonebook_recycler_view, 0).findViewById(R.id.tvTitle));
        return next(book, Add_Contact.class);
    }

    private static List<String> numbers(List<ContactInfo> contacts) {
        List<String> numbers = new ArrayList<>();
        for (ContactInfo contact : contacts) numbers.add(contact.getMobileNumber());
        return numbers;
    }

    /** Opens the add choice on the contacts screen and picks PhoneBook (0) or Manual (1). */
    private static AlertDialog addBy(Add_Contact screen, int choice) {
        click(screen, R.id.btn_Add_Group);
        // Clicking an item of the choice list opens a second dialog. After idling, dialog()
        // returns that newer dialog, not the choice list.
        shadowOf(dialog()).clickOnItem(choice);
        idle();
        return dialog();
    }

    private static AlertDialog addByHand(Add_Contact screen, String name, String number) {
        AlertDialog form = addBy(screen, 1);
        ((EditText) form.findViewById(R.id.etPB_AddName)).setText(name);
        ((EditText) form.findViewById(R.id.etPB_AddNumber)).setText(number);
        click(form.getButton(DialogInterface.BUTTON_POSITIVE));
        // Returning the form lets callers read its field errors after a refused submit.
        return form;
    }

    @Test
    public void newGroupGetsItsContactsSavedAndSynced() {
        PhoneBook book = phoneBook();
        click(book, R.id.btn_Add_Group);
        AlertDialog ask = dialog();
        ((EditText) ask.findViewById(R.id.etGroupName)).setText("Office");
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Group added successfully", toast());
        // After the "Group added successfully" toast, the phone book goes straight to the contacts
        // screen of the new group.
        Add_Contact office = next(book, Add_Contact.class);

        addByHand(office, "Meera", "9000000011");
        addByHand(office, "Karan", "9000000012");
        click(office, R.id.btn_save_Group);

        assertEquals("Contact(s) added successfully", toast());
        // The new group is appended after the seeded Family at index 0.
        JsonObject group = backend.groups.get(101).get(1);
        assertEquals("Office", group.get("groupName").getAsString());
        assertEquals(2, group.getAsJsonArray("groupDetails").size());
        // Locally, the contacts keep the order in which they were added.
        assertEquals(Arrays.asList("9000000011", "9000000012"),
                numbers(new GroupContacts(office).get_GroupContacts("Office")));
        // Contacts already saved no longer count as new, so a second save posts nothing and the
        // backend still holds two.
        click(office, R.id.btn_save_Group);
        assertEquals("No contact to save", toast());
        assertEquals(2, group.getAsJsonArray("groupDetails").size());
    }

    @Test
    public void tapOpensTheGroupAndItsContacts() {
        Add_Contact family = family();
        View first = row(family, R.id.phonebook_recycler_view, 0);
        assertEquals("Asha", ((TextView) first.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(2, ((RecyclerView) family.findViewById(R.id.phonebook_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void deleteGroupRemovesItLocallyAndOnTheBackend() {
        PhoneBook book = phoneBook();
        click(row(book, R.id.phonebook_recycler_view, 0).findViewById(R.id.imgDelete));
        assertTrue(backend.groups.get(101).isEmpty());
        // get_GroupNames puts the "Choose Group" prompt first, so with no group left only the
        // prompt remains.
        assertEquals(Arrays.asList("Choose Group"), new GroupContacts(book).get_GroupNames());
        assertEquals("Group deleted", toast());
    }

    @Test
    public void secondTapOnADeletedContactDeletesNoOther() {
        Add_Contact family = family();
        // The same row view is tapped twice, the first time without idling. The stale row must not
        // delete the contact that took its place, so exactly one of the two contacts goes.
        View delete = row(family, R.id.phonebook_recycler_view, 0).findViewById(R.id.btnDelete);
        delete.performClick();
        click(delete);
        assertEquals(1, backend.groups.get(101).get(0).getAsJsonArray("groupDetails").size());
    }

    @Test
    public void secondTapOnADeletedGroupDeletesNoOther() {
        // Added before phoneBook() adds Family, this group gives a repeated delete a second group
        // it could wrongly hit.
        backend.groups.get(101).add(JsonParser.parseString("{groupId:11,groupName:'Work',groupDetails:[]}").getAsJsonObject());
        PhoneBook book = phoneBook();
        View delete = row(book, R.id.phonebook_recycler_view, 0).findViewById(R.id.imgDelete);
        delete.performClick();
        click(delete);
        assertEquals(1, backend.groups.get(101).size());
    }

    @Test
    public void deleteContactRemovesItLocallyAndOnTheBackend() {
        Add_Contact family = family();
        click(row(family, R.id.phonebook_recycler_view, 0).findViewById(R.id.btnDelete));
        assertEquals(1, backend.groups.get(101).get(0).getAsJsonArray("groupDetails").size());
        // Asha is gone locally as well, leaving only Ravi's number.
        assertEquals(Arrays.asList("9000000002"), numbers(new GroupContacts(family).get_GroupContacts("Family")));
        assertEquals("Contact deleted", toast());
    }

    @Test
    public void phoneContactsPickedWithAllAreSavedAsNewOnesOnly() {
        phoneContact("Zoya", "9000000021");
        phoneContact("Yash", "9000000022");
        Add_Contact family = family();
        click(family, R.id.btn_save_Group);
        // Both phone contacts exist, but none has been picked yet, so there is nothing to save.
        assertEquals("No contact to save", toast());

        AlertDialog picker = addBy(family, 0);
        ListView list = picker.findViewById(R.id.lvContactList);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.cbxContact)).setChecked(true);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        click(family, R.id.btn_save_Group);

        // The group now holds 2 seeded contacts plus 2 picked ones, which makes 4.
        assertEquals(4, backend.groups.get(101).get(0).getAsJsonArray("groupDetails").size());
        // The picked numbers follow the seeded two, with 9000000022 ahead of 9000000021 even
        // though it was inserted second into the phone's contacts.
        assertEquals(Arrays.asList("9000000001", "9000000002", "9000000022", "9000000021"),
                numbers(new GroupContacts(family).get_GroupContacts("Family")));
    }

    @Test
    public void pickerRowsShowAndKeepTheirOwnTicks() {
        phoneContact("Zoya", "9000000021");
        phoneContact("Yash", "9000000022");
        Add_Contact family = family();
        AlertDialog picker = addBy(family, 0);
        ListView list = picker.findViewById(R.id.lvContactList);
        // Row 0 is "All" and row 1 is the other phone contact, so position 2 is Zoya's row.
        list.performItemClick(list.getChildAt(2), 2, 0);
        idle();
        CheckBox zoya = list.getChildAt(2).findViewById(R.id.cbxContact);
        assertTrue("a tapped row shows its tick", zoya.isChecked());
        // Scrolling hands the ticked row back as the "All" row, which is not ticked.
        list.getAdapter().getView(0, list.getChildAt(2), list);
        // Recycling must not undo Zoya's pick, so only 9000000021 is saved after the two seeded
        // numbers.
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        click(family, R.id.btn_save_Group);
        assertEquals(Arrays.asList("9000000001", "9000000002", "9000000021"),
                numbers(new GroupContacts(family).get_GroupContacts("Family")));
    }

    @Test
    public void unsavedContactDeletedFromTheListIsNotSaved() {
        Add_Contact family = family();
        addByHand(family, "Meera", "9000000011");
        // Meera sits at position 2, after the two seeded contacts. Deleting her before saving
        // leaves nothing new, and the backend keeps its two.
        click(row(family, R.id.phonebook_recycler_view, 2).findViewById(R.id.btnDelete));
        click(family, R.id.btn_save_Group);
        assertEquals("No contact to save", toast());
        assertEquals(2, backend.groups.get(101).get(0).getAsJsonArray("groupDetails").size());
    }

    @Test
    public void handAddedContactNeedsNameAndValidPhone() {
        Add_Contact family = family();
        // An empty name is refused even with a valid number.
        AlertDialog form = addByHand(family, "", "9000000011");
        assertEquals("Enter Name", ((EditText) form.findViewById(R.id.etPB_AddName)).getError());
        // An invalid number is refused even with a name.
        form = addByHand(family, "Meera", "call me");
        assertEquals("Enter valid phone number", ((EditText) form.findViewById(R.id.etPB_AddNumber)).getError());
        // Neither refused entry entered the list, so there is nothing to save.
        click(family, R.id.btn_save_Group);
        assertEquals("No contact to save", toast());
    }

    @Test
    public void localTableKeepsEmptyGroupsAsPlaceholderRows() {
        // Works on the local table directly, without signing in or using any screen.
        GroupContacts table = new GroupContacts(RuntimeEnvironment.getApplication());
        Gson gson = new Gson();
        // The JSON for "Empty" has no groupDetails, so Gson leaves its list null, while "Two"
        // carries two contacts.
        table.Create_ContactList(Arrays.asList(
                gson.fromJson("{groupId:4,groupName:'Empty'}", GroupInfo.class),
                gson.fromJson("{groupId:5,groupName:'Two',groupDetails:[{groupDetailId:1,userName:'A',"
                        + "mobileNumber:'1'},{groupDetailId:2,userName:'B',mobileNumber:'2'}]}", GroupInfo.class)));
        assertEquals(Arrays.asList("Choose Group", "Empty", "Two"), table.get_GroupNames());
        assertTrue(table.get_GroupContacts("Empty").isEmpty());
        // A group with no contacts still has a placeholder row, so its id 4 can be found, while an
        // unknown name gives 0.
        assertEquals(4, table.getGroupId("Empty"));
        assertEquals(0, table.getGroupId("None"));

        // Delete_Contacts takes a detail id as text and returns how many rows it removed.
        assertEquals(1, table.Delete_Contacts("1"));
        assertEquals(Arrays.asList("2"), numbers(table.get_GroupContacts("Two")));
        // Deleting group 4 removes its single placeholder row, so its name drops out of the list.
        assertEquals(1, table.Delete_Group(4));
        assertEquals(Arrays.asList("Choose Group", "Two"), table.get_GroupNames());
    }
}
