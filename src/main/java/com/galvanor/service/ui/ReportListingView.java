/*
 * A clickable report row for a listing. It inflates its layout into itself and stays invisible
 * until setListing attaches a click handler. That handler logs an analytics event and opens the
 * matching report dialog.
 */
package com.galvanor.service.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galvanor.search.lib.R;
import com.galvanor.service.SearchConfig;
import com.galvanor.service.data.BusinessListing;
import com.galvanor.service.data.ListingBase;
import com.galvanor.util.GalvanorUtil;

public class ReportListingView extends LinearLayout
	{
		private View mInflatedView;

		public ReportListingView(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			mInflatedView = LayoutInflater.from(getContext()).inflate(R.layout.report_view_layout, this, true);
			setVisibility(View.INVISIBLE);
		}

		/**
		 * Each call replaces the previous click listener, so the row reports the listing passed in
		 * most recently.
		 */
		public void setListing(final ListingBase forListing, final SearchConfig searchConfig)
		{
			final Context ctx = getContext();
			LinearLayout layout = (LinearLayout)mInflatedView.findViewById(R.id.report_layout);
			layout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (GalvanorUtil.getAnalytics() != null)
						GalvanorUtil.getAnalytics().trackEvent("details", "report_listing");
					// Both branches reach the same inherited static showForListing, which picks
					// the dialog class by listing type again.
					if (forListing instanceof BusinessListing)
						ReportBusinessListingDialog.showForListing(ctx, forListing, searchConfig);
					else
						ReportListingDialog.showForListing(ctx, forListing, searchConfig);
				}
			});
			setVisibility(View.VISIBLE);
		}

	}
