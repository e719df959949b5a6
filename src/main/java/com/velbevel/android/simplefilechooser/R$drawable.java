/*
 * Holds int resource identifiers for drawables, which Android lookup calls such as getDrawable
 * take. The class has no methods and no instance state; it is only read through its static fields.
 * The values fall into two groups. The first group is compile-time constants assigned at their
 * declarations. The second group is blank finals filled in by the static initializer when the
 * class first initializes. Taken together, the values rise in the alphabetical order of the field
 * names.
 */
package com.velbevel.android.simplefilechooser;

/**
 * Final, with only static members, so it serves as a namespace. Code refers to an entry as
 * R$drawable.name.
 */
public final class R$drawable {
    
    
    /**
     * Distinct from the field blank further down. _blank is 2131230727 and blank is 2131230860, so
     * the underscore matters when picking one.
     */
    public static final int _blank = 2131230727;
    
    
    /**
     * Starts an unbroken run of abc_ entries from 2131230729 up to abc_vector_test at 2131230814.
     * That is 86 consecutive values for 86 fields, each exactly one above the previous.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230729;
    
    
    public static final int abc_action_bar_item_background_material = 2131230730;
    
    
    public static final int abc_btn_borderless_material = 2131230731;
    
    
    public static final int abc_btn_check_material = 2131230732;
    
    
    public static final int abc_btn_check_material_anim = 2131230733;
    
    
    /**
     * The numeric suffixes in these names do not carry into the values. The _000 entry is
     * 2131230734 and the _015 entry is 2131230735, one apart rather than fifteen.
     */
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230734;
    
    
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230735;
    
    
    public static final int abc_btn_colored_material = 2131230736;
    
    
    public static final int abc_btn_default_mtrl_shape = 2131230737;
    
    
    public static final int abc_btn_radio_material = 2131230738;
    
    
    public static final int abc_btn_radio_material_anim = 2131230739;
    
    
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230740;
    
    
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230741;
    
    
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230742;
    
    
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230743;
    
    
    public static final int abc_cab_background_internal_bg = 2131230744;
    
    
    public static final int abc_cab_background_top_material = 2131230745;
    
    
    public static final int abc_cab_background_top_mtrl_alpha = 2131230746;
    
    
    public static final int abc_control_background_material = 2131230747;
    
    
    public static final int abc_dialog_material_background = 2131230748;
    
    
    public static final int abc_edit_text_material = 2131230749;
    
    
    public static final int abc_ic_ab_back_material = 2131230750;
    
    
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230751;
    
    
    public static final int abc_ic_clear_material = 2131230752;
    
    
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230753;
    
    
    public static final int abc_ic_go_search_api_material = 2131230754;
    
    
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230755;
    
    
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230756;
    
    
    public static final int abc_ic_menu_overflow_material = 2131230757;
    
    
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230758;
    
    
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230759;
    
    
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230760;
    
    
    public static final int abc_ic_search_api_material = 2131230761;
    
    
    public static final int abc_ic_star_black_16dp = 2131230762;
    
    
    public static final int abc_ic_star_black_36dp = 2131230763;
    
    
    public static final int abc_ic_star_black_48dp = 2131230764;
    
    
    public static final int abc_ic_star_half_black_16dp = 2131230765;
    
    
    public static final int abc_ic_star_half_black_36dp = 2131230766;
    
    
    public static final int abc_ic_star_half_black_48dp = 2131230767;
    
    
    public static final int abc_ic_voice_search_api_material = 2131230768;
    
    
    public static final int abc_item_background_holo_dark = 2131230769;
    
    
    public static final int abc_item_background_holo_light = 2131230770;
    
    
    public static final int abc_list_divider_material = 2131230771;
    
    
    public static final int abc_list_divider_mtrl_alpha = 2131230772;
    
    
    public static final int abc_list_focused_holo = 2131230773;
    
    
    public static final int abc_list_longpressed_holo = 2131230774;
    
    
    public static final int abc_list_pressed_holo_dark = 2131230775;
    
    
    public static final int abc_list_pressed_holo_light = 2131230776;
    
    
    public static final int abc_list_selector_background_transition_holo_dark = 2131230777;
    
    
    public static final int abc_list_selector_background_transition_holo_light = 2131230778;
    
    
    public static final int abc_list_selector_disabled_holo_dark = 2131230779;
    
    
    public static final int abc_list_selector_disabled_holo_light = 2131230780;
    
    
    public static final int abc_list_selector_holo_dark = 2131230781;
    
    
    public static final int abc_list_selector_holo_light = 2131230782;
    
    
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230783;
    
    
    public static final int abc_popup_background_mtrl_mult = 2131230784;
    
    
    public static final int abc_ratingbar_indicator_material = 2131230785;
    
    
    public static final int abc_ratingbar_material = 2131230786;
    
    
    public static final int abc_ratingbar_small_material = 2131230787;
    
    
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230788;
    
    
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230789;
    
    
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230790;
    
    
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230791;
    
    
    public static final int abc_scrubber_track_mtrl_alpha = 2131230792;
    
    
    public static final int abc_seekbar_thumb_material = 2131230793;
    
    
    public static final int abc_seekbar_tick_mark_material = 2131230794;
    
    
    public static final int abc_seekbar_track_material = 2131230795;
    
    
    public static final int abc_spinner_mtrl_am_alpha = 2131230796;
    
    
    public static final int abc_spinner_textfield_background_material = 2131230797;
    
    
    public static final int abc_switch_thumb_material = 2131230798;
    
    
    public static final int abc_switch_track_mtrl_alpha = 2131230799;
    
    
    public static final int abc_tab_indicator_material = 2131230800;
    
    
    public static final int abc_tab_indicator_mtrl_alpha = 2131230801;
    
    
    public static final int abc_text_cursor_material = 2131230802;
    
    
    public static final int abc_text_select_handle_left_mtrl_dark = 2131230803;
    
    
    public static final int abc_text_select_handle_left_mtrl_light = 2131230804;
    
    
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131230805;
    
    
    public static final int abc_text_select_handle_middle_mtrl_light = 2131230806;
    
    
    public static final int abc_text_select_handle_right_mtrl_dark = 2131230807;
    
    
    public static final int abc_text_select_handle_right_mtrl_light = 2131230808;
    
    
    public static final int abc_textfield_activated_mtrl_alpha = 2131230809;
    
    
    public static final int abc_textfield_default_mtrl_alpha = 2131230810;
    
    
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230811;
    
    
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230812;
    
    
    public static final int abc_textfield_search_material = 2131230813;
    
    
    public static final int abc_vector_test = 2131230814;
    
    
    /**
     * After abc_vector_test (2131230814), accent continues at 2131230815. The next constant field,
     * avd_hide_password, jumps to 2131230834, and the runtime-assigned apk (2131230824) falls
     * inside that gap.
     */
    public static final int accent = 2131230815;
    
    
    public static final int accent_pressed = 2131230816;
    
    
    public static final int avd_hide_password = 2131230834;
    
    
    public static final int avd_show_password = 2131230835;
    
    
    /**
     * Values in this btn_ group are not adjacent to the button_ group below. They step from
     * 2131230868 to 2131230892 and then 2131230908, so no code may step through identifiers by
     * adding one.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230865;
    
    
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230866;
    
    
    public static final int btn_checkbox_unchecked_mtrl = 2131230867;
    
    
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230868;
    
    
    public static final int btn_radio_off_mtrl = 2131230892;
    
    
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230893;
    
    
    public static final int btn_radio_on_mtrl = 2131230894;
    
    
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230895;
    
    
    /**
     * The button_ entries skip values between them, for example 2131230908, 2131230912 and
     * 2131230923. Only the listed names are valid identifiers in this class.
     */
    public static final int button_cancel = 2131230908;
    
    
    public static final int button_dark_state = 2131230912;
    
    
    public static final int button_green_state = 2131230923;
    
    
    public static final int button_ok = 2131230936;
    
    
    public static final int button_primary_state = 2131230940;
    
    
    public static final int button_red_state = 2131230943;
    
    
    public static final int button_string = 2131230953;
    
    
    public static final int button_white_state = 2131230956;
    
    
    public static final int design_bottom_navigation_item_background = 2131231020;
    
    
    public static final int design_fab_background = 2131231021;
    
    
    public static final int design_ic_visibility = 2131231022;
    
    
    public static final int design_ic_visibility_off = 2131231023;
    
    
    public static final int design_password_eye = 2131231024;
    
    
    public static final int design_snackbar_background = 2131231025;
    
    
    /**
     * file is a constant at 2131231066, while folder is assigned in the static block as
     * 2131231077. Both are read the same way, but only file is a compile-time constant.
     */
    public static final int file = 2131231066;
    
    
    public static final int ic_action_create = 2131231112;
    
    
    public static final int ic_action_create_light = 2131231113;
    
    
    public static final int ic_arrow_down_24dp = 2131231131;
    
    
    public static final int ic_launcher = 2131231228;
    
    
    public static final int ic_mtrl_chip_checked_black = 2131231248;
    
    
    public static final int ic_mtrl_chip_checked_circle = 2131231249;
    
    
    public static final int ic_mtrl_chip_close_circle = 2131231250;
    
    
    /**
     * Shares its name with R$id.icon but has a different value (2131231339 against 2131297252).
     * Passing the wrong class's field to a lookup gives a different resource or none.
     */
    public static final int icon = 2131231339;
    
    
    public static final int icon_cancel_normal = 2131231353;
    
    
    public static final int icon_cancel_pressed = 2131231354;
    
    
    public static final int icon_clipboard = 2131231355;
    
    
    public static final int icon_ok_normal = 2131231392;
    
    
    public static final int icon_ok_pressed = 2131231393;
    
    
    public static final int mtrl_snackbar_background = 2131231692;
    
    
    public static final int mtrl_tabs_default_indicator = 2131231693;
    
    
    public static final int navigation_empty_icon = 2131231694;
    
    
    public static final int navigation_up = 2131231695;
    
    
    public static final int navigation_up_light = 2131231696;
    
    
    /**
     * Same name as R$id.normal, with the value 2131231711 here against 2131297506 there. Pick the
     * field from the class that matches the lookup.
     */
    public static final int normal = 2131231711;
    
    
    public static final int normal_pressed = 2131231712;
    
    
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
    
    
    public static final int preference_list_divider_material = 2131231823;
    
    
    /**
     * primary, primary_dark, primary_dark_pressed and primary_pressed are consecutive from
     * 2131231825 to 2131231828, following the name order.
     */
    public static final int primary = 2131231825;
    
    
    public static final int primary_dark = 2131231826;
    
    
    public static final int primary_dark_pressed = 2131231827;
    
    
    public static final int primary_pressed = 2131231828;
    
    
    public static final int sort_icon = 2131231985;
    
    
    /**
     * tooltip_frame_dark and tooltip_frame_light sit next to each other at 2131232036 and
     * 2131232037.
     */
    public static final int tooltip_frame_dark = 2131232036;
    
    
    public static final int tooltip_frame_light = 2131232037;
    
    
    /**
     * warn and warn_pressed are the highest constant fields (up to 2131232067). The static-block
     * entries txt, xls and zip still lie above them.
     */
    public static final int warn = 2131232066;
    
    
    public static final int warn_pressed = 2131232067;

    
    /**
     * This group is declared final without an initializer, so these fields are not constant
     * expressions. They cannot serve as switch case labels or annotation values, and every read
     * goes through the field at run time rather than being copied into the caller.
     */
    public static final int aac;
    public static final int apk;
    public static final int avi;
    /**
     * back and back_light take consecutive values, 2131230850 and 2131230851.
     */
    public static final int back;
    public static final int back_light;
    /**
     * Not the same entry as _blank at the top of the class.
     */
    public static final int blank;
    public static final int doc;
    public static final int folder;
    public static final int gif;
    public static final int jpg;
    public static final int mp3;
    public static final int mp4;
    public static final int pdf;
    public static final int png;
    public static final int ppt;
    public static final int rar;
    public static final int rtf;
    public static final int txt;
    public static final int xls;
    public static final int zip;

    static {
        // Runs once when the class initializes, and each blank final above must be assigned
        // exactly once here, or the class does not compile. aac at 2131230728 lands between _blank
        // (2131230727) and abc_ab_share_pack_mtrl_alpha (2131230729), which fits the two groups
        // into one ordered sequence.
        aac = 2131230728;
        apk = 2131230824;
        avi = 2131230848;
        back = 2131230850;
        back_light = 2131230851;
        blank = 2131230860;
        doc = 2131231034;
        folder = 2131231077;
        gif = 2131231081;
        jpg = 2131231604;
        // mp3 and mp4 differ by one, 2131231683 and 2131231684, because their names are adjacent
        // in sort order.
        mp3 = 2131231683;
        mp4 = 2131231684;
        pdf = 2131231788;
        png = 2131231790;
        ppt = 2131231822;
        rar = 2131231839;
        rtf = 2131231875;
        txt = 2131232060;
        xls = 2131232072;
        // zip holds the largest value in the class, 2131232081, just as its name sorts last.
        zip = 2131232081;
    }
}
