/*
 * Keeps menu items in one list sorted by order value, so that a MenuInflater or an options-menu
 * callback can fill it and the drop menu can read it back by index. Every add overload ends in the
 * four-argument add, which places the new SimpleMenuItem by walking back from the end of the list.
 * Group operations and lookups scan the whole list, and performIdentifierAction hands the found
 * item to SimpleMenuItem.invoke. Sub menus and intent options throw, shortcuts never match, and
 * close and setQwertyMode do nothing.
 */
package com.galvanor.ui.actionbar;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;

/**
 * A flat Menu that an activity's options-menu callbacks (and MenuInflater) fill in, so
 * IcsActionBar can show the items in its own drop menu. Items are kept sorted by their order
 * value, equal orders in the order they were added. Sub menus and shortcuts are not supported.
 */
public class SimpleMenu implements Menu {
    private final Context mContext;
    private final ArrayList<SimpleMenuItem> mItems = new ArrayList<SimpleMenuItem>();

    public SimpleMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public MenuItem add(CharSequence title) {
        // Menu.NONE is 0, so items added by title alone all get group 0, id 0 and order 0.
        return add(NONE, NONE, NONE, title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return add(NONE, NONE, NONE, mContext.getString(titleRes));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return add(groupId, itemId, order, mContext.getString(titleRes));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        SimpleMenuItem item = new SimpleMenuItem(this, groupId, itemId, order, title);
        // Steps back past every item whose order is strictly greater. With orders [0, 0, 2],
        // adding order 1 stops at index 2 and gives [0, 0, 1, 2]. Adding order 0 to [0, 2] stops
        // at index 1, after the existing 0, so equal orders keep the order they were added in.
        int index = mItems.size();
        while (index > 0 && mItems.get(index - 1).getOrder() > order) {
            index--;
        }
        mItems.add(index, item);
        return item;
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        throw new UnsupportedOperationException("SimpleMenu has no sub menus");
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        throw new UnsupportedOperationException("SimpleMenu has no sub menus");
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        throw new UnsupportedOperationException("SimpleMenu has no sub menus");
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        throw new UnsupportedOperationException("SimpleMenu has no sub menus");
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
            Intent intent, int flags, MenuItem[] outSpecificItems) {
        throw new UnsupportedOperationException("SimpleMenu has no intent options");
    }

    @Override
    public void removeItem(int id) {
        // Only the first item with this id is removed. Several items can share an id, such as 0
        // from the short add overloads, and the later ones stay.
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getItemId() == id) {
                mItems.remove(i);
                return;
            }
        }
    }

    @Override
    public void removeGroup(int groupId) {
        // Walking backwards lets remove(i) shift only items already checked, so adjacent matches
        // are not skipped.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).getGroupId() == groupId) {
                mItems.remove(i);
            }
        }
    }

    @Override
    public void clear() {
        mItems.clear();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        // The exclusive flag is not stored, so only checkability changes.
        for (SimpleMenuItem item : mItems) {
            if (item.getGroupId() == group) {
                item.setCheckable(checkable);
            }
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        for (SimpleMenuItem item : mItems) {
            if (item.getGroupId() == group) {
                item.setVisible(visible);
            }
        }
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        for (SimpleMenuItem item : mItems) {
            if (item.getGroupId() == group) {
                item.setEnabled(enabled);
            }
        }
    }

    @Override
    public boolean hasVisibleItems() {
        for (SimpleMenuItem item : mItems) {
            if (item.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MenuItem findItem(int id) {
        // Returns the first match in sorted order, or null when no item has the id.
        for (SimpleMenuItem item : mItems) {
            if (item.getItemId() == id) {
                return item;
            }
        }
        return null;
    }

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public MenuItem getItem(int index) {
        // The index counts in sorted order, not insertion order. An index out of range throws
        // IndexOutOfBoundsException from ArrayList.
        return mItems.get(index);
    }

    @Override
    public void close() {
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        // Reports no shortcut handled, so key events fall through to the caller.
        return false;
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        // The cast holds because findItem only returns elements of mItems, which is typed to
        // SimpleMenuItem.
        SimpleMenuItem item = (SimpleMenuItem) findItem(id);
        // An unknown id gives false without invoking anything; otherwise invoke's own result is
        // returned.
        return item != null && item.invoke();
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
    }
}
