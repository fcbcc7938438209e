/*
 * Shows a fixed error page inside a slideshow and lets the user swipe past it. Touches on the root
 * view go to a gesture detector, whose listener turns horizontal flings into firePrevious or
 * fireNext.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.samirediteur.isamir.R;
import fr.pelnodex.pubreader.presentation.view.fragment.NavigableFragment;
import fr.pelnodex.pubreader.storage.IntentFactory;

public class SlideshowErrorFragment extends NavigableFragment {
    static final String TAG = "dz";

    /**
     * Arguments come from an empty Intent converted by IntentFactory, so the fragment carries no
     * slide data.
     */
    public static SlideshowErrorFragment newInstance() {
        Intent intent = new Intent();
        SlideshowErrorFragment fragment = new SlideshowErrorFragment();
        fragment.setArguments(IntentFactory.toBundle(intent));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slideshow_error_slide, container, false);
        // The found layout is kept in contentLayout, a field declared outside this class.
        contentLayout = (RelativeLayout) view.findViewById(R.id.noAnnotationMessage);
        GestureDetector detector = new GestureDetector(getContext(), new SlideshowErrorGestureListener(this));
        // The listener sits on the whole root view, so a swipe anywhere on the page counts.
        view.setOnTouchListener(new SlideshowErrorTouchListener(this, detector));
        return view;
    }
}
