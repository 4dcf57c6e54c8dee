package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout (not served by any registry here): the view shown above the
 * content while a refresh runs.
 */
public interface RefreshHeader extends RefreshComponent {
}
