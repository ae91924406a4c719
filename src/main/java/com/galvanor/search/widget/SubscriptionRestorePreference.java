package com.galvanor.search.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Settings row that starts restoring a subscription bought before; Preferences sets its click
 * listener. Title and summary come from the preferences XML.
 */
public class SubscriptionRestorePreference extends Preference {

    public SubscriptionRestorePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
