package com.galvanor.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvanor.search.R;

/**
 * A button made of an icon and a label, inflated from image_button_layout. Clicks go to the
 * listener set on this view.
 */
public class WPImageButton extends LinearLayout {
    private final ImageView mIcon;
    private final TextView mText;

    public WPImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.image_button_layout, this, true);
        mIcon = (ImageView) findViewById(R.id.image_button_icon);
        mText = (TextView) findViewById(R.id.image_button_text);
    }

    public void setText(int stringResource) {
        mText.setText(stringResource);
    }

    public void setIcon(int iconResource) {
        mIcon.setImageResource(iconResource);
    }

    /**
     * The label as a String; "" when none is set.
     */
    public String getText() {
        return mText.getText().toString();
    }
}
