/*
 * Runs the framework-driven sync for an account. onPerformSync skips upload-only requests and
 * checks that the account matches the one saved in AccountPrefs. It marks the account syncable or
 * not, then hands the work to a lazily created SyncHelper, with start and stop or failure
 * broadcasts around it. A non-matching or missing account is counted as an auth error. The
 * constructor also installs a process-wide default uncaught exception handler.
 */
package fr.pelnodex.pubreader.core.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;

import fr.pelnodex.pubreader.storage.AccountPrefs;

//~--- classes ----------------------------------------------------------------

public class SyncAdapter extends AbstractThreadedSyncAdapter {
    static final String TAG = "a";
    private final Context context;
    private SyncHelper helper;

    //~--- constructors -------------------------------------------------------

    public SyncAdapter(Context context, boolean autoInitialize) {
        // The autoInitialize argument is ignored; false is always passed to the framework.
        super(context, false);
        this.context = context;
        // Sets the default handler for every thread in the process that has none of its own, so
        // such exceptions go to SyncExceptionHandler, which logs them.
        Thread.setDefaultUncaughtExceptionHandler(new SyncExceptionHandler(this));
    }

    //~--- methods ------------------------------------------------------------

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        boolean uploadOnly = extras.getBoolean("upload", false);
        boolean manualSync = extras.getBoolean("force", false);
        boolean initialize = extras.getBoolean("initialize", false);

        if (uploadOnly) {
            // Upload-only requests end here without touching the sync result.
            return;
        }

        String currentSyncAccount = AccountPrefs.getAccountName(this.context);
        boolean accountExists = !TextUtils.isEmpty(currentSyncAccount);
        // Syncing is allowed only for the account saved in preferences. With no saved account, the
        // account's syncable flag is left unchanged and the run counts as an auth error.
        boolean syncEnabled = accountExists && currentSyncAccount.equals(account.name);

        if (accountExists) {
            // A value of 1 marks this account and authority syncable, and 0 marks it not syncable,
            // so the framework stops scheduling other accounts.
            ContentResolver.setIsSyncable(account, authority, syncEnabled ? 1 : 0);
        }

        if (syncEnabled) {
            // The helper is created on the first allowed sync and reused by this adapter
            // afterwards.
            if (this.helper == null) {
                this.helper = new SyncHelper(this.context);
            }

            try {
                Intent startIntent = new Intent();

                startIntent.setAction("com.samirediteur.isamir.sync.start");
                this.context.sendBroadcast(startIntent);
                this.helper.performSync(account, syncResult, 3);

                Intent stopIntent = new Intent();

                stopIntent.setAction("com.samirediteur.isamir.sync.stop");
                this.context.sendBroadcast(stopIntent);
            } catch (IOException e) {
                Intent failIntent = new Intent();

                failIntent.setAction("com.samirediteur.isamir.sync.fail");
                this.context.sendBroadcast(failIntent);
            }
        } else {
            // Raising the auth-exception count reports to the sync framework that this run failed
            // for lack of valid credentials.
            ++syncResult.stats.numAuthExceptions;
        }
    }
}
