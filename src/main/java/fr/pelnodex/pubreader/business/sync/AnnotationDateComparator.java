/*
 * Orders web annotations by modification date, newest first, by comparing the second argument's
 * date against the first's. For example, dates 5 and 9 sort as 9 then 5.
 */
package fr.pelnodex.pubreader.business.sync;

import fr.pelnodex.pubreader.data.entity.AnnotationEntityWeb;

import java.util.Comparator;

final class AnnotationDateComparator implements Comparator {
    final AnnotationSyncManager manager;

    AnnotationDateComparator(AnnotationSyncManager manager) {
        this.manager = manager;
    }

    @Override
    public final int compare(Object o, Object other) {
        AnnotationEntityWeb lhs = (AnnotationEntityWeb)o;
        return Long.compare(((AnnotationEntityWeb) other).getModificationDate(), lhs.getModificationDate());
    }
}
