/*
 * Defines named int constants as public static final fields of a final class with no methods, so
 * other code can refer to a number by a readable name instead of repeating the raw value. There is
 * no shared mutable state and no call order, because every field is fixed at its declaration and
 * can only be read, as R$id.name. The names appear in Java String sort order, with capitalised
 * names first, and the values rise as the list goes down. A value's neighbours therefore reflect
 * only spelling and carry no other relation.
 */
package com.eldenia.wizard;

/**
 * The class is final and declares no constructor, so Java gives it an implicit public no-argument
 * one, and no subclass can add to it. Every member is static, so an instance would hold no data
 * and callers never need to create one. Reading a constant through the class name is the only use
 * the shown code supports.
 */
public final class R$id {
  /**
   * This is the lowest value here, 2131296257, and zxing_viewfinder_view at the end is the
   * highest, 2131298792, so the span is 2535. Both lie below Integer.MAX_VALUE, 2147483647, so
   * every value is a positive int. A static final int initialised with a literal is a compile-time
   * constant, so javac copies the number into any class that uses it. If this number is edited,
   * every class that reads it has to be recompiled, or it will keep using the old value.
   */
  public static final int BDSText = 2131296257;
  
  /**
   * This value is 2131296259 and BDSText is 2131296257, so they are 2 apart and not 1. Code must
   * not find one constant by adding an offset to another. It should always name the field it
   * means, because the step between neighbours is not fixed.
   */
  public static final int ChoosePictureButton = 2131296259;
  
  /**
   * ChoosePictureButton plus 1 gives this field, 2131296260, only because the two names sort next
   * to each other. The character after "Choose" is 'P' (80) there and 'n' (110) here, and
   * uppercase sorts first. Renaming either field could move its place and its number, so nothing
   * should depend on the two being one apart.
   */
  public static final int ChoosenImageView = 2131296260;
  
  /**
   * Names that start with a capital come before every lowercase name in this list, because Java
   * compares strings by UTF-16 code unit, and 'A' to 'Z' (65 to 90) come before 'a' to 'z' (97 to
   * 122). That is why GALEmpty1, at 2131296262, is far below accessibility_action_clickable_span
   * at 2131296287.
   */
  public static final int GALEmpty1 = 2131296262;
  
  public static final int GALText = 2131296263;
  
  public static final int GLOEmpty1 = 2131296264;
  
  public static final int GLOText = 2131296265;
  
  public static final int GPSText = 2131296266;
  
  /**
   * GridItem (2131296267), gridView1 (2131297218), gridview (2131297224), grid_item_image
   * (2131297221) and grid_item_text (2131297222) are five separate constants. Java identifiers are
   * case-sensitive and treat underscores literally, so choosing the wrong spelling compiles and
   * quietly yields a different number.
   */
  public static final int GridItem = 2131296267;
  
  /**
   * LinearLayout1 is 2131296268 and linearLayout is 2131297388, more than a thousand apart, even
   * though they differ only by a capital letter and a digit. Because both compile, using the wrong
   * one raises no error at build time, so the exact spelling has to be checked whenever either is
   * referenced.
   */
  public static final int LinearLayout1 = 2131296268;
  
  public static final int MBControls = 2131296269;
  
  public static final int OSMControls = 2131296271;
  
  /**
   * QZSSEmpty1 (2131296272) and QZSSText (2131296273) are adjacent because "QZSSE" sorts before
   * "QZSST". The GAL, GLO and SBAS pairs nearby follow the same Empty-before-Text pattern, but
   * that pattern comes from spelling alone and gives no rule about how the values relate.
   */
  public static final int QZSSEmpty1 = 2131296272;
  
  public static final int QZSSText = 2131296273;
  
  public static final int ResetPictureButton = 2131296274;
  
  /**
   * SBASEmpty1, 2 and 3 take 2131296275, 2131296276 and 2131296277, and SBASEmpty5 comes straight
   * after at 2131296278. The digit in a name therefore does not match an offset: SBASEmpty1 + 4
   * gives SBASText (2131296279), not SBASEmpty5, so a loop over the suffix would pick the wrong
   * constants.
   */
  public static final int SBASEmpty1 = 2131296275;
  
  public static final int SBASEmpty2 = 2131296276;
  
  public static final int SBASEmpty3 = 2131296277;
  
  public static final int SBASEmpty5 = 2131296278;
  
  public static final int SBASText = 2131296279;
  
  public static final int SavePictureButton = 2131296282;
  
  /**
   * SurfaceView01 is 2131296283, and the lowercase surfaceview near the end is 2131297862. Each is
   * its own constant, so code written for one does not match the other, even where the names look
   * alike.
   */
  public static final int SurfaceView01 = 2131296283;
  
  /**
   * This is the first lowercase name, 2131296287. It follows SurfaceView01 because 'S' (83) sorts
   * before 'a' (97). It also comes before accessibility_custom_action_0 because at the first
   * differing character 'a' from "action" sorts before 'c' from "custom".
   */
  public static final int accessibility_action_clickable_span = 2131296287;
  
  /**
   * The numbered accessibility_custom_action_ fields run from 2131296288 for _0 to 2131296319 for
   * _9, a block of 32 values. Within the block the order is by text, not by number, so
   * accessibility_custom_action_0 + n does not give accessibility_custom_action_n once n reaches
   * 2. To pick the field for a number, map the number to the field explicitly.
   */
  public static final int accessibility_custom_action_0 = 2131296288;
  
  public static final int accessibility_custom_action_1 = 2131296289;
  
  /**
   * Suffix _10 is 2131296290, between _1 (2131296289) and _2 (2131296300), because text comparison
   * looks at "1" then "0" before reaching the 2 in "_2". With _0 at 2131296288, the expression _0
   * + 2 gives this _10 value, not _2, which shows why offsets must not be used.
   */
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
   * The value for _2 is 2131296300, which is 12 more than _0 (2131296288), because _10 through _19
   * sort in between. The same thing happens after _3 (2131296311), which is followed by _30 and
   * _31 before _4.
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
  
  /**
   * Suffix _31 is 2131296313 and _4 is 2131296314, so the two are adjacent even though 31 and 4
   * are far apart as numbers. _9, at 2131296319, is the last of the block and the highest of its
   * values, because '9' is the highest digit.
   */
  public static final int accessibility_custom_action_31 = 2131296313;
  
  public static final int accessibility_custom_action_4 = 2131296314;
  
  public static final int accessibility_custom_action_5 = 2131296315;
  
  public static final int accessibility_custom_action_6 = 2131296316;
  
  public static final int accessibility_custom_action_7 = 2131296317;
  
  public static final int accessibility_custom_action_8 = 2131296318;
  
  public static final int accessibility_custom_action_9 = 2131296319;
  
  public static final int actLayout = 2131296320;
  
  /**
   * action0 (2131296321) comes before every action_ name because '0' (48) sorts before '_' (95).
   * It is also a separate constant from action_aaaa, which immediately follows at 2131296322.
   */
  public static final int action0 = 2131296321;
  
  /**
   * action_aaaa (2131296322) and action_zzzz (2131296424) sit at the low and high ends of the
   * action_ names here. Every action_ field between them has a value between those two numbers,
   * because the names sort between them. That holds only while no new name sorts outside those
   * limits.
   */
  public static final int action_aaaa = 2131296322;
  
  /**
   * action_add (2131296324), add (2131296428), buttonAdd (2131296500) and button_add (2131296733)
   * are four different values. A switch on an int would need a separate case for each one it means
   * to handle, and a case written for one will not catch the others.
   */
  public static final int action_add = 2131296324;
  
  public static final int action_archive_folder = 2131296325;
  
  public static final int action_average = 2131296328;
  
  /**
   * action_bar is 2131296329 and action_bar_activity_content is 2131296330. A name that is a
   * prefix of another always sorts first, so the shorter name gets the smaller value. The longer
   * name does not nest inside it or inherit anything from it.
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
  
  public static final int action_delete_all_files = 2131296346;
  
  public static final int action_delete_last_surveyed_point = 2131296347;
  
  public static final int action_delete_localization = 2131296348;
  
  public static final int action_delete_point = 2131296349;
  
  public static final int action_divider = 2131296350;
  
  public static final int action_download = 2131296351;
  
  public static final int action_download_block_size = 2131296352;
  
  public static final int action_download_hybrid_rtk = 2131296353;
  
  public static final int action_edit = 2131296354;
  
  public static final int action_export = 2131296358;
  
  /**
   * action_filter (2131296359) and action_filter_javad (2131296360) differ by 1 only because one
   * name extends the other. Any code that tests for the first must name the second separately if
   * both are meant to trigger the same branch.
   */
  public static final int action_filter = 2131296359;
  
  public static final int action_filter_javad = 2131296360;
  
  public static final int action_image = 2131296362;
  
  public static final int action_import = 2131296363;
  
  public static final int action_inverse_all = 2131296364;
  
  public static final int action_layers = 2131296365;
  
  public static final int action_list = 2131296366;
  
  public static final int action_list_grid = 2131296367;
  
  public static final int action_localization_report = 2131296368;
  
  public static final int action_map = 2131296369;
  
  public static final int action_map_layers = 2131296370;
  
  public static final int action_map_provider = 2131296371;
  
  public static final int action_menu_divider = 2131296372;
  
  public static final int action_menu_presenter = 2131296373;
  
  public static final int action_mode_bar = 2131296374;
  
  public static final int action_mode_bar_stub = 2131296375;
  
  public static final int action_mode_close_button = 2131296376;
  
  public static final int action_navigate_by_path = 2131296377;
  
  /**
   * action_parameters is 2131296378 and action_params is 2131296379. They sort in that order
   * because 'e' (101) comes before 's' (115) after the shared "param". They are separate
   * constants, so treating them as synonyms needs two checks.
   */
  public static final int action_parameters = 2131296378;
  
  public static final int action_params = 2131296379;
  
  public static final int action_point_chooser = 2131296380;
  
  public static final int action_receive = 2131296381;
  
  public static final int action_refresh = 2131296382;
  
  public static final int action_remove_empty = 2131296383;
  
  public static final int action_rename = 2131296384;
  
  public static final int action_reset_rtk = 2131296385;
  
  public static final int action_restore = 2131296386;
  
  public static final int action_sat_types = 2131296387;
  
  public static final int action_save = 2131296388;
  
  public static final int action_save_ip = 2131296389;
  
  public static final int action_save_oaf_report = 2131296390;
  
  public static final int action_search = 2131296391;
  
  public static final int action_select = 2131296392;
  
  public static final int action_select_all = 2131296393;
  
  public static final int action_select_list = 2131296394;
  
  public static final int action_set_copy_destination = 2131296396;
  
  public static final int action_settings = 2131296397;
  
  public static final int action_show_bases = 2131296398;
  
  public static final int action_show_complex = 2131296399;
  
  public static final int action_show_deleted = 2131296400;
  
  public static final int action_show_design = 2131296401;
  
  public static final int action_show_survey = 2131296402;
  
  public static final int action_show_ts = 2131296403;
  
  public static final int action_skyplot = 2131296404;
  
  public static final int action_sort = 2131296405;
  
  public static final int action_table = 2131296407;
  
  public static final int action_text = 2131296408;
  
  /**
   * action_theme_auto, action_theme_dark and action_theme_light are 2131296409, 2131296410 and
   * 2131296411, in alphabetical order. They are not the same numbers as the standalone fields auto
   * (2131296448), dark (2131296969) and light (2131297384), so a comparison must use the exact
   * field it expects.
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
   * action_zoomall (2131296423) and zoomAllButton (2131298778) are distinct, and the case of "All"
   * differs between them too. Code handling either must name it directly, since neither value can
   * be derived from the other.
   */
  public static final int action_zoomall = 2131296423;
  
  public static final int action_zzzz = 2131296424;
  
  public static final int actions = 2131296425;
  
  public static final int activityLayout = 2131296426;
  
  public static final int activity_chooser_view_content = 2131296427;
  
  /**
   * add is 2131296428. It is a compile-time constant, so it can appear as a case label in a switch
   * on an int. Together with action_add or buttonAdd in the same switch it compiles, because the
   * values differ, and duplicate labels would otherwise be rejected by javac.
   */
  public static final int add = 2131296428;
  
  public static final int adjust_height = 2131296429;
  
  public static final int adjust_width = 2131296430;
  
  public static final int alertTitle = 2131296431;
  
  public static final int amu_text = 2131296434;
  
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
  
  public static final int audio_button = 2131296447;
  
  /**
   * auto (2131296448) comes just after audio_button (2131296447), because "aud" sorts before
   * "aut". This has nothing to do with action_theme_auto, which has its own value.
   */
  public static final int auto = 2131296448;
  
  public static final int averageOff = 2131296449;
  
  public static final int averageOn = 2131296450;
  
  public static final int back = 2131296451;
  
  public static final int background = 2131296452;
  
  public static final int blackButton = 2131296454;
  
  public static final int blocking = 2131296455;
  
  public static final int blueButton = 2131296456;
  
  /**
   * bottom is 2131296458, bottomContainer 2131296459, and bottom_separator 2131296460. The
   * camel-case name comes before the underscore name because 'C' (67) is below '_' (95).
   */
  public static final int bottom = 2131296458;
  
  public static final int bottomContainer = 2131296459;
  
  public static final int bottom_separator = 2131296460;
  
  /**
   * btnAzimuth (2131296461), spinnerAzimuth (2131297742), editAzimuth (2131297018) and textAzimuth
   * (2131298131) share a word but are unrelated numbers. Nothing links them apart from what
   * calling code chooses to do with them.
   */
  public static final int btnAzimuth = 2131296461;
  
  public static final int btnCompassCalibrate = 2131296462;
  
  public static final int btnGyroCalibration = 2131296463;
  
  public static final int btnIvClose = 2131296464;
  
  public static final int btnLevelsCalibrate = 2131296465;
  
  public static final int btnLevelsOffsets = 2131296466;
  
  /**
   * btn_down (2131296469), buttonDown (2131296566) and button_down (2131296736) are three separate
   * values, and the matching "up" fields btn_up (2131296475), buttonUp (2131296708), button_up
   * (2131296738) and up (2131298745) are four more. Picking the wrong one of these look-alike
   * names compiles without any warning.
   */
  public static final int btn_down = 2131296469;
  
