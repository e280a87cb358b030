package com.support.thirdparty;

public final class R {
    public static final class string {
        public static final int app_name = 2131165204;//0x7f070014
        public static final int android_sdk_download = 2131165225;//0x7f070029
        public static final int android_sdk_exit = 2131165226;//0x7f07002a
        public static final int android_sdk_exit_confirm = 2131165227;//0x7f07002b
        public static final int android_sdk_expired = 2131165228;//0x7f07002c
        public static final int android_sdk_guess_you_like = 2131165229;//0x7f07002d
        public static final int android_sdk_more = 2131165230;//0x7f07002e
        public static final int android_sdk_return = 2131165231;//0x7f07002f
        public static final int android_sdk_sale_left_time = 2131165232;//0x7f070030
    }

    public static final class drawable {
        public static final int android_sdk_btn_close = 2130837605;//0x7f020065
        public static final int android_sdk_dialog_frame = 2130837606;//0x7f020066
        public static final int android_sdk_download_bg = 2130837607;//0x7f020067
        public static final int android_sdk_list_banner1 = 2130837608;//0x7f020068
        public static final int android_sdk_list_banner2 = 2130837609;//0x7f020069
        public static final int android_sdk_list_download = 2130837610;//0x7f02006a
        public static final int android_sdk_return_bg = 2130837611;//0x7f02006b
    }

    public static final class style {
        public static final int DialogStyle = 2131362116;//0x7f0a0144
    }

    public static final class layout {
        public static final int android_sdk_ad_quit = 2130968624;//0x7f040030
        public static final int android_sdk_ad_sales = 2130968625;//0x7f040031
        public static final int android_sdk_ad_start = 2130968626;//0x7f040032
        public static final int android_sdk_list = 2130968627;//0x7f040033
        public static final int android_sdk_list_item = 2130968628;//0x7f040034
        public static final int android_sdk_list_view_pager = 2130968629;//0x7f040035
    }

}
