/*
 * Inflates or reuses a list row, styles its background by position and computes the map pin number
 * for the listing it holds. The row's layout, listing, adapter and premium count are fixed in the
 * constructor, and subclasses call getView first, then fill the returned row with their listing.
 */
package com.galvanor.search.results.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galvanor.search.R;
import com.galvanor.service.data.ListingBase;

public abstract class BaseSearchResultItemViewHelper<TView extends View>
{
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected int mResourceId;
	protected BaseAdapter mAdapter;
	protected ListingBase mListing;
	protected int mPremiumListingCount;
	protected int mDistanceDisplayPolicy;

	public BaseSearchResultItemViewHelper(final Context context, final int resourceId, final int premiumListingCount, final ListingBase listing, final int distanceDisplayPolicy, final BaseAdapter adapter)
	{
		mContext = context;
		mResourceId = resourceId;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListing = listing;
		mAdapter = adapter;
		mPremiumListingCount = premiumListingCount;
		mDistanceDisplayPolicy = distanceDisplayPolicy;
	}

	/**
	 * Only a null convertView is inflated, and it is attached to no parent. A recycled row keeps
	 * its children, so subclasses must overwrite every value they show.
	 */
	@SuppressWarnings("unchecked")
	public TView getView(final int position, View convertView, final ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = mInflater.inflate(mResourceId, parent, false);
		}

		// set background depending on position, top or bottom
		if (position == 0)
		{
			// top style
			convertView.setBackgroundResource(R.drawable.serp_top_style);
		}
		else if (position == mAdapter.getCount() - 1)
		{
			// bottom style
			convertView.setBackgroundResource(R.drawable.serp_bottom_style);
		}
		else
		{
			// mid style
			convertView.setBackgroundResource(R.drawable.serp_mid_style);
		}

		// The cast is unchecked: it is only correct when the layout passed as resourceId has a
		// root of type TView.
		return (TView) convertView;
	}

	/**
	 * Premium rows come first, so their count is subtracted to number ordinary rows from 1. With 2
	 * premium rows, position 2 gives 2 + 1 - 2 = 1, and position 0 gives -1.
	 */
	protected int getMapPinNumber(final int index)
	{
		return index + 1 - mPremiumListingCount;
	}
}
