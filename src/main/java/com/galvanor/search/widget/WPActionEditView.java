/*
 * Wraps an inflated EditText with a clear icon, a right-side image and a button, whose look and
 * click handling follow the chosen RightActionMode; in AUTO_LOCATE mode it also runs a
 * device-location lookup. Tapping the right image in AUTO_LOCATE calls autoLocate, which registers
 * this view with the LocationHelper and shows a spinner. locationResult or locationRequestFailed
 * then post work to the Handler, reverse geocode the fix and write one address field into the
 * text. mSearchingForLocation gates both starting a new lookup and accepting a late geocoding
 * result. updateLocationState(false) is where the listener is unregistered and the icon restored.
 */
package com.galvanor.search.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Location;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.galvanor.geoservices.GeocoderHelper;
import com.galvanor.geoservices.LocationHelper;
import com.galvanor.search.R;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.search.util.AppUtil;
import com.galvanor.util.WPLog;
import com.galvanor.util.GalvanorUtil;

import java.util.HashMap;

/**
 * An edit text view with a clear button and a configurable right-side action.
 */
public class WPActionEditView extends LinearLayout implements View.OnClickListener,
                                                              LocationHelper.LocationHelperListener {

  private EditText mTextView;
  private ImageView mRightImgView;
  private Button mRightButton;
  private LinearLayout mBackgroundLayout;
  private ImageView mClearView;
  private RightActionMode mRightActionMode;
  private LocationHelper mWPLocationManager;
  private ProgressBar mLocationProgressBar;
  /**
   * True between updateLocationState(true) and updateLocationState(false); autoLocate ignores
   * calls while it is set, and posted geocoding results are dropped once it is cleared, for
   * example after the field gains focus.
   */
  private boolean mSearchingForLocation;
  /**
   * Set only by a right-image tap in AUTO_LOCATE and cleared by fireOnError or
   * updateLocationState(false), so at most one error message appears per tapped lookup and a
   * lookup started by calling autoLocate directly shows none.
   */
  private boolean mShowLocationError;
  /**
   * Fix read when a lookup starts; locationRequestFailed replays it through locationResult instead
   * of reporting an error.
   */
  private Location mOldLocation;
  private Context mContext;
  /**
   * Bound to the looper of the thread that constructs the view; location and geocoding callbacks
   * post through it before touching any child view.
   */
  private Handler mHandler;

  public enum RightActionMode {
    NONE,
    AUTO_LOCATE,
    SEARCH,
    MIC,
    SET_TEXT
  }

  public interface IActionEditListener {
    public void onLocationFound(Location location);

    public void onLocationUpdated();

    public void onFocusUpdate(View v, boolean hasFocus);

    public void onRightActionClicked(RightActionMode rightActionMode);
  }

  public WPActionEditView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Inflation must run first because every later step dereferences the child views that
    // createEditSearchView looks up.
    createEditSearchView(context, attrs);
    mContext = context;
    mHandler = new Handler();

    // styleable indices: 1 = right image, 2 = text, 3 = hint
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WPEditSearchView);
    Drawable rightDrawable = a.getDrawable(1);

    // Without a drawable attribute the image keeps the visibility given in the layout.
    if (rightDrawable != null) {
      mRightImgView.setVisibility(View.VISIBLE);
      mRightImgView.setImageDrawable(rightDrawable);
    }
    mRightImgView.setOnClickListener(mOnRightActionClickListener);

    mClearView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mTextView.setText("");
      }
    });

    CharSequence text = a.getString(2);
    if (text != null)
      mTextView.setText(text);
    CharSequence hint = a.getString(3);
    if (hint != null)
      mTextView.setHint(hint);

    a.recycle();
    // onClick acts only when the clicked view has the right image's id.
    mTextView.setOnClickListener(this);
    mLocationProgressBar = (ProgressBar) findViewById(R.id.actionEditAutoLocateProgress);
    // Each instance owns its own LocationHelper and releases it in close, which
    // onDetachedFromWindow calls.
    mWPLocationManager = new LocationHelper(mContext);
    mTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {

        if (actionEditListener != null) {
          actionEditListener.onFocusUpdate(v, hasFocus);
        }

        // Gaining focus cancels a running AUTO_LOCATE lookup, so a late result cannot overwrite
        // what the user types; losing focus brings the locate icon back.
        if (hasFocus) {
          mClearView.setVisibility(View.VISIBLE);
          if (mRightActionMode == RightActionMode.AUTO_LOCATE && mSearchingForLocation) {
            updateLocationState(false);
          }
        }
        else {
          mClearView.setVisibility(View.GONE);
          if (mRightActionMode == RightActionMode.AUTO_LOCATE) {
            mRightImgView.setVisibility(View.VISIBLE);
          }
        }
      }
    });
    mRightButton.setOnClickListener(mOnRightButtonClickListener);
  }

  /**
   * Attached only to the SET_TEXT button; it reports the mode but, unlike the image listener,
   * starts no lookup.
   */
  OnClickListener mOnRightButtonClickListener = new OnClickListener() {
    @Override
    public void onClick(View arg0) {
      if (actionEditListener != null) {
        actionEditListener.onRightActionClicked(mRightActionMode);
      }
    }
  };

  private OnClickListener mOnRightActionClickListener = new OnClickListener() {

    @Override
    public void onClick(View view) {
      if (actionEditListener != null) {
        actionEditListener.onRightActionClicked(mRightActionMode);
      }

      // The listener is told first; AUTO_LOCATE then arms the one-shot error flag before starting
      // the lookup, so a failure of this tapped request can show a message.
      switch (mRightActionMode) {
        case AUTO_LOCATE:
          mShowLocationError = true;
          autoLocate();
        default:
          break;
      }
    }
  };

  /**
   * Gets the right action mode.
   *
   * @return the right action mode
   */
  public RightActionMode getRightActionMode() {
    return mRightActionMode;
  }

  /**
   * Sets the right action mode.
   *
   * @param rightActionMode the right action mode
   */
  public void setRightActionMode(RightActionMode rightActionMode) {
    // The mode is stored before the switch so click listeners report the new value; each mode
    // shows one of the image and the button, except NONE, which hides both.
    mRightActionMode = rightActionMode;
    switch (rightActionMode) {
      case NONE:
        mRightButton.setVisibility(View.GONE);
        mRightImgView.setVisibility(View.GONE);
        break;
      case AUTO_LOCATE:
        mRightButton.setVisibility(GONE);
        mRightImgView.setVisibility(View.VISIBLE);
        mRightImgView.setImageResource(R.drawable.ic_locate);
        break;
      case MIC:
        mRightButton.setVisibility(View.GONE);
        mRightImgView.setVisibility(View.VISIBLE);
        mRightImgView.setImageResource(R.drawable.ic_mic);
        break;
      case SEARCH:
        mRightButton.setVisibility(View.GONE);
        mRightImgView.setVisibility(View.VISIBLE);
        mRightImgView.setImageResource(R.drawable.btn_field_search);
        break;
      case SET_TEXT:
        mRightButton.setVisibility(View.VISIBLE);
        mRightImgView.setVisibility(View.GONE);
        mRightButton.setText(R.string.set);
      default:
        break;
    }
  }

  /**
   * Close.
   */
  public void close() {
    // Runs whenever the view leaves its window, through onDetachedFromWindow.
    mWPLocationManager.close();
  }

  /* (non-Javadoc)
   * @see android.view.View#onDetachedFromWindow()
   */
  @Override
  protected void onDetachedFromWindow() {
    close();
    super.onDetachedFromWindow();
  }

  private void createEditSearchView(Context context, AttributeSet attrs) {
    // Attaching the layout to this view lets the constructor's later findViewById calls see these
    // children; the text field is found by a tag string rather than an id.
    View rootView = LayoutInflater.from(getContext()).inflate(R.layout.wp_action_edit, this, true);
    mBackgroundLayout = (LinearLayout) findViewById(R.id.textbox_wrapper);
    mRightImgView = (ImageView) rootView.findViewById(R.id.actionEditRightImageView);
    mRightButton = (Button) rootView.findViewById(R.id.actionEditRightButton);
    mClearView = (ImageView) rootView.findViewById(R.id.actionEditClear);
    mTextView = (EditText) rootView.findViewWithTag(getResources().getString(R.string.action_edit_tv_tag));
  }

  /**
   * Resets the auto location state so that a new location search can be started.
   */
  public void enableAutoLocation() {
    // Forces the idle state (unregistered, spinner hidden, error flag cleared) even when no lookup
    // is running.
    updateLocationState(false);
  }

  private void updateLocationState(boolean enabled) {
    // Both branches keep listener registration, spinner and right icon in step; the enabled branch
    // leaves mShowLocationError alone so the arming done by a tap survives.
    mSearchingForLocation = enabled;
    if (enabled) {
      mWPLocationManager.addLocationHelperListener(this);
      mRightImgView.setVisibility(View.GONE);
      mLocationProgressBar.setVisibility(View.VISIBLE);
    }
    else {
      mRightImgView.setVisibility(View.VISIBLE);
      mLocationProgressBar.setVisibility(View.GONE);
      mWPLocationManager.removeLocationHelperListener(this);
      mShowLocationError = false;
    }
  }

  /**
   * Gets the edit text view.
   *
   * @return the edit text view
   */
  public EditText getEditTextView() {
    return mTextView;
  }

  /**
   * Sets the search text.
   *
   * @param resId the new search text
   */
  public void setSearchText(int resId) {
    mTextView.setText(resId);
  }

  /**
   * Sets the search text.
   *
   * @param text the new search text
   */
  public void setSearchText(String text) {
    mTextView.setText(text);
  }

  /**
   * Gets the search text.
   *
   * @return the search text
   */
  public String getSearchText() {
    return mTextView.getText().toString();
  }

  /**
   * Sets the hint text.
   *
   * @param hint the new hint text
   */
  public void setHintText(String hint) {
    mTextView.setHint(hint);
  }

  /**
   * Gets the hint text.
   *
   * @return the hint text
   */
  public CharSequence getHintText() {
    return mTextView.getHint();
  }

  /**
   * Sets the right image visibility.
   *
   * @param visibility the new right image visibility
   */
  public void setRightImageVisibility(int visibility) {
    if (mRightImgView != null) {
      mRightImgView.setVisibility(visibility);
    }
  }

  /**
   * Clear box background resource.
   */
  public void clearBoxBackgroundResource() {
    // Drops the background drawable and sets the wrapper to a fixed height of 42 dp through
    // AppUtil.dipsToPx; it reads the wrapper's existing layout params, so they must be non-null.
    mBackgroundLayout.setBackgroundResource(0);
    ViewGroup.LayoutParams params = mBackgroundLayout.getLayoutParams();
    params.height = AppUtil.dipsToPx(mContext, 42);
    mBackgroundLayout.setLayoutParams(params);
  }

  /**
   * Gets the text.
   *
   * @return the text
   */
  public CharSequence getText() {
    return mTextView.getText();
  }

  /**
   * Auto locate.
   */
  public void autoLocate() {
    // Repeated calls during a lookup do nothing; each new lookup refreshes mOldLocation by passing
    // AppUtil.OLD_DEVICE_LOCATION_THRESHOLD_IN_MINS to getDeviceLocation.
    if (!mSearchingForLocation) {
      updateLocationState(true);
      mOldLocation = mWPLocationManager.getDeviceLocation(AppUtil.OLD_DEVICE_LOCATION_THRESHOLD_IN_MINS);
    }
  }

  /**
   * Single public listener slot; every callback checks it for null, so leaving it unset is
   * allowed.
   */
  public IActionEditListener actionEditListener;

  @Override
  public void onClick(View v) {

    switch (v.getId()) {
      case R.id.actionEditRightImageView:
        mTextView.requestFocus();
        mTextView.setText("");
        break;
    }
  }

  // reverse geocode the found location and show it in the text view
  @Override
  public void locationResult(final Location location) {
    WPLog.d("WPActionEditView", "successfully retrieved location");
    mHandler.post(new Runnable() {

      @Override
      public void run() {
        // A null fix ends the lookup with no error shown.
        if (location != null) {
          if (actionEditListener != null) {
            // The listener gets the raw fix before reverse geocoding, so it fires even when
            // geocoding later fails.
            actionEditListener.onLocationFound(location);
          }
          GeocoderHelper geocoderHelper = new GeocoderHelper(mContext, new GeocoderHelper.GeocoderHelperListener() {
            @Override
            public void geocodingSucceeded(final Location location,
                                           final Address address) {
              // store the device location along with its address
              final HashMap<String, String> addressMap = GalvanorUtil.getAddressMapFromAddress(address);
              // The address map is saved before the UI post and its mSearchingForLocation check,
              // so it is stored even if the lookup was cancelled meanwhile.
              AppPreferenceUtil.getInstance(mContext.getApplicationContext())
                               .setLastDeviceLocationEntry(location, addressMap, true);
              mHandler.post(new Runnable() {

                @Override
                public void run() {
                  // A lookup cancelled by focus or enableAutoLocation while geocoding ran leaves
                  // the text untouched.
                  if (!mSearchingForLocation) {
                    return;
                  }
                  // A null map counts as failure and shows the timeout message; the lookup ends
                  // either way.
                  if (addressMap != null) {
                    mTextView.setText(addressMap.get("city_state_or_zip"));
                    if (actionEditListener != null) {
                      actionEditListener.onLocationUpdated();
                    }
                  }
                  else {
                    fireOnError(R.string.error_location_request_timeout);
                  }
                  updateLocationState(false);
                }
              });

            }

            @Override
            public void geocodingFailed(Location location, Exception e) {
              mHandler.post(new Runnable() {

                @Override
                public void run() {
                  fireOnError(R.string.error_location_request_timeout);
                  updateLocationState(false);
                }
              });
            }
          });
          geocoderHelper.getAddressFromLocation(location);
        }
        else {
          updateLocationState(false);
        }
      }
    });

  }

  @Override
  public void locationRequestFailed(final int errorCode) {
    WPLog.w("WPActionEditView", "failure to retrieve location, error code: " + errorCode);
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        // Falls back to the fix read at lookup start; locationResult posts again, so the fallback
        // runs one Handler turn later.
        if (mOldLocation != null) {
          locationResult(mOldLocation);
        }
        else {
          int error = R.string.error_location_request_timeout;
          // error code 0 means no location provider is available
          if (errorCode == 0) {
            error = R.string.error_location_no_providers;
          }
          fireOnError(error);
          updateLocationState(false);
        }
      }
    });
  }

  private void fireOnError(int errorResId) {
    // For example, a tap arms the flag, a failure shows the message and clears it, and a second
    // failure before another tap shows nothing.
    if (mShowLocationError) {
      mShowLocationError = false; // only once per request
      AppUtil.showError(mContext, errorResId);
    }
  }
}
