/*
 * A Fragment base that forwards next and previous requests to a replaceable NavigationListener and
 * exposes a content layout to callers.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;

public class NavigableFragment extends Fragment {
    static final String TAG = "w";
    protected RelativeLayout contentLayout;
    private NavigationListener navigationListener;

    public interface NavigationListener {
        void onPrevious();

        void onNext();
    }

    public NavigableFragment() {
        // Because it starts with the no-op DefaultNavigationListener, fireNext and firePrevious do
        // nothing before a listener is set. Setting null instead would make them throw
        // NullPointerException.
        this.navigationListener = new DefaultNavigationListener(this);
    }

    public final void setNavigationListener(NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public final void fireNext() {
        this.navigationListener.onNext();
    }

    public final void firePrevious() {
        this.navigationListener.onPrevious();
    }

    public final RelativeLayout getContentLayout() {
        return this.contentLayout;
    }
}
