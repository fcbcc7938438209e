/*
 * Extends Book with per-device reading state: the last opened position string, page counters,
 * last-open and last-sync dates and a pinned flag. isSynced and isCompleted derive answers from
 * these fields alone.
 */
package fr.pelnodex.pubreader.domain.model;

import java.util.Date;

public final class LocalBook extends Book
{
	private String lastOpenPageData;
	private int totalPages;
	private int currentPage;
	private Date lastOpenDate;
	private boolean pinned;
	/**
	 * Null until setLastSyncDate is called; isSynced dereferences it, so it must be set before
	 * that call.
	 */
	private Date lastSyncDate;

	public LocalBook(String id)
	{
		super(id);
	}

	public final Date getLastSyncDate()
	{
		return lastSyncDate;
	}

	public final void setLastSyncDate(Date syncDate)
	{
		this.lastSyncDate = syncDate;
	}

	public final Date getLastOpenDate()
	{
		return lastOpenDate;
	}

	public final void setLastOpenDate(Date lastOpenDate)
	{
		this.lastOpenDate = lastOpenDate;
	}

	public final String getLastOpenPageData()
	{
		return lastOpenPageData;
	}

	public final void setLastOpenPageData(String lastOpenPageData)
	{
		this.lastOpenPageData = lastOpenPageData;
	}

	public final boolean isPinned()
	{
		return pinned;
	}

	public final void setPinned(boolean pinned)
	{
		this.pinned = pinned;
	}

	public final int getTotalPages()
	{
		return totalPages;
	}

	public final void setTotalPages(int totalPages)
	{
		this.totalPages = totalPages;
	}

	public final int getCurrentPage()
	{
		return currentPage;
	}

	public final void setCurrentPage(int currentPage)
	{
		this.currentPage = currentPage;
	}

	/**
	 * True only for a date strictly between the epoch and now, so an epoch value meaning "never
	 * synced" gives false, and so does a date in the future.
	 */
	public final boolean isSynced() {
		if (lastSyncDate.before(new Date()) && lastSyncDate.after(new Date(0))) {
			return true;
		}
		return false;
	}

	public final boolean isCompleted() {
		// The totalPages > 0 guard keeps a book with no known page count from counting as
		// finished; currentPage 120 of 120 gives true, 119 of 120 gives false, and values past the
		// total also give true.
		if (currentPage >= totalPages && totalPages > 0) {
			return true;
		}
		return false;
	}
}
