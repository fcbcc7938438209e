/*
 * Holds one reader annotation on a book as a mutable bean: its position (idRef, cfi, page number,
 * x/y), styling and text, sync bookkeeping (serverId, modifiedAt, deleted) and widget data. Three
 * nested enums map lowercase string labels to constants. Each enum's toString returns its label,
 * and its static parse matches a string back with TextUtils.equals and falls back to a default
 * constant, so a label survives toString followed by parse. Most fields start with non-null
 * defaults; id, serverId, author, slideId, widgetId, widgetValue and bookKey stay null until set.
 */
package fr.pelnodex.pubreader.domain.model;

import android.text.TextUtils;

import java.util.Date;

public final class Annotation
{
	private String id;
	private String serverId;
	private String author;
	/**
	 * Milliseconds since the epoch, as returned by Date.getTime; the constructor seeds it with the
	 * creation instant, and only setModifiedAt changes it afterwards.
	 */
	private long modifiedAt;
	private boolean deleted;
	private String bookId;
	/**
	 * Starts as UNKNOWN, the same constant AnnotationType.parse returns for unmatched strings, so
	 * an unset type and an unrecognised label look alike.
	 */
	private AnnotationType type = AnnotationType.UNKNOWN;
	/**
	 * The field initializer runs before the constructor body, so this Date is taken just before
	 * modifiedAt's and the two can differ by a millisecond or so.
	 */
	private Date createdAt = new Date();
	private String idRef = "";
	private int pageNumber = 0;
	private String cfi = "";
	private int x = 0;
	private int y = 0;
	/**
	 * Colour kept as a "#RRGGBB" style string; nothing here checks its format.
	 */
	private String color = "#d01716";
	private String annotatedText = "";
	private String content = "";
	private String slideId;
	/**
	 * READER is also the fallback of AnnotationOrigin.parse, so an unset origin and an unknown
	 * origin label both end up as READER.
	 */
	private AnnotationOrigin origin = AnnotationOrigin.READER;
	private WidgetType widgetType = WidgetType.UNKNOWN;
	private String widgetId;
	private String widgetValue;
	private String label = "";
	private String bookKey;


	/**
	 * bookId is stored as given with no null check; modifiedAt is stamped with the current time.
	 */
	public Annotation(String bookId)
	{
		modifiedAt = new Date().getTime();
		this.bookId = bookId;
	}


	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public String getBookId()
	{
		return bookId;
	}

	public void setBookId(String bookId)
	{
		this.bookId = bookId;
	}

	public AnnotationType getType()
	{
		return type;
	}

	public void setType(AnnotationType type)
	{
		this.type = type;
	}

	public Date getCreatedAt()
	{
		return createdAt;
	}

	public void setCreatedAt(Date createdAt)
	{
		this.createdAt = createdAt;
	}

	public String getIdRef()
	{
		return idRef;
	}

	public void setIdRef(String idRef)
	{
		this.idRef = idRef;
	}

	public int getPageNumber()
	{
		return pageNumber;
	}

	public void setPageNumber(int pageNumber)
	{
		this.pageNumber = pageNumber;
	}

	public String getCfi()
	{
		return cfi;
	}

	public void setCfi(String cfi)
	{
		this.cfi = cfi;
	}

	public int getX()
	{
		return x;
	}

	public void setX(int x)
	{
		this.x = x;
	}

	public int getY()
	{
		return y;
	}

	public void setY(int y)
	{
		this.y = y;
	}

	public String getColor()
	{
		return color;
	}

	public void setColor(String color)
	{
		this.color = color;
	}

	public String getAnnotatedText()
	{
		return annotatedText;
	}

	public void setAnnotatedText(String annotatedText)
	{
		this.annotatedText = annotatedText;
	}

	public String getContent()
	{
		return content;
	}

	public void setContent(String content)
	{
		this.content = content;
	}

	public String getSlideId()
	{
		return slideId;
	}

	public void setSlideId(String slideId)
	{
		this.slideId = slideId;
	}

	public AnnotationOrigin getOrigin()
	{
		return origin;
	}

	public void setOrigin(AnnotationOrigin origin)
	{
		this.origin = origin;
	}


	public String getServerId()
	{
		return serverId;
	}

	public void setServerId(String serverId)
	{
		this.serverId = serverId;
	}

	public long getModifiedAt()
	{
		return modifiedAt;
	}

	public void setModifiedAt(long modifiedAt)
	{
		this.modifiedAt = modifiedAt;
	}

	public boolean isDeleted()
	{
		return deleted;
	}

