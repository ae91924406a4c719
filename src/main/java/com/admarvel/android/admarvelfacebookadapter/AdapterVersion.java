/*
 * Holds the adapter's version string as a package-visible static field.
 */
package com.admarvel.android.admarvelfacebookadapter;

/**
 * Adapter version
 */
class AdapterVersion {
    static String version = "2.4.5.1";
}
