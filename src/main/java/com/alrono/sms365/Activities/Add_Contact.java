/*
 * Screen for adding contacts to a named group, picked from the device phone book or typed by hand.
 * onCreate uses the group name from the intent to load the group's id and stored contacts from
 * GroupContacts into groupInfos, which the RecyclerView shows. Each picked or typed contact gets
 * that group id and goes into both groupInfos and newContact, and then loadRecycler redraws the
 * list. Save posts only newContact as JSON through SaveContacts, which clears it on a success code
 * and starts a contact sync. MyAdapter keeps the phone-book checklist state by row position over
 * contactInfoList, whose row 0 is an added "All" entry.
 */
package com.alrono.sms365.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alrono.sms365.Database.GroupContacts;
import com.alrono.sms365.HelperClasses.Configuration;
import com.alrono.sms365.HelperClasses.SessionManager;
import com.alrono.sms365.HelperClasses.Utility;
import com.alrono.sms365.R;
import com.alrono.sms365.adapters.AddContactAdapter;
import android.support.v7.widget.DividerItemDecoration;
import com.alrono.sms365.models.ContactInfo;
import com.alrono.sms365.models.ResponseBase;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class Add_Contact extends BaseActivity {

    private static int PICK_CONTACT = 604;

    private Toolbar toolbar;
    private String groupName;
    private RecyclerView recyclerViewPhoneBook;
    /**
     * Stays 0 when the intent carries no group name, and then every contact added here gets group
     * id 0.
     */
    private int groupId;
    private Context context;
    private AddContactAdapter listAdapter;
    private FloatingActionButton btn_Add_Group, btn_save_Group;
    private Gson gson;
    /**
     * Rows for the phone-book checklist dialog. getAllContacts rebuilds it each time PhoneBook is
     * chosen, with the "All" row at index 0.
     */
    private List<ContactInfo> contactInfoList = new ArrayList<>();
    /**
     * Everything the RecyclerView shows: stored group contacts plus additions made on this screen.
     * It is empty when no group name was given.
     */
    private List<ContactInfo> groupInfos = new ArrayList<>();
    /**
     * Only contacts added on this screen since the last save; this is what saveContacts uploads.
     */
    private List<ContactInfo> newContact = new ArrayList<>();
    private SessionManager session;
    boolean isSelectAll = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__contact);
        gson = new Gson();
        session = new SessionManager(this);

        context = this;
        Intent in = getIntent();
        groupName = in.getStringExtra(getString(R.string.group_name));

        GroupContacts contacts = new GroupContacts(this);

        // Without a group name, groupId stays 0 and the list starts empty, so loadRecycler shows
        // nothing until a contact is added.
        if (!(groupName == null) && !groupName.isEmpty()) {
            groupId = contacts.getGroupId(groupName);
            groupInfos = contacts.get_GroupContacts(groupName);
        }

        initializeControls();
    }

    private void initializeControls() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btn_Add_Group = (FloatingActionButton) findViewById(R.id.btn_Add_Group);
        btn_save_Group = (FloatingActionButton) findViewById(R.id.btn_save_Group);

        btn_Add_Group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactChoice();
            }
        });

        btn_save_Group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stored group contacts are never resent, only additions made here and still listed.
                newContact.retainAll(groupInfos);
                if (newContact.size() > 0) {
                    saveContacts();
                } else {
                    Toast.makeText(Add_Contact.this, "No contact to save", Toast.LENGTH_SHORT).show();
                }
            }
        });

        recyclerViewPhoneBook = (RecyclerView) findViewById(R.id.phonebook_recycler_view);
        // Shows the stored contacts at once; later calls come from the two add dialogs.
        loadRecycler();
    }


    private void loadRecycler() {
        // Nothing is bound while the list is empty. Each call builds a fresh adapter so new
        // additions show; the divider is added once.
        if (groupInfos.size() > 0) {
            listAdapter = new AddContactAdapter(groupInfos, this);
            if (listAdapter != null) {
                recyclerViewPhoneBook.setAdapter(listAdapter);
                recyclerViewPhoneBook.setLayoutManager(new LinearLayoutManager(context));
                if (recyclerViewPhoneBook.getItemDecorationCount() == 0)
                    recyclerViewPhoneBook.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
            }
        }
    }

    private void showContactChoice() {
        final String[] choice = {"PhoneBook", "Manual"};
        final AlertDialog.Builder choiceAlert = new AlertDialog.Builder(this);
        choiceAlert.setTitle("Sort By");

        // Item 0 starts checked, but tapping it still fires the listener, so PhoneBook can be
        // picked without changing the selection. The dialog has no buttons: a tap on an item both
        // acts and closes it.
        int finalSelectedItem = 0; //where 0 is default value
        choiceAlert.setSingleChoiceItems(choice, finalSelectedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into choice, and onChoiceSelected relies on 0 meaning
                // PhoneBook.
                onChoiceSelected(which);
                dialog.dismiss();
            }
        });

        AlertDialog alert = choiceAlert.create();
        alert.show();

    }


    private void onChoiceSelected(int which) {

        if (which == 0) {
            // The contacts are read synchronously on the UI thread before the dialog is built, so
            // showContactList always works on the freshly rebuilt list.
            getAllContacts(getContentResolver());
            showContactList();
        } else {
            showAddContact();
        }
    }


    public void getAllContacts(ContentResolver p_contentResolver) {

        // Rows are ordered by display name, using the device locale's collation.
        String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

        // The Phone table has one row per phone number, so a person with two numbers yields two
        // rows with the same name.
        Cursor phones = p_contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, sortOrder);

        // rebuild the list so the "All" row stays single and at position 0
        contactInfoList.clear();

        ContactInfo contactInfo1 = new ContactInfo();
        contactInfo1.setUserName("All");
        contactInfo1.setMobileNumber("");
        contactInfoList.add(contactInfo1);

        while (phones.moveToNext()) {
            String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            if (phoneNumber != null && name != null) {
                ContactInfo contactInfo = new ContactInfo();
                contactInfo.setUserName(name);
                contactInfo.setMobileNumber(phoneNumber);
                // contains goes through ContactInfo.equals, so a row equal to an entry already
                // listed, the "All" row included, is skipped.
                if (!contactInfoList.contains(contactInfo))
                    contactInfoList.add(contactInfo);
            }
        }
        phones.close();
    }


    protected void showAddContact() {

        LayoutInflater li = LayoutInflater.from(this);
        View promptView = li.inflate(R.layout.phonebook_add_contact_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);

        final EditText etPB_AddName = (EditText) promptView.findViewById(R.id.etPB_AddName);
        final EditText etPB_AddNumber = (EditText) promptView.findViewById(R.id.etPB_AddNumber);

        // Also the OK button's own click handler below, so a field error keeps the dialog open.
        final DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                String UserName = etPB_AddName.getText().toString();
                String PhoneNumber = etPB_AddNumber.getText().toString();

                if (UserName.isEmpty()) {
                    etPB_AddName.setError("Enter Name");
                } else if (PhoneNumber.isEmpty() || !Patterns.PHONE.matcher(PhoneNumber).matches()) {
                    etPB_AddNumber.setError("Enter valid phone number");
                } else {

                    ContactInfo groupInfo = new ContactInfo();
                    groupInfo.setGroupId(groupId);
                    groupInfo.setUserName(UserName);
                    groupInfo.setMobileNumber(PhoneNumber);

                    groupInfos.add(groupInfo);
                    // The same object goes into both lists. The save button's retainAll relies on
                    // this to keep additions that are still shown.
                    newContact.add(groupInfo);
                    // The dismiss is explicit, because the button listener set below replaces the
                    // dialog's own auto-dismiss.
                    dialog.dismiss();
                    loadRecycler();
                }
            }
        };

        // setup a dialog window
        alertDialogBuilder.setCancelable(true)
                .setPositiveButton("OK", onOk)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create an alert dialog
        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();
        // getButton returns the button only once the dialog is shown, so this must follow show().
        // It replaces the dialog's default handling, which would close the dialog after onOk even
        // when a field error was set.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onOk.onClick(alert, AlertDialog.BUTTON_POSITIVE);
            }
        });
    }


    protected void showContactList() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptView = li.inflate(R.layout.choose_contact, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptView);

        final ListView lv = (ListView) promptView.findViewById(R.id.lvContactList);
        // The adapter wraps the same contactInfoList, so its positions are the indices the OK
        // handler reads. Each opening creates a new adapter, so every row starts unchecked.
        final MyAdapter adapter = new MyAdapter(contactInfoList, this);
        lv.setAdapter(adapter);
        lv.setItemsCanFocus(false);
        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("Position", position + " : " + view.getId());
                // A tap on the row toggles only that row's stored state, and the rows are redrawn
                // to show it. Select-all for the "All" row runs only from its checkbox.
                adapter.toggle(position);
                adapter.notifyDataSetChanged();
            }
        });


        // setup a dialog window
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The loop starts at 1 to skip the "All" row. Each checked contact is
                        // copied into a new object with the group id, so a later rebuild of
                        // contactInfoList does not touch the group list.
                        for (int i = 1; i < contactInfoList.size(); i++) {
                            if (adapter.isChecked(i)) {
                                ContactInfo groupInfo = new ContactInfo();
                                groupInfo.setGroupId(groupId);
                                groupInfo.setUserName(contactInfoList.get(i).getUserName());
                                groupInfo.setMobileNumber(contactInfoList.get(i).getMobileNumber());

                                groupInfos.add(groupInfo);
                                // As in the manual dialog, one object in both lists keeps it
                                // countable by the save button's retainAll.
                                newContact.add(groupInfo);
                            }
                        }

                        dialog.dismiss();
                        // Cancel skips this path, so both lists stay unchanged when the dialog is
                        // cancelled.
                        loadRecycler();

                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create an alert dialog
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();

    }


    private void saveContacts() {

        int UserId = session.Get_UserData().getUserId();
        String URL = String.format(getString(R.string.base_url) + getString(R.string.add_groupDetails), UserId);

        // Only this screen's unsaved additions are sent, as a JSON array.
        String requestString = gson.toJson(newContact);

        Log.i("Contact URL", URL);
        Log.i("GroupRequest", requestString);

        // The URL becomes params[0] and the JSON array params[1] in doInBackground.
        new SaveContacts().execute(URL, requestString);
    }


    protected class SaveContacts extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(Add_Contact.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Updating contacts... ");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Every failure type ends up as this one marker string; onPostExecute checks for it
            // before parsing.
            String exception = "NETWORK ERROR";
            ResponseEntity<String> response;

            try {
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                response = restTemplate.postForEntity(params[0], params[1], String.class);
                String responseText = response.getBody();
                Log.i("Response Text", responseText);
                return responseText;

            } catch (HttpClientErrorException ex) {
                Log.i("Exception", ex.getMessage());
            } catch (ResourceAccessException ex) {
                Log.i("Host Un Reachable", ex.getMessage());
            } catch (Exception ex) {
                Log.i("Exception", ex.getMessage());
            }
            return exception;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A result equal to the networkerror string resource gets the failure alert. Any other
            // text is parsed as a ResponseBase.
            if (getResources().getString(R.string.networkerror).equals(s)) {
                Utility.showAlertDialog(Add_Contact.this, "Failed", "Network Error", false);
            } else {
                ResponseBase ud = gson.fromJson(s, ResponseBase.class);

                // Codes 0 and 10 both count as success. newContact is cleared only then, so after
                // any other code or a network error, the same additions are sent again on the next
                // save.
                if (ud.getResponseCode() == 0 || ud.getResponseCode() == 10) {
                    Toast.makeText(Add_Contact.this, "Contact(s) added successfully", Toast.LENGTH_LONG).show();
                    newContact.clear();

                    //Background task to sync contact
                    Configuration configuration = new Configuration(Add_Contact.this);
                    configuration.SyncContact();

                } else {
                    Toast.makeText(Add_Contact.this, "Failed to add contact, Please try again later.", Toast.LENGTH_LONG).show();
                }
            }
        }
    }


    /**
     * Checklist adapter for the phone-book dialog. The adapter is the checkboxes' own change
     * listener, and the check state lives in mCheckStates, keyed by list position, rather than in
     * the row views that ListView reuses.
     */
    class MyAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
        Context context;
        LayoutInflater mInflater;
        /**
         * The constructor replaces this with the list it is given, so the adapter reads the
         * activity's contactInfoList directly.
         */
        List<ContactInfo> contactInfoList = new ArrayList<ContactInfo>();
        /**
         * Missing keys read as false, so every row starts unchecked.
         */
        private SparseBooleanArray mCheckStates;

        /**
         * These hold whichever row was bound last. Each getView call reassigns them, so they carry
         * no per-row state.
         */
        CheckBox cb;
        TextView tv, tv1;

        MyAdapter(List<ContactInfo> contactInfoList, Context context) {
            this.contactInfoList = contactInfoList;
            this.context = context;
            mCheckStates = new SparseBooleanArray(contactInfoList.size());
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return contactInfoList.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            // A row that ListView passes back for reuse is rebound as it is; only new rows are
            // inflated.
            if (convertView == null)
                vi = mInflater.inflate(R.layout.row, null);


            tv = (TextView) vi.findViewById(R.id.tvName);
            tv1 = (TextView) vi.findViewById(R.id.tvPhone);
            cb = (CheckBox) vi.findViewById(R.id.cbxContact);


            tv.setText(contactInfoList.get(position).getUserName());
            tv1.setText(contactInfoList.get(position).getMobileNumber());

            // A recycled row still holds this listener, so it is taken off before setChecked: that
            // callback would store the state under the new position, or select all for tag 0.
            cb.setOnCheckedChangeListener(null);
            // The tag carries the row position to onCheckedChanged, which gets only the checkbox
            // and has no other way to know its row.
            cb.setTag(position);
            cb.setChecked(mCheckStates.get(position, false));
            cb.setOnCheckedChangeListener(this);
            return vi;
        }


        public boolean isChecked(int position) {
            return mCheckStates.get(position, false);
        }

        public void setChecked(int position, boolean isChecked) {
            mCheckStates.put(position, isChecked);

        }

        public void toggle(int position) {
            setChecked(position, !isChecked(position));
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // position 0 is the "All" row: apply its state to every contact
            if ((Integer) buttonView.getTag() == 0) {
                // The loop starts at 1; the "All" row's own state is stored after it. With five
                // entries, checking "All" sets positions 1 to 4 true, then position 0.
                for (int i = 1; i < getCount(); i++) {
                    mCheckStates.put(i, isChecked);
                }
                // Invalidation makes the visible rows rebind from mCheckStates and so show the new
                // state. Because getView removes the listener before setChecked, the rebinding
                // does not call back here.
                notifyDataSetInvalidated(); // notifychange
            }
            mCheckStates.put((Integer) buttonView.getTag(), isChecked);
        }

    }

}
