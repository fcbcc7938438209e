/*
 * Orders slides by ascending position. For example, positions 3 and 1 sort as 1 then 3, which
 * places each slide's server id at its order index in SlideOrderSyncStep.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.domain.model.Presentation;

import java.util.Comparator;

final class SlideOrderComparator implements Comparator {
    final SlideOrderSyncStep parent;

    SlideOrderComparator(SlideOrderSyncStep parent) {
        this.parent = parent;
    }

    @Override
    public final int compare(Object o, Object other) {
        Presentation.Slide lhs = (Presentation.Slide)o;
        Presentation.Slide rhs = (Presentation.Slide)other;
        return Long.compare(lhs.getPosition(), rhs.getPosition());
    }
}
