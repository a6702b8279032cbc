package com.alrono.sms365;

import android.content.Intent;

import com.alrono.sms365.Activities.HomeActivity;
import com.alrono.sms365.Activities.LoginActivity;
import com.alrono.sms365.HelperClasses.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    @Test
    public void launcherStartsLoginWithItsFields() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alrono.sms365");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        for (int id : new int[]{R.id.etUserName, R.id.etPassword, R.id.btnLogin, R.id.btnNewRegn, R.id.forgotPassword}) {
            assertNotNull(login.findViewById(id));
        }
    }

    @Test
    public void signInStoresSessionAndOpensHome() {
        HomeActivity home = signIn();
        SessionManager session = new SessionManager(home);
        assertTrue(session.isLoggedIn());
        assertEquals(101, session.Get_UserData().getUserId());
    }
}
