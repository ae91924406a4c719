/*
 * Drives the home-screen search bar: four tab buttons choose a search type and share one edit
 * field. The tab order comes from the string array search_input_order, so a slot index (0-3) maps
 * to an input type, hint and saved text held in parallel arrays. Tapping a tab saves the old
 * slot's text, tells the host activity (which must implement InputViewListener) and restyles the
 * field and buttons. Attaching an InputOverlay through setInputOverlay switches the field to
 * search mode and restores the slot's text; passing null stashes the text and clears the field. A
 * search builds a results Intent for the current type, and speech results fill the current slot.
 * setupInputButtons, run from onActivityCreated, creates the views and arrays that every later
 * call uses.
 */
package com.galvanor.search.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.galvanor.analytics.UsageMonitor;
import com.galvanor.search.InputValidationException;
import com.galvanor.search.R;
import com.galvanor.search.data.autosuggest.BusinessSuggestion;
import com.galvanor.search.results.BusinessSearchResults;
import com.galvanor.search.results.PeopleSearchResults;
import com.galvanor.search.results.ReverseAddressSearchResults;
import com.galvanor.search.results.ReversePhoneSearchResults;
import com.galvanor.search.util.AppPreferenceUtil;
import com.galvanor.search.widget.WPActionEditView;
import com.galvanor.search.widget.WPActionEditView.RightActionMode;
import com.galvanor.service.data.Location;
import com.galvanor.util.WPLog;
import com.galvanor.util.GalvanorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InputView extends Fragment implements View.OnClickListener,
    WPActionEditView.IActionEditListener {
  /**
   * Input type values 0-3 are also the keys of the static drawable maps and of mButtonIndexes. A
   * type is not the same as a slot index, which is a position in the configured tab order.
   */
  public static final int INPUT_TYPE_PEOPLE_SEARCH = 0;
  public static final int INPUT_TYPE_BUSINESS_SEARCH = 1;
  public static final int INPUT_TYPE_REVERSE_PHONE = 2;
  public static final int INPUT_TYPE_REVERSE_ADDRESS = 3;

  private static final String CONFIG_PEOPLE_SEARCH = "People Search";
  private static final String CONFIG_BUSINESS_SEARCH = "Business Search";
  private static final String CONFIG_PHONE_SEARCH = "Reverse Phone";
  private static final String CONFIG_ADDRESS_SEARCH = "Reverse Address";

  /**
   * Keyed by input type and filled once in the static block, these give the state-list drawable
   * used as the button background when its tab is selected or unselected.
   */
  private static Map<Integer, Integer> mActiveButtonColors;
  private static Map<Integer, Integer> mInactiveButtonColors;

  /**
   * Also keyed by input type, these give the button image for the selected and unselected states.
   */
  private static Map<Integer, Integer> mActiveButtonBackgrounds;
  private static Map<Integer, Integer> mInactiveButtonBackgrounds;
  /**
   * Non-null while the overlay is attached. Many methods switch between overlay mode and plain
   * mode on this field.
   */
  private InputOverlay mInputOverlay;

  private InputViewListener mListener;

  /**
   * Slot index into mSearches, mHints and mInputTypes, not an input type. With "Reverse Phone"
   * first in search_input_order, slot 0 holds type 2.
   */
  private int mSelectedIndex;
  private ImageButton mPeopleSearchButton;
  private ImageButton mBusinessSearchButton;
  private ImageButton mReversePhoneButton;
  private ImageButton mReverseAddressButton;
  private WPActionEditView mEditText;
  private LinearLayout mInputArea;
  /**
   * Maps each input type to its tab button, so setupButtonsForIndex can go from slot to type to
   * button.
   */
  private Map<Integer, ImageButton> mButtonIndexes;
  /**
   * Per-slot search text kept while the field shows another slot or only its hint.
   */
  private String[] mSearches;
  private String[] mActions;
  private String[] mHints;

  private int[] mInputTypes;
  private PhoneNumberFormattingTextWatcher mPhoneNumberFormattingTextWatcher;
  /**
   * Set in onCreate when at least one activity can handle speech recognition. It decides whether
   * the right action is MIC or NONE.
   */
  private boolean mSpeechRecognitionAvailable;

  /**
   * Request code used by onMicrophoneClicked and checked in onActivityResult.
   */
  private static final int SPEECH_RECOGNITION_REQUEST_CODE = 1247;

  static {
    Map<Integer, Integer> active = new HashMap<Integer, Integer>();
    active.put(0, R.drawable.input_people_color_states);
    active.put(1, R.drawable.input_business_color_states);
    active.put(2, R.drawable.input_phone_color_states);
    active.put(3, R.drawable.input_address_color_states);
    mActiveButtonColors = Collections.unmodifiableMap(active);

    Map<Integer, Integer> inactive = new HashMap<Integer, Integer>();
    inactive.put(0, R.drawable.input_people_inactive_color_states);
    inactive.put(1, R.drawable.input_business_inactive_color_states);
    inactive.put(2, R.drawable.input_phone_inactive_color_states);
    inactive.put(3, R.drawable.input_address_inactive_color_states);
    mInactiveButtonColors = Collections.unmodifiableMap(inactive);

    Map<Integer, Integer> activeBackgrounds = new HashMap<Integer, Integer>();
    activeBackgrounds.put(0, R.drawable.ic_home_tab_people_active);
    activeBackgrounds.put(1, R.drawable.ic_home_tab_business_active);
    activeBackgrounds.put(2, R.drawable.ic_home_tab_phone_active);
    activeBackgrounds.put(3, R.drawable.ic_home_tab_address_active);
    mActiveButtonBackgrounds = Collections.unmodifiableMap(activeBackgrounds);

    Map<Integer, Integer> inactiveBackgrounds = new HashMap<Integer, Integer>();
    inactiveBackgrounds.put(0, R.drawable.ic_home_tab_people_default);
    inactiveBackgrounds.put(1, R.drawable.ic_home_tab_business_default);
    inactiveBackgrounds.put(2, R.drawable.ic_home_tab_phone_default);
    inactiveBackgrounds.put(3, R.drawable.ic_home_tab_address_default);
    mInactiveButtonBackgrounds = Collections.unmodifiableMap(inactiveBackgrounds);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A single watcher instance lets setupInputAreaForIndex remove exactly the watcher it added,
    // so the formatter is never attached twice.
    mPhoneNumberFormattingTextWatcher = new PhoneNumberFormattingTextWatcher();

    mSpeechRecognitionAvailable = false;
    PackageManager pm = getActivity().getPackageManager();
    // The result is true when any installed activity resolves ACTION_RECOGNIZE_SPEECH. With none,
    // the mic action is never offered.
    List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
    if (activities.size() > 0) {
      mSpeechRecognitionAvailable = true;
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    return inflater.inflate(R.layout.input_view, container, false);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Lookups go through the activity, so its view hierarchy must already hold this fragment's
    // layout.
    setupInputButtons();
  }

  @Override
  public void onStart() {
    super.onStart();
    WPLog.d(this, "onStart");
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The field reports focus and right-action events to this fragment only between onResume and
    // onPause.
    mEditText.actionEditListener = this;
  }

  @Override
  public void onPause() {
    super.onPause();
    mEditText.actionEditListener = null;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // The host activity must implement InputViewListener. A failed cast is rethrown with a
      // message naming the activity.
      mListener = (InputViewListener) activity;
    } catch (ClassCastException e) {
      throw new ClassCastException(activity.toString()
              + " must implement OnInputTypeSelectedListener");
    }
  }

  @Override
  public void onClick(View view) {
    int lastIndex = mSelectedIndex;
    // The tag set in setupInputButtons is the slot index of the tapped button.
    mSelectedIndex = ((Integer) view.getTag()).intValue();

    // Text is saved only in overlay mode. In plain mode the field was cleared by
    // setInputOverlay(null) and its text already stored, so saving now would overwrite it with an
    // empty string.
    if (mInputOverlay != null) {
      // save off state
      mSearches[lastIndex] = mEditText.getSearchText();
    }

    mListener.onInputTypeSelected(mInputTypes[mSelectedIndex]);
    setupInputAreaForIndex(mSelectedIndex);
    setupButtonsForIndex(mSelectedIndex);

    // Reapplying the overlay updates its background colour, location availability and field text
    // for the newly chosen slot.
    if (mInputOverlay != null) {
      setInputOverlay(mInputOverlay);
    }
  }

  /**
   * Selects the first slot whose type equals type; if none matches, the current slot stays.
   * Non-null text is stored for the selected slot, or for every slot when propagateAll is true. It
   * is stored after setupInputAreaForIndex runs, so it reaches the field on the next slot switch
   * or setInputOverlay call.
   */
  public void setInputType(int type, String text, boolean propagateAll) {
    int i = 0;
    for (i = 0; i < mInputTypes.length; i++) {
      if (mInputTypes[i] == type) {
        mSelectedIndex = i;
        break;
      }
    }
    mListener.onInputTypeSelected(mInputTypes[mSelectedIndex]);
    setupInputAreaForIndex(mSelectedIndex);
    setupButtonsForIndex(mSelectedIndex);

    if (text != null) {
      for (i = 0; i < mSearches.length; i++) {
        if (mSelectedIndex == i || propagateAll) {
          mSearches[i] = text;
        }
      }
    }
  }

  /**
   * Reads only the first entry of search_input_order, the same entry that becomes slot 0 in
   * setupInputButtons. Any string other than the first three names gives reverse address.
   */
  public static int getFirstInputType(Resources res) {
    int type;
    String[] searchOrder = res.getStringArray(R.array.search_input_order);
    if (searchOrder[0].equals(CONFIG_PEOPLE_SEARCH)) {
      type = INPUT_TYPE_PEOPLE_SEARCH;
    } else if (searchOrder[0].equals(CONFIG_BUSINESS_SEARCH)) {
      type = INPUT_TYPE_BUSINESS_SEARCH;
    } else if (searchOrder[0].equals(CONFIG_PHONE_SEARCH)) {
      type = INPUT_TYPE_REVERSE_PHONE;
    } else {
      type = INPUT_TYPE_REVERSE_ADDRESS;
    }

    return type;
  }

  /**
   * A non-null overlay puts the field into search mode with the slot's saved text. Null returns it
   * to plain mode with the mic or no action and only the hint shown.
   */
  public void setInputOverlay(InputOverlay overlay) {
    mInputOverlay = overlay;

    if (mInputOverlay != null) {
      mInputOverlay.setTrackingScreenName(getGaScreenName());
      setupOverlayAreaForIndex(mSelectedIndex);
      int searchType = mInputTypes[mSelectedIndex];
      // reverse address search starts from the last saved street, if any
      if (searchType == INPUT_TYPE_REVERSE_ADDRESS) {
        // For reverse address, the street of the last saved location replaces the slot's saved
        // text whenever that street is non-empty.
        Location lastLoc = AppPreferenceUtil.getInstance(getActivity().getApplicationContext()).getLastLocationEntry();
        if (lastLoc != null && !TextUtils.isEmpty(lastLoc.street)) {
          mSearches[mSelectedIndex] = lastLoc.street;
        }
      }
      mInputOverlay.setTopField(mEditText, searchType);
      // The overlay's own search action goes to the same onSearchClicked as the field's SEARCH
      // right action.
      mInputOverlay.setSearchListener(new SearchListener() {

        @Override
        public void doSearch() {
          onSearchClicked();
        }

      });

      // The location input is offered for every type except reverse phone, whose intent builder
      // takes no location.
      if (searchType != INPUT_TYPE_REVERSE_PHONE) {
        mInputOverlay.setLocationAvailable(true);
      } else {
        mInputOverlay.setLocationAvailable(false);
      }

      mEditText.setRightActionMode(RightActionMode.SEARCH);
      mEditText.setSearchText(mSearches[mSelectedIndex]);
      mEditText.getEditTextView().setTextColor(getResources().getColor(R.color.black));

    } else {
      // Focus is cleared first, then the text is stashed for the slot and the field emptied so the
      // hint shows. The text returns when an overlay is attached again.
      mEditText.getEditTextView().clearFocus();

      if (mSpeechRecognitionAvailable) {
        mEditText.setRightActionMode(RightActionMode.MIC);
      } else {
        mEditText.setRightActionMode(RightActionMode.NONE);
      }
      mSearches[mSelectedIndex] = mEditText.getSearchText();
      mEditText.setSearchText("");
      mEditText.setHintText(mHints[mSelectedIndex]);
    }
  }

  private void setupInputButtons() {
    // A null people button marks the first run, so repeat calls skip setup and keep the saved
    // texts.
    if (mPeopleSearchButton == null) {
      mInputArea = (LinearLayout) getActivity().findViewById(R.id.input_search_container);
      mEditText = (WPActionEditView) getActivity().findViewById(R.id.input_area_text_edit);
      mEditText.setRightImageVisibility(View.GONE);

      if (mSpeechRecognitionAvailable) {
        mEditText.setRightActionMode(RightActionMode.MIC);
      } else {
        mEditText.setRightActionMode(RightActionMode.NONE);
      }
      mEditText.getEditTextView().setImeOptions(EditorInfo.IME_ACTION_SEARCH);

      // search_input_order must hold at least four entries, and slots 0-3 must name each of the
      // four types once. A shorter array throws on indexing. A name that does not match, or a
      // repeated one, leaves a button field null, and setOnClickListener below then throws.
      String searchOrder[] = getActivity().getResources().getStringArray(R.array.search_input_order);
      mSearches = new String[4];
      mActions = new String[4];
      mHints = new String[4];
      mInputTypes = new int[4];

      mButtonIndexes = new HashMap<Integer, ImageButton>();
      int base = 0;
      // Slot i uses the layout button home_button_(i+1), whatever type the configuration assigns
      // to it.
      for (int i = 0; i < 4; i++) {
        if (i == 0) {
          base = R.id.home_button_1;
        } else if (i == 1) {
          base = R.id.home_button_2;
        } else if (i == 2) {
          base = R.id.home_button_3;
        } else {
          base = R.id.home_button_4;
        }

        if (searchOrder[i].equals(CONFIG_PEOPLE_SEARCH)) {
          mInputTypes[i] = INPUT_TYPE_PEOPLE_SEARCH;
          mPeopleSearchButton = (ImageButton) getActivity().findViewById(base);
          // The tag stores the slot index that onClick reads back.
          mPeopleSearchButton.setTag(i);
          mActions[i] = getResources().getString(R.string.hint_people_search_selected);
          mHints[i] = getResources().getString(R.string.hint_people_search_selected);
          mSearches[i] = "";
          mButtonIndexes.put(INPUT_TYPE_PEOPLE_SEARCH, mPeopleSearchButton);
        } else if (searchOrder[i].equals(CONFIG_BUSINESS_SEARCH)) {
          mInputTypes[i] = INPUT_TYPE_BUSINESS_SEARCH;
          mBusinessSearchButton = (ImageButton) getActivity().findViewById(base);
          mBusinessSearchButton.setTag(i);
          mActions[i] = getResources().getString(R.string.hint_business_search_selected);
          mHints[i] = getResources().getString(R.string.hint_business_search_selected);
          mSearches[i] = "";
          mButtonIndexes.put(INPUT_TYPE_BUSINESS_SEARCH, mBusinessSearchButton);
        } else if (searchOrder[i].equals(CONFIG_PHONE_SEARCH)) {
          mInputTypes[i] = INPUT_TYPE_REVERSE_PHONE;
          mReversePhoneButton = (ImageButton) getActivity().findViewById(base);
          mReversePhoneButton.setTag(i);
          mActions[i] = getResources().getString(R.string.hint_reverse_phone_search_selected);
          mHints[i] = getResources().getString(R.string.hint_reverse_phone_search_selected);
          mSearches[i] = "";
          mButtonIndexes.put(INPUT_TYPE_REVERSE_PHONE, mReversePhoneButton);
        } else if (searchOrder[i].equals(CONFIG_ADDRESS_SEARCH)) {
          mInputTypes[i] = INPUT_TYPE_REVERSE_ADDRESS;
          mReverseAddressButton = (ImageButton) getActivity().findViewById(base);
          mReverseAddressButton.setTag(i);
          mActions[i] = getResources().getString(R.string.hint_reverse_address_search_selected);
          mHints[i] = getResources().getString(R.string.hint_reverse_address_search_selected);
          mSearches[i] = "";
          mButtonIndexes.put(INPUT_TYPE_REVERSE_ADDRESS, mReverseAddressButton);
        }
      }

      mPeopleSearchButton.setOnClickListener(this);
      mBusinessSearchButton.setOnClickListener(this);
      mReversePhoneButton.setOnClickListener(this);
      mReverseAddressButton.setOnClickListener(this);

      // The first slot starts selected, which matches the type that getFirstInputType reports.
      mSelectedIndex = 0;
      setupInputAreaForIndex(mSelectedIndex);
      setupButtonsForIndex(mSelectedIndex);
    }

  }

  /**
   * Each slot's button, found through its type, gets the unselected drawables, and only the slot
   * equal to index gets the selected ones. With order [Business, People, ...] and index 1, the
   * people button turns active and the other three inactive.
   */
  private void setupButtonsForIndex(int index) {
    ImageButton button;
    int inputType;
    int color;
    int image;
    for (int i = 0; i < mInputTypes.length; i++) {
      inputType = mInputTypes[i];
      button = mButtonIndexes.get(inputType);
      color = mInactiveButtonColors.get(inputType);
      image = mInactiveButtonBackgrounds.get(inputType);

      // selected state
      if (index == i) {
        color = mActiveButtonColors.get(inputType);
        image = mActiveButtonBackgrounds.get(inputType);
      }

      button.setBackgroundResource(color);
      button.setImageResource(image);
    }
  }

  /**
   * Colour comes from the slot's type. Any type other than the first three gets the address
   * colour.
   */
  private int getBackgroundColorForIndex(int index) {
    int bgColor;
    if (mInputTypes[index] == INPUT_TYPE_PEOPLE_SEARCH) {
      bgColor = getResources().getColor(R.color.input_people_bg);
    } else if (mInputTypes[index] == INPUT_TYPE_BUSINESS_SEARCH) {
      bgColor = getResources().getColor(R.color.input_biz_bg);
    } else if (mInputTypes[index] == INPUT_TYPE_REVERSE_PHONE) {
      bgColor = getResources().getColor(R.color.input_phone_bg);
    } else {
      bgColor = getResources().getColor(R.color.input_address_bg);
    }

    return bgColor;
  }

  /**
   * Saved text goes into the field only in overlay mode. In plain mode the field stays empty and
   * only the hint is shown.
   */
  private void setupInputAreaForIndex(int index) {
    mInputArea.setBackgroundColor(getBackgroundColorForIndex(index));
    if (mInputOverlay != null) {
      mEditText.setSearchText(mSearches[index]);
      mEditText.getEditTextView().setTextColor(getResources().getColor(R.color.black));
    }
    mEditText.setHintText(mHints[index]);

    // This branch reads mSelectedIndex rather than index. Every caller passes mSelectedIndex, so
    // the two agree.
    if (mInputTypes[mSelectedIndex] == INPUT_TYPE_REVERSE_PHONE) {
      mEditText.getEditTextView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_CLASS_PHONE
              | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
      // Removing before adding keeps one formatter attached when the phone slot is set up more
      // than once.
      mEditText.getEditTextView().removeTextChangedListener(mPhoneNumberFormattingTextWatcher);
      mEditText.getEditTextView().addTextChangedListener(mPhoneNumberFormattingTextWatcher);
    } else {
      mEditText.getEditTextView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
      // Other types drop the formatter. Removing a watcher that is not attached does nothing.
      mEditText.getEditTextView().removeTextChangedListener(mPhoneNumberFormattingTextWatcher);
    }

  }

  private void setupOverlayAreaForIndex(int index) {

    mInputOverlay.setOverlayTextBackgroundColor(getBackgroundColorForIndex(index));
  }

  // ------------------------------------------------
  // action edit listener
  // ------------------------------------------------
  @Override
  public void onLocationFound(android.location.Location location) {

  }

  @Override
  public void onLocationUpdated() {

  }

  /**
   * Gaining focus asks the host to show the overlay. Losing focus stores the current text for the
   * selected slot.
   */
  @Override
  public void onFocusUpdate(View view, boolean hasFocus) {

    if (hasFocus) {
      mListener.showInputOverlay(hasFocus);
    } else {
      mSearches[mSelectedIndex] = mEditText.getSearchText();
    }
  }

  @Override
  public void onRightActionClicked(RightActionMode rightActionMode) {
    if (rightActionMode == RightActionMode.MIC) {
      // Logs an event with category "widget", action "microphone" and the current screen name as
      // label.
      GalvanorUtil.getAnalytics().trackEvent("widget", "microphone", getGaScreenName());
      onMicrophoneClicked();
    } else if (rightActionMode == RightActionMode.SEARCH) {
      onSearchClicked();
    }
  }

  /**
   * Screen name derived from the selected slot's type, used for analytics and for the overlay's
   * tracking. "unknown" is kept only for a type outside 0-3.
   */
  private String getGaScreenName() {
    String s = "unknown";
    switch (mInputTypes[mSelectedIndex]) {
      case INPUT_TYPE_PEOPLE_SEARCH:
        s = "home.people";
        break;
      case INPUT_TYPE_BUSINESS_SEARCH:
        s = "home.biz";
        break;
      case INPUT_TYPE_REVERSE_PHONE:
        s = "home.phone";
        break;
      case INPUT_TYPE_REVERSE_ADDRESS:
        s = "home.address";
        break;
    }
    return s;
  }

  // ------------------------------------------------
  // helper methods
  // ------------------------------------------------
  private void onSearchClicked() {
    // A validation failure shows the exception's message resource in a dialog and leaves intent
    // null, so no activity starts and no usage is recorded.
    Intent intent = null;
    try {
      switch (mInputTypes[mSelectedIndex]) {
        case INPUT_TYPE_PEOPLE_SEARCH:
          intent = getPeopleSearchResultsIntent();
          break;
        case INPUT_TYPE_BUSINESS_SEARCH:
          intent = getBusinessSearchResultsIntent();
          break;
        case INPUT_TYPE_REVERSE_PHONE:
          intent = getReversePhoneResultsIntent();
          break;
        case INPUT_TYPE_REVERSE_ADDRESS:
          intent = getReverseAddressResultsIntent();
          break;
        default:
          break;
      }
    } catch (InputValidationException e) {
      e.printStackTrace();
      showError(e.resourceId);
    }

    if (intent != null) {
      startActivity(intent);
    }
  }

  /**
   * Free-form recognition with a prompt string. The result arrives in onActivityResult under
   * SPEECH_RECOGNITION_REQUEST_CODE.
   */
  private void onMicrophoneClicked() {
    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.hint_speech_recognition));
    startActivityForResult(intent, SPEECH_RECOGNITION_REQUEST_CODE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Cancelled results, other request codes and empty match lists change nothing. super is called
    // in every case.
    if (requestCode == SPEECH_RECOGNITION_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      // use the best speech match as the search text
      ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
      if (matches != null && matches.size() > 0) {
        // The first match is stored for the current slot, and the host is asked to show the
        // overlay, where setInputOverlay places the stored text into the field.
        mSearches[mSelectedIndex] = matches.get(0);
        mListener.showInputOverlay(true);
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Reads location text from mInputOverlay, so this runs only while an overlay is attached. Usage
   * is registered after the intent is built without error.
   */
  private Intent getPeopleSearchResultsIntent() throws InputValidationException {
    Intent intent = PeopleSearchResults.CreatePeopleSearchResultsIntent(getActivity().getApplicationContext(),
            mEditText.getSearchText(), mInputOverlay.getLocationText());

    UsageMonitor.registerUsage(getActivity().getApplicationContext(), "ps_rq");

    return intent;
  }

  private Intent getBusinessSearchResultsIntent() throws InputValidationException {

    // The geo point from the last saved location is passed on, or null when none is stored.
    Location lastLoc = AppPreferenceUtil.getInstance(getActivity().getApplicationContext()).getLastLocationEntry();

    // The search term is saved as a business suggestion only when caching is enabled and the same
    // term is not already stored.
    if (AppPreferenceUtil.getInstance(getActivity().getApplicationContext()).getCacheSearchTermsEnabled()
            && !BusinessSuggestion.isSuggestionExisted(getActivity(), mEditText.getSearchText())) {
      BusinessSuggestion.addBusinessSuggestion(getActivity(), mEditText.getSearchText());
    }

    // The saved business search type and location method fall back to user-entered and 0 when
    // nothing is stored.
    Intent intent = BusinessSearchResults.CreateBusinessSearchResultsIntent(getActivity().getApplicationContext(),
            mEditText.getSearchText(), AppPreferenceUtil.getInstance(getActivity().getApplicationContext())
            .getLastBusinessSearchType(BusinessSearchResults.SEARCH_KEY_TYPE_USER_ENTERED), lastLoc != null ? lastLoc.geoLocation : null,
            mInputOverlay.getLocationText(), AppPreferenceUtil.getInstance(getActivity().getApplicationContext())
            .getLastLocationMethod(0));
    UsageMonitor.registerUsage(getActivity().getApplicationContext(), "bs_rq");

    return intent;
  }

  /**
   * Needs only the field text, which matches the overlay disabling location for this type.
   */
  private Intent getReversePhoneResultsIntent() throws InputValidationException {
    Intent intent = ReversePhoneSearchResults.CreateReversePhoneSearchResultsIntent(
            getActivity().getApplicationContext(), mEditText.getSearchText());

    UsageMonitor.registerUsage(getActivity().getApplicationContext(), "rp_rq");
    return intent;
  }

  private Intent getReverseAddressResultsIntent() throws InputValidationException {
    Intent intent = ReverseAddressSearchResults.CreateReverseAddressSearchResultsIntent(
            getActivity().getApplicationContext(), mEditText.getSearchText(), mInputOverlay.getLocationText());

    UsageMonitor.registerUsage(getActivity().getApplicationContext(), "ra_rq");
    return intent;
  }

  /**
   * Cancelable alert with one OK button that dismisses it. The message comes from the given string
   * resource.
   */
  private void showError(int errorResource) {

    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setCancelable(true).setMessage(errorResource)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
              }
            });

    AlertDialog dialog = builder.create();
    dialog.show();
  }

  /**
   * Implemented by the host activity: it receives the type chosen on each tab change or
   * setInputType call, and a request to show the overlay on focus or on a speech result.
   */
  public static interface InputViewListener {
    public void onInputTypeSelected(int inputType);

    public void showInputOverlay(boolean show);
  }

  /**
   * Set on the overlay in setInputOverlay, where doSearch runs onSearchClicked.
   */
  public static interface SearchListener {
    public void doSearch();
  }

}