	public void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	}



	public WidgetType getWidgetType()
	{
		return widgetType;
	}

	public void setWidgetType(WidgetType widgetType)
	{
		this.widgetType = widgetType;
	}


	public String getWidgetId()
	{
		return widgetId;
	}

	public void setWidgetId(String widgetId)
	{
		this.widgetId = widgetId;
	}

	public String getWidgetValue()
	{
		return widgetValue;
	}

	public void setWidgetValue(String widgetValue)
	{
		this.widgetValue = widgetValue;
	}


	/**
	 * The account's key prefix followed by the book's ISBN.
	 */
	public void setBookKey(String bookKey)
	{
		this.bookKey = bookKey;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	/**
	 * Calls name() on type, origin and widgetType, so it throws NullPointerException if any of
	 * them was set to null. pageNumber, label and deleted are not printed.
	 */
	@Override
	public String toString()
	{
		// createdAt prints through Date.toString in the default time zone, while modifiedAt prints
		// as raw milliseconds, so the two values are not directly comparable in this text.
		String str ="";
		str += "***** Annotation Details *****\n";
		str += "id=" + id + "\n";
		str += "author=" + author + "\n";
		str += "server_id=" + serverId + "\n";
		str += "book=" + bookId + "\n";
		// name() gives the constant name, for example HIGHLIGHT, not the lowercase label that
		// toString and parse use.
		str += "type=" + type.name() + "\n";
		str += "origin=" + origin.name() + "\n";
		str += "idref=" + idRef + "\n";
		str += "cfi=" + cfi + "\n";
		str += "X=" + x + "\n";
		str += "Y=" + y + "\n";
		str += "created_at=" + createdAt + "\n";
		str += "modified_at=" + modifiedAt + "\n";
		str += "color=" + color + "\n";
		str += "content=" + content + "\n";
		str += "annotated_text=" + annotatedText + "\n";
		str += "slide_id=" + slideId + "\n";
		str += "widgetType=" + widgetType.name() + "\n";
		str += "widgetId=" + widgetId + "\n";
		str += "widgetValue=" + widgetValue + "\n";
		str += "*******************************";
		return str;
	}


	public enum WidgetType{
		CHECKBOX("checkbox"),
		TEXTAREA("textarea"),
		UNKNOWN("unknown");

		private String label;

		WidgetType(String label){
			this.label = label;
		}

		@Override
		public String toString(){
			return label;
		}

		/**
		 * TextUtils.equals treats null as unequal to any label, so null input yields UNKNOWN;
		 * matching is case-sensitive, so "Checkbox" also yields UNKNOWN.
		 */
		public static WidgetType parse(String str){
			if (TextUtils.equals(str, WidgetType.CHECKBOX.toString())){
				return WidgetType.CHECKBOX;
			}
			else if (TextUtils.equals(str, WidgetType.TEXTAREA.toString())){
				return WidgetType.TEXTAREA;
			}
			return WidgetType.UNKNOWN;
		}
	}

	public enum AnnotationType
	{
		UNKNOWN("unknown"),
		TEXT("text"),
		AUDIO("audio"),
		BOOKMARK("bookmark"),
		HIGHLIGHT("highlight"),
		UNDERLINE("underline"),
		GRAPHICAL("graphical"),
		WIDGET("widget");

		private String label;

		AnnotationType(String label )
		{
			this.label = label;
		}

		@Override
		public String toString()
		{
			return label;
		}

		/**
		 * UNKNOWN has no branch of its own; "unknown", null and any unmatched string all reach the
		 * final return. A new constant needs its own branch here, or its label parses as UNKNOWN.
		 */
		public static AnnotationType parse(String str)
		{
			if (TextUtils.equals(str, TEXT.toString()))
			{
				return TEXT;
			}
			else if (TextUtils.equals(str, AUDIO.toString()))
			{
				return AUDIO;
			}
			else if (TextUtils.equals(str, BOOKMARK.toString()))
			{
				return BOOKMARK;
			}
			else if (TextUtils.equals(str, HIGHLIGHT.toString()))
			{
				return HIGHLIGHT;
			}
			else if (TextUtils.equals(str, UNDERLINE.toString()))
			{
				return UNDERLINE;
			}
			else if (TextUtils.equals(str, GRAPHICAL.toString()))
			{
				return GRAPHICAL;
			}
			else if (TextUtils.equals(str, WIDGET.toString()))
			{
				return WIDGET;
			}
			return UNKNOWN;
		}

	}


	public enum AnnotationOrigin
	{
		READER("reader"),
		SLIDESHOW("slideshow"),
		COMPARATOR("comparator");
		private String label;

		AnnotationOrigin(String label )
		{
			this.label = label;
		}

		@Override
		public String toString()
		{
			return label;
		}

		/**
		 * READER has no branch of its own; "reader", null and any other string fall through to
		 * READER.
		 */
		public static AnnotationOrigin parse(String str)
		{
			if (TextUtils.equals(str, SLIDESHOW.toString()))
			{
				return SLIDESHOW;
			}
			else if (TextUtils.equals(str, COMPARATOR.toString()))
			{
				return COMPARATOR;
			}
			return READER;
		}

	}

}
