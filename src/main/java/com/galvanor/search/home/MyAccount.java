/*
 * Shows an account panel with a title and a single button, both drawn in the app's light typeface.
 * The views are found through the activity after it is created. On every resume the button label
 * is set to view-account or sign-in from the current login state, so a sign-in made elsewhere
 * shows on return. Tapping the button opens the account activity.
 */
package com.galvanor.search.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvanor.account.AccountManager;
import com.galvanor.search.R;
import com.galvanor.search.activity.AccountActivity;
import com.galvanor.search.util.AppUtil;
import com.galvanor.util.WPLog;

public class MyAccount extends Fragment {

  private TextView mSignInButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    WPLog.d(this, "onCreate");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.my_account_home, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    Typeface lightTypeface = AppUtil.getLightTypeface(getActivity().getApplicationContext());

    TextView title = ((TextView) getActivity().findViewById(R.id.my_account_title));
    title.setTypeface(lightTypeface);

    // onResume relies on this field, which is set here in onActivityCreated, earlier in the
    // fragment lifecycle.
    mSignInButton = (TextView) getActivity().findViewById(R.id.my_account_login);
    mSignInButton.setTypeface(lightTypeface);
    mSignInButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The account intent is built with null as its second argument.
        Intent accountIntent = AccountActivity.getAccountActivityIntent(getActivity().getApplicationContext(), null);
        startActivity(accountIntent);
      }
    });
  }

  @Override
  public void onStart() {
    super.onStart();
    WPLog.d(this, "onStart");
  }

  @Override
  public void onResume() {
    super.onResume();
    WPLog.d(this, "onResume");
    // The login check runs on each resume rather than once, so the label follows sign-in or
    // sign-out done while the fragment was paused.
    if (AccountManager.getInstance(getActivity().getApplicationContext()).isLoggedIn()) {
      mSignInButton.setText(getString(R.string.account_view));
    } else {
      mSignInButton.setText(getString(R.string.sign_in));
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    WPLog.d(this, "onPause");
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    WPLog.d(this, "onAttach");
  }

}
