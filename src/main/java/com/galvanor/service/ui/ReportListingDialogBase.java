package com.galvanor.service.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvanor.search.lib.R;
import com.galvanor.service.Report;
import com.galvanor.service.SearchConfig;
import com.galvanor.service.SearchListener;
import com.galvanor.service.data.BusinessListing;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.ListingBase;
import com.galvanor.service.data.ReportResult;
import com.galvanor.service.data.Result;
import com.galvanor.util.WPLog;
import com.galvanor.util.GalvanorUtil;

import java.util.ArrayList;

/**
 * Shared base for the two listing report dialogs. showForListing picks the subclass by listing
 * type and shows it. Each subclass builds its layout in onCreate and submits in sendReport through
 * the shared Report, passing the dialog as the SearchListener. Whichever of the three
 * SearchListener callbacks fires, the dialog is dismissed.
 */
public abstract class ReportListingDialogBase extends Dialog implements SearchListener<ReportResult>
{

	private static String TAG = "ReportListingDialog";
	private ListingBase mListing;
	public Button mSend;
	public Button mCancel;
	/**
	 * rld keeps only the most recently shown dialog; each showForListing call overwrites it.
	 */
	private static ReportListingDialogBase rld;

	public TextView mComments;
	public Handler mHandler;

	/**
	 * mReport is static, so each new dialog replaces it with a Report built from its own
	 * SearchConfig, and sendReport uses whichever was built last.
	 */
	protected static Report mReport;
	protected static SearchListener<ReportResult> listener;

	public static ReportListingDialogBase showForListing(Context context, ListingBase listing, SearchConfig mSearchConfig)
	{
		// Any listing that is not a BusinessListing is cast to Listing, so a ListingBase of
		// another subtype throws ClassCastException here.
		if (listing instanceof BusinessListing)
			rld = new ReportBusinessListingDialog(context, (BusinessListing)listing, mSearchConfig);
		else
			rld = new ReportListingDialog(context, (Listing)listing, mSearchConfig);
		rld.show();
		return rld;
	}

	public ReportListingDialogBase(Context context, ListingBase listing, SearchConfig mSearchConfig)
	{
		// Cancelling only logs; the subclass click handler sends the cancel button's analytics
		// event before calling cancel().
		super(context, true, new OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				Log.v(TAG, "Dialog cancelled");
			}
		});
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mListing = listing;
		mReport = new Report(mSearchConfig);
	}

	/**
	 * Swaps the form for the progress panel. Both views must exist in the subclass layout, or
	 * findViewById returns null.
	 */
	protected void showProgressBar()
	{
		LinearLayout bar = (LinearLayout)findViewById(R.id.progress);
		View view = findViewById(R.id.display_wrapper);
		view.setVisibility(View.GONE);
		bar.setVisibility(View.VISIBLE);
	}

	protected void hideProgressBar()
	{
		LinearLayout bar = (LinearLayout)findViewById(R.id.progress);
		View view = findViewById(R.id.display_wrapper);
		view.setVisibility(View.VISIBLE);
		bar.setVisibility(View.GONE);
	}

	protected void trackReportSendEvent()
	{
		// Events are reported as report/phone.send or report/biz.send, depending on whether the
		// listing is a BusinessListing. Nothing is sent when analytics is absent.
		String action = "phone.send";
		if (mListing instanceof BusinessListing)
			action = "biz.send";

		if (GalvanorUtil.getAnalytics() != null)
			GalvanorUtil.getAnalytics().trackEvent("report", action);
	}

	protected void trackReportCancelEvent()
	{
		String action = "phone.cancel";
		if (mListing instanceof BusinessListing)
			action = "biz.cancel";

		if (GalvanorUtil.getAnalytics() != null)
			GalvanorUtil.getAnalytics().trackEvent("report", action);
	}

	@Override
	public void searchSucceeded(ArrayList<ReportResult> results)
	{
		// Success, refinement and failure all just close the dialog, and no result content or
		// error is shown to the user.
		WPLog.d(TAG, "Listing report request SUCCEEDED");
		dismiss();
	}

	@Override
	public void searchRequiresRefinement(ArrayList<Result> refinementSuggestions, int refinementType)
	{
		WPLog.d(TAG, "Listing report request REFINEMENT");
		dismiss();
	}

	@Override
	public void searchFailed(int errorCode, Exception e)
	{
		WPLog.d(TAG, "Listing report request FAILED");
		dismiss();
	}

	@Override
	public abstract void onCreate(Bundle savedInstanceState);
	protected abstract void sendReport();
	
	protected ListingBase getListing()
	{
		return mListing;
	}

}
