/*
 * Static helpers that read and write single values in the app's default SharedPreferences for a
 * given Context. getInt and getString return the caller's default when the lookup throws, and
 * getString trims what it finds. The two setters each write one key with a synchronous commit and
 * drop any failure.
 */
package com.dorberel.android.sideloaderforfiretv;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs
{
    public static int getInt(Context context, String key, int defVal)
    {
        try
        {
            SharedPreferences prefs;

            prefs = PreferenceManager.getDefaultSharedPreferences(context);

            // A stored value of another type makes getInt throw ClassCastException; the catch
            // turns that into defVal.
            return prefs.getInt(key, defVal);
        }
        catch (Exception e)
        {
        }

        return defVal;
    }

    public static String getString(Context context, String key, String defVal)
    {
        try
        {
            SharedPreferences prefs;

            prefs = PreferenceManager.getDefaultSharedPreferences(context);

            String val = prefs.getString(key, defVal);

            // A stored "  abc " comes back as "abc"; a null default passes through as null.
            if (val != null)
                val = val.trim();

            return val;
        }
        catch (Exception e)
        {
        }

        return defVal;
    }

    /**
     * Unlike the other getters this one has no try, so a stored value of another type throws to
     * the caller.
     */
    public static boolean getBoolean(Context context, String key, boolean defVal)
    {
        SharedPreferences prefs;

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        if (prefs != null)
            return prefs.getBoolean(key, defVal);

        return false;
    }

    public static void putString(Context context, String key, String value)
    {
        try
        {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(key, value);
            // commit() writes to disk on the calling thread before returning.
            editor.commit();
        }
        catch (Exception e)
        {
        }
    }

    public static void putBoolean(Context context, String key, boolean value)
    {
        try
        {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
        catch (Exception e)
        {
        }
    }
}