  public static final int btn_left = 2131296470;
  
  public static final int btn_right = 2131296471;
  
  public static final int btn_switch_camera = 2131296473;
  
  public static final int btn_takepicture = 2131296474;
  
  public static final int btn_up = 2131296475;
  
  public static final int bubble_description = 2131296476;
  
  public static final int bubble_image = 2131296477;
  
  public static final int bubble_moreinfo = 2131296478;
  
  public static final int bubble_subdescription = 2131296479;
  
  public static final int bubble_title = 2131296480;
  
  /**
   * button01 is 2131296481 and button1 is 2131296482. They are different constants with different
   * values, even though the numbers 01 and 1 are equal. Because '0' (48) sorts before '1' (49),
   * button01 is the first of the "button" names.
   */
  public static final int button01 = 2131296481;
  
  /**
   * button1 + 1 = 2131296483, which is button10, not button2. button2 is 2131296490 because
   * button10 through button16 sort between them. Never step through these buttons by adding to
   * button1; list the fields explicitly in the order required.
   */
  public static final int button1 = 2131296482;
  
  public static final int button10 = 2131296483;
  
  public static final int button11 = 2131296484;
  
  public static final int button12 = 2131296485;
  
  public static final int button13 = 2131296486;
  
  public static final int button14 = 2131296487;
  
  public static final int button15 = 2131296488;
  
  public static final int button16 = 2131296489;
  
  /**
   * button2 is 2131296490, 8 above button1. After it, button3, button4 and button5 take 2131296491
   * to 2131296493, so for this short run the digits do happen to match the order of the values.
   */
  public static final int button2 = 2131296490;
  
  public static final int button3 = 2131296491;
  
  public static final int button4 = 2131296492;
  
  public static final int button5 = 2131296493;
  
  /**
   * button7 is 2131296494, exactly button5 + 1, so code that computes button5 + 1 expecting a
   * sixth button gets this field. Only named references give a dependable result.
   */
  public static final int button7 = 2131296494;
  
  public static final int button8 = 2131296495;
  
  public static final int button9 = 2131296496;
  
  /**
   * buttonAction is 2131296498 and buttonActionFab is 2131296499. The shorter name comes first
   * because it is a prefix of the longer one. The Fab variant is a separate int, so code accepting
   * either must check both.
   */
  public static final int buttonAction = 2131296498;
  
  public static final int buttonActionFab = 2131296499;
  
  public static final int buttonAdd = 2131296500;
  
  public static final int buttonAddFab = 2131296501;
  
  public static final int buttonAddField = 2131296502;
  
  public static final int buttonAddLibrary = 2131296503;
  
  public static final int buttonAddPointFab = 2131296504;
  
  public static final int buttonAntenna = 2131296509;
  
  public static final int buttonApply = 2131296510;
  
  /**
   * buttonAuthorizeDropbox, buttonAuthorizeGoogleDrive and buttonAuthorizeOneDrive hold
   * 2131296512, 2131296513 and 2131296514, in alphabetical order. Any mapping from value to
   * provider has to be written out case by case, since the order follows the names.
   */
  public static final int buttonAuthorizeDropbox = 2131296512;
  
  public static final int buttonAuthorizeGoogleDrive = 2131296513;
  
  public static final int buttonAuthorizeOneDrive = 2131296514;
  
  public static final int buttonAverageFab = 2131296516;
  
  public static final int buttonBackSitePoint = 2131296518;
  
  public static final int buttonCalibrate = 2131296521;
  
  public static final int buttonCancel = 2131296522;
  
  public static final int buttonCatalog = 2131296523;
  
  public static final int buttonCheckFrequency = 2131296524;
  
  public static final int buttonCloseFile = 2131296527;
  
  public static final int buttonCloud = 2131296528;
  
  public static final int buttonCodes = 2131296529;
  
  public static final int buttonConfigure = 2131296530;
  
  public static final int buttonConfigureInternet = 2131296531;
  
  public static final int buttonConnect = 2131296532;
  
  public static final int buttonConnectTS = 2131296533;
  
  public static final int buttonCoordinateNEH = 2131296536;
  
  public static final int buttonCoordinateOrigin = 2131296537;
  
  public static final int buttonCoordinateSystem = 2131296538;
  
  public static final int buttonCoordinateWgs84 = 2131296539;
  
  public static final int buttonCorrectionSourceAction = 2131296540;
  
  public static final int buttonCorrectionsStart = 2131296541;
  
  public static final int buttonCorrectionsStop = 2131296542;
  
  public static final int buttonDefault = 2131296552;
  
  public static final int buttonDelLibrary = 2131296553;
  
  public static final int buttonDelete = 2131296554;
  
  public static final int buttonDeleteAll = 2131296555;
  
  public static final int buttonDeleteCatalog = 2131296556;
  
  public static final int buttonDeleteConfiguration = 2131296557;
  
  public static final int buttonDeleteContours = 2131296558;
  
  public static final int buttonDeleteStyle = 2131296559;
  
  public static final int buttonDescriptions = 2131296561;
  
  public static final int buttonDesignPoint = 2131296562;
  
  public static final int buttonDisable = 2131296563;
  
  public static final int buttonDisconnect = 2131296564;
  
  public static final int buttonDisconnectItem = 2131296565;
  
  /**
   * buttonDown is 2131296566 and buttonDowner is 2131296567. The second merely extends the first
   * name, so its value is one higher. It is not a variant that any code would get by default.
   */
  public static final int buttonDown = 2131296566;
  
  public static final int buttonDowner = 2131296567;
  
  public static final int buttonDownload = 2131296568;
  
  public static final int buttonDuplicate = 2131296569;
  
  public static final int buttonEdit = 2131296571;
  
  public static final int buttonEditConfiguration = 2131296572;
  
  public static final int buttonEnable = 2131296573;
  
  public static final int buttonEvent = 2131296574;
  
  public static final int buttonEventFab = 2131296575;
  
  public static final int buttonExpand = 2131296577;
  
  public static final int buttonGenerateReport = 2131296579;
  
  public static final int buttonJpsFile = 2131296584;
  
  public static final int buttonLastName = 2131296586;
  
  public static final int buttonListGrid = 2131296589;
  
  public static final int buttonLocalization = 2131296590;
  
  public static final int buttonLogging = 2131296592;
  
  public static final int buttonMeasureBackSitePoint = 2131296594;
  
  public static final int buttonMenu = 2131296595;
  
  public static final int buttonMenuFab = 2131296596;
  
  public static final int buttonMore = 2131296597;
  
  public static final int buttonName = 2131296598;
  
  public static final int buttonNext = 2131296599;
  
  public static final int buttonNextNearest = 2131296600;
  
  /**
   * buttonOK (2131296603) and okButton (2131297525) are separate constants. Uppercase "OK" and
   * lowercase "ok" are different Java identifiers, and they land far apart in the list.
   */
  public static final int buttonOK = 2131296603;
  
  public static final int buttonOccupationPoint = 2131296604;
  
  public static final int buttonPanel = 2131296610;
  
  public static final int buttonPlay = 2131296613;
  
  public static final int buttonPlus = 2131296614;
  
  public static final int buttonPowerOff = 2131296618;
  
  public static final int buttonPrev = 2131296619;
  
  public static final int buttonRTKBase = 2131296623;
  
  public static final int buttonRTKStart = 2131296624;
  
  public static final int buttonRTKStop = 2131296625;
  
  public static final int buttonRTPK = 2131296626;
  
  public static final int buttonReadBaseSettings = 2131296627;
  
  public static final int buttonReadCS = 2131296628;
  
  public static final int buttonReadFromPelteTro = 2131296629;
  
  public static final int buttonReadFromReceiver = 2131296630;
  
  public static final int buttonReadRoverSettings = 2131296631;
  
  public static final int buttonRecord = 2131296632;
  
  public static final int buttonRecordAudio = 2131296633;
  
  public static final int buttonRefresh = 2131296635;
  
  public static final int buttonRegister = 2131296636;
  
  public static final int buttonRemove = 2131296637;
  
  public static final int buttonRemoveField = 2131296638;
  
  public static final int buttonRename = 2131296639;
  
  public static final int buttonReset = 2131296642;
  
  public static final int buttonRestore = 2131296643;
  
  public static final int buttonResurvey = 2131296644;
  
  public static final int buttonRoverPointsCount = 2131296645;
  
  public static final int buttonSave = 2131296647;
  
  public static final int buttonScanUHF = 2131296648;
  
  public static final int buttonSelect = 2131296651;
  
  public static final int buttonSelectFile = 2131296652;
  
  public static final int buttonSelectPoint = 2131296654;
  
  public static final int buttonSelectPoint1 = 2131296655;
  
  public static final int buttonSelectPoint2 = 2131296656;
  
  public static final int buttonSendDebug = 2131296658;
  
  public static final int buttonSetSounds = 2131296661;
  
  public static final int buttonSite = 2131296666;
  
  public static final int buttonSiteSettings = 2131296667;
  
  public static final int buttonSleepMode = 2131296668;
  
  /**
   * In each buttonSort pair, the Down field is one below the Up field. For example
   * buttonSortCSDown is 2131296669 and buttonSortCSUp is 2131296670, and the CS pair comes before
   * Code because 'S' (83) is below 'o' (111). The +1 comes from "Down" sorting before "Up" and is
   * no contract to rely on.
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
  
  public static final int buttonSourceTable = 2131296683;
  
  public static final int buttonStart = 2131296684;
  
  public static final int buttonStartCorrections = 2131296685;
  
  public static final int buttonStartDebug = 2131296686;
  
  public static final int buttonStartStation = 2131296687;
  
  public static final int buttonStatic = 2131296688;
  
  public static final int buttonStop = 2131296689;
  
  public static final int buttonStopAndGo = 2131296690;
  
  public static final int buttonStopCorrections = 2131296691;
  
  public static final int buttonStoreOffset = 2131296692;
  
  public static final int buttonStyle = 2131296693;
  
  public static final int buttonSurvey = 2131296694;
  
  public static final int buttonSurveyInfo = 2131296695;
  
  public static final int buttonSurveyPoint = 2131296696;
  
  public static final int buttonSyncDropbox = 2131296697;
  
  public static final int buttonSyncGoogleDrive = 2131296698;
  
  public static final int buttonSyncOneDrive = 2131296699;
  
  public static final int buttonTakePhoto = 2131296701;
  
  public static final int buttonTargetType = 2131296702;
  
  public static final int buttonTraj = 2131296704;
  
  public static final int buttonTrajSettings = 2131296705;
  
  public static final int buttonTrajectory = 2131296706;
  
  public static final int buttonUnRegister = 2131296707;
  
  /**
   * buttonUp is 2131296708, then names that extend it, such as buttonUpdateFromFile (2131296709),
   * run up to buttonUpdateUHFFromInternet (2131296715), and buttonUpper comes at 2131296716. "Upd"
   * sorts before "Upp", so code that compares prefixes of these names would also catch the Update
   * fields.
   */
  public static final int buttonUp = 2131296708;
  
  public static final int buttonUpdateFromFile = 2131296709;
  
  public static final int buttonUpdateFromInternet = 2131296710;
  
  public static final int buttonUpdateGSMGenericFromInternet = 2131296711;
  
  public static final int buttonUpdateGSMVerizonFromInternet = 2131296712;
  
  public static final int buttonUpdateLatestFromInternet = 2131296713;
  
  public static final int buttonUpdateStableFromInternet = 2131296714;
  
  public static final int buttonUpdateUHFFromInternet = 2131296715;
  
  public static final int buttonUpper = 2131296716;
  
  public static final int buttonUserCADDrawingFilenameSelect = 2131296718;
  
  public static final int buttonUserCADDrawingNewFile = 2131296719;
  
  public static final int buttonUserTiledMapFilenameSelect = 2131296720;
  
  public static final int buttonVertexDelete = 2131296722;
  
  public static final int buttonVertexDown = 2131296723;
  
  public static final int buttonVertexUp = 2131296724;
  
  public static final int buttonWMSSourceSelect = 2131296726;
  
  public static final int buttonWiFiAP = 2131296727;
  
  public static final int buttonWiFiNetwork = 2131296728;
  
  public static final int buttonWiFiiPhone = 2131296729;
  
  public static final int buttonZoomMinus = 2131296730;
  
  public static final int buttonZoomPlus = 2131296731;
  
  public static final int buttonZoomTarget = 2131296732;
  
  /**
   * button_add is 2131296733, right after buttonZoomTarget (2131296732). '_' (95) sorts after
   * every capital letter (at most 90), so all the underscore "button" names follow all the
   * camel-case ones.
   */
  public static final int button_add = 2131296733;
  
  public static final int button_delete = 2131296734;
  
  public static final int button_delimiter = 2131296735;
  
  public static final int button_down = 2131296736;
  
  public static final int button_up = 2131296738;
  
  /**
   * calckeys is 2131296739, immediately after button_up (2131296738), because "button_" is less
   * than "c". That is the end of the long "button" run.
   */
  public static final int calckeys = 2131296739;
  
  public static final int calendar = 2131296740;
  
  public static final int calendarlayout = 2131296741;
  
  public static final int cancel_action = 2131296742;
  
  public static final int canvasMapControls = 2131296743;
  
  public static final int catalogHeader = 2131296744;
  
  public static final int catalog_point = 2131296745;
  
  public static final int center = 2131296746;
  
  public static final int centerCrop = 2131296747;
  
  public static final int chHeadersExport = 2131296750;
  
  public static final int chIterateTrajectories = 2131296751;
  
  /**
   * chechBaseInfo (2131296752) and checkBaseInfo (2131296776) are distinct constants. "chec"
   * followed by 'h' (104) sorts before 'k' (107), so the whole chech group comes before the check
   * group. Code that uses one of these names does not match the other.
   */
  public static final int chechBaseInfo = 2131296752;
  
  public static final int chechCorrectInclination = 2131296753;
  
  public static final int chechEventFormat = 2131296754;
  
  public static final int chechGGA = 2131296755;
  
