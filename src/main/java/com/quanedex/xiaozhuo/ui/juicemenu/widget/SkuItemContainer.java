/*
 * Shows a titled group of SKU option items in a flexbox and tracks which one is chosen. setData
 * fills the group from a list of models. A click on an item goes through selectOne, which toggles
 * that item and resets the rest, so a click leaves at most one item chosen. The item writes the
 * container's selectedSkuInfoModel, and then the registered DataChangeNotify is told. filter,
 * recoviryOriginState and recoviryOtherOriginState let a caller grey out or restore options, and
 * the getters return the selection, title and index.
 */
package com.quanedex.xiaozhuo.ui.juicemenu.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.quanedex.framework.util.DensityUtil;
import com.quanedex.mybuglylib.core.AspectHelper;
import com.quanedex.xiaozhuo.R;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

//    sku选项的 容器
public class SkuItemContainer extends FrameLayout {
    //    SkuItemView.onClick 的切面连接点
    private static JoinPoint.StaticPart onClickStaticPart = null;

    static {
        initJoinPoints();
    }

    /**
     * Describes SkuItemView.onClick (one View argument named v, void return) as a method-execution
     * join point; the static initializer runs this before any click can happen.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("SkuItemContainer.java", SkuItemView.class);
        onClickStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                        "com.quanedex.xiaozhuo.ui.juicemenu.widget.SkuItemContainer$SkuItemView", "android.view.View", "v",
                        "", "void"), 294);
    }

    private TextView title;
    private FlexboxLayout dynamicViewGroup;
    /**
     * Copy of the last list given to setData; each item view keeps its own model reference.
     */
    private List<SkuInfoModel> data = new ArrayList<>();
    /**
     * Written by SkuItemView.reversal: set to an item's model when that item becomes chosen, and
     * cleared to null whenever any item is toggled off.
     */
    private SkuInfoModel selectedSkuInfoModel;
    private String titleStr;
    private DataChangeNotify dataChangeNotify;
    /**
     * Index passed to setData, returned unchanged by getPosition.
     */
    private int position;

    public SkuItemContainer(Context context) {
        super(context);
        init(context);
    }

