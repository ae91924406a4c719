/*
 * Declares public string keys in two groups: five attribution names (person, business, photos,
 * addresses, work info) and four treatment names. Two of the treatment values equal those in
 * contactConstants, so comparisons against either class match the same strings.
 */
package com.galvanor.contact.graph;

public class materialized_contactConstants {

  public static final String PERSON_INFO_ATTRIBUTION_CONST = "person_info";

  public static final String BUSINESS_INFO_ATTRIBUTION_CONST = "business_info";

  public static final String PHOTOS_ATTRIBUTION_CONST = "photos";

  public static final String ADDRESSES_ATTRIBUTION_CONST = "addresses";

  public static final String WORK_INFO_ATTRIBUTION_CONST = "work_info";

  public static final String ADDRESS_BOOK_CONTACT_TREATMENT = "address_book_contact_treatment";

  public static final String CONTACT_TOMBSTONE_TREATMENT = "contact_tombstone_treatment";

  public static final String NON_DEVICE_SCID_TREATMENT = "non_device_scid_treatment";

  public static final String NON_DEVICE_PHONES_TREATMENT = "non_device_phones_treatment";

}
