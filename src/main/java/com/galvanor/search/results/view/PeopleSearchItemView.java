/*
 * Renders one people-search result row, either for a single listing or for a group of listings
 * that share a row. Each call to setListing looks up the child views again, then chooses one of
 * two paths. A single listing gets its job title, age, household summary and sometimes its phone
 * number. A group gets only an aggregate member string. The distance display policy must be set
 * before setListing, because the lookup step copies it into the nested location view at that
 * point.
 */
package com.galvanor.search.results.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvanor.search.R;
import com.galvanor.search.results.GroupedPeopleListing;
import com.galvanor.search.util.AppUtil;
import com.galvanor.service.data.Listing;
import com.galvanor.service.data.Person;

import java.util.HashSet;

public class PeopleSearchItemView extends RelativeLayout{

	private TextView mNameView;
	private TextView mJobTitleView;
	private TextView mPhoneNumberView;
	private TextView mAgeRangeView;
	private TextView mHouseholdMembersView;
	private ImageView mPhoneButton;
    private ImageView mMultiListingIcon;
	private SearchResultLocationView mResultLocationView;
	private int mDistanceDisplayPolicy;

	public PeopleSearchItemView(Context context) {
		super(context);
	}

	public PeopleSearchItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PeopleSearchItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Runs on every bind rather than once after inflation, so the child fields stay null until the
	 * first setListing call. The final assignment overwrites the default policy that the location
	 * view set in its own onFinishInflate.
	 */
	private void gatherSubViews(){
		Typeface lightTypeface = AppUtil.getLightTypeface(this.getContext());
		mNameView = (TextView) findViewById(R.id.people_search_result_person_name);
		mJobTitleView = (TextView) findViewById(R.id.people_search_result_job_title);
		mJobTitleView.setTypeface(lightTypeface);
		mAgeRangeView = (TextView) findViewById(R.id.people_search_result_age_range);
		mAgeRangeView.setTypeface(lightTypeface);
		mHouseholdMembersView = (TextView) findViewById(R.id.people_search_result_household_members);
		mHouseholdMembersView.setTypeface(lightTypeface);
		mPhoneNumberView = (TextView) findViewById(R.id.people_search_result_phone_number);
		mPhoneNumberView.setTypeface(lightTypeface);
		mPhoneButton = (ImageView) findViewById(R.id.person_phone_button);
        mMultiListingIcon = (ImageView) findViewById(R.id.people_search_multilisting);
		mResultLocationView = (SearchResultLocationView) findViewById(R.id.search_result_people_location);
		mResultLocationView.mDistanceDisplayPolicy = mDistanceDisplayPolicy;
	}

	/**
	 * Only stored here; it takes effect on the next setListing call, when gatherSubViews copies it
	 * into the location view.
	 */
	public void setDistanceDisplayPolicy(int distanceDisplayPolicy){
		mDistanceDisplayPolicy = distanceDisplayPolicy;
	}

    /**
     * Returns an empty string before the first bind, because mNameView is only assigned inside
     * gatherSubViews.
     */
    public CharSequence getListingName(){
        return mNameView != null ? mNameView.getText() : "";
    }

	/**
	 * Wraps the single listing in a one-element group so that both entry points share the same
	 * rendering path.
	 */
	public void setListing(Listing listing, int mapPinNumber){
		GroupedPeopleListing listings = new GroupedPeopleListing();
		listings.add(listing);
		setListing(listings, mapPinNumber);
	}

   public void setListing(GroupedPeopleListing listings, int mapPinNumber){
        setListing(listings, mapPinNumber, false, null);
    }