  /**
   * chechLogging is 2131296756 and checkLogging is 2131296866. Likewise chechGGA (2131296755) and
   * checkBoxGGA (2131296784) are separate. Each use site has to name the exact field that the code
   * it works with expects.
   */
  public static final int chechLogging = 2131296756;
  
  public static final int checkBDUChangeL1Freq = 2131296772;
  
  public static final int checkBDUTrack = 2131296773;
  
  public static final int checkBDUUse = 2131296774;
  
  public static final int checkBDUView = 2131296775;
  
  public static final int checkBaseInfo = 2131296776;
  
  /**
   * checkBoxCatalogPoints (2131296778) comes far before checkbox (2131296936). All check names
   * followed by a capital, from checkBDUChangeL1Freq up to checkWriteToTextFiles, sort before the
   * lowercase 'b' (98) of checkbox.
   */
  public static final int checkBoxCatalogPoints = 2131296778;
  
  public static final int checkBoxClusters = 2131296779;
  
  public static final int checkBoxComplexObjects = 2131296780;
  
  public static final int checkBoxDesignPoints = 2131296781;
  
  public static final int checkBoxDropbox = 2131296782;
  
  public static final int checkBoxGGA = 2131296784;
  
  public static final int checkBoxGSA = 2131296785;
  
  public static final int checkBoxGST = 2131296786;
  
  public static final int checkBoxGSV = 2131296787;
  
  public static final int checkBoxGoogleDrive = 2131296788;
  
  public static final int checkBoxLocalizationPoints = 2131296793;
  
  public static final int checkBoxLowPowerMode = 2131296794;
  
  public static final int checkBoxNames = 2131296795;
  
  public static final int checkBoxOffset = 2131296799;
  
  public static final int checkBoxOneDrive = 2131296800;
  
  public static final int checkBoxPowerOutput = 2131296801;
  
  public static final int checkBoxRTKBasesPoints = 2131296803;
  
  public static final int checkBoxSurface = 2131296809;
  
  public static final int checkBoxSurveyPoints = 2131296811;
  
  public static final int checkBoxTSPoints = 2131296812;
  
  public static final int checkBoxUseVerticalOffset = 2131296815;
  
  public static final int checkBoxVTG = 2131296816;
  
  public static final int checkBoxZDA = 2131296823;
  
  /**
   * checkCAL1 and checkCAL2 are 2131296824 and 2131296825. Here the digit suffix does match the
   * order, but only because no longer names such as checkCAL10 sort between them.
   */
  public static final int checkCAL1 = 2131296824;
  
  public static final int checkCAL2 = 2131296825;
  
  public static final int checkCanvasTextCode = 2131296826;
  
  public static final int checkCanvasTextHeight = 2131296827;
  
  public static final int checkCanvasTextName = 2131296828;
  
  public static final int checkClkCrrSatel = 2131296829;
  
  public static final int checkConfirmPointSurvey = 2131296831;
  
  public static final int checkDebugSurvey = 2131296833;
  
  public static final int checkEastGround = 2131296835;
  
  public static final int checkEastInclination = 2131296836;
  
  public static final int checkEnableDGPS = 2131296837;
  
  public static final int checkFEC = 2131296840;
  
  public static final int checkFECSatel = 2131296841;
  
  public static final int checkFECSimplex = 2131296842;
  
  public static final int checkFECTransparent = 2131296843;
  
  public static final int checkFECTrimtalk450S = 2131296844;
  
  public static final int checkGALTrack = 2131296846;
  
  public static final int checkGALUse = 2131296847;
  
  public static final int checkGALView = 2131296848;
  
  public static final int checkGLOTrack = 2131296850;
  
  public static final int checkGLOUse = 2131296851;
  
  public static final int checkGLOView = 2131296852;
  
  /**
   * checkGPSTrack, checkGPSUse and checkGPSView are 2131296854, 2131296855 and 2131296856,
   * consecutive because T, U and V are consecutive letters. The BDU, GAL, GLO, IRNSS, QZSS and
   * SBAS triplets nearby follow the same Track, Use, View pattern. Code can rely on each field's
   * name but not on triplet + 1 or + 2.
   */
  public static final int checkGPSTrack = 2131296854;
  
  public static final int checkGPSUse = 2131296855;
  
  public static final int checkGPSView = 2131296856;
  
  public static final int checkGroupBySystems = 2131296857;
  
  public static final int checkHeightOffset = 2131296858;
  
  public static final int checkIRNSSTrack = 2131296860;
  
  public static final int checkIRNSSUse = 2131296861;
  
  public static final int checkIRNSSView = 2131296862;
  
  public static final int checkL1C = 2131296863;
  
  public static final int checkL5 = 2131296864;
  
  public static final int checkLatitude = 2131296865;
  
  public static final int checkLogging = 2131296866;
  
  public static final int checkLongitude = 2131296867;
  
  public static final int checkNorthGround = 2131296868;
  
  public static final int checkNorthInclination = 2131296869;
  
  public static final int checkOn = 2131296870;
  
  public static final int checkOriginEast = 2131296871;
  
  public static final int checkOriginLatLon = 2131296872;
  
  public static final int checkOriginNorth = 2131296873;
  
  public static final int checkOriginNorthEast = 2131296874;
  
  public static final int checkPL1 = 2131296875;
  
  public static final int checkPL2 = 2131296876;
  
  public static final int checkQZSSTrack = 2131296878;
  
  public static final int checkQZSSUse = 2131296879;
  
  public static final int checkQZSSView = 2131296880;
  
  public static final int checkRaw = 2131296881;
  
  public static final int checkReConfigure = 2131296882;
  
  public static final int checkRepeater = 2131296883;
  
  public static final int checkRotation = 2131296884;
  
  public static final int checkSBASTrack = 2131296886;
  
  public static final int checkSBASUse = 2131296887;
  
  public static final int checkSBASView = 2131296888;
  
  public static final int checkScale = 2131296890;
  
  public static final int checkScrTrimtalk450S = 2131296891;
  
  public static final int checkScrambling = 2131296892;
  
  public static final int checkScramblingSimplex = 2131296893;
  
  public static final int checkScramblingTransparent = 2131296894;
  
  public static final int checkShowInvisible = 2131296895;
  
  /**
   * The checkSignal fields run from checkSignalBDSABOC (2131296896) to checkSignalSBASL5
   * (2131296924), grouped by the system prefix only because of alphabetical order. Within GPS, for
   * instance, CA (2131296912) comes before L1C (2131296913), so the order says nothing about
   * signals.
   */
  public static final int checkSignalBDSABOC = 2131296896;
  
  public static final int checkSignalBDSB1C = 2131296897;
  
  public static final int checkSignalBDSB2A = 2131296898;
  
  public static final int checkSignalBDSB2B = 2131296899;
  
  public static final int checkSignalBDSB3 = 2131296900;
  
  public static final int checkSignalBDSL1 = 2131296901;
  
  public static final int checkSignalGALABOC = 2131296902;
  
  public static final int checkSignalGALE1 = 2131296903;
  
  public static final int checkSignalGALE5A = 2131296904;
  
  public static final int checkSignalGALE5B = 2131296905;
  
  public static final int checkSignalGALE6 = 2131296906;
  
  public static final int checkSignalGLOCA = 2131296907;
  
  public static final int checkSignalGLOL2C = 2131296908;
  
  public static final int checkSignalGLOL3 = 2131296909;
  
  public static final int checkSignalGLOP1 = 2131296910;
  
  public static final int checkSignalGLOP2 = 2131296911;
  
  public static final int checkSignalGPSCA = 2131296912;
  
  public static final int checkSignalGPSL1C = 2131296913;
  
  public static final int checkSignalGPSL2C = 2131296914;
  
  public static final int checkSignalGPSL5 = 2131296915;
  
  public static final int checkSignalGPSP1 = 2131296916;
  
  public static final int checkSignalGPSP2 = 2131296917;
  
  public static final int checkSignalQZSSCA = 2131296918;
  
  public static final int checkSignalQZSSL1C = 2131296919;
  
  public static final int checkSignalQZSSL2C = 2131296920;
  
  public static final int checkSignalQZSSL5 = 2131296921;
  
  public static final int checkSignalQZSSL6 = 2131296922;
  
  public static final int checkSignalSBASL1 = 2131296923;
  
  public static final int checkSignalSBASL5 = 2131296924;
  
  public static final int checkStoreContours = 2131296928;
  
  public static final int checkStoreSmoothedContours = 2131296929;
  
  public static final int checkStoreTriangles = 2131296930;
  
  public static final int checkUseCSFromVrs = 2131296933;
  
  public static final int checkWriteToTextFiles = 2131296934;
  
  /**
   * checkbox (2131296936) and checkboxAtConnection (2131296937) are lowercase-b names, separate
   * from the capital-B checkBox fields such as checkBoxGGA (2131296784). A one-letter case slip
   * picks the other field.
   */
  public static final int checkbox = 2131296936;
  
  public static final int checkboxAtConnection = 2131296937;
  
  public static final int checkboxMultiRTK = 2131296938;
  
  public static final int checked = 2131296940;
  
  public static final int chronometer = 2131296941;
  
  public static final int circle3EntButton = 2131296942;
  
  public static final int circleButton = 2131296943;
  
  public static final int circleEntButton = 2131296944;
  
  public static final int cmpValue = 2131296947;
  
  public static final int cmpView = 2131296948;
  
  public static final int colorBtnView = 2131296950;
  
  public static final int colorButton = 2131296951;
  
  public static final int com_microsoft_aad_adal_editDummyText = 2131296952;
  
  public static final int com_microsoft_aad_adal_progressBar = 2131296953;
  
  public static final int com_microsoft_aad_adal_webView1 = 2131296954;
  
  public static final int compassMarkView = 2131296955;
  
  public static final int container = 2131296956;
  
  public static final int content = 2131296957;
  
  public static final int contentPanel = 2131296958;
  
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
  
  /**
   * date is 2131296970 and datePicker1 is 2131296971, while textDate is 2131298240. A plain name
   * such as date belongs to none of the longer fields that contain the same word.
   */
  public static final int date = 2131296970;
  
  public static final int datePicker1 = 2131296971;
  
  public static final int date_icon = 2131296972;
  
  public static final int debug_window = 2131296973;
  
  public static final int decor_content_parent = 2131296974;
  
  public static final int default_activity_button = 2131296975;
  
  public static final int delButton = 2131296976;
  
  public static final int deleteStyle = 2131296977;
  
  public static final int description = 2131296978;
  
  public static final int design_bottom_sheet = 2131296979;
  
  public static final int design_menu_item_action_area = 2131296980;
  
  public static final int design_menu_item_action_area_stub = 2131296981;
  
  public static final int design_menu_item_text = 2131296982;
  
  public static final int design_navigation_view = 2131296983;
  
  public static final int details = 2131296984;
  
  public static final int dialog_button = 2131296991;
  
  public static final int done = 2131296993;
  
  public static final int drawComplexObjectHeight = 2131296994;
  
  public static final int drawComplexObjectPlain = 2131296995;
  
  public static final int drawSpectrum = 2131296997;
  
  public static final int drawView = 2131296998;
  
  public static final int draw_btn = 2131296999;
  
  public static final int drawcanvas = 2131297000;
  
  public static final int drawing = 2131297002;
  
  public static final int drawopengl = 2131297003;
  
  public static final int duplicateStyle = 2131297004;
  
  /**
   * dwgView (2131297005) comes right after duplicateStyle (2131297004), because "du" sorts before
   * "dw". Its place among neighbours is the only thing its value reflects.
   */
  public static final int dwgView = 2131297005;
  
  public static final int editAPN = 2131297008;
  
  public static final int editAddress = 2131297009;
  
  public static final int editAlong = 2131297011;
  
  public static final int editAntennaHeight = 2131297015;
  
  public static final int editAzimuth = 2131297018;
  
  public static final int editBackSightAngle = 2131297020;
  
  public static final int editBackSightD = 2131297021;
  
  public static final int editBackSightHA = 2131297022;
  
  public static final int editBackSightVA = 2131297023;
  
  public static final int editBlockSize = 2131297024;
  
  public static final int editCBSTRate = 2131297026;
  
  public static final int editCSName = 2131297027;
  
  public static final int editCallSign = 2131297028;
  
  public static final int editCatalogName = 2131297029;
  
  public static final int editCodeComment = 2131297030;
  
  public static final int editCodeName = 2131297031;
  
  public static final int editCodeNumber = 2131297032;
  
  public static final int editCodeValue = 2131297033;
  
  public static final int editConfiguration = 2131297034;
  
  public static final int editConfigurationName = 2131297035;
  
  public static final int editDefValue = 2131297043;
  
  public static final int editDescriptionValue = 2131297044;
  
  public static final int editDeviceName = 2131297045;
  
  public static final int editDialup = 2131297046;
  
  public static final int editDistance = 2131297047;
  
  public static final int editDistance1 = 2131297048;
  
  public static final int editDistance2 = 2131297049;
  
  public static final int editEast = 2131297051;
  
  public static final int editEastGround = 2131297052;
  
  public static final int editEastInclination = 2131297053;
  
  public static final int editEdit = 2131297054;
  
  public static final int editElevationMask = 2131297055;
  
  public static final int editFRule = 2131297057;
  
  public static final int editFeatureName = 2131297058;
  
  public static final int editFileName = 2131297059;
  
  public static final int editFind = 2131297060;
  
  public static final int editFrequency = 2131297061;
  
  public static final int editGateway = 2131297062;
  
  public static final int editGroupLogin = 2131297063;
  
  public static final int editGroupName = 2131297064;
  
  public static final int editGroupPassword = 2131297065;
  
  public static final int editHI = 2131297067;
  
  public static final int editHR = 2131297068;
  
  public static final int editHeight = 2131297069;
  
  public static final int editHeightOffset = 2131297070;
  
  public static final int editHeights = 2131297071;
  
  public static final int editIP = 2131297072;
  
  public static final int editId = 2131297073;
  
  public static final int editInterval = 2131297074;
  
  public static final int editJSon = 2131297076;
  
  public static final int editJobComment = 2131297077;
  
  public static final int editJobName = 2131297078;
  
  public static final int editJobOrganization = 2131297079;
  
