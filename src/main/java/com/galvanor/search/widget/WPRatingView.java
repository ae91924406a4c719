package com.galvanor.search.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galvanor.search.R;

/**
 * Five stars, of which the first N show as on and the rest as off. Each position holds an on star
 * and an off star and shows one of them.
 */
public class WPRatingView extends LinearLayout {
    private static final int MAX_RATING = 5;

    private final View[] mOnStars = new View[MAX_RATING];
    private final View[] mOffStars = new View[MAX_RATING];

    public WPRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.wp_rating_view, this, true);
        mOnStars[0] = findViewById(R.id.rating_on_1);
        mOnStars[1] = findViewById(R.id.rating_on_2);
        mOnStars[2] = findViewById(R.id.rating_on_3);
        mOnStars[3] = findViewById(R.id.rating_on_4);
        mOnStars[4] = findViewById(R.id.rating_on_5);
        mOffStars[0] = findViewById(R.id.rating_off_1);
        mOffStars[1] = findViewById(R.id.rating_off_2);
        mOffStars[2] = findViewById(R.id.rating_off_3);
        mOffStars[3] = findViewById(R.id.rating_off_4);
        mOffStars[4] = findViewById(R.id.rating_off_5);
        setRating(0);
    }

    /**
     * Shows rating stars on, from 0 to 5; values outside are held to that range.
     */
    public void setRating(int rating) {
        for (int i = 0; i < MAX_RATING; i++) {
            boolean on = i < rating;
            mOnStars[i].setVisibility(on ? View.VISIBLE : View.GONE);
            mOffStars[i].setVisibility(on ? View.GONE : View.VISIBLE);
        }
    }
}
