package com.quanedex.xiaozhuo.ui.bottomcart;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quanedex.framework.ui.commondialog.CommonDialog;
import com.quanedex.framework.util.ViewClickDelayKt;
import com.quanedex.xiaozhuo.R;
import com.quanedex.xiaozhuo.XiaoZhuoApplication;
import com.quanedex.xiaozhuo.ui.juicemenu.SkuInfo;
import com.quanedex.xiaozhuo.ui.juicemenu.widget.JuiceCartAdapter;

import java.math.BigDecimal;
import java.util.List;

import kotlin.Unit;

/**
 * 底部购物车: the shared cart (XiaoZhuoApplication.cartSkuList) as a bar at the bottom of a screen,
 * with a panel that slides up to edit it and a button that checks it out. It is laid over the
 * activity's content. Type 1 shows the bar whenever the cart holds something, and its bag toggles
 * the panel. Type 2 stays hidden until add() opens it, and hides again when the panel closes.
 * mGoodsType (1 goods, 2 drinks) picks the order confirm screen.
 */
public class BottomCartView implements LifecycleObserver {
    private final Activity activity;
    private final int type;
    private final boolean fullScreen;
    int mGoodsType;
    public CartView mCartView;

    public BottomCartView(Activity activity, int type, boolean isFullScreen) {
        this.activity = activity;
        this.type = type;
        this.fullScreen = isFullScreen;
        mCartView = new CartView(activity);
        FrameLayout content = activity.findViewById(android.R.id.content);
        content.addView(mCartView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (type == 2) {
            mCartView.setVisibility(View.GONE);
        }
        mCartView.onCartDataChange();
    }

    public int getType() {
        return type;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public int getGoodsType() {
        return mGoodsType;
    }

    public void setGoodsType(int goodsType) {
        mGoodsType = goodsType;
    }

    /**
     * Brings the cart back after something was put in it: type 1 shows the bar again, type 2 also
     * opens the panel.
     */
    public void add() {
        mCartView.setVisibility(View.VISIBLE);
        if (type == 2) {
            mCartView.findViewById(R.id.cl_juice_menu_cart).setVisibility(View.VISIBLE);
            mCartView.showCart();
        }
    }

    /**
     * Redraws the cart after cartSkuList changed.
     */
    public void notifyDataSetChanged() {
        mCartView.cartAdapter.notifyDataSetChanged();
        mCartView.onCartDataChange();
    }

    /**
     * Closes an open panel; returns true when the back press was used for that.
     */
    public boolean onBackPressed() {
        if (mCartView.findViewById(R.id.ll_juice_cart_container).getVisibility() == View.VISIBLE) {
            mCartView.dismissCart();
            return true;
        }
        return false;
    }

    /**
     * The cart is shared by every screen, so it is redrawn whenever this one comes back.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        notifyDataSetChanged();
    }

    public class CartView extends FrameLayout {
        public final BottomCartView bottomCartView = BottomCartView.this;
        public boolean isAnim = false;
        final JuiceCartAdapter cartAdapter;
        private CommonDialog commonDialog;
        private int statusBarColor;

        public CartView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.bottom_cart_view, this, true);
            RecyclerView rvCart = findViewById(R.id.rv_juice_cart);
            rvCart.setLayoutManager(new LinearLayoutManager(context));
            cartAdapter = new JuiceCartAdapter(context);
            cartAdapter.setSkuList(XiaoZhuoApplication.Companion.getCartSkuList());
            cartAdapter.setDataChangeListener(new CartViewDataChangeListener(this));
            rvCart.setAdapter(cartAdapter);

            TextView cartInfo = findViewById(R.id.tv_juice_menu_cart_info);
            cartInfo.setText(XiaoZhuoApplication.Companion.getCart_desc());
            cartInfo.setVisibility(XiaoZhuoApplication.Companion.getCart_desc().isEmpty() ? View.GONE : View.VISIBLE);

            ViewClickDelayKt.clickDelay(findViewById(R.id.view_bg_juice_cart), new CartViewDismissClickListener(this));
            ViewClickDelayKt.clickDelay(findViewById(R.id.view_juice_menu_bag), new CartViewToggleClickListener(this));
            ViewClickDelayKt.clickDelay(findViewById(R.id.tv_juice_menu_cart_confirm), new CartViewCheckoutClickListener(this, context));
            ViewClickDelayKt.clickDelay(findViewById(R.id.ll_juice_cart_clear), view -> {
                commonDialog = new CommonDialog.Builder(context)
                        .title("确认清空购物车？", getResources().getColor(R.color.common_333333), true)
                        .leftBtn(context.getString(R.string.cancel), getResources().getColor(R.color.common_666666),
                                getResources().getColor(R.color.white), v -> commonDialog.dismiss())
                        .rightBtn(context.getString(R.string.confirm), getResources().getColor(R.color.main_color),
                                getResources().getColor(R.color.white), v -> {
                                    commonDialog.dismiss();
                                    XiaoZhuoApplication.Companion.getCartSkuList().clear();
                                    cartAdapter.notifyDataSetChanged();
                                    onCartDataChange();
                                })
                        .build();
                commonDialog.show();
                return Unit.INSTANCE;
            });
        }

        public void showCart() {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.translate_in);
            findViewById(R.id.view_bg_juice_cart).setVisibility(View.VISIBLE);
            View container = findViewById(R.id.ll_juice_cart_container);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && container.getVisibility() != View.VISIBLE) {
                statusBarColor = activity.getWindow().getStatusBarColor();
            }
            container.setVisibility(View.VISIBLE);
            container.startAnimation(animation);
            // The status bar is dimmed with the page; the dismiss animation restores it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !fullScreen) {
                activity.getWindow().setStatusBarColor(getResources().getColor(R.color.black_80));
            }
        }

        public void dismissCart() {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.translate_out);
            animation.setAnimationListener(new CartViewDismissAnimationListener(this));
            // A second close during the slide does not restart it.
            if (!isAnim) {
                findViewById(R.id.ll_juice_cart_container).startAnimation(animation);
            }
        }

        /**
         * Shows the count and the total of the cart, and posts the count to cartSkuCount for the
         * badges of the screens. An empty cart closes at once.
         */
        public void onCartDataChange() {
            List<SkuInfo> cartSkuList = XiaoZhuoApplication.Companion.getCartSkuList();
            View bar = findViewById(R.id.cl_juice_menu_cart);
            if (cartSkuList.size() > 0) {
                if (type == 1) {
                    bar.setVisibility(View.VISIBLE);
                }
            } else {
                bar.setVisibility(View.GONE);
                findViewById(R.id.view_bg_juice_cart).setVisibility(View.GONE);
                View container = findViewById(R.id.ll_juice_cart_container);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !fullScreen && container.getVisibility() == View.VISIBLE) {
                    activity.getWindow().setStatusBarColor(statusBarColor);
                }
                container.setVisibility(View.GONE);
                if (type == 2) {
                    setVisibility(View.GONE);
                }
            }
            BigDecimal total = new BigDecimal(0);
            int num = 0;
            for (SkuInfo sku : cartSkuList) {
                num += sku.getSku_count();
                total = total.add(BigDecimal.valueOf(sku.getSku_count()).multiply(new BigDecimal(sku.getSku_final_price())));
            }
            ((TextView) findViewById(R.id.tv_juice_cart_count)).setText(num <= 99 ? String.valueOf(num) : "99+");
            ((TextView) findViewById(R.id.tv_juice_menu_total_price)).setText(String.format(getResources().getString(R.string.amount), total));
            XiaoZhuoApplication.Companion.getCartSkuCount().setValue(num);
        }
    }
}
