/*
 * Groups fixed string codes for departments, payment types and response codes, along with two
 * mutable static flags and a helper that shows a one-button alert dialog.
 */
package com.belmevio.utils;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class Constants {

    /*Department*/
    public static final String DEPT_DRIVER = "1";
    /**
     * Department codes are strings, so compare them with equals rather than ==.
     */
    public static final String DEPT_EGG_SUPPLY = "2";
    public static final String DEPT_COLLECTION = "3";
    public static final String DEPT_SUPER_ADMIN = "4";
    public static final String DEPT_SHOPKEEPER = "5";
    public static final String DEPT_COLLECTION_ADMIN = "6";
    public static final String DEPT_DRIVER_ADMIN = "7";

    public static final String BaseUrl = "http://backend.example";

    /*Payment Types*/
    public static final String BY_CASH = "By Cash";
    public static final String BY_CHEQUE = "By Cheque";
    public static final String BY_SODEXO = "By SODEXO" ;

    /*Routing */
    public static boolean isLogout = false;
    /**
     * These flags are not final, so they are shared static state that any code can change, and
     * they go back to false when the process restarts.
     */
    public static boolean isfromSplash = false;
    /*Errors*/
    public static final String ERROR_CODE_400 = "400";
    public static final String ERROR_CODE_401 = "401";
    public static final String SUCCSS_200 = "200";

    public static final String USER_TYPE_PATIENT = "p";

    //Display Message
    public static void DisplayMessageDialog(Activity c,String title,String message)
    {
        // A null activity makes the call do nothing instead of failing.
        if(c!=null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            builder.setMessage(message);
            // The back button can also dismiss the dialog, besides the OK button.
            builder.setCancelable(true);
            builder.setTitle(title);
            builder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // OK only closes the dialog, and no other action runs.
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }
}
