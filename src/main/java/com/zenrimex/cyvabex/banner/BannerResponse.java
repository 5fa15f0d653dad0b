package com.zenrimex.cyvabex.banner;

/**
 * The banner server's reply, parsed by Gson: the image, the page a tap opens and the end time in
 * seconds since the epoch; an empty reply means no banner.
 */
public class BannerResponse {
    String imgUrl;
    String eventUrl;
    long endTime;
}
