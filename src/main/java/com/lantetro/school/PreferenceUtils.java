/*
 * Keeps the login credentials and cached lists in one SharedPreferences file named by PREF_KEY.
 * Strings and the int session key are stored directly, while lists are turned into strings by
 * ObjectSerializer before storing and turned back on reading. Every setter writes with commit, so
 * the value is on disk when the call returns, and each getter supplies a default when its key was
 * never written.
 */
package com.lantetro.school;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantetro.school.model.Questions;
import com.lantetro.school.model.SchoolData;

import java.util.ArrayList;

/**
 * This utility class for storing key and values in local storage
 */
public class PreferenceUtils {

    public static final String PREF_KEY = "lantetro";
    public static final String PREF_SCHOOL_LIST = "schoollist";
    public static final String PREF_QUESTION_LIST = "questions";
    public static final String PREF_AUTH_KEY = "auth_key";
    public static final String PREF_SESSION_KEY = "session_key";
    public static final String PREF_EMP_ID = "emp_id";

    /**
     * Every method goes through this, so all keys share the one file, and MODE_PRIVATE makes it
     * readable only by this app.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
    }

    public static void setAuthKey(Context context, String auth_key) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(PREF_AUTH_KEY, auth_key);
        editor.commit();
    }

    public static String getAuthKey(Context context) {
        // null until setAuthKey has run.
        return getPreferences(context).getString(PREF_AUTH_KEY, null);
    }

    /**
     * Stored as an int, unlike the other credentials, so it has to be read back with getInt as
     * getSessionKey does.
     */
    public static void setSessionKey(Context context, int session_key) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt(PREF_SESSION_KEY, session_key);
        editor.commit();
    }

    public static int getSessionKey(Context context) {
        // 0 is returned when no session key has been saved.
        return getPreferences(context).getInt(PREF_SESSION_KEY, 0);
    }

    public static void setEmpId(Context context, String emp_id) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString(PREF_EMP_ID, emp_id);
        editor.commit();
    }

    public static String getEmpId(Context context) {
        return getPreferences(context).getString(PREF_EMP_ID, null);
    }

    /**
     * If serializing fails, the exception is printed and nothing is committed, so the previously
     * stored list stays.
     */
    public static void setListObject(Context context, ArrayList<SchoolData> myList) {
        try {
            SharedPreferences.Editor editor = getPreferences(context).edit();
            editor.putString(PREF_SCHOOL_LIST, ObjectSerializer.serialize(myList));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<SchoolData> getListObject(Context context) {
        ArrayList<SchoolData> list;
        try {
            // The default is a serialized empty list, so a key that was never saved deserializes
            // to an empty list; any exception also yields an empty list.
            list = (ArrayList<SchoolData>) ObjectSerializer.deserialize(getPreferences(context).getString(PREF_SCHOOL_LIST, ObjectSerializer.serialize(new ArrayList<SchoolData>())));
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<SchoolData>();
        }
        return list;
    }

    /**
     * Same error handling as setListObject, stored under PREF_QUESTION_LIST.
     */
    public static void setQuestionsList(Context context, ArrayList<Questions> quesList) {
        try {
            SharedPreferences.Editor editor = getPreferences(context).edit();
            editor.putString(PREF_QUESTION_LIST, ObjectSerializer.serialize(quesList));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ArrayList<Questions> getQuestionsList(Context context) {
        ArrayList<Questions> list;
        try {
            // Same scheme as getListObject: an unset key or any failure gives an empty list.
            list = (ArrayList<Questions>) ObjectSerializer.deserialize(getPreferences(context).getString(PREF_QUESTION_LIST, ObjectSerializer.serialize(new ArrayList<Questions>())));
        } catch (Exception e) {
            e.printStackTrace();
            list = new ArrayList<Questions>();
        }
        return list;
    }
}
