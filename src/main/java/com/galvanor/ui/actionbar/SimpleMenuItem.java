/*
 * Holds one menu item's state in plain fields, set through MenuItem's fluent setters that return
 * this so inflater chains work. Group, id and order are fixed when SimpleMenu.add builds the item.
 * The owning menu supplies the Context that resolves title strings and icon resources and starts
 * the intent in invoke, which SimpleMenu.performIdentifierAction calls. Action-view expansion, sub
 * menus and action providers either report nothing or throw.
 */
package com.galvanor.ui.actionbar;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * An item of a SimpleMenu. It holds what the menu XML and the options-menu callbacks set on it;
 * its string is its title, which is what the drop menu shows.
 */
public class SimpleMenuItem implements MenuItem {
    /**
     * Used only to reach the menu's Context.
     */
    private final SimpleMenu mMenu;
    private final int mGroupId;
    private final int mItemId;
    /**
     * Final with no setter, because SimpleMenu places items by order only when they are added.
     */
    private final int mOrder;
    private CharSequence mTitle;
    private CharSequence mTitleCondensed;
    /**
     * At most one of mIcon and mIconRes is set by a setter. getIcon turns the resource into a
     * drawable and caches it here.
     */
    private Drawable mIcon;
    private int mIconRes;
    private Intent mIntent;
    private char mNumericShortcut;
    private char mAlphabeticShortcut;
    private boolean mCheckable;
    private boolean mChecked;
    /**
     * Items start visible and enabled, so hasVisibleItems counts a freshly added item.
     */
    private boolean mVisible = true;
    private boolean mEnabled = true;
    private OnMenuItemClickListener mClickListener;
    private View mActionView;

    SimpleMenuItem(SimpleMenu menu, int groupId, int itemId, int order, CharSequence title) {
        mMenu = menu;
        mGroupId = groupId;
        mItemId = itemId;
        mOrder = order;
        mTitle = title;
    }

    /**
     * Runs the click listener, or else starts the item's intent. True when either handled it.
     */
    boolean invoke() {
        // A listener that returns false does not stop the chain. An item with both a listener and
        // an intent then runs the listener and also starts the intent.
        if (mClickListener != null && mClickListener.onMenuItemClick(this)) {
            return true;
        }
        if (mIntent != null) {
            // The activity starts from whatever Context the SimpleMenu was built with.
            mMenu.getContext().startActivity(mIntent);
            return true;
        }
        return false;
    }

    @Override
    public int getItemId() {
        return mItemId;
    }

    @Override
    public int getGroupId() {
        return mGroupId;
    }

    @Override
    public int getOrder() {
        return mOrder;
    }

    @Override
    public MenuItem setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    @Override
    public MenuItem setTitle(int title) {
        // The resource is turned into a String at once through the menu's Context.
        mTitle = mMenu.getContext().getString(title);
        return this;
    }

    @Override
    public CharSequence getTitle() {
        return mTitle;
    }

    @Override
    public MenuItem setTitleCondensed(CharSequence title) {
        mTitleCondensed = title;
        return this;
    }

    @Override
    public CharSequence getTitleCondensed() {
        // Falls back to the full title, so this is null only when neither has been set.
        return mTitleCondensed != null ? mTitleCondensed : mTitle;
    }

    @Override
    public MenuItem setIcon(Drawable icon) {
        mIcon = icon;
        // Clearing the resource id keeps getIcon from replacing this drawable with a loaded
        // resource.
        mIconRes = 0;
        return this;
    }

    @Override
    public MenuItem setIcon(int iconRes) {
        // Dropping the cached drawable makes the next getIcon load the new resource instead of
        // returning the old icon.
        mIcon = null;
        mIconRes = iconRes;
        return this;
    }

    @Override
    public Drawable getIcon() {
        // A resource id of 0 means no icon, and null is returned. The first call with a real id
        // loads the drawable, and later calls reuse it.
        if (mIcon == null && mIconRes != 0) {
            mIcon = mMenu.getContext().getResources().getDrawable(mIconRes);
        }
        return mIcon;
    }

    @Override
    public MenuItem setIntent(Intent intent) {
        mIntent = intent;
        return this;
    }

    @Override
    public Intent getIntent() {
        return mIntent;
    }

    @Override
    public MenuItem setShortcut(char numericChar, char alphaChar) {
        // Sets both shortcuts at once; nothing here reads them back except the getters.
        mNumericShortcut = numericChar;
        mAlphabeticShortcut = alphaChar;
        return this;
    }

    @Override
    public MenuItem setNumericShortcut(char numericChar) {
        mNumericShortcut = numericChar;
        return this;
    }

    @Override
    public char getNumericShortcut() {
        return mNumericShortcut;
    }

    @Override
    public MenuItem setAlphabeticShortcut(char alphaChar) {
        mAlphabeticShortcut = alphaChar;
        return this;
    }

    @Override
    public char getAlphabeticShortcut() {
        return mAlphabeticShortcut;
    }

    @Override
    public MenuItem setCheckable(boolean checkable) {
        // Checkable and checked are stored independently; setChecked works whether or not the item
        // is checkable.
        mCheckable = checkable;
        return this;
    }

    @Override
    public boolean isCheckable() {
        return mCheckable;
    }

    @Override
    public MenuItem setChecked(boolean checked) {
        mChecked = checked;
        return this;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public MenuItem setVisible(boolean visible) {
        mVisible = visible;
        return this;
    }

    @Override
    public boolean isVisible() {
        return mVisible;
    }

    @Override
    public MenuItem setEnabled(boolean enabled) {
        mEnabled = enabled;
        return this;
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public boolean hasSubMenu() {
        return false;
    }

    @Override
    public SubMenu getSubMenu() {
        return null;
    }

    @Override
    public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        mClickListener = menuItemClickListener;
        return this;
    }

    @Override
    public ContextMenu.ContextMenuInfo getMenuInfo() {
        return null;
    }

    /** The drop menu has no action area, so the flags are ignored. */
    @Override
    public void setShowAsAction(int actionEnum) {
    }

    @Override
    public MenuItem setShowAsActionFlags(int actionEnum) {
        // The flags are dropped, but this is returned so setter chains continue.
        return this;
    }

    @Override
    public MenuItem setActionView(View view) {
        // Stored and returned by getActionView. The drop menu shows only titles.
        mActionView = view;
        return this;
    }

    @Override
    public MenuItem setActionView(int resId) {
        // Only a ready-made view is accepted; a layout id always throws.
        throw new UnsupportedOperationException("SimpleMenuItem has no action layouts");
    }

    @Override
    public View getActionView() {
        return mActionView;
    }

    @Override
    public MenuItem setActionProvider(ActionProvider actionProvider) {
        throw new UnsupportedOperationException("SimpleMenuItem has no action providers");
    }

    @Override
    public ActionProvider getActionProvider() {
        return null;
    }

    @Override
    public boolean expandActionView() {
        // There is no action view to expand, so expand and collapse both report false.
        return false;
    }

    @Override
    public boolean collapseActionView() {
        return false;
    }

    @Override
    public boolean isActionViewExpanded() {
        return false;
    }

    @Override
    public MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        return this;
    }

    @Override
    public String toString() {
        // A null title gives an empty string rather than "null".
        return mTitle != null ? mTitle.toString() : "";
    }
}
