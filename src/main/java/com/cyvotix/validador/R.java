package com.cyvotix.validador;

public final class R {
  private R() {}

  public static final class anim {
    private anim() {}

    public static int pulse = 2130772010;
  }

  public static final class color {
    private color() {}

    public static int bad_red = 2131034152;

    public static int battery_outline = 2131034153;

    public static int bg_card = 2131034154;

    public static int bg_control = 2131034155;

    public static int bg_disabled = 2131034156;

    public static int bg_screen = 2131034157;

    public static int bg_surface = 2131034158;

    public static int black = 2131034159;

    public static int csl_tile_danger_icon = 2131034185;

    public static int csl_tile_danger_text = 2131034186;

    public static int csl_tile_neutral_icon = 2131034187;

    public static int csl_tile_neutral_text = 2131034188;

    public static int danger_primary = 2131034189;

    public static int danger_secondary = 2131034190;

    public static int divider = 2131034233;

    public static int feedback_blocked = 2131034236;

    public static int feedback_fs_blocked = 2131034237;

    public static int feedback_fs_ok = 2131034238;

    public static int feedback_fs_warn = 2131034239;

    public static int feedback_ok = 2131034240;

    public static int feedback_warn = 2131034241;

    public static int gray = 2131034244;

    public static int info_primary = 2131034247;

    public static int info_secondary = 2131034248;

    public static int ok_green = 2131034771;

    public static int pill_trip_bg = 2131034772;

    public static int placeholder = 2131034773;

    public static int primary = 2131034774;

    public static int ripple_on_primary = 2131034785;

    public static int ripple_on_surface = 2131034786;

    public static int secondary = 2131034787;

    public static int status_bar_scrim = 2131034792;

    public static int stroke_danger_soft = 2131034793;

    public static int tertiary = 2131034800;

    public static int text_brand = 2131034801;

    public static int text_danger = 2131034802;

    public static int text_disabled = 2131034803;

    public static int text_muted = 2131034804;

    public static int text_on_feedback = 2131034805;

    public static int text_on_feedback_warn = 2131034806;

    public static int text_positive = 2131034807;

    public static int text_primary = 2131034808;

    public static int warn_primary = 2131034813;

    public static int warn_secondary = 2131034814;

    public static int white = 2131034815;
  }

  public static final class dimen {
    private dimen() {}

    public static int border_width = 2131099730;

    public static int fab_margin = 2131099793;
  }

  public static final class drawable {
    private drawable() {}

    public static int back_black = 2131165306;

    public static int bg_back_button = 2131165307;

    public static int bg_btn_primary_action = 2131165308;

    public static int bg_card_journey = 2131165309;

    public static int bg_counter_button = 2131165310;

    public static int bg_pill_tenant = 2131165311;

    public static int bg_pill_trip = 2131165312;

    public static int bg_theme_toggle = 2131165313;

    public static int bg_tile_danger = 2131165314;

    public static int bg_tile_neutral = 2131165315;

    public static int circle_background = 2131165324;

    public static int circle_pulse_background = 2131165325;

    public static int custom_btn = 2131165347;

    public static int custom_input = 2131165348;

    public static int custom_menu_btn = 2131165349;

    public static int custom_progress_bar = 2131165350;

    public static int dialog_background = 2131165356;

    public static int driver_info_background = 2131165357;

    public static int evot_blue_brand = 2131165358;

    public static int evot_gradient_brand = 2131165359;

    public static int evot_symbol = 2131165360;

    public static int evot_white_brand = 2131165361;

    public static int face_image = 2131165362;

    public static int frontback = 2131165363;

    public static int ic_arrow_back = 2131165366;

    public static int ic_battery_full = 2131165368;

    public static int ic_battery_high = 2131165369;

    public static int ic_battery_low = 2131165370;

    public static int ic_battery_medium = 2131165371;

    public static int ic_charging_bolt = 2131165378;

    public static int ic_gear = 2131165381;

    public static int ic_launcher_background = 2131165383;

    public static int ic_launcher_foreground = 2131165384;

    public static int ic_menu_bus = 2131165388;

    public static int ic_menu_calendar = 2131165389;

    public static int ic_menu_flag = 2131165390;

    public static int ic_menu_logout = 2131165391;

    public static int ic_menu_swap = 2131165392;

    public static int ic_person = 2131165397;

    public static int ic_status_check = 2131165399;

    public static int ic_status_x = 2131165400;

    public static int ic_theme_moon = 2131165401;

    public static int ic_theme_sun = 2131165402;

    public static int icon_add = 2131165403;

    public static int icon_scanface = 2131165405;

    public static int icon_trash = 2131165406;

    public static int more_black = 2131165428;

    public static int more_white = 2131165429;

    public static int ncf_image = 2131165468;

