/*
 * Keeps the user's signed-in state in LibPreferenceUtil preferences, not in memory, so every read
 * goes back to storage. loginWithWebCookies sends the given cookie string in a GET to the secure
 * web host's who endpoint. When the JSON reply reaches the listener, it sets or clears the
 * logged-in flag and the stored user id. logout clears both directly. userListingID reads the id
 * back through the GalvanorUtil helper called with TAG, the counterpart of the one used when
 * saving it.
 */
package com.galvanor.account;

import android.content.Context;
import android.text.TextUtils;

import com.galvanor.connection.WPRequest;
import com.galvanor.util.LibPreferenceUtil;
import com.galvanor.util.SDKConfig;
import com.galvanor.util.WPLog;
import com.galvanor.util.GalvanorUtil;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class AccountManager {
    private static final String TAG = "AccountManager";
    private static final String ACCOUNT_WHO_URL = "/profile/auth/who";

    /**
     * Created lazily by getInstance and shared from then on.
     */
    private static AccountManager mInstance;

    private Context mContext;

    private AccountManager(Context context) {
        mContext = context;
    }

    /**
     * Only the context from the first call is kept; later calls get the same object whatever
     * context they pass.
     */
    public static AccountManager getInstance(Context context) {
        if( mInstance == null ) {
            mInstance = new AccountManager(context);
        }

        return mInstance;
    }

    public boolean isLoggedIn() {
        return LibPreferenceUtil.getInstance(mContext).isUserLoggedIn();
    }

    /**
     * Returns null when no id is stored (null or empty), for example after logout or before any
     * successful check.
     */
    public String userListingID() {
        String id = null;

        String userId = LibPreferenceUtil.getInstance(mContext).getAccountUserId();
        if( !TextUtils.isEmpty(userId) ) {
            //unobfuscate user id
            id = GalvanorUtil.simpleUnobfuscate(userId, TAG);
        }

        return id;
    }

    /**
     * Clears both values so isLoggedIn and userListingID stay in agreement.
     */
    public void logout() {
        LibPreferenceUtil.getInstance(mContext).setLoggedIn(false);
        LibPreferenceUtil.getInstance(mContext).setAccountUserId(null);
    }

    /**
     * Preferences change only later, inside requestDone, not when this method returns.
     */
    public void loginWithWebCookies(final String cookieString) {
        //Check with the mobile website to see if user is logged in
        String url = SDKConfig.getInstance(mContext).getSecureWebhost() + ACCOUNT_WHO_URL;

        //Add the cookie to the header
        Header[] headers = new Header[]{new BasicHeader("Cookie", cookieString)};
        WPRequest req = new WPRequest(new WPRequest.WPRequestListener() {
            @Override
            public void requestDone(WPRequest theRequest) {
                try {
                    String jsonResults = theRequest.getResultsAsString();
                    JSONTokener tokener = new JSONTokener(jsonResults);
                    // Expects the response body to be a JSON object, else JSONException is thrown.
                    // getBoolean throws JSONException when "logged_in" is missing.
                    JSONObject jObj = new JSONObject(tokener);

                    boolean loggedIn = jObj.getBoolean("logged_in");

                    if( loggedIn ) {
                        // getString throws JSONException if "s_id" is missing, and it runs before
                        // setLoggedIn, so nothing is stored in that case.
                        String userId = jObj.getString("s_id");
                        WPLog.d(TAG, "Logged in: " + loggedIn + " UserID: " + userId );
                        LibPreferenceUtil.getInstance(mContext).setLoggedIn(true);
                        LibPreferenceUtil.getInstance(mContext).setAccountUserId(GalvanorUtil.simpleObfuscate(userId, TAG));
                    } else {
                        // A reply saying the user is not logged in acts like logout and clears
                        // both stored values.
                        WPLog.d(TAG, "Not logged in");
                        LibPreferenceUtil.getInstance(mContext).setLoggedIn(false);
                        LibPreferenceUtil.getInstance(mContext).setAccountUserId(null);
                    }
                } catch (JSONException e) {
                    // A malformed reply leaves the previously stored state unchanged.
                    WPLog.d(TAG, "Unable to parse login check response: " + e.getMessage());
                }
            }

            // A failed request also leaves the stored state as it was.
            @Override
            public void requestFailed(WPRequest theRequest, Exception ex) {

            }
        }, url, WPRequest.HttpRequestMethod.GET, headers);

        req.process();
    }
}
