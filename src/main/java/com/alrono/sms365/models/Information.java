/*
 * Holds an int icon id and a title as public fields, assigned directly without accessors.
 */
package com.alrono.sms365.models;

public class Information
{
   public int iconId;
   public  String title;
}
