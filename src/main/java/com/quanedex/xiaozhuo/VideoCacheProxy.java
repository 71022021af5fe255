package com.quanedex.xiaozhuo;

/**
 * The video URL handed to the players. Nothing is cached on the device: the players stream the URL
 * as it is.
 */
public class VideoCacheProxy {
    public String getProxyUrl(String url) {
        return url;
    }
}
