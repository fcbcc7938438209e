/*
 * Describes a catalog book: its identity and owner, paired server and local update and index
 * timestamps, download tracking, resource URLs, and a list of name/value Metadata entries. Every
 * date field starts at the epoch rather than null, so isUpdateAvailable can compare dates without
 * null checks as long as no setter is given null. addMetadata stamps each entry with this book's
 * id, and findMetadatas looks entries up by exact name. getMetadatas hands out the live list, so
 * changes made through it change the book.
 */
package fr.pelnodex.pubreader.domain.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Book
{
	private String id;
	private String owner;
	private String isbn;
	private String title;
	/**
	 * The epoch, new Date(0), stands for "never"; with both update dates left at the epoch,
	 * isUpdateAvailable returns false because Date.after is strict.
	 */
	private Date creationDate = new Date(0);
	private Date lastServerUpdateDate = new Date(0);
	private Date lastLocalUpdateDate = new Date(0);
	private Date lastServerIndexDate = new Date(0);
	private Date lastLocalIndexDate = new Date(0);
	private Date downloadDate = new Date(0);
	private String epubUrl;
	private String epubLocalUrl;
	private String coverUrl;
	private int downloadId;
	private DownloadStatus downloadStatus = DownloadStatus.DOWNLOAD_STATUS_UNKNOWN;
	/**
	 * No range is enforced; setDownloadProgress stores any float as given.
	 */
	private float downloadProgress;
	private boolean isPublic = false;
	private int storageFormatVersion;
	private int size;
	/**
	 * Entries may share a name; findMetadatas returns every match in insertion order.
	 */
	private List<Metadata> metadatas = new ArrayList<Metadata>();
	private List<Shelf> shelves = new ArrayList<Shelf>();
	private String searchIndexUrl;
	private String thumbnailsUrl;
	
	private List<Object> listeners = new ArrayList<Object>(); 

	/**
	 * The id has no setter, so it is fixed for the life of the object, and every Metadata added
	 * later carries it.
	 */
	public Book(String id)
	{
		this.id = id;
	}

	public final String getId()
	{
		return id;
	}

	public final String getOwner()
	{
		return owner;
	}

	public final void setOwner(String owner)
	{
		this.owner = owner;
	}

	public final String getIsbn()
	{
		return isbn;
	}

	public final void setIsbn(String isbn)
	{
		this.isbn = isbn;
	}

	public final String getTitle()
	{
		return title;
	}

	public final void setTitle(String title)
	{
		this.title = title;
	}

	public final Date getCreationDate()
	{
		return creationDate;
	}

	public final void setCreationDate(Date creationDate)
	{
		this.creationDate = creationDate;
	}

	public final Date getLastServerUpdateDate()
	{
		return lastServerUpdateDate;
	}

	public final void setLastServerUpdateDate(Date lastServerUpdateDate)
	{
		this.lastServerUpdateDate = lastServerUpdateDate;
	}

	public final Date getLastLocalUpdateDate()
	{
		return lastLocalUpdateDate;
	}

	public final void setLastLocalUpdateDate(Date lastLocalUpdateDate)
	{
		this.lastLocalUpdateDate = lastLocalUpdateDate;
	}

	/**
	 * True only when the server date is strictly later and the download has succeeded. For
	 * example, server 10:00, local 09:00 and SUCCESSFUL gives true; the same dates with RUNNING
	 * give false; equal dates give false. Both dates and the status must be non-null.
	 */
	public final boolean isUpdateAvailable()
	{
		if (lastServerUpdateDate.after(lastLocalUpdateDate))
		{
			if (downloadStatus.equals(Book.DownloadStatus.DOWNLOAD_STATUS_SUCCESSFUL))
			{
				return true;
			}
		}
		return false;
	}

	public final Date getLastServerIndexDate()
	{
		return lastServerIndexDate;
	}

	public final void setLastServerIndexDate(Date lastServerIndexDate)
	{
		this.lastServerIndexDate = lastServerIndexDate;
	}

	public final Date getLastLocalIndexDate()
	{
		return lastLocalIndexDate;
	}

	public final void setLastLocalIndexDate(Date lastLocalIndexDate)
	{
		this.lastLocalIndexDate = lastLocalIndexDate;
	}

	public final Date getDownloadDate()
	{
		return downloadDate;
	}

	public final void setDownloadDate(Date downlaodDate)
	{
		this.downloadDate = downlaodDate;
	}

	public final String getEpubUrl()
	{
		return epubUrl;
	}

	public final void setEpubUrl(String epubUrl)
	{
		this.epubUrl = epubUrl;
	}

	public final String getEpubLocalUrl()
	{
		return epubLocalUrl;
	}

	public final void setEpubLocalUrl(String epubLocalUrl)
	{
		this.epubLocalUrl = epubLocalUrl;
	}

	public final String getCoverUrl()
	{
		return coverUrl;
	}

	public final void setCoverUrl(String coverUrl)
	{
		this.coverUrl = coverUrl;
	}


	public final void setSearchIndexUrl(String searchIndexUrl) {
		this.searchIndexUrl = searchIndexUrl;
	}

	public final String getSearchIndexUrl()
	{
		return searchIndexUrl;
	}


	public final void setThumbnailsUrl(String thumbnailsUrl)
	{
		this.thumbnailsUrl = thumbnailsUrl;
	}

	public final String getThumbnailsUrl()
	{
		return thumbnailsUrl;
	}


	public final void setPublic(boolean isPublic)
	{
		this.isPublic = isPublic;
	}

	public final boolean isPublic()
	{
		return isPublic;
	}


	public final void setStorageFormatVersion(int storageFormatVersion)
	{
		this.storageFormatVersion = storageFormatVersion;
	}

	public final int getStorageFormatVersion()
	{
		return storageFormatVersion;
	}




	public final void setDownloadStatus(DownloadStatus status)
	{
		downloadStatus = status;
		// Listeners are iterated but not notified
		for (Object obj : listeners)
		{
		}
	}
	
	public final DownloadStatus getDownloadStatus() {
		return downloadStatus;
	}
	
	public final void setDownloadId(int id) {
		downloadId = id;
	}
	
	public final int getDownloadId() {
		return downloadId;
	}
	
	public final float getDownloadProgress() {
		return downloadProgress;
	}
	
	public final void setDownloadProgress(float progress) {
		downloadProgress = progress;
		// Listeners are iterated but not notified
		for (Object obj : listeners)
		{
		}
	}

	/**
	 * Appends a new entry without checking for an existing name, so adding ("author", "A") twice
	 * leaves two entries.
	 */
	public final void addMetadata(String name, String value) {
		Metadata metadata = new Metadata();
		metadata.setBookId(id);
		metadata.setName(name);
		metadata.setValue(value);
		metadatas.add(metadata);
	}

	/**
	 * Returns the backing list itself, not a copy.
	 */
	public final List<Metadata> getMetadatas() {
		return metadatas;
	}

	/**
	 * Builds a fresh list on each call using case-sensitive TextUtils.equals, so a null name
	 * matches entries whose name is null; returns an empty list when nothing matches.
	 */
	public final List<Metadata> findMetadatas(String name) {
		List<Metadata> metas = new ArrayList<Metadata>();
		for (Metadata m : metadatas) {
			if (TextUtils.equals(m.getName(), name)) {
				metas.add(m);
			}
		}
		return metas;
	}


	public final int getSize()
	{
		return size;
	}

	public final void setSize(int size)
	{
		this.size = size;
	}

	/**
	 * shelves, searchIndexUrl, thumbnailsUrl and size are not printed. Metadata entries print
	 * through Metadata.toString.
	 */
	@Override
	public String toString()
	{
		String str ="";
		
		str += "***** Book Details *****\n";
		str += "id=" + id + "\n";
		str += "owner=" + owner + "\n";
		str += "isbn=" + isbn + "\n";
		str += "title=" + title + "\n";
		str += "creation_date=" + creationDate + "\n";
		str += "last_server_update_date=" + lastServerUpdateDate + "\n";
		str += "last_local_update_date=" + lastLocalUpdateDate + "\n";
		str += "last_server_index_date=" + lastServerIndexDate + "\n";
		str += "last_local_index_date=" + lastLocalIndexDate + "\n";
		str += "download_date=" + downloadDate + "\n";
		str += "epub_url=" + epubUrl + "\n";
		str += "epub_local_url=" + epubLocalUrl + "\n";
		str += "cover_url=" + coverUrl + "\n";
		str += "download_id=" + downloadId + "\n";
		// An enum without a toString override prints its constant name, for example
		// DOWNLOAD_STATUS_RUNNING.
		str += "download_status=" + downloadStatus + "\n";
		str += "download_progress=" + downloadProgress + "\n";
		str += "is_public=" + isPublic + "\n";
		str += "storage_format_version=" + storageFormatVersion + "\n";
		str += "metadatas=" + metadatas + "\n";
		str += "*******************************";
		
		return str;
	}

	/**
	 * Books start as DOWNLOAD_STATUS_UNKNOWN; in this file only DOWNLOAD_STATUS_SUCCESSFUL is
	 * consulted, by isUpdateAvailable.
	 */
	public static enum DownloadStatus {
		DOWNLOAD_STATUS_UNKNOWN,
		DOWNLOAD_STATUS_UNSTARTED,
		DOWNLOAD_STATUS_PENDING,
		DOWNLOAD_STATUS_RUNNING,
		DOWNLOAD_STATUS_SUCCESSFUL,
		DOWNLOAD_STATUS_CANCELED,
		DOWNLOAD_STATUS_FAILED
	}

	/**
	 * bookId has a setter but no getter, so outside the class it is visible only through toString.
	 */
	public static final class Metadata {
		private String bookId;
		private String name;
		private String value;
		public final void setName(String name) {
			this.name = name;
		}
		public final String getName() {
			return name;
		}
		public final void setValue(String value) {
			this.value = value;
		}
		public final String getValue() {
			return value;
		}

		public final void setBookId(String bookId) {
			this.bookId = bookId;
		}

		/**
		 * With bookId "42", name "title" and value "X" this gives "42.title = X"; null parts print
		 * as "null".
		 */
		public final String toString() {
			String str = "";
			str += bookId + "." + name + " = " + value;
			return str;
		}
	}
}
