/*
 * Custom action bar layout that wires click listeners onto child views from its inflated XML and
 * rebuilds an overflow drop menu from an activity's options menu. gatherSubViews, run from
 * onFinishInflate, finds the child views and creates the first drop menu, so the other methods
 * rely on inflation having finished. populateDropDownMenu has the activity fill a SimpleMenu, then
 * copies its visible items into a fresh drop menu, adding the overflow button to the right box
 * once. Clicks are reported as ActionElement values, and chosen drop-menu items go back to the
 * activity's onOptionsItemSelected.
 */
package com.galvanor.ui.actionbar;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvanor.search.lib.R;
import com.galvanor.util.GalvanorUtil;

public class IcsActionBar  extends RelativeLayout {
	public ImageView appIcon;
	public ImageView backActionImage;
	public TextView actionBarTitle;
	
	private TextView mActionBarSubSubTitle;
	private OnIcsActionBarClickListener mOnIcsActionBarClickListener;
	private Activity mActivity;
	private SimpleMenu mSimpleMenu;
	private IcsActionBarDropMenu mDropMenu;
	public LinearLayout actionBarRightBox;
	/**
	 * Drawable id for the overflow button; it doubles as the tag that tells that button apart, so
	 * a right-box item added with the same id also opens the drop menu.
	 */
	public int menuIconDrawable;
	/**
	 * Keeps the overflow button to one per instance; it is never cleared, so repeated
	 * populateDropDownMenu calls add no second button.
	 */
	private boolean mDropMenuIconAdded;
	public ImageView backgroundImage;
	
	public IcsActionBar(Context context) {
		super(context);
		init();
	}

