/*
 * Shows one slideshow slide by slide, each slide as a fragment in the fragment container. onCreate
 * leaves unless the shared reader manager has a ready book, then reads the slideshow id and start
 * index from the intent, drops slides marked deleted, opens a SlideshowNavigator at the index and
 * shows its current slide. createSlideFragment picks the fragment for a slide from its type and
 * subtype, showSlide swaps it in with this activity as its navigation listener, and updateTitle
 * rebuilds the title from the navigator. The navigator is the shared state, so the title code
 * needs it to exist.
 */
package fr.pelnodex.pubreader.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.business.content.ReaderManager;
import fr.pelnodex.pubreader.business.content.SlideshowNavigator;
import fr.pelnodex.pubreader.business.content.SlideshowStore;
import fr.pelnodex.pubreader.domain.model.Presentation;
import fr.pelnodex.pubreader.reader.OpenPageRequest;
import fr.pelnodex.pubreader.presentation.view.fragment.NavigableFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.ArticleFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.AudioReaderFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.EpubReaderFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.PdfResourceFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.ReaderFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.HtmlResourceFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.SlideshowErrorFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.SlideshowUnsupportedFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.UrlResourceFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.VideoReaderFragment;
import fr.pelnodex.pubreader.storage.SpineMatcher;

import java.util.Iterator;
import java.util.List;

import org.readium.sdk.android.SpineItem;

/**
 * A class to handle slideshow view
 */
