package com.alrono.sms365.HelperClasses;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.alrono.sms365.Activities.LoginActivity;
import com.alrono.sms365.models.UserAuthentication;
import com.alrono.sms365.models.UserInformation;

import java.util.HashMap;

public class SessionManager {

    /**
     * User Details
     */
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_USERDATA = "userdata";
    public static final String KEY_FACILITYNAME = "facilityName";
    public static final String KEY_FACILITYID = "facilityID";
    public static final String CATEGORYNAME = "categoryName";
    // Sharedpref file name
    private static final String PREF_NAME = "LoginData";
    public static final String IS_LOGIN = "IsLoggedIn";
    public static final String IS_CATEGORYSET = "isCategoryLoaded";
    public static final String IS_FACILITYSET = "isFacilitySet";
    public static final String IS_EMPLOYEESET = "isEmployeeSet";
    public static final String IS_DEPTARTMENTSET = "isDepartmentSet";



    // Shared Preferences
    SharedPreferences.Editor editor;
    int PRIVATE_MODE = 0;
    SharedPreferences sPref;
    // Context
    Context _context;

    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        sPref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = sPref.edit();
    }

    /**
     * Create login session
     */
    public void createLoginSession(String uname, String pwd) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing name in pref
        editor.putString(KEY_USERNAME, uname);

        // Storing password in pref
        editor.putString(KEY_PASSWORD, pwd);
        // commit changes
        editor.commit();
    }

    public UserAuthentication getUserCredentials(){
        UserAuthentication authentication = new UserAuthentication();
        authentication.setUsername(sPref.getString(KEY_USERNAME, ""));
        authentication.setPassword(sPref.getString(KEY_PASSWORD, ""));
        return authentication;
    }

    /**
     * Store Userinformation here
     *
     * @param ud
     */
    public void create_UserData(UserInformation ud) {
        if (ud != null) {
            Gson gson = new Gson();
            String data = gson.toJson(ud);
            Log.i("create_UserData()", data);
            editor.putString(KEY_USERDATA, data);
            editor.commit();
        }
    }

    /**
     * Get UserInformation
     *
     * @return
     */
    public UserInformation Get_UserData() {
        UserInformation ud = new UserInformation();
        String data = sPref.getString(KEY_USERDATA, "");
        Log.i("Get_UserData()", data);
        if (!data.isEmpty()) {
            Gson gson = new Gson();
            ud = gson.fromJson(data, UserInformation.class);
        }
        return ud;
    }

    /**
     * Set Facility name and id
     *
     * @param p_facility,p_id
     */
    public void Set_CurrentFacility(String p_facility, String p_id) {
        Log.i("CurrentFacility", p_facility + " : " + p_id);
        if (!p_facility.isEmpty()) {
            if (!p_id.isEmpty()) {
                editor.putBoolean(IS_FACILITYSET, true);
                editor.putString(KEY_FACILITYNAME, p_facility);
                editor.putString(KEY_FACILITYID, p_id);
                editor.commit();
            }
        }
    }

    /**
     * Change status of Department.
     */
    public void set_IsDepartmentLoaded () {
        editor.putBoolean(IS_DEPTARTMENTSET, true);
        editor.commit();
    }

    /**
     * Get status of department.
     *
     * @return
     */
    public boolean get_IsDepartmentLoaded() {
        return sPref.getBoolean(IS_DEPTARTMENTSET, false);
    }

    /**
     * Change status of Employee.
     */
    public void set_IsEmployeeLoaded() {
        editor.putBoolean(IS_EMPLOYEESET, true);
        editor.commit();
    }

    /**
     * Get status of employee.
     *
     * @return
     */
    public boolean get_IsEmployeeLoaded() {
        return sPref.getBoolean(IS_EMPLOYEESET, false);
    }

    /**
     * Get facility id
     *
     * @return
     */
    public String Get_FacilityID() {
        return sPref.getString(KEY_FACILITYID, "");
    }

    /**
     * GetFacility name
     *
     * @return
     */
    public String Get_FacilityName() {
        return sPref.getString(KEY_FACILITYNAME, "");
    }

    public boolean isFacilitySet() {
        return sPref.getBoolean(IS_FACILITYSET, false);
    }

    /**
     * store category name
     *
     * @param p_categoryName
     */
    public void Set_defaultCategory(String p_categoryName) {
        Log.i("Category Set", p_categoryName);
        editor.putBoolean(IS_CATEGORYSET, true);
        editor.putString(CATEGORYNAME, p_categoryName);
        editor.commit();
    }

    /**
     * get category name
     *
     * @return
     */
    public String get_defaultCategory() {
        return sPref.getString(CATEGORYNAME, "");
    }

    /**
     * check default category loaded or not
     *
     * @return
     */
    public boolean isCategoryLoaded() {
        return sPref.getBoolean(IS_CATEGORYSET, false);
    }

    /**
     * Check login method will check user login status
     * If false it will redirect user to login page
     * Else won't do anything
     */
    public void checkLogin() {
        // Check login status
        if (!this.isLoggedIn()) {
            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context, LoginActivity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Staring Login Activity
            _context.startActivity(i);
        }
    }


    /**
     * Get stored session data
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        // user name
        user.put(KEY_USERNAME, sPref.getString(KEY_USERNAME, null));

        // user password
        user.put(KEY_PASSWORD, sPref.getString(KEY_PASSWORD, null));
        // return user
        return user;
    }

    /**
     * Clear session details
     */
    public void logoutUser() {
        // redirect to Login Activity after logging out
        Intent i = new Intent(_context, LoginActivity.class);
        // Closing all Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Staring Login Activity
        _context.startActivity(i);
        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();
    }


    /**
     * Check login status
     */
    public boolean isLoggedIn() {
        return sPref.getBoolean(IS_LOGIN, false);
    }
}
