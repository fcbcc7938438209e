/*
 * Supplies the contextual menu shown while annotations are selected. It inflates a delete item
 * with a badge and a select-all item, and routes clicks to the annotation list fragment. When the
 * mode ends, it clears the selection and turns selection mode back on.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.samirediteur.isamir.R;

/** Implementation of an {@link ActionMode.Callback} to display actions on selected annotations.*/
final class AnnotationActionModeCallback implements ActionMode.Callback {
  final AnnotationListFragment fragment;

  AnnotationActionModeCallback(AnnotationListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
    // Recorded on the fragment so ActionModeTrigger sees an open mode and does not start a second
    // one.
    fragment.actionMode = mode;
    MenuInflater inflater = mode.getMenuInflater();
    inflater.inflate(R.menu.action_mode_annotation_selection_menu, menu);
    MenuItem item = menu.findItem(R.id.menu_delete_selected_annotation);
    // The badge text starts at "0"; when the delete item has no action view, the badge is skipped.
    if (item != null && item.getActionView() != null) {
      TextView itemView = (TextView) item.getActionView().findViewById(R.id.badge_value);
      itemView.setText("0");
    }
    return true;
  }

  @Override
  public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    fragment.disableSelectionMode();
    // Returning false tells the framework the menu was not changed by this preparation.
    return false;
  }

  @Override
  public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_delete_selected_annotation:
        fragment.deleteSelectedAnnotations();
        // Finishing the mode after deleting triggers onDestroyActionMode, which clears the
        // selection.
        mode.finish();
        return false;
      case R.id.menu_select_all_annotation:
        fragment.selectAllAnnotations();
        return false;
      default:
        return false;
    }
  }

  @Override
  public final void onDestroyActionMode(ActionMode mode) {
    // Runs however the mode ends, including after a delete or a back press, so no items stay
    // selected once the menu closes.
    fragment.selectionTracker.clearSelection();
    fragment.enableSelectionMode();
  }
}