    public SkuItemContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SkuItemContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.sku_item_container, this, true);
        title = findViewById(R.id.title);
        dynamicViewGroup = findViewById(R.id.dynamicViewGroup);
    }

    public void setDataChangeNotifyListener(DataChangeNotify dataChangeNotify){
        this.dataChangeNotify = dataChangeNotify;
    }

    /**
     * Null or empty lists are ignored, leaving title, index and views as they were. Otherwise one
     * SkuItemView per model is appended to the flexbox, sized to wrap its content. A null or empty
     * title shows blank text, but the raw value is still stored as titleStr.
     */
    public void setData(int index,String title,List<SkuInfoModel> skuInfoModels){
        if (skuInfoModels==null||skuInfoModels.size()<=0){ //过滤数据不合理的请求
            return;
        }
        this.position = index;
        data.clear();
        data.addAll(skuInfoModels);
        if (!TextUtils.isEmpty(title)){
            this.title.setText(title);
        }else {
            this.title.setText("");
        }
        this.titleStr = title;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int dip2px = DensityUtil.INSTANCE.dip2px(getContext(), 92);

        for (SkuInfoModel model : skuInfoModels) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            SkuItemView itemView = new SkuItemView(getContext());
            itemView.setData(model);
            dynamicViewGroup.addView(itemView,layoutParams);
        }

    }

    /**
     * Toggles the only item when the group holds exactly one, so a lone option starts chosen if it
     * was not already; with zero or several items nothing changes.
     */
    public void containOneItemDefaultChoose(){
        if (dynamicViewGroup.getChildCount()==1){
            SkuItemView itemView = (SkuItemView)dynamicViewGroup.getChildAt(0);
            itemView.reversal();
        }
    }

    /**
     * Toggles every item whose content equals the first entry of canChooseItems; later entries are
     * not looked at, and the list must hold at least one entry or get(0) throws.
     */
    public void initOriginState(List<String> canChooseItems){
        int childCount = dynamicViewGroup.getChildCount();
        for (int i = 0; i <childCount ; i++) {
            SkuItemView itemView = (SkuItemView)dynamicViewGroup.getChildAt(i);
            if (itemView.skuInfoModel.content.equals(canChooseItems.get(0))){
                itemView.reversal();
            }
        }
    }

    /**
     * 筛选商品
     */
    public void filter(int selSize,List<Integer> priceSus){
        // Marks an item choosable when some price value is an exact multiple of its suShu times
        // selSize. For example, suShu 2 and selSize 3 give 6, so priceSus [7, 12] allows the item
        // via 12. An empty priceSus disables every item, and a zero product throws
        // ArithmeticException.
        int childCount = dynamicViewGroup.getChildCount();
        for (int i = 0; i <childCount ; i++) {
            SkuItemView itemView = (SkuItemView)dynamicViewGroup.getChildAt(i);
            boolean can = false;
            for (Integer priceSu : priceSus) {
                if (priceSu%(itemView.skuInfoModel.suShu*selSize)==0){
                    can = true;
                    break;
                }
            }
            itemView.canChooseState(can);
        }
    }

    /**
     * Clears choice and choosability on every item; selectedSkuInfoModel is left as it was.
     */
    public void recoviryOriginState(){
        int childCount = dynamicViewGroup.getChildCount();
        for (int i = 0; i <childCount ; i++) {
            SkuItemView itemView = (SkuItemView)dynamicViewGroup.getChildAt(i);
            itemView.normalState();
        }
    }


    /**
     * Like recoviryOriginState but keeps chosen items untouched, so only unchosen items get their
     * flag and normal look back.
     */
    public void recoviryOtherOriginState(){
        int childCount = dynamicViewGroup.getChildCount();
        for (int i = 0; i <childCount ; i++) {
            SkuItemView itemView = (SkuItemView)dynamicViewGroup.getChildAt(i);
            if (!itemView.choose){
                itemView.normalState();
            }
        }
    }

    /**
     * 当前容器里被选中的一项
     */
    public SkuInfoModel getSelectedSkuInfoModel() {
        return selectedSkuInfoModel;
    }

    public String getTitleStr() {
        return titleStr;
    }

    public int getPosition() {
        return position;
    }




    /**
     * Toggles the clicked item and resets all others. Toggling means a second click on the chosen
     * item deselects it and nulls selectedSkuInfoModel. Resetting the others never touches that
     * field, so it ends up tracking the clicked item.
     */
    private void selectOne(View view){
        int childCount = dynamicViewGroup.getChildCount();
        for (int i = 0; i <childCount ; i++) {
            SkuItemView itemView = (SkuItemView)dynamicViewGroup.getChildAt(i);
            if (itemView==view){
                itemView.reversal();
            }else {
                itemView.normalState();
            }
        }
    }

    //    sku选项
    private class SkuItemView extends FrameLayout implements View.OnClickListener {
        private TextView itemView;
        public SkuInfoModel skuInfoModel;
        public boolean choose = false; //是否被选中 默认没有被选中
        public boolean canChoose = true; //默认都可以被选择

        public SkuItemView(Context context) {
            super(context);
            init(context);
        }

        private void init(Context context) {
            LayoutInflater.from(context).inflate(R.layout.sku_item_view, this, true);
            itemView = findViewById(R.id.itemView);
            setOnClickListener(this);
        }

        public void setData(SkuInfoModel data){
            this.skuInfoModel = data;
            if (!TextUtils.isEmpty(data.content)){
                itemView.setText(data.content);
            }else {
                itemView.setText("");
            }
        }

        /**
         * Flips choose and restyles: the selected state drives the selector background, and the
         * text turns white when chosen or grey otherwise. Also writes the outer container's
         * selectedSkuInfoModel.
         */
        private void reversal(){
            choose = !choose;
            itemView.setBackgroundResource(R.drawable.sku_item_bg_selector);
            itemView.setSelected(choose);
            if (choose){
                selectedSkuInfoModel=skuInfoModel;
                itemView.setTextColor(Color.WHITE);
            }else {
                selectedSkuInfoModel = null;
                itemView.setTextColor(getResources().getColor(R.color.common_666666));
            }
        }

        /**
         * Stores canC even for the chosen item, but only an unchosen item's colours change, so a
         * chosen item marked false keeps its look yet ignores clicks.
         */
        public void canChooseState(boolean canC){
            canChoose = canC;
            if (!choose){ //只处理当前没有被选定状态的ui变化
                if (canChoose){
                    itemView.setTextColor(getResources().getColor(R.color.common_666666));
                    itemView.setBackgroundResource(R.drawable.sku_item_bg_selector);
                }else {
                    itemView.setBackgroundResource(R.drawable.sku_item_bg_cannot_choose_selector);
                    itemView.setTextColor(Color.parseColor("#CCCCCC"));
                }
            }
        }

        /**
         * Puts both flags and the look back to the default unchosen, choosable style.
         */
        public void normalState(){
            choose = false;
            canChoose = true;
            itemView.setBackgroundResource(R.drawable.sku_item_bg_selector);
            itemView.setSelected(choose);
            itemView.setTextColor(getResources().getColor(R.color.common_666666));
        }

        @Override
        public void onClick(View v) {
            // The aspect is invoked on every click, including ones that are then ignored.
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            AspectHelper.aspectOf().onClick(joinPoint);
            // Clicks do nothing until a listener is set, or while the item is marked not
            // choosable. v is this item view, which selectOne matches by identity.
            if (dataChangeNotify!=null&&canChoose){
                selectOne(v);
                dataChangeNotify.onDataChanged();
            }
        }
    }
}
