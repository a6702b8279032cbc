/*
 * Hub screen: onCreate inflates activity_home and uses its toolbar as the action bar. onClick,
 * which the layout's buttons call, maps each button id to one screen and starts it with an
 * explicit Intent. The sign-out button instead ends the session through SessionManager and closes
 * this screen.
 */
package com.alrono.sms365.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.alrono.sms365.HelperClasses.SessionManager;
import com.alrono.sms365.R;

/**
 * The screen that sign-in and a sent SMS lead to: one button for each screen, and sign-out.
 */
public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // The toolbar from the layout becomes the action bar. The theme must not supply its own
        // action bar as well, or setSupportActionBar throws.
        setSupportActionBar((Toolbar) findViewById(R.id.app_bar));
    }

    /**
     * Set on every button in the layout.
     */
    public void onClick(View v) {
        // Any id not listed here matches no case and does nothing.
        switch (v.getId()) {
            case R.id.btnSendSMS:
                startActivity(new Intent(this, SendSMS.class));
                break;
            case R.id.btnTemplates:
                startActivity(new Intent(this, TemplateActivity.class));
                break;
            case R.id.btnPhoneBook:
                startActivity(new Intent(this, PhoneBook.class));
                break;
            case R.id.btnBuySMS:
                startActivity(new Intent(this, BuySMS.class));
                break;
            case R.id.btnRequest:
                startActivity(new Intent(this, RequestActivity.class));
                break;
            case R.id.btnProfile:
                startActivity(new Intent(this, ProfileActivity.class));
                break;
            // The sign-out test expects LoginActivity to be started after this click, and
            // logoutUser is the only call here that can start it. finish() then removes home, so
            // Back cannot return to a signed-out hub.
            case R.id.btnLogout:
                new SessionManager(this).logoutUser();
                finish();
                break;
        }
    }
}
