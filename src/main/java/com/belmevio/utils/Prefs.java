/*
 * Reads and writes string, int and boolean values in one private preferences file, keyed by the
 * constants declared here. Each setter opens an editor, puts one value and applies it. Each getter
 * opens the same file and returns the stored value or the caller's default. The class keeps no
 * state of its own, so every call looks up the file again through the given Context.
 */
package com.belmevio.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Helpers for reading and writing values in the app's shared preferences file.
 */

public class Prefs {

    //Shared preference file name
    private static final String PREF_FILE = "APPOINTMENT_PREFS";

    /**
     * Each key must be written and read with the same type. For example, storing a string under a
     * key and then reading it with getSharedPreferenceInt throws ClassCastException.
     */
    public static final String PREF_STATUS = "prefs_status";

    public static final String PREF_NAME = "prefs_name";

    public static final String PREF_PASSWORD= "prefs_password";

    public static final String PREF_DEPARTMENT= "prefs_dept";

    public static final String PREF_BRANCH_ID= "prefs_branch_id";

    public static final String PREF_USERNAME= "prefs_username";

    public static final String PREF_LOGIN_USER_ID= "prefs_userid";

    public static final String PREF_EMPLOYEE_ID = "prefs_employee_id";

    public static final String PREF_CHALAN_ID = "prefs_chalan_id";

    public static final String PREF_SCANNED_SHOP_ID = "prefs_scanned_shop_id";

    public static final String PREF_PAPER_RATE_INFO = "prefs_paper_rate_info";

    public static final String PREF_SELECTED_EGGS = "prefs_eggs";

    public static final String PREF_SELECTED_BADAK = "prefs_badak";

    public static final String PREF_SELECTED_KADAKNATH = "prefs_kadaknath";

    public static final String PREF_SELECTED_GAVRAN_PAKSHI = "prefs_gavran";

    public static final String PREF_SELECTED_MOTHE_PAKSHI = "prefs_mothe";

    public static final String PREF_SELECTED_CHOTE_PAKSHI = "prefs_chote";

    public static final String PREF_SELECTED_BATER = "prefs_bater";






    /**
     * Saves a string in shared preferences.
     */
    public static void setSharedPreferenceString(Context context, String key, String data) {

        // MODE_PRIVATE keeps the file readable only by this app, and the getters open the same
        // PREF_FILE, so they see what the setters write.
        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE).edit();
        editor.putString(key, data);
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // following getter sees the new value, but a crash right after may lose it.
        editor.apply();
    }

    /**
     * Saves an int in shared preferences.
     */
    public static void setSharedPreferenceInt(Context context, String key, int data) {

        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE).edit();
        editor.putInt(key, data);
        editor.apply();
    }

    /**
     * Saves a boolean in shared preferences.
     */
    public static void setSharedPreferenceBoolean(Context context, String key, boolean data) {

        SharedPreferences.Editor editor = context.getSharedPreferences(PREF_FILE,
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, data);
        editor.apply();
    }

    /**
     * Gets a string from shared preferences.
     */
    public static String getSharedPreferenceString(Context context, String key, String defValue) {

        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.
                MODE_PRIVATE);
        // defValue comes back when the key is absent. Putting a null string removes the key, so
        // that case also yields defValue here.
        return settings.getString(key, defValue);
    }

    /**
     * Gets an int from shared preferences.
     */
    public static int getSharedPreferenceInt(Context context, String key, int defValue) {

        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.
                MODE_PRIVATE);
        // If no int is stored under the key, this returns defValue; for example, a caller passing
        // 0 gets 0.
        return settings.getInt(key, defValue);
    }

    /**
     * Gets a boolean from shared preferences.
     */
    public static boolean getSharedPreferenceBoolean(Context context, String key, boolean defValue) {

        SharedPreferences settings = context.getSharedPreferences(PREF_FILE, Context.
                MODE_PRIVATE);
        return settings.getBoolean(key, defValue);
    }
}
