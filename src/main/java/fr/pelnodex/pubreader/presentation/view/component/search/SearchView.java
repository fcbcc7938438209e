/*
 * Collapsible search bar: collapsed, it shows only a search button; expanded, it shows a plate
 * with an auto-complete query field. Submitting hands the query to a QueryListener, and results
 * come back through setResultList and appendResults into a drop-down popup list. The list switches
 * between a loading footer, a load-more footer and a no-results text, based on the total count the
 * caller reports against the items loaded so far. The iconified flag and the stored query and
 * total are shared by the expand, submit and popup paths. Event handling is split into helper
 * listener objects, each built with a reference to this view.
 */
package fr.pelnodex.pubreader.presentation.view.component.search;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.ResourceIds;
import fr.pelnodex.pubreader.domain.model.SearchHit;
import fr.pelnodex.pubreader.presentation.view.adapter.SearchResultAdapter;
import fr.pelnodex.pubreader.presentation.view.adapter.SearchSuggestionAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Search View/Edit text box widget
 * It's meant to be used with search function
 */
public class SearchView extends LinearLayout {

  private String        tag                = SearchView.class.getSimpleName();
  /**
   * Defaults come from app resources; the constructor then overrides the colors and width with any
   * values from the view's style attributes.
   */
  private int           secondaryColor     = getResources().getColor(R.color.pubreader_secondary_color);
  private int           mainColor          = getResources().getColor(R.color.pubreader_main_color);
  private int           whiteColor         = getResources().getColor(R.color.white);
  private int           searchWidth        = getResources().getDimensionPixelSize(R.dimen.search_width);
  /**
   * Initial collapsed state, applied at the end of the constructor.
   */
  private boolean       initiallyIconified = true;
  /**
   * Set by expand and cleared when a query is submitted, a result is chosen or the query is
   * cleared.
   */
  boolean               expanded;
  /**
   * True while collapsed; requestFocus and showResultPopup behave differently depending on it.
   */
  private boolean       iconified;

  /**
   * Set by showResultPopup and cleared by hideResultPopup.
   */
  boolean               dropDownShowing    = false;
  SearchResultAdapter   searchResultAdapter;
  private SearchSuggestionAdapter autoCompleteAdapter;
  ImageView             searchButton;
  private View          searchPlate;
  ImageView             searchIcon;
  SearchEditText        queryEditText;
  ImageView             clearButton;
  /**
   * Posted to show the keyboard and removed again on hide, so a pending show cannot run after a
   * hide request.
   */
  private Runnable      showKeyboardTask   = new ShowKeyboardTask(this);

  private View.OnClickListener clickListener      = new SearchViewClickListener(this);
  private View.OnKeyListener   keyListener        = new SearchKeyListener(this);
  private final TextView.OnEditorActionListener editorActionListener = new SearchEditorActionListener(this);
  private View.OnFocusChangeListener            searchFocusListener = new SearchFocusChangeListener(this);
  private TextWatcher                           queryTextWatcher = new SearchTextWatcher(this);

  /** result pop up related */
  private View                                  anchorView;
  /** result popup window */
  PopupWindow                                   resultPopup;
  /** popup list */
  private ListView                              resultList;
  private TextView                              noResultsText;
  private Button                                loadMoreButton;
  private View                                  loadingFooter;
  private View                                  loadMoreFooter;
  /** listener section */
  private SearchOpenListener                    searchOpenListener;
  LoadMoreListener                              loadMoreListener;
  ResultClickListener                           resultClickListener;
  private CloseListener                         closeListener;
  QueryListener                                 queryListener;
  OnFocusChangeListener                           focusChangeListener;

  /** query result */
  String                                        lastQuery;
  /**
   * Query whose results the adapter currently holds; submitting the same text again reuses them
   * instead of asking the listener.
   */
  String                                        resultQuery;
  /**
   * Total hit count reported by the caller, which can exceed the items loaded; it drives the
   * load-more footer.
   */
  private int                                   totalResults;
  CharSequence                                  currentQuery;
  /**
   * List position restored when the same query is resubmitted.
   */
  int                                         selectedPosition;

  public SearchView(Context context) {
    this(context, null);
  }

