package com.zxing.qrcode;

public final class R {
    public static final class array {
        public static final int country_codes = 2131558404;
        public static final int preferences_front_light_options = 2131558412;
        public static final int preferences_front_light_values = 2131558413;
    }

    public static final class color {
        public static final int contents_text = 2131624014;
        public static final int encode_view = 2131624066;
        public static final int possible_result_points = 2131624180;
        public static final int result_minor_text = 2131624195;
        public static final int result_points = 2131624196;
        public static final int result_text = 2131624197;
        public static final int result_view = 2131624198;
        public static final int selector_text = 2131624308;
        public static final int status_text = 2131624233;
        public static final int transparent = 2131624254;
        public static final int viewfinder_laser = 2131624269;
        public static final int viewfinder_mask = 2131624270;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296281;
        public static final int activity_vertical_margin = 2131296336;
        public static final int half_padding = 2131296427;
        public static final int standard_padding = 2131296455;
    }

    public static final class drawable {
        public static final int icon_bill_phone = 2130837644;
        public static final int icon_btn_gray = 2130837669;
        public static final int icon_btn_red = 2130837672;
        public static final int icon_codepage_bill_highlight = 2130837680;
        public static final int icon_codepage_bill_normal = 2130837681;
        public static final int icon_codepage_shop_highlight = 2130837682;
        public static final int icon_codepage_shop_noamal = 2130837683;
        public static final int icon_ok = 2130837761;
    }

    public static final class id {
        public static final int decode = 2131689477;
        public static final int decode_failed = 2131689478;
        public static final int decode_succeeded = 2131689479;
        public static final int launch_product_query = 2131689482;
        public static final int preview_view = 2131690059;
        public static final int quit = 2131689485;
        public static final int restart_preview = 2131689486;
        public static final int return_scan_result = 2131689487;
        public static final int scan_title = 2131690062;
        public static final int tv_back = 2131690061;
        public static final int viewfinder_view = 2131690060;
    }

    public static final class layout {
        public static final int capture = 2130968672;
    }

    public static final class mipmap {
        public static final int icon_back = 2130903054;
    }

    public static final class raw {
        public static final int beep = 2131165184;
    }

