package com.galvanor.ui.intent;

import android.content.Intent;

import com.galvanor.util.FormattingUtil;

// ReversePhoneIntent opens the reverse phone lookup results for a number.
//
// Intent i = new ReversePhoneIntent("2065551234");
// startActivity(i);

public class ReversePhoneIntent extends Intent {

	private static final String PACKAGE = "com.galvanor.search";
	private static final String TARGET = "com.galvanor.search.results.ReversePhoneSearchResults";

	/**
	 * The number is made plain the same way ReversePhoneSearchResults' own intent factory does it.
	 */
	public ReversePhoneIntent(String phoneNumber) {
		setClassName(PACKAGE, TARGET);
		putExtra("com.galvanor.ui.intent.PHONE_NUMBER",
				FormattingUtil.formatNumberToPlain(FormattingUtil.trimPlus(phoneNumber)));
	}

}
