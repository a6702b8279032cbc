/*
 * Screen for writing a message template and sending it to the server. Each edit of the message
 * field recomputes the SMS part count and the characters left, through smsCountLogic and msgCount.
 * Save checks both fields, builds a TemplateData with the session's user id and passes the URL and
 * JSON to PostTemplate. PostTemplate posts off the UI thread and, on a reply, shows the server
 * message, starts a template sync and clears the form. The gson field is set in Add_Template
 * before the task starts, and onPostExecute reuses it.
 */
package com.alrono.sms365.Activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alrono.sms365.HelperClasses.Configuration;
import com.alrono.sms365.HelperClasses.SessionManager;
import com.alrono.sms365.HelperClasses.Utility;
import com.alrono.sms365.R;
import com.alrono.sms365.models.TemplateData;

import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class AddTemplate extends BaseActivity {

    private Toolbar toolbar;
    private SessionManager session;
    private EditText etTempTitle, etTempMessage;
    private TextView tvMsgCount, tvCharLeft;
    /**
     * Created in Add_Template on each save and read again in PostTemplate.onPostExecute to parse
     * the reply, so a reply is only ever parsed after a save has set it.
     */
    private Gson gson;
    private Button btnSave;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_template);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        session = new SessionManager(this);
        etTempTitle = (EditText) findViewById(R.id.etTempTitle);
        etTempMessage = (EditText) findViewById(R.id.etTempMessage);

        tvMsgCount = (TextView) findViewById(R.id.tvMsgCount);
        tvCharLeft = (TextView) findViewById(R.id.tvCharLeft);

        btnSave = (Button) findViewById(R.id.btnSave);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Add_Template();
            }
        });


        // Only onTextChanged does work, so the counters refresh on every keystroke or paste, and
        // also on a programmatic setText such as the one in clearData.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // recalculate message count and remaining characters
                smsCountLogic();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        etTempMessage.addTextChangedListener(textWatcher);
    }


    private void Add_Template() {
        String tempTitle = etTempTitle.getText().toString();
        String tempMessage = etTempMessage.getText().toString();

        // The title is checked first, so with both fields empty only the title shows an error.
        // Nothing is sent until both fields are non-empty.
        if (tempTitle.isEmpty()) {
            etTempTitle.setError("Enter template title");
        } else if (tempMessage.isEmpty()) {
            etTempMessage.setError("Enter template Message");
        } else {
            int userId = session.Get_UserData().getUserId();
            TemplateData tempdata = new TemplateData();
            tempdata.setTemplateName(tempTitle);
            tempdata.setMessage(tempMessage);
            tempdata.setUserId(userId);

            // The base and endpoint strings are joined before formatting, so String.format fills
            // any specifier in the joined string with userId.
            String URL = String.format(getString(R.string.base_url) + getString(R.string.post_template), userId);
            gson = new Gson();

            Log.i("Add template URL", URL);
            String request = gson.toJson(tempdata);
            Log.i("Template Request", request);

            // The URL becomes params[0] and the JSON body params[1] in doInBackground.
            new PostTemplate().execute(URL, request);
        }
    }


    private void smsCountLogic() {
        int textCount = etTempMessage.getText().toString().length();
        Log.i("Char Count", textCount + "");

        int msgcount = msgCount(textCount);

        int remainingChar;

        // msgcount is above 1 exactly when there are more than 160 characters. The first part holds
        // 160 and each later part 145: 100 chars leaves 60, 160 leaves 0, 200 leaves 105.
        if (msgcount > 1)
            remainingChar = 144 - ((textCount - 161) % 145); //if count > 1
        else
            remainingChar = 160 - textCount;  //if count <=1

        Log.i("RemainingChar", remainingChar + "");
        Log.i("MsgCount", msgcount + "");

        tvCharLeft.setText(remainingChar + "");
        tvMsgCount.setText(msgcount + "");
    }


    /**
     * Number of SMS parts for a given length: 0-160 gives 1, 161-305 gives 2, 306-450 gives 3.
     */
    private int msgCount(int textLength) {

        boolean firstAchieved = false;
        int msgCount =0;
            int maxlength = 6;

            // This is true exactly from 161 characters on: 160 gives 159 / 160 = 0 and 161 gives
            // 160 / 160 = 1. An empty message gives -1 / 160 = 0, because Java division truncates
            // toward zero, so it still ends as one part.
            if ((textLength - 1) / 160 >= 1) {
                firstAchieved = true;
                msgCount++;

            }

            if (firstAchieved) {
                // Each full 145-character block past the first 161 characters adds one. For 306,
                // 145 / 145 = 1, so the count is 1 + 1, and the final increment makes 3.
                msgCount += (textLength - 161) / 145;
            }
        // The final one is added only while the count is under 6. From 886 characters on, the
        // result is 1 + (length - 161) / 145 with nothing added, so 886 gives 6 and 1031 gives 7.
        if(maxlength > msgCount )
                msgCount++;

        return msgCount;
    }


    protected class PostTemplate extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(AddTemplate.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Syncing... ");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Every failure, whatever its type, ends up as this marker string; the exception
            // itself is only logged.
            String exception = "NETWORK ERROR";
            ResponseEntity<String> response;

            try {
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                // params[1] is already JSON text and is posted as a String. The reply body is
                // returned unchanged for onPostExecute.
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
            // text is treated as a server reply and parsed.
            if (getResources().getString(R.string.networkerror).equals(s)) {
                Utility.showAlertDialog(AddTemplate.this, "Failed", "Network Error", false);
            } else {
                // The body is expected to be TemplateData JSON, and its response message becomes
                // the toast.
                TemplateData ud = gson.fromJson(s, TemplateData.class);
                Toast.makeText(AddTemplate.this, ud.getResponseMessage(), Toast.LENGTH_LONG).show();

                //Background task to sync Template
                Configuration configuration = new Configuration(AddTemplate.this);
                configuration.SyncTemplate(configuration.Sync);

                clearData();
            }
        }
    }


    private void clearData() {
        tvCharLeft.setText("");
        tvMsgCount.setText("");
        // Setting the message text runs the watcher added in onCreate, so the two labels cleared
        // just above end up showing 160 and 1 again.
        etTempMessage.setText("");
        etTempTitle.setText("");
    }

}
