/*
 * Shows a PDF, whose path comes from the launching intent's data URI, inside a PdfResourceFragment
 * under an action bar whose home button closes the screen.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.presentation.view.fragment.reader.PdfResourceFragment;

public class PdfActivity extends AppCompatActivity {
    private static final String TAG = "PdfActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getData is read without a check, so the intent must carry a data URI. Only its path part
        // is passed to the fragment.
        String pdfPath = getIntent().getData().getPath();
        Log.d(TAG, "Opening pdf : " + pdfPath);

        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.bar_back_book);
        setContentView(R.layout.activity_pdf);

        // On a restore, the fragment manager brings back the fragment that was already added, so
        // adding only on a fresh start avoids a second copy.
        if (savedInstanceState == null) {

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, PdfResourceFragment.newInstance(pdfPath)).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
