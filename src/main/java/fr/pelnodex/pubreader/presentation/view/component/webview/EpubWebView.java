/*
 * WebView subclass for showing publication content. Each of its three constructors first builds
 * the video-capable superclass and then applies a fixed set of settings. A caller can substitute
 * the callback used when text selection starts an action mode; the substitute is read each time an
 * action mode starts, so setting it later still takes effect. Input goes through a plain input
 * connection rather than the superclass's own.
 */
package fr.pelnodex.pubreader.presentation.view.component.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ViewParent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebSettings;

import fr.pelnodex.pubreader.presentation.view.component.webview.video.VideoEnabledWebView;

public class EpubWebView extends VideoEnabledWebView {
    private static final String TAG = "EpubWebView";
    private ActionMode.Callback customActionModeCallback; // Allows popup text menu customization
    private Context context;

    public EpubWebView(Context context) {
        super(context);

        // Layout preview tools report edit mode, and the settings setup is skipped there.
        if (!isInEditMode()) {
            initSettings(context);
        }
    }

    public EpubWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            initSettings(context);
        }
    }

    public EpubWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode()) {
            initSettings(context);
        }
    }

    /**
     * Turns on zoom by gesture with no on-screen controls and allows content-provider access but
     * not file-scheme access. It also enables JavaScript, DOM storage and databases and prefers
     * cached resources.
     */
    private void initSettings(Context context) {
        this.context = context;
        WebSettings settings = this.getSettings();

        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false); // Hides the Android-provided Zoom controls
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setUseWideViewPort(false);

        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(false);

        // Pages loaded from file URLs may reach neither other file URLs nor other origins.
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);

        settings.setMediaPlaybackRequiresUserGesture(false); // Enables HTML5 autoplay
        settings.setNeedInitialFocus(true);
        settings.setUserAgentString(this.getUrl()); // Uses the current URL as user agent
        settings.setLoadsImagesAutomatically(true); // Loads web images automatically
        settings.setBlockNetworkLoads(false);
        settings.setBlockNetworkImage(false);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true); // Enable JavaScript
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);

        settings.setSavePassword(true);
        settings.setSaveFormData(true);

        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); // Use cached resources when available, else load from the network
        settings.setDefaultTextEncodingName("UTF-8");

        settings.setDomStorageEnabled(true);

        this.setOnLongClickListener(null); // Removes any long click listener
    }

    /**
     * Sets a callback used instead of the given one when an action mode starts
     *
     * @param actionModeCallback the callback to use, or null for the default behaviour
     */
    public void setCustomActionModeCallback(final ActionMode.Callback actionModeCallback) {
        this.customActionModeCallback = actionModeCallback;
    }

    /**
     * The typed overload exists from API 23. A custom callback replaces the given one and is
     * started through the parent view. With no parent, no action mode starts and null is returned.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        final ViewParent parent = this.getParent();
        if (parent == null) return null;
        if (this.customActionModeCallback != null) {
            return parent.startActionModeForChild(this, this.customActionModeCallback);
        }
        // Without a custom callback, the superclass handles the request, so the given type is
        // kept.
        return super.startActionMode(callback, type);
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        final ViewParent parent = this.getParent();
        if (parent == null) return null;
        if (this.customActionModeCallback != null) {
            return parent.startActionModeForChild(this, this.customActionModeCallback);
        }
        // Unlike the typed overload, this one always routes the given callback through the parent
        // rather than the superclass.
        return parent.startActionModeForChild(this, callback);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Passing false for the full-editor flag makes this a dummy connection, so typed text is
        // delivered to the view as key events.
        final InputConnection result = new BaseInputConnection(this, false);
        return result;
    }

}
