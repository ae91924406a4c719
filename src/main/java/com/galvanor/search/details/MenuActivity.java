/*
 * Shows one business's menus in a list that is loaded after the activity opens. Callers build the
 * launch intent with CreateMenuIntent; onCreate reads the Menu and business name back, sets up the
 * action bar, shows a loading dialog and starts the download. MenuHelper reports through a
 * listener whose callbacks post to the Handler created in onCreate, so the dialog and views are
 * changed on the main thread. When several menus arrive, a drop-down on the title bar sets
 * mSelectedMenuIndex and rebuilds the list adapter; an empty result closes the screen and a
 * failure shows the error text instead.
 */
package com.galvanor.search.details;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvanor.menu.MenuAdapter;
import com.galvanor.menu.MenuHelper;
import com.galvanor.menu.data.SPMenu;
import com.galvanor.search.R;
import com.galvanor.search.util.AppUtil;
import com.galvanor.search.widget.TitleBar;
import com.galvanor.service.data.Menu;
import com.galvanor.ui.actionbar.IcsActionBar;
import com.galvanor.ui.actionbar.IcsActionBarDropMenu;

public class MenuActivity extends Activity {
    public static final String EXTRA_MENU = "ExtraMenu";
    public static final String EXTRA_MENU_BUSINESS_NAME = "MenuBusiness";

    private ListView mListView;
    private ProgressDialog mWaitDialog;
    private SPMenu[] mMenus;
    private int mSelectedMenuIndex;
    private TitleBar mTitleBar;
    private TextView mErrorMessage;
    private boolean mFooterAdded;
    private Handler mHandler;
    private Menu mMenu;
    private IcsActionBarDropMenu mDropMenu;
    private String[] mMenuChoices;

    public static Intent CreateMenuIntent(Context context, Menu menu, String menuBusinessName) {
        Intent intent = new Intent(context, MenuActivity.class);
        // The Menu travels as a Parcelable extra and is read back with getParcelableExtra in
        // onCreate.
        intent.putExtra(MenuActivity.EXTRA_MENU, menu);
        intent.putExtra(MenuActivity.EXTRA_MENU_BUSINESS_NAME, menuBusinessName);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
        mFooterAdded = false;
        setContentView(R.layout.menu_view);
        mMenu = getIntent().getParcelableExtra(EXTRA_MENU);
        String menuBusinessName = getIntent().getStringExtra(EXTRA_MENU_BUSINESS_NAME);
        mListView = (ListView) findViewById(R.id.menu_listview);
        mTitleBar = (TitleBar) findViewById(R.id.menu_title_bar);
        mErrorMessage = (TextView) findViewById(R.id.menu_error_text);

        IcsActionBar icsActionBar = (IcsActionBar) findViewById(R.id.menu_ics_action_bar);
        AppUtil.setupActionBar(icsActionBar);
        // The "menu" title is used when there is no Menu, no type, or a type equal to "menu" in
        // any case; any other type, such as "Services", gets the services title.
        if (mMenu == null || mMenu.type == null || mMenu.type.equalsIgnoreCase("menu")) {
            icsActionBar.actionBarTitle.setText(R.string.menu);
        } else {
            icsActionBar.actionBarTitle.setText(R.string.services);
        }

        TextView subTitle = (TextView) findViewById(R.id.ics_action_bar_sub_title);
        subTitle.setTextSize(14);
        icsActionBar.setSubTitle(menuBusinessName);
        icsActionBar.setActionBarClickListener(new IcsActionBar.OnIcsActionBarClickListener() {
            @Override
            public void onIcsActionBarClick(View v, IcsActionBar.ActionElement e) {
                if (e == IcsActionBar.ActionElement.BackArrow || e == IcsActionBar.ActionElement.AppIcon) {
                    finish();
                }
            }
        });
        // The title bar stays hidden unless updateSpinner later finds more than one menu.
        mTitleBar.setVisibility(View.GONE);
        showWaitDialog();
        downloadMenu();
    }

