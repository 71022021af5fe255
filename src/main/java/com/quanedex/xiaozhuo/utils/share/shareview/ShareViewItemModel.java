package com.quanedex.xiaozhuo.utils.share.shareview;

import android.view.View;

/**
 * One entry of the share panel (BottomShare): its icon, its label and what a tap on it does.
 */
public class ShareViewItemModel {
    private final int imgId;
    private final String text;
    private final ClickListener listener;

    public ShareViewItemModel(int imgId, String text, ClickListener listener) {
        this.imgId = imgId;
        this.text = text;
        this.listener = listener;
    }

    public int getImgId() {
        return imgId;
    }

    public String getText() {
        return text;
    }

    public ClickListener getListener() {
        return listener;
    }

    public interface ClickListener {
        void onClick(View view);
    }
}
