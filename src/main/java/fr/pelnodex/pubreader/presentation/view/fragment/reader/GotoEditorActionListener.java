/*
 * Handles the Go action of the drawer's go-to field. The trimmed text is matched against the
 * titles of the flattened page list, and the first page point whose title matches becomes an
 * open-page request passed to the drawer's callbacks. When the text still equals the header label
 * the drawer last set, the current chapter title is matched instead. A label with no match shows a
 * short error toast.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.reader.OpenPageRequest;

import java.util.ArrayList;
import java.util.List;

import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;

final class GotoEditorActionListener implements TextView.OnEditorActionListener {
	final ReaderDrawerFragment fragment;

	GotoEditorActionListener(final ReaderDrawerFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_GO) {
			final String text = fragment.gotoEditText.getText().toString().trim();
			if (!TextUtils.isEmpty(text)) {
				final List<NavigationElement> pageList;
				OpenPageRequest openPageRequest = null;
				// Example: with two pages showing, the label reads "iv - v", which names no single
				// page, so the stored first title "iv" is looked up instead.
				if (TextUtils.equals(text, fragment.currentPageTitle)) {
					final String chapterTitle = fragment.currentChapterTitle;
					pageList = new ArrayList<NavigationElement>();
					final NavigationTable nav = ServiceLocator.getReaderManager().getPublication().getPackage().getPageList();
					fragment.flattenTable(nav, pageList);
					for (final NavigationElement element : pageList) {
						if (element instanceof NavigationPoint) {
							if (TextUtils.equals(element.getTitle(), chapterTitle)) {
								openPageRequest = OpenPageRequest.create(((NavigationPoint) element).getContent(), nav.getSourceHref(), pageNumber(chapterTitle));
								break;
							}
						}
					}
				} else {
					pageList = new ArrayList<NavigationElement>();
					final NavigationTable nav = ServiceLocator.getReaderManager().getPublication().getPackage().getPageList();
					fragment.flattenTable(nav, pageList);
					for (final NavigationElement element : pageList) {
						if (element instanceof NavigationPoint) {
							if (TextUtils.equals(element.getTitle(), text)) {
								// The page number is only numeric when the label parses as an
								// integer, so "12" gives 12 and "xii" gives 0.
								openPageRequest = OpenPageRequest.create(((NavigationPoint) element).getContent(), nav.getSourceHref(), pageNumber(text));
								break;
							}
						}
					}
				}
				if (openPageRequest != null) {
					fragment.callbacks.onPageSelected(openPageRequest);
				} else {
					Toast.makeText(fragment.getActivity(), R.string.reader_toc_toolbar_gotopage_error, Toast.LENGTH_SHORT).show();
				}
			}
			// The Go action is reported as handled even when the text is empty or unmatched, so
			// the editor consumes it.
			return true;
		}
		// Other editor actions fall through to the default handling.
		return false;
	}

	/**
	 * The number of a page label: "12" gives 12, and a label that is no number (a roman numeral,
	 * say) gives 0, as the page opens by its href.
	 */
	private static int pageNumber(String label) {
		try {
			return Integer.parseInt(label);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
