/*
 * Stateless static helpers used across the app: a network check, number and timestamp formatting
 * between device time and GMT, and stamping the current time onto a photo file. Further helpers
 * show dialogs, launch activities and the browser, look up a map key by value, parse numbers with
 * a fallback and hide the soft keyboard. The methods do not call one another, and the two date
 * patterns are the only shared values.
 */
package com.alrono.sms365.HelperClasses;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.alrono.sms365.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Utility  {

    /**
     * Colon-separated pattern written by the GMT timestamp helpers, convert_ToLocalTime and the
     * photo stamp; DATEFORMAT1 is used only to read incoming timestamps.
     */
    public static final String DATEFORMAT = "MM:dd:yyyy HH:mm:ss";
    public static final String DATEFORMAT1 = "MM/dd/yyyy HH:mm:ss a";

    /**
     * Check Internet connectivity
     *
     * @param d_context
     * @return
     */
    public static boolean isConnectingToInternet(Context d_context) {

        boolean isConnected = false;
        try {
            // Any failure while getting the service or the network info is caught and reported as
            // not connected.
            ConnectivityManager d_connectivityMgr = (ConnectivityManager) d_context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = d_connectivityMgr.getActiveNetworkInfo();
            // A network that is still connecting also counts as connected.
            if (networkinfo != null && networkinfo.isConnectedOrConnecting()) {
                isConnected = true;
                Log.i("IsConnected", isConnected + "");
            }
        } catch (Exception e) {
            Log.i("Er: Check_Connectivity", e.getMessage());
        }
        return isConnected;
    }

    /**
     * Convert decimal places
     *
     * @param p_amount
     * @return
     */
    public static String convertDecimal(float p_amount) {
        // Uses the default locale, so grouping and decimal signs follow the device; in a US locale
        // 1234.5f becomes "1,234.5" and 3.14159f becomes "3.14".
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        return nf.format(p_amount);
    }

    /**
     * convert timestamp to local time
     *
     * @param p_timeStamp
     * @return
     */
    public static String convert_ToLocalTime(String p_timeStamp) {
        String dateTime = "";
        if (p_timeStamp != null && !p_timeStamp.isEmpty()) {
            // Input is read with the slash pattern in the device time zone, while output uses the
            // colon pattern.
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATEFORMAT1);
            Date localTime = null;
            try {
                localTime = dateFormat.parse(p_timeStamp);
            } catch (ParseException e) {
                e.printStackTrace();
                return dateTime;
            }
            // Adding the zone offset to the parsed instant and then formatting in the same zone
            // moves the wall clock forward by that offset. In a +05:30 zone, an input of 10:00:00
            // comes out as 15:30:00.
            long localMillis = localTime.getTime() + TimeZone.getDefault().getOffset(localTime.getTime());
            Date localDate = new Date(localMillis);
            SimpleDateFormat dateFormat_local = new SimpleDateFormat(DATEFORMAT);
            dateTime = dateFormat_local.format(localDate);
        }
        return dateTime;
    }

    /**
     * Get Currenttimestamp in GMT
     *
     * @return
     */
    public static String getCurrentTimeStamp() {
        String dateTime = "";
        SimpleDateFormat dateFormatGmt = new SimpleDateFormat(DATEFORMAT);
        // Formatting in GMT gives the same string on every device, whatever its own zone.
        dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            dateTime = dateFormatGmt.format(new Date());
        } catch (Exception e) {
            Log.i("DateTime", e.getMessage());
        }
        return dateTime;
    }

    /**
     * Convert given timestamp to GMT
     *
     * @return
     */
    public static String getCurrentTimeStamp(String p_dateTime) {
        String dateTime = "";
        // p_dateTime must be non-null; an empty or unparseable value yields an empty string.
        if (!p_dateTime.isEmpty()) {
            SimpleDateFormat sf = new SimpleDateFormat(DATEFORMAT);
            try {
                // The value is parsed in the device zone and formatted in GMT, so in a +05:30 zone
                // 15:30:00 becomes 10:00:00, the reverse of convert_ToLocalTime.
                Date dt = sf.parse(p_dateTime);
                sf.setTimeZone(TimeZone.getTimeZone("GMT"));
                dateTime = sf.format(dt);
            } catch (Exception e) {
                Log.i("DateTime", e.getMessage());
            }
        }
        return dateTime;
    }

    /**
     * Add timestamp in image
     *
     * @param p_filepath
     */
    public static void Add_TimeStamp(String p_filepath) {

        // The file must decode to an image, because BitmapFactory returns null otherwise and the
        // size lookup on the next line then fails.
        Bitmap src = BitmapFactory.decodeFile(p_filepath);
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

        String dateTime = new SimpleDateFormat(DATEFORMAT, Locale.getDefault()).format(new Date());
        Canvas cn = new Canvas(dest);
        Paint tpaint = new Paint();
        tpaint.setTextSize(100);
        tpaint.setColor(Color.WHITE);
        tpaint.setStyle(Paint.Style.FILL);
        // The photo is copied onto a new ARGB_8888 bitmap of the same size so the text can be
        // drawn over it.
        cn.drawBitmap(src, 0f, 0f, null);
        // The measured width of "yY" serves as a line height, so the text drawn at x 20 has its
        // baseline that width plus 15 pixels from the top.
        float height = tpaint.measureText("yY");
        cn.drawText(dateTime, 20f, height + 15f, tpaint);

        try {
            // Overwrites the original file in place as a JPEG at quality 50, whatever its previous
            // format.
            FileOutputStream out = new FileOutputStream(new File(p_filepath));
            dest.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("Add_TimeStamp", "Failed : " + e.getMessage());
        }
    }

    /**
     * Launch alert dialog
     *
     * @param context
     * @param title
     * @param message
     * @param status
     */
    public static void showAlertDialog(Context context, String title, String message,
                                       Boolean status) {
        // status is unboxed, so it must be non-null; true picks the success icon and false the
        // failed one.
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();

        // Setting Dialog Title
        alertDialog.setTitle(title);

        // Setting Dialog Message
        alertDialog.setMessage(message);

        // Setting alert dialog icon
        alertDialog.setIcon((status) ? R.drawable.ic_stat_success : R.drawable.ic_stat_failed);

        // Setting OK Button
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }

    public static void launchBrowser(String p_url , Context context) {


        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(p_url));
        context.startActivity(i);
    }

    /**
     * Severity id is the first character of the severity
     *
     * @param p_severity
     * @return
     */
    public static String GetSeverityID(String p_severity) {
        String severityID = "";
        // p_severity must hold at least one character, or substring throws.
        severityID = p_severity.substring(0, 1);
        return severityID;
    }

    public static final String CHOOSE_GROUP = "Choose Group";

    /**
     * Move to one activity to another
     *
     * @param p_context
     * @param p_class
     */
    public static void goBack(Context p_context, Class<?> p_class) {

        Intent intent = new Intent(p_context, p_class);
        // With CLEAR_TOP, if the target activity is already in the task, the activities above it
        // are finished; NEW_TASK lets a non-activity context start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        p_context.startActivity(intent);

    }

    /**
     * get Key by Value from Map
     * @param map
     * @param value
     * @param <T>
     * @param <E>
     * @return
     */
    public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        // Returns the key of the first matching entry in the map's iteration order, or null when
        // none matches; value must be non-null because equals is called on it.
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    public static double convert_StringToDouble(String p_value){

        double value = 0d;
        try {
            // Null or unparseable input falls back to 0.0, so "abc" and "0" both give 0.0.
            value = Double.parseDouble(p_value);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    return value;
    }

    /**
     * Hide keyboard
     * @param v
     * @param context
     */
    public static void hideKeyboard(View v, Context context){
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token of the given view decides which window's keyboard is hidden.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
