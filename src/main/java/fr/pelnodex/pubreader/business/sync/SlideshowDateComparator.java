/*
 * Orders web slideshows by modification date, newest first, by comparing the second argument's
 * date against the first's. For example, dates 10 and 40 sort as 40 then 10.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.data.entity.SlideshowEntityWeb;

import java.util.Comparator;

final class SlideshowDateComparator implements Comparator {
    final SlideshowSync manager;

    SlideshowDateComparator(SlideshowSync manager) {
        this.manager = manager;
    }

    @Override
    public final int compare(Object o, Object other) {
        SlideshowEntityWeb lhs = (SlideshowEntityWeb)o;
        return Long.compare(((SlideshowEntityWeb) other).getModificationDate(), lhs.getModificationDate());
    }
}
