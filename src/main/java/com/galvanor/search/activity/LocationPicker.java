/*
 * Lets the user pick one of several candidate locations passed in by intent and returns the choice
 * to the caller. onCreate reads the list from EXTRA_LOCATIONS and shows it through an adapter that
 * labels each row with its name or, failing that, city and state. Tapping a row fills in a missing
 * name, saves the location as the last location entry in app preferences, and finishes with
 * RESULT_OK and the location under EXTRA_CHOSEN_LOCATION.
 */
package com.galvanor.search.activity;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galvanor.search.R;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.service.data.Location;
import com.galvanor.service.data.Result;
import com.galvanor.util.GalvanorUtil;

import java.util.ArrayList;

public class LocationPicker extends ListActivity 
							implements AdapterView.OnItemClickListener
{
    private ArrayList<Location> mLocations;
    private ListAdapter mListAdapter;
    public static final String EXTRA_LOCATIONS    = "com.galvanor.search.Locations";
    public static final String EXTRA_CHOSEN_LOCATION = "com.galvanor.search.ChosenLocation";
    /**
     * Request code a caller can pass to startActivityForResult to recognise this picker's result.
     */
    public static final int ACTIVITY_REQUEST_CODE = 401;
    
    public static Intent CreateLocationPickerIntent(Context context, ArrayList<Result> locations)
    {
    	Intent intent = new Intent(context, LocationPicker.class);
        intent.putExtra(EXTRA_LOCATIONS, locations);
        return intent; 
    }
    
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_picker);
        
        // The adapter and click handler index this list directly, so the intent must carry it.
        mLocations = getIntent().getParcelableArrayListExtra(EXTRA_LOCATIONS);

        mListAdapter = new LocationPickerListAdapter();
        setListAdapter(mListAdapter);
        getListView().setOnItemClickListener(this);
    }

	private class LocationPickerListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mLocations.size();
		}

		@Override
		public Object getItem(int currentPosition) {
			return mLocations.get(currentPosition);
		}

		@Override
		public long getItemId(int currentPosition) {
			// Every row reports id 0; onItemClick goes by position, not id.
			return 0;
		}

		@Override
		public View getView(int currentPosition, View convertView,
				ViewGroup parent) {
			Location location = (Location) getItem(currentPosition);
			View view = null;
			if (convertView == null) {
				view = getLayoutInflater().inflate(
						R.layout.location_picker_list_item, parent, false);
			} else {
				view = convertView;
			}

            TextView locationName = (TextView) view.findViewById(R.id.location_name);
            // Rows without a name show city and state as stored, e.g. city Portland and state OR
            // read "Portland, OR".
            if (!TextUtils.isEmpty(location.name)){
                locationName.setText(location.name);
            } else {
                locationName.setText(location.city + ", " + location.state);
            }
			return view;
		}
	}


    /* (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    public void onItemClick(AdapterView<?> adapter, View view,  int position,
            long id)
    {
        Location location = mLocations.get(position);

        // If the name is empty, use the city and state as the name
        if(TextUtils.isEmpty(location.name) && !TextUtils.isEmpty(location.city) && !TextUtils.isEmpty(location.state))
        {
			location.name = GalvanorUtil.stringToTitleCase(location.city) + ", " + location.state;
        }
        
        // Save the location to the client preferences
        AppPreferenceUtil.getInstance(getApplicationContext()).setLastLocationEntry(location, 0);
        
        
        Intent intent = new Intent();
        intent.putExtra(EXTRA_CHOSEN_LOCATION, location);
        setResult(RESULT_OK, intent);

        finish();
        
    }
}
