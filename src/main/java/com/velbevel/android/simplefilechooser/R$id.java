/*
 * Holds int identifiers for views and other id-type resources, the kind passed to findViewById or
 * compared against a clicked item's id. The class has only static fields and no behavior. Most
 * fields are compile-time constants. The last two, details and name, are blank finals assigned in
 * the static initializer when the class first initializes. The values rise in the alphabetical
 * order of the names, across both groups.
 */
package com.velbevel.android.simplefilechooser;

/**
 * Final namespace holding only static fields, referenced as R$id.name.
 */
public final class R$id {
    
    
    /**
     * accessibility_action_clickable_span is 2131296287, one below accessibility_custom_action_0
     * at 2131296288. That begins a contiguous block of 33 values.
     */
    public static final int accessibility_action_clickable_span = 2131296287;
    
    
    /**
     * The numbered entries are ordered by their names as text, not by their numbers. So _0 + 2 =
     * 2131296290 is _10, while _2 is 2131296300. Never compute action N by adding N to _0.
     */
    public static final int accessibility_custom_action_0 = 2131296288;
    
    
    public static final int accessibility_custom_action_1 = 2131296289;
    
    
    public static final int accessibility_custom_action_10 = 2131296290;
    
    
    public static final int accessibility_custom_action_11 = 2131296291;
    
    
    public static final int accessibility_custom_action_12 = 2131296292;
    
    
    public static final int accessibility_custom_action_13 = 2131296293;
    
    
    public static final int accessibility_custom_action_14 = 2131296294;
    
    
    public static final int accessibility_custom_action_15 = 2131296295;
    
    
    public static final int accessibility_custom_action_16 = 2131296296;
    
    
    public static final int accessibility_custom_action_17 = 2131296297;
    
    
    public static final int accessibility_custom_action_18 = 2131296298;
    
    
    public static final int accessibility_custom_action_19 = 2131296299;
    
    
    public static final int accessibility_custom_action_2 = 2131296300;
    
    
    public static final int accessibility_custom_action_20 = 2131296301;
    
    
    public static final int accessibility_custom_action_21 = 2131296302;
    
    
    public static final int accessibility_custom_action_22 = 2131296303;
    
    
    public static final int accessibility_custom_action_23 = 2131296304;
    
    
    public static final int accessibility_custom_action_24 = 2131296305;
    
    
    public static final int accessibility_custom_action_25 = 2131296306;
    
    
    public static final int accessibility_custom_action_26 = 2131296307;
    
    
    public static final int accessibility_custom_action_27 = 2131296308;
    
    
    public static final int accessibility_custom_action_28 = 2131296309;
    
    
    public static final int accessibility_custom_action_29 = 2131296310;
    
    
    public static final int accessibility_custom_action_3 = 2131296311;
    
    
    public static final int accessibility_custom_action_30 = 2131296312;
    
    
    public static final int accessibility_custom_action_31 = 2131296313;
    
    
    public static final int accessibility_custom_action_4 = 2131296314;
    
    
    public static final int accessibility_custom_action_5 = 2131296315;
    
    
    public static final int accessibility_custom_action_6 = 2131296316;
    
    
    public static final int accessibility_custom_action_7 = 2131296317;
    
    
    public static final int accessibility_custom_action_8 = 2131296318;
    
    
    /**
     * _9 at 2131296319 closes the run of 32 custom actions that began at 2131296288.
     */
    public static final int accessibility_custom_action_9 = 2131296319;
    
    
    /**
     * action_aaaa (2131296322) and action_zzzz (2131296424) bound the action_ entries. Every other
     * action_ field here has a value between those two.
     */
    public static final int action_aaaa = 2131296322;
    
    
    public static final int action_bar = 2131296329;
    
    
    public static final int action_bar_activity_content = 2131296330;
    
    
    public static final int action_bar_container = 2131296331;
    
    
    public static final int action_bar_root = 2131296332;
    
    
    public static final int action_bar_spinner = 2131296333;
    
    
    public static final int action_bar_subtitle = 2131296334;
    
    
    public static final int action_bar_title = 2131296335;
    
    
    public static final int action_container = 2131296339;
    
    
    public static final int action_context_bar = 2131296340;
    
    
    public static final int action_divider = 2131296350;
    
    
    public static final int action_image = 2131296362;
    
    
    public static final int action_menu_divider = 2131296372;
    
    
    public static final int action_menu_presenter = 2131296373;
    
    
    public static final int action_mode_bar = 2131296374;
    
    
    public static final int action_mode_bar_stub = 2131296375;
    
    
    public static final int action_mode_close_button = 2131296376;
    
    
    public static final int action_text = 2131296408;
    
    
    /**
     * action_theme_auto, action_theme_dark and action_theme_light are consecutive from 2131296409
     * to 2131296411. A range check on them would hold only for these three values.
     */
    public static final int action_theme_auto = 2131296409;
    
    
    public static final int action_theme_dark = 2131296410;
    
    
    public static final int action_theme_light = 2131296411;
    
    
    public static final int action_translate = 2131296413;
    
    
    public static final int action_zzzz = 2131296424;
    
    
    public static final int actions = 2131296425;
    
    
    public static final int activity_chooser_view_content = 2131296427;
    
    
    public static final int add = 2131296428;
    
    
    public static final int alertTitle = 2131296431;
    
    
    public static final int async = 2131296444;
    
    
    public static final int auto = 2131296448;
    
    
    public static final int blocking = 2131296455;
    
    
    public static final int bottom = 2131296458;
    
    
    /**
     * Values are not contiguous across the class. bottom is 2131296458 and buttonPanel is
     * 2131296610, so most numbers in between are not fields of this class.
     */
    public static final int buttonPanel = 2131296610;
    
    
    public static final int center = 2131296746;
    
    
    public static final int checkbox = 2131296936;
    
    
    public static final int checked = 2131296940;
    
    
    public static final int chronometer = 2131296941;
    
    
    public static final int container = 2131296956;
    
    
    public static final int content = 2131296957;
    
    
    public static final int contentPanel = 2131296958;
    
    
    /**
     * coord_editText1 through coord_textView3 and coordinator take seven consecutive values from
     * 2131296959 to 2131296965. Text order puts all editText entries before the textView ones.
     */
    public static final int coord_editText1 = 2131296959;
    
    
    public static final int coord_editText2 = 2131296960;
    
    
    public static final int coord_editText3 = 2131296961;
    
    
    public static final int coord_textView1 = 2131296962;
    
    
    public static final int coord_textView2 = 2131296963;
    
    
    public static final int coord_textView3 = 2131296964;
    
    
    public static final int coordinator = 2131296965;
    
    
    public static final int custom = 2131296966;
    
    
    public static final int customPanel = 2131296967;
    
    
    public static final int decor_content_parent = 2131296974;
    
    
    public static final int default_activity_button = 2131296975;
    
    
    public static final int design_bottom_sheet = 2131296979;
    
    
    public static final int design_menu_item_action_area = 2131296980;
    
    
    public static final int design_menu_item_action_area_stub = 2131296981;
    
    
    public static final int design_menu_item_text = 2131296982;
    
    
    public static final int design_navigation_view = 2131296983;
    
    
    public static final int dialog_button = 2131296991;
    
    
    public static final int editText1 = 2131297143;
    
    
    public static final int edit_query = 2131297175;
    
    
    public static final int end = 2131297176;
    
    
    public static final int expand_activities_button = 2131297182;
    
    
    public static final int expanded_menu = 2131297183;
    
    
    /**
     * fdButtonCancel through fdrowtext fill ten consecutive values from 2131297184 to 2131297193.
     * The uppercase L in fdLinearLayout sorts before the lowercase r of fdrowimage, which is why
     * the row entries come last.
     */
    public static final int fdButtonCancel = 2131297184;
    
    
    public static final int fdButtonCreate = 2131297185;
    
    
    public static final int fdButtonNew = 2131297186;
    
    
    public static final int fdButtonSelect = 2131297187;
    
    
    public static final int fdEditTextFile = 2131297188;
    
    
    public static final int fdLinearLayoutCreate = 2131297189;
    
    
    public static final int fdLinearLayoutList = 2131297190;
    
    
    public static final int fdLinearLayoutSelect = 2131297191;
    
    
    public static final int fdrowimage = 2131297192;
    
    
    public static final int fdrowtext = 2131297193;
    
    
    public static final int fill = 2131297197;
    
    
    public static final int filled = 2131297200;
    
    
    public static final int fixed = 2131297204;
    
    
    public static final int forever = 2131297205;
    
    
    public static final int fragmentContainer = 2131297209;
    
    
    public static final int fragment_container_view_tag = 2131297210;
    
    
    public static final int ghost_view = 2131297214;
    
    
    public static final int group_divider = 2131297234;
    
    
    public static final int home = 2131297245;
    
    
    /**
     * Same name as R$drawable.icon, but 2131297252 here against 2131231339 there. The two classes
     * cannot be swapped.
     */
    public static final int icon = 2131297252;
    
    
    public static final int icon_frame = 2131297253;
    
    
    public static final int icon_group = 2131297254;
    
    
    public static final int image = 2131297257;
    
    
    public static final int info = 2131297293;
    
    
    public static final int italic = 2131297301;
    
    
    public static final int item_image = 2131297303;
    
    
    public static final int item_touch_helper_previous_elevation = 2131297304;
    
    
    public static final int keyboard = 2131297309;
    
    
    public static final int labeled = 2131297310;
    
    
    public static final int largeLabel = 2131297314;
    
    
    public static final int layout_photo = 2131297375;
    
    
    public static final int left = 2131297380;
    
    
    public static final int line1 = 2131297385;
    
    
    public static final int line3 = 2131297386;
    
    
    public static final int linearLayout = 2131297388;
    
    
    public static final int listMode = 2131297392;
    
    
    public static final int list_item = 2131297407;
    
    
    public static final int masked = 2131297428;
    
    
    public static final int message = 2131297434;
    
    
    public static final int mini = 2131297436;
    
    
    public static final int mtrl_child_content_container = 2131297439;
    
    
    public static final int mtrl_internal_children_alpha_tag = 2131297440;
    
    
    public static final int multiply = 2131297441;
    
    
    public static final int navigation_header_container = 2131297496;
    
    
    public static final int none = 2131297505;
    
    
    /**
     * Also named in R$drawable with another value (2131231711). This field is the id-type one.
     */
    public static final int normal = 2131297506;
    
    
    public static final int notification_background = 2131297507;
    
    
    public static final int notification_main_column = 2131297508;
    
    
    public static final int notification_main_column_container = 2131297509;
    
    
    public static final int off = 2131297511;
    
    
    public static final int on = 2131297526;
    
    
    public static final int outline = 2131297531;
    
    
    public static final int parallax = 2131297533;
    
    
    public static final int parentPanel = 2131297534;
    
    
    public static final int parent_matrix = 2131297535;
    
    
    public static final int path = 2131297536;
    
    
    public static final int pin = 2131297537;
    
    
    public static final int prefimage = 2131297544;
    
    
    public static final int progress_circular = 2131297550;
    
    
    public static final int progress_horizontal = 2131297551;
    
    
    public static final int radio = 2131297554;
    
    
    public static final int recycler_view = 2131297640;
    
    
    public static final int relativeLayout01 = 2131297643;
    
    
    public static final int right = 2131297647;
    
    
    public static final int right_icon = 2131297648;
    
    
    public static final int right_side = 2131297649;
    
    
    public static final int save_image_matrix = 2131297678;
    
    
    public static final int save_non_transition_alpha = 2131297680;
    
    
    public static final int save_scale_type = 2131297681;
    
    
    public static final int screen = 2131297682;
    
    
    public static final int scrollIndicatorDown = 2131297685;
    
    
    public static final int scrollIndicatorUp = 2131297686;
    
    
    public static final int scrollView = 2131297687;
    
    
    public static final int scrollable = 2131297688;
    
    
    public static final int search_badge = 2131297691;
    
    
    public static final int search_bar = 2131297692;
    
    
    public static final int search_button = 2131297693;
    
    
    public static final int search_close_btn = 2131297694;
    
    
    public static final int search_edit_frame = 2131297695;
    
    
    public static final int search_go_btn = 2131297696;
    
    
    public static final int search_mag_icon = 2131297697;
    
    
    public static final int search_plate = 2131297698;
    
    
    public static final int search_src_text = 2131297699;
    
    
    public static final int search_voice_btn = 2131297700;
    
    
    public static final int seekbar = 2131297705;
    
    
    public static final int seekbar_value = 2131297706;
    
    
    public static final int select_dialog_listview = 2131297707;
    
    
    public static final int selected = 2131297708;
    
    
    public static final int settingsFragmentContainer = 2131297710;
    
    
    public static final int shortcut = 2131297711;
    
    
    public static final int smallLabel = 2131297719;
    
    
    public static final int snackbar_action = 2131297721;
    
    
    public static final int snackbar_text = 2131297722;
    
    
    public static final int spacer = 2131297733;
    
    
    public static final int spinner = 2131297734;
    
    
    /**
     * spinner and spinner1 are consecutive, 2131297734 and 2131297735. The next entry,
     * split_action_bar, jumps to 2131297836.
     */
    public static final int spinner1 = 2131297735;
    
    
    public static final int split_action_bar = 2131297836;
    
    
    public static final int src_atop = 2131297837;
    
    
    public static final int src_in = 2131297838;
    
    
    public static final int src_over = 2131297839;
    
    
    public static final int start = 2131297850;
    
    
    public static final int stretch = 2131297857;
    
    
    public static final int submenuarrow = 2131297859;
    
    
    public static final int submit_area = 2131297860;
    
    
    public static final int switchWidget = 2131297870;
    
    
    public static final int tabMode = 2131297877;
    
    
    /**
     * The eight tag_ entries run without gaps from 2131298065 to 2131298072.
     */
    public static final int tag_accessibility_actions = 2131298065;
    
    
    public static final int tag_accessibility_clickable_spans = 2131298066;
    
    
    public static final int tag_accessibility_heading = 2131298067;
    
    
    public static final int tag_accessibility_pane_title = 2131298068;
    
    
    public static final int tag_screen_reader_focusable = 2131298069;
    
    
    public static final int tag_transition_group = 2131298070;
    
    
    public static final int tag_unhandled_key_event_manager = 2131298071;
    
    
    public static final int tag_unhandled_key_listeners = 2131298072;
    
    
    public static final int text = 2131298076;
    
    
    public static final int text2 = 2131298081;
    
    
    /**
     * After text2 at 2131298081, the values jump to 2131298557. That shows again that neighboring
     * names need not have neighboring values.
     */
    public static final int textSpacerNoButtons = 2131298557;
    
    
    public static final int textSpacerNoTitle = 2131298558;
    
    
    public static final int textView1 = 2131298618;
    
    
    /**
     * textViewFilename (2131298644) sorts after textView1 (2131298618), and the gap between them
     * holds no fields of this class.
     */
    public static final int textViewFilename = 2131298644;
    
    
    public static final int text_input_password_toggle = 2131298688;
    
    
    public static final int textinput_counter = 2131298698;
    
    
    public static final int textinput_error = 2131298699;
    
    
    public static final int textinput_helper_text = 2131298700;
    
    
    public static final int time = 2131298704;
    
    
    public static final int title = 2131298705;
    
    
    public static final int titleDividerNoCustom = 2131298706;
    
    
    public static final int title_template = 2131298707;
    
    
    public static final int toolbar = 2131298708;
    
    
    public static final int top = 2131298709;
    
    
    public static final int topPanel = 2131298710;
    
    
    public static final int touch_outside = 2131298711;
    
    
    public static final int transition_current_scene = 2131298713;
    
    
    public static final int transition_layout_save = 2131298714;
    
    
    public static final int transition_position = 2131298715;
    
    
    public static final int transition_scene_layoutid_cache = 2131298716;
    
    
    public static final int transition_transform = 2131298717;
    
    
    public static final int unchecked = 2131298740;
    
    
    public static final int uniform = 2131298742;
    
    
    public static final int unlabeled = 2131298743;
    
    
    public static final int up = 2131298745;
    
    
    public static final int view_offset_helper = 2131298756;
    
    
    public static final int visible = 2131298758;
    
    
    public static final int visible_removing_fragment_view_tag = 2131298759;
    
    
    /**
     * wrap_content is the highest value in the class, 2131298775.
     */
    public static final int wrap_content = 2131298775;

    
    /**
     * These two are blank finals rather than constant expressions. They cannot appear as switch
     * case labels, unlike the fields above, and each read fetches the value at run time.
     */
    public static final int details;
    public static final int name;

    static {
        // Assigned once during class initialization. details at 2131296984 fits between
        // design_navigation_view (2131296983) and dialog_button (2131296991) in the name order.
        details = 2131296984;
        // name at 2131297445 lies between multiply (2131297441) and navigation_header_container
        // (2131297496), matching where the name sorts.
        name = 2131297445;
    }
}
