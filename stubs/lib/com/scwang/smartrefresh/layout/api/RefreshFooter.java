package com.scwang.smartrefresh.layout.api;

/**
 * Stand-in for SmartRefreshLayout (not served by any registry here): the view shown below the
 * content while more is loaded, or when nothing more can be loaded.
 */
public interface RefreshFooter extends RefreshComponent {
}
