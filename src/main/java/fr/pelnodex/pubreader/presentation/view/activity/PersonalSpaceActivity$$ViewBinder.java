/*
 * Binds three PersonalSpaceActivity views by id into its public fields and wires the help icon's
 * click to onHelpClick. unbind clears the same three fields.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.samirediteur.isamir.R;

public class PersonalSpaceActivity$$ViewBinder<T extends PersonalSpaceActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted text names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.personal_space_toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.personal_space_toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.personal_space_refresh_sync_icon, "field 'mSynchroButton'");
    target.mSynchroButton = finder.castView(view, R.id.personal_space_refresh_sync_icon, "field 'mSynchroButton'");
    view = finder.findRequiredView(source, R.id.personal_space_help_icon, "field 'mHelpButton' and method 'onHelpClick'");
    target.mHelpButton = finder.castView(view, R.id.personal_space_help_icon, "field 'mHelpButton'");
    // DebouncingOnClickListener ignores a click that arrives right after another, so a quick
    // double tap calls onHelpClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View v
      ) {
        target.onHelpClick();
      }
    });
  }

  /**
   * Clearing the fields leaves the target holding no views after unbinding.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mSynchroButton = null;
    target.mHelpButton = null;
  }
}
