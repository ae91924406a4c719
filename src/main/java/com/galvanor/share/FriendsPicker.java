/*
 * Shows a filterable, checkable list of friends parsed from the API_RESPONSE intent extra and lets
 * the user toggle which ones are selected. onCreate parses the response into FacebookUtility's
 * shared static friend list, seeds the selected count from it, and binds that same list to
 * FriendArrayAdapter, so each toggle writes onto the Friend objects held in that shared list. Text
 * in the filter box narrows the adapter. The Done button, the optional back-arrow and logo images,
 * and the system back key all finish the activity. The shared picture model is created by the
 * adapter and cleared in onDestroy.
 */
package com.galvanor.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galvanor.search.lib.R;
import com.galvanor.util.WPLog;

import java.util.ArrayList;
import java.util.Formatter;

public class FriendsPicker extends Activity implements AdapterView.OnItemClickListener {
    protected ListView friendsList;
    private FriendArrayAdapter mAdapter;
    private EditText mFilterEdit;
    private LinearLayout mShareHeader;
    private int mNumSelected;
    private TextView mSelectedFriendsText;
    private Button mDoneButton;
    private static final String TAG = "FriendsPicker";

    /**
     * Forwards every edit of the filter box to the adapter's filter; ArrayAdapter filters
     * asynchronously and then redraws with the matching subset, so list positions afterwards refer
     * to the filtered items.
     */
    private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            WPLog.d(TAG, "Text changed: " + s);
            mAdapter.getFilter().filter(s);
        }

    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_list);

        // -1 marks an absent extra, and every id below is read with -1 as its default, so an
        // omitted id and an explicit -1 are handled alike.
        int headerId = getIntent().getIntExtra(ShareHelper.EXTRA_SHARE_HEADER_ID, -1);
        if (headerId != -1) {
            LinearLayout shareHeader = (LinearLayout) findViewById(R.id.friend_list_header);
            // Inflating with attachToRoot false gives the header the container's layout params
            // without attaching it; the addView below then attaches it exactly once.
            View header = getLayoutInflater().inflate(headerId, shareHeader, false);
            if (header != null) {
                shareHeader.addView(header);
            }
        }

        int backArrowId = getIntent().getIntExtra(ShareHelper.EXTRA_SHARE_HEADER_BACK_ARROW_ID, -1);
        if (backArrowId != -1) {
            final ImageView backButtonImg = (ImageView) findViewById(backArrowId);
            if (backButtonImg != null) {
                backButtonImg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }

        int logoIconId = getIntent().getIntExtra(ShareHelper.EXTRA_SHARE_HEADER_LOGO_ID, -1);
        if (logoIconId != -1) {
            ImageView logoImg = (ImageView) findViewById(logoIconId);
            if (logoImg != null) {
                logoImg.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }

        // The response must be parsed into FacebookUtility.mFriends before the adapter is built
        // below, because the adapter is bound to that list.
        String apiResponse = getIntent().getExtras().getString("API_RESPONSE");
        FacebookUtility.generateFriendsListFromJSON(apiResponse);
        // The counter starts from the selections already recorded on the parsed friends and is
        // afterwards kept in step by onItemClick rather than recounted.
        mNumSelected = FacebookUtility.getNumSelectedFriends();
        mSelectedFriendsText = (TextView) findViewById(R.id.friends_selected);
        updateNumberOfFriendsSelected(mNumSelected);
        mDoneButton = (Button) findViewById(R.id.friends_done);
        mDoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        mFilterEdit = (EditText) findViewById(R.id.friend_filter_edit);
        mFilterEdit.addTextChangedListener(filterTextWatcher);
        mAdapter = new FriendArrayAdapter(getApplicationContext(), R.id.friend_item, FacebookUtility.mFriends);

        friendsList = (ListView) findViewById(R.id.friends_list);
        friendsList.setOnItemClickListener(this);
        friendsList.setAdapter(mAdapter);
    }

    protected void onDestroy() {
        super.onDestroy();
        mFilterEdit.removeTextChangedListener(filterTextWatcher);
        // Drops the shared picture model, which holds this screen's adapter as its listener. The
        // next picker creates a fresh one in its adapter.
        FacebookUtility.model = null;
        if (mShareHeader != null) {
            mShareHeader.removeAllViews();
        }
    }

    public class FriendArrayAdapter extends ArrayAdapter<FacebookUtility.Friend> {
        private LayoutInflater mInflater;

        public FriendArrayAdapter(Context context, int textViewResourceId, ArrayList<FacebookUtility.Friend> objects) {
            super(context, textViewResourceId, objects);
            // The picture model is shared and created lazily, so a model left from an earlier
            // picker is reused until onDestroy clears it; each new adapter registers itself as its
            // listener.
            if (FacebookUtility.model == null) {
                FacebookUtility.model = new FriendsGetProfilePics();
            }
            FacebookUtility.model.setListener(this);
            mInflater = LayoutInflater.from(getBaseContext());
        }

        /**
         * Rows are recycled, so the check image, picture and name are all reset on every call;
         * otherwise a reused row would keep the previous friend's state.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            FacebookUtility.Friend friend = getItem(position);
            View result = convertView;

            if (result == null) {
                result = mInflater.inflate(R.layout.friend_item, null);
            }

            ImageView check = (ImageView) result.findViewById(R.id.friend_checkbox);
            ImageView profile_pic = (ImageView) result.findViewById(R.id.profile_pic);
            TextView name = (TextView) result.findViewById(R.id.name);

            if (friend.selected) {
                check.setImageResource(R.drawable.check_on);
            } else {
                check.setImageResource(R.drawable.check_off);
            }

            profile_pic.setImageBitmap(FacebookUtility.model.getImage(friend.id, friend.pictureUrl));
            name.setText(friend.name);

            return result;
        }
    }

    /**
     * Exactly one friend uses the singular string; any other count, including 0, goes through the
     * n_friends_selected format, e.g. 3 fills its placeholder with 3. The Formatter is closed in
     * finally even if formatting throws.
     */
    private void updateNumberOfFriendsSelected(int numSelected) {
        if (numSelected == 1) {
            mSelectedFriendsText.setText(R.string.one_friend_selected);
        } else {
            Formatter f = new Formatter();
            try {
                mSelectedFriendsText
                        .setText(f.format(getResources().getString(R.string.n_friends_selected), numSelected).toString());
            } finally {
                f.close();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // getItem reads the adapter's current, possibly filtered, list, so the clicked position
        // maps to the friend actually shown.
        FacebookUtility.Friend friend = mAdapter.getItem(position);
        // The flag lives on the shared Friend object, so the choice outlasts this screen; the
        // counter moves one step in the same direction, and notifyDataSetChanged redraws the check
        // image.
        friend.selected = !friend.selected;
        if (friend.selected) {
            mNumSelected++;
        } else {
            mNumSelected--;
        }
        updateNumberOfFriendsSelected(mNumSelected);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        finish();
    }

    /**
     * Each lookup (input service, focused view, window token) can return null, and any null leaves
     * the keyboard as it is.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            View focus = getCurrentFocus();
            if (focus != null) {
                IBinder binder = focus.getApplicationWindowToken();
                if (binder != null) {
                    imm.hideSoftInputFromWindow(binder, 0);
                }
            }
        }
    }
}
