/*
 * Builds a comparison screen from a slideshow id and a list of slide ids passed in the intent,
 * then places one fragment per selected slide into fixed panes of the chosen layout.
 * getSlideFragment picks the fragment kind from each slide's type and registers the panes that can
 * carry drawings in the fragments list, while setupLayout keeps every placed fragment in
 * slideFragments. The drawing toolbar and action mode call back into the
 * GraphicalAnnotationController methods, each of which repeats the command on every registered
 * host's presenter model. hasGraphicalSlide only ever turns on, and setupLayout can run again from
 * the menu to rebuild the panes.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.GraphicalAnnotationController;
import fr.pelnodex.pubreader.business.content.ManifestItemFilter;
import fr.pelnodex.pubreader.business.content.ReaderManager;
import fr.pelnodex.pubreader.business.content.SlideshowStore;
import fr.pelnodex.pubreader.domain.model.Presentation;
import fr.pelnodex.pubreader.reader.OpenPageRequest;
import fr.pelnodex.pubreader.presentation.view.fragment.NavigableFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.AnnotationHost;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.ArticleFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.AudioReaderFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.HtmlResourceFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.DrawingActionModeCallback;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.DrawingOptionsPanel;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.PdfResourceFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.ReaderFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.SlideshowErrorFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.EpubReaderFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.UrlResourceFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.VideoReaderFragment;
import fr.pelnodex.pubreader.reader.script.callback.GraphicalCallbacks;
import fr.pelnodex.pubreader.storage.SpineMatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.readium.sdk.android.SpineItem;

/**
 * Shows up to four slides of a slideshow side by side and forwards the drawing commands
 * to the slides that accept graphical annotations.
 */
public class ComparatorActivity extends BaseActivity implements GraphicalAnnotationController, DrawingActionModeCallback.OnDrawingDestroyListener, ArticleFragment.ArticleFragmentListener {

    private static final String TAG = ComparatorActivity.class.getSimpleName();

    /**
     * Sticky flag set through enableAnnotations: once any slide turns it on it stays on for the
     * life of the activity, including across layout rebuilds.
     */
    boolean hasGraphicalSlide;

    /**
     * Filtered view of the slideshow holding only the slides chosen in the intent; it stays null
     * if onCreate finishes early, because it is assigned only once the slideshow id is present.
     */
    private ManifestItemFilter slideshow;

    private Toolbar toolbar;

    private DrawingOptionsPanel drawingOptionsPanel;

    /**
     * Null until onCreateOptionsMenu runs; refreshMenu checks it, so annotation changes made while
     * building the layout in onCreate do nothing to the menu yet.
     */
    Menu menu;
    private DrawingActionModeCallback actionModeCallback;
    private RelativeLayout relativeLayout;

    /**
     * Each of these per-type fields holds the most recent fragment created for that slide type,
     * and a second slide of the same type overwrites it, so slideFragments and fragments are the
     * lists that cover all panes.
     */
    private UrlResourceFragment urlFragment;

    private UrlResourceFragment resourceUrlFragment;

    private ReaderFragment readerFragment;

    private AudioReaderFragment audioReaderFragment;
    private VideoReaderFragment videoReaderFragment;
    private PdfResourceFragment pdfResourceFragment;

    private HtmlResourceFragment defaultResourceFragment;

    private ArticleFragment articleFragment;
    private ArticleFragment zoomFragment;
    private ArticleFragment defaultFragment;

    private EpubReaderFragment spinePageFragment;

    /**
     * Panes that receive drawing commands: BLANK, ZOOM and ARTICLE slides, plus fallback articles
     * once hasGraphicalSlide is true; cleared and refilled by every setupLayout.
     */
    private List<AnnotationHost> fragments = new ArrayList<>();

    /**
     * Every fragment placed in a pane, in slide order; the graphical annotation action compares it
     * against fragments to find panes that do not take drawings.
     */
    private ArrayList<NavigableFragment> slideFragments;

    private SharedPreferences preferences;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted here with
     * a delay run on the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent title is applied first, but updateTitle later replaces it with the
        // slideshow's own title once the layout is built.
        if (getIntent().hasExtra(Intent.EXTRA_TITLE)) {
            this.setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
        }

