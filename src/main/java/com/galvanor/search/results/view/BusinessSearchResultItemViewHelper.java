/*
 * Builds business result rows. It reuses the base helper's row inflation and background, then
 * fills the BusinessSearchItemView with the held listing and its pin number. An event reporter is
 * obtained only when a search config was given.
 */
package com.galvanor.search.results.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvanor.search.R;
import com.galvanor.service.EventReporter;
import com.galvanor.service.SearchConfig;
import com.galvanor.service.data.BusinessListing;
import com.galvanor.service.data.ListingBase;

public class BusinessSearchResultItemViewHelper extends BaseSearchResultItemViewHelper<BusinessSearchItemView>
{
	private SearchConfig mSearchConfig;

	public BusinessSearchResultItemViewHelper(final Context context, final int premiumListingCount, final ListingBase listing, final int distanceDisplayPolicy, final BaseAdapter adapter, final SearchConfig searchConfig)
	{
		super(context, R.layout.business_search_item, premiumListingCount, listing, distanceDisplayPolicy, adapter);
		mSearchConfig = searchConfig;
	}

	@Override
	public BusinessSearchItemView getView(final int position, final View convertView, final ViewGroup parent)
	{
		final BusinessSearchItemView view = super.getView(position, convertView, parent);
		// Must come before setListing, because setListing copies the policy into the location
		// view.
		view.setDistanceDisplayPolicy(mDistanceDisplayPolicy);
		// Without a search config the logger stays null, and the view is still filled.
		EventReporter logger = null;
		if (mSearchConfig != null)
			logger = EventReporter.getInstance(mSearchConfig);
		// The held listing is cast to BusinessListing, so this helper only works for business
		// listings.
		view.setListing((BusinessListing) mListing, logger, getMapPinNumber(position));
		return view;

	}
}
