/*
 * Holds int identifiers as public static final fields of a final class, read by name, for example
 * R$drawable.icon_ok_normal. Every value has the upper half 0x7f08, not the 0x7f06 used by
 * R$color, so no value here can equal one there. Within the class the values rise strictly in
 * declaration order, so each field holds a different number. Nine fields are blank finals assigned
 * in the static block: ic_auto_smarttip, ic_manual_smarttip, the four sd_s1/sd_s2 entries,
 * seek_arc_control_selector, xyz2_direction and z_direction. They are not compile-time constants,
 * so each read goes through this class and triggers its initialization. All other fields are
 * inlined by javac into the code that uses them.
 */
package com.eldenia.smarttip;

/**
 * Final, with no instance state; only the static fields carry meaning.
 */
public final class R$drawable {
    /**
     * Values climb by one from 0x7f080009 through accent_pressed at 0x7f080060, ordered by name as
     * text.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080009;
    public static final int abc_action_bar_item_background_material = 0x7f08000a;
    public static final int abc_btn_borderless_material = 0x7f08000b;
    public static final int abc_btn_check_material = 0x7f08000c;
    public static final int abc_btn_check_material_anim = 0x7f08000d;
    /**
     * Names ending in a frame-like suffix come in adjacent pairs with consecutive values, for
     * example 0x7f08000e and 0x7f08000f here.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000e;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000f;
    public static final int abc_btn_colored_material = 0x7f080010;
    public static final int abc_btn_default_mtrl_shape = 0x7f080011;
    public static final int abc_btn_radio_material = 0x7f080012;
    public static final int abc_btn_radio_material_anim = 0x7f080013;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f080014;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080015;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080016;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080017;
    public static final int abc_cab_background_internal_bg = 0x7f080018;
    public static final int abc_cab_background_top_material = 0x7f080019;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f08001a;
    public static final int abc_control_background_material = 0x7f08001b;
    public static final int abc_dialog_material_background = 0x7f08001c;
    public static final int abc_edit_text_material = 0x7f08001d;
    public static final int abc_ic_ab_back_material = 0x7f08001e;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001f;
    public static final int abc_ic_clear_material = 0x7f080020;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f080021;
    public static final int abc_ic_go_search_api_material = 0x7f080022;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f080023;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080024;
    public static final int abc_ic_menu_overflow_material = 0x7f080025;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080026;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080027;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080028;
    public static final int abc_ic_search_api_material = 0x7f080029;
    /**
     * Sorting by text puts the three full-star sizes first (0x7f08002a to 0x7f08002c), then the
     * three half-star sizes (0x7f08002d to 0x7f08002f).
     */
    public static final int abc_ic_star_black_16dp = 0x7f08002a;
    public static final int abc_ic_star_black_36dp = 0x7f08002b;
    public static final int abc_ic_star_black_48dp = 0x7f08002c;
    public static final int abc_ic_star_half_black_16dp = 0x7f08002d;
    public static final int abc_ic_star_half_black_36dp = 0x7f08002e;
    public static final int abc_ic_star_half_black_48dp = 0x7f08002f;
    public static final int abc_ic_voice_search_api_material = 0x7f080030;
    /**
     * Each _dark/_light pair in this block, as in the text-select handles and tooltip frames
     * further down, gives the _light entry a value one higher than the _dark one: 0x7f080031 and
     * 0x7f080032 here.
     */
    public static final int abc_item_background_holo_dark = 0x7f080031;
    public static final int abc_item_background_holo_light = 0x7f080032;
    public static final int abc_list_divider_material = 0x7f080033;
    public static final int abc_list_divider_mtrl_alpha = 0x7f080034;
    public static final int abc_list_focused_holo = 0x7f080035;
    public static final int abc_list_longpressed_holo = 0x7f080036;
    public static final int abc_list_pressed_holo_dark = 0x7f080037;
    public static final int abc_list_pressed_holo_light = 0x7f080038;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080039;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f08003a;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f08003b;
    public static final int abc_list_selector_disabled_holo_light = 0x7f08003c;
    public static final int abc_list_selector_holo_dark = 0x7f08003d;
    public static final int abc_list_selector_holo_light = 0x7f08003e;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08003f;
    public static final int abc_popup_background_mtrl_mult = 0x7f080040;
    public static final int abc_ratingbar_indicator_material = 0x7f080041;
    public static final int abc_ratingbar_material = 0x7f080042;
    public static final int abc_ratingbar_small_material = 0x7f080043;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080044;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080045;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080046;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080047;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080048;
    public static final int abc_seekbar_thumb_material = 0x7f080049;
    public static final int abc_seekbar_tick_mark_material = 0x7f08004a;
    public static final int abc_seekbar_track_material = 0x7f08004b;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f08004c;
    public static final int abc_spinner_textfield_background_material = 0x7f08004d;
    public static final int abc_switch_thumb_material = 0x7f08004e;
    public static final int abc_switch_track_mtrl_alpha = 0x7f08004f;
    public static final int abc_tab_indicator_material = 0x7f080050;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f080051;
    public static final int abc_text_cursor_material = 0x7f080052;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f080053;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f080054;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080055;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080056;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080057;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f080058;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080059;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f08005a;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f08005b;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f08005c;
    public static final int abc_textfield_search_material = 0x7f08005d;
    public static final int abc_vector_test = 0x7f08005e;
    public static final int accent = 0x7f08005f;
    public static final int accent_pressed = 0x7f080060;
    /**
     * After accent_pressed the sequence jumps to 0x7f080072, and steps vary from here on, so
     * neighbouring fields cannot be assumed to differ by one.
     */
    public static final int avd_hide_password = 0x7f080072;
    public static final int avd_show_password = 0x7f080073;
    /**
     * The btn_checkbox entries take 0x7f080091 to 0x7f080094 consecutively, and the btn_radio
     * entries take 0x7f0800ac to 0x7f0800af.
     */
    public static final int btn_checkbox_checked_mtrl = 0x7f080091;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080092;
    public static final int btn_checkbox_unchecked_mtrl = 0x7f080093;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080094;
    public static final int btn_radio_off_mtrl = 0x7f0800ac;
    public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800ad;
    public static final int btn_radio_on_mtrl = 0x7f0800ae;
    public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800af;
    /**
     * Spacing among the button_* values is uneven, for example 0x7f0800bc then 0x7f0800c0, while
     * the three button_wifi_* entries are consecutive at 0x7f0800ed to 0x7f0800ef.
     */
    public static final int button_calibrate = 0x7f0800bb;
    public static final int button_cancel = 0x7f0800bc;
    public static final int button_dark_state = 0x7f0800c0;
    public static final int button_firmware = 0x7f0800c6;
    public static final int button_green_state = 0x7f0800cb;
    public static final int button_ok = 0x7f0800d8;
    public static final int button_primary_state = 0x7f0800dc;
    public static final int button_red_state = 0x7f0800df;
    public static final int button_string = 0x7f0800e9;
    public static final int button_white_state = 0x7f0800ec;
    public static final int button_wifi_android = 0x7f0800ed;
    public static final int button_wifi_ap = 0x7f0800ee;
    public static final int button_wifi_iphone = 0x7f0800ef;
    /**
     * The design_* entries run consecutively from 0x7f08012c to 0x7f080131.
     */
    public static final int design_bottom_navigation_item_background = 0x7f08012c;
    public static final int design_fab_background = 0x7f08012d;
    public static final int design_ic_visibility = 0x7f08012e;
    public static final int design_ic_visibility_off = 0x7f08012f;
    public static final int design_password_eye = 0x7f080130;
    public static final int design_snackbar_background = 0x7f080131;
    public static final int file = 0x7f08015a;
    public static final int folder = 0x7f080165;
    public static final int ic_arrow_down_24dp = 0x7f08019b;
    /**
     * Blank final; the static block sets it to 0x7f08019e, which falls between ic_arrow_down_24dp
     * at 0x7f08019b and ic_edit at 0x7f0801ce.
     */
    public static final int ic_auto_smarttip;
    public static final int ic_edit = 0x7f0801ce;
    public static final int ic_firmware_update = 0x7f0801e1;
    public static final int ic_launcher = 0x7f0801fc;
    /**
     * Blank final; its value 0x7f080206 falls between ic_launcher at 0x7f0801fc and
     * ic_mtrl_chip_checked_black at 0x7f080210.
     */
    public static final int ic_manual_smarttip;
    public static final int ic_mtrl_chip_checked_black = 0x7f080210;
    public static final int ic_mtrl_chip_checked_circle = 0x7f080211;
    public static final int ic_mtrl_chip_close_circle = 0x7f080212;
    public static final int ic_refresh_jtip = 0x7f080227;
    public static final int icon = 0x7f08026b;
    /**
     * In every icon_*_normal/_pressed pair the _pressed value is one higher: calibrate
     * 0x7f080277/0x7f080278, and the same for cancel, firmware, ok and the three wifi icons.
     */
    public static final int icon_calibrate_normal = 0x7f080277;
    public static final int icon_calibrate_pressed = 0x7f080278;
    public static final int icon_cancel_normal = 0x7f080279;
    public static final int icon_cancel_pressed = 0x7f08027a;
    public static final int icon_clipboard = 0x7f08027b;
    public static final int icon_delete = 0x7f080283;
    public static final int icon_edit = 0x7f080288;
    public static final int icon_firmware_normal = 0x7f08028f;
    public static final int icon_firmware_pressed = 0x7f080290;
    public static final int icon_new = 0x7f08029f;
    public static final int icon_ok_normal = 0x7f0802a0;
    public static final int icon_ok_pressed = 0x7f0802a1;
    public static final int icon_wifi_android_normal = 0x7f0802e4;
    public static final int icon_wifi_android_pressed = 0x7f0802e5;
    public static final int icon_wifi_ap_normal = 0x7f0802e6;
    public static final int icon_wifi_ap_pressed = 0x7f0802e7;
    public static final int icon_wifi_iphone_normal = 0x7f0802e8;
    public static final int icon_wifi_iphone_pressed = 0x7f0802e9;
    /**
     * Three consecutive values, 0x7f0803cc to 0x7f0803ce, then a jump to normal at 0x7f0803df.
     */
    public static final int mtrl_snackbar_background = 0x7f0803cc;
    public static final int mtrl_tabs_default_indicator = 0x7f0803cd;
    public static final int navigation_empty_icon = 0x7f0803ce;
    public static final int normal = 0x7f0803df;
    public static final int normal_pressed = 0x7f0803e0;
    /**
     * The notification_* and notify_* entries occupy 0x7f0803e1 to 0x7f0803ec without a skip.
     */
    public static final int notification_action_background = 0x7f0803e1;
    public static final int notification_bg = 0x7f0803e2;
    public static final int notification_bg_low = 0x7f0803e3;
    public static final int notification_bg_low_normal = 0x7f0803e4;
    public static final int notification_bg_low_pressed = 0x7f0803e5;
    public static final int notification_bg_normal = 0x7f0803e6;
    public static final int notification_bg_normal_pressed = 0x7f0803e7;
    public static final int notification_icon_background = 0x7f0803e8;
    public static final int notification_template_icon_bg = 0x7f0803e9;
    public static final int notification_template_icon_low_bg = 0x7f0803ea;
    public static final int notification_tile_bg = 0x7f0803eb;
    public static final int notify_panel_notification_icon_bg = 0x7f0803ec;
    public static final int preference_list_divider_material = 0x7f08044f;
    /**
     * The "one higher when pressed" pattern does not hold across this group. Text order puts
     * primary at 0x7f080451, primary_dark at 0x7f080452, primary_dark_pressed at 0x7f080453 and
     * primary_pressed at 0x7f080454.
     */
    public static final int primary = 0x7f080451;
    public static final int primary_dark = 0x7f080452;
    public static final int primary_dark_pressed = 0x7f080453;
    public static final int primary_pressed = 0x7f080454;
    public static final int scrubber_control_disabled_holo = 0x7f0804b6;
    public static final int scrubber_control_focused_holo = 0x7f0804b7;
    public static final int scrubber_control_normal_holo = 0x7f0804b8;
    public static final int scrubber_control_pressed_holo = 0x7f0804b9;
    /**
     * The sd_* run is consecutive from 0x7f0804ba to 0x7f0804bf. The first two are inline
     * constants; the four after them are blank finals that continue the count by one.
     */
    public static final int sd_d = 0x7f0804ba;
    public static final int sd_s = 0x7f0804bb;
    /**
     * Blank final assigned 0x7f0804bc in the static block, directly after sd_s at 0x7f0804bb.
     */
    public static final int sd_s1;
    public static final int sd_s1_minus_s2;
    public static final int sd_s1_plus_s2;
    public static final int sd_s2;
    /**
     * Blank final assigned 0x7f0804c2, three above sd_s2.
     */
    public static final int seek_arc_control_selector;
    public static final int sort_icon = 0x7f0804f1;
    public static final int tooltip_frame_dark = 0x7f080524;
    public static final int tooltip_frame_light = 0x7f080525;
    /**
     * warn and warn_pressed are consecutive at 0x7f080542 and 0x7f080543.
     */
    public static final int warn = 0x7f080542;
    public static final int warn_pressed = 0x7f080543;
    /**
     * Only this field of the three direction entries is an inline constant, at 0x7f080549.
     * xyz2_direction (0x7f08054a) and z_direction (0x7f080550) are set in the static block, and
     * z_direction holds the highest value in the class.
     */
    public static final int xy_direction = 0x7f080549;
    public static final int xyz2_direction;
    public static final int z_direction;

    static {
        // Runs once, when the class is initialized, and must give each of the nine blank finals
        // exactly one value, or the class does not compile. Each value fits the ascending order of
        // the declarations above.
        ic_auto_smarttip = 0x7f08019e;
        ic_manual_smarttip = 0x7f080206;
        // These four assignments count up by one, from 0x7f0804bc to 0x7f0804bf, in declaration
        // order.
        sd_s1 = 0x7f0804bc;
        sd_s1_minus_s2 = 0x7f0804bd;
        sd_s1_plus_s2 = 0x7f0804be;
        sd_s2 = 0x7f0804bf;
        // 0x7f0804c2 keeps seek_arc_control_selector below sort_icon at 0x7f0804f1.
        seek_arc_control_selector = 0x7f0804c2;
        // 0x7f08054a sits one above xy_direction, and z_direction below gets 0x7f080550.
        xyz2_direction = 0x7f08054a;
        z_direction = 0x7f080550;
    }
}
