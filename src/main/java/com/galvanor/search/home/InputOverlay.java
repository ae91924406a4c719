/*
 * Gives a search screen two horizontal suggestion strips, one under a search term field and one
 * under a location field, fed from content providers as the user types. A text watcher on a field
 * calls its adapter's filter. The filter runs runQueryOnBackgroundThread off the main thread,
 * builds a selection, loads a cursor through CursorLoader and posts the row count to mHandler so
 * the matching strip is shown or hidden. Tapping a suggestion copies its text into the focused
 * field and records the choice in AppPreferenceUtil. mCurrentAutoSuggest tells onItemClick which
 * strip is active, and mInputType decides whether the term watcher fires and how the location
 * query is narrowed. Views are looked up in onActivityCreated, so setTopField,
 * setLocationAvailable and updateLocation must be called after it.
 */
package com.galvanor.search.home;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontialListView;
import com.galvanor.search.R;
import com.galvanor.search.data.autosuggest.BusinessSuggestion;
import com.galvanor.search.data.autosuggest.LocationSuggestion;
import com.galvanor.search.results.BusinessSearchResults;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.search.widget.WPActionEditView;
import com.galvanor.service.data.GeoLocation;
import com.galvanor.service.data.Location;
import com.galvanor.util.LibPreferenceUtil;
import com.galvanor.util.WPLog;
import com.galvanor.util.GalvanorUtil;

