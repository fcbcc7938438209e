/*
 * Feeds a RecyclerView with annotations: setAnnotations copies the non-deleted entries,
 * getItemViewType maps each annotation's type to one of four holder classes, and onBindViewHolder
 * hands the annotation, its selected state and the listener to that holder's bind. A
 * SelectionTracker keyed by annotation id, set after construction, is checked on every bind, while
 * AnnotationKeyProvider, AnnotationLookup and AnnotationItemDetails translate between those ids,
 * positions and touches. Taps reach the fragment's listener through AnnotationClickListener.
 * setAnnotations must run before the RecyclerView asks for the item count, because the list starts
 * out null.
 */
package fr.pelnodex.pubreader.presentation.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.selection.SelectionTracker;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.domain.model.Annotation;
import fr.pelnodex.pubreader.domain.model.Annotation.AnnotationType;
import fr.pelnodex.pubreader.presentation.view.component.audioplayer.AudioPlayerView;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.AnnotationListFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.AnnotationListFragment.AnnotationListener;
import fr.pelnodex.pubreader.storage.DateFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows non-deleted annotations with one of four layouts by type. Selection is keyed by annotation
 * id, not position.
 */
public class AnnotationAdapter extends RecyclerView.Adapter {

    private static final String TAG = "a";

    private static final int ITEM_VIEW_TYPE_TEXT = 0;
    private static final int ITEM_VIEW_TYPE_AUDIO = 1;
    private static final int ITEM_VIEW_TYPE_HIGHLIGHT = 2;
    private static final int ITEM_VIEW_TYPE_BOOKMARK = 3;

    private AnnotationListFragment.AnnotationListener listener;

    private List<Annotation> annotations;

    private SelectionTracker<String> selectionTracker;

