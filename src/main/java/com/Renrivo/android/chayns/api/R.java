package com.Renrivo.android.chayns.api;

public final class R {
    public static final class string {
        public static final int api_version = 0x7f080244;
        public static final int chayns_api_URL = 0x7f08024b;
        public static final int chayns_api_URL_DEBUG = 0x7f08024c;
        public static final int com_tobit_android_chayns_api_SITEID1 = 0x7f08024f;
        public static final int com_tobit_android_chayns_api_SITEID2 = 0x7f080250;
        public static final int meta_data_API_VERSION = 0x7f08025b;
        public static final int meta_data_LOCATIONID = 0x7f08025c;
    }
}