    public static int rounded_warning_background = 2131165482;

    public static int ui_back = 2131165486;
  }

  public static final class font {
    private font() {}

    public static int fonts = 2131230720;

    public static int poppins_black = 2131230721;

    public static int poppins_blackitalic = 2131230722;

    public static int poppins_bold = 2131230723;

    public static int poppins_bolditalic = 2131230724;

    public static int poppins_extrabold = 2131230725;

    public static int poppins_extrabolditalic = 2131230726;

    public static int poppins_extralight = 2131230727;

    public static int poppins_extralightitalic = 2131230728;

    public static int poppins_italic = 2131230729;

    public static int poppins_light = 2131230730;

    public static int poppins_lightitalic = 2131230731;

    public static int poppins_medium = 2131230732;

    public static int poppins_mediumitalic = 2131230733;

    public static int poppins_regular = 2131230734;

    public static int poppins_semibold = 2131230735;

    public static int poppins_semibolditalic = 2131230736;

    public static int poppins_thin = 2131230737;

    public static int poppins_thinitalic = 2131230738;
  }

  public static final class id {
    private id() {}

    public static int actionbar = 2131296325;

    public static int backButton = 2131296349;

    public static int back_front = 2131296350;

    public static int bleStatusGroup = 2131296356;

    public static int boarding = 2131296358;

    public static int boardingCounterBlock = 2131296359;

    public static int bottomContainer = 2131296361;

    public static int btnAbrirViagem = 2131296367;

    public static int btnBack = 2131296368;

    public static int btnBackToMenu = 2131296369;

    public static int btnCancel = 2131296370;

    public static int btnConfiguracoes = 2131296371;

    public static int btnConnect = 2131296372;

    public static int btnCpfCancel = 2131296373;

    public static int btnCpfLogin = 2131296374;

    public static int btnDriverLogin = 2131296375;

    public static int btnEncerrarJornada = 2131296376;

    public static int btnEndJourney = 2131296377;

    public static int btnFecharViagem = 2131296378;

    public static int btnFinishTrip = 2131296379;

    public static int btnForget = 2131296380;

    public static int btnGradeHorarios = 2131296381;

    public static int btnLogin = 2131296382;

    public static int btnOk = 2131296383;

    public static int btnRefresh = 2131296384;

    public static int btnStartJourney = 2131296385;

    public static int btnStartTrip = 2131296386;

    public static int btnTestCard = 2131296387;

    public static int btnTestClose = 2131296388;

    public static int btnThemeToggle = 2131296389;

    public static int btnTrocarContrato = 2131296390;

    public static int camera_preview = 2131296395;

    public static int cardJourney = 2131296397;

    public static int clientCodeEditText = 2131296414;

    public static int clientCodeInputLayout = 2131296415;

    public static int containerLayout = 2131296427;

    public static int cpfContainer = 2131296435;

    public static int etCpf = 2131296485;

    public static int etLogin = 2131296486;

    public static int etPassword = 2131296487;

    public static int face_view = 2131296492;

    public static int headerOverlay = 2131296520;

    public static int imgBattery = 2131296536;

    public static int imgBatteryBolt = 2131296537;

    public static int imgBle = 2131296538;

    public static int imgGps = 2131296539;

    public static int imgLogo = 2131296540;

    public static int imgNetwork = 2131296541;

    public static int itemRoot = 2131296551;

    public static int ivFeedbackPhoto = 2131296553;

    public static int journeyDivider = 2131296555;

    public static int labelServiceVariant = 2131296558;

    public static int loadProgressBar = 2131296571;

    public static int loadProgressContainer = 2131296572;

    public static int noticeContainer = 2131296649;

    public static int noticeContent = 2131296650;

    public static int passengersContainer = 2131296667;

    public static int passengersScroll = 2131296668;

    public static int preview = 2131296682;

    public static int progressBar = 2131296683;

    public static int progressSpinner = 2131296684;

    public static int progressStatus = 2131296685;

    public static int queueContainer = 2131296688;

    public static int queueScroll = 2131296689;

    public static int queueSection = 2131296690;

    public static int readinessContainer = 2131296693;

    public static int registerButton = 2131296696;

    public static int rootBoarding = 2131296703;

    public static int rvGrid = 2131296706;

    public static int settingDescription = 2131296744;

    public static int settingTitle = 2131296745;

    public static int settingsRecyclerView = 2131296746;

    public static int spinnerContract = 2131296764;

    public static int spinnerLine = 2131296765;

    public static int spinnerLineHour = 2131296766;

    public static int spinnerServiceVariant = 2131296767;

    public static int spinnerVehicle = 2131296768;

    public static int statusDot = 2131296786;

    public static int statusIndicators = 2131296787;

    public static int statusIndicatorsOverlay = 2131296788;

