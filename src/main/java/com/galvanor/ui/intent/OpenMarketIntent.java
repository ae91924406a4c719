package com.galvanor.ui.intent;

import android.content.Intent;
import android.net.Uri;

// OpenMarketIntent allows a user to be directed to the
// Android Market
//
// To use simply create an intent with a call of the form:
// OpenMarketIntent openMarketIntent = new OpenMarketIntent("com.galvanor.search");
// startActivity(openMarketIntent);

public class OpenMarketIntent extends Intent {

	/**
	 * Builds a VIEW intent for the market details page of the given package; the caller starts it.
	 */
	public OpenMarketIntent(String packageName) {
		// The package name goes into the query unencoded, so it must hold no characters that need
		// escaping.
		super(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
	}

}
