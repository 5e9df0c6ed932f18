package cn.udesk.saas.sdk;

public final class R {
    public static final class style {
        public static int udesk_navi_button_text_style = 2131492871;
    }

    public static final class string {
        public static int udesk_domain_is_null = 2131427357;
        public static int udesk_download_image = 2131427359;
        public static int udesk_download_image_fail = 2131427360;
        public static int udesk_get_more_history = 2131427367;
        public static int udesk_helper_get_article_failed = 2131427373;
        public static int udesk_helper_get_list_failed = 2131427374;
        public static int udesk_helper_loadding = 2131427371;
        public static int udesk_helper_search_empty = 2131427375;
        public static int udesk_loading_more = 2131427369;
        public static int udesk_navi_back = 2131427348;
        public static int udesk_navi_close = 2131427349;
        public static int udesk_navi_helper_input_hint = 2131427372;
        public static int udesk_navi_helper_title_content = 2131427355;
        public static int udesk_navi_helper_title_main = 2131427353;
        public static int udesk_navi_helper_title_search = 2131427354;
        public static int udesk_navi_im_title_offline = 2131427352;
        public static int udesk_navi_im_title_online = 2131427351;
        public static int udesk_navi_open_im = 2131427350;
        public static int udesk_no_more_history = 2131427370;
        public static int udesk_not_find_customer_service = 2131427358;
        public static int udesk_option_select_picture = 2131427365;
        public static int udesk_option_take_photo = 2131427366;
        public static int udesk_release_to_get_more = 2131427368;
        public static int udesk_send_message = 2131427356;
        public static int udesk_upload_image = 2131427364;
        public static int udesk_upload_image_error = 2131427362;
        public static int udesk_upload_image_forbidden = 2131427361;
        public static int udesk_upload_image_process = 2131427363;
    }

    public static final class layout {
        public static int udesk_activity_helper = 2130903135;
        public static int udesk_activity_im = 2130903136;
        public static int udesk_layout_emoji_item = 2130903137;
        public static int udesk_layout_get_more = 2130903138;
        public static int udesk_layout_helper_item = 2130903139;
        public static int udesk_layout_im_item = 2130903140;
        public static int udesk_layout_navigation_bar = 2130903141;
    }

    public static final class id {
        public static int udesk_bottom = 2131362325;
        public static int udesk_bottom_emoji_pannel = 2131362336;
        public static int udesk_bottom_emojis = 2131362335;
        public static int udesk_bottom_input = 2131362328;
        public static int udesk_bottom_option_camera = 2131362333;
        public static int udesk_bottom_option_photo = 2131362334;
        public static int udesk_bottom_options = 2131362332;
        public static int udesk_bottom_send = 2131362329;
        public static int udesk_bottom_show_emoji = 2131362327;
        public static int udesk_bottom_show_option = 2131362326;
        public static int udesk_bottom_upload = 2131362330;
        public static int udesk_conversation = 2131362324;
        public static int udesk_emoji_picture = 2131362337;
        public static int udesk_get_more_progress = 2131362339;
        public static int udesk_get_more_tips = 2131362338;
        public static int udesk_helper_article = 2131362318;
        public static int udesk_helper_content = 2131362320;
        public static int udesk_helper_list = 2131362317;
        public static int udesk_helper_loading = 2131362321;
        public static int udesk_helper_search = 2131362314;
        public static int udesk_helper_search_button = 2131362315;
        public static int udesk_helper_search_input = 2131362316;
        public static int udesk_helper_subject = 2131362319;
        public static int udesk_im_content = 2131362323;
        public static int udesk_im_cs_image = 2131362346;
        public static int udesk_im_cs_message = 2131362345;
        public static int udesk_im_item_cs = 2131362344;
        public static int udesk_im_item_my = 2131362341;
        public static int udesk_im_item_time = 2131362340;
        public static int udesk_im_loading = 2131362322;
        public static int udesk_im_my_image = 2131362343;
        public static int udesk_im_my_message = 2131362342;
        public static int udesk_navi_left = 2131362347;
        public static int udesk_navi_right = 2131362349;
        public static int udesk_navi_title = 2131362348;
        public static int udesk_upload_hint = 2131362331;
    }

    public static final class drawable {
        public static int udesk_001 = 2130837671;
        public static int udesk_002 = 2130837672;
        public static int udesk_003 = 2130837673;
        public static int udesk_004 = 2130837674;
        public static int udesk_005 = 2130837675;
        public static int udesk_006 = 2130837676;
        public static int udesk_007 = 2130837677;
        public static int udesk_008 = 2130837678;
        public static int udesk_009 = 2130837679;
        public static int udesk_010 = 2130837680;
        public static int udesk_011 = 2130837681;
        public static int udesk_012 = 2130837682;
        public static int udesk_013 = 2130837683;
        public static int udesk_014 = 2130837684;
        public static int udesk_015 = 2130837685;
        public static int udesk_016 = 2130837686;
        public static int udesk_017 = 2130837687;
        public static int udesk_018 = 2130837688;
        public static int udesk_019 = 2130837689;
        public static int udesk_020 = 2130837690;
        public static int udesk_021 = 2130837691;
        public static int udesk_022 = 2130837692;
        public static int udesk_023 = 2130837693;
        public static int udesk_024 = 2130837694;
        public static int udesk_025 = 2130837695;
        public static int udesk_026 = 2130837696;
        public static int udesk_027 = 2130837697;
        public static int udesk_028 = 2130837698;
        public static int udesk_anim_progress = 2130837699;
        public static int udesk_ic_arrow = 2130837700;
        public static int udesk_ic_option_camera = 2130837701;
        public static int udesk_ic_option_photo = 2130837702;
        public static int udesk_ic_search = 2130837703;
        public static int udesk_im_input_box = 2130837704;
        public static int udesk_im_input_emoji = 2130837705;
        public static int udesk_im_input_emoji_press = 2130837706;
        public static int udesk_im_input_emoji_selector = 2130837707;
        public static int udesk_im_input_options = 2130837708;
        public static int udesk_im_input_options_press = 2130837709;
        public static int udesk_im_input_options_selector = 2130837710;
        public static int udesk_im_item_bg_green = 2130837711;
        public static int udesk_im_item_bg_grey = 2130837712;
        public static int udesk_im_option_selector = 2130837713;
        public static int udesk_im_send = 2130837714;
        public static int udesk_im_send_press = 2130837715;
        public static int udesk_im_send_selector = 2130837716;
        public static int udesk_progressbar = 2130837717;
    }
}
