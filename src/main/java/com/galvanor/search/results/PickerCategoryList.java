/*
 * Shows the categories from the server configuration as a list that hides itself when one is
 * tapped, then hands the tapped category to mListItemSelectedListener. The list view is looked up
 * in onFinishInflate, so displayPickList works only on a view inflated from XML. Each
 * displayPickList call reads the categories again and sets a new adapter before showing the list.
 */
package com.galvanor.search.results;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvanor.search.R;
import com.galvanor.search.util.BusinessCategoryUtil;
import com.galvanor.search.util.ServerConfigProvider;
import com.galvanor.service.data.BusinessCategory;

import java.util.ArrayList;

/**
 * Drop-down list of the business categories from the server configuration, laid over the results
 * screen. Picking a category, or tapping the space below the list, hides it again.
 */
public class PickerCategoryList extends LinearLayout {

    public interface ListItemSelectedListener {
        void onItemSelected(BusinessCategory category);
    }

    /** Told which category was picked. */
    public ListItemSelectedListener mListItemSelectedListener;

    /**
     * Null until onFinishInflate runs; displayPickList uses it without a check.
     */
    private ListView mListView;

    public PickerCategoryList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Attaches the layout's views as children of this LinearLayout; the findViewById lookups
        // below depend on this running first.
        LayoutInflater.from(getContext()).inflate(R.layout.picker_category_list, this, true);
        mListView = (ListView) findViewById(R.id.search_results_categories_picker_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is always a CategoryAdapter over BusinessCategory items, which is
                // what makes this cast hold.
                BusinessCategory category = (BusinessCategory) parent.getItemAtPosition(position);
                // The list is hidden before the listener runs, so a listener may show it again
                // with displayPickList.
                setVisibility(View.GONE);
                if (mListItemSelectedListener != null) {
                    mListItemSelectedListener.onItemSelected(category);
                }
            }
        });
        // Tapping the filler only dismisses the list; the listener is not told.
        findViewById(R.id.search_results_categories_picker_filler).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });
    }

    /**
     * Fills the list with the current picker categories, popular first, and shows it.
     */
    public void displayPickList() {
        ArrayList<BusinessCategory> categories =
                ServerConfigProvider.getInstance(getContext().getApplicationContext()).getPickerCategories();
        mListView.setAdapter(new CategoryAdapter(getContext(), categories));
        setVisibility(View.VISIBLE);
    }

    private static class CategoryAdapter extends ArrayAdapter<BusinessCategory> {

        CategoryAdapter(Context context, ArrayList<BusinessCategory> categories) {
            // simple_list_item_1 is a single TextView, which getView relies on when it casts the
            // row.
            super(context, android.R.layout.simple_list_item_1, categories);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base adapter reuses convertView and fills it with the item's toString(); the
            // name and icon below replace that.
            TextView view = (TextView) super.getView(position, convertView, parent);
            BusinessCategory category = getItem(position);
            view.setText(category.name);
            // Uses the int overload, so the value is a drawable resource id, placed left of the
            // name.
            view.setCompoundDrawablesWithIntrinsicBounds(BusinessCategoryUtil.getIconFor(category), 0, 0, 0);
            return view;
        }
    }
}
