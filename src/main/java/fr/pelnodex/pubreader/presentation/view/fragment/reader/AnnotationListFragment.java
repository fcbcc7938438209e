/*
 * Shows the reader's annotations in a RecyclerView with filter buttons, multi-selection and bulk
 * deletion, inside a host window that is dimmed fully and pinned to the top. onAttach fetches the
 * shared AnnotationSet and the host listener, and onCreate subscribes to that set. onCreateView
 * builds the filters, adapter, selection tracker and empty-state view, and onDestroy unsubscribes.
 * Each add, remove or update callback reloads the list under the checked filter and hands it to
 * the adapter. Selection keys are annotation id strings, used alike by the tracker,
 * deleteSelectedAnnotations and selectAllAnnotations, and the selection survives recreation
 * through the saved-state bundle.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.AnnotationSet;
import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.reader.BookData;
import fr.pelnodex.pubreader.presentation.view.activity.BaseActivity;
import fr.pelnodex.pubreader.presentation.view.adapter.AnnotationAdapter;
import fr.pelnodex.pubreader.presentation.view.adapter.AnnotationKeyProvider;
import fr.pelnodex.pubreader.presentation.view.adapter.AnnotationLookup;
import fr.pelnodex.pubreader.presentation.view.component.checkableimagebutton.CheckableButton;
import fr.pelnodex.pubreader.storage.HtmlUtils;
import fr.pelnodex.pubreader.storage.IntentFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnnotationListFragment extends Fragment implements AnnotationSet.AnnotationListener {
    static final String TAG = "a";

    /**
     * Host activity, cast in onAttach and passed to the adapter in onCreateView.
     */
    AnnotationListener listener;
    /**
     * Shared annotation store fetched in onAttach, so the addListener call in onCreate depends on
     * onAttach having run first.
     */
    AnnotationSet annotationManager;

    /**
     * Whichever of emptyTextView or emptyWebView holds the no-annotation message, chosen in
     * onCreateView; it is visible only while the adapter has no items.
     */
    View emptyView;
    TextView emptyTextView;
    private WebView emptyWebView;

    /**
     * The list currently given to the adapter; the filter reloads replace it and
     * deleteSelectedAnnotations removes from it in place.
     */
    List<Annotation> annotations;
    private RecyclerView recyclerView;
    AnnotationAdapter adapter;
    private CheckableButton filterAll;
    private CheckableButton filterText;
    private CheckableButton filterAudio;
    private CheckableButton filterBookmark;
    private CheckableButton filterHighlight;
    /**
     * Set and cleared only by enableSelectionMode and disableSelectionMode, and read through
     * isSelectionMode.
     */
    private boolean selectionMode = false;
    ActionMode actionMode;

    /**
     * Tracks selected rows by annotation id; it is created in onCreateView, so the delete and
     * select-all methods need the view to exist.
     */
    androidx.recyclerview.selection.SelectionTracker<String> selectionTracker;

    /**
     * Copies the launching intent into the fragment arguments, which Android keeps when the
     * fragment is recreated.
     */
    public static AnnotationListFragment newInstance(Intent baseIntent) {
        AnnotationListFragment fragment = new AnnotationListFragment();
        Bundle args = IntentFactory.toArguments(baseIntent);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reloads from the store under the checked filter instead of inserting the one annotation, so
     * a new item shows only if it matches. The checks run in the order all, text, audio,
     * highlight, bookmark, and each checked one overwrites the list, so the last checked wins.
     * With none checked, the old list stays.
     */
    @Override
    public final void onAnnotationAdded(Annotation annotation) {
        if (filterAll.isChecked()) {
            annotations = annotationManager.getAnnotations();
        }
        if (filterText.isChecked()) {
            annotations = annotationManager.getAnnotationByType(Annotation.AnnotationType.TEXT);
        }
        if (filterAudio.isChecked()) {
            annotations = annotationManager.getAnnotationByType(Annotation.AnnotationType.AUDIO);
        }
        if (filterHighlight.isChecked()) {
            annotations = annotationManager.getAnnotationByType(Annotation.AnnotationType.HIGHLIGHT);
        }
        if (filterBookmark.isChecked()) {
            annotations = annotationManager.getAnnotationByType(Annotation.AnnotationType.BOOKMARK);
        }
        adapter.setAnnotations(annotations);
        adapter.notifyDataSetChanged();
    }

    /**
     * Same reload as onAnnotationAdded, so the removed item drops out of whichever filtered list
     * is shown.
     */
    @Override
    public final void onAnnotationRemoved(Annotation annotation) {
        if (filterAll.isChecked()) {
            annotations = annotationManager.getAnnotations();
        }
        if (filterText.isChecked()) {
            annotations = annotationManager.getAnnotationByType(Annotation.AnnotationType.TEXT);
        }
        if (filterAudio.isChecked()) {
            annotations = annotationManager.getAnnotationByType(Annotation.AnnotationType.AUDIO);
        }
        if (filterHighlight.isChecked()) {
            annotations = annotationManager.getAnnotationByType(Annotation.AnnotationType.HIGHLIGHT);
        }
        if (filterBookmark.isChecked()) {
            annotations = annotationManager.getAnnotationByType(Annotation.AnnotationType.BOOKMARK);
        }
        adapter.setAnnotations(annotations);
        adapter.notifyDataSetChanged();
    }

    /**
     * Same reload again, so the list reflects the updated annotation's current state in the store.
     */
    @Override
    public final void onAnnotationUpdated(Annotation annotation) {
        if (filterAll.isChecked()) {
            annotations = annotationManager.getAnnotations();
        }
        if (filterText.isChecked()) {
            annotations = annotationManager.getAnnotationByType(Annotation.AnnotationType.TEXT);
        }
        if (filterAudio.isChecked()) {
            annotations = annotationManager.getAnnotationByType(Annotation.AnnotationType.AUDIO);
        }
        if (filterHighlight.isChecked()) {
            annotations = annotationManager.getAnnotationByType(Annotation.AnnotationType.HIGHLIGHT);
        }
        if (filterBookmark.isChecked()) {
            annotations = annotationManager.getAnnotationByType(Annotation.AnnotationType.BOOKMARK);
        }
        adapter.setAnnotations(annotations);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement AnnotationListener.
        try {
            // A host that does not implement the interface fails here, with a message naming it,
            // rather than later when the adapter uses the listener.
            listener = (AnnotationListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement fragment's "
                    + AnnotationListener.class.getSimpleName() + ".");
        }
        annotationManager = ServiceLocator.getReaderManager().getAnnotationSet();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseActivity.toIntent(getArguments());
        // Subscribes to change callbacks; annotationManager was already set in onAttach, which
        // runs before onCreate.
        annotationManager.addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Added in onCreate: a destroyed list hears of no more annotation changes.
        annotationManager.removeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Dims everything behind the activity window at full strength (1.0 is the maximum) and
        // pins the window to the top edge.
        final Window w = getActivity().getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        w.setDimAmount(1.0f);
        w.setGravity(Gravity.TOP);

        setHasOptionsMenu(false);

        final View layout = inflater.inflate(R.layout.fragment_annotation_list, container, false);
        layout.setOnTouchListener(new ReleaseTouchListener(this));
        filterAll = (CheckableButton) layout.findViewById(R.id.filter_all);
        filterText = (CheckableButton) layout.findViewById(R.id.filter_text);
        filterAudio = (CheckableButton) layout.findViewById(R.id.filter_audio);
        filterBookmark = (CheckableButton) layout.findViewById(R.id.filter_bookmark);
        filterHighlight = (CheckableButton) layout.findViewById(R.id.filter_highlight);
        filterAll.setOnCheckedChangeListener(new AnnotationFilterListener(this));
        filterText.setOnCheckedChangeListener(new AnnotationTextCheckListener(this));
        filterAudio.setOnCheckedChangeListener(new AnnotationAudioCheckListener(this));
        ServiceLocator.getReaderManager().isReady();
        // The bookmark filter is hidden and never shown again here, though its listener is still
        // attached.
        filterBookmark.setVisibility(View.GONE);
        filterBookmark.setOnCheckedChangeListener(new BookmarkCheckListener(this));
        BookData bookData = ServiceLocator.getReaderManager().getPublication();

        // Fixed-layout ("pre-paginated") publications hide the highlight filter; when there is no
        // package, the check is skipped and the filter stays visible.
        if (bookData.getPackage() != null) {
            String rendition = bookData.getPackage().getRenditionLayout();
            if (TextUtils.equals("pre-paginated", rendition)) {
                filterHighlight.setVisibility(View.GONE);
            }
        }
        filterHighlight.setOnCheckedChangeListener(new HighlightCheckListener(this));

        recyclerView = (RecyclerView) layout.findViewById(R.id.annotation_listview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        adapter = new AnnotationAdapter(listener);
        // Starts with the unfiltered list; onStart then checks the all filter.
        annotations = annotationManager.getAnnotations();
        recyclerView.setAdapter(adapter);

        // Keys are strings, saved in the bundle as strings, and any row may be selected;
        // AnnotationKeyProvider and AnnotationLookup tie the keys to the adapter and to the rows.
        selectionTracker = new androidx.recyclerview.selection.SelectionTracker.Builder<>(
                "annotationSelection",
                recyclerView,
                new AnnotationKeyProvider(adapter),
                new AnnotationLookup(recyclerView),
                androidx.recyclerview.selection.StorageStrategy.createStringStorage()
        ).withSelectionPredicate(androidx.recyclerview.selection.SelectionPredicates.<String>createSelectAnything()).build();

        // Restores the selection saved by onSaveInstanceState before the adapter receives the
        // tracker and its data.
        if (savedInstanceState != null) {
            selectionTracker.onRestoreInstanceState(savedInstanceState);
        }
        adapter.setSelectionTracker(selectionTracker);
        adapter.setAnnotations(annotations);


        // Set up the selection observer.
        final AnnotationActionModeCallback actionModeCallback = new AnnotationActionModeCallback(this);
        // ActionModeTrigger hears every selection change and is given the callback for the
        // contextual action mode.
        selectionTracker.addObserver(new ActionModeTrigger(this, actionModeCallback));

        emptyTextView = (TextView) layout.findViewById(R.id.no_annotation_tv);
        emptyWebView = (WebView) layout.findViewById(R.id.no_annotation_webview);

        ServiceLocator.getReaderManager().isReady();
        String noNotesMessage = getString(R.string.reader_annotation_list_no_annotation_message_personal_space);

        // An HTML message is rendered in the WebView; plain text goes to the TextView.
        if (HtmlUtils.isHtml(noNotesMessage)) {
            emptyWebView.loadData(noNotesMessage, "text/html; charset=utf-8", "utf-8");
            emptyView = emptyWebView;
        } else {
            emptyTextView.setText(noNotesMessage);
            emptyView = emptyTextView;
        }

        // Evaluated after setAnnotations, so it reflects the loaded list: zero items shows the
        // message.
        emptyView.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
        return layout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart, after onCreateView has built the buttons, so every return to the
        // fragment starts with the all filter checked.
        filterAll.setChecked(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the onRestoreInstanceState call in onCreateView.
        selectionTracker.onSaveInstanceState(outState);
    }

    public final void enableSelectionMode() {
        selectionMode = true;
    }

    public final void disableSelectionMode() {
        selectionMode = false;
    }

    public final boolean isSelectionMode() {
        return selectionMode;
    }

    // Deletes every selected annotation, drops it from the list and refreshes the empty view.
    final void deleteSelectedAnnotations() {
        AnnotationListFragment fragment = this;
        // Items to remove are collected and dropped after the loop, because removing from
        // annotations while iterating over it would throw ConcurrentModificationException.
        List<Annotation> removed = new ArrayList<>();
        for (Annotation annotation : fragment.annotations) {
            if (fragment.selectionTracker.getSelection().contains(annotation.getId())) {
                removed.add(annotation);
                // Stamps the deletion time on the annotation before handing it to the store.
                annotation.setModifiedAt(new Date().getTime());
                fragment.annotationManager.deleteAnnotation(annotation);
                // Deselecting each one leaves no keys in the tracker for ids that are no longer
                // listed.
                fragment.selectionTracker.deselect(annotation.getId());
            }
        }
        fragment.annotations.removeAll(removed);
        fragment.adapter.setAnnotations(fragment.annotations);
        // For example, deleting all 3 of 3 listed annotations leaves 0 items, so the empty message
        // appears.
        fragment.emptyView.setVisibility(fragment.adapter.getItemCount() <= 0 ? View.VISIBLE : View.GONE);
    }

    // Selects every annotation currently listed.
    final void selectAllAnnotations() {
        AnnotationListFragment fragment = this;
        for (Annotation annotation : fragment.annotations) {
            // Uses the same id keys as the tracker; only the currently filtered list gets
            // selected.
            fragment.selectionTracker.select(annotation.getId());
        }
    }

    /**
     * Implemented by the host activity, checked in onAttach and handed to the adapter.
     */
    public interface AnnotationListener {
        void onAnnotationSelected(Annotation annotation);
    }
}
