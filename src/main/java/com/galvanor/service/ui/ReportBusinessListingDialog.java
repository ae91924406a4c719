/*
 * A report dialog for business listings. The user ticks closed, wrong address or wrong hours and
 * adds a comment. Send turns these into a hand-built JSON string and sends it through the base
 * class's Report as a BUSINESS LISTING FEEDBACK message. The base class receives the request
 * outcome and dismisses the dialog.
 */
package com.galvanor.service.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galvanor.search.lib.R;
import com.galvanor.service.SearchConfig;
import com.galvanor.service.data.BusinessListing;
import com.galvanor.util.GalvanorUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportBusinessListingDialog extends ReportListingDialogBase
{
	private static final String UNKNOWN_ID = "Unknown ID";

	private CheckBox mCheckboxAddress;
	private CheckBox mCheckboxHours;
	private CheckBox mCheckboxClosed;
	private BusinessListing listing;

	public ReportBusinessListingDialog(Context context, BusinessListing listing, SearchConfig mSearchConfig)
	{
		super(context, listing, mSearchConfig);
		// The screen view is counted on each show, and only when an analytics instance is
		// available.
		this.setOnShowListener(new OnShowListener()
		{
			@Override
			public void onShow(DialogInterface arg0)
			{
	    		if (GalvanorUtil.getAnalytics() != null)
	    			GalvanorUtil.getAnalytics().trackScreenView("report.biz");
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Views are bound before any listener or hideProgressBar call, because those look them up
		// in this layout. The layout must also supply the progress and display_wrapper ids that
		// the base class uses.
		setContentView(R.layout.report_business_layout);
		mCheckboxClosed = (CheckBox)findViewById(R.id.report_checkbox_closed);
		mCheckboxAddress = (CheckBox)findViewById(R.id.report_checkbox_address);
		mCheckboxHours = (CheckBox)findViewById(R.id.report_checkbox_hours);
		mComments = (TextView)findViewById(R.id.report_comments);
		mSend = (Button)findViewById(R.id.report_send_button);
		mCancel = (Button)findViewById(R.id.report_cancel_button);

		final ReportBusinessListingDialog dialog = this;

		mSend.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				trackReportSendEvent();
				dialog.showProgressBar();
				dialog.sendReport();
			}

		});

		mCancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				trackReportCancelEvent();
				dialog.cancel();
			}

		});
		mHandler = new Handler();
		// The dialog opens with the form visible and the progress panel hidden; Send swaps the two
		// until the base class dismisses the dialog.
		hideProgressBar();
	}

	protected void sendReport()
	{
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		StringBuffer message = new StringBuffer();
		listing = (BusinessListing)getListing();

		// Builds text of the form { "is_premium" : true, "listing_id" : "…", "is_closed" : false,
		// "incorrect_address" : true, "incorrect_hours" : false, "comment" : "…" }. Every pair
		// except the last is followed by a comma.
		message.append("{");
		if (listing.isPremium)
			message.append(" \"is_premium\" : true, ");
		else
			message.append(" \"is_premium\" : false, ");

		// A null or empty uid is sent as the literal Unknown ID.
		if (listing.uid != null && listing.uid.length() > 0)
			message.append(" \"listing_id\" : \"" + listing.uid + "\", ");
		else
			message.append(" \"listing_id\" : \"" + UNKNOWN_ID + "\", ");

		if (mCheckboxClosed.isChecked())
			message.append(" \"is_closed\" : true, ");
		else
			message.append(" \"is_closed\" : false, ");

		if (mCheckboxAddress.isChecked())
			message.append(" \"incorrect_address\" : true, ");
		else
			message.append(" \"incorrect_address\" : false, ");

		if (mCheckboxHours.isChecked())
			message.append(" \"incorrect_hours\" : true, ");
		else
			message.append(" \"incorrect_hours\" : false, ");

		// Backslashes are doubled before quotes are escaped; in the reverse order, the backslash
		// added before each quote would be doubled too. For example, a"b\ becomes a\"b\\. Line
		// breaks and tabs become spaces, so the value stays on one line.
		String comment = mComments.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", " ").replace("\n", " ").replace("\t",
				" ");

		message.append(" \"comment\" : \"" + comment + "\" }");

		postParams.add(new BasicNameValuePair("message_type", "BUSINESS LISTING FEEDBACK"));
		postParams.add(new BasicNameValuePair("message", message.toString()));

		// This dialog is passed as the SearchListener, so the outcome of the request lands in the
		// base class callbacks.
		mReport.reportClientMessage(this, "BUSINESS LISTING FEEDBACK", message.toString());
	}
}