  public static final int editJobSurveyor = 2131297080;
  
  public static final int editLatitude = 2131297083;
  
  public static final int editLatitudeOrigin = 2131297084;
  
  public static final int editListItem = 2131297085;
  
  public static final int editLogin = 2131297086;
  
  public static final int editLongitude = 2131297087;
  
  public static final int editLongitudeOrigin = 2131297088;
  
  public static final int editMask = 2131297090;
  
  public static final int editMaxLength = 2131297091;
  
  public static final int editMaxValue = 2131297092;
  
  public static final int editMaxWorkingTime = 2131297093;
  
  public static final int editMinValue = 2131297094;
  
  public static final int editMountPoint = 2131297095;
  
  /**
   * editName (2131297096), name (2131297445) and textName (2131298420) are separate values. A
   * lookup keyed on name will not match an entry stored under editName, or the other way round.
   */
  public static final int editName = 2131297096;
  
  public static final int editNetworkPort = 2131297097;
  
  public static final int editNorth = 2131297098;
  
  public static final int editNorthGround = 2131297099;
  
  public static final int editNorthInclination = 2131297100;
  
  public static final int editOffset = 2131297103;
  
  public static final int editOriginEast = 2131297105;
  
  public static final int editOriginNorth = 2131297106;
  
  public static final int editPassword = 2131297109;
  
  public static final int editPhone = 2131297111;
  
  public static final int editPinCode = 2131297112;
  
  public static final int editPointCode = 2131297113;
  
  public static final int editPointDescription = 2131297114;
  
  public static final int editPointEast = 2131297115;
  
  public static final int editPointHeight = 2131297116;
  
  public static final int editPointName = 2131297117;
  
  public static final int editPointNorth = 2131297118;
  
  public static final int editPointUp = 2131297119;
  
  public static final int editRTPK = 2131297122;
  
  public static final int editRadius = 2131297123;
  
  public static final int editRotation = 2131297126;
  
  public static final int editSSID = 2131297128;
  
  public static final int editScale = 2131297129;
  
  public static final int editSearch = 2131297130;
  
  public static final int editSettingsName = 2131297131;
  
  public static final int editSiteCode = 2131297135;
  
  public static final int editSiteDescription = 2131297136;
  
  public static final int editSiteName = 2131297137;
  
  public static final int editSlope = 2131297138;
  
  public static final int editStation = 2131297139;
  
  public static final int editTSName = 2131297141;
  
  /**
   * editText is 2131297142 and editText1 is 2131297143. The digit only extends the name and does
   * not index anything, so editText + 1 happens to equal editText1 by sort order alone.
   */
  public static final int editText = 2131297142;
  
  public static final int editText1 = 2131297143;
  
  public static final int editTextContents = 2131297148;
  
  public static final int editTextDialogUserInput = 2131297149;
  
  public static final int editTextStyleName = 2131297151;
  
  public static final int editTextTitle = 2131297152;
  
  public static final int editTextValue = 2131297153;
  
  public static final int editTrajName = 2131297155;
  
  public static final int editUpdateInterval = 2131297157;
  
  public static final int editUserCADDrawingFilename = 2131297158;
  
  public static final int editUserDefined = 2131297159;
  
  public static final int editUserLogin = 2131297160;
  
  public static final int editUserName = 2131297161;
  
  public static final int editUserPassword = 2131297162;
  
  public static final int editUserTiledMapFilename = 2131297163;
  
  public static final int editVerticalOffset = 2131297164;
  
  public static final int editWiFiPassword = 2131297167;
  
  public static final int editXML = 2131297168;
  
  /**
   * edit_query (2131297175) follows every camel-case "edit" name, such as editXML at 2131297168,
   * because '_' sorts after capitals. It shares nothing with editSearch or editFind.
   */
  public static final int edit_query = 2131297175;
  
  public static final int end = 2131297176;
  
  public static final int end_padder = 2131297177;
  
  public static final int erase_btn = 2131297180;
  
  public static final int expand_activities_button = 2131297182;
  
  public static final int expanded_menu = 2131297183;
  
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
  
  public static final int fitCenter = 2131297202;
  
  public static final int fitXY = 2131297203;
  
  public static final int fixed = 2131297204;
  
  public static final int forever = 2131297205;
  
  public static final int fragment = 2131297208;
  
  public static final int fragmentContainer = 2131297209;
  
  public static final int fragment_container_view_tag = 2131297210;
  
  public static final int fragment_label = 2131297211;
  
  public static final int framelayout = 2131297212;
  
  /**
   * friday is 2131297213, monday 2131297438, saturday 2131297676, sunday 2131297861, thursday
   * 2131298703, tuesday 2131298725 and wednesday 2131298763. These follow alphabetical order, not
   * the order of the week. Sorting them by value, or treating a value difference as a number of
   * days, gives wrong results, so any weekday logic needs its own explicit mapping.
   */
  public static final int friday = 2131297213;
  
  public static final int ghost_view = 2131297214;
  
  public static final int go_button = 2131297215;
  
  public static final int googleMapControls = 2131297216;
  
  public static final int greenButton = 2131297217;
  
  /**
   * gridView1 (2131297218), gridViewImages (2131297219) and gridview (2131297224) are three
   * values. gridView1 comes first because '1' (49) is below 'I' (73), and the capital 'V' (86)
   * puts both before the lowercase gridview.
   */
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
  
  public static final int headerMeasurements = 2131297238;
  
  public static final int headerRow = 2131297239;
  
  public static final int headerSignals = 2131297240;
  
  public static final int headerTrack = 2131297241;
  
  public static final int headerUse = 2131297242;
  
  public static final int headerView = 2131297243;
  
  public static final int headerViewSats = 2131297244;
  
  /**
   * home is 2131297245 and home_map is 2131297247. The extended name has its own value, and no
   * arithmetic on home will reliably produce it.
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
   * image is 2131297257 and imageBattery is 2131297258. The short name is a prefix of many later
   * image names, all of which sort after it, and each is independent of it.
   */
  public static final int image = 2131297257;
  
  public static final int imageBattery = 2131297258;
  
  public static final int imageButton1 = 2131297259;
  
  public static final int imageButtonBaseRover = 2131297260;
  
  public static final int imageButtonConnect = 2131297261;
  
  public static final int imageButtonDelete = 2131297262;
  
  public static final int imageButtonRecord = 2131297263;
  
  public static final int imagePDOP = 2131297264;
  
  public static final int imageRadioLink = 2131297266;
  
  public static final int imageRecording = 2131297267;
  
  public static final int imageSatellites = 2131297269;
  
  public static final int imageSite = 2131297270;
  
  public static final int imageSolutionType = 2131297271;
  
  public static final int imageTraj = 2131297272;
  
  public static final int imageView = 2131297273;
  
  public static final int imageView1 = 2131297274;
  
  public static final int imageViewAutoBalance = 2131297275;
  
  public static final int imageViewBattery = 2131297276;
  
  public static final int imageViewDropBox = 2131297277;
  
  public static final int imageViewExpDown = 2131297278;
  
  public static final int imageViewExpUp = 2131297279;
  
  public static final int imageViewFocus = 2131297280;
  
  public static final int imageViewGoogleDrive1 = 2131297281;
  
  public static final int imageViewHand = 2131297282;
  
  public static final int imageViewMeasure = 2131297284;
  
  public static final int imageViewOnOff = 2131297286;
  
  public static final int imageViewOneDrive1 = 2131297287;
  
  public static final int imageViewSats = 2131297288;
  
  public static final int imageViewSystem = 2131297289;
  
  public static final int imageViewZoomMinus = 2131297290;
  
  public static final int imageViewZoomPlus = 2131297291;
  
  public static final int indicator_container = 2131297292;
  
  public static final int info = 2131297293;
  
  public static final int infoButton = 2131297294;
  
  public static final int info_text = 2131297295;
  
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
  
  public static final int laoutMeasurments1 = 2131297311;
  
  public static final int laoutMeasurments2 = 2131297312;
  
  public static final int laoutSatelliteNumbers = 2131297313;
  
  public static final int largeLabel = 2131297314;
  
  public static final int large_brush = 2131297315;
  
  public static final int laserposition = 2131297316;
  
  public static final int lastName = 2131297317;
  
  public static final int last_point_names_row = 2131297318;
  
  public static final int last_point_names_row_header = 2131297319;
  
  public static final int layout1 = 2131297320;
  
  public static final int layoutAll = 2131297321;
  
  public static final int layoutAntennaAndSettingsButtons = 2131297322;
  
  public static final int layoutAntennaSettings = 2131297323;
  
  public static final int layoutBulleye = 2131297324;
  
  public static final int layoutButtons = 2131297325;
  
  public static final int layoutCode = 2131297326;
  
  public static final int layoutCompass = 2131297327;
  
  public static final int layoutCompassButtons = 2131297328;
  
  public static final int layoutCoordinateTypes = 2131297329;
  
  public static final int layoutCoordinates = 2131297330;
  
  public static final int layoutDescription = 2131297331;
  
  public static final int layoutEdit = 2131297332;
  
  public static final int layoutFeatures = 2131297333;
  
  public static final int layoutFind = 2131297334;
  
  public static final int layoutLevelCompass = 2131297335;
  
  public static final int layoutLevelCompass2 = 2131297336;
  
  public static final int layoutLevelCompassLarge = 2131297337;
  
  public static final int layoutLevelCompassLevelAndHRTKSmall = 2131297338;
  
  public static final int layoutLevelCompassSmall = 2131297339;
  
  public static final int layoutLevelCompassVerySmall = 2131297340;
  
  public static final int layoutLevelMultiRTK = 2131297341;
  
  public static final int layoutLevels = 2131297342;
  
  public static final int layoutLevelsButtons = 2131297343;
  
  public static final int layoutLogHistory = 2131297344;
  
  public static final int layoutMore = 2131297347;
  
  public static final int layoutMountPoint = 2131297348;
  
  public static final int layoutName = 2131297349;
  
  public static final int layoutNameDescription = 2131297350;
  
  public static final int layoutOffset = 2131297353;
  
  public static final int layoutOffsets = 2131297354;
  
  public static final int layoutPhotoImage = 2131297355;
  
  public static final int layoutPosition = 2131297356;
  
  public static final int layoutSignalsBDS = 2131297359;
  
  public static final int layoutSignalsGAL = 2131297360;
  
  public static final int layoutSignalsGLO = 2131297361;
  
  public static final int layoutSignalsGPS = 2131297362;
  
  public static final int layoutSignalsQZSS = 2131297363;
  
  public static final int layoutSignalsSBAS = 2131297364;
  
  public static final int layoutSkyplot = 2131297365;
  
  public static final int layoutSource = 2131297366;
  
  public static final int layoutStakeout = 2131297367;
  
  public static final int layoutSurvey = 2131297368;
  
  public static final int layoutSurveyControls = 2131297369;
  
  public static final int layoutTable = 2131297370;
  
  public static final int layoutTexts = 2131297371;
  
  public static final int layoutZoomButtons = 2131297372;
  
  public static final int layout_photo = 2131297375;
  
  public static final int layout_root = 2131297376;
  
  public static final int lblListHeader = 2131297377;
  
  public static final int lblListHeader2 = 2131297378;
  
  public static final int lblListItem = 2131297379;
  
  /**
   * left (2131297380) and right (2131297647) are not a pair in numeric terms. Their difference,
   * 267, comes only from how many names sort between them, so code must not compute one from the
   * other.
   */
  public static final int left = 2131297380;
  
  public static final int levelMarkView = 2131297381;
  
  public static final int levelValue = 2131297382;
  
  public static final int levelView = 2131297383;
  
  public static final int light = 2131297384;
  
  public static final int line1 = 2131297385;
  
  public static final int line3 = 2131297386;
  
  public static final int lineButton = 2131297387;
  
  public static final int linearLayout = 2131297388;
  
  public static final int linearLayoutButtons = 2131297390;
  
  public static final int listMode = 2131297392;
  
  public static final int listView1 = 2131297394;
  
  public static final int listView2 = 2131297395;
  
  public static final int listViewBackPoints = 2131297396;
  
  public static final int listViewCoords = 2131297398;
  
  public static final int listViewEnumValues = 2131297399;
  
  public static final int listViewFeatures = 2131297400;
  
  public static final int listViewInfo = 2131297401;
  
  public static final int listViewSamples = 2131297403;
  
  public static final int listViewScroll = 2131297404;
  
  public static final int list_item = 2131297407;
  
  public static final int list_point_survey_info = 2131297411;
  
  public static final int list_points = 2131297412;
  
  public static final int list_value = 2131297413;
  
  public static final int listview = 2131297414;
  
  public static final int listviewFeatures = 2131297415;
  
  public static final int locButton = 2131297416;
  
  public static final int lockStyle = 2131297417;
  
  public static final int lvlView = 2131297419;
  
  public static final int magentaButton = 2131297420;
  
  public static final int main = 2131297421;
  
  /**
   * map is 2131297422, mapView 2131297423, maplayout 2131297425, maptoolslayout 2131297426, and
   * mapview 2131297427. mapView and mapview differ only in the case of one letter, yet they are 4
   * apart, so each reference has to use the exact spelling.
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
  
  /**
   * monday is 2131297438, below saturday (2131297676) and sunday (2131297861) but above friday
   * (2131297213). This confirms that comparing these values gives alphabetical order and not
   * weekday order.
   */
  public static final int monday = 2131297438;
  
  public static final int mtrl_child_content_container = 2131297439;
  
  public static final int mtrl_internal_children_alpha_tag = 2131297440;
  
  public static final int multiply = 2131297441;
  
  public static final int name = 2131297445;
  
  public static final int navigation_header_container = 2131297496;
  
  public static final int nearestMagnetOff = 2131297497;
  
  public static final int nearestMagnetOn = 2131297498;
  
  public static final int new_btn = 2131297500;
  
  public static final int next = 2131297501;
  
  public static final int node_header = 2131297502;
  
  public static final int node_items = 2131297503;
  
  public static final int node_value = 2131297504;
  
  /**
   * none is 2131297505. It is an ordinary positive number like every other field, not 0 and not a
   * sentinel value, so code must not treat it as "no value".
   */
  public static final int none = 2131297505;
  
