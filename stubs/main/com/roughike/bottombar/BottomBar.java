/*
 * Stand-in for the bottom-bar library's BottomBar, which no registry serves: a horizontal row whose
 * children, declared in the layout, are the tabs. A tap on a tab selects it and calls the listener
 * with the tab's id.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) getChildAt(0).setSelected(true);
    }

    public void setOnTabSelectListener(final OnTabSelectListener listener) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View tab) {
                    for (int j = 0; j < getChildCount(); j++) getChildAt(j).setSelected(getChildAt(j) == tab);
                    listener.onTabSelected(tab.getId());
                }
            });
        }
    }
}