    public static final class string {
        public static final int app_name = 2131230837;
        public static final int app_picker_name = 2131230838;
        public static final int bookmark_picker_name = 2131230846;
        public static final int button_add_calendar = 2131230850;
        public static final int button_add_contact = 2131230851;
        public static final int button_book_search = 2131230852;
        public static final int button_cancel = 2131230853;
        public static final int button_custom_product_search = 2131230854;
        public static final int button_dial = 2131230855;
        public static final int button_email = 2131230856;
        public static final int button_get_directions = 2131230857;
        public static final int button_mms = 2131230858;
        public static final int button_ok = 2131230859;
        public static final int button_open_browser = 2131230860;
        public static final int button_product_search = 2131230861;
        public static final int button_search_book_contents = 2131230862;
        public static final int button_share_app = 2131230863;
        public static final int button_share_bookmark = 2131230864;
        public static final int button_share_by_email = 2131230865;
        public static final int button_share_by_sms = 2131230866;
        public static final int button_share_clipboard = 2131230867;
        public static final int button_share_contact = 2131230868;
        public static final int button_show_map = 2131230869;
        public static final int button_sms = 2131230870;
        public static final int button_web_search = 2131230871;
        public static final int button_wifi = 2131230872;
        public static final int contents_contact = 2131230921;
        public static final int contents_email = 2131230922;
        public static final int contents_location = 2131230923;
        public static final int contents_phone = 2131230924;
        public static final int contents_sms = 2131230925;
        public static final int contents_text = 2131230926;
        public static final int history_clear_one_history_text = 2131231026;
        public static final int history_clear_text = 2131231027;
        public static final int history_email_title = 2131231028;
        public static final int history_empty = 2131231029;
        public static final int history_empty_detail = 2131231030;
        public static final int history_send = 2131231031;
        public static final int history_title = 2131231032;
        public static final int menu_encode_mecard = 2131231080;
        public static final int menu_encode_vcard = 2131231081;
        public static final int menu_help = 2131231082;
        public static final int menu_history = 2131231083;
        public static final int menu_settings = 2131231084;
        public static final int menu_share = 2131231085;
        public static final int msg_bulk_mode_scanned = 2131231114;
        public static final int msg_camera_framework_bug = 2131231115;
        public static final int msg_default_format = 2131231116;
        public static final int msg_default_meta = 2131231117;
        public static final int msg_default_mms_subject = 2131231118;
        public static final int msg_default_status = 2131231119;
        public static final int msg_default_time = 2131231120;
        public static final int msg_default_type = 2131231121;
        public static final int msg_encode_contents_failed = 2131231122;
        public static final int msg_error = 2131231123;
        public static final int msg_google_books = 2131231124;
        public static final int msg_google_product = 2131231125;
        public static final int msg_intent_failed = 2131231126;
        public static final int msg_invalid_value = 2131231127;
        public static final int msg_redirect = 2131231128;
        public static final int msg_sbc_book_not_searchable = 2131231129;
        public static final int msg_sbc_failed = 2131231130;
        public static final int msg_sbc_no_page_returned = 2131231131;
        public static final int msg_sbc_page = 2131231132;
        public static final int msg_sbc_results = 2131231133;
        public static final int msg_sbc_searching_book = 2131231134;
        public static final int msg_sbc_snippet_unavailable = 2131231135;
        public static final int msg_share_explanation = 2131231136;
        public static final int msg_share_text = 2131231137;
        public static final int msg_sure = 2131231138;
        public static final int msg_unmount_usb = 2131231139;
        public static final int preferences_actions_title = 2131231191;
        public static final int preferences_auto_focus_title = 2131231192;
        public static final int preferences_auto_open_web_title = 2131231193;
        public static final int preferences_bulk_mode_summary = 2131231194;
        public static final int preferences_bulk_mode_title = 2131231195;
        public static final int preferences_copy_to_clipboard_title = 2131231196;
        public static final int preferences_custom_product_search_summary = 2131231197;
        public static final int preferences_custom_product_search_title = 2131231198;
        public static final int preferences_decode_1D_industrial_title = 2131231199;
        public static final int preferences_decode_1D_product_title = 2131231200;
        public static final int preferences_decode_Aztec_title = 2131231201;
        public static final int preferences_decode_Data_Matrix_title = 2131231202;
        public static final int preferences_decode_PDF417_title = 2131231203;
        public static final int preferences_decode_QR_title = 2131231204;
        public static final int preferences_device_bug_workarounds_title = 2131231205;
        public static final int preferences_disable_barcode_scene_mode_title = 2131231206;
        public static final int preferences_disable_continuous_focus_summary = 2131231207;
        public static final int preferences_disable_continuous_focus_title = 2131231208;
        public static final int preferences_disable_exposure_title = 2131231209;
        public static final int preferences_disable_metering_title = 2131231210;
        public static final int preferences_front_light_auto = 2131231211;
        public static final int preferences_front_light_off = 2131231212;
        public static final int preferences_front_light_on = 2131231213;
        public static final int preferences_front_light_summary = 2131231214;
        public static final int preferences_front_light_title = 2131231215;
        public static final int preferences_general_title = 2131231216;
        public static final int preferences_history_summary = 2131231217;
        public static final int preferences_history_title = 2131231218;
        public static final int preferences_invert_scan_summary = 2131231219;
        public static final int preferences_invert_scan_title = 2131231220;
        public static final int preferences_name = 2131231221;
        public static final int preferences_orientation_title = 2131231222;
        public static final int preferences_play_beep_title = 2131231223;
        public static final int preferences_remember_duplicates_summary = 2131231224;
        public static final int preferences_remember_duplicates_title = 2131231225;
        public static final int preferences_result_title = 2131231226;
        public static final int preferences_scanning_title = 2131231227;
        public static final int preferences_search_country = 2131231228;
        public static final int preferences_supplemental_summary = 2131231229;
        public static final int preferences_supplemental_title = 2131231230;
        public static final int preferences_vibrate_title = 2131231231;
        public static final int result_address_book = 2131231264;
        public static final int result_calendar = 2131231265;
        public static final int result_email_address = 2131231266;
        public static final int result_geo = 2131231267;
        public static final int result_isbn = 2131231268;
        public static final int result_product = 2131231269;
        public static final int result_sms = 2131231270;
        public static final int result_tel = 2131231271;
        public static final int result_text = 2131231272;
        public static final int result_uri = 2131231273;
        public static final int result_wifi = 2131231274;
        public static final int sbc_name = 2131231279;
        public static final int wifi_changing_network = 2131231459;
    }

    public static final class style {
        public static final int CaptureTheme = 2131361991;
    }
}
