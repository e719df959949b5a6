/*
 * Holds int identifiers for named image resources, using the 32-bit Android resource ID form, so
 * that other code can name a resource by field instead of by raw number. Most fields are
 * compile-time constants, each set on its own line. A smaller set is declared blank and assigned
 * in the static initializer at the end. Call sites read both kinds the same way, but the two
 * differ in when the value is fixed and in whether a read starts class initialization. There are
 * no methods and no instance state, so reading a field is the only operation.
 */
package com.eldenia.maplist;

/**
 * The class is final and declares no constructor, so Java supplies a public no-argument one.
 * Instances carry nothing, because every member is static. Every value shares the 0x7f08 prefix.
 * In the Android resource ID layout the top byte is the package and the next byte is the type, so
 * only the low 16 bits tell entries apart. The values are distinct and rise down the list in the
 * same order as the names sort.
 */
public final class R$drawable {
	/**
	 * Each field given a value in its declaration is a constant variable. Java copies the number
	 * into every class that reads it, and such a read does not initialize this class. If a value
	 * here changes, each class that uses it must be recompiled, or it keeps the old number. _blank
	 * (0x7f080007) comes before aac (0x7f080008) because an underscore sorts before a lowercase
	 * letter.
	 */
	public static final int _blank = 0x7f080007;
	public static final int aac = 0x7f080008;
	/**
	 * The abc_ entries take consecutive values from 0x7f080009 through 0x7f08005e: 0x5e − 0x09 + 1
	 * = 86, one for each of the 86 abc_ names listed.
	 */
	public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080009;
	public static final int abc_action_bar_item_background_material = 0x7f08000a;
	public static final int abc_btn_borderless_material = 0x7f08000b;
	public static final int abc_btn_check_material = 0x7f08000c;
	public static final int abc_btn_check_material_anim = 0x7f08000d;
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
	public static final int abc_ic_star_black_16dp = 0x7f08002a;
	public static final int abc_ic_star_black_36dp = 0x7f08002b;
	public static final int abc_ic_star_black_48dp = 0x7f08002c;
	public static final int abc_ic_star_half_black_16dp = 0x7f08002d;
	public static final int abc_ic_star_half_black_36dp = 0x7f08002e;
	public static final int abc_ic_star_half_black_48dp = 0x7f08002f;
	public static final int abc_ic_voice_search_api_material = 0x7f080030;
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
	/**
	 * accent (0x7f08005f) and accent_pressed (0x7f080060) sit one apart. The same adjacent pairing
	 * of a name and its _pressed form recurs later for icon_cancel_normal, icon_ok_normal,
	 * moreinfo_arrow, normal, primary_dark and warn.
	 */
	public static final int accent = 0x7f08005f;
	public static final int accent_pressed = 0x7f080060;
	public static final int amu_bubble_mask = 0x7f080063;
	public static final int amu_bubble_shadow = 0x7f080064;
	public static final int apk = 0x7f080068;
	public static final int avd_hide_password = 0x7f080072;
	public static final int avd_show_password = 0x7f080073;
	public static final int avi = 0x7f080080;
	public static final int back = 0x7f080082;
	public static final int back_light = 0x7f080083;
	public static final int blank = 0x7f08008c;
	public static final int bonuspack_bubble = 0x7f08008d;
	/**
	 * The btn_ names run from btn_arc (0x7f08008f) to btn_zoomtarget (0x7f0800b4): 0xb4 − 0x8f + 1
	 * = 38 values for the 38 names, with no gap between them.
	 */
	public static final int btn_arc = 0x7f08008f;
	public static final int btn_azimuth = 0x7f080090;
	public static final int btn_checkbox_checked_mtrl = 0x7f080091;
	public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f080092;
	public static final int btn_checkbox_unchecked_mtrl = 0x7f080093;
	public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f080094;
	public static final int btn_cint = 0x7f080095;
	public static final int btn_circle = 0x7f080096;
	public static final int btn_circle_3p = 0x7f080097;
	public static final int btn_curpos = 0x7f080098;
	public static final int btn_del = 0x7f080099;
	public static final int btn_drawing = 0x7f08009a;
	public static final int btn_info = 0x7f08009b;
	public static final int btn_intersec = 0x7f08009c;
	public static final int btn_mapsurvey = 0x7f08009d;
	public static final int btn_mapsurvey_fasttrajectory = 0x7f08009e;
	public static final int btn_mapsurvey_fasttrajectory2 = 0x7f08009f;
	public static final int btn_mapsurvey_point = 0x7f0800a0;
	public static final int btn_mapsurvey_point2 = 0x7f0800a1;
	public static final int btn_mapsurvey_trajectory = 0x7f0800a2;
	public static final int btn_mapsurvey_trajectory2 = 0x7f0800a3;
	public static final int btn_measarea = 0x7f0800a4;
	public static final int btn_measline = 0x7f0800a5;
	public static final int btn_minus = 0x7f0800a6;
	public static final int btn_moreinfo = 0x7f0800a7;
	public static final int btn_perp = 0x7f0800a8;
	public static final int btn_plus = 0x7f0800a9;
	public static final int btn_poly = 0x7f0800aa;
	public static final int btn_pos = 0x7f0800ab;
	public static final int btn_radio_off_mtrl = 0x7f0800ac;
	public static final int btn_radio_off_to_on_mtrl_animation = 0x7f0800ad;
	public static final int btn_radio_on_mtrl = 0x7f0800ae;
	public static final int btn_radio_on_to_off_mtrl_animation = 0x7f0800af;
	public static final int btn_text = 0x7f0800b0;
	public static final int btn_trav = 0x7f0800b1;
	public static final int btn_undo = 0x7f0800b2;
	public static final int btn_zoom = 0x7f0800b3;
	public static final int btn_zoomtarget = 0x7f0800b4;
	/**
	 * The button_ entries mix both kinds of field. button_list and button_map are blank and set in
	 * the static block, while their neighbours have fixed values here. Only the declaration form
	 * decides which reads are inlined.
	 */
	public static final int button_calendar = 0x7f0800b9;
	public static final int button_calendarsel = 0x7f0800ba;
	public static final int button_cancel = 0x7f0800bc;
	public static final int button_dark_state = 0x7f0800c0;
	public static final int button_green_state = 0x7f0800cb;
	/**
	 * This field is declared without a value, so it is a blank final. The Java language requires
	 * the static initializer to assign it exactly once, and compilation fails if the assignment is
	 * missing or repeated. Because it is not a constant variable, callers read it at run time, and
	 * the first such read runs the static initializer. It also cannot serve as a switch case label
	 * or an annotation element.
	 */
	public static final int button_list;
	/**
	 * button_map receives 0x7f0800d1 in the static block, while button_mapselected on the next
	 * line is fixed here at 0x7f0800d4. Code that switches on IDs can therefore use the second as
	 * a case label but not the first.
	 */
	public static final int button_map;
	public static final int button_mapselected = 0x7f0800d4;
	public static final int button_ok = 0x7f0800d8;
	public static final int button_primary_state = 0x7f0800dc;
	public static final int button_red_state = 0x7f0800df;
	public static final int button_refresh = 0x7f0800e0;
	public static final int button_string = 0x7f0800e9;
	public static final int button_white_state = 0x7f0800ec;
	public static final int calendar_date_icon = 0x7f0800f0;
	/**
	 * This blank field receives 0x7f0800f1 later, which falls between calendar_date_icon
	 * (0x7f0800f0) and calendarsearchsel_icon (0x7f0800f2). Once the static block has run, the
	 * numeric order down the list therefore holds for blank fields too.
	 */
	public static final int calendarsearch_icon;
	public static final int calendarsearchsel_icon = 0x7f0800f2;
	public static final int center = 0x7f0800fe;
	public static final int common_full_open_on_phone = 0x7f080102;
	public static final int common_google_signin_btn_icon_dark = 0x7f080103;
	public static final int common_google_signin_btn_icon_dark_focused = 0x7f080104;
	public static final int common_google_signin_btn_icon_dark_normal = 0x7f080105;
	public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f080106;
	public static final int common_google_signin_btn_icon_disabled = 0x7f080107;
	public static final int common_google_signin_btn_icon_light = 0x7f080108;
	public static final int common_google_signin_btn_icon_light_focused = 0x7f080109;
	public static final int common_google_signin_btn_icon_light_normal = 0x7f08010a;
	public static final int common_google_signin_btn_icon_light_normal_background = 0x7f08010b;
	public static final int common_google_signin_btn_text_dark = 0x7f08010c;
	public static final int common_google_signin_btn_text_dark_focused = 0x7f08010d;
	public static final int common_google_signin_btn_text_dark_normal = 0x7f08010e;
	public static final int common_google_signin_btn_text_dark_normal_background = 0x7f08010f;
	public static final int common_google_signin_btn_text_disabled = 0x7f080110;
	public static final int common_google_signin_btn_text_light = 0x7f080111;
	public static final int common_google_signin_btn_text_light_focused = 0x7f080112;
	public static final int common_google_signin_btn_text_light_normal = 0x7f080113;
	public static final int common_google_signin_btn_text_light_normal_background = 0x7f080114;
	/**
	 * The compass entries are not offsets of one another. compass is 0x7f080116 and compass_arrow
	 * is 0x7f080117, but compass_t1 is 0x7f080119, so compass_tN does not equal compass plus N.
	 */
	public static final int compass = 0x7f080116;
	public static final int compass_arrow = 0x7f080117;
	public static final int compass_t1 = 0x7f080119;
	public static final int compass_t2 = 0x7f08011a;
	public static final int compass_t3 = 0x7f08011b;
	public static final int design_bottom_navigation_item_background = 0x7f08012c;
	public static final int design_fab_background = 0x7f08012d;
	public static final int design_ic_visibility = 0x7f08012e;
	public static final int design_ic_visibility_off = 0x7f08012f;
	public static final int design_password_eye = 0x7f080130;
	public static final int design_snackbar_background = 0x7f080131;
	public static final int doc = 0x7f08013a;
	public static final int eye_stakeout = 0x7f080155;
	public static final int file = 0x7f08015a;
	public static final int folder = 0x7f080165;
	public static final int gif = 0x7f080169;
	public static final int googleg_disabled_color_18 = 0x7f08016c;
	public static final int googleg_standard_color_18 = 0x7f08016d;
	public static final int header_background = 0x7f080183;
	public static final int ic_action_create = 0x7f080188;
	public static final int ic_action_create_light = 0x7f080189;
	public static final int ic_arrow_down_24dp = 0x7f08019b;
	public static final int ic_jmate_1 = 0x7f0801f1;
	public static final int ic_launcher = 0x7f0801fc;
	public static final int ic_menu_compass = 0x7f080208;
	public static final int ic_menu_mapmode = 0x7f080209;
	public static final int ic_menu_mylocation = 0x7f08020b;
	public static final int ic_menu_offline = 0x7f08020c;
	public static final int ic_mtrl_chip_checked_black = 0x7f080210;
	public static final int ic_mtrl_chip_checked_circle = 0x7f080211;
	public static final int ic_mtrl_chip_close_circle = 0x7f080212;
	/**
	 * icon (0x7f08026b) comes after ic_mtrl_chip_close_circle (0x7f080212) because "ic_" sorts
	 * before "ico", an underscore being lower than "o".
	 */
	public static final int icon = 0x7f08026b;
	public static final int icon_cancel_normal = 0x7f080279;
	public static final int icon_cancel_pressed = 0x7f08027a;
	public static final int icon_clipboard = 0x7f08027b;
	public static final int icon_ok_normal = 0x7f0802a0;
	public static final int icon_ok_pressed = 0x7f0802a1;
	/**
	 * The image_compass_ names form three blocks of four: before_calibration, then rotate_axis1 to
	 * rotate_axis3. Each block starts four values after the previous one, so triumph2 begins at
	 * 0x7f0802f0 = 0x7f0802ec + 4.
	 */
	public static final int image_calibrated_ok_triumph1m = 0x7f0802ea;
	public static final int image_calibrated_ok_triumph3 = 0x7f0802eb;
	public static final int image_compass_triumph1m_before_calibration = 0x7f0802ec;
	public static final int image_compass_triumph1m_rotate_axis1 = 0x7f0802ed;
	public static final int image_compass_triumph1m_rotate_axis2 = 0x7f0802ee;
	public static final int image_compass_triumph1m_rotate_axis3 = 0x7f0802ef;
	public static final int image_compass_triumph2_before_calibration = 0x7f0802f0;
	public static final int image_compass_triumph2_rotate_axis1 = 0x7f0802f1;
	public static final int image_compass_triumph2_rotate_axis2 = 0x7f0802f2;
	public static final int image_compass_triumph2_rotate_axis3 = 0x7f0802f3;
	public static final int image_compass_triumph3_before_calibration = 0x7f0802f4;
	public static final int image_compass_triumph3_rotate_axis1 = 0x7f0802f5;
	public static final int image_compass_triumph3_rotate_axis2 = 0x7f0802f6;
	public static final int image_compass_triumph3_rotate_axis3 = 0x7f0802f7;
	/**
	 * Each set of six edge names takes consecutive values, except where _old names interleave.
	 * image_levels_triumph2_edge1 is 0x7f080306 and edge2 is 0x7f080308, two apart, because
	 * edge1_old holds 0x7f080307.
	 */
	public static final int image_levels = 0x7f0802fb;
	public static final int image_levels_border = 0x7f0802fc;
	public static final int image_levels_border_2 = 0x7f0802fd;
	public static final int image_levels_border_3 = 0x7f0802fe;
	public static final int image_levels_bubble = 0x7f0802ff;
	public static final int image_levels_triumph1m_edge1 = 0x7f080300;
	public static final int image_levels_triumph1m_edge2 = 0x7f080301;
	public static final int image_levels_triumph1m_edge3 = 0x7f080302;
	public static final int image_levels_triumph1m_edge4 = 0x7f080303;
	public static final int image_levels_triumph1m_edge5 = 0x7f080304;
	public static final int image_levels_triumph1m_edge6 = 0x7f080305;
	public static final int image_levels_triumph2_edge1 = 0x7f080306;
	public static final int image_levels_triumph2_edge1_old = 0x7f080307;
	public static final int image_levels_triumph2_edge2 = 0x7f080308;
	public static final int image_levels_triumph2_edge2_old = 0x7f080309;
	public static final int image_levels_triumph2_edge3 = 0x7f08030a;
	public static final int image_levels_triumph2_edge3_old = 0x7f08030b;
	public static final int image_levels_triumph2_edge4 = 0x7f08030c;
	public static final int image_levels_triumph2_edge4_old = 0x7f08030d;
	public static final int image_levels_triumph2_edge5 = 0x7f08030e;
	public static final int image_levels_triumph2_edge5_old = 0x7f08030f;
	public static final int image_levels_triumph2_edge6 = 0x7f080310;
	public static final int image_levels_triumph2_edge6_old = 0x7f080311;
	public static final int image_levels_triumph3_edge1 = 0x7f080312;
	public static final int image_levels_triumph3_edge2 = 0x7f080313;
	public static final int image_levels_triumph3_edge3 = 0x7f080314;
	public static final int image_levels_triumph3_edge4 = 0x7f080315;
	public static final int image_levels_triumph3_edge5 = 0x7f080316;
	public static final int image_levels_triumph3_edge6 = 0x7f080317;
	public static final int image_levels_x_mark = 0x7f080318;
	public static final int image_levels_y_mark = 0x7f080319;
	/**
	 * This field is blank and receives 0x7f08031e in the static block. The sort images form runs
	 * of four values per key, in the order down, down_selected, up, up_selected.
	 */
	public static final int image_sort_address_down;
	public static final int image_sort_address_down_selected = 0x7f08031f;
	/**
	 * The address run mixes kinds. Its two _selected fields are constants, while its plain down
	 * and up fields are blank. Only the _selected ones can act as switch case labels.
	 */
	public static final int image_sort_address_up;
	public static final int image_sort_address_up_selected = 0x7f080321;
	/**
	 * From here to image_sort_type_up_selected, every field is blank. That is 32 fields, eight
	 * keys of four each, assigned 0x7f080322 through 0x7f080341: 0x341 − 0x322 + 1 = 32.
	 */
	public static final int image_sort_code_down;
	public static final int image_sort_code_down_selected;
	public static final int image_sort_code_up;
	public static final int image_sort_code_up_selected;
	public static final int image_sort_comment_down;
	public static final int image_sort_comment_down_selected;
	public static final int image_sort_comment_up;
	public static final int image_sort_comment_up_selected;
	public static final int image_sort_cs_down;
	public static final int image_sort_cs_down_selected;
	public static final int image_sort_cs_up;
	public static final int image_sort_cs_up_selected;
	public static final int image_sort_distance_down;
	public static final int image_sort_distance_down_selected;
	public static final int image_sort_distance_up;
	public static final int image_sort_distance_up_selected;
	public static final int image_sort_name_down;
	public static final int image_sort_name_down_selected;
	public static final int image_sort_name_up;
	public static final int image_sort_name_up_selected;
	public static final int image_sort_size_down;
	public static final int image_sort_size_down_selected;
	public static final int image_sort_size_up;
	public static final int image_sort_size_up_selected;
	public static final int image_sort_time_down;
	public static final int image_sort_time_down_selected;
	public static final int image_sort_time_up;
	public static final int image_sort_time_up_selected;
	public static final int image_sort_type_down;
	public static final int image_sort_type_down_selected;
	public static final int image_sort_type_up;
	public static final int image_sort_type_up_selected;
	/**
	 * info_button (0x7f080348) is higher than the last sort value (0x7f080341), so the ascending
	 * order continues across the change from blank fields back to initialized ones.
	 */
	public static final int info_button = 0x7f080348;
	public static final int item_background = 0x7f080361;
	/**
	 * This field is blank and receives 0x7f080362, one above item_background's 0x7f080361 on the
	 * line before.
	 */
	public static final int item_background_focused;
	public static final int jpg = 0x7f080374;
	public static final int levels_big_circle = 0x7f08037d;
	public static final int levels_body = 0x7f08037e;
	public static final int levels_body_green = 0x7f08037f;
	public static final int levels_body_red = 0x7f080380;
	public static final int levels_body_white = 0x7f080381;
	public static final int levels_body_yellow = 0x7f080382;
	public static final int levels_bubble = 0x7f080383;
	public static final int levels_horizontal_level = 0x7f080384;
	public static final int levels_horizontal_level_metka = 0x7f080385;
	public static final int levels_little_circle = 0x7f080386;
	public static final int levels_vertical_level_metka = 0x7f080387;
	public static final int levels_verticall_level = 0x7f080388;
	/**
	 * This field is blank and receives 0x7f08038b. It is the only blank field between
	 * item_background_focused and the sort_format_ entries.
	 */
	public static final int list_item_background;
	public static final int loc_current = 0x7f080390;
	public static final int loc_current2 = 0x7f080391;
	public static final int loc_dir = 0x7f080392;
	public static final int loc_point = 0x7f080393;
	public static final int loc_pos = 0x7f080394;
	public static final int loc_posdir = 0x7f080395;
	public static final int loc_stake = 0x7f080396;
	public static final int loc_stake1 = 0x7f080397;
	public static final int loc_stake2 = 0x7f080398;
	public static final int map_icon = 0x7f08039f;
	public static final int mapbox_compass_icon = 0x7f0803a0;
	public static final int mapbox_info_bg_selector = 0x7f0803a1;
	public static final int mapbox_info_icon_default = 0x7f0803a2;
	public static final int mapbox_info_icon_selected = 0x7f0803a3;
	public static final int mapbox_logo_helmet = 0x7f0803a4;
	public static final int mapbox_logo_icon = 0x7f0803a5;
	public static final int mapbox_marker_icon_default = 0x7f0803a6;
	public static final int mapbox_markerview_icon_default = 0x7f0803a7;
	public static final int mapbox_mylocation_bg_shape = 0x7f0803a8;
	public static final int mapbox_mylocation_icon_bearing = 0x7f0803a9;
	public static final int mapbox_mylocation_icon_default = 0x7f0803aa;
	public static final int mapbox_popup_window_transparent = 0x7f0803ab;
	public static final int mapbox_rounded_corner = 0x7f0803ac;
	public static final int mapbox_user_bearing_icon = 0x7f0803ad;
	public static final int mapbox_user_icon = 0x7f0803ae;
	public static final int mapbox_user_icon_shadow = 0x7f0803af;
	public static final int mapbox_user_icon_stale = 0x7f0803b0;
	public static final int mapbox_user_puck_icon = 0x7f0803b1;
	public static final int mapbox_user_stroke_icon = 0x7f0803b2;
	public static final int marker_default = 0x7f0803b3;
	public static final int marker_default_focused_base = 0x7f0803b4;
	public static final int moreinfo_arrow = 0x7f0803bf;
	public static final int moreinfo_arrow_pressed = 0x7f0803c0;
	public static final int mp3 = 0x7f0803c3;
	public static final int mp4 = 0x7f0803c4;
	public static final int mtrl_snackbar_background = 0x7f0803cc;
	public static final int mtrl_tabs_default_indicator = 0x7f0803cd;
	public static final int navigation_empty_icon = 0x7f0803ce;
	public static final int navigation_up = 0x7f0803cf;
	public static final int navigation_up_light = 0x7f0803d0;
	public static final int navto_small = 0x7f0803d1;
	public static final int next = 0x7f0803d6;
	public static final int normal = 0x7f0803df;
	public static final int normal_pressed = 0x7f0803e0;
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
	public static final int osm_ic_center_map = 0x7f080422;
	public static final int osm_ic_follow_me = 0x7f080423;
	public static final int osm_ic_follow_me_on = 0x7f080424;
	public static final int osm_ic_ic_map_ortho = 0x7f080425;
	public static final int pdf = 0x7f08042c;
	public static final int person = 0x7f08042d;
	public static final int png = 0x7f08042e;
	/**
	 * The point_ names run from 0x7f080430 to 0x7f080447. Wherever a name has a _selected form,
	 * that form has the higher value. For example, point_design is 0x7f080434 and
	 * point_design_selected is 0x7f080435.
	 */
	public static final int point_catalog = 0x7f080430;
	public static final int point_catalog_selected = 0x7f080431;
	public static final int point_clear = 0x7f080432;
	public static final int point_default = 0x7f080433;
	public static final int point_design = 0x7f080434;
	public static final int point_design_selected = 0x7f080435;
	public static final int point_design_surveyed = 0x7f080436;
	public static final int point_localization = 0x7f080437;
	public static final int point_localization_h = 0x7f080438;
	public static final int point_localization_hv = 0x7f080439;
	public static final int point_localization_off = 0x7f08043a;
	public static final int point_localization_selected = 0x7f08043b;
	public static final int point_localization_v = 0x7f08043c;
	public static final int point_measure = 0x7f08043d;
	public static final int point_rtkbase = 0x7f08043e;
	public static final int point_survey = 0x7f080440;
	public static final int point_survey_selected = 0x7f080442;
	public static final int point_survey_stakeout = 0x7f080443;
	public static final int point_trajectory = 0x7f080444;
	public static final int point_ts = 0x7f080445;
	public static final int point_ts_selected = 0x7f080446;
	public static final int point_ts_station = 0x7f080447;
	public static final int ppt = 0x7f08044e;
	public static final int preference_list_divider_material = 0x7f08044f;
	public static final int previous = 0x7f080450;
	public static final int primary = 0x7f080451;
	public static final int primary_dark = 0x7f080452;
	public static final int primary_dark_pressed = 0x7f080453;
	public static final int primary_pressed = 0x7f080454;
	public static final int rar = 0x7f08045f;
	public static final int red_marker = 0x7f080465;
	public static final int round_navigation_white_48 = 0x7f08047c;
	public static final int rtf = 0x7f080483;
	public static final int sat_icon = 0x7f08049d;
	public static final int search_icon = 0x7f0804c0;
	/**
	 * The selbtn_ names share suffixes with the btn_ names but occupy their own run, 0x7f0804c3 to
	 * 0x7f0804d0. btn_arc is 0x7f08008f and selbtn_arc is 0x7f0804c3, so changing the prefix gives
	 * an unrelated ID, not a fixed offset.
	 */
	public static final int selbtn_arc = 0x7f0804c3;
	public static final int selbtn_azimuth = 0x7f0804c4;
	public static final int selbtn_cint = 0x7f0804c5;
	public static final int selbtn_circle = 0x7f0804c6;
	public static final int selbtn_circle_3p = 0x7f0804c7;
	public static final int selbtn_intersec = 0x7f0804c8;
	public static final int selbtn_mapsurvey = 0x7f0804c9;
	public static final int selbtn_measarea = 0x7f0804ca;
	public static final int selbtn_measline = 0x7f0804cb;
	public static final int selbtn_perp = 0x7f0804cc;
	public static final int selbtn_poly = 0x7f0804cd;
	public static final int selbtn_pos = 0x7f0804ce;
	public static final int selbtn_text = 0x7f0804cf;
	public static final int selbtn_trav = 0x7f0804d0;
	public static final int select_icon = 0x7f0804d1;
	public static final int selection_rectangle = 0x7f0804d2;
	public static final int sharp_add_black_36 = 0x7f0804d5;
	public static final int sharp_remove_black_36 = 0x7f0804d6;
	/**
	 * This field is blank, like sort_format_up two lines below. Of the four sort_format_ fields,
	 * only the two _selected ones are constants.
	 */
	public static final int sort_format_down;
	public static final int sort_format_down_selected = 0x7f0804ee;
	public static final int sort_format_up;
	public static final int sort_format_up_selected = 0x7f0804f0;
	public static final int sort_icon = 0x7f0804f1;
	public static final int tooltip_frame_dark = 0x7f080524;
	public static final int tooltip_frame_light = 0x7f080525;
	public static final int twotone_navigation_black_48 = 0x7f08053b;
	public static final int txt = 0x7f08053c;
	public static final int warn = 0x7f080542;
	public static final int warn_pressed = 0x7f080543;
	public static final int xls = 0x7f080548;
	public static final int yandex_logo_en = 0x7f08054b;
	public static final int yandex_logo_en_white = 0x7f08054c;
	public static final int yandex_logo_ru = 0x7f08054d;
	public static final int yandex_logo_ru_white = 0x7f08054e;
	public static final int zip = 0x7f080551;
	public static final int zoom_in = 0x7f080553;
	/**
	 * zoom_out (0x7f080555) holds the highest value in the class, and every other field, constant
	 * or blank, falls below it.
	 */
	public static final int zoom_out = 0x7f080555;

