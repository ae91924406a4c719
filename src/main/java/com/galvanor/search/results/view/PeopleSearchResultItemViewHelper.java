/*
 * Binds an adapter position to a people result row. The base helper supplies the inflated or
 * recycled view, built from the people_search_item layout. This class then applies the map pin
 * number and distance policy and hands over the listing.
 */
package com.galvanor.search.results.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvanor.search.R;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.ListingBase;

public class PeopleSearchResultItemViewHelper extends BaseSearchResultItemViewHelper<PeopleSearchItemView>{

	public PeopleSearchResultItemViewHelper(
			Context context,
			int premiumListingCount,
            ListingBase listing,
            int distanceDisplayPolicy,
            BaseAdapter searchResultItemAdapter
	) {
		super(context, R.layout.people_search_item, premiumListingCount, listing, distanceDisplayPolicy, searchResultItemAdapter);
	}

	@Override
	public PeopleSearchItemView getView(int position, View convertView, ViewGroup parent){
		PeopleSearchItemView peopleItemView = super.getView(position, convertView, parent);
		int mapPinNumber = getMapPinNumber(position);

		// Has to come before setListing, because setListing copies the policy into the nested
		// location view. The cast assumes the helper was built with a Listing.
		peopleItemView.setDistanceDisplayPolicy(mDistanceDisplayPolicy);
        peopleItemView.setListing((Listing)mListing, mapPinNumber);
		return peopleItemView;
	}
}
