/*
 * Common superclass of the app's screens; its only member is a static helper that has
 * IntentFactory rebuild an intent from fragment arguments.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import fr.pelnodex.pubreader.storage.IntentFactory;

/**
 * Base of the app's screens. Fragments built from an intent's arguments get that intent back
 * through toIntent.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public static Intent toIntent(Bundle arguments) {
        return IntentFactory.toIntent(arguments);
    }
}