	static {
		// This block runs once, when the class is initialized, and the first read of any blank
		// field above triggers it. Reads of constant fields are inlined and never start it.
		// Assigning here a field that already has an initializer is also a compile error.
		button_list = 0x7f0800cd;
		button_map = 0x7f0800d1;
		calendarsearch_icon = 0x7f0800f1;
		// The image_sort_ assignments come in blocks of four, each block starting four above the
		// last. code starts at 0x7f080322, comment at 0x7f080326 and cs at 0x7f08032a, continuing
		// up to type at 0x7f08033e.
		image_sort_address_down = 0x7f08031e;
		image_sort_address_up = 0x7f080320;
		image_sort_code_down = 0x7f080322;
		image_sort_code_down_selected = 0x7f080323;
		image_sort_code_up = 0x7f080324;
		image_sort_code_up_selected = 0x7f080325;
		image_sort_comment_down = 0x7f080326;
		image_sort_comment_down_selected = 0x7f080327;
		image_sort_comment_up = 0x7f080328;
		image_sort_comment_up_selected = 0x7f080329;
		image_sort_cs_down = 0x7f08032a;
		image_sort_cs_down_selected = 0x7f08032b;
		image_sort_cs_up = 0x7f08032c;
		image_sort_cs_up_selected = 0x7f08032d;
		// Within a block, offsets 0 to 3 from the key's base are down, down_selected, up and
		// up_selected. For distance, that gives 0x7f08032e, 0x7f08032f, 0x7f080330 and 0x7f080331.
		image_sort_distance_down = 0x7f08032e;
		image_sort_distance_down_selected = 0x7f08032f;
		image_sort_distance_up = 0x7f080330;
		image_sort_distance_up_selected = 0x7f080331;
		image_sort_name_down = 0x7f080332;
		image_sort_name_down_selected = 0x7f080333;
		image_sort_name_up = 0x7f080334;
		image_sort_name_up_selected = 0x7f080335;
		image_sort_size_down = 0x7f080336;
		image_sort_size_down_selected = 0x7f080337;
		image_sort_size_up = 0x7f080338;
		image_sort_size_up_selected = 0x7f080339;
		image_sort_time_down = 0x7f08033a;
		image_sort_time_down_selected = 0x7f08033b;
		image_sort_time_up = 0x7f08033c;
		image_sort_time_up_selected = 0x7f08033d;
		image_sort_type_down = 0x7f08033e;
		image_sort_type_down_selected = 0x7f08033f;
		image_sort_type_up = 0x7f080340;
		image_sort_type_up_selected = 0x7f080341;
		// Each assignment is a plain literal that depends on no other field. Reordering the lines
		// in this block therefore leaves every value unchanged.
		item_background_focused = 0x7f080362;
		list_item_background = 0x7f08038b;
		// These two complete the run 0x7f0804ed to 0x7f0804f0, whose _selected members are fixed
		// above. The run ends just below sort_icon at 0x7f0804f1.
		sort_format_down = 0x7f0804ed;
		sort_format_up = 0x7f0804ef;
	}
}
