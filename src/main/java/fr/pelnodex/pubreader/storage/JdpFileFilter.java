/*
 * Accepts only non-hidden files whose names end with the case-sensitive suffix ".jdp".
 */
package fr.pelnodex.pubreader.storage;

import java.io.File;
import java.io.FileFilter;

final class JdpFileFilter implements FileFilter {

	@Override
	public final boolean accept(File pathname) {
		if (pathname.getName().endsWith(".jdp") && !pathname.isHidden()) {
			return true;
		} else {
			return false;
		}
	}
}
