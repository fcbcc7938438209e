/*
 * Shows one publication article in an EPUB web view and relays what the page asks for to the
 * hosting activity. onCreate turns the arguments into an OpenPageRequest, a navigation list and an
 * article type, and points the reader controller at that spine item. onCreateView builds the web
 * view, drawing panel, zoom controls and touch listeners, then loads the article through the
 * controller. Menu items change the font size or enter graphical annotation mode, which locks the
 * orientation and swaps the web view's touch listener until the drawing action mode is destroyed.
 * Several callbacks are posted to the UI thread as runnables, while resource, PDF and audio
 * requests go to the ArticleFragmentListener the activity must implement.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.GraphicalAnnotationController;
import fr.pelnodex.pubreader.business.content.ReaderManager;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.presentation.view.activity.BaseActivity;
import fr.pelnodex.pubreader.presentation.view.activity.ComparatorActivity;
import fr.pelnodex.pubreader.presentation.view.component.webview.EpubWebView;
import fr.pelnodex.pubreader.presentation.view.fragment.NavigableFragment;
import fr.pelnodex.pubreader.reader.OpenPageRequest;
import fr.pelnodex.pubreader.reader.ReaderSettings;
import fr.pelnodex.pubreader.reader.script.ArticleBridge;
import fr.pelnodex.pubreader.reader.script.callback.ResourceCallbacks;
import fr.pelnodex.pubreader.storage.ListUtils;
import fr.pelnodex.pubreader.storage.ContentLoader;
import fr.pelnodex.pubreader.storage.IntentFactory;
import fr.pelnodex.pubreader.storage.SpineMatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.readium.sdk.android.SpineItem;

public class ArticleFragment
  extends NavigableFragment
  implements ResourceCallbacks.ResourceListener, AnnotationHost, DrawingActionModeCallback.OnDrawingDestroyListener
{
  static final String TAG = "j";
  private String articleType;
  ArticleBridge loader;
  Menu menu;
  private OpenPageRequest openPageRequest;
  ArticleFragmentListener listener;
  String title;
  String idRef;
  /**
   * Idrefs from the NAVIGATION extra, or an empty list when that extra is absent; it is null only
   * if onCreate returned before setting it.
   */
  private List<String> navigation;
  /**
   * Flipped by toggleAnnotation together with the canvas visibility; starts false.
   */
  private boolean annotationsEnabled;
  boolean isZoom;
  boolean annotationsSupported;
  boolean isEmbedded;
  boolean graphicalMode;
  /**
   * Value saved under the key "variable", or -1 when there is no saved state or the key is
   * missing.
   */
  private int savedState;
  private EpubWebView webView;
  ReaderManager.ArticleBridge readerController;
  private SharedPreferences preferences;
  private DrawingOptionsPanel optionsPanel;
  private ImageButton increaseFontButton;
  private ImageButton decreaseFontButton;
  private View mainContent;
  private ViewGroup videoLayout;
  /**
   * Requested orientation captured when drawing starts and restored by onDrawingDestroyed. The
   * initial -1 is ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, which is what gets applied if
   * drawing ends without having started.
   */
  private int savedOrientation = -1;
  private GraphicalCallback comparatorHelper;
  private DrawingActionModeCallback actionModeCallback;
  GestureDetector gestureDetector;
  LinearLayout zoomControls;
  Handler handler = new Handler();
  Runnable hideControlsRunnable = new ZoomControlsHideRunnable(this);
  
  public static ArticleFragment newInstance(NavigableFragment.NavigationListener navigationListener, Intent intent)
  {
    ArticleFragment fragment = new ArticleFragment();
    fragment.setArguments(IntentFactory.toBundle(intent));
    fragment.setNavigationListener(navigationListener);
    return fragment;
  }
  
  /**
   * Writes IS_EMBEDDED as true and the slide id into the caller's intent, changing it in place,
   * before copying it into the arguments. onCreate therefore treats the fragment as embedded, and
   * onCreateView builds a comparator-origin GraphicalCallback when the id is not empty.
   */
  public static ArticleFragment newInstance(Intent intent, boolean embedded, String slideId)
  {
    ArticleFragment fragment = new ArticleFragment();
    intent.putExtra("IS_EMBEDDED", true);
    intent.putExtra("slide_id", slideId);
    fragment.setArguments(IntentFactory.toBundle(intent));
    return fragment;
  }
  
  public static ArticleFragment newInstance(Intent intent)
  {
    ArticleFragment fragment = new ArticleFragment();
    fragment.setArguments(IntentFactory.toBundle(intent));
    return fragment;
  }

  /**
   * Serialises the request to JSON under OPEN_PAGE_REQUEST. If serialisation throws, the intent
   * carries no request, so onCreate of the resulting fragment stops early.
   */
  public static Intent createIntent(Context context, OpenPageRequest request)
  {
    Intent intent = new Intent(context, ArticleFragment.class);
    try
    {
      StringBuilder message = new StringBuilder("Get calling intent with : ").append(request.toJson().toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    try {
      intent.putExtra("com.samirediteur.isamir.extra.OPEN_PAGE_REQUEST", request.toJson().toString());
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return intent;
  }
  
  public static Intent createIntent(Context context, OpenPageRequest request, String slideId)
  {
    Intent intent = createIntent(context, request);
    intent.putExtra("slide_id", slideId);
    return intent;
  }
  
  /**
   * Also stores the navigation ids, the article type and the idref of the spine item matched by
   * idref or href. The match uses the publication the reader manager currently holds.
   */
  public static Intent createIntent(Context context, OpenPageRequest request, String[] navigation, String articleType)
  {
    Intent intent = new Intent(context, ArticleFragment.class);
    try
    {
      StringBuilder message = new StringBuilder("Get calling intent with : ").append(request.toJson().toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    try {
      intent.putExtra("com.samirediteur.isamir.extra.OPEN_PAGE_REQUEST", request.toJson().toString());
      intent.putExtra("com.samirediteur.isamir.extra.NAVIGATION", navigation);
      intent.putExtra("com.samirediteur.isamir.extra.IDREF", SpineMatcher.findByIdRefOrHref(request, ServiceLocator.getReaderManager().getPublication().getPackage().getSpineItems()).getIdRef());
      intent.putExtra("com.samirediteur.isamir.extra.ARTICLE_TYPE", articleType);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return intent;
  }
  
  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    try
    {
      // The activity must implement ArticleFragmentListener; otherwise the cast fails and is
      // rethrown with the activity named in the message.
      this.listener = ((ArticleFragmentListener)activity);
      return;
    }
    catch (ClassCastException e)
    {
      throw new ClassCastException(activity.toString() + " must implement fragment's " + ArticleFragmentListener.class.getSimpleName() + ".");
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The instance survives configuration changes, so the web view, controller and request fields
    // persist across rotation. As a result, onDestroy runs only when the fragment is finally
    // destroyed.
    setRetainInstance(true);
    this.preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());


    Intent intent = BaseActivity.toIntent(getArguments());
    // The IDREF extra gives a first request. A non-empty OPEN_PAGE_REQUEST JSON read next replaces
    // it, while a JSON parse error keeps the idref-based one.
    this.idRef = intent.getStringExtra("com.samirediteur.isamir.extra.IDREF");
    if (!TextUtils.isEmpty(this.idRef)) {
      this.openPageRequest = OpenPageRequest.fromIdRef(this.idRef);
    }
    String str = intent.getStringExtra("com.samirediteur.isamir.extra.OPEN_PAGE_REQUEST");
    if (!TextUtils.isEmpty(str)) {
      try {
        this.openPageRequest = OpenPageRequest.fromJson(str);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    // With neither extra usable the method returns here, leaving navigation, articleType,
    // isEmbedded and readerController unset.
    if (this.openPageRequest == null) {
      return;
    }
    if (intent.hasExtra("com.samirediteur.isamir.extra.NAVIGATION"))
      this.navigation = new ArrayList(ListUtils.toList(intent.getStringArrayExtra("com.samirediteur.isamir.extra.NAVIGATION")));
    else {
      this.navigation = new ArrayList();
    }

    this.navigation.size();

    if (intent.hasExtra("com.samirediteur.isamir.extra.ARTICLE_TYPE"))
      this.articleType = intent.getStringExtra("com.samirediteur.isamir.extra.ARTICLE_TYPE");
    else {
      this.articleType = "";
    }
    this.isEmbedded = getArguments().getBoolean("IS_EMBEDDED", false);

    // The controller is bound to the reader manager and set to the requested spine item before any
    // view exists; onCreateView then loads the article into the web view through it.
    this.readerController = ReaderManager.ArticleBridge.create(ServiceLocator.getReaderManager());
    this.readerController.setSpineItem(this.openPageRequest);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    if (savedInstanceState != null)
    {
      this.savedState = savedInstanceState.getInt("variable", -1);
    }
    else
    {
      this.savedState = -1;
    }
    setHasOptionsMenu(true);
    View view = inflater.inflate(R.layout.fragment_article, container, false);
    this.webView = ((EpubWebView)view.findViewById(R.id.webview));
    this.contentLayout = ((RelativeLayout)view.findViewById(R.id.noAnnotationMessage));
    // Decides in onCreateOptionsMenu whether the annotation menu is added at all.
    this.annotationsSupported = ServiceLocator.getReaderManager().openTeacherEdition();
    this.mainContent = view.findViewById(R.id.main_content);
    this.videoLayout = ((ViewGroup)view.findViewById(R.id.video_layout));
    View inflate = inflater.inflate(R.layout.video_loading, null);

    ProgressChromeClient progressChromeClient = new ProgressChromeClient(this, this.mainContent, this.videoLayout, inflate, webView);
    this.webView.setWebChromeClient(progressChromeClient);

    // The drawing panel and the action mode callback share readerController. Registering this
    // fragment as the destroy listener makes onDrawingDestroyed run when drawing mode ends.
    this.optionsPanel = new DrawingOptionsPanel(getActivity(), (RelativeLayout)view.findViewById(R.id.main_content), this.readerController);
    this.actionModeCallback = new DrawingActionModeCallback(getActivity(), this.optionsPanel, this.readerController);
    this.actionModeCallback.setDestroyListener(this);

    // There are three cases. A slide id in an embedded fragment gives a comparator-origin
    // callback, a slide id otherwise gives a slide-bound callback, and no slide id gives a plain
    // one.
    if ((getArguments() != null) && (!TextUtils.isEmpty(getArguments().getString("slide_id", null))))
    {
      String str = getArguments().getString("slide_id");
      if (this.isEmbedded) {
        this.comparatorHelper = new GraphicalCallback(getActivity(), this.readerController, this.optionsPanel, str, Annotation.AnnotationOrigin.COMPARATOR);
      }
      else
      {
        this.comparatorHelper = new GraphicalCallback(getActivity(), this.readerController, this.optionsPanel, str);
      }
    }
    else {
      this.comparatorHelper = new GraphicalCallback(getActivity(), this.readerController, this.optionsPanel);
    }


    this.zoomControls = (LinearLayout)view.findViewById(R.id.zoomControlLayout);
    // 8 is View.GONE, so the zoom controls start hidden.
    this.zoomControls.setVisibility(8);

    this.increaseFontButton = ((ImageButton)view.findViewById(R.id.increaseFontButton));
    this.increaseFontButton.setOnClickListener(new RefreshControlsClickListener(this));

    this.decreaseFontButton = ((ImageButton)view.findViewById(R.id.decreaseFontButton));
    this.decreaseFontButton.setOnClickListener(new ToggleControlsClickListener(this));

    final EpubWebView webView = this.webView;

    this.readerController.loadArticle(webView, getActivity(), this, this.navigation);
    this.readerController.setGraphicalListener(this.comparatorHelper);

    this.gestureDetector = new GestureDetector(getActivity(), new ArticleSwipeListener(this, webView));

    // Non-embedded fragments use GestureTouchForwardListener. Embedded fragments get
    // ShowControlsTouchListener only when not zoomed, and a zoomed embedded fragment gets no touch
    // listener here.
    if (!this.isEmbedded)
    {
      webView.setOnTouchListener(new GestureTouchForwardListener(this));


      this.webView.setOnTouchListener(new GestureTouchForwardListener(this));
    }
    else if (!this.isZoom) {
      webView.setOnTouchListener(new ShowControlsTouchListener(this));
    }


    webView.setOnLongClickListener(new LongClickConsumer(this));

    // Font size changes and nextPage/previousPage go through this bridge, which runs its scripts
    // in this web view. It must exist before those calls.
    this.loader = new ArticleBridge(new WebLoadCallback(this, webView));

    return view;
  }
  
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    // take transient audio focus on the music stream so running playback stops
    AudioManager audioManager = (AudioManager)getActivity().getSystemService("audio");
    if (audioManager != null) {
      audioManager.requestAudioFocus(new AudioFocusListener(this), 3, 2);
    }
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
  }
  
  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
  }
  
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Tears the web view down completely. Because the instance is retained, this happens once
    // rather than on each rotation, and the view must not be used afterwards.
    this.webView.removeAllViews();
    this.webView.clearCache(true);
    this.webView.clearHistory();
    this.webView.destroy();
  }
  
  @Override
  public void onDetach()
  {
    super.onDetach();
  }
  
  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);
    this.webView.clearFocus();
  }
  
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
  }
  
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // Items are inflated only when not already present, since the menu may already hold them on a
    // repeated call; this keeps the font and annotation items from being duplicated.
    if (menu.findItem(R.id.action_search) != null) {
      menu.findItem(R.id.action_search).setVisible(false);
    }

    if ((!this.isEmbedded) && (menu.findItem(R.id.action_font_size_up) == null) && (menu.findItem(R.id.action_font_size_down) == null)) {
      // Font size items are added hidden; onOptionsItemSelected still handles them once something
      // makes them visible.
      inflater.inflate(R.menu.menu_reader_fragment_text_size, menu);
      menu.findItem(R.id.action_font_size_up).setVisible(false);
      menu.findItem(R.id.action_font_size_down).setVisible(false);
    }

    // Annotation items appear only for teacher-edition content outside embedded mode. The bookmark
    // item is hidden and both graphical items start disabled.
    if ((this.annotationsSupported) && (!this.isEmbedded) && (menu.findItem(R.id.action_toggle_graphical_annotation) == null)) {
      inflater.inflate(R.menu.menu_reader_fragment_annotations, menu);

      menu.findItem(R.id.action_add_bookmark).setVisible(false);

      menu.findItem(R.id.action_toggle_graphical_annotation).setEnabled(false);
      menu.findItem(R.id.action_graphical_annotation).setEnabled(false);
    }

    if (menu.findItem(R.id.action_search) != null) {
      menu.findItem(R.id.action_search).setVisible(false);
    }

    // The slideshow item is shown only when the reader manager reports embedded resources, and it
    // starts disabled.
    if (menu.findItem(R.id.action_add_to_slideshow) != null) {
      menu.findItem(R.id.action_add_to_slideshow).setVisible(ServiceLocator.getReaderManager().openEmbeddedResources());
      menu.findItem(R.id.action_add_to_slideshow).setEnabled(false);
    }

    // Kept so the graphical annotation branch can find the toggle item later.
    this.menu = menu;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_font_size_up:
        increaseFontSize();
        break;
      case R.id.action_font_size_down:
        decreaseFontSize();
        break;
      case R.id.action_graphical_annotation:
        if (!this.isEmbedded) {
          // If the canvas is currently toggled on, it is toggled off first, so drawing always
          // starts with annotationsEnabled false.
          if (this.annotationsEnabled) {
            MenuItem toggleItem = this.menu.findItem(R.id.action_toggle_graphical_annotation);
            if (toggleItem != null) {
              toggleAnnotation(toggleItem);
            }
          }
          this.webView.setCustomActionModeCallback(this.actionModeCallback);
          this.webView.startActionMode(this.actionModeCallback);
          this.webView.setOnTouchListener(this.optionsPanel.getTouchListener());
          this.readerController.setEditionMode(true);
          this.graphicalMode = true;
          this.optionsPanel.addToolbar();
          // Captured before the lock below so onDrawingDestroyed can restore the earlier
          // orientation.
          this.savedOrientation = getActivity().getRequestedOrientation();
          // lock the current orientation while drawing
          getActivity().setRequestedOrientation(14);
        }
        break;
      case R.id.action_toggle_graphical_annotation:
        if (!this.isEmbedded)
          toggleAnnotation(item);
        break;
    }
    // Every item, handled here or not, falls through to super, whose result is returned.
    return super.onOptionsItemSelected(item);
  }
  
  /**
   * Reads the current layout before changing the size, then asks the controller for the new size.
   * It persists that size under "font_size" and pushes a copy of the layout, with only the size
   * changed, to the page through loader.
   */
  final void increaseFontSize()
  {
    ReaderSettings settings = this.readerController.getLayout();
    int i = this.readerController.increaseFontSize();
    this.preferences.edit().putInt("font_size", i).apply();
    ReaderSettings newSettings = new ReaderSettings(settings
            .getSpreadType(), settings
            .getScrollMode(), i, settings
            .getLineHeight());
    this.loader.updateSettings(newSettings);
  }
  
  /**
   * Mirror of increaseFontSize, using the controller's decreased size.
   */
  final void decreaseFontSize()
  {
    ReaderSettings settings = this.readerController.getLayout();
    int i = this.readerController.decreaseFontSize();
    this.preferences.edit().putInt("font_size", i).apply();
    ReaderSettings newSettings = new ReaderSettings(settings
            .getSpreadType(), settings
            .getScrollMode(), i, settings
            .getLineHeight());
    this.loader.updateSettings(newSettings);
  }
  
  /**
   * Each call flips both the controller's canvas visibility and annotationsEnabled, keeping the
   * two paired; the icon reflects the new state.
   */
  private void toggleAnnotation(MenuItem item) {
    this.readerController.toggleCanvasVisibility();
    this.annotationsEnabled = (!this.annotationsEnabled);
    if (this.annotationsEnabled) {
      item.setIcon(R.drawable.bar_toggle_graphical_annot_icon);
    } else {
      item.setIcon(R.drawable.drawing_hide_drawing_pressed);
    }
  }
  
  @Override
  public final void refreshSlide() {
    if (getArguments().getString("slide_id", null) == null) {
      this.readerController.saveGraphicalData(this.idRef);
    } else{
      this.readerController.saveGraphicalData(getArguments().getString("slide_id", null));
    }
  }
  
  @Override
  public final void onDrawingDestroyed() {
    this.webView.clearFocus();
    this.webView.setCustomActionModeCallback(null);
    this.optionsPanel.removeToolbar();
    this.webView.setOnTouchListener(new ReaderTouchListener(this));
    refreshSlide();
    this.readerController.setEditionMode(false);
    this.graphicalMode = false;
    getActivity().setRequestedOrientation(this.savedOrientation);
  }
  
  public final String getArticleType() {
    return this.articleType;
  }

  /**
   * The href of the article's spine item.
   */
  public final String getHref() {
    return this.readerController.getOwner().getPublication().getPackage().getSpineItem(getCurrentIdRef()).getHref();
  }

  public final String getTitle() {
    return this.title;
  }
  
  public final String getCurrentIdRef() {
    // Without an IDREF extra, the idref comes from matching the open request against the spine by
    // idref or href; the result is null when nothing matches.
    if (TextUtils.isEmpty(this.idRef)) {
      SpineItem spineItem = SpineMatcher.findByIdRefOrHref(this.openPageRequest, this.readerController.getOwner().getPublication().getPackage().getSpineItems());
      if (spineItem != null) {
        return spineItem.getIdRef();
      }
      return null;
    }
    return this.idRef;
  }
  
  public final void openPage(String requestJson) {
    getActivity().runOnUiThread(new OpenPageRunnable(this, requestJson));
  }
  
  public final void openArticle(String articleJson) {
    // These stay empty strings when parsing fails, so the fallback below then requests an article
    // with an empty idref.
    String str1 = "";
    String str2 = "";
    String str3 = "";
    Object spineItem = null;
    try
    {
      JSONObject json = new JSONObject(articleJson);
      str1 = json.optString("idref");
      spineItem = this.readerController.getOwner().getPublication().getPackage().getSpineItem(str1);
      str2 = json.optString("media_type");
      str3 = json.optString("media_type");
    }
    catch (JSONException e) {
      e.printStackTrace();
    }

    // Video media types open the matched spine item's href as a resource. Everything else,
    // including a video whose idref matched no spine item, is requested as an article with null
    // navigation and media_type as its type. For example, {"idref":"c3","media_type":"x"} that
    // isVideoLink rejects gives onArticleRequested("c3", null, "x").
    if ((ContentLoader.isVideoLink(str2)) && (spineItem != null) && (str1 != null)) {
      this.listener.onResourceRequested(((SpineItem)spineItem).getHref(), str2);
    } else {
      this.listener.onArticleRequested(str1, null, str3);
    }
  }
  
  public final void articleLoaded(String title) {
    getActivity().runOnUiThread(new UpdateTitleRunnable(this, title));
  }
  
  public final void onZoomChanged(boolean zoomed) {
    this.isZoom = zoomed;
    getActivity().runOnUiThread(new MenuVisibilityUpdater(this, zoomed));
    // An embedded host must be a ComparatorActivity, or the cast throws; its annotations are
    // enabled only while zoomed.
    if (this.isEmbedded)
      ((ComparatorActivity)getActivity()).enableAnnotations(zoomed);
  }
  
  public final void openArticleWithNavigation(String idRef, ArrayList<String> navigation, String articleType)
  {
    getActivity().runOnUiThread(new OpenArticleRunnable(this, idRef, navigation, articleType));
  }
  
  public final void openPdf(String href) {
    this.listener.onPdfRequested(href);
  }
  
  @Override
  public void onOpenResource(String href, String type) {
    this.listener.onResourceRequested(href, type);
  }
  
  @Override
  public void onOpenExternalResource(String href) {
    this.listener.onExternalResourceRequested(href);
  }
  
  @Override
  public void onOpenAudio(String title, boolean autoplay, String sourcesJson, String href) {
    try {
      // sourcesJson must be a JSON array of strings; ["a.mp3","a.ogg"] gives a two-entry list. On
      // a parse error no audio request is sent.
      JSONArray sources = new JSONArray(sourcesJson);
      ArrayList sourceList = new ArrayList();
      for (int i = 0; i < sources.length(); i++)
        sourceList.add(sources.getString(i));
      this.listener.onAudioRequested(title, autoplay, sourceList, href);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
  
  public final void previousPage()
  {
    getActivity().runOnUiThread(new StopLoadingRunnable(this));
  }
  
  public final void nextPage()
  {
    getActivity().runOnUiThread(new StartLoadingRunnable(this));
  }
  
  public final boolean isZoomed() {
    return this.isZoom;
  }
  
  public final boolean isZoomMode() {
    // True only for article types "zoom" and "zoom-corrected"; an empty type gives false.
    return (!TextUtils.isEmpty(this.articleType)) && (
            (this.articleType.equals("zoom")) || (this.articleType.equals("zoom-corrected")));
  }
  
  @Override
  public final GraphicalAnnotationController getPresenterModel()
  {
    return this.readerController;
  }
  
  @Override
  public final void showComparator(ComparatorActivity activity)
  {
    this.optionsPanel.setActivity(activity);
  }
  
  @Override
  public final List<String> getSelectedAnnotations()
  {
    return this.optionsPanel.getSelectedShapes();
  }
  
  @Override
  public final void setTouchListener(View.OnTouchListener touchListener)
  {
    this.webView.setOnTouchListener(touchListener);
  }
  
  @Override
  public final void clearTouchListener() {
    // Removes all touch handling, including the listener set in onCreateView, until
    // setTouchListener is called again.
    this.webView.setOnTouchListener(null);
  }
  
  @Override
  public final UUID getAnnotationId() {
    return this.optionsPanel.getGraphicalId();
  }
  
  /**
   * Callbacks the host activity must implement; onAttach enforces this with a cast.
   */
  public abstract interface ArticleFragmentListener
  {
    public abstract void onPageRequested(OpenPageRequest request);
    
    public abstract void onArticleRequested(String idRef, List<String> navigation, String articleType);
    
    public abstract void onResourceRequested(String href, String type);
    
    public abstract void onExternalResourceRequested(String href);
    
    public abstract void onPdfRequested(String href);
    
    public abstract void onAudioRequested(String title, boolean autoplay, List<String> sources, String href);
  }
}
