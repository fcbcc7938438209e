/*
 * Reacts to a compound button being checked by reloading the annotations from the fragment's
 * annotation manager into its list adapter. It then shows the empty view with the no-annotation
 * message when the adapter holds no items.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.view.View;
import android.widget.CompoundButton;

import com.samirediteur.isamir.R;

final class AnnotationFilterListener implements CompoundButton.OnCheckedChangeListener {
	final AnnotationListFragment fragment;

	AnnotationFilterListener(AnnotationListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking does nothing here, and only the checked state reloads the list.
		if (isChecked) {
			fragment.annotations = fragment.annotationManager.getAnnotations();
			fragment.adapter.setAnnotations(fragment.annotations);
			fragment.adapter.notifyDataSetChanged();
			fragment.emptyTextView.setText(R.string.reader_annotation_list_no_annotation_message);
			fragment.emptyView.setVisibility(fragment.adapter.getItemCount() <= 0 ? View.VISIBLE : View.GONE);
		}
	}
}
