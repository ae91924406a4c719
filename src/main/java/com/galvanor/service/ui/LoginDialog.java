/*
 * Runs a web login inside a dialog and hands the result to an OnLoginCompleteListener. onCreate
 * loads startUrl in a JavaScript-enabled WebView. The client records each started URL in
 * previousUrl. When a finished page is on startUrl's host and its URL carries the token marker,
 * the client injects script that passes the page body to the GetHtml bridge. The bridge saves that
 * body as the auth token and, on the main thread, dismisses the dialog and reports success, or
 * clears the token and cookies and reports failure. Load errors and user cancellation also end at
 * the listener.
 */
package com.galvanor.service.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvanor.search.lib.R;
import com.galvanor.util.CommonUtils;
import com.galvanor.util.WPLibPreferenceUtil;

public class LoginDialog extends Dialog
{
	private WPLibPreferenceUtil prefs;
	private final static String TAG = "LoginDialog";
	/**
	 * startUrl is both the first page loaded and the reference host for isLoginHost.
	 */
	private String startUrl;
	/**
	 * Holds the URL from the most recent onPageStarted; the bridge reads it to decide whether the
	 * current page may supply a token.
	 */
	private String previousUrl;
	private String mAuthToken = null;
	private OnLoginCompleteListener loginListener;

	public interface OnLoginCompleteListener
	{
		public void onLoginComplete(boolean userCancelled, String authToken);
		public void onLoginFailure(int errorCode, String description);
	}

	public LoginDialog(Context context, String authUrl, OnLoginCompleteListener listener)
	{
		// The cancel listener is passed to the superclass before any fields are assigned, but it
		// only reads them when the user cancels. Dialog passes this dialog as its argument, so the
		// cast holds. It reports userCancelled as true, together with whatever token prefs already
		// hold.
		super(context, true, new OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					Log.v(TAG, "Dialog cancelled");
					LoginDialog ld = (LoginDialog)dialog;
					if (ld.loginListener != null)
						ld.loginListener.onLoginComplete(true, ld.prefs.getAuthenticationToken());
				}
			});
		startUrl = authUrl;
		// requestWindowFeature has to run before the content view is set, which happens later in
		// onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		prefs = WPLibPreferenceUtil.forContext(context);
		this.loginListener = listener;
	}

	public static LoginDialog showForContext(Context context, String authUrl, OnLoginCompleteListener listener)
	{
		LoginDialog ld = new LoginDialog(context, authUrl, listener);
		ld.show();
		return ld;
	}

	/**
	 * Logs out by deleting every WebView cookie; the authentication token stored in prefs is left
	 * as it is.
	 */
	public static void logout(Context ctx)
	{
		CookieSyncManager.createInstance(ctx);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		final WebView webview = (WebView)findViewById(R.id.webview);
		previousUrl = "";
		webview.getSettings().setJavaScriptEnabled(true);
		// The bridge is exposed to page script as window.GetHtml, which is the name the script
		// injected in onPageFinished calls.
		webview.addJavascriptInterface(new GetTokenFromHtml(), "GetHtml");
		webview.setWebViewClient(new WebViewClient()
			{
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					Log.v(TAG, "Loading: " + url);
					if (previousUrl.indexOf("auth/create") > -1)
						showProgressBar(R.string.loading, true);
					else
						showProgressBar(R.string.loading, true);
					// Recording the URL here is what later lets getToken check which page it was
					// called from.
					previousUrl = url;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
				{
					// On a load error the listener gets the WebView's code and description
					// unchanged, and the dialog stays open with the progress bar hidden.
					Log.e(TAG, "Error loading: " + failingUrl + " - code: " + errorCode + " - desc: " + description);
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.removeAllCookie();
					if (loginListener != null)
						loginListener.onLoginFailure(errorCode, description);
					hideProgressBar();
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					Log.v(TAG, "Finished Loading: " + url);
					hideProgressBar();
					webview.setVisibility(View.VISIBLE);
					// The token page is recognised by the marker in its URL and by its host
					// matching startUrl's host. The bridge finishes the login once the page hands
					// it the token.
					if (url.indexOf("mobile_login_token") > -1 && isLoginHost(url))
					{
						webview.loadUrl("javascript:window.GetHtml.getToken(document.body.innerHTML);");
					}
				}
			});

		webview.loadUrl(startUrl);

	}

	/**
	 * setBackground chooses between the shared panel drawable and no background (resource 0);
	 * every call in this class passes true.
	 */
	private void showProgressBar(int resourceId, boolean setBackground)
	{
		LinearLayout bar = (LinearLayout)findViewById(R.id.progress);
		TextView txt = (TextView)findViewById(R.id.login_dialog_text);
		txt.setText(resourceId);
		if (setBackground)
		{
			bar.setBackgroundResource(R.drawable.send_share_background);
		}
		else
		{
			bar.setBackgroundResource(0);
		}
		bar.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar()
	{
		LinearLayout bar = (LinearLayout)findViewById(R.id.progress);
		bar.setVisibility(View.GONE);
	}

	/**
	 * Compares hosts case-insensitively. A null url or startUrl, or a url with no host, such as a
	 * javascript: URL, gives false.
	 */
	private boolean isLoginHost(String url)
	{
		if (url == null || startUrl == null)
			return false;
		String host = Uri.parse(url).getHost();
		String loginHost = Uri.parse(startUrl).getHost();
		return host != null && host.equalsIgnoreCase(loginHost);
	}

	private class GetTokenFromHtml
	{
		@JavascriptInterface
		public void getToken(String html)
		{
			// Page script can call getToken at any time, so it repeats the marker and host test
			// against the last started URL instead of relying on its caller.
			String currentUrl = previousUrl;
			if (currentUrl == null || currentUrl.indexOf("mobile_login_token") < 0 || !isLoginHost(currentUrl))
				return;
			// The whole body HTML is taken as the token and saved before it is checked; an invalid
			// value is cleared again in the posted runnable.
			mAuthToken = html;
			prefs.setAuthenticationToken(html);
			Log.v(TAG, "Getting auth token");
			// The bridge runs on a background thread, so the login is finished on the UI thread.
			new Handler(Looper.getMainLooper()).post(new Runnable()
				{
					public void run()
					{
						dismiss();
						if (loginListener != null)
						{
							// A value passing CommonUtils.isUDID is reported as success, with the
							// token read back from prefs. Anything else clears the saved token and
							// the cookies, then reports failure code 500 with the rejected text as
							// the description.
							if (CommonUtils.isUDID(mAuthToken))
								loginListener.onLoginComplete(false, prefs.getAuthenticationToken());
							else
							{
								prefs.setAuthenticationToken("");
								CookieManager cookieManager = CookieManager.getInstance();
								cookieManager.removeAllCookie();
								loginListener.onLoginFailure(500, mAuthToken);
							}
							
						}
					}
				});
		}
	}

}
