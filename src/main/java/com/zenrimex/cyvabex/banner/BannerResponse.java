package com.zenrimex.cyvabex.banner;

/**
 * The banner server's reply, parsed by Gson.
 */
public class BannerResponse {
}
