/*
 * Orders annotations by modifiedAt, newest first. sortItems uses it, so a pass that walks down
 * from the last index handles the oldest page first.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.domain.model.Annotation;

import java.util.Comparator;

final class PageDateComparator implements Comparator {
    final AnnotationSyncManager manager;

    PageDateComparator(AnnotationSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public final int compare(Object o, Object other) {
        Annotation lhs = (Annotation)o;
        return Long.compare(((Annotation) other).getModifiedAt(), lhs.getModifiedAt());
    }
}
