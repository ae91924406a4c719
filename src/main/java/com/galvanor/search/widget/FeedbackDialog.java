/*
 * Collects a caller name, the user's name, a comment and a phone type for the listing's first
 * phone number, and sends them as a spam-flagged reputation comment. Backing out with the back key
 * or Cancel sends a bare spam report instead. onCreate inflates the layout, then getherView binds
 * views and listeners and populatePhoneType fills the spinner. Both submit paths run
 * PeopleSearch.submitComment on a new thread. Outcomes that touch views are posted through the
 * Handler made in the constructor, and a successful full submit calls the subclass hook before
 * dismissing.
 */
package com.galvanor.search.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galvanor.search.R;
import com.galvanor.search.util.AppConfigUtil;
import com.galvanor.service.PeopleSearch;
import com.galvanor.service.SearchListener;
import com.galvanor.service.data.ListingBase;
import com.galvanor.service.data.ReputationComment;
import com.galvanor.service.data.Result;
import com.galvanor.service.data.SearchResult;
import com.galvanor.util.CommonUtils;
import com.galvanor.util.WPLog;
import com.galvanor.util.GalvanorUtil;

import java.util.ArrayList;

/**
 * FeedbackDialog allows users to submit spam comments about a listing, it
 * corresponds with feedback_dialog
 */
public abstract class FeedbackDialog extends Dialog {

  /**
   * Subclass hook, run through mHandler after the full comment submit succeeds and immediately
   * before the dialog dismisses itself.
   */
  public abstract void setOnSuccessSubmitListener();

  private Context context;

  private ListingBase mListing;

  private TextView mCaller;

  private TextView mComment;

  private TextView mName;

  private Button mCancel;

  private Button mSubmit;

  private LinearLayout mFeedbackProgresslayout;

  private LinearLayout mFeedbackLayout;

  private Spinner mPhoneType;

  private Handler mHandler;

  /**
   * Starts true so the first onItemSelected call is swallowed and only later selections reach
   * analytics.
   */
  private boolean mInhibitItemSelected = true;

  private static final String LOGTAG = "FEEDBACKDIALOG";

