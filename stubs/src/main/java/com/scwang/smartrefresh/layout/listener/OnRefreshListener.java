/* Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout), which no registry serves:
 * only the members this app calls. Written for this project. */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called when the user pulls down (or autoRefresh() is called); finish with refreshLayout.finishRefresh(). */
public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
