/*
 * Puts a SettingsFragment in the content area and closes the screen when the action bar's up arrow
 * is pressed.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.os.Bundle;
import android.view.MenuItem;

import fr.pelnodex.pubreader.core.preferences.SettingsFragment;

/**
 * Hosts the settings screen, a framework PreferenceFragment.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After a recreation the framework restores the fragment by itself, so a second one is
        // added only on the first creation.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment(), "fragment_storage_settings").commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up just finishes, which returns to whatever screen started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
