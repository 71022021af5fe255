/*
 * Builds a home article item view by inflating a layout into this RelativeLayout and optionally
 * setting its description text.
 */
package com.quanedex.xiaozhuo.ui.homevideo;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanedex.xiaozhuo.R;

class HomeArticeView extends RelativeLayout {

    public HomeArticeView(Context context, String titleDes) {
        super(context);
        initView(context, titleDes);
    }

    private void initView(Context context, String titleDes) {
        // Because this is passed as root, inflate returns this view, so the lookup below searches
        // the attached layout.
        View view = LayoutInflater.from(context).inflate(R.layout.home_artice_item,this);
        // A null or empty title keeps whatever text the layout already defines.
        if (!TextUtils.isEmpty(titleDes)) {
            TextView tvDes = view.findViewById(R.id.tv_home_artice_desc);
            tvDes.setText(titleDes);
        }
    }

}
