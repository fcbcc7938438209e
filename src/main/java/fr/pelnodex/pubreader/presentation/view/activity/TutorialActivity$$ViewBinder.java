/*
 * Binds and clears TutorialActivity's pager field for ButterKnife: bind finds the tutorial_pager
 * view, fails with the given field description if it is absent, and casts it to ViewPager; unbind
 * sets the field back to null so the view is no longer referenced.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.samirediteur.isamir.R;

// Generated code from Butter Knife. Do not modify!
public class TutorialActivity$$ViewBinder<T extends fr.pelnodex.pubreader.presentation.view.activity.TutorialActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tutorial_pager, "field 'mTutorialPager'");
    target.mTutorialPager = (ViewPager) finder.castView(view, R.id.tutorial_pager, "field 'mTutorialPager'");
  }

  @Override public void unbind(T target) {
    target.mTutorialPager = null;
  }
}
