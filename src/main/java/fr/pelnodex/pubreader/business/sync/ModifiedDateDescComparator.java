/*
 * Orders presentations by date, newest first, by comparing the second argument's milliseconds
 * against the first's. For example, times 100 and 300 sort as 300 then 100.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.domain.model.Presentation;

import java.util.Comparator;

final class ModifiedDateDescComparator implements Comparator {
    final SlideshowSync manager;

    ModifiedDateDescComparator(SlideshowSync manager) {
        this.manager = manager;
    }

    @Override
    public final int compare(Object o, Object other) {
        Presentation lhs = (Presentation)o;
        return Long.compare(((Presentation) other).getDate().getTime(), lhs.getDate().getTime());
    }
}
