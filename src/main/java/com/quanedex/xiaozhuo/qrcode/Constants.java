/*
 * Groups the integer request codes used to tell returned results apart, plus a provider string.
 */
package com.quanedex.xiaozhuo.qrcode;

public class Constants {
    /**
     * 返回结果的请求码
     */
    public final static int PIC = 10010;
    public final static int ZOOM_IMAGE = 10011;

    public final static String fileProvider = "";
}