  public static final int normal = 2131297506;
  
  public static final int notification_background = 2131297507;
  
  public static final int notification_main_column = 2131297508;
  
  public static final int notification_main_column_container = 2131297509;
  
  public static final int oaf_item = 2131297510;
  
  /**
   * off is 2131297511 and on is 2131297526. The two are 15 apart, and on is the higher value only
   * because of alphabetical order, so they must not be used as boolean-like 0 and 1.
   */
  public static final int off = 2131297511;
  
  public static final int offsetAlongLine = 2131297512;
  
  public static final int offsetButton = 2131297513;
  
  public static final int offsetFastTrajectory = 2131297514;
  
  public static final int offsetIntersection = 2131297515;
  
  public static final int offsetNone = 2131297516;
  
  public static final int offsetOffLine = 2131297517;
  
  public static final int offsetPerpendicular = 2131297518;
  
  public static final int offsetPoint = 2131297519;
  
  public static final int offsetStakeoutLine = 2131297520;
  
  public static final int offsetStakeoutPoint = 2131297521;
  
  public static final int offsetStakeoutSurface = 2131297522;
  
  public static final int offsetTrajectory = 2131297523;
  
  public static final int offsetTraverse = 2131297524;
  
  public static final int okButton = 2131297525;
  
  /**
   * on, at 2131297526, is distinct from checkOn (2131296870). Comparing an int against one of them
   * will not match the other.
   */
  public static final int on = 2131297526;
  
  public static final int openButton = 2131297527;
  
  public static final int orginize_view = 2131297529;
  
  public static final int osmmap = 2131297530;
  
  public static final int outline = 2131297531;
  
  public static final int paint_colors = 2131297532;
  
  public static final int parallax = 2131297533;
  
  public static final int parentPanel = 2131297534;
  
  public static final int parent_matrix = 2131297535;
  
  public static final int path = 2131297536;
  
  public static final int pin = 2131297537;
  
  public static final int pitchView = 2131297538;
  
  public static final int plusButton = 2131297539;
  
  public static final int point_list = 2131297540;
  
  public static final int polyButton = 2131297542;
  
  public static final int posButton = 2131297543;
  
  public static final int prefimage = 2131297544;
  
  public static final int previous = 2131297545;
  
  public static final int progressBarCompass = 2131297547;
  
  public static final int progressBarGyro = 2131297548;
  
  public static final int progressBarLevels = 2131297549;
  
  public static final int progress_circular = 2131297550;
  
  public static final int progress_horizontal = 2131297551;
  
  public static final int projName = 2131297552;
  
  public static final int query_vroom = 2131297553;
  
  /**
   * radio is 2131297554 and radio2DCanvas is 2131297555. Digits sort before capitals, so
   * radio2DCanvas and radio3DCanvas come before radioButtonBluetooth (2131297561).
   */
  public static final int radio = 2131297554;
  
  public static final int radio2DCanvas = 2131297555;
  
  public static final int radio3DCanvas = 2131297556;
  
  public static final int radioButtonBluetooth = 2131297561;
  
  public static final int radioButtonEthernet = 2131297563;
  
  public static final int radioButtonWiFiAP = 2131297567;
  
  public static final int radioButtonWiFiNetwork = 2131297568;
  
  public static final int radioByAngles = 2131297569;
  
  public static final int radioByDistances = 2131297570;
  
  public static final int radioCanvas = 2131297573;
  
  public static final int radioDwgColorBlack = 2131297578;
  
  public static final int radioDwgColorDkGrey = 2131297579;
  
  public static final int radioDwgColorLtGrey = 2131297580;
  
  public static final int radioDwgColorWhite = 2131297581;
  
  public static final int radioExternalStorage = 2131297582;
  
  public static final int radioFHRadio = 2131297583;
  
  public static final int radioFromController = 2131297585;
  
  public static final int radioFromReceiver = 2131297586;
  
  public static final int radioGMHybrid = 2131297587;
  
  public static final int radioGMMap = 2131297588;
  
  public static final int radioGMRelief = 2131297589;
  
  public static final int radioGMSatellite = 2131297590;
  
  public static final int radioGSMRadio = 2131297591;
  
  public static final int radioGoogleMaps = 2131297592;
  
  public static final int radioGroup1 = 2131297593;
  
  public static final int radioGroupConnectionType = 2131297594;
  
  public static final int radioMBHybrid = 2131297598;
  
  public static final int radioMBMap = 2131297599;
  
  public static final int radioMBSat = 2131297600;
  
  public static final int radioMapBox = 2131297601;
  
  public static final int radioMapBoxWms = 2131297602;
  
  public static final int radioNetHub = 2131297604;
  
  public static final int radioNtrip = 2131297606;
  
  public static final int radioOpenStreetMap = 2131297607;
  
  public static final int radioOsmCycleMap = 2131297608;
  
  public static final int radioOsmMapnik = 2131297609;
  
  public static final int radioOsmSat = 2131297610;
  
  public static final int radioPostProcessing = 2131297613;
  
  public static final int radioRCV = 2131297614;
  
  public static final int radioRTKStakeout = 2131297615;
  
  public static final int radioRTKSurvey = 2131297616;
  
  public static final int radioReceiverWithRadio = 2131297620;
  
  public static final int radioScopedStorage = 2131297623;
  
  public static final int radioSlant = 2131297626;
  
  public static final int radioUHFRadio = 2131297628;
  
  public static final int radioUserCADDrawing = 2131297629;
  
  public static final int radioUserStorage = 2131297630;
  
  public static final int radioUserTiledMap = 2131297631;
  
  public static final int radioVRS = 2131297632;
  
  public static final int radioVertical = 2131297633;
  
  public static final int radioYandexMaps = 2131297637;
  
  public static final int reMeasure = 2131297638;
  
  public static final int recalculateButton = 2131297639;
  
  public static final int recycler_view = 2131297640;
  
  public static final int redButton = 2131297641;
  
  public static final int relativeLayout01 = 2131297643;
  
  public static final int renameStyle = 2131297644;
  
  public static final int reset_all_tokens = 2131297645;
  
  public static final int reset_token = 2131297646;
  
  /**
   * right is 2131297647, followed by right_icon (2131297648) and right_side (2131297649). The icon
   * name comes before side because 'i' (105) is below 's' (115).
   */
  public static final int right = 2131297647;
  
  public static final int right_icon = 2131297648;
  
  public static final int right_side = 2131297649;
  
  /**
   * The sat_ fields run from sat_image (2131297650) to sat_textdRange (2131297672). sat_textdDoppl
   * and sat_textdRange come last in the group because a lowercase 'd' sorts after the capitals
   * used in the other sat_text names.
   */
  public static final int sat_image = 2131297650;
  
  public static final int sat_textAZ = 2131297651;
  
  public static final int sat_textAntenna = 2131297652;
  
  public static final int sat_textDoppl1 = 2131297653;
  
  public static final int sat_textDoppl2 = 2131297654;
  
  public static final int sat_textEL = 2131297655;
  
  public static final int sat_textHU = 2131297656;
  
  public static final int sat_textImage = 2131297657;
  
  public static final int sat_textL1C = 2131297658;
  
  public static final int sat_textL1CA = 2131297659;
  
  public static final int sat_textL1P = 2131297660;
  
  public static final int sat_textL2C = 2131297661;
  
  public static final int sat_textL2P = 2131297662;
  
  public static final int sat_textL5 = 2131297663;
  
  public static final int sat_textN = 2131297664;
  
  public static final int sat_textNumber = 2131297665;
  
  public static final int sat_textRange1 = 2131297666;
  
  public static final int sat_textRange2 = 2131297667;
  
  public static final int sat_textSNR1 = 2131297668;
  
  public static final int sat_textSNR2 = 2131297669;
  
  public static final int sat_textStatus = 2131297670;
  
  public static final int sat_textdDoppl = 2131297671;
  
  public static final int sat_textdRange = 2131297672;
  
  public static final int satellite = 2131297673;
  
  public static final int satellite_row = 2131297674;
  
  public static final int satellite_row_header = 2131297675;
  
  /**
   * saturday is 2131297676. Like the other weekday fields it is just a constant, with no link to
   * any calendar number.
   */
  public static final int saturday = 2131297676;
  
  public static final int save_btn = 2131297677;
  
  public static final int save_image_matrix = 2131297678;
  
  public static final int save_log = 2131297679;
  
  public static final int save_non_transition_alpha = 2131297680;
  
  public static final int save_scale_type = 2131297681;
  
  public static final int screen = 2131297682;
  
  public static final int scrollAdditionalViews = 2131297684;
  
  public static final int scrollIndicatorDown = 2131297685;
  
  public static final int scrollIndicatorUp = 2131297686;
  
  public static final int scrollView = 2131297687;
  
  public static final int scrollable = 2131297688;
  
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
  
  public static final int seekbar = 2131297705;
  
  public static final int seekbar_value = 2131297706;
  
  public static final int select_dialog_listview = 2131297707;
  
  public static final int selected = 2131297708;
  
  public static final int settings = 2131297709;
  
  public static final int settingsFragmentContainer = 2131297710;
  
  public static final int shortcut = 2131297711;
  
  /**
   * show_clusters (2131297716) and checkBoxClusters (2131296779) are separate values, so handling
   * both requires checking each one.
   */
  public static final int show_clusters = 2131297716;
  
  public static final int size = 2131297717;
  
  public static final int skip = 2131297718;
  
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
  
  public static final int source_table_row = 2131297731;
  
  public static final int source_table_row_header = 2131297732;
  
  public static final int spacer = 2131297733;
  
  /**
   * spinner is 2131297734 and spinner1 is 2131297735. The suffix only makes a longer name, and
   * spinner1 is not the second item of anything.
   */
  public static final int spinner = 2131297734;
  
  public static final int spinner1 = 2131297735;
  
  public static final int spinnerAimPort = 2131297737;
  
  public static final int spinnerAntennaID = 2131297739;
  
  public static final int spinnerAntennaInputType = 2131297740;
  
  public static final int spinnerArchiveFolder = 2131297741;
  
  public static final int spinnerAzimuth = 2131297742;
  
  public static final int spinnerBaseCorrections = 2131297743;
  
  public static final int spinnerBatteryChargingMode = 2131297744;
  
  public static final int spinnerBaudRate = 2131297745;
  
  public static final int spinnerCatalog = 2131297746;
  
  public static final int spinnerColor = 2131297747;
  
  public static final int spinnerCompatibilitySatel = 2131297748;
  
  public static final int spinnerConfigurations = 2131297749;
  
  public static final int spinnerConnectedTo = 2131297750;
  
  public static final int spinnerCoordinateSystem = 2131297751;
  
  public static final int spinnerCorrectionPeriod = 2131297752;
  
  public static final int spinnerCorrectionSource = 2131297753;
  
  public static final int spinnerCorrectionType = 2131297754;
  
  public static final int spinnerCourseSource = 2131297755;
  
  public static final int spinnerDHCP = 2131297756;
  
  public static final int spinnerHeightComputationMethod = 2131297764;
  
  public static final int spinnerHeightType = 2131297765;
  
  public static final int spinnerHotStart = 2131297766;
  
  public static final int spinnerLR = 2131297767;
  
  public static final int spinnerLatLonFormat = 2131297768;
  
  public static final int spinnerLeftRight = 2131297769;
  
  public static final int spinnerLibraries = 2131297770;
  
  public static final int spinnerLineMethod = 2131297771;
  
  public static final int spinnerLoggingRate = 2131297772;
  
  public static final int spinnerLogin = 2131297773;
  
  public static final int spinnerMaxWorkingTime = 2131297774;
  
  public static final int spinnerMeasureUnits = 2131297775;
  
  public static final int spinnerMeasurementType = 2131297776;
  
  public static final int spinnerModulation = 2131297777;
  
  public static final int spinnerModulationSatel = 2131297778;
  
  public static final int spinnerModulationSimplex = 2131297779;
  
  public static final int spinnerModulationTT450SHW = 2131297780;
  
  public static final int spinnerModulationTransparent = 2131297781;
  
  public static final int spinnerModulationTrimmark3 = 2131297782;
  
  public static final int spinnerModulationTrimmarkII = 2131297783;
  
  public static final int spinnerModulationTrimtalk450S = 2131297784;
  
  public static final int spinnerMultiRTKEngines = 2131297785;
  
  public static final int spinnerOccupationTime = 2131297786;
  
  public static final int spinnerOrientation = 2131297787;
  
  public static final int spinnerOriginPointLatLon = 2131297788;
  
  public static final int spinnerOriginPointNorthEast = 2131297789;
  
  public static final int spinnerOutputFormat = 2131297791;
  
  public static final int spinnerOutputPower = 2131297792;
  
  public static final int spinnerOutputPowerEU = 2131297793;
  
  public static final int spinnerOutputPowerUSA = 2131297794;
  
  public static final int spinnerPeriod = 2131297795;
  
  public static final int spinnerPort = 2131297796;
  
  public static final int spinnerProtocol = 2131297798;
  
  public static final int spinnerReferenceFrame = 2131297800;
  
  public static final int spinnerRegistrationMode = 2131297801;
  
  public static final int spinnerReportFormat = 2131297802;
  
  /**
   * spinnerS is 2131297804. Its single trailing capital makes it sort before spinnerSimCard
   * (2131297807), because a name that is a prefix of another always sorts first.
   */
  public static final int spinnerS = 2131297804;
  
  public static final int spinnerSimCard = 2131297807;
  
  public static final int spinnerSize = 2131297810;
  
  public static final int spinnerSort = 2131297811;
  
  public static final int spinnerSpaicingSatel = 2131297814;
  
  public static final int spinnerSpaicingSimplex = 2131297815;
  
  public static final int spinnerSpaicingTT450SHW = 2131297816;
  
  public static final int spinnerSpaicingTransparent = 2131297817;
  
  public static final int spinnerSpaicingTrimmark3 = 2131297818;
  
  public static final int spinnerSpaicingTrimmarkII = 2131297819;
  
  public static final int spinnerSpaicingTrimtalk450S = 2131297820;
  
  public static final int spinnerToDo = 2131297826;
  
  public static final int spinnerType = 2131297827;
  
