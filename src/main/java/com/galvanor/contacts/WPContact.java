/*
 * Holds a contact's fields as plain public strings and builds one from a BusinessListing, ready to
 * be passed to the WPContactAccessor intent builders.
 */
package com.galvanor.contacts;

import com.galvanor.service.data.BusinessListing;

public class WPContact {
    public String id;
    public String name;
    public String location;
    public String street;
    public String city;
    public String state;
    public String zip;
    public String url;
    public String number;
    public String type;
    public String age;
    public String household;
    public String job;
    public String company;
    public String latitude;
    public String longitude;
    public String carrier;

    /**
     * The listing must be non-null because it is dereferenced directly; its address, phones, URLs
     * and geo data are each optional.
     */
    public static WPContact fromListing(BusinessListing listing) {
        final WPContact contact = new WPContact();
        if (listing.address != null) {
            contact.street = listing.address.street;
            contact.city = listing.address.city;
            contact.state = listing.address.state;
            contact.zip = listing.address.zip;
        }
        // The listing's display name goes into company rather than name.
        contact.company = listing.displayName;
        // Only the first phone and the first website URL are kept, and any further entries are
        // dropped.
        if (listing.phones != null && listing.phones.length > 0) {
            contact.number = listing.phones[0].number;
        }
        if (listing.websiteURLs != null && listing.websiteURLs.length > 0) {
            contact.url = listing.websiteURLs[0].url;
        }
        // A fixed "work" type makes the accessors choose TYPE_WORK for both the phone and the
        // postal type.
        contact.type = "work";
        if (listing.geoData != null) {
            // The coordinates are stored as Double.toString text, for example 40.5 becomes "40.5".
            contact.latitude = Double.toString(listing.geoData.latitude);
            contact.longitude = Double.toString(listing.geoData.longitude);
        }
        return contact;
    }
}
