package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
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

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.GraphicalAnnotationController;
import fr.pelnodex.pubreader.business.content.ReaderManager;
import fr.pelnodex.pubreader.business.content.ReaderManager.ReaderBridge;
import fr.pelnodex.pubreader.presentation.view.activity.ComparatorActivity;
import fr.pelnodex.pubreader.presentation.view.fragment.NavigableFragment;
import fr.pelnodex.pubreader.storage.IntentFactory;

import java.util.List;
import java.util.UUID;

/**
 * Fragment rendering a slide in a web view, with graphical annotation support.
 */
public class ReaderFragment extends NavigableFragment implements AnnotationHost {
    static final String TAG3 = ReaderFragment.class.getSimpleName();
    /**
     * GestureDetector to manage custom gestures throughout the whole screen.
     * <p/>
     * It receives the touch events of the web view through the touch listener set on it.
     */
    GestureDetector gestureDetector;
    /**
     * Slide identifier shown in the view.
     */
    String slideId;
    /**
     * The WebView component addressed by this view.
     */
    WebView webView;
    /**
     * Presenter handling the content rendered in the view and its annotations.
     */
    ReaderManager.ReaderBridge presenter;
    /**
     * Specific callback that implements the ActionMode for dealing with the contextual action menu (CAB).
     */
    private ActionMode.Callback actionModeCallback;
    /**
     * The inflated graphical action bar menu item that represents the action toggling button.
     */
    private MenuItem toggleMenuItem;
    /**
     * Indicates whether the graphical mode has been toggled on or off.
     */
    private boolean graphicalModeActive;
    /**
     * Manages what should be shown and what should keep hidden in the view.
     */
    DrawingOptionsPanel optionsPanel;


    /**
     * Builder this fragment for this slideId.
     *
     * @param slideId slide id
     * @return this fragment for this slideId
     */
    public static NavigableFragment newInstance(final String slideId) {
        // The slide id goes under "slide_id", the key that onCreateView reads back.
        final Intent i = new Intent();
        i.putExtra("slide_id", slideId);

        final ReaderFragment f = new ReaderFragment();
        f.setArguments(IntentFactory.toBundle(i));
        return f;
    }

    /**
     * Builder of this fragment without slide id, as {@link #newEmptyInstance()}.
     *
     * @return this fragment without slide id
     */
    public static ReaderFragment newInstance() {
        return newEmptyInstance();
    }

