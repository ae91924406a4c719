/*
 * Shows the location part of a search result: address, sponsored label, a distance readout and a
 * numbered map pin. Premium listings show only the label and full address. Other listings show an
 * address (or just an apartment number) plus the distance and pin box. The distance policy starts
 * at show-under-100 after inflation, and owners may overwrite the public field afterwards.
 */
package com.galvanor.search.results.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvanor.search.R;
import com.galvanor.search.util.AppUtil;
import com.galvanor.service.data.ListingBase;
import com.galvanor.util.FormattingUtil;

public class SearchResultLocationView extends LinearLayout {

	/**
	 * Values for mDistanceDisplayPolicy: hide every distance, show every distance, or show only
	 * distances under 100 miles.
	 */
	public static final int DISTANCE_HIDE_ALL = 0;
	public static final int DISTANCE_SHOW_ALL = 1;
	public static final int DISTANCE_SHOW_UNDER_100 = 2;

	//Search result item subviews
	private TextView mAddressView;
	private TextView mSponsoredView;
	private View mLocationMarkerBox;
	private TextView mDistanceText;
	public int mDistanceDisplayPolicy;
	
	public SearchResultLocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
    }
	
	@Override
	protected void onFinishInflate(){

		// The child lookups here run once per inflation. They reset the policy to
		// DISTANCE_SHOW_UNDER_100, so any policy a caller wants must be assigned after inflation.
		super.onFinishInflate();
		Typeface lightTypeface = AppUtil.getLightTypeface(this.getContext());

		mAddressView = (TextView) findViewById(R.id.search_result_business_address);
		mAddressView.setTypeface(lightTypeface);
		mSponsoredView = (TextView) findViewById(R.id.search_result_sponsored);
		mSponsoredView.setTypeface(lightTypeface);
		mLocationMarkerBox = findViewById(R.id.search_result_marker_box);
		mDistanceText = (TextView)findViewById(R.id.search_result_distance);
		mDistanceText.setTypeface(lightTypeface);
        mResultMarkerPin = (TextView) findViewById(R.id.search_result_pin);
        mResultMarkerPin.setTypeface(lightTypeface);
		mDistanceDisplayPolicy = DISTANCE_SHOW_UNDER_100;
	}
	
	 private TextView mResultMarkerPin;
	 /**
	  * Convenience form: full address rather than apartment-only, with the default
	  * search_result_pin drawable.
	  */
	 public void setListing(ListingBase listing, int mapPinNumber, boolean isPremiumListing, Double distanceInMiles){
         setListing(listing, mapPinNumber, isPremiumListing, distanceInMiles, false, R.drawable.search_result_pin);
     }
	 public void setListing(ListingBase listing, int mapPinNumber, boolean isPremiumListing, Double distanceInMiles, boolean showAptNumber, int mapPinResourceId){
		 // The premium branch hides the marker box but leaves the distance text and pin visibility
		 // as they were.
		 if (isPremiumListing){
			 mSponsoredView.setVisibility(VISIBLE);
			 if (mAddressView != null && listing.address != null) {
				 mAddressView.setText(FormattingUtil.getShortenedAddress(listing.address.street,
                         listing.address.city,
                         listing.address.state));
				 mAddressView.setVisibility(VISIBLE);
			 }else{
				 mAddressView.setVisibility(GONE);
			 }
			 mLocationMarkerBox.setVisibility(GONE);
		 }else{
			 mSponsoredView.setVisibility(GONE);
			 mAddressView.setVisibility(VISIBLE);
			 if (mAddressView != null && listing.address != null) {
                 // In apartment-only mode the address shows only the apartment number parsed from
                 // the street. It is hidden when there is none, and both the distance and the pin
                 // are suppressed.
                 if(showAptNumber) {
                     String aptNumber = FormattingUtil.getAptNumber(listing.address.street);
                     if(TextUtils.isEmpty(aptNumber)) {
                         mAddressView.setVisibility(View.GONE);
                     } else {
                         mAddressView.setText(aptNumber);
                         mAddressView.setVisibility(VISIBLE);
                     }
                 } else {
                     mAddressView.setText(FormattingUtil.getShortenedAddress(listing.address.street,
                             listing.address.city,
                             listing.address.state));
                     mAddressView.setVisibility(VISIBLE);
                 }
			 }else{
				 mAddressView.setVisibility(GONE);
			 }
			 
			 //Set the visibility of the location marker and distance box on the right side of the location view.
			 //We show this box if there is a map pin to show, or a distance to show.  If both are missing,
			 //then the box shouldn't be displayed
			 mLocationMarkerBox.setVisibility(GONE);
             // NaN and null distances are skipped. For example, with DISTANCE_SHOW_UNDER_100 a
             // distance of 150 is hidden, while 3.456 formats as "3.46 mi".
             if (!showAptNumber && distanceInMiles != null && !distanceInMiles.isNaN() && (mDistanceDisplayPolicy == DISTANCE_SHOW_ALL || (mDistanceDisplayPolicy == DISTANCE_SHOW_UNDER_100 && distanceInMiles < 100))) {
				 // Dropping the first "0" turns "0.50 mi" into ".50 mi". Values of 1 or more never
				 // start with "0", so they are unaffected.
				 String distance = String.format("%.2f mi", distanceInMiles);
				 if (distance.startsWith("0"))
					 distance = distance.replaceFirst("0", "");
                 if (!distance.startsWith("nu")) {
                     mLocationMarkerBox.setVisibility(VISIBLE);
                     mDistanceText.setText(distance);
                     mDistanceText.setVisibility(VISIBLE);
                 }

			 }else{
				 mDistanceText.setVisibility(GONE);
			 }
            // The pin is shown for any number up to 50, using the drawable the caller supplies, so
            // different result types can use different pin images.
            if (!showAptNumber && mapPinNumber <= 50) {
                mLocationMarkerBox.setVisibility(VISIBLE);
                mResultMarkerPin.setVisibility(VISIBLE);
                mResultMarkerPin.setText(String.valueOf(mapPinNumber));
                mResultMarkerPin.setBackgroundResource(mapPinResourceId);
            }else{
                mResultMarkerPin.setVisibility(GONE);
            }

		 }
	 }
}
