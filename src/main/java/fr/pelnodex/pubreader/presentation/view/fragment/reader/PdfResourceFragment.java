/*
 * Shows one PDF resource of the open publication as a navigable page. onCreate cleans and resolves
 * the argument path, then starts PdfDownloadTask. onCreateView builds either an in-app
 * WebviewPdfView (Lollipop or later) or a fallback link that opens the file elsewhere; on both,
 * fling gestures map to firePrevious and fireNext. When the host is ReaderResourceActivity and
 * ContentLoader finds an entry for the PDF, the options menu offers adding it to a slideshow.
 */
package fr.pelnodex.pubreader.presentation.view.fragment.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.business.ServiceLocator;
import fr.pelnodex.pubreader.data.entity.ResourceEntity;
import fr.pelnodex.pubreader.presentation.view.activity.ReaderResourceActivity;
import fr.pelnodex.pubreader.presentation.view.component.pdfview.WebviewPdfView;
import fr.pelnodex.pubreader.presentation.view.fragment.NavigableFragment;
import fr.pelnodex.pubreader.presentation.view.fragment.reader.annotation.AddSlideshowSlideFragment;
import fr.pelnodex.pubreader.storage.ContentLoader;
import fr.pelnodex.pubreader.storage.PathUtils;

public class PdfResourceFragment extends NavigableFragment
{
	final static String	TAG5	= "cp";

	/**
	 * Set in onCreate without a leading slash and resolved against the package base path;
	 * PdfDownloadTask and the menu lookups read it.
	 */
	String				resourcePath;

	/**
	 * Only one of these two is set, depending on the API check in onCreateView; PdfDownloadTask
	 * uses the same check to pick which one to fill.
	 */
	WebviewPdfView pdfView;
	TextView			linkTextView;

	public static PdfResourceFragment newInstance(String resourcePath)
	{
		PdfResourceFragment fragment = new PdfResourceFragment();
		// Kept in the arguments, so a recreated fragment still knows its PDF.
		Bundle arguments = new Bundle();
		arguments.putString("resource_path", resourcePath);
		fragment.setArguments(arguments);
		return fragment;
	}

	public static boolean isLollipopOrLater()
	{
		// Both onCreateView and PdfDownloadTask branch on this, so the task fills the view that
		// was actually created.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (isLollipopOrLater())
		{
			View view = inflater.inflate(R.layout.fragment_pdf, container, false);

			pdfView = (WebviewPdfView) view.findViewById(R.id.pdfview);
			// contentLayout is an inherited field; here it points at the layout's no-annotation
			// message view.
			contentLayout = (RelativeLayout) view.findViewById(R.id.noAnnotationMessage);

			GestureDetector gestureDetector = new GestureDetector(this.getContext(),
			        new PdfFlingListener(this));

			pdfView.setOnTouchListener(new PdfTouchListener(this, gestureDetector));

			return view;
		}

		// If android version not yet lollipop, resource type won't be handle
		// properly but at least
		// we can offer to open in other app.
		else
		{
			View view = inflater.inflate(R.layout.fragment_pdf_resource_alt, container, false);

			linkTextView = (TextView) view.findViewById(R.id.resource_link_textview);
			linkTextView.setText(R.string.open_file);
			GestureDetector gestureDetector = new GestureDetector(this.getContext(),
			        new ResourceFlingListener(this));

			View mainFrame = view.findViewById(R.id.content_frame);
			// The whole content frame, not only the link, feeds ResourceFlingListener, so a swipe
			// anywhere changes page.
			mainFrame.setOnTouchListener(new ResourceTouchListener(this, gestureDetector));

			return view;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		resourcePath = getArguments().getString("resource_path");

		// For example, "/OEBPS/doc.pdf" becomes "OEBPS/doc.pdf"; "/" has no special meaning in the
		// regex. A null path skips this step and goes to resolvePath as is.
		if (resourcePath != null && resourcePath.startsWith("/"))
		{
			resourcePath = resourcePath.replaceFirst("/", "");
		}

		resourcePath = PathUtils.resolvePath(resourcePath,
		        ServiceLocator.getReaderManager().getPublication().getPackage().getBasePath(), false);

		// Started on every onCreate, so a recreated fragment downloads the file again.
		new PdfDownloadTask(this).execute();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		ServiceLocator.getReaderManager().openEmbeddedResources();
		Activity activity = getActivity();

		// The add-to-slideshow item exists only under ReaderResourceActivity. In other hosts
		// findItem returns null in onPrepareOptionsMenu, and the visibility step is skipped.
		if (activity instanceof ReaderResourceActivity)
		{
			inflater.inflate(R.menu.menu_add_to_slideshow, menu);
		}

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		MenuItem addToSlideshowMenu = menu.findItem(R.id.action_add_to_slideshow);

		if (addToSlideshowMenu != null)
		{
			ServiceLocator.getReaderManager().openEmbeddedResources();

			ResourceEntity resourceEntry = ContentLoader.findEntryByPdf(resourcePath);

			// Shown only when the PDF has a resource entry, the same condition
			// onOptionsItemSelected checks before opening the dialog.
			if (resourceEntry != null)
			{
				addToSlideshowMenu.setVisible(true);
			}
			else
			{
				addToSlideshowMenu.setVisible(false);
			}
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.action_add_to_slideshow)
		{
			ResourceEntity resourceEntry = ContentLoader.findEntryByPdf(resourcePath);

			if (resourceEntry != null)
			{
				String name = resourceEntry.getTitle();
				Intent intentName = AddSlideshowSlideFragment.createPdfIntent(resourceEntry.getHref(),
				        resourceEntry.getPdf(), name);

				AddSlideshowSlideFragment addDialog = AddSlideshowSlideFragment
				        .newInstance(intentName);

				FragmentManager manager = getChildFragmentManager();
				// Shown through the child fragment manager and tagged with the dialog class name;
				// the call still falls through to super below.
				addDialog.show(manager, AddSlideshowSlideFragment.class.getSimpleName());
			}

		}

		return super.onOptionsItemSelected(item);
	}
}
