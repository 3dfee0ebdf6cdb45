package com.synetra.nightlight.ws;

/**
 * Endpoint constants. The *_DEBUG entries point at test hosts.
 */
public class WsUrls {

    public final static String GIFT_LIVE = "https://promo.appvendor.example/api/getpromo.php";
    public final static String GIFT_DEBUG = "https://test.promo.appvendor.example/api/getpromo.php";

    public final static String BANNER_LIVE = "https://apianimation.appvendor.example/animation/campaign";
    public final static String BANNER_DEBUG = "https://testapianimation.appvendor.example/animation/campaign";

    /**
     * Format template whose single argument goes in at %1$s. This endpoint uses plain http.
     */
    public final static String DOWNLOAD_SOUND = "http://api.appvendor.example/s3proxy/index.php/babynightlight/sound/%1$s?bucket=bipfun";

    /**
     * The written URL, or, when the system property nightlight.ws.base (scheme://host[:port]) is
     * set and not empty, its path and query on that base.
     */
    public static String url(String writtenUrl) {
        String base = System.getProperty("nightlight.ws.base");
        if (base == null || base.isEmpty()) return writtenUrl;
        return base + writtenUrl.substring(writtenUrl.indexOf('/', writtenUrl.indexOf("://") + 3));
    }

}
