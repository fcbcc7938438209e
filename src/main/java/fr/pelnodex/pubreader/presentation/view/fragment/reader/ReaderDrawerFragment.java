/*
 * Builds the reader's navigation drawer: a pager with swiping turned off that holds contents,
 * annotation thumbnail and resource pages, tab buttons that pick a page, and a go-to field for
 * page labels. Child fragments are created lazily from this fragment's intent and then reused. The
 * header label comes from looking up the on-screen spine items' hrefs in the flattened page list,
 * and that label is put back into the go-to field whenever the drawer closes. The hosting activity
 * must implement ReaderDrawerCallbacks to receive the selected pages and resources.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.reader.OpenPageRequest;
import fr.pelnodex.pubreader.presentation.view.activity.BaseActivity;
import fr.pelnodex.pubreader.presentation.view.component.CustomViewPager;
import fr.pelnodex.pubreader.presentation.view.component.checkableimagebutton.CheckableButton;
import fr.pelnodex.pubreader.storage.IntentFactory;
import fr.pelnodex.pubreader.storage.KeyboardUtils;
import fr.pelnodex.pubreader.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.readium.sdk.android.SpineItem;
import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;

public class ReaderDrawerFragment extends DialogFragment implements DrawerLayout.DrawerListener {
	static final String LOG_TAG = NavigationTableFragment.class.getSimpleName();

	/**
	 * Fragment intent
	 */
	Intent intent;

	/**
	 * Callback interface that all activities containing this fragment must implement. This mechanism allows activities to react to events in this fragment.
	 */
	ReaderDrawerCallbacks callbacks;

	/**
	 * Private fragments
	 */
	private NavigationTableFragment contentFragment;
	/**
	 * Holds a ResourceTableFragment, which onCreateView casts back to reach hasResources; like the
	 * other two pages, it stays null until its getter first builds it.
	 */
	private NavigationTableFragment resourceFragment;
	private ThumbnailListFragment annotationFragment;

	/**
	 * Goto views
	 */
	private View gotoLayout;
	/**
	 * Package-private so the go-to listeners can read and focus it.
	 */
	EditText gotoEditText;

	private String selectedReference;
	/**
	 * Holds the last non-empty header label. It is restored into the go-to field on drawer close
	 * and compared with typed text to spot an unchanged label.
	 */
	String currentPageTitle;
	/**
	 * Holds the title matched by go-to when the field still shows the header label: the first
	 * page's title, or the second page's title when only that one is found.
	 */
	String currentChapterTitle;

	/**
	 * Factory method to get a new navigation fragment instance.
	 *
	 * @param intent
	 * @return new instance of ReaderDrawerFragment
	 */
	public static ReaderDrawerFragment newInstance(Intent intent) {
		// The intent travels as arguments, which the fragment manager keeps across re-creation,
		// and onCreate turns it back into an Intent.
		ReaderDrawerFragment fragment = new ReaderDrawerFragment();
		fragment.setArguments(IntentFactory.toBundle(intent));
		return fragment;
	}

	/**
	 * This method and getContentFiles both go to the contents page, building it on first use.
	 */
	public final List<String> getAnchors(String src) {
		return getContentFragment().getAnchorsFor(src);
	}

	public final List<String> getContentFiles() {
		return getContentFragment().getContentFiles();
	}

	/**
	 * Builds the header label from the first one or two spine items on screen. Example: titles "3"
	 * and "4" give "3 - 4" with the current chapter set to "3", while a single found title gives
	 * that title alone. When neither title is found, the label and the go-to field keep their
	 * previous values. Items past the second are ignored.
	 */
	public final void updateHeaderLabel(List<SpineItem> currentPages) {
		String label = "";

		String firstChapter = "";
		String secondChapter = "";

		if (currentPages.size() > 0) {
			firstChapter = getChapterTitle(currentPages.get(0).getIdRef());
		}

		if (currentPages.size() >= 2) {
			secondChapter = getChapterTitle(currentPages.get(1).getIdRef());
		}

		if (!TextUtils.isEmpty(firstChapter) && !TextUtils.isEmpty(secondChapter)) {
			currentChapterTitle = firstChapter;
			label = firstChapter + " - " + secondChapter;
		} else if (!TextUtils.isEmpty(firstChapter)) {
			currentChapterTitle = firstChapter;
			label = firstChapter;
		} else if (!TextUtils.isEmpty(secondChapter)) {
			currentChapterTitle = secondChapter;
			label = secondChapter;
		}

		if (!TextUtils.isEmpty(label)) {
			currentPageTitle = label;
			gotoEditText.setText(label);
		}
	}

	/**
	 * When the selection comes from the annotation page, only the contents page receives the new
	 * reference; otherwise both pages receive it.
	 */
	public final void setCurrentSelection(String reference, boolean fromAnnotation) {
		selectedReference = reference;
		if (!fromAnnotation)
			getAnnotationFragment().setCurrentSrcHref(reference);
		getContentFragment().setCurrentSrcHref(reference);
	}

	/**
	 * The filter reaches the contents page as its current anchor.
	 */
	public final void applyFilter(String filter) {
		getContentFragment().setCurrentAnchor(filter);
	}

	/**
	 * Resolves a spine id to the title of the page-list point whose content equals that spine
	 * item's href, or null when no point matches.
	 */
	private String getChapterTitle(String idRef) {
		final SpineItem spineItem = ServiceLocator.getReaderManager().getPublication().getPackage().getSpineItem(idRef);
		return findTitleByHref(spineItem.getHref());
	}

	private String findTitleByHref(String href) {
		final NavigationTable nav = ServiceLocator.getReaderManager().getPublication().getPackage().getPageList();
		final List<NavigationElement> flattenTOC = new ArrayList<NavigationElement>();
		// The whole page list is flattened again on every call, so the first matching point in
		// pre-order wins.
		flattenTable(nav, flattenTOC);

		for (final NavigationElement element : flattenTOC) {
			if (element instanceof NavigationPoint) {
				if (TextUtils.equals(((NavigationPoint) element).getContent(), href)) {
					return element.getTitle();
				}
			}
		}

		return null;
	}

	/**
	 * Appends every descendant of the element in pre-order, each parent before its children, and
	 * returns the same list it was given; the element itself is not added. Example: a table
	 * holding A with child A1, then B, yields A, A1, B.
	 */
	List<NavigationElement> flattenTable(final NavigationElement navigationElement, final List<NavigationElement> flattenedTOC) {
		for (final NavigationElement element : navigationElement.getChildren()) {
			flattenedTOC.add(element);
			flattenTable(element, flattenedTOC);
		}
		return flattenedTOC;
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		// Hides the keyboard and drops focus before resetting the text, so a half-typed page label
		// is replaced by the current header label.
		KeyboardUtils.hideKeyboard(getActivity(), gotoEditText);
		gotoEditText.clearFocus();
		gotoEditText.setText(currentPageTitle);
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		// Do nothing
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		// Do nothing
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		// Do nothing
	}

	/**
	 * @param activity supposed to implement ReaderDrawerFragment.ReaderDrawerCallbacks
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the callbacks fails at attach, with a message naming
			// the activity and the required interface.
			callbacks = (ReaderDrawerCallbacks) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement fragment's " + ReaderDrawerCallbacks.class.getSimpleName() + ".");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Rebuilds the intent from the arguments set in newInstance; the lazy child getters pass
		// this field to the fragments they create.
		intent = BaseActivity.toIntent(getArguments());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(false);
		final View rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		final Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.drawer_toolbar);
		final CustomViewPager viewpager = (CustomViewPager) rootView.findViewById(R.id.drawer_viewpager);
		// With paging switched off, the tab buttons below select pages by calling setCurrentItem.
		viewpager.setPagingEnabled(false);
		final CheckableButton showTOC = (CheckableButton) rootView.findViewById(R.id.show_toc_bar_button);
		final CheckableButton showPages = (CheckableButton) rootView.findViewById(R.id.show_page_list_bar_button);
		final CheckableButton showArticle = (CheckableButton) rootView.findViewById(R.id.show_media_content);

		showTOC.setOnClickListener(new TocTabClickListener(this, viewpager));
		showPages.setOnClickListener(new PageListTabClickListener(this, viewpager));
		showArticle.setOnClickListener(new MediaTabClickListener(this, viewpager));

		gotoLayout = rootView.findViewById(R.id.goto_folio_layout);
		gotoEditText = (EditText) rootView.findViewById(R.id.goto_folio_edt);
		gotoEditText.setSelectAllOnFocus(true);
		gotoEditText.setOnFocusChangeListener(new GotoFocusChangeListener(this));
		gotoEditText.setOnEditorActionListener(new GotoEditorActionListener(this));

		final List<NavigationElement> pageList = new ArrayList<NavigationElement>();
		flattenTable(ServiceLocator.getReaderManager().getPublication().getPackage().getPageList(), pageList);
		// The go-to field is shown only when the page list has at least one entry, since go-to
		// matches typed labels against that list.
		final boolean hasPages = (pageList.size() > 0);

		final File thumbnailDir = StorageUtils.getThumbnailsDir(getActivity(), ServiceLocator.getReaderManager().getBook().getIsbn());
		// The annotation tab is shown only when a thumbnail directory exists for the current
		// book's ISBN.
		final boolean hasAnnotations = thumbnailDir.exists();

		// Building the resource fragment here also loads its table, so its resource count is known
		// before the pager exists.
		final boolean hasResources = ((ResourceTableFragment) getResourceFragment()).hasResources();

		boolean displayResources = hasResources;

		final Bundle bundle = getArguments();
		if (bundle != null) {
			// A true "temp" argument hides the resource tab even when resources exist.
			final boolean temporary = bundle.getBoolean("temp", false);
			displayResources &= !temporary;
		}

		if (!displayResources) {
			showArticle.setVisibility(View.GONE);
		}

		if (!hasPages) {
			gotoLayout.setVisibility(View.GONE);
		}
		if (!hasAnnotations) {
			showPages.setVisibility(View.GONE);
		}

		// When no page list, no annotations and no resource tab apply, the whole toolbar is
		// hidden.
		if (!hasPages && !hasAnnotations && !displayResources) {
			toolbar.setVisibility(View.GONE);
		}

		// The buttons are checked by hand below because the contents page starts selected without
		// a page-change event.
		viewpager.setOnPageChangeListener(new DrawerPageChangeListener(this, showTOC, showPages, showArticle));
		getResourceFragment();
		viewpager.setAdapter(new DrawerPagerAdapter(this, getChildFragmentManager()));

		showTOC.setChecked(true);
		showPages.setChecked(false);
		showArticle.setChecked(false);

		if (getDialog() != null) {
			// Drops the title bar when shown as a dialog; Android only accepts requestFeature
			// before the window's content is set.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Creates the contents page as a TableOfContentsFragment on the first call and returns that
	 * same instance afterwards.
	 */
	final NavigationTableFragment getContentFragment() {
		if (contentFragment == null) {
			contentFragment = TableOfContentsFragment.newInstance(intent);
		}
		return contentFragment;
	}

	final ThumbnailListFragment getAnnotationFragment() {
		if (annotationFragment == null) {
			annotationFragment = ThumbnailListFragment.newInstance(intent);
		}
		return annotationFragment;
	}

	/**
	 * Loads the resource table as soon as the fragment is built, so hasResources can be asked
	 * before the page has a view.
	 */
	final NavigationTableFragment getResourceFragment() {
		if (resourceFragment == null) {
			resourceFragment = ResourceTableFragment.newInstance(intent);
			resourceFragment.getNavigationTable();
		}
		return resourceFragment;
	}

	/**
	 * Callback interface that all activities containing this fragment must implement. This mechanism allows activities to react to events in this fragment.
	 */
	public interface ReaderDrawerCallbacks {
		/**
		 * Called when the user selects a new resource from the navigation list.
		 *
		 * @param resource selected resource
		 */
		void onResourceSelected(ResourceEntity resource);

		/**
		 * Called when the user selects a new page from the navigation list.
		 *
		 * @param openPageRequest selected page request
		 */
		void onPageSelected(OpenPageRequest openPageRequest);
	}
}
