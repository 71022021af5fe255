/*
 * Lays out share targets as a grid of icon-and-label cells inside a RelativeLayout, one cell per
 * ShareViewItemModel passed to the constructor. On the first measure pass it derives a square icon
 * size from the measured width and inflates one item_share view per model. Each cell is chained to
 * its left and upper neighbours with RIGHT_OF and BELOW rules and given gap margins converted from
 * dp to pixels. setItemData fills each cell and forwards its clicks to the model's listener. Cells
 * are built only once, so later measure passes neither rebuild nor resize them.
 */
package com.quanedex.xiaozhuo.utils.share.shareview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanedex.xiaozhuo.R;

public class BottomShare extends RelativeLayout {
    private float mWidth;
    private float mHeight;
    private ShareViewItemModel[] mModels;
    private View[] mItemViewArray;
    private int mCount;//含义一共几个模块
    private int mColumnCount = 4;//列数默认是4
    private int mContentWidth;//内层区域的宽度
    private int mItemWidth;//模块的边长
    private int mRowGap = 16;//行间隙距离 (dp)
    private int mColumnGap = 30;//列间隙距离（dp）
    /**
     * models must be non-null because its length is read here; its order fixes the grid order,
     * left to right then top to bottom.
     */
    public BottomShare(Context context,ShareViewItemModel[] models) {
        super(context);
        mModels=models;
        mCount=mModels.length;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth=MeasureSpec.getSize(widthMeasureSpec);
        mHeight=MeasureSpec.getSize(heightMeasureSpec);
        // Example: 1080 px width at density 3 with 4 columns gives three 30 dp gaps of 270 px in
        // total, so mContentWidth = 810 and mItemWidth = 202 after integer division.
        mContentWidth= (int) mWidth-dip2px(getContext(),mColumnGap*(mColumnCount-1));
        mItemWidth =  mContentWidth/mColumnCount;
        // The null check makes this block run on the first measure pass only; without it every
        // pass would add another full set of children.
        if(mItemViewArray==null){
            //开始往容器里面塞模块
            mItemViewArray=new View[mModels.length];
            for(int i=0;i<mItemViewArray.length;i++){
                mItemViewArray[i]=LayoutInflater.from(getContext()).inflate(R.layout.item_share, null);
                mItemViewArray[i].setId(i+1);//防止与0冲突
                LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                //不是每行第一个的 放在前一个的右边
                if(i%mColumnCount!=0){
                    // RelativeLayout rules find siblings by id, so each cell's id must be set
                    // before a later cell refers to it.
                    layoutParams.addRule(RIGHT_OF,mItemViewArray[i-1].getId());
                }
                //除了第一行 都放在上一行对应模块的下面
                if(i>=mColumnCount){
                    layoutParams.addRule(BELOW,mItemViewArray[i-mColumnCount].getId());
                }
                // row is the total row count, a ceiling division: 6 models in 4 columns leave
                // remainder 2, so row = 6/4 + 1 = 2.
                int remainder=mCount%mColumnCount;
                int row;//最大行位置
                if(remainder==0){
                    //被整除了
                    row=mCount/mColumnCount;
                }else{
                    //处于的行数是整除的结果+1
                    row=mCount/mColumnCount+1;
                }
                // currentRowIndex is the 1-based row of cell i: i = 3 gives 4/4 = 1, and i = 5
                // gives 6/4 + 1 = 2, so only cells above the last row get a bottom gap.
                int currentRowIndex=(i+1)%mColumnCount==0?(i+1)/mColumnCount:(i+1)/mColumnCount+1;
                if(currentRowIndex<row){
                    //如果还不是最后一行 底部留行间隙
                    layoutParams.bottomMargin=dip2px(getContext(),mRowGap);
                }

                // The last cell of each full row gets no right gap, so a full row is four items
                // plus three gaps, matching mContentWidth.
                if((i+1)%mColumnCount!=0){
                    layoutParams.rightMargin=dip2px(getContext(),mColumnGap);
                }

                setItemData(mItemViewArray[i],i);
                addView(mItemViewArray[i],layoutParams);
            }
        }
    }

    /**
     * Sizes the icon as a mItemWidth square, so it must run after mItemWidth is computed; the
     * casts require the icon and label in item_share to sit inside a LinearLayout.
     */
    private void setItemData(View view, final int i) {
        ImageView img= (ImageView) view.findViewById(R.id.iv_item_share);
        LinearLayout.LayoutParams imgParams= (LinearLayout.LayoutParams) img.getLayoutParams();
        imgParams.width=mItemWidth;
        imgParams.height=mItemWidth;
        img.setLayoutParams(imgParams);
        TextView text= (TextView) view.findViewById(R.id.tv_item_share);
        LinearLayout.LayoutParams textParams= (LinearLayout.LayoutParams) text.getLayoutParams();
        text.setLayoutParams(textParams);
        img.setImageResource(mModels[i].getImgId());
        text.setText(mModels[i].getText());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so a model whose listener is null makes the
                // click throw.
                mModels[i].getListener().onClick(v);
            }
        });
    }
    /**
     * Falls back to a newly created DisplayMetrics if reading the resources throws.
     */
    public static DisplayMetrics getDisplayMetrics(Context paramContext) {
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        try {
            localDisplayMetrics = paramContext.getResources().getDisplayMetrics();
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return localDisplayMetrics;
    }
    public  static int dip2px(Context paramContext, float paramFloat) {
        DisplayMetrics localDisplayMetrics = getDisplayMetrics(paramContext);
        // Adding 0.5 before truncation rounds to nearest: 25 dp at density 1.5 gives 37.5 + 0.5 =
        // 38.
        int i = (int)(0.5F + paramFloat * localDisplayMetrics.density);
        return i;
    }
}
