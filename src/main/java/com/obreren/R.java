package com.obreren;

/** App resource ID constants. */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 0x7f060081;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 0x7f0800be;
    public static int ic_stat_onesignal_default = 0x7f0800c7;
    public static int img_consum_logo = 0x7f0800c8;
    public static int node_modules_reactnavigation_elements_src_assets_backicon = 0x7f08010d;
    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 0x7f08010e;
    public static int rn_edit_text_material = 0x7f08011d;
    public static int src_res_images_ic_add = 0x7f08011e;
    public static int src_res_images_ic_add_calendar = 0x7f08011f;
    public static int src_res_images_ic_add_into_list = 0x7f080120;
    public static int src_res_images_ic_add_last_card = 0x7f080121;
    public static int src_res_images_ic_address_marker = 0x7f080122;
    public static int src_res_images_ic_all_products = 0x7f080123;
    public static int src_res_images_ic_allergen = 0x7f080124;
    public static int src_res_images_ic_arrow_down = 0x7f080125;
    public static int src_res_images_ic_arrow_slidder_up = 0x7f080126;
    public static int src_res_images_ic_arrow_up = 0x7f080127;
    public static int src_res_images_ic_ask_for_turn = 0x7f080128;
    public static int src_res_images_ic_at_yellow = 0x7f080129;
    public static int src_res_images_ic_avatar_broccoli = 0x7f08012a;
    public static int src_res_images_ic_avatar_casserole = 0x7f08012b;
    public static int src_res_images_ic_avatar_chef_hat = 0x7f08012c;
    public static int src_res_images_ic_avatar_cherry = 0x7f08012d;
    public static int src_res_images_ic_avatar_cookie = 0x7f08012e;
    public static int src_res_images_ic_avatar_cucumber = 0x7f08012f;
    public static int src_res_images_ic_avatar_grape = 0x7f080130;
    public static int src_res_images_ic_avatar_meat = 0x7f080131;
    public static int src_res_images_ic_avatar_mitten = 0x7f080132;
    public static int src_res_images_ic_avatar_orange = 0x7f080133;
    public static int src_res_images_ic_avatar_pie = 0x7f080134;
    public static int src_res_images_ic_avatar_tomato = 0x7f080135;
    public static int src_res_images_ic_bank_card = 0x7f080136;
    public static int src_res_images_ic_banner_home_es = 0x7f080137;
    public static int src_res_images_ic_banner_home_vl = 0x7f080138;
    public static int src_res_images_ic_barcode = 0x7f080139;
    public static int src_res_images_ic_barrel = 0x7f08013a;
    public static int src_res_images_ic_basic_calendar = 0x7f08013b;
    public static int src_res_images_ic_basket_add = 0x7f08013c;
    public static int src_res_images_ic_basket_remove = 0x7f08013d;
    public static int src_res_images_ic_calendar = 0x7f08013e;
    public static int src_res_images_ic_campaing = 0x7f08013f;
    public static int src_res_images_ic_card = 0x7f080140;
    public static int src_res_images_ic_card_allowed = 0x7f080141;
    public static int src_res_images_ic_cart_banner = 0x7f080142;
    public static int src_res_images_ic_cart_bottom_view = 0x7f080143;
    public static int src_res_images_ic_cash_register = 0x7f080144;
    public static int src_res_images_ic_category_menu = 0x7f080145;
    public static int src_res_images_ic_center_on_location = 0x7f080146;
    public static int src_res_images_ic_chat_logo = 0x7f080147;
    public static int src_res_images_ic_check = 0x7f080148;
    public static int src_res_images_ic_check_active = 0x7f080149;
    public static int src_res_images_ic_check_cup = 0x7f08014a;
    public static int src_res_images_ic_check_grows = 0x7f08014b;
    public static int src_res_images_ic_check_grows_vlc = 0x7f08014c;
    public static int src_res_images_ic_check_inactive = 0x7f08014d;
    public static int src_res_images_ic_checked = 0x7f08014e;
    public static int src_res_images_ic_checked_circle = 0x7f08014f;
    public static int src_res_images_ic_cheque = 0x7f080150;
    public static int src_res_images_ic_cheque_grey = 0x7f080151;
    public static int src_res_images_ic_cheque_previo = 0x7f080152;
    public static int src_res_images_ic_chevron_right = 0x7f080153;
    public static int src_res_images_ic_chevron_right_rounded = 0x7f080154;
    public static int src_res_images_ic_chevron_right_with_top_space = 0x7f080155;
    public static int src_res_images_ic_close = 0x7f080156;
    public static int src_res_images_ic_color_list = 0x7f080157;
    public static int src_res_images_ic_comment = 0x7f080158;
    public static int src_res_images_ic_comment_red_dot = 0x7f080159;
    public static int src_res_images_ic_consum_card = 0x7f08015a;
    public static int src_res_images_ic_consum_card_orange = 0x7f08015b;
    public static int src_res_images_ic_consum_logo_circle = 0x7f08015c;
    public static int src_res_images_ic_consum_logo_circle_fill = 0x7f08015d;
    public static int src_res_images_ic_consum_logo_small = 0x7f08015e;
    public static int src_res_images_ic_consum_logo_splash = 0x7f08015f;
    public static int src_res_images_ic_consum_logo_text = 0x7f080160;
    public static int src_res_images_ic_consum_medium = 0x7f080161;
    public static int src_res_images_ic_consum_medium_white_black = 0x7f080162;
    public static int src_res_images_ic_consum_word = 0x7f080163;
    public static int src_res_images_ic_corner_1 = 0x7f080164;
    public static int src_res_images_ic_corner_2 = 0x7f080165;
    public static int src_res_images_ic_corner_3 = 0x7f080166;
    public static int src_res_images_ic_corner_4 = 0x7f080167;
    public static int src_res_images_ic_coupons_and_discounts = 0x7f080168;
    public static int src_res_images_ic_credit_card_consum = 0x7f080169;
    public static int src_res_images_ic_credit_card_mastercard = 0x7f08016a;
    public static int src_res_images_ic_credit_card_visa = 0x7f08016b;
    public static int src_res_images_ic_cup = 0x7f08016c;
    public static int src_res_images_ic_cupon_discount = 0x7f08016d;
    public static int src_res_images_ic_cutlery = 0x7f08016e;
    public static int src_res_images_ic_delete = 0x7f08016f;
    public static int src_res_images_ic_delete_from_list = 0x7f080170;
    public static int src_res_images_ic_doble_factor = 0x7f080171;
    public static int src_res_images_ic_download = 0x7f080172;
    public static int src_res_images_ic_eco_filter = 0x7f080173;
    public static int src_res_images_ic_eco_filter_vlc = 0x7f080174;
    public static int src_res_images_ic_eco_ticket = 0x7f080175;
    public static int src_res_images_ic_edit = 0x7f080176;
    public static int src_res_images_ic_eye = 0x7f080177;
    public static int src_res_images_ic_face_id = 0x7f080178;
    public static int src_res_images_ic_facebook_logo = 0x7f080179;
    public static int src_res_images_ic_favorites_cheque = 0x7f08017a;
    public static int src_res_images_ic_fidelity = 0x7f08017b;
    public static int src_res_images_ic_filter = 0x7f08017c;
    public static int src_res_images_ic_folleto = 0x7f08017d;
    public static int src_res_images_ic_footprint = 0x7f08017e;
    public static int src_res_images_ic_go_to_location = 0x7f08017f;
    public static int src_res_images_ic_grapes = 0x7f080180;
    public static int src_res_images_ic_grey_clock = 0x7f080181;
    public static int src_res_images_ic_grey_parking = 0x7f080182;
    public static int src_res_images_ic_grey_phone = 0x7f080183;
    public static int src_res_images_ic_grey_pin = 0x7f080184;
    public static int src_res_images_ic_grey_scissor_minus = 0x7f080185;
    public static int src_res_images_ic_grey_scissor_plus = 0x7f080186;
    public static int src_res_images_ic_happy_face_blink_white_stroke = 0x7f080187;
    public static int src_res_images_ic_happy_face_white_stroke = 0x7f080188;
    public static int src_res_images_ic_happy_orange = 0x7f080189;
    public static int src_res_images_ic_heart_empty_grey_stroke = 0x7f08018a;
    public static int src_res_images_ic_heart_red_full = 0x7f08018b;
    public static int src_res_images_ic_heart_white_stroke = 0x7f08018c;
    public static int src_res_images_ic_heart_yellow = 0x7f08018d;
    public static int src_res_images_ic_home_card_eye = 0x7f08018e;
    public static int src_res_images_ic_icono_cod_trabajador = 0x7f08018f;
    public static int src_res_images_ic_info_circle = 0x7f080190;
    public static int src_res_images_ic_instagram_logo = 0x7f080191;
    public static int src_res_images_ic_invoice = 0x7f080192;
    public static int src_res_images_ic_knife_fork = 0x7f080193;
    public static int src_res_images_ic_lips = 0x7f080194;
    public static int src_res_images_ic_list = 0x7f080195;
    public static int src_res_images_ic_list_empty = 0x7f080196;
    public static int src_res_images_ic_lote_discount = 0x7f080197;
    public static int src_res_images_ic_lote_discount_vl = 0x7f080198;
    public static int src_res_images_ic_map_pin = 0x7f080199;
    public static int src_res_images_ic_marker_store = 0x7f08019a;
    public static int src_res_images_ic_marker_user_position = 0x7f08019b;
    public static int src_res_images_ic_microphone = 0x7f08019c;
    public static int src_res_images_ic_minus = 0x7f08019d;
    public static int src_res_images_ic_minus_grey_white_circle = 0x7f08019e;
    public static int src_res_images_ic_mis_cupones_grey = 0x7f08019f;
    public static int src_res_images_ic_mis_cupones_orange = 0x7f0801a0;
    public static int src_res_images_ic_more_dots = 0x7f0801a1;
    public static int src_res_images_ic_movile_background = 0x7f0801a2;
    public static int src_res_images_ic_multisearch = 0x7f0801a3;
    public static int src_res_images_ic_my_bank_card = 0x7f0801a4;
    public static int src_res_images_ic_my_offers_heart = 0x7f0801a5;
    public static int src_res_images_ic_new_arrow_to_left_black = 0x7f0801a6;
    public static int src_res_images_ic_new_product = 0x7f0801a7;
    public static int src_res_images_ic_new_product_vlc = 0x7f0801a8;
    public static int src_res_images_ic_new_version_1 = 0x7f0801a9;
    public static int src_res_images_ic_new_version_2 = 0x7f0801aa;
    public static int src_res_images_ic_new_version_3 = 0x7f0801ab;
    public static int src_res_images_ic_new_version_4 = 0x7f0801ac;
    public static int src_res_images_ic_nfc = 0x7f0801ad;
    public static int src_res_images_ic_notification_permission_1 = 0x7f0801ae;
    public static int src_res_images_ic_notification_permission_2 = 0x7f0801af;
    public static int src_res_images_ic_notification_permission_3 = 0x7f0801b0;
    public static int src_res_images_ic_notifications = 0x7f0801b1;
    public static int src_res_images_ic_now_cheaper = 0x7f0801b2;
    public static int src_res_images_ic_now_cheaper_vlc = 0x7f0801b3;
    public static int src_res_images_ic_pack = 0x7f0801b4;
    public static int src_res_images_ic_paper = 0x7f0801b5;
    public static int src_res_images_ic_pencil_line = 0x7f0801b6;
    public static int src_res_images_ic_percent_grey = 0x7f0801b7;
    public static int src_res_images_ic_percentage_blue = 0x7f0801b8;
    public static int src_res_images_ic_percentage_green = 0x7f0801b9;
    public static int src_res_images_ic_percentage_grey = 0x7f0801ba;
    public static int src_res_images_ic_percentage_orange = 0x7f0801bb;
    public static int src_res_images_ic_percentage_orange_grey = 0x7f0801bc;
    public static int src_res_images_ic_phone = 0x7f0801bd;
    public static int src_res_images_ic_phone_logo = 0x7f0801be;
    public static int src_res_images_ic_phone_yellow = 0x7f0801bf;
    public static int src_res_images_ic_pink_star = 0x7f0801c0;
    public static int src_res_images_ic_plus = 0x7f0801c1;
    public static int src_res_images_ic_plus_white_circle = 0x7f0801c2;
    public static int src_res_images_ic_profile_addresses = 0x7f0801c3;
    public static int src_res_images_ic_profile_atencion = 0x7f0801c4;
    public static int src_res_images_ic_profile_banc_card = 0x7f0801c5;
    public static int src_res_images_ic_profile_my_data = 0x7f0801c6;
    public static int src_res_images_ic_profile_pencil = 0x7f0801c7;
    public static int src_res_images_ic_profile_purchases = 0x7f0801c8;
    public static int src_res_images_ic_profile_settings = 0x7f0801c9;
    public static int src_res_images_ic_profile_shop_finder = 0x7f0801ca;
    public static int src_res_images_ic_profile_tickets = 0x7f0801cb;
    public static int src_res_images_ic_psd_movile_app = 0x7f0801cc;
    public static int src_res_images_ic_psd_movile_card = 0x7f0801cd;
    public static int src_res_images_ic_radio_off = 0x7f0801ce;
    public static int src_res_images_ic_radio_on = 0x7f0801cf;
    public static int src_res_images_ic_remove = 0x7f0801d0;
    public static int src_res_images_ic_resumen_ca = 0x7f0801d1;
    public static int src_res_images_ic_resumen_es = 0x7f0801d2;
    public static int src_res_images_ic_scan_qr = 0x7f0801d3;
    public static int src_res_images_ic_search = 0x7f0801d4;
    public static int src_res_images_ic_selection_check = 0x7f0801d5;
    public static int src_res_images_ic_share = 0x7f0801d6;
    public static int src_res_images_ic_shopping_bag = 0x7f0801d7;
    public static int src_res_images_ic_shopping_bag_alt = 0x7f0801d8;
    public static int src_res_images_ic_shopping_box = 0x7f0801d9;
    public static int src_res_images_ic_shopping_car = 0x7f0801da;
    public static int src_res_images_ic_shopping_card_alt = 0x7f0801db;
    public static int src_res_images_ic_shopping_card_line = 0x7f0801dc;
    public static int src_res_images_ic_show_password = 0x7f0801dd;
    public static int src_res_images_ic_smart_list = 0x7f0801de;
    public static int src_res_images_ic_smartlist_line = 0x7f0801df;
    public static int src_res_images_ic_tab_offers = 0x7f0801e0;
    public static int src_res_images_ic_tab_profile = 0x7f0801e1;
    public static int src_res_images_ic_tab_store = 0x7f0801e2;
    public static int src_res_images_ic_time_edit = 0x7f0801e3;
    public static int src_res_images_ic_toolbar_shopping_card = 0x7f0801e4;
    public static int src_res_images_ic_trash = 0x7f0801e5;
    public static int src_res_images_ic_trash_line = 0x7f0801e6;
    public static int src_res_images_ic_truck = 0x7f0801e7;
    public static int src_res_images_ic_turn_section_1 = 0x7f0801e8;
    public static int src_res_images_ic_turn_section_2 = 0x7f0801e9;
    public static int src_res_images_ic_turn_section_3 = 0x7f0801ea;
    public static int src_res_images_ic_twitter_logo = 0x7f0801eb;
    public static int src_res_images_ic_update_password = 0x7f0801ec;
    public static int src_res_images_ic_warning = 0x7f0801ed;
    public static int src_res_images_ic_warning_radius_border = 0x7f0801ee;
    public static int src_res_images_ic_warning_triangle = 0x7f0801ef;
    public static int src_res_images_ic_weight = 0x7f0801f0;
    public static int src_res_images_ic_white_scissor_minus = 0x7f0801f1;
    public static int src_res_images_ic_white_scissor_plus = 0x7f0801f2;
    public static int src_res_images_ic_world_marker = 0x7f0801f3;
    public static int src_res_images_id_psd_bank_movile = 0x7f0801f4;
    public static int src_res_images_img_banner_bg = 0x7f0801f5;
    public static int src_res_images_img_birthday = 0x7f0801f6;
    public static int src_res_images_img_cheques_empty = 0x7f0801f7;
    public static int src_res_images_img_consum_card = 0x7f0801f8;
    public static int src_res_images_img_consum_card_corner = 0x7f0801f9;
    public static int src_res_images_img_consum_card_home = 0x7f0801fa;
    public static int src_res_images_img_login_bg = 0x7f0801fb;
    public static int src_res_images_img_mis_favoritos_text = 0x7f0801fc;
    public static int src_res_images_img_mis_favoritos_women = 0x7f0801fd;
    public static int src_res_images_img_modal_postal_code_header = 0x7f0801fe;
    public static int src_res_images_img_modal_registration_header = 0x7f0801ff;
    public static int src_res_images_img_my_offers_star_percentage = 0x7f080200;
    public static int src_res_images_img_new_version_1 = 0x7f080201;
    public static int src_res_images_img_new_version_2 = 0x7f080202;
    public static int src_res_images_img_new_version_3 = 0x7f080203;
    public static int src_res_images_img_new_version_4 = 0x7f080204;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 0x7f0a0042;
  }

  public static final class layout {
    private layout() {}

    public static int launch_screen = 0x7f0c003d;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0e0000;
    public static int ic_launcher_foreground = 0x7f0e0001;
    public static int ic_launcher_round = 0x7f0e0002;
  }

  public static final class string {
    private string() {}

    public static int ANDROID_API_KEY = 0x7f110000;
    public static int ANDROID_STORE_URL = 0x7f110001;
    public static int APP_BUNDLE_IDENTIFIER_ANDR = 0x7f110002;
    public static int APP_BUNDLE_IDENTIFIER_IOS = 0x7f110003;
    public static int APP_BUNDLE_VERSION_CODE = 0x7f110004;
    public static int APP_BUNDLE_VERSION_NAME = 0x7f110005;
    public static int APP_DISPLAY_NAME = 0x7f110006;
    public static int BASE_URL_API_TIENDA_ONLINE_LABELS = 0x7f110007;
    public static int BASE_URL_API_TIENDA_ONLINE_TOL_V1 = 0x7f110008;
    public static int BASE_URL_API_TIENDA_ONLINE_TOL_V2 = 0x7f110009;
    public static int BASE_URL_CONSUM_ES = 0x7f11000a;
    public static int BASE_URL_FAVORITOS = 0x7f11000b;
    public static int BASE_URL_MUNDO_CONSUM = 0x7f11000c;
    public static int BASE_URL_MUNDO_CONSUM_NEW = 0x7f11000d;
    public static int BASE_URL_NMT = 0x7f11000e;
    public static int BASE_URL_PANEL_CONSUM = 0x7f11000f;
    public static int BASE_URL_TOL_IAM = 0x7f110010;
    public static int BASE_URL_WAVE_TEC = 0x7f110011;
    public static int BEACONS_ID = 0x7f110012;
    public static int BUGSNAG_API_KEY = 0x7f110013;
    public static int BUY_CONDITIONS_ES = 0x7f110014;
    public static int BUY_CONDITIONS_VA = 0x7f110015;
    public static int CONTACT_URL_ES = 0x7f110016;
    public static int CONTACT_URL_VL = 0x7f110017;
    public static int DEEP_LINKING_DOBLE_FACTOR_HOST = 0x7f110018;
    public static int DEEP_LINKING_DOBLE_FACTOR_SCHEME = 0x7f110019;
    public static int DEEP_LINKING_HOST = 0x7f11001a;
    public static int DEEP_LINKING_HOST2 = 0x7f11001b;
    public static int DEEP_LINKING_HOST3 = 0x7f11001c;
    public static int DEEP_LINKING_HOST_TOL = 0x7f11001d;
    public static int DEEP_LINKING_PATH_TOL_ES_C = 0x7f11001e;
    public static int DEEP_LINKING_PATH_TOL_ES_G = 0x7f11001f;
    public static int DEEP_LINKING_PATH_TOL_ES_L = 0x7f110020;
    public static int DEEP_LINKING_PATH_TOL_ES_M = 0x7f110021;
    public static int DEEP_LINKING_PATH_TOL_ES_P = 0x7f110022;
    public static int DEEP_LINKING_PATH_TOL_VL_C = 0x7f110023;
    public static int DEEP_LINKING_PATH_TOL_VL_G = 0x7f110024;
    public static int DEEP_LINKING_PATH_TOL_VL_L = 0x7f110025;
    public static int DEEP_LINKING_PATH_TOL_VL_M = 0x7f110026;
    public static int DEEP_LINKING_PATH_TOL_VL_P = 0x7f110027;
    public static int DEEP_LINKING_SCHEME = 0x7f110028;
    public static int DEEP_LINKING_SCHEME2 = 0x7f110029;
    public static int DEEP_LINKING_SCHEME3 = 0x7f11002a;
    public static int DEEP_LINKING_SCHEME_TOL = 0x7f11002b;
    public static int DEFAULT_CATEGORY = 0x7f11002c;
    public static int EMPATHY_URL = 0x7f11002d;
    public static int ENV = 0x7f11002e;
    public static int FACEBOOK_APP_ID = 0x7f11002f;
    public static int IOS_STORE_URL = 0x7f110030;
    public static int NOMASTICKETS_API_KEY = 0x7f110031;
    public static int ONE_SIGNAL_APP_ID = 0x7f110032;
    public static int PARSE_APP_ID = 0x7f110033;
    public static int PARSE_CLIENT_KEY = 0x7f110034;
    public static int PARSE_SERVER_URL = 0x7f110035;
    public static int PAYMENT_KO_URL = 0x7f110036;
    public static int PAYMENT_OK_URL = 0x7f110037;
    public static int PRIVACY_URL_ES = 0x7f110038;
    public static int PRIVACY_URL_VA = 0x7f110039;
    public static int REGISTER_URL_ES = 0x7f11003a;
    public static int REGISTER_URL_ES_V2 = 0x7f11003b;
    public static int REGISTER_URL_VA = 0x7f11003c;
    public static int REGISTER_URL_VA_V2 = 0x7f11003d;
    public static int URL_HELP_SECTION = 0x7f11003e;
    public static int ZENDESK_CHAT_URL = 0x7f11003f;
    public static int ZENDESK_CHAT_URL_VA = 0x7f110040;
    public static int app_name = 0x7f11005f;
    public static int build_config_package = 0x7f110067;
    public static int default_web_client_id = 0x7f1100b4;
    public static int firebase_database_url = 0x7f1100c7;
    public static int gcm_defaultSenderId = 0x7f1100c8;
    public static int google_api_key = 0x7f1100cc;
    public static int google_app_id = 0x7f1100cd;
    public static int google_crash_reporting_api_key = 0x7f1100ce;
    public static int google_storage_bucket = 0x7f1100cf;
    public static int project_id = 0x7f11014a;
    public static int servicedesc = 0x7f110152;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 0x7f12000b;
    public static int Dialog_Theme = 0x7f120124;
  }

  public static final class xml {
    private xml() {}

    public static int apduservice = 0x7f140000;
    public static int network_security_config = 0x7f140002;
  }
}
