/*
 * Orders Presentation.Slide objects by timestamp, newest first; the owner reference is kept but
 * unused by compare.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.domain.model.Presentation;

import java.util.Comparator;

final class DescendingTimestampComparator implements Comparator {
    final SlideSyncManager owner;

    DescendingTimestampComparator(SlideSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        final Presentation.Slide item1 = (Presentation.Slide) o1;
        final Presentation.Slide item2 = (Presentation.Slide) o2;

        // Arguments are swapped: item1 at 9 and item2 at 5 gives Long.compare(5, 9), negative, so
        // 9 sorts ahead.
        return Long.compare(item2.getTimestamp(), item1.getTimestamp());
    }
}
