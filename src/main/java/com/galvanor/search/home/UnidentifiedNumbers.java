/*
 * Shows a home-screen list of the numbers behind incoming calls whose stored display name is the
 * app's unidentified-number text. On each resume, loadNumbers rebuilds two parallel fields,
 * mNumbers and mTimes, from RecentResultsStore, keeping each number once with its latest time,
 * newest first. NumbersAdapter renders straight from those fields, so they must stay the same
 * length and index-aligned. A tap opens reverse phone search results for the number, and a
 * validation failure is shown as an error instead.
 */
package com.galvanor.search.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvanor.search.InputValidationException;
import com.galvanor.search.R;
import com.galvanor.search.data.RecentResultsStore;
import com.galvanor.search.results.ReversePhoneSearchResults;
import com.galvanor.search.util.AppUtil;
import com.galvanor.service.data.ListingBase;
import com.galvanor.service.data.Phone;
import com.galvanor.util.WPLog;

import java.util.ArrayList;
import java.util.Date;

/**
 * Home screen part for reverse phone search: lists the incoming calls whose number no name was
 * found for, newest first and each number once. Tapping one runs a reverse phone search on it.
 * With no such calls the part is hidden.
 */
public class UnidentifiedNumbers extends Fragment {
    private static final String TAG = "UnidentifiedNumbers";

    /**
     * mNumbers and mTimes are index-aligned: mTimes holds, in descending order, the latest call
     * time in milliseconds for the number at the same index.
     */
    private final ArrayList<String> mNumbers = new ArrayList<String>();
    private final ArrayList<Long> mTimes = new ArrayList<Long>();
    private NumbersAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.unidentified_numbers_layout, container, false);
        mAdapter = new NumbersAdapter(inflater);
        ListView list = (ListView) v.findViewById(R.id.listview);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mNumbers directly, which holds because the adapter's rows
                // are exactly that list.
                searchNumber(mNumbers.get(position));
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls may have come in while the screen was away, so the list is read again.
        loadNumbers();
        mAdapter.notifyDataSetChanged();
        // getView returns the root inflated in onCreateView, so the whole part disappears when no
        // number is left.
        getView().setVisibility(mNumbers.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void loadNumbers() {
        mNumbers.clear();
        mTimes.clear();
        String unidentified = getString(R.string.unidentified_number);
        Pair<ArrayList<ListingBase>, ArrayList<String>> calls =
                RecentResultsStore.getInstance(getActivity().getApplicationContext()).getRecentCalls();
        // The two lists are parallel: time i (milliseconds as a string) belongs to call i.
        for (int i = 0; i < calls.first.size(); i++) {
            ListingBase call = calls.first.get(i);
            // A call counts only if its display name equals the localized string exactly, so a
            // listing with a found name, or any other text, is skipped.
            if (!unidentified.equals(call.displayName)) {
                continue;
            }
            String number = getNumber(call);
            if (TextUtils.isEmpty(number)) {
                continue;
            }
            long time = Long.parseLong(calls.second.get(i));
            // A number seen before keeps whichever time is later: an older or equal time is
            // dropped, and a newer one removes the old entry so it can be reinserted at its new
            // place.
            int existing = mNumbers.indexOf(number);
            if (existing >= 0) {
                if (mTimes.get(existing) >= time) {
                    continue;
                }
                mNumbers.remove(existing);
                mTimes.remove(existing);
            }
            // The insertion point is the first entry not newer than this call, which keeps mTimes
            // descending, with equal times placed before existing ones. Example: calls for A at
            // 300, B at 200 and A again at 100 give A (300) at 0 and B (200) at 1, and the second
            // A is skipped as older.
            int index = 0;
            while (index < mTimes.size() && mTimes.get(index) > time) {
                index++;
            }
            mNumbers.add(index, number);
            mTimes.add(index, time);
        }
    }

    /**
     * The first phone's number; an unidentified call keeps the raw number as its uid too.
     */
    private String getNumber(ListingBase call) {
        if (call.phones != null && call.phones.length > 0 && call.phones[0] != null
                && !TextUtils.isEmpty(call.phones[0].number)) {
            return call.phones[0].number;
        }
        // Falls back to the uid when the first phone is missing or empty; if the uid is empty too,
        // loadNumbers skips the call.
        return call.uid;
    }

    private void searchNumber(String number) {
        try {
            Intent intent = ReversePhoneSearchResults.CreateReversePhoneSearchResultsIntent(getActivity(), number);
            startActivity(intent);
        } catch (InputValidationException e) {
            WPLog.w(TAG, "cannot search number: " + e.getMessage());
            AppUtil.showError(getActivity(), e.resourceId);
        }
    }

    private class NumbersAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;

        NumbersAdapter(LayoutInflater inflater) {
            mInflater = inflater;
        }

        @Override
        public int getCount() {
            return mNumbers.size();
        }

        @Override
        public Object getItem(int position) {
            return mNumbers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are recycled, so both text fields are set on every call to avoid showing a
            // previous row's values.
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.unidentified_number_list_view_item, parent, false);
            }
            TextView number = (TextView) view.findViewById(R.id.number);
            TextView date = (TextView) view.findViewById(R.id.date);
            number.setText(formatNumber(mNumbers.get(position)));
            date.setText(AppUtil.getFormattedDate(getActivity(), new Date(mTimes.get(position))));
            return view;
        }
    }

    private static String formatNumber(String number) {
        Phone phone = new Phone();
        phone.number = number;
        return phone.formatPhoneNumberForDisplay();
    }
}
