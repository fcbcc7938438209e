/*
 * Shows a fixed page for slides that cannot be displayed and lets the user swipe past it.
 * Root-view touches feed a gesture detector, whose listener maps horizontal flings to firePrevious
 * or fireNext.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samirediteur.isamir.R;
import fr.pelnodex.pubreader.presentation.view.fragment.NavigableFragment;
import fr.pelnodex.pubreader.storage.IntentFactory;

public class SlideshowUnsupportedFragment extends NavigableFragment {
    static final String TAG = "ec";

    /**
     * Arguments come from an empty Intent converted by IntentFactory, so the fragment carries no
     * slide data.
     */
    public static SlideshowUnsupportedFragment newInstance() {
        Intent intent = new Intent();
        SlideshowUnsupportedFragment fragment = new SlideshowUnsupportedFragment();
        fragment.setArguments(IntentFactory.toBundle(intent));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slideshow_unsupported_slide, container, false);
        GestureDetector detector = new GestureDetector(getContext(), new SlideshowUnsupportedGestureListener(this));
        // Unlike the error page, no inner layout is looked up; the whole root view receives
        // touches.
        view.setOnTouchListener(new SlideshowUnsupportedTouchListener(this, detector));
        return view;
    }
}
