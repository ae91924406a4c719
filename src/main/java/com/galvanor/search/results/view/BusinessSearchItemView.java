/*
 * Shows one business listing in a search results row: phone and menu icons, name, tagline,
 * location and either a review rating or a check-in count. A row helper calls
 * setDistanceDisplayPolicy and then setListing. setListing looks up the child views again on every
 * call and copies the policy into the location view at that point, so the policy must be set
 * first. Recycled rows are reset on each call, with nothing kept from the last listing.
 */
package com.galvanor.search.results.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvanor.menu.MenuHelper;
import com.galvanor.search.R;
import com.galvanor.search.util.AppUtil;
import com.galvanor.search.widget.WPRatingView;
import com.galvanor.service.EventReporter;
import com.galvanor.service.data.BusinessChain;
import com.galvanor.service.data.BusinessListing;

public class BusinessSearchItemView extends RelativeLayout
{
	private WPRatingView mRatingView;
	private TextView mRatingText;
	private TextView mNameView;
	private TextView mTaglineTextView;
	private SearchResultLocationView mResultLocationView;
	private int mDistanceDisplayPolicy;
	private ImageView mPhoneButton;
	private ImageView mMenuImage;

	public BusinessSearchItemView(final Context context)
	{
		super(context);
	}

	public BusinessSearchItemView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);

	}

	public BusinessSearchItemView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public CharSequence getListingName(){
		return (mNameView != null) ? mNameView.getText() : "";
	}

	/**
	 * Called from setListing after the layout is inflated. The views are looked up again on each
	 * call rather than cached, and every one except the name view is used without a null check.
	 */
	private void gatherSubViews()
	{
		final Typeface lightTypeface = AppUtil.getLightTypeface(getContext());

		mNameView = (TextView) findViewById(R.id.search_result_business_name);
		mTaglineTextView = (TextView) findViewById(R.id.search_result_tagline);
		mTaglineTextView.setTypeface(lightTypeface);

		mPhoneButton = (ImageView) findViewById(R.id.business_phone_button);

		// business menu image
		mMenuImage = (ImageView) findViewById(R.id.business_menu_image);

		mRatingView = (WPRatingView) findViewById(R.id.search_result_rating);
		mRatingText = (TextView) findViewById(R.id.search_result_rating_text);
		mRatingText.setTypeface(lightTypeface);

		mResultLocationView = (SearchResultLocationView) findViewById(R.id.search_result_business_location);
		// The location view gets the policy value that is current now. A later
		// setDistanceDisplayPolicy only reaches it on the next setListing.
		mResultLocationView.mDistanceDisplayPolicy = mDistanceDisplayPolicy;
	}

	public void setDistanceDisplayPolicy(final int displayPolicy)
	{
		mDistanceDisplayPolicy = displayPolicy;
	}

	/**
	 * A null listing leaves the row exactly as it was. listingNumber is passed on to the location
	 * view, and logger is not used in this method.
	 */
	public void setListing(final BusinessListing listing, final EventReporter logger, final int listingNumber)
	{
		if (listing != null)
		{
			gatherSubViews();
			
			// business phone button
			if (listing.phones != null && listing.phones.length > 0)
			{
				mPhoneButton.setVisibility(View.VISIBLE);
			}else{
				mPhoneButton.setVisibility(View.GONE);
			}
			
			// business menu image
			if (listing.menus != null && listing.menus.length > 0)
			{
				// check if is menu for services or restaurant
				if (MenuHelper.isMenuForServices(listing.menus[0])){
					mMenuImage.setImageResource(R.drawable.ic_serp_services);
				}else{
					mMenuImage.setImageResource(R.drawable.ic_serp_menu);
				}
				mMenuImage.setVisibility(View.VISIBLE);
			}else{
				mMenuImage.setVisibility(View.GONE);
			}
			
			// Of the sub views, only the name is null-checked. Premium listings get a different
			// name color.
			if (mNameView != null)
			{
				mNameView.setText(Html.fromHtml(listing.displayName));
				if (listing.isPremium)
					mNameView.setTextColor(getResources().getColor(R.color.premium_business_listing));
				else
					mNameView.setTextColor(getResources().getColor(R.color.black));
			}
			
			if (!TextUtils.isEmpty(listing.tagline))
			{
				mTaglineTextView.setVisibility(View.VISIBLE);
				mTaglineTextView.setText(Html.fromHtml(listing.tagline));	
			}else{
				mTaglineTextView.setVisibility(View.GONE);
			}
			
			// Distance and premium flag come from the listing itself, next to the pin number the
			// helper worked out.
			mResultLocationView.setListing(listing, listingNumber, listing.isPremium, listing.distance);

			// Rating and check-in views are all hidden first, so a recycled row never shows stale
			// data. They are shown again below only when there is a count above zero.
			mRatingView.setVisibility(View.GONE);
			mRatingText.setVisibility(View.GONE);
			this.findViewById(R.id.checkin_image).setVisibility(View.GONE);
			this.findViewById(R.id.checkin_text).setVisibility(View.GONE);

			// Reviews take priority: check-ins are shown only when there is no review summary or
			// it counts zero reviews.
			if ((listing.reviewSummary != null) && (listing.reviewSummary.reviewCount > 0))
			{
				// The cast truncates the average, so 4.9 shows as 4.
				mRatingView.setRating((int) listing.reviewSummary.averageRating);
				mRatingView.setVisibility(View.VISIBLE);
				mRatingText.setVisibility(View.VISIBLE);
				mRatingText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

				// Apart from the single-review case, the count comes from the length of the
				// reviews array when one is present. Only when it is absent does it fall back to
				// reviewCount, so the two can differ.
				if (listing.reviewSummary.reviewCount == 1)
					mRatingText.setText(getContext().getString(R.string.one_review));
				else if (listing.reviewSummary.reviews != null)
					mRatingText.setText(String.format(getContext().getString(R.string.num_reviews), listing.reviewSummary.reviews.length));
				else
					mRatingText.setText(String.format(getContext().getString(R.string.num_reviews), listing.reviewSummary.reviewCount));

			}

			else if (listing.checkinCount > 0)
			{
				this.findViewById(R.id.checkin_image).setVisibility(View.VISIBLE);

				// Display number of checkins
				final TextView text = (TextView) this.findViewById(R.id.checkin_text);
				final Typeface lightTypeface = AppUtil.getLightTypeface(this.getContext());
				text.setTypeface(lightTypeface);
				text.setVisibility(View.VISIBLE);

				if (listing.checkinCount == 1)
					text.setText(getContext().getString(R.string.one_checkin));
				else
					text.setText(String.format(getContext().getString(R.string.num_checkins),
							listing.checkinCount));

			}

		}
	}

	/**
	 * Shows a chain as its nearest listing, with no logger and listing number 0.
	 */
	public void setListing(final BusinessChain chain)
	{
		if (chain != null)
		{
			setListing(chain.nearestListing, null, 0);
		}
	}
}