    @Override
    protected void onPause() {
        // Dismissing the drop-down here keeps its popup from staying attached while the activity
        // is paused.
        if (mDropMenu != null) {
            mDropMenu.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The download may still be running; drop the dialog so its window does not outlive this one.
        cancelWaitDialog();
        mWaitDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void loadDataIntoList() {
        // A fresh adapter is built for the selected menu each time the selection changes.
        MenuAdapter adapter = new MenuAdapter(getLayoutInflater(), mMenus[mSelectedMenuIndex]);
        // The footer is added only once across adapter swaps, so it keeps the first adapter's
        // footer view, and it is added before setAdapter, which older ListView versions require.
        if (!mFooterAdded) {
            mFooterAdded = true;
            mListView.addFooterView(adapter.getListFooter());
        }
        mListView.setAdapter(adapter);
    }

    private void updateSpinner() {
        // With a single menu the title bar stays gone; otherwise it starts showing the first
        // menu's title, matching the index reset to 0 in menusReady.
        if (mMenus.length > 1 && mTitleBar != null) {
            initIcsDropDownMenu();
            mTitleBar.setVisibility(View.VISIBLE);
            mTitleBar.titleText.setText(mMenus[0].title);
            mTitleBar.titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.drop_down_triangle, 0);
            mTitleBar.titleText.setCompoundDrawablePadding(5);
            mTitleBar.titleText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    showDropMenu(view);
                }
            });

            // Set Drop Menu Items
            mMenuChoices = new String[mMenus.length];
            // mMenuChoices is filled in the same order as the drop-down items so
            // getMenuItemPosition can map a clicked title back to its index.
            for (int i = 0; i < mMenus.length; i++) {
                mMenuChoices[i] = mMenus[i].title;
                mDropMenu.addDropMenuItem(mMenus[i].title);
            }
        }
    }

    private void initIcsDropDownMenu() {
        mDropMenu =
            new IcsActionBarDropMenu(getApplicationContext(),
                new IcsActionBarDropMenu.OnActionBarMenuItemClickListener() {

                    @Override
                    public void onItemClick(Object item) {
                        mTitleBar.titleText.setText(item.toString());

                        // The clicked title is mapped back to an index before the list is rebuilt
                        // for that menu.
                        mSelectedMenuIndex = getMenuItemPosition((String) item);
                        loadDataIntoList();
                    }
                });
    }

    /**
     * Scans for the first equal title and returns its index, or 0 when the arrays are empty, the
     * choice is null or nothing matches. Example: with choices {"Lunch", "Dinner"}, "Dinner" gives
     * 1 and "Brunch" gives 0; duplicate titles always resolve to the first.
     */
    protected int getMenuItemPosition(String menuChoice) {
        int position = 0;
        if (mMenuChoices != null && mMenuChoices.length > 0 && menuChoice != null) {
            for (int i = 0; i < mMenuChoices.length; i++) {
                if (mMenuChoices[i].equals(menuChoice)) {
                    position = i;
                    break;
                }
            }
        }

        return position;
    }

    private void showDropMenu(View anchor) {
        mDropMenu.show(anchor, true);
    }

    private void downloadMenu() {
        MenuHelper helper = new MenuHelper(new MenuHelper.MenuHelperListener() {
            @Override
            public void menusReady(final SPMenu[] menus) {
                // The index and menus are stored before posting, so the posted runnable and later
                // drop-down clicks see them.
                mSelectedMenuIndex = 0;
                mMenus = menus;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelWaitDialog();

                        // Null and empty results are treated alike: a short toast, then the
                        // activity closes.
                        if (menus == null || menus.length == 0) {
                            Toast.makeText(MenuActivity.this,
                                MenuActivity.this.getResources().getString(R.string.menu_not_available),
                                Toast.LENGTH_SHORT).show();
                            finish();

                        } else {
                            updateSpinner();
                            loadDataIntoList();
                        }
                    }
                });
            }

            @Override
            public void menuDownloadFailed(final Exception e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cancelWaitDialog();
                        // On failure the activity stays open with the list hidden and the error
                        // text shown.
                        mListView.setVisibility(View.GONE);
                        mErrorMessage.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        // Starts the download with the Menu taken from the intent, which may be null.
        helper.downloadMenu(mMenu);
    }

    private void showWaitDialog() {
        int message = R.string.loading;
        // An existing dialog is reused, with its message reset and shown again, instead of
        // creating a second one.
        if (mWaitDialog == null) {
            final boolean indeterminate = true;
            mWaitDialog = ProgressDialog.show(this, "", getString(message), indeterminate);
            // Being cancelable, the dialog can be closed with back, which dismisses only the
            // dialog and leaves the download running.
            mWaitDialog.setCancelable(true);
        } else {
            mWaitDialog.setMessage(getString(message));
            mWaitDialog.show();
        }
    }

    private void cancelWaitDialog() {
        // Null when showWaitDialog has not run yet, or after onDestroy.
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
        }
    }
}
