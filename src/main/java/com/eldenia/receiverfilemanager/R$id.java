/*
 * Holds a fixed table of 544 named int constants and nothing else: no methods, no instance fields
 * and no mutable state. The names run in character-code string order, with upper case before '_'
 * and '_' before lower case, and the values rise strictly along that order from 2131296269 to
 * 2131298779, so no two constants share a value. Callers read the fields directly. Each field is a
 * constant variable, so the Java compiler copies its value into every class that uses it, and a
 * changed value here reaches those classes only when they are recompiled as well.
 */
package com.eldenia.receiverfilemanager;

/**
 * The class is final, so it cannot be subclassed. No constructor is written, so Java supplies a
 * public no-argument one, but an instance would carry no state because every field is static. The
 * dollar sign is an ordinary identifier character, which makes this a top-level class named R$id
 * rather than a nested type. Every value is distinct and a compile-time constant, so any mix of
 * these fields can serve as case labels in one switch without a duplicate-label error.
 */
public final class R$id {
	/**
	 * The two names with leading capitals sort first because 'M' and 'O' have lower character
	 * codes than any lower-case letter. That makes 2131296269 the smallest value in the table.
	 */
	public static final int MBControls = 2131296269;
	public static final int OSMControls = 2131296271;
	/**
	 * The clickable-span constant sits one below the custom-action block: it is 2131296287, and
	 * the 32 custom actions fill 2131296288 through 2131296319 with no gaps.
	 */
	public static final int accessibility_action_clickable_span = 2131296287;
	/**
	 * Numbered names sort as strings, not as numbers: _0, _1, then _10 to _19, then _2, _20 and so
	 * on. The values follow that string order, so _19 is 2131296299 and _2 is 2131296300. Adding
	 * an action number to accessibility_custom_action_0 therefore does not give that action's
	 * constant: 2131296288 plus 2 is 2131296290, which is _10.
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
	public static final int accessibility_custom_action_9 = 2131296319;
	public static final int actLayout = 2131296320;
	/**
	 * action0 sorts before action_aaaa because the digit '0' has a lower character code than '_'.
	 */
	public static final int action0 = 2131296321;
	public static final int action_aaaa = 2131296322;
	/**
	 * The values are not packed. action_aaaa is 2131296322 and the next name, action_bar, is
	 * 2131296329, a gap of 7. The difference between two neighbouring constants is therefore not a
	 * count of anything in this table.
	 */
	public static final int action_bar = 2131296329;
	public static final int action_bar_activity_content = 2131296330;
	public static final int action_bar_container = 2131296331;
	public static final int action_bar_root = 2131296332;
	public static final int action_bar_spinner = 2131296333;
	public static final int action_bar_subtitle = 2131296334;
	public static final int action_bar_title = 2131296335;
	public static final int action_calendar = 2131296337;
	public static final int action_container = 2131296339;
	public static final int action_context_bar = 2131296340;
	public static final int action_delete = 2131296344;
	public static final int action_delete_all_files = 2131296346;
	public static final int action_divider = 2131296350;
	public static final int action_download_block_size = 2131296352;
	public static final int action_download_hybrid_rtk = 2131296353;
	public static final int action_filter_javad = 2131296360;
	public static final int action_image = 2131296362;
	public static final int action_inverse_all = 2131296364;
	public static final int action_map = 2131296369;
	public static final int action_map_provider = 2131296371;
	public static final int action_menu_divider = 2131296372;
	public static final int action_menu_presenter = 2131296373;
	public static final int action_mode_bar = 2131296374;
	public static final int action_mode_bar_stub = 2131296375;
	public static final int action_mode_close_button = 2131296376;
	public static final int action_refresh = 2131296382;
	public static final int action_search = 2131296391;
	public static final int action_select = 2131296392;
	public static final int action_select_all = 2131296393;
	public static final int action_settings = 2131296397;
	public static final int action_show_deleted = 2131296400;
	public static final int action_sort = 2131296405;
	public static final int action_text = 2131296408;
	public static final int action_theme_auto = 2131296409;
	public static final int action_theme_dark = 2131296410;
	public static final int action_theme_light = 2131296411;
	public static final int action_translate = 2131296413;
	public static final int action_unselect_all = 2131296414;
	public static final int action_zoomall = 2131296423;
	public static final int action_zzzz = 2131296424;
	/**
	 * actions comes after action_zzzz, the last of the action_ names, because 's' sorts after '_'.
	 */
	public static final int actions = 2131296425;
	public static final int activity_chooser_view_content = 2131296427;
	public static final int add = 2131296428;
	public static final int adjust_height = 2131296429;
	public static final int adjust_width = 2131296430;
	public static final int alertTitle = 2131296431;
	public static final int amu_text = 2131296434;
	public static final int arcButton = 2131296442;
	public static final int areaButton = 2131296443;
	public static final int async = 2131296444;
	public static final int auto = 2131296448;
	public static final int blackButton = 2131296454;
	public static final int blocking = 2131296455;
	public static final int blueButton = 2131296456;
	public static final int bottom = 2131296458;
	public static final int bubble_description = 2131296476;
	public static final int bubble_image = 2131296477;
	public static final int bubble_moreinfo = 2131296478;
	public static final int bubble_subdescription = 2131296479;
	public static final int bubble_title = 2131296480;
	/**
	 * button1 to button16 also run in string order. button10 to button16 (2131296483 to
	 * 2131296489) fall between button1 and button2, so button2 is 2131296490 and not button1 plus
	 * 1.
	 */
	public static final int button1 = 2131296482;
	public static final int button10 = 2131296483;
	public static final int button11 = 2131296484;
	public static final int button12 = 2131296485;
	public static final int button13 = 2131296486;
	public static final int button14 = 2131296487;
	public static final int button15 = 2131296488;
	public static final int button16 = 2131296489;
	public static final int button2 = 2131296490;
	public static final int button3 = 2131296491;
	public static final int button4 = 2131296492;
	public static final int button5 = 2131296493;
	public static final int button7 = 2131296494;
	public static final int button8 = 2131296495;
	public static final int button9 = 2131296496;
	/**
	 * Gaps between neighbours vary widely: 12 from buttonAction (2131296498) to buttonApply
	 * (2131296510), and 29 from buttonPanel (2131296610) to buttonRename (2131296639). No fixed
	 * step leads from one constant to the next.
	 */
	public static final int buttonAction = 2131296498;
	public static final int buttonApply = 2131296510;
	public static final int buttonCancel = 2131296522;
	public static final int buttonConnect = 2131296532;
	public static final int buttonConnectTS = 2131296533;
	public static final int buttonDelete = 2131296554;
	public static final int buttonDeleteAll = 2131296555;
	public static final int buttonDeleteConfiguration = 2131296557;
	public static final int buttonDownload = 2131296568;
	public static final int buttonEditConfiguration = 2131296572;
	public static final int buttonGenerateReport = 2131296579;
	public static final int buttonPanel = 2131296610;
	public static final int buttonRename = 2131296639;
	public static final int buttonSelect = 2131296651;
	/**
	 * The seven sort keys each have a Down and an Up constant on adjacent values. Down comes first
	 * because 'D' sorts before 'U'. For example, buttonSortCSDown is 2131296669 and buttonSortCSUp
	 * is 2131296670, so in every pair Up equals Down plus 1. CS comes before Code because 'S'
	 * sorts before 'o'.
	 */
	public static final int buttonSortCSDown = 2131296669;
	public static final int buttonSortCSUp = 2131296670;
	public static final int buttonSortCodeDown = 2131296671;
	public static final int buttonSortCodeUp = 2131296672;
	public static final int buttonSortCommentDown = 2131296673;
	public static final int buttonSortCommentUp = 2131296674;
	public static final int buttonSortNameDown = 2131296675;
	public static final int buttonSortNameUp = 2131296676;
	public static final int buttonSortSizeDown = 2131296677;
	public static final int buttonSortSizeUp = 2131296678;
	public static final int buttonSortTimeDown = 2131296679;
	public static final int buttonSortTimeUp = 2131296680;
	public static final int buttonSortTypeDown = 2131296681;
	public static final int buttonSortTypeUp = 2131296682;
	public static final int buttonUserCADDrawingFilenameSelect = 2131296718;
	public static final int buttonUserCADDrawingNewFile = 2131296719;
	public static final int buttonUserTiledMapFilenameSelect = 2131296720;
	public static final int buttonWMSSourceSelect = 2131296726;
	public static final int buttonWiFiAP = 2131296727;
	public static final int buttonWiFiNetwork = 2131296728;
	public static final int buttonWiFiiPhone = 2131296729;
	public static final int calckeys = 2131296739;
	public static final int calendar = 2131296740;
	public static final int calendarlayout = 2131296741;
	public static final int cancel_action = 2131296742;
	public static final int canvasMapControls = 2131296743;
	public static final int center = 2131296746;
	/**
	 * checkBoxTSPoints comes before checkCanvasTextCode, and both come before checkbox, because
	 * 'B' and 'C' sort before 'b'. From checkCanvasTextName (2131296828) to checkbox (2131296936)
	 * the gap is 108.
	 */
	public static final int checkBoxCatalogPoints = 2131296778;
	public static final int checkBoxClusters = 2131296779;
	public static final int checkBoxComplexObjects = 2131296780;
	public static final int checkBoxDesignPoints = 2131296781;
	public static final int checkBoxLocalizationPoints = 2131296793;
	public static final int checkBoxNames = 2131296795;
	public static final int checkBoxRTKBasesPoints = 2131296803;
	public static final int checkBoxSurface = 2131296809;
	public static final int checkBoxSurveyPoints = 2131296811;
	public static final int checkBoxTSPoints = 2131296812;
	public static final int checkCanvasTextCode = 2131296826;
	public static final int checkCanvasTextHeight = 2131296827;
	public static final int checkCanvasTextName = 2131296828;
	public static final int checkbox = 2131296936;
	public static final int checked = 2131296940;
	public static final int chronometer = 2131296941;
	public static final int circle3EntButton = 2131296942;
	public static final int circleButton = 2131296943;
	public static final int circleEntButton = 2131296944;
	public static final int colorBtnView = 2131296950;
	public static final int colorButton = 2131296951;
	public static final int container = 2131296956;
	public static final int content = 2131296957;
	public static final int contentPanel = 2131296958;
	/**
	 * The six coord_ constants take the consecutive values 2131296959 to 2131296964, with the
	 * three editText names first and the three textView names after them.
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
	public static final int cyanButton = 2131296968;
	public static final int dark = 2131296969;
	public static final int date = 2131296970;
	public static final int datePicker1 = 2131296971;
	public static final int date_icon = 2131296972;
	public static final int decor_content_parent = 2131296974;
	public static final int default_activity_button = 2131296975;
	public static final int delButton = 2131296976;
	public static final int design_bottom_sheet = 2131296979;
	public static final int design_menu_item_action_area = 2131296980;
	public static final int design_menu_item_action_area_stub = 2131296981;
	public static final int design_menu_item_text = 2131296982;
	public static final int design_navigation_view = 2131296983;
	public static final int details = 2131296984;
	public static final int dialog_button = 2131296991;
	public static final int drawView = 2131296998;
	public static final int drawcanvas = 2131297000;
	public static final int drawopengl = 2131297003;
	public static final int dwgView = 2131297005;
	public static final int editBlockSize = 2131297024;
	public static final int editListItem = 2131297085;
	public static final int editLogin = 2131297086;
	public static final int editPassword = 2131297109;
	public static final int editSettingsName = 2131297131;
	public static final int editTSName = 2131297141;
	public static final int editText1 = 2131297143;
	public static final int editTextDialogUserInput = 2131297149;
	public static final int editUserCADDrawingFilename = 2131297158;
	public static final int editUserTiledMapFilename = 2131297163;
	public static final int editWiFiPassword = 2131297167;
	public static final int edit_query = 2131297175;
	public static final int end = 2131297176;
	public static final int end_padder = 2131297177;
	public static final int expand_activities_button = 2131297182;
	public static final int expanded_menu = 2131297183;
	/**
	 * The fd-prefixed names fill 2131297184 to 2131297193 without a gap, in name order from
	 * fdButtonCancel to fdrowtext. Lower-case r sorts after every upper-case letter, so the fdrow
	 * names come last.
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
	public static final int fileNameControls = 2131297194;
	public static final int filename = 2131297196;
	public static final int fill = 2131297197;
	public static final int filled = 2131297200;
	public static final int fixed = 2131297204;
	public static final int forever = 2131297205;
	public static final int fragmentContainer = 2131297209;
	public static final int fragment_container_view_tag = 2131297210;
	public static final int framelayout = 2131297212;
	/**
	 * Day names sort alphabetically, so their values do not follow weekday order. friday is
	 * 2131297213 and monday is 2131297438, so comparing these constants gives no day-of-week
	 * order.
	 */
	public static final int friday = 2131297213;
	public static final int ghost_view = 2131297214;
	public static final int googleMapControls = 2131297216;
	public static final int greenButton = 2131297217;
	public static final int gridview = 2131297224;
	public static final int groupCanvasTexts = 2131297225;
	public static final int groupDwgBackgroundColor = 2131297226;
	public static final int groupGoogleMapBackground = 2131297228;
	public static final int groupMBBackground = 2131297229;
	public static final int groupOsmBackground = 2131297231;
	public static final int group_divider = 2131297234;
	public static final int header = 2131297237;
	public static final int home = 2131297245;
	public static final int hybrid = 2131297251;
	public static final int icon = 2131297252;
	public static final int icon_frame = 2131297253;
	public static final int icon_group = 2131297254;
	public static final int icon_only = 2131297255;
	public static final int image = 2131297257;
	public static final int imageButton1 = 2131297259;
	public static final int imageView1 = 2131297274;
	public static final int info = 2131297293;
	public static final int infoButton = 2131297294;
	public static final int infowindow_description = 2131297296;
	public static final int infowindow_title = 2131297297;
	public static final int inputSearch = 2131297299;
	public static final int intersectionButton = 2131297300;
	public static final int italic = 2131297301;
	public static final int item = 2131297302;
	public static final int item_image = 2131297303;
	public static final int item_touch_helper_previous_elevation = 2131297304;
	public static final int keyboard = 2131297309;
	public static final int labeled = 2131297310;
	public static final int largeLabel = 2131297314;
	public static final int layout_photo = 2131297375;
	public static final int layout_root = 2131297376;
	public static final int left = 2131297380;
	public static final int levelView = 2131297383;
	public static final int light = 2131297384;
	public static final int line1 = 2131297385;
	public static final int line3 = 2131297386;
	public static final int lineButton = 2131297387;
	public static final int linearLayout = 2131297388;
	public static final int linearLayoutButtons = 2131297390;
	public static final int listMode = 2131297392;
	public static final int listView1 = 2131297394;
	public static final int list_item = 2131297407;
	public static final int locButton = 2131297416;
	public static final int magentaButton = 2131297420;
	/**
	 * Java names are case-sensitive, so mapView (2131297423) and mapview (2131297427) are separate
	 * constants. The upper-case V puts mapView before maplayout and maptoolslayout, while mapview
	 * follows them.
	 */
	public static final int map = 2131297422;
	public static final int mapView = 2131297423;
	public static final int maplayout = 2131297425;
	public static final int maptoolslayout = 2131297426;
	public static final int mapview = 2131297427;
	public static final int masked = 2131297428;
	public static final int media_actions = 2131297430;
	public static final int message = 2131297434;
	public static final int mini = 2131297436;
	public static final int minusButton = 2131297437;
	public static final int monday = 2131297438;
	public static final int mtrl_child_content_container = 2131297439;
	public static final int mtrl_internal_children_alpha_tag = 2131297440;
	public static final int multiply = 2131297441;
	public static final int name = 2131297445;
	public static final int navigation_header_container = 2131297496;
	public static final int next = 2131297501;
	public static final int none = 2131297505;
	public static final int normal = 2131297506;
	public static final int notification_background = 2131297507;
	public static final int notification_main_column = 2131297508;
	public static final int notification_main_column_container = 2131297509;
	public static final int off = 2131297511;
	public static final int offsetButton = 2131297513;
	public static final int on = 2131297526;
	public static final int openButton = 2131297527;
	public static final int osmmap = 2131297530;
	public static final int outline = 2131297531;
	public static final int parallax = 2131297533;
	public static final int parentPanel = 2131297534;
	public static final int parent_matrix = 2131297535;
	public static final int path = 2131297536;
	public static final int pin = 2131297537;
	public static final int plusButton = 2131297539;
	public static final int polyButton = 2131297542;
	public static final int posButton = 2131297543;
	public static final int prefimage = 2131297544;
	public static final int previous = 2131297545;
	public static final int progress_circular = 2131297550;
	public static final int progress_horizontal = 2131297551;
	public static final int projName = 2131297552;
	public static final int radio = 2131297554;
	/**
	 * Radio constants sort by their suffix, so values for related choices often sit together. For
	 * example, the four radioDwgColor values run from 2131297578 to 2131297581, and the four
	 * radioGM values run from 2131297587 to 2131297590.
	 */
	public static final int radio2DCanvas = 2131297555;
	public static final int radio3DCanvas = 2131297556;
	public static final int radioButtonBluetooth = 2131297561;
	public static final int radioButtonEthernet = 2131297563;
	public static final int radioButtonWiFiAP = 2131297567;
	public static final int radioButtonWiFiNetwork = 2131297568;
	public static final int radioCanvas = 2131297573;
	public static final int radioDwgColorBlack = 2131297578;
	public static final int radioDwgColorDkGrey = 2131297579;
	public static final int radioDwgColorLtGrey = 2131297580;
	public static final int radioDwgColorWhite = 2131297581;
	public static final int radioGMHybrid = 2131297587;
	public static final int radioGMMap = 2131297588;
	public static final int radioGMRelief = 2131297589;
	public static final int radioGMSatellite = 2131297590;
	public static final int radioGoogleMaps = 2131297592;
	public static final int radioGroupConnectionType = 2131297594;
	public static final int radioMBHybrid = 2131297598;
	public static final int radioMBMap = 2131297599;
	public static final int radioMBSat = 2131297600;
	public static final int radioMapBox = 2131297601;
	public static final int radioMapBoxWms = 2131297602;
	public static final int radioOpenStreetMap = 2131297607;
	public static final int radioOsmCycleMap = 2131297608;
	public static final int radioOsmMapnik = 2131297609;
	public static final int radioOsmSat = 2131297610;
	public static final int radioUserCADDrawing = 2131297629;
	public static final int radioUserTiledMap = 2131297631;
	public static final int radioYandexMaps = 2131297637;
	public static final int recycler_view = 2131297640;
	public static final int redButton = 2131297641;
	public static final int relativeLayout01 = 2131297643;
	public static final int right = 2131297647;
	public static final int right_icon = 2131297648;
	public static final int right_side = 2131297649;
	public static final int satellite = 2131297673;
	public static final int saturday = 2131297676;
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
	public static final int settings = 2131297709;
	public static final int settingsFragmentContainer = 2131297710;
	public static final int shortcut = 2131297711;
	public static final int size = 2131297717;
	public static final int smallLabel = 2131297719;
	public static final int snackbar_action = 2131297721;
	public static final int snackbar_text = 2131297722;
	public static final int snippetCode = 2131297725;
	public static final int snippetDescription = 2131297726;
	public static final int snippetHeight = 2131297727;
	public static final int snippetLat = 2131297728;
	public static final int snippetLon = 2131297729;
	public static final int solutionButton = 2131297730;
	public static final int spacer = 2131297733;
	public static final int spinner = 2131297734;
	public static final int spinner1 = 2131297735;
	public static final int spinnerConfigurations = 2131297749;
	public static final int spinnerLogin = 2131297773;
	public static final int spinnerOutputFormat = 2131297791;
	public static final int spinnerReportFormat = 2131297802;
	public static final int spinnerToDo = 2131297826;
	public static final int split_action_bar = 2131297836;
	public static final int src_atop = 2131297837;
	public static final int src_in = 2131297838;
	public static final int src_over = 2131297839;
	public static final int standard = 2131297849;
	public static final int start = 2131297850;
	public static final int statusView = 2131297852;
	public static final int status_bar_latest_event_content = 2131297855;
	public static final int stretch = 2131297857;
	public static final int stringsLayout = 2131297858;
	public static final int submenuarrow = 2131297859;
	public static final int submit_area = 2131297860;
	public static final int sunday = 2131297861;
	public static final int surveyButton = 2131297863;
	public static final int switchWidget = 2131297870;
	public static final int tabMode = 2131297877;
	public static final int tableLayout1 = 2131297881;
	/**
	 * tableRow0, tableRow00, tableRow01 and tableRow02 come before tableRow1 because a shorter
	 * prefix sorts first and '0' sorts before '1'. The same rule puts tableRow4b directly after
	 * tableRow4.
	 */
	public static final int tableRow0 = 2131297888;
	public static final int tableRow00 = 2131297889;
	public static final int tableRow01 = 2131297890;
	public static final int tableRow02 = 2131297891;
	public static final int tableRow1 = 2131297897;
	public static final int tableRow2 = 2131297919;
	public static final int tableRow3 = 2131297930;
	public static final int tableRow4 = 2131297932;
	public static final int tableRow4b = 2131297944;
	public static final int tableRow5 = 2131297945;
	public static final int tableRow6 = 2131297957;
	public static final int tableRow7 = 2131297967;
	/**
	 * The eight tag_ constants are consecutive, from 2131298065 to 2131298072. They follow
	 * tableRow7 (2131297967) after a gap of 98.
	 */
	public static final int tag_accessibility_actions = 2131298065;
	public static final int tag_accessibility_clickable_spans = 2131298066;
	public static final int tag_accessibility_heading = 2131298067;
	public static final int tag_accessibility_pane_title = 2131298068;
	public static final int tag_screen_reader_focusable = 2131298069;
	public static final int tag_transition_group = 2131298070;
	public static final int tag_unhandled_key_event_manager = 2131298071;
	public static final int tag_unhandled_key_listeners = 2131298072;
	public static final int terrain = 2131298074;
	public static final int text = 2131298076;
	public static final int text2 = 2131298081;
	public static final int textBackground = 2131298139;
	public static final int textBlockSize = 2131298149;
	public static final int textBlockSizeDescription = 2131298150;
	public static final int textButton = 2131298151;
	public static final int textCS = 2131298155;
	public static final int textCanvas = 2131298165;
	public static final int textCode = 2131298175;
	public static final int textColorOffset = 2131298181;
	public static final int textComment = 2131298193;
	public static final int textConnectToTS = 2131298202;
	public static final int textDwgBackgroundColor = 2131298268;
	public static final int textFileDate = 2131298298;
	public static final int textFileDelimiter = 2131298299;
	public static final int textFileName = 2131298300;
	public static final int textFileSize = 2131298302;
	public static final int textFileTime = 2131298303;
	public static final int textFolder = 2131298307;
	public static final int textGM = 2131298313;
	public static final int textGMOffset = 2131298314;
	public static final int textInfo = 2131298353;
	public static final int textIsProcessed = 2131298359;
	public static final int textLayers = 2131298372;
	public static final int textListItem = 2131298377;
	public static final int textLogin2 = 2131298385;
	public static final int textLogin2Netgear = 2131298386;
	public static final int textMBBackground = 2131298390;
	public static final int textMessage = 2131298399;
	public static final int textName = 2131298420;
	public static final int textOsmBackground = 2131298446;
	public static final int textOutputFormat = 2131298448;
	public static final int textPassword = 2131298459;
	public static final int textReportFormat = 2131298528;
	public static final int textSettingName = 2131298540;
	public static final int textSize = 2131298548;
	public static final int textSpacerNoButtons = 2131298557;
	public static final int textSpacerNoTitle = 2131298558;
	public static final int textTSName = 2131298577;
	public static final int textTime = 2131298581;
	public static final int textToDo = 2131298585;
	public static final int textType = 2131298587;
	public static final int textUserCADDrawingFilename = 2131298593;
	public static final int textUserTiledMapFilename = 2131298597;
	public static final int textView1 = 2131298618;
	public static final int textView2 = 2131298622;
	public static final int textViewFilename = 2131298644;
	public static final int textViewFolder = 2131298645;
	public static final int textViewSelect = 2131298671;
	public static final int textWiFiPassword = 2131298684;
	/**
	 * text_input_password_toggle falls between textWiFiPassword and textinput_counter because '_'
	 * sorts after every upper-case letter but before every lower-case one.
	 */
	public static final int text_input_password_toggle = 2131298688;
	public static final int textinput_counter = 2131298698;
	public static final int textinput_error = 2131298699;
	public static final int textinput_helper_text = 2131298700;
	public static final int thursday = 2131298703;
	/**
	 * From time (2131298704) through transition_transform (2131298717) the table runs through 14
	 * consecutive values with no gap.
	 */
	public static final int time = 2131298704;
	public static final int title = 2131298705;
	public static final int titleDividerNoCustom = 2131298706;
	public static final int title_template = 2131298707;
	public static final int toolbar = 2131298708;
	public static final int top = 2131298709;
	public static final int topPanel = 2131298710;
	public static final int touch_outside = 2131298711;
	public static final int trackLocButton = 2131298712;
	public static final int transition_current_scene = 2131298713;
	public static final int transition_layout_save = 2131298714;
	public static final int transition_position = 2131298715;
	public static final int transition_scene_layoutid_cache = 2131298716;
	public static final int transition_transform = 2131298717;
	public static final int traverseButton = 2131298722;
	public static final int tuesday = 2131298725;
	public static final int tv1 = 2131298726;
	public static final int unchecked = 2131298740;
	public static final int undoButton = 2131298741;
	public static final int uniform = 2131298742;
	public static final int unlabeled = 2131298743;
	public static final int up = 2131298745;
	public static final int userCADControls = 2131298749;
	public static final int userOSMControls = 2131298750;
	public static final int view_offset_helper = 2131298756;
	public static final int visible = 2131298758;
	public static final int visible_removing_fragment_view_tag = 2131298759;
	public static final int webview = 2131298761;
	public static final int wednesday = 2131298763;
	public static final int whiteButton = 2131298764;
	public static final int wide = 2131298765;
	public static final int window = 2131298771;
	public static final int wmsTileSourceText = 2131298773;
	public static final int wms_controls = 2131298774;
	public static final int wrap_content = 2131298775;
	public static final int yandexmap = 2131298776;
	public static final int yellowButton = 2131298777;
	public static final int zoomAllButton = 2131298778;
	/**
	 * zoomTargetButton holds the largest value, 2131298779, which is 16184868 below
	 * Integer.MAX_VALUE. Adding a larger offset to any of these constants in int arithmetic wraps
	 * to a negative number.
	 */
	public static final int zoomTargetButton = 2131298779;
}
