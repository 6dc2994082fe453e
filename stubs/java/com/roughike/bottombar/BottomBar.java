// Stand-in for the BottomBar library (not served): a LinearLayout whose child views are the tabs.
// A tap selects a tab (its view is marked selected) and tells the listener its id.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {
    private OnTabSelectListener listener;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View tab) {
                    selectTab(tab);
                }
            });
        }
        if (getChildCount() > 0) {
            selectTab(getChildAt(0));
        }
    }

    private void selectTab(View tab) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(getChildAt(i) == tab);
        }
        listener.onTabSelected(tab.getId());
    }
}
