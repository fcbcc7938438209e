/*
 * Wraps the default shared preferences to store a locale string for each key and an ordered list
 * of keys. The list is stored as a count plus one indexed entry per key. setKeys writes
 * asynchronously with apply, while putLocale writes synchronously with commit.
 */
package fr.pelnodex.pubreader.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public final class MetadataPreferences {
    private SharedPreferences preferences;

    public static MetadataPreferences from(Context context) {
        return new MetadataPreferences(PreferenceManager.getDefaultSharedPreferences(context));
    }

    private MetadataPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * When no locale is stored for the key, the key itself is returned.
     */
    public final String getLocale(String key) {
        return preferences.getString("metadata_locale_" + key, key);
    }

    public final void putLocale(String key, String value) {
        preferences.edit().putString("metadata_locale_" + key, value).commit();
    }

    /**
     * A null list stores a count of 0. Indexed entries beyond a new, shorter count are left in
     * place but are never read. Example: after storing three keys and then two, the third entry
     * stays but getKeys returns only two.
     */
    public final void setKeys(List<String> keys) {
        SharedPreferences.Editor editor = preferences.edit();

        if (keys != null) {
            editor.putInt("metadata_key_count", keys.size());
            for (int i = 0; i < keys.size(); ++i) {
                editor.putString("metadata_key_" + i, keys.get(i));
            }
        } else {
            editor.putInt("metadata_key_count", 0);
        }
        editor.apply();
    }

    /**
     * Reads exactly the stored count of entries. An entry that is absent comes back as an empty
     * string.
     */
    public final List<String> getKeys() {
        List<String> result = new ArrayList<String>();
        int count = preferences.getInt("metadata_key_count", 0);
        for (int i = 0; i < count; i++) {
            result.add(preferences.getString("metadata_key_" + i, ""));
        }
        return result;
    }
}
