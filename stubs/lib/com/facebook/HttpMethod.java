/*
 * Stand-in for com.facebook.HttpMethod of the Facebook Android SDK 3.x (not available in this
 * build).
 */
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
