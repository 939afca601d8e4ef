package com.zalvator.botaotrick;

public final class R {

    private R() {
    }

    public static final class anim {
        public static final int fade_in = 2130771996;
        public static final int fade_out = 2130771997;

        private anim() {
        }
    }

    public static final class color {
        public static final int black = 2131099711;
        public static final int color1 = 2131099728;
        public static final int color10 = 2131099729;
        public static final int color11 = 2131099730;
        public static final int color12 = 2131099731;
        public static final int color2 = 2131099732;
        public static final int color3 = 2131099733;
        public static final int color4 = 2131099734;
        public static final int color5 = 2131099735;
        public static final int color6 = 2131099736;
        public static final int color7 = 2131099737;
        public static final int color8 = 2131099738;
        public static final int color9 = 2131099739;
        public static final int elements_color = 2131099793;
        public static final int my_ui = 2131100320;
        public static final int second_ui = 2131100334;
        public static final int text_color2 = 2131100345;
        public static final int white = 2131100348;

        private color() {
        }
    }

    public static final class dimen {
        public static final int banner_height = 2131165309;
        public static final int height_sdp = 2131165378;
        public static final int radius_sdp = 2131165930;
        public static final int weight_sdp = 2131165944;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int arrow_right = 2131230980;
        public static final int banertst = 2131230983;
        public static final int btn_trick_bg = 2131230992;
        public static final int circle_bg = 2131230993;
        public static final int color_item_background = 2131230994;
        public static final int custom_thumb = 2131231014;
        public static final int custom_track = 2131231015;
        public static final int element_bg = 2131231021;
        public static final int ic_arrow = 2131231024;
        public static final int ic_launcher_background = 2131231029;
        public static final int ic_launcher_foreground = 2131231030;
        public static final int ic_privacy = 2131231039;
        public static final int ic_share = 2131231041;
        public static final int ic_star = 2131231042;
        public static final int lock = 2131231043;
        public static final int lock_close = 2131231044;
        public static final int lock_open = 2131231045;
        public static final int logo = 2131231046;
        public static final int myntv = 2131231105;
        public static final int rocket_launch = 2131231121;
        public static final int start_ic = 2131231122;
        public static final int trick = 2131231126;
        public static final int unlock = 2131231127;

        private drawable() {
        }
    }

    public static final class id {
        public static final int adLayout = 2131361864;
        public static final int advertiser_text_view = 2131361872;
        public static final int body_text_view = 2131361961;
        public static final int btnRate = 2131361972;
        public static final int btnRateNow = 2131361973;
        public static final int btnShare = 2131361974;
        public static final int card_privacy = 2131361980;
        public static final int card_rate = 2131361981;
        public static final int card_share = 2131361982;
        public static final int card_start = 2131361983;
        public static final int card_top = 2131361984;
        public static final int changeColorButton = 2131361994;
        public static final int colorPreview = 2131362005;
        public static final int color_thumb = 2131362006;
        public static final int cta_button = 2131362019;
        public static final int icon_image_view = 2131362115;
        public static final int logo = 2131362147;
        public static final int media_view_container = 2131362175;
        public static final int myNative = 2131362213;
        public static final int myNativeLayout = 2131362214;
        public static final int nativeAdContainer = 2131362215;
        public static final int options_view = 2131362246;
        public static final int rl_top = 2131362285;
        public static final int saveButton = 2131362288;
        public static final int seekbar_bg_opacity = 2131362323;
        public static final int seekbar_opacity = 2131362324;
        public static final int seekbar_size = 2131362325;
        public static final int star_rating_view = 2131362359;
        public static final int switch_display_bg = 2131362374;
        public static final int switch_display_fps = 2131362375;
        public static final int switch_vl = 2131362376;
        public static final int switch_vll = 2131362377;
        public static final int text_view = 2131362403;
        public static final int title_text_view = 2131362415;
        public static final int trickImgBg = 2131362428;
        public static final int trickImgView = 2131362429;
        public static final int tvExit = 2131362430;
        public static final int tvRemindLater = 2131362431;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131558428;
        public static final int activity_splash = 2131558429;
        public static final int activity_start = 2131558430;
        public static final int button_view = 2131558447;
        public static final int dialog_color_selection_item = 2131558465;
        public static final int dialog_rate_us = 2131558466;
        public static final int dialog_support_us = 2131558467;
        public static final int native_custom_ad_view = 2131558538;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131755008;
        public static final int ic_launcher_foreground = 2131755009;
        public static final int ic_launcher_round = 2131755010;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 2131951698;
        public static final int applovin_bnr = 2131951702;
        public static final int applovin_intr = 2131951706;
        public static final int applovin_ntv = 2131951708;
        public static final int gcm_defaultSenderId = 2131951752;
        public static final int google_api_key = 2131951753;
        public static final int google_app_id = 2131951754;
        public static final int google_crash_reporting_api_key = 2131951755;
        public static final int google_storage_bucket = 2131951756;
        public static final int project_id = 2131951882;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_ButtaoTrick = 2132017722;

        private style() {
        }
    }

    public static final class xml {
        public static final int backup_rules = 2132148224;
        public static final int data_extraction_rules = 2132148225;
        public static final int remote_config_defaults = 2132148228;

        private xml() {
        }
    }
}
