/*
 * Holds int constants that each tie one drawable resource name to a fixed identifier. There is no
 * logic or mutable state, so the class is only read through its static fields. All values lie
 * between 2131230729 and 2131232067 and start with 0x7F08 in hex, so the entry index sits in the
 * low 16 bits. Because each field is a static final int set from a literal, the compiler copies
 * its value into every class that reads it. Editing a value here affects those classes only once
 * they are rebuilt.
 */
package com.eldenia.utils;

/**
 * Final, so no subclass can add or shadow entries. With no declared constructor it gets Java's
 * default public one, but all the data lives in the static fields.
 */
public final class R$drawable {
    public static final int ic_arrow_down_24dp = 2131231131;
    /**
     * The notification drawables form one unbroken run from 2131231713
     * (notification_action_background) to 2131231724 (notify_panel_notification_icon_bg).
     * notification_bg_low_pressed is entry 1717 - 720 = 0x3F5 above 0x7F080000, but it is declared
     * far from its neighbours.
     */
    public static final int notification_bg_low_pressed = 2131231717;
    public static final int avd_hide_password = 2131230834;
    /**
     * icon (2131231339) and ic_launcher (2131231228) are 111 apart, so these two launcher-like
     * names refer to separate entries and can't be swapped.
     */
    public static final int icon = 2131231339;
    public static final int abc_action_bar_item_background_material = 2131230730;
    public static final int accent = 2131230815;
    public static final int file = 2131231066;
    public static final int abc_ratingbar_indicator_material = 2131230785;
    public static final int design_fab_background = 2131231021;
    public static final int folder = 2131231077;
    public static final int abc_list_focused_holo = 2131230773;
    public static final int design_bottom_navigation_item_background = 2131231020;
    public static final int abc_list_divider_material = 2131230771;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230777;
    public static final int abc_seekbar_track_material = 2131230795;
    public static final int design_ic_visibility_off = 2131231023;
    public static final int mtrl_tabs_default_indicator = 2131231693;
    public static final int icon_clipboard = 2131231355;
    public static final int mtrl_snackbar_background = 2131231692;
    public static final int abc_btn_colored_material = 2131230736;
    public static final int abc_list_selector_holo_dark = 2131230781;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230753;
    public static final int abc_tab_indicator_material = 2131230800;
    /**
     * The checkbox drawables take 2131230865 to 2131230868 (checked, checked-to-unchecked
     * animation, unchecked, unchecked-to-checked animation). The radio drawables follow the same
     * pattern at 2131230892 to 2131230895.
     */
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230866;
    public static final int icon_ok_pressed = 2131231393;
    public static final int icon_cancel_pressed = 2131231354;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230812;
    public static final int abc_ic_ab_back_material = 2131230750;
    public static final int abc_ic_go_search_api_material = 2131230754;
    public static final int abc_btn_default_mtrl_shape = 2131230737;
    public static final int abc_spinner_mtrl_am_alpha = 2131230796;
    public static final int design_ic_visibility = 2131231022;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230790;
    /**
     * design_ic_visibility, design_ic_visibility_off and design_password_eye hold 2131231022 to
     * 2131231024. The avd_hide_password and avd_show_password fields hold 2131230834 and
     * 2131230835, a separate run.
     */
    public static final int design_password_eye = 2131231024;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230807;
    public static final int avd_show_password = 2131230835;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230803;
    public static final int btn_radio_off_mtrl = 2131230892;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230805;
    public static final int abc_ic_clear_material = 2131230752;
    public static final int primary_dark_pressed = 2131231827;
    public static final int abc_dialog_material_background = 2131230748;
    public static final int abc_ratingbar_material = 2131230786;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230868;
    public static final int abc_ic_star_half_black_36dp = 2131230766;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230806;
    public static final int abc_text_select_handle_left_mtrl_light = 2131230804;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230801;
    public static final int abc_btn_check_material = 2131230732;
    /**
     * warn is 2131232066, one below warn_pressed. That is the same normal/pressed pairing used by
     * accent (2131230815/2131230816), normal (2131231711/2131231712) and the icon_ok and
     * icon_cancel pairs.
     */
    public static final int warn = 2131232066;
    public static final int btn_radio_on_mtrl = 2131230894;
    public static final int primary_dark = 2131231826;
    public static final int abc_ic_search_api_material = 2131230761;
    public static final int normal = 2131231711;
    public static final int abc_item_background_holo_dark = 2131230769;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230893;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230792;
    public static final int abc_ratingbar_small_material = 2131230787;
    public static final int abc_textfield_search_material = 2131230813;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230788;
    public static final int tooltip_frame_light = 2131232037;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230743;
    public static final int sort_icon = 2131231985;
    public static final int abc_ic_star_half_black_48dp = 2131230767;
    public static final int abc_ic_star_black_16dp = 2131230762;
    public static final int notification_action_background = 2131231713;
    public static final int btn_checkbox_checked_mtrl = 2131230865;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230811;
    public static final int notification_icon_background = 2131231720;
    public static final int abc_list_pressed_holo_dark = 2131230775;
    public static final int abc_spinner_textfield_background_material = 2131230797;
    public static final int abc_cab_background_top_material = 2131230745;
    public static final int btn_checkbox_unchecked_mtrl = 2131230867;
    /**
     * icon_cancel_normal is 2131231353 and icon_cancel_pressed is 2131231354. Likewise
     * icon_ok_normal and icon_ok_pressed are 2131231392 and 2131231393, so each pressed state sits
     * one entry above its normal state.
     */
    public static final int icon_cancel_normal = 2131231353;
    /**
     * The button_* values are not consecutive: cancel 2131230908, dark_state 912, green_state 923,
     * ok 936, primary_state 940, red_state 943, string 953, white_state 956. The numbers between
     * them belong to no field in this class.
     */
    public static final int button_red_state = 2131230943;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230756;
    /**
     * primary (2131231825), primary_dark (…826), primary_dark_pressed (…827) and primary_pressed
     * (…828) form one run. The pressed variant of primary is therefore three entries above it, not
     * one, and arithmetic like id + 1 would land on primary_dark.
     */
    public static final int primary = 2131231825;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230789;
    public static final int icon_ok_normal = 2131231392;
    public static final int abc_switch_thumb_material = 2131230798;
    public static final int normal_pressed = 2131231712;
    public static final int abc_list_selector_background_transition_holo_light = 2131230778;
    public static final int preference_list_divider_material = 2131231823;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230809;
    public static final int abc_vector_test = 2131230814;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230740;
    public static final int abc_seekbar_tick_mark_material = 2131230794;
    public static final int notification_bg_low_normal = 2131231716;
    public static final int abc_ic_star_black_48dp = 2131230764;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230895;
    public static final int ic_mtrl_chip_close_circle = 2131231250;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230751;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230746;
    public static final int button_string = 2131230953;
    public static final int abc_btn_check_material_anim = 2131230733;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230741;
    public static final int notification_bg_normal_pressed = 2131231719;
    public static final int notification_bg = 2131231714;
    public static final int ic_mtrl_chip_checked_black = 2131231248;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230791;
    public static final int notification_tile_bg = 2131231723;
    public static final int abc_item_background_holo_light = 2131230770;
    public static final int navigation_empty_icon = 2131231694;
    public static final int abc_ic_star_black_36dp = 2131230763;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230735;
    public static final int abc_ic_menu_overflow_material = 2131230757;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230760;
    public static final int ic_launcher = 2131231228;
    public static final int notification_template_icon_bg = 2131231721;
    public static final int abc_switch_track_mtrl_alpha = 2131230799;
    public static final int abc_btn_borderless_material = 2131230731;
    public static final int design_snackbar_background = 2131231025;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230755;
    public static final int abc_edit_text_material = 2131230749;
    public static final int button_ok = 2131230936;
    public static final int notification_bg_normal = 2131231718;
    public static final int abc_control_background_material = 2131230747;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230759;
    /**
     * tooltip_frame_dark is 2131232036 and tooltip_frame_light is 2131232037, two adjacent entries
     * near the top of the range.
     */
    public static final int tooltip_frame_dark = 2131232036;
    public static final int ic_mtrl_chip_checked_circle = 2131231249;
    public static final int abc_ic_voice_search_api_material = 2131230768;
    public static final int abc_seekbar_thumb_material = 2131230793;
    public static final int button_primary_state = 2131230940;
    public static final int button_green_state = 2131230923;
    public static final int abc_text_cursor_material = 2131230802;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230742;
    public static final int notification_template_icon_low_bg = 2131231722;
    public static final int abc_text_select_handle_right_mtrl_light = 2131230808;
    public static final int accent_pressed = 2131230816;
    public static final int abc_ic_star_half_black_16dp = 2131230765;
    public static final int button_dark_state = 2131230912;
    public static final int abc_cab_background_internal_bg = 2131230744;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230734;
    public static final int abc_list_longpressed_holo = 2131230774;
    public static final int notification_bg_low = 2131231715;
    public static final int abc_list_selector_holo_light = 2131230782;
    public static final int button_white_state = 2131230956;
    public static final int primary_pressed = 2131231828;
    public static final int button_cancel = 2131230908;
    public static final int abc_textfield_default_mtrl_alpha = 2131230810;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230758;
    /**
     * This is the smallest value in the class: 2131230729 is 0x7F080009, entry 9. Numbering in
     * this class therefore does not start at 0 or 1.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230729;
    public static final int abc_btn_radio_material = 2131230738;
    public static final int abc_btn_radio_material_anim = 2131230739;
    public static final int abc_list_divider_mtrl_alpha = 2131230772;
    public static final int abc_list_pressed_holo_light = 2131230776;
    public static final int abc_list_selector_disabled_holo_dark = 2131230779;
    public static final int abc_list_selector_disabled_holo_light = 2131230780;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230783;
    public static final int abc_popup_background_mtrl_mult = 2131230784;
    public static final int notify_panel_notification_icon_bg = 2131231724;
    /**
     * This is the largest value: 2131232067 is 0x7F080543, entry 1347. From entry 9 to 1347 there
     * are 1339 possible values but only 152 declared fields, so the identifiers are sparse and
     * can't index an array directly.
     */
    public static final int warn_pressed = 2131232067;
}
