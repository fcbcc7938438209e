/*
 * On click, passes the ad's target address and the adapter's context to Navigator.openWebsite. An
 * ad with a null or empty target does nothing, as with ad4 in the default config.
 */
package fr.pelnodex.pubreader.business.ads;

import android.text.TextUtils;
import android.view.View;

import fr.pelnodex.pubreader.data.entity.AdEntity;
import fr.pelnodex.pubreader.presentation.navigation.Navigator;

final class AdClickListener implements View.OnClickListener {
        final AdSlideshow.AdAdapter adapter;
        final AdEntity ad;

        AdClickListener(AdSlideshow.AdAdapter adapter, AdEntity ad) {
            this.adapter = adapter;
            this.ad = ad;
        }

        @Override
        public final void onClick(View v) {
            String targetUrl = this.ad.getTargetUrl();

            if (!TextUtils.isEmpty(targetUrl)) {
                Navigator.openWebsite(adapter.context, targetUrl);
            }
        }
    }
