/*
 * Binds one recent-calls row from a listing, a timestamp string and a license flag. It shows the
 * name, a notice for unidentified numbers, the address, the phone number with an add-to-contacts
 * button, and the call time. Child views are looked up again on every bind.
 */
package com.galvanor.search.results.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvanor.search.R;
import com.galvanor.search.details.PersonListingDetails;
import com.galvanor.search.details.SearchResultDetailsBase;
import com.galvanor.search.util.AppUtil;
import com.galvanor.service.data.Listing;
import com.galvanor.util.FormattingUtil;

import java.util.Date;

public class RecentCallsItemView extends RelativeLayout {

	private TextView mNameView;
	private TextView mAddressView;
	private TextView mPhoneNumberView;
	private TextView mNoNameFoundView;
	private TextView mCallTimeView;
	private ImageButton mCallImageButton;

	public RecentCallsItemView(Context context) {
		super(context);
	}

	public RecentCallsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecentCallsItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    private void gatherSubViews(){
		mNameView = (TextView) findViewById(R.id.recent_calls_person_name);
		mAddressView = (TextView) findViewById(R.id.recent_calls_address);
        mPhoneNumberView = (TextView) findViewById(R.id.recent_calls_phone_number);
		mNoNameFoundView = (TextView) findViewById(R.id.recent_calls_no_name_found);
		mCallImageButton = (ImageButton) findViewById(R.id.recent_calls_button);
		mCallTimeView = (TextView) findViewById(R.id.recent_calls_time);
	}

	/**
	 * A null listing leaves the row untouched. timeStamp is read as epoch milliseconds, so
	 * Long.parseLong throws NumberFormatException on non-numeric text.
	 */
	public void setListing(final Listing listing, String timeStamp, boolean isLicenseExpired) {

		if (null != listing) {
			gatherSubViews();
			if (mNameView != null) {
				mNameView.setVisibility(VISIBLE);
				// displayName takes priority over businessName. When both are empty, the name view
				// is hidden.
				if (!TextUtils.isEmpty(listing.displayName)) {
					mNameView.setText(Html.fromHtml(listing.displayName));
				} else if (!TextUtils.isEmpty(listing.businessName)) {
					mNameView.setText(Html.fromHtml(listing.businessName));
				} else {
					mNameView.setVisibility(GONE);
				}
			}
            if(mNoNameFoundView != null){
                // The notice appears only when displayName exactly equals the unidentified_number
                // string. An expired license switches it to the red get_the_name prompt; otherwise
                // it shows no_name_found in black.
                if (getContext().getString(R.string.unidentified_number).equals(listing.displayName)) {
                    mNoNameFoundView.setVisibility(View.VISIBLE);
                    if(isLicenseExpired) {
						mNoNameFoundView.setText(R.string.get_the_name);
						mNoNameFoundView.setTextColor(Color.RED);
					} else {
						mNoNameFoundView.setText(R.string.no_name_found);
						mNoNameFoundView.setTextColor(Color.BLACK);
					}
                } else {
                    mNoNameFoundView.setVisibility(View.GONE);
                }
            }

			// Shows a shortened street, city and state address. When the listing has no address,
			// the view keeps whatever text it already had.
			if (mAddressView != null && listing.address != null) {
				mAddressView.setText(FormattingUtil.getShortenedAddress(listing.address.street,
                        listing.address.city,
                        listing.address.state));
			}
            // The button is shown only when the first phone formats to a non-null display string.
            if (mPhoneNumberView != null && null != listing.phones && listing.phones.length > 0 && listing.phones[0].formatPhoneNumberForDisplay() != null) {
                mPhoneNumberView.setText(listing.phones[0].formatPhoneNumberForDisplay());

                mCallImageButton.setVisibility(View.VISIBLE);
                // Making the button non-focusable lets the surrounding list row keep receiving
                // focus and clicks, while the button itself stays clickable.
                mCallImageButton.setFocusable(false);
                mCallImageButton.setFocusableInTouchMode(false);
                mCallImageButton.setClickable(true);

                mCallImageButton.setOnClickListener(new OnClickListener(){
                    public void onClick(View v) {
                        // The listener captures the final listing, so the picker intent opens for
                        // this row's listing as a reverse-phone detail type.
                        Intent intent = PersonListingDetails.CreateAddToContactsPickerIntent(getContext(), SearchResultDetailsBase.DetailsListingType.LISTING_TYPE_REVERSE_PHONE, listing);
                        getContext().startActivity(intent);
                    }
                });
            } else {
                if (mPhoneNumberView != null) {
                    mPhoneNumberView.setText("");
                }
                if (mCallImageButton != null) {
                    // Clearing the listener stops a recycled row from acting on a previous
                    // listing. INVISIBLE keeps the button's space in the layout.
                    mCallImageButton.setOnClickListener(null);
                    mCallImageButton.setVisibility(View.INVISIBLE);
                }
            }
			if (mCallTimeView != null && timeStamp != null) {
				Date date = new Date(Long.parseLong(timeStamp));
				mCallTimeView.setText(AppUtil.getFormattedDate(getContext(), date));
			}
		}
	}
}