    public AnnotationAdapter(AnnotationListFragment.AnnotationListener listener) {
        // Stable ids are declared before the adapter is attached, since RecyclerView does not
        // allow changing this flag once observers are registered.
        this.setHasStableIds(true);
        this.listener = listener;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row's position in the filtered list; selection identity comes from the
        // annotation id instead, through AnnotationKeyProvider.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Annotation annotation = annotations.get(position);
        // Starts at TEXT so a type outside the four checked still gets the text layout.
        int viewType = ITEM_VIEW_TYPE_TEXT;
        if (annotation.getType().equals(AnnotationType.TEXT)) {
            viewType = ITEM_VIEW_TYPE_TEXT;
        } else if (annotation.getType().equals(AnnotationType.AUDIO)) {
            viewType = ITEM_VIEW_TYPE_AUDIO;
        } else if (annotation.getType().equals(AnnotationType.HIGHLIGHT)) {
            viewType = ITEM_VIEW_TYPE_HIGHLIGHT;
        } else if (annotation.getType().equals(AnnotationType.BOOKMARK)) {
            viewType = ITEM_VIEW_TYPE_BOOKMARK;
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        // Requires setAnnotations to have been called first, since the list is created there.
        return annotations.size();
    }

    /**
     * Supplies the selection key for a position; AnnotationKeyProvider.getKey delegates here.
     */
    public final String getAnnotationIdAt(int position) {
        return annotations.get(position).getId();
    }

    /**
     * Linear search returning RecyclerView.NO_POSITION when the id is absent, including deleted
     * annotations filtered out earlier. id must not be null.
     */
    public final int indexOfAnnotationId(String id) {
        // Linear scan, so each lookup costs time proportional to the list length.
        for (int i = 0; i < annotations.size(); i++) {
            Annotation annotation = annotations.get(i);
            if (id.equals(annotation.getId())) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Entries are copied into the adapter's own list. Because deleted items are dropped, positions
     * can differ from those in the input list.
     */
    public final void setAnnotations(List<Annotation> annotations) {
        // Created once and then cleared and refilled, so the adapter keeps one list instance and
        // never holds the caller's list.
        if (this.annotations == null) {
            this.annotations = new ArrayList<Annotation>();
        }
        this.annotations.clear();
        // Filtering shifts positions: input [A, deleted B, C] becomes [A, C], so C moves from
        // position 2 to position 1.
        for (Annotation annotation : annotations) {
            // Do not add deleted annotations
            if (!annotation.isDeleted()) {
                this.annotations.add(annotation);
            }
        }
        // The whole list may have changed, so every visible row is rebound.
        this.notifyDataSetChanged();
    }

    /**
     * May stay null; onBindViewHolder then treats every row as unselected.
     */
    public final void setSelectionTracker(SelectionTracker<String> selectionTracker) {
        this.selectionTracker = selectionTracker;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // viewType comes from getItemViewType, and the default branch also covers BOOKMARK.
        switch (viewType) {
            case ITEM_VIEW_TYPE_TEXT:
                return new TextHolder(inflater.inflate(R.layout.annotation_list_text_item, viewGroup, false));
            case ITEM_VIEW_TYPE_AUDIO:
                return new AudioHolder(inflater.inflate(R.layout.annotation_list_audio_item, viewGroup, false));
            case ITEM_VIEW_TYPE_HIGHLIGHT:
                return new HighlightHolder(inflater.inflate(R.layout.annotation_list_highlight_item, viewGroup, false));
            default:
                return new BookmarkHolder(inflater.inflate(R.layout.annotation_list_bookmark_item, viewGroup, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates AnnotationHolder subclasses.
        AnnotationHolder annotationHolder = (AnnotationHolder) holder;

        Annotation annotation = annotations.get(position);

        boolean selected = false;
        // Selection is checked by annotation id, so a selected annotation stays selected after
        // setAnnotations shifts its position.
        if (selectionTracker != null && selectionTracker.isSelected(annotation.getId())) {
            selected = true;
        }

        annotationHolder.bind(annotation, selected, listener);
    }

    /**
     * Base holder for the four row layouts; subclasses call super.bind first and then fill the
     * date label and their own views.
     */
    abstract static class AnnotationHolder extends RecyclerView.ViewHolder {
        TextView annotatedTextView;

        TextView labelView;

        /**
         * Refreshed on every bind so AnnotationItemDetails reports the annotation currently shown,
         * not the one the holder was first bound to.
         */
        String annotationId;

        AnnotationHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.annotation_label_tv);
            // Null when the inflated layout has no such view, which is why bind checks it.
            annotatedTextView = itemView.findViewById(R.id.annotation_annotated_text_tv);
        }

        void bind(Annotation annotation, boolean selected, AnnotationListener listener) {
            annotationId = annotation.getId();

            // Set on every bind so a recycled view does not keep the activated state of the item
            // it showed before.
            itemView.setActivated(selected);

            if (annotatedTextView != null) {
                // Empty or null content hides the view entirely with GONE, so it takes no space in
                // the row.
                if (TextUtils.isEmpty(annotation.getContent())) {
                    annotatedTextView.setVisibility(View.GONE);
                } else {
                    annotatedTextView.setVisibility(View.VISIBLE);
                    annotatedTextView.setText(annotation.getContent());
                }
            }

            // A new listener each bind captures this annotation, so a recycled row reports the
            // annotation it now shows.
            itemView.setOnClickListener(new AnnotationClickListener(this, listener, annotation));
        }
    }

    /**
     * Audio rows add a player view that bind leaves untouched; only the date label is filled.
     */
    private static final class AudioHolder extends AnnotationHolder {
        AudioPlayerView audioPlayerView;

        AudioHolder(View itemView) {
            super(itemView);
            audioPlayerView = itemView.findViewById(R.id.audio_controller);
        }

        @Override
        final void bind(Annotation annotation, boolean selected, AnnotationListener listener) {
            super.bind(annotation, selected, listener);
            String format = itemView.getResources().getString(R.string.date_format);
            // getModifiedAt is used as epoch milliseconds for Date and formatted with the
            // date_format string resource.
            String dateString = DateFormatter.format(format, new Date(annotation.getModifiedAt()));
            labelView.setText(itemView.getResources().getString(R.string.reader_annotation_list_audio_annotation_date_label, dateString));
        }
    }

    private static final class HighlightHolder extends AnnotationHolder {
        HighlightHolder(View itemView) {
            super(itemView);
        }

        @Override
        final void bind(Annotation annotation, boolean selected, AnnotationListener listener) {
            super.bind(annotation, selected, listener);
            String format = itemView.getResources().getString(R.string.date_format);
            String dateString = DateFormatter.format(format, new Date(annotation.getModifiedAt()));
            labelView.setText(itemView.getResources().getString(R.string.reader_annotation_list_highlight_annotation_date_label, dateString));
        }
    }

    private static final class BookmarkHolder extends AnnotationHolder {
        TextView bookmarkTitleView;

        BookmarkHolder(View itemView) {
            super(itemView);
            bookmarkTitleView = itemView.findViewById(R.id.bookmark_title_tv);
        }

        @Override
        final void bind(Annotation annotation, boolean selected, AnnotationListener listener) {
            super.bind(annotation, selected, listener);
            String format = itemView.getResources().getString(R.string.date_format);
            String dateString = DateFormatter.format(format, new Date(annotation.getModifiedAt()));
            labelView.setText(itemView.getResources().getString(R.string.reader_annotation_list_bookmark_date_label, dateString));
            // The content is shown here as the title, and also by the base bind when the layout
            // has annotatedTextView.
            bookmarkTitleView.setText(annotation.getContent());
        }
    }

    private static final class TextHolder extends AnnotationHolder {
        TextView contentView;

        TextHolder(View itemView) {
            super(itemView);
            contentView = itemView.findViewById(R.id.annotation_content_tv);
        }

        @Override
        final void bind(Annotation annotation, boolean selected, AnnotationListener listener) {
            super.bind(annotation, selected, listener);
            String format = itemView.getResources().getString(R.string.date_format);
            String dateString = DateFormatter.format(format, new Date(annotation.getModifiedAt()));
            labelView.setText(itemView.getResources().getString(R.string.reader_annotation_list_text_annotation_date_label, dateString));
            // Shows the annotated text here, while the base bind shows the annotation's own
            // content in annotatedTextView.
            contentView.setText(annotation.getAnnotatedText());
        }
    }
}
