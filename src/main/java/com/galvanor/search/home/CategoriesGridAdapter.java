/*
 * Fills a category grid: setData swaps in a new item list, and getView shows each category's name
 * under its icon in a recycled or newly inflated TextView.
 */
package com.galvanor.search.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galvanor.search.R;
import com.galvanor.search.util.BusinessCategoryUtil;
import com.galvanor.service.data.BusinessCategory;

import java.util.List;

public class CategoriesGridAdapter extends ArrayAdapter<BusinessCategory> {
    public CategoriesGridAdapter(Context context) {
        super(context, R.layout.category_grid_item);
    }

    /**
     * Clears first so each call replaces the items; a null list leaves the grid empty.
     */
    public void setData(List<BusinessCategory> data) {
        clear();
        if (data != null) {
            for (BusinessCategory bCat : data) {
                add(bCat);
            }
        }
    }


    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView catItemView = (TextView)convertView;

        if(catItemView == null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // With attachToRoot false, the grid attaches the view itself, while parent still
            // supplies the layout params.
            catItemView = (TextView) inflater.inflate(R.layout.category_grid_item, parent,false);
        }


        BusinessCategory businessCat = getItem(position);

        // A null item leaves a recycled view's old text and icon unchanged.
        if(businessCat != null){
            // The first cell always shows the "popular" icon
            if(position == 0){
                catItemView.setCompoundDrawablesWithIntrinsicBounds(0, BusinessCategoryUtil.getIconForCategoryId("popular"), 0, 0);
            }else {
                // The icon goes in the top slot; zero clears the other three.
                catItemView.setCompoundDrawablesWithIntrinsicBounds(0, BusinessCategoryUtil.getIconFor(businessCat), 0, 0);
            }
            catItemView.setText(businessCat.name);
        }


        return catItemView;
    }
}
