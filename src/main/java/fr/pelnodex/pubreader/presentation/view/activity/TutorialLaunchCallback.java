/*
 * Runs once the sync started after book loading completes. It sets the activity title to the
 * loaded book's title, hides the publisher logo in the action bar custom view, then starts a new
 * thread running ReaderStartRunnable, which reaches the parent BookLoadCallback and the loaded
 * book data through this callback.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.callback.CompletionCallback;
import fr.pelnodex.pubreader.reader.BookData;

final class TutorialLaunchCallback implements CompletionCallback {

    final BookLoadCallback parent;
    /**
     * The loaded book data carried over from BookLoadCallback.onLoaded, for the runnable started
     * below.
     */
    final BookData container;

    TutorialLaunchCallback(BookLoadCallback parent, BookData book) {
        this.parent = parent;
        this.container = book;
    }

    @Override
    public final void onComplete() {
        // The title comes from the reader manager's current book, not from the book data held
        // here.
        parent.activity.setTitle(ServiceLocator.getReaderManager().getBook().getTitle());

        // TUTORIAL
        if("alpha_edition".equals("beta_edition")) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(parent.activity);
            boolean isTeacher = ServiceLocator.getReaderManager().isTeacherEdition();
            if (isTeacher && !preferences.getBoolean("tutorial_teacher", false)) {
                preferences.edit().putBoolean("tutorial_teacher", true).apply();
                TutorialActivity.startTutorial(parent.activity, true);
            } else if (!isTeacher && !preferences.getBoolean("tutorial_student", false)) {
                preferences.edit().putBoolean("tutorial_student", true).apply();
                TutorialActivity.startTutorial(parent.activity, false);
            }
        }

        // Hide publisher logo
        ((ImageView)parent.activity.customView.findViewById(R.id.action_bar_publisher_logo)).setVisibility(View.GONE);

        // synchro terminée
        Thread srv = new Thread(new ReaderStartRunnable(this));
        // Started last, after the view updates above have been made on the calling thread.
        srv.start();
    }
}
