package com.galvanor.search.widget;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontialListView;
import com.galvanor.search.R;
import com.galvanor.search.data.autosuggest.LocationSuggestion;
import com.galvanor.util.LibPreferenceUtil;
import com.galvanor.util.WPLog;

/**
 * A row of location suggestions for the text typed so far, read from the location table of
 * AutoSuggestContentProvider. The listener hears how many suggestions a query found and which one
 * the user picked.
 */
public class WPAutoSuggestLocation extends HorizontialListView {
    private static final String TAG = "WPAutoSuggestLocation";

    // The offset column ranks full-text matches by where the match starts in the name
    private static final String[] LOCATION_SUGGEST_PROJECTION = {
            "_id", "record_id", "name", "lat", "lng",
            "substr(offsets(locationAutoSuggest), 5, 2) as offset",
    };

    public interface AutoSuggestLocationListener {
        /** Called on the main thread with the number of suggestions found. */
        void searchResults(int size);

        /** Called with the name of the suggestion the user picked. */
        void locationSeleted(String location);
    }

    private AutoSuggestLocationListener mListener;
    private LocationAdapter mAdapter;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    // Only the result of the newest query is shown.
    private int mQueryCount;

    public WPAutoSuggestLocation(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mAdapter = new LocationAdapter(getContext());
        setAdapter(mAdapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    mListener.locationSeleted(((TextView) view).getText().toString());
                }
            }
        });
    }

    public void setAutoSuggestLocationListener(AutoSuggestLocationListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Results of queries still running are closed when they arrive.
        mQueryCount++;
        mAdapter.changeCursor(null);
    }

    /**
     * Queries the suggestions for the text on a worker thread. The list shows the result and the
     * listener gets its size on the main thread.
     */
    public void getAutoSuggestList(final String text) {
        final int query = ++mQueryCount;
        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            public void run() {
                final Cursor cursor = queryLocations(context, text);
                mHandler.post(new Runnable() {
                    public void run() {
                        if (query != mQueryCount) {
                            if (cursor != null) {
                                cursor.close();
                            }
                            return;
                        }
                        mAdapter.changeCursor(cursor);
                        if (mListener != null) {
                            mListener.searchResults(cursor != null ? cursor.getCount() : 0);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Full-text phrase query with a prefix on the last word: "new y" matches names with "new"
     * followed by a word starting with "y". Only the rows with no _id are asked for, as the
     * business search input does.
     */
    private static Cursor queryLocations(Context context, String text) {
        String authority = LibPreferenceUtil.getInstance(context).getAutosuggestAuthority();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    LocationSuggestion.Provider.getContentUriForAuthority(authority),
                    LOCATION_SUGGEST_PROJECTION, "_id IS NULL AND name MATCH ?",
                    new String[] {"\"" + text + "*\""}, "offset, rowid ASC");
            if (cursor != null) {
                // Reads the rows here, off the main thread.
                cursor.getCount();
            }
        } catch (RuntimeException e) {
            WPLog.e(TAG, "location suggestion query failed: " + e);
        }
        return cursor;
    }

    private static class LocationAdapter extends CursorAdapter {

        LocationAdapter(Context context) {
            super(context, null, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(R.layout.horizontal_scroll_item, parent, false);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView tv = (TextView) view;
            tv.setText(cursor.getString(cursor.getColumnIndex("name")));
            tv.setTextColor(context.getResources().getColor(R.color.grey_text));
        }
    }
}
