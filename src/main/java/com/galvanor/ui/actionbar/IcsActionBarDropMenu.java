package com.galvanor.ui.actionbar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvanor.search.lib.R;
import com.galvanor.util.GalvanorUtil;

import java.util.ArrayList;

/**
 * Drop-down list shown in a PopupWindow under an anchor view. Each row shows a MenuItem's title
 * or a String; a click dismisses the popup and hands the object that was added to the listener.
 */
public class IcsActionBarDropMenu {
    /** Width of the popup in dp. */
    private static final int MENU_WIDTH_DP = 200;

    public interface OnActionBarMenuItemClickListener {
        void onItemClick(Object menuItem);
    }

    private final Context mContext;
    private final OnActionBarMenuItemClickListener mListener;
    private final ArrayList<Object> mItems = new ArrayList<Object>();
    private final DropMenuAdapter mAdapter = new DropMenuAdapter();
    private PopupWindow mPopup;

    public IcsActionBarDropMenu(Context context, OnActionBarMenuItemClickListener listener) {
        mContext = context;
        mListener = listener;
    }

    public void addDropMenuItem(android.view.MenuItem menuItem) {
        mItems.add(menuItem);
        mAdapter.notifyDataSetChanged();
    }

    public void addDropMenuItem(String title) {
        mItems.add(title);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the list below the anchor. With alignLeft the popup's left edge lines up with the
     * anchor's; otherwise its right edge lines up with the anchor's right edge, as for an overflow
     * menu at the end of the action bar.
     */
    public void show(View anchor, boolean alignLeft) {
        dismiss();
        ListView list = new ListView(mContext);
        list.setAdapter(mAdapter);
        list.setDivider(mContext.getResources().getDrawable(R.drawable.divider_dropmenu));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = mItems.get(position);
                dismiss();
                if (mListener != null) {
                    mListener.onItemClick(item);
                }
            }
        });

        int width = GalvanorUtil.dipsToPx(mContext, MENU_WIDTH_DP);
        mPopup = new PopupWindow(list, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopup.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.white)));
        mPopup.setOutsideTouchable(true);
        int xOffset = alignLeft ? 0 : anchor.getWidth() - width;
        mPopup.showAsDropDown(anchor, xOffset, 0);
    }

    public void dismiss() {
        if (mPopup != null) {
            if (mPopup.isShowing()) {
                mPopup.dismiss();
            }
            mPopup = null;
        }
    }

    private class DropMenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.ics_action_bar_drop_menu_item, parent, false);
            }
            TextView title = (TextView) view.findViewById(R.id.drop_menu_item_title);
            Object item = mItems.get(position);
            if (item instanceof android.view.MenuItem) {
                title.setText(((android.view.MenuItem) item).getTitle());
            } else {
                title.setText(item.toString());
            }
            return view;
        }
    }
}
