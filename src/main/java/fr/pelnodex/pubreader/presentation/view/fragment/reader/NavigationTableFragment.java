/*
 * Shows a book's navigation tree as a flat list with one row per entry, indented by nesting level,
 * and follows the reader's position in it. flattenNavigation walks the tree depth-first, so a
 * parent comes right before its descendants. collectDepths records each entry's level for the
 * indent. Each onResume rebuilds both the adapter and a TocItemClickListener from two flattenings
 * of the same tree, so their positions match. setCurrentSrcHref and setCurrentAnchor store the
 * reading location, which getView and findItemIndex use to highlight one row and scroll to it.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.domain.model.Book;
import fr.pelnodex.pubreader.presentation.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationPoint;
import org.readium.sdk.android.components.navigation.NavigationTable;

/**
 * Base dialog listing a navigation table as one flat, indented list. Subclasses supply the table
 * through getNavigationTable, and the host activity must implement
 * ReaderDrawerFragment.ReaderDrawerCallbacks.
 */
public abstract class NavigationTableFragment extends DialogFragment
{
	protected static final String TAG = "cn";

	/**
	 * Filled in onCreate from the fragment arguments and from the book repository.
	 */
	protected String bookId;
	protected Book book;

	protected ListView	               listView;
	protected NavigationAdapter	       adapter;
	/**
	 * Set in onAttach; TocItemClickListener reads it to forward the chosen page.
	 */
	protected ReaderDrawerFragment.ReaderDrawerCallbacks	callbacks;

	/**
	 * Never null: both setters turn null into "", so the TextUtils.isEmpty checks in getView and
	 * findItemIndex treat a missing value and an empty one alike.
	 */
	protected String	currentAnchor	= "", currentSrcHref = "";

	public NavigationTableFragment()
	{}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Activities containing this fragment must implement its callbacks.
		try
		{
			// The cast is the only check that the host implements the callbacks; a failing cast is
			// rethrown with a message naming the host and the required interface.
			callbacks = (ReaderDrawerFragment.ReaderDrawerCallbacks) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity.toString() + " must implement fragment's "
			        + ReaderDrawerFragment.ReaderDrawerCallbacks.class.getSimpleName() + ".");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final Intent extras = BaseActivity.toIntent(getArguments());
		// The arguments are converted to an Intent and the book id is read under this extra key; a
		// missing key leaves bookId null before the repository lookup.
		bookId = extras.getStringExtra("com.samirediteur.isamir.reader.EXTRA_BOOK_ID");

