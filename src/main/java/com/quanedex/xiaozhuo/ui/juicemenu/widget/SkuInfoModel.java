/*
 * One option value, with its assigned prime and property index.
 */
package com.quanedex.xiaozhuo.ui.juicemenu.widget;

public class SkuInfoModel {
    public String content;
    public int suShu;
    //颜色 尺码
    public int position;
}
