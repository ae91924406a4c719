/*
 * Declares three public treatment keys, each value being the constant's own name in lower case.
 */
package com.galvanor.contact.graph;

public class contactConstants {

  public static final String CONTACT_TOMBSTONE_TREATMENT = "contact_tombstone_treatment";

  public static final String NO_RESULT_REVERSE_PHONE_TREATMENT = "no_result_reverse_phone_treatment";

  public static final String ADDRESS_BOOK_CONTACT_TREATMENT = "address_book_contact_treatment";

}