    /**
     * Constructor of this fragment with an empty Intent.
     *
     * @return this fragment without slide id
     */
    public static ReaderFragment newEmptyInstance() {
        // Without that extra, slideId is null once onCreateView has run.
        final Intent i = new Intent();

        final ReaderFragment f = new ReaderFragment();
        f.setArguments(IntentFactory.toBundle(i));
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_reader_resource, container, false);
        webView = (WebView) rootView.findViewById(R.id.webview);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.noAnnotationMessage);

        // Zoom works by pinch only, because the on-screen zoom controls are hidden.
        final WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // A wide viewport combined with overview mode lays the page out at its own width, then
        // zooms out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccess(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        // Media in the slide may start playing without a tap.
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setNeedInitialFocus(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setBlockNetworkLoads(false);
        settings.setBlockNetworkImage(false);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        // A cached copy is used whenever one exists, even a stale one; the network is used only on
        // a cache miss.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDefaultTextEncodingName("UTF-8");

        // setWebContentsDebuggingEnabled exists only from KitKat on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Enable remote debugging of the web view for debuggable builds
            int flags = getActivity().getApplicationInfo().flags;
            // Masking with FLAG_DEBUGGABLE leaves a non-zero value only for debuggable builds.
            flags &= ApplicationInfo.FLAG_DEBUGGABLE;
            if (flags != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        settings.setDomStorageEnabled(true);

        // The detector must exist before the touch listener set below starts using it.
        gestureDetector = new GestureDetector(getContext(), new ReaderGestureListener(this));
        // Init and get data from the passed Intent
        slideId = getArguments().getString("slide_id");

        // Allow custom touch listener in the view
        webView.setOnTouchListener(new SlideTouchListener(this));
        // The client calls presenter.setupGraphicalAnnotations(slideId) whenever a page finishes
        // loading. For that reason both slideId and presenter are assigned before
        // loadMinimalReader starts the first load.
        webView.setWebViewClient(new ReaderWebViewClient(this));

        presenter = ReaderBridge.create(ServiceLocator.getReaderManager());
        actionModeCallback = new ActionModeCallbackImpl();

        presenter.loadMinimalReader(webView);

        // Initialize the UI for the annotation tool bar
        optionsPanel = new DrawingOptionsPanel(getActivity(), (RelativeLayout) rootView.findViewById(R.id
        .main_content), this.presenter);

        // Listen to the graphical annotation events
        presenter.setGraphicalListener(new GraphicalCallback(getActivity(), presenter, optionsPanel,
        slideId));

        // Needed for onCreateOptionsMenu to be called
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is emptied and destroyed here and cannot be used afterwards.
        webView.removeAllViews();
        webView.clearCache(true);
        webView.clearHistory();
        webView.destroy();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        ServiceLocator.getReaderManager().openTeacherEdition();
        // Setup graphical mode to be enabled
        inflater.inflate(R.menu.menu_reader_fragment_annotations, menu);
        // The inflated menu must contain both the toggle item and the bookmark item, because both
        // are used without a null check. The toggle is kept so the drawing entry can switch it
        // off.
        toggleMenuItem = menu.findItem(R.id.action_toggle_graphical_annotation);
        toggleMenuItem.setEnabled(true);
        // Hide bookmark button
        menu.findItem(R.id.action_add_bookmark).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Entering drawing: an active toggle is switched off first. The drawing action mode
            // then takes over the web view's touches, and the orientation stays locked until
            // onDestroyActionMode.
            case R.id.action_graphical_annotation:
                if (graphicalModeActive && toggleMenuItem != null) {
                    // Ensure graphical mode becomes inactive
                    toggleGraphicalMode(toggleMenuItem);
                }

                // Contextual action bar for the set of drawing tools that can be used in graphical mode
                webView.startActionMode(actionModeCallback);
                // Intercept all touch events happening inside the web view to then dispatch them to the annotation
                // manager
                webView.setOnTouchListener(optionsPanel.getTouchListener());
                presenter.setEditionMode(true);
                optionsPanel.addToolbar();
                // Lock the orientation during the graphical mode
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                return true;
            case R.id.action_toggle_graphical_annotation:
                // Set the mode and display the right icon
                toggleGraphicalMode(item);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Refreshes the slide content through the presenter.
     */
    @Override
    public final void refreshSlide() {
        presenter.saveGraphicalData(slideId);
    }

    /**
     * Asks the presenter to refresh, then flips graphicalModeActive. The icon is
     * bar_toggle_graphical_annot_icon while active and drawing_hide_drawing_pressed otherwise.
     */
    private void toggleGraphicalMode(final MenuItem item) {
        presenter.toggleCanvasVisibility();
        graphicalModeActive = !graphicalModeActive;
        if (graphicalModeActive) {
            item.setIcon(R.drawable.bar_toggle_graphical_annot_icon);
        } else {
            item.setIcon(R.drawable.drawing_hide_drawing_pressed);
        }
    }

    @Override
    public final GraphicalAnnotationController getPresenterModel() {
        return presenter;
    }

    @Override
    public final void showComparator(final ComparatorActivity activity) {
        optionsPanel.setActivity(activity);
    }

    @Override
    public final List<String> getSelectedAnnotations() {
        return optionsPanel.getSelectedShapes();
    }

    @Override
    public final void setTouchListener(final View.OnTouchListener listener) {
        // A view holds a single touch listener, so this replaces whichever one was set.
        webView.setOnTouchListener(listener);
    }

    @Override
    public final void clearTouchListener() {
        // With no listener set, swipes stop reaching the gesture detector until another listener
        // is installed.
        webView.setOnTouchListener(null);
    }

    @Override
    public final UUID getAnnotationId() {
        return optionsPanel.getGraphicalId();
    }

    /**
     * Callback of the contextual action mode holding the drawing tools.
     */
    public final class ActionModeCallbackImpl implements ActionMode.Callback {

        /**
         * Button for the selection tool.
         */
        View toolbarView;
        /**
         * Reference to the enclosing fragment, for the listeners created by this callback.
         */
        final ReaderFragment fragment = ReaderFragment.this;
        /**
         * Invoked when an action mode is about to be created. Typically it should be used to inflate the menu. Here
         * we will be adding as many buttons as neccessary to interact with the annotation drawn over the view.
         *
         * @param actionMode the ActionMode being created
         * @param menu       the menu used to populate action buttons
         * @return true
         */
        @Override
        public final boolean onCreateActionMode(final ActionMode actionMode, final Menu menu) {
            // Inflate a menu resource providing context menu items
            final MenuInflater inflater = actionMode.getMenuInflater();
            inflater.inflate(R.menu.menu_reader_fragment_drawing, menu);

            // Inflate the drawing options and add them as custom view
            final View customNavView = View.inflate(getActivity(), R.layout.abc_graphical_options, null);
            // The clear-all button asks for confirmation before every annotation is removed. The
            // delete button removes only the selection, at once.
            customNavView.findViewById(R.id.action_drawing_clear_all).setOnClickListener(new DeleteConfirmListener(this));
            customNavView.findViewById(R.id.action_drawing_delete).setOnClickListener(new ClearAllClickListener(this));

            // toolbarView must be assigned here, because resetDrawingIcons clears its selected
            // state.
            toolbarView = customNavView.findViewById(R.id.action_graphical_selection);
            toolbarView.setOnClickListener(new SelectClickListener(this, actionMode));
            // Free drawing shows as the selected tool when the mode opens.
            final MenuItem item = menu.findItem(R.id.action_graphical_free);
            item.setIcon(getResources().getDrawable(R.drawable.drawing_free_selected));
            actionMode.setCustomView(customNavView);
            return true;
        }

        /**
         * Invoked when an action item is clicked (within the action mode).
         *
         * @param actionMode the ActionMode associated with this action
         * @param item       the menu item that was clicked
         * @return false
         */
        @Override
        public final boolean onActionItemClicked(final ActionMode actionMode, final MenuItem item) {
            // Check if popup is opened to avoid changing icon or something else.
            if (optionsPanel.getPopupView() != null) {
                // While a popup is open, a tap only closes it and the tool stays unchanged.
                optionsPanel.hidePopup();
            } else {
                // Each tool case selects the tool in the presenter, resets every icon, and then
                // marks the tapped item.
                switch (item.getItemId()) {
                    case R.id.action_graphical_free:
                        presenter.setFreeMode();
                        resetDrawingIcons(actionMode);
                        item.setIcon(getResources().getDrawable(R.drawable.drawing_free_selected));
                        break;

                    case R.id.action_graphical_highlight:
                        presenter.setHighlightMode();
                        resetDrawingIcons(actionMode);
                        item.setIcon(getResources().getDrawable(R.drawable.drawing_highlight_selected));
                        break;

                    case R.id.action_graphical_line:
                        presenter.setLineMode();
                        resetDrawingIcons(actionMode);
                        item.setIcon(getResources().getDrawable(R.drawable.drawing_line_selected));
                        break;

                    case R.id.action_graphical_oval:
                        presenter.setCircleMode();
                        resetDrawingIcons(actionMode);
                        item.setIcon(getResources().getDrawable(R.drawable.drawing_circle_selected));
                        break;

                    case R.id.action_graphical_rectangle:
                        presenter.setRectangleMode();
                        resetDrawingIcons(actionMode);
                        item.setIcon(getResources().getDrawable(R.drawable.drawing_rectangle_selected));
                        break;

                    case R.id.action_graphical_text:
                        presenter.setTextMode();
                        resetDrawingIcons(actionMode);
                        item.setIcon(getResources().getDrawable(R.drawable.drawing_text_selected));
                        break;

                    default:
                        break;
                }
                // Update the drawing options for the selected tool
                optionsPanel.updateForTool(item.getItemId());
            }

            return false;
        }

        /**
         * Puts every tool icon back to its unselected drawable and clears the selection button, so
         * at most one tool appears selected.
         */
        final void resetDrawingIcons(final ActionMode mode) {
            final Menu menu = mode.getMenu();
            menu.findItem(R.id.action_graphical_free).setIcon(getResources().getDrawable(R.drawable.drawing_free));
            menu.findItem(R.id.action_graphical_highlight).setIcon(getResources().getDrawable(R.drawable.drawing_highlight));
            menu.findItem(R.id.action_graphical_rectangle).setIcon(getResources().getDrawable(R.drawable.drawing_rectangle));
            menu.findItem(R.id.action_graphical_oval).setIcon(getResources().getDrawable(R.drawable.drawing_circle));
            menu.findItem(R.id.action_graphical_line).setIcon(getResources().getDrawable(R.drawable.drawing_line));
            menu.findItem(R.id.action_graphical_text).setIcon(getResources().getDrawable(R.drawable.drawing_text));
            // Don't forget to reset the selection button too
            toolbarView.setSelected(false);
        }

        /**
         * Removes the annotation tool bar and leaves the graphical mode.
         */
        @Override
        public final void onDestroyActionMode(final ActionMode actionMode) {
            // Normal touch handling comes back through a listener that feeds the gesture detector
            // without consuming events. The orientation is handed back to the sensor.
            webView.clearFocus();
            optionsPanel.removeToolbar();
            webView.setOnTouchListener(new ResetTouchListener(fragment));
            refreshSlide();
            presenter.setEditionMode(false);
            // Let the sensor drive the orientation again
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        @Override
        public final boolean onPrepareActionMode(final ActionMode actionMode, final Menu menu) {
            // The menu is not changed on prepare, so false is returned.
            return false;
        }
    }
}
