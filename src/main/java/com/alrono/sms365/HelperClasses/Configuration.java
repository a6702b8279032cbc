/*
 * Downloads the signed-in user's templates, sender IDs and contact groups from the server and
 * replaces the local copies of each. Each public Sync method formats the user id from
 * SessionManager into a base-url plus endpoint pattern and starts a new AsyncTask. The task
 * fetches the body as a String in the background. Then, on the UI thread, it parses the body as a
 * JSON array with Gson, wipes the matching local store and writes the new rows. A template sync
 * started with anything other than Sync goes on to a sender ID sync with load, which in turn
 * starts the contact sync.
 */
package com.alrono.sms365.HelperClasses;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alrono.sms365.Database.GroupContacts;
import com.alrono.sms365.Database.SenderIds;
import com.alrono.sms365.Database.Templates;
import com.alrono.sms365.R;
import com.alrono.sms365.models.GroupInfo;
import com.alrono.sms365.models.SenderIDModel;
import com.alrono.sms365.models.TemplateData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class Configuration {

    /**
     * Caller tags passed as p_from: a task started with Sync updates only its own data, while any
     * other value makes it start the next sync in the chain when it finishes.
     */
    public String Sync = "SYNC";
    public String load = "LOAD";
    private Context context;
    private Gson gson;
    private SessionManager session;

    /**
     * The context is kept for the object's whole life and is used for string resources, toasts,
     * the stores and the SessionManager, including after a task finishes.
     */
    public Configuration(Context p_context) {
        context = p_context;
        gson = new Gson();
        session = new SessionManager(context);
    }

    /**
     * Sync template from server
     *
     * @param p_from
     */
    public void SyncTemplate(String p_from) {
        // The concatenated base and endpoint strings act as one format pattern with the user id
        // put in; if no user data has been stored, Get_UserData returns a blank UserInformation.
        String URL = String.format(context.getString(R.string.base_url)
                + context.getString(R.string.get_template), session.Get_UserData().getUserId());
        Log.i("Template URL", URL);
        // A new task is created for each call because an AsyncTask instance can be executed only
        // once.
        new SyncTemplate(p_from).execute(URL);
    }

    /**
     * Sync sender Id from server
     *
     * @param p_from
     */
    public void SyncSenderId(String p_from) {
        String URL = String.format(context.getString(R.string.base_url)
                + context.getString(R.string.get_senderids), session.Get_UserData().getUserId());

        Log.i("SenderID URL", URL);
        new SyncSenderId(p_from).execute(URL);
    }

    /**
     * Sync Contact list from server
     */
    public void SyncContact() {
        String URL = String.format(context.getString(R.string.base_url)
                + context.getString(R.string.get_contacts), session.Get_UserData().getUserId());
        Log.i("Contact URL", URL);
        new ContactList().execute(URL);
    }

    /**
     * Get data from server and sync template
     */
    protected class SyncTemplate extends AsyncTask<String, String, String> {

        /**
         * Caller tag that onPostExecute compares against Sync; it must be non-null because equals
         * is called on it.
         */
        String from ;
        public SyncTemplate(String p_from){
            from = p_from;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays as this placeholder when the request throws, since every catch only logs, so
            // an HTTP error or an unreachable host reaches onPostExecute as this string rather
            // than as an exception.
            String response = "NETWORK ERROR";
            try {
                RestTemplate _rest = new RestTemplate();
                // The Jackson converter is added alongside the defaults, but the body is still
                // requested as a plain String and parsed later with org.json and Gson.
                _rest.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                String result = _rest.getForObject(params[0], String.class);
                Log.i("Template Response ", result);
                response = result;

            } catch (HttpClientErrorException e) {
                Log.i("Exception", e.getMessage());
            } catch (ResourceAccessException e){
                Log.i("Host Un Reachable", e.getMessage());
            }catch (Exception e) {
                Log.i("Exception", e.getMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            String JSON;
            List<TemplateData> templates = new ArrayList<>();
            // The body is parsed only when it differs from the networkerror string resource;
            // otherwise a failure toast is shown and no local data changes.
            if(!context.getResources().getString(R.string.networkerror).equals(s)){
                try {
                    // The whole array is parsed before any delete, so a JSONException from
                    // malformed JSON leaves the stored templates untouched.
                    JSONArray jsonArray = new JSONArray(s);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each element is read back as its own JSON text so that Gson can map it
                        // to a TemplateData.
                        JSON = jsonArray.getString(i);
                        Log.i("Issues", jsonArray.getString(i));
                        templates.add(gson.fromJson(JSON, TemplateData.class));
                    }

                    Templates template = new Templates(context);
                    // The delete runs even when the array is empty, so an empty server list such
                    // as "[]" clears all local templates.
                    template.Delete_Templates();

                    if (!templates.isEmpty() && templates.size() > 0) {
                        template.Create_Templates(templates);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Template Sync failed", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(context,"Template Sync failed", Toast.LENGTH_SHORT).show();
            }

            // This runs after both the success and the failure branch, so the chain goes on to
            // sender IDs even when this sync failed; with from set to load, the order is
            // templates, then sender IDs, then contacts.
            if(!from.equals(Sync))
             SyncSenderId(load);
        }
    }

    /**
     * Get data from server and sync SenderID
     */
    protected class SyncSenderId extends AsyncTask<String, String, String> {
        String from ;
        public SyncSenderId(String p_from){
            from = p_from;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "NETWORK ERROR";
            try {
                RestTemplate _rest = new RestTemplate();
                _rest.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                String result = _rest.getForObject(params[0], String.class);
                Log.i("SenderID Response", result);
                response = result;

            } catch (HttpClientErrorException e) {
                Log.i("Exception", e.getMessage());
            }catch (ResourceAccessException e){
                Log.i("Host Un Reachable", e.getMessage());
            } catch (Exception e) {
                Log.i("Exception", e.getMessage());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            String JSON;
            List<String> senderIdData = new ArrayList<>();
            if(!context.getResources().getString(R.string.networkerror).equals(s)){
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSON = jsonArray.getString(i);
                        Log.i("Issues", jsonArray.getString(i));
                        // Only the sender ID text of each model is kept, so the store receives
                        // plain strings.
                        senderIdData.add(gson.fromJson(JSON, SenderIDModel.class).getSenderIdText());
                    }

                    SenderIds senderIds = new SenderIds(context);
                    // Old rows are removed only once the whole array has parsed, and an empty
                    // array leaves the table empty.
                    senderIds.Delete_SenderIds();

                    if (!senderIdData.isEmpty() && senderIdData.size() > 0) {
                        senderIds.Create_SenderIds(senderIdData);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "SenderId Sync failed", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(context,"SenderId Sync failed", Toast.LENGTH_SHORT).show();
            }

            // Continues the chain to contacts unless this task was started with Sync; SyncTemplate
            // starts it with load, so a full load carries on to contacts.
            if(!from.equals(Sync))
                SyncContact();
        }
    }

    /**
     * Get data from server and sync ContactList
     */
    protected class ContactList extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String response = "NETWORK ERROR";
            try {
                RestTemplate _rest = new RestTemplate();
                _rest.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                String result = _rest.getForObject(params[0], String.class);
                Log.i("Contact Response", result);
                response = result;

            } catch (HttpClientErrorException e) {
                Log.i("Exception", e.getMessage());
            } catch (ResourceAccessException e){
                Log.i("Host Un Reachable", e.getMessage());
            }catch (Exception e) {
                Log.i("Exception", e.getMessage());
            }
            return response;
        }

        /**
         * This task ends the chain: unlike the other two it takes no caller tag and starts nothing
         * after it finishes.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            String JSON;
            List<GroupInfo> groups = new ArrayList<>();
            if(!context.getResources().getString(R.string.networkerror).equals(s)){
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSON = jsonArray.getString(i);
                        Log.i("Issues", jsonArray.getString(i));
                        groups.add(gson.fromJson(JSON, GroupInfo.class));
                    }

                    GroupContacts groupContacts = new GroupContacts(context);
                    // Every stored contact is removed before the new groups are written, so any
                    // group missing from the response disappears locally.
                    groupContacts.Delete_AllContacts();

                    if (!groups.isEmpty() && groups.size() > 0) {
                        groupContacts.Create_ContactList(groups);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Contact Sync Failed", Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(context, "Contact Sync Failed", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
