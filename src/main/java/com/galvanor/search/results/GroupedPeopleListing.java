/*
 * Gathers several Listing objects into one ListingBase so they can be shown as a single entry,
 * such as one map marker. The first listing added supplies the inherited address, location, uid,
 * display name, emails and phones. Later additions only extend the internal list and the
 * work-listing flag. The naming methods branch on how many listings are held: one listing uses its
 * own names, while several use a shared last name, a count, or the first few display names.
 * getHouseholdMemberString needs at least one add beforehand, because its single-listing path
 * dereferences the first entry.
 */
package com.galvanor.search.results;

import android.content.Context;
import android.text.TextUtils;

import com.galvanor.search.R;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.ListingBase;
import com.galvanor.service.data.Person;

import java.util.ArrayList;

public class GroupedPeopleListing extends ListingBase {
    //maximum number of names to put in group name
    private static final int  GROUP_NAME_LIMIT      = 3;

    //public fields
    public boolean containsWorkListing = false;

    //private fields
    private ArrayList<Listing> mListings           = new ArrayList<Listing>();


    public void add(Listing result) {
        mListings.add(result);

        //copy common fields only on first listing added
        if (mListings.size() == 1) {
            address   = result.address;
            geoData   = result.geoData;
            uid       = result.uid;
            displayName = result.displayName;
            emails    = result.emails;
            phones    = result.phones;
        }

        containsWorkListing |= result.type.equalsIgnoreCase("work");
    }

    /**
     * True as soon as any listing has at least one phone; null entries are skipped.
     */
    public boolean showPhoneIcon() {
        boolean showPhoneIcon = false;

        for (Listing l : mListings) {
            if (l != null && l.phones != null && l.phones.length > 0) {
                showPhoneIcon = true;
                break;
            }
        }

        return showPhoneIcon;
    }

    /**
     * With several listings, a last name shared by every primary person wins, and listings without
     * a primary person are skipped. For example, Smith, Smith, Jones clears the name at Jones and
     * falls back to the plural count string for 3. With exactly one listing, the display name is
     * tried first, then the business name, then the unidentified-number string.
     */
    public String getBestListingName(Context context) {

        String bestListingName = null;

        if(mListings.size() != 1) {
            for(Listing l : mListings) {
                Person p = l.getPrimaryPerson();
                if (p == null) {
                    continue;
                }

                if (bestListingName == null) {
                    bestListingName = p.lastName;
                }
                else if (!bestListingName.equals(p.lastName)) {
                    //more than one last name. go with default behavior (x listings).
                    bestListingName = null;
                    break;
                }
            }

            //no common last name found: use the number of listings as the name
            if (bestListingName == null) {
                // An empty list also reaches this line, because the loop leaves the name null, so
                // it yields the count string for zero.
                bestListingName = String.format(context.getResources().getQuantityString(R.plurals.listings_count, mListings.size(), mListings.size()));
            }

        }
        else {
            Listing firstListing = mListings.get(0);

            if (!TextUtils.isEmpty(firstListing.displayName)) {
                bestListingName = firstListing.displayName;
            }
            else if (!TextUtils.isEmpty(firstListing.businessName)) {
                bestListingName = firstListing.businessName;
            }
            else {
                bestListingName = context.getString(R.string.unidentified_number);
            }
        }

        return bestListingName;

    }

    public boolean containsMultipleListings() {
        return mListings.size() > 1;
    }

    public String getHouseholdMemberString(Context context) {
        String string;
        if (containsMultipleListings()) {
            StringBuilder groupNameString = new StringBuilder();
            int numListings = mListings.size();
            for (int i = 0; i < GROUP_NAME_LIMIT && i < numListings; i++) {
                if(i>0) {
                    groupNameString.append(", ");
                }
                // StringBuilder appends a null display name as the text "null".
                groupNameString.append(mListings.get(i).displayName);
            }
            if (numListings > GROUP_NAME_LIMIT) {
                groupNameString.append(String.format(context.getString(R.string.and_more),  numListings - GROUP_NAME_LIMIT));
            }

            string =  groupNameString.toString();
        }
        else {
            // getFirstListing returns null when nothing was added, so this path requires at least
            // one listing.
            string = getFirstListing().getHouseholdMemberString();
        }


        return string;
    }

    public Listing getFirstListing() {
        return mListings.isEmpty() ? null : mListings.get(0);
    }

    public ArrayList<Listing> getListings() {
        return mListings;
    }

    public String getNameForDisplay(Context context, String listingTitle) {
        // Several listings use the shared-last-name or count name. Otherwise the inherited
        // ListingBase naming decides, called with null.
        return containsMultipleListings() ? getBestListingName(context) : super.getNameForDisplay(null);
    }
}
