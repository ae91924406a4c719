package com.galvanor.share;

import com.galvanor.util.WPLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * Facebook friends shared between ShareActivity and FriendsPicker. The selection lives on each
 * Friend in mFriends; ShareActivity posts to the selected friends.
 */
public class FacebookUtility {
    private static final String TAG = "FacebookUtility";

    /**
     * The same list object for the whole process; it is refilled, never replaced, so adapters built
     * on it stay attached.
     */
    public static final ArrayList<Friend> mFriends = new ArrayList<Friend>();
    /**
     * Profile pictures, created by the first FriendsPicker adapter and shared afterwards.
     */
    public static FriendsGetProfilePics model;

    public static class Friend {
        public boolean selected;
        public String id;
        public String pictureUrl;
        public String name;

        /**
         * The name, which ArrayAdapter's filter matches the typed text against.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    private FacebookUtility() {
    }

    /**
     * Refills mFriends from a Graph API friends reply, {"data":[{"id":...,"name":...,"picture":
     * {"data":{"url":...}}}, ...]}, sorted by name ignoring case. Friends that were selected before
     * stay selected. A reply that cannot be read leaves the list empty.
     */
    public static void generateFriendsListFromJSON(String apiResponse) {
        HashSet<String> selectedIds = new HashSet<String>();
        for (Friend friend : mFriends) {
            if (friend.selected) {
                selectedIds.add(friend.id);
            }
        }
        mFriends.clear();
        if (apiResponse == null) {
            return;
        }

        try {
            JSONArray data = new JSONObject(apiResponse).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject friendObj = data.getJSONObject(i);
                Friend friend = new Friend();
                friend.id = friendObj.getString("id");
                friend.name = friendObj.optString("name", "");
                JSONObject picture = friendObj.optJSONObject("picture");
                if (picture != null && picture.optJSONObject("data") != null) {
                    friend.pictureUrl = picture.getJSONObject("data").optString("url", null);
                }
                friend.selected = selectedIds.contains(friend.id);
                mFriends.add(friend);
            }
        } catch (JSONException e) {
            WPLog.e(TAG, "Error reading friends list", e);
            mFriends.clear();
        }

        Collections.sort(mFriends, new Comparator<Friend>() {
            public int compare(Friend lhs, Friend rhs) {
                return lhs.name.compareToIgnoreCase(rhs.name);
            }
        });
    }

    public static int getNumSelectedFriends() {
        int count = 0;
        for (Friend friend : mFriends) {
            if (friend.selected) {
                count++;
            }
        }
        return count;
    }
}
