/*
 * Holds int constants that each pair one color resource name with a fixed identifier. The class
 * has no logic and no mutable state, so it is only read through its static fields. Every value
 * lies between 2131099649 and 2131099812, and all of them start with 0x7F06 in hex, so only the
 * low 16 bits tell entries apart. Each field is a static final int set from a literal, so Java
 * treats it as a constant and copies its value into any class that reads it when that class is
 * compiled; a changed value reaches those readers only after they are recompiled.
 */
package com.eldenia.utils;

/**
 * Declared final, so no subclass can add or shadow entries. It declares no constructor, so Java
 * supplies a public no-argument one, but all the data lives in the static fields.
 */
public final class R$color {
    /**
     * 2131099662 is 0x7F06000E, so its low 16 bits give entry 14. The related
     * abc_search_url_text_normal, _pressed and _selected fields, declared further down, hold
     * entries 15, 16 and 17, so the declaration order in this class does not follow numeric order.
     */
    public static final int abc_search_url_text = 2131099662;
    public static final int mtrl_btn_stroke_color_selector = 2131099753;
    public static final int material_blue_grey_900 = 2131099737;
    /**
     * The four mtrl_textinput_* colors take the run 2131099770 to 2131099773 (default, disabled,
     * filled background, hovered), even though their declarations are scattered through the class.
     */
    public static final int mtrl_textinput_default_box_stroke_color = 2131099770;
    public static final int material_blue_grey_800 = 2131099736;
    public static final int material_blue_grey_950 = 2131099738;
    public static final int androidx_core_secondary_text_default_material_light = 2131099677;
    public static final int background_floating_material_dark = 2131099678;
    public static final int bright_foreground_disabled_material_dark = 2131099682;
    /**
     * This is the smallest value in the class. 2131099649 minus 0x7F060000 (2131099648) leaves 1,
     * so entry numbering here starts at 1 and no field holds 0x7F060000 itself.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131099649;
    public static final int mtrl_chip_background_color = 2131099758;
    public static final int mtrl_tabs_icon_color_selector = 2131099765;
    public static final int material_deep_teal_200 = 2131099739;
    /**
     * This is the largest value: 2131099812 is 0x7F0600A4, entry 164. Entries 1 to 164 leave room
     * for 164 fields, but the class declares 137, so some numbers in that range belong to no field
     * and a value can't serve as a dense array index.
     */
    public static final int tooltip_background_light = 2131099812;
    public static final int mtrl_tabs_icon_color_selector_colored = 2131099766;
    public static final int notification_icon_bg_color = 2131099775;
    /**
     * The material_grey_* values run from 2131099741 for grey_100 up to 2131099747 for grey_900,
     * one entry per shade in name order.
     */
    public static final int material_grey_100 = 2131099741;
    public static final int primary_text_disabled_material_dark = 2131099788;
    public static final int ripple_material_dark = 2131099792;
    public static final int switch_thumb_normal_material_dark = 2131099806;
    public static final int tooltip_background_dark = 2131099811;
    public static final int abc_search_url_text_normal = 2131099663;
    public static final int material_grey_300 = 2131099742;
    public static final int mtrl_btn_text_color_selector = 2131099756;
    public static final int material_deep_teal_500 = 2131099740;
    /**
     * colorPrimaryDark (2131099694) and primaryColorDark (2131099778) differ by 84, so these
     * similar names select separate entries. Swapping one for the other still compiles and quietly
     * picks a different resource.
     */
    public static final int colorPrimaryDark = 2131099694;
    public static final int material_grey_600 = 2131099744;
    public static final int background_floating_material_light = 2131099679;
    public static final int abc_search_url_text_selected = 2131099665;
    public static final int mtrl_btn_text_btn_ripple_color = 2131099754;
    public static final int abc_tint_spinner = 2131099672;
    public static final int androidx_core_ripple_material_light = 2131099676;
    public static final int primary_text_default_material_light = 2131099787;
    /**
     * secondaryColorDark is 2131099794 and secondaryColorLight is 2131099795, so the two secondary
     * colors sit at neighbouring entries 146 and 147.
     */
    public static final int secondaryColorDark = 2131099794;
    public static final int secondary_text_default_material_dark = 2131099796;
    /**
     * primaryColorDark2 is 2131099779, one above primaryColorDark. No field in this class holds
     * 2131099780, the value between it and primaryColorLight at 2131099781.
     */
    public static final int primaryColorDark2 = 2131099779;
    public static final int mtrl_tabs_legacy_text_color_selector = 2131099767;
    public static final int switch_thumb_disabled_material_dark = 2131099802;
    public static final int mtrl_scrim_color = 2131099763;
    public static final int abc_tint_switch_track = 2131099673;
    public static final int foreground_material_dark = 2131099726;
    public static final int mtrl_chip_close_icon_tint = 2131099759;
    public static final int abc_tint_default = 2131099669;
    public static final int mtrl_text_btn_text_color_selector = 2131099769;
    public static final int abc_decor_view_status_guard_light = 2131099655;
    public static final int primary_dark_material_dark = 2131099782;
    public static final int mtrl_btn_transparent_bg_color = 2131099757;
    public static final int material_grey_850 = 2131099746;
    public static final int secondary_text_disabled_material_light = 2131099799;
    public static final int abc_search_url_text_pressed = 2131099664;
    public static final int bright_foreground_inverse_material_light = 2131099685;
    public static final int primary_dark_material_light = 2131099783;
    public static final int material_grey_50 = 2131099743;
    public static final int design_error = 2131099710;
    public static final int accent_material_light = 2131099675;
    public static final int secondary_text_default_material_light = 2131099797;
    public static final int abc_primary_text_disable_only_material_light = 2131099659;
    public static final int mtrl_btn_text_color_disabled = 2131099755;
    public static final int notification_action_color_filter = 2131099774;
    public static final int abc_tint_btn_checkable = 2131099668;
    public static final int bright_foreground_disabled_material_light = 2131099683;
    public static final int design_snackbar_background_color = 2131099718;
    public static final int button_material_dark = 2131099688;
    public static final int error_color_material_dark = 2131099724;
    public static final int mtrl_tabs_colored_ripple_color = 2131099764;
    public static final int mtrl_chip_ripple_color = 2131099760;
    public static final int preference_fallback_accent_color = 2131099777;
    public static final int abc_primary_text_disable_only_material_dark = 2131099658;
    public static final int abc_color_highlight_material = 2131099653;
    public static final int primary_material_light = 2131099785;
    public static final int abc_primary_text_material_light = 2131099661;
    public static final int bright_foreground_material_light = 2131099687;
    public static final int design_bottom_navigation_shadow_color = 2131099707;
    public static final int cardview_shadow_start_color = 2131099693;
    public static final int primary_text_disabled_material_light = 2131099789;
    public static final int switch_thumb_normal_material_light = 2131099807;
    public static final int bright_foreground_material_dark = 2131099686;
    public static final int material_grey_900 = 2131099747;
    public static final int mtrl_chip_text_color = 2131099761;
    public static final int design_fab_shadow_mid_color = 2131099712;
    /**
     * The mtrl_btn_* colors fill the run 2131099750 to 2131099757: disabled background here, then
     * background selector, ripple, stroke selector, text-button ripple, disabled text, text
     * selector and transparent background, each one above the last.
     */
    public static final int mtrl_btn_bg_color_disabled = 2131099750;
    public static final int design_tint_password_toggle = 2131099719;
    public static final int button_material_light = 2131099689;
    public static final int cardview_dark_background = 2131099690;
    public static final int abc_background_cache_hint_selector_material_light = 2131099650;
    public static final int mtrl_fab_ripple_color = 2131099762;
    public static final int secondary_text_disabled_material_dark = 2131099798;
    public static final int primaryColorLight = 2131099781;
    public static final int background_material_light = 2131099681;
    public static final int abc_btn_colored_borderless_text_material = 2131099651;
    public static final int design_fab_stroke_end_inner_color = 2131099714;
    public static final int cardview_shadow_end_color = 2131099692;
    public static final int mtrl_bottom_nav_colored_item_tint = 2131099748;
    public static final int background_material_dark = 2131099680;
    public static final int switch_thumb_disabled_material_light = 2131099803;
    public static final int mtrl_tabs_ripple_color = 2131099768;
    public static final int design_fab_stroke_end_outer_color = 2131099715;
    public static final int mtrl_btn_ripple_color = 2131099752;
    public static final int abc_tint_seek_thumb = 2131099671;
    public static final int design_fab_shadow_start_color = 2131099713;
    public static final int ripple_material_light = 2131099793;
    public static final int material_grey_800 = 2131099745;
    public static final int dim_foreground_disabled_material_dark = 2131099720;
    public static final int design_fab_stroke_top_outer_color = 2131099717;
    public static final int dim_foreground_material_dark = 2131099722;
    public static final int mtrl_bottom_nav_item_tint = 2131099749;
    public static final int bright_foreground_inverse_material_dark = 2131099684;
    public static final int dim_foreground_material_light = 2131099723;
    public static final int abc_hint_foreground_material_light = 2131099657;
    public static final int abc_hint_foreground_material_dark = 2131099656;
    public static final int highlighted_text_material_dark = 2131099728;
    public static final int mtrl_textinput_hovered_box_stroke_color = 2131099773;
    public static final int foreground_material_light = 2131099727;
    public static final int dim_foreground_disabled_material_light = 2131099721;
    public static final int abc_decor_view_status_guard = 2131099654;
    public static final int primary_material_dark = 2131099784;
    public static final int switch_thumb_material_dark = 2131099804;
    public static final int mtrl_textinput_disabled_color = 2131099771;
    public static final int primary_text_default_material_dark = 2131099786;
    public static final int abc_btn_colored_text_material = 2131099652;
    public static final int secondaryColorLight = 2131099795;
    public static final int highlighted_text_material_light = 2131099729;
    public static final int abc_secondary_text_material_light = 2131099667;
    public static final int abc_primary_text_material_dark = 2131099660;
    public static final int abc_secondary_text_material_dark = 2131099666;
    public static final int abc_tint_edittext = 2131099670;
    public static final int accent_material_dark = 2131099674;
    public static final int cardview_light_background = 2131099691;
    public static final int design_default_color_primary = 2131099708;
    public static final int design_default_color_primary_dark = 2131099709;
    public static final int design_fab_shadow_end_color = 2131099711;
    public static final int design_fab_stroke_top_inner_color = 2131099716;
    public static final int error_color_material_light = 2131099725;
    public static final int mtrl_btn_bg_color_selector = 2131099751;
    public static final int mtrl_textinput_filled_box_default_background_color = 2131099772;
    public static final int primaryColorDark = 2131099778;
    /**
     * This is the last declared field but not the largest value: 2131099805 is entry 157. A new
     * field needs a value no other field uses. Equal constants can't be told apart by ==, and a
     * switch listing both as case labels would not compile.
     */
    public static final int switch_thumb_material_light = 2131099805;
}
