/*
 * Draws a floating magnet view with an icon, a percent label and a two-part ring. setText posts
 * the percent as a Handler message. The handler is built without a looper, so it takes the looper
 * of the thread that constructs the view, and the label and ring update on that thread whatever
 * thread calls setText.
 */
package com.quanedex.framework.ui.floatingView;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanedex.framework.R;
import com.quanedex.framework.util.ImageUtil;

import java.util.ArrayList;

/**
 * 自定义悬浮图标类
 */
public class EnFloatingView extends FloatingMagnetView {

    private final ImageView mIcon;
    private final TextView mText;
    private final MainCycleView mPercent;
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.what carries the percent without clamping: 30 gives the text "30%", a white
            // segment of 30 and a black one of 70.
            int percent = msg.what;
            mText.setText(percent + "%");
            ArrayList<CycleItem> cycleItems = new ArrayList<>();
            cycleItems.add(new CycleItem(Color.parseColor("#ffffff"), percent));
            cycleItems.add(new CycleItem(Color.parseColor("#000000"), 100 - percent));
            mPercent.setData(cycleItems);
            mPercent.invalidate();
            return true;
        }
    });

    public EnFloatingView(Context context) {
        super(context, null);
        // The layout must be inflated before the findViewById calls below can find the icon, text
        // and ring.
        inflate(context, R.layout.en_floating_view, this);
        mIcon = findViewById(R.id.icon);
        mText = findViewById(R.id.text);
        mPercent = findViewById(R.id.percent);
    }

    public void setIconImage(int i) {
        mIcon.setImageResource(i);
    }

    public void setIconPath(String path) {
        ImageUtil.INSTANCE.showImageView(getContext(), mIcon, path);
    }


    public void setText(int e) {
        // Only the message code is sent, so the value reaches handleMessage as msg.what.
        mHandler.sendEmptyMessage(e);
    }

}
