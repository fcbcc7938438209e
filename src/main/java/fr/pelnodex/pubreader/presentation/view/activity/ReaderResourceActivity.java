/*
 * Opens one reading resource from the path in the intent's data URI. It picks a video, PDF or HTML
 * fragment by a type string carried in an extra, and titles the bar from the matching content
 * entry when one is found. createResourceIntent builds the intent this activity reads.
 * createFileViewIntent builds a separate ACTION_VIEW intent for other apps, using a FileProvider
 * URI with read permission.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.PdfResourceFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.HtmlResourceFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.VideoReaderFragment;
import fr.pelnodex.pubreader.storage.ContentLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLConnection;

public class ReaderResourceActivity extends AppCompatActivity {
    private static final String TAG = "ReaderResourceActivity";

    /**
     * The extra key must match the one read in onCreate. The URL is parsed as a URI, and only its
     * path is used later.
     */
    public static Intent createResourceIntent(Context context, String resourceUrl, String type) {
        Intent intent = new Intent(context, ReaderResourceActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(resourceUrl));
        intent.putExtra("com.samirediteur.isamir.extra.EXTRA_TYPE", type);
        return intent;
    }

    public static Intent createFileViewIntent(Context context, File file)throws IOException {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        // A null guess from the stream falls back to the file name. If both give null, the intent
        // carries a null type.
        String type = URLConnection.guessContentTypeFromStream(new FileInputStream(file));

        if (type == null) {
            type = URLConnection.guessContentTypeFromName(file.getName());
        }

        // The authority is the package name plus ".fileprovider", which has to match a provider
        // declared by the app, or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext()
                .getPackageName() + ".fileprovider", file);
        intent.setDataAndType(uri, type);
        // This lets the receiving app read the content URI without needing its own storage
        // permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entry stays null for video and on restore, so a title from an entry is set only on a
        // fresh, non-video start.
        ResourceEntity resourceEntity = null;

        String resourceUrl = getIntent().getData().getPath();
        String resourceType = getIntent().getStringExtra("com.samirediteur.isamir.extra.EXTRA_TYPE");
        Log.d(TAG, "Opening resource : " + resourceUrl);

        setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.bar_back_book);
        getSupportActionBar().setDisplayShowTitleEnabled(true);

        setContentView(R.layout.activity_reader_resource);

        if (savedInstanceState == null) {
            // The video check comes before PDF. Any other type goes to HtmlResourceFragment, and its
            // entry is looked up by href.
            if (ContentLoader.isVideoLink(resourceType)) {
                // Video playback hides the status bar and dims the navigation controls.
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LOW_PROFILE
                                | View.SYSTEM_UI_FLAG_FULLSCREEN);

                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, VideoReaderFragment.newInstance(getIntent())).commit();

            } else if (ContentLoader.isPdfLink(resourceType)) {
                // PDF entries are looked up by their PDF path. The PDF fragment receives only that
                // path, while the HTML fragment below receives the whole intent.
                resourceEntity = ContentLoader.findEntryByPdf(resourceUrl);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, PdfResourceFragment.newInstance(resourceUrl)).commit();
            }else{
                resourceEntity = ContentLoader.findEntryByHref(resourceUrl);
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, HtmlResourceFragment.newInstance(getIntent()))
                        .commit();
            }
        }
        // The title is replaced only when an entry was found and its title is non-null and
        // non-empty. Otherwise the empty title set earlier stays.
        if (resourceEntity != null && (resourceEntity.getTitle() != null && !resourceEntity
                .getTitle().isEmpty())) {
            setTitle(resourceEntity.getTitle());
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
