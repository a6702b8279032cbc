/*
 * Saves message templates to the Templates table and reads them back as full records, as a name
 * list for a picker, or as one message by name. Each call opens the database and closes the helper
 * itself, so the database field is usable only inside a single method. Templates are matched by
 * name when fetching a message and by template id when deleting one.
 */
package com.alrono.sms365.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.alrono.sms365.models.TemplateData;

import java.util.ArrayList;
import java.util.List;

public class Templates extends TableData.TemplateTable {

    // Database fields
    private SQLiteDatabase database;
    private DBHelper dbHelper;
    private Context context;


    public Templates(Context context)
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
    public long Create_Templates(List<TemplateData> p_templates)
    {
        long insertId =0;

        Open();

        for (TemplateData temp:p_templates)
        {

            ContentValues values = new ContentValues();

            values.put(TEMPLATE_ID,temp.getTemplateId());
            values.put(NAME,temp.getTemplateName());
            values.put(MESSAGE,temp.getMessage());

            insertId = database.insert(TABLE_NAME, null, values);

            Log.i("Templates Inserted : ", temp.getTemplateName());
        }

        Close();
        return insertId;
    }

    public List<TemplateData> Get_Templates()
    {
        List<TemplateData> templatesNameList = new ArrayList<TemplateData>();

        Open();

        String[] columns = {TEMPLATE_ID,NAME,MESSAGE  };


        // Distinct over all three columns, so only rows identical in id, name and message
        // collapse; two templates sharing a name both come back.
        Cursor cursor = database.query(true,TABLE_NAME,columns, null, null,
                null, null, null,null);


        if (cursor.moveToFirst()) {
            do {
                TemplateData tempdata = new TemplateData();

                tempdata.setTemplateId(cursor.getString(0));
                tempdata.setTemplateName(cursor.getString(1));
                tempdata.setMessage(cursor.getString(2));

                templatesNameList.add(tempdata);

            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        Close();

        return templatesNameList;
    }

    public List<String> get_TemplateNames()
    {
        List<String> templatesNameList = new ArrayList<String>();

        // Index 0 holds this prompt, so the first stored name sits at index 1.
        templatesNameList.add("Choose Template");

        Open();

        String[] columns = {NAME };


        // Distinct on the name column alone, so duplicate names appear once here.
        Cursor cursor = database.query(true,TABLE_NAME,columns, null, null,
                null, null, null,null);


        if (cursor.moveToFirst()) {
            do {
                templatesNameList.add(cursor.getString(0));

            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        Close();

        return templatesNameList;
    }


    public String get_TemplateMessage(String p_templateName)
    {
        String templateMessage="";
        Open();

        String query= "SELECT "+ MESSAGE + " FROM " + TABLE_NAME + " WHERE " + NAME + "= ?";


        Cursor cursor = database.rawQuery(query,new String[]{p_templateName});


        // Every matching row overwrites the result, so with duplicate names the last row returned
        // wins; with no match the empty string is returned.
        if (cursor.moveToFirst()) {
            do {
                templateMessage =cursor.getString(0);

            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        Close();
        return  templateMessage;

    }


    public int Delete_Template(String p_templateId)
    {
        Open();

        // Deletes every row with this id, so duplicated ids are all removed together.
        int deletedRows =database.delete(TABLE_NAME, TEMPLATE_ID+" = ?", new String[]{p_templateId});

        Log.i("Deleted Templates: ", deletedRows+"");

        Close();

        return deletedRows;
    }

    public int Delete_Templates()
    {
        Open();

        // A null where clause empties the table, and the count of removed rows is returned.
        int deletedRows =database.delete(TABLE_NAME, null, null);

        Log.i("Deleted Templates: ", deletedRows+"");

        Close();

        return deletedRows;
    }
}
