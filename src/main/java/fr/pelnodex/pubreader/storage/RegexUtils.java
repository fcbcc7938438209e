/*
 * Reads a whole file as UTF-8 text, runs a regex once, and returns the capture groups of the first
 * match as an array; I/O failures are printed and give an empty array.
 */
package fr.pelnodex.pubreader.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zeroturnaround.zip.commons.IOUtils;

public class RegexUtils {

	/**
	 * Reads the file as UTF-8 and returns the groups of the first match that took part in it, in
	 * order. Empty when nothing matches or the file cannot be read.
	 */
	public static String[] findGroups(File file, String regex) {
		List<String> groups = new ArrayList<String>();
		try {
			InputStream in = new FileInputStream(file);
			String text;
			try {
				text = IOUtils.toString(in, "UTF-8");
			} finally {
				in.close();
			}
			// The pattern is compiled on each call; an invalid regex throws
			// PatternSyntaxException, which is not caught here.
			Matcher matcher = Pattern.compile(regex).matcher(text);
			if (matcher.find()) {
				for (int i = 1; i <= matcher.groupCount(); i++) {
					// Groups that did not take part are left out, so indexes shift: "(a)|(b)" on
					// "b" gives ["b"], not [null, "b"].
					if (matcher.group(i) != null) {
						groups.add(matcher.group(i));
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return groups.toArray(new String[groups.size()]);
	}
}
