/*
 * Feeds a category picker with the categories the tracker reports as the user's top results,
 * followed by the supplied default categories minus any that duplicate one of those.
 * updateCategories builds both lists, and getCount, getItem and the row builder all index into
 * them with custom entries first. A clear icon on custom rows removes that category from the
 * tracker and rebuilds the lists, and notifyDataSetChanged then refreshes the picker.
 */
package com.galvanor.search.home;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvanor.search.R;
import com.galvanor.search.results.CategoryTracker;
import com.galvanor.service.data.BusinessCategory;
import com.galvanor.util.WPLog;
import com.galvanor.util.GalvanorUtil;

import java.util.ArrayList;

public class DefaultCategoriesAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * The caller's list, which this adapter never modifies, so each rebuild starts from the full
     * set of defaults.
     */
    private ArrayList<BusinessCategory> mOriginalDefaultCategories;
    /**
     * Working copy of the defaults, with entries shadowed by a custom category removed.
     */
    private ArrayList<BusinessCategory> mDefaultCategories;
    /**
     * Fetched again from CategoryTracker on every rebuild; may be null or empty.
     */
    private ArrayList<BusinessCategory> mCustomCategories;

    private static class ViewHolder {
        TextView catItemTitle;
        ImageView catItemClear;
    }

    public DefaultCategoriesAdapter(Context context, ArrayList<BusinessCategory> defaultCategories){
        mContext = context;
        mOriginalDefaultCategories = defaultCategories;
        updateCategories();
    }

    /**
     * With a null default list nothing is rebuilt, so the custom list is left as it was. A default
     * is dropped when it matches any custom category by id or by name; for example, a custom
     * "Pizza" with a different id still hides a default named "Pizza". The inner loop walks the
     * original list, so removals from the copy never disturb it.
     */
    public void updateCategories() {
        if (mOriginalDefaultCategories != null) {
            mDefaultCategories = new ArrayList<BusinessCategory>(mOriginalDefaultCategories);
            mCustomCategories = CategoryTracker.getInstance().getTopResultCategories(mContext);
            if(mCustomCategories != null && !mCustomCategories.isEmpty()) {
                for(BusinessCategory cat : mCustomCategories) {
                    WPLog.d(getClass().getSimpleName(), "checking cat " + cat.id + " " + cat.name);
                    for (BusinessCategory defaultCat : mOriginalDefaultCategories) {
                        if (cat.id.equals(defaultCat.id) || cat.name.equals(defaultCat.name)) {
                            WPLog.d(getClass().getSimpleName(), "removing cat " + defaultCat.name);
                            mDefaultCategories.remove(defaultCat);
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Either list may be null, in which case it contributes zero.
        int count = 0;
        if(mDefaultCategories != null){
            count += mDefaultCategories.size();
        }
        if(mCustomCategories != null){
            count += mCustomCategories.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object catgoryItem = null;
        // Custom categories take the first positions and defaults follow. With 2 custom and 5
        // defaults, position 3 misses the custom list, becomes 1 after subtracting 2, and returns
        // the second default.
        if(mCustomCategories != null){
            if(position < mCustomCategories.size()){
                catgoryItem = mCustomCategories.get(position);
            }else{
                position -=  mCustomCategories.size();
            }
        }

        if(catgoryItem == null && mDefaultCategories != null){
            catgoryItem = mDefaultCategories.get(position);
        }
        return catgoryItem;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getStoreLocatorSpinnerView(position, convertView, parent, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getStoreLocatorSpinnerView(position, convertView, parent, true);
    }

    /**
     * Shared by the closed and drop-down views; showImg is true only for drop-down rows, which
     * also get a white background and drawable padding. The holder stored in the tag lets recycled
     * rows skip the id lookups.
     */
    private View getStoreLocatorSpinnerView(final int position, View convertView, ViewGroup parent, boolean showImg) {
        // reuse views
        View catItemView = convertView;
        ViewHolder holder;
        if (catItemView == null) {
            catItemView = getLayoutInflater().inflate(R.layout.category_picker_item, parent, false);
            holder = new ViewHolder();
            holder.catItemTitle = (TextView)catItemView.findViewById(R.id.cat_item_title);
            holder.catItemClear = (ImageView)catItemView.findViewById(R.id.cat_item_clear);
            catItemView.setTag(holder);
        } else {
            holder = (ViewHolder)catItemView.getTag();
        }

        // set item content in view
        BusinessCategory businessCat = (BusinessCategory)getItem(position);
        if(businessCat != null){
            if(showImg) {
                holder.catItemTitle.setCompoundDrawablePadding(5);
                holder.catItemTitle.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            }
            holder.catItemTitle.setGravity(Gravity.CENTER_VERTICAL);
            holder.catItemTitle.setText(businessCat.name);

            // The same index test as getItem marks custom rows, and only they show a clear icon.
            // Because rows are recycled, the icon's visibility and listener are reset on every
            // bind so a reused row never keeps a stale handler.
            if(mCustomCategories != null && position < mCustomCategories.size()){
                holder.catItemClear.setVisibility(View.VISIBLE);
                holder.catItemClear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GalvanorUtil.getAnalytics().trackEvent("category", "remove");
                        // position is captured at each bind, so it refers to the row as currently
                        // shown.
                        removeItem(position);
                    }
                });
            }else{
                holder.catItemClear.setVisibility(View.GONE);
            }

        }

        return catItemView;
    }

    /**
     * Utility method to get a {@link android.view.LayoutInflater}
     */
    private LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(mContext);
    }

    /**
     * Expects a position inside the custom list, which the clear icon ensures. Usage is removed
     * from the tracker first. updateCategories then refetches the custom list, which brings back a
     * default hidden only by the removed category once the tracker stops reporting it.
     */
    protected  void removeItem(int position) {
        CategoryTracker.getInstance().removeCategoryUsage(mContext, mCustomCategories.get(position).id);
        mCustomCategories.remove(position);
        updateCategories();
        notifyDataSetChanged();
    }

}
