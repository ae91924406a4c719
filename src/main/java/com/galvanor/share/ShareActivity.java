/*
 * Both buttons go through runWithOpenSession, which runs an action at once on an open Facebook
 * session or parks it in mPendingAction until the login started there reports back through
 * onActivityResult. The friends button fetches the friend list and hands it to FriendsPicker.
 * Selections live in the process-wide FacebookUtility.mFriends, which post reads when Share is
 * pressed. post sends one feed request per target and counts the replies in mPostsPending, acting
 * only when the last reply arrives.
 */
package com.galvanor.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.galvanor.search.lib.R;
import com.galvanor.service.data.ListingBase;
import com.galvanor.util.GalvanorUtil;
import com.galvanor.util.WPLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shares a listing or a message on Facebook. Started by ShareHelper with its EXTRA_ extras. The
 * text can be edited; the friends button fetches the user's friends and opens FriendsPicker. Share
 * posts the text to each selected friend's wall, or to the user's own wall when none is selected.
 */
public class ShareActivity extends Activity {
    private static final String TAG = "ShareActivity";
    /**
     * The session is opened with publish permission for both buttons, so fetching friends also
     * asks for it.
     */
    private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");

    private String mFacebookAppId;
    private ListingBase mListing;
    private EditText mShareText;
    private ProgressDialog mWaitDialog;
    /**
     * Runs once the Facebook session is open; cleared when it has run or the login failed.
     */
    private Runnable mPendingAction;
    /**
     * Feed posts of the current share still awaiting a reply; the reply that brings it to 0 ends
     * the share.
     */
    private int mPostsPending;
    /**
     * Set by any failed post of the current batch and reset when a new batch starts.
     */
    private boolean mPostFailed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_view);

        Intent intent = getIntent();
        mFacebookAppId = intent.getStringExtra(ShareHelper.EXTRA_FACEBOOK_APP_ID);
        mListing = intent.getParcelableExtra(ShareHelper.EXTRA_SHARE_LISTING);
        String message = intent.getStringExtra(ShareHelper.EXTRA_SHARE_MESSAGE);
        // Written to a field of ShareHelper, so every start of this screen overwrites it for all
        // readers.
        ShareHelper.mApplicationName = intent.getStringExtra(ShareHelper.EXTRA_SHARE_APP_NAME);

        // The header and its back arrow and logo are set up as in FriendsPicker.
        int headerId = intent.getIntExtra(ShareHelper.EXTRA_SHARE_HEADER_ID, -1);
        // -1 means the extra was absent; the header is inflated without attaching and then added
        // to share_header explicitly.
        if (headerId != -1) {
            LinearLayout shareHeader = (LinearLayout) findViewById(R.id.share_header);
            View header = getLayoutInflater().inflate(headerId, shareHeader, false);
            if (header != null) {
                shareHeader.addView(header);
            }
        }
        View.OnClickListener backListener = new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        };
        // These ids are looked up in this screen's views, so they must belong to the inflated
        // header or share_view; an id that is not found is skipped.
        int backArrowId = intent.getIntExtra(ShareHelper.EXTRA_SHARE_HEADER_BACK_ARROW_ID, -1);
        if (backArrowId != -1) {
            ImageView backButtonImg = (ImageView) findViewById(backArrowId);
            if (backButtonImg != null) {
                backButtonImg.setOnClickListener(backListener);
            }
        }
        int logoIconId = intent.getIntExtra(ShareHelper.EXTRA_SHARE_HEADER_LOGO_ID, -1);
        if (logoIconId != -1) {
            ImageView logoImg = (ImageView) findViewById(logoIconId);
            if (logoImg != null) {
                logoImg.setOnClickListener(backListener);
            }
        }

        // Each share starts with no friends selected.
        if (savedInstanceState == null) {
            // Because mFriends outlives the activity, a previous share's picks would carry over;
            // after recreation savedInstanceState is non-null, so the picks made in FriendsPicker
            // are kept.
            FacebookUtility.mFriends.clear();
        }

        mShareText = (EditText) findViewById(R.id.share_edit_text);
        // A non-empty message wins over the text generated for the listing; with neither, the box
        // starts empty.
        if (!TextUtils.isEmpty(message)) {
            mShareText.setText(message);
        } else if (mListing != null) {
            mShareText.setText(ShareHelper.getShareMessage(getResources(), mListing, ShareHelper.ShareType.Facebook));
        }

        findViewById(R.id.tabs).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // requestFriends builds its Request on Session.getActiveSession(), so it has to
                // run on an open session.
                runWithOpenSession(new Runnable() {
                    public void run() {
                        requestFriends();
                    }
                });
            }
        });

        findViewById(R.id.share_action_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The text is read at click time, so edits made while the login runs are not
                // posted.
                final String text = mShareText.getText().toString();
                runWithOpenSession(new Runnable() {
                    public void run() {
                        post(text);
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login reports back here.
        Session session = Session.getActiveSession();
        if (session != null) {
            // Forwarding the result lets the session opened in runWithOpenSession finish its login
            // and fire its StatusCallback.
            session.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away, so it is not left showing on a
        // destroyed window.
        cancelWaitDialog();
        super.onDestroy();
    }

    /**
     * Runs the action now if the Facebook session is open, otherwise opens one with publish
     * permission for the app id and runs it once the session is open.
     */
    private void runWithOpenSession(Runnable action) {
        Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
            action.run();
            return;
        }
        // A second click before the login ends replaces the waiting action, so only the last one
        // runs.
        mPendingAction = action;
        session = new Session.Builder(this).setApplicationId(mFacebookAppId).build();
        Session.setActiveSession(session);
        session.openForPublish(new Session.OpenRequest(this).setPermissions(PUBLISH_PERMISSIONS).setCallback(
                new Session.StatusCallback() {
                    public void call(Session session, SessionState state, Exception exception) {
                        if (state.isOpened()) {
                            if (mPendingAction != null) {
                                // Cleared before running, so a later callback with an opened state
                                // does not run the action again.
                                Runnable pending = mPendingAction;
                                mPendingAction = null;
                                pending.run();
                            }
                        } else if (state.isClosed() && mPendingAction != null) {
                            mPendingAction = null;
                            WPLog.e(TAG, "Facebook login failed: " + exception);
                            showError();
                        }
                    }
                }));
    }

    /**
     * Fetches the user's friends and hands the reply to FriendsPicker, with this screen's header
     * extras.
     */
    private void requestFriends() {
        showWaitDialog(R.string.loading);
        Bundle params = new Bundle();
        // The Graph API returns only these fields, which
        // FacebookUtility.generateFriendsListFromJSON reads from the data array.
        params.putString("fields", "id,name,picture");
        Request request = new Request(Session.getActiveSession(), "me/friends", params, HttpMethod.GET,
                new Request.Callback() {
                    public void onCompleted(Response response) {
                        cancelWaitDialog();
                        if (response.getError() != null || response.getGraphObject() == null) {
                            WPLog.e(TAG, "Friends request failed: "
                                    + (response.getError() != null ? response.getError().getErrorMessage() : null));
                            showError();
                            return;
                        }
                        Intent picker = new Intent(ShareActivity.this, FriendsPicker.class);
                        // Copies all of this screen's extras, header ids included, so the picker
                        // can draw the same header.
                        picker.putExtras(getIntent());
                        // The reply is handed over as JSON text in the "API_RESPONSE" extra.
                        picker.putExtra("API_RESPONSE", response.getGraphObject().getInnerJSONObject().toString());
                        startActivity(picker);
                    }
                });
        request.executeAsync();
    }

    /**
     * Posts the text to each selected friend's feed, or to the user's own feed when no friend is
     * selected. When every post has answered, a failure shows the error and leaves the screen open;
     * success confirms and closes it.
     */
    private void post(String text) {
        ArrayList<String> targets = new ArrayList<String>();
        for (FacebookUtility.Friend friend : FacebookUtility.mFriends) {
            if (friend.selected) {
                targets.add(friend.id);
            }
        }
        // "me" targets the user's own feed: no selection gives one POST to me/feed, while two
        // selected friends give two posts and mPostsPending 2.
        if (targets.isEmpty()) {
            targets.add("me");
        }

        // Counted when posting starts, before any outcome is known, so failed shares are tracked
        // too.
        trackShare();
        showWaitDialog(R.string.sending);
        // Set before any request starts, so the callbacks count down from the full total.
        mPostsPending = targets.size();
        mPostFailed = false;
        for (String target : targets) {
            Bundle params = new Bundle();
            params.putString("message", text);
            Request request = new Request(Session.getActiveSession(), target + "/feed", params, HttpMethod.POST,
                    new Request.Callback() {
                        public void onCompleted(Response response) {
                            if (response.getError() != null) {
                                WPLog.e(TAG, "Post failed: " + response.getError().getErrorMessage());
                                // One failure marks the whole batch as failed even if other posts
                                // went through; the screen stays open, and pressing Share again
                                // posts to every target again.
                                mPostFailed = true;
                            }
                            mPostsPending--;
                            if (mPostsPending == 0) {
                                cancelWaitDialog();
                                if (mPostFailed) {
                                    showError();
                                } else {
                                    Toast.makeText(ShareActivity.this, R.string.share_complete, Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        }
                    });
            request.executeAsync();
        }
    }

    private void trackShare() {
        // Same categories as ShareHelper uses for the other share targets.
        if (GalvanorUtil.getAnalytics() != null) {
            GalvanorUtil.getAnalytics().trackEvent(mListing != null ? "share.listing" : "share.app", "facebook");
        }
    }

    private void showError() {
        Toast.makeText(this, R.string.facebook_error, Toast.LENGTH_LONG).show();
    }

    private void showWaitDialog(int message) {
        // One dialog is reused for the screen's lifetime; later calls only change its message and
        // show it again.
        if (mWaitDialog == null) {
            mWaitDialog = ProgressDialog.show(this, "", getString(message), true);
        } else {
            mWaitDialog.setMessage(getString(message));
            mWaitDialog.show();
        }
    }

    private void cancelWaitDialog() {
        if (mWaitDialog != null) {
            // dismiss keeps the object, so showWaitDialog can show it again and onDestroy can call
            // this even when it is already hidden.
            mWaitDialog.dismiss();
        }
    }
}
