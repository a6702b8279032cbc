/*
 * Lists a group's contacts as rows of name and number, and deletes a contact when its row's delete
 * button is tapped. A delete first removes the contact from the local GroupContacts store (when it
 * has a group detail id) and from the shown list. Then, for stored contacts only, it sends a GET
 * request to the server on a background AsyncTask. When that task ends, its result leads either to
 * a network-error alert or to a contact sync followed by a toast of the server's reply. The list
 * passed to the constructor is shared with the caller and changed in place by deletes.
 */
package com.alrono.sms365.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrono.sms365.Database.GroupContacts;
import com.alrono.sms365.HelperClasses.Configuration;
import com.alrono.sms365.HelperClasses.Utility;
import com.alrono.sms365.R;
import com.alrono.sms365.models.ContactInfo;

import java.util.List;

import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

public class AddContactAdapter extends RecyclerView.Adapter<AddContactAdapter.MyViewHolder> {

    /**
     * Held by reference, not copied: deleteContact removes from this same list, so the caller sees
     * the removal too.
     */
    private List<ContactInfo> groupInfos;
    private LayoutInflater inflater;
    Context context;

    public AddContactAdapter(List<ContactInfo> groupInfos, Context context) {
        this.groupInfos = groupInfos;
        this.context = context;
        inflater = LayoutInflater.from(context);
        Log.i("groupSize","" + groupInfos.size());
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.contact_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        ContactInfo tempData = groupInfos.get(position);
        // getUserName must not return null, since isEmpty is called on it; an empty name is shown
        // as Unknown.
        String name = tempData.getUserName().isEmpty() ? "Unknown" : tempData.getUserName();
        holder.tvName.setText(name);
        holder.tvNumber.setText(tempData.getMobileNumber());
        Log.i("Number", tempData.getMobileNumber());
    }

    @Override
    public int getItemCount() {
        return groupInfos.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvName, tvNumber;
        ImageView imgDelete;


        public MyViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tvTitle);
            tvNumber = (TextView) itemView.findViewById(R.id.tvBody);
            imgDelete = (ImageView) itemView.findViewById(R.id.btnDelete);
            imgDelete.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Only the delete button is given this listener. The id check stops any other view
            // from starting a delete. A row already removed has no position, so a second tap on it
            // does nothing.
            int position = getAdapterPosition();
            if (R.id.btnDelete == v.getId() && position != RecyclerView.NO_POSITION) {
                deleteContact(position);
            }
        }
    }


    private void deleteContact(int position) {
        GroupContacts gc = new GroupContacts(context);
        Log.i("Contact Info", "Size : " + groupInfos.size() + " Position : " + position);
        // The id is read before remove(), because afterwards the index points at the next contact:
        // with three rows and position 1, the old row 2 would move into slot 1.
        String groupDetailId = groupInfos.get(position).getGroupDetailId();
        // A contact added on this screen and not saved yet has no id: it only leaves the list.
        if (groupDetailId != null) gc.Delete_Contacts(groupDetailId);
        groupInfos.remove(position);
        // Only the removed row is reported, so RecyclerView shifts the rows below it up by one
        // instead of rebinding the whole list.
        notifyItemRemoved(position);
        if (groupDetailId == null) return;
        // The two string resources are joined into one format pattern, and the contact's id fills
        // its placeholder.
        String URL = String.format(context.getString(R.string.base_url) + context.getString(R.string.deleteContact), groupDetailId);
        Log.i("DeleteGroup URL", URL);
        new DeleteContact().execute(URL);
    }

    /**
     * Runs the delete request off the UI thread. onPreExecute and onPostExecute run on the UI
     * thread around doInBackground, so the spinner shows for the whole request.
     */
    protected class DeleteContact extends AsyncTask<String, String, String> {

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
            // Stays as the returned value when any exception below is caught; on success it is
            // replaced by the response body.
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
            // Only a result equal to the networkerror string resource counts as failure; any other
            // text, including a server reply, leads to a contact sync and is shown as a toast.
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