        ReaderManager model = ServiceLocator.getReaderManager();
        // Nothing can be shown without a ready reader, so the activity closes before reading any
        // extras.
        if(model == null || !model.isReady()) {
            finish();
            return;
        }

        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("extra_slideshow_id")) {
            String slideshowId = intent.getStringExtra("extra_slideshow_id");
            ArrayList<String> slideIds = new ArrayList<>();
            // Without a slide id list, an empty list is passed to the filter.
            if(intent.hasExtra("extra_slide_id_list")) {
                slideIds = intent.getStringArrayListExtra("extra_slide_id_list");
            }
            ServiceLocator.getReaderManager();Presentation slideshow = SlideshowStore.getSlideshowById(slideshowId);

            this.slideshow = new ManifestItemFilter();
            this.slideshow.applyFilter(slideshow, slideIds);

            // Exactly four selected slides use the two-by-two layout; any other count, including
            // zero, uses the horizontal one, so for example three slides go to
            // comparator_horizontal_activity.
            if(this.slideshow.getSelectedItems().size() != 4) {
                setupLayout(R.layout.comparator_horizontal_activity);
            } else {
                setupLayout(R.layout.comparator_square_activity);
            }
        } else {
            Toast.makeText(this, "Invalid slideshow id.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Inflates the given layout and fills its panes; runs from onCreate and again when a layout is
     * picked from the menu, creating a new drawing panel and action mode callback each time, and
     * needs slideshow to be set already.
     */
    private void setupLayout(int resourceId) {
        setContentView(resourceId);
        ButterKnife.bind(this);

        this.relativeLayout = (RelativeLayout) this.findViewById(R.id.relative_layout_comparator);
        this.drawingOptionsPanel = new DrawingOptionsPanel(this, this.relativeLayout, this);
        this.actionModeCallback = new DrawingActionModeCallback(this, this.drawingOptionsPanel, this);
        // Registers this activity so that ending the drawing action mode reaches
        // onDrawingDestroyed.
        this.actionModeCallback.setDestroyListener(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The keep_screen_on preference defaults to off; the flag is only ever added here, never
        // cleared.
        if (preferences.getBoolean("keep_screen_on", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);

        setSupportActionBar(this.toolbar);
        supportInvalidateOptionsMenu();

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setIcon(android.R.color.transparent);
            actionBar.setLogo(android.R.color.transparent);
            actionBar.setDisplayOptions(
                    ActionBar.DISPLAY_SHOW_HOME |
                            ActionBar.DISPLAY_HOME_AS_UP |
                            ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setHomeAsUpIndicator(R.drawable.bar_close);
        }

        // Empties the host list before new fragments are created, so hosts from an earlier layout
        // get no more drawing commands; hasGraphicalSlide is not reset.
        fragments.clear();
        slideFragments = new ArrayList<>();
        for(int i=0; i<slideshow.getSelectedItems().size(); i++) {
            int fragmentId;
            // Slide index picks the pane: 0 top left, 1 top right, 2 bottom left, 3 bottom right;
            // any other index falls to the default and also targets top left.
            switch (i) {
                case 1:
                    fragmentId = R.id.fragment_top_right;
                    break;
                case 2:
                    fragmentId = R.id.fragment_bottom_left;
                    break;
                case 3:
                    fragmentId = R.id.fragment_bottom_right;
                    break;
                default:
                    fragmentId = R.id.fragment_top_left;
            }

            Presentation.Slide slide = slideshow.getSelectedItems().get(i);
            View view = findViewById(fragmentId);
            // A layout without the chosen pane skips that slide entirely: no fragment is created,
            // so it is in neither slideFragments nor fragments.
            if(view != null) {
                view.setVisibility(View.VISIBLE);

                NavigableFragment fragment;

                fragment = getSlideFragment(slide);

                slideFragments.add(fragment);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // replace swaps out whatever fragment an earlier layout put under this pane id.
                transaction.replace(fragmentId, fragment);
                transaction.commit();
            }
        }

        updateTitle();
    }

    /**
     * Chooses and creates the fragment for one slide and stores it in the matching per-type field.
     * Only BLANK, ZOOM, ARTICLE and some fallback slides are added to fragments, and only BLANK
     * and ZOOM, plus a zoomed fallback article, turn on hasGraphicalSlide. A null slide gets a
     * plain ReaderFragment that is neither registered nor enables annotations.
     */
    private NavigableFragment getSlideFragment(Presentation.Slide slide) {
        NavigableFragment fragment;
        if (slide != null) {
            if (slide.isVisible()) {
                fragment = SlideshowErrorFragment.newInstance();
            } else {
                switch (slide.getType()) {
                    case URL:
                        urlFragment = UrlResourceFragment.newInstance(slide.getUrl(), slide.getServerId());
                        fragment = urlFragment;
                        break;
                    case BLANK:
                        enableAnnotations(true);
                        readerFragment = ReaderFragment.newInstance();
                        fragments.add(readerFragment);
                        fragment = readerFragment;
                        break;
                    case RESOURCE:
                        // None of the resource subtypes are registered as annotation hosts.
                        switch (slide.getSubType()) {
                            case AUDIO:
                                audioReaderFragment = AudioReaderFragment.newInstance(slide.getHref(), slide.getServerId());
                                fragment = audioReaderFragment;
                                break;
                            case VIDEO:
                                videoReaderFragment = VideoReaderFragment.newSlideshowInstance(slide.getHref());
                                fragment = videoReaderFragment;
                                break;
                            case PDF:
                                pdfResourceFragment = PdfResourceFragment.newInstance(slide.getUrl());
                                fragment = pdfResourceFragment;
                                break;
                            case URL:
                                resourceUrlFragment = UrlResourceFragment.newInstance(slide.getUrl(), slide.getServerId());
                                fragment = resourceUrlFragment;
                                break;
                            default:
                                defaultResourceFragment = HtmlResourceFragment.newInstance(slide.getHref());
                                fragment = defaultResourceFragment;
                                break;
                        }
                        break;
                    case ZOOM:
                        zoomFragment = ArticleFragment.newInstance(ArticleFragment.createIntent(this,
                                OpenPageRequest.fromHref(slide.getHref())), true, slide.getSlideId());
                        enableAnnotations(true);
                        fragments.add(zoomFragment);
                        fragment = zoomFragment;
                        break;
                    case ARTICLE:
                        articleFragment = ArticleFragment.newInstance(ArticleFragment.createIntent(this,
                                OpenPageRequest.fromHref(slide.getHref())), true, slide.getSlideId());
                        // ARTICLE slides are registered for drawings without turning on
                        // hasGraphicalSlide themselves.
                        fragments.add(articleFragment);
                        fragment = articleFragment;
                        break;
                    default:
                        // Any other slide type is looked up in the publication's spine by id ref
                        // or href.
                        OpenPageRequest request = OpenPageRequest.fromHref(slide.getHref());
                        SpineItem item = SpineMatcher.findByIdRefOrHref(request,
                                ServiceLocator.getReaderManager().getPublication().getPackage().getSpineItems());
                        // linear spine items are shown as regular pages
                        if (item != null && item.isLinear()) {
                            spinePageFragment = EpubReaderFragment.newSlideshowInstance(getIntent(), request, slide.getSlideId());
                            fragment = spinePageFragment;
                            break;
                        }
                        defaultFragment = ArticleFragment.newInstance(ArticleFragment.createIntent(this,
                                request), true, slide.getSlideId());
                        // The zoom state feeds the sticky flag first, so the check below also
                        // passes when an earlier slide was graphical.
                        enableAnnotations(defaultFragment.isZoomed());
                        // Example: with a ZOOM slide first and then an unzoomed fallback article,
                        // the ZOOM slide already set the flag, so the article is registered; the
                        // same unzoomed article on its own is not.
                        if (hasGraphicalSlide) {
                            fragments.add(defaultFragment);
                        }
                        fragment = defaultFragment;
                        break;
                }
            }
        } else {
            fragment = ReaderFragment.newInstance();
        }
        return fragment;
    }

    /**
     * Posts AnnotationMenuUpdater to the UI thread only once a menu exists; calls made before
     * onCreateOptionsMenu are dropped.
     */
    private void refreshMenu() {
        if(menu == null) {
            return;
        }
        runOnUiThread(new AnnotationMenuUpdater(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the slideshow title each time the activity returns to the foreground.
        updateTitle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored, and super is not called.
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menu resources go into the same menu, and findItem results below are not
        // null-checked, so the three ids must exist in one of them.
        getMenuInflater().inflate(R.menu.menu_comparator_activity, menu);
        getMenuInflater().inflate(R.menu.menu_reader_fragment_annotations, menu);

        this.menu = menu;

        this.menu.findItem(R.id.action_add_bookmark).setVisible(false);
        this.menu.findItem(R.id.action_graphical_annotation).setVisible(false);
        this.menu.findItem(R.id.action_toggle_graphical_annotation).setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // With four slides the square layout is in use, so both layout switch actions are hidden;
        // with any other count they stay available.
        if(slideshow.getSelectedItems().size() == 4) {
            MenuItem horizontal = menu.findItem(R.id.comparator_horizontal_layout_action);
            MenuItem vertical = menu.findItem(R.id.comparator_vertical_layout_action);

            if(horizontal != null) {
                horizontal.setVisible(false);
            }

            if(vertical != null) {
                vertical.setVisible(false);
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch(item.getItemId()) {
            // Up closes the screen the same way as back.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            case R.id.action_graphical_annotation:
                // Every host learns of this comparator and gets the panel's touch listener before
                // edition mode starts, so the first touches reach the drawing panel.
                for (AnnotationHost fragment : fragments) {
                    fragment.showComparator(this);
                    fragment.setTouchListener(drawingOptionsPanel.getTouchListener());
                }

                startActionMode(actionModeCallback);
                setEditionMode(true);
                drawingOptionsPanel.addToolbar();
                // Locking orientation keeps the activity from rotating while drawing;
                // onDrawingDestroyed switches back to sensor orientation.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);

                // Panes that do not take drawings have their content layout made visible, and a
                // ComparatorHideRunnable for that fragment is posted 2000 ms later.
                for(NavigableFragment fragment : slideFragments) {
                    if(!fragments.contains(fragment) && fragment != null) {
                        View view = fragment.getContentLayout();
                        view.setVisibility(View.VISIBLE);
                        handler.postDelayed(new ComparatorHideRunnable(this, fragment), 2000);
                    }
                }
                handled = true;
                break;

            case R.id.action_toggle_graphical_annotation:
                for (AnnotationHost fragment : fragments) {
                    // Same effect as toggleCanvasVisibility below.
                    fragment.getPresenterModel().toggleCanvasVisibility();
                }
                handled = true;
                break;
            case R.id.comparator_horizontal_layout_action:
                // Rebuilds every pane with new fragments; hasGraphicalSlide keeps its value from
                // before.
                setupLayout(R.layout.comparator_horizontal_activity);
                handled = true;
                break;
            case R.id.comparator_vertical_layout_action:
                setupLayout(R.layout.comparator_vertical_activity);
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        // Items handled here return true without consulting super; the others fall through to the
        // base class.
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // slideFragments is null when onCreate finished before setupLayout ran.
        if (this.slideFragments != null) {
            this.slideFragments.clear();
        }
        super.onDestroy();
    }

    private void updateTitle() {
        // The title comes from the filtered slideshow and overrides any EXTRA_TITLE; the action
        // bar title is set too when an action bar exists.
        String title = slideshow.getSlideshow().getTitle();
        setTitle(title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public final void enableAnnotations(boolean has) {
        // Logical OR keeps the flag on once set: enableAnnotations(true) followed by
        // enableAnnotations(false) leaves it true. The menu is refreshed on every call, even when
        // the flag does not change.
        hasGraphicalSlide = hasGraphicalSlide || has;
        refreshMenu();
    }

    /**
     * This and each drawing command below repeat the same call on the presenter model of every
     * registered host, in registration order; with no hosts they do nothing.
     */
    @Override
    public final void setEditionMode(boolean annotated) {
        for (AnnotationHost fragment : fragments) {
            fragment.getPresenterModel().setEditionMode(annotated);
        }
    }

    @Override
    public final void toggleCanvasVisibility() {
        for (AnnotationHost fragment : fragments) {
            fragment.getPresenterModel().toggleCanvasVisibility();
        }
    }

    @Override
    public final void setFreeMode() {
        for (AnnotationHost fragment : fragments) {
            fragment.getPresenterModel().setFreeMode();
        }
    }

    @Override
    public final void setHighlightMode() {
        for (AnnotationHost fragment : fragments) {
            fragment.getPresenterModel().setHighlightMode();
        }
    }

    @Override
    public final void setTextMode() {
        for (AnnotationHost fragment : fragments) {
            fragment.getPresenterModel().setTextMode();
        }
    }

    @Override
    public final void setLineMode() {
        for (AnnotationHost fragment : fragments) {
            fragment.getPresenterModel().setLineMode();
        }
    }

    @Override
    public final void setRectangleMode() {
        for (AnnotationHost fragment : fragments) {
            fragment.getPresenterModel().setRectangleMode();
        }
    }

    @Override
    public final void setCircleMode() {
        for (AnnotationHost fragment : fragments) {
            fragment.getPresenterModel().setCircleMode();
        }
    }

    @Override
    public final void setSelectionMode() {
        for (AnnotationHost fragment : fragments) {
            fragment.getPresenterModel().setSelectionMode();
        }
    }

    @Override
    public final void setColor(String currentColor) {
        for (AnnotationHost fragment : fragments) {
            fragment.getPresenterModel().setColor(currentColor);
        }
    }

    @Override
    public final void setFill(boolean enabled) {
        for (AnnotationHost fragment : fragments) {
            fragment.getPresenterModel().setFill(enabled);
        }
    }

    @Override
    public final void setAlpha(float opacity) {
        for (AnnotationHost fragment : fragments) {
            fragment.getPresenterModel().setAlpha(opacity);
        }
    }

    @Override
    public final void setTextWidth(String currentFontSize) {
        for (AnnotationHost fragment : fragments) {
            fragment.getPresenterModel().setTextWidth(currentFontSize);
        }
    }

    @Override
    public final void setStrokeWidth(String currentStrokeSize) {
        for (AnnotationHost fragment : fragments) {
            fragment.getPresenterModel().setStrokeWidth(currentStrokeSize);
        }
    }

    @Override
    public final void deleteSelection() {
        for (AnnotationHost fragment : fragments) {
            fragment.getPresenterModel().deleteSelection();
        }
    }

    @Override
    public final void setDash(boolean dash) {
        for (AnnotationHost fragment : fragments) {
            fragment.getPresenterModel().setDash(dash);
        }
    }

    @Override
    public final void setArrowMode(String mode) {
        for (AnnotationHost fragment : fragments) {
            fragment.getPresenterModel().setArrowMode(mode);
        }
    }

    @Override
    public final void toggleBold() {
        for (AnnotationHost fragment : fragments) {
            fragment.getPresenterModel().toggleBold();
        }
    }

    @Override
    public final void toggleItalic() {
        for (AnnotationHost fragment : fragments) {
            fragment.getPresenterModel().toggleItalic();
        }
    }

    @Override
    public final void toggleUnderline() {
        for (AnnotationHost fragment : fragments) {
            fragment.getPresenterModel().toggleUnderline();
        }
    }

    @Override
    public final void deleteAll() {
        for (AnnotationHost fragment : fragments) {
            fragment.getPresenterModel().deleteAll();
        }
    }

    /**
     * Left empty; per-host selection clearing happens in onShapeSelected.
     */
    @Override
    public final void clearSelection() {
    }

    /**
     * The host whose annotation id matches pushes its selected annotations to the drawing panel as
     * an array, and every other host clears its selection, so only one pane keeps a selection. id
     * must not be null, since equals is called on it.
     */
    public final void onShapeSelected(UUID id) {
        for (AnnotationHost fragment : fragments) {
            if (id.equals(fragment.getAnnotationId())) {
                List<String> shapes = fragment.getSelectedAnnotations();
                drawingOptionsPanel.updateForShapes(shapes.toArray(new String[shapes.size()]));
            } else {
                fragment.getPresenterModel().clearSelection();
            }
        }
    }

    @Override
    public final void onDrawingDestroyed() {
        // Undoes the setup done by the graphical annotation action: the toolbar is removed, slides
        // are refreshed before edition mode is turned off, touch listeners are cleared, then
        // rotation follows the sensor again.
        drawingOptionsPanel.removeToolbar();

        for (AnnotationHost fragment : fragments) {
            fragment.refreshSlide();
        }
        setEditionMode(false);

        for (AnnotationHost fragment : fragments) {
            fragment.clearTouchListener();
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

    }

    /**
     * No listener is stored, so the given one is dropped.
     */
    @Override
    public final void setOpacityListener(GraphicalCallbacks.OpacityListener selectedOpacityListener) {

    }

    /**
     * The comparator keeps no opacity listener, so there is none to remove and no reply to ask for.
     */
    @Override
    public final void setOpacityListener() {
    }

    @Override
    public final void requestOpacity() {
    }

    /**
     * Each host restores its own slide's drawings through its GraphicalCallback.
     */
    @Override
    public final void loadGraphicalData(String sid, String json) {
    }

    /**
     * These article callbacks do nothing here, so requests coming from article panes are not acted
     * on by this activity.
     */
    @Override
    public final void onArticleRequested(String id, List<String> images, String position) {
    }

    @Override
    public final void onResourceRequested(String id, String info) {
    }

    @Override
    public final void onAudioRequested(String id, boolean mightContainVideo, List<String> images, String position) {
    }

    @Override
    public final void onPageRequested(final OpenPageRequest openPageRequest) {
    }

    @Override
    public final void onExternalResourceRequested(String url) {
    }

    @Override
    public final void onPdfRequested(String url) {
    }
}
