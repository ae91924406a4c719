package com.galvanor;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class style {
        public static final int AppBaseTheme=0x7f0d0000;
        public static final int AppTheme=0x7f0d0001;
    }
    public static final class string {
        public static final int app_name=0x7f0c0017;
        public static final int hello=0x7f0c0090;
    }
    public static final class layout {
        public static final int main=0x7f03002e;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02007b;
        public static final int icon=0x7f0200ae;
    }
}
