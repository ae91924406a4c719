/*
 * Hosts an AdMarvelView child found after inflation and forwards ad requests, lifecycle calls and
 * result callbacks, all gated by showAds so the container is hidden when ads are off. requestAd
 * adds a GEOLOCATION target of the form latitude,longitude. It comes from the last stored location
 * entry or else the LocationHelper's last known fix, and then the child is asked for a new ad. Ad
 * results toggle both the child's and this container's visibility and are relayed to one optional
 * WPAdMarverlViewListener. On detach the listener is dropped and the child destroyed.
 */
package com.galvanor.search.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.galvanor.NativeIntegration;
import com.galvanor.geoservices.LocationHelper;
import com.galvanor.search.R;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.search.util.AppUtil;
import com.galvanor.service.data.Location;
import com.galvanor.util.WPLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class WPAdMarvelView extends RelativeLayout implements AdMarvelView.AdMarvelViewListener {

  /**
   * Key under which requestAd puts the location in the targeting map.
   */
  private final static String GEOLOCATION = "GEOLOCATION";

  public interface WPAdMarverlViewListener {
    public void onReceiveAd();
    public void onFailedToReceiveAd();
  }
  private AdMarvelView mAdMarvelView;
  private static final String TAG = "WPAdMarvelView";
  private WPAdMarverlViewListener mWPAdMarverlViewListener;
  public WPAdMarvelView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  public void requestAd(String siteId, Map<String, Object> targetParams, Activity activity) {
    if (showAds()) {
      WPLog.d(TAG, "requesting Ad for siteId = " + siteId +
              " activity = " + activity.getClass().getSimpleName());
      // A caller-supplied map is changed in place; a null one is replaced by a fresh map.
      if (targetParams == null) {
        targetParams = new HashMap<>(2);
      }
      // set location
      String geoLocation = null;
      Location location = AppPreferenceUtil.getInstance(getContext()).getLastLocationEntry();
      if (location != null && location.geoLocation != null) {
        // Locale.US keeps a dot as the decimal separator and %f prints six decimals, so latitude
        // 47.6 and longitude -122.3 become "47.600000,-122.300000".
        geoLocation = String.format(Locale.US, "%1$f,%2$f", location.geoLocation.latitude, location.geoLocation.longitude);
      } else {
        // A temporary LocationHelper is created only for this read and closed right after it.
        LocationHelper wpLocationManager = new LocationHelper(getContext());
        android.location.Location locHelperLastKnownLoc = wpLocationManager.getLastKnownLocation(5);
        if (locHelperLastKnownLoc != null) {
          geoLocation = String.format(Locale.US, "%1$f,%2$f", locHelperLastKnownLoc.getLatitude(), locHelperLastKnownLoc.getLongitude());
        }
        wpLocationManager.close();
      }
      
      if (!TextUtils.isEmpty(geoLocation)) {
        targetParams.put(GEOLOCATION, geoLocation);
        WPLog.d(TAG, "setting location = " + geoLocation);
      } else {
        WPLog.d(TAG, "no location found");
      }
      mAdMarvelView.requestNewAd(targetParams, "YOUR_ADMARVEL_PARTNER_ID", siteId);
      WPLog.d(TAG, "height = " + mAdMarvelView.getHeight() + " dipsTopx = " + AppUtil.dipsToPx(getContext(), mAdMarvelView.getHeight()));
      // The container is shown as soon as a request is sent; onFailedToReceiveAd hides it again.
      setVisibility(View.VISIBLE);
    } else {
      setVisibility(View.GONE);
    }
  }

  public void setWPAdMarverlViewListener(WPAdMarverlViewListener wpAdMarverlViewListener) {
    if (showAds()) {
      // With ads off the listener is never stored, so no result callbacks reach the caller.
      mWPAdMarverlViewListener = wpAdMarverlViewListener;
    }
  }

  @Override
  protected void onFinishInflate() {
    if (showAds()) {
      // The child is looked up only with ads on; the other methods use it under the same showAds
      // check, which must agree with this one for them to find it non-null.
      mAdMarvelView = (AdMarvelView)findViewById(R.id.ad);
      mAdMarvelView.setListener(this);
    } else {
      setVisibility(View.GONE);
    }
  }

  public void initAdMarvelView(Activity activity) {
    if (showAds()) {
      // Empty network-id maps are passed to the SDK's initialize, pause and resume calls.
      Map<AdMarvelUtils.SDKAdNetwork, String> networkIds = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
      AdMarvelView.initialize(activity, networkIds);
    } else {
      setVisibility(View.GONE);
    }
  }

  
  public void pauseAdMarvelView(Activity activity) {
    if (showAds()) {
      Map<AdMarvelUtils.SDKAdNetwork, String> networkIds = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
      AdMarvelView.pause(activity, networkIds, mAdMarvelView);
    }
  }

  public void resumeAdMarvelView(Activity activity) {
    if (showAds()) {
      // SDK exceptions here are printed and swallowed, so lifecycle callers never see them.
      try {
        Map<AdMarvelUtils.SDKAdNetwork, String> networkIds = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
        AdMarvelView.resume(activity, networkIds, mAdMarvelView);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      setVisibility(View.GONE);
    }
  }
  
  public void closeAdMarvelView(Activity activity) {
    if (showAds()) {
      try {
        Map<AdMarvelUtils.SDKAdNetwork, String> networkIds = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
        AdMarvelView.uninitialize(activity, networkIds);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    WPLog.d(TAG, "--- onDetachedFromWindow called");
    mWPAdMarverlViewListener = null;
    // The child exists only if onFinishInflate found it, which happens only with ads on.
    if (mAdMarvelView != null) {
      mAdMarvelView.destroy();
    }
  }

  @Override
  public void onClickAd(AdMarvelView arg0, String arg1) {
  }

  @Override
  public void onClose() {
  }

  @Override
  public void onExpand() {
  }

  @Override
  public void onFailedToReceiveAd(AdMarvelView adMarvelView, int arg1, AdMarvelUtils.ErrorReason arg2) {
    WPLog.d(TAG, "onFailedToReceiveAd");
    // Hides both the SDK view and this container, then notifies the listener; a null view skips
    // all of it.
    if (adMarvelView != null) {
      WPLog.d(TAG, "setting adMarvelView to GONE");
      adMarvelView.setVisibility(View.GONE);
      setVisibility(View.GONE);
      WPLog.d(TAG, "height = " + mAdMarvelView.getHeight() + " dipsTopx = " + AppUtil.dipsToPx(getContext(), mAdMarvelView.getHeight()));
      if (mWPAdMarverlViewListener != null) {
        mWPAdMarverlViewListener.onFailedToReceiveAd();
      }
    }
  }

  @Override
  public void onReceiveAd(AdMarvelView adMarvelView) {
    WPLog.d(TAG, "onReceiveAd");
    adMarvelView.setVisibility(View.VISIBLE);
    setVisibility(View.VISIBLE);
    if (mWPAdMarverlViewListener != null)
      mWPAdMarverlViewListener.onReceiveAd();
  }

  @Override
  public void onRequestAd(AdMarvelView arg0) {
    WPLog.d(TAG, "onRequestAd");
  }

  /**
   * Ads are shown only when enabled in settings and the device does not have embedded Galvanor
   * code.
   */
  private boolean showAds() {
    // Evaluated on every call rather than cached, so a settings change applies to the next
    // request.
    return AppUtil.adsEnabled(getContext()) && 
        !NativeIntegration.isDeviceWithEmbeddedGalvanorCode(getContext().getApplicationContext());
  }
}
