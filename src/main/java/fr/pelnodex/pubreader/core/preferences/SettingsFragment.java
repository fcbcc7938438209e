/*
 * Builds the settings screen from the general preference XML plus one of two storage sections,
 * chosen by the stored sd-card switch. A StorageSettingsListener stays registered on the shared
 * preferences from onCreate to onDestroy, so the storage section can be swapped while the screen
 * is open.
 */
package fr.pelnodex.pubreader.core.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;

public class SettingsFragment extends PreferenceFragment {
    static final String TAG = "SettingsFragment";
    /**
     * One listener instance is kept so the same object can be unregistered later.
     * SharedPreferences holds its listeners weakly, so this field also keeps the listener alive.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new StorageSettingsListener(this);

    //~--- methods ------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.addPreferencesFromResource(R.xml.preferences);

        // A missing switch value reads as false, which selects the internal-storage section.
        if (this.getPreferenceManager().getSharedPreferences().getBoolean("storage_use_sdcard_for_import", false)) {
            this.addPreferencesFromResource(R.xml.preferences_storage_sdcard);
        } else {
            this.addPreferencesFromResource(R.xml.preferences_storage_internal);
        }

        this.getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this.preferenceListener);

        File secondary = StorageUtils.findExternalStorageRoot(this.getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the listener from changing this fragment's screen after the fragment
        // is destroyed.
        this.getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this.preferenceListener);
    }
}