		book = ServiceLocator.getBookRepository().getBook(bookId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setHasOptionsMenu(false);

		View view = inflater.inflate(R.layout.fragment_navigation_table, container, false);
		listView = (ListView) view.findViewById(R.id.navigation_table_listview);

		// Set no title on the DialogFragment
		if (getDialog() != null)
		{
			// getDialog is null when the fragment is embedded instead of shown as a dialog;
			// requestFeature must run before the dialog's content view is set, which is why it
			// happens here.
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	protected void populateList()
	{
		// The listener gets its own depth-first flattening, in the same order as the adapter's
		// items, so a clicked position indexes the right element.
		List<NavigationElement> flatToc = flattenNavigation(getNavigationTable(),
		        new ArrayList<NavigationElement>());

		// The adapter computes its items and depths only in its constructor, so a new adapter is
		// the way to pick up a changed table.
		adapter = new NavigationAdapter(getNavigationTable());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new TocItemClickListener(this, flatToc));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// From the first resume on, adapter is non-null, and the setters redraw only then; values
		// set earlier are simply stored and used when this builds the adapter.
		populateList();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return false;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
	}

	public final void setCurrentSrcHref(String href)
	{
		if (href == null)
		{
			currentSrcHref = "";
		}
		else
		{
			currentSrcHref = href;
		}
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	public final void setCurrentAnchor(String anchor)
	{
		if (anchor == null)
		{
			currentAnchor = "";
		}
		else
		{
			currentAnchor = anchor;
		}

		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		
		// The scroll target uses the stored currentSrcHref, so when both values change, call
		// setCurrentSrcHref first. A result of -1 means no row matched, and the list stays where
		// it is.
		int scrollIndex = adapter.findItemIndex(currentSrcHref, currentAnchor);
		if (scrollIndex != -1)
		{
			listView.smoothScrollToPosition(scrollIndex);
		}
		}
	}

	public final List<String> getContentFiles()
	{
		List<NavigationElement> toc = flattenNavigation(getNavigationTable(),
		        new ArrayList<NavigationElement>());
		Set<String> hrefs = new HashSet<String>();
		for (NavigationElement ne : toc)
		{
			if (ne instanceof NavigationPoint)
			{
				String href = ((NavigationPoint) ne).getContent();
				// Drops the fragment, e.g. "ch2.xhtml#sec3" becomes "ch2.xhtml". The HashSet keeps
				// one copy per file, so the returned order is not table order.
				href = href.split("#")[0];
				hrefs.add(href);
			}
		}
		List<String> result = new ArrayList<String>();
		result.addAll(hrefs);
		return result;
	}

	public final List<String> getAnchorsFor(String srcHref)
	{
		List<NavigationElement> toc = flattenNavigation(getNavigationTable(),
		        new ArrayList<NavigationElement>());
		List<String> anchors = new ArrayList<String>();
		for (NavigationElement ne : toc)
		{
			if (ne instanceof NavigationPoint)
			{
				String href = ((NavigationPoint) ne).getContent();
				String[] tokens = href.split("#");
				// Only hrefs that split into a file part and an anchor count. "ch2.xhtml#sec3"
				// gives two tokens, while "ch2.xhtml" and "ch2.xhtml#" give one, since split drops
				// trailing empty strings.
				if (tokens.length == 2)
				{
					if (tokens[0].equals(srcHref))
					{
						anchors.add(tokens[1]);
					}
				}
			}
		}
		return anchors;
	}

	protected final List<NavigationElement> flattenNavigation(
	        NavigationElement navigationElement, List<NavigationElement> result)
	{
		// Pre-order walk: each child is appended before its own children, and the root itself is
		// never added.
		for (NavigationElement ne : navigationElement.getChildren())
		{
			result.add(ne);
			flattenNavigation(ne, result);
		}
		return result;
	}

	private Map<NavigationElement, Integer> collectDepths(NavigationElement navigationElement,
	        Map<NavigationElement, Integer> depthMap, int depth)
	{
		// Top-level children get depth 0 and their children 1. For example, chapter A with section
		// A1 yields A→0 and A1→1, so A1 is indented 40px in getView.
		int nextDepth = depth + 1;
		for (NavigationElement ne : navigationElement.getChildren())
		{
			depthMap.put(ne, depth);
			collectDepths(ne, depthMap, nextDepth);
		}
		return depthMap;
	}

	protected class NavigationAdapter extends BaseAdapter
	{
		List<NavigationElement>				             items	= new ArrayList<NavigationElement>();

		Map<NavigationElement, Integer>	                 depths	= new HashMap<NavigationElement, Integer>();

		public NavigationAdapter(NavigationTable navigationTable)
		{
			items = flattenNavigation(navigationTable, items);
			// collectDepths visits exactly the nodes flattenNavigation added, so every item has a
			// depth; getView unboxes it without a null check.
			depths = collectDepths(navigationTable, depths, 0);
		}

		public final NavigationElement getElement(int position)
		{
			return items.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;

			if (convertView == null)
			{
				// A row is inflated only when the ListView has no recycled view. Recycled rows
				// keep their old padding and background, so both are set again below.
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				view = inflater.inflate(R.layout.navigation_table_list_item, parent, false);
			}

			NavigationElement element = getElement(position);
			Integer depth = depths.get(element);
			TextView entryView = (TextView) view.findViewById(R.id.navigation_table_list_item_title);
			entryView.setText(element.getTitle());
			// padding left 40px per depth level
			entryView.setPadding(depth * 40, entryView.getPaddingTop(), entryView.getPaddingRight(),
			        entryView.getPaddingBottom());

			// reset default high light on element
			view.setBackgroundColor(getResources().getColor(android.R.color.transparent));

			// highlight current navigation element (by content src attribute)
			if (element instanceof NavigationPoint && !TextUtils.isEmpty(currentSrcHref))
			{
				// Every NavigationPoint row reruns the full search and is highlighted only if it
				// is that single match, so at most one row is highlighted.
				int index = findItemIndex(currentSrcHref, currentAnchor);
				if (index == position)
				{
					view.setBackgroundColor(getResources().getColor(R.color.nd_toc_highlight));
				}
			}

			return view;
		}

		final public int findItemIndex(String srcHref, String anchor)
		{
			// With no current file nothing can match; getView and setCurrentAnchor both treat -1
			// as no row.
			if (TextUtils.isEmpty(srcHref))
			{
				return -1;
			}

			// Go backward to also find anchors
			for (int i = items.size() - 1; i >= 0; i--)
			{
				NavigationElement element = items.get(i);
				if (element instanceof NavigationPoint)
				{
					// Without an anchor the href must equal srcHref exactly; with one, it must
					// equal srcHref + "#" + anchor. The backward scan returns the last match in
					// table order.
					if (TextUtils.isEmpty(anchor))
					{
						if (((NavigationPoint) element).getContent().equals(srcHref))
						{
							return i;
						}
					}
					else
					{
						String content = srcHref + "#" + anchor;
						if (((NavigationPoint) element).getContent().equals(content))
						{
							return i;
						}
					}
				}
			}

			// If no anchor was found try to match the srcHref
			for (int i = items.size() - 1; i >= 0; i--)
			{
				NavigationElement element = items.get(i);
				if (element instanceof NavigationPoint)
				{
					// Fallback: the last point whose href starts with srcHref. For srcHref
					// "ch1.xhtml" and anchor "s2", with entries "ch1.xhtml" at 0 and
					// "ch1.xhtml#s1" at 1, the first pass finds nothing and this pass returns 1.
					if (((NavigationPoint) element).getContent().startsWith(srcHref))
					{
						return i;
					}
				}
			}
			return -1;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return getElement(position);
		}

		@Override
		public long getItemId(int position)
		{
			// The position doubles as the id, so ids hold only until the adapter is rebuilt.
			return position;
		}
	}

	protected abstract NavigationTable getNavigationTable();

}
