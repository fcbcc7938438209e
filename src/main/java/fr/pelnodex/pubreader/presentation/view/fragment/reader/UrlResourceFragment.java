/*
 * Shows a single tappable link inside the reader. newInstance parses the URL into an intent's
 * data, puts the title in EXTRA_TITLE, and stores that intent as the fragment's arguments.
 * onCreate reads both back. onCreateView renders them as an HTML anchor and routes touches on the
 * content frame through a gesture detector.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.presentation.view.fragment.NavigableFragment;
import fr.pelnodex.pubreader.storage.IntentFactory;

public class UrlResourceFragment extends NavigableFragment {

    static final String TAG = "en";
    private String url = "";
    private String title = "";

    public static UrlResourceFragment newInstance(String url, String title) {

        Intent i = new Intent();

        Uri uri;
        try {
            // If parsing throws, a loopback http address takes the link's place so the fragment is
            // still created; the exception is only printed.
            uri = Uri.parse(url);
        } catch (Exception e) {
            uri = Uri.parse("http://127.0.0.1");
            e.printStackTrace();
        }

        i.setData(uri);
        i.putExtra(Intent.EXTRA_TITLE, title);

        UrlResourceFragment urlResourceFragment = new UrlResourceFragment();
        // The link lives in the arguments, so a recreated fragment shows it again.
        urlResourceFragment.setArguments(IntentFactory.toBundle(i));

        return urlResourceFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent intent = IntentFactory.toIntent(getArguments());
        url = intent.getDataString();
        // getStringExtra gives null when the arguments carry no title.
        title = intent.getStringExtra(Intent.EXTRA_TITLE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View resourceView = inflater.inflate(R.layout.fragment_url_resource, container, false);

        TextView linkTextView = (TextView) resourceView.findViewById(R.id.resource_link_textview);
        // LinkMovementMethod makes the anchor span respond to taps, which open the URL with a view
        // intent.
        linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
        linkTextView.setText(Html.fromHtml("<a href=\"" + url + "\">" + title + "</a>"));


        // contentLayout is inherited from NavigableFragment and is set here to the no-annotation
        // message layout.
        contentLayout = (RelativeLayout) resourceView.findViewById(R.id.noAnnotationMessage);


        // Initialize the Gesture Detector and Listener
        GestureDetector gestureDetector = new GestureDetector(getContext(), new UrlResourceGestureListener(this));
        View.OnTouchListener touchListener = new UrlResourceTouchListener(this, gestureDetector);


        // Touches on the content frame go through the touch listener, which holds the gesture
        // detector built with this fragment's gesture listener.
        resourceView.findViewById(R.id.content_frame).setOnTouchListener(touchListener);

        return resourceView;
    }
}
