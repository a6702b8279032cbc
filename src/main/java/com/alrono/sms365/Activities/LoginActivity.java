/*
 * Signs a user in against a web service and forwards to HomeActivity. If the session already
 * reports a login, onStart skips the form. Otherwise the login button runs checkLogin, which
 * requires connectivity and a non-empty user name and password. It serializes them with Gson and
 * hands the JSON and the validate URL to the UserValidation task. That task posts in the
 * background, and on the UI thread a reply with code 0 is saved to the SessionManager before
 * MoveToHome; network failures, non-JSON replies and any other code end in an alert dialog.
 */
package com.alrono.sms365.Activities;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.alrono.sms365.HelperClasses.Configuration;
import com.alrono.sms365.HelperClasses.SessionManager;
import com.alrono.sms365.HelperClasses.Utility;
import com.alrono.sms365.R;
import com.alrono.sms365.models.UserAuthentication;
import com.alrono.sms365.models.UserInformation;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private EditText etUserName, etPassword;
    private Button btnLogin, btnNewRegn;
    private String validateURL;
    private Toolbar mToolbar;
    private TextView forgotPassword;
    /**
     * Filled by checkLogin and read again in onPostExecute, so the credentials saved to the
     * session are the ones that were sent.
     */
    private UserAuthentication user = new UserAuthentication();

    private Gson gson = new Gson();
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context = this;
        session = new SessionManager(context);

        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnNewRegn = (Button) findViewById(R.id.btnNewRegn);
        forgotPassword = (TextView) findViewById(R.id.forgotPassword);

        mToolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(mToolbar);

        // Built once per creation from two string resources and reused for every login attempt.
        validateURL = getString(R.string.base_url) + getString(R.string.validate_user);
        Log.i("Login Url", validateURL);

        btnLogin.setOnClickListener(this);
        btnNewRegn.setOnClickListener(this);
        forgotPassword.setOnClickListener(this);
        setElevationtoToolBar();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void setElevationtoToolBar() {
        // Only on Lollipop and above is the separate shadow view hidden and a real toolbar
        // elevation of 4 used; older versions keep the shadow view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.shadow).setVisibility(View.GONE);
            mToolbar.setElevation(4);
        }
    }

    @Override
    protected void onStart() {
        // An existing session bypasses the form; MoveToHome also finishes this activity.
        if (session.isLoggedIn()) {
            MoveToHome();
        }
        super.onStart();
    }

    private void checkLogin() {

        String username = etUserName.getText().toString();
        String password = etPassword.getText().toString();

        // Connectivity is checked first, so with no network the empty-field errors are never
        // shown.
        if (Utility.isConnectingToInternet(context)) {
            if (username.isEmpty()) {
                etUserName.setError("Please Enter UserName");
            } else if (password.isEmpty()) {
                etPassword.setError("Please Enter Password");
            } else {
                user.setUsername(username);
                user.setPassword(password);
                String userdata = gson.toJson(user);
                Log.i("Authentication Request", username);
                // Body goes in params[0] and URL in params[1], matching how doInBackground reads
                // them.
                new UserValidation().execute(userdata, validateURL);
            }
        } else {
            Utility.showAlertDialog(context, "No Internet", "Please connect interet and try again!", false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnLogin:
                checkLogin();
                break;

            case R.id.forgotPassword:
                // Both the forgot-password link and the registration button open the same
                // weblinkAll page in a browser.
                Utility.launchBrowser(getString(R.string.weblinkAll), this);
                break;

            case R.id.btnNewRegn:
                Utility.launchBrowser(getString(R.string.weblinkAll), this);
                break;
            default:
                break;
        }
    }

    /*
     * Syncs templates and moves to the Home activity
     */
    private void MoveToHome() {

        // Template sync starts before the home screen is launched; finish() then takes the login
        // screen off the back stack so Back does not return to it.
        Configuration configuration = new Configuration(this);
        configuration.SyncTemplate(configuration.load);


        Intent homeIntent = new Intent(LoginActivity.this, HomeActivity.class);
        startActivity(homeIntent);
        finish();
    }

    protected class UserValidation extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Validating... ");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Returned when the POST throws; onPostExecute matches it against the networkerror
            // string resource to show a network alert.
            String exception = "NETWORK ERROR";

            try {

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                ResponseEntity<String> responseEntity = restTemplate.postForEntity(params[1], params[0], String.class);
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
                Utility.showAlertDialog(context, "Login Failed", "Network Error", false);
            } else {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON says nothing of the user name or password.
                    Utility.showAlertDialog(context, "Login Failed", "Please try again later!", false);
                    return;
                }

                // The JSONObject step only confirms the reply is valid JSON; Gson then maps the
                // same text onto UserInformation.
                UserInformation ud = gson.fromJson(jsonObject.toString(), UserInformation.class);
                if (ud != null && ud.getResponseCode() == 0) { // return 0 =
                    // login success
                    session.createLoginSession(user.getUsername(), user.getPassword());
                    // Both the typed credentials and the returned user data are stored before
                    // navigating; other screens read the user id back through Get_UserData.
                    session.create_UserData(ud);
                    MoveToHome();
                } else {
                    // A null parse result or any nonzero code is reported to the user as invalid
                    // credentials.
                    Log.i("Invalid Credentials", s);
                    Utility.showAlertDialog(context, "Login Failed", "Invalid UserName or Password", false);
                }
            }

        }
    }
}
