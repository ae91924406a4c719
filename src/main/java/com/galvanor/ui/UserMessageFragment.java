package com.galvanor.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvanor.search.lib.R;
import com.galvanor.service.data.UserMessage;
import com.galvanor.util.GalvanorUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The message and listener arrive through a non-default constructor rather than fragment
 * arguments, which the ValidFragment lint check would otherwise flag.
 */
@SuppressLint("ValidFragment")
public class UserMessageFragment extends DialogFragment {
    private static final String ANALYTICS_CATEGORY = "user.messaging";
    private static final String ANALYTICS_PAGEVIEW = "show";
    private static final String ANALYTICS_ACTION_CLOSE = "close";
    private static final String ANALYTICS_ACTION_LOAD = "load";
    private static final String ANALYTICS_ACTION_REMIND = "remind.me";
    private static final String ANALYTICS_ACTION_SHARE = "share";
    private static final String ANALYTICS_ACTION_EXTERNAL = "follow.link";

    /**
     * Read for preloadedData, messageUrl and analyticsTag, and dereferenced without a check in
     * onActivityCreated and reportPageview, so it must be non-null.
     */
    private final UserMessage mUserMessage;
    /**
     * May be null; every use is guarded, and with null a close link does nothing while remind and
     * share links only report their action.
     */
    private final OnWpLinkClickListener mOnWpLinkClickListener;
    /**
     * Set by the first reportPageAction call; for example a share link followed by the pause on
     * dismissal records share, not close.
     */
    private boolean mActionReported;

    public UserMessageFragment(UserMessage userMessage, OnWpLinkClickListener onWpLinkClickListener) {
        mUserMessage = userMessage;
        mOnWpLinkClickListener = onWpLinkClickListener;
        mActionReported = false;
        // A theme of 0 keeps the default dialog theme for the no-title style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    /**
     * Both onDismiss and the close report happen on every pause, so after a close, remind or share
     * link has already called onDismiss the listener receives it again here; close is tracked only
     * if no other action was reported first.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mOnWpLinkClickListener != null)
            mOnWpLinkClickListener.onDismiss(this);
        reportPageAction(ANALYTICS_ACTION_CLOSE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.user_message_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View content = getView();
        // Relies on the inflated layout holding a WebView with id webview.
        WebView webView = (WebView) content.findViewById(R.id.webview);
        // Caching is off so each showing fetches the page again, and JavaScript is on so the
        // message page can run scripts.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Non-empty preloaded HTML is shown without a request; messageUrl is loaded only when
        // preloadedData is null or empty.
        if (!TextUtils.isEmpty(mUserMessage.preloadedData))
            webView.loadDataWithBaseURL(null, mUserMessage.preloadedData, "text/html", "UTF-8", null);
        else
            webView.loadUrl(mUserMessage.messageUrl);
        webView.setWebViewClient(new WPWebViewClient());
        reportPageview();
    }

    private void onCloseLinkClicked() {
        if (mOnWpLinkClickListener != null)
            mOnWpLinkClickListener.onDismiss(this);
    }

    private void onDelayLinkClicked(final int delayedLaunchCount) {
        if (mOnWpLinkClickListener != null) {
            mOnWpLinkClickListener.onDelayUserMessage(mUserMessage, delayedLaunchCount);
            mOnWpLinkClickListener.onDismiss(this);
        }
    }

    private void onShareLinkClicked(final String subject, final String body) {
        if (mOnWpLinkClickListener != null) {
            mOnWpLinkClickListener.onShare(subject, body);
            mOnWpLinkClickListener.onDismiss(this);
        }
    }

    private void reportPageview() {
        GalvanorUtil.getAnalytics().trackEvent(ANALYTICS_CATEGORY, mUserMessage.analyticsTag, ANALYTICS_PAGEVIEW);
    }

    /**
     * Only the first call per fragment instance sends an event; every later call is ignored.
     */
    private void reportPageAction(final String action) {
        if (!mActionReported) {
            mActionReported = true;
            GalvanorUtil.getAnalytics().trackEvent(ANALYTICS_CATEGORY, mUserMessage.analyticsTag, action);
        }
    }

    private final static int CLOSE = 1;
    private final static int LOAD = 2;
    private final static int REMIND = 3;
    private final static int SHARE = 4;

    /**
     * Keys match the analytics action names except remind, whose analytics name is remind.me.
     */
    private final static Map<String, Integer> sActionMap;

    static {
        Map<String, Integer> amap = new HashMap<String, Integer>();
        amap.put(ANALYTICS_ACTION_CLOSE, CLOSE);
        amap.put(ANALYTICS_ACTION_LOAD, LOAD);
        amap.put("remind", REMIND);
        amap.put(ANALYTICS_ACTION_SHARE, SHARE);
        sActionMap = Collections.unmodifiableMap(amap);
    }

    private void processWpUrl(final String urlText, final WebView view) {
        Uri uri = Uri.parse(urlText);
        String authority = uri.getAuthority();
        Integer action = sActionMap.get(authority);
        if (action == null)
            return;
        switch (action) {
            case CLOSE:
                onCloseLinkClicked();
                break;
            case LOAD: {
                reportPageAction(ANALYTICS_ACTION_LOAD);
                // The target is loaded in this same WebView, so links on the new page are still
                // intercepted.
                String link = uri.getQueryParameter("link");
                view.loadUrl(link);
                break;
            }
            case REMIND: {
                reportPageAction(ANALYTICS_ACTION_REMIND);
                int launches = Integer.parseInt(uri.getQueryParameter("launches"));
                onDelayLinkClicked(launches);
                break;
            }
            case SHARE: {
                reportPageAction(ANALYTICS_ACTION_SHARE);
                String subject = uri.getQueryParameter("subject");
                String body = uri.getQueryParameter("body");
                onShareLinkClicked(subject, body);
                break;
            }
        }
    }

    /**
     * shouldOverrideUrlLoading returns true for every link, so the WebView itself never navigates
     * to an intercepted link.
     */
    private class WPWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            if (url.startsWith("wp://"))
                processWpUrl(url, view);
            else {
                // Any non-wp link is reported as follow.link and handed to whatever app can view
                // it.
                reportPageAction(ANALYTICS_ACTION_EXTERNAL);
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // getActivity is null once the fragment is detached, so the intent is only started
                // while attached.
                if (isAdded()) {
                    try {
                        getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No installed app handles this link.
                    }
                }
            }
            return true;
        }

        public void onPageFinished(final WebView view, final String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }
    }

    /**
     * onDismiss follows each onDelayUserMessage and onShare call, and is also called from onPause.
     */
    public interface OnWpLinkClickListener {
        void onDismiss(UserMessageFragment userMessageFragment);

        void onDelayUserMessage(UserMessage userMessage, int delayedLaunchCount);

        void onShare(String subject, String body);
    }
}
