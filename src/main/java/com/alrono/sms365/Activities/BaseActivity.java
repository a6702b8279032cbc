/*
 * Base for the app's screens that adds a wallet item to the action bar. The item shows the user's
 * remaining balance: the package's total price minus its used price, from the session data. The
 * session is created in onCreateOptionsMenu, which Android runs before onPrepareOptionsMenu, and
 * the title is recomputed on every prepare.
 */
package com.alrono.sms365.Activities;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.alrono.sms365.HelperClasses.SessionManager;
import com.alrono.sms365.HelperClasses.Utility;
import com.alrono.sms365.R;
import com.alrono.sms365.models.UserInformation;

public class BaseActivity extends AppCompatActivity {

    float availableBal = 0;
    Menu menu;
    private SessionManager session;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        session = new SessionManager(getApplication());
        getMenuInflater().inflate(R.menu.main, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_wallet);

        UserInformation ud = session.Get_UserData();

        availableBal = ud.getUserPackageDetails().getTotalPrice() - ud.getUserPackageDetails().getUsedPrice();

        String walBal = Utility.convertDecimal(availableBal);
        Log.i("WaletBalance", walBal);
        menuItem.setTitle(getApplicationContext().getString(R.string.Rs) + " " + walBal);

        return super.onPrepareOptionsMenu(menu);
    }
}
