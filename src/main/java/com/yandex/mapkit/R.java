package com.yandex.mapkit;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int buttonSize = 2130968668;
        public static final int circleCrop = 2130968713;
        public static final int colorScheme = 2130968737;
        public static final int font = 2130968827;
        public static final int fontProviderAuthority = 2130968829;
        public static final int fontProviderCerts = 2130968830;
        public static final int fontProviderFetchStrategy = 2130968831;
        public static final int fontProviderFetchTimeout = 2130968832;
        public static final int fontProviderPackage = 2130968833;
        public static final int fontProviderQuery = 2130968834;
        public static final int fontStyle = 2130968835;
        public static final int fontWeight = 2130968837;
        public static final int gldebug = 2130968841;
        public static final int imageAspectRatio = 2130968867;
        public static final int imageAspectRatioAdjust = 2130968868;
        public static final int movable = 2130969037;
        public static final int noninteractive = 2130969044;
        public static final int scopeUris = 2130969095;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;

        private bool() {
        }
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131099695;
        public static final int common_google_signin_btn_text_dark_default = 2131099696;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099697;
        public static final int common_google_signin_btn_text_dark_focused = 2131099698;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099699;
        public static final int common_google_signin_btn_text_light = 2131099700;
        public static final int common_google_signin_btn_text_light_default = 2131099701;
        public static final int common_google_signin_btn_text_light_disabled = 2131099702;
        public static final int common_google_signin_btn_text_light_focused = 2131099703;
        public static final int common_google_signin_btn_text_light_pressed = 2131099704;
        public static final int common_google_signin_btn_tint = 2131099705;
        public static final int notification_action_color_filter = 2131099774;
        public static final int notification_icon_bg_color = 2131099775;
        public static final int ripple_material_light = 2131099793;
        public static final int secondary_text_default_material_light = 2131099797;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165277;
        public static final int compat_button_inset_vertical_material = 2131165278;
        public static final int compat_button_padding_horizontal_material = 2131165279;
        public static final int compat_button_padding_vertical_material = 2131165280;
        public static final int compat_control_corner_material = 2131165281;
        public static final int notification_action_icon_size = 2131165414;
        public static final int notification_action_text_size = 2131165415;
        public static final int notification_big_circle_margin = 2131165416;
        public static final int notification_content_margin_start = 2131165417;
        public static final int notification_large_icon_height = 2131165418;
        public static final int notification_large_icon_width = 2131165419;
        public static final int notification_main_column_padding_top = 2131165420;
        public static final int notification_media_narrow_margin = 2131165421;
        public static final int notification_right_icon_size = 2131165422;
        public static final int notification_right_side_padding_top = 2131165423;
        public static final int notification_small_icon_background_padding = 2131165424;
        public static final int notification_small_icon_size_as_large = 2131165425;
        public static final int notification_subtext_size = 2131165426;
        public static final int notification_top_pad = 2131165427;
        public static final int notification_top_pad_large_text = 2131165428;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131230978;
        public static final int common_google_signin_btn_icon_dark = 2131230979;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230980;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230981;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230982;
        public static final int common_google_signin_btn_icon_disabled = 2131230983;
        public static final int common_google_signin_btn_icon_light = 2131230984;
        public static final int common_google_signin_btn_icon_light_focused = 2131230985;
        public static final int common_google_signin_btn_icon_light_normal = 2131230986;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230987;
        public static final int common_google_signin_btn_text_dark = 2131230988;
        public static final int common_google_signin_btn_text_dark_focused = 2131230989;
        public static final int common_google_signin_btn_text_dark_normal = 2131230990;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230991;
        public static final int common_google_signin_btn_text_disabled = 2131230992;
        public static final int common_google_signin_btn_text_light = 2131230993;
        public static final int common_google_signin_btn_text_light_focused = 2131230994;
        public static final int common_google_signin_btn_text_light_normal = 2131230995;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230996;
        public static final int googleg_disabled_color_18 = 2131231084;
        public static final int googleg_standard_color_18 = 2131231085;
        public static final int notification_action_background = 2131231713;
        public static final int notification_bg = 2131231714;
        public static final int notification_bg_low = 2131231715;
        public static final int notification_bg_low_normal = 2131231716;
        public static final int notification_bg_low_pressed = 2131231717;
        public static final int notification_bg_normal = 2131231718;
        public static final int notification_bg_normal_pressed = 2131231719;
        public static final int notification_icon_background = 2131231720;
        public static final int notification_template_icon_bg = 2131231721;
        public static final int notification_template_icon_low_bg = 2131231722;
        public static final int notification_tile_bg = 2131231723;
        public static final int notify_panel_notification_icon_bg = 2131231724;
        public static final int yandex_logo_en = 2131232075;
        public static final int yandex_logo_en_white = 2131232076;
        public static final int yandex_logo_ru = 2131232077;
        public static final int yandex_logo_ru_white = 2131232078;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131296339;
        public static final int action_divider = 2131296350;
        public static final int action_image = 2131296362;
        public static final int action_text = 2131296408;
        public static final int actions = 2131296425;
        public static final int adjust_height = 2131296429;
        public static final int adjust_width = 2131296430;
        public static final int async = 2131296444;
        public static final int auto = 2131296448;
        public static final int blocking = 2131296455;
        public static final int chronometer = 2131296941;
        public static final int dark = 2131296969;
        public static final int forever = 2131297205;
        public static final int icon = 2131297252;
        public static final int icon_group = 2131297254;
        public static final int icon_only = 2131297255;
        public static final int info = 2131297293;
        public static final int italic = 2131297301;
        public static final int light = 2131297384;
        public static final int line1 = 2131297385;
        public static final int line3 = 2131297386;
        public static final int none = 2131297505;
        public static final int normal = 2131297506;
        public static final int notification_background = 2131297507;
        public static final int notification_main_column = 2131297508;
        public static final int notification_main_column_container = 2131297509;
        public static final int right_icon = 2131297648;
        public static final int right_side = 2131297649;
        public static final int standard = 2131297849;
        public static final int tag_transition_group = 2131298070;
        public static final int text = 2131298076;
        public static final int text2 = 2131298081;
        public static final int time = 2131298704;
        public static final int title = 2131298705;
        public static final int wide = 2131298765;

        private id() {
        }
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361800;
        public static final int status_bar_notification_info_maxnum = 2131361810;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131493326;
        public static final int notification_action_tombstone = 2131493327;
        public static final int notification_template_custom_big = 2131493334;
        public static final int notification_template_icon_group = 2131493335;
        public static final int notification_template_part_chronometer = 2131493339;
        public static final int notification_template_part_time = 2131493340;

        private layout() {
        }
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131755436;
        public static final int common_google_play_services_enable_text = 2131755437;
        public static final int common_google_play_services_enable_title = 2131755438;
        public static final int common_google_play_services_install_button = 2131755439;
        public static final int common_google_play_services_install_text = 2131755440;
        public static final int common_google_play_services_install_title = 2131755441;
        public static final int common_google_play_services_notification_ticker = 2131755443;
        public static final int common_google_play_services_unknown_issue = 2131755444;
        public static final int common_google_play_services_unsupported_text = 2131755445;
        public static final int common_google_play_services_update_button = 2131755446;
        public static final int common_google_play_services_update_text = 2131755447;
        public static final int common_google_play_services_update_title = 2131755448;
        public static final int common_google_play_services_updating_text = 2131755449;
        public static final int common_google_play_services_wear_update_text = 2131755450;
        public static final int common_open_on_phone = 2131755451;
        public static final int common_signin_button_text = 2131755452;
        public static final int common_signin_button_text_long = 2131755453;
        public static final int gcm_fallback_notification_channel_label = 2131755736;
        public static final int status_bar_notification_info_overflow = 2131756481;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131820872;
        public static final int TextAppearance_Compat_Notification_Info = 2131820873;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131820875;
        public static final int TextAppearance_Compat_Notification_Time = 2131820878;
        public static final int TextAppearance_Compat_Notification_Title = 2131820880;
        public static final int Widget_Compat_NotificationActionContainer = 2131821053;
        public static final int Widget_Compat_NotificationActionText = 2131821054;

        private style() {
        }
    }

    public static final class styleable {
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int PlatformView_gldebug = 0;
        public static final int PlatformView_movable = 1;
        public static final int PlatformView_noninteractive = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] FontFamily = {2130968829, 2130968830, 2130968831, 2130968832, 2130968833, 2130968834};
        public static final int[] FontFamilyFont = {16844082,
                16844083,
                16844095,
                16844143,
                16844144,
                2130968827,
                2130968835,
                2130968836,
                2130968837,
                2130969245};
        public static final int[] LoadingImageView = {2130968713, 2130968867, 2130968868};
        public static final int[] PlatformView = {2130968841, 2130969037, 2130969044};
        public static final int[] SignInButton = {2130968668, 2130968737, 2130969095};

        private styleable() {
        }
    }
}
