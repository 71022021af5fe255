/* Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout), which no registry serves:
 * only the members this app calls. Written for this project. */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called when the user pulls up at the end (or autoLoadMore() is called); finish with finishLoadMore(). */
public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