	public IcsActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public IcsActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		menuIconDrawable = R.drawable.ic_menu_moreoverflow_dark;
	}
	
	/**
	 * Child views exist only once inflation finishes, so lookup and listener wiring happen here.
	 */
	@Override
	protected void onFinishInflate() {
		gatherSubViews();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// mDropMenu is created in gatherSubViews, so it is set here once inflation has run.
		mDropMenu.dismiss();
		super.onDetachedFromWindow();
	}

	/**
	 * The activity fills the menu through its options-panel callbacks, then items hidden after
	 * onPrepareOptionsMenu are skipped; four items with one hidden give three drop entries.
	 */
	public void populateDropDownMenu(Activity activity) {
		mActivity = activity;
		mSimpleMenu = new SimpleMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, mSimpleMenu);
		activity.onPrepareOptionsMenu(mSimpleMenu);
		// A new drop menu replaces the old one, so items from an earlier call are not carried
		// over.
		resetDropDownMenuItems();
		for (int i = 0; i < mSimpleMenu.size(); i++) {
			if ((mSimpleMenu.getItem(i).isVisible())) {
				addDropMenuItem(mSimpleMenu.getItem(i));
			}
		}
	}
	
	public void setActionBarClickListener(OnIcsActionBarClickListener onIcsActionBarClickListener) {
		mOnIcsActionBarClickListener = onIcsActionBarClickListener;
	}
	
	public enum ActionElement {
		AppIcon, BackArrow, MenuItem, MenuDropDown
	}
	
	public interface OnIcsActionBarClickListener {
        void onIcsActionBarClick(View view, ActionElement actionElement);
    }
	
	private void gatherSubViews() {
		backActionImage = (ImageView) findViewById(R.id.ics_action_bar_back_img);
		appIcon = (ImageView) findViewById(R.id.ics_action_bar_left_img);
		backgroundImage = (ImageView) findViewById(R.id.backgroundImage);
		actionBarTitle = (TextView) findViewById(R.id.ics_action_bar_title);
		mActionBarSubSubTitle = (TextView) findViewById(R.id.ics_action_bar_sub_title);
		actionBarRightBox = (LinearLayout) findViewById(R.id.ics_action_bar_right_box);
		// Each listener checks for null at click time, so setActionBarClickListener may be called
		// after inflation.
		appIcon.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mOnIcsActionBarClickListener != null)
					mOnIcsActionBarClickListener.onIcsActionBarClick(v, ActionElement.AppIcon);
			}
		});
		
		backActionImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mOnIcsActionBarClickListener != null)
					mOnIcsActionBarClickListener.onIcsActionBarClick(v, ActionElement.BackArrow);
			}
		});
		
		// Title clicks are reported with the same BackArrow element as the back image.
		actionBarTitle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mOnIcsActionBarClickListener != null)
					mOnIcsActionBarClickListener.onIcsActionBarClick(v, ActionElement.BackArrow);
			}
		});
		resetDropDownMenuItems();
	}
	
	/**
	 * Adds a drawable left of the subtitle with a 3dp gap and 2dp bottom padding; a
	 * leftImageResource of 0 shows no drawable.
	 */
	public void setSubTitle(String subTitle, int leftImageResource) {
		setSubTitle(subTitle);
		mActionBarSubSubTitle.setCompoundDrawablesWithIntrinsicBounds(leftImageResource, 0, 0, 0);
		mActionBarSubSubTitle.setCompoundDrawablePadding(GalvanorUtil.dipsToPx(getContext(), 3));
		mActionBarSubSubTitle.setPadding(0, 0, 0, GalvanorUtil.dipsToPx(getContext(), 2));
	}
	
	/**
	 * Showing a subtitle moves the title from the vertical centre to the top with 6dp top padding;
	 * nothing in this class moves it back.
	 */
	public void setSubTitle(String subTitle) {
		mActionBarSubSubTitle.setText(subTitle);
		mActionBarSubSubTitle.setVisibility(VISIBLE);
		RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) actionBarTitle.getLayoutParams();
		rlParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// A value of 0 removes the CENTER_VERTICAL rule.
		rlParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
		actionBarTitle.setLayoutParams(rlParams);
		actionBarTitle.setPadding(0, GalvanorUtil.dipsToPx(getContext(), 6), 0, 0);
	}
	
	public String getSubTitleText() {
		return mActionBarSubSubTitle.getText().toString();
	}
	
	/**
	 * Drops the current menu and its items. Selections go to the activity last given to
	 * populateDropDownMenu; before that call they are ignored.
	 */
	public void resetDropDownMenuItems() {
		mDropMenu = new IcsActionBarDropMenu(getContext(), new IcsActionBarDropMenu.OnActionBarMenuItemClickListener() {
			public void onItemClick(Object menuItem) {
				if (mActivity != null) {
					mActivity.onOptionsItemSelected((android.view.MenuItem) menuItem);
				}
			}
		});
	}
	
	public void addDropMenuItem(android.view.MenuItem menuItem) {
		if (!mDropMenuIconAdded) {
			addActionBarRightBoxItem(menuIconDrawable);
			mDropMenuIconAdded = true;
		}
		mDropMenu.addDropMenuItem(menuItem);
	}
	
	/**
	 * The image id is stored as the tag and compared on click, which is how the overflow button is
	 * recognised.
	 */
	public void addActionBarRightBoxItem(int imageResource) {
		ImageButton actionBarItem = new ImageButton(getContext());
		actionBarItem.setBackgroundResource(R.drawable.detail_action_button_style);
		actionBarItem.setImageResource(imageResource);
		actionBarItem.setTag(imageResource);
		actionBarItem.setPadding(GalvanorUtil.dipsToPx(getContext(), 2), actionBarItem.getPaddingTop(), GalvanorUtil.dipsToPx(getContext(), 4), actionBarItem.getPaddingBottom());
		actionBarRightBox.addView(actionBarItem);
		actionBarItem.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The tag is read back through its string form; a match with menuIconDrawable
				// opens the drop menu anchored to the whole bar and reports MenuDropDown, any
				// other button reports MenuItem.
				if (v.getTag() != null && Integer.parseInt(v.getTag().toString()) == menuIconDrawable) {
					showDropMenu(IcsActionBar.this);
					if (mOnIcsActionBarClickListener != null)
						mOnIcsActionBarClickListener.onIcsActionBarClick(v, ActionElement.MenuDropDown);
				} else {
					if (mOnIcsActionBarClickListener != null)
						mOnIcsActionBarClickListener.onIcsActionBarClick(v, ActionElement.MenuItem);
				}
			}
		});
	}

	private void showDropMenu(View anchor) {
		mDropMenu.show(anchor, false);
	}
}
