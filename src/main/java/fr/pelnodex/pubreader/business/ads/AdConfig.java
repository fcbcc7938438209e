/*
 * Holds a list of ads and a last-modified time under the JSON keys ads and last_modified for Gson.
 * A static initializer builds one default instance with four ads. Their durations are 5 or 10, and
 * their update dates are the time the class was loaded.
 */
package fr.pelnodex.pubreader.business.ads;

import com.google.gson.annotations.SerializedName;

import fr.pelnodex.pubreader.data.entity.AdEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AdConfig {
    /**
     * Set once when the class loads; it is public and non-final, so other code can replace it.
     */
    public static AdConfig defaultInstance;

    @SerializedName("ads")
    public List<AdEntity> ads = new ArrayList<AdEntity>();

    @SerializedName("last_modified")
    public long lastModified;

    static {
        AdConfig adConfig = new AdConfig();
        // Dividing milliseconds by 1000 gives whole seconds, for example 1700000000123 becomes
        // 1700000000.
        adConfig.lastModified = new Date().getTime() / 1000L;
        AdEntity ad1 = new AdEntity();
        ad1.setId("ad1");
        ad1.setPosition(1);
        ad1.setTargetUrl("http://ads.example/?1");
        ad1.setDuration(5);
        ad1.setLastUpdateDate(new Date());
        ad1.setImageLastUpdateDate(new Date());
        ad1.setImageUrl("https://placehold.it/350x48/123456");
        adConfig.ads.add(ad1);
        AdEntity ad2 = new AdEntity();
        ad2.setId("ad2");
        ad2.setPosition(2);
        ad2.setTargetUrl("http://ads.example/?2");
        ad2.setDuration(10);
        ad2.setLastUpdateDate(new Date());
        ad2.setImageLastUpdateDate(new Date());
        ad2.setImageUrl("https://placehold.it/350x48/461325");
        adConfig.ads.add(ad2);
        AdEntity ad3 = new AdEntity();
        ad3.setId("ad3");
        // ad3 shares position 2 with ad2, so the comparator ranks them equal.
        ad3.setPosition(2);
        ad3.setTargetUrl("http://ads.example/?3");
        ad3.setDuration(5);
        ad3.setLastUpdateDate(new Date());
        ad3.setImageLastUpdateDate(new Date());
        ad3.setImageUrl("https://placehold.it/350x48/757375");
        adConfig.ads.add(ad3);
        AdEntity adEntity4 = new AdEntity();
        adEntity4.setId("ad4");
        adEntity4.setPosition(4);
        // ad4 has no target URL, so clicking it opens nothing.
        adEntity4.setDuration(10);
        adEntity4.setLastUpdateDate(new Date());
        adEntity4.setImageLastUpdateDate(new Date());
        adEntity4.setImageUrl("https://placehold.it/350x48/572752");
        adConfig.ads.add(adEntity4);
        defaultInstance = adConfig;
    }
}
