/*
 * Styles the custom views of TabLayout tabs as selection changes. The selected tab's text takes
 * the colour of its bottom-line view and the tab gets a faint white background. An unselected tab
 * goes back to whiteText on a transparent background. An optional OnSelectListener is told about
 * each selection.
 */
package com.melvoto.mobbi;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

public class GlobalTabSelectedListener implements TabLayout.OnTabSelectedListener  {

    private Context mContext;

    private OnSelectListener mOnSelectListener;

    public GlobalTabSelectedListener(Context context) {
        mContext = context;
    }

    public GlobalTabSelectedListener(Context context, OnSelectListener onSelectListener) {
        mContext = context;
        mOnSelectListener = onSelectListener;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tabs without a custom view get no styling and never reach the callback.
        View customTab = tab.getCustomView();
        if (customTab != null) {
            View v = customTab.findViewById(R.id.custom_bottom_line);
            TextView tv = (TextView) customTab.findViewById(R.id.custom_text);
            // The bottom line's background must be a ColorDrawable, otherwise this cast throws.
            tv.setTextColor(((ColorDrawable)v.getBackground()).getColor());
            // Alpha 50 out of 255 lays roughly 20% white over the tab.
            customTab.setBackgroundColor(Color.argb(50, 255,255,255));

            if (mOnSelectListener != null) {
                mOnSelectListener.onSelect(tab);
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        View customTab = tab.getCustomView();
        if (customTab != null) {
            TextView tv = (TextView) customTab.findViewById(R.id.custom_text);
            tv.setTextColor(ContextCompat.getColor(mContext, R.color.whiteText));
            customTab.setBackgroundColor(Color.argb(0, 255,255,255));
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting reapplies the selected style and calls OnSelectListener again.
        onTabSelected(tab);
    }

    public interface OnSelectListener {
        void onSelect(TabLayout.Tab tab);
    }
}
