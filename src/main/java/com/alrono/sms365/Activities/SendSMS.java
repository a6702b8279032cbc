/*
 * Runs the SMS compose screen. The user picks promotional or transactional type, template mode,
 * priority, a sender id and the message text, and every edit refreshes the segment count and the
 * characters left. On Continue the input is validated, packed into a SendSMSModel, serialized with
 * Gson and passed to SendSMS2. Choosing a priority shows a toast with how many messages the
 * remaining package balance covers. The sender id and template spinners are filled from the
 * SenderIds and Templates helpers during onCreate.
 */
package com.alrono.sms365.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alrono.sms365.Database.SenderIds;
import com.alrono.sms365.Database.Templates;
import com.alrono.sms365.HelperClasses.SessionManager;
import com.alrono.sms365.HelperClasses.Utility;
import com.alrono.sms365.R;
import com.alrono.sms365.models.SendSMSModel;
import com.alrono.sms365.models.UserPackageDetails;

public class SendSMS extends BaseActivity {
    private RadioButton rbPromotional, rbTransactional, rbNonTemplate, rbTemplate, rbUHP, rbHP, rbNormal;
    private LinearLayout llTxnMode;
    private Button btnContinue;
    private Spinner spSenderId, spTemplate;
    private EditText etMessage;
    private TextView tvMsgCount, tvCharLeft;
    private SessionManager session;
    private Toolbar toolbar;
    /**
     * Kept as a field because the template spinner listener looks up message bodies by name long
     * after InitializeControls returns.
     */
    private Templates templates;
    /**
     * These compile-time constants serve as case labels in ShowMessageCount's switch, and
     * onRadioButtonClicked passes them in, so both sides use the same keys.
     */
    private static final String uhp = "UHP";
    private static final String hp = "HP";
    private static final String normal = "Normal";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before InitializeControls runs, because every findViewById
        // there depends on it.
        setContentView(R.layout.activity_send_sms);
        session = new SessionManager(this);
        InitializeControls();
    }

    /**
     * Events for buttons that end up unchecked are ignored. The type buttons show or hide the
     * transactional mode row, and the three priority buttons show the balance-based message limit.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.rbPromotional:
                if (checked)
                    llTxnMode.setVisibility(View.GONE);
                break;
            case R.id.rbTransactional:
                if (checked)
                    llTxnMode.setVisibility(View.VISIBLE);
                break;
            case R.id.rbUHP:
                if (checked)
                    ShowMessageCount(uhp);
                break;
            case R.id.rbHP:
                if (checked)
                    ShowMessageCount(hp);
                break;
            case R.id.rbNormal:
                if (checked)
                    ShowMessageCount(normal);
                break;
        }
    }

    private void ShowMessageCount(String p_priority) {
        UserPackageDetails upDetails = session.Get_UserData().getUserPackageDetails();
        // The remaining balance is the package total minus what has been used.
        float totalCost = upDetails.getTotalPrice() - upDetails.getUsedPrice();
        float msgCost = 0;
        // Normal and HP read promotional rates, while UHP reads the transactional rate.
        switch (p_priority) {
            case normal:
                msgCost = upDetails.getPromotionalNormalRate();
                break;
            case hp:
                msgCost = upDetails.getPromotionalHpRate();
                break;
            case uhp:
                msgCost = upDetails.getTransactionalUhpRate();
                break;
        }
        // The float division is truncated toward zero by the int cast. For example, a balance of
        // 10.0 at a rate of 0.3 gives 33.33, which shows as 33.
        int maxMsg = (int) (totalCost / msgCost);
        Toast.makeText(this, "You can send maximum " + maxMsg + " messages", Toast.LENGTH_LONG).show();
    }

    private void InitializeControls() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rbPromotional = (RadioButton) findViewById(R.id.rbPromotional);
        rbTransactional = (RadioButton) findViewById(R.id.rbTransactional);

        rbNonTemplate = (RadioButton) findViewById(R.id.rbNonTemplate);
        rbTemplate = (RadioButton) findViewById(R.id.rbTemplate);

        rbUHP = (RadioButton) findViewById(R.id.rbUHP);
        rbHP = (RadioButton) findViewById(R.id.rbHP);
        rbNormal = (RadioButton) findViewById(R.id.rbNormal);

        llTxnMode = (LinearLayout) findViewById(R.id.llTxnMode);

        btnContinue = (Button) findViewById(R.id.btnContinue);

        spSenderId = (Spinner) findViewById(R.id.spSenderId);
        spTemplate = (Spinner) findViewById(R.id.spTemplate);

        etMessage = (EditText) findViewById(R.id.etMessaage);
        tvMsgCount = (TextView) findViewById(R.id.tvMsgCount);
        tvCharLeft = (TextView) findViewById(R.id.tvCharLeft);

        SenderIds senderIds = new SenderIds(this);
        // getSenderId and isValidData compare the selected item against the text "Choose
        // SenderID", so those checks only act when the list holds that exact string.
        ArrayAdapter<String> spSenderIdAdpter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, senderIds.Get_SenderIds().toArray(new String[0]));
        spSenderId.setAdapter(spSenderIdAdpter);


        templates = new Templates(this);
        ArrayAdapter<String> spTemplateAdpter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, templates.get_TemplateNames().toArray(new String[0]));
        spTemplate.setAdapter(spTemplateAdpter);

        spTemplate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String tempName = parent.getSelectedItem().toString();
                // The "Choose Template" placeholder is skipped so it never overwrites the message.
                // Picking a real template replaces whatever was typed, and the watcher then
                // recounts the new text.
                if (!"Choose Template".equals(tempName)) {
                    etMessage.setText(templates.get_TemplateMessage(tempName));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is sent onward unless validation passes. When it fails, isValidData has
                // already shown the field error or the dialog.
                if (isValidData()) {
                    Gson gson = new Gson();
                    String smsData = gson.toJson(collectData());
                    Intent sendSMS = new Intent(SendSMS.this, SendSMS2.class);
                    // The whole model travels as one JSON string under the key SMSDATA.
                    sendSMS.putExtra("SMSDATA", smsData);
                    startActivity(sendSMS);
                }
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This runs on every edit, including programmatic setText from template selection,
                // so the counters always match the current text.
                smsCountLogic();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        etMessage.addTextChangedListener(textWatcher);
    }

    private void smsCountLogic() {
        // The length counts Java chars. Empty text gives 0, which msgCount turns into 1 message,
        // and 160 characters left are shown.
        int textCount = etMessage.getText().toString().length();
        Log.i("Char Count", "" + textCount);

        int msgcount = msgCount(textCount);

        // Remaining space in the current segment, e.g. 100 chars leaves 160-100 = 60, while 200
        // chars (2 messages) leaves 144-(39%145) = 105. At exactly 160 the count is still 1, so
        // this shows 0.
        int remainingChar;
        if (msgcount > 1) {
            remainingChar = 144 - (textCount - 161) % 145;
        } else {
            remainingChar = 160 - textCount;
        }

        Log.i("RemainingChar", "" + remainingChar);
        Log.i("MsgCount", "" + msgcount);

        tvCharLeft.setText("" + remainingChar);
        tvMsgCount.setText("" + msgcount);

    }

    /**
     * First segment holds 160 chars and each later one 145, e.g. 160 chars gives 1, 161 gives
     * 1+0+1 = 2, 306 gives 1+1+1 = 3. The final increment is added only while the count is below
     * 6.
     */
    private int msgCount(int textLength) {
        boolean firstAchieved = false;
        int msgCount = 0;
        int maxlength = 6;

        // Java integer division truncates toward zero. For 0 characters, (0-1)/160 is 0, so empty
        // text is not treated as past the first segment; 161 characters give 160/160 = 1.
        if ((textLength - 1) / 160 >= 1) {
            firstAchieved = true;
            msgCount++;
        }

        if (firstAchieved) {
            // Only full 145-char segments beyond the first 160 are added here. The partially
            // filled current segment is covered by the final increment.
            msgCount += (textLength - 161) / 145;
        }

        // For example, 885 characters give 1+4, below 6, so the result becomes 6. 886 characters
        // give 1+5 = 6, which skips the increment and also returns 6.
        if (maxlength > msgCount) {
            msgCount++;
        }
        return msgCount;
    }

    private SendSMSModel collectData() {
        SendSMSModel data = new SendSMSModel();
        // Each field is read from the current widget state at the moment Continue is pressed.
        data.setSmsType(getSmsType());
        data.setTxnType(getTransactionMode());
        data.setSenderId(getSenderId());
        data.setPriority(getPriority());
        data.setMessage(etMessage.getText().toString());
        return data;
    }

    private int getSmsType() {
        int type = 1; // 1 for promotional |2 for transactional
        if (rbTransactional.isChecked())
            type = 2;
        return type;
    }

    /**
     * This reports the template radio button regardless of whether a template was actually picked
     * in the spinner.
     */
    private int getTransactionMode() {
        int tMode = 1; // 1 for non template | 2 for template
        if (rbTemplate.isChecked())
            tMode = 2;
        return tMode;
    }

    private int getPriority() {
        int priority = 1; // 1 for normal | 2 for hp | 3 for uhp
        // The checks run in sequence, so a later match wins: Normal overrides HP, and HP overrides
        // UHP. With none checked, the result stays 1.
        if (rbUHP.isChecked())
            priority = 3;
        if (rbHP.isChecked())
            priority = 2;
        if (rbNormal.isChecked())
            priority = 1;
        return priority;
    }

    private String getSenderId() {
        String senderId = spSenderId.getSelectedItem().toString();
        // The placeholder maps to an empty string, so a promotional send without a chosen sender
        // id carries "" rather than the prompt text.
        if ("Choose SenderID".equals(senderId))
            senderId = "";
        return senderId;
    }

    /**
     * Both checks run without an early return, so the message error and the sender id dialog can
     * appear together. A sender id is required only when transactional is checked.
     */
    private boolean isValidData() {
        boolean isValid = true;
        String msg = etMessage.getText().toString();
        if (msg.isEmpty()) {
            etMessage.setError("Enter Message or Choose Template");
            isValid = false;
        }
        if (rbTransactional.isChecked()) {
            String senderId = spSenderId.getSelectedItem().toString();
            if (("Choose SenderID").equals(senderId)) {
                isValid = false;
                Utility.showAlertDialog(this, "Choose SenderId", "Please Choose SenderID", false);
            }
        }
        return isValid;
    }

}
