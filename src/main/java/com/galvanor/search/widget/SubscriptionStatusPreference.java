package com.galvanor.search.widget;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.galvanor.search.R;
import com.galvanor.search.util.AppUtil;

/**
 * Settings row for the monthly subscription. It shows whether a subscription is active and, when
 * none is, a call to get one. The state is read each time the row is bound.
 */
public class SubscriptionStatusPreference extends Preference {

    public SubscriptionStatusPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.subscription_status_preference);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        boolean subscribed = AppUtil.isSubscriptionEnabled(getContext());

        TextView title = (TextView) view.findViewById(R.id.subscription_preference_title);
        title.setText(getTitle());

        TextView summary = (TextView) view.findViewById(R.id.subscription_preference_summary);
        summary.setText(subscribed ? R.string.you_have_subscription : R.string.subscription_upsell_message);

        TextView action = (TextView) view.findViewById(R.id.subscription_preference_action);
        action.setText(R.string.get_subscription_now);
        action.setVisibility(subscribed ? View.GONE : View.VISIBLE);
    }

    /**
     * Binds the row again, after a purchase or restore may have changed the subscription.
     */
    public void updateView() {
        notifyChanged();
    }
}
