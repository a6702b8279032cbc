/*
 * Shows the current user's message templates from the local Templates store in a RecyclerView, and
 * the floating button opens AddTemplate. Swipe-to-refresh fetches the user's templates from the
 * server. It then replaces the local copy with them and rebuilds the list. The list is first
 * filled from the local store; the server is contacted only on refresh.
 */
package com.alrono.sms365.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.alrono.sms365.Database.Templates;
import com.alrono.sms365.HelperClasses.SessionManager;
import com.alrono.sms365.HelperClasses.Utility;
import com.alrono.sms365.R;
import android.support.v7.widget.DividerItemDecoration;
import com.alrono.sms365.adapters.TemplateAdpter;
import com.alrono.sms365.models.TemplateData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class TemplateActivity extends BaseActivity {

    Context context;
    Gson gson;
    private List<TemplateData> templateDataList;
    private RecyclerView recyclerViewTemplate;
    private TemplateAdpter listAdapter;
    private SessionManager session;
    private Toolbar toolbar;
    private FloatingActionButton fabAdd;
    private SwipeRefreshLayout srlTemplate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);
        // This runs before context, gson and session are set. That works because those fields are
        // used only by Sync and SyncTemplate, which start on a later refresh.
        InitializeControls();
        context = this;
        gson = new Gson();
        session = new SessionManager(context);
    }

    private void InitializeControls(){
        toolbar = (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        srlTemplate = (SwipeRefreshLayout)findViewById(R.id.srlTemplate);
        srlTemplate.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Sync();
            }
        });
        recyclerViewTemplate = (RecyclerView)findViewById(R.id.template_recycler_view);
        fabAdd = (FloatingActionButton) findViewById(R.id.btn_Add_Template);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TemplateActivity.this,AddTemplate.class));
            }
        });

        templateDataList = new ArrayList<>();
        // Loads local data before the layout manager is attached; the RecyclerView lays out once
        // both are set.
        loadTemplate();
        recyclerViewTemplate.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewTemplate.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

    }

    /**
     * Re-reads every stored template and builds a new adapter, so the list always mirrors the
     * local store after a sync.
     */
    private void loadTemplate(){

        Templates temp = new Templates(this);
        templateDataList = temp.Get_Templates();
        listAdapter = new TemplateAdpter(templateDataList,this);
        recyclerViewTemplate.setAdapter(listAdapter);
    }

    private void Sync(){
        // The user id is inserted into the get_template resource pattern through String.format.
        String URL = String.format(context.getString(R.string.base_url)+context.getString(R.string.get_template),session.Get_UserData().getUserId());
        Log.i("Template URL",URL);
        new SyncTemplate().execute(URL);
    }

    public void showAlertDialog(String title, String message){

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    /**
     * Fetches the template JSON with a GET. The result is the raw body, or the "NETWORK ERROR"
     * marker if the request throws.
     */
    protected class SyncTemplate extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String exception = "NETWORK ERROR";
            try {
                RestTemplate restTemplate = new RestTemplate();
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                String response = restTemplate.getForObject(params[0], String.class);
                Log.i("Response Text", response);
                exception = response;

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

            List<TemplateData> templates = new ArrayList<>();

            if (context.getResources().getString(R.string.networkerror).equals(s)) {
                Utility.showAlertDialog(context, "Login Failed", "Network Error", false);
            } else {
                try {
                    // Each array element is read back as a JSON string and mapped to TemplateData
                    // with Gson.
                    JSONArray array = new JSONArray(s);

                    for(int i=0; i<array.length(); i++){
                        Log.i("Issues",array.getString(i));
                        templates.add(gson.fromJson(array.getString(i),TemplateData.class));
                    }

                    Templates template = new Templates(context);
                    // Local templates are deleted only after the whole array parses. A
                    // JSONException skips the delete and keeps the old copy, while an empty array
                    // clears it.
                    template.Delete_Templates();

                    if(!templates.isEmpty() && templates.size()>0){
                        template.Create_Templates(templates);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Runs on success and failure alike, then stops the refresh spinner so the gesture can
            // be repeated.
            loadTemplate();

            if (srlTemplate.isRefreshing()) { srlTemplate.setRefreshing(false); }
        }
    }
}
