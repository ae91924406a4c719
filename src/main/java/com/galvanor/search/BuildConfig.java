package com.galvanor.search;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