  public static final int spinnerUnits = 2131297828;
  
  public static final int spinnerUseEpochs = 2131297829;
  
  public static final int spinnerValue = 2131297830;
  
  public static final int spinnerViewSats = 2131297831;
  
  public static final int spinnerWiFiMode = 2131297832;
  
  public static final int spinnerWifiSecurity = 2131297833;
  
  public static final int spinnerZone = 2131297834;
  
  public static final int split_action_bar = 2131297836;
  
  public static final int src_atop = 2131297837;
  
  public static final int src_in = 2131297838;
  
  public static final int src_over = 2131297839;
  
  public static final int stakeSurvey = 2131297840;
  
  public static final int stakeout_ar = 2131297841;
  
  public static final int stakeout_bar = 2131297842;
  
  public static final int stakeout_eye = 2131297843;
  
  public static final int stakeout_line = 2131297844;
  
  public static final int stakeout_new_point = 2131297845;
  
  public static final int stakeout_next_target = 2131297846;
  
  public static final int stakeout_settings = 2131297847;
  
  public static final int stakeout_surface = 2131297848;
  
  public static final int standard = 2131297849;
  
  public static final int start = 2131297850;
  
  public static final int statusBar = 2131297851;
  
  public static final int statusView = 2131297852;
  
  public static final int status_bar_latest_event_content = 2131297855;
  
  public static final int stretch = 2131297857;
  
  public static final int stringsLayout = 2131297858;
  
  public static final int submenuarrow = 2131297859;
  
  public static final int submit_area = 2131297860;
  
  /**
   * sunday is 2131297861 and thursday is 2131298703, so by value sunday comes before thursday,
   * which only reflects alphabetical order.
   */
  public static final int sunday = 2131297861;
  
  public static final int surfaceview = 2131297862;
  
  public static final int surveyButton = 2131297863;
  
  public static final int survey_accept = 2131297864;
  
  public static final int survey_cancel = 2131297865;
  
  public static final int survey_close = 2131297866;
  
  public static final int survey_confirm = 2131297867;
  
  public static final int survey_fragment = 2131297868;
  
  public static final int surveying_bar = 2131297869;
  
  public static final int switchWidget = 2131297870;
  
  /**
   * tab1 to tab4 take 2131297871 to 2131297874 in a row, and tabMode comes at 2131297877. The tab
   * digits match the order only while no longer names such as tab10 sort among them.
   */
  public static final int tab1 = 2131297871;
  
  public static final int tab2 = 2131297872;
  
  public static final int tab3 = 2131297873;
  
  public static final int tab4 = 2131297874;
  
  public static final int tabMode = 2131297877;
  
  public static final int tableImuTexts = 2131297878;
  
  public static final int tableLayout = 2131297879;
  
  public static final int tableLayout0 = 2131297880;
  
  public static final int tableLayout1 = 2131297881;
  
  public static final int tableLayout11 = 2131297882;
  
  public static final int tableLayout2 = 2131297883;
  
  public static final int tableLayout3 = 2131297884;
  
  public static final int tableLayout5 = 2131297885;
  
  public static final int tableLayoutAdditionalViews = 2131297886;
  
  public static final int tableLayoutOKCancel = 2131297887;
  
  public static final int tableRow0 = 2131297888;
  
  public static final int tableRow00 = 2131297889;
  
  public static final int tableRow01 = 2131297890;
  
  public static final int tableRow02 = 2131297891;
  
  public static final int tableRow08 = 2131297896;
  
  /**
   * tableRow1 is 2131297897 and tableRow10 is 2131297898. Adding 1 to tableRow1 gives tableRow10,
   * not tableRow2, and tableRow2 is 2131297919 because tableRow10 through tableRow1c sort in
   * between.
   */
  public static final int tableRow1 = 2131297897;
  
  public static final int tableRow10 = 2131297898;
  
  public static final int tableRow11 = 2131297899;
  
  /**
   * tableRow12 is 2131297905, which is 6 above tableRow11 (2131297899). So a step between
   * consecutive suffixes is not fixed even inside the same group.
   */
  public static final int tableRow12 = 2131297905;
  
  public static final int tableRow13 = 2131297906;
  
  public static final int tableRow14 = 2131297907;
  
  public static final int tableRow15 = 2131297908;
  
  public static final int tableRow16 = 2131297910;
  
  public static final int tableRow17 = 2131297911;
  
  public static final int tableRow18 = 2131297912;
  
  public static final int tableRow19 = 2131297913;
  
  public static final int tableRow1a = 2131297916;
  
  public static final int tableRow1b = 2131297917;
  
  public static final int tableRow1c = 2131297918;
  
  public static final int tableRow2 = 2131297919;
  
  public static final int tableRow20 = 2131297920;
  
  public static final int tableRow21 = 2131297921;
  
  public static final int tableRow22 = 2131297922;
  
  public static final int tableRow23 = 2131297923;
  
  public static final int tableRow24 = 2131297924;
  
  public static final int tableRow25 = 2131297925;
  
  public static final int tableRow26 = 2131297926;
  
  public static final int tableRow2a = 2131297927;
  
  public static final int tableRow2b = 2131297928;
  
  public static final int tableRow2c = 2131297929;
  
  public static final int tableRow3 = 2131297930;
  
  public static final int tableRow3a = 2131297931;
  
  public static final int tableRow4 = 2131297932;
  
  public static final int tableRow44 = 2131297933;
  
  public static final int tableRow45 = 2131297934;
  
  public static final int tableRow4Satel = 2131297937;
  
  public static final int tableRow4Simplex = 2131297938;
  
  public static final int tableRow4TT450SHW = 2131297939;
  
  public static final int tableRow4Transparent = 2131297940;
  
  public static final int tableRow4Trimmark3 = 2131297941;
  
  public static final int tableRow4TrimmarkII = 2131297942;
  
  public static final int tableRow4Trimtalk450S = 2131297943;
  
  public static final int tableRow4b = 2131297944;
  
  public static final int tableRow5 = 2131297945;
  
  /**
   * tableRow5A is 2131297946 and tableRow5a is 2131297956. The capital letter sorts first, and the
   * two are 10 apart, so a case slip picks the other field.
   */
  public static final int tableRow5A = 2131297946;
  
  public static final int tableRow5B = 2131297947;
  
  public static final int tableRow5C = 2131297948;
  
  public static final int tableRow5Satel = 2131297949;
  
  public static final int tableRow5Simplex = 2131297950;
  
  public static final int tableRow5TT450SHW = 2131297951;
  
  public static final int tableRow5Transparent = 2131297952;
  
  public static final int tableRow5Trimmark3 = 2131297953;
  
  public static final int tableRow5TrimmarkII = 2131297954;
  
  public static final int tableRow5Trimtalk450S = 2131297955;
  
  public static final int tableRow5a = 2131297956;
  
  public static final int tableRow6 = 2131297957;
  
  public static final int tableRow6APC = 2131297958;
  
  public static final int tableRow6ARP = 2131297959;
  
  public static final int tableRow6Satel = 2131297960;
  
  public static final int tableRow6Simplex = 2131297961;
  
  public static final int tableRow6TT450SHW = 2131297962;
  
  public static final int tableRow6Transparent = 2131297963;
  
  public static final int tableRow6Trimmark3 = 2131297964;
  
  public static final int tableRow6TrimmarkII = 2131297965;
  
  public static final int tableRow6Trimtalk450S = 2131297966;
  
  public static final int tableRow7 = 2131297967;
  
  public static final int tableRow7FECTrimtalk450S = 2131297968;
  
  public static final int tableRow7Satel = 2131297969;
  
  public static final int tableRow7Simplex = 2131297970;
  
  public static final int tableRow7Transparent = 2131297971;
  
  public static final int tableRow7b = 2131297972;
  
  public static final int tableRow7c = 2131297973;
  
  public static final int tableRow7d = 2131297974;
  
  public static final int tableRow8 = 2131297975;
  
  public static final int tableRow81 = 2131297976;
  
  public static final int tableRow8Satel = 2131297977;
  
  public static final int tableRow8ScrTrimtalk450S = 2131297978;
  
  public static final int tableRow8Simplex = 2131297979;
  
  public static final int tableRow8Transparent = 2131297980;
  
  public static final int tableRow8a = 2131297981;
  
  public static final int tableRow8b = 2131297982;
  
  public static final int tableRow9 = 2131297983;
  
  public static final int tableRow9C = 2131297984;
  
  public static final int tableRow9D = 2131297985;
  
  public static final int tableRow9Satel = 2131297986;
  
  /**
   * tableRowA (2131297987) comes after tableRow9Satel (2131297986) because every digit (48 to 57)
   * is below 'A' (65). This way the lettered tableRow names all follow the numbered ones.
   */
  public static final int tableRowA = 2131297987;
  
  public static final int tableRowAdditionalViews = 2131297988;
  
  public static final int tableRowAntennaInputType = 2131297993;
  
  public static final int tableRowB = 2131297996;
  
  public static final int tableRowBaseInfo = 2131297998;
  
  public static final int tableRowC = 2131297999;
  
  public static final int tableRowCharge1 = 2131298001;
  
  public static final int tableRowEventFormat = 2131298015;
  
  public static final int tableRowInfo = 2131298019;
  
  public static final int tableRowLineAcross = 2131298022;
  
  public static final int tableRowLineAlong = 2131298023;
  
  public static final int tableRowLineAlongAcross = 2131298024;
  
  public static final int tableRowLineCTT = 2131298025;
  
  public static final int tableRowLineCourse = 2131298026;
  
  public static final int tableRowLineCutFill = 2131298027;
  
  public static final int tableRowLineDTT = 2131298028;
  
  public static final int tableRowLineETT = 2131298029;
  
  public static final int tableRowLineNTT = 2131298030;
  
  public static final int tableSatSystems = 2131298058;
  
  public static final int tableSatSystems2 = 2131298059;
  
  public static final int tableSatellites = 2131298060;
  
  public static final int tableSignals = 2131298061;
  
  public static final int tableSourceTable = 2131298062;
  
  public static final int tableStakeoutTexts = 2131298063;
  
  public static final int tablerowTransformation = 2131298064;
  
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
   * texTtext is 2131298075, just before text (2131298076), because 'T' (84) is below 't' (116).
   * Despite the similar letters it is a different constant from text.
   */
  public static final int texTtext = 2131298075;
  
  public static final int text = 2131298076;
  
  /**
   * text1 is 2131298078 and text11 is 2131298079, then text12 and only later text2 (2131298081).
   * The two-digit names therefore sort between single-digit ones, and numbering by offset fails
   * here too.
   */
  public static final int text1 = 2131298078;
  
  public static final int text11 = 2131298079;
  
  public static final int text12 = 2131298080;
  
  public static final int text2 = 2131298081;
  
  public static final int text21 = 2131298082;
  
  public static final int text22 = 2131298083;
  
  public static final int text31 = 2131298084;
  
  public static final int text32 = 2131298085;
  
  public static final int text41 = 2131298086;
  
  public static final int text42 = 2131298087;
  
  public static final int text51 = 2131298088;
  
  public static final int text52 = 2131298089;
  
  public static final int text61 = 2131298090;
  
  public static final int text62 = 2131298091;
  
  public static final int text71 = 2131298092;
  
  public static final int text72 = 2131298093;
  
  public static final int text81 = 2131298094;
  
  public static final int text82 = 2131298095;
  
  public static final int text91 = 2131298096;
  
  public static final int text92 = 2131298097;
  
  public static final int textA1 = 2131298098;
  
  public static final int textA2 = 2131298099;
  
  public static final int textAPN = 2131298100;
  
  public static final int textAboutPelteTro = 2131298101;
  
  public static final int textAccessToken = 2131298102;
  
  public static final int textAccessTokenTitle = 2131298103;
  
  public static final int textAcross = 2131298104;
  
  public static final int textAcrossValue = 2131298105;
  
  public static final int textAddress = 2131298107;
  
  public static final int textAimPort = 2131298108;
  
  public static final int textAlong = 2131298109;
  
  public static final int textAlongValue = 2131298110;
  
  public static final int textAltitude = 2131298111;
  
  public static final int textAltitudeWGS = 2131298112;
  
  public static final int textAntenna = 2131298113;
  
  public static final int textAntennaHeight = 2131298114;
  
  public static final int textAntennaHeight2 = 2131298115;
  
  public static final int textAntennaId2 = 2131298121;
  
  public static final int textAntennaType = 2131298122;
  
  public static final int textArea = 2131298125;
  
  public static final int textAreaTitle = 2131298126;
  
  public static final int textAuthentication = 2131298130;
  
  public static final int textAzimuth = 2131298131;
  
  public static final int textB1 = 2131298132;
  
  public static final int textB2 = 2131298133;
  
  public static final int textBSInfoName = 2131298134;
  
  public static final int textBackSightAngle = 2131298135;
  
  public static final int textBackSightD = 2131298136;
  
  public static final int textBackSightHA = 2131298137;
  
  public static final int textBackSightVA = 2131298138;
  
  public static final int textBackground = 2131298139;
  
  public static final int textBase = 2131298140;
  
  public static final int textBaseCorrections = 2131298141;
  
  public static final int textBaseDistance = 2131298142;
  
  public static final int textBaseDistanceValue = 2131298143;
  
  public static final int textBaseValue = 2131298144;
  
  public static final int textBatteryChargingMode = 2131298145;
  
  public static final int textBaudRateInfo = 2131298146;
  
  public static final int textBearing = 2131298147;
  
  public static final int textBitrate = 2131298148;
  
  public static final int textBlockSize = 2131298149;
  
  public static final int textBlockSizeDescription = 2131298150;
  
  public static final int textButton = 2131298151;
  
  public static final int textC1 = 2131298152;
  
  public static final int textC2 = 2131298153;
  
  public static final int textCBSTRate = 2131298154;
  
  public static final int textCS = 2131298155;
  
  public static final int textCSFromVrs = 2131298156;
  
  public static final int textCSNad = 2131298157;
  
  public static final int textCSName = 2131298158;
  
  public static final int textCSType = 2131298159;
  
  public static final int textCSWGS = 2131298160;
  
  public static final int textCTT = 2131298161;
  
