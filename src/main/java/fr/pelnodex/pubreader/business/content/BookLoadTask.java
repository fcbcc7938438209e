/*
 * Background step that builds a BookData from the source and destination paths plus the context's
 * cache directory, loads it, marks the server ready and starts it, then posts BookLoadCallback to
 * the UI thread if a callback was given.
 */
package fr.pelnodex.pubreader.business.content;

import android.app.Activity;

import fr.pelnodex.pubreader.reader.BookData;

import java.io.File;

final class BookLoadTask implements Runnable
{
	final File					sourceFile;
	final File					destFile;
	final ReaderManager			owner;
	final ReaderManager.LoadCallback	callback;

	BookLoadTask(final ReaderManager readerManager, final File source, final File destFile, final ReaderManager.LoadCallback callback)
	{
		owner = readerManager;
		sourceFile = source;
		this.destFile = destFile;
		this.callback = callback;
	}

	@Override
	public final void run()
	{
		owner.publication = new BookData(sourceFile.getAbsolutePath(), destFile.getAbsolutePath(), owner.context.getCacheDir().getAbsolutePath());
		owner.publication.load();

		owner.serverReady = true;
		owner.startServer();

		// The context must be an Activity, or this cast throws; runOnUiThread makes onLoaded run
		// on the main thread.
		if (callback != null)
		{
			((Activity) owner.context).runOnUiThread(new BookLoadCallback(this));
		}
	}
}
