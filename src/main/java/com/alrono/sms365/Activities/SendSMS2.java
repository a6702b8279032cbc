/*
 * Takes a partly filled SendSMSModel passed as JSON in the "SMSDATA" intent extra and lets the
 * user pick recipients (typed numbers, a saved group, or contacts chosen from the phone) and an
 * optional send time. On submit it posts the model as JSON to the server, and after a server reply
 * it returns to the home screen. The click handlers only switch panels and fill etRecipients.
 * collectData copies the form into the shared sendSms object just before the request is sent. The
 * contact picker keeps its rows in contactInfoList and each row's checkbox state in MyAdapter,
 * with row 0 kept for an "All" entry.
 */
package com.alrono.sms365.Activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alrono.sms365.Database.GroupContacts;
import com.alrono.sms365.HelperClasses.SessionManager;
import com.alrono.sms365.HelperClasses.Utility;
import com.alrono.sms365.R;
import com.alrono.sms365.models.ContactInfo;
import com.alrono.sms365.models.ResponseBase;
import com.alrono.sms365.models.SendSMSModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class SendSMS2 extends BaseActivity {

    private RadioButton rbStandard,rbDynamic;
    private RadioButton rbManual,rbGroup,rbPhone;
    private Button btnSubmit;
    private CheckBox rbSchedule;
    private EditText etRecipients,etScheduleDate,etScheduleTime;
    private Gson gson;
    private Spinner spGroups;
    private SendSMSModel sendSms;
    private LinearLayout llSchedule,llGroup,llManual;
    private Toolbar toolbar;
    private SessionManager session;
    private List<String> contactList = new ArrayList<>();
    private List<ContactInfo> contactInfoList = new ArrayList<>();

    /**
     * DatePicker months are zero-based, hence the +1. The result is month-day-year with no zero
     * padding: monthOfYear 2 and dayOfMonth 5 give "3-5-" followed by the year.
     */
    DatePickerDialog.OnDateSetListener datePickerDialog = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            etScheduleDate.setText(new StringBuilder().append(monthOfYear + 1).append("-")
                    .append(dayOfMonth).append("-").append(year));
        }
    };

    /**
     * No zero padding, so hour 9 and minute 5 become "9:5"; collectData appends ":00" to form the
     * seconds.
     */
    TimePickerDialog.OnTimeSetListener timePickerDialog = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            etScheduleTime.setText(new StringBuilder().append(hourOfDay).append(":").append(minute));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms2);
        gson = new Gson();
        Intent in = getIntent();
        session = new SessionManager(this);
        // collectData writes into this object, so the activity relies on the caller supplying a
        // valid SMSDATA extra.
        sendSms = gson.fromJson(in.getStringExtra("SMSDATA"), SendSMSModel.class);
        InitializeControls();
    }

    /**
     * Call only after isValidData passes, since the group branch reads the spinner selection.
     * submitType is set only for the standard option; otherwise the value from the intent extra is
     * kept. A schedule becomes date + space + time + ":00", e.g. "3-5-YYYY 9:5:00"; without one,
     * scheduleTime is cleared to null.
     */
    private SendSMSModel collectData(){
        GroupContacts groupContacts = new GroupContacts(this);
        if(rbStandard.isChecked()){ sendSms.setSubmitType(1);}
        // Group and number modes clear each other's field, so a list or id left from an earlier
        // pass is never sent with the wrong mode.
        if(rbGroup.isChecked()){
            sendSms.setRecGroup(groupContacts.getGroupId(spGroups.getSelectedItem().toString()));
            sendSms.setRecNos(new ArrayList<String>());
            sendSms.setRecMode(2);
        }
        else {
            sendSms.setRecNos(collectPhoneNos());
            sendSms.setRecGroup(0);
            sendSms.setRecMode(1);
        }
        if(rbSchedule.isChecked()){
            String ScheduleTime = etScheduleDate.getText().toString()+" "+ etScheduleTime.getText().toString()+":00";
            sendSms.setScheduleTime(ScheduleTime);
        }
        else {sendSms.setScheduleTime(null);}
        sendSms.setUserId(session.Get_UserData().getUserId());
        return sendSms;
    }


    /**
     * Handles the three recipient-source radio buttons, and only when the clicked button ends up
     * checked.
     */
    public void OnRadioButtonClicked(View view){
        boolean checked = ((RadioButton) view).isChecked();

        switch (view.getId()){
            case R.id.rbManual:
                if(checked){
                    llManual.setVisibility(View.VISIBLE);
                    llGroup.setVisibility(View.GONE);
                }
                break;
            case R.id.rbGroup:
                if(checked){
                    llManual.setVisibility(View.GONE);
                    llGroup.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rbPhone:
                if(checked){
                    // Picked contacts are written into etRecipients, which lives in llManual, so
                    // the manual panel must be visible for the Phone option.
                    if(llGroup.getVisibility() == View.VISIBLE){
                        llManual.setVisibility(View.VISIBLE);
                        llGroup.setVisibility(View.GONE);
                    }
                    // Contacts are re-queried each time so the picker reflects the device's
                    // current address book.
                    getAllContacts(getContentResolver());
                    showContactList();
                }
                break;
        }
    }

    /**
     * Every check runs instead of stopping at the first failure, so all empty fields get their
     * error marks at once. In group mode the spinner entry "Choose Group" counts as no selection,
     * and no error text is shown for it.
     */
    private boolean isValidData(){
        boolean isValid = true;
        if(rbGroup.isChecked()){
            if("Choose Group".equals(spGroups.getSelectedItem().toString())){ isValid = false;}
        }
        else { if(etRecipients.getText().toString().isEmpty()) { etRecipients.setError("Enter Mobile numbers"); isValid = false;}}

        if(rbSchedule.isChecked()){
            if(etScheduleDate.getText().toString().isEmpty()) { etScheduleDate.setError("Choose Date"); isValid = false;}
            if(etScheduleTime.getText().toString().isEmpty()) { etScheduleTime.setError("Choose Time"); isValid = false;}
        }
        return isValid;
    }

    /**
     * Reads every phone row sorted by display name. A contact with several numbers yields one row
     * per number. Rows with a null name or number are skipped, and contains() relies on
     * ContactInfo equality to drop repeats.
     */
    public void getAllContacts(ContentResolver p_contentResolver) {
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

        Cursor phones = p_contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, sortOrder);

        // Row 0 is a synthetic "All" entry with an empty number. MyAdapter treats tag 0 as
        // select-all, and the OK handler starts at 1 to skip it. The list is rebuilt on each
        // opening, so "All" stays single and at row 0.
        contactInfoList.clear();
        ContactInfo contactInfo = new ContactInfo();
        contactInfo.setUserName("All");
        contactInfo.setMobileNumber("");
        contactInfoList.add(contactInfo);

        while (phones.moveToNext()) {
            String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            if ((phoneNumber != null) && (name != null)) {
                ContactInfo cntInfo = new ContactInfo();
                cntInfo.setUserName(name);
                cntInfo.setMobileNumber(phoneNumber);
                if (!contactInfoList.contains(cntInfo)) { contactInfoList.add(cntInfo); }
            }
        }
        // The cursor is released once all rows are copied into contactInfoList.
        phones.close();
    }

    /**
     * CLEAR_TOP reuses an existing HomeActivity and removes the activities above it; finish() also
     * closes this screen.
     */
    private void goBack(){
        Intent i = new Intent(this,HomeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * A new MyAdapter is built on each opening, so every checkbox starts unchecked.
     * setCancelable(false) means only OK or Cancel closes the dialog.
     */
    protected void showContactList() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.choose_contact, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        ListView lv = (ListView) promptsView.findViewById(R.id.lvContactList);
        final MyAdapter adapter = new MyAdapter(contactInfoList, this);
        lv.setAdapter(adapter);
        lv.setItemsCanFocus(false);
        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row flips its stored state; notifyDataSetChanged redraws the
                // checkbox from that state.
                adapter.toggle(position);
                adapter.notifyDataSetChanged();
            }
        });
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Index 0 is the "All" row and is never sent. contactList holds this
                                // dialog's picks only; they are added after the numbers already there.
                                contactList.clear();
                                for (int i = 1; i < contactInfoList.size(); i++) {
                                    if (adapter.isChecked(i)) {
                                        contactList.add(contactInfoList.get(i).getMobileNumber());
                                    }
                                }
                                dialog.dismiss();
                                // Runs after contactList is filled, so the text field receives
                                // exactly this dialog's selections.
                                setPhoneNumbers();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    /**
     * Appends the picked numbers to whatever the user already typed, one per line. A newline is
     * added first if the existing text doesn't end with one.
     */
    private void setPhoneNumbers(){
        String phoneNumbers = etRecipients.getText().toString();
        if (!phoneNumbers.isEmpty() && !phoneNumbers.endsWith("\n")) phoneNumbers += "\n";
        for (String s: contactList) {
            // The bracketed, quoted pattern removes plus, comma, space and hyphen characters.
            // Others such as parentheses stay and count toward the length.
            String charToDel = "+, ,-";
            String pat = "[" + Pattern.quote(charToDel) + "]";
            s = s.replaceAll(pat, "");
            int length = s.length();
            // Only the last ten characters are kept, and shorter numbers are dropped. For example,
            // "+1 555-010-1234" becomes "15550101234" (11 characters), then "5550101234".
            if (length >=10 )
                phoneNumbers += s.substring(length-10)+"\n";
        }
        etRecipients.setText(phoneNumbers);
    }

    /**
     * Empty text gives an empty list. String.split drops trailing empty strings, so a final
     * newline adds no entry, but a blank line in the middle yields an empty string.
     */
    private List<String> collectPhoneNos(){
        List<String> PhoneNos = new ArrayList<>();
        String rawString = etRecipients.getText().toString();
        if(!rawString.isEmpty()) { PhoneNos = new ArrayList<>(Arrays.asList(rawString.split("\n")));}
        return  PhoneNos;
    }

    private void InitializeControls(){

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        rbStandard = (RadioButton)findViewById(R.id.rbStandard);
        rbDynamic = (RadioButton)findViewById(R.id.rbDynamic);
        rbManual = (RadioButton)findViewById(R.id.rbManual);
        rbGroup = (RadioButton)findViewById(R.id.rbGroup);
        rbPhone = (RadioButton)findViewById(R.id.rbPhone);

        btnSubmit = (Button)findViewById(R.id.btnSubmit);

        etScheduleDate = (EditText)findViewById(R.id.etScheduleDate);
        etScheduleTime = (EditText)findViewById(R.id.etScheduleTime);
        etRecipients = (EditText)findViewById(R.id.etRecipients);

        llSchedule= (LinearLayout) findViewById(R.id.llSchedule);
        llGroup= (LinearLayout) findViewById(R.id.llGroup);
        llManual = (LinearLayout)findViewById(R.id.llManual);

        spGroups = (Spinner)findViewById(R.id.spGroups);
        // The spinner lists the saved group names; collectData later maps the chosen name back to
        // its id through GroupContacts.
        GroupContacts contacts = new GroupContacts(this);
        ArrayAdapter<CharSequence> spGroupsAdpter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_dropdown_item, contacts.get_GroupNames().toArray(new CharSequence[0]));
        spGroups.setAdapter(spGroupsAdpter);

        rbSchedule = (CheckBox)findViewById(R.id.rbSchedule);
        // Hiding llSchedule keeps the date and time text. collectData ignores it while the box is
        // unchecked.
        rbSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                if(checked){
                    llSchedule.setVisibility(View.VISIBLE);
                }
                else{
                    llSchedule.setVisibility(View.GONE);
                }
            }
        });

        etScheduleDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        etScheduleTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePickerDialog();
            }
        });

        // Logs the raw recipients, validates, builds the endpoint from the base_url and sendSMS
        // resources, and serializes the model. It then runs the POST in PostSMS so the UI thread
        // is not blocked.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = etRecipients.getText().toString();
                Log.i("Numbers", number);
                if(isValidData()){
                    String URL = String.format(getString(R.string.base_url)+getString(R.string.sendSMS));
                    Log.i("SENDSMS URL",URL);
                    String requestString = gson.toJson(collectData());
                    Log.i("SENDSMS REQUEST",requestString);
                    new PostSMS().execute(URL, requestString);
                }
            }
        });
    }

    /**
     * The picker opens on today's date. Its callback fills etScheduleDate through
     * datePickerDialog.
     */
    private void showDatePickerDialog(){

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        Dialog dialog = new DatePickerDialog(this,datePickerDialog,year,month,day);
        dialog.show();

    }
    private void showTimePickerDialog(){

        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);

        // The picker opens at the current time, and the 12/24-hour mode follows the device
        // setting.
        Dialog dialog = new TimePickerDialog(this,timePickerDialog,hour,minute,DateFormat.is24HourFormat(this));
        dialog.show();
    }

    /**
     * params[0] is the URL and params[1] the JSON request body. The result is the raw response
     * text, or the "NETWORK ERROR" marker on any exception.
     */
    protected class PostSMS extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(SendSMS2.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Sending... ");
            // The spinner dialog stays up until onPostExecute dismisses it.
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays as the return value whenever the call throws. onPostExecute detects failure by
            // comparing the result with the networkerror string resource.
            String exception = "NETWORK ERROR";
            try {
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                ResponseEntity<String> responseEntity = restTemplate.postForEntity(params[0], params[1], String.class);
                String response = responseEntity.getBody();
                Log.i("Response Text", response);
                exception = response;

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

            if(progressDialog != null && progressDialog.isShowing()){progressDialog.dismiss();}

            // On failure the user stays on this screen with the form intact, so they can submit
            // again.
            if (getResources().getString(R.string.networkerror).equals(s)) {
                Utility.showAlertDialog(SendSMS2.this, "Failed", "Network Error", false);
            } else {
                // The body is read as a ResponseBase. The server code "INSERTEDSUCCESSFULLY" is
                // shown as a friendly message, and any other message is shown as is. In both cases
                // the screen then returns home.
                ResponseBase ud = gson.fromJson(s, ResponseBase.class);
                String responseMessage = ud.getResponseMessage();
                if("INSERTEDSUCCESSFULLY".equals(responseMessage)) { responseMessage = "Message sent successfully";}
                Toast.makeText(SendSMS2.this,responseMessage, Toast.LENGTH_LONG).show();
                goBack();
            }
        }
    }

    /**
     * Binds contactInfoList to checkbox rows, keeping each row's checked state in a
     * SparseBooleanArray keyed by position. Its contactInfoList field refers to the same list the
     * activity fills, so positions match the indices used by the OK handler.
     */
    class MyAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener  {
        TextView tv,tv1;
        CheckBox cb;
        List<ContactInfo> contactInfoList = new ArrayList<>();
        Context context;
        LayoutInflater mInflater;
        private SparseBooleanArray mCheckStates;

        MyAdapter(List<ContactInfo> contactInfoList, Context c) {
            this.contactInfoList = contactInfoList;
            this.context = c;
            mCheckStates = new SparseBooleanArray(contactInfoList.size());
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return contactInfoList.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View vi = convertView;
            if (convertView == null)
                vi = mInflater.inflate(R.layout.row, null);
            tv = (TextView) vi.findViewById(R.id.tvName);
            tv1 = (TextView) vi.findViewById(R.id.tvPhone);
            cb = (CheckBox) vi.findViewById(R.id.cbxContact);

            tv.setText(contactInfoList.get(i).getUserName());
            tv1.setText(contactInfoList.get(i).getMobileNumber());
            // A recycled row still carries this listener, so it is taken off before setChecked: for
            // tag 0 that callback would apply the "All" row's state to every row.
            cb.setOnCheckedChangeListener(null);
            // The position is stored as the tag so onCheckedChanged knows which row fired.
            cb.setTag(i);
            cb.setChecked(mCheckStates.get(i, false));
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

        /**
         * Called when a row's checkbox changes. For row 0 ("All"), every other row gets the same
         * state and notifyDataSetInvalidated makes the visible rows redraw. In every case the
         * changed row's own state is then stored.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if ((int) buttonView.getTag() == 0){
                for (int i = 1; i < getCount(); i++) {
                    mCheckStates.put(i, isChecked);
                }
                this.notifyDataSetInvalidated();
            }
            mCheckStates.put((Integer) buttonView.getTag(), isChecked);
        }
    }
}
