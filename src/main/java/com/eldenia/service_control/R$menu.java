/*
 * Gives each menu resource a fixed int ID, in the shape of the R class Android's build tools
 * generate, so code can name a menu by a compile-time constant instead of a string. Nothing here
 * runs logic; every member is a public static final int. An ID like these is what Android's
 * MenuInflater.inflate takes to build a menu, so each value must equal the ID stored for that menu
 * in the packaged resource table, or lookups fail or load the wrong menu at runtime.
 */
package com.eldenia.service_control;

/**
 * Final and holding only constants, it carries no instance state. Because the fields are
 * compile-time constants, javac copies their values into the classes that use them, so a changed
 * value here only takes effect in code that is recompiled.
 */
public final class R$menu {
	/**
	 * This is the smallest value in the class, and each later field is larger, so the IDs rise in
	 * the same alphabetical order as the names (for example code_values 2131558413 comes before
	 * codes 2131558414, since underscore sorts before s).
	 */
	public static final int aaazzz = 2131558400;
	public static final int activity_google_drive_main = 2131558402;
	public static final int antenna = 2131558403;
	public static final int attach_device = 2131558404;
	public static final int average_mode = 2131558405;
	public static final int average_ts_mode = 2131558406;
	public static final int background_services = 2131558407;
	public static final int calibrate = 2131558408;
	public static final int catalog = 2131558409;
	public static final int catalog_info = 2131558410;
	public static final int catalogs = 2131558411;
	public static final int catalogs2 = 2131558412;
	public static final int code_values = 2131558413;
	public static final int codes = 2131558414;
	public static final int connect_disconnect = 2131558416;
	public static final int connection = 2131558417;
	public static final int connection_configuration = 2131558418;
	public static final int correction_source_actions = 2131558419;
	public static final int corrections = 2131558420;
	public static final int cs_info = 2131558421;
	public static final int cses = 2131558422;
	public static final int cslist = 2131558423;
	public static final int descriptions = 2131558424;
	public static final int design_points = 2131558425;
	public static final int devicelist = 2131558426;
	public static final int dpos_process2 = 2131558428;
	public static final int file_list = 2131558434;
	public static final int file_manager = 2131558435;
	public static final int geoids = 2131558437;
	public static final int home_map_points = 2131558439;
	public static final int home_map_stakeout = 2131558440;
	public static final int home_map_stakeoutonmap = 2131558441;
	public static final int home_map_survey = 2131558442;
	public static final int home_map_surveyonmap = 2131558443;
	public static final int identical_points = 2131558444;
	public static final int jdevices = 2131558445;
	public static final int job_info = 2131558446;
	public static final int jobs = 2131558447;
	public static final int last_names = 2131558449;
	/**
	 * The name-to-value pairing matters more than the numbers themselves: main is 2131558450 while
	 * main_communication is 2131558454, so swapping two values silently swaps which menu each name
	 * inflates.
	 */
	public static final int main = 2131558450;
	public static final int main_communication = 2131558454;
	public static final int main_menu = 2131558455;
	public static final int map = 2131558456;
	public static final int map_calendar_menu = 2131558457;
	public static final int map_stakeout = 2131558458;
	public static final int map_survey = 2131558459;
	public static final int menu_api_explorer = 2131558460;
	public static final int menu_delta_fragment = 2131558461;
	public static final int menu_item_fragment = 2131558462;
	public static final int nearest_mode = 2131558463;
	public static final int oaf_update = 2131558464;
	public static final int offsets = 2131558465;
	public static final int offsets2 = 2131558466;
	public static final int offsets2_with_stakeout = 2131558467;
	public static final int offsets2_with_stakeout_dark = 2131558468;
	public static final int opus_process = 2131558469;
	public static final int points = 2131558471;
	public static final int points_from_survey = 2131558472;
	public static final int power = 2131558473;
	public static final int process = 2131558474;
	public static final int processor_load = 2131558475;
	public static final int rtk_setup = 2131558476;
	public static final int rtkbases = 2131558477;
	public static final int satellites = 2131558478;
	public static final int select_multiple_points = 2131558479;
	public static final int select_point = 2131558480;
	public static final int select_point_without_map = 2131558481;
	public static final int sort = 2131558482;
	public static final int sort_2 = 2131558483;
	public static final int source_table = 2131558484;
	public static final int stakeout = 2131558485;
	public static final int start_survey = 2131558486;
	public static final int survey_button = 2131558487;
	public static final int survey_point = 2131558488;
	public static final int surveying_main = 2131558489;
	public static final int surveying_rtk = 2131558490;
	public static final int theme = 2131558492;
	public static final int ts_points = 2131558494;
	/**
	 * This is the largest value in the class; a new entry placed after it by name order would keep
	 * the ascending pattern only if given a larger value.
	 */
	public static final int unused = 2131558495;
}
