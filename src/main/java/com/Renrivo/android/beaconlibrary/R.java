package com.Renrivo.android.beaconlibrary;

public final class R {
    public static final class attr {
        public static final int buttonSize = 0x7f010141;
        public static final int circleCrop = 0x7f010112;
        public static final int colorScheme = 0x7f010142;
        public static final int imageAspectRatio = 0x7f010111;
        public static final int imageAspectRatioAdjust = 0x7f010110;
        public static final int scopeUris = 0x7f010143;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f0e00d6;
        public static final int common_google_signin_btn_text_dark_default = 0x7f0e0041;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f0e0042;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0e0043;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f0e0044;
        public static final int common_google_signin_btn_text_light = 0x7f0e00d7;
        public static final int common_google_signin_btn_text_light_default = 0x7f0e0045;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f0e0046;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0e0047;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f0e0048;
        public static final int common_google_signin_btn_tint = 0x7f0e00d8;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f020083;
        public static final int common_google_signin_btn_icon_dark = 0x7f020084;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020085;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020086;
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f020087;
        public static final int common_google_signin_btn_icon_disabled = 0x7f020088;
        public static final int common_google_signin_btn_icon_light = 0x7f020089;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f02008a;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f02008b;
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f02008c;
        public static final int common_google_signin_btn_text_dark = 0x7f02008d;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f02008e;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f02008f;
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f020090;
        public static final int common_google_signin_btn_text_disabled = 0x7f020091;
        public static final int common_google_signin_btn_text_light = 0x7f020092;
        public static final int common_google_signin_btn_text_light_focused = 0x7f020093;
        public static final int common_google_signin_btn_text_light_normal = 0x7f020094;
        public static final int common_google_signin_btn_text_light_normal_background = 0x7f020095;
        public static final int googleg_disabled_color_18 = 0x7f0200a6;
        public static final int googleg_standard_color_18 = 0x7f0200a7;
        public static final int ic_launcher = 0x7f0200b3;
    }
    public static final class id {
        public static final int adjust_height = 0x7f0f005f;
        public static final int adjust_width = 0x7f0f0060;
        public static final int auto = 0x7f0f003a;
        public static final int dark = 0x7f0f006e;
        public static final int icon_only = 0x7f0f006c;
        public static final int light = 0x7f0f006f;
        public static final int none = 0x7f0f0028;
        public static final int standard = 0x7f0f0059;
        public static final int wide = 0x7f0f006d;
    }
    public static final class integer {
        public static final int google_play_services_version = 0x7f0d000e;
    }
    public static final class string {
        public static final int app_name = 0x7f0800ac;
        public static final int common_google_play_services_enable_button = 0x7f08002a;
        public static final int common_google_play_services_enable_text = 0x7f08002b;
        public static final int common_google_play_services_enable_title = 0x7f08002c;
        public static final int common_google_play_services_install_button = 0x7f08002d;
        public static final int common_google_play_services_install_text = 0x7f08002e;
        public static final int common_google_play_services_install_title = 0x7f08002f;
        public static final int common_google_play_services_notification_ticker = 0x7f080030;
        public static final int common_google_play_services_unknown_issue = 0x7f080031;
        public static final int common_google_play_services_unsupported_text = 0x7f080032;
        public static final int common_google_play_services_update_button = 0x7f080033;
        public static final int common_google_play_services_update_text = 0x7f080034;
        public static final int common_google_play_services_update_title = 0x7f080035;
        public static final int common_google_play_services_updating_text = 0x7f080036;
        public static final int common_google_play_services_wear_update_text = 0x7f080037;
        public static final int common_open_on_phone = 0x7f080038;
        public static final int common_signin_button_text = 0x7f080039;
        public static final int common_signin_button_text_long = 0x7f08003a;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0b000c;
        public static final int AppTheme = 0x7f0b00c0;
    }
    public static final class styleable {
        public static final int[] LoadingImageView = { 0x7f010110, 0x7f010111, 0x7f010112 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = { 0x7f010141, 0x7f010142, 0x7f010143 };
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
