/*
 * Switches the annotation list to bookmarks when its filter button is checked. It replaces the
 * fragment's list, refreshes the adapter and shows the bookmark-specific empty message.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;
import android.widget.CompoundButton;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.domain.model.Annotation;

/** Implementation of an {@link CompoundButton.OnCheckedChangeListener} in order to filter the bookmark annotations.*/
final class BookmarkCheckListener implements CompoundButton.OnCheckedChangeListener {

  final AnnotationListFragment fragment;

  BookmarkCheckListener(AnnotationListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Unchecking leaves the list as it is; only a check reloads it.
    if (isChecked) {
      fragment.annotations = fragment.annotationManager.getAnnotationByType(Annotation.AnnotationType.BOOKMARK);
      fragment.adapter.setAnnotations(fragment.annotations);
      fragment.adapter.notifyDataSetChanged();
      fragment.emptyTextView.setText(R.string.reader_annotation_list_no_bookmark_message);
      // The empty view is visible only when the adapter holds zero items, for example when no
      // bookmarks are saved.
      fragment.emptyView.setVisibility(fragment.adapter.getItemCount() <= 0 ? View.VISIBLE : View.GONE);
    }
  }
}
