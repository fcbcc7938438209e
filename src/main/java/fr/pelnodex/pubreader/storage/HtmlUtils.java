/*
 * Regex helpers on raw HTML text: one inserts markup right after the opening head tag, the other
 * tests whether text contains a tag. Both work on the string and never parse the document.
 */
package fr.pelnodex.pubreader.storage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtils {

	/**
	 * Matches "<head>" and "<head lang=...>" in any case, but not "<header>", because "head" must
	 * be followed by whitespace or ">".
	 */
	private static final Pattern HEAD_PATTERN = Pattern.compile("<head(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);

	/**
	 * The tag name must start with a letter, so "a < b" or "<3" do not count, and a lone closing
	 * tag such as "</p>" does not match.
	 */
	private static final Pattern TAG_PATTERN = Pattern.compile("<[a-z][^>]*>", Pattern.CASE_INSENSITIVE);

	/**
	 * Puts insert right after the opening head tag. A page without a head is returned as it is.
	 */
	public static String inject(String html, String insert) {
		Matcher matcher = HEAD_PATTERN.matcher(html);
		if (matcher.find()) {
			// Only the first match is used; the insert goes after the whole opening tag,
			// attributes included.
			return html.substring(0, matcher.end()) + insert + html.substring(matcher.end());
		}
		return html;
	}

	/**
	 * True when the text holds at least one HTML tag.
	 */
	public static boolean isHtml(String text) {
		return text != null && TAG_PATTERN.matcher(text).find();
	}
}
