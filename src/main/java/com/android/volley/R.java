package com.android.volley;

public final class R {

    public static final class color {
        public static final int photo_crop_dim_color = 2130968646;
        public static final int photo_crop_highlight_color = 2130968647;
        public static final int solid_black = 2130968662;
    }

    public static final class dimen {
        public static final int photo_crop_stroke_width = 2131034210;
        public static final int photo_crop_width = 2131034211;
        public static final int photo_preview_size = 2131034212;
    }

    public static final class string {
        public static final int auth_failed = 2131427362;
        public static final int generic_error = 2131427387;
        public static final int generic_server_down = 2131427388;
        public static final int generic_server_timeout = 2131427389;
        public static final int no_internet = 2131427390;
        public static final int no_network_connection = 2131427391;
        public static final int parsing_failed = 2131427392;
    }
}
