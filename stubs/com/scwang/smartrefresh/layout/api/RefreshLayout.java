// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout) 1.1: only what this app calls.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
