/*
 * Shows a list of GroupInfo entries as rows with a name and a mobile number, using the
 * contact_item layout. It has no click handling and never changes its list, so the rows only
 * display what the caller passed in.
 */
package com.alrono.sms365.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrono.sms365.R;
import com.alrono.sms365.models.GroupInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.MyViewHolder> {

    List<GroupInfo> groupInfos = new ArrayList<>();
    private LayoutInflater inflater;
    Context context;

    public GroupAdapter(List<GroupInfo> groupInfos, Context context) {
        this.groupInfos = groupInfos;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.contact_item, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        GroupInfo tempData = groupInfos.get(position);
        // getUserName must not return null, since isEmpty is called on it; an empty name is shown
        // as Unknown.
        String name = tempData.getUserName().isEmpty() ? "Unknown" : tempData.getUserName();
        holder.tvName.setText(name);
        holder.tvNumber.setText(tempData.getMobileNumber());
    }

    @Override
    public int getItemCount() {
        // The count follows the given list, so a caller that changes the list must tell the
        // adapter through RecyclerView's notify methods.
        return groupInfos.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvName, tvNumber;
        ImageView imgDelete;


        /**
         * View ids are looked up once per holder, when RecyclerView creates it, and reused by
         * every later bind.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tvTitle);
            tvNumber = (TextView) itemView.findViewById(R.id.tvBody);
            imgDelete = (ImageView) itemView.findViewById(R.id.imgDelete);
        }
    }
}
