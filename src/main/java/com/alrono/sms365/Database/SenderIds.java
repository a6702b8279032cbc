/*
 * Keeps a flat list of sender id strings in the SenderID table, one row per string. Each method
 * follows the open-per-call pattern of the other table classes, opening the writable database and
 * closing the helper before it returns.
 */
package com.alrono.sms365.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SenderIds extends  TableData.SenderIdTable {

    // Database fields
    private SQLiteDatabase database;
    private DBHelper dbHelper;
    private Context context;


    public SenderIds(Context context)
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
     * Returns the row id of the last insert, 0 for an empty list or -1 if that insert failed.
     */
    public long Create_SenderIds(List<String> p_senderIds)
    {
        long insertId =  0;

        Open();

        for(String senderId : p_senderIds){

            ContentValues values = new ContentValues();

            values.put(NAME,senderId);

            insertId = database.insert(TABLE_NAME, null, values);

            Log.i("Department Inserted : ", senderId);
        }

        Close();

        return insertId;
    }


    public List<String> Get_SenderIds()
    {
        List<String> senderIdList = new ArrayList<String>();
        // The prompt sits at index 0, so the list holds one more entry than there are distinct
        // stored ids.
        senderIdList.add("Choose SenderID");

        Open();

        String[] columns = {NAME};


        Cursor cursor = database.query(true, TABLE_NAME, columns, null,null, null, null, null,
                null);

        if (cursor.moveToFirst()) {
            do {
                senderIdList.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        Close();

        return senderIdList;
    }

    public int Delete_SenderIds()
    {
        int deletedRows = 0;
        Open();

        // A failed delete is logged and reported as 0 rows instead of being thrown, and Close
        // still runs.
        try {
            deletedRows = database.delete(TABLE_NAME, null, null);
            Log.i("Deleted Departments : ", "" + deletedRows);

        } catch (SQLiteException e) {
            Log.i("Exception", e.getMessage());
        }
        Close();

        return deletedRows;
    }
}
