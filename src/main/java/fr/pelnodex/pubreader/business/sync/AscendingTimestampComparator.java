/*
 * Orders Presentation.Slide objects by timestamp, oldest first; the SlideSyncManager reference is
 * stored but compare never reads it.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.domain.model.Presentation;

import java.util.Comparator;

final class AscendingTimestampComparator implements Comparator {
    final SlideSyncManager owner;

    AscendingTimestampComparator(SlideSyncManager owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        final Presentation.Slide item1 = (Presentation.Slide) o1;
        final Presentation.Slide item2 = (Presentation.Slide) o2;

        // Long.compare avoids overflow from subtracting longs; timestamps 5 and 9 give a negative
        // result, so 5 sorts first.
        return Long.compare(item1.getTimestamp(), item2.getTimestamp());
    }
}
