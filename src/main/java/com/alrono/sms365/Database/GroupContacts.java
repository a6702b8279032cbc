/*
 * Stores groups and their members in the Contacts table, one row per member, and reads them back
 * for group pickers and recipient lists. Every public method opens the database itself through
 * Open and releases it through Close before returning, so callers need not manage the connection,
 * and the shared database field is only usable between those two calls. A group with no members is
 * kept as a single placeholder row whose detail id, name and number are empty strings;
 * get_GroupContacts drops such rows, while get_GroupNames and getGroupId still see them.
 */
package com.alrono.sms365.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alrono.sms365.models.ContactInfo;
import com.alrono.sms365.models.GroupDetails;
import com.alrono.sms365.models.GroupInfo;

import java.util.ArrayList;
import java.util.List;

public class GroupContacts extends TableData.ContactTable {

    // Database fields
    private SQLiteDatabase database;
    private DBHelper dbHelper;
    private Context context;


    public GroupContacts(Context context)
    {
        this.context=context;
        dbHelper = new DBHelper(context);

    }

    public void Open()
    {
        database = dbHelper.getWritableDatabase();
    }

    public void Close()
    {
        dbHelper.close();
    }


    /**
     * Returns the row id of the last insert attempted, which is 0 for an empty list and -1 if that
     * last insert failed; earlier results are not kept.
     */
    public long Create_ContactList(List<GroupInfo> p_groups)
    {
        long insertId = 0;

        Open();

        for (GroupInfo group:p_groups)
        {

            ContentValues values = new ContentValues();


            if(group.getGroupDetails() != null){

                // One ContentValues is reused for every member, and each pass overwrites all five
                // keys, so no value carries over from the previous member.
                for(GroupDetails details : group.getGroupDetails()){
                    values.put(GROUP_ID,group.getGroupId());
                    values.put(GROUP_NAME,group.getGroupName());
                    values.put(GROUP_DETAIL_ID ,details.getGroupDetailId());
                    values.put(NAME,details.getUserName());
                    values.put(NUMBER,details.getMobileNumber());

                    insertId = database.insert(TABLE_NAME, null, values);
                    Log.i("Contacts Inserted : ", group.getGroupName());
                }
            }else{

                // Placeholder row so that a memberless group still shows among the group names.
                values.put(GROUP_ID,group.getGroupId());
                values.put(GROUP_NAME,group.getGroupName());
                values.put(GROUP_DETAIL_ID ,"");
                values.put(NAME,"");
                values.put(NUMBER,"");

                insertId = database.insert(TABLE_NAME, null, values);
                Log.i("Contacts Inserted : ", group.getGroupName());
            }



        }

        Close();
        return insertId;
    }


    public List<String> get_GroupNames()
    {
        List<String> GroupNameList = new ArrayList<String>();
        // Index 0 always holds this prompt, so real names start at index 1 and the list is never
        // empty.
        GroupNameList.add("Choose Group");

        Open();

        String[] columns = {GROUP_NAME};

        // The distinct flag collapses member rows, so a group with three members yields its name
        // once.
        Cursor cursor = database.query(true, TABLE_NAME,columns, null, null,
                null, null, null,null);


        if (cursor.moveToFirst()) {
            do {
                GroupNameList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        Close();

        return GroupNameList;
    }

    public List<ContactInfo> get_GroupContacts(String p_groupNme)
    {
        List<ContactInfo> groupInfoList = new ArrayList<ContactInfo>();

        Open();
        String query= "SELECT * FROM " + TABLE_NAME + " WHERE " + GROUP_NAME + " = ?";

        Log.i("Query",query);

        Cursor cursor = database.rawQuery(query,new String[]{p_groupNme});

        int count = cursor.getCount();

        Log.i("Cursorcount",""+count);




        // Column indexes follow the CREATE_TABLE order: 0 GroupId, 2 GroupDetailID, 3 Name, 4
        // Number.
        if (cursor.moveToFirst()) {
            do {
                // Rows with an empty number are the placeholders written for memberless groups, so
                // such a group returns an empty list.
                if(!cursor.getString(4).isEmpty()) {
                    ContactInfo groupInfo = new ContactInfo();
                    // GroupId is stored as TEXT and parsed back, so "12" becomes 12.
                    groupInfo.setGroupId(Integer.parseInt(cursor.getString(0)));
                    groupInfo.setGroupDetailId(cursor.getString(2));
                    groupInfo.setUserName(cursor.getString(3));
                    groupInfo.setMobileNumber(cursor.getString(4));

                    groupInfoList.add(groupInfo);

                    Log.i("UserName", cursor.getString(3));
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        Close();

        return groupInfoList;
    }


    public int getGroupId(String p_groupName)
    {


        Open();
        // Stays 0 when no row has this name; otherwise the first matching row decides, and every
        // row of a group is written with the same id.
        int groupId = 0;

        String query= "SELECT " + GROUP_ID + "  FROM " + TABLE_NAME + " WHERE " + GROUP_NAME + " = ?";

        Log.i("Query",query);

        Cursor cursor = database.rawQuery(query,new String[]{p_groupName});

        int count = cursor.getCount();

        Log.i("Cursorcount",""+count);

        if (cursor.moveToFirst()) {
                groupId= Integer.parseInt(cursor.getString(0));
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        Close();

        return groupId;
    }


    public int Delete_AllContacts()
    {
        Open();

        int deletedRows = database.delete(TABLE_NAME, null, null);

        Log.i("Deleted Rows: ", ""+ deletedRows);

        Close();

        return deletedRows;
    }


    public int Delete_Group(int p_groupId)
    {
        Open();

        // Removes all member rows of the group as well as its placeholder row.
        int deletedRows = database.delete(TABLE_NAME, GROUP_ID+"="+p_groupId, null);

        Log.i("Deleted Group: ", ""+ deletedRows);

        Close();

        return deletedRows;

    }

    public int Delete_Contacts(String p_grpDetailId)
    {
        Open();

        // Matches every row with this detail id; an empty string also matches the placeholder rows
        // of memberless groups.
        int deletedRows = database.delete(TABLE_NAME, GROUP_DETAIL_ID+"=?", new String[]{p_grpDetailId});

        Log.i("Deleted Contact: ", ""+ deletedRows);

        Close();

        return deletedRows;

    }
}
