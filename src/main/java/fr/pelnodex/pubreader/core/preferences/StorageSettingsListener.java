/*
 * Swaps the storage section of the settings screen when the sd-card import switch changes. It
 * removes the preference keyed by the storage category and adds the section XML that matches the
 * new switch value. Both storage XML files must define that category key, so the next change can
 * find and remove it.
 */
package fr.pelnodex.pubreader.core.preferences;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.samirediteur.isamir.R;

final class StorageSettingsListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final SettingsFragment fragment;

    //~--- constructors -------------------------------------------------------

    StorageSettingsListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    //~--- methods ------------------------------------------------------------

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // only the storage switch decides which storage preferences are shown
        if (!TextUtils.equals(key, "storage_use_sdcard_for_import")) {
            // Changes to any other key leave the screen as it is.
            return;
        }

        // A missing value reads as false and selects internal storage.
        if (prefs.getBoolean(key, false)) {
            // The old section is removed before the new one is added, so the screen holds a single
            // storage section.
            this.fragment.getPreferenceScreen().removePreference(this.fragment.findPreference("storage_category"));
            this.fragment.addPreferencesFromResource(R.xml.preferences_storage_sdcard);
        } else {
            this.fragment.getPreferenceScreen().removePreference(this.fragment.findPreference("storage_category"));
            this.fragment.addPreferencesFromResource(R.xml.preferences_storage_internal);
        }
    }
}
