// Stand-in for the AdMarvel SDK class com.admarvel.android.ads.AdMarvelView: only the members the
// app calls. It serves no ad: each request is reported to the listener as started and then, on the
// main thread, as failed with no ad found. Nothing leaves the device.
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Map;

public class AdMarvelView extends FrameLayout {

    /**
     * Error code reported with NO_AD_FOUND (HTTP's "no content").
     */
    private static final int ERROR_CODE_NO_AD_FOUND = 204;

    public interface AdMarvelViewListener {
        void onReceiveAd(AdMarvelView adMarvelView);

        void onFailedToReceiveAd(AdMarvelView adMarvelView, int errorCode, AdMarvelUtils.ErrorReason errorReason);

        void onClickAd(AdMarvelView adMarvelView, String clickUrl);

        void onRequestAd(AdMarvelView adMarvelView);

        void onExpand();

        void onClose();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdMarvelViewListener mListener;

    public AdMarvelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static void initialize(Activity activity, Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds) {
    }

    public static void uninitialize(Activity activity, Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds) {
    }

    public static void pause(Activity activity, Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds, AdMarvelView adMarvelView) {
    }

    public static void resume(Activity activity, Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds, AdMarvelView adMarvelView) {
    }

    public void setListener(AdMarvelViewListener listener) {
        mListener = listener;
    }

    public void requestNewAd(Map<String, Object> targetParams, String partnerId, String siteId) {
        if (mListener == null) {
            return;
        }
        mListener.onRequestAd(this);
        mHandler.post(new Runnable() {
            public void run() {
                if (mListener != null) {
                    mListener.onFailedToReceiveAd(AdMarvelView.this, ERROR_CODE_NO_AD_FOUND, AdMarvelUtils.ErrorReason.NO_AD_FOUND);
                }
            }
        });
    }

    /**
     * Drops the listener and any pending answer.
     */
    public void destroy() {
        mListener = null;
        mHandler.removeCallbacksAndMessages(null);
    }
}
