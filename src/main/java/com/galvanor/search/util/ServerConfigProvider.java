/*
 * Keeps one shared provider that fetches the app configuration from the server and caches it. It
 * fetches again when nothing is cached, when the last successful fetch is more than twelve hours
 * old, or when forced. Results and errors go to a single registered listener, and when no fetch is
 * needed that listener receives the cached data straight away. The category getters read the
 * cached configuration and start a fetch when it is missing; getPickerCategories returns an empty
 * list in that case.
 */
package com.galvanor.search.util;

import android.content.Context;

import com.galvanor.service.ConfigUtil;
import com.galvanor.service.SearchConfig;
import com.galvanor.service.SearchListener;
import com.galvanor.service.data.BusinessCategory;
import com.galvanor.service.data.Configuration;
import com.galvanor.service.data.Result;

import java.util.ArrayList;
import java.util.Arrays;

public class ServerConfigProvider {

    private static ServerConfigProvider mServerConfigProvider;
    private static SearchConfig mSearchConfig;
    /**
     * 1000 × 60 × 60 × 12 = 43,200,000 ms; the int product fits and is widened to long.
     */
    private static final long HALF_DAY_MILLIS = 1000 * 60 * 60 * 12;
    private Configuration mConfigData;
    private long mLastFetchTime = 0;
    private ServerConfigListener mServerConfigListener;
    
    /**
     * The first call builds the instance and captures the search config from that context;
     * contexts passed on later calls are ignored.
     */
    public static ServerConfigProvider getInstance(Context context) {
        if (mServerConfigProvider == null) { 
            mServerConfigProvider = new ServerConfigProvider();
            mSearchConfig = AppConfigUtil.getSearchConfig(context);
        }
        return mServerConfigProvider;
    }

    private ServerConfigProvider() {
    }
    
    public interface ServerConfigListener {
        void configDataAvailable(Configuration configData);
        void configError(int errCode, Exception ex);
    }
    
    /**
     * Only one listener is held, so setting a new one replaces the previous one, and null stops
     * all callbacks.
     */
    public void setServerConfigListener(ServerConfigListener listener) {
        mServerConfigListener = listener;
    }
   
    public void getLatestConfig(boolean forceFetch) {
        boolean fetchData = false;
        // For example, with a successful fetch at time T, a call at T+13h fetches again, while a
        // call at T+11h with data cached hands the cached data to the listener.
        if ( (mConfigData == null) || ( (mLastFetchTime + HALF_DAY_MILLIS) < System.currentTimeMillis() ) || forceFetch ) {
            fetchData = true;
        }
        
        if (fetchData) {
            ConfigUtil configUtil = new ConfigUtil(mSearchConfig);
            SearchListener<Configuration> configSearchListener = new SearchListener<Configuration>() {

                @Override
                public void searchFailed(int errorCode, Exception exception) {
                    if (mServerConfigListener != null) {
                        mServerConfigListener.configError(errorCode, exception);
                    }
                }

                @Override
                public void searchRequiresRefinement(ArrayList<Result> refinementSuggestions, int refinementType) {
                    // NA
                }

                @Override
                public void searchSucceeded(ArrayList<Configuration> results) {
                    // Only a successful fetch updates the timestamp and the cache, so after a
                    // failure the next call tries again. The first element of the results becomes
                    // the cached configuration.
                    mLastFetchTime = System.currentTimeMillis();
                    mConfigData = results.get(0);
                    if (mServerConfigListener != null) {
                        mServerConfigListener.configDataAvailable(mConfigData);
                    }
                }
                
            };
            // A forced fetch uses a different ConfigUtil entry point from the regular fetch.
            if (forceFetch) {
                configUtil.debugGetAppConfigNow(configSearchListener);
            } else {
                configUtil.getAppConfig(configSearchListener);
            }
        } else if (mServerConfigListener != null) {
            mServerConfigListener.configDataAvailable(mConfigData);
        }
    }
    
    public void getLatestConfig() {
        getLatestConfig(false);
    }
    
    public ArrayList<BusinessCategory> getPickerCategories() {
        ArrayList<BusinessCategory> businessCats = null;
        if ((mConfigData == null) || (mConfigData.pickerCategories == null)) {
            this.getLatestConfig();
            businessCats = new ArrayList<BusinessCategory>();
        } else {
            // Copies the cached array into a new list, so callers can change the list without
            // touching the cached array.
            businessCats = new ArrayList<BusinessCategory>(Arrays.asList(mConfigData.pickerCategories)); 
            // When present, the popular category is inserted at index 0, ahead of the picker categories.
            if (mConfigData.popularCategories != null) {
                // When there is a popular category, it is placed at index 0, before the picker
                // categories.
                businessCats.add(0, mConfigData.popularCategories);
            }
        }
        return businessCats;
    }

    public String getPopularCategoryIds() {
        String popularCategories = null;
        // May start a fetch; the id returned comes from whatever configuration is cached when the
        // check runs, or is null.
        this.getLatestConfig();
        if (mConfigData != null  && mConfigData.popularCategories != null) {
            popularCategories = mConfigData.popularCategories.id;
        }
        return popularCategories;
    }
    
    /**
     * Searches the picker list, including the popular category, in order and returns the first one
     * whose id matches. It returns null when nothing matches or no configuration is cached.
     */
    public BusinessCategory getBusinessCategoryById(final String categoryId) {
        BusinessCategory foundBusinessCategory = null;
        ArrayList<BusinessCategory> categories = this.getPickerCategories();
        for (BusinessCategory businessCategory : categories) {
            if (businessCategory.id.equals(categoryId)) {
                foundBusinessCategory = businessCategory;
                break;
            }
        }
        return foundBusinessCategory;
    }
}
