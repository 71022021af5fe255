/*
 * Builds an article item view by inflating a fixed layout into this RelativeLayout.
 */
package com.quanedex.xiaozhuo.ui.homevideo;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.quanedex.xiaozhuo.R;
import com.quanedex.xiaozhuo.ui.homevideo.bean.ArticleItem;

class ArticleView extends RelativeLayout {
    public ArticleView(Context context, ArticleItem articleItem) {
        super(context);
        initView(context, articleItem);
    }

    private void initView(Context context, ArticleItem articleItem) {
        // Passing this as root attaches the inflated layout's views directly as children of this
        // view.
        LayoutInflater.from(context).inflate(R.layout.layout_article_item, this);
    }
}
