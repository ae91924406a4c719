package com.galvanor.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import com.galvanor.connection.WPRequest;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Downloads and keeps friends' profile pictures. A picture not yet here is requested once; when it
 * arrives, the listening adapter is told to redraw. Used from the main thread only.
 */
public class FriendsGetProfilePics implements WPRequest.WPRequestListener {
    private final HashMap<String, Bitmap> mImages = new HashMap<String, Bitmap>();
    private final HashSet<String> mRequested = new HashSet<String>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BaseAdapter mListener;

    public void setListener(BaseAdapter listener) {
        mListener = listener;
    }

    /**
     * Returns the friend's picture, or null until it has been downloaded (and always null when
     * there is no url or the download failed).
     */
    public Bitmap getImage(String id, String url) {
        Bitmap image = mImages.get(id);
        if (image == null && url != null && !mRequested.contains(id)) {
            mRequested.add(id);
            WPRequest request = new WPRequest(this, url);
            request.setUserData(id);
            request.process();
        }
        return image;
    }

    @Override
    public void requestDone(final WPRequest request) {
        // Posted to the main thread, where the adapter reads the pictures.
        mHandler.post(new Runnable() {
            public void run() {
                Bitmap bm = BitmapFactory.decodeByteArray(request.getResultBytes(), 0, request.bytesRead());
                if (bm != null) {
                    mImages.put((String) request.getUserData(), bm);
                    if (mListener != null) {
                        mListener.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public void requestFailed(WPRequest request, Exception exception) {
    }
}
