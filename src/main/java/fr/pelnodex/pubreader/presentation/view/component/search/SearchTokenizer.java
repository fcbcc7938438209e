/*
 * Splits the query text into space-separated words for a multi-word autocomplete field. The two
 * find methods bound the word around the cursor so that only that word is completed, and
 * terminateToken appends one space after the chosen completion.
 */
package fr.pelnodex.pubreader.presentation.view.component.search;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.MultiAutoCompleteTextView;

/**
 * Custom tokenizer for text selection
 *
 */
final class SearchTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    /**
     * The search view to hold
     */
    final SearchView searchView;

    /**
     * Constructor
     *
     * @param searchView [SearchView]
     */
    SearchTokenizer(final SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public final int findTokenStart(final CharSequence text, final int cursor) {

        int i = cursor;

        // Walks left until the previous character is a space or the start of the text; for "ab cd"
        // with the cursor at 5 this stops at 3.
        while (i > 0 && text.charAt(i - 1) != ' ') {
            i--;
        }
        // Skips leading spaces but never moves past the cursor, so a cursor sitting just after
        // spaces returns the cursor itself, as in "ab  " with the cursor at 4.
        while (i < cursor && text.charAt(i) == ' ') {
            i++;
        }

        return i;

    }

    @Override
    public final int findTokenEnd(final CharSequence text, final int cursor) {

        final int i = cursor;
        final int len = text.length();

        // Returns the index of the first space at or after the cursor; for "ab cd" with the cursor
        // at 1 the result is 2.
        for (int j = i; j < len; ++j) {
            if (text.charAt(j) == ' ') {
                return j;
            }
        }

        return len;

    }

    @Override
    public final CharSequence terminateToken(final CharSequence text) {

        int i = text.length();

        while (i > 0 && text.charAt(i - 1) == ' ') {
            i--;
        }

        if (i > 0 && text.charAt(i - 1) == ' ') {
            return text;
        } else if (text instanceof Spanned) {

            // Spanned input is rebuilt with its spans copied over, so styling on the completed
            // word survives the added space.
            final SpannableString sp = new SpannableString(text + " ");
            TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
            return sp;

        }

        // Plain text just gets a space appended, so "foo" becomes "foo ".
        return text + " ";

    }

}
