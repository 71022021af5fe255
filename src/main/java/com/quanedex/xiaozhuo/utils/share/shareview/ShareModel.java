/*
 * Serializable holder for what a share action needs: target URLs, title, description, image
 * references, routing flags and several optional card payloads. All fields are public and mutable.
 * The constructors prefill common subsets and leave every other field at its Java default, with
 * shareRouteType starting at 0.
 */
package com.quanedex.xiaozhuo.utils.share.shareview;

import com.quanedex.xiaozhuo.ui.goods.ShareInfo;
import com.quanedex.xiaozhuo.ui.inspiration.inspirationdetail.ShareCardIns;
import com.quanedex.xiaozhuo.utils.share.ShareCardJuice;
import com.quanedex.xiaozhuo.utils.share.ShareCardOrange;
import com.quanedex.xiaozhuo.utils.share.VOShareCard;

import java.io.Serializable;

/**
 * 分享数据总实体
 */
public class ShareModel implements Serializable {
    /**
     * Type tag strings; nothing in this class reads them or checks them against shareType.
     */
    public static final String VO_TYPE = "vo";
    public static final String JUICE_TYPE = "juice";
    public static final String ORANGE_TYPE = "orange";
    public static final String INS_TYPE = "ins";

    public String shareUrl;
    public String shareUrlForMiniProgram;
    public String shareTitle;
    public String shareDesc;
    public String shareImageCard;
    public String shareImage;
    public String reportLink;
    public int shareRouteType = 0;//默认0
    public String viewTitle;
    public String background;
    /**
     * Java serialization of this object succeeds only if every non-null card payload is itself
     * serializable.
     */
    public ShareCardJuice shareCardJuice;
    public ShareCardOrange shareCardOrange;
    public VOShareCard voShareCard;
    public ShareCardIns shareCardIns;
    public int shareRes;
    public boolean isMe;
    public boolean isOfficeEvent;
    public boolean isCard;
    public String shareType;

    public ShareModel(boolean isCard) {
        this.isCard = isCard;
    }

    public ShareModel(boolean isCard, String shareUrl, String shareTitle, byte[] bytes) {
        this.isCard = isCard;
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
    }

    /**
     * Copies five fields from ShareInfo; isCard stays false and the card payloads stay null.
     */
    public ShareModel(ShareInfo shareInfo){
        this.shareUrl = shareInfo.getShare_url();
        this.shareTitle = shareInfo.getShare_title();
        this.shareDesc = shareInfo.getShare_desc();
        this.shareImage = shareInfo.getShare_icon();
        this.shareUrlForMiniProgram = shareInfo.getShare_url_mini_program();
    }

    public ShareModel() {
    }

    public ShareModel(boolean isCard, String shareUrl, String shareUrlForMiniProgram, String shareTitle, String shareDesc, String shareImage) {
        this.isCard = isCard;
        this.shareUrl = shareUrl;
        this.shareUrlForMiniProgram = shareUrlForMiniProgram;
        this.shareTitle = shareTitle;
        this.shareDesc = shareDesc;
        this.shareImage = shareImage;
    }
}
