/* Stand-in for the SmartRefreshLayout library (com.scwang.smartrefresh.layout), which no registry serves:
 * only the members this app calls. Written for this project. */
package com.scwang.smartrefresh.layout.api;

/** What a refresh listener is handed: the layout whose refresh or load-more it has to finish. */
public interface RefreshLayout {
    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout finishRefresh();

    RefreshLayout finishRefresh(int delayed);

    RefreshLayout finishLoadMore();

    RefreshLayout finishLoadMore(int delayed);

    RefreshLayout finishLoadMoreWithNoMoreData();

    RefreshLayout resetNoMoreData();
}
