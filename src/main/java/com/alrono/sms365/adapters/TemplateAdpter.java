/*
 * Lists saved message templates by name and body. Tapping a row's content area shows that template
 * in full in a dialog, and tapping its delete icon deletes it. A delete removes the template from
 * the local Templates store and from the shown list, then sends a GET request to the server on a
 * background AsyncTask. When that request ends, a network-error result brings up an alert, and any
 * other result triggers a template sync and a toast of the reply.
 */
package com.alrono.sms365.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alrono.sms365.Database.Templates;
import com.alrono.sms365.HelperClasses.Configuration;
import com.alrono.sms365.HelperClasses.Utility;
import com.alrono.sms365.R;
import com.alrono.sms365.models.TemplateData;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class TemplateAdpter extends RecyclerView.Adapter<TemplateAdpter.MyViewHolder> {

    /**
     * The constructor keeps the caller's list itself, not a copy, so delete() removes from the
     * caller's list too.
     */
    List<TemplateData> templateDataList = new ArrayList<>();
    private LayoutInflater inflater;
    Context context;
    Gson gson;

    public TemplateAdpter(List<TemplateData> templateDataList, Context context) {
        this.templateDataList = templateDataList;
        this.context = context;
        inflater = LayoutInflater.from(context);
        gson = new Gson();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.template_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        TemplateData tempData = templateDataList.get(position);
        holder.tvTitle.setText(tempData.getTemplateName());
        holder.tvBody.setText(tempData.getMessage());
    }

    @Override
    public int getItemCount() {
        return templateDataList.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvTitle, tvBody;
        LinearLayout llContent;
        ImageView imgDelete;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvBody = (TextView) itemView.findViewById(R.id.tvBody);
            llContent = (LinearLayout) itemView.findViewById(R.id.llContent);
            imgDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
            imgDelete.setOnClickListener(this);
            // Both the content area and the delete icon send clicks here; onClick tells them apart
            // by view id.
            llContent.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read once and used by both branches, so they act on the same row. A
            // row already removed has none, so a second tap on it does nothing.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            if (v.getId() == R.id.imgDelete) {
                delete(position);
            } else {
                TemplateData td = templateDataList.get(position);
                showAlertDialog(td.getTemplateName(), td.getMessage());
            }
        }
    }

    private void delete(int position) {
        // Read before remove(), since afterwards the same index names the following template: with
        // templates A, B, C and position 1, B's id is read, and C then moves to position 1.
        String templateId = templateDataList.get(position).getTemplateId();
        Log.i("Position", position + " : " + templateDataList.size());
        Templates templates = new Templates(context);
        // The local copy is deleted before the server is asked, so the row stays gone whatever the
        // request later returns.
        templates.Delete_Template(templateId);
        templateDataList.remove(position);
        // Only this row is reported removed, and the rows after it shift up by one.
        notifyItemRemoved(position);
        // The joined base_url and deleteTemplate resources form a format pattern that is filled
        // with the template id.
        String URL = String.format(context.getString(R.string.base_url) + context.getString(R.string.deleteTemplate), templateId);
        Log.i("Template URL", URL);
        new DeleteTemplate().execute(URL);
    }

    /**
     * Builds a plain dialog showing the given title and message; its OK button only dismisses it.
     */
    public void showAlertDialog(String title, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Runs the server delete. onPreExecute shows a spinner on the UI thread, doInBackground makes
     * the request on a worker thread, and onPostExecute, back on the UI thread, hides the spinner
     * and handles the result.
     */
    protected class DeleteTemplate extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Syncing... ");
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays the return value when any exception is caught; a successful request returns
            // the response body instead.
            String exception = "NETWORK ERROR";
            try {
                RestTemplate restTemplate = new RestTemplate();
                // Add the Jackson message converter
                restTemplate.getMessageConverters().add(new MappingJackson2HttpMessageConverter());
                // Make the HTTP GET request, marshaling the response to a String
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
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Only a result equal to the networkerror string resource counts as failure; every
            // other reply causes a template sync and is shown as a toast.
            if (context.getResources().getString(R.string.networkerror).equals(result)) {
                Utility.showAlertDialog(context, "Login Failed", "Network Error", false);
            } else {
                Configuration configuration = new Configuration(context);
                configuration.SyncTemplate(configuration.Sync);
                Toast.makeText(context, result.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
