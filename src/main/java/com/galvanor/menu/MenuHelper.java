package com.galvanor.menu;

import android.text.TextUtils;

import com.galvanor.connection.WPRequest;
import com.galvanor.menu.data.SPMenu;
import com.galvanor.service.data.Menu;
import com.galvanor.util.WPLog;

/**
 * Downloads a business's menus from the menu's URL and parses them. The listener is called on
 * whatever thread WPRequest reports on.
 */
public class MenuHelper implements WPRequest.WPRequestListener {

    private static final String TAG = "MenuHelper";

    public interface MenuHelperListener {
        void menusReady(SPMenu[] menus);

        void menuDownloadFailed(Exception e);
    }

    private final MenuHelperListener mListener;

    public MenuHelper(MenuHelperListener listener) {
        mListener = listener;
    }

    /**
     * A menu with no URL fails at once, without a request.
     */
    public void downloadMenu(Menu menu) {
        if (menu == null || TextUtils.isEmpty(menu.url)) {
            mListener.menuDownloadFailed(new IllegalArgumentException("No menu URL"));
            return;
        }
        WPLog.d(TAG, "downloading menu: " + menu.url);
        WPRequest request = new WPRequest(this, menu.url);
        request.process();
    }

    /**
     * A menu whose type is set and is not "menu" (ignoring case) lists services, e.g. "services".
     */
    public static boolean isMenuForServices(Menu menu) {
        return menu != null && menu.type != null && !menu.type.equalsIgnoreCase("menu");
    }

    @Override
    public void requestDone(WPRequest request) {
        SPMenu[] menus;
        try {
            menus = SPMenu.fromMenuReply(request.getResultsAsString());
        } catch (Exception e) {
            WPLog.e(TAG, "Error parsing menu", e);
            mListener.menuDownloadFailed(e);
            return;
        }
        mListener.menusReady(menus);
    }

    @Override
    public void requestFailed(WPRequest request, Exception exception) {
        mListener.menuDownloadFailed(exception);
    }
}
