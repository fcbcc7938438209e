/*
 * Runnable that hands the publication loaded by its BookLoadTask to that task's callback when run.
 */
package fr.pelnodex.pubreader.business.content;

final class BookLoadCallback implements Runnable
{
	final BookLoadTask	parent;

	BookLoadCallback(final BookLoadTask bookLoadTask)
	{
		parent = bookLoadTask;
	}

	@Override
	public final void run()
	{
		parent.callback.onLoaded(parent.owner.publication);
	}
}
