package com.galvanor.ui.intent;

import android.content.Intent;

// BusinessSearchIntent opens the business search results for a term near a place
// given as text, as if the user had typed both.
//
// Intent i = new BusinessSearchIntent("pizza", "Seattle, WA");
// startActivity(i);

public class BusinessSearchIntent extends Intent {

	private static final String PACKAGE = "com.galvanor.search";
	private static final String TARGET = "com.galvanor.search.results.BusinessSearchResults";

	/**
	 * Carries the keys BusinessSearchResults reads. The key type and location type extras are left
	 * out, so both take their user-entered defaults.
	 */
	public BusinessSearchIntent(String searchTerm, String where) {
		setClassName(PACKAGE, TARGET);
		putExtra("com.galvanor.ui.intent.SEARCH_KEY", searchTerm);
		putExtra("com.galvanor.ui.intent.WHERE_KEY", where);
	}

}
