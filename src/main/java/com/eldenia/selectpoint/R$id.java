/*
 * Holds a flat table of named int identifiers and nothing else: every member is a public static
 * final int set from a literal, and the class has no methods and no mutable state. Other code
 * reads a constant by its name, or compares an incoming identifier against these values with == or
 * in a switch. Each field is a constant variable, so the compiler copies its value into every
 * class that uses it, and a changed value here reaches a caller only once that caller is
 * recompiled as well. The values follow the names: sorted by character code, the names and their
 * values rise together, with gaps between values. No two fields share a value, which keeps a
 * switch over any of them valid, since Java rejects a switch with two case labels of equal value.
 */
package com.eldenia.selectpoint;

/**
 * Define object identifiers
 */

public final class R$id
{
    /**
     * These nine names start with an uppercase letter and are not listed in value order. Sorted by
     * character code they would read ChoosePictureButton, ChoosenImageView, GridItem,
     * LinearLayout1, MBControls, OSMControls, ResetPictureButton, SavePictureButton,
     * SurfaceView01, and their values would then rise as 2131296259, 2131296260, 2131296267,
     * 2131296268, 2131296269, 2131296271, 2131296274, 2131296282, 2131296283. The order of the
     * lines here has no effect on any value.
     */
    public static final int GridItem = 2131296267;
    public static final int LinearLayout1 = 2131296268;
    public static final int MBControls = 2131296269;
    /**
     * OSMControls is 2131296271 while MBControls is 2131296269, so names that sit next to each
     * other need not have adjacent values; 2131296270 matches no field in this class.
     */
    public static final int OSMControls = 2131296271;
	/**
	 * SurfaceView01 is listed before SavePictureButton yet holds the larger value, 2131296283
	 * against 2131296282, because "Su" sorts after "Sa"; from this line down to
	 * ChoosePictureButton the values fall instead of rising.
	 */
	public static final int SurfaceView01 = 2131296283;
	public static final int SavePictureButton = 2131296282;
	public static final int ResetPictureButton = 2131296274;
	/**
	 * ChoosenImageView sorts after ChoosePictureButton because, after the shared "Choose", 'P'
	 * (80) comes before 'n' (110); so ChoosePictureButton gets 2131296259, the smallest value in
	 * the class, and ChoosenImageView gets 2131296260.
	 */
	public static final int ChoosenImageView = 2131296260;
	public static final int ChoosePictureButton = 2131296259;
	/**
	 * From here to the end of the class the names are in ascending character-code order and every
	 * value is larger than the one on the line before. In that order digits come before uppercase
	 * letters, uppercase letters before the underscore, and the underscore before lowercase
	 * letters. That is why actLayout, with 2131296320, precedes action0, with 2131296321: after
	 * "act", 'L' (76) sorts before 'i' (105).
	 */
	public static final int accessibility_action_clickable_span = 2131296287;
	/**
	 * The 32 accessibility_custom_action constants fill the unbroken run 2131296288 to 2131296319,
	 * but their suffixes sort as text, not as numbers. So _1 is 2131296289, _10 is 2131296290 and
	 * _2 is only 2131296300. The value for suffix n cannot be found by adding n to _0: for n = 2,
	 * 2131296288 + 2 gives 2131296290, which is the value of _10.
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
	/**
	 * Because of the text order, _2 (2131296300) is larger than _19 (2131296299) and smaller than
	 * _20 (2131296301); the suffixes 2 to 9 each come after the whole decade that starts with the
	 * same digit.
	 */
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
	 * _9 closes the run at 2131296319, and actLayout on the next line takes 2131296320, so no gap
	 * separates the accessibility run from the action names that follow.
	 */
	public static final int accessibility_custom_action_9 = 2131296319;
	public static final int actLayout = 2131296320;
	/**
	 * action0 sorts before action_aaaa because '0' (48) is below '_' (95); after action0, every
	 * name that starts with action_ follows in text order.
	 */
	public static final int action0 = 2131296321;
	/**
	 * action_aaaa is 2131296322 and action_add is 2131296324, so 2131296323 belongs to no field
	 * here. Code that maps a number back to a name must handle values that have no field.
	 */
	public static final int action_aaaa = 2131296322;
	public static final int action_add = 2131296324;
	public static final int action_archive_folder = 2131296325;
	/**
	 * The action_bar names form the consecutive run 2131296329 to 2131296335. The bare action_bar
	 * comes first because a name sorts before any longer name that starts with it, and the six
	 * suffixed names follow in alphabetical order of their suffixes.
	 */
	public static final int action_bar = 2131296329;
	public static final int action_bar_activity_content = 2131296330;
	public static final int action_bar_container = 2131296331;
	public static final int action_bar_root = 2131296332;
	public static final int action_bar_spinner = 2131296333;
	public static final int action_bar_subtitle = 2131296334;
	public static final int action_bar_title = 2131296335;
	public static final int action_calendar = 2131296337;
	public static final int action_clear_creds = 2131296338;
	public static final int action_container = 2131296339;
	public static final int action_context_bar = 2131296340;
	public static final int action_copy = 2131296341;
	public static final int action_create_folder = 2131296342;
	public static final int action_create_link = 2131296343;
	public static final int action_delete = 2131296344;
	public static final int action_delete_all = 2131296345;
	/**
	 * action_delete (2131296344) and action_delete_all (2131296345) are adjacent, but
	 * action_delete_point jumps to 2131296349; the length of a shared prefix says nothing about
	 * how far apart two values are.
	 */
	public static final int action_delete_point = 2131296349;
	public static final int action_divider = 2131296350;
	public static final int action_download = 2131296351;
	public static final int action_edit = 2131296354;
	public static final int action_export = 2131296358;
	public static final int action_filter_javad = 2131296360;
	public static final int action_image = 2131296362;
	public static final int action_import = 2131296363;
	public static final int action_inverse_all = 2131296364;
	public static final int action_list_grid = 2131296367;
	public static final int action_map = 2131296369;
	public static final int action_map_provider = 2131296371;
	public static final int action_menu_divider = 2131296372;
	public static final int action_menu_presenter = 2131296373;
	public static final int action_mode_bar = 2131296374;
	public static final int action_mode_bar_stub = 2131296375;
	public static final int action_mode_close_button = 2131296376;
	public static final int action_navigate_by_path = 2131296377;
	public static final int action_receive = 2131296381;
	public static final int action_refresh = 2131296382;
	public static final int action_remove_empty = 2131296383;
	public static final int action_rename = 2131296384;
	public static final int action_search = 2131296391;
	public static final int action_select = 2131296392;
	public static final int action_select_all = 2131296393;
	public static final int action_set_copy_destination = 2131296396;
	public static final int action_settings = 2131296397;
	public static final int action_show_bases = 2131296398;
	public static final int action_show_complex = 2131296399;
	public static final int action_show_design = 2131296401;
	public static final int action_show_survey = 2131296402;
	public static final int action_show_ts = 2131296403;
	public static final int action_sort = 2131296405;
	public static final int action_text = 2131296408;
	/**
	 * The three action_theme values rise as auto, dark, light (2131296409, 2131296410, 2131296411)
	 * purely by alphabetical order of the suffix, so comparing these values gives no ordering of
	 * themes beyond that.
	 */
	public static final int action_theme_auto = 2131296409;
	public static final int action_theme_dark = 2131296410;
	public static final int action_theme_light = 2131296411;
	public static final int action_translate = 2131296413;
	public static final int action_unselect_all = 2131296414;
	public static final int action_upload_file = 2131296416;
	public static final int action_view_as_list = 2131296417;
	public static final int action_view_as_text = 2131296418;
	public static final int action_view_catalog_time = 2131296419;
	public static final int action_view_delta = 2131296420;
	/**
	 * action_zoomall (2131296423) comes just before action_zzzz (2131296424) because 'o' sorts
	 * below 'z' after the shared "action_z".
	 */
	public static final int action_zoomall = 2131296423;
	public static final int action_zzzz = 2131296424;
	public static final int actions = 2131296425;
	public static final int activityLayout = 2131296426;
	public static final int activity_chooser_view_content = 2131296427;
	/**
	 * add (2131296428) comes after the last name that starts with "act", since 'd' sorts after
	 * 'c', and it is separate from action_add (2131296324); the same word in two names gives two
	 * unrelated values.
	 */
	public static final int add = 2131296428;
	public static final int adjust_height = 2131296429;
	public static final int adjust_width = 2131296430;
	public static final int alertTitle = 2131296431;
	public static final int amu_text = 2131296434;
	/**
	 * antennaHeight, antennaHeightTitle and antennaInclTitle take 2131296435, 2131296436 and
	 * 2131296437: the bare name precedes its Title form, and "Height" precedes "Incl" because 'H'
	 * is below 'I'.
	 */
	public static final int antennaHeight = 2131296435;
	public static final int antennaHeightTitle = 2131296436;
	public static final int antennaInclTitle = 2131296437;
	public static final int antennaType = 2131296438;
	public static final int antennaTypeTitle = 2131296439;
	public static final int antennaVerticalOffset = 2131296440;
	public static final int antennaVerticalOffsetTitle = 2131296441;
	public static final int arcButton = 2131296442;
	public static final int areaButton = 2131296443;
	public static final int async = 2131296444;
	public static final int auto = 2131296448;
	public static final int blackButton = 2131296454;
	public static final int blocking = 2131296455;
	public static final int blueButton = 2131296456;
	public static final int bottom = 2131296458;
	public static final int btnIvClose = 2131296464;
	public static final int btn_switch_camera = 2131296473;
	public static final int btn_takepicture = 2131296474;
	public static final int bubble_description = 2131296476;
	public static final int bubble_image = 2131296477;
	public static final int bubble_moreinfo = 2131296478;
	public static final int bubble_subdescription = 2131296479;
	public static final int bubble_title = 2131296480;
	/**
	 * button01 (2131296481) and button1 (2131296482) are two distinct constants. '0' sorts before
	 * '1', so button01 comes first; names that read as the same number still have different
	 * values.
	 */
	public static final int button01 = 2131296481;
	/**
	 * button1 to button16 sort as text, so button10 to button16 sit between button1 and button2
	 * and take 2131296483 to 2131296489. There is no button6: button5 is 2131296493 and button7
	 * follows directly with 2131296494, so code that builds these names from the numbers 1 to 16
	 * finds no field for 6.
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
	 * The camelCase names that start with "button" come before button_add and the other underscore
	 * names, because uppercase letters (65 to 90) sort below '_' (95).
	 */
	public static final int buttonAction = 2131296498;
	public static final int buttonActionFab = 2131296499;
	public static final int buttonAddFab = 2131296501;
	public static final int buttonAddField = 2131296502;
	public static final int buttonAddLibrary = 2131296503;
	public static final int buttonAddPointFab = 2131296504;
	public static final int buttonAntenna = 2131296509;
	public static final int buttonApply = 2131296510;
	public static final int buttonAuthorizeDropbox = 2131296512;
	public static final int buttonAuthorizeGoogleDrive = 2131296513;
	public static final int buttonAuthorizeOneDrive = 2131296514;
	public static final int buttonCancel = 2131296522;
	public static final int buttonCatalog = 2131296523;
	public static final int buttonCloud = 2131296528;
	public static final int buttonConnect = 2131296532;
	public static final int buttonConnectTS = 2131296533;
	public static final int buttonCoordinateNEH = 2131296536;
	public static final int buttonCoordinateOrigin = 2131296537;
	public static final int buttonCoordinateSystem = 2131296538;
	public static final int buttonCoordinateWgs84 = 2131296539;
	public static final int buttonDelLibrary = 2131296553;
	public static final int buttonDelete = 2131296554;
	public static final int buttonDeleteCatalog = 2131296556;
	public static final int buttonDeleteConfiguration = 2131296557;
	public static final int buttonDeleteContours = 2131296558;
	public static final int buttonDown = 2131296566;
	public static final int buttonEdit = 2131296571;
	public static final int buttonEditConfiguration = 2131296572;
	public static final int buttonGenerateReport = 2131296579;
	public static final int buttonJpsFile = 2131296584;
	public static final int buttonListGrid = 2131296589;
	public static final int buttonLocalization = 2131296590;
	public static final int buttonOK = 2131296603;
	public static final int buttonPanel = 2131296610;
	public static final int buttonPlay = 2131296613;
	public static final int buttonPlus = 2131296614;
	public static final int buttonRTKBase = 2131296623;
	public static final int buttonRTPK = 2131296626;
	public static final int buttonRecord = 2131296632;
	public static final int buttonRemoveField = 2131296638;
	public static final int buttonRename = 2131296639;
	public static final int buttonRestore = 2131296643;
	public static final int buttonRoverPointsCount = 2131296645;
	public static final int buttonSave = 2131296647;
	public static final int buttonSelect = 2131296651;
	/**
	 * The sort buttons make the consecutive run 2131296669 to 2131296682: fourteen constants for
	 * seven keys (CS, Code, Comment, Name, Size, Time, Type). In each pair Down sorts before Up
	 * because 'D' is below 'U', so Up is always Down plus one, for example NameDown 2131296675 and
	 * NameUp 2131296676.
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
	/**
	 * buttonStop (2131296689) follows buttonSortTypeUp (2131296682) because "Sto" sorts after
	 * "Sor"; the gap of seven shows that the sort pairs are not bounded by adjacent values on
	 * either side.
	 */
	public static final int buttonStop = 2131296689;
	public static final int buttonSurveyInfo = 2131296695;
	public static final int buttonSyncDropbox = 2131296697;
	public static final int buttonSyncGoogleDrive = 2131296698;
	public static final int buttonSyncOneDrive = 2131296699;
	public static final int buttonUp = 2131296708;
	public static final int buttonUserCADDrawingFilenameSelect = 2131296718;
	public static final int buttonUserCADDrawingNewFile = 2131296719;
	public static final int buttonUserTiledMapFilenameSelect = 2131296720;
	public static final int buttonVertexDelete = 2131296722;
	public static final int buttonVertexDown = 2131296723;
	public static final int buttonVertexUp = 2131296724;
	public static final int buttonWMSSourceSelect = 2131296726;
	public static final int buttonWiFiAP = 2131296727;
	public static final int buttonWiFiNetwork = 2131296728;
	/**
	 * buttonWiFiiPhone (2131296729) comes after buttonWiFiNetwork (2131296728) because the
	 * lowercase 'i' (105) sorts above the uppercase 'N' (78), even though both names share
	 * "buttonWiFi".
	 */
	public static final int buttonWiFiiPhone = 2131296729;
	/**
	 * The underscore names button_add to button_up begin only after every camelCase button name,
	 * at 2131296733. button_down is 2131296736 and button_up is 2131296738, with 2131296737
	 * matching no field, so up and down here are not a pair one apart.
	 */
	public static final int button_add = 2131296733;
	public static final int button_delete = 2131296734;
	public static final int button_delimiter = 2131296735;
	public static final int button_down = 2131296736;
	public static final int button_up = 2131296738;
	public static final int calckeys = 2131296739;
	public static final int calendar = 2131296740;
	public static final int calendarlayout = 2131296741;
	public static final int cancel_action = 2131296742;
	public static final int canvasMapControls = 2131296743;
	public static final int catalogHeader = 2131296744;
	public static final int catalog_point = 2131296745;
	public static final int center = 2131296746;
	/**
	 * chHeadersExport (2131296750) and chIterateTrajectories (2131296751) sort before every
	 * checkBox name because, after "ch", 'H' and 'I' are below 'e'.
	 */
	public static final int chHeadersExport = 2131296750;
	public static final int chIterateTrajectories = 2131296751;
	/**
	 * The checkBox names start at 2131296778 but are not consecutive: checkBoxDropbox is
	 * 2131296782 and checkBoxGoogleDrive is 2131296788. Only their relative order is fixed by the
	 * names.
	 */
	public static final int checkBoxCatalogPoints = 2131296778;
	public static final int checkBoxClusters = 2131296779;
	public static final int checkBoxComplexObjects = 2131296780;
	public static final int checkBoxDesignPoints = 2131296781;
	public static final int checkBoxDropbox = 2131296782;
	public static final int checkBoxGoogleDrive = 2131296788;
	public static final int checkBoxLocalizationPoints = 2131296793;
	public static final int checkBoxNames = 2131296795;
	public static final int checkBoxOneDrive = 2131296800;
	public static final int checkBoxRTKBasesPoints = 2131296803;
	public static final int checkBoxSurface = 2131296809;
	public static final int checkBoxSurveyPoints = 2131296811;
	public static final int checkBoxTSPoints = 2131296812;
	public static final int checkBoxUseVerticalOffset = 2131296815;
	/**
	 * checkCanvasTextCode, checkCanvasTextHeight and checkCanvasTextName are consecutive
	 * (2131296826 to 2131296828), while checkStoreContours jumps to 2131296928, a gap of one
	 * hundred.
	 */
	public static final int checkCanvasTextCode = 2131296826;
	public static final int checkCanvasTextHeight = 2131296827;
	public static final int checkCanvasTextName = 2131296828;
	public static final int checkStoreContours = 2131296928;
	public static final int checkStoreSmoothedContours = 2131296929;
	public static final int checkStoreTriangles = 2131296930;
	public static final int checkWriteToTextFiles = 2131296934;
	/**
	 * checkbox (2131296936), in lowercase, is separate from the checkBox names above it: "checkb"
	 * sorts after "checkW" because 'b' (98) is above 'W' (87).
	 */
	public static final int checkbox = 2131296936;
	public static final int checked = 2131296940;
	public static final int chronometer = 2131296941;
	public static final int circle3EntButton = 2131296942;
	public static final int circleButton = 2131296943;
	public static final int circleEntButton = 2131296944;
	public static final int colorBtnView = 2131296950;
	public static final int colorButton = 2131296951;
	public static final int com_microsoft_aad_adal_editDummyText = 2131296952;
	public static final int com_microsoft_aad_adal_progressBar = 2131296953;
	public static final int com_microsoft_aad_adal_webView1 = 2131296954;
	public static final int container = 2131296956;
	public static final int content = 2131296957;
	public static final int contentPanel = 2131296958;
	/**
	 * The six coord names make the run 2131296959 to 2131296964. The three editText names come
	 * before the three textView names because 'e' is below 't', so coord_textView1 is
	 * coord_editText1 plus three.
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
	/**
	 * date, datePicker1 and date_icon are consecutive (2131296970 to 2131296972). datePicker1
	 * comes before date_icon because 'P' (80) is below '_' (95).
	 */
	public static final int datePicker1 = 2131296971;
	public static final int date_icon = 2131296972;
	public static final int decor_content_parent = 2131296974;
	public static final int default_activity_button = 2131296975;
	/**
	 * The value climbs from delButton's 2131296976 to 2131296979 for design_bottom_sheet; later
	 * names must keep their place in text order for the values to go on rising.
	 */
	public static final int delButton = 2131296976;   
    