  public static final int textCTTTitle = 2131298162;
  
  public static final int textCTTValue = 2131298163;
  
  public static final int textCallSign = 2131298164;
  
  public static final int textCanvas = 2131298165;
  
  public static final int textCarrier = 2131298166;
  
  public static final int textChannelSpacingSatel = 2131298168;
  
  public static final int textChannelSpacingSimplex = 2131298169;
  
  public static final int textChannelSpacingTT450SHW = 2131298170;
  
  public static final int textChannelSpacingTransparent = 2131298171;
  
  public static final int textChannelSpacingTrimmark3 = 2131298172;
  
  public static final int textChannelSpacingTrimmarkII = 2131298173;
  
  public static final int textChannelSpacingTrimtalk450S = 2131298174;
  
  public static final int textCode = 2131298175;
  
  public static final int textCodeComment = 2131298176;
  
  public static final int textCodeFieldsHeader = 2131298177;
  
  public static final int textCodeName = 2131298178;
  
  public static final int textCodeTitle = 2131298179;
  
  public static final int textColor = 2131298180;
  
  public static final int textColorOffset = 2131298181;
  
  public static final int textComma1 = 2131298182;
  
  public static final int textComma12 = 2131298183;
  
  public static final int textComma21 = 2131298184;
  
  public static final int textComma22 = 2131298185;
  
  public static final int textComma31 = 2131298186;
  
  public static final int textComma32 = 2131298187;
  
  public static final int textComma33 = 2131298188;
  
  public static final int textComma34 = 2131298189;
  
  public static final int textComma35 = 2131298190;
  
  public static final int textComma41 = 2131298191;
  
  public static final int textComma42 = 2131298192;
  
  public static final int textComment = 2131298193;
  
  public static final int textCompassLevels = 2131298194;
  
  public static final int textCompassLevels2 = 2131298195;
  
  public static final int textCompassStatus = 2131298196;
  
  public static final int textCompatibilitySatel = 2131298197;
  
  public static final int textCompression = 2131298198;
  
  public static final int textConfiguration = 2131298199;
  
  public static final int textConfigurationName = 2131298200;
  
  public static final int textConfirmPointSurvey = 2131298201;
  
  public static final int textConnectToTS = 2131298202;
  
  public static final int textConnectedTo = 2131298203;
  
  public static final int textCoordH = 2131298204;
  
  public static final int textCoordX = 2131298205;
  
  public static final int textCoordY = 2131298206;
  
  public static final int textCoordinateE = 2131298207;
  
  public static final int textCoordinateH = 2131298208;
  
  public static final int textCoordinateN = 2131298209;
  
  public static final int textCoordinateSystem = 2131298210;
  
  public static final int textCoordinateSystem2 = 2131298211;
  
  public static final int textCoordinates = 2131298212;
  
  public static final int textCorrectionPeriod = 2131298213;
  
  public static final int textCorrectionType = 2131298214;
  
  public static final int textCountry = 2131298215;
  
  public static final int textCourse = 2131298216;
  
  public static final int textCourseSource = 2131298217;
  
  public static final int textCourseValue = 2131298218;
  
  public static final int textCur = 2131298219;
  
  public static final int textCutFill = 2131298220;
  
  public static final int textCutFillValue = 2131298221;
  
  public static final int textDE = 2131298222;
  
  public static final int textDETitle = 2131298223;
  
  public static final int textDEValue = 2131298224;
  
  public static final int textDH = 2131298225;
  
  public static final int textDHCP = 2131298226;
  
  public static final int textDHTitle = 2131298227;
  
  public static final int textDHValue = 2131298228;
  
  public static final int textDN = 2131298229;
  
  public static final int textDNTitle = 2131298230;
  
  public static final int textDNValue = 2131298231;
  
  public static final int textDTT = 2131298237;
  
  public static final int textDTTTitle = 2131298238;
  
  public static final int textDTTValue = 2131298239;
  
  public static final int textDate = 2131298240;
  
  public static final int textDbId = 2131298241;
  
  public static final int textDefValue = 2131298243;
  
  public static final int textDeltas = 2131298244;
  
  public static final int textDescription = 2131298245;
  
  public static final int textDescriptionTitle = 2131298246;
  
  public static final int textDesign = 2131298247;
  
  public static final int textDesignPointEast = 2131298248;
  
  public static final int textDesignPointNorth = 2131298249;
  
  public static final int textDesignPointUp = 2131298250;
  
  public static final int textDeviceId = 2131298252;
  
  public static final int textDeviceId2 = 2131298253;
  
  public static final int textDeviceIdTitle = 2131298254;
  
  public static final int textDeviceModelSNTitle = 2131298255;
  
  public static final int textDeviceName = 2131298256;
  
  public static final int textDialupNumber = 2131298257;
  
  public static final int textDist = 2131298258;
  
  public static final int textDist1 = 2131298259;
  
  public static final int textDist2 = 2131298260;
  
  public static final int textDist3D = 2131298261;
  
  public static final int textDist3DValue = 2131298262;
  
  public static final int textDistPlane = 2131298263;
  
  public static final int textDistValue = 2131298264;
  
  public static final int textDistance = 2131298265;
  
  public static final int textDistance1 = 2131298266;
  
  public static final int textDistance2 = 2131298267;
  
  public static final int textDwgBackgroundColor = 2131298268;
  
  public static final int textE = 2131298269;
  
  public static final int textE1 = 2131298270;
  
  public static final int textE2 = 2131298271;
  
  public static final int textETTTitle = 2131298272;
  
  public static final int textETTValue = 2131298273;
  
  public static final int textEValue1 = 2131298274;
  
  public static final int textEValue2 = 2131298275;
  
  public static final int textEast = 2131298276;
  
  public static final int textEastGround = 2131298277;
  
  public static final int textEastInclination = 2131298278;
  
  public static final int textEditHeader = 2131298279;
  
  public static final int textElevationMask = 2131298280;
  
  public static final int textElevationMask2 = 2131298281;
  
  public static final int textEmpty = 2131298283;
  
  public static final int textEmpty11 = 2131298284;
  
  public static final int textEmpty2 = 2131298285;
  
  public static final int textEmpty3 = 2131298286;
  
  public static final int textEmpty4 = 2131298287;
  
  public static final int textEnableDGPS = 2131298288;
  
  public static final int textEpochs = 2131298289;
  
  public static final int textEpochsTitle = 2131298290;
  
  public static final int textEpochsValue = 2131298291;
  
  public static final int textFRule = 2131298293;
  
  public static final int textFeatureName = 2131298294;
  
  public static final int textFee = 2131298295;
  
  public static final int textFields = 2131298296;
  
  public static final int textFile = 2131298297;
  
  public static final int textFileDate = 2131298298;
  
  public static final int textFileDelimiter = 2131298299;
  
  public static final int textFileName = 2131298300;
  
  public static final int textFileName2 = 2131298301;
  
  public static final int textFileSize = 2131298302;
  
  public static final int textFileTime = 2131298303;
  
  public static final int textFilename = 2131298304;
  
  public static final int textFind = 2131298305;
  
  public static final int textFirmwareInfo = 2131298306;
  
  public static final int textFolder = 2131298307;
  
  public static final int textFormat = 2131298308;
  
  public static final int textFormatMessages = 2131298309;
  
  public static final int textFreeMemory = 2131298310;
  
  public static final int textFrequency = 2131298311;
  
  public static final int textGGA = 2131298312;
  
  public static final int textGM = 2131298313;
  
  public static final int textGMOffset = 2131298314;
  
  public static final int textGateway = 2131298317;
  
  public static final int textGenerator = 2131298318;
  
  public static final int textGeoidName = 2131298319;
  
  public static final int textGeoidType = 2131298320;
  
  public static final int textGroupLogin = 2131298321;
  
  public static final int textGroupName = 2131298322;
  
  public static final int textGroupPassword = 2131298323;
  
  public static final int textGyroStatus = 2131298324;
  
  public static final int textH = 2131298325;
  
  public static final int textH1 = 2131298326;
  
  public static final int textH2 = 2131298327;
  
  public static final int textHI = 2131298328;
  
  public static final int textHR = 2131298329;
  
  public static final int textHRMSTitle = 2131298330;
  
  public static final int textHRMSValue = 2131298331;
  
  public static final int textHRMSValue1 = 2131298332;
  
  public static final int textHRMSValue2 = 2131298333;
  
  public static final int textHValue1 = 2131298334;
  
  public static final int textHValue2 = 2131298335;
  
  public static final int textHeight = 2131298337;
  
  public static final int textHeightAPC = 2131298338;
  
  public static final int textHeightAPCTitle = 2131298339;
  
  public static final int textHeightARP = 2131298340;
  
  public static final int textHeightARPTitle = 2131298341;
  
  public static final int textHeightComputationMode = 2131298342;
  
  public static final int textHeightOffset = 2131298343;
  
  public static final int textHeightType = 2131298344;
  
  public static final int textHeights = 2131298345;
  
  public static final int textHorizontalTreshold = 2131298347;
  
  public static final int textHorizontalTreshold2 = 2131298348;
  
  public static final int textHotStart = 2131298349;
  
  public static final int textIP = 2131298350;
  
  public static final int textId = 2131298351;
  
  public static final int textInfo = 2131298353;
  
  public static final int textInstrumentHeight = 2131298356;
  
  public static final int textInstrumentHeightValue = 2131298357;
  
  public static final int textInterval = 2131298358;
  
  public static final int textIsProcessed = 2131298359;
  
  public static final int textJSon = 2131298360;
  
  public static final int textJobComment = 2131298361;
  
  public static final int textJobInformation = 2131298363;
  
  public static final int textJobName = 2131298364;
  
  public static final int textJpsFile = 2131298366;
  
  public static final int textLatLonFormat = 2131298368;
  
  public static final int textLatitude = 2131298369;
  
  public static final int textLatitudeOrigin = 2131298370;
  
  public static final int textLatitudeWGS = 2131298371;
  
  public static final int textLayers = 2131298372;
  
  public static final int textLeased = 2131298373;
  
  public static final int textLevelOffsets = 2131298374;
  
  public static final int textLevelsStatus = 2131298375;
  
  public static final int textLevelsStatus2 = 2131298376;
  
  public static final int textListItem = 2131298377;
  
  public static final int textLocalization = 2131298378;
  
  public static final int textLockScreen = 2131298379;
  
  public static final int textLogFileName = 2131298380;
  
  public static final int textLogHistory = 2131298381;
  
  public static final int textLoggingRate = 2131298382;
  
  public static final int textLoggingRate2 = 2131298383;
  
  public static final int textLogin = 2131298384;
  
  public static final int textLogin2 = 2131298385;
  
  public static final int textLogin2Netgear = 2131298386;
  
  public static final int textLongitude = 2131298387;
  
  public static final int textLongitudeOrigin = 2131298388;
  
  public static final int textLongitudeWGS = 2131298389;
  
  public static final int textMBBackground = 2131298390;
  
  public static final int textMask = 2131298392;
  
  public static final int textMaxLength = 2131298393;
  
  public static final int textMaxValue = 2131298394;
  
  public static final int textMaxWokingTime = 2131298395;
  
  public static final int textMeasureUnits = 2131298396;
  
  public static final int textMeasurementType = 2131298397;
  
  public static final int textMessage = 2131298399;
  
  public static final int textMinValue = 2131298400;
  
  public static final int textMisc = 2131298401;
  
  public static final int textModelSN = 2131298402;
  
  public static final int textModemInfo = 2131298403;
  
  public static final int textModulation = 2131298404;
  
  public static final int textModulationSatel = 2131298405;
  
  public static final int textModulationSimplex = 2131298406;
  
  public static final int textModulationTT450SHW = 2131298407;
  
  public static final int textModulationTransparent = 2131298408;
  
  public static final int textModulationTrimmark3 = 2131298409;
  
  public static final int textModulationTrimmarkII = 2131298410;
  
  public static final int textModulationTrimtalk450S = 2131298411;
  
  public static final int textMountPoint = 2131298412;
  
  public static final int textN = 2131298413;
  
  public static final int textN1 = 2131298414;
  
  public static final int textN2 = 2131298415;
  
  public static final int textNTTTitle = 2131298416;
  
  public static final int textNTTValue = 2131298417;
  
  public static final int textNValue1 = 2131298418;
  
  public static final int textNValue2 = 2131298419;
  
  public static final int textName = 2131298420;
  
  public static final int textNameTitle = 2131298421;
  
  public static final int textNameValue = 2131298422;
  
  public static final int textNameValue1 = 2131298423;
  
  public static final int textNameValue2 = 2131298424;
  
  public static final int textNavSystem = 2131298425;
  
  public static final int textNetwork = 2131298426;
  
  public static final int textNorth = 2131298428;
  
  public static final int textNorthGround = 2131298429;
  
  public static final int textNorthInclination = 2131298430;
  
  public static final int textNumber = 2131298431;
  
  public static final int textNumberOfSats = 2131298432;
  
  public static final int textOafInfo = 2131298433;
  
  public static final int textObject = 2131298434;
  
  public static final int textOccupationTime = 2131298436;
  
  public static final int textOccupationTime2 = 2131298437;
  
  public static final int textOffset = 2131298438;
  
  public static final int textOrganization = 2131298439;
  
  public static final int textOrientation = 2131298441;
  
  public static final int textOriginEast = 2131298442;
  
  public static final int textOriginNorth = 2131298443;
  
  public static final int textOriginPointLatLon = 2131298444;
  
  public static final int textOriginPointNorthEast = 2131298445;
  
  public static final int textOsmBackground = 2131298446;
  
  public static final int textOutputFormat = 2131298448;
  
  public static final int textOutputPower = 2131298449;
  
  public static final int textP1 = 2131298450;
  
  public static final int textP2 = 2131298451;
  
  public static final int textPDOP = 2131298455;
  
  public static final int textParameterName = 2131298457;
  
  public static final int textParameterValue = 2131298458;
  
  public static final int textPassword = 2131298459;
  
  public static final int textPerimeter = 2131298460;
  
  public static final int textPerimeterTitle = 2131298461;
  
  public static final int textPeriod = 2131298462;
  
  public static final int textPhone = 2131298463;
  
