/*
 * Builds people result rows for grouped listings. The base helper inflates and styles the row,
 * then the PeopleSearchItemView is filled with the grouped listing, its pin number, the grouping
 * flag and the shared name set.
 */
package com.galvanor.search.results.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvanor.search.R;
import com.galvanor.search.results.GroupedPeopleListing;
import com.galvanor.service.data.ListingBase;

import java.util.HashSet;

public class GroupedPeopleSearchResultItemViewHelper extends BaseSearchResultItemViewHelper<PeopleSearchItemView>
{
	/**
	 * Passed through to the view unchanged on each getView call.
	 */
	private boolean mGroupListings = false;

	/**
	 * The set object is kept by reference and handed to each view, not copied.
	 */
	private HashSet<String> mListingsNameSet;

	public GroupedPeopleSearchResultItemViewHelper(final Context context, final int premiumListingCount, final ListingBase listing,
			final int distanceDisplayPolicy, final BaseAdapter adapter, final boolean groupListings, final HashSet<String> listingsNameSet)
	{
		super(context, R.layout.people_search_item, premiumListingCount, listing, distanceDisplayPolicy, adapter);
		mGroupListings = groupListings;
		mListingsNameSet = listingsNameSet;

	}

	@Override
	public PeopleSearchItemView getView(final int position, final View convertView, final ViewGroup parent)
	{
		final PeopleSearchItemView view = super.getView(position, convertView, parent);
		final int mapPinNumber = getMapPinNumber(position);
		// The policy is set before the listing, in the same order as the business rows.
		view.setDistanceDisplayPolicy(mDistanceDisplayPolicy);
		// The held listing must be a GroupedPeopleListing, or this cast fails.
		view.setListing((GroupedPeopleListing) mListing, mapPinNumber, mGroupListings, mListingsNameSet);
		return view;
	}

}
