/*
 * Maps names to integer identifiers. Each name is one public static final int, and there are no
 * methods and no instance state. The values run without a gap from 2131296256 to 2131297322 and
 * rise by exactly one per field in declaration order. That order is the ASCII order of the names,
 * so names starting with a capital letter come first. Most fields are initialised inline and are
 * compile-time constants. The other 23 are blank finals, set in the static initializer at the end,
 * and callers may use those in fewer places.
 */
package app.ids;

/**
 * The class is final and declares only static fields, so callers read values as ViewIds.NAME and
 * never need an instance. There are 1067 fields: 2131297322 minus 2131296256 is 1066, plus one for
 * the first value. Each integer in that range belongs to exactly one name, so == on two values
 * tells two names apart. No field records its own name, so turning a number back into a name means
 * scanning the fields.
 */
public final class ViewIds {
    /**
     * ALT holds the lowest value in the table. Its initializer is a literal, which makes it a
     * constant variable. Other classes that read it get 2131296256 copied into their own compiled
     * code at build time, so editing the number here changes nothing for them until they are
     * compiled again. The same holds for every field below that has an inline initializer.
     */
    public static final int ALT = 2131296256;
    public static final int BOTTOM_END = 2131296257;
    public static final int BOTTOM_START = 2131296258;
    /**
     * The Ball-prefixed names form one block of 18, from 2131296259 to 2131296276 (2131296276
     * minus 2131296259, plus one). They follow character order, not length. A name that is a
     * prefix of a longer one sorts first, so BallClipRotate (2131296260) comes before
     * BallClipRotateMultiple (2131296261) and BallClipRotatePulse (2131296262).
     */
    public static final int BallBeat = 2131296259;
    public static final int BallClipRotate = 2131296260;
    public static final int BallClipRotateMultiple = 2131296261;
    public static final int BallClipRotatePulse = 2131296262;
    public static final int BallGridBeat = 2131296263;
    public static final int BallGridPulse = 2131296264;
    public static final int BallPulse = 2131296265;
    public static final int BallPulseRise = 2131296266;
    public static final int BallPulseSync = 2131296267;
    public static final int BallRotate = 2131296268;
    public static final int BallScale = 2131296269;
    public static final int BallScaleMultiple = 2131296270;
    public static final int BallScaleRipple = 2131296271;
    public static final int BallScaleRippleMultiple = 2131296272;
    public static final int BallSpinFadeLoader = 2131296273;
    public static final int BallTrianglePath = 2131296274;
    public static final int BallZigZag = 2131296275;
    public static final int BallZigZagDeflect = 2131296276;
    /**
     * Capitalised names are sorted by character code across all their letters, so all-caps names
     * and mixed-case names mix by first letter. CTRL (2131296277) follows every Ball name because
     * 'C' is above 'B'. It precedes CubeTransition (2131296278) because 'T' (84) is below 'u'
     * (117).
     */
    public static final int CTRL = 2131296277;
    public static final int CubeTransition = 2131296278;
    public static final int FUNCTION = 2131296279;
    /**
     * Digits and underscores in names are compared as characters too. ImageView01 is placed by its
     * letters first, and its trailing digits only matter against a name sharing the same letters.
     * No such name exists here, so it sits simply after FUNCTION at 2131296280.
     */
    public static final int ImageView01 = 2131296280;
    public static final int LineScale = 2131296281;
    public static final int LineScaleParty = 2131296282;
    public static final int LineScalePulseOut = 2131296283;
    public static final int LineScalePulseOutRapid = 2131296284;
    public static final int LineSpinFadeLoader = 2131296285;
    /**
     * META at 2131296286 and NO_DEBUG at 2131296287 continue the capitalised run. An underscore
     * (95) sorts above every capital letter (65 to 90), so a name like NO_DEBUG would follow any
     * NOx name that has a capital at that position.
     */
    public static final int META = 2131296286;
    public static final int NO_DEBUG = 2131296287;
    public static final int Pacman = 2131296288;
    public static final int RelativeLayout01 = 2131296289;
    public static final int SHIFT = 2131296290;
    public static final int SHOW_ALL = 2131296291;
    public static final int SHOW_PATH = 2131296292;
    public static final int SHOW_PROGRESS = 2131296293;
    public static final int SYM = 2131296294;
    public static final int SemiCircleSpin = 2131296295;
    public static final int SquareSpin = 2131296296;
    /**
     * SurfaceView1, TOP_END, TOP_START and TriangleSkewSpin take 2131296297 to 2131296300. TOP_END
     * and TOP_START come before TriangleSkewSpin because 'O' (79) is below 'r' (114).
     * TriangleSkewSpin holds the last capital-led value.
     */
    public static final int SurfaceView1 = 2131296297;
    public static final int TOP_END = 2131296298;
    public static final int TOP_START = 2131296299;
    public static final int TriangleSkewSpin = 2131296300;
    /**
     * accelerate is the first lowercase name, at 2131296301. There are 45 capital-led fields
     * before it: 2131296300 minus 2131296256 is 44, plus one. Every name from here on starts with
     * a lowercase letter.
     */
    public static final int accelerate = 2131296301;
    public static final int accessibility_action_clickable_span = 2131296302;
    /**
     * The 32 numbered accessibility_custom_action names span 2131296303 to 2131296334, but their
     * suffixes sort as text, not as numbers. _1 is 2131296304, then _10 to _19 take 2131296305 to
     * 2131296314, and only then does _2 appear, at 2131296315. Adding an offset to the value of _0
     * therefore does not give the matching suffix: _0 plus 2 is 2131296305, which is _10.
     */
    public static final int accessibility_custom_action_0 = 2131296303;
    public static final int accessibility_custom_action_1 = 2131296304;
    public static final int accessibility_custom_action_10 = 2131296305;
    public static final int accessibility_custom_action_11 = 2131296306;
    public static final int accessibility_custom_action_12 = 2131296307;
    public static final int accessibility_custom_action_13 = 2131296308;
    public static final int accessibility_custom_action_14 = 2131296309;
    public static final int accessibility_custom_action_15 = 2131296310;
    public static final int accessibility_custom_action_16 = 2131296311;
    public static final int accessibility_custom_action_17 = 2131296312;
    public static final int accessibility_custom_action_18 = 2131296313;
    public static final int accessibility_custom_action_19 = 2131296314;
    public static final int accessibility_custom_action_2 = 2131296315;
    public static final int accessibility_custom_action_20 = 2131296316;
    public static final int accessibility_custom_action_21 = 2131296317;
    public static final int accessibility_custom_action_22 = 2131296318;
    public static final int accessibility_custom_action_23 = 2131296319;
    public static final int accessibility_custom_action_24 = 2131296320;
    public static final int accessibility_custom_action_25 = 2131296321;
    public static final int accessibility_custom_action_26 = 2131296322;
    public static final int accessibility_custom_action_27 = 2131296323;
    public static final int accessibility_custom_action_28 = 2131296324;
    public static final int accessibility_custom_action_29 = 2131296325;
    public static final int accessibility_custom_action_3 = 2131296326;
    public static final int accessibility_custom_action_30 = 2131296327;
    public static final int accessibility_custom_action_31 = 2131296328;
    public static final int accessibility_custom_action_4 = 2131296329;
    public static final int accessibility_custom_action_5 = 2131296330;
    public static final int accessibility_custom_action_6 = 2131296331;
    public static final int accessibility_custom_action_7 = 2131296332;
    public static final int accessibility_custom_action_8 = 2131296333;
    public static final int accessibility_custom_action_9 = 2131296334;
    /**
     * The three account_user_info_edit_header names take 2131296335 to 2131296337. They are
     * ordered left, right, title by their last word, because everything before that word is the
     * same.
     */
    public static final int account_user_info_edit_header_left = 2131296335;
    public static final int account_user_info_edit_header_right = 2131296336;
    public static final int account_user_info_edit_header_title = 2131296337;
    /**
     * action (2131296338) is a prefix of the names after it, so it sorts first. action0
     * (2131296339) comes before action_bar (2131296340) because '0' (48) is below '_' (95). In the
     * same way, actions (2131296357) comes after every action_ name, because 's' (115) is above
     * '_'.
     */
    public static final int action = 2131296338;
    public static final int action0 = 2131296339;
    public static final int action_bar = 2131296340;
    public static final int action_bar_activity_content = 2131296341;
    public static final int action_bar_container = 2131296342;
    public static final int action_bar_root = 2131296343;
    public static final int action_bar_spinner = 2131296344;
    public static final int action_bar_subtitle = 2131296345;
    public static final int action_bar_title = 2131296346;
    public static final int action_container = 2131296347;
    public static final int action_context_bar = 2131296348;
    public static final int action_divider = 2131296349;
    public static final int action_image = 2131296350;
    public static final int action_menu_divider = 2131296351;
    public static final int action_menu_presenter = 2131296352;
    public static final int action_mode_bar = 2131296353;
    public static final int action_mode_bar_stub = 2131296354;
    public static final int action_mode_close_button = 2131296355;
    public static final int action_text = 2131296356;
    public static final int actions = 2131296357;
    public static final int activate_tv = 2131296358;
    public static final int activity_chooser_view_content = 2131296359;
    public static final int add = 2131296360;
    public static final int addImg = 2131296361;
    /**
     * agree has no initializer, so it is a blank final and not a constant variable. It cannot be a
     * switch case label or an annotation element value. A read from another class first triggers
     * initialization of ViewIds. Its value, 2131296362, is set in the static block and fills the
     * gap between addImg (2131296361) and alertTitle (2131296363).
     */
    public static final int agree;
    public static final int alertTitle = 2131296363;
    public static final int aligned = 2131296364;
    public static final int all = 2131296365;
    public static final int allsize_textview = 2131296366;
    public static final int always = 2131296367;
    public static final int animateToEnd = 2131296368;
    public static final int animateToStart = 2131296369;
    public static final int app_header = 2131296370;
    /**
     * app_header_left is also a blank final. It gets 2131296371, which falls between app_header
     * (2131296370) and app_header_right (2131296372). Its neighbours app_header, app_header_right
     * and app_header_share have literals and can appear in case labels; this field and
     * app_header_title cannot.
     */
    public static final int app_header_left;
    public static final int app_header_right = 2131296372;
    public static final int app_header_rl_layout = 2131296373;
    public static final int app_header_share = 2131296374;
    /**
     * app_header_title receives 2131296375 in the static block. That places it after
     * app_header_share (2131296374) and before appsize_textview (2131296376), because '_' (95) is
     * below 's' (115) at the fourth character.
     */
    public static final int app_header_title;
    public static final int appsize_textview = 2131296376;
    public static final int asConfigured = 2131296377;
    public static final int async = 2131296378;
    public static final int auto = 2131296379;
    public static final int autoComplete = 2131296380;
    public static final int autoCompleteToEnd = 2131296381;
    public static final int autoCompleteToStart = 2131296382;
    public static final int barrier = 2131296383;
    public static final int baseline = 2131296384;
    public static final int beginOnFirstDraw = 2131296385;
    public static final int beginning = 2131296386;
    public static final int blocking = 2131296387;
    public static final int bottom = 2131296388;
    public static final int bottomSheet = 2131296389;
    public static final int bounce = 2131296390;
    public static final int brief = 2131296391;
    public static final int bt_verify_flag = 2131296392;
    /**
     * The btn_ names form a block of 28, from 2131296393 to 2131296420 (2131296420 minus
     * 2131296393, plus one). bt_verify_flag (2131296392) sits just before them because 't' then
     * '_' sorts below 't' then 'n'.
     */
    public static final int btn_add = 2131296393;
    public static final int btn_auth_code = 2131296394;
    public static final int btn_cancel_activate = 2131296395;
    public static final int btn_clear_history = 2131296396;
    public static final int btn_comment = 2131296397;
    public static final int btn_commit = 2131296398;
    public static final int btn_download = 2131296399;
    public static final int btn_fulltext_translate = 2131296400;
    public static final int btn_go = 2131296401;
    public static final int btn_go_back = 2131296402;
    public static final int btn_header_back = 2131296403;
    public static final int btn_header_get_word = 2131296404;
    public static final int btn_history_files = 2131296405;
    public static final int btn_html_translate = 2131296406;
    public static final int btn_local_files = 2131296407;
    public static final int btn_login = 2131296408;
    public static final int btn_manage = 2131296409;
    public static final int btn_next = 2131296410;
    public static final int btn_pdf_translate = 2131296411;
    public static final int btn_register = 2131296412;
    public static final int btn_rh_back = 2131296413;
    public static final int btn_rh_collect = 2131296414;
    public static final int btn_rh_forward = 2131296415;
    public static final int btn_rh_option = 2131296416;
    public static final int btn_scan = 2131296417;
    public static final int btn_select_camera = 2131296418;
    public static final int btn_translate = 2131296419;
    public static final int btn_update_to_profession = 2131296420;
    public static final int buttonPanel = 2131296421;
    public static final int cache_measures = 2131296422;
    /**
     * cancel is a blank final set to 2131296423 in the static block. As a prefix of cancel_action
     * (2131296424) and the other cancel_ names, it sorts right after cache_measures (2131296422)
     * and before all of them.
     */
    public static final int cancel;
    public static final int cancel_action = 2131296424;
    public static final int cancel_bg = 2131296425;
    public static final int cancel_button = 2131296426;
    public static final int cancel_imageview = 2131296427;
    public static final int captureView = 2131296428;
    public static final int cardNews = 2131296429;
    public static final int cardRead = 2131296430;
    public static final int cardSearch = 2131296431;
    public static final int cardTranslate = 2131296432;
    public static final int cardWeb = 2131296433;
    public static final int cb_is_mine = 2131296434;
    public static final int cb_select_all = 2131296435;
    public static final int cb_sub_dir_select = 2131296436;
    /**
     * center (2131296437) precedes center_horizontal (2131296438) and center_vertical
     * (2131296439), which are ordered by their suffixes 'h' and 'v'. certify_tv (2131296440)
     * follows because "cert" is above "cent" at the fourth letter.
     */
    public static final int center = 2131296437;
    public static final int center_horizontal = 2131296438;
    public static final int center_vertical = 2131296439;
    public static final int certify_tv = 2131296440;
    public static final int chain = 2131296441;
    public static final int chains = 2131296442;
    public static final int change_word = 2131296443;
    public static final int checkbox = 2131296444;
    public static final int checked = 2131296445;
    public static final int child_item_line = 2131296446;
    public static final int chip = 2131296447;
    /**
     * chip (2131296447) precedes chip1 to chip3 (2131296448 to 2131296450), and chip_group
     * (2131296451) comes last among them because '_' (95) is above the digits (48 to 57). With
     * single-digit suffixes, chip1 plus 2 does equal chip3.
     */
    public static final int chip1 = 2131296448;
    public static final int chip2 = 2131296449;
    public static final int chip3 = 2131296450;
    public static final int chip_group = 2131296451;
    public static final int chronometer = 2131296452;
    public static final int circle_center = 2131296453;
    public static final int circular = 2131296454;
    public static final int civ_user_avatar = 2131296455;
    public static final int clear_text = 2131296456;
    public static final int clip_horizontal = 2131296457;
    public static final int clip_vertical = 2131296458;
    public static final int clockwise = 2131296459;
    public static final int collapseActionView = 2131296460;
    public static final int confirm_button = 2131296461;
    public static final int container = 2131296462;
    /**
     * content is a blank final holding 2131296463. container (2131296462) comes before it because
     * 'a' is below 'e' at the fifth letter. contentFrameLayout (2131296464) follows because
     * content is its prefix. The literal-initialised neighbours on both sides can still appear in
     * case labels.
     */
    public static final int content;
    public static final int contentFrameLayout = 2131296464;
    public static final int contentPanel = 2131296465;
    public static final int content_layout = 2131296466;
    public static final int content_textview = 2131296467;
    public static final int contiguous = 2131296468;
    public static final int coordinator = 2131296469;
    public static final int cos = 2131296470;
    public static final int counterclockwise = 2131296471;
    public static final int custom = 2131296472;
    public static final int customPanel = 2131296473;
    public static final int cut = 2131296474;
    public static final int date = 2131296475;
    public static final int date_picker_actions = 2131296476;
    public static final int decelerate = 2131296477;
    public static final int decelerateAndComplete = 2131296478;
    public static final int decor_content_parent = 2131296479;
    public static final int default_activity_button = 2131296480;
    public static final int deltaRelative = 2131296481;
    public static final int dependency_ordering = 2131296482;
    public static final int design_bottom_sheet = 2131296483;
    public static final int design_menu_item_action_area = 2131296484;
    public static final int design_menu_item_action_area_stub = 2131296485;
    public static final int design_menu_item_text = 2131296486;
    public static final int design_navigation_view = 2131296487;
    public static final int detail_rules_tv = 2131296488;
    public static final int dialog_button = 2131296489;
    public static final int dialog_top_hzyz_ll = 2131296490;
    /**
     * The 39 dic_-prefixed names run from 2131296491 to 2131296529 (2131296529 minus 2131296491,
     * plus one). Inside the block, the letters after dic_ decide the order, so dic_app_activation
     * entries come first and dic_word_title comes last.
     */
    public static final int dic_app_activation_btn_activation = 2131296491;
    public static final int dic_app_activation_et_code = 2131296492;
    public static final int dic_app_activation_tv_code = 2131296493;
    public static final int dic_app_activation_tv_token = 2131296494;
    public static final int dic_app_activation_tv_user = 2131296495;
    public static final int dic_camera_favorites_btn = 2131296496;
    public static final int dic_camera_lock_btn = 2131296497;
    public static final int dic_camera_search_btn = 2131296498;
    public static final int dic_camera_sound_btn = 2131296499;
    public static final int dic_camera_tool_con = 2131296500;
    public static final int dic_content = 2131296501;
    public static final int dic_delete = 2131296502;
    public static final int dic_dictionary = 2131296503;
    public static final int dic_free_btn = 2131296504;
    public static final int dic_group_free_text = 2131296505;
    public static final int dic_group_title = 2131296506;
    public static final int dic_header = 2131296507;
    public static final int dic_inputtime = 2131296508;
    public static final int dic_ll_no_net = 2131296509;
    public static final int dic_ll_tab = 2131296510;
    public static final int dic_my_rb = 2131296511;
    public static final int dic_name = 2131296512;
    public static final int dic_reader_history_lv = 2131296513;
    public static final int dic_reader_rb = 2131296514;
    public static final int dic_se_btn_camera = 2131296515;
    public static final int dic_se_tv_search = 2131296516;
    public static final int dic_search_rb = 2131296517;
    public static final int dic_size = 2131296518;
    public static final int dic_sub_line = 2131296519;
    public static final int dic_tabs_rg = 2131296520;
    public static final int dic_title = 2131296521;
    public static final int dic_tv_bookmark = 2131296522;
    public static final int dic_tv_history = 2131296523;
    public static final int dic_web = 2131296524;
    public static final int dic_web_content = 2131296525;
    public static final int dic_web_title = 2131296526;
    public static final int dic_word_content = 2131296527;
    public static final int dic_word_rb = 2131296528;
    public static final int dic_word_title = 2131296529;
    public static final int dimensions = 2131296530;
    public static final int direct = 2131296531;
    public static final int disableHome = 2131296532;
    public static final int disablePostScroll = 2131296533;
    public static final int disableScroll = 2131296534;
    /**
     * disagree is a blank final holding 2131296535. It lies between disableScroll (2131296534) and
     * disjoint (2131296536). After "disa", 'b' is below 'g', and after "dis", 'a' is below 'j'.
     */
    public static final int disagree;
    public static final int disjoint = 2131296536;
    public static final int divider = 2131296537;
    public static final int dividerH = 2131296538;
    public static final int dividerV = 2131296539;
    public static final int download_info_progress = 2131296540;
    /**
     * dragDown to dragUp (2131296541 to 2131296546) all precede drag_list_item_image (2131296547).
     * A capital letter after "drag" sorts below an underscore in the same position.
     */
    public static final int dragDown = 2131296541;
    public static final int dragEnd = 2131296542;
    public static final int dragLeft = 2131296543;
    public static final int dragRight = 2131296544;
    public static final int dragStart = 2131296545;
    public static final int dragUp = 2131296546;
    public static final int drag_list_item_image = 2131296547;
    public static final int drag_list_item_text = 2131296548;
    public static final int dropdown_menu = 2131296549;
    public static final int dynamic = 2131296550;
    public static final int easeIn = 2131296551;
    public static final int easeInOut = 2131296552;
    public static final int easeOut = 2131296553;
    public static final int editBtn = 2131296554;
    public static final int edit_ll = 2131296555;
    public static final int edit_query = 2131296556;
    public static final int elastic = 2131296557;
    public static final int elv_dic_list = 2131296558;
    public static final int enable_service_text = 2131296559;
    public static final int end = 2131296560;
    public static final int endToStart = 2131296561;
    public static final int end_padder = 2131296562;
    public static final int enterAlways = 2131296563;
    public static final int enterAlwaysCollapsed = 2131296564;
    /**
     * The et_ names form a block of 12, from 2131296565 to 2131296576. ex_lv_dir_pdf (2131296577)
     * follows them because 'x' is above 't' at the second character.
     */
    public static final int et_auth_code = 2131296565;
    public static final int et_comment = 2131296566;
    public static final int et_content = 2131296567;
    public static final int et_message = 2131296568;
    public static final int et_mobile = 2131296569;
    public static final int et_original_text = 2131296570;
    public static final int et_passwd = 2131296571;
    public static final int et_re_html_url = 2131296572;
    public static final int et_result = 2131296573;
    public static final int et_title = 2131296574;
    public static final int et_userid = 2131296575;
    public static final int et_vocational_number = 2131296576;
    public static final int ex_lv_dir_pdf = 2131296577;
    public static final int ex_lv_history_pdf = 2131296578;
    public static final int exitUntilCollapsed = 2131296579;
    public static final int expand_activities_button = 2131296580;
    public static final int expanded_menu = 2131296581;
    public static final int fade = 2131296582;
    public static final int favorites = 2131296583;
    public static final int feedback_btn_commit = 2131296584;
    public static final int feedback_et_contact = 2131296585;
    public static final int feedback_et_content = 2131296586;
    /**
     * fill (2131296587), fill_horizontal (2131296588) and fill_vertical (2131296589) come before
     * filled (2131296590). The underscore (95) sorts below 'e' (101) at the fifth character, even
     * though filled is the shorter name.
     */
    public static final int fill = 2131296587;
    public static final int fill_horizontal = 2131296588;
    public static final int fill_vertical = 2131296589;
    public static final int filled = 2131296590;
    public static final int fitToContents = 2131296591;
    public static final int fixed = 2131296592;
    public static final int fl_content = 2131296593;
    public static final int fl_main_content = 2131296594;
    public static final int flip = 2131296595;
    public static final int floating = 2131296596;
    public static final int flowlayout = 2131296597;
    public static final int forever = 2131296598;
    public static final int fp_btn_auth_code = 2131296599;
    public static final int fp_btn_submit = 2131296600;
    public static final int fp_et_auth_code = 2131296601;
    public static final int fp_et_passwd_new = 2131296602;
    public static final int fp_et_userid = 2131296603;
    public static final int fragment_container_view_tag = 2131296604;
    public static final int free_img = 2131296605;
    public static final int fullscreen = 2131296606;
    public static final int ghost_view = 2131296607;
    public static final int ghost_view_holder = 2131296608;
    public static final int gone = 2131296609;
    public static final int graph = 2131296610;
    public static final int graph_wrap = 2131296611;
    public static final int grid_view_face = 2131296612;
    public static final int group_divider = 2131296613;
    public static final int grouping = 2131296614;
    public static final int groups = 2131296615;
    public static final int guideline = 2131296616;
    /**
     * The head_ names (2131296617 to 2131296621) sort before header (2131296622) because '_' (95)
     * is below 'e' (101) at the fifth character. That splits names a reader might expect to see
     * together.
     */
    public static final int head_arrowImageView = 2131296617;
    public static final int head_contentLayout = 2131296618;
    public static final int head_lastUpdatedTextView = 2131296619;
    public static final int head_progressBar = 2131296620;
    public static final int head_tipsTextView = 2131296621;
    public static final int header = 2131296622;
    public static final int header_content_tab = 2131296623;
    public static final int header_refresh_time_container = 2131296624;
    public static final int header_tab_bottom = 2131296625;
    /**
     * header_tab_bottom (2131296625), header_tab_bottom1 (2131296626) and header_tab_bottom2
     * (2131296627) are consecutive, so the numbered variants are one and two above the unnumbered
     * name.
     */
    public static final int header_tab_bottom1 = 2131296626;
    public static final int header_tab_bottom2 = 2131296627;
    public static final int header_tab_divider = 2131296628;
    public static final int header_tab_title = 2131296629;
    public static final int header_title = 2131296630;
    public static final int hideable = 2131296631;
    public static final int hms_message_text = 2131296632;
    public static final int hms_progress_bar = 2131296633;
    public static final int hms_progress_text = 2131296634;
    public static final int hold = 2131296635;
    /**
     * holder is a blank final holding 2131296636. It falls between hold (2131296635), which is its
     * prefix, and home (2131296637), since 'l' is below 'm' at the third letter.
     */
    public static final int holder;
    public static final int home = 2131296637;
    public static final int homeAsUp = 2131296638;
    public static final int honorRequest = 2131296639;
    public static final int horizontal = 2131296640;
    public static final int icArrow = 2131296641;
    public static final int icBg = 2131296642;
    public static final int icCamera = 2131296643;
    public static final int icIndicator = 2131296644;
    public static final int icSearch = 2131296645;
    /**
     * icon is a blank final set to 2131296646. icSearch (2131296645) sorts before it because 'S'
     * (83) is below 'o' (111), and icon_group (2131296647) follows because icon is its prefix.
     */
    public static final int icon;
    public static final int icon_group = 2131296647;
    public static final int id_page = 2131296648;
    public static final int ifRoom = 2131296649;
    public static final int ignore = 2131296650;
    public static final int ignoreRequest = 2131296651;
    public static final int image = 2131296652;
    public static final int imageCollect = 2131296653;
    public static final int image_certified_doctor = 2131296654;
    public static final int image_certified_student = 2131296655;
    public static final int image_comment = 2131296656;
    public static final int image_progress = 2131296657;
    public static final int image_qq_login = 2131296658;
    public static final int image_share = 2131296659;
    public static final int image_support = 2131296660;
    public static final int image_wechat_login = 2131296661;
    public static final int img = 2131296662;
    public static final int img_file = 2131296663;
    public static final int img_file_bg = 2131296664;
    public static final int img_translate = 2131296665;
    public static final int img_translate_bg = 2131296666;
    public static final int img_web = 2131296667;
    public static final int img_web_bg = 2131296668;
    public static final int info = 2131296669;
    public static final int invisible = 2131296670;
    public static final int inward = 2131296671;
    public static final int italic = 2131296672;
    public static final int item_touch_helper_previous_elevation = 2131296673;
    public static final int iv_ad = 2131296674;
    public static final int iv_ad_banner_thumb = 2131296675;
    public static final int iv_add = 2131296676;
    public static final int iv_arraw_right = 2131296677;
    public static final int iv_back = 2131296678;
    public static final int iv_checkin = 2131296679;
    public static final int iv_close = 2131296680;
    public static final int iv_dic_icon = 2131296681;
    public static final int iv_dir_icon = 2131296682;
    public static final int iv_download = 2131296683;
    public static final int iv_dst_copy = 2131296684;
    public static final int iv_edit = 2131296685;
    public static final int iv_image = 2131296686;
    /**
     * iv_img_0, iv_img_1 and iv_img_2 are consecutive at 2131296687 to 2131296689. With only
     * single-digit suffixes, iv_img_0 plus n gives iv_img_n for n from 0 to 2.
     */
    public static final int iv_img_0 = 2131296687;
    public static final int iv_img_1 = 2131296688;
    public static final int iv_img_2 = 2131296689;
    public static final int iv_pdf_icon = 2131296690;
    public static final int iv_share = 2131296691;
    public static final int iv_src_copy = 2131296692;
    public static final int iv_sync = 2131296693;
    public static final int iv_thumb = 2131296694;
    public static final int iv_thumb_ad = 2131296695;
    public static final int iv_user_avatar = 2131296696;
    public static final int iv_video_icon = 2131296697;
    public static final int jumpToEnd = 2131296698;
    public static final int jumpToStart = 2131296699;
    public static final int labelGroup = 2131296700;
    public static final int labeled = 2131296701;
    public static final int largeLabel = 2131296702;
    public static final int last_refresh_time = 2131296703;
    public static final int layout = 2131296704;
    public static final int layout_account_header = 2131296705;
    public static final int layout_ad = 2131296706;
    public static final int layout_ad_banner = 2131296707;
    public static final int layout_ad_imgtext_bottom = 2131296708;
    public static final int layout_attachment = 2131296709;
    public static final int layout_banner_gallery = 2131296710;
    public static final int layout_btn = 2131296711;
    public static final int layout_cancellation = 2131296712;
    public static final int layout_content = 2131296713;
    public static final int layout_fragment = 2131296714;
    public static final int layout_img_list = 2131296715;
    public static final int layout_loading_more = 2131296716;
    public static final int layout_logined = 2131296717;
    public static final int layout_news = 2131296718;
    public static final int layout_news_bottom = 2131296719;
    public static final int layout_no_net = 2131296720;
    public static final int layout_nologin = 2131296721;
    public static final int layout_permission = 2131296722;
    public static final int layout_prize = 2131296723;
    public static final int layout_reg_tip = 2131296724;
    public static final int layout_share_sina = 2131296725;
    public static final int layout_share_weixin = 2131296726;
    public static final int layout_share_weixin_timeline = 2131296727;
    public static final int layout_survey = 2131296728;
    public static final int layout_survey_choose = 2131296729;
    public static final int layout_user = 2131296730;
    public static final int left = 2131296731;
    public static final int leftToRight = 2131296732;
    public static final int line = 2131296733;
    /**
     * line (2131296733) is followed by line1 (2131296734) and line3 (2131296735). There is no
     * line2 field, so line3 is only one above line1.
     */
    public static final int line1 = 2131296734;
    public static final int line3 = 2131296735;
    public static final int linear = 2131296736;
    public static final int linearLayout_focus = 2131296737;
    public static final int listMode = 2131296738;
    /**
     * listView is a blank final holding 2131296739. listview (2131296741) is a separate field,
     * because Java names are case-sensitive. list_item (2131296740) sits between the two because
     * 'V' (86) is below '_' (95), which is below 'v' (118). Using one of these names for the other
     * still compiles and yields a valid but different number.
     */
    public static final int listView;
    public static final int list_item = 2131296740;
    /**
     * listview gets 2131296741 from the static block. Like listView, it is a blank final, so
     * neither of the two case-variant names can be a case label.
     */
    public static final int listview;
    public static final int listview1 = 2131296742;
    public static final int listview_foot_more = 2131296743;
    public static final int listview_foot_progress = 2131296744;
    public static final int listview_header_arrow = 2131296745;
    public static final int listview_header_content = 2131296746;
    public static final int listview_header_progressbar = 2131296747;
    public static final int listview_header_text = 2131296748;
    /**
     * llFolders to llWebs (2131296749 to 2131296752) precede every ll_ name starting at
     * 2131296753, because capitals sort below the underscore at the third character.
     */
    public static final int llFolders = 2131296749;
    public static final int llRoot = 2131296750;
    public static final int llSelect = 2131296751;
    public static final int llWebs = 2131296752;
    public static final int ll_bottom_bar = 2131296753;
    public static final int ll_dic_icon = 2131296754;
    public static final int ll_dic_info = 2131296755;
    public static final int ll_dic_mgr = 2131296756;
    public static final int ll_dic_state = 2131296757;
    public static final int ll_icon = 2131296758;
    public static final int ll_loading = 2131296759;
    public static final int ll_med_dic = 2131296760;
    public static final int ll_new = 2131296761;
    public static final int ll_option = 2131296762;
    public static final int ll_progress = 2131296763;
    public static final int ll_recognise = 2131296764;
    public static final int ll_switch = 2131296765;
    public static final int ll_text = 2131296766;
    public static final int ll_title_content = 2131296767;
    public static final int ll_word = 2131296768;
    public static final int loading_view = 2131296769;
    public static final int logout = 2131296770;
    public static final int lv_data_list = 2131296771;
    public static final int lv_data_list_add = 2131296772;
    public static final int lv_data_list_manage = 2131296773;
    public static final int lv_news_collect = 2131296774;
    public static final int lv_pdf = 2131296775;
    public static final int lv_sub_dirs = 2131296776;
    public static final int main = 2131296777;
    public static final int margin = 2131296778;
    public static final int masked = 2131296779;
    /**
     * The material_ names take 2131296780 to 2131296798. margin and masked come before them
     * because 'r' and 's' are below 't' at the third letter.
     */
    public static final int material_clock_display = 2131296780;
    public static final int material_clock_face = 2131296781;
    public static final int material_clock_hand = 2131296782;
    public static final int material_clock_period_am_button = 2131296783;
    public static final int material_clock_period_pm_button = 2131296784;
    public static final int material_clock_period_toggle = 2131296785;
    public static final int material_hour_text_input = 2131296786;
    public static final int material_hour_tv = 2131296787;
    public static final int material_label = 2131296788;
    public static final int material_minute_text_input = 2131296789;
    public static final int material_minute_tv = 2131296790;
    public static final int material_textinput_timepicker = 2131296791;
    public static final int material_timepicker_cancel_button = 2131296792;
    public static final int material_timepicker_container = 2131296793;
    public static final int material_timepicker_edit_text = 2131296794;
    public static final int material_timepicker_mode_button = 2131296795;
    public static final int material_timepicker_ok_button = 2131296796;
    public static final int material_timepicker_view = 2131296797;
    public static final int material_value_index = 2131296798;
    /**
     * The 16 md_-prefixed names run from 2131296799 to 2131296814. Within them, the capitalised
     * word after md_button decides the order: Negative, then Neutral, then Positive.
     */
    public static final int md_buttonDefaultNegative = 2131296799;
    public static final int md_buttonDefaultNeutral = 2131296800;
    public static final int md_buttonDefaultPositive = 2131296801;
    public static final int md_content = 2131296802;
    public static final int md_contentListViewFrame = 2131296803;
    public static final int md_contentRecyclerView = 2131296804;
    public static final int md_contentScrollView = 2131296805;
    public static final int md_control = 2131296806;
    public static final int md_customViewFrame = 2131296807;
    public static final int md_icon = 2131296808;
    public static final int md_label = 2131296809;
    public static final int md_minMax = 2131296810;
    public static final int md_promptCheckbox = 2131296811;
    public static final int md_root = 2131296812;
    public static final int md_title = 2131296813;
    public static final int md_titleFrame = 2131296814;
    public static final int media_actions = 2131296815;
    public static final int message = 2131296816;
    public static final int middle = 2131296817;
    public static final int mini = 2131296818;
    public static final int mm_tv_checkin = 2131296819;
    public static final int mm_tv_collect = 2131296820;
    public static final int mm_tv_dic_manager = 2131296821;
    public static final int mm_tv_feedback = 2131296822;
    public static final int mm_tv_profession = 2131296823;
    public static final int mm_tv_recommend = 2131296824;
    public static final int mm_tv_score = 2131296825;
    public static final int mm_tv_setting = 2131296826;
    public static final int mm_tv_share = 2131296827;
    public static final int mobcommon_authorize_dialog_accept_tv = 2131296828;
    public static final int mobcommon_authorize_dialog_content_tv = 2131296829;
    public static final int mobcommon_authorize_dialog_reject_tv = 2131296830;
    public static final int mobcommon_authorize_dialog_title_tv = 2131296831;
    /**
     * The month_ names take 2131296832 to 2131296837. month_grid sorts before month_navigation_bar
     * by its first letter after month_, and the month_navigation names are then ordered by their
     * last word.
     */
    public static final int month_grid = 2131296832;
    public static final int month_navigation_bar = 2131296833;
    public static final int month_navigation_fragment_toggle = 2131296834;
    public static final int month_navigation_next = 2131296835;
    public static final int month_navigation_previous = 2131296836;
    public static final int month_title = 2131296837;
    public static final int moreButton = 2131296838;
    public static final int motion_base = 2131296839;
    /**
     * The mtrl_ names take 2131296840 to 2131296862. Their order comes from the characters after
     * the prefix, so mtrl_anchor_parent leads and mtrl_view_tag_bottom_padding ends the block.
     */
    public static final int mtrl_anchor_parent = 2131296840;
    public static final int mtrl_calendar_day_selector_frame = 2131296841;
    public static final int mtrl_calendar_days_of_week = 2131296842;
    public static final int mtrl_calendar_frame = 2131296843;
    public static final int mtrl_calendar_main_pane = 2131296844;
    public static final int mtrl_calendar_months = 2131296845;
    public static final int mtrl_calendar_selection_frame = 2131296846;
    public static final int mtrl_calendar_text_input_frame = 2131296847;
    public static final int mtrl_calendar_year_selector_frame = 2131296848;
    public static final int mtrl_card_checked_layer_id = 2131296849;
    public static final int mtrl_child_content_container = 2131296850;
    public static final int mtrl_internal_children_alpha_tag = 2131296851;
    public static final int mtrl_motion_snapshot_view = 2131296852;
    public static final int mtrl_picker_fullscreen = 2131296853;
    public static final int mtrl_picker_header = 2131296854;
    public static final int mtrl_picker_header_selection_text = 2131296855;
    public static final int mtrl_picker_header_title_and_selection = 2131296856;
    public static final int mtrl_picker_header_toggle = 2131296857;
    public static final int mtrl_picker_text_input_date = 2131296858;
    public static final int mtrl_picker_text_input_range_end = 2131296859;
    public static final int mtrl_picker_text_input_range_start = 2131296860;
    public static final int mtrl_picker_title_text = 2131296861;
    public static final int mtrl_view_tag_bottom_padding = 2131296862;
    public static final int multiply = 2131296863;
    public static final int mupdf_ib_back_1 = 2131296864;
    public static final int mupdf_ib_select = 2131296865;
    public static final int mupdf_rl_top_bar0 = 2131296866;
    public static final int mupdf_sb_page_slider = 2131296867;
    public static final int mupdf_tv_doc_name = 2131296868;
    public static final int mupdf_tv_page_number = 2131296869;
    public static final int mupdf_va_switcher = 2131296870;
    public static final int name_layout = 2131296871;
    public static final int name_textview = 2131296872;
    public static final int navigation_header_container = 2131296873;
    public static final int nestedScrollView = 2131296874;
    public static final int never = 2131296875;
    public static final int newMsgExist = 2131296876;
    public static final int news_content_wv = 2131296877;
    public static final int news_detail_progress = 2131296878;
    public static final int news_home_content = 2131296879;
    public static final int noScroll = 2131296880;
    public static final int none = 2131296881;
    public static final int normal = 2131296882;
    public static final int notification_background = 2131296883;
    public static final int notification_main_column = 2131296884;
    public static final int notification_main_column_container = 2131296885;
    public static final int off = 2131296886;
    public static final int on = 2131296887;
    /**
     * The 20 os_-prefixed names run from 2131296888 to 2131296907. Sorting by the second token
     * groups them as os_rl, then os_select, then os_tb, then os_tv, in that order.
     */
    public static final int os_rl_cases_matter = 2131296888;
    public static final int os_rl_explain_font = 2131296889;
    public static final int os_rl_index_font = 2131296890;
    public static final int os_rl_index_result = 2131296891;
    public static final int os_select_item_tv_title = 2131296892;
    public static final int os_select_lv_list = 2131296893;
    public static final int os_select_tv_title = 2131296894;
    public static final int os_select_word = 2131296895;
    public static final int os_tb_auto_search = 2131296896;
    public static final int os_tb_auto_search_mobile = 2131296897;
    public static final int os_tb_cases_matter = 2131296898;
    public static final int os_tb_clipboard_search = 2131296899;
    public static final int os_tb_index_instant = 2131296900;
    public static final int os_tv_cases_matter = 2131296901;
    public static final int os_tv_explain_font_key = 2131296902;
    public static final int os_tv_explain_font_value = 2131296903;
    public static final int os_tv_index_font_key = 2131296904;
    public static final int os_tv_index_font_value = 2131296905;
    public static final int os_tv_index_result = 2131296906;
    public static final int os_tv_index_result_count = 2131296907;
    public static final int outline = 2131296908;
    public static final int outward = 2131296909;
    public static final int overturnBtn = 2131296910;
    public static final int packed = 2131296911;
    public static final int page = 2131296912;
    public static final int pageSlider = 2131296913;
    public static final int parallax = 2131296914;
    public static final int parent = 2131296915;
    public static final int parentPanel = 2131296916;
    public static final int parentRelative = 2131296917;
    public static final int parent_matrix = 2131296918;
    public static final int password_toggle = 2131296919;
    public static final int path = 2131296920;
    public static final int pathRelative = 2131296921;
    public static final int pdf_history_null_ll = 2131296922;
    public static final int peekHeight = 2131296923;
    public static final int percent = 2131296924;
    public static final int pin = 2131296925;
    public static final int pop_layout = 2131296926;
    public static final int pop_search = 2131296927;
    public static final int position = 2131296928;
    public static final int postLayout = 2131296929;
    public static final int profession_pop_cancle_img = 2131296930;
    public static final int profession_pop_tv = 2131296931;
    public static final int progress = 2131296932;
    public static final int progress_btn = 2131296933;
    public static final int progress_circular = 2131296934;
    public static final int progress_horizontal = 2131296935;
    public static final int qq_tv = 2131296936;
    public static final int qzone_tv = 2131296937;
    public static final int radio = 2131296938;
    public static final int ratio = 2131296939;
    public static final int re_btn_auth_code = 2131296940;
    public static final int re_btn_submit = 2131296941;
    public static final int re_checkbox = 2131296942;
    public static final int re_et_auth_code = 2131296943;
    public static final int re_et_passwd_new = 2131296944;
    public static final int re_et_userid = 2131296945;
    public static final int re_history_show = 2131296946;
    public static final int re_html_bottom = 2131296947;
    public static final int re_html_web = 2131296948;
    public static final int re_html_weburl_cache = 2131296949;
    public static final int re_main_page = 2131296950;
    public static final int re_text = 2131296951;
    public static final int reader_progress_bar = 2131296952;
    /**
     * reader_websites_ll1 to reader_websites_ll8 take 2131296953 to 2131296960. All suffixes are
     * single digits, so text order and numeric order agree here: ll1 plus k minus 1 is llk for k
     * from 1 to 8.
     */
    public static final int reader_websites_ll1 = 2131296953;
    public static final int reader_websites_ll2 = 2131296954;
    public static final int reader_websites_ll3 = 2131296955;
    public static final int reader_websites_ll4 = 2131296956;
    public static final int reader_websites_ll5 = 2131296957;
    public static final int reader_websites_ll6 = 2131296958;
    public static final int reader_websites_ll7 = 2131296959;
    public static final int reader_websites_ll8 = 2131296960;
    public static final int rectangles = 2131296961;
    /**
     * recyclerView is a blank final holding 2131296962. rectangles (2131296961) precedes it
     * because 't' is below 'y' at the fourth letter. refresh_status_textview (2131296963) follows
     * because 'c' is below 'f' at the third letter.
     */
    public static final int recyclerView;
    public static final int refresh_status_textview = 2131296963;
    public static final int register_scroll_view = 2131296964;
    public static final int reverseSawtooth = 2131296965;
    public static final int right = 2131296966;
    public static final int rightToLeft = 2131296967;
    public static final int right_icon = 2131296968;
    public static final int right_side = 2131296969;
    public static final int rl0 = 2131296970;
    public static final int rlAgreement = 2131296971;
    public static final int rlPolicy = 2131296972;
    public static final int rl_clear_history = 2131296973;
    public static final int rl_edit_layout = 2131296974;
    public static final int rl_files = 2131296975;
    public static final int rl_header = 2131296976;
    public static final int rl_main_dir = 2131296977;
    public static final int rl_pdf_progress = 2131296978;
    public static final int rl_progress = 2131296979;
    public static final int rl_reply = 2131296980;
    public static final int rl_scan_part = 2131296981;
    public static final int rl_third_login_divider = 2131296982;
    public static final int rl_title = 2131296983;
    public static final int rl_translate = 2131296984;
    public static final int rl_web = 2131296985;
    public static final int root = 2131296986;
    public static final int rounded = 2131296987;
    public static final int row_index_key = 2131296988;
    public static final int save_non_transition_alpha = 2131296989;
    public static final int save_overlay_view = 2131296990;
    public static final int sawtooth = 2131296991;
    public static final int scale = 2131296992;
    public static final int scan_pdf_fm_choose_all = 2131296993;
    public static final int scan_pdf_fm_choose_custom = 2131296994;
    public static final int screen = 2131296995;
    public static final int scroll = 2131296996;
    public static final int scrollIndicatorDown = 2131296997;
    public static final int scrollIndicatorUp = 2131296998;
    /**
     * scrollView (2131296999), scroll_layout (2131297000), scroll_view (2131297001) and scrollable
     * (2131297002) are ordered 'V', then '_', then 'a' at the seventh character. The values still
     * step by one as they pass from 2131296999 to 2131297000.
     */
    public static final int scrollView = 2131296999;
    public static final int scroll_layout = 2131297000;
    public static final int scroll_view = 2131297001;
    public static final int scrollable = 2131297002;
    public static final int se_et_search_word = 2131297003;
    public static final int se_fl_search_content = 2131297004;
    public static final int se_iv_left = 2131297005;
    public static final int se_lv_word_list = 2131297006;
    public static final int se_select_item_tv_title = 2131297007;
    public static final int se_select_lv_list = 2131297008;
    public static final int se_tv_content = 2131297009;
    public static final int se_tv_dictionary = 2131297010;
    public static final int se_tv_header_pattern = 2131297011;
    public static final int se_tv_header_right = 2131297012;
    public static final int se_tv_title = 2131297013;
    public static final int se_tv_title_out = 2131297014;
    public static final int search_badge = 2131297015;
    public static final int search_bar = 2131297016;
    public static final int search_button = 2131297017;
    public static final int search_close_btn = 2131297018;
    public static final int search_edit_frame = 2131297019;
    public static final int search_go_btn = 2131297020;
    public static final int search_mag_icon = 2131297021;
    public static final int search_plate = 2131297022;
    public static final int search_src_text = 2131297023;
    public static final int search_voice_btn = 2131297024;
    public static final int select_dialog_listview = 2131297025;
    public static final int selected = 2131297026;
    public static final int selected_view = 2131297027;
    public static final int selection_type = 2131297028;
    public static final int sharesdk_agreement_dialog_accept_tv = 2131297029;
    public static final int sharesdk_agreement_dialog_reject_tv = 2131297030;
    public static final int shishi_search_result = 2131297031;
    public static final int shishi_search_word = 2131297032;
    public static final int shortcut = 2131297033;
    public static final int showCustom = 2131297034;
    public static final int showHome = 2131297035;
    public static final int showTitle = 2131297036;
    /**
     * sideBar is a blank final set to 2131297037. It follows showTitle (2131297036) because 'i' is
     * above 'h' at the second letter, and it precedes sin (2131297038) because 'd' is below 'n' at
     * the third letter.
     */
    public static final int sideBar;
    public static final int sin = 2131297038;
    public static final int size_layout = 2131297039;
    public static final int skipCollapsed = 2131297040;
    public static final int slide = 2131297041;
    public static final int slidingmenumain = 2131297042;
    public static final int smallLabel = 2131297043;
    public static final int snackbar_action = 2131297044;
    public static final int snackbar_text = 2131297045;
    public static final int snap = 2131297046;
    public static final int snapMargins = 2131297047;
    public static final int sound = 2131297048;
    public static final int spacer = 2131297049;
    public static final int spline = 2131297050;
    public static final int split_action_bar = 2131297051;
    public static final int spread = 2131297052;
    public static final int spread_inside = 2131297053;
    public static final int square = 2131297054;
    public static final int src_atop = 2131297055;
    public static final int src_in = 2131297056;
    public static final int src_over = 2131297057;
    public static final int ssdk_sina_web_title_id = 2131297058;
    public static final int ssdk_sms_id_clCountry = 2131297059;
    public static final int ssdk_sms_id_et_put_identify = 2131297060;
    public static final int ssdk_sms_id_ivSearch = 2131297061;
    public static final int ssdk_sms_id_iv_clear = 2131297062;
    public static final int ssdk_sms_id_llSearch = 2131297063;
    public static final int ssdk_sms_id_llTitle = 2131297064;
    public static final int ssdk_sms_id_ll_back = 2131297065;
    public static final int ssdk_sms_id_tv_title = 2131297066;
    public static final int standard = 2131297067;
    public static final int start = 2131297068;
    public static final int startHorizontal = 2131297069;
    public static final int startToEnd = 2131297070;
    public static final int startVertical = 2131297071;
    public static final int staticLayout = 2131297072;
    public static final int staticPostLayout = 2131297073;
    public static final int status_bar_latest_event_content = 2131297074;
    public static final int stop = 2131297075;
    public static final int stretch = 2131297076;
    public static final int stroke = 2131297077;
    public static final int submenuarrow = 2131297078;
    public static final int submit = 2131297079;
    public static final int submit_area = 2131297080;
    public static final int switch_account_tv = 2131297081;
    public static final int t0 = 2131297082;
    /**
     * tabLayout is a blank final holding 2131297083, just above 2131297082. tabMode (2131297084)
     * follows because 'L' (76) is below 'M' (77).
     */
    public static final int tabLayout;
    public static final int tabMode = 2131297084;
    public static final int tabcontent = 2131297085;
    public static final int tag_accessibility_actions = 2131297086;
    public static final int tag_accessibility_clickable_spans = 2131297087;
    public static final int tag_accessibility_heading = 2131297088;
    public static final int tag_accessibility_pane_title = 2131297089;
    public static final int tag_screen_reader_focusable = 2131297090;
    public static final int tag_transition_group = 2131297091;
    public static final int tag_unhandled_key_event_manager = 2131297092;
    public static final int tag_unhandled_key_listeners = 2131297093;
    public static final int test_checkbox_android_button_tint = 2131297094;
    public static final int test_checkbox_app_button_tint = 2131297095;
    public static final int test_radiobutton_android_button_tint = 2131297096;
    public static final int test_radiobutton_app_button_tint = 2131297097;
    public static final int text = 2131297098;
    public static final int text2 = 2131297099;
    /**
     * textAll, textBrief and textCancel are three consecutive blank finals, 2131297100 to
     * 2131297102, and textCheckIn (2131297103) is a literal again. Of the 28 names from textAll to
     * textWord, 8 are blank finals.
     */
    public static final int textAll;
    public static final int textBrief;
    public static final int textCancel;
    public static final int textCheckIn = 2131297103;
    public static final int textContent = 2131297104;
    /**
     * textDate (2131297105) and textDelete (2131297107) are blank finals with the literal
     * textDefaultFolder (2131297106) between them. "textDa" sorts before "textDe", and at the next
     * letter 'f' is below 'l'.
     */
    public static final int textDate;
    public static final int textDefaultFolder = 2131297106;
    public static final int textDelete;
    public static final int textDetail = 2131297108;
    public static final int textEnd = 2131297109;
    public static final int textFiles = 2131297110;
    public static final int textHot = 2131297111;
    /**
     * textLetter and textMsg are consecutive blank finals at 2131297112 and 2131297113. textHot
     * (2131297111) and textNegative (2131297114) on either side are literals.
     */
    public static final int textLetter;
    public static final int textMsg;
    public static final int textNegative = 2131297114;
    public static final int textOperation = 2131297115;
    public static final int textPageNumber = 2131297116;
    public static final int textPositive = 2131297117;
    public static final int textRank = 2131297118;
    public static final int textRead = 2131297119;
    public static final int textShowExp = 2131297120;
    public static final int textSkip = 2131297121;
    public static final int textSpacerNoButtons = 2131297122;
    public static final int textSpacerNoTitle = 2131297123;
    public static final int textStart = 2131297124;
    /**
     * textTitle is a blank final holding 2131297125. textStart (2131297124) comes before it
     * because 'S' is below 'T', and textTop (2131297126) comes after because 'i' is below 'o'.
     */
    public static final int textTitle;
    public static final int textTop = 2131297126;
    public static final int textWord = 2131297127;
    /**
     * Every text_ name comes after all the textX names, since '_' (95) is above every capital
     * letter. textWord (2131297127) therefore precedes text_comments_num (2131297128).
     */
    public static final int text_comments_num = 2131297128;
    public static final int text_complete = 2131297129;
    public static final int text_floor_num = 2131297130;
    public static final int text_hint_third_login = 2131297131;
    public static final int text_input_end_icon = 2131297132;
    public static final int text_input_error_icon = 2131297133;
    public static final int text_input_start_icon = 2131297134;
    public static final int text_owner = 2131297135;
    public static final int text_reply = 2131297136;
    public static final int text_submit = 2131297137;
    public static final int text_summary = 2131297138;
    public static final int text_support = 2131297139;
    public static final int text_time = 2131297140;
    public static final int text_title = 2131297141;
    public static final int text_translate = 2131297142;
    public static final int text_view_num = 2131297143;
    public static final int textinput_counter = 2131297144;
    public static final int textinput_error = 2131297145;
    public static final int textinput_helper_text = 2131297146;
    public static final int textinput_placeholder = 2131297147;
    public static final int textinput_prefix_text = 2131297148;
    public static final int textinput_suffix_text = 2131297149;
    public static final int third_app_dl_progress_text = 2131297150;
    public static final int third_app_dl_progressbar = 2131297151;
    public static final int third_app_warn_text = 2131297152;
    public static final int time = 2131297153;
    public static final int title = 2131297154;
    public static final int titleDividerNoCustom = 2131297155;
    public static final int titleLayout = 2131297156;
    public static final int title_template = 2131297157;
    public static final int toggle = 2131297158;
    public static final int toolbar = 2131297159;
    public static final int top = 2131297160;
    public static final int topPanel = 2131297161;
    public static final int top_sort_btn = 2131297162;
    public static final int touch_outside = 2131297163;
    public static final int transitionToEnd = 2131297164;
    public static final int transitionToStart = 2131297165;
    public static final int transition_current_scene = 2131297166;
    public static final int transition_layout_save = 2131297167;
    public static final int transition_position = 2131297168;
    public static final int transition_scene_layoutid_cache = 2131297169;
    public static final int transition_transform = 2131297170;
    public static final int triangle = 2131297171;
    /**
     * The tv_ names form a block of 76, from 2131297172 to 2131297247 (2131297247 minus
     * 2131297172, plus one). It runs without a break from tv_ad_banner_maili to tv_word_title.
     */
    public static final int tv_ad_banner_maili = 2131297172;
    public static final int tv_ad_banner_title = 2131297173;
    public static final int tv_ad_imgtext_maili = 2131297174;
    public static final int tv_answer_credits = 2131297175;
    public static final int tv_cancel = 2131297176;
    public static final int tv_capital_letter = 2131297177;
    public static final int tv_carclass = 2131297178;
    public static final int tv_certify_info = 2131297179;
    public static final int tv_comment = 2131297180;
    public static final int tv_comment_count = 2131297181;
    public static final int tv_company = 2131297182;
    public static final int tv_confirm = 2131297183;
    public static final int tv_content = 2131297184;
    public static final int tv_continue = 2131297185;
    public static final int tv_date_active = 2131297186;
    public static final int tv_date_create = 2131297187;
    public static final int tv_del = 2131297188;
    public static final int tv_dic_file_size_detail = 2131297189;
    public static final int tv_dic_num_detail = 2131297190;
    public static final int tv_dic_state = 2131297191;
    public static final int tv_dir_name = 2131297192;
    public static final int tv_email = 2131297193;
    public static final int tv_first_dic_manager_tip = 2131297194;
    public static final int tv_floor_num = 2131297195;
    public static final int tv_forget_passwd = 2131297196;
    public static final int tv_google = 2131297197;
    public static final int tv_group_name = 2131297198;
    public static final int tv_hotline = 2131297199;
    public static final int tv_inputtime = 2131297200;
    public static final int tv_introduction_detail = 2131297201;
    public static final int tv_introduction_title = 2131297202;
    public static final int tv_line = 2131297203;
    public static final int tv_load_more = 2131297204;
    public static final int tv_loading = 2131297205;
    public static final int tv_login_normal = 2131297206;
    public static final int tv_login_quick = 2131297207;
    public static final int tv_login_user_info = 2131297208;
    public static final int tv_message = 2131297209;
    public static final int tv_message_confirm = 2131297210;
    public static final int tv_mobile = 2131297211;
    public static final int tv_name = 2131297212;
    public static final int tv_pdf_exist_note = 2131297213;
    public static final int tv_pdf_last_modify_time = 2131297214;
    public static final int tv_pdf_size = 2131297215;
    public static final int tv_pdf_title = 2131297216;
    public static final int tv_profession = 2131297217;
    public static final int tv_reg = 2131297218;
    public static final int tv_reply = 2131297219;
    public static final int tv_reply_content = 2131297220;
    public static final int tv_reply_floornum = 2131297221;
    public static final int tv_reply_nickname = 2131297222;
    public static final int tv_result = 2131297223;
    public static final int tv_scan_note = 2131297224;
    public static final int tv_school = 2131297225;
    public static final int tv_select_all = 2131297226;
    public static final int tv_select_camera = 2131297227;
    public static final int tv_select_gallery = 2131297228;
    public static final int tv_share = 2131297229;
    public static final int tv_share_sina = 2131297230;
    public static final int tv_share_weixin = 2131297231;
    public static final int tv_share_weixin_timeline = 2131297232;
    public static final int tv_show_letter = 2131297233;
    public static final int tv_sub_dir_name = 2131297234;
    public static final int tv_support = 2131297235;
    public static final int tv_survey = 2131297236;
    public static final int tv_survey_choose = 2131297237;
    public static final int tv_time = 2131297238;
    public static final int tv_title = 2131297239;
    public static final int tv_title_ad = 2131297240;
    public static final int tv_translate_text = 2131297241;
    public static final int tv_user_name = 2131297242;
    public static final int tv_user_nick = 2131297243;
    public static final int tv_view_count = 2131297244;
    public static final int tv_word_descrip = 2131297245;
    public static final int tv_word_detail = 2131297246;
    public static final int tv_word_title = 2131297247;
    public static final int unchecked = 2131297248;
    public static final int uniform = 2131297249;
    public static final int unlabeled = 2131297250;
    public static final int up = 2131297251;
    /**
     * update is a blank final set to 2131297252. up (2131297251), its prefix, sorts just before
     * it, and us_avatar (2131297253) follows because 'p' (112) is below 's' (115) at the second
     * letter.
     */
    public static final int update;
    /**
     * The us_ names form a block of 31, from 2131297253 to 2131297283. useLogo (2131297284)
     * follows them because 'e' (101) is above '_' (95) at the third letter.
     */
    public static final int us_avatar = 2131297253;
    public static final int us_avatar_icon = 2131297254;
    public static final int us_carclass = 2131297255;
    public static final int us_carclass_layout = 2131297256;
    public static final int us_certify = 2131297257;
    public static final int us_certify_layout = 2131297258;
    public static final int us_company = 2131297259;
    public static final int us_company_layout = 2131297260;
    public static final int us_dialog_btn_ok = 2131297261;
    public static final int us_dialog_message = 2131297262;
    public static final int us_edit_text = 2131297263;
    public static final int us_email = 2131297264;
    public static final int us_email_layout = 2131297265;
    public static final int us_gender = 2131297266;
    public static final int us_gender_image_female = 2131297267;
    public static final int us_gender_image_male = 2131297268;
    public static final int us_gender_layout = 2131297269;
    public static final int us_gender_radio_female = 2131297270;
    public static final int us_gender_radio_male = 2131297271;
    public static final int us_gender_text_female = 2131297272;
    public static final int us_gender_text_male = 2131297273;
    public static final int us_list = 2131297274;
    public static final int us_list_item = 2131297275;
    public static final int us_mobile = 2131297276;
    public static final int us_mobile_layout = 2131297277;
    public static final int us_name = 2131297278;
    public static final int us_name_layout = 2131297279;
    public static final int us_profession = 2131297280;
    public static final int us_profession_layout = 2131297281;
    public static final int us_school = 2131297282;
    public static final int us_school_layout = 2131297283;
    public static final int useLogo = 2131297284;
    /**
     * user_info_certify_1 to user_info_certify_3 are consecutive at 2131297285 to 2131297287, so
     * the suffix minus 1, added to the value of _1, gives each one.
     */
    public static final int user_info_certify_1 = 2131297285;
    public static final int user_info_certify_2 = 2131297286;
    public static final int user_info_certify_3 = 2131297287;
    public static final int user_info_detail = 2131297288;
    public static final int user_info_main = 2131297289;
    public static final int user_name = 2131297290;
    public static final int user_password = 2131297291;
    public static final int v = 2131297292;
    public static final int v_translate = 2131297293;
    public static final int version_layout = 2131297294;
    public static final int version_textview = 2131297295;
    public static final int vf_loading_viewflow = 2131297296;
    /**
     * viewPager is a blank final holding 2131297297. view_pager (2131297299) is a separate literal
     * constant two above it, with view_offset_helper (2131297298) between them, because 'P' (80)
     * is below '_' (95) and 'o' is below 'p'.
     */
    public static final int viewPager;
    public static final int view_offset_helper = 2131297298;
    public static final int view_pager = 2131297299;
    public static final int visible = 2131297300;
    public static final int visible_removing_fragment_view_tag = 2131297301;
    public static final int vv_content = 2131297302;
    /**
     * webView (2131297303) and webview (2131297305) are distinct case-variant fields.
     * websites_view (2131297304) falls between them because 'V' (86) is below 's' (115), which is
     * below 'v' (118).
     */
    public static final int webView = 2131297303;
    public static final int websites_view = 2131297304;
    public static final int webview = 2131297305;
    public static final int wechat_tv = 2131297306;
    public static final int wechatmoments_tv = 2131297307;
    public static final int withText = 2131297308;
    public static final int withinBounds = 2131297309;
    public static final int wordExp = 2131297310;
    public static final int wordPronunce = 2131297311;
    public static final int wordTitle = 2131297312;
    public static final int word_layout = 2131297313;
    public static final int word_resultList = 2131297314;
    public static final int word_sb = 2131297315;
    public static final int wrap = 2131297316;
    public static final int wrap_content = 2131297317;
    /**
     * wv_activation to wv_survey_choose take 2131297318 to 2131297321. wv_survey comes before
     * wv_survey_choose because it is that name's prefix.
     */
    public static final int wv_activation = 2131297318;
    public static final int wv_content = 2131297319;
    public static final int wv_survey = 2131297320;
    public static final int wv_survey_choose = 2131297321;
    /**
     * zero_corner_chip holds the highest value, 2131297322. That is 16186325 below
     * Integer.MAX_VALUE (2147483647), so every value in the table is a positive int with no risk
     * of wrapping.
     */
    public static final int zero_corner_chip = 2131297322;

