/*
 * Lets the signed-in user pick a request type from a spinner, type a message and post it to the
 * server. Tapping Continue runs isValidRequest. It then builds a RequestModel from the session
 * user id and the spinner position, and hands the URL and JSON body to SendRequest, which posts on
 * a background thread. An accepted response closes the screen; any other shows the server's
 * message and leaves the form open for another try.
 */
package com.alrono.sms365.Activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alrono.sms365.HelperClasses.SessionManager;
import com.alrono.sms365.HelperClasses.Utility;
import com.alrono.sms365.R;
import com.alrono.sms365.models.RequestModel;
import com.alrono.sms365.models.ResponseBase;

import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class RequestActivity extends BaseActivity {
    private Toolbar toolbar;
    private Spinner spRequestType;
    private EditText etMessaage;
    private Button btnContinue;
    private Gson gson;
    private SessionManager session;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        initializeControls();
    }

    private void initializeControls() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        gson = new Gson();
        // Created here rather than in onCreate; it must exist before the first Continue click,
        // when sendRequest reads the user id from it.
        session = new SessionManager(this);
        spRequestType = (Spinner) findViewById(R.id.spRequestType);
        etMessaage = (EditText)findViewById(R.id.etMessaage);
        btnContinue = (Button)findViewById(R.id.btnContinue);

        // The spinner entries come from the requestTypes array resource, so item positions follow
        // that array's order.
        ArrayAdapter<CharSequence> spRequestTypeAdpter = ArrayAdapter.createFromResource(this,R.array.requestTypes,android.R.layout.simple_spinner_dropdown_item);
        spRequestType.setAdapter(spRequestTypeAdpter);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequest();
            }
        });
    }

    /**
     * Only the "SenderId" type is checked, and it needs exactly six ASCII letters. For example,
     * "ABCDEF" passes, "ABC1EF" fails isAlpha and "ABCDE" fails the length test. Every other type
     * passes with any message, even an empty one.
     */
    private boolean isValidRequest(){
        boolean isValid = true;
        String requesttype =  spRequestType.getSelectedItem().toString();
        String messages = etMessaage.getText().toString();
        if("SenderId".equals(requesttype))
            if(messages.isEmpty() || !isAlpha(messages) || messages.length() != 6) {
                etMessaage.setError("Enter Valid SenderId");
                isValid = false;
            }
        return isValid;
    }

    public boolean isAlpha(String name) {
        // matches() must cover the whole string and the pattern needs at least one letter, so an
        // empty string or any digit, space or accented letter returns false.
        return name.matches("[a-zA-Z]+");
    }

    private void sendRequest(){
        if(isValidRequest()) {
            RequestModel requestModel = new RequestModel();
            int userId = session.Get_UserData().getUserId();
            requestModel.setUserId(userId);
            // The zero-based spinner index is sent as the request type id, so reordering the
            // requestTypes array changes the ids that are sent.
            requestModel.setRequestTypeId(spRequestType.getSelectedItemPosition());
            requestModel.setRequestMessage(etMessaage.getText().toString());
            // The company id is always sent as 1.
            requestModel.setCompanyId(1);
            // The base URL and the send_request endpoint together form the format pattern that
            // userId fills.
            String URL = String.format(getString(R.string.base_url) + getString(R.string.send_request), userId);
            String content = gson.toJson(requestModel);
            Log.i("Request ", content);
            new SendRequest().execute(URL, content);
        }
    }

    protected class SendRequest extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(RequestActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Sending... ");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Returned unchanged when any exception is caught; onPostExecute compares the result
            // with the networkerror string resource.
            String exception = "NETWORK ERROR";

            try {
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());

                // Posts params[1] as the body to params[0], returning the raw response text.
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

            // A match shows only a network alert and skips parsing the response.
            if (getResources().getString(R.string.networkerror).equals(s))
                Utility.showAlertDialog(RequestActivity.this,"Failed","Network Error",false);
            else {
                ResponseBase ud = gson.fromJson(s, ResponseBase.class);
                // Codes 0 and 10 both count as accepted.
                if(ud.getResponseCode() == 0 || ud.getResponseCode() == 10){
                    Toast.makeText(RequestActivity.this,"Request sent successfully",Toast.LENGTH_LONG).show();
                    // Closing the activity on success returns the user to the previous screen, and
                    // the form is not reused.
                    finish();
                }
                else {
                    Toast.makeText(RequestActivity.this,ud.getResponseMessage(),Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