public class SlideshowActivity extends BaseActivity implements ArticleFragment.ArticleFragmentListener,
		NavigableFragment.NavigationListener {

	private static final String LOG_TAG = "SlideshowActivity";

	private SharedPreferences preferences;

	/**
	 * Holds the open slideshow and the current slide; created in onCreate and read by showSlide,
	 * updateTitle and the navigation callbacks.
	 */
	private SlideshowNavigator slideshowPlayer;

	/** Summary view. */
	private View summaryView;

	/**
	 * Launch intent for a slideshow opened at a given slide; the index is a position in the list
	 * left after deleted slides are dropped in onCreate.
	 */
	public static Intent createIntentWithIndex(Context context, String slideshowId, int slideIndex) {
		Intent intent = new Intent(context, SlideshowActivity.class);
		Log.d(LOG_TAG, "Get calling intent with : " + slideshowId + " at " + slideIndex);
		intent.putExtra("extra_slideshow_id", slideshowId);
		intent.putExtra("extra_slide_index", slideIndex);
		return intent;
	}

	/**
	 * Launch intent without an index, so onCreate falls back to index 0, the first remaining
	 * slide.
	 */
	public static Intent createIntent(Context context, String slideshowId) {
		Intent intent = new Intent(context, SlideshowActivity.class);
		Log.d(LOG_TAG, "Get calling intent with : " + slideshowId);
		intent.putExtra("extra_slideshow_id", slideshowId);
		return intent;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(LOG_TAG, "onConfigurationChanged(" + newConfig + ")");
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Order matters here: the activity finishes before touching the intent when no book is ready,
	 * and the action bar is set up only after the navigator exists because updateTitle reads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slideshow_activity);
		ButterKnife.bind(this); // Initialize field annotations

		// Get SharedPreferences
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The screen is kept on only when the keep_screen_on preference is set; it defaults to
		// false.
		boolean keepScreenOn = preferences.getBoolean("keep_screen_on", false);
		if (keepScreenOn) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		// Toolbar
		setSupportActionBar((Toolbar) findViewById(R.id.reader_toolbar));

		// Inflated without a parent, so it gets no layout params from a container.
		summaryView = getLayoutInflater().inflate(R.layout.abc_summary, null);

		if (getIntent().hasExtra(Intent.EXTRA_TITLE)) {
			setTitle(getIntent().getStringExtra(Intent.EXTRA_TITLE));
		}

		ReaderManager book = ServiceLocator.getReaderManager();

		// A missing manager and a book that is not ready both end the activity at once; the return
		// keeps the rest of onCreate from running with no book.
		if (book != null && book.isReady()) {
			// Ready to read
		} else {
			// Book is not loaded, exiting
			finish();
			return;
		}

		Intent intent = getIntent();

		if (intent != null && intent.hasExtra("extra_slideshow_id")) {
			String slideshowId = intent.getStringExtra("extra_slideshow_id");
			// A missing index extra reads as 0.
			int slideIndex = intent.getIntExtra("extra_slide_index", 0);

			// The result is used without a null check, so the id must resolve to a slideshow.
			Presentation slideshow = SlideshowStore.getSlideshowById(slideshowId);
			// Deleted slides (kept until the sync) are neither shown nor counted, as in the
			// slideshow list whose positions the slide index follows.
			for (Iterator<Presentation.Slide> slides = slideshow.getSlides().iterator(); slides.hasNext(); ) {
				if (slides.next().isDeleted()) {
					// Removal goes through the iterator, since removing from the list inside a
					// for-each loop would throw ConcurrentModificationException.
					slides.remove();
				}
			}
			// From here the navigator owns the position, and the index applies to the filtered
			// list: with slides A, B (deleted), C and index 1, the list becomes A, C and C is
			// shown.
			slideshowPlayer = new SlideshowNavigator();
			slideshowPlayer.open(slideshow, slideIndex);

			showSlide(slideshowPlayer.getCurrentItem());
		} else {
			Toast.makeText(this, "Invalid slideshow id.", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// Runs only when the theme supplies an action bar; without one, updateTitle still sets the
		// activity title.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {

			actionBar.setIcon(android.R.color.transparent);
			actionBar.setLogo(android.R.color.transparent);
			getSupportActionBar().setCustomView(summaryView);
			// setDisplayOptions(int) replaces all option flags with exactly these three, so any
			// flag not listed is cleared.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
			// The up arrow is drawn with a close icon; pressing it arrives in
			// onOptionsItemSelected as android.R.id.home.
			actionBar.setHomeAsUpIndicator(R.drawable.bar_close);

			updateTitle();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the title each time the activity comes back to the front.
		updateTitle();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs the result and every extra of the returned intent; nothing is acted on.
		Log.d(LOG_TAG, "onActivityResult(" + requestCode + "," + resultCode + ")");

		if (data != null) {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				for (String key : bundle.keySet()) {
					Log.d(LOG_TAG, "[" + key + "=" + bundle.get(key) + "]");
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home, drawn as the close icon, goes through onBackPressed and so finishes the activity;
		// any other item is left to the superclass.
		boolean kept = false;

		// Handle action buttons
		switch (item.getItemId()) {
			case android.R.id.home: {
				onBackPressed();
				kept = true;
				break;
			}
		}

		if (kept) return true;
		else return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back always finishes the activity, so it never steps back through earlier slides.
		finish();
	}


	/**
	 * Requests to open a resource, an external resource, a PDF or audio are ignored while a slideshow
	 * is shown.
	 */
	@Override
	public final void onExternalResourceRequested(String slideShowId) {
	}

	@Override
	public final void onPdfRequested(String slideShowId) {
	}

	@Override
	public final void onAudioRequested(String slideShowId, boolean shouldPlay, List<String> idRefs, String searchQuery) {
	}

	@Override
	public final void onResourceRequested(String slideShowId, String audioFile) {
	}

	/**
	 * Page and article requests from a slide fragment are only logged and do not change the slide
	 * shown.
	 */
	@Override
	public final void onPageRequested(OpenPageRequest openPageRequest) {
		Log.d(LOG_TAG, "onPageRequested() called with: openPageRequest = [" + openPageRequest + "]");
    }

	@Override
	public final void onArticleRequested(String idRef, List<String> highlights, String searchQuery) {
		Log.d(LOG_TAG, "onArticleRequested(" + idRef + ", " + highlights + ")");
    }

	@Override
	public final void onPrevious() {
		Presentation.Slide slide = slideshowPlayer.next();
		// When the navigator returns null the fragment already shown stays in place.
		if (slide != null) {
			showSlide(slide);
		}
	}

	@Override
	public final void onNext() {
		Presentation.Slide slide = slideshowPlayer.previous();
		if (slide != null) {
			showSlide(slide);
		}
	}

	// Create a fragment to handle a page
	private NavigableFragment createSlideFragment(Presentation.Slide slide) {
		Log.d(LOG_TAG, "getSlideFragment() called with: slide = [" + slide + "]");

		// Each call builds a new fragment; nothing is reused between slides.
		NavigableFragment fragment;

		if (slide != null) {
			if (slide.isVisible()) {

				fragment = SlideshowErrorFragment.newInstance();

			} else {
				// The slide type picks the fragment: URL slides and RESOURCE slides of subtype URL
				// both open as a web resource, and FILE slides get the unsupported placeholder.
				switch (slide.getType()) {
					case URL:
						fragment = UrlResourceFragment.newInstance(slide.getUrl(), slide.getName());
						break;
					case FILE:
						fragment = SlideshowUnsupportedFragment.newInstance();
						break;
					case BLANK:
						// A blank slide is shown by a ReaderFragment built from the slide id
						// alone.
						fragment = ReaderFragment.newInstance(slide.getSlideId());
						break;
					case RESOURCE:
						// Resource slides branch again on their subtype: video and audio use the
						// href, PDF and URL use the url, and any subtype not listed falls back to
						// an HTML view of the href.
						switch (slide.getSubType()) {
							case VIDEO:
								fragment = VideoReaderFragment.newSlideshowInstance(slide.getHref());
								break;
							case AUDIO:
								fragment = AudioReaderFragment.newInstance(slide.getHref(), slide.getName());
								break;
							case PDF:
								fragment = PdfResourceFragment.newInstance(slide.getUrl());
								break;
							case URL:
								fragment = UrlResourceFragment.newInstance(slide.getUrl(), slide.getName());
								break;
							// An UNKNOWN subtype opens as an article at the slide's idRef, the
							// same way ARTICLE slides do.
							case UNKNOWN:
								Intent articleIntent = ArticleFragment.createIntent(this, OpenPageRequest.fromIdRef(slide.getIdRef()),
										slide.getSlideId());
								fragment = ArticleFragment.newInstance(articleIntent);
								break;
							default:
								fragment = HtmlResourceFragment.newInstance(slide.getHref());
								break;
						}
						break;
					case ARTICLE:
						Intent articleIntent = ArticleFragment.createIntent(this, OpenPageRequest.fromIdRef(slide.getIdRef()),
								slide.getSlideId());
						fragment = ArticleFragment.newInstance(articleIntent);
						break;
					default:
						// For any other type the idRef is matched against the publication spine. A
						// linear spine item opens paged; a non-linear item or no match opens as an
						// article. This needs ServiceLocator.getReaderManager() to be non-null.
						OpenPageRequest source = OpenPageRequest.fromIdRef(slide.getIdRef());
						SpineItem item = SpineMatcher.findByIdRefOrHref(source, ServiceLocator.getReaderManager().getPublication().getPackage().getSpineItems());

						if (item != null && item.isLinear()) {
							// Navigable spine item
							fragment = EpubReaderFragment.newSlideshowInstance(getIntent(), source, slide.getSlideId());
						} else {
							// Display the resource as an article
							fragment = ArticleFragment.newInstance(ArticleFragment.createIntent(this, source, slide.getSlideId()));
						}

						break;
				}
			}
		} else {
			// A null slide gets an empty reader fragment instead of an error.
			fragment = ReaderFragment.newEmptyInstance();
		}

		return fragment;
	}

	/**
	 * Replaces whatever fragment is in the container without adding to the back stack, so shown
	 * slides do not pile up.
	 */
	private void showSlide(Presentation.Slide slide) {
		NavigableFragment fragment = createSlideFragment(slide);
		// The listener is set before the commit, so the fragment already has it when it starts.
		fragment.setNavigationListener(this);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		transaction.commit();

		// The title is rebuilt after every slide change from the navigator's current slide.
		updateTitle();
	}
	/**
	 * Builds "title - position/count - slide name" from the navigator, with a 1-based position in
	 * the filtered list: for a slideshow "Intro" whose current slide is the second of 3 and named
	 * "Map", the title is "Intro - 2/3 - Map". If the current slide is not in the list, indexOf
	 * gives -1 and the position reads 0. The current slide must not be null.
	 */
	private void updateTitle() {
		String title = slideshowPlayer.getSlideshow().getTitle();
		String pos = (slideshowPlayer.getSlideshow().getSlides().indexOf(slideshowPlayer.getCurrentItem()) + 1) + "/" + slideshowPlayer.getSlideshow().getSlides().size();
		String name = slideshowPlayer.getCurrentItem().getName();
		title += " - " + pos + " - " + name;

		setTitle(title);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(title);
		}
	}
}
