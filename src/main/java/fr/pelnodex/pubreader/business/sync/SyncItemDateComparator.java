/*
 * Orders annotations by modification time for AnnotationSync; the arguments are swapped in
 * Long.compare, so one modified at 9 sorts before one modified at 5.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.domain.model.Annotation;

import java.util.Comparator;

final class SyncItemDateComparator implements Comparator {
    final AnnotationSync syncer;

    SyncItemDateComparator(AnnotationSync syncer) {
        this.syncer = syncer;
    }

    // Newest first.
    @Override
    public final int compare(Object obj, Object obj2) {
        Annotation annotation = (Annotation) obj;
        return Long.compare(((Annotation) obj2).getModifiedAt(), annotation.getModifiedAt());
    }
}
