/*
 * Title bar layout whose location line can be set from a key map, from a service Location or from
 * a ready-made string. Both structured setters build "street, cityStateOrZip" and cut a long
 * street to STREET_LENGTH_LIMIT characters plus "..". The child views are public fields bound in
 * onFinishInflate, and the location setters and getLocationText do nothing with the text when
 * titleLocation was not found.
 */
package com.galvanor.search.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvanor.search.R;
import com.galvanor.service.data.Location;
import com.galvanor.util.FormattingUtil;

import java.util.HashMap;

public class TitleBar extends LinearLayout {
  
  /**
   * Max length in chars of the street part of an address before it gets
   * truncated.
   */
  private static final int STREET_LENGTH_LIMIT = 21;
  
  public ImageView locationUpdateIcon;
  
  public ProgressBar locationUpdateProgress;
  
  public TextView titleText;
  
  public TextView titleLocation;
  
  public TitleBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
  
  @Override
  protected void onFinishInflate() {
    titleText = (TextView) findViewById(R.id.title_bar_main);
    titleLocation = (TextView) findViewById(R.id.title_bar_location);
    locationUpdateIcon = (ImageView) findViewById(R.id.title_bar_update_location);
    locationUpdateProgress = (ProgressBar) findViewById(R.id.location_update_progress);
  }
  
  public void setLocation(HashMap<String, String> nearbyLocation) {
    StringBuilder nearbyAddress = new StringBuilder(32);
    
    if (!TextUtils.isEmpty(nearbyLocation.get("street"))) {
      // A 25-character street keeps its first 21 characters plus "..", making 23; a street of
      // exactly 21 characters is kept whole.
      if (nearbyLocation.get("street").length() > STREET_LENGTH_LIMIT) {
        nearbyAddress.append(nearbyLocation.get("street").substring(0, STREET_LENGTH_LIMIT)
            + "..");
      } else {
        nearbyAddress.append(nearbyLocation.get("street"));
      }
      // The separator is added only with a street, so a map with a street and no city_state_or_zip
      // entry yields text ending in ", ".
      nearbyAddress.append(", ");
    }
    
    if (nearbyLocation.get("city_state_or_zip") != null) {
      nearbyAddress.append(nearbyLocation.get("city_state_or_zip"));
    }
    
    if (titleLocation != null) {
      titleLocation.setText(nearbyAddress.toString());
    }
  }
  
  public void setLocation(Location nearbyLocation) {
    StringBuilder nearbyAddress = new StringBuilder(32);
    
    if (!TextUtils.isEmpty(nearbyLocation.street)) {
      if (nearbyLocation.street.length() > STREET_LENGTH_LIMIT) {
        nearbyAddress.append(nearbyLocation.street.substring(0, STREET_LENGTH_LIMIT) + "..");
      } else {
        nearbyAddress.append(nearbyLocation.street);
      }
      nearbyAddress.append(", ");
    }
    
    // Unlike the map version, the city part is always appended here, whatever FormattingUtil
    // returns.
    nearbyAddress.append(FormattingUtil.getCityStateOrZip(nearbyLocation));
    
    if (titleLocation != null) {
      titleLocation.setText(nearbyAddress.toString());
    }
  }
  
  public void setLocation(String location) {
    // A null location leaves the previous text in place, while an empty string clears it.
    if (location != null && titleLocation != null) {
      titleLocation.setText(location);
    }
  }
  
  public String getLocationText() {
    if (titleLocation != null) {
      return titleLocation.getText().toString();
    }
    // Null signals that the title_bar_location view was not found, as opposed to an empty
    // location.
    return null;
  }
}
