/*
 * Models a slideshow built over a book: a Presentation holds its metadata and a list of Slide
 * entries, and each Slide is typed by a SlideType and a SlideSubType parsed from lowercase labels.
 * Slide derives isRenderable and isLinkable from its type alone. Both Presentation and Slide mark
 * deletion with a flag rather than being removed. Presentation.toString returns only the title.
 */
package fr.pelnodex.pubreader.domain.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Presentation {
	private String id;
	private String userId;
	private String bookId;
	/**
	 * The empty-string default keeps toString non-null unless setTitle is given null.
	 */
	private String title = "";
	private Date date = new Date();
	private String serverId;
	/**
	 * getSlides returns this live list; setSlides replaces it with the caller's list itself, so
	 * later changes to that list show through.
	 */
	private List<Slide> slides = new ArrayList<Slide>();
	private boolean deleted;

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public final void setId(String id) {
		this.id = id;
	}


	public final void setTitle(String title) {
		this.title = title;
	}


	public final void setDate(Date date) {
		this.date = date;
	}


	public final String getId() {
		return id;
	}

	public final String getUserId() {
		return userId;
	}

	public final String getBookId() {
		return bookId;
	}

	public final String getTitle() {
		return title;
	}

	public final Date getDate() {
		return date;
	}

	public final List<Slide> getSlides() {
		return slides;
	}

	public void setSlides(List<Slide> slides) {
		this.slides = slides;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}


	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	@Override
	public final String toString()
	{
		return title;
	}

	public static final class Slide {
		private String slideId;
		private String serverId;
		private String slideShowId;
		/**
		 * Null until set; a null type is treated as renderable and linkable, because the checks
		 * below only exclude specific constants.
		 */
		private SlideType type;
		private SlideType.SlideSubType subType;
		private String name;
		private String idRef;
		private String href;
		private String url;
		/**
		 * Nothing here keeps positions unique or in step with the order of the slides list.
		 */
		private int position;
		private String caption;
		private boolean visible;
		private boolean deleted;
		private long timestamp;

		public final void setSlideId(final String id) {
			this.slideId = id;
		}

		public final String getSlideId() {
			return slideId;
		}

		public final void setSlideShowId(final String id)
		{
			this.slideShowId = id;
		}
		
		public final String getSlideShowId()
		{
			return slideShowId;
		}


		public final void setType(SlideType type) {
			this.type = type;
		}

		public final SlideType getType() {
			return type;
		}


		public final void setName(String name) {
			this.name = name;
		}

		public final String getName() {
			return name;
		}

		public final void setIdRef(String idRef) {
			this.idRef = idRef;
		}

		public final String getIdRef() {
			return idRef;
		}


		public final void setUrl(String url) {
			this.url = url;
		}

		public final String getUrl() {
			return url;
		}


		public final void setPosition(int position) {
			this.position = position;
		}

		public final int getPosition() {
			return position;
		}


		public final SlideType.SlideSubType getSubType() {
			return subType;
		}

		public final void setSubType(SlideType.SlideSubType slideSubType) {
			this.subType = slideSubType;
		}


		public final void setCaption(String caption) {
			this.caption = caption;
		}

		public final String getCaption() {
			return caption;
		}


		public final void setVisible(boolean visible) {
			this.visible = visible;
		}

		public final boolean isVisible() {
			return visible;
		}

		public final String getHref() {
			return href;
		}

		public final void setHref(String href) {
			this.href = href;
		}

		public final boolean isDeleted() {
			return deleted;
		}

		public final void setDeleted(boolean deleted) {
			this.deleted = deleted;
		}

		public final String getServerId() {
			return serverId;
		}

		public final void setServerId(String serverId) {
			this.serverId = serverId;
		}


		public final long getTimestamp() {
			return timestamp;
		}

		public final void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}

		/**
		 * caption, visible, deleted, timestamp and serverId are left out of this text.
		 */
		@Override public final String toString() {
			return "Slide{" +
					"slideId='" + slideId + '\'' +
					", slideShowId='" + slideShowId + '\'' +
					", type=" + type +
					", subType=" + subType +
					", name='" + name + '\'' +
					", idRef='" + idRef + '\'' +
					", href='" + href + '\'' +
					", url='" + url + '\'' +
					", position=" + position +
					'}';
		}

		/**
		 * False for ARTICLE, RESOURCE and FILE; true for every other constant, including UNKNOWN,
		 * and for null.
		 */
		public final boolean isRenderable() {
			return type != SlideType.ARTICLE && type != SlideType.RESOURCE && type != SlideType.FILE;
		}

		/**
		 * Only FILE is excluded, so ARTICLE and RESOURCE slides are linkable even though they are
		 * not renderable.
		 */
		public final boolean isLinkable() {
			return type != SlideType.FILE;
		}

		public enum SlideType {
			UNKNOWN("unknown"),
			FILE("file"),
			PAGE("page"),
			ARTICLE("article"),
			BLANK("blank"),
			URL("url"),
			RESOURCE("resource"),
			ZOOM("zoom"),
			ZOOM_CORRECTED("zoom_corrected");

			private String label = "";

			SlideType(String label )
			{
				this.label = label;
			}

			@Override public final String toString()
			{
				return label;
			}

			/**
			 * Matching is exact and case-sensitive, so "zoom" gives ZOOM and "zoom_corrected"
			 * gives ZOOM_CORRECTED; null, "unknown" and any other string give UNKNOWN.
			 */
			public static SlideType parse(String str)
			{
				if (TextUtils.equals(str, FILE.toString())) {
					return FILE;
				}
				else if (TextUtils.equals(str, PAGE.toString())) {
					return PAGE;
				}
				else if (TextUtils.equals(str, ARTICLE.toString())) {
					return ARTICLE;
				}
				else if (TextUtils.equals(str, BLANK.toString())) {
					return BLANK;
				}
				else if (TextUtils.equals(str, URL.toString())) {
					return URL;
				}
				else if (TextUtils.equals(str, RESOURCE.toString())) {
					return RESOURCE;
				}
				else if (TextUtils.equals(str, ZOOM.toString())) {
					return ZOOM;
				}
				else if (TextUtils.equals(str, ZOOM_CORRECTED.toString())) {
					return ZOOM_CORRECTED;
				}
				return UNKNOWN;
			}

			/**
			 * Nested inside SlideType and referenced as SlideType.SlideSubType; its FILE and URL
			 * constants are separate from SlideType's constants of the same names.
			 */
			public enum SlideSubType
			{
				FILE("file"),
				AUDIO("audio"),
				VIDEO("video"),
				IMAGE("image"),
				PDF("pdf"),
				URL("url"),
				HTML("html"),
				UNKNOWN("unknown");

				private final String label;

				SlideSubType(String label) {
					this.label = label;
				}

				@Override public final String toString()
				{
					return label;
				}

				/**
				 * Same rules as SlideType.parse: exact labels only, and null or an unmatched
				 * string yields UNKNOWN.
				 */
				public static SlideSubType parse(String str)
				{
					if (TextUtils.equals(str, AUDIO.toString())) {
						return AUDIO;
					}
					else if (TextUtils.equals(str, VIDEO.toString())) {
						return VIDEO;
					}
					else if (TextUtils.equals(str, FILE.toString())) {
						return FILE;
					}
					else if (TextUtils.equals(str, IMAGE.toString())) {
						return IMAGE;
					}
					else if (TextUtils.equals(str, PDF.toString())) {
						return PDF;
					}
					else if (TextUtils.equals(str, HTML.toString())) {
						return HTML;
					}
					else if (TextUtils.equals(str, URL.toString())) {
						return URL;
					}
					return UNKNOWN;
				}
			}
		}
	}

}