public class InputOverlay extends Fragment implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
        WPActionEditView.IActionEditListener {

    /**
     * Names the strip that was shown last: TOP_FIELD is the term strip and BOTTOM_FIELD is the
     * location strip.
     */
    public enum Field {
        TOP_FIELD,
        BOTTOM_FIELD
    }

    /**
     * Null until showBusinessAutoSuggest or showLocationAutoSuggest first runs. It is set before
     * any strip is made visible, so a click on a strip always finds it set.
     */
    private Field mCurrentAutoSuggest;

    /**
     * rank is aliased to _id because CursorAdapter needs an _id column. Rows are later sorted by
     * rank ascending, and type is read back as the category flag.
     */
    private static final String[] BUSINESS_SUGGEST_PROJECTION = {
            "term", "rank as _id", "type"
    };

    // The offset column ranks full-text matches by where the match starts in the name
    private static final String[] LOCATION_SUGGEST_PROJECTION = {
            "_id", "record_id", "name", "lat", "lng",
            "substr(offsets(locationAutoSuggest), 5, 2) as offset",
    };

    private InputView.SearchListener mSearchListener;

    /**
     * Passed to the adapter constructors as their first cursor. Nothing here assigns them, so both
     * strips start empty until a filter result arrives.
     */
    private Cursor mBusinessSuggestCursor;
    private Cursor mLocationSuggestCursor;

    private LinearLayout mOverlayTextBG;

    private HorizontialListView mTopAutoSuggestList;
    private HorizontialListView mBottomAutoSuggestList;

    /**
     * Created only in onActivityCreated, which is why onDestroyView checks them for null.
     */
    public LocationAutoSuggestAdapter locationSuggestAdapter;
    public BusinessAutoSuggestAdapter businessSuggestAdapter;

    private InputView.InputViewListener mListener;

    private EditText mTopFieldEdit;
    private EditText mBottomFieldEdit;
    private WPActionEditView mLocationActionEdit;

    /**
     * Created on the main thread in onActivityCreated. The background queries post to it because
     * strip visibility may only change on that thread.
     */
    private Handler mHandler;

    /**
     * Used only as the label of the locate_me analytics event.
     */
    private String mScreenName;

    /**
     * Set by setTopField. It decides whether the term watcher queries and whether location rows
     * are narrowed with _id IS NULL.
     */
    private int mInputType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WPLog.d(this, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.input_overlay, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is attached only between onResume and onPause, so locate-me taps are
        // tracked only while the fragment is in the foreground.
        mLocationActionEdit.actionEditListener = this;
    }

    @Override
    public void onPause() {
        super.onPause();

        mLocationActionEdit.actionEditListener = null;
    }

    @Override
    public void onDestroyView() {
        // Closes the last suggestion cursor each adapter holds.
        if (businessSuggestAdapter != null) {
            businessSuggestAdapter.changeCursor(null);
        }
        if (locationSuggestAdapter != null) {
            locationSuggestAdapter.changeCursor(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onLocationUpdated() { }

    @Override
    public void onFocusUpdate(View view, boolean hasFocus) {}

    @Override
    public void onLocationFound(android.location.Location location) {}

    public void setTrackingScreenName(String name) {
        mScreenName = name;
    }

    @Override
    public void onRightActionClicked(WPActionEditView.RightActionMode rightActionMode) {
        // Only the AUTO_LOCATE action is tracked; any other mode is ignored.
        if (rightActionMode == WPActionEditView.RightActionMode.AUTO_LOCATE) {
            GalvanorUtil.getAnalytics().trackEvent("widget", "locate_me", mScreenName);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mHandler = new Handler();

        // Found through the activity rather than getView(). This works once the inflated
        // input_overlay layout is attached, which has happened by onActivityCreated.
        mLocationActionEdit = (WPActionEditView) getActivity().findViewById(R.id.input_overlay_text_edit);
        mOverlayTextBG = (LinearLayout) getActivity().findViewById(R.id.input_overlay_text_bg);
        // The location field is the EditText inside the action view. The location watcher, the IME
        // action and updateLocation all work through it.
        mBottomFieldEdit = mLocationActionEdit.getEditTextView();

        mLocationActionEdit.setRightImageVisibility(View.GONE);
        mLocationActionEdit.setRightActionMode(WPActionEditView.RightActionMode.AUTO_LOCATE);

        // Changing the input type resets the typeface, so it is restored afterwards
        Typeface typeface = mBottomFieldEdit.getTypeface();

        // NO_SUGGESTIONS with the visible-password variation stops the keyboard from offering its
        // own completions, leaving the strips as the source of completions.
        mBottomFieldEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        mBottomFieldEdit.setTypeface(typeface);
        mBottomFieldEdit.setHint(R.string.location_hint_text);
        // The search key on this field reaches doSearch through onEditorAction.
        mBottomFieldEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mBottomFieldEdit.setOnEditorActionListener(this);

        mTopAutoSuggestList = (HorizontialListView) getActivity().findViewById(R.id.input_business_auto_suggest_list);
        mBottomAutoSuggestList = (HorizontialListView) getActivity().findViewById(R.id.input_location_auto_suggest_list);

        // Both adapters exist before the watcher is attached, so the first keystroke can filter at
        // once.
        setupBusinessAutoSuggest();
        setupLocationAutosuggest();
        mBottomFieldEdit.addTextChangedListener(locationInputTextWatcher);

        LinearLayout filler = (LinearLayout) getActivity().findViewById(R.id.input_overlay_filler);
        // A tap on the filler area asks the host activity to close the overlay.
        filler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mListener.showInputOverlay(false);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refills the location on every start. The views already exist here because
        // onActivityCreated runs before onStart.
        updateLocation();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement InputViewListener; the cast fails at attach time
            // instead of on the first filler tap.
            mListener = (InputView.InputViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnInputTypeSelectedListener");
        }
    }

    public void setOverlayTextBackgroundColor(int color) {
        if (mOverlayTextBG != null) {
            mOverlayTextBG.setBackgroundColor(color);
        }
    }

    /**
     * The top field comes from outside this fragment. Since it reads mBottomFieldEdit, it needs
     * onActivityCreated to have run.
     */
    public void setTopField(WPActionEditView topField, int type) {
        mInputType = type;
        mTopFieldEdit = topField.getEditTextView();
        mTopFieldEdit.setOnEditorActionListener(this);

        // Only term searches get the suggestion watcher and the no-suggestion input type. For any
        // other type the watcher is detached.
        if(type == InputView.INPUT_TYPE_BUSINESS_SEARCH) {
            mTopFieldEdit.addTextChangedListener(searchInputTextWatcher);
            mTopFieldEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS |
                    InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mTopFieldEdit.removeTextChangedListener(searchInputTextWatcher);
        }

        boolean bottomFieldHasText = !TextUtils.isEmpty(mBottomFieldEdit.getText());
        // Example: a term search with an empty location gets NEXT, so the keyboard moves on to the
        // location field. A reverse phone search, or any search whose location is filled, gets
        // SEARCH.
        if(type == InputView.INPUT_TYPE_REVERSE_PHONE || bottomFieldHasText) {
            mTopFieldEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        } else {
            mTopFieldEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
    }

    public void setSearchListener(InputView.SearchListener listener) {
        mSearchListener = listener;
    }

    /**
     * Shows or hides the whole location field area; mOverlayTextBG is set in onActivityCreated.
     */
    public void setLocationAvailable(boolean available) {
        if (available) {
            mOverlayTextBG.setVisibility(View.VISIBLE);
        } else {
            mOverlayTextBG.setVisibility(View.GONE);
        }
    }

    public void updateLocation() {
        // Skipped before the views are looked up and while the location field is hidden.
        if (mBottomFieldEdit != null && mBottomFieldEdit.getVisibility() == View.VISIBLE) {
            Location appLocation = AppPreferenceUtil.getInstance(getActivity().getApplicationContext()).getLastLocationEntry();
            if (appLocation != null && !TextUtils.isEmpty(appLocation.name)) {
                // This setText fires locationInputTextWatcher. It saves no entry and hides the
                // strips unless the text is a single character.
                mBottomFieldEdit.setText(appLocation.name);
            } else {
                // If no named location is saved, the action view locates the device instead.
                mLocationActionEdit.autoLocate();
            }
        }
    }

    public String getLocationText() {
        return mLocationActionEdit.getSearchText();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the SEARCH action starts a search. Returning false leaves the default handling in
        // place, so NEXT still moves focus.
        if (actionId == EditorInfo.IME_ACTION_SEARCH && mSearchListener != null) {
            mSearchListener.doSearch();
        }

        return false;
    }

    /**
     * Built with the application context. Clicks on both strips go to this fragment's onItemClick.
     */
    private void setupBusinessAutoSuggest() {
        businessSuggestAdapter = new BusinessAutoSuggestAdapter(getActivity().getApplicationContext(), mBusinessSuggestCursor);
        mTopAutoSuggestList.setAdapter(businessSuggestAdapter);
        mTopAutoSuggestList.setOnItemClickListener(this);
    }

    private void setupLocationAutosuggest() {
        locationSuggestAdapter = new LocationAutoSuggestAdapter(getActivity().getApplicationContext(), mLocationSuggestCursor);
        mBottomAutoSuggestList.setAdapter(locationSuggestAdapter);
        mBottomAutoSuggestList.setOnItemClickListener(this);
    }

    public void hideAutoSuggestLists() {
        if(mTopAutoSuggestList != null) {
            mTopAutoSuggestList.setVisibility(View.GONE);
        }
        if(mBottomAutoSuggestList != null) {
            mBottomAutoSuggestList.setVisibility(View.GONE);
        }
    }

    /**
     * The other strip is hidden only when the active field changes. Example: after location
     * suggestions, a term result with 3 rows hides the location strip and shows this one, while 0
     * rows hides both.
     */
    private void showBusinessAutoSuggest(int autoSuggestCount) {
        if (mCurrentAutoSuggest != Field.TOP_FIELD) {
            mCurrentAutoSuggest = Field.TOP_FIELD;
            mBottomAutoSuggestList.setVisibility(View.GONE);
        }
        if (autoSuggestCount > 0) {
            mTopAutoSuggestList.setVisibility(View.VISIBLE);
        } else {
            mTopAutoSuggestList.setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of showBusinessAutoSuggest for the location strip.
     */
    private void showLocationAutoSuggest(int autoSuggestCount) {
        if (mCurrentAutoSuggest != Field.BOTTOM_FIELD) {
            mCurrentAutoSuggest = Field.BOTTOM_FIELD;
            mTopAutoSuggestList.setVisibility(View.GONE);
        }
        if (autoSuggestCount > 0) {
            mBottomAutoSuggestList.setVisibility(View.VISIBLE);
        } else {
            mBottomAutoSuggestList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parentView, View view,
                            int position, long id) {

        // Writes into whichever EditText has focus. mCurrentAutoSuggest, not the focused view,
        // decides how the tag is read.
        View focusedView = getActivity().getCurrentFocus();
        if(focusedView != null && focusedView instanceof EditText) {
            switch(mCurrentAutoSuggest) {
                // The setText below fires searchInputTextWatcher, which would mark the search as
                // user-entered for a one-character text. Setting the type after it lets the
                // suggestion's type win.
                case TOP_FIELD:
                    ((EditText) focusedView).setText(((TextView)view).getText());
                    // The tag is the type column value set in bindView. A value of 1 is saved as a
                    // category search; any other value is saved as a name search.
                    Integer isCat = (Integer) ((TextView)view).getTag();
                    if(isCat == 1) {
                        AppPreferenceUtil.getInstance(getActivity().getApplicationContext()).setLastBusinessSearchType(BusinessSearchResults.SEARCH_KEY_TYPE_BUSINESS_CATEGORY);
                    } else {
                        AppPreferenceUtil.getInstance(getActivity().getApplicationContext()).setLastBusinessSearchType(BusinessSearchResults.SEARCH_KEY_TYPE_BUSINESS_NAME);
                    }
                    ((EditText) focusedView).setSelection(((TextView)view).getText().length());
                    mTopAutoSuggestList.setVisibility(View.GONE);
                    break;
                case BOTTOM_FIELD:
                    String selectedText = ((TextView) view).getText().toString();
                    GeoLocation geo = (GeoLocation) ((TextView)view).getTag();
                    Location newLoc = new Location();
                    newLoc.name = selectedText;
                    newLoc.geoLocation = geo;
                    // Example: "Austin, TX" gives city "Austin" and state "TX". "Paris" or "A, B,
                    // C" leaves city and state unset.
                    String[] cityState = selectedText.split(",");
                    if (cityState != null && cityState.length == 2) {
                        newLoc.city = cityState[0].trim();
                        newLoc.state = cityState[1].trim();
                    }
                    // Saved with 2 before the field is set. For text longer than one character the
                    // location watcher does not save over it and only hides the strips.
                    AppPreferenceUtil.getInstance(getActivity().getApplicationContext()).setLastLocationEntry(newLoc, 2);
                    ((EditText) focusedView).setText(selectedText);
                    ((EditText) focusedView).setSelection(((TextView)view).getText().length());
                    mBottomAutoSuggestList.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Acts only for term searches. count is the number of inserted characters, so typing or
     * deleting one character queries, while a paste or a programmatic setText of longer text hides
     * the strips instead.
     */
    TextWatcher searchInputTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable editable) {}

        public void beforeTextChanged(CharSequence str, int start, int count, int after) {}

        public void onTextChanged(CharSequence str, int start, int before, int count) {
            if(mInputType == InputView.INPUT_TYPE_BUSINESS_SEARCH) {
                WPLog.d(InputOverlay.class.getSimpleName(), "str = " + str + " start=" + start + " before=" + before + " count=" + count);
                String searchText = str.toString().trim();
                // Example: typing "z" after "pi" gives "piz" with count 1, so the filter runs.
                // Whitespace-only text trims to empty and hides the strips.
                if (searchText.length() > 0 && count <= 1) {
                    // Each typed character marks the last search as user-entered; a later
                    // suggestion tap overwrites this.
                    AppPreferenceUtil.getInstance(getActivity().getApplicationContext()).setLastBusinessSearchType(BusinessSearchResults.SEARCH_KEY_TYPE_USER_ENTERED);
                    if (businessSuggestAdapter != null) {
                        // Filtering is skipped once the fragment's view is gone.
                        if(getView() != null) {
                            WPLog.d(getClass().getSimpleName(), "Firing filter query on search adapter");
                            businessSuggestAdapter.getFilter().filter(searchText);
                        }
                    }
                } else {
                    hideAutoSuggestLists();
                }
            }
        }
    };

    /**
     * Same one-character rule as the term watcher. Each qualifying edit saves the typed text as
     * the last location with 0 before any query.
     */
    TextWatcher locationInputTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable editable) {}

        public void beforeTextChanged(CharSequence str, int start, int count, int after) {
            WPLog.d(InputOverlay.class.getSimpleName(), "str = " + str + " start=" + start + " count=" + count);
        }

        public void onTextChanged(CharSequence str, int start, int before, int count) {
            String searchText = str.toString().trim();
            WPLog.d(InputOverlay.class.getSimpleName(), " beforeTextChanged str = " + str + " start=" + start + " before=" + before + " count=" + count);
            if (searchText.length() > 0 && count <= 1) {
                Location appLocation = new Location();
                appLocation.name = searchText;
                AppPreferenceUtil.getInstance(getActivity().getApplicationContext()).setLastLocationEntry(appLocation, 0);
                if (locationSuggestAdapter != null && getView() != null) {
                    // Queries only while a view inside this fragment has focus, so text set in
                    // code with nothing focused opens no strip.
                    if(getView().findFocus() != null) {
                        WPLog.d(getClass().getSimpleName(), "Firing filter query on location adapter");
                        locationSuggestAdapter .getFilter().filter(searchText);
                    }
                }
            } else {
                if (InputOverlay.this != null && getActivity() != null) {
                    // The saved location is cleared only when the field is empty. Multi-character
                    // replacement text keeps the saved entry.
                    if (searchText.length() == 0) {
                        AppPreferenceUtil.getInstance(getActivity().getApplicationContext()).clearLastLocationEntry();
                    }
                    hideAutoSuggestLists();
                }
            }
        }
    };

    /**
     * Each row is a TextView from horizontal_scroll_item. Its tag carries the row's type value for
     * onItemClick.
     */
    class BusinessAutoSuggestAdapter extends CursorAdapter implements Filterable {

        /**
         * Column indices are cached in newView and read by bindView and convertToString. They rely
         * on newView having seen a cursor with the same columns.
         */
        private int mNameColIndex;
        private int mIsCategoryIndex;

        public BusinessAutoSuggestAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView tv = (TextView) view;
            tv.setText(cursor.getString(mNameColIndex));
            tv.setTextColor(context.getResources().getColor(R.color.grey_text));
            // Read back in onItemClick to pick a category or name search.
            Integer isCat = cursor.getInt(mIsCategoryIndex);
            tv.setTag(isCat);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            mNameColIndex = cursor.getColumnIndex("term");
            mIsCategoryIndex = cursor.getColumnIndex("type");
            TextView suggestItem = (TextView) LayoutInflater.from(context).inflate(R.layout.horizontal_scroll_item, parent, false);
            suggestItem.setText(cursor.getString(mNameColIndex));
            return suggestItem;
        }

        @Override
        public String convertToString(Cursor cursor) {
            return cursor.getString(mNameColIndex);
        }

        /**
         * When a FilterQueryProvider is set it takes over, and no strip update is posted.
         * Otherwise this runs a prefix query: "piz" becomes term LIKE 'piz%', ordered by rank
         * ascending.
         */
        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            Cursor businessFilteredCursor;
            if (getFilterQueryProvider() != null) {
                businessFilteredCursor = getFilterQueryProvider().runQuery(constraint);
            } else {
                StringBuilder selection = null;
                String[] selectionArgs = null;

                if (constraint != null) {
                    selection = new StringBuilder();
                    selection.append("term");
                    selection.append(" LIKE ?");
                    selectionArgs = new String[] {constraint.toString() + "%"};
                }

                // The authority read from preferences selects which provider answers the query.
                String authority = LibPreferenceUtil.getInstance(getActivity().getApplicationContext()).getAutosuggestAuthority();

                final CursorLoader loader = new CursorLoader(getActivity().getApplicationContext(),
                        BusinessSuggestion.Provider.getContentUriForAuthority(authority), BUSINESS_SUGGEST_PROJECTION,
                        selection.toString(), selectionArgs, "rank ASC");

                // loadInBackground runs the query synchronously on the filter's worker thread.
                businessFilteredCursor = loader.loadInBackground();
                if(businessFilteredCursor != null) {
                    final Cursor cursor = businessFilteredCursor;
                    // Only the count goes to the main thread. The cursor itself is returned to the
                    // filter, which swaps it into the adapter.
                    mHandler.post(new Runnable() {
                        public void run() {
                            showBusinessAutoSuggest(cursor.getCount());
                        }
                    });
                }
            }
            return businessFilteredCursor;
        }
    }

    /**
     * Same row layout as the term adapter, but the tag is a GeoLocation built from the lat and lng
     * columns.
     */
    class LocationAutoSuggestAdapter extends CursorAdapter implements Filterable {

        private int mNameColIndex;
        private int mLatIndex;
        private int mLngIndex;

        public LocationAutoSuggestAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            final TextView tv = (TextView) view;
            tv.setText(cursor.getString(mNameColIndex));
            tv.setTextColor(context.getResources().getColor(R.color.grey_text));
            // A new GeoLocation is built on each bind; onItemClick stores it with the chosen
            // location.
            GeoLocation geo = new GeoLocation();
            geo.latitude = cursor.getDouble(mLatIndex);
            geo.longitude = cursor.getDouble(mLngIndex);
            tv.setTag(geo);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Cached here for bindView and convertToString, as in the term adapter.
            mNameColIndex = cursor.getColumnIndex("name");
            mLatIndex = cursor.getColumnIndex("lat");
            mLngIndex = cursor.getColumnIndex("lng");
            TextView suggestItem = (TextView) LayoutInflater.from(context).inflate(R.layout.horizontal_scroll_item, parent, false);
            suggestItem.setText(cursor.getString(mNameColIndex));
            return suggestItem;
        }

        @Override
        public String convertToString(Cursor cursor) {
            return cursor.getString(mNameColIndex);
        }

        @Override
        public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
            Cursor locationFilteredCursor;
            if (getFilterQueryProvider() != null) {
                locationFilteredCursor = getFilterQueryProvider().runQuery(constraint);
            } else {

                WPLog.d(getClass().getSimpleName(), "runQueryOnBackgroundThread");

                StringBuilder selection = null;
                String[] selectionArgs = null;

                if (constraint != null) {
                    selection = new StringBuilder();

                    // For term searches, _id IS NULL is added ahead of the match, narrowing the
                    // rows; other input types search every row.
                    if(mInputType == InputView.INPUT_TYPE_BUSINESS_SEARCH) {
                        selection.append("_id").append(" IS NULL AND ");
                    }

                    selection.append("name");
                    selection.append(" MATCH ?");
                    // The constraint is sent as a quoted full-text phrase with a trailing prefix
                    // wildcard. Example: new yo becomes "new yo*".
                    selectionArgs = new String[] {("\"" + constraint.toString() + "*\"")};
                }

                String authority = LibPreferenceUtil.getInstance(getActivity().getApplicationContext()).getAutosuggestAuthority();
                // The selection is null when there is no constraint. Sorting by offset then rowid
                // lists earlier matches in the name first and breaks ties by row order.
                final CursorLoader loader = new CursorLoader(getActivity().getApplicationContext(),
                        LocationSuggestion.Provider.getContentUriForAuthority(authority), LOCATION_SUGGEST_PROJECTION,
                        selection == null ? null : selection.toString(), selectionArgs, "offset, rowid ASC");
                locationFilteredCursor = loader.loadInBackground();
                if(locationFilteredCursor != null) {
                    final Cursor cursor = locationFilteredCursor;
                    // As in the term adapter, only the row count is posted to the main thread to
                    // show or hide the location strip.
                    mHandler.post(new Runnable() {
                        public void run() {
                            showLocationAutoSuggest(cursor.getCount());
                        }
                    });
                }
            }

            return locationFilteredCursor;
        }
    }
}
