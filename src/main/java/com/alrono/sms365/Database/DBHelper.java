package com.alrono.sms365.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Raising DB_VERSION makes SQLiteOpenHelper call onUpgrade on databases already created at the
     * older version.
     */
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "IssueTracker";
    private static final String DROP ="DROP TABLE IF EXISTS ";
    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
       // Runs when the database file does not exist yet, and from onUpgrade.
       db.execSQL(TableData.TemplateTable.CREATE_TABLE);
        db.execSQL(TableData.SenderIdTable.CREATE_TABLE);
        db.execSQL(TableData.ContactTable.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change discards every stored template, contact and sender id, then makes the
        // tables anew.
        db.execSQL(DROP + TableData.TemplateTable.TABLE_NAME);
        db.execSQL(DROP + TableData.ContactTable.TABLE_NAME);
        db.execSQL(DROP + TableData.SenderIdTable.TABLE_NAME);
        onCreate(db);
    }
}
