package com.evroren.celcoin.ClassesAuxiliares;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.tabs.TabLayout;

/**
 * A count shown as a badge over one tab of a TabLayout, such as the pending deposits. The text
 * set on this view is what the badge shows.
 */
public class DepositBadgeView extends AppCompatTextView {

    /** Positions of the badge on the tab. */
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;

    private final BadgeDrawable badge;

    /**
     * The badge starts hidden. While the tab is not there yet, the badge belongs to no tab and
     * shows nowhere.
     */
    public DepositBadgeView(Context context, TabLayout tabs, int tabIndex) {
        super(context);
        TabLayout.Tab tab = tabs.getTabAt(tabIndex);
        badge = tab != null ? tab.getOrCreateBadge() : BadgeDrawable.create(context);
        badge.setVisible(false);
    }

    public void setBadgePosition(int position) {
        badge.setBadgeGravity(position == POSITION_TOP_LEFT ? BadgeDrawable.TOP_START : BadgeDrawable.TOP_END);
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        badge.setHorizontalOffset(horizontal);
        badge.setVerticalOffset(vertical);
    }

    public void show() {
        badge.setText(getText().toString());
        badge.setVisible(true);
    }

    public void hide() {
        badge.setVisible(false);
    }

    @Override
    public boolean isShown() {
        return badge.isVisible();
    }
}