  public FeedbackDialog(Context c, ListingBase listing) {
    super(c);
    context = c;
    mListing = listing;
    // A no-argument Handler binds to the constructing thread's Looper, so worker-thread callbacks
    // posted through it run back on that thread.
    mHandler = new Handler();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback_dialog);
    getherView();
    populatePhoneType();
  }

  /**
   * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key also files the spam-only report, and the key is still passed to super so normal
    // dialog handling goes on.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      reportSpamListing();
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Must run after setContentView, since every lookup here reads the feedback_dialog layout;
   * mFeedbackProgresslayout is bound after the submit listener is attached but before any click
   * can reach it.
   */
  private void getherView() {
    mFeedbackLayout = (LinearLayout) findViewById(R.id.user_feedback_layout);
    mPhoneType = (Spinner) findViewById(R.id.user_feedback_spinner);
    mCaller = (TextView) findViewById(R.id.user_feedback_caller_name);
    mName = (TextView) findViewById(R.id.user_feedback_your_name);
    mComment = (TextView) findViewById(R.id.user_feedback_comment);
    mCancel = (Button) findViewById(R.id.user_feedback_cancel_btn);

    final FeedbackDialog dialog = this;

    mCancel.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // report analytics
        GalvanorUtil.getAnalytics().trackEvent("report", "phone.cancel");

        reportSpamListing(); // report spam on cancel click

        dialog.dismiss();
      }
    });

    mSubmit = (Button) findViewById(R.id.user_feedback_submit_btn);
    mSubmit.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // report analytics
        if (allFieldsAreValid()) {
          GalvanorUtil.getAnalytics().trackEvent("report", "phone.send");

          // The form is swapped for the progress layout while the request runs; the failure paths
          // later restore the form or dismiss the dialog.
          mFeedbackLayout.setVisibility(View.GONE);
          mFeedbackProgresslayout.setVisibility(View.VISIBLE);
          reportListingComment();
        } else {
          showWarningDlg();
        }

      }
    });

    mFeedbackProgresslayout = (LinearLayout) findViewById(R.id.user_feedback_progress_layout);
    mPhoneType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parent, View selected, int pos, long id) {
        if (mInhibitItemSelected) {
          mInhibitItemSelected = false;
        } else {
          // report analytics
          String phoneType = (String) parent.getAdapter().getItem(pos);
          GalvanorUtil.getAnalytics().trackEvent("report", "phone.type", phoneType);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }

  /**
   * Position 0 of this list acts as a prompt, which reportListingComment treats as "no phone type
   * chosen".
   */
  private void populatePhoneType() {
    ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
        R.array.user_feedback_phone_types, android.R.layout.simple_spinner_item);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mPhoneType.setAdapter(adapter);
  }

  /**
   * Reports the listing's phone number as spam on a background thread.
   */
  public void reportSpamListing() {
    final ReputationComment comment = new ReputationComment();
    // Reads phones[0], so the listing needs at least one phone entry before this runs.
    comment.phone = mListing.phones[0].number;

    // Whole seconds since the epoch as a decimal string, e.g. 1700000000123 ms becomes
    // "1700000000".
    comment.timestamp = Long.toString(System.currentTimeMillis() / 1000);
    comment.isSpam = 1;
    // The device ID goes under key "3"; the full comment also adds the user's name under key "4".
    comment.userinfomation.put("3", CommonUtils.getDeviceID(context));

    final ReputationComment commentData = comment;

    // The results are only logged and no view is touched, so unlike reportListingComment nothing
    // is posted to mHandler; any exception is caught and logged inside the thread.
    Thread thread = new Thread() {
      @Override
      public void run() {
        try {
          PeopleSearch mSearch = new PeopleSearch(AppConfigUtil.getSearchConfig(context));
          mSearch.submitComment(new SearchListener<SearchResult>() {

            @Override
            public void searchSucceeded(ArrayList<SearchResult> results) {
              // Do nothing
            }

            @Override
            public void searchRequiresRefinement(ArrayList<Result> refinementSuggestions, int resourceID) {
              WPLog.e(LOGTAG, "Error submitting a spam listing: " + refinementSuggestions.toString());
            }

            @Override
            public void searchFailed(int failReason, Exception e) {
              WPLog.e(LOGTAG, "Error submitting a spam listing: ", e);
            }
          }, commentData);
        } catch (Exception ex) {
          WPLog.e(LOGTAG, "Error reporting spam listing", ex);
        }
      }
    };
    thread.start();
  }

  private void reportListingComment() {
    // When the number or uid is null, nothing is sent and the failure alert is shown instead.
    if (mListing.phones[0].number != null && mListing.uid != null) {
      ReputationComment comment = new ReputationComment();
      comment.phone = mListing.phones[0].number;
      comment.callerName = mCaller.getText().toString();
      comment.content = mComment.getText().toString();
      comment.timestamp = Long.toString(System.currentTimeMillis() / 1000);
      comment.isSpam = 1;
      comment.userinfomation.put("3", CommonUtils.getDeviceID(context));
      comment.userinfomation.put("4", mName.getText().toString());

      // With the spinner left on position 0 no purpose is sent at all; position 3, for example, is
      // sent as "2".
      if (mPhoneType.getSelectedItemPosition() != 0) {
        // phone type start from id 0, the first item is the reminder, so minus 1
        comment.purpose = Integer.toString(mPhoneType.getSelectedItemPosition() - 1);
      }

      // Final alias so the worker thread's anonymous class can capture the comment.
      final ReputationComment commentData = comment;

      Thread thread = new Thread() {
        @Override
        public void run() {
          try {
            PeopleSearch mSearch = new PeopleSearch(AppConfigUtil.getSearchConfig(context));
            mSearch.submitComment(new SearchListener<SearchResult>() {

              @Override
              public void searchSucceeded(ArrayList<SearchResult> results) {
                // submitComment may call back off the UI thread, so view work and dismissal are
                // posted to mHandler.
                mHandler.post(new Runnable() {
                  @Override
                  public void run() {
                    setOnSuccessSubmitListener();
                    dismiss();
                  }
                });
              }

              @Override
              public void searchRequiresRefinement(ArrayList<Result> refinementSuggestions, int resourceID) {
                // A refinement answer keeps the dialog open and restores the form so the user can
                // edit and send again.
                mHandler.post(new Runnable() {
                  @Override
                  public void run() {
                    WPLog.e(LOGTAG, "Error submitting a comment: " + refinementSuggestions.toString());
                    mFeedbackProgresslayout.setVisibility(View.GONE);
                    mFeedbackLayout.setVisibility(View.VISIBLE);
                    showServiceUnavailableDailog(R.string.user_feedback_submit_refined_dailog_message);
                  }
                });
              }

              @Override
              public void searchFailed(int failReason, Exception e) {
                // A failure closes the form first, then shows an alert built from the stored
                // context, which stays usable after this dialog is gone.
                mHandler.post(new Runnable() {
                  @Override
                  public void run() {
                    WPLog.e(LOGTAG, "Error submitting a comment", e);
                    dismiss();
                    showServiceUnavailableDailog(R.string.user_feedback_submit_failed_dailog_message);
                  }
                });
              }
            }, commentData);
          } catch (Exception ex) {
            // Exceptions from building PeopleSearch or from submitComment are handled like
            // searchFailed.
            WPLog.e(LOGTAG, "Error reporting spam listing", ex);
            mHandler.post(new Runnable() {
              @Override
              public void run() {
                dismiss();
                showServiceUnavailableDailog(R.string.user_feedback_submit_failed_dailog_message);
              }
            });
          }
        }
      };
      thread.start();
    } else {
      // This branch runs synchronously on the caller's thread, so no Handler post is needed.
      dismiss();
      showServiceUnavailableDailog(R.string.user_feedback_submit_failed_dailog_message);
    }
  }

  // show warning if users haven't input correct content
  private void showWarningDlg() {
    // Clears any progress view and reshows the form; the alert's OK button only closes the alert,
    // which AlertDialog buttons do by default.
    mFeedbackProgresslayout.setVisibility(View.GONE);
    AlertDialog.Builder warningDlg = new AlertDialog.Builder(context);
    warningDlg.setMessage(R.string.user_feedback_warning).setPositiveButton(R.string.user_feedback_dlg_ok,
        new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
            return;
          }
        });

    warningDlg.show();
    mFeedbackLayout.setVisibility(View.VISIBLE);
  }

  private boolean allFieldsAreValid() {
    String name = mName.getText().toString();
    String comment = mComment.getText().toString();

    return isInputValid(name) && isInputValid(comment);
  }

  private Boolean isInputValid(String string) {
    // Strips the listed punctuation and plain spaces, then requires something left: "Ann" passes,
    // while " -- ?!" becomes "" and fails. Tabs and newlines are not in the class and count as
    // content.
    String filteredString = string.replaceAll("[@#$%&*\\-+()!\"':;/?,.~`{}^_=<> ]+", "");

    return filteredString.length() > 0 ? true : false;
  }

  /**
   * Built from the stored context rather than this dialog, so it can appear after this dialog has
   * been dismissed.
   */
  private void showServiceUnavailableDailog(int dlgMessageResourceId) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage(dlgMessageResourceId);

    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
      }
    });

    AlertDialog alert = builder.create();
    alert.show();
  }
}
