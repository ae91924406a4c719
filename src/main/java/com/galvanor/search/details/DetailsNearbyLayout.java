/*
 * Fills a two-by-two grid of image buttons taken from the inflated layout, the top row and the
 * bottom row each filled left to right. onFinishInflate must have run before either add method,
 * since it looks up the four buttons and the divider and resets both counters. Each add call takes
 * the next free slot in its row, returning null when the row is full or a button in that row
 * already shows the same text, and the divider becomes visible once both rows hold a button.
 */
package com.galvanor.search.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galvanor.search.R;
import com.galvanor.search.widget.WPImageButton;

public class DetailsNearbyLayout extends LinearLayout {
    private WPImageButton[] mTopButtons;
    private WPImageButton[] mBottomButtons;
    private View mSeparator;
    private int mTopIndex;
    private int mBottomIndex;

    public DetailsNearbyLayout(Context context) {
        super(context);
    }

    public DetailsNearbyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTopIndex = 0;
        mBottomIndex = 0;

        mTopButtons = new WPImageButton[2];
        mTopButtons[0] = (WPImageButton) findViewById(R.id.details_nearby_R1C1);
        mTopButtons[1] = (WPImageButton) findViewById(R.id.details_nearby_R1C2);

        mBottomButtons = new WPImageButton[2];
        mBottomButtons[0] = (WPImageButton) findViewById(R.id.details_nearby_R2C1);
        mBottomButtons[1] = (WPImageButton) findViewById(R.id.details_nearby_R2C2);

        mSeparator = findViewById(R.id.nearby_divider);
    }

    public WPImageButton addTopButton(int stringResource, int iconRes) {
        WPImageButton item = null;
        // Example: a third addTopButton call finds mTopIndex equal to 2, adds nothing and returns
        // null.
        if (mTopIndex < mTopButtons.length && !itemExists(mTopButtons, stringResource)) {
            item = mTopButtons[mTopIndex];
            item.setText(stringResource);
            item.setIcon(iconRes);
            item.setVisibility(VISIBLE);
            mTopIndex++;
        }

        // Checking the other row's counter covers either order: after top then bottom, the bottom
        // call sees mTopIndex of 1 and shows the divider.
        if (mBottomIndex > 0) {
            mSeparator.setVisibility(VISIBLE);
        }
        return item;
    }

    public WPImageButton addBottomButton(int stringResource, int iconRes) {
        WPImageButton item = null;
        if (mBottomIndex < mBottomButtons.length && !itemExists(mBottomButtons, stringResource)) {
            item = mBottomButtons[mBottomIndex];
            item.setText(stringResource);
            item.setIcon(iconRes);
            item.setVisibility(VISIBLE);
            mBottomIndex++;
        }

        if (mTopIndex > 0) {
            mSeparator.setVisibility(VISIBLE);
        }
        return item;
    }

    private boolean itemExists(WPImageButton[] buttons, int stringResource) {
        for (WPImageButton button : buttons) {
            if (button != null) {
                // Compares each button's current text, including unfilled slots that still carry
                // their layout text, against the resolved string.
                if (button.getText().equals(getContext().getResources().getString(stringResource))) {
                    return true;
                }

            }
        }
        return false;
    }
}
