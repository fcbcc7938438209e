/*
 * Forwards a click on the personal space help control to the activity's onHelpClick. The
 * debouncing base class ignores further clicks until its posted reset runs, so rapid taps trigger
 * the handler once.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class HelpClickListener extends DebouncingOnClickListener {
    final PersonalSpaceActivity$$ViewBinder binder;
    final PersonalSpaceActivity target;

    HelpClickListener(PersonalSpaceActivity$$ViewBinder personalSpaceActivity$$ViewBinder, PersonalSpaceActivity personalSpaceActivity) {
        this.binder = personalSpaceActivity$$ViewBinder;
        this.target = personalSpaceActivity;
    }

    @Override // butterknife.internal.DebouncingOnClickListener
    public final void doClick(View view) {
        this.target.onHelpClick();
    }
}
