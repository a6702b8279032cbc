/*
 * Exercises sign-in from the launcher to the home screen: field checks, a wrong password, no
 * network and a backend that cannot be reached. It also checks what a successful sign-in leaves
 * behind: the stored session, plus the templates, sender ids and groups copied into the local
 * database. Other tests cover skipping login when a session already exists, the web-link buttons,
 * the wallet figure on the toolbar, the declared parent of each inner screen, and sign-out.
 */
package com.alrono.sms365;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.Toolbar;

import com.alrono.sms365.Activities.AddTemplate;
import com.alrono.sms365.Activities.Add_Contact;
import com.alrono.sms365.Activities.BuySMS;
import com.alrono.sms365.Activities.HomeActivity;
import com.alrono.sms365.Activities.LoginActivity;
import com.alrono.sms365.Activities.PhoneBook;
import com.alrono.sms365.Activities.ProfileActivity;
import com.alrono.sms365.Activities.RequestActivity;
import com.alrono.sms365.Activities.SendSMS;
import com.alrono.sms365.Activities.TemplateActivity;
import com.alrono.sms365.Database.DBHelper;
import com.alrono.sms365.Database.GroupContacts;
import com.alrono.sms365.Database.SenderIds;
import com.alrono.sms365.Database.Templates;
import com.alrono.sms365.HelperClasses.SessionManager;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTest {

    /**
     * Built without the launcher intent, unlike the first test, because these tests only need the
     * screen itself.
     */
    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void signInAs(LoginActivity login, String user, String password) {
        type(login, R.id.etUserName, user);
        type(login, R.id.etPassword, password);
        click(login, R.id.btnLogin);
    }

    @Test
    public void launcherStartsLoginWithItsFields() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.alrono.sms365");
        // The manifest must name LoginActivity as the package's launch activity.
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        for (int id : new int[]{R.id.etUserName, R.id.etPassword, R.id.btnLogin, R.id.btnNewRegn, R.id.forgotPassword}) {
            assertNotNull(login.findViewById(id));
        }
    }

    @Test
    public void signInStoresSessionSyncsAndOpensHome() {
        // These records are added before signIn(), so the sync that runs on sign-in brings them
        // into the local tables. The "Empty" group checks that a group with no contacts survives
        // the copy.
        backend.templates.get(101).add(JsonParser.parseString(
                "{templateId:'7',templateName:'Greeting',message:'Hello there'}").getAsJsonObject());
        backend.groups.get(101).add(JsonParser.parseString("{groupId:8,groupName:'Family',groupDetails:"
                + "[{groupDetailId:9,userName:'Asha',mobileNumber:'9000000001'}]}").getAsJsonObject());
        backend.groups.get(101).add(JsonParser.parseString(
                "{groupId:10,groupName:'Empty',groupDetails:[]}").getAsJsonObject());

        HomeActivity home = signIn();

        SessionManager session = new SessionManager(home);
        assertTrue(session.isLoggedIn());
        // The session keeps the password exactly as typed on the login screen.
        assertEquals("demo123", session.getUserCredentials().getPassword());
        assertEquals(101, session.Get_UserData().getUserId());
        assertEquals(Arrays.asList("Choose Template", "Greeting"), new Templates(home).get_TemplateNames());
        // Sender ids come from the seed data, with the prompt entry first.
        assertEquals(Arrays.asList("Choose SenderID", "ALRONO", "SMSNOW"), new SenderIds(home).Get_SenderIds());
        GroupContacts groups = new GroupContacts(home);
        assertEquals(Arrays.asList("Choose Group", "Family", "Empty"), groups.get_GroupNames());
        assertEquals("9000000001", groups.get_GroupContacts("Family").get(0).getMobileNumber());
        assertTrue(groups.get_GroupContacts("Empty").isEmpty());
    }

    @Test
    public void anUpgradedDatabaseStillTakesTheSync() {
        DBHelper helper = new DBHelper(RuntimeEnvironment.getApplication());
        // The upgrade runs on a live database before sign-in, so the sync afterwards must still
        // find its sender-id table.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        helper.close();
        HomeActivity home = signIn();
        assertEquals(Arrays.asList("Choose SenderID", "ALRONO", "SMSNOW"), new SenderIds(home).Get_SenderIds());
    }

    @Test
    public void emptyFieldsGetFieldErrors() {
        LoginActivity login = login();
        // With both fields empty, the user-name error is checked here; the password error is
        // checked next with a name filled in.
        click(login, R.id.btnLogin);
        assertEquals("Please Enter UserName", error(login, R.id.etUserName));
        signInAs(login, "demo", "");
        assertEquals("Please Enter Password", error(login, R.id.etPassword));
        // No field error may lead to another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsAlert() {
        LoginActivity login = login();
        signInAs(login, "demo", "wrong");
        assertEquals("Invalid UserName or Password", shadowOf(dialog()).getMessage());
        // A refused sign-in must store no session.
        assertFalse(new SessionManager(login).isLoggedIn());
    }

    @Test
    public void noNetworkShowsAlert() {
        LoginActivity login = login();
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app report that there is no internet, before any request
        // is sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        signInAs(login, "demo", "demo123");
        assertEquals("No Internet", shadowOf(dialog()).getTitle());
    }

    @Test
    public void unreachableBackendShowsNetworkError() throws Exception {
        // The backend is shared by every test in the class, so the finally block restarts it even
        // if an assertion fails.
        backend.stop();
        try {
            LoginActivity login = login();
            signInAs(login, "demo", "demo123");
            assertEquals("Network Error", shadowOf(dialog()).getMessage());
        } finally {
            startBackend();
        }
    }

    @Test
    public void signedInStartGoesStraightHome() {
        // After one sign-in the stored session persists, so a new login screen starts home at once
        // and finishes itself.
        signIn();
        LoginActivity login = login();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerAndForgotPasswordOpenTheWebLink() {
        LoginActivity login = login();
        // Both buttons open the same web link with a VIEW intent.
        for (int id : new int[]{R.id.btnNewRegn, R.id.forgotPassword}) {
            click(login, id);
            Intent browser = shadowOf(login).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(login.getString(R.string.weblinkAll), browser.getDataString());
        }
    }

    @Test
    public void walletShowsTotalLessUsed() {
        HomeActivity home = signIn();
        Toolbar toolbar = home.findViewById(R.id.app_bar);
        // Shows the seeded package total less the amount used. With the seeded total of 500
        // checked in AccountTest, that means 120.5 has been used.
        assertEquals("Rs 379.5", toolbar.getMenu().findItem(R.id.action_wallet).getTitle().toString());
    }

    /** Robolectric does not carry out navigateUpTo, so this checks the parent it goes to. */
    @Test
    public void upArrowScreensHaveHomeAsParent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (Class<?> screen : new Class<?>[]{SendSMS.class, TemplateActivity.class, AddTemplate.class,
                PhoneBook.class, Add_Contact.class, BuySMS.class, RequestActivity.class, ProfileActivity.class}) {
            // NavUtils reads each screen's declared parent from its manifest entry.
            assertEquals(HomeActivity.class.getName(), NavUtils.getParentActivityName(app, new ComponentName(app, screen)));
        }
    }

    @Test
    public void signOutClearsSessionAndOpensLogin() {
        HomeActivity home = signIn();
        click(home, R.id.btnLogout);
        assertFalse(new SessionManager(home).isLoggedIn());
        // next() checks that sign-out started LoginActivity, and the home screen is finishing.
        next(home, LoginActivity.class);
        assertTrue(home.isFinishing());
    }
}
