/*
 * Shows a dismissible promotion banner whose two text lines and icon visibility can be overridden
 * from stored preferences. Static helpers decide whether the banner should appear and store its
 * dismissed state. The instance method looks up the layout's children by id and configures them in
 * one pass, so it must run after they exist. The static helpers work from any context and share
 * the same preference keys.
 */
package com.galvanor.search.home;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvanor.NativeIntegration;
import com.galvanor.search.R;
import com.galvanor.search.util.AppUtil;
import com.galvanor.util.PreferenceUtil;

public class CurrentUpsellView extends RelativeLayout {

    /**
     * Preference keys; the first three hold overrides that are read when the banner is bound and
     * written by testAlternateMessage.
     */
    private static final String CURRENT_UPSELL_LINE_1 = "current_upsell_line_1";
    private static final String CURRENT_UPSELL_LINE_2 = "current_upsell_line_2";
    private static final String CURRENT_HIDE_UPSELL_ICON = "current_hide_upsell_icon";
    private static final String CURRENT_UPSELL_URL = "current_upsell_url";
    private static final String CURRENT_UPSELL_DISMISSED = "current_upsell_dismissed";

    private Context mContext;
    private TextView mUpsellLine1;
    private TextView mUpsellLine2;
    private ImageView mUpsellImage;
    private ImageView mDismiss;

    public CurrentUpsellView(Context context) {
        super(context);
        mContext = context;
    }

    public CurrentUpsellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * Binds the child views as well as installing the click handler, so it must be called once the
     * children are inflated; a missing id leaves a null view and the next call on it throws.
     * Clicking the dismiss icon only notifies the listener; recording the dismissal is left to
     * setCurrentUpsellDismissed.
     */
    public void setCurrentUpsellDimissListener(final CurrentUpsellDismissListener listener) {
        mDismiss = (ImageView)findViewById(R.id.upsell_dismiss);
        mDismiss.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.currentUpsellDismissed();
            }
        });

        mUpsellImage = (ImageView)findViewById(R.id.upsell_save_time_image);
        mUpsellLine1 = (TextView)findViewById(R.id.upsell_line_1);
        mUpsellLine2 = (TextView)findViewById(R.id.upsell_line_2);
        Typeface lightTypeface = AppUtil.getLightTypeface(mContext);
        mUpsellLine1.setTypeface(lightTypeface);
        mUpsellLine2.setTypeface(lightTypeface);

        PreferenceUtil prefs = PreferenceUtil.forContext(mContext);
        String upsell1Override = prefs.getStringForKey(CURRENT_UPSELL_LINE_1, null);
        // A null stored value keeps the text set by the layout, so clearing an override brings
        // back the default.
        if(upsell1Override != null) {
            mUpsellLine1.setText(upsell1Override);
        }

        String upsell2Override = prefs.getStringForKey(CURRENT_UPSELL_LINE_2, null);
        if(upsell2Override != null){
            mUpsellLine2.setText(upsell2Override);
        }

        String hideIcon = prefs.getStringForKey(CURRENT_HIDE_UPSELL_ICON, null);
        // Only a case-insensitive "true" hides the icon; any other value leaves its visibility as
        // it was rather than forcing it visible.
        if(hideIcon != null && hideIcon.equalsIgnoreCase("true")) {
            mUpsellImage.setVisibility(View.GONE);
        }
    }

    public static interface CurrentUpsellDismissListener {
        void currentUpsellDismissed();
    }

    public static String getCurrentUpsellUrl(Context context) {
        PreferenceUtil prefs = PreferenceUtil.forContext(context);
        // A stored URL takes precedence, and the bundled resource is only the fallback.
        return prefs.getStringForKey(CURRENT_UPSELL_URL, context.getString(R.string.current_upsell_url));
    }

    public static boolean shouldShowCurrentUpsell(Context context) {
        // The check reads the bundled resource, not the stored override, so an empty resource
        // hides the banner even when a URL is stored.
        String upsellUrl = context.getString(R.string.current_upsell_url);
        boolean isDismissed = PreferenceUtil.forContext(context).getBooleanForKey(CURRENT_UPSELL_DISMISSED, false);
        boolean currentInstalled = NativeIntegration.isCurrentInstalled(context);
        return !TextUtils.isEmpty(upsellUrl) && !isDismissed && !currentInstalled;
    }

    public static void setCurrentUpsellDismissed(Context context, boolean isDismissed) {
        PreferenceUtil prefs = PreferenceUtil.forContext(context);
        prefs.setBooleanForKey(CURRENT_UPSELL_DISMISSED, isDismissed);
        prefs.commitChanges();
    }

    /**
     * true stores a fixed alternate message and hides the icon; false writes null to all three
     * keys so the next bind falls back to the layout defaults. Either way the change shows only
     * when setCurrentUpsellDimissListener runs again.
     */
    public static void testAlternateMessage(Context context, boolean useAlternate){
        PreferenceUtil prefs = PreferenceUtil.forContext(context);
        if(useAlternate) {
            prefs.setStringForKey(CURRENT_UPSELL_LINE_1, "Alternate Upsell Message");
            prefs.setStringForKey(CURRENT_UPSELL_LINE_2, "Slightly longer line2, and the clock icon should be hidden");
            prefs.setStringForKey(CURRENT_HIDE_UPSELL_ICON, "true");
        }else {
            prefs.setStringForKey(CURRENT_UPSELL_LINE_1, null);
            prefs.setStringForKey(CURRENT_UPSELL_LINE_2, null);
            prefs.setStringForKey(CURRENT_HIDE_UPSELL_ICON, null);
        }
        prefs.commitChanges();
    }

}
