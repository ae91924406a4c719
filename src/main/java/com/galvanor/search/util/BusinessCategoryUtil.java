/*
 * Maps business category ids to icon drawables and, for carrier categories, to keyword search
 * terms, using parallel resource arrays matched by index. initialize must run before lookups are
 * useful: until then every id gets the default icon and no category triggers a keyword search.
 * Both maps are static and entries are only ever added, so running initialize again overwrites
 * entries for ids that are already there.
 */
package com.galvanor.search.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import com.galvanor.search.R;
import com.galvanor.service.data.BusinessCategory;

import java.util.HashMap;
import java.util.Map;

public class BusinessCategoryUtil {
    private static Map<String, Integer> categoryIconMap = new HashMap<String, Integer>();
    private static Map<String, String> categoryKeywordMap = new HashMap<String, String>();
    
    public static void initialize(Context context) {
        Resources res = context.getResources();
        TypedArray categoryIdsTypedArray = res.obtainTypedArray(R.array.category_ids_map);
        TypedArray categoryIconsTypedArray = res.obtainTypedArray(R.array.category_icons_map);
        // The general categories load first and the carrier categories after them, so a carrier id
        // that also appears in the general array ends up with the carrier icon.
        initializeCategoryIconMap(categoryIdsTypedArray, categoryIconsTypedArray);
        categoryIdsTypedArray.recycle();
        categoryIconsTypedArray.recycle();
        
        // Carrier categories provide an id, an icon and a keyword each
        TypedArray carrierCategoryIdsTypedArray = res.obtainTypedArray(R.array.carrier_category_ids);
        TypedArray carrierCategoryIconsTypedArray = res.obtainTypedArray(R.array.carrier_category_icons);
        initializeCategoryIconMap(carrierCategoryIdsTypedArray, carrierCategoryIconsTypedArray);
        TypedArray carrierCategoryKeywordsTypedArray = res.obtainTypedArray(R.array.carrier_category_keywords);
        // The carrier id array is used for both the icon map and the keyword map, so it is
        // recycled only after both uses.
        initializeCategoryKeywordMap(carrierCategoryIdsTypedArray, carrierCategoryKeywordsTypedArray);
        carrierCategoryIdsTypedArray.recycle();
        carrierCategoryIconsTypedArray.recycle();
        carrierCategoryKeywordsTypedArray.recycle();
    }
    
    /**
     * Pairs ids and keywords by index only when the two arrays have the same length; if they
     * differ, nothing is added and no error is raised.
     */
    private static void initializeCategoryKeywordMap(TypedArray carrierCategoryIdsTypedArray, TypedArray carrierCategoryKeywordsTypedArray) {
        if (carrierCategoryIdsTypedArray.length() == carrierCategoryKeywordsTypedArray.length()) {
            for (int index = 0; index < carrierCategoryIdsTypedArray.length(); index++) {
                categoryKeywordMap.put(carrierCategoryIdsTypedArray.getString(index), carrierCategoryKeywordsTypedArray.getString(index));
            }
        }
    }

    private static void initializeCategoryIconMap(TypedArray categoryIdsTypedArray, TypedArray categoryIconsTypedArray) {
        if (categoryIdsTypedArray.length() == categoryIconsTypedArray.length()) {
            for (int index = 0; index < categoryIdsTypedArray.length(); index++) {
                // getResourceId returns -1 when an entry is not a resource reference, so the map
                // can hold -1 as an icon.
                categoryIconMap.put(categoryIdsTypedArray.getString(index), categoryIconsTypedArray.getResourceId(index, -1));
            }
        }
    }
    
    public static int getIconForCategoryId(String categoryId) {
        // Unknown ids, including null, get the default drawable.
        return  categoryIconMap.containsKey(categoryId) ? categoryIconMap.get(categoryId) : R.drawable.ic_nearby_bars;
    }

    public static int getIconFor(BusinessCategory businessCategory) {
        return getIconForCategoryId(businessCategory.id);
    }

    public static boolean shouldPerformKeywordSearchFor(BusinessCategory category) {
        return shouldPerformKeywordSearchForCategoryId(category.id);
    }

    public static boolean shouldPerformKeywordSearchForCategoryId(String categoryId) {
        // A keyword search is chosen exactly when the id was listed among the carrier categories.
        return categoryKeywordMap.containsKey(categoryId);
    }

    public static String getKeywordSearchTermFor(BusinessCategory category) {
        return getKeywordSearchTermForCategoryId(category.id);
    }

    public static String getKeywordSearchTermForCategoryId(String id) {
        return categoryKeywordMap.get(id);
    }    
}
