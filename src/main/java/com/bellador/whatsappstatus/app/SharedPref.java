/*
 * Lazily created singleton over one private SharedPreferences file, with typed getters and setters
 * that fall back to the default value when no preferences object exists. It also stores lists of
 * strings as a single "/"-joined string. getList reads and splits that string. addIdToList and
 * removeIDFromList read the list, change it, join it again and commit it under the same key.
 */
package com.bellador.whatsappstatus.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class SharedPref {

    /**
     * Set on the first getInstance call that receives a non-null context, then reused for the life
     * of the process.
     */
    private static SharedPref instance = null;

    private SharedPreferences preferences;

    private static final String NA = "not_available";

    /**
     * The context is needed only on the first call, and later calls ignore it, even a null one. A
     * first call with null throws IllegalStateException. The application context is kept so the
     * singleton never holds an activity.
     */
    public static SharedPref getInstance(Context context) {
        if (instance == null) {
            if (context == null) {
                throw new IllegalStateException(SharedPref.class.getSimpleName() +
                        " is not initialized, call getInstance(Context) with a VALID Context first.");
            }
            instance = new SharedPref(context.getApplicationContext());
        }
        return instance;
    }

    private SharedPref(Context context) {
        // The file name is the package name plus "_preferences", opened private to this app.
        preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public void setSPString(String key, String value) {
        if (preferences != null) {
            // commit writes synchronously on the calling thread, and its boolean result is not
            // checked.
            preferences.edit().putString(key, value).commit();
        }
    }

    public String getSPString(String key, String defValue) {
        return (preferences != null) ? preferences.getString(key, defValue) : defValue;
    }

    public void setSPBoolean(String key, boolean value) {
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).commit();
        }
    }

    public boolean getSPBoolean(String key, boolean defValue) {
        return (preferences != null) ? preferences.getBoolean(key, defValue) : defValue;
    }

    public void setSPInt(String key, int value) {
        if (preferences != null) {
            preferences.edit().putInt(key, value).commit();
        }
    }

    public int getSPInt(String key, int defValue) {
        return (preferences != null) ? preferences.getInt(key, defValue) : defValue;
    }

    public void clearSPValue(String key) {
        if (preferences != null) {
            preferences.edit().remove(key).commit();
        }
    }

    public void clearAllSP() {
    }

    /**
     * Convert ArrayList to String
     */
    public String toReadString(ArrayList<String> al) {
        // Puts "/" between items, e.g. ["a","b","c"] becomes "a/b/c" and an empty list becomes "".
        // Items must not contain "/" if fromReadString is to give them back unchanged.
        String returningString = "";

        for (String mString : al) {
            if (returningString.isEmpty()) {
                returningString += mString;
            } else {
                returningString += "/" + mString;
            }
        }

        return returningString;
    }

    /**
     * Converting String to ArrayList
     */
    public ArrayList<String> fromReadString(String al) {
        ArrayList<String> returningArrayString = new ArrayList<String>();

        // split drops trailing empty parts, so "a/b" gives ["a","b"], but "" gives a one-element
        // list holding "", which is why getList never passes it an empty string.
        String[] mString = al.split("/");
        for (String string : mString) {
            returningArrayString.add(string);
        }

        return returningArrayString;
    }

    public ArrayList<String> getList(String sp_key) {
        ArrayList<String> returnList = new ArrayList<>();
        // A missing key reads as "", which leaves returnList as the new empty list.
        String strOutput = preferences.getString(sp_key, "");
        if (strOutput != null) {
            if (!strOutput.isEmpty()) {
                returnList = fromReadString(strOutput);
            }
        }

        return returnList;
    }

    public void removeIDFromList(String ID, String sp_key) {
        ArrayList<String> sp_list = getList(sp_key);
        // Matching uses equals and remove drops only the first equal entry.
        if (sp_list.contains(ID)) {
            sp_list.remove(ID);
        }
        String listString = toReadString(sp_list);
        // The list is written back even when the ID was absent; an emptied list is stored as "".
        preferences.edit().putString(sp_key, listString).commit();
    }

    public ArrayList addIdToList(String ID, String sp_key) {
        ArrayList<String> sp_list = getList(sp_key);
        // Skips duplicates: with "a/b" stored, adding "c" stores "a/b/c" and returns [a,b,c],
        // while adding "a" leaves it unchanged.
        if (!sp_list.contains(ID)) {
            sp_list.add(ID);
        }
        String listString = toReadString(sp_list);
        preferences.edit().putString(sp_key, listString).commit();
        return sp_list;
    }
}
