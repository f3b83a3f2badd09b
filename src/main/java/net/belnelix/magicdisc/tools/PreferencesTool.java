/*
 * Wraps one shared Tray AppPreferences store in static helpers that read, write and remove typed
 * key-value entries. getInstance must be called with a Context before the other methods do
 * anything. Until then every put and removeKey is skipped after an error is logged, and every
 * getter returns the caller's default.
 */
package net.belnelix.magicdisc.tools;

import android.content.Context;

import com.litesuits.android.log.Log;

import net.grandcentrix.tray.AppPreferences;

public class PreferencesTool {
    /**
     * Shared store, set by the private constructor and null until getInstance runs.
     */
    private static AppPreferences appPreferences;

    private PreferencesTool(Context mContext){
        appPreferences = new AppPreferences(mContext);
    }

    /**
     * Synchronized so that two first calls cannot both build a store. Later calls return the
     * existing store and ignore the Context passed in.
     */
    public static synchronized AppPreferences getInstance(Context mContext) {
        if(appPreferences == null){
            new PreferencesTool(mContext);
        }
        return appPreferences;
    }

    /**
     * Guard used by every accessor; it logs an error on each call that finds the store unset.
     */
    public static boolean isPreferencesNotNull(){
        if(appPreferences == null){
            Log.e("appPreferences is null！");
            return false;
        }

        return true;
    }

    // string
    public static void put(String key, String value){
        if(isPreferencesNotNull()){
            appPreferences.put(key, value);
        }
    }
    /**
     * Returns defValue both when the key is absent from the store and when getInstance has not run
     * yet. The int, long and boolean getters below follow the same rule.
     */
    public static String getString(String key, String defValue) {
        if(isPreferencesNotNull()) {
            return appPreferences.getString(key, defValue);
        }
        return defValue;
    }

    // int
    public static void put(String key, int value){
        if(isPreferencesNotNull()){
            appPreferences.put(key, value);
        }
    }
    public static int getInt(String key, int defValue) {
        if(isPreferencesNotNull()) {
            return appPreferences.getInt(key, defValue);
        }
        return defValue;
    }

    // long
    public static void put(String key, long value){
        if(isPreferencesNotNull()){
            appPreferences.put(key, value);
        }
    }
    public static long getLong(String key, long defValue) {
        if(isPreferencesNotNull()) {
            return appPreferences.getLong(key, defValue);
        }
        return defValue;
    }

    // boolean
    public static void put(String key, boolean value){
        if(isPreferencesNotNull()){
            appPreferences.put(key, value);
        }
    }
    public static boolean getBoolean(String key, boolean defValue) {
        if(isPreferencesNotNull()) {
            return appPreferences.getBoolean(key, defValue);
        }
        return defValue;
    }

    // remove by key
    public static void removeKey(String key){
        // Before getInstance this does nothing apart from the logged error.
        if(isPreferencesNotNull()) {
            appPreferences.remove(key);
        }
    }
}
