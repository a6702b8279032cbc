/*
 * Holds the table names, column names and CREATE TABLE statements shared by the helper and the
 * table classes, and each table class extends one nested class so it can use these constants
 * without qualification. Every column is declared TEXT, so numeric ids are stored as strings and
 * parsed back by readers.
 */
package com.alrono.sms365.Database;

import android.provider.BaseColumns;

/**
 * To Keep the data in Databases and Tables and its columns names are defined, which has to be used in
 * entire project
 *
 */

public class TableData {

    public TableData() {
    }


    public static abstract class TemplateTable implements BaseColumns {
        public final static String TABLE_NAME = "Templates";

        public final static String TEMPLATE_ID = "TemplateId";
        public final static String NAME = "Name";
        public final static String MESSAGE = "Message";


        public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + TEMPLATE_ID + " TEXT,"
                + NAME + " TEXT,"
                + MESSAGE + " TEXT)";

    }

    /*Sender Id's Table*/
    public static abstract class SenderIdTable implements BaseColumns {
        public final static String TABLE_NAME = "SenderID";

        public final static String NAME = "Name";

        public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + NAME + " TEXT)";

    }

    public static abstract class ContactTable implements BaseColumns {
        public final static String TABLE_NAME = "Contacts";

        public final static String GROUP_ID = "GroupId";
        public final static String GROUP_NAME = "GroupName";
        public final static String NAME = "Name";
        public final static String NUMBER = "Number";
        public final static String GROUP_DETAIL_ID ="GroupDetailID";

        /**
         * Readers that fetch by position depend on this column order;
         * GroupContacts.get_GroupContacts reads index 4 as the number, so inserting a column
         * before Number would shift it.
         */
        public static final String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ("
                + GROUP_ID + " TEXT,"
                + GROUP_NAME + " TEXT,"
                + GROUP_DETAIL_ID + " TEXT,"
                + NAME + " TEXT,"
                + NUMBER + " TEXT)";

    }

}