    /**
     * A null group leaves the row exactly as it was. listingsNameSet only matters when
     * showOnlyAptNumber is also true. The first listing of the group supplies the distance,
     * address and per-person fields.
     */
    public void setListing(GroupedPeopleListing listings, int mapPinNumber, boolean showOnlyAptNumber, HashSet<String> listingsNameSet){
        if (null != listings) {
            Listing listing = listings.getFirstListing();
            gatherSubViews();
            if (listings.showPhoneIcon()) {
                mPhoneButton.setVisibility(VISIBLE);
            }else{
                mPhoneButton.setVisibility(GONE);
            }

            if(listings.containsMultipleListings()){
                mMultiListingIcon.setVisibility(VISIBLE);
            }else{
                mMultiListingIcon.setVisibility(GONE);
            }
            if (mNameView != null) {
                String listingName = listings.getBestListingName(getContext()) ;
                if (!TextUtils.isEmpty(listingName)) {
                    mNameView.setVisibility(VISIBLE);
                    mNameView.setText(Html.fromHtml(listingName));
                } else {
                    mNameView.setText("");
                    // INVISIBLE rather than GONE keeps the name's space in the layout even when
                    // there is no name to show.
                    mNameView.setVisibility(INVISIBLE);
                }
            }

           // Distance is measured from the device location to the first listing only. A null Float
           // becomes a null Double, which the location view treats as no distance.
           Float listingDistance = AppUtil.distaceFromDeviceLocation(getContext().getApplicationContext(), listing.geoData);
           Double distance = listingDistance != null ? listingDistance.doubleValue() : null;
           // isPremiumListing is passed as false, so people rows never show the sponsored label.
           // They always take the address, distance and pin branch.
           mResultLocationView.setListing(listing, mapPinNumber, false, distance, showOnlyAptNumber, R.drawable.people_search_result_pin) ;

            Person primaryPerson = listing.getPrimaryPerson();
            if (!listings.containsMultipleListings()){
                if (TextUtils.isEmpty(listing.businessName) && (null == primaryPerson || TextUtils.isEmpty(primaryPerson.jobTitle))) {
                    mJobTitleView.setVisibility(View.GONE);
                } else {
                    // For example, job title "Engineer" with business "Acme" gives "Engineer
                    // <job_at> Acme". A business name with no job title gives just "Acme".
                    StringBuffer titleString = new StringBuffer();
                    if (null != primaryPerson && !TextUtils.isEmpty(primaryPerson.jobTitle)) {
                        titleString.append(primaryPerson.jobTitle);

                        if (!TextUtils.isEmpty(listing.businessName)) {
                            titleString.append(" " + getResources().getString(R.string.job_at) + " ");
                            titleString.append(listing.businessName);
                        }
                    } else if (!TextUtils.isEmpty(listing.businessName)) {
                        titleString.append(listing.businessName);
                    }

                    mJobTitleView.setText(titleString.toString());
                    mJobTitleView.setVisibility(View.VISIBLE);
                }

                if (null != primaryPerson && !TextUtils.isEmpty(primaryPerson.ageRange)) {
                    mAgeRangeView.setText(getResources().getString(R.string.age) + " " + primaryPerson.ageRange);
                    mAgeRangeView.setVisibility(View.VISIBLE);
                } else {
                    mAgeRangeView.setVisibility(View.GONE);
                }

                String householdMembers = listing.getHouseholdMemberString();
                // Filtering against the name set only happens in apartment-number mode with a set
                // present. Otherwise a non-empty member list is condensed into a "knows" sentence.
                if (!TextUtils.isEmpty(householdMembers) && listingsNameSet != null  && showOnlyAptNumber) {
                    householdMembers = getFilteredHouseHolds(householdMembers, listingsNameSet);
                }else if(!TextUtils.isEmpty(householdMembers)) {
                    // For example, "Ann,Bob,Cid" splits into 3 entries and becomes knows + "Ann" +
                    // knows_n_others formatted with 2. A single entry gets only the prefix and the
                    // name. Entries are split on commas without trimming.
                    String houseHolds[] = householdMembers.split(",");
                    if (houseHolds.length > 0) {
                        StringBuffer multipleString = new StringBuffer();
                        multipleString.append(getContext().getString(R.string.knows));
                        multipleString.append(houseHolds[0]);

                        if (houseHolds.length == 2)
                            multipleString.append(getContext().getString(R.string.knows_one_other));
                        else if (houseHolds.length > 2)
                            multipleString.append(String.format(getContext().getString(R.string.knows_n_others), houseHolds.length - 1));

                        householdMembers = multipleString.toString();
                    }
                }

                // A null result from getFilteredHouseHolds, meaning every member was filtered out,
                // lands here as empty and hides the view.
                if (!TextUtils.isEmpty(householdMembers)) {
                    mHouseholdMembersView.setText(householdMembers);
                    mHouseholdMembersView.setVisibility(View.VISIBLE);
                } else
                    mHouseholdMembersView.setVisibility(View.GONE);

                // The phone is shown only when the rendered name text equals the
                // unidentified_number string, which is the reverse-phone case. The comparison uses
                // the text after Html.fromHtml, not the raw listing name.
                if (mNameView != null && mPhoneNumberView != null && null != listing.phones && listing.phones.length > 0 && mNameView.getText().toString().equals(getContext().getString(R.string.unidentified_number))) {
                    //Reverse phone search results, always display the phone.  The name is phone, so we're not duplicating data.
                    mPhoneNumberView.setText(listing.phones[0].formatPhoneNumberForDisplay());
                    mPhoneNumberView.setVisibility(VISIBLE);
                } else
                    mPhoneNumberView.setVisibility(GONE);
            }else{
                //Display some aggregate data for the grouped listings
                mJobTitleView.setVisibility(View.GONE);
                mPhoneNumberView.setVisibility(View.GONE);
                mAgeRangeView.setVisibility(View.GONE);
                // Grouped rows hide all per-person fields and show only the group's combined
                // member string, which may itself be empty.
                String groupName = listings.getHouseholdMemberString(getContext());
                if(!TextUtils.isEmpty(groupName)){
                     mHouseholdMembersView.setVisibility(View.VISIBLE);
                     mHouseholdMembersView.setText(groupName);
                }else{
                    mHouseholdMembersView.setVisibility(View.GONE);
                }

            }
        }
	}

    /**
     * Drops each comma-separated member whose trimmed name is in the set, then rejoins the kept
     * entries untrimmed. For example, "Ann, Bob" with the set {"Bob"} gives "Ann". If every member
     * is dropped, the result is null. If either argument is null, the input is returned unchanged.
     */
    private String getFilteredHouseHolds(String householdMembers, HashSet<String> listingsNameSet) {
        String result = null;
        if (listingsNameSet != null && householdMembers != null) {
            String[] houseMembers = householdMembers.split(",");
            StringBuilder filteredHouseMembers = new StringBuilder();
            for (String houseMember : houseMembers) {
                if (!listingsNameSet.contains(houseMember.trim())) {
                    filteredHouseMembers.append(houseMember).append(",");
                }
            }
            if (filteredHouseMembers != null && filteredHouseMembers.length() > 0) {
                // Removes the trailing comma that the loop appends after the last kept entry.
                result = filteredHouseMembers.substring(0, filteredHouseMembers.length() - 1);
            }
        } else {
            result = householdMembers;
        }
        return result;
    }
}
