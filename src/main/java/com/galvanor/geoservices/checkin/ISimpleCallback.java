/*
 * Declares a callback that names its owner class and receives updates as a map of string keys to
 * arbitrary values.
 */
package com.galvanor.geoservices.checkin;

import java.util.Map;

public interface ISimpleCallback {
    public String getOwnerClass();

    public void handleNotification(Map<String, Object> Update);
}