    public static int subtitleTextView = 2131296793;

    public static int syncHintContainer = 2131296795;

    public static int take_photo = 2131296810;

    public static int titleTextView = 2131296830;

    public static int tripInfoRow = 2131296844;

    public static int tvBatteryPercent = 2131296845;

    public static int tvBoardingCounter = 2131296846;

    public static int tvContract = 2131296847;

    public static int tvContractLabel = 2131296848;

    public static int tvDeparture = 2131296849;

    public static int tvDriverName = 2131296850;

    public static int tvDriverRegister = 2131296851;

    public static int tvEmpty = 2131296852;

    public static int tvEncerrarJornadaReason = 2131296853;

    public static int tvEndOfBlockHint = 2131296854;

    public static int tvError = 2131296855;

    public static int tvErrorMessage = 2131296856;

    public static int tvFecharViagemReason = 2131296857;

    public static int tvFeedbackName = 2131296858;

    public static int tvFeedbackText = 2131296859;

    public static int tvItemName = 2131296860;

    public static int tvItemNote = 2131296861;

    public static int tvItemOutcome = 2131296862;

    public static int tvItemTime = 2131296863;

    public static int tvLastRead = 2131296864;

    public static int tvLine = 2131296865;

    public static int tvLineName = 2131296866;

    public static int tvLineTitle = 2131296867;

    public static int tvLoadProgress = 2131296868;

    public static int tvNextHint = 2131296869;

    public static int tvPairedInfo = 2131296870;

    public static int tvPassengersEmpty = 2131296871;

    public static int tvPercentage = 2131296872;

    public static int tvProgressText = 2131296873;

    public static int tvQueueFirst = 2131296874;

    public static int tvQueueLast = 2131296875;

    public static int tvState = 2131296876;

    public static int tvStatus = 2131296877;

    public static int tvSubtitle = 2131296878;

    public static int tvSyncHint = 2131296879;

    public static int tvSyncRefusalWarning = 2131296880;

    public static int tvTenantBadge = 2131296881;

    public static int tvTestRaw = 2131296882;

    public static int tvTestTitle = 2131296883;

    public static int tvTestValue = 2131296884;

    public static int tvTime = 2131296885;

    public static int tvTitle = 2131296886;

    public static int tvTripPill = 2131296887;

    public static int tvTripTime = 2131296888;

    public static int tvTrocarContratoReason = 2131296889;

    public static int tvVehicle = 2131296890;

    public static int tvVehicleLabel = 2131296891;

    public static int tvVersion = 2131296892;

    public static int tvWaitingHint = 2131296893;

    public static int waitingContainer = 2131296916;
  }

  public static final class layout {
    private layout() {}

    public static int activity_ble_reader = 2131492909;

    public static int activity_boarding = 2131492910;

    public static int activity_boarding_ble = 2131492911;

    public static int activity_camera = 2131492912;

    public static int activity_company_login = 2131492913;

    public static int activity_create_trip = 2131492914;

    public static int activity_facial_settings = 2131492915;

    public static int activity_home = 2131492916;

    public static int activity_initial_backup = 2131492917;

    public static int activity_login = 2131492918;

    public static int activity_register_client_code = 2131492919;

    public static int activity_schedule_grid = 2131492920;

    public static int activity_settings = 2131492921;

    public static int activity_start_journey = 2131492922;

    public static int dialog_boarding_passengers = 2131492939;

    public static int dialog_test_card = 2131492940;

    public static int error_dialog = 2131492941;

    public static int item_boarding_passenger = 2131492944;

    public static int item_schedule_grid = 2131492945;

    public static int item_settings = 2131492946;

    public static int view_status_indicators = 2131493009;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131623936;

    public static int ic_launcher_round = 2131623937;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131755036;

    public static int back = 2131755038;

    public static int boardDescription = 2131755039;

    public static int facetoken_description = 2131755123;

    public static int facetoken_settings = 2131755124;

    public static int failed = 2131755125;

    public static int first_fragment_label = 2131755126;

    public static int identifying = 2131755129;

    public static int loading = 2131755133;

    public static int nav_to_boarding = 2131755230;

    public static int next = 2131755232;

    public static int previous = 2131755241;

    public static int second_fragment_label = 2131755249;

    public static int settings_subtitle = 2131755251;

    public static int settings_title = 2131755252;

    public static int success = 2131755257;

    public static int take_photo = 2131755261;
  }

  public static final class style {
    private style() {}

    public static int Base_Theme_EvotValidator_FullScreen = 2131820631;

    public static int Theme_App_SplashScreen = 2131821063;

    public static int Theme_EvotValidator_FullScreen = 2131821092;
  }

  public static final class xml {
    private xml() {}

    public static int network_security_config = 2131951616;
  }
}