  public static final int textPinCode = 2131298464;
  
  public static final int textPointAntenna = 2131298465;
  
  public static final int textPointCode = 2131298466;
  
  public static final int textPointCoordinate = 2131298467;
  
  public static final int textPointCount = 2131298468;
  
  public static final int textPointCountTitle = 2131298469;
  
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
  
  public static final int textPort = 2131298495;
  
  public static final int textProcess = 2131298496;
  
  public static final int textProtocol = 2131298499;
  
  public static final int textProtocolParameters = 2131298500;
  
  public static final int textProtocolParametersSatel = 2131298501;
  
  public static final int textProtocolParametersSimplex = 2131298502;
  
  public static final int textProtocolParametersTT450SHW = 2131298503;
  
  public static final int textProtocolParametersTransparent = 2131298504;
  
  public static final int textProtocolParametersTrimmark3 = 2131298505;
  
  public static final int textProtocolParametersTrimmarkII = 2131298506;
  
  public static final int textProtocolParametersTrimtalk450S = 2131298507;
  
  public static final int textPurchase = 2131298508;
  
  public static final int textRa = 2131298517;
  
  public static final int textRadioLink = 2131298518;
  
  public static final int textRadius = 2131298519;
  
  public static final int textRawMode = 2131298521;
  
  public static final int textReferenceFrame = 2131298522;
  
  public static final int textReferenceFrameTitle = 2131298523;
  
  public static final int textReferenceFrameValue = 2131298524;
  
  public static final int textRefreshToken = 2131298525;
  
  public static final int textRefreshTokenTitle = 2131298526;
  
  public static final int textRegistrationMode = 2131298527;
  
  public static final int textReportFormat = 2131298528;
  
  public static final int textRh = 2131298529;
  
  public static final int textRotation = 2131298530;
  
  public static final int textRx = 2131298531;
  
  public static final int textRy = 2131298533;
  
  public static final int textSSID = 2131298534;
  
  public static final int textSSID1 = 2131298535;
  
  public static final int textScale = 2131298536;
  
  public static final int textSecurity = 2131298537;
  
  public static final int textSettingName = 2131298540;
  
  public static final int textSimCard = 2131298542;
  
  public static final int textSiteCode = 2131298544;
  
  public static final int textSiteDescription = 2131298545;
  
  public static final int textSiteDescription2 = 2131298546;
  
  public static final int textSiteName = 2131298547;
  
  public static final int textSize = 2131298548;
  
  public static final int textSlope = 2131298549;
  
  public static final int textSolutionType = 2131298550;
  
  public static final int textSolutionTypeTitle = 2131298551;
  
  public static final int textSolutionTypeValue = 2131298552;
  
  public static final int textSolutionTypeValue1 = 2131298553;
  
  public static final int textSolutionTypeValue2 = 2131298554;
  
  public static final int textSource = 2131298555;
  
  public static final int textSourceTable = 2131298556;
  
  public static final int textSpacerNoButtons = 2131298557;
  
  public static final int textSpacerNoTitle = 2131298558;
  
  public static final int textStation = 2131298563;
  
  public static final int textStationCoords = 2131298564;
  
  public static final int textSurvey = 2131298566;
  
  public static final int textSurveyInfo = 2131298569;
  
  public static final int textSurveyPointEast = 2131298570;
  
  public static final int textSurveyPointNorth = 2131298571;
  
  public static final int textSurveyPointUp = 2131298572;
  
  public static final int textSurveyType = 2131298573;
  
  public static final int textSurveyType2 = 2131298574;
  
  public static final int textSurveyingInfo = 2131298575;
  
  public static final int textSurveyor = 2131298576;
  
  public static final int textTSName = 2131298577;
  
  public static final int textTarget = 2131298578;
  
  public static final int textTenateId = 2131298579;
  
  public static final int textTenateIdTitle = 2131298580;
  
  public static final int textTime = 2131298581;
  
  public static final int textTimeTitle = 2131298582;
  
  public static final int textTimeValue = 2131298583;
  
  public static final int textTitle = 2131298584;
  
  public static final int textToDo = 2131298585;
  
  public static final int textType = 2131298587;
  
  public static final int textUnits = 2131298588;
  
  public static final int textUp = 2131298589;
  
  public static final int textUseEpochs = 2131298591;
  
  public static final int textUseVerticalOffset = 2131298592;
  
  public static final int textUserCADDrawingFilename = 2131298593;
  
  public static final int textUserLogin = 2131298594;
  
  public static final int textUserName = 2131298595;
  
  public static final int textUserPassword = 2131298596;
  
  public static final int textUserTiledMapFilename = 2131298597;
  
  public static final int textVRMSTitle = 2131298598;
  
  public static final int textVRMSValue = 2131298599;
  
  public static final int textVRMSValue1 = 2131298600;
  
  public static final int textVRMSValue2 = 2131298601;
  
  public static final int textVRS = 2131298602;
  
  public static final int textValue = 2131298603;
  
  public static final int textValue1 = 2131298604;
  
  public static final int textValue11 = 2131298605;
  
  public static final int textValue2 = 2131298606;
  
  public static final int textValue3 = 2131298607;
  
  public static final int textValue4 = 2131298608;
  
  public static final int textVerticalOffset = 2131298610;
  
  public static final int textVerticalTreshold = 2131298611;
  
  public static final int textVerticalTreshold2 = 2131298612;
  
  /**
   * textView is 2131298613, then textView01 to textView04 take 2131298614 to 2131298617, before
   * textView1 at 2131298618. A leading 0 makes a separate name with its own value.
   */
  public static final int textView = 2131298613;
  
  public static final int textView01 = 2131298614;
  
  public static final int textView02 = 2131298615;
  
  public static final int textView03 = 2131298616;
  
  public static final int textView04 = 2131298617;
  
  /**
   * textView1 is 2131298618, textView10 2131298619, textView12 2131298621 and textView2
   * 2131298622. textView1 + 1 is therefore textView10, so these fields must be named and not
   * counted.
   */
  public static final int textView1 = 2131298618;
  
  public static final int textView10 = 2131298619;
  
  public static final int textView11 = 2131298620;
  
  public static final int textView12 = 2131298621;
  
  public static final int textView2 = 2131298622;
  
  public static final int textView3 = 2131298623;
  
  public static final int textView4 = 2131298624;
  
  public static final int textView5 = 2131298625;
  
  public static final int textView6 = 2131298626;
  
  public static final int textView7 = 2131298627;
  
  public static final int textView8 = 2131298628;
  
  public static final int textView9 = 2131298629;
  
  public static final int textViewBDU = 2131298631;
  
  public static final int textViewBacksightName = 2131298632;
  
  public static final int textViewCoordinate = 2131298635;
  
  public static final int textViewCurrentJobsFolder = 2131298637;
  
  public static final int textViewCurrentJobsFolderTitle = 2131298638;
  
  public static final int textViewDescription = 2131298639;
  
  public static final int textViewDistance = 2131298640;
  
  public static final int textViewExposure = 2131298641;
  
  public static final int textViewFile = 2131298642;
  
  public static final int textViewFile2 = 2131298643;
  
  public static final int textViewFilename = 2131298644;
  
  public static final int textViewFolder = 2131298645;
  
  public static final int textViewFreeSpace = 2131298646;
  
  public static final int textViewGAL = 2131298647;
  
  public static final int textViewGLO = 2131298648;
  
  public static final int textViewGPS = 2131298649;
  
  public static final int textViewHRMS = 2131298650;
  
  public static final int textViewHelp = 2131298651;
  
  public static final int textViewModel = 2131298653;
  
  public static final int textViewModel2 = 2131298654;
  
  public static final int textViewPDOP = 2131298658;
  
  public static final int textViewPointName = 2131298659;
  
  public static final int textViewR11 = 2131298660;
  
  public static final int textViewR12 = 2131298661;
  
  public static final int textViewR21 = 2131298662;
  
  public static final int textViewR22 = 2131298663;
  
  public static final int textViewRTPK = 2131298664;
  
  public static final int textViewRate = 2131298665;
  
  public static final int textViewRate2 = 2131298666;
  
  public static final int textViewSN = 2131298669;
  
  public static final int textViewSN2 = 2131298670;
  
  public static final int textViewSelect = 2131298671;
  
  public static final int textViewSolutionType = 2131298673;
  
  public static final int textViewStatus = 2131298675;
  
  public static final int textViewTitle = 2131298676;
  
  public static final int textViewVRMS = 2131298679;
  
  public static final int textViewValue = 2131298680;
  
  public static final int textWiFiMode = 2131298683;
  
  public static final int textWiFiPassword = 2131298684;
  
  public static final int textWriteToTextFiles = 2131298685;
  
  public static final int textZone = 2131298686;
  
  public static final int textZoneParameters = 2131298687;
  
  /**
   * text_input_password_toggle is 2131298688, after textZoneParameters (2131298687), because '_'
   * (95) is above 'Z' (90). The lowercase textbaudRate (2131298696) comes after that because '_'
   * is below 'b' (98).
   */
  public static final int text_input_password_toggle = 2131298688;
  
  public static final int textbaudRate = 2131298696;
  
  public static final int textinput_counter = 2131298698;
  
  public static final int textinput_error = 2131298699;
  
  public static final int textinput_helper_text = 2131298700;
  
  public static final int texture = 2131298701;
  
  /**
   * textvView8 (2131298702) and textView8 (2131298628) are separate constants. Their names differ
   * by one lowercase 'v', which places textvView8 after texture (2131298701), far from textView8.
   */
  public static final int textvView8 = 2131298702;
  
  /**
   * thursday is 2131298703. It is higher than sunday and below tuesday, following alphabetical
   * order. As with the other weekday fields, no day arithmetic can be based on it.
   */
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
  
  public static final int treeViewContainer = 2131298723;
  
  public static final int tree_items = 2131298724;
  
  /**
   * tuesday is 2131298725 and wednesday 2131298763. The gap between them, 38, is just the number
   * of names that sort in between and has no other meaning.
   */
  public static final int tuesday = 2131298725;
  
  public static final int tv1 = 2131298726;
  
  public static final int tvCSPicker = 2131298728;
  
  public static final int tvDecimalSymbol = 2131298730;
  
  public static final int tvDelimSymbol = 2131298731;
  
  public static final int tvFilePicker = 2131298732;
  
  public static final int tvFirstComponent = 2131298733;
  
  public static final int tvLatLonFormat = 2131298734;
  
  public static final int tvNumColumns = 2131298735;
  
  public static final int tvParserType = 2131298736;
  
  public static final int tvScaleCoef = 2131298737;
  
  public static final int tvSecondComponent = 2131298738;
  
  public static final int tvThirdComponent = 2131298739;
  
  public static final int unchecked = 2131298740;
  
  public static final int undoButton = 2131298741;
  
  public static final int uniform = 2131298742;
  
  public static final int unlabeled = 2131298743;
  
  public static final int unlockStyle = 2131298744;
  
  /**
   * up is 2131298745. It is its own value, distinct from btn_up, buttonUp and button_up, so the
   * bare name does not stand for any of the others.
   */
  public static final int up = 2131298745;
  
  public static final int uri = 2131298746;
  
  public static final int userCADControls = 2131298749;
  
  public static final int userOSMControls = 2131298750;
  
  public static final int video_button = 2131298753;
  
  public static final int viewBtn5 = 2131298754;
  
  public static final int viewBtn6 = 2131298755;
  
  public static final int view_offset_helper = 2131298756;
  
  public static final int view_pager = 2131298757;
  
  public static final int visible = 2131298758;
  
  public static final int visible_removing_fragment_view_tag = 2131298759;
  
  /**
   * webView1 is 2131298760 and webview 2131298761. The capital 'V' is the only difference that
   * puts webView1 first, and the digit belongs to the name and is not an index.
   */
  public static final int webView1 = 2131298760;
  
  public static final int webview = 2131298761;
  
  /**
   * wednesday is 2131298763, the highest of the weekday fields only because it comes last
   * alphabetically, not because of its place in the week.
   */
  public static final int wednesday = 2131298763;
  
  public static final int whiteButton = 2131298764;
  
  public static final int wide = 2131298765;
  
  public static final int width100Button = 2131298766;
  
  public static final int width10Button = 2131298767;
  
  public static final int width1Button = 2131298768;
  
  public static final int width50Button = 2131298769;
  
  public static final int widthButton = 2131298770;
  
  public static final int window = 2131298771;
  
  public static final int wmsTileSourceText = 2131298773;
  
  public static final int wms_controls = 2131298774;
  
  public static final int wrap_content = 2131298775;
  
  public static final int yandexmap = 2131298776;
  
  public static final int yellowButton = 2131298777;
  
  public static final int zoomAllButton = 2131298778;
  
  public static final int zoomTargetButton = 2131298779;
  
  /**
   * The zxing_ names are the last group, running from zxing_back_button (2131298780) to
   * zxing_viewfinder_view (2131298792), because 'z' sorts after all other letters used as a first
   * character here.
   */
  public static final int zxing_back_button = 2131298780;
  
  public static final int zxing_barcode_scanner = 2131298781;
  
  public static final int zxing_barcode_surface = 2131298782;
  
  public static final int zxing_camera_closed = 2131298783;
  
  public static final int zxing_camera_error = 2131298784;
  
  public static final int zxing_decode = 2131298785;
  
  public static final int zxing_decode_failed = 2131298786;
  
  public static final int zxing_decode_succeeded = 2131298787;
  
  public static final int zxing_possible_result_points = 2131298788;
  
  public static final int zxing_preview_failed = 2131298789;
  
  /**
   * zxing_prewiew_size_ready, spelt as it stands, is 2131298790, one above zxing_preview_failed
   * (2131298789), because 'v' (118) is below 'w' (119). Code that refers to it must use this exact
   * name.
   */
  public static final int zxing_prewiew_size_ready = 2131298790;
  
  public static final int zxing_status_view = 2131298791;
  
  /**
   * This last value, 2131298792, is the largest in the class. Since every field is a compile-time
   * constant, referencing it from another class is resolved at build time and does not trigger
   * initialisation of this class.
   */
  public static final int zxing_viewfinder_view = 2131298792;
}
