/*
 * Flattens the menu into one row list when the adapter is built, then serves those rows to a list
 * view using two view types, so that a recycled view is only handed back for the same kind of row.
 * getView picks the layout by the row's class and fills it through setText. setText hides any
 * field that has no text. getListFooter builds a separate footer view and starts the attribution
 * image download. The downloaded image is set on the UI thread.
 */
package com.galvanor.menu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvanor.connection.WPRequest;
import com.galvanor.menu.data.SPMenu;
import com.galvanor.search.lib.R;

import java.util.ArrayList;

/**
 * Lists one menu: each section as a header row (title and description) followed by its items
 * (title, price and description). Rows are not selectable.
 */
public class MenuAdapter extends BaseAdapter {

    /**
     * Both values must stay in the range 0 to getViewTypeCount() - 1, because BaseAdapter uses
     * getItemViewType as an index into its recycled views.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final LayoutInflater mInflater;
    private final SPMenu mMenu;
    /**
     * Sections and items in display order; each entry is an SPMenu.Section or an SPMenu.Item.
     */
    private final ArrayList<Object> mRows = new ArrayList<Object>();

    /**
     * menu must not be null, since menu.sections is read at once, and mRows is built only here.
     * For example, section A with two items and section B with no items array give the rows A, a1,
     * a2, B, a count of 4.
     */
    public MenuAdapter(LayoutInflater inflater, SPMenu menu) {
        mInflater = inflater;
        mMenu = menu;
        if (menu.sections != null) {
            for (SPMenu.Section section : menu.sections) {
                mRows.add(section);
                if (section.items != null) {
                    for (SPMenu.Item item : section.items) {
                        mRows.add(item);
                    }
                }
            }
        }
    }

    @Override
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItem(int position) {
        return mRows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mRows.get(position) instanceof SPMenu.Section ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = mRows.get(position);
        if (row instanceof SPMenu.Section) {
            SPMenu.Section section = (SPMenu.Section) row;
            // getItemViewType keeps header and item views apart, so a reused convertView here is
            // always a header layout and never an item layout.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.menu_header, parent, false);
            }
            setText((TextView) convertView.findViewById(R.id.menu_header_title), section.title);
            setText((TextView) convertView.findViewById(R.id.menu_header_description), section.description);
        } else {
            SPMenu.Item item = (SPMenu.Item) row;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.menu_item, parent, false);
            }
            setText((TextView) convertView.findViewById(R.id.menu_item_title), item.title);
            setText((TextView) convertView.findViewById(R.id.menu_item_price), item.price);
            setText((TextView) convertView.findViewById(R.id.menu_item_description), item.description);
        }
        return convertView;
    }

    /**
     * The footer under the list: the menu provider's disclaimer and attribution image. A part the
     * menu does not have is hidden; the image is downloaded and shown when it arrives.
     */
    public View getListFooter() {
        View footer = mInflater.inflate(R.layout.menu_footer, null, false);
        setText((TextView) footer.findViewById(R.id.menu_footer_disclaimer), mMenu.disclaimer);

        View imageLayout = footer.findViewById(R.id.menu_footer_image_layout);
        final ImageView image = (ImageView) footer.findViewById(R.id.menu_footer_attribution_image);
        // TextUtils.isEmpty treats null and "" alike, so a reply without "attribution_image" hides
        // the whole image block.
        if (TextUtils.isEmpty(mMenu.attributionImageUrl)) {
            imageLayout.setVisibility(View.GONE);
        } else {
            WPRequest request = new WPRequest(new WPRequest.WPRequestListener() {
                @Override
                public void requestDone(final WPRequest request) {
                    // Posted to the view, so the image is set on the UI thread.
                    image.post(new Runnable() {
                        public void run() {
                            // Decoding stops at bytesRead() bytes. If the bytes are not an image,
                            // decodeByteArray returns null and the image is cleared.
                            Bitmap bm = BitmapFactory.decodeByteArray(request.getResultBytes(), 0, request.bytesRead());
                            image.setImageBitmap(bm);
                        }
                    });
                }

                // A failed download leaves the image view as it was inflated.
                @Override
                public void requestFailed(WPRequest request, Exception exception) {
                }
            }, mMenu.attributionImageUrl);
            request.process();
        }
        return footer;
    }

    /**
     * Shows the text, or hides the view when the text is empty.
     */
    private static void setText(TextView view, String text) {
        // Menu fields parsed with optString(..., null) are null when absent, and this hides their
        // views.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            // VISIBLE is set explicitly because a recycled view may have been hidden by an earlier
            // row with empty text.
            view.setVisibility(View.VISIBLE);
        }
    }
}