  public SearchView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Inflate xml and grab widgets
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.search_action_view, this, true);

    searchButton = (ImageView) findViewById(R.id.search_button);
    searchPlate = findViewById(R.id.search_plate);
    searchIcon = (ImageView) findViewById(R.id.search_icon);
    queryEditText = (SearchEditText) findViewById(R.id.search_query_field);
    queryEditText.setSearchView(this);
    queryEditText.setDropDownBackgroundResource(R.drawable.menu_dropdown_panel_pubreader);
    queryEditText.setTokenizer(new SearchTokenizer(this));
    clearButton = (ImageView) findViewById(R.id.search_clear_close_btn);
    // The popup anchor starts as the search plate; showResultPopup reassigns it.
    anchorView = searchPlate;

    // Set up listener
    searchButton.setOnClickListener(clickListener);
    searchIcon.setOnClickListener(clickListener);
    queryEditText.setOnClickListener(clickListener);
    clearButton.setOnClickListener(clickListener);
    queryEditText.addTextChangedListener(queryTextWatcher);
    queryEditText.setOnEditorActionListener(editorActionListener);
    queryEditText.setOnKeyListener(keyListener);
    queryEditText.setOnFocusChangeListener(searchFocusListener);

    // create popup result view
    View popupView = inflate(getContext(), R.layout.search_result_list, null);
    // The popup is built once, as wide as searchWidth. It is never focusable, so typing stays in
    // the query field. Touches outside dismiss it, which PopupWindow supports once a background
    // drawable is set.
    resultPopup = new PopupWindow(popupView, searchWidth, LayoutParams.WRAP_CONTENT);
    resultPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    resultPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    resultPopup.setOutsideTouchable(true);
    resultPopup.setFocusable(false);
    resultPopup.setBackgroundDrawable(new BitmapDrawable());
    resultList = (ListView) popupView.findViewById(R.id.search_result_list);
    resultList.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
    resultList.setHeaderDividersEnabled(false);
    resultList.setFooterDividersEnabled(false);
    resultList.setOnScrollListener(new SearchScrollListener(this));
    resultList.setOnItemClickListener(new SearchItemClickListener(this));
    // Default adapter; setSearchResultAdapter can replace it.
    searchResultAdapter = new SearchResultAdapter(getContext());
    resultList.setAdapter(searchResultAdapter);
    noResultsText = (TextView) popupView.findViewById(R.id.no_result_tv);

    // load more footer
    loadMoreFooter = inflate(getContext(), R.layout.search_result_list_footer_load_more, null);
    loadMoreButton = (Button) loadMoreFooter.findViewById(R.id.load_more_results_btn);
    loadMoreButton.setOnClickListener(new SearchButtonClickListener(this));

    // loading footer
    loadingFooter =
        inflate(getContext(), R.layout.search_result_list_footer_loading, null);

    // Grab style attributes
    TypedArray attributes = getContext().obtainStyledAttributes(attrs, ResourceIds.Styleable.searchViewAttrs, 0, 0);
    secondaryColor = attributes.getColor(4, secondaryColor);
    searchWidth = attributes.getDimensionPixelSize(17, searchWidth);
    whiteColor = attributes.getColor(8, whiteColor);
    mainColor = attributes.getColor(9, mainColor);
    attributes.recycle();
    setFocusable(true);
    queryEditText.setHint(R.string.reader_search_bar_placeholder);

    addOnLayoutChangeListener(new SearchLayoutChangeListener(this));
    // Starts collapsed, with the search button shown and the plate hidden.
    updateViewsVisibility(initiallyIconified);
  }

  /**
   * Query field that hides the keyboard on back and reports its focus changes to the search view.
   */
  public static class SearchEditText extends MultiAutoCompleteTextView {

    /**
     * Set by setSearchView. The focus and window-focus overrides below read it, so it must be set
     * before the field can receive focus.
     */
    private SearchView searchView;

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    public SearchEditText(Context context) {
      super(context);
    }

    /**
     * Also anchors the auto-complete drop-down to the search_edit_text_zone view rather than to
     * the field itself.
     */
    final void setSearchView(SearchView searchView) {
      this.searchView = searchView;
      setDropDownAnchor(R.id.search_edit_text_zone);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
      super.onWindowFocusChanged(hasWindowFocus);
      // Brings the keyboard back when the window regains focus while the search view still holds
      // focus and the field is shown.
      if (hasWindowFocus && searchView.hasFocus() && getVisibility() == VISIBLE) {
        InputMethodManager imm =
            (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(this, 0);
      }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
      super.onFocusChanged(focused, direction, previouslyFocusedRect);
      // Lets the search view hide the keyboard once the field loses focus.
      searchView.onQueryFocusChanged();
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
      // Back is intercepted before the keyboard sees it. The first press is tracked and consumed,
      // and a tracked, uncanceled release clears focus and hides the keyboard, so one back press
      // closes both. Other keys, repeats and canceled releases fall through to the default
      // handling.
      if (keyCode == KeyEvent.KEYCODE_BACK) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
          KeyEvent.DispatcherState state = getKeyDispatcherState();
          if (state != null) {
            state.startTracking(event, this);
          }
          return true;
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
          KeyEvent.DispatcherState state = getKeyDispatcherState();
          if (state != null) {
            state.handleUpEvent(event);
          }
          if (event.isTracking() && !event.isCanceled()) {
            searchView.clearFocus();
            searchView.setSoftInputShown(false);
            return true;
          }
        }
      }
      return super.onKeyPreIme(keyCode, event);
    }
  }

  /**
   * Swaps the adapter and rebinds the list; every later result method works on the new adapter.
   */
  public void setSearchResultAdapter(SearchResultAdapter adapter){
    this.searchResultAdapter = adapter;
    resultList.setAdapter(this.searchResultAdapter);
  }

  public void setAutoCompleteAdapter(SearchSuggestionAdapter adapter){
    this.autoCompleteAdapter = adapter;
    queryEditText.setAdapter(this.autoCompleteAdapter);
  }

  /**
   * Replaces all suggestions, and an empty list clears them. setAutoCompleteAdapter must have been
   * called first, because the stored adapter is used directly.
   */
  public void setAutoCompleteSuggestions(List<String> suggestions){
    SearchSuggestionAdapter adapter = autoCompleteAdapter;
    adapter.clear();
    for(String s:suggestions){
      adapter.add(s);
    }
  }

  /**
   * Update show/hide state of the search button and search plate
   */
  final void updateViewsVisibility(final boolean collapsed) {
    // Recorded so requestFocus and showResultPopup know whether the plate is shown.
    iconified = collapsed;
    int visCollapsed = collapsed ? VISIBLE : GONE;
    boolean hasText = !TextUtils.isEmpty(queryEditText.getText());
    // Collapsed shows only the search button; expanded hides it and shows the plate.
    searchButton.setVisibility(visCollapsed);
    searchPlate.setVisibility(collapsed ? GONE : VISIBLE);
    updateClearButton();
  }

  final void updateClearButton() {
    // Example: an empty field hides the clear button, and any typed character shows it.
    boolean hasText = !TextUtils.isEmpty(queryEditText.getText());
    clearButton.setVisibility(hasText ? VISIBLE : GONE);
  }

  /**
   * Moves the focus to the query field when the search view is expanded
   */
  @Override
  public boolean requestFocus(int direction, Rect rect) {
    // super.clearFocus may move focus back into this view. Refusing while clearingFocus is set
    // keeps clearFocus from undoing itself.
    if (clearingFocus)
      return false;
    if (!isFocusable()) {
      return false;
    }
    // When expanded, focus goes straight to the query field, and on success the expanded layout is
    // reapplied. When collapsed, the default focus handling applies.
    if (!iconified) {
      boolean result = queryEditText.requestFocus(direction, rect);
      if (result) {
        updateViewsVisibility(false);
      }
      return result;
    } else {
      return super.requestFocus(direction, rect);
    }
  }

  /** Whether we are in the middle of clearFocus routine. */
  private boolean clearingFocus;

  @Override
  public void clearFocus() {
    // The flag brackets the whole sequence so any requestFocus triggered inside it is refused.
    clearingFocus = true;
    setSoftInputShown(false);
    super.clearFocus();
    queryEditText.clearFocus();
    clearingFocus = false;
  }

  @Override
  protected void onDetachedFromWindow() {
    // Dismisses the popup and the keyboard before the view leaves its window, so neither outlives
    // its anchor.
    hideResultPopup();
    setSoftInputShown(false);
    super.onDetachedFromWindow();
  }

  /**
   * Expand the search view
   */
  final void expand() {
    // The plate must be visible before the query field can take focus.
    updateViewsVisibility(false);
    queryEditText.requestFocus();
    // The keyboard is shown through a posted task, after this layout change.
    setSoftInputShown(true);
    if (searchOpenListener != null) {
      searchOpenListener.onSearchOpen();
    }
    expanded = true;
  }

  @Override
  public void onWindowFocusChanged(boolean hasWindowFocus) {
    super.onWindowFocusChanged(hasWindowFocus);
  }

  final void submitQuery() {
    expanded = false;
    setSoftInputShown(false);
    CharSequence query = queryEditText.getText();
    // Blank or whitespace-only text does nothing, not even showing the popup. Example: submitting
    // "cat" twice in a row takes the first branch the second time. It shows the stored results and
    // reselects the saved position without calling the listener.
    if (query != null && TextUtils.getTrimmedLength(query) > 0) {
      if (TextUtils.equals(resultQuery, query)) {
        setLoadingFooterVisible(false);
        updateResultFooter(totalResults);
        resultList.setSelection(selectedPosition);
      } else {
        // For a new query: clear the old selection and footers, show only the loading footer and
        // empty the list. The listener is expected to deliver results later through setResultList.
        searchResultAdapter.clearSelection();
        noResultsText.setVisibility(GONE);
        setLoadMoreFooterVisible(false);
        setLoadingFooterVisible(true);
        if (queryListener != null) {
          searchResultAdapter.setItems(new ArrayList<SearchHit>());
          searchResultAdapter.notifyDataSetChanged();
          boolean adapterResult = queryListener.onQueryTextSubmit(query.toString());

        } else {
          // Without a listener, the query ends at once with zero results, so the no-results text
          // appears.
          setResultList(query.toString(), new ArrayList<SearchHit>(), 0);
        }
      }
      showResultPopup();
    }
  }

  /** show popup with the search results */
  public final void showResultPopup() {
    // Only shown while expanded.
    if (!iconified){
      // The constructor sets anchorView to the search plate and it is never nulled, so this always
      // anchors the popup under the whole search view.
      if(anchorView == null){
        anchorView = searchPlate;
      }else{
        anchorView = this;
      }
      // Zero as the animation style makes the popup appear without animation.
      resultPopup.setAnimationStyle(0);
      resultPopup.showAsDropDown(anchorView);
      dropDownShowing = true;
      // Scrolls to the last chosen result, then clears focus, which also hides the keyboard.
      resultList.smoothScrollToPosition(searchResultAdapter.getSelectedPosition());
      clearFocus();
    }
  }

  /** hide popup */
  final void hideResultPopup() {
      resultPopup.dismiss();
      dropDownShowing = false;
  }

  /**
   * Replaces the results with a fresh set. Example: query "cat" with 20 hits loaded and
   * resultCount 45 shows the load-more footer. With resultCount 0, the no-results text appears
   * instead.
   */
  public void setResultList(String query, List<SearchHit> result, int resultCount){
    resultQuery = query;
    totalResults = resultCount;
    searchResultAdapter.setItems(result);
    searchResultAdapter.notifyDataSetChanged();
    setLoadingFooterVisible(false);
    updateResultFooter(resultCount);
  }

  public final void appendResults(List<SearchHit> data, int resultCount) {
    // Adds the new hits to the adapter's current list and refreshes it; resultCount is the overall
    // total, not the size of this batch.
    List<SearchHit> items = searchResultAdapter.getItems();
    items.addAll(data);
    searchResultAdapter.setItems(items);
    searchResultAdapter.notifyDataSetChanged();
    resultList.removeFooterView(loadingFooter);
    setLoadingFooterVisible(false);
    updateResultFooter(resultCount);
  }

  final void setLoadingFooterVisible(boolean show) {
    // Removing first means the footer is never added twice; removing a footer that is absent has
    // no effect.
    resultList.removeFooterView(loadingFooter);
    if (show) {
      resultList.addFooterView(loadingFooter);
    }
  }

  final void setLoadMoreFooterVisible(boolean show) {
    resultList.removeFooterView(loadMoreFooter);
    if (show) {
      resultList.addFooterView(loadMoreFooter);
    }
  }

  private void updateResultFooter(int totalResultCount) {
    // Example: a total of 45 with 20 items loaded leaves 25, so load-more shows; once 45 are
    // loaded it hides. A total of 0 only shows the no-results text and leaves the footers as they
    // are.
    noResultsText.setVisibility(GONE);
    if (totalResultCount == 0) {
      noResultsText.setVisibility(VISIBLE);
      return;
    } else {
      int count = totalResultCount - searchResultAdapter.getCount();
      if (count > 0) {
        setLoadMoreFooterVisible(true);
      } else {
        setLoadMoreFooterVisible(false);
      }
    }
  }

  /** show/hide keyboard */
  final void setSoftInputShown(boolean shown) {
    if (shown) {
      // Showing is deferred to the message queue. Hiding cancels any pending show, then hides the
      // keyboard for this view's window.
      post(showKeyboardTask);
    } else {
      removeCallbacks(showKeyboardTask);
      Object imm = getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
      if (imm != null) {
        ((InputMethodManager) imm).hideSoftInputFromWindow(getWindowToken(), 0);
      }
    }
  }

  /**
   * Sets the iconified state of the SearchView.
   */
  public void setIconified(boolean toIconify) {
    // Collapsing notifies the close listener first, even when already collapsed, then drops focus
    // and hides the plate. Expanding goes through expand, which calls the open listener.
    if (toIconify) {
      if (closeListener != null) {
        closeListener.onClose();
      }
      clearFocus();
      updateViewsVisibility(true);
    } else {
      expand();
    }
  }

  /** handles a click on a search result */
  void selectResult(int position) {
    // Stores the chosen position so a later popup scrolls back to it, reports the hit, then closes
    // the popup and collapses the view.
    expanded = false;
    searchResultAdapter.setSelectedPosition(position);
    SearchHit result = searchResultAdapter.getItemAt(position);
    if (resultClickListener != null) {
      resultClickListener.onResultClicked(result);
    }
    hideResultPopup();
    updateViewsVisibility(true);
  }

  /** asks the listener for more results and shows the loading footer */
  void loadMoreResults() {
    // Without a listener nothing changes. Otherwise the load-more footer is swapped for the
    // loading footer until appendResults arrives.
    if (loadMoreListener != null) {
      setLoadMoreFooterVisible(false);
      setLoadingFooterVisible(true);
      loadMoreListener.onLoadMore();
    }
  }

  /** empties the query field and keeps the keyboard on it */
  void clearQuery() {
    // The field keeps focus and the keyboard so a new query can be typed right away.
    expanded = false;
    queryEditText.setText("");
    queryEditText.requestFocus();
    setSoftInputShown(true);
  }

  void focusQueryField() {
    queryEditText.requestFocus();
  }

  /** shows the placeholder in the query field while it is empty */
  final void updateEditTextHint() {
    queryEditText.setHint(R.string.reader_search_bar_placeholder);
  }

  /** hides the keyboard once the query field has lost the focus */
  void onQueryFocusChanged() {
    // Only a loss of focus matters here; gaining focus leaves the keyboard alone.
    if (!queryEditText.hasFocus()) {
      setSoftInputShown(false);
      resultPopup.isShowing();
    }
  }

  /** keeps the clear button and the query listener up to date with the typed text */
  void onQueryTextChanged(CharSequence newText) {
    currentQuery = queryEditText.getText();
    TextUtils.isEmpty(currentQuery);
    updateClearButton();
    // lastQuery filters out repeats, so the listener hears only text that differs from the
    // previous call. Example: two calls with "cat" notify once.
    if (queryListener != null && !TextUtils.equals(newText, lastQuery)) {
      queryListener.onQueryTextChange(newText.toString());
    }
    lastQuery = newText.toString();
  }

  /**
   * listeners section
   */

  public static interface SearchOpenListener {
    public boolean onSearchOpen();
  }

  public void setOnSearchClickListener(SearchOpenListener listener) {
    this.searchOpenListener = listener;
  }

  public static interface ResultClickListener {
    public boolean onResultClicked(SearchHit result);
  }

  public void setOnResultClickedListener(ResultClickListener listener) {
    this.resultClickListener = listener;
  }

  public static interface LoadMoreListener {
    public boolean onLoadMore();
  }

  public void setOnLoadMoreResultListener(LoadMoreListener listener) {
    this.loadMoreListener = listener;
  }

  public static interface QueryListener {
    /**
     * Called to notify that a search was submitted.
     *
     * @param query
     *          The query text that was entered
     */
    public boolean onQueryTextSubmit(String query);

    /**
     * Called to notify of a change in the text used to search.
     *
     * @param newQuery
     *          The current full text typed
     */
    public boolean onQueryTextChange(String newQuery);
  }

  public void setOnQueryTextListener(QueryListener listener) {
    this.queryListener = listener;
  }

  public static interface CloseListener {
    /**
     * Called when the search view is iconified.
     */
    public boolean onClose();
  }

  public void setOnCloseListener(CloseListener listener) {
    this.closeListener = listener;
  }

  /**
   * Sets the search query displayed in the query text field.
   *
   */
  public void setQuery(CharSequence query, boolean submit) {
    // The caret moves to the end of the new text. Submitting needs non-empty text, and submitQuery
    // further ignores whitespace-only text.
    queryEditText.setText(query);
    if (query != null) {
      queryEditText.setSelection(query.length());
      currentQuery = query;
    }
    // If the query is not empty and submit is requested, submit the query
    if (submit && !TextUtils.isEmpty(query)) {
      submitQuery();
    }
  }

  @Override
  public void setEnabled(boolean enabled) {
    // Only the search button's enabled state changes.
    searchButton.setEnabled(enabled);
  }
}
