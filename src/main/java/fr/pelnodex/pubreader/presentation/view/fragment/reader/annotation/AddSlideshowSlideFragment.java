/*
 * Dialog for adding the current article, page or resource as a slide in a slideshow. The static
 * create*Intent methods encode what is being added as extras, and newInstance turns the intent
 * into fragment arguments. onCreateView reads those arguments back to fill a slideshow spinner, a
 * new-slideshow name field and a slide title field. The OK button hands these views, plus the
 * idref, URL and href, to CreateSlideshowClickListener. Cancel goes to
 * SlideshowCancelClickListener.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.samirediteur.isamir.R;

import java.util.List;

import org.readium.sdk.android.SpineItem;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.domain.model.Presentation.Slide;
import fr.pelnodex.pubreader.storage.IntentFactory;
import fr.pelnodex.pubreader.storage.NavigationUtils;

public class AddSlideshowSlideFragment extends DialogFragment {
    Listener listener;
    SpineItem spineItem;

    public interface Listener {
    }

    /**
     * The flag picks the type, ZOOM when true and ARTICLE when false, and also decides whether the
     * title field is shown.
     */
    public static Intent createArticleIntent(String str, String str2, boolean z) {
        Intent intent = new Intent();
        intent.putExtra("current_idref", str);
        if (z) {
            intent.putExtra("current_type", Slide.SlideType.ZOOM.toString());
        } else {
            intent.putExtra("current_type", Slide.SlideType.ARTICLE.toString());
        }
        intent.putExtra("current_title", str2);
        intent.putExtra("can_edit_title", z);
        return intent;
    }

    /**
     * No can_edit_title extra is written, so onCreateView's default of true keeps the title field
     * visible for pages.
     */
    public static Intent createPageIntent(String str) {
        Intent intent = new Intent();
        intent.putExtra("current_idref", str);
        intent.putExtra("current_type", Slide.SlideType.PAGE.toString());
        return intent;
    }

    /**
     * Audio, video and HTML resources share createResourceIntent and differ only in the subtype;
     * their title field is hidden.
     */
    public static Intent createAudioIntent(String str, String str2) {
        Intent createResourceIntent = createResourceIntent(str, str2);
        createResourceIntent.putExtra("current_subtype", Slide.SlideType.SlideSubType.AUDIO.toString());
        createResourceIntent.putExtra("can_edit_title", false);
        return createResourceIntent;
    }

    public static Intent createVideoIntent(String str, String str2) {
        Intent createResourceIntent = createResourceIntent(str, str2);
        createResourceIntent.putExtra("current_subtype", Slide.SlideType.SlideSubType.VIDEO.toString());
        createResourceIntent.putExtra("can_edit_title", false);
        return createResourceIntent;
    }

    public static Intent createHtmlIntent(String str, String str2) {
        Intent createResourceIntent = createResourceIntent(str, str2);
        createResourceIntent.putExtra("current_subtype", Slide.SlideType.SlideSubType.HTML.toString());
        createResourceIntent.putExtra("can_edit_title", false);
        return createResourceIntent;
    }

    /**
     * The URL goes in its own extra, and the third argument, not the second, becomes the title.
     */
    public static Intent createPdfIntent(String str, String str2, String str3) {
        Intent createResourceIntent = createResourceIntent(str, str3);
        createResourceIntent.putExtra("current_url", str2);
        createResourceIntent.putExtra("current_subtype", Slide.SlideType.SlideSubType.PDF.toString());
        createResourceIntent.putExtra("can_edit_title", false);
        return createResourceIntent;
    }

    /**
     * Resource intents carry an href and no idref, so onCreateView reads a null idref for them.
     */
    private static Intent createResourceIntent(String str, String str2) {
        Intent intent = new Intent();
        intent.putExtra("current_href", str);
        intent.putExtra("current_title", str2);
        intent.putExtra("current_type", Slide.SlideType.RESOURCE.toString());
        return intent;
    }

    public static AddSlideshowSlideFragment newInstance(Intent intent) {
        AddSlideshowSlideFragment addSlideshowSlideFragment = new AddSlideshowSlideFragment();
        addSlideshowSlideFragment.setArguments(IntentFactory.toBundle(intent));
        return addSlideshowSlideFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.slideshow_add_slide, viewGroup, false);
        String idRef = getArguments().getString("current_idref");
        String href = getArguments().getString("current_href");
        String url = getArguments().getString("current_url");
        // The same list feeds the spinner and decides whether the choose-slideshow section is
        // shown. The plain ArrayAdapter labels each entry with its toString().
        List slideshows = ServiceLocator.getReaderManager().getSlideshowStore().getSlideshows();
        this.spineItem = ServiceLocator.getReaderManager().getPublication().getPackage().getSpineItem(idRef);
        Spinner spinner = (Spinner) inflate.findViewById(R.id.slideshow_add_spinner);
        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, slideshows);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        EditText editText = (EditText) inflate.findViewById(R.id.slideshow_add_slideshow_name);
        EditText editText2 = (EditText) inflate.findViewById(R.id.slideshow_add_slide_name);
        // 8 is View.GONE, so the title field and its label leave the layout when the intent
        // forbids editing; if the extra is absent, editing is allowed.
        if (!getArguments().getBoolean("can_edit_title", true)) {
            editText2.setVisibility(8);
            inflate.findViewById(R.id.slideshow_add_slide_name_title).setVisibility(8);
        }
        String title;
        // Without a spine item, the given title is used as is. With one, only a missing title is
        // composed: an empty string passes isEmpty but is not null, so it stays empty.
        if (this.spineItem != null && TextUtils.isEmpty(getArguments().getString("current_title"))) {
            // Build a default title from the page number and the table of contents entry
            String pageListTitle = NavigationUtils.getPageListTitle(this.spineItem);
            String tocTitle = NavigationUtils.getTocTitle(this.spineItem);
            // With label P, page-list title 12 and TOC title Intro, the result is "P 12 - Intro".
            // With only the page it is "P 12", with only the TOC "P - Intro", and with neither
            // just "P".
            title = getArguments().getString("current_title") != null ? getArguments().getString("current_title") : !TextUtils.isEmpty(pageListTitle) && !TextUtils.isEmpty(tocTitle) ? String.format("%s %s - %s", new Object[]{getString(R.string.slideshow_title_page_label), pageListTitle, tocTitle}) : !TextUtils.isEmpty(pageListTitle) ? String.format("%s %s", new Object[]{getString(R.string.slideshow_title_page_label), pageListTitle}) : !TextUtils.isEmpty(tocTitle) ? String.format("%s - %s", new Object[]{getString(R.string.slideshow_title_page_label), tocTitle}) : getString(R.string.slideshow_title_page_label);
        } else {
            title = getArguments().getString("current_title");
        }
        editText2.setText(title);
        // With no slideshows the picker section is hidden; the same flag goes to the OK handler
        // along with the views.
        boolean z = !slideshows.isEmpty();
        if (!z) {
            inflate.findViewById(R.id.slideshow_add_choose_slideshow_layout).setVisibility(8);
        }
        inflate.findViewById(R.id.slideshow_add_ok).setOnClickListener(new CreateSlideshowClickListener(this, z, editText, spinner, editText2, idRef, url, href));
        // The dialog title is set only when the fragment runs as a dialog, as in the add-hyperlink
        // dialog.
        if (getDialog() != null) {
            getDialog().setTitle(R.string.reader_slideshow_select_slideshow_dialog_title);
        }
        inflate.findViewById(R.id.slideshow_add_cancel).setOnClickListener(new SlideshowCancelClickListener(this));
        return inflate;
    }
}
