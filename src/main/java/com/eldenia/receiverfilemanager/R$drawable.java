/*
 * Holds integer identifiers for drawable resources as named constants, so other code can refer to
 * an image by field name rather than by a bare number. Almost every field is a compile-time
 * constant set where it is declared. Two of them, info_base_button and info_button, are blank
 * finals that the static initializer at the end assigns. All fields are final, so nothing changes
 * after class initialization and there is no call order to keep. Treat the numbers as opaque
 * handles: pass them to resource lookups and compare them only for equality, never derive one from
 * another by arithmetic.
 */
package com.eldenia.receiverfilemanager;

/**
 * The class is final and has only static fields, so it cannot be extended and an instance would
 * carry no data; callers read it statically, as in R$drawable.folder. Java inlines a static final
 * int that has a constant initializer into each class that reads it. A class compiled against an
 * older value therefore keeps that stale number until it is recompiled, so after changing any
 * initialized value here, rebuild everything that reads it.
 */
public final class R$drawable {
    /**
     * _blank (2131230727) and blank (2131230860) are separate entries whose names differ only by
     * the leading underscore. Typing one for the other still compiles but selects a different
     * image, so check the exact spelling.
     */
    public static final int _blank = 2131230727;
    public static final int aac = 2131230728;
    /**
     * The abc_ entries run in unbroken steps of one, from 2131230729 here to 2131230814 at
     * abc_vector_test, which is 86 values for 86 names. That contiguity stops right after it:
     * accent_pressed is 2131230816 and the next entry is 2131230819. Any scheme that adds an
     * offset to one ID to reach another breaks at such a jump.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230729;
    public static final int abc_action_bar_item_background_material = 2131230730;
    public static final int abc_btn_borderless_material = 2131230731;
    public static final int abc_btn_check_material = 2131230732;
    public static final int abc_btn_check_material_anim = 2131230733;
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
     * accent and accent_pressed happen to be adjacent, 2131230815 and 2131230816. The same
     * normal/pressed naming elsewhere does not keep that spacing, as primary and primary_pressed
     * further down show, so look up each state through its own field.
     */
    public static final int accent = 2131230815;
    public static final int accent_pressed = 2131230816;
    /**
     * amu_bubble_mask is 2131230819, three above accent_pressed at 2131230816, so 2131230817 and
     * 2131230818 are not defined here. The value space of this class has holes, and a computed ID
     * that falls into one names no field in this class.
     */
    public static final int amu_bubble_mask = 2131230819;
    public static final int amu_bubble_shadow = 2131230820;
    public static final int apk = 2131230824;
    public static final int avd_hide_password = 2131230834;
    public static final int avd_show_password = 2131230835;
    public static final int avi = 2131230848;
    public static final int back = 2131230850;
    public static final int back_light = 2131230851;
    public static final int blank = 2131230860;
    public static final int bonuspack_bubble = 2131230861;
    /**
     * Many btn_ entries have a selbtn_ partner with the same suffix: arc, circle, circle_3p,
     * mapsurvey, measarea, measline, poly, pos, text, and, in the trailing block, trav, intersec,
     * azimuth, cint and perp. Others, such as btn_curpos, btn_del, btn_undo, btn_zoom, btn_minus
     * and btn_plus, have none. The partners sit far apart, for example btn_arc 2131230863 against
     * selbtn_arc 2131231939. Code that swaps a button between its plain and selbtn_ image
     * therefore needs an explicit pairing, and a name-built lookup finds no field for the unpaired
     * ones.
     */
    public static final int btn_arc = 2131230863;
    public static final int btn_checkbox_checked_mtrl = 2131230865;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230866;
    public static final int btn_checkbox_unchecked_mtrl = 2131230867;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230868;
    public static final int btn_circle = 2131230870;
    public static final int btn_circle_3p = 2131230871;
    /**
     * btn_curpos and btn_pos are distinct entries (2131230872 and 2131230891), and only btn_pos
     * has a selbtn_ partner.
     */
    public static final int btn_curpos = 2131230872;
    public static final int btn_del = 2131230873;
    public static final int btn_drawing = 2131230874;
    public static final int btn_info = 2131230875;
    /**
     * The btn_mapsurvey_ family has fasttrajectory, fasttrajectory2, trajectory and trajectory2
     * here, and point and point2 in the trailing block. btn_mapsurvey itself is the only one of
     * them with a selbtn_ counterpart.
     */
    public static final int btn_mapsurvey = 2131230877;
    public static final int btn_mapsurvey_fasttrajectory = 2131230878;
    public static final int btn_mapsurvey_fasttrajectory2 = 2131230879;
    public static final int btn_mapsurvey_trajectory = 2131230882;
    public static final int btn_mapsurvey_trajectory2 = 2131230883;
    public static final int btn_measarea = 2131230884;
    public static final int btn_measline = 2131230885;
    public static final int btn_moreinfo = 2131230887;
    public static final int btn_poly = 2131230890;
    public static final int btn_pos = 2131230891;
    public static final int btn_radio_off_mtrl = 2131230892;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230893;
    public static final int btn_radio_on_mtrl = 2131230894;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230895;
    public static final int btn_text = 2131230896;
    public static final int btn_undo = 2131230898;
    public static final int btn_zoom = 2131230899;
    public static final int btn_zoomtarget = 2131230900;
    /**
     * The numeric spacing of a plain entry and its sel or selected variant differs from pair to
     * pair. button_calendar and button_calendarsel are adjacent at 2131230905 and 2131230906.
     * button_map and button_mapselected are three apart, at 2131230929 and 2131230932.
     */
    public static final int button_calendar = 2131230905;
    public static final int button_calendarsel = 2131230906;
    public static final int button_cancel = 2131230908;
    public static final int button_dark_state = 2131230912;
    public static final int button_green_state = 2131230923;
    public static final int button_list = 2131230925;
    public static final int button_map = 2131230929;
    public static final int button_mapselected = 2131230932;
    public static final int button_ok = 2131230936;
    public static final int button_primary_state = 2131230940;
    public static final int button_red_state = 2131230943;
    public static final int button_refresh = 2131230944;
    public static final int button_string = 2131230953;
    public static final int button_white_state = 2131230956;
    /**
     * button_wifi_android, button_wifi_ap and button_wifi_iphone (2131230957 to 2131230959) are
     * separate from the icon_wifi_*_normal and *_pressed entries further down. Picking the button_
     * entry and the icon_ entry for the same option yields two different IDs.
     */
    public static final int button_wifi_android = 2131230957;
    public static final int button_wifi_ap = 2131230958;
    public static final int button_wifi_iphone = 2131230959;
    public static final int calendar_date_icon = 2131230960;
    public static final int calendarsearch_icon = 2131230961;
    public static final int calendarsearchsel_icon = 2131230962;
    public static final int center = 2131230974;
    /**
     * The common_google_signin_btn_ entries, from 2131230979 to 2131230996, cover an icon set and
     * a text set. Each set has dark and light variants with focused, normal and normal_background
     * states, plus one disabled entry per set. A lookup keyed by theme and state must account for
     * the disabled entries carrying no dark or light part.
     */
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
    /**
     * compass is 2131230998 and compass_arrow 2131230999, but compass_t1 jumps to 2131231001.
     * compass_t1 to compass_t3 are consecutive, yet a loop that starts from compass and adds one
     * per step would miss them.
     */
    public static final int compass = 2131230998;
    public static final int compass_arrow = 2131230999;
    public static final int compass_t1 = 2131231001;
    public static final int compass_t2 = 2131231002;
    public static final int compass_t3 = 2131231003;
    public static final int design_bottom_navigation_item_background = 2131231020;
    public static final int design_fab_background = 2131231021;
    public static final int design_ic_visibility = 2131231022;
    public static final int design_ic_visibility_off = 2131231023;
    public static final int design_password_eye = 2131231024;
    public static final int design_snackbar_background = 2131231025;
    public static final int doc = 2131231034;
    public static final int eye_stakeout = 2131231061;
    public static final int file = 2131231066;
    public static final int filemanager = 2131231067;
    public static final int folder = 2131231077;
    public static final int gif = 2131231081;
    public static final int googleg_disabled_color_18 = 2131231084;
    public static final int googleg_standard_color_18 = 2131231085;
    public static final int header_background = 2131231107;
    public static final int ic_action_create = 2131231112;
    public static final int ic_action_create_light = 2131231113;
    public static final int ic_arrow_down_24dp = 2131231131;
    public static final int ic_edit = 2131231182;
    public static final int ic_jmate_1 = 2131231217;
    public static final int ic_launcher = 2131231228;
    public static final int ic_menu_compass = 2131231240;
    public static final int ic_menu_mapmode = 2131231241;
    public static final int ic_menu_mylocation = 2131231243;
    public static final int ic_menu_offline = 2131231244;
    public static final int ic_mtrl_chip_checked_black = 2131231248;
    public static final int ic_mtrl_chip_checked_circle = 2131231249;
    public static final int ic_mtrl_chip_close_circle = 2131231250;
    /**
     * icon (2131231339) is a separate entry from ic_launcher (2131231228) and from the many icon_
     * prefixed names below, so each must be referenced by its full name.
     */
    public static final int icon = 2131231339;
    public static final int icon_cancel_normal = 2131231353;
    public static final int icon_cancel_pressed = 2131231354;
    public static final int icon_clipboard = 2131231355;
    public static final int icon_delete = 2131231363;
    public static final int icon_edit = 2131231368;
    public static final int icon_new = 2131231391;
    public static final int icon_ok_normal = 2131231392;
    public static final int icon_ok_pressed = 2131231393;
    public static final int icon_show_deleted_files = 2131231442;
    /**
     * The icon_wifi_ entries come in adjacent normal/pressed pairs. For android the pair is
     * 2131231460 and 2131231461, for ap 2131231462 and 2131231463, and for iphone 2131231464 and
     * 2131231465.
     */
    public static final int icon_wifi_android_normal = 2131231460;
    public static final int icon_wifi_android_pressed = 2131231461;
    public static final int icon_wifi_ap_normal = 2131231462;
    public static final int icon_wifi_ap_pressed = 2131231463;
    public static final int icon_wifi_iphone_normal = 2131231464;
    public static final int icon_wifi_iphone_pressed = 2131231465;
    /**
     * image_calibrated_ok has only triumph1m and triumph3 entries, while image_compass_ below has
     * triumph1m, triumph2 and triumph3. A lookup that builds a name from the suffix finds no
     * image_calibrated_ok field for triumph2. Each image_compass_ set runs before_calibration,
     * rotate_axis1, rotate_axis2 and rotate_axis3 in four consecutive values. For triumph2 these
     * are 2131231472 to 2131231475.
     */
    public static final int image_calibrated_ok_triumph1m = 2131231466;
    public static final int image_calibrated_ok_triumph3 = 2131231467;
    public static final int image_compass_triumph1m_before_calibration = 2131231468;
    public static final int image_compass_triumph1m_rotate_axis1 = 2131231469;
    public static final int image_compass_triumph1m_rotate_axis2 = 2131231470;
    public static final int image_compass_triumph1m_rotate_axis3 = 2131231471;
    public static final int image_compass_triumph2_before_calibration = 2131231472;
    public static final int image_compass_triumph2_rotate_axis1 = 2131231473;
    public static final int image_compass_triumph2_rotate_axis2 = 2131231474;
    public static final int image_compass_triumph2_rotate_axis3 = 2131231475;
    public static final int image_compass_triumph3_before_calibration = 2131231476;
    public static final int image_compass_triumph3_rotate_axis1 = 2131231477;
    public static final int image_compass_triumph3_rotate_axis2 = 2131231478;
    public static final int image_compass_triumph3_rotate_axis3 = 2131231479;
    public static final int image_levels = 2131231483;
    public static final int image_levels_border = 2131231484;
    public static final int image_levels_border_2 = 2131231485;
    public static final int image_levels_border_3 = 2131231486;
    public static final int image_levels_bubble = 2131231487;
    /**
     * The image_levels_ edge sets are not spaced alike. For triumph1m, edge N is 2131231487 + N,
     * so edge3 is 2131231490. For triumph3, edge N is 2131231505 + N, so edge3 is 2131231508.
     * triumph2 interleaves an _old twin after every edge, so its edge N is 2131231494 + 2(N - 1),
     * giving edge3 as 2131231498 and edge3_old as 2131231499. A single offset rule across the
     * three suffixes would land on the wrong images.
     */
    public static final int image_levels_triumph1m_edge1 = 2131231488;
    public static final int image_levels_triumph1m_edge2 = 2131231489;
    public static final int image_levels_triumph1m_edge3 = 2131231490;
    public static final int image_levels_triumph1m_edge4 = 2131231491;
    public static final int image_levels_triumph1m_edge5 = 2131231492;
    public static final int image_levels_triumph1m_edge6 = 2131231493;
    public static final int image_levels_triumph2_edge1 = 2131231494;
    /**
     * Each triumph2 edge has its own _old entry with a distinct ID one above it. Referring to
     * edgeN instead of edgeN_old, or the reverse, silently changes which image is shown.
     */
    public static final int image_levels_triumph2_edge1_old = 2131231495;
    public static final int image_levels_triumph2_edge2 = 2131231496;
    public static final int image_levels_triumph2_edge2_old = 2131231497;
    public static final int image_levels_triumph2_edge3 = 2131231498;
    public static final int image_levels_triumph2_edge3_old = 2131231499;
    public static final int image_levels_triumph2_edge4 = 2131231500;
    public static final int image_levels_triumph2_edge4_old = 2131231501;
    public static final int image_levels_triumph2_edge5 = 2131231502;
    public static final int image_levels_triumph2_edge5_old = 2131231503;
    public static final int image_levels_triumph2_edge6 = 2131231504;
    public static final int image_levels_triumph2_edge6_old = 2131231505;
    public static final int image_levels_triumph3_edge1 = 2131231506;
    public static final int image_levels_triumph3_edge2 = 2131231507;
    public static final int image_levels_triumph3_edge3 = 2131231508;
    public static final int image_levels_triumph3_edge4 = 2131231509;
    public static final int image_levels_triumph3_edge5 = 2131231510;
    public static final int image_levels_triumph3_edge6 = 2131231511;
    public static final int image_levels_x_mark = 2131231512;
    public static final int image_levels_y_mark = 2131231513;
    /**
     * The image_sort_ entries cover nine keys: address, code, comment, cs, distance, name, size,
     * time and type. Each key has four states in the fixed order down, down_selected, up,
     * up_selected, on consecutive values from 2131231518 to 2131231553, which is 9 times 4 = 36
     * IDs. For example, name starts at 2131231538, so image_sort_name_up_selected is 2131231538 +
     * 3 = 2131231541. The format key follows the same four-state pattern under the different
     * prefix sort_format_, at 2131231981 to 2131231984. A sort-icon lookup built on the
     * image_sort_ prefix alone therefore finds no format field.
     */
    public static final int image_sort_address_down = 2131231518;
    public static final int image_sort_address_down_selected = 2131231519;
    public static final int image_sort_address_up = 2131231520;
    public static final int image_sort_address_up_selected = 2131231521;
    public static final int image_sort_code_down = 2131231522;
    public static final int image_sort_code_down_selected = 2131231523;
    public static final int image_sort_code_up = 2131231524;
    public static final int image_sort_code_up_selected = 2131231525;
    public static final int image_sort_comment_down = 2131231526;
    public static final int image_sort_comment_down_selected = 2131231527;
    public static final int image_sort_comment_up = 2131231528;
    public static final int image_sort_comment_up_selected = 2131231529;
    public static final int image_sort_cs_down = 2131231530;
    public static final int image_sort_cs_down_selected = 2131231531;
    public static final int image_sort_cs_up = 2131231532;
    public static final int image_sort_cs_up_selected = 2131231533;
    public static final int image_sort_distance_down = 2131231534;
    public static final int image_sort_distance_down_selected = 2131231535;
    public static final int image_sort_distance_up = 2131231536;
    public static final int image_sort_distance_up_selected = 2131231537;
    public static final int image_sort_name_down = 2131231538;
    public static final int image_sort_name_down_selected = 2131231539;
    public static final int image_sort_name_up = 2131231540;
    public static final int image_sort_name_up_selected = 2131231541;
    public static final int image_sort_size_down = 2131231542;
    public static final int image_sort_size_down_selected = 2131231543;
    public static final int image_sort_size_up = 2131231544;
    public static final int image_sort_size_up_selected = 2131231545;
    public static final int image_sort_time_down = 2131231546;
    public static final int image_sort_time_down_selected = 2131231547;
    public static final int image_sort_time_up = 2131231548;
    public static final int image_sort_time_up_selected = 2131231549;
    public static final int image_sort_type_down = 2131231550;
    public static final int image_sort_type_down_selected = 2131231551;
    public static final int image_sort_type_up = 2131231552;
    public static final int image_sort_type_up_selected = 2131231553;
    /**
     * info_base_button and info_button have no initializer here and get their values in the static
     * block below. Being blank finals, they are not constant expressions. Java therefore cannot
     * place them in a switch case label or annotation value, and does not inline them into other
     * classes. Every read happens at run time, and the first read forces this class to initialize.
     */
    public static final int info_base_button;
    public static final int info_button;
    public static final int item_background = 2131231585;
    public static final int item_background_focused = 2131231586;
    public static final int jpg = 2131231604;
    /**
     * levels_body has separate colour entries, green, red, white and yellow, on consecutive values
     * 2131231615 to 2131231618 directly after levels_body at 2131231614.
     */
    public static final int levels_big_circle = 2131231613;
    public static final int levels_body = 2131231614;
    public static final int levels_body_green = 2131231615;
    public static final int levels_body_red = 2131231616;
    public static final int levels_body_white = 2131231617;
    public static final int levels_body_yellow = 2131231618;
    public static final int levels_bubble = 2131231619;
    public static final int levels_horizontal_level = 2131231620;
    public static final int levels_horizontal_level_metka = 2131231621;
    public static final int levels_little_circle = 2131231622;
    public static final int levels_vertical_level_metka = 2131231623;
    /**
     * levels_verticall_level and levels_horizontal_level are different names with different values
     * (2131231624 and 2131231620). References must use the spelling exactly as declared, or the
     * code will not compile.
     */
    public static final int levels_verticall_level = 2131231624;
    public static final int list_item_background = 2131231627;
    public static final int loc_current = 2131231632;
    public static final int loc_current2 = 2131231633;
    public static final int loc_dir = 2131231634;
    public static final int loc_point = 2131231635;
    public static final int loc_pos = 2131231636;
    public static final int loc_posdir = 2131231637;
    public static final int loc_stake = 2131231638;
    public static final int loc_stake1 = 2131231639;
    public static final int loc_stake2 = 2131231640;
    public static final int map_icon = 2131231647;
    public static final int mapbox_compass_icon = 2131231648;
    public static final int mapbox_info_bg_selector = 2131231649;
    public static final int mapbox_info_icon_default = 2131231650;
    public static final int mapbox_info_icon_selected = 2131231651;
    public static final int mapbox_logo_helmet = 2131231652;
    public static final int mapbox_logo_icon = 2131231653;
    public static final int mapbox_marker_icon_default = 2131231654;
    public static final int mapbox_markerview_icon_default = 2131231655;
    public static final int mapbox_mylocation_bg_shape = 2131231656;
    public static final int mapbox_mylocation_icon_bearing = 2131231657;
    public static final int mapbox_mylocation_icon_default = 2131231658;
    public static final int mapbox_popup_window_transparent = 2131231659;
    public static final int mapbox_rounded_corner = 2131231660;
    public static final int mapbox_user_bearing_icon = 2131231661;
    public static final int mapbox_user_icon = 2131231662;
    public static final int mapbox_user_icon_shadow = 2131231663;
    public static final int mapbox_user_icon_stale = 2131231664;
    public static final int mapbox_user_puck_icon = 2131231665;
    public static final int mapbox_user_stroke_icon = 2131231666;
    public static final int marker_default = 2131231667;
    public static final int marker_default_focused_base = 2131231668;
    public static final int moreinfo_arrow = 2131231679;
    public static final int moreinfo_arrow_pressed = 2131231680;
    public static final int mp3 = 2131231683;
    public static final int mp4 = 2131231684;
    public static final int mtrl_snackbar_background = 2131231692;
    public static final int mtrl_tabs_default_indicator = 2131231693;
    public static final int navigation_empty_icon = 2131231694;
    public static final int navigation_up = 2131231695;
    public static final int navigation_up_light = 2131231696;
    public static final int navto_small = 2131231697;
    public static final int next = 2131231702;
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
    public static final int osm_ic_center_map = 2131231778;
    public static final int osm_ic_follow_me = 2131231779;
    public static final int osm_ic_follow_me_on = 2131231780;
    public static final int osm_ic_ic_map_ortho = 2131231781;
    public static final int pdf = 2131231788;
    public static final int person = 2131231789;
    public static final int png = 2131231790;
    /**
     * Not every point_ kind has a selected variant, and the spacing varies. point_catalog and
     * point_catalog_selected are adjacent at 2131231792 and 2131231793. point_survey is 2131231808
     * while point_survey_selected is 2131231810, skipping a value. point_localization has h, hv,
     * v, off and selected variants, and point_design adds surveyed.
     */
    public static final int point_catalog = 2131231792;
    public static final int point_catalog_selected = 2131231793;
    public static final int point_clear = 2131231794;
    public static final int point_default = 2131231795;
    public static final int point_design = 2131231796;
    public static final int point_design_selected = 2131231797;
    public static final int point_design_surveyed = 2131231798;
    public static final int point_localization = 2131231799;
    public static final int point_localization_h = 2131231800;
    public static final int point_localization_hv = 2131231801;
    public static final int point_localization_off = 2131231802;
    public static final int point_localization_selected = 2131231803;
    public static final int point_localization_v = 2131231804;
    public static final int point_measure = 2131231805;
    public static final int point_rtkbase = 2131231806;
    public static final int point_survey = 2131231808;
    public static final int point_survey_selected = 2131231810;
    public static final int point_survey_stakeout = 2131231811;
    public static final int point_trajectory = 2131231812;
    public static final int point_ts = 2131231813;
    public static final int point_ts_selected = 2131231814;
    public static final int point_ts_station = 2131231815;
    public static final int ppt = 2131231822;
    public static final int preference_list_divider_material = 2131231823;
    public static final int previous = 2131231824;
    /**
     * primary is 2131231825 but primary_pressed is 2131231828, with primary_dark and
     * primary_dark_pressed between them. Unlike accent, where the pressed entry is the next
     * number, pressed cannot be found by adding one.
     */
    public static final int primary = 2131231825;
    public static final int primary_dark = 2131231826;
    public static final int primary_dark_pressed = 2131231827;
    public static final int primary_pressed = 2131231828;
    public static final int rar = 2131231839;
    public static final int red_marker = 2131231845;
    public static final int round_navigation_white_48 = 2131231868;
    public static final int rtf = 2131231875;
    public static final int sat_icon = 2131231901;
    public static final int search_icon = 2131231936;
    public static final int selbtn_arc = 2131231939;
    public static final int selbtn_circle = 2131231942;
    public static final int selbtn_circle_3p = 2131231943;
    public static final int selbtn_mapsurvey = 2131231945;
    public static final int selbtn_measarea = 2131231946;
    public static final int selbtn_measline = 2131231947;
    public static final int selbtn_poly = 2131231949;
    public static final int selbtn_pos = 2131231950;
    public static final int selbtn_text = 2131231951;
    public static final int select_icon = 2131231953;
    public static final int selection_rectangle = 2131231954;
    public static final int sharp_add_black_36 = 2131231957;
    public static final int sharp_remove_black_36 = 2131231958;
    /**
     * The four sort_format_ entries are consecutive, 2131231981 to 2131231984, in the same down,
     * down_selected, up, up_selected order as the image_sort_ groups. They sit far from those
     * groups, so they need their own branch in any sort-icon mapping.
     */
    public static final int sort_format_down = 2131231981;
    public static final int sort_format_down_selected = 2131231982;
    public static final int sort_format_up = 2131231983;
    public static final int sort_format_up_selected = 2131231984;
    public static final int sort_icon = 2131231985;
    public static final int tooltip_frame_dark = 2131232036;
    public static final int tooltip_frame_light = 2131232037;
    public static final int twotone_navigation_black_48 = 2131232059;
    public static final int txt = 2131232060;
    public static final int warn = 2131232066;
    public static final int warn_pressed = 2131232067;
    public static final int xls = 2131232072;
    public static final int yandex_logo_en = 2131232075;
    public static final int yandex_logo_en_white = 2131232076;
    public static final int yandex_logo_ru = 2131232077;
    public static final int yandex_logo_ru_white = 2131232078;
    public static final int zip = 2131232081;
    public static final int zoom_in = 2131232083;
    public static final int zoom_out = 2131232085;
    /**
     * From here to the end of the field list, declaration order no longer follows name order,
     * though it does in the long run above. btn_mapsurvey_point is 2131230880, which falls between
     * btn_mapsurvey_fasttrajectory2 at 2131230879 and btn_mapsurvey_trajectory at 2131230882. Code
     * that reads fields by reflection and assumes source order matches name or value order would
     * misplace these entries.
     */
    public static final int btn_mapsurvey_point = 2131230880;
    public static final int btn_mapsurvey_point2 = 2131230881;
    public static final int btn_trav = 2131230897;
    public static final int selbtn_trav = 2131231952;
    /**
     * btn_minus (2131230886) and btn_plus (2131230889) also fall inside the btn_ range above,
     * between btn_measline and btn_moreinfo and between btn_perp and btn_poly respectively. They
     * have no selbtn_ partners.
     */
    public static final int btn_minus = 2131230886;
    public static final int btn_plus = 2131230889;
    public static final int selbtn_intersec = 2131231944;
    /**
     * Each btn_/selbtn_ pair in this block gets two unrelated values. btn_azimuth is 2131230864
     * but selbtn_azimuth is 2131231940, and btn_cint is 2131230869 but selbtn_cint is 2131231941.
     * The pairing must be written out, just as for the pairs above.
     */
    public static final int btn_azimuth = 2131230864;
    public static final int selbtn_azimuth = 2131231940;
    public static final int btn_cint = 2131230869;
    public static final int btn_intersec = 2131230876;
    public static final int selbtn_cint = 2131231941;
    public static final int btn_perp = 2131230888;
    public static final int selbtn_perp = 2131231948;

    static {
        // Java requires each blank final to be assigned exactly once before class initialization
        // completes. Dropping either assignment here, or assigning one twice, fails compilation.
        // The assignments run when the class first initializes, typically on the first read of
        // info_base_button or info_button. Reading one of the constant fields alone is inlined and
        // does not trigger that initialization.
        info_base_button = 2131231559;
        // info_button is one above info_base_button, at 2131231560 against 2131231559. Both lie
        // between image_sort_type_up_selected (2131231553) and item_background (2131231585), and
        // the values in between are not defined here.
        info_button = 2131231560;
    }
}