	public static final int design_bottom_sheet = 2131296979;
	public static final int design_menu_item_action_area = 2131296980;
	public static final int design_menu_item_action_area_stub = 2131296981;
	public static final int design_menu_item_text = 2131296982;
	public static final int design_navigation_view = 2131296983;
	public static final int details = 2131296984;
	public static final int dialog_button = 2131296991;   
    
	
	/**
	 * drawComplexObjectHeight and drawComplexObjectPlain are 2131296994 and 2131296995: "Height"
	 * sorts before "Plain", so Plain is Height plus one.
	 */
	public static final int drawComplexObjectHeight = 2131296994;
	public static final int drawComplexObjectPlain = 2131296995;
	/**
	 * drawView (2131296998) comes before draw_btn (2131296999), and draw_btn before drawcanvas
	 * (2131297000), again because '_' sits between the uppercase and the lowercase letters.
	 */
	public static final int drawView = 2131296998;
	public static final int draw_btn = 2131296999;
	public static final int drawcanvas = 2131297000;
	public static final int drawing = 2131297002;
	public static final int drawopengl = 2131297003;
	public static final int dwgView = 2131297005;
	public static final int editAntennaHeight = 2131297015;
	public static final int editCatalogName = 2131297029;
	public static final int editCodeComment = 2131297030;
	public static final int editCodeName = 2131297031;
	public static final int editCodeNumber = 2131297032;
	public static final int editDefValue = 2131297043;
	public static final int editEast = 2131297051;
	public static final int editEdit = 2131297054;
	public static final int editFeatureName = 2131297058;
	public static final int editFind = 2131297060;
	/**
	 * editHeight (2131297069) and editHeights (2131297071) differ only by a trailing 's' and by
	 * two in value; a typo between them picks the other constant without any compile error.
	 */
	public static final int editHeight = 2131297069;
	public static final int editHeights = 2131297071;
	public static final int editId = 2131297073;
	public static final int editJobComment = 2131297077;
	public static final int editJobName = 2131297078;
	public static final int editJobOrganization = 2131297079;
	public static final int editJobSurveyor = 2131297080;
	public static final int editListItem = 2131297085;
	public static final int editLogin = 2131297086;
	public static final int editMaxLength = 2131297091;
	public static final int editMaxValue = 2131297092;
	public static final int editMinValue = 2131297094;
	public static final int editName = 2131297096;
	public static final int editNorth = 2131297098;
	public static final int editPassword = 2131297109;
	/**
	 * The seven editPoint names (Code, Description, East, Height, Name, North, Up) fill the
	 * consecutive run 2131297113 to 2131297119 in alphabetical order, not in the order the
	 * coordinates are usually read.
	 */
	public static final int editPointCode = 2131297113;
	public static final int editPointDescription = 2131297114;
	public static final int editPointEast = 2131297115;
	public static final int editPointHeight = 2131297116;
	public static final int editPointName = 2131297117;
	public static final int editPointNorth = 2131297118;
	public static final int editPointUp = 2131297119;
	public static final int editRTPK = 2131297122;
	public static final int editRadius = 2131297123;
	public static final int editSettingsName = 2131297131;
	public static final int editTSName = 2131297141;
	public static final int editText = 2131297142;
	public static final int editText1 = 2131297143;
	public static final int editTextContents = 2131297148;
	public static final int editTextDialogUserInput = 2131297149;
	public static final int editTextTitle = 2131297152;
	public static final int editTextValue = 2131297153;
	public static final int editUserCADDrawingFilename = 2131297158;
	public static final int editUserDefined = 2131297159;
	public static final int editUserName = 2131297161;
	public static final int editUserTiledMapFilename = 2131297163;
	public static final int editVerticalOffset = 2131297164;
	public static final int editWiFiPassword = 2131297167;
	public static final int edit_query = 2131297175;
	public static final int end = 2131297176;
	public static final int end_padder = 2131297177;
	public static final int erase_btn = 2131297180;
	public static final int expand_activities_button = 2131297182;
	public static final int expanded_menu = 2131297183;
	/**
	 * The ten fd names make one unbroken run from 2131297184 to 2131297193. The four fdButton
	 * names come first, then fdEditTextFile, the fdLinearLayout names, and the lowercase
	 * fdrowimage and fdrowtext last.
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
	public static final int filelist = 2131297195;
	public static final int filename = 2131297196;
	public static final int fill = 2131297197;
	public static final int filled = 2131297200;
	public static final int firstLayout = 2131297201;
	public static final int fixed = 2131297204;
	public static final int forever = 2131297205;
	public static final int fragment = 2131297208;
	public static final int fragmentContainer = 2131297209;
	public static final int fragment_container_view_tag = 2131297210;
	public static final int fragment_label = 2131297211;
	public static final int framelayout = 2131297212;
	/**
	 * The weekday names are far apart and in alphabetical order: friday 2131297213, monday
	 * 2131297438, saturday 2131297676, sunday 2131297861, thursday 2131298703, tuesday 2131298725
	 * and wednesday 2131298763. A day number cannot be turned into one of these values by
	 * arithmetic; it must go through the names.
	 */
	public static final int friday = 2131297213;
	public static final int ghost_view = 2131297214;
	public static final int googleMapControls = 2131297216;
	public static final int greenButton = 2131297217;
	public static final int gridView1 = 2131297218;
	public static final int gridViewImages = 2131297219;
	public static final int grid_item_image = 2131297221;
	public static final int grid_item_text = 2131297222;
	public static final int gridview = 2131297224;
	public static final int groupCanvasTexts = 2131297225;
	public static final int groupDwgBackgroundColor = 2131297226;
	public static final int groupGoogleMapBackground = 2131297228;
	public static final int groupMBBackground = 2131297229;
	public static final int groupOsmBackground = 2131297231;
	public static final int group_divider = 2131297234;
	public static final int header = 2131297237;
	/**
	 * home (2131297245) and home_map (2131297247) are not adjacent, so 2131297246 belongs to no
	 * field.
	 */
	public static final int home = 2131297245;
	public static final int home_map = 2131297247;
	public static final int horizontalScrollView1 = 2131297248;
	public static final int horizontalView = 2131297249;
	public static final int hrscview = 2131297250;
	public static final int hybrid = 2131297251;
	public static final int icon = 2131297252;
	public static final int icon_frame = 2131297253;
	public static final int icon_group = 2131297254;
	public static final int icon_only = 2131297255;
	/**
	 * image (2131297257) and imageButton1 (2131297259) show a bare word coming before its longer
	 * forms, as everywhere else in this class.
	 */
	public static final int image = 2131297257;
	public static final int imageButton1 = 2131297259;
	public static final int imageButtonDelete = 2131297262;
	public static final int imageView1 = 2131297274;
	public static final int imageViewDropBox = 2131297277;
	public static final int imageViewGoogleDrive1 = 2131297281;
	public static final int imageViewOneDrive1 = 2131297287;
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
	public static final int iv_preview_image = 2131297305;
	public static final int json = 2131297307;
	public static final int keyboard = 2131297309;
	public static final int labeled = 2131297310;
	public static final int largeLabel = 2131297314;
	/**
	 * The brush values rise as large (2131297315), medium (2131297431) and small (2131297720) only
	 * because of alphabetical order; the values carry no sizes.
	 */
	public static final int large_brush = 2131297315;
	public static final int layoutCoordinateTypes = 2131297329;
	public static final int layoutEdit = 2131297332;
	public static final int layoutFeatures = 2131297333;
	public static final int layoutFind = 2131297334;
	public static final int layout_photo = 2131297375;
	public static final int layout_root = 2131297376;
	public static final int lblListHeader = 2131297377;
	public static final int lblListHeader2 = 2131297378;
	public static final int lblListItem = 2131297379;
	public static final int left = 2131297380;
	public static final int levelView = 2131297383;
	public static final int light = 2131297384;
	public static final int line1 = 2131297385;
	public static final int line3 = 2131297386;
	public static final int lineButton = 2131297387;
	public static final int linearLayout = 2131297388;
	public static final int linearLayoutButtons = 2131297390;
	/**
	 * listMode (2131297392) and tabMode (2131297877) are far apart despite their similar names,
	 * since the first letter decides the position.
	 */
	public static final int listMode = 2131297392;
	public static final int listView1 = 2131297394;
	public static final int listView2 = 2131297395;
	public static final int listViewCoords = 2131297398;
	public static final int listViewEnumValues = 2131297399;
	public static final int listViewFeatures = 2131297400;
	public static final int listViewSamples = 2131297403;
	public static final int listViewScroll = 2131297404;
	public static final int list_item = 2131297407;
	public static final int list_point_survey_info = 2131297411;
	public static final int list_points = 2131297412;
	public static final int list_value = 2131297413;
	public static final int listview = 2131297414;
	public static final int listviewFeatures = 2131297415;
	public static final int locButton = 2131297416;
	public static final int magentaButton = 2131297420;
	/**
	 * map, mapView, maplayout, maptoolslayout and mapview take 2131297422, 2131297423, 2131297425,
	 * 2131297426 and 2131297427. mapView and mapview differ only in case and are different
	 * constants: 'V' (86) sorts before 'l', and 'l' before 'v' (118).
	 */
	public static final int map = 2131297422;
	public static final int mapView = 2131297423;
	public static final int maplayout = 2131297425;
	public static final int maptoolslayout = 2131297426;
	public static final int mapview = 2131297427;
	public static final int masked = 2131297428;
	public static final int media_actions = 2131297430;
	public static final int medium_brush = 2131297431;
	public static final int menu_new = 2131297432;
	public static final int menu_open = 2131297433;
	public static final int message = 2131297434;
	public static final int mini = 2131297436;
	public static final int minusButton = 2131297437;
	public static final int monday = 2131297438;
	public static final int mtrl_child_content_container = 2131297439;
	public static final int mtrl_internal_children_alpha_tag = 2131297440;
	public static final int multiply = 2131297441;
	public static final int name = 2131297445;
	public static final int navigation_header_container = 2131297496;
	public static final int new_btn = 2131297500;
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
	public static final int paint_colors = 2131297532;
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
	public static final int query_vroom = 2131297553;
	public static final int radio = 2131297554;
	/**
	 * radio2DCanvas (2131297555) and radio3DCanvas (2131297556) are the first radio names with a
	 * letter after "radio", because digits sort below every letter.
	 */
	public static final int radio2DCanvas = 2131297555;
	public static final int radio3DCanvas = 2131297556;
	public static final int radioButtonBluetooth = 2131297561;
	public static final int radioButtonEthernet = 2131297563;
	public static final int radioButtonWiFiAP = 2131297567;
	public static final int radioButtonWiFiNetwork = 2131297568;
	public static final int radioCanvas = 2131297573;
	/**
	 * The four radioDwgColor names fill the run 2131297578 to 2131297581 as Black, DkGrey, LtGrey,
	 * White. That is alphabetical order, not an order of brightness.
	 */
	public static final int radioDwgColorBlack = 2131297578;
	public static final int radioDwgColorDkGrey = 2131297579;
	public static final int radioDwgColorLtGrey = 2131297580;
	public static final int radioDwgColorWhite = 2131297581;
	public static final int radioExternalStorage = 2131297582;
	/**
	 * radioGMHybrid, radioGMMap, radioGMRelief and radioGMSatellite are consecutive (2131297587 to
	 * 2131297590), and radioGoogleMaps (2131297592) follows them because 'M' is below 'o'.
	 */
	public static final int radioGMHybrid = 2131297587;
	public static final int radioGMMap = 2131297588;
	public static final int radioGMRelief = 2131297589;
	public static final int radioGMSatellite = 2131297590;
	public static final int radioGoogleMaps = 2131297592;
	public static final int radioGroupConnectionType = 2131297594;
	/**
	 * The three radioMB names (2131297598 to 2131297600) come before radioMapBox (2131297601)
	 * because 'B' (66) is below 'a' (97), and radioMapBoxWms (2131297602) follows its shorter
	 * prefix.
	 */
	public static final int radioMBHybrid = 2131297598;
	public static final int radioMBMap = 2131297599;
	public static final int radioMBSat = 2131297600;
	public static final int radioMapBox = 2131297601;
	public static final int radioMapBoxWms = 2131297602;
	/**
	 * radioOpenStreetMap (2131297607) precedes the three radioOsm names (2131297608 to 2131297610)
	 * because 'p' sorts below 's'.
	 */
	public static final int radioOpenStreetMap = 2131297607;
	public static final int radioOsmCycleMap = 2131297608;
	public static final int radioOsmMapnik = 2131297609;
	public static final int radioOsmSat = 2131297610;
	public static final int radioScopedStorage = 2131297623;
	public static final int radioSlant = 2131297626;
	public static final int radioUserCADDrawing = 2131297629;
	public static final int radioUserStorage = 2131297630;
	public static final int radioUserTiledMap = 2131297631;
	public static final int radioVertical = 2131297633;
	public static final int radioYandexMaps = 2131297637;
	public static final int recalculateButton = 2131297639;
	public static final int recycler_view = 2131297640;
	public static final int redButton = 2131297641;
	public static final int relativeLayout01 = 2131297643;
	/**
	 * reset_all_tokens (2131297645) and reset_token (2131297646) sort by the text after "reset_":
	 * 'a' is below 't'.
	 */
	public static final int reset_all_tokens = 2131297645;
	public static final int reset_token = 2131297646;
	public static final int right = 2131297647;
	public static final int right_icon = 2131297648;
	public static final int right_side = 2131297649;
	public static final int satellite = 2131297673;
	public static final int saturday = 2131297676;
	public static final int save_btn = 2131297677;
	public static final int save_image_matrix = 2131297678;
	public static final int save_non_transition_alpha = 2131297680;
	public static final int save_scale_type = 2131297681;
	public static final int screen = 2131297682;
	public static final int scrollIndicatorDown = 2131297685;
	public static final int scrollIndicatorUp = 2131297686;
	public static final int scrollView = 2131297687;
	public static final int scrollable = 2131297688;
	/**
	 * scroolList (2131297690) is used here as spelled; a search for a differently spelled name
	 * will not find it.
	 */
	public static final int scroolList = 2131297690;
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
	public static final int secondLayout = 2131297701;
	/**
	 * seekbar and seekbar_value are 2131297705 and 2131297706; the bare name again comes first.
	 */
	public static final int seekbar = 2131297705;
	public static final int seekbar_value = 2131297706;
	public static final int select_dialog_listview = 2131297707;
	public static final int selected = 2131297708;
	public static final int settings = 2131297709;
	public static final int settingsFragmentContainer = 2131297710;
	public static final int shortcut = 2131297711;
    
