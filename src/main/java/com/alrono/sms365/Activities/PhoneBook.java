/*
 * Lists the user's contact groups from the local GroupContacts store and lets the user add a new
 * group. Names come from get_GroupNames and are shown through PhoneBookAdapter in a vertical
 * RecyclerView with dividers. The floating button opens a dialog. A non-empty name is sent to the
 * server as a GroupInfo JSON body by the Add_Group task, which on codes 0 or 10 stores the
 * returned group locally and opens Add_Contact with the name. The gson field is first created in
 * the dialog's OK handler, and Add_Group's onPostExecute uses that same instance.
 */
package com.alrono.sms365.Activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alrono.sms365.Database.GroupContacts;
import com.alrono.sms365.HelperClasses.SessionManager;
import com.alrono.sms365.HelperClasses.Utility;
import com.alrono.sms365.R;
import android.support.v7.widget.DividerItemDecoration;
import com.alrono.sms365.adapters.PhoneBookAdapter;
import com.alrono.sms365.models.GroupInfo;

import java.util.Collections;
import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class PhoneBook extends BaseActivity {

    private RecyclerView recyclerViewPhoneBook;
    private PhoneBookAdapter listAdapter;
    /**
     * Group names from GroupContacts; the adapter receives this list, so entries removed before it
     * is built are not shown.
     */
    private List<String> groupInfoList;
    private Toolbar toolbar;
    private FloatingActionButton btn_Add_Group;
    private Gson gson;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_book);
        session = new SessionManager(this);

        initializeControls();
    }


    private void initializeControls() {

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btn_Add_Group = (FloatingActionButton) findViewById(R.id.btn_Add_Group);
        btn_Add_Group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog();
            }
        });


        GroupContacts contacts = new GroupContacts(this);
        groupInfoList = contacts.get_GroupNames();

        // Removes the first entry when the == check against "Choose Group" holds, so that
        // placeholder is not listed as a group.
        if (groupInfoList.get(0) == "Choose Group") {
            groupInfoList.remove(0);
        }

        recyclerViewPhoneBook = (RecyclerView) findViewById(R.id.phonebook_recycler_view);
        listAdapter = new PhoneBookAdapter(groupInfoList, this);


        recyclerViewPhoneBook.setAdapter(listAdapter);

        recyclerViewPhoneBook.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewPhoneBook.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));


    }

    protected void showInputDialog() {

        // get add_group.xml view
        LayoutInflater layoutInflater = LayoutInflater.from(PhoneBook.this);
        View promptView = layoutInflater.inflate(R.layout.add_group, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PhoneBook.this);
        alertDialogBuilder.setView(promptView);

        // Looked up in the inflated prompt view, not the activity layout, and final so the OK
        // handler can read it.
        final EditText editText = (EditText) promptView.findViewById(R.id.etGroupName);
        // setup a dialog window
        alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                String groupName = editText.getText().toString();
                // An empty name sends nothing; since the dialog is not cancelable, only OK or
                // Cancel close it.
                if (!groupName.isEmpty()) {
                    int UserId = session.Get_UserData().getUserId();
                    GroupInfo groupInfo = new GroupInfo();
                    groupInfo.setUserId(UserId);
                    groupInfo.setGroupName(groupName);

                    // Assigned here, before the task starts, because Add_Group.onPostExecute
                    // parses the reply with this field.
                    gson = new Gson();
                    // The user id fills the placeholder in the joined base_url and get_contacts
                    // pattern; the same id also goes in the body.
                    String URL = String.format(getString(R.string.base_url) + getString(R.string.get_contacts), UserId);
                    String request = gson.toJson(groupInfo);
                    Log.i("Add Group URL", URL);
                    Log.i("Add Group Request", request);
                    // The name is kept on the task so Add_Contact can be opened with it after the
                    // server replies.
                    new Add_Group(groupName).execute(URL, request);
                    dialog.dismiss();

                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        // create an alert dialog
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }


    protected class Add_Group extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;
        /**
         * Typed group name, passed to Add_Contact as an extra once the server accepts the group.
         */
        private String groupName;

        public Add_Group(String groupName) {
            this.groupName = groupName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PhoneBook.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Syncing... ");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Returned when the POST throws; onPostExecute compares it with the networkerror
            // string resource.
            String exception = "NETWORK ERROR";

            try {

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                ResponseEntity<String> responseEntity = restTemplate.postForEntity(params[0], params[1], String.class);
                String response = responseEntity.getBody();
                Log.i("Response Text", response);

                return response;
            } catch (HttpClientErrorException e) {
                Log.i("Exception", e.getMessage());
            } catch (ResourceAccessException e) {
                Log.i("Host Un Reachable", e.getMessage());
            } catch (Exception e) {
                Log.i("Exception", e.getMessage());
            }

            return exception;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (getResources().getString(R.string.networkerror).equals(s)) {
                Utility.showAlertDialog(PhoneBook.this, "Failed", "Network Error", false);
            } else {

                GroupInfo ud = gson.fromJson(s, GroupInfo.class);
                // Codes 0 and 10 both count as success; any other code only shows the server's
                // message and stores nothing.
                if (ud.getResponseCode() == 0 || ud.getResponseCode() == 10) {
                    Toast.makeText(PhoneBook.this, ud.getResponseMessage(), Toast.LENGTH_LONG).show();
                    // Add_Contact looks the group id up by name in the local table.
                    new GroupContacts(PhoneBook.this).Create_ContactList(Collections.singletonList(ud));

                    Intent groupIntent = new Intent(PhoneBook.this, Add_Contact.class);
                    groupIntent.putExtra(getString(R.string.group_name), groupName);
                    // Add_Contact opens on top without finishing this screen; the group list here
                    // is built only in onCreate and is not refreshed after the add.
                    startActivity(groupIntent);
                } else {
                    Toast.makeText(PhoneBook.this, ud.getResponseMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
