/*
 * Callback contract for sending a no-argument notice when data changes.
 */
package com.quanedex.xiaozhuo.ui.juicemenu.widget;

public interface DataChangeNotify {
    void onDataChanged(); // 数据改变时通知
}
