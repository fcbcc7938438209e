/*
 * Rewrites HTML and XHTML responses served by the local server so each page receives a
 * reading-system setup script and, when it contains math markup, a MathJax loader.
 */
package fr.pelnodex.pubreader.business.content;

import fr.pelnodex.pubreader.reader.LocalServer;
import fr.pelnodex.pubreader.storage.HtmlUtils;

import java.nio.charset.Charset;

final class EpubScriptInjector implements LocalServer.Preprocessor
{
	final ReaderManager	owner;

	EpubScriptInjector(final ReaderManager manager)
	{
		owner = manager;
	}

	@Override
	public final byte[] preprocess(final byte[] rawData, final String mimeType, final String path)
	{
		// Any other or missing mime type returns null instead of bytes.
		if (mimeType == null || (!mimeType.equals("text/html") && !mimeType.equals("application/xhtml+xml")))
		{
			return null;
		}

		String html = new String(rawData, Charset.forName("UTF-8"));
		// The first script defines a one-shot function that stores its argument as
		// navigator.epubReadingSystem, then clears itself and removes both injected script
		// elements. The second loads a script whose path carries the pre-incremented counter, so
		// with counter at 4 the src becomes /5/readium_epubReadingSystem_inject.js and the next
		// page gets /6/.
		String insert = "<script id=\"readium_epubReadingSystem_inject1\" type=\"text/javascript\">" + "\n//<![CDATA[\n" + "window.readium_set_epubReadingSystem = function (obj) {\n" + "window.navigator.epubReadingSystem = obj;\n" + "window.readium_set_epubReadingSystem = undefined;\n" + "var el1 = document.getElementById(\"readium_epubReadingSystem_inject1\");\n" + "if (el1 && el1.parentNode) { el1.parentNode.removeChild(el1); }\n" + "var el2 = document.getElementById(\"readium_epubReadingSystem_inject2\");\n" + "if (el2 && el2.parentNode) { el2.parentNode.removeChild(el2); }\n" + "};\n" + "//]]>\n" + "</script>" + String.format("<script id=\"readium_epubReadingSystem_inject2\" type=\"text/javascript\" src=\"/%d/readium_epubReadingSystem_inject.js\"> </script>", ++owner.counter);

		// Both the plain <math tag and the prefixed <m:math tag add the MathJax script.
		if (html.contains("<math") || html.contains("<m:math"))
		{
			insert = insert + "<script type=\"text/javascript\" src=\"/readium_MathJax.js\"> </script>";
		}

		html = HtmlUtils.inject(html, insert);

		return html.getBytes();
	}
}
