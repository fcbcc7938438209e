/*
 * Keeps the annotation list's action mode in step with its selection tracker. It opens the mode
 * when items become selected and none is open, and closes it when the selection becomes empty.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.ActionMode;

/** Selection observer that starts or finishes the action mode on selected annotations.*/
final class ActionModeTrigger extends androidx.recyclerview.selection.SelectionTracker.SelectionObserver<String> {
  final AnnotationListFragment fragment;
  final ActionMode.Callback callback;

  ActionModeTrigger(AnnotationListFragment fragment, ActionMode.Callback callback) {
    this.fragment = fragment;
    this.callback = callback;
  }

  @Override
  public final void onSelectionChanged() {
    super.onSelectionChanged();
    if (fragment.selectionTracker.hasSelection() && fragment.actionMode == null) {
      fragment.actionMode = fragment.getActivity().startActionMode(callback);
    } else if (!fragment.selectionTracker.hasSelection() && fragment.actionMode != null) {
      fragment.actionMode.finish();
      // Clearing the reference lets the next selection open a fresh mode instead of being blocked
      // by the finished one.
      fragment.actionMode = null;
    }
  }
}
