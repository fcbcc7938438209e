/*
 * Lists book files from the SD card or from app storage, as chosen by an int extra at launch, and
 * hands them to an import task. Callers use the two static starters, which launch for a result
 * with request code 100. onCreate reads the extra and onResume does the listing. The importTask
 * field keeps a later resume from starting a second import.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.ProgressBar;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.task.BookImportTask;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;
import java.util.Arrays;

public class ImportActivity extends Activity {
    public static final String EXTRA_TYPE = "ImportActivity.EXTRA_TYPE";
    /**
     * These are the two source kinds the EXTRA_TYPE extra may carry.
     */
    public static final int EXTRA_TYPE_SD_CARD = 1;
    public static final int EXTRA_TYPE_APP_STORAGE = 2;
    static final String TAG = "ImportActivity";
    BookImportTask.ImportProgress importProgress;
    ProgressBar progressBar;
    private Toolbar toolbar;
    private BookImportTask importTask;
    private int importType;

    public static void startImportFromAppStorage(Activity callerActivity) {
        Intent intent = new Intent(callerActivity, ImportActivity.class);
        intent.putExtra(EXTRA_TYPE, EXTRA_TYPE_APP_STORAGE);
        callerActivity.startActivityForResult(intent, 100);
    }

    public static void startImportFromSdCard(Activity callerActivity) {
        Intent intent = new Intent(callerActivity, ImportActivity.class);
        intent.putExtra(EXTRA_TYPE, EXTRA_TYPE_SD_CARD);
        callerActivity.startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.drawable.library_app_logo);
        toolbar.setTitle(R.string.shelf_screen_title);
        // A missing extra falls back to SD card. A value that matches neither constant leaves
        // files null in onResume, so the activity finishes straight away.
        importType = getIntent().getIntExtra(EXTRA_TYPE, EXTRA_TYPE_SD_CARD);
    }

    @Override
    protected void onResume() {
        // This runs on every resume, but the files are only listed while no import has been
        // started.
        super.onResume();
        if (importTask != null) {
            return;
        }
        File[] files = null;

        if (importType == EXTRA_TYPE_SD_CARD) {
            files = StorageUtils.listSdCardFiles();
        } else if (importType == EXTRA_TYPE_APP_STORAGE) {
            files = StorageUtils.listAppStorageFiles(this);
        }

        // Handles a null listing the same way as an empty one. Both end with result code 100
        // before any task exists.
        if (files == null || files.length <= 0) {
            // nothing to import
            setResult(100);
            finish();
        } else {
            // Files are sorted before the task is built, so the task receives them in comparator
            // order. The task is stored before execute so the guard above sees it on every later
            // resume.
            Arrays.sort(files, new FileSizeComparator(this));
            importTask = new ImportTask(this, this);
            importTask.execute(files);
        }
    }
}
