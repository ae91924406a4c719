package com.galvanor.search.results;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListAdapter;

import com.galvanor.search.InputValidationException;
import com.galvanor.search.R;
import com.galvanor.search.util.AppUtil;
import com.galvanor.service.data.Address;
import com.galvanor.service.data.ListingBase;
import com.galvanor.ui.intent.GenericSearchIntent;

public class GenericSearch extends SearchResultsBase {
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // This is a fake screen, we immediately redirect to People/ Business SERP
      setContentView(R.layout.payment_window);
      Intent intent = getIntent();
      Address where = intent.getParcelableExtra("com.galvanor.ui.intent.WHERE_STRING_KEY");
      String query = intent.getStringExtra("com.galvanor.ui.intent.QUERY_KEY");
      // Enum.valueOf throws if the priority extra is missing or names no constant, which ends
      // onCreate before any redirect.
      GenericSearchIntent.ResultPriority priority = GenericSearchIntent.ResultPriority.
              valueOf(intent.getStringExtra("com.galvanor.ui.intent.PRIORITY_KEY"));

      // The where extra must be present, since getSearchAddressLine reads its fields without a
      // null check.
      String whereLine = getSearchAddressLine(where);
      if (TextUtils.isEmpty(whereLine)) {
         // we can not search without 'where' we redirect to Search Input at default page depending on priority
         switch (priority) {
            case People:
               // 0 opens the people search input and 1 the business one, prefilled with the query.
               AppUtil.startSearchInputActivity(this, 0, query, null, true);
               finish();
               break;
            case Business:
               AppUtil.startSearchInputActivity(this, 1, query, null, true);
               finish();
               break;
         }
      } else {
         try {
            switch (priority) {
               case People:
                  startActivity(PeopleSearchResults.CreatePeopleSearchResultsIntent(this, query, whereLine));
                  finish();
                  break;
               case Business:
                  // No GeoLocation is passed. The non-empty whereLine alone satisfies the intent's
                  // location check.
                  startActivity(BusinessSearchResults.CreateBusinessSearchResultsIntent(this, query,
                                                                                        BusinessSearchResults.SEARCH_KEY_TYPE_USER_ENTERED,
                                                                                        null,
                                                                                        whereLine,
                                                                                        BusinessSearchResults.LOCATION_TYPE_USER_ENTERED));
                  finish();
                  break;
            }
         } catch (InputValidationException ive) {
            ive.printStackTrace();
            // we don't expect this exception to have non empty where and query in this activity
         }
      }
   }

   /**
    * Joins the non-empty parts, for example city "Springfield", state "IL", zip "62701" gives
    * "Springfield, IL 62701". State and zip alone give "IL 62701", and all empty gives "".
    */
   private String getSearchAddressLine(Address where) {
      StringBuilder line = new StringBuilder(16);
      if (!TextUtils.isEmpty(where.city)) {
         line.append(where.city);
      }
      if (!TextUtils.isEmpty(where.state)) {
         if (line.length() > 0)
            line.append(", ");
         line.append(where.state);
      }
      if (!TextUtils.isEmpty(where.zip)) {
         if (line.length() > 0)
            line.append(" ");
         line.append(where.zip);
      }
      return line.toString();
   }

   @Override
   public ListingBase getListingAt(int position) {
      return null; // not to be called
   }

   @Override
   public boolean isListingPremium(ListingBase l) {
      return false;  // not to be called
   }

   @Override
   public ListAdapter getListAdapter() {
      return null; // not to be called
   }

   @Override
   public void getData(int page) {
      // not to be called
   }

   @Override
   public int getNumberOfAvailableSearchResults() {
      return 0; // not to be called;
   }

   @Override
   public void headerSearchClicked() {
      // not to be called
   }

   @Override
   public void cancelRequest() {
      // not to be called
   }

   @Override
   public void launchDetailsForListing(ListingBase listing, int position) {
      // not to be called
   }

   @Override
   public String getGaScreenName() {
      return "";
   }
}
