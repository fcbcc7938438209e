/*
 * Orders server annotations by modification date for the annotation sync.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb;

import java.util.Comparator;

final class BookAnnotationDateComparator implements Comparator {
    final AnnotationSync syncer;

    BookAnnotationDateComparator(AnnotationSync syncer) {
        this.syncer = syncer;
    }

    // Newest first.
    @Override
    public final int compare(Object obj, Object obj2) {
        // An element of any other type throws ClassCastException, since the comparator is raw and
        // casts both arguments.
        AnnotationEntityWeb annotationEntityWeb = (AnnotationEntityWeb) obj;
        // The operands are reversed for descending order, so dates 5 and 9 sort as 9, then 5.
        // Long.compare cannot overflow.
        return Long.compare(((AnnotationEntityWeb) obj2).getModificationDate(), annotationEntityWeb.getModificationDate());
    }
}
