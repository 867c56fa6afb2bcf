package com.elterel.fenlelia;

public final class R {
    public static final class array {
        public static final int pref_animation_timeout_entries = 0x7f020000;
        public static final int pref_animation_timeout_values = 0x7f020001;
        public static final int pref_card_grouping_entries = 0x7f020002;
        public static final int pref_card_grouping_values = 0x7f020003;
        public static final int pref_card_order_entries = 0x7f020004;
        public static final int pref_card_order_values = 0x7f020005;
        public static final int pref_difficulty_entries = 0x7f020006;
        public static final int pref_difficulty_values = 0x7f020007;
        public static final int pref_turn_action_entries = 0x7f020008;
        public static final int pref_turn_action_values = 0x7f020009;
    }
    public static final class anim {
        public static final int bounce_button = 0x7f010000;
    }
    public static final class attr {
        public static final int adSize = 0x7f030000;
        public static final int adSizes = 0x7f030001;
        public static final int adUnitId = 0x7f030002;
        public static final int basic_height = 0x7f030003;
        public static final int basic_width = 0x7f030004;
        public static final int buttonSize = 0x7f030005;
        public static final int circleCrop = 0x7f030006;
        public static final int colorScheme = 0x7f030007;
        public static final int font = 0x7f030008;
        public static final int gravity = 0x7f030009;
        public static final int horizontalProgressBarStyle = 0x7f03000a;
        public static final int imageAspectRatio = 0x7f03000b;
        public static final int imageAspectRatioAdjust = 0x7f03000c;
        public static final int layout_align = 0x7f03000d;
        public static final int layout_original_height = 0x7f03000e;
        public static final int layout_original_width = 0x7f03000f;
        public static final int layout_original_x = 0x7f030010;
        public static final int layout_original_y = 0x7f030011;
        public static final int layout_scale_flag = 0x7f030012;
        public static final int layout_text_size = 0x7f030013;
        public static final int scopeUris = 0x7f030014;
        public static final int stroke_factor = 0x7f030015;
        public static final int text = 0x7f030016;
        public static final int text_color = 0x7f030017;
    }
    public static final class bool {
        public static final int fenlelia_fifty_two = 0x7f040000;
        public static final int fenlelia_full_same_suit = 0x7f040001;
        public static final int pref_cards_in_deck_default = 0x7f040002;
        public static final int pref_full_screen_default = 0x7f040003;
        public static final int pref_highlight_turns_default = 0x7f040004;
        public static final int pref_keep_screen_on_default = 0x7f040005;
        public static final int pref_reflection_default = 0x7f040006;
        public static final int pref_remove_ads_default = 0x7f040007;
    }
    public static final class color {
        public static final int common_google_signin_btn_text_dark = 0x7f050000;
        public static final int common_google_signin_btn_text_dark_default = 0x7f050001;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f050002;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f050003;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f050004;
        public static final int common_google_signin_btn_text_light = 0x7f050005;
        public static final int common_google_signin_btn_text_light_default = 0x7f050006;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f050007;
        public static final int common_google_signin_btn_text_light_focused = 0x7f050008;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f050009;
        public static final int common_google_signin_btn_tint = 0x7f05000a;
        public static final int multiplayer_progress_color = 0x7f05000b;
        public static final int promotion_selected_background = 0x7f05000c;
        public static final int standard_button_color = 0x7f05000d;
        public static final int start_screen_buttons = 0x7f05000e;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 0x7f060000;
        public static final int common_google_signin_btn_icon_dark = 0x7f060001;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f060002;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f060003;
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f060004;
        public static final int common_google_signin_btn_icon_disabled = 0x7f060005;
        public static final int common_google_signin_btn_icon_light = 0x7f060006;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f060007;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f060008;
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f060009;
        public static final int common_google_signin_btn_text_dark = 0x7f06000a;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f06000b;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f06000c;
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f06000d;
        public static final int common_google_signin_btn_text_disabled = 0x7f06000e;
        public static final int common_google_signin_btn_text_light = 0x7f06000f;
        public static final int common_google_signin_btn_text_light_focused = 0x7f060010;
        public static final int common_google_signin_btn_text_light_normal = 0x7f060011;
        public static final int common_google_signin_btn_text_light_normal_background = 0x7f060012;
        public static final int computer_offer_background_left = 0x7f060013;
        public static final int dialog_close_button = 0x7f060014;
        public static final int dialog_close_button_normal = 0x7f060015;
        public static final int dialog_close_button_selected = 0x7f060016;
        public static final int dialog_decoration_left = 0x7f060017;
        public static final int dialog_decoration_light = 0x7f060018;
        public static final int dialog_decoration_right = 0x7f060019;
        public static final int dialog_menu_background = 0x7f06001a;
        public static final int dialog_menu_decoration = 0x7f06001b;
        public static final int fenlelia_background = 0x7f06001c;
        public static final int fenlelia_button_green = 0x7f06001d;
        public static final int fenlelia_button_green_normal = 0x7f06001e;
        public static final int fenlelia_button_green_pressed = 0x7f06001f;
        public static final int fenlelia_button_red = 0x7f060020;
        public static final int fenlelia_button_red_normal = 0x7f060021;
        public static final int fenlelia_button_red_pressed = 0x7f060022;
        public static final int fenlelia_deck_count_background = 0x7f060023;
        public static final int flag_russia = 0x7f060024;
        public static final int flag_uk = 0x7f060025;
        public static final int flag_ukraine = 0x7f060026;
        public static final int game_defeat = 0x7f060027;
        public static final int game_victory = 0x7f060028;
        public static final int googleg_disabled_color_18 = 0x7f060029;
        public static final int googleg_standard_color_18 = 0x7f06002a;
        public static final int help_button = 0x7f06002b;
        public static final int help_button_disabled = 0x7f06002c;
        public static final int help_button_normal = 0x7f06002d;
        public static final int help_button_selected = 0x7f06002e;
        public static final int ic_launcher = 0x7f06002f;
        public static final int ic_plusone_medium_off_client = 0x7f060030;
        public static final int ic_plusone_small_off_client = 0x7f060031;
        public static final int ic_plusone_standard_off_client = 0x7f060032;
        public static final int ic_plusone_tall_off_client = 0x7f060033;
        public static final int info_button = 0x7f060034;
        public static final int info_button_disabled = 0x7f060035;
        public static final int info_button_normal = 0x7f060036;
        public static final int info_button_selected = 0x7f060037;
        public static final int market = 0x7f060038;
        public static final int market_normal = 0x7f060039;
        public static final int market_selected = 0x7f06003a;
        public static final int multiplayer_progress = 0x7f06003b;
        public static final int new_game_button_pref = 0x7f06003c;
        public static final int new_game_button_settings_disabled = 0x7f06003d;
        public static final int new_game_button_settings_normal = 0x7f06003e;
        public static final int new_game_button_settings_selected = 0x7f06003f;
        public static final int pref_icon = 0x7f060040;
        public static final int promotion_clickable_background = 0x7f060041;
        public static final int remove = 0x7f060042;
        public static final int solitaire_icon = 0x7f060043;
        public static final int standard_button = 0x7f060044;
        public static final int standard_button_disabled = 0x7f060045;
        public static final int standard_button_normal = 0x7f060046;
        public static final int standard_button_selected = 0x7f060047;
        public static final int start_background = 0x7f060048;
        public static final int start_background_ru = 0x7f060049;
        public static final int start_background_uk = 0x7f06004a;
        public static final int start_screen_button = 0x7f06004b;
        public static final int start_screen_button_normal = 0x7f06004c;
        public static final int start_screen_button_selected = 0x7f06004d;
        public static final int whats_new = 0x7f06004e;
        public static final int whats_new_normal = 0x7f06004f;
        public static final int whats_new_over = 0x7f060050;
    }
    public static final class id {
        public static final int adjust_height = 0x7f070000;
        public static final int adjust_width = 0x7f070001;
        public static final int all = 0x7f070002;
        public static final int auto = 0x7f070003;
        public static final int bottom = 0x7f070004;
        public static final int cards_bottom = 0x7f070005;
        public static final int cards_top = 0x7f070006;
        public static final int center = 0x7f070007;
        public static final int center_bottom = 0x7f070008;
        public static final int center_horizontal = 0x7f070009;
        public static final int center_vertical = 0x7f07000a;
        public static final int close_promotion = 0x7f07000b;
        public static final int computer_offer_top_stub = 0x7f07000c;
        public static final int continue_button = 0x7f07000d;
        public static final int dark = 0x7f07000e;
        public static final int deck = 0x7f07000f;
        public static final int deck_card_number_bottom = 0x7f070010;
        public static final int deck_card_number_top = 0x7f070011;
        public static final int deck_list = 0x7f070012;
        public static final int game = 0x7f070013;
        public static final int help = 0x7f070014;
        public static final int icon_only = 0x7f070015;
        public static final int imageView1 = 0x7f070016;
        public static final int imageView2 = 0x7f070017;
        public static final int imageView3 = 0x7f070018;
        public static final int imageView4 = 0x7f070019;
        public static final int info = 0x7f07001a;
        public static final int left = 0x7f07001b;
        public static final int left_bottom = 0x7f07001c;
        public static final int light = 0x7f07001d;
        public static final int market = 0x7f07001e;
        public static final int match_parent = 0x7f07001f;
        public static final int menu_button = 0x7f070020;
        public static final int multiplayer = 0x7f070021;
        public static final int multiplayer_leaderboard = 0x7f070022;
        public static final int none = 0x7f070023;
        public static final int open_promotion = 0x7f070024;
        public static final int pass = 0x7f070025;
        public static final int pref_icon = 0x7f070026;
        public static final int progress_bar = 0x7f070027;
        public static final int progress_bottom = 0x7f070028;
        public static final int progress_overlay = 0x7f070029;
        public static final int progress_top = 0x7f07002a;
        public static final int promotion_stub = 0x7f07002b;
        public static final int proportional_center = 0x7f07002c;
        public static final int proportional_center_top = 0x7f07002d;
        public static final int regular = 0x7f07002e;
        public static final int replay_button = 0x7f07002f;
        public static final int right = 0x7f070030;
        public static final int right_bottom = 0x7f070031;
        public static final int root_layout = 0x7f070032;
        public static final int settings = 0x7f070033;
        public static final int shirt_grid = 0x7f070034;
        public static final int solitaire_icon = 0x7f070035;
        public static final int standard = 0x7f070036;
        public static final int stats = 0x7f070037;
        public static final int table = 0x7f070038;
        public static final int take = 0x7f070039;
        public static final int top = 0x7f07003a;
        public static final int victory_view_stub = 0x7f07003b;
        public static final int whats_new = 0x7f07003c;
        public static final int whats_new_stub = 0x7f07003d;
        public static final int wide = 0x7f07003e;
        public static final int wrap_content = 0x7f07003f;
    }
    public static final class integer {
        public static final int computer_offer_height = 0x7f080000;
        public static final int computer_offer_width = 0x7f080001;
        public static final int google_play_services_version = 0x7f080002;
        public static final int standard_button_text_size = 0x7f080003;
    }
    public static final class layout {
        public static final int activity_game = 0x7f090000;
        public static final int activity_multiplayer_game = 0x7f090001;
        public static final int market = 0x7f090002;
        public static final int market_deck_item = 0x7f090003;
        public static final int scrollable_game_text_view = 0x7f090004;
        public static final int solitaire_promotion = 0x7f090005;
        public static final int start_screen = 0x7f090006;
        public static final int start_screen_progress_overlay = 0x7f090007;
        public static final int start_screen_whats_new = 0x7f090008;
        public static final int victory = 0x7f090009;
    }
    public static final class string {
        public static final int about = 0x7f0a0000;
        public static final int about_version = 0x7f0a0001;
        public static final int animation_timeout = 0x7f0a0002;
        public static final int app_name = 0x7f0a0003;
        public static final int asset_folder = 0x7f0a0004;
        public static final int beat = 0x7f0a0005;
        public static final int billing_not_supported = 0x7f0a0006;
        public static final int billing_premium_not_purchased = 0x7f0a0007;
        public static final int billing_premium_purchased = 0x7f0a0008;
        public static final int billing_unable_to_buy = 0x7f0a0009;
        public static final int card_grouping = 0x7f0a000a;
        public static final int card_order = 0x7f0a000b;
        public static final int category_game = 0x7f0a000c;
        public static final int category_hints = 0x7f0a000d;
        public static final int category_stats = 0x7f0a000e;
        public static final int category_user_interface = 0x7f0a000f;
        public static final int com_crashlytics_android_build_id = 0x7f0a0010;
        public static final int common_google_play_services_enable_button = 0x7f0a0011;
        public static final int common_google_play_services_enable_text = 0x7f0a0012;
        public static final int common_google_play_services_enable_title = 0x7f0a0013;
        public static final int common_google_play_services_install_button = 0x7f0a0014;
        public static final int common_google_play_services_install_text = 0x7f0a0015;
        public static final int common_google_play_services_install_title = 0x7f0a0016;
        public static final int common_google_play_services_notification_ticker = 0x7f0a0017;
        public static final int common_google_play_services_unknown_issue = 0x7f0a0018;
        public static final int common_google_play_services_unsupported_text = 0x7f0a0019;
        public static final int common_google_play_services_update_button = 0x7f0a001a;
        public static final int common_google_play_services_update_text = 0x7f0a001b;
        public static final int common_google_play_services_update_title = 0x7f0a001c;
        public static final int common_google_play_services_updating_text = 0x7f0a001d;
        public static final int common_google_play_services_wear_update_text = 0x7f0a001e;
        public static final int common_open_on_phone = 0x7f0a001f;
        public static final int common_signin_button_text = 0x7f0a0020;
        public static final int common_signin_button_text_long = 0x7f0a0021;
        public static final int connection_required = 0x7f0a0022;
        public static final int defeat = 0x7f0a0023;
        public static final int disable = 0x7f0a0024;
        public static final int do_not_ask = 0x7f0a0025;
        public static final int draw = 0x7f0a0026;
        public static final int fenlelia_fifty_two = 0x7f0a0027;
        public static final int fenlelia_same_suit = 0x7f0a0028;
        public static final int end_game_stats = 0x7f0a0029;
        public static final int error_loading_game = 0x7f0a002a;
        public static final int error_occured_please_try_again_later = 0x7f0a002b;
        public static final int error_saving_game = 0x7f0a002c;
        public static final int failed_to_login_into_google_games = 0x7f0a002d;
        public static final int fifty_two = 0x7f0a002e;
        public static final int font_regular = 0x7f0a002f;
        public static final int font_semibold = 0x7f0a0030;
        public static final int full_screen = 0x7f0a0031;
        public static final int game = 0x7f0a0032;
        public static final int game_difficulty = 0x7f0a0033;
        public static final int gamehelper_app_misconfigured = 0x7f0a0034;
        public static final int gamehelper_license_failed = 0x7f0a0035;
        public static final int gamehelper_sign_in_failed = 0x7f0a0036;
        public static final int gamehelper_unknown_error = 0x7f0a0037;
        public static final int help = 0x7f0a0038;
        public static final int hint_cards_in_deck = 0x7f0a0039;
        public static final int hint_highlight_possible_turns = 0x7f0a003a;
        public static final int keep_screen_on = 0x7f0a003b;
        public static final int later = 0x7f0a003c;
        public static final int leaderboard = 0x7f0a003d;
        public static final int market = 0x7f0a003e;
        public static final int market_choose_deck_and_shirt = 0x7f0a003f;
        public static final int menu = 0x7f0a0040;
        public static final int migration_progress_message = 0x7f0a0041;
        public static final int multiplayer = 0x7f0a0042;
        public static final int multiplayer_app_id = 0x7f0a0043;
        public static final int multiplayer_leaderboard = 0x7f0a0044;
        public static final int multiplayer_score = 0x7f0a0045;
        public static final int next_deal = 0x7f0a0046;
        public static final int out_of_memory_error_message = 0x7f0a0047;
        public static final int pref_animation_timeout = 0x7f0a0048;
        public static final int pref_animation_timeout_default = 0x7f0a0049;
        public static final int pref_card_grouping = 0x7f0a004a;
        public static final int pref_card_grouping_default = 0x7f0a004b;
        public static final int pref_card_order = 0x7f0a004c;
        public static final int pref_card_order_default = 0x7f0a004d;
        public static final int pref_cards_in_deck = 0x7f0a004e;
        public static final int pref_difficulty = 0x7f0a004f;
        public static final int pref_difficulty_default = 0x7f0a0050;
        public static final int pref_full_screen = 0x7f0a0051;
        public static final int pref_highlight_turns = 0x7f0a0052;
        public static final int pref_keep_screen_on = 0x7f0a0053;
        public static final int pref_reflection = 0x7f0a0054;
        public static final int pref_remove_ads = 0x7f0a0055;
        public static final int pref_reset_stats = 0x7f0a0056;
        public static final int pref_turn_action = 0x7f0a0057;
        public static final int pref_turn_action_default = 0x7f0a0058;
        public static final int premium_buy_now = 0x7f0a0059;
        public static final int premium_warning = 0x7f0a005a;
        public static final int ratetext = 0x7f0a005b;
        public static final int reflect = 0x7f0a005c;
        public static final int reflection = 0x7f0a005d;
        public static final int reflection_warning = 0x7f0a005e;
        public static final int remove_ads = 0x7f0a005f;
        public static final int replay = 0x7f0a0060;
        public static final int reset_stats = 0x7f0a0061;
        public static final int reset_stats_result_fail = 0x7f0a0062;
        public static final int reset_stats_result_ok = 0x7f0a0063;
        public static final int reset_stats_title = 0x7f0a0064;
        public static final int reset_stats_warning = 0x7f0a0065;
        public static final int s1 = 0x7f0a0066;
        public static final int s2 = 0x7f0a0067;
        public static final int s3 = 0x7f0a0068;
        public static final int s4 = 0x7f0a0069;
        public static final int s5 = 0x7f0a006a;
        public static final int s6 = 0x7f0a006b;
        public static final int s7 = 0x7f0a006c;
        public static final int same_suit = 0x7f0a006d;
        public static final int settings = 0x7f0a006e;
        public static final int taking = 0x7f0a006f;
        public static final int try_solitaire = 0x7f0a0070;
        public static final int turn_action = 0x7f0a0071;
        public static final int victory = 0x7f0a0072;
        public static final int whats_new = 0x7f0a0073;
        public static final int your_turn = 0x7f0a0074;
    }
    public static final class style {
        public static final int Default = 0x7f0b0000;
        public static final int Default_Settings = 0x7f0b0001;
        public static final int Dialog_Transparent = 0x7f0b0002;
        public static final int StandardButton = 0x7f0b0003;
        public static final int StartScreenButtons = 0x7f0b0004;
        public static final int Theme_IAPTheme = 0x7f0b0005;
    }
    public static final class styleable {
        public static final int AbstractCardView_gravity = 0x00000000;
        public static final int AbstractGameLayout_basic_height = 0x00000000;
        public static final int AbstractGameLayout_basic_width = 0x00000001;
        public static final int AbstractGameLayout_Layout_layout_align = 0x00000000;
        public static final int AbstractGameLayout_Layout_layout_original_height = 0x00000001;
        public static final int AbstractGameLayout_Layout_layout_original_width = 0x00000002;
        public static final int AbstractGameLayout_Layout_layout_original_x = 0x00000003;
        public static final int AbstractGameLayout_Layout_layout_original_y = 0x00000004;
        public static final int AbstractGameLayout_Layout_layout_scale_flag = 0x00000005;
        public static final int AbstractGameLayout_Layout_layout_text_size = 0x00000006;
        public static final int AdsAttrs_adSize = 0x00000000;
        public static final int AdsAttrs_adSizes = 0x00000001;
        public static final int AdsAttrs_adUnitId = 0x00000002;
        public static final int CenteredTextView_font = 0x00000000;
        public static final int CenteredTextView_stroke_factor = 0x00000001;
        public static final int CenteredTextView_text = 0x00000002;
        public static final int CenteredTextView_text_color = 0x00000003;
        public static final int GameButton_font = 0x00000000;
        public static final int GameButton_text = 0x00000001;
        public static final int GameButton_text_color = 0x00000002;
        public static final int GameTextView_font = 0x00000000;
        public static final int GameTextView_text = 0x00000001;
        public static final int GameTextView_text_color = 0x00000002;
        public static final int LoadingImageView_circleCrop = 0x00000000;
        public static final int LoadingImageView_imageAspectRatio = 0x00000001;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0x00000002;
        public static final int SignInButton_buttonSize = 0x00000000;
        public static final int SignInButton_colorScheme = 0x00000001;
        public static final int SignInButton_scopeUris = 0x00000002;
        public static final int[] AbstractCardView = {
            0x7f030009
        };
        public static final int[] AbstractGameLayout = {
            0x7f030003, 0x7f030004
        };
        public static final int[] AbstractGameLayout_Layout = {
            0x7f03000d, 0x7f03000e, 0x7f03000f, 0x7f030010,
            0x7f030011, 0x7f030012, 0x7f030013
        };
        public static final int[] AdsAttrs = {
            0x7f030000, 0x7f030001, 0x7f030002
        };
        public static final int[] CenteredTextView = {
            0x7f030008, 0x7f030015, 0x7f030016, 0x7f030017
        };
        public static final int[] GameButton = {
            0x7f030008, 0x7f030016, 0x7f030017
        };
        public static final int[] GameTextView = {
            0x7f030008, 0x7f030016, 0x7f030017
        };
        public static final int[] LoadingImageView = {
            0x7f030006, 0x7f03000b, 0x7f03000c
        };
        public static final int[] SignInButton = {
            0x7f030005, 0x7f030007, 0x7f030014
        };
    }
    public static final class xml {
        public static final int preferences = 0x7f0d0000;
    }
}
