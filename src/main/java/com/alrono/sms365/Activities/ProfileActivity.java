/*
 * Shows the signed-in user's stored profile and lets the user edit the password, email and mobile
 * number in place. Each edit button toggles its field: the first click enables the field, and the
 * second checks the input where a check exists and posts the change through UpdateProfile. When
 * the server accepts a change, the stored login pair is updated and SyncProfile posts those
 * credentials through UserValidation to fetch the whole user record. That record then replaces
 * both the session's user data and userInfo. Server calls run on AsyncTask background threads and
 * report back on the UI thread through dialogs and toasts.
 */
package com.alrono.sms365.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alrono.sms365.HelperClasses.SessionManager;
import com.alrono.sms365.HelperClasses.Utility;
import com.alrono.sms365.R;
import com.alrono.sms365.models.Email;
import com.alrono.sms365.models.MobileNumber;
import com.alrono.sms365.models.Password;
import com.alrono.sms365.models.ResponseBase;
import com.alrono.sms365.models.UserAuthentication;
import com.alrono.sms365.models.UserInformation;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class ProfileActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView tvName, tvGender, tvLine1, tvLine2, tvLine3;
    private EditText tvpassword, tvEmail, tvMobile, tvLowBalanceLimit;
    private ImageButton ivEditPassword, ivEditEmail, ivEditPhone;
    /**
     * Read once from the session in onCreate; it goes into all three update URLs and request
     * bodies.
     */
    private int userId;
    private SessionManager session;
    /**
     * Snapshot of the session's user data. It fills the views and supplies the old values sent
     * with each update, and a successful sync replaces it.
     */
    private UserInformation userInfo;
    /**
     * The activity itself, kept so that UserValidation can build its progress dialog and alert
     * from the inner class.
     */
    private Context context;
    /**
     * One flag per editable field, true while that field is enabled and its button shows the save
     * icon; each click of the button flips the matching flag.
     */
    private boolean isPasswordEdit, isEmailEdit, isPhoneEdit;
    private Gson gson;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        session = new SessionManager(this);
        // Must be loaded before initializeControls, which fills every view from userInfo.
        userInfo = session.Get_UserData();
        userId = userInfo.getUserId();
        context = this;
        gson = new Gson();
        isPasswordEdit = isEmailEdit = isPhoneEdit = false;
        initializeControls();
    }

    private void initializeControls() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // setSupportActionBar on the line above is what makes getSupportActionBar return the
        // toolbar here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        tvName = (TextView)findViewById(R.id.tvName);
        tvGender =(TextView) findViewById(R.id.tvGender);
        tvLine1=(TextView) findViewById(R.id.tvLine1);
        tvLine2 = (TextView)findViewById(R.id.tvLine2);
        tvLine3 = (TextView)findViewById(R.id.tvLine3);
        tvpassword = (EditText)findViewById(R.id.tvpassword);
        tvEmail = (EditText)findViewById(R.id.tvEmail);
        tvMobile = (EditText)findViewById(R.id.tvMobile);
        tvLowBalanceLimit = (EditText)findViewById(R.id.tvLowBalanceLimit);
        ivEditPassword = (ImageButton)findViewById(R.id.ivEditPassword);
        ivEditEmail = (ImageButton)findViewById(R.id.ivEditEmail);
        ivEditPhone =(ImageButton)findViewById(R.id.ivEditPhone);
        ivEditPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPassword();
            }
        });
        ivEditEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editEmail();
            }
        });
        ivEditPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editPhone();
            }
        });
        tvName.setText(userInfo.getLastName());
        // Gender code 1 shows Male; any other value, including 0, shows Female.
        tvGender.setText(userInfo.getGender()==1?"Male":"Female");
        tvLine1.setText(userInfo.getAddress());
        tvLine2.setText(userInfo.getCity());
        tvLine3.setText(userInfo.getZipcode());
        // The field starts with the stored password so the user can edit it directly;
        // updatePassword sends the field's text as the new password.
        tvpassword.setText(userInfo.getPassword());
        tvEmail.setText(userInfo.getEmailId());
        tvMobile.setText(userInfo.getMobileNumber());
        // Concatenating with an empty string turns the numeric limit into text for the field.
        tvLowBalanceLimit.setText(""+userInfo.getUserPackageDetails().getLowBalanceLimit());

    }

    /**
     * Same toggle as email and phone, except the save step has no input check, so the second click
     * always sends the field's text.
     */
    private void editPassword(){
        Log.i("Password","MethodCalled "+ isPasswordEdit);
        if(!isPasswordEdit) {
            tvpassword.setEnabled(true);
            ivEditPassword.setImageResource(R.drawable.ic_action_content_save);
            isPasswordEdit = true;
        }
        else{
            tvpassword.setEnabled(false);
            ivEditPassword.setImageResource(R.drawable.ic_action_content_create);
            // The field is disabled before the request is sent, so the value read by
            // updatePassword cannot change while the request is running.
            updatePassword();
            isPasswordEdit = false;
        }
    }

    private void editEmail(){
        Log.i("Email","MethodCalled "+ isPasswordEdit);
        if(!isEmailEdit){
            tvEmail.setEnabled(true);
            ivEditEmail.setImageResource(R.drawable.ic_action_content_save);
            isEmailEdit = true;
        }
        else{
            // Both checks must pass to leave edit mode. On failure the flag stays true and the
            // error is shown, so the next click checks the text again rather than re-enabling the
            // field.
            if(!tvEmail.getText().toString().isEmpty() && Patterns.EMAIL_ADDRESS.matcher(tvEmail.getText()).matches()) {
                tvEmail.setEnabled(false);
                ivEditEmail.setImageResource(R.drawable.ic_action_content_create);
                isEmailEdit = false;
                // The flag and icon are reset before sending, so a failed request still leaves the
                // field locked with the edit icon.
                updateEmail();
            }
            else
                tvEmail.setError("Enter valid EmailId");
        }
    }

    private void editPhone(){
        Log.i("Email","MethodCalled "+ isPasswordEdit);
        if(!isPhoneEdit){
            tvMobile.setEnabled(true);
            ivEditPhone.setImageResource(R.drawable.ic_action_content_save);
            isPhoneEdit = true;
        }else{
            // Same flow as the email check, using the platform's Patterns.PHONE matcher.
            if(!tvMobile.getText().toString().isEmpty() && Patterns.PHONE.matcher(tvMobile.getText()).matches()){
                tvMobile.setEnabled(false);
                ivEditPhone.setImageResource(R.drawable.ic_action_content_create);
                isPhoneEdit = false;
                updatePhone();
            }
            else
                tvMobile.setError("Enter valid Mobile Number");
        }
    }

    private void updatePassword(){
        Password password = new Password();
        password.setUserId(userId);
        // The old value comes from userInfo, not the field. After a successful sync, userInfo
        // holds the server's record, so a later change sends the refreshed password.
        password.setOldPassword(userInfo.getPassword());
        password.setNewPassword(tvpassword.getText().toString());
        // The base URL and the endpoint are joined first, and the result is used as the format
        // pattern that userId fills.
        String URL = String.format(getString(R.string.base_url)+getString(R.string.update_password),userId);
        String data = gson.toJson(password);
        Log.i("Password URL",URL);
        // UpdateProfile expects the URL first and the JSON body second.
        new UpdateProfile().execute(URL,data);
    }

    private void updateEmail(){
        Email email = new Email();
        email.setUserId(userId);
        email.setOldEmailId(userInfo.getEmailId());
        email.setNewEmailId(tvEmail.getText().toString());
        String URL = String.format(getString(R.string.base_url)+getString(R.string.update_Email),userId);
        String data = gson.toJson(email);
        Log.i("Email URL",URL);
        Log.i("Email Data",data);
        new UpdateProfile().execute(URL,data);
    }

    private void updatePhone(){
        MobileNumber mobileNumber = new  MobileNumber();
        mobileNumber.setUserId(userId);
        mobileNumber.setOldMobileNumber(userInfo.getMobileNumber());
        mobileNumber.setNewMobileNumber(tvMobile.getText().toString());
        String URL = String.format(getString(R.string.base_url)+getString(R.string.update_Mobile),userId);
        String data = gson.toJson(mobileNumber);
        Log.i("Phone URL",URL);
        Log.i("Phone Data",data);
        new UpdateProfile().execute(URL,data);
    }

    /**
     * Sends the stored credentials to the validation endpoint to fetch the current user record
     * after a change has been accepted.
     */
    private void SyncProfile()
    {
        String validateURL = getString(R.string.base_url) + getString(R.string.validate_user);

        UserAuthentication uAuth =session.getUserCredentials();

        String userdata=gson.toJson(uAuth);

        // The argument order is reversed from UpdateProfile: the body comes first and the URL
        // second, which matches how UserValidation's doInBackground reads params.
        new UserValidation().execute(userdata,validateURL);
    }

    /**
     * Posts the credentials, then on success stores the returned user record in the session and in
     * userInfo.
     */
    protected class UserValidation extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Syncing... ");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Returned unchanged when any exception is caught; onPostExecute compares the result
            // against the networkerror string resource.
            String exception = "NETWORK ERROR";

            try {
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                // params[0] is the JSON body and params[1] the URL. The raw response body becomes
                // the task's result.
                ResponseEntity<String> responseEntity = restTemplate.postForEntity(params[1], params[0], String.class);
                String response = responseEntity.getBody();
                exception = response;
            }
            catch (HttpClientErrorException e) {
                Log.i("Exception", e.getMessage());
            }

            catch (ResourceAccessException e) {
                Log.i("Host Un Reachable", e.getMessage());
            }

            catch (Exception e) {
                Log.i("Exception", e.getMessage());
            }

            return exception;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog != null){
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            // A match means the request failed, so only a network alert is shown and no parsing
            // happens.
            if (getResources().getString(R.string.networkerror).equals(s))
                Utility.showAlertDialog(context,"Sync Failed","Network Error",false);
            else {
                JSONObject jsonObject = null;
                try {
                    // On a JSONException, jsonObject stays null, which leads to the failure branch
                    // below.
                    jsonObject = new JSONObject(s);
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }

                // A response that is not JSON is handled like an invalid one
                UserInformation ud = jsonObject == null ? null : gson.fromJson(jsonObject.toString(), UserInformation.class);
                // Only response code 0 counts as success here, unlike UpdateProfile, which also
                // accepts 10.
                if (ud != null && ud.getResponseCode() == 0) {
                    // The new record is saved to the session first; a fresh SessionManager is then
                    // built over the same activity context.
                    session.create_UserData(ud);
                    userInfo = ud;
                    session = new SessionManager(ProfileActivity.this);
                    Toast.makeText(ProfileActivity.this,"Updated successfully",Toast.LENGTH_LONG).show();

                } else {
                    Log.i("Invalid Credentials", s);
                    Utility.showAlertDialog(context,"Sync Failed","Please try again later!",false);

                }


            }
        }
    }

    /**
     * Posts one profile change (URL, JSON body) and starts a sync when the server accepts it.
     */
    protected class UpdateProfile extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(ProfileActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Sending... ");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String exception = "NETWORK ERROR";

            try {
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                // params[0] is the URL and params[1] the JSON body sent as the request entity.
                ResponseEntity<String> responseEntity = restTemplate.postForEntity(params[0], params[1], String.class);
                String response = responseEntity.getBody();
                Log.i("Response Text", response);
                exception = response;
            }
            catch (HttpClientErrorException e) {
                Log.i("Exception", e.getMessage());
            }

            catch (ResourceAccessException e) {
                Log.i("Host Un Reachable", e.getMessage());
            }

            catch (Exception e) {
                Log.i("Exception", e.getMessage());
            }

            return exception;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog != null){
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            if (getResources().getString(R.string.networkerror).equals(s))
                Utility.showAlertDialog(ProfileActivity.this,"Failed","Network Error",false);
            else {
                // The body is parsed as a ResponseBase, which carries only the response code and
                // message checked below.
                ResponseBase ud = gson.fromJson(s, ResponseBase.class);
                // Codes 0 and 10 are both treated as accepted. Any other code shows the server's
                // message and does not sync.
                if(ud.getResponseCode() == 0 || ud.getResponseCode() == 10){
                    // SyncProfile signs in with the stored pair, which must hold the current password.
                    session.createLoginSession(session.getUserCredentials().getUsername(), tvpassword.getText().toString());
                    SyncProfile();
                }
                else {
                    Toast.makeText(ProfileActivity.this,ud.getResponseMessage(),Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
