package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.reader.LocalServer;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderResourceActivity;
import fr.pelnodex.pubreader.presentation.view.fragment.NavigableFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation.AddSlideshowSlideFragment;
import fr.pelnodex.pubreader.storage.ContentLoader;
import fr.pelnodex.pubreader.storage.IntentFactory;
import fr.pelnodex.pubreader.storage.PathUtils;
import fr.pelnodex.pubreader.storage.SpineMatcher;

import java.util.List;

import org.readium.sdk.android.SpineItem;

/**
 * Fragment pour afficher les éléments HTML et CSS dans une WebView
 */
public class HtmlResourceFragment extends NavigableFragment {

    static final String TAG4 = "bu";

    /**
     * Created in onCreateView. onResume loads into it, so it must be set before the fragment
     * resumes.
     */
    WebView webView;
    /**
     * Set once in onCreate and never changed afterwards, so every resume reloads the same page.
     */
    private String resourcePath;

    /**
     * The intent is stored as the fragment's arguments, and onCreate reads its data URI back from
     * them.
     */
    public static HtmlResourceFragment newInstance(Intent intent) {
        HtmlResourceFragment fragment = new HtmlResourceFragment();
        fragment.setArguments(IntentFactory.toBundle(intent));
        return fragment;
    }

    /**
     * The resource string is parsed as a URI, and its path becomes the page to load.
     */
    public static HtmlResourceFragment newInstance(String resource) {
        // Only the path of the parsed URI is used later, because onCreate reads getPath(). The
        // scheme, host, query and fragment are dropped.
        Intent intent = new Intent();
        Uri uri = Uri.parse(resource);
        intent.setData(uri);
        HtmlResourceFragment fragment = new HtmlResourceFragment();
        fragment.setArguments(IntentFactory.toBundle(intent));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);

        // The arguments must hold a data URI, otherwise getPath() below throws.
        Intent intent = IntentFactory.toIntent(getArguments());

        // On stocke le chemin relatif de la page courante
        resourcePath = intent.getData().getPath();
        // The normalized path is used to build the local URL and to match the spine item for the
        // slideshow menu.
        resourcePath = PathUtils.normalize(resourcePath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {

        // The layout must contain R.id.webview and R.id.noAnnotationMessage. The second is stored
        // in the inherited contentLayout field.
        View view = inflater.inflate(R.layout.fragment_reader_resource, container, false);

        // WebView
        webView = (WebView) view.findViewById(R.id.webview);

        contentLayout = (RelativeLayout) view.findViewById(R.id.noAnnotationMessage);
        // Pinch zoom is on but the on-screen zoom buttons are hidden. The wide viewport together
        // with overview mode fits the page to the screen width.
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setUseWideViewPort(true);
        // File access is turned off, both for the page and for scripts running from file URLs.
        // Content URLs stay allowed.
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setNeedInitialFocus(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBlockNetworkLoads(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setDatabaseEnabled(true);
        // JavaScript and DOM storage are on so scripted pages can run. Scripts may open windows,
        // but multiple windows are not supported.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        // A cached copy is used whenever one exists, even an expired one, before the network is
        // tried.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);

        // Touches on the WebView feed the detector, which turns horizontal flings into page
        // changes.
        GestureDetector gestureDetector = new GestureDetector(getContext(), new SwipeGestureListener(this));
        webView.setOnTouchListener(new GestureTouchListener(this, gestureDetector));


        return view;
    }

    @Override
    public void onResume() {
        // Because loading happens in onResume, every return to the fragment reloads the page, for
        // example after another activity covered it.
        super.onResume();

        // Chargement de la page courante
        webView.loadUrl("http://127.0.0.1:" + LocalServer.PORT + "/" + resourcePath);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // openEmbeddedResources runs on every menu creation, and again each time the slideshow
        // item is prepared.
        ServiceLocator.getReaderManager().openEmbeddedResources();
        // The add-to-slideshow menu is inflated only inside ReaderResourceActivity.
        if (getActivity() instanceof ReaderResourceActivity) {
            inflater.inflate(R.menu.menu_add_to_slideshow, menu);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // findItem returns null when that menu was not inflated, which leaves nothing to show.
        MenuItem at_slideshow = menu.findItem(R.id.action_add_to_slideshow);
        if (at_slideshow != null) {
            ServiceLocator.getReaderManager().openEmbeddedResources();
            // The item is made visible explicitly each time the menu is prepared.
            at_slideshow.setVisible(true);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_add_to_slideshow:
                // The spine comes from the publication currently open in the reader manager, which
                // must be set when the item is chosen.
                List<SpineItem> spineItems = ServiceLocator.getReaderManager().getPublication()
                        .getPackage().getSpineItems();
                // The slide is offered only when resourcePath matches a spine item of the current
                // package. The title comes from the spine item unless ContentLoader has an entry
                // for that href.
                SpineItem item3 = SpineMatcher.findByHref(resourcePath, spineItems);
                if (item3 != null) {
                    String title = item3.getTitle();
                    //find resource name
                    ResourceEntity resourceEntity = ContentLoader.findEntryByHref(resourcePath);
                    if (resourceEntity != null) {
                        title = resourceEntity.getTitle();
                    }

                    // The spine item's own href is passed, not resourcePath, together with the
                    // resolved title.
                    Intent intentadd = AddSlideshowSlideFragment.createHtmlIntent(item3.getHref(), title);
                    AddSlideshowSlideFragment dialog = AddSlideshowSlideFragment.newInstance(intentadd);
                    // The dialog is shown through the child fragment manager and tagged with its
                    // class's simple name.
                    dialog.show(getChildFragmentManager(), AddSlideshowSlideFragment.class.getSimpleName());
                }
                // When no spine item matches, choosing the item has no visible effect.
                break;
        }

        // Handled items still fall through to super, so the base class decides the return value.
        return super.onOptionsItemSelected(item);
    }
}
