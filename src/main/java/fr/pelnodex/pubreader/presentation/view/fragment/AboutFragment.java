/*
 * Builds the about screen: it inflates the layout, fills the version line and the support and
 * website labels from format strings, and wires the support, website and privacy text views to
 * paired listeners. Each touch listener recolours its view while pressed and returns false, so the
 * matching click listener still receives the tap and starts a mail or browser intent. The
 * listeners reach the views through this fragment's fields, so those fields must be assigned here
 * before any touch can arrive.
 */
package fr.pelnodex.pubreader.presentation.view.fragment;

import android.support.v4.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samirediteur.isamir.R;

public class AboutFragment extends Fragment {
    private static final String TAG = "a";

    /**
     * Package-private, like the next two link fields, because a touch listener in this package
     * recolours the view directly.
     */
    TextView supportLinkView;

    TextView websiteLinkView;

    TextView privacyLinkView;

    private ImageView appIconView;

    private TextView applicationNameView;

    private TextView versionView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false returns the inflated layout itself, which the fragment framework then
        // attaches to container.
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        this.appIconView = (ImageView) rootView.findViewById(R.id.about_app_icon);

        this.applicationNameView = (TextView) rootView.findViewById(R.id.about_application_name);

        this.versionView = (TextView) rootView.findViewById(R.id.about_version);
        this.versionView.setText(
                getString(R.string.about_version, "2.3.5 (467)"));

        this.supportLinkView = (TextView) rootView.findViewById(R.id.about_support_link);
        this.supportLinkView.setText(getString(R.string.about_support_label, getString(R.string.application_title)));
        this.supportLinkView.setOnTouchListener(new SupportLinkTouchListener(this));
        this.supportLinkView.setOnClickListener(new SupportLinkClickListener(this));

        this.websiteLinkView = (TextView) rootView.findViewById(R.id.about_website_link);
        this.websiteLinkView.setText(getString(R.string.about_website_label, getString(R.string.application_title)));
        this.websiteLinkView.setOnTouchListener(new WebsiteTouchListener(this));
        this.websiteLinkView.setOnClickListener(new WebsiteClickListener(this));

        this.privacyLinkView = (TextView) rootView.findViewById(R.id.about_privacy_statement_link);
        this.privacyLinkView.setOnTouchListener(new PrivacyTouchListener(this));
        this.privacyLinkView.setOnClickListener(new PrivacyClickListener(this));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
