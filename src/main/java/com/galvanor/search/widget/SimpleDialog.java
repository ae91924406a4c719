/*
 * Shows a one-time notice with a title, body and dismiss button, and records in LibPreferenceUtil
 * that a notice of its message type was shown. Callers check shouldShowDialogForType, call
 * setResourceStrings, then show the dialog. onCreate reads the three string ids, so they must be
 * set before it runs.
 */
package com.galvanor.search.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galvanor.search.R;
import com.galvanor.util.LibPreferenceUtil;

/**
 * SimpleDialog shows a title, a body text and a dismiss button, and records
 * that a message of its type was shown, it corresponds with simple_dialog
 */
public class SimpleDialog extends Dialog {
  
  private int mTitleStringResId;
  
  private int mBodyStringResId;
  
  private int mDismissStringResId;
  
  private TextView mTitle;
  
  private TextView mBodyText;
  
  private Button mDismissButton;
  
  private String mMessageType;
  
  private Context mContext;
  
  /**
   * True until setShownDialogForType has stored the flag for this message type.
   */
  public static boolean shouldShowDialogForType(Context context, String messageType) {
    return !LibPreferenceUtil.getInstance(context).getMessageShownOfType(messageType);
  }
  
  public static void setShownDialogForType(Context context, String messageType) {
    LibPreferenceUtil.getInstance(context).setMessageShownOfType(messageType, true);
  }
  
  public SimpleDialog(Context context, String messageType) {
    // The dialog is cancelable, and the empty cancel listener adds no behavior when it is
    // cancelled.
    super(context, true, new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
      }
    });
    mContext = context;
    mMessageType = messageType;
    // Window features must be requested before content is set, which is why this sits in the
    // constructor ahead of onCreate's setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
  }
  
  public void setResourceStrings(int titleResId, int bodyResId, int dismissResId) {
    mTitleStringResId = titleResId;
    mBodyStringResId = bodyResId;
    mDismissStringResId = dismissResId;
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.simple_dialog);
    mDismissButton = (Button) findViewById(R.id.welcome_dismiss_button);
    mTitle = (TextView) findViewById(R.id.welcome_title);
    mBodyText = (TextView) findViewById(R.id.welcome_text);
    
    // These ids default to 0, which names no resource, so setResourceStrings has to be called
    // before the dialog is shown.
    mTitle.setText(mTitleStringResId);
    mBodyText.setText(mBodyStringResId);
    mDismissButton.setText(mDismissStringResId);
    
    // The type is marked shown when the dialog is created rather than when it is dismissed, so
    // closing it by any means still counts.
    setShownDialogForType(mContext, mMessageType);
    
    final SimpleDialog dialog = this;
    mDismissButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });
  }
}
