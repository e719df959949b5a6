/*
 * Holds int identifiers as public static final fields that callers read by name, for example
 * R$color.accent_material_dark, without needing an instance. Every value has the upper half
 * 0x7f06, and the values rise strictly in declaration order, so no two fields here share a number.
 * Most fields have an inline initializer, which makes them compile-time constants that javac
 * copies into any class that reads them. default_blue_light and progress_gray are blank finals set
 * in the static block instead, so reading either one loads and initializes this class at run time.
 */
package com.eldenia.smarttip;

/**
 * Final, so it cannot be subclassed; it has no instance fields, and nothing here depends on an
 * object being created.
 */
public final class R$color {
    /**
     * Values start at 0x7f060001 and climb by exactly one per line through colorPrimaryDark at
     * 0x7f06002e; only the lower half varies, because the upper half stays 0x7f06 for every field
     * in this class.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f060001;
    public static final int abc_background_cache_hint_selector_material_light = 0x7f060002;
    public static final int abc_btn_colored_borderless_text_material = 0x7f060003;
    public static final int abc_btn_colored_text_material = 0x7f060004;
    public static final int abc_color_highlight_material = 0x7f060005;
    public static final int abc_decor_view_status_guard = 0x7f060006;
    public static final int abc_decor_view_status_guard_light = 0x7f060007;
    /**
     * Wherever a name ending in _dark has a partner ending in _light, the _light value is exactly
     * one higher: here 0x7f060008 and 0x7f060009, and below that 0x7f06000c and 0x7f06000d.
     */
    public static final int abc_hint_foreground_material_dark = 0x7f060008;
    public static final int abc_hint_foreground_material_light = 0x7f060009;
    public static final int abc_primary_text_disable_only_material_dark = 0x7f06000a;
    public static final int abc_primary_text_disable_only_material_light = 0x7f06000b;
    public static final int abc_primary_text_material_dark = 0x7f06000c;
    public static final int abc_primary_text_material_light = 0x7f06000d;
    /**
     * Four consecutive values from 0x7f06000e to 0x7f060011 sit under the same abc_search_url_text
     * prefix, in alphabetical order of their suffixes.
     */
    public static final int abc_search_url_text = 0x7f06000e;
    public static final int abc_search_url_text_normal = 0x7f06000f;
    public static final int abc_search_url_text_pressed = 0x7f060010;
    public static final int abc_search_url_text_selected = 0x7f060011;
    public static final int abc_secondary_text_material_dark = 0x7f060012;
    public static final int abc_secondary_text_material_light = 0x7f060013;
    public static final int abc_tint_btn_checkable = 0x7f060014;
    public static final int abc_tint_default = 0x7f060015;
    public static final int abc_tint_edittext = 0x7f060016;
    public static final int abc_tint_seek_thumb = 0x7f060017;
    public static final int abc_tint_spinner = 0x7f060018;
    public static final int abc_tint_switch_track = 0x7f060019;
    /**
     * Continues the pair rule: 0x7f06001a for the _dark entry and 0x7f06001b for the _light one.
     */
    public static final int accent_material_dark = 0x7f06001a;
    public static final int accent_material_light = 0x7f06001b;
    public static final int androidx_core_ripple_material_light = 0x7f06001c;
    public static final int androidx_core_secondary_text_default_material_light = 0x7f06001d;
    public static final int background_floating_material_dark = 0x7f06001e;
    public static final int background_floating_material_light = 0x7f06001f;
    public static final int background_material_dark = 0x7f060020;
    public static final int background_material_light = 0x7f060021;
    public static final int bright_foreground_disabled_material_dark = 0x7f060022;
    public static final int bright_foreground_disabled_material_light = 0x7f060023;
    public static final int bright_foreground_inverse_material_dark = 0x7f060024;
    public static final int bright_foreground_inverse_material_light = 0x7f060025;
    public static final int bright_foreground_material_dark = 0x7f060026;
    public static final int bright_foreground_material_light = 0x7f060027;
    public static final int button_material_dark = 0x7f060028;
    public static final int button_material_light = 0x7f060029;
    /**
     * Here the dark/light word sits mid-name, and the dark entry is still one below the light one:
     * 0x7f06002a against 0x7f06002b.
     */
    public static final int cardview_dark_background = 0x7f06002a;
    public static final int cardview_light_background = 0x7f06002b;
    public static final int cardview_shadow_end_color = 0x7f06002c;
    public static final int cardview_shadow_start_color = 0x7f06002d;
    /**
     * Last of the run that rises by one from the start of the class; the next declared value is
     * 0x7f06003a.
     */
    public static final int colorPrimaryDark = 0x7f06002e;
    /**
     * Has no initializer, so it is a blank final that the static block must assign exactly once,
     * to 0x7f06003a. Because it is not a constant expression, javac does not inline it. It cannot
     * be a switch case label or an annotation argument. Every read is a real field access that
     * first triggers initialization of this class.
     */
    public static final int default_blue_light;
    /**
     * Returns to inline constants at 0x7f06003b, one above default_blue_light, so the ascending
     * order holds across the blank final.
     */
    public static final int design_bottom_navigation_shadow_color = 0x7f06003b;
    public static final int design_default_color_primary = 0x7f06003c;
    public static final int design_default_color_primary_dark = 0x7f06003d;
    public static final int design_error = 0x7f06003e;
    public static final int design_fab_shadow_end_color = 0x7f06003f;
    public static final int design_fab_shadow_mid_color = 0x7f060040;
    public static final int design_fab_shadow_start_color = 0x7f060041;
    public static final int design_fab_stroke_end_inner_color = 0x7f060042;
    public static final int design_fab_stroke_end_outer_color = 0x7f060043;
    public static final int design_fab_stroke_top_inner_color = 0x7f060044;
    public static final int design_fab_stroke_top_outer_color = 0x7f060045;
    /**
     * The design_* entries run from 0x7f06003b to 0x7f060047 without skipping a value.
     */
    public static final int design_snackbar_background_color = 0x7f060046;
    public static final int design_tint_password_toggle = 0x7f060047;
    public static final int dim_foreground_disabled_material_dark = 0x7f060048;
    public static final int dim_foreground_disabled_material_light = 0x7f060049;
    public static final int dim_foreground_material_dark = 0x7f06004a;
    public static final int dim_foreground_material_light = 0x7f06004b;
    public static final int error_color_material_dark = 0x7f06004c;
    public static final int error_color_material_light = 0x7f06004d;
    public static final int foreground_material_dark = 0x7f06004e;
    public static final int foreground_material_light = 0x7f06004f;
    public static final int highlighted_text_material_dark = 0x7f060050;
    public static final int highlighted_text_material_light = 0x7f060051;
    /**
     * The material_* run starts at 0x7f060058. Values follow the names sorted as text, not their
     * numeric suffixes: material_grey_50 gets 0x7f06005f, after material_grey_300 at 0x7f06005e,
     * because "50" sorts after "300" character by character.
     */
    public static final int material_blue_grey_800 = 0x7f060058;
    public static final int material_blue_grey_900 = 0x7f060059;
    public static final int material_blue_grey_950 = 0x7f06005a;
    public static final int material_deep_teal_200 = 0x7f06005b;
    public static final int material_deep_teal_500 = 0x7f06005c;
    public static final int material_grey_100 = 0x7f06005d;
    public static final int material_grey_300 = 0x7f06005e;
    public static final int material_grey_50 = 0x7f06005f;
    public static final int material_grey_600 = 0x7f060060;
    public static final int material_grey_800 = 0x7f060061;
    public static final int material_grey_850 = 0x7f060062;
    public static final int material_grey_900 = 0x7f060063;
    /**
     * The mtrl_* entries take consecutive values from 0x7f060064 to 0x7f06007d, again ordered by
     * name as text.
     */
    public static final int mtrl_bottom_nav_colored_item_tint = 0x7f060064;
    public static final int mtrl_bottom_nav_item_tint = 0x7f060065;
    public static final int mtrl_btn_bg_color_disabled = 0x7f060066;
    public static final int mtrl_btn_bg_color_selector = 0x7f060067;
    public static final int mtrl_btn_ripple_color = 0x7f060068;
    public static final int mtrl_btn_stroke_color_selector = 0x7f060069;
    public static final int mtrl_btn_text_btn_ripple_color = 0x7f06006a;
    public static final int mtrl_btn_text_color_disabled = 0x7f06006b;
    public static final int mtrl_btn_text_color_selector = 0x7f06006c;
    public static final int mtrl_btn_transparent_bg_color = 0x7f06006d;
    public static final int mtrl_chip_background_color = 0x7f06006e;
    public static final int mtrl_chip_close_icon_tint = 0x7f06006f;
    public static final int mtrl_chip_ripple_color = 0x7f060070;
    public static final int mtrl_chip_text_color = 0x7f060071;
    public static final int mtrl_fab_ripple_color = 0x7f060072;
    public static final int mtrl_scrim_color = 0x7f060073;
    public static final int mtrl_tabs_colored_ripple_color = 0x7f060074;
    public static final int mtrl_tabs_icon_color_selector = 0x7f060075;
    public static final int mtrl_tabs_icon_color_selector_colored = 0x7f060076;
    public static final int mtrl_tabs_legacy_text_color_selector = 0x7f060077;
    public static final int mtrl_tabs_ripple_color = 0x7f060078;
    public static final int mtrl_text_btn_text_color_selector = 0x7f060079;
    public static final int mtrl_textinput_default_box_stroke_color = 0x7f06007a;
    public static final int mtrl_textinput_disabled_color = 0x7f06007b;
    public static final int mtrl_textinput_filled_box_default_background_color = 0x7f06007c;
    public static final int mtrl_textinput_hovered_box_stroke_color = 0x7f06007d;
    public static final int notification_action_color_filter = 0x7f06007e;
    public static final int notification_icon_bg_color = 0x7f06007f;
    /**
     * From here the step between neighbours is no longer always one: 0x7f060081, 0x7f060082,
     * 0x7f060083, then 0x7f060085.
     */
    public static final int preference_fallback_accent_color = 0x7f060081;
    public static final int primaryColorDark = 0x7f060082;
    public static final int primaryColorDark2 = 0x7f060083;
    public static final int primaryColorLight = 0x7f060085;
    public static final int primary_dark_material_dark = 0x7f060086;
    public static final int primary_dark_material_light = 0x7f060087;
    public static final int primary_material_dark = 0x7f060088;
    public static final int primary_material_light = 0x7f060089;
    public static final int primary_text_default_material_dark = 0x7f06008a;
    public static final int primary_text_default_material_light = 0x7f06008b;
    public static final int primary_text_disabled_material_dark = 0x7f06008c;
    public static final int primary_text_disabled_material_light = 0x7f06008d;
    /**
     * Second blank final in this class; the static block gives it 0x7f06008e, between 0x7f06008d
     * above and 0x7f06008f below.
     */
    public static final int progress_gray;
    public static final int progress_gray_dark = 0x7f06008f;
    public static final int ripple_material_dark = 0x7f060090;
    public static final int ripple_material_light = 0x7f060091;
    public static final int secondaryColorDark = 0x7f060092;
    public static final int secondaryColorLight = 0x7f060093;
    public static final int secondary_text_default_material_dark = 0x7f060094;
    public static final int secondary_text_default_material_light = 0x7f060095;
    public static final int secondary_text_disabled_material_dark = 0x7f060096;
    public static final int secondary_text_disabled_material_light = 0x7f060097;
    /**
     * The switch_thumb entries fill 0x7f06009a to 0x7f06009f as three dark/light pairs, each
     * _light one above its _dark.
     */
    public static final int switch_thumb_disabled_material_dark = 0x7f06009a;
    public static final int switch_thumb_disabled_material_light = 0x7f06009b;
    public static final int switch_thumb_material_dark = 0x7f06009c;
    public static final int switch_thumb_material_light = 0x7f06009d;
    public static final int switch_thumb_normal_material_dark = 0x7f06009e;
    public static final int switch_thumb_normal_material_light = 0x7f06009f;
    /**
     * The two tooltip values, 0x7f0600a3 and 0x7f0600a4, are the highest in the class.
     */
    public static final int tooltip_background_dark = 0x7f0600a3;
    public static final int tooltip_background_light = 0x7f0600a4;

    static {
        // Runs once, during class initialization, before any read of these two fields can return.
        // Dropping either assignment is a compile error, because a blank static final must be
        // definitely assigned here.
        default_blue_light = 0x7f06003a;
        // 0x7f06008e keeps progress_gray exactly one below progress_gray_dark at 0x7f06008f.
        progress_gray = 0x7f06008e;
    }
}
