/*
 * Lists a publication's resources in the reader drawer, filtered by chapter and type through two
 * multi-select spinners in a header. The resource table is loaded once, when the reader manager is
 * ready, and that load also receives the chapter and type lists used as spinner items. Each filter
 * change passes the table through ContentLoader.filterEntries, replaces the adapter and flattens
 * the result again so item clicks can find the tapped element. Each spinner has an open button
 * that clicks it and a clear button that its filter listener shows only while a specific selection
 * is active.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.presentation.view.component.MultiSelectSpinner;
import fr.pelnodex.pubreader.storage.ContentLoader;
import fr.pelnodex.pubreader.storage.IntentFactory;

import java.util.ArrayList;
import java.util.List;

import org.readium.sdk.android.components.navigation.NavigationElement;
import org.readium.sdk.android.components.navigation.NavigationTable;

public class ResourceTableFragment extends NavigationTableFragment {
	/**
	 * Cached table, which stays null until getNavigationTable runs while the reader manager is
	 * ready.
	 */
	private ResourceEntity resourceEntity = null;

	private View headerView = null;

	/**
	 * Flattened elements of the table currently shown, indexed by row position in the item click
	 * listener.
	 */
	List<NavigationElement> navigationElements = new ArrayList<NavigationElement>();

	/**
	 * Handed to ContentLoader.loadToc together with the type list when the table is first loaded,
	 * then copied into the spinner items.
	 */
	private List<String> chapterItems = new ArrayList<String>();
	private List<String> typeItems = new ArrayList<String>();
	MultiSelectSpinner chapterSpinner;
	MultiSelectSpinner typeSpinner;

	private Button openChapterButton;
	private Button openTypeButton;
	Button clearChapterButton;
	Button clearTypeButton;

	/**
	 * Both start empty; the filter listeners replace them, using a single empty string to stand
	 * for all.
	 */
	List<String> selectedChapters = new ArrayList<String>();
	List<String> selectedTypes = new ArrayList<String>();

	private MultiSelectSpinner.OnSelectionChangedListener typeFilterListener = new TypeFilterListener(this);

	private MultiSelectSpinner.OnSelectionChangedListener chapterFilterListener = new ChapterFilterListener(this);

	private AdapterView.OnItemClickListener itemClickListener = new NavigationItemClickListener(this);

	public static NavigationTableFragment newInstance(Intent intent) {
		NavigationTableFragment fragment = new ResourceTableFragment();
		fragment.setArguments(IntentFactory.toBundle(intent));
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(false);
		View rootView = inflater.inflate(R.layout.fragment_resource_table, container, false);
		listView = (ListView) rootView.findViewById(R.id.navigation_table_listview);
		headerView = rootView.findViewById(R.id.llHeaderMediaFilter);
		// The list is filled before the header is built, and its first table load goes through
		// loadToc with the chapter and type lists before they are copied below.
		populateList();

		{ // Header
			// Layout
			chapterSpinner = (MultiSelectSpinner) headerView.findViewById(R.id.spinnerMediaChapter);
			openChapterButton = (Button) headerView.findViewById(R.id.openSpinnerMediaChapter);
			clearChapterButton = (Button) headerView.findViewById(R.id.clearSpinnerMediaChapter);
			typeSpinner = (MultiSelectSpinner) headerView.findViewById(R.id.spinnerMediaType);
			openTypeButton = (Button) headerView.findViewById(R.id.openSpinnerMediaType);
			clearTypeButton = (Button) headerView.findViewById(R.id.clearSpinnerMediaType);

			List<String> chapters = new ArrayList<String>();
			List<String> types = new ArrayList<String>();
			String AllChapters = getActivity().getString((R.string.resource_list_all_chapters));
			String AllTypes = getActivity().getString((R.string.resource_list_all_types));

			// Copies are taken, so the spinners get lists separate from the ones handed to
			// loadToc.
			chapters.addAll(chapterItems);
			types.addAll(typeItems);

			// Listener
			openChapterButton.setOnClickListener(new OpenChapterClickListener(this));
			clearChapterButton.setOnClickListener(new ClearChapterClickListener(this));
			// Both clear buttons start hidden until a filter listener sees a specific chapter or
			// type chosen.
			clearChapterButton.setVisibility(View.GONE);
			openTypeButton.setOnClickListener(new OpenTypeClickListener(this));
			clearTypeButton.setOnClickListener(new ClearTypeClickListener(this));
			clearTypeButton.setVisibility(View.GONE);

			// Spinner
			chapterSpinner.setDefaultValue(AllChapters);
			// With no chapters loaded, the spinner gets only its default all-chapters value.
			if (!chapters.isEmpty()) {
				chapterSpinner.setItems(chapters);
				chapterSpinner.setFirstValue();
			}
			chapterSpinner.setFilterListener(chapterFilterListener);

			typeSpinner.setDefaultValue(AllTypes);
			if (!types.isEmpty()) {
				typeSpinner.setItems(types);
				typeSpinner.setFirstValue();
			}
			typeSpinner.setFilterListener(typeFilterListener);
		}

		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		return rootView;
	}

	@Override
	public final NavigationTable getNavigationTable() {
		// Returns null while the reader manager is not ready. Once loaded, the cached table is
		// returned on every later call, so loadToc runs only once.
		if (ServiceLocator.getReaderManager().isReady()) {
			if (resourceEntity == null) {
				resourceEntity = ContentLoader.loadToc(chapterItems, typeItems);
			}
			return resourceEntity;
		}
		return null;
	}

	@Override
	protected final void populateList() {
		// The filtered table replaces the adapter outright rather than updating it, and a null
		// result becomes an empty ResourceEntity so the list shows nothing.
		NavigationTable navigationTable = (NavigationTable) ContentLoader.filterEntries(getNavigationTable(), selectedChapters, selectedTypes);
		if (navigationTable == null)
			navigationTable = new ResourceEntity();
		adapter = new ResourceTableAdapter(navigationTable);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);
		final List<NavigationElement> tmp = new ArrayList<NavigationElement>();
		// Flattened from the same table as the new adapter, so click positions map to elements of
		// the table on screen.
		navigationElements = flattenNavigation(navigationTable, tmp);
	}

	/**
	 * Returns false when the table's child list is null or empty.
	 */
	public final boolean hasResources() {
		NavigationTable nav = getNavigationTable();
		ResourceEntity resource = (ResourceEntity) nav;
		if (resource.getChildren() == null)
			return false;
		return resource.getChildren().size() > 0;
	}

	protected final class ResourceTableAdapter extends NavigationAdapter {

		public ResourceTableAdapter(NavigationTable nav) {
			super(nav);
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when no recycled view is passed in.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				convertView = inflater.inflate(R.layout.navigation_table_resource_list_item, parent, false);
			}

			ResourceEntity resource = (ResourceEntity) getElement(position);

			TextView textView = (TextView) convertView.findViewById(R.id.navigation_table_list_item_title);
			ImageView imageView = (ImageView) convertView.findViewById(R.id.navigation_table_list_item_icon);
			LinearLayout item = (LinearLayout) convertView.findViewById(R.id.item);
			// Reset to visible because a recycled row may have been hidden for an earlier
			// invisible resource.
			item.setVisibility(View.VISIBLE);


			// A resource is shown when its visibility string is empty or equals "true" in any
			// case; any other value collapses the row.
			if (resource.getVisibility().isEmpty() || resource.getVisibility().equalsIgnoreCase("true")) {

				//TITLE
				textView.setText(resource.getTitle());

				//ICON
				if (resource.getIcon() == null || resource.getIcon().equals("")) {
					// A missing or empty icon keeps the image's space in the row but hides the
					// image.
					imageView.setVisibility(View.INVISIBLE);
				} else {
					Bitmap decodedIcon = ContentLoader.loadImage(resource.getIcon());
					if (decodedIcon != null) {
						imageView.setImageBitmap(decodedIcon);
						imageView.setVisibility(View.VISIBLE);
					}
				}


				//Parent Background
				if (resource.isParent()) {
					convertView.setBackgroundResource(R.drawable.resource_list_rounded_parrent);
					textView.setTextColor(getResources().getColor(R.color.resource_list_item_text));
					imageView.setVisibility(View.GONE);
				} else {
					convertView.setBackgroundResource(R.drawable.resource_list_child_selector);
					textView.setTextColor(getResources().getColor(R.color.resource_list_fragment_background));
				}
			} else {
				item.setVisibility(View.GONE);
			}

			return convertView;
		}
	}
}
