/*
 * A report dialog for listings that are not business listings. It is built like the business
 * variant but uses name, address and phone checkboxes and adds the listing's display name to the
 * payload. Send serialises the form into a JSON string and submits it as a LISTING FEEDBACK
 * message through the base class's Report. The dialog itself is the listener, and it dismisses on
 * any outcome.
 */
package com.galvanor.service.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galvanor.search.lib.R;
import com.galvanor.service.SearchConfig;
import com.galvanor.service.data.Listing;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReportListingDialog extends ReportListingDialogBase
{
	private static final String UNKNOWN_NAME = "Unknown Name";
	private static final String UNKNOWN_ID = "Unknown ID";

	private CheckBox mCheckboxName;
	private CheckBox mCheckboxAddress;
	private CheckBox mCheckboxPhone;
	private Listing listing;

	/**
	 * Unlike the business dialog, this one attaches no screen-view tracking when it is shown.
	 */
	public ReportListingDialog(Context context, Listing listing, SearchConfig mSearchConfig)
	{
		super(context, listing, mSearchConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// This layout also has to provide the progress and display_wrapper ids, because the base
		// class's progress toggles look them up.
		setContentView(R.layout.report_layout);
		mCheckboxName = (CheckBox)findViewById(R.id.report_checkbox_name);
		mCheckboxAddress = (CheckBox)findViewById(R.id.report_checkbox_address);
		mCheckboxPhone = (CheckBox)findViewById(R.id.report_checkbox_phone);
		mComments = (TextView)findViewById(R.id.report_comments);
		mSend = (Button)findViewById(R.id.report_send_button);
		mCancel = (Button)findViewById(R.id.report_cancel_button);

		final ReportListingDialog dialog = this;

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
		hideProgressBar();
	}

	protected void sendReport()
	{
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		StringBuffer message = new StringBuffer();
		listing = (Listing)getListing();

		message.append("{");
		// is_premium is written as a constant false for every listing reported through this
		// dialog.
		message.append(" \"is_premium\" : false, ");
		
		// The display name gets only backslash and quote escaping; unlike the comment, any line
		// breaks in it pass through as they are. A null name is sent as Unknown Name.
		if (listing.displayName != null)
			message.append(" \"display_name\" : \"" + listing.displayName.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\", ");
		else
			message.append(" \"display_name\" : \"" + UNKNOWN_NAME + "\", ");
		
		if (listing.uid != null && listing.uid.length() > 0)
			message.append(" \"listing_id\" : \"" + listing.uid + "\", ");
		else
			message.append(" \"listing_id\" : \"" + UNKNOWN_ID + "\", ");

		if (mCheckboxName.isChecked())
			message.append(" \"incorrect_name\" : true, ");
		else
			message.append(" \"incorrect_name\" : false, ");

		if (mCheckboxAddress.isChecked())
			message.append(" \"incorrect_address\" : true, ");
		else
			message.append(" \"incorrect_address\" : false, ");

		if (mCheckboxPhone.isChecked())
			message.append(" \"incorrect_phone\" : true, ");
		else
			message.append(" \"incorrect_phone\" : false, ");

		// Uses the same escaping as the business dialog: backslashes first, so a"b\ becomes
		// a\"b\\, and then CR, LF and tab become spaces.
		String comment = mComments.getText().toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", " ").replace("\n", " ").replace("\t",
				" ");

		message.append(" \"comment\" : \"" + comment + "\" }");

		postParams.add(new BasicNameValuePair("message_type", "LISTING FEEDBACK"));
		postParams.add(new BasicNameValuePair("message", message.toString()));

		// The result comes back to this dialog's inherited SearchListener methods, which close it.
		mReport.reportClientMessage(this, "LISTING FEEDBACK", message.toString());
	}
}