	public static final int size = 2131297717;
	public static final int smallLabel = 2131297719;
	public static final int small_brush = 2131297720;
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
	/**
	 * The spinner names run from 2131297734 to 2131297830 with wide gaps, for example
	 * spinnerCoordinateSystem 2131297751 and spinnerLatLonFormat 2131297768, so spinner values
	 * cannot be counted from one another.
	 */
	public static final int spinnerAntennaID = 2131297739;
	public static final int spinnerArchiveFolder = 2131297741;
	public static final int spinnerCatalog = 2131297746;
	public static final int spinnerColor = 2131297747;
	public static final int spinnerConfigurations = 2131297749;
	public static final int spinnerCoordinateSystem = 2131297751;
	public static final int spinnerLatLonFormat = 2131297768;
	public static final int spinnerLibraries = 2131297770;
	public static final int spinnerLogin = 2131297773;
	public static final int spinnerMeasureUnits = 2131297775;
	public static final int spinnerOutputFormat = 2131297791;
	public static final int spinnerReportFormat = 2131297802;
	public static final int spinnerSize = 2131297810;
	public static final int spinnerSort = 2131297811;
	public static final int spinnerToDo = 2131297826;
	public static final int spinnerType = 2131297827;
	public static final int spinnerUnits = 2131297828;
	public static final int spinnerValue = 2131297830;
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
	public static final int tableLayout = 2131297879;
	public static final int tableLayout1 = 2131297881;
	public static final int tableLayout11 = 2131297882;
	public static final int tableLayout2 = 2131297883;
	public static final int tableLayout3 = 2131297884;
	public static final int tableLayoutOKCancel = 2131297887;
	/**
	 * The tableRow names sort as text: tableRow0, tableRow00, tableRow01 and tableRow02 take
	 * 2131297888 to 2131297891, then tableRow1 jumps to 2131297897. Suffixes with letters follow
	 * the bare number, so tableRow5 (2131297945) precedes tableRow5A, tableRow5B and tableRow5C
	 * (2131297946 to 2131297948).
	 */
	public static final int tableRow0 = 2131297888;
	public static final int tableRow00 = 2131297889;
	public static final int tableRow01 = 2131297890;
	public static final int tableRow02 = 2131297891;
	public static final int tableRow1 = 2131297897;
	public static final int tableRow11 = 2131297899;
	public static final int tableRow12 = 2131297905;
	public static final int tableRow13 = 2131297906;
	public static final int tableRow14 = 2131297907;
	public static final int tableRow2 = 2131297919;
	public static final int tableRow3 = 2131297930;
	public static final int tableRow4 = 2131297932;
	public static final int tableRow44 = 2131297933;
	public static final int tableRow45 = 2131297934;
	/**
	 * tableRow4b (2131297944) comes after tableRow45 (2131297934) because the lowercase 'b' sorts
	 * above the digit '5'.
	 */
	public static final int tableRow4b = 2131297944;
	public static final int tableRow5 = 2131297945;
	public static final int tableRow5A = 2131297946;
	public static final int tableRow5B = 2131297947;
	public static final int tableRow5C = 2131297948;
	public static final int tableRow6 = 2131297957;
	public static final int tableRow6APC = 2131297958;
	public static final int tableRow6ARP = 2131297959;
	public static final int tableRow7 = 2131297967;
	public static final int tableRow8 = 2131297975;
	/**
	 * tableRow9 (2131297983) is followed by tag_accessibility_actions at 2131298065, a gap of 82
	 * values.
	 */
	public static final int tableRow9 = 2131297983;
	/**
	 * The eight tag names make the unbroken run 2131298065 to 2131298072, from
	 * tag_accessibility_actions to tag_unhandled_key_listeners in alphabetical order.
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
	/**
	 * texTtext (2131298075) comes before text (2131298076) because, after "tex", 'T' (84) is below
	 * 't' (116); the two are separate constants.
	 */
	public static final int texTtext = 2131298075;
	public static final int text = 2131298076;
	/**
	 * text1 (2131298078) and text2 (2131298081) are three apart, and textAddress then jumps to
	 * 2131298107.
	 */
	public static final int text1 = 2131298078;
	public static final int text2 = 2131298081;
	public static final int textAddress = 2131298107;
	public static final int textAltitude = 2131298111;
	public static final int textAltitudeWGS = 2131298112;
	public static final int textAntenna = 2131298113;
	public static final int textAntennaHeight = 2131298114;
	public static final int textArea = 2131298125;
	public static final int textAreaTitle = 2131298126;
	public static final int textBackground = 2131298139;
	public static final int textButton = 2131298151;
	public static final int textCS = 2131298155;
	public static final int textCSNad = 2131298157;
	public static final int textCSWGS = 2131298160;
	public static final int textCanvas = 2131298165;
	public static final int textCode = 2131298175;
	public static final int textCodeComment = 2131298176;
	public static final int textCodeFieldsHeader = 2131298177;
	public static final int textCodeName = 2131298178;
	public static final int textColor = 2131298180;
	public static final int textColorOffset = 2131298181;
	public static final int textComment = 2131298193;
	public static final int textConnectToTS = 2131298202;
	public static final int textCoordinateSystem = 2131298210;
	public static final int textCoordinateSystem2 = 2131298211;
	public static final int textDbId = 2131298241;
	public static final int textDefValue = 2131298243;
	public static final int textDescription = 2131298245;
	public static final int textDwgBackgroundColor = 2131298268;
	public static final int textE = 2131298269;
	public static final int textEast = 2131298276;
	public static final int textEditHeader = 2131298279;
	public static final int textFeatureName = 2131298294;
	public static final int textFields = 2131298296;
	public static final int textFileDate = 2131298298;
	public static final int textFileDelimiter = 2131298299;
	public static final int textFileName = 2131298300;
	public static final int textFileSize = 2131298302;
	public static final int textFileTime = 2131298303;
	public static final int textFilename = 2131298304;
	public static final int textFind = 2131298305;
	public static final int textGM = 2131298313;
	public static final int textGMOffset = 2131298314;
	public static final int textH = 2131298325;
	public static final int textHeight = 2131298337;
	/**
	 * textHeightAPC, textHeightAPCTitle, textHeightARP and textHeightARPTitle are consecutive
	 * (2131298338 to 2131298341); each Title name is its base name plus one.
	 */
	public static final int textHeightAPC = 2131298338;
	public static final int textHeightAPCTitle = 2131298339;
	public static final int textHeightARP = 2131298340;
	public static final int textHeightARPTitle = 2131298341;
	public static final int textHeights = 2131298345;
	public static final int textId = 2131298351;
	public static final int textInfo = 2131298353;
	public static final int textIsProcessed = 2131298359;
	public static final int textJobComment = 2131298361;
	public static final int textJobInformation = 2131298363;
	public static final int textJobName = 2131298364;
	public static final int textJpsFile = 2131298366;
	public static final int textLatLonFormat = 2131298368;
	public static final int textLatitude = 2131298369;
	public static final int textLatitudeWGS = 2131298371;
	public static final int textLayers = 2131298372;
	public static final int textListItem = 2131298377;
	public static final int textLocalization = 2131298378;
	public static final int textLogin2 = 2131298385;
	public static final int textLogin2Netgear = 2131298386;
	public static final int textLongitude = 2131298387;
	public static final int textLongitudeWGS = 2131298389;
	public static final int textMBBackground = 2131298390;
	public static final int textMaxLength = 2131298393;
	public static final int textMaxValue = 2131298394;
	public static final int textMeasureUnits = 2131298396;
	public static final int textMessage = 2131298399;
	public static final int textMinValue = 2131298400;
	public static final int textN = 2131298413;
	public static final int textName = 2131298420;
	public static final int textNorth = 2131298428;
	public static final int textNumber = 2131298431;
	public static final int textObject = 2131298434;
	public static final int textOrganization = 2131298439;
	public static final int textOsmBackground = 2131298446;
	public static final int textOutputFormat = 2131298448;
	public static final int textPassword = 2131298459;
	public static final int textPerimeter = 2131298460;
	public static final int textPerimeterTitle = 2131298461;
	public static final int textPointAntenna = 2131298465;
	public static final int textPointCode = 2131298466;
	public static final int textPointCoordinate = 2131298467;
	public static final int textPointCount = 2131298468;
	public static final int textPointCountTitle = 2131298469;
	/**
	 * textPointDE, textPointDH and textPointDN are consecutive (2131298470 to 2131298472), ordered
	 * E, H, N by alphabet.
	 */
	public static final int textPointDE = 2131298470;
	public static final int textPointDH = 2131298471;
	public static final int textPointDN = 2131298472;
	public static final int textPointDateTime = 2131298473;
	public static final int textPointDescription = 2131298474;
	public static final int textPointDistance = 2131298475;
	public static final int textPointEast = 2131298476;
	public static final int textPointHeight = 2131298480;
	public static final int textPointLabel = 2131298481;
	public static final int textPointName = 2131298482;
	public static final int textPointNorth = 2131298483;
	public static final int textPointRTKBase = 2131298487;
	public static final int textPointRTKBaseAntenna = 2131298488;
	public static final int textPointRTKBaseDistance = 2131298489;
	public static final int textPointSolution = 2131298490;
	public static final int textPointUp = 2131298491;
	public static final int textProcess = 2131298496;
	public static final int textRadius = 2131298519;
	public static final int textReferenceFrameTitle = 2131298523;
	public static final int textReferenceFrameValue = 2131298524;
	public static final int textReportFormat = 2131298528;
	public static final int textSettingName = 2131298540;
	public static final int textSize = 2131298548;
	public static final int textSpacerNoButtons = 2131298557;
	public static final int textSpacerNoTitle = 2131298558;
	public static final int textSurveyor = 2131298576;
	public static final int textTSName = 2131298577;
	public static final int textTime = 2131298581;
	public static final int textTitle = 2131298584;
	public static final int textToDo = 2131298585;
	public static final int textType = 2131298587;
	public static final int textUnits = 2131298588;
	public static final int textUp = 2131298589;
	public static final int textUseVerticalOffset = 2131298592;
	public static final int textUserCADDrawingFilename = 2131298593;
	public static final int textUserTiledMapFilename = 2131298597;
	public static final int textValue = 2131298603;
	public static final int textVerticalOffset = 2131298610;
	/**
	 * textView (2131298613), textView1 (2131298618) and textView10 (2131298619) come first, and
	 * textView2 then jumps to 2131298622. textView2 to textView8 are consecutive up to 2131298628,
	 * there is no textView9, and textViewCurrentJobsFolder follows at 2131298637.
	 */
	public static final int textView = 2131298613;
	public static final int textView1 = 2131298618;
	public static final int textView10 = 2131298619;
	public static final int textView2 = 2131298622;
	public static final int textView3 = 2131298623;
	public static final int textView4 = 2131298624;
	public static final int textView5 = 2131298625;
	public static final int textView6 = 2131298626;
	public static final int textView7 = 2131298627;
	public static final int textView8 = 2131298628;
	public static final int textViewCurrentJobsFolder = 2131298637;
	public static final int textViewCurrentJobsFolderTitle = 2131298638;
	public static final int textViewDescription = 2131298639;
	public static final int textViewFilename = 2131298644;
	public static final int textViewFreeSpace = 2131298646;
	public static final int textViewRTPK = 2131298664;
	public static final int textViewSelect = 2131298671;
	public static final int textViewTitle = 2131298676;
	public static final int textViewValue = 2131298680;
	public static final int textWiFiPassword = 2131298684;
	public static final int textWriteToTextFiles = 2131298685;
	/**
	 * text_input_password_toggle (2131298688) sorts after every camelCase text name and before
	 * textinput_counter (2131298698), because '_' lies between 'Z' and 'a'.
	 */
	public static final int text_input_password_toggle = 2131298688;
	public static final int textinput_counter = 2131298698;
	public static final int textinput_error = 2131298699;
	public static final int textinput_helper_text = 2131298700;
	public static final int texture = 2131298701;
	/**
	 * textvView8 (2131298702) is a different constant from textView8 (2131298628); its lowercase
	 * 'v' places it after texture, seventy-four values later.
	 */
	public static final int textvView8 = 2131298702;
	public static final int thursday = 2131298703;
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
	/**
	 * The tv names start at 2131298726 with tv1, since a digit sorts before every letter. The
	 * tvCSPicker to tvScaleCoef names then follow with small gaps, for example tvCSPicker
	 * 2131298728 and tvDecimalSymbol 2131298730.
	 */
	public static final int tv1 = 2131298726;
	public static final int tvCSPicker = 2131298728;
	public static final int tvDecimalSymbol = 2131298730;
	public static final int tvDelimSymbol = 2131298731;
	public static final int tvFilePicker = 2131298732;
	public static final int tvLatLonFormat = 2131298734;
	public static final int tvNumColumns = 2131298735;
	public static final int tvParserType = 2131298736;
	public static final int tvScaleCoef = 2131298737;
	public static final int unchecked = 2131298740;
	public static final int undoButton = 2131298741;
	public static final int uniform = 2131298742;
	public static final int unlabeled = 2131298743;
	public static final int up = 2131298745;
	public static final int userCADControls = 2131298749;
	public static final int userOSMControls = 2131298750;
	public static final int view_offset_helper = 2131298756;
	public static final int view_pager = 2131298757;
	public static final int visible = 2131298758;
	public static final int visible_removing_fragment_view_tag = 2131298759;
	public static final int webView1 = 2131298760;
	public static final int webview = 2131298761;
	public static final int wednesday = 2131298763;
	public static final int whiteButton = 2131298764;
	public static final int wide = 2131298765;
	/**
	 * The width buttons sort as text, not by number: width100Button 2131298766, width10Button
	 * 2131298767, width1Button 2131298768, width50Button 2131298769. After "width10", '0' (48)
	 * sorts below 'B' (66), which puts 100 before 10, so a larger value does not mean a larger
	 * width.
	 */
	public static final int width100Button = 2131298766;
	public static final int width10Button = 2131298767;
	public static final int width1Button = 2131298768;
	public static final int width50Button = 2131298769;
	/**
	 * widthButton (2131298770) comes after every numbered width button because digits sort below
	 * the letter 'B'.
	 */
	public static final int widthButton = 2131298770;
	public static final int window = 2131298771;
	public static final int wmsTileSourceText = 2131298773;
	public static final int wms_controls = 2131298774;
	public static final int wrap_content = 2131298775;
	public static final int yandexmap = 2131298776;
	public static final int yellowButton = 2131298777;
	/**
	 * zoomAllButton (2131298778) and zoomTargetButton (2131298779) close the table; 2131298779 is
	 * the largest value in the class, and the smallest is ChoosePictureButton's 2131296259. All
	 * values are positive and well below Integer.MAX_VALUE (2147483647).
	 */
	public static final int zoomAllButton = 2131298778;
	public static final int zoomTargetButton = 2131298779;
}
