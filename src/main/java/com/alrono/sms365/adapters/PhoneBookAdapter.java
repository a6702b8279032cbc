/*
 * Lists group names and lets each row either open that group or delete it. Tapping the title
 * starts the Add_Contact screen with the group name as an extra. Tapping the delete icon resolves
 * the name to a group id in the local GroupContacts store, removes the row, deletes the group
 * locally, then asks the server to delete it on a background AsyncTask. After the request, the
 * result either shows a network-error alert or triggers a contact sync and a toast of the server
 * reply.
 */
package com.alrono.sms365.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrono.sms365.Activities.Add_Contact;
import com.alrono.sms365.Database.GroupContacts;
import com.alrono.sms365.HelperClasses.Configuration;
import com.alrono.sms365.HelperClasses.Utility;
import com.alrono.sms365.R;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class PhoneBookAdapter extends RecyclerView.Adapter<PhoneBookAdapter.MyViewHolder> {

    /**
     * Holds group names only; a name is also the key used to find the group's id in GroupContacts.
     * The constructor stores the caller's list itself, so deletes change it in place.
     */
    List<String> groupInfos = new ArrayList<>();
    private LayoutInflater inflater;
    Context context;

    public PhoneBookAdapter(List<String> groupInfos, Context context) {
        this.groupInfos = groupInfos;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows use the group_item layout, whose tvTitle and imgDelete views MyViewHolder wires to
        // one shared listener.
        View view = inflater.inflate(R.layout.group_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        String tempData = groupInfos.get(position);
        holder.tvTitle.setText(tempData);
    }

    private void deleteGroup(int position) {
        GroupContacts gc = new GroupContacts(context);
        // The id is looked up by name before the name leaves the list, because after remove() the
        // position points at the next group.
        int groupId = gc.getGroupId(groupInfos.get(position));
        groupInfos.remove(position);
        notifyItemRemoved(position);
        gc.Delete_Group(groupId);
        // The joined resources form a format pattern that takes the numeric group id.
        String URL = String.format(context.getString(R.string.base_url) + context.getString(R.string.deleteGroup), groupId);
        Log.i("DeleteGroup URL", URL);
        new DeleteGroup().execute(URL);
    }

    @Override
    public int getItemCount() {
        return groupInfos.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvTitle;
        ImageView imgDelete;
        public MyViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            imgDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
            tvTitle.setOnClickListener(this);
            imgDelete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The title and the delete icon share this listener. Any click that is not on the
            // delete icon opens the group. A row already removed has no position, so a second tap
            // on it does nothing.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) return;
            if (R.id.imgDelete == v.getId()) {
                deleteGroup(position);
            } else {
                Intent in = new Intent(context, Add_Contact.class);
                // The extra's key is the text of the group_name string resource, so any code
                // reading it must use the same resource.
                in.putExtra(context.getString(R.string.group_name), groupInfos.get(position).toString());
                context.startActivity(in);
            }
        }
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
     * the spinner stays up from before the request until its result is handled.
     */
    protected class DeleteGroup extends AsyncTask<String, String, String> {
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
            // Returned unchanged when any exception is caught; otherwise it is replaced by the
            // response body text.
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
            // Only a result equal to the networkerror resource is treated as failure; every other
            // result, whatever the server said, causes a contact sync and a toast.
            if (context.getResources().getString(R.string.networkerror).equals(result)) {
                Utility.showAlertDialog(context, "Delete Failed", "Network Error", false);
            } else {
                Configuration configuration = new Configuration(context);
                configuration.SyncContact();
                Toast.makeText(context, result.toString(), Toast.LENGTH_SHORT).show();
            }
        }
    }


}
