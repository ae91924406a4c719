package com.galvanor.search.results;

import android.content.Context;
import android.text.TextUtils;

import com.galvanor.search.data.CategoryUseDatabase;
import com.galvanor.search.data.WhitelistCategories;
import com.galvanor.service.data.BusinessCategory;

import java.util.ArrayList;

/**
 * A class to store the usage count for different categories that are used in the application.
 * We also use this information to provide user the most used categories whenever he wants to run a new search
 * This utility acts as a singleton thereby making it easy to manage user category preferences through out the
 * applicatiom
 */
public class CategoryTracker {

   private static CategoryTracker mCategoryTracker;
   // lock to ensure synchronisation without invoking unnecessary function calls
   private static Object sync = new Object();

   private static final int MAX_RESULT_CATEGORIES = 5;

   /**
    * Returns the singleton instance of the category tracker
    * @return the singleton instance of the category tracker
    */
   public static CategoryTracker getInstance() {
      // Created lazily. The second check inside the lock keeps two callers that both saw null from
      // each creating an instance.
      if (mCategoryTracker == null) {
         synchronized (sync) {
            if (mCategoryTracker == null)
               mCategoryTracker = new CategoryTracker();
         }
      }
      return mCategoryTracker;
   }

   /**
    * Private constructor to stop multiple instances of this class being created
    */
   private CategoryTracker() {
   }

   /**
    * Registers a category usage with the tracker.
    *
    * @param context    injected context
    * @param categoryId the category to be tracked
    */
   public void registerCategoryUsage(Context context, String categoryId) {
      // Only register the clicks on the categories about which we have information about
      String whiteListedCategoryName = WhitelistCategories.getInstance(context).getWhitelistName(categoryId);
      // Only whitelisted categories are counted. An unknown id, or one with an empty whitelist
      // name, is ignored.
      if (!TextUtils.isEmpty(whiteListedCategoryName))
         CategoryUseDatabase.getInstance(context).incrementCategoryUsage(categoryId, whiteListedCategoryName);
   }

   /**
    * Removes the specified category from usage
    *
    * @param context    injected context
    * @param categoryId category to be reset
    */
   public void removeCategoryUsage(Context context, String categoryId) {
      // An empty or null id is ignored instead of being passed to the database.
      if (!TextUtils.isEmpty(categoryId))
         CategoryUseDatabase.getInstance(context).removeCategoryUsage(categoryId);
   }

   /**
    * Returns the list of categories with the highest usage
    *
    * @param context injected context
    * @return the list of categories with the highest usage
    */
   public ArrayList<BusinessCategory> getTopResultCategories(Context context) {
      // Returns at most MAX_RESULT_CATEGORIES (5) entries, fewer if fewer categories have been
      // used.
      return CategoryUseDatabase.getInstance(context).getTopEntries(MAX_RESULT_CATEGORIES);
   }
}
