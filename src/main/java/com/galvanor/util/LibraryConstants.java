package com.galvanor.util;

public class LibraryConstants {
	/**
	 * DATABASE_DELIMITER should be a string that does not appear in any of the data passed in
	 */
	public static final String DATABASE_DELIMITER = "_,_";
}
