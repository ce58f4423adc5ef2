/*
 * Wraps one private SharedPreferences file, named after the app package, behind static read and
 * write calls for strings, booleans and integers. init must run before any read or write, because
 * every other method uses the static field it sets, and later init calls keep the first instance.
 * Writes use commit, so the data is stored before the call returns.
 */
package com.android.ironshore.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class contain all the logic regarding shared preference of the application
 */
public class SharedPref {
    private static SharedPreferences mSharedPref;
    public static final String USERNAME = "USERNAME";
    public static final String PASSWORD = "PASSWORD";
    public static final String TOKEN = "TOKEN";
    public static final String REDIRECT = "REDIRECT";


    private SharedPref() {
    }

    public static void init(Context context) {
        if (mSharedPref == null)
            mSharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static String read(String key, String defValue) {
        return mSharedPref.getString(key, defValue);
    }

    public static void write(String key, String value) {
        SharedPreferences.Editor prefsEditor = mSharedPref.edit();
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    public static boolean read(String key, boolean defValue) {
        return mSharedPref.getBoolean(key, defValue);
    }

    public static void write(String key, boolean value) {
        SharedPreferences.Editor prefsEditor = mSharedPref.edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }

    /**
     * This overload is chosen by an int default value. It returns the stored int, or the default,
     * boxed as an Integer.
     */
    public static Integer read(String key, int value) {
       return mSharedPref.getInt(key, value);
    }

    /**
     * The value must be non-null, because it is unboxed for putInt.
     */
    public static void write(String key, Integer value){
        mSharedPref.edit().putInt(key, value).commit();
    }

}