    static {
        // The static block runs once, when the class is initialized and before any outside read of
        // its fields. It assigns each of the 23 blank finals exactly once. The compiler checks
        // definite assignment, so leaving a field out or assigning it twice is a compile error.
        // The assignments follow the same ascending order as the declarations, from 2131296362 up
        // to 2131297297.
        agree = 2131296362;
        app_header_left = 2131296371;
        app_header_title = 2131296375;
        cancel = 2131296423;
        content = 2131296463;
        disagree = 2131296535;
        holder = 2131296636;
        icon = 2131296646;
        // listView and listview receive 2131296739 and 2131296741, two apart. Swapping these two
        // lines compiles without complaint but makes each field hold its neighbour's number.
        listView = 2131296739;
        listview = 2131296741;
        recyclerView = 2131296962;
        sideBar = 2131297037;
        tabLayout = 2131297083;
        // textAll, textBrief and textCancel are assigned 2131297100, 2131297101 and 2131297102 in
        // a row, matching their consecutive declarations.
        textAll = 2131297100;
        textBrief = 2131297101;
        textCancel = 2131297102;
        textDate = 2131297105;
        textDelete = 2131297107;
        textLetter = 2131297112;
        textMsg = 2131297113;
        textTitle = 2131297125;
        update = 2131297252;
        // viewPager gets 2131297297, the highest value assigned here. After this block every field
        // in the class holds its final value.
        viewPager = 2131297297;
    }
}
