/*
 * Provides a lazily created, process-wide contacts accessor, choosing an implementation class by
 * platform SDK level, and declares the lookup and intent operations that each implementation
 * supplies.
 */
package com.galvanor.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class WPContactAccessor {
	
	private static WPContactAccessor sInstance;

	public static WPContactAccessor getInstance() {
		if (sInstance == null) {
			// Below SDK level 5, ContactAccessorOldApi is loaded; otherwise ContactAccessorNewApi
			// is loaded, and both are resolved in this class's package.
			String postfix = Build.VERSION.SDK_INT < 5 ? "ContactAccessorOldApi" : "ContactAccessorNewApi";
			try {
				Class<? extends WPContactAccessor> accessorClass = Class.forName(WPContactAccessor.class.getPackage().getName() + "." + postfix).asSubclass(WPContactAccessor.class);
				// The chosen class needs an accessible no-argument constructor, and asSubclass
				// rejects a class that does not extend WPContactAccessor.
				sInstance = accessorClass.newInstance();
			} catch (Exception e) {
				// Any loading failure is rethrown unchecked, and sInstance stays null, so the next
				// call tries again.
				throw new IllegalStateException(e);
			}
		}

		return sInstance;
	}
	
	public abstract boolean isNumberInContacts(Context context, String number);
	
	public abstract WPContact getContactInfoForPhoneNumber(final Context context, String number);
	
	public abstract Intent getContactUpdaterIntent(WPContact contact,  Context context);
	
	public abstract Intent getContactAdderIntent(WPContact contact,  Context context);

}
