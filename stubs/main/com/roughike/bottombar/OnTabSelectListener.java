/*
 * Stand-in for the bottom-bar library's tab listener, which no registry serves: the one callback
 * that the folder grid implements.
 */
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
