/*
 * Orders slides by ascending position, for SlideOrderPushStep. For example, positions 2, 0 and 1
 * sort as 0, 1, 2.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.domain.model.Presentation;

import java.util.Comparator;

final class SlideOrderPageComparator implements Comparator {
    final SlideOrderPushStep parent;

    SlideOrderPageComparator(SlideOrderPushStep parent) {
        this.parent = parent;
    }

    @Override
    public final int compare(Object o, Object other) {
        Presentation.Slide lhs = (Presentation.Slide)o;
        Presentation.Slide rhs = (Presentation.Slide)other;
        return Long.compare(lhs.getPosition(), rhs.getPosition());
    }
}
