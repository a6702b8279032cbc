/*
 * Lets a signed-in user request an SMS recharge for an amount they type. A click on the buy button
 * runs validateAmount. collectData then builds a BuySmsModel from the stored user id and the typed
 * amount. Gson serializes it, and the BuySMSRequest task posts it to a URL formatted with the same
 * user id. A spinner shows while the POST runs in the background, then the UI thread either alerts
 * a network error or parses the reply as a ResponseBase, closing the screen on codes 0 or 10 and
 * otherwise showing the server's message.
 */
package com.alrono.sms365.Activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alrono.sms365.HelperClasses.SessionManager;
import com.alrono.sms365.HelperClasses.Utility;
import com.alrono.sms365.R;
import com.alrono.sms365.models.BuySmsModel;
import com.alrono.sms365.models.ResponseBase;

import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class BuySMS extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private Gson gson;
    private Button btn_Buy_SMS;
    private EditText etRechargeAmount;
    private SessionManager session;
    /**
     * Read once in onCreate from the session's stored user data; it is used both in the request
     * body and in the URL.
     */
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_sms);

        gson = new Gson();
        session = new SessionManager(this);
        // The session must already hold user data when this screen opens.
        userId = session.Get_UserData().getUserId();

        initialize();
    }

    private void initialize() {

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        etRechargeAmount = (EditText) findViewById(R.id.etRechargeAmount);

        btn_Buy_SMS = (Button) findViewById(R.id.btn_Buy_SMS);

        btn_Buy_SMS.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_Buy_SMS:
                sendRequest();
                break;

            default:
                break;
        }
    }

    /**
     * Package id is fixed at 0, so the request carries only a total price; validateAmount has
     * already accepted the text, e.g. "1500" becomes 1500.0.
     */
    private BuySmsModel collectData() {
        BuySmsModel buySms = new BuySmsModel();
        buySms.setUserId(userId);
        buySms.setPackageId(0);
        buySms.setTotalPrice(Double.parseDouble(etRechargeAmount.getText().toString()));
        return buySms;
    }

    private void sendRequest() {
        if (validateAmount()) {
            String requestText = gson.toJson(collectData());
            // The two string resources are joined first and the result is used as the format
            // pattern, so userId fills the placeholder in the buySMS path.
            String URL = String.format(getString(R.string.base_url) + getString(R.string.buySMS), userId);
            Log.i("BUY Url", URL);
            Log.i("Buy Request", requestText);
            // URL goes in params[0] and the JSON body in params[1], the order doInBackground reads
            // them.
            new BuySMSRequest().execute(URL, requestText);
        }
    }

    /**
     * Accepts only non-empty text whose integer value is at least 1000, e.g. 999 fails and 1000
     * passes; on failure the field shows an error and nothing is sent.
     */
    private boolean validateAmount() {
        boolean isValid = false;
        String amount = etRechargeAmount.getText().toString();
        if (!amount.isEmpty() && Integer.parseInt(amount) >= 1000) {
            isValid = true;
        } else {
            etRechargeAmount.setError("Enter valid amount");
        }
        return isValid;
    }

    protected class BuySMSRequest extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BuySMS.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Requesting... ");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Returned whenever the POST throws; onPostExecute tells it apart from a real body by
            // comparing against the networkerror string resource.
            String exception = "NETWORK ERROR";

            try {

                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                // Posts the already-serialized JSON string as the body and keeps the raw reply
                // text, leaving parsing to onPostExecute on the UI thread.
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
                Utility.showAlertDialog(BuySMS.this, "Failed", "Network Error", false);
            } else {

                ResponseBase ud = gson.fromJson(s, ResponseBase.class);
                // Codes 0 and 10 both count as success and close the screen; any other code keeps
                // it open with the server's message.
                if (ud.getResponseCode() == 0 || ud.getResponseCode() == 10) {
                    Toast.makeText(BuySMS.this, "Request sent successfully", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(BuySMS.this, ud.getResponseMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

}
