package com.Renrivo.android.api.base;

public final class R {
    public static final class string {
        public static final int meta_data_API_VERSION = 0x7f08025b;
        public static final int meta_data_LOCATIONID = 0x7f08025c;
    }
}
