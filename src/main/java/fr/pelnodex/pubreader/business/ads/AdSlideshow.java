/*
 * Provides one lazily created AdSlideshow that holds a context. It also has an inner BaseAdapter
 * that shows ads from a string-keyed map as image buttons ordered by position. A static switch
 * reports the feature as disabled. For each item view, the adapter sorts the map's values,
 * attaches an AdClickListener, and loads the image through Universal Image Loader. Network
 * downloads are allowed only when the image is not already in the disk cache.
 */
package fr.pelnodex.pubreader.business.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.samirediteur.isamir.R;

import fr.pelnodex.pubreader.data.entity.AdEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdSlideshow {
    private static final String TAG = AdSlideshow.class.getSimpleName();

    private static AdSlideshow instance;
    /**
     * Stored by setContext; the adapter reads its own context field, not this one.
     */
    private Context context;

    private AdSlideshow() {

    }

    public static AdSlideshow getInstance() {
        if (instance == null) {
            instance = new AdSlideshow();
        }

        return instance;
    }

    public final void setContext(final Context context) {
        this.context = context;
    }

    public final class AdAdapter extends BaseAdapter {
        /**
         * Used to inflate item views and to open ad targets, so it must be set before getView
         * runs.
         */
        Context context;
        private Map<String, AdEntity> ads = new HashMap<String, AdEntity>();

        @Override
        public int getCount() {
            // The ads map starts empty, so the count is zero until ads are added.
            return ads.size();
        }

        /**
         * Copies and sorts the map's values on every call. A negative index gives null, and an
         * index at or above the count throws IndexOutOfBoundsException from get.
         */
        private AdEntity getAd(final int index) {
            if (index < 0) {
                return null;
            }

            List<AdEntity> ad = new ArrayList(ads.values());
            Collections.sort(ad, new PositionComparator());
            return ad.get(index);
        }

        @Override
        public Object getItem(final int index) {
            return getAd(index);
        }

        @Override
        public long getItemId(final int position) {
            // The row position also serves as the item id.
            return position;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            // A new view is inflated on every call, and convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.ads_slideshow_item, parent, false);
            AdEntity ad = getAd(position);
            if (ad != null) {
                ImageButton adImage = (ImageButton) view.findViewById(R.id.adsImageButton);
                adImage.setOnClickListener(new AdClickListener(this, ad));
                // Cached image files are loaded without network access
                File file = DiskCacheUtils.findInCache(ad.getImageUrl(), ImageLoader.getInstance().getDiskCache());
                if (file == null || !file.exists()) {
                    // The deny setting lives on the shared ImageLoader instance, so it is set
                    // again before each display call.
                    ImageLoader.getInstance().denyNetworkDownloads(false);
                    ImageLoader.getInstance().displayImage(ad.getImageUrl(), adImage);
                } else {
                    ImageLoader.getInstance().denyNetworkDownloads(true);
                    ImageLoader.getInstance().displayImage(ad.getImageUrl(), adImage);
                }
            }

            return view;
        }

        /**
         * Orders ads by ascending position: 1 against 2 gives -1. Equal positions give 0, and
         * Collections.sort is stable, so tied ads keep the map's iteration order.
         */
        private final class PositionComparator implements Comparator {

            @Override
            public final int compare(final Object lhs, final Object rhs) {
                AdEntity adEntity1 = (AdEntity) lhs;
                AdEntity adEntity2 = (AdEntity) rhs;
                if (adEntity1.getPosition() < adEntity2.getPosition()) {
                    return -1;
                } else if (adEntity1.getPosition() > adEntity2.getPosition()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    /**
     * Always returns false, so the slideshow reports itself as disabled.
     */
    public static boolean isEnabled() {
        return false;
    }
}
