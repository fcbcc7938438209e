/*
 * Orders web slide entities by modification date, newest first; the SlideSyncManager field is
 * stored only.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.data.entity.SlideEntityWeb;

import java.util.Comparator;

final class SlideModifiedDescComparator implements Comparator {
    // Captured reference to parent ctx
    final SlideSyncManager owner;

    SlideModifiedDescComparator(SlideSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        // Compare slide modification dates
        final SlideEntityWeb item1 = (SlideEntityWeb) o1;
        final SlideEntityWeb item2 = (SlideEntityWeb) o2;

        // Swapped arguments: dates 200 and 100 compare as Long.compare(100, 200), negative,
        // putting 200 ahead.
        return Long.compare(item2.getModificationDate(), item1.getModificationDate());
    }
}
