package com.synelor.ducduc;

public final class R {
  private R() {
  }

  public static final class color {
    private color() {
    }

    public static int black = 0x7f060021;

    public static int gray = 0x7f060074;

    public static int purple_200 = 0x7f06030f;

    public static int purple_500 = 0x7f060310;

    public static int purple_700 = 0x7f060311;

    public static int teal_200 = 0x7f06031e;

    public static int teal_700 = 0x7f06031f;

    public static int white = 0x7f060324;
  }

  public static final class drawable {
    private drawable() {
    }

    public static int abstract_11 = 0x7f080078;

    public static int abstract_11_en = 0x7f080079;

    public static int abstract_43 = 0x7f08007a;

    public static int abstract_43_en = 0x7f08007b;

    public static int abstract_image = 0x7f08007c;

    public static int abstract_image2 = 0x7f08007d;

    public static int abstract_image3 = 0x7f08007e;

    public static int active_bg_v2 = 0x7f08007f;

    public static int active_cur_step = 0x7f080080;

    public static int active_invite_text = 0x7f080081;

    public static int active_last_step = 0x7f080082;

    public static int active_last_step_completed = 0x7f080083;

    public static int active_next_step = 0x7f080084;

    public static int activity_card_bg = 0x7f080085;

    public static int activity_empty = 0x7f080086;

    public static int activity_screen_bg = 0x7f080087;

    public static int activity_start_bg11 = 0x7f080088;

    public static int activity_start_bg43 = 0x7f080089;

    public static int activity_task_add = 0x7f08008a;

    public static int add_icon = 0x7f08008b;

    public static int add_prompt = 0x7f08008c;

    public static int add_prompt_bg = 0x7f08008d;

    public static int add_ref = 0x7f08008e;

    public static int add_ref_en = 0x7f08008f;

    public static int add_reference = 0x7f080090;

    public static int add_svg = 0x7f080091;

    public static int ai_gen = 0x7f080092;

    public static int ai_magic_back_svg = 0x7f080093;

    public static int ai_magic_create_btn = 0x7f080094;

    public static int amazing_tip = 0x7f080095;

    public static int applyartwork_11 = 0x7f080096;

    public static int applyartwork_11_en = 0x7f080097;

    public static int applyartwork_43 = 0x7f080098;

    public static int applyartwork_43_en = 0x7f080099;

    public static int arrow = 0x7f08009a;

    public static int avatar1 = 0x7f08009b;

    public static int avatar2 = 0x7f08009c;

    public static int avatar3 = 0x7f08009d;

    public static int avatar4 = 0x7f08009e;

    public static int avatar5 = 0x7f08009f;

    public static int avatar6 = 0x7f0800a0;

    public static int avatar7 = 0x7f0800a1;

    public static int avatar8 = 0x7f0800a2;

    public static int back = 0x7f0800a5;

    public static int back_board = 0x7f0800a6;

    public static int back_icon = 0x7f0800a7;

    public static int back_icon_light = 0x7f0800a8;

    public static int back_svg = 0x7f0800a9;

    public static int background = 0x7f0800aa;

    public static int bg1 = 0x7f0800ab;

    public static int bg2 = 0x7f0800ac;

    public static int bg3 = 0x7f0800ad;

    public static int bg4 = 0x7f0800ae;

    public static int bg_11 = 0x7f0800af;

    public static int bg_11_en = 0x7f0800b0;

    public static int bg_43 = 0x7f0800b1;

    public static int bg_43_en = 0x7f0800b2;

    public static int bg_checkin = 0x7f0800b3;

    public static int bg_checkin_en = 0x7f0800b4;

    public static int bg_contact_us = 0x7f0800b5;

    public static int bg_contact_us_qrcode = 0x7f0800b6;

    public static int bg_dialog_top_checkin = 0x7f0800b7;

    public static int bg_dialog_top_get_coin = 0x7f0800b8;

    public static int bg_dialog_top_invitecode_excharged = 0x7f0800b9;

    public static int bg_dialog_top_upgrade = 0x7f0800ba;

    public static int bg_list = 0x7f0800bb;

    public static int bg_login = 0x7f0800bc;

    public static int bg_mine_top = 0x7f0800bd;

    public static int bg_normal = 0x7f0800be;

    public static int bg_profile_background = 0x7f0800bf;

    public static int bg_receive = 0x7f0800c0;

    public static int bg_received = 0x7f0800c1;

    public static int bg_splash = 0x7f0800c2;

    public static int bg_task = 0x7f0800c3;

    public static int bg_today = 0x7f0800c4;

    public static int bg_userguide_start_select = 0x7f0800c5;

    public static int bomb_icon = 0x7f0800c6;

    public static int bomb_icon_active = 0x7f0800c7;

    public static int bomb_svg = 0x7f0800c8;

    public static int bomb_svg2 = 0x7f0800c9;

    public static int bottom_app_bar = 0x7f0800ca;

    public static int button_details_rua = 0x7f0800d3;

    public static int button_green = 0x7f0800d4;

    public static int button_rua_first = 0x7f0800d5;

    public static int button_rua_second = 0x7f0800d6;

    public static int call_num = 0x7f0800d7;

    public static int camera_icon = 0x7f0800d8;

    public static int camera_svg = 0x7f0800d9;

    public static int character_bg = 0x7f0800da;

    public static int check_calendar_svg = 0x7f0800db;

    public static int checked_btn = 0x7f0800dc;

    public static int checked_in = 0x7f0800dd;

    public static int checkin_bg = 0x7f0800de;

    public static int checkin_bg2 = 0x7f0800df;

    public static int checkin_btn = 0x7f0800e0;

    public static int checkin_close_svg = 0x7f0800e1;

    public static int checkin_rabbit = 0x7f0800e2;

    public static int checkin_success_bg = 0x7f0800e3;

    public static int clear = 0x7f0800e4;

    public static int clear_bg = 0x7f0800e5;

    public static int clear_icon = 0x7f0800e6;

    public static int close2_svg = 0x7f0800e7;

    public static int close_image = 0x7f0800e8;

    public static int close_svg = 0x7f0800e9;

    public static int club_text = 0x7f0800ea;

    public static int coin = 0x7f0800eb;

    public static int coin_lg = 0x7f0800ec;

    public static int coin_light = 0x7f0800ed;

    public static int coin_shadow = 0x7f0800ee;

    public static int comment = 0x7f0800ef;

    public static int comment_like_icon_ = 0x7f0800f0;

    public static int comment_remix_icon = 0x7f0800f1;

    public static int comment_remix_icon1 = 0x7f0800f2;

    public static int comment_remix_icon_ = 0x7f0800f3;

    public static int community = 0x7f080107;

    public static int community_selected = 0x7f080108;

    public static int community_unselected = 0x7f080109;

    public static int confirmed_btn = 0x7f08010a;

    public static int congratulation_effect = 0x7f08010b;

    public static int copy = 0x7f08010c;

    public static int copy_svg = 0x7f08010d;

    public static int correct_svg = 0x7f08010e;

    public static int cost = 0x7f08010f;

    public static int create_button = 0x7f080110;

    public static int create_button2 = 0x7f080111;

    public static int create_rua_button = 0x7f080112;

    public static int create_rua_button_disabled = 0x7f080113;

    public static int critical_effect = 0x7f080114;

    public static int currency_title = 0x7f080115;

    public static int currency_title_en = 0x7f080116;

    public static int day1 = 0x7f080117;

    public static int day1black = 0x7f080118;

    public static int day2 = 0x7f080119;

    public static int day2black = 0x7f08011a;

    public static int day3 = 0x7f08011b;

    public static int day3black = 0x7f08011c;

    public static int day4 = 0x7f08011d;

    public static int day4black = 0x7f08011e;

    public static int day5 = 0x7f08011f;

    public static int day5black = 0x7f080120;

    public static int delete_artwork = 0x7f080121;

    public static int delete_icon = 0x7f080122;

    public static int delete_icon2 = 0x7f080123;

    public static int delete_svg = 0x7f080124;

    public static int details_rua = 0x7f08012a;

    public static int dimension_image = 0x7f08012b;

    public static int dimension_image2 = 0x7f08012c;

    public static int dimension_image3 = 0x7f08012d;

    public static int divider = 0x7f08012e;

    public static int doodle_11 = 0x7f08012f;

    public static int doodle_43 = 0x7f080130;

    public static int doodle_demo = 0x7f080131;

    public static int download2_svg = 0x7f080132;

    public static int download_icon = 0x7f080133;

    public static int download_svg = 0x7f080134;

    public static int draft_icon = 0x7f080135;

    public static int duck_default = 0x7f080136;

    public static int duck_pressed = 0x7f080137;

    public static int edit_icon = 0x7f080138;

    public static int edit_svg = 0x7f080139;

    public static int empty_fork_tip = 0x7f08013a;

    public static int empty_tip = 0x7f08013b;

    public static int empty_tip_en = 0x7f08013c;

    public static int empty_tip_forkbox_en = 0x7f08013d;

    public static int empty_tips_no_follow = 0x7f08013e;

    public static int eraser = 0x7f08013f;

    public static int eraser1 = 0x7f080140;

    public static int eraser2 = 0x7f080141;

    public static int eraser3 = 0x7f080142;

    public static int eraser4 = 0x7f080143;

    public static int eraser5 = 0x7f080144;

    public static int export_artwork = 0x7f080196;

    public static int fire = 0x7f080197;

    public static int flip_svg = 0x7f080198;

    public static int flower_icon = 0x7f080199;

    public static int flower_icon_active = 0x7f08019a;

    public static int flower_svg = 0x7f08019b;

    public static int flower_svg2 = 0x7f08019c;

    public static int fork_icon = 0x7f08019d;

    public static int forkbox_bg = 0x7f08019e;

    public static int forkbox_tag = 0x7f08019f;

    public static int free_image = 0x7f0801a0;

    public static int free_image2 = 0x7f0801a1;

    public static int free_image3 = 0x7f0801a2;

    public static int freemode_init = 0x7f0801a3;

    public static int freestyle_demo = 0x7f0801a4;

    public static int freestyle_image = 0x7f0801a5;

    public static int freestyle_image2 = 0x7f0801a6;

    public static int gallary_icon = 0x7f0801a7;

    public static int gallery_svg = 0x7f0801a8;

    public static int gameboy = 0x7f0801a9;

    public static int general_generate1 = 0x7f0801aa;

    public static int general_generate1_en = 0x7f0801ab;

    public static int general_generate2 = 0x7f0801ac;

    public static int general_generate2_en = 0x7f0801ad;

    public static int generate_star_svg = 0x7f0801ae;

    public static int generated_bg_collapsed = 0x7f0801af;

    public static int generated_bg_failed_image = 0x7f0801b0;

    public static int generated_bg_failed_image_text = 0x7f0801b1;

    public static int generated_bg_failed_text = 0x7f0801b2;

    public static int generated_bg_image = 0x7f0801b3;

    public static int generated_bg_text = 0x7f0801b4;

    public static int generated_failed_arrow = 0x7f0801b5;

    public static int generated_failed_hero = 0x7f0801b6;

    public static int generated_image_text_bg = 0x7f0801b7;

    public static int generating_bg = 0x7f0801b8;

    public static int global_generate_svg = 0x7f0801b9;

    public static int go_create = 0x7f0801ba;

    public static int go_creating = 0x7f0801bb;

    public static int hand = 0x7f0801be;

    public static int happy_receive = 0x7f0801bf;

    public static int heart_icon = 0x7f0801c0;

    public static int heart_icon2 = 0x7f0801c1;

    public static int heart_icon_active = 0x7f0801c2;

    public static int ic_add_role = 0x7f0801c3;

    public static int ic_add_white = 0x7f0801c4;

    public static int ic_ai_fusion = 0x7f0801c5;

    public static int ic_ai_keep = 0x7f0801c6;

    public static int ic_ai_magic_btn_coin = 0x7f0801c7;

    public static int ic_ai_magic_delete = 0x7f0801c8;

    public static int ic_ai_magic_empty = 0x7f0801c9;

    public static int ic_ai_magic_multi_input_image = 0x7f0801ca;

    public static int ic_ai_magic_multi_input_text = 0x7f0801cb;

    public static int ic_ai_materialtree_arrow_left_1 = 0x7f0801cc;

    public static int ic_ai_materialtree_arrow_left_2 = 0x7f0801cd;

    public static int ic_ai_materialtree_arrow_left_3 = 0x7f0801ce;

    public static int ic_ai_materialtree_arrow_middle = 0x7f0801cf;

    public static int ic_ai_materialtree_arrow_right = 0x7f0801d0;

    public static int ic_ai_materialtree_close = 0x7f0801d1;

    public static int ic_ai_materialtree_input_add = 0x7f0801d2;

    public static int ic_ai_materialtree_lock = 0x7f0801d3;

    public static int ic_ai_materialtree_result_empty = 0x7f0801d4;

    public static int ic_ai_tips = 0x7f0801d5;

    public static int ic_btn_retry = 0x7f0801d7;

    public static int ic_checkbox_checked = 0x7f0801de;

    public static int ic_checkbox_uncheck = 0x7f0801df;

    public static int ic_close = 0x7f0801e2;

    public static int ic_collect = 0x7f0801e3;

    public static int ic_collected = 0x7f0801e4;

    public static int ic_comment = 0x7f0801e5;

    public static int ic_copy = 0x7f0801e6;

    public static int ic_delimiter = 0x7f0801e7;

    public static int ic_do_the_same = 0x7f0801e8;

    public static int ic_download = 0x7f0801e9;

    public static int ic_downloaded = 0x7f0801ea;

    public static int ic_follow = 0x7f0801eb;

    public static int ic_followed = 0x7f0801ec;

    public static int ic_generation_fail_delete_and_add = 0x7f0801ed;

    public static int ic_generation_fail_recreate = 0x7f0801ee;

    public static int ic_god_remix = 0x7f0801ef;

    public static int ic_hashtag_meme = 0x7f0801f0;

    public static int ic_hashtag_meme_gray = 0x7f0801f1;

    public static int ic_hashtag_normal = 0x7f0801f2;

    public static int ic_hashtag_normal_gray = 0x7f0801f3;

    public static int ic_hashtag_remove = 0x7f0801f4;

    public static int ic_input_ai_image = 0x7f0801f5;

    public static int ic_input_ai_image_selected = 0x7f0801f6;

    public static int ic_input_btn_generate = 0x7f0801f7;

    public static int ic_input_search = 0x7f0801f8;

    public static int ic_input_select_image = 0x7f0801f9;

    public static int ic_input_send = 0x7f0801fa;

    public static int ic_label_guess_you_want = 0x7f0801fc;

    public static int ic_label_recent_view = 0x7f0801fd;

    public static int ic_launcher_background = 0x7f0801fe;

    public static int ic_launcher_foreground = 0x7f0801ff;

    public static int ic_like = 0x7f080200;

    public static int ic_like_light = 0x7f080201;

    public static int ic_notification_announcements = 0x7f080209;

    public static int ic_notification_banner = 0x7f08020a;

    public static int ic_post = 0x7f08020e;

    public static int ic_redo = 0x7f08020f;

    public static int ic_redo_elememt_edit_material = 0x7f080210;

    public static int ic_redo_elememt_edit_result = 0x7f080211;

    public static int ic_remove_select_circle = 0x7f080212;

    public static int ic_same_style_remixes = 0x7f080213;

    public static int ic_select_circle = 0x7f080215;

    public static int ic_share = 0x7f080216;

    public static int ic_share_dialog_block_user = 0x7f080217;

    public static int ic_share_dialog_cancel_block_user = 0x7f080218;

    public static int ic_share_dialog_collect = 0x7f080219;

    public static int ic_share_dialog_collect_cancel = 0x7f08021a;

    public static int ic_share_dialog_copy = 0x7f08021b;

    public static int ic_share_dialog_delete = 0x7f08021c;

    public static int ic_share_dialog_qq = 0x7f08021d;

    public static int ic_share_dialog_qqzone = 0x7f08021e;

    public static int ic_share_dialog_report = 0x7f08021f;

    public static int ic_share_dialog_weixin = 0x7f080220;

    public static int ic_share_dialog_weixin_pyq = 0x7f080221;

    public static int ic_share_white = 0x7f080222;

    public static int ic_tab_community = 0x7f080223;

    public static int ic_tab_community_selected = 0x7f080224;

    public static int ic_tab_home = 0x7f080225;

    public static int ic_tab_home_selected = 0x7f080226;

    public static int ic_tab_message = 0x7f080227;

    public static int ic_tab_message_selected = 0x7f080228;

    public static int ic_tab_mine = 0x7f080229;

    public static int ic_tab_mine_selected = 0x7f08022a;

    public static int ic_task_top_hajimi = 0x7f08022b;

    public static int ic_teen_mode = 0x7f08022c;

    public static int ic_teen_mode_desc = 0x7f08022d;

    public static int ic_title_tab_arrow = 0x7f08022e;

    public static int ic_top_back = 0x7f08022f;

    public static int ic_top_back_transparent = 0x7f080230;

    public static int ic_top_collect = 0x7f080231;

    public static int ic_top_collected = 0x7f080232;

    public static int ic_top_message = 0x7f080233;

    public static int ic_top_message_white = 0x7f080234;

    public static int ic_top_search = 0x7f080235;

    public static int ic_top_share = 0x7f080236;

    public static int ic_topic_hang = 0x7f080237;

    public static int ic_topic_la = 0x7f080238;

    public static int ic_topic_npc = 0x7f080239;

    public static int ic_topic_superman = 0x7f08023a;

    public static int ic_topic_top = 0x7f08023b;

    public static int icon_about = 0x7f08023c;

    public static int icon_account_security = 0x7f08023d;

    public static int icon_add_follow = 0x7f08023e;

    public static int icon_ai_feature_lock = 0x7f08023f;

    public static int icon_ai_generate = 0x7f080240;

    public static int icon_ai_in = 0x7f080241;

    public static int icon_cancel_post_recommendation = 0x7f080242;

    public static int icon_comment = 0x7f080243;

    public static int icon_contact_us = 0x7f080244;

    public static int icon_content_circle_irrelevant = 0x7f080245;

    public static int icon_each_follow = 0x7f080246;

    public static int icon_edit_svg = 0x7f080247;

    public static int icon_giraffe = 0x7f080248;

    public static int icon_gold = 0x7f080249;

    public static int icon_has_follow = 0x7f08024a;

    public static int icon_head_default = 0x7f08024b;

    public static int icon_like_normal = 0x7f08024c;

    public static int icon_notification_settings = 0x7f08024d;

    public static int icon_passaway = 0x7f08024e;

    public static int icon_post_recommendation = 0x7f08024f;

    public static int icon_punch = 0x7f080250;

    public static int icon_push_pic = 0x7f080251;

    public static int icon_push_post_add = 0x7f080252;

    public static int icon_push_tab = 0x7f080253;

    public static int icon_push_terrier_topic = 0x7f080254;

    public static int icon_remove_circle = 0x7f080255;

    public static int icon_select_image_check = 0x7f080256;

    public static int icon_select_image_delete = 0x7f080257;

    public static int icon_select_image_uncheck = 0x7f080258;

    public static int icon_task_checkin_coin = 0x7f080259;

    public static int icon_task_last_day = 0x7f08025a;

    public static int icon_top_message = 0x7f08025b;

    public static int icon_transparent_share = 0x7f08025c;

    public static int icon_wheel = 0x7f08025d;

    public static int image_add_svg = 0x7f08025e;

    public static int image_svg = 0x7f08025f;

    public static int image_text = 0x7f080260;

    public static int image_text2_default = 0x7f080261;

    public static int image_text2_disable = 0x7f080262;

    public static int image_text2_magic = 0x7f080263;

    public static int image_text_default = 0x7f080264;

    public static int image_text_en = 0x7f080265;

    public static int image_text_magic = 0x7f080266;

    public static int import_image_icon = 0x7f080267;

    public static int import_image_svg = 0x7f080268;

    public static int import_images = 0x7f080269;

    public static int import_svg = 0x7f08026a;

    public static int init_artwork = 0x7f08026c;

    public static int init_artwork75 = 0x7f08026d;

    public static int init_artwork_75 = 0x7f08026e;

    public static int inpaint_11 = 0x7f08026f;

    public static int inpaint_11_en = 0x7f080270;

    public static int inpaint_43 = 0x7f080271;

    public static int inpaint_43_en = 0x7f080272;

    public static int inpaint_demo = 0x7f080273;

    public static int input_bg = 0x7f080274;

    public static int input_bg2 = 0x7f080275;

    public static int inspiration_selected = 0x7f080276;

    public static int inspiration_unselected = 0x7f080277;

    public static int interaction_bg = 0x7f080278;

    public static int invite_code_bg = 0x7f080279;

    public static int invite_tip = 0x7f08027a;

    public static int ip_reference = 0x7f08027b;

    public static int ipref_11 = 0x7f08027c;

    public static int ipref_11_en = 0x7f08027d;

    public static int ipref_43 = 0x7f08027e;

    public static int ipref_43_en = 0x7f08027f;

    public static int ipref_svg = 0x7f080280;

    public static int keep_brush_bg = 0x7f080281;

    public static int keepbrush = 0x7f080282;

    public static int keepbrush_11 = 0x7f080283;

    public static int keepbrush_11_en = 0x7f080284;

    public static int keepbrush_43 = 0x7f080285;

    public static int keepbrush_43_en = 0x7f080286;

    public static int keepbrush_svg = 0x7f080287;

    public static int kiss = 0x7f080288;

    public static int label_previous = 0x7f080289;

    public static int left_align_svg = 0x7f08028a;

    public static int like = 0x7f08028b;

    public static int like_collect_icon = 0x7f08028c;

    public static int like_collect_icon1 = 0x7f08028d;

    public static int like_collect_icon_ = 0x7f08028e;

    public static int like_inspiration = 0x7f08028f;

    public static int like_svg = 0x7f080290;

    public static int like_svg2 = 0x7f080291;

    public static int like_text = 0x7f080292;

    public static int line_art_image = 0x7f080293;

    public static int line_art_image2 = 0x7f080294;

    public static int lineart_demo = 0x7f080295;

    public static int lip = 0x7f080296;

    public static int local_11 = 0x7f080297;

    public static int local_43 = 0x7f080298;

    public static int local_generate_svg = 0x7f080299;

    public static int lock_icon = 0x7f08029a;

    public static int locked_icon = 0x7f08029b;

    public static int login_background = 0x7f08029c;

    public static int login_background2 = 0x7f08029d;

    public static int login_logo = 0x7f08029e;

    public static int login_logo2 = 0x7f08029f;

    public static int login_main_logo = 0x7f0802a0;

    public static int login_main_logo2 = 0x7f0802a1;

    public static int logo = 0x7f0802a2;

    public static int logo1 = 0x7f0802a3;

    public static int magic_bg1 = 0x7f0802af;

    public static int magic_bg2 = 0x7f0802b0;

    public static int magic_failed = 0x7f0802b1;

    public static int magic_generate1 = 0x7f0802b2;

    public static int magic_generate1_en = 0x7f0802b3;

    public static int magic_generate2 = 0x7f0802b4;

    public static int magic_generate2_en = 0x7f0802b5;

    public static int magic_generate3 = 0x7f0802b6;

    public static int magic_generate4 = 0x7f0802b7;

    public static int magic_processing = 0x7f0802b8;

    public static int magic_rabbit = 0x7f0802b9;

    public static int magic_rabbit_dialog = 0x7f0802ba;

    public static int magic_rabbit_title = 0x7f0802bb;

    public static int magic_svg = 0x7f0802bc;

    public static int magic_tr1 = 0x7f0802bd;

    public static int magic_tr2 = 0x7f0802be;

    public static int magic_tr_bg1 = 0x7f0802bf;

    public static int magic_tr_bg2 = 0x7f0802c0;

    public static int magicphoto_first = 0x7f0802c1;

    public static int magicphoto_second = 0x7f0802c2;

    public static int marker = 0x7f0802c3;

    public static int marker1 = 0x7f0802c4;

    public static int marker1_svg = 0x7f0802c5;

    public static int marker2 = 0x7f0802c6;

    public static int marker2_svg = 0x7f0802c7;

    public static int marker3 = 0x7f0802c8;

    public static int marker3_svg = 0x7f0802c9;

    public static int marker4 = 0x7f0802ca;

    public static int marker4_svg = 0x7f0802cb;

    public static int marker5 = 0x7f0802cc;

    public static int marker5_svg = 0x7f0802cd;

    public static int message = 0x7f0802d8;

    public static int message_selected = 0x7f0802d9;

    public static int message_svg = 0x7f0802da;

    public static int message_unselected = 0x7f0802db;

    public static int message_v2 = 0x7f0802dc;

    public static int middle_align_svg = 0x7f0802dd;

    public static int mode_11 = 0x7f0802de;

    public static int mode_11_en = 0x7f0802df;

    public static int mode_43 = 0x7f0802e0;

    public static int mode_43_en = 0x7f0802e1;

    public static int mode_doodle1 = 0x7f0802e2;

    public static int mode_doodle2 = 0x7f0802e3;

    public static int mode_doodle3 = 0x7f0802e4;

    public static int mode_doodle4 = 0x7f0802e5;

    public static int mode_freestyle = 0x7f0802e6;

    public static int mode_freestyle2 = 0x7f0802e7;

    public static int mode_freestyle3 = 0x7f0802e8;

    public static int mode_freestyle4 = 0x7f0802e9;

    public static int mode_inpaint1 = 0x7f0802ea;

    public static int mode_inpaint2 = 0x7f0802eb;

    public static int mode_inpaint3 = 0x7f0802ec;

    public static int mode_inpaint4 = 0x7f0802ed;

    public static int mode_lineart1 = 0x7f0802ee;

    public static int mode_lineart2 = 0x7f0802ef;

    public static int mode_lineart3 = 0x7f0802f0;

    public static int mode_lineart4 = 0x7f0802f1;

    public static int more = 0x7f0802f2;

    public static int more_title = 0x7f0802f3;

    public static int neo_effect = 0x7f08031a;

    public static int neo_effect43 = 0x7f08031b;

    public static int new_follow_icon = 0x7f08031c;

    public static int new_follow_icon1 = 0x7f08031d;

    public static int new_follow_icon_ = 0x7f08031e;

    public static int new_tag = 0x7f08031f;

    public static int news_pressed = 0x7f080320;

    public static int next_icon = 0x7f080321;

    public static int next_icon_svg = 0x7f080322;

    public static int next_svg = 0x7f080323;

    public static int no_data = 0x7f080324;

    public static int no_template_bg = 0x7f080325;

    public static int no_template_bg2 = 0x7f080326;

    public static int norua = 0x7f080327;

    public static int ok_ip = 0x7f080335;

    public static int ok_style = 0x7f080336;

    public static int one_login_logo = 0x7f080337;

    public static int origin_tag = 0x7f080338;

    public static int original_tag = 0x7f080339;

    public static int p1 = 0x7f08033a;

    public static int p2 = 0x7f08033b;

    public static int paint_image = 0x7f08033c;

    public static int paint_image2 = 0x7f08033d;

    public static int paint_image3 = 0x7f08033e;

    public static int painter = 0x7f08033f;

    public static int parent_tag = 0x7f080340;

    public static int pen1 = 0x7f080341;

    public static int pen1_svg = 0x7f080342;

    public static int pen2 = 0x7f080343;

    public static int pen2_svg = 0x7f080344;

    public static int pen3 = 0x7f080345;

    public static int pen3_svg = 0x7f080346;

    public static int pen4 = 0x7f080347;

    public static int pen4_svg = 0x7f080348;

    public static int pen5 = 0x7f080349;

    public static int pen5_svg = 0x7f08034a;

    public static int pencil = 0x7f08034b;

    public static int pic_1 = 0x7f08034c;

    public static int pic_2 = 0x7f08034d;

    public static int pic_3 = 0x7f08034e;

    public static int pic_4 = 0x7f08034f;

    public static int playbtn = 0x7f080350;

    public static int playground_tag = 0x7f080351;

    public static int please_draw_tip = 0x7f080352;

    public static int pointer_gif = 0x7f080353;

    public static int post_link = 0x7f080354;

    public static int post_link_tag = 0x7f080355;

    public static int post_title = 0x7f080356;

    public static int poster_download_svg = 0x7f080357;

    public static int poster_logo = 0x7f080358;

    public static int poster_logov2 = 0x7f080359;

    public static int pre_template = 0x7f08035a;

    public static int profile = 0x7f08035b;

    public static int profile_default = 0x7f08035c;

    public static int profile_pressed = 0x7f08035d;

    public static int profile_selected = 0x7f08035e;

    public static int profile_unselected = 0x7f08035f;

    public static int prompt_bg = 0x7f080360;

    public static int prompt_top = 0x7f080361;

    public static int publish_button = 0x7f080362;

    public static int qq = 0x7f080364;

    public static int qrcode = 0x7f080365;

    public static int qrcode_close = 0x7f080366;

    public static int question_activity = 0x7f080367;

    public static int question_circle_svg = 0x7f080368;

    public static int question_icon = 0x7f080369;

    public static int question_icon_active = 0x7f08036a;

    public static int question_svg = 0x7f08036b;

    public static int question_svg2 = 0x7f08036c;

    public static int random_paint_svg = 0x7f08036d;

    public static int random_seed = 0x7f08036e;

    public static int recipe_rua = 0x7f08036f;

    public static int recipe_rua_en = 0x7f080370;

    public static int recommend_default = 0x7f080371;

    public static int recommend_pressed = 0x7f080372;

    public static int redbook = 0x7f080373;

    public static int redo = 0x7f080374;

    public static int redo_icon = 0x7f080375;

    public static int redo_svg = 0x7f080376;

    public static int ref_tag = 0x7f080377;

    public static int refine = 0x7f080378;

    public static int refine_11 = 0x7f080379;

    public static int refine_11_en = 0x7f08037a;

    public static int refine_43 = 0x7f08037b;

    public static int refine_43_en = 0x7f08037c;

    public static int remix_btn = 0x7f08037d;

    public static int remix_mock = 0x7f08037e;

    public static int remix_tag = 0x7f08037f;

    public static int remixable_bg = 0x7f080380;

    public static int remixable_title = 0x7f080381;

    public static int right_align_svg = 0x7f080382;

    public static int rua2 = 0x7f080383;

    public static int rua_toast = 0x7f080384;

    public static int save = 0x7f080385;

    public static int saveposter_icon = 0x7f080386;

    public static int scale_11 = 0x7f080387;

    public static int scale_11_en = 0x7f080388;

    public static int scale_43 = 0x7f080389;

    public static int scale_43_en = 0x7f08038a;

    public static int search_icon = 0x7f08038b;

    public static int seed_11 = 0x7f08038c;

    public static int seed_11_en = 0x7f08038d;

    public static int seed_43 = 0x7f08038e;

    public static int seed_43_en = 0x7f08038f;

    public static int selected_icon = 0x7f080390;

    public static int selected_rua = 0x7f080391;

    public static int send_flower = 0x7f080392;

    public static int setting = 0x7f080393;

    public static int settings = 0x7f080394;

    public static int settings_bg = 0x7f080395;

    public static int settings_svg = 0x7f080396;

    public static int shakehead = 0x7f080397;

    public static int share = 0x7f080398;

    public static int share_activity_bg = 0x7f080399;

    public static int share_bg11 = 0x7f08039a;

    public static int share_bg34 = 0x7f08039b;

    public static int share_icon = 0x7f08039c;

    public static int share_svg = 0x7f08039d;

    public static int share_upload_placeholder = 0x7f08039e;

    public static int shining_star = 0x7f08039f;

    public static int signin = 0x7f0803a0;

    public static int signin_check = 0x7f0803a1;

    public static int signin_gif = 0x7f0803a2;

    public static int signin_gif1 = 0x7f0803a3;

    public static int slash_svg = 0x7f0803a4;

    public static int slogan_dark = 0x7f0803a5;

    public static int slogan_light = 0x7f0803a6;

    public static int split_bg = 0x7f0803a7;

    public static int split_failed_bg = 0x7f0803a8;

    public static int star = 0x7f0803a9;

    public static int star_svg = 0x7f0803aa;

    public static int stared_svg = 0x7f0803ab;

    public static int start_create1 = 0x7f0803ac;

    public static int start_create2 = 0x7f0803ad;

    public static int start_deco = 0x7f0803ae;

    public static int start_paint_bg = 0x7f0803af;

    public static int sticker_icon = 0x7f0803b1;

    public static int sticker_svg = 0x7f0803b2;

    public static int stop_svg = 0x7f0803b3;

    public static int style_bg = 0x7f0803b4;

    public static int style_reference = 0x7f0803b5;

    public static int styleref_11 = 0x7f0803b6;

    public static int styleref_11_en = 0x7f0803b7;

    public static int styleref_43 = 0x7f0803b8;

    public static int styleref_43_en = 0x7f0803b9;

    public static int system_message_icon = 0x7f0803ba;

    public static int tag_icon = 0x7f0803bb;

    public static int task_becreated_second_icon = 0x7f0803bc;

    public static int task_coin_bg = 0x7f0803bd;

    public static int task_collection_icon = 0x7f0803be;

    public static int task_comment_icon = 0x7f0803bf;

    public static int task_creation_first_icon = 0x7f0803c0;

    public static int task_creation_second_icon = 0x7f0803c1;

    public static int task_duation_icon = 0x7f0803c2;

    public static int task_follow_icon = 0x7f0803c3;

    public static int task_like_icon = 0x7f0803c4;

    public static int task_login_icon = 0x7f0803c5;

    public static int task_package_icon = 0x7f0803c6;

    public static int task_profile_icon = 0x7f0803c7;

    public static int task_rabbit = 0x7f0803c8;

    public static int task_share_icon = 0x7f0803c9;

    public static int task_title = 0x7f0803ca;

    public static int task_tuzi = 0x7f0803cb;

    public static int task_usagedetails_tile = 0x7f0803cc;

    public static int template_rua = 0x7f0803cd;

    public static int template_rua_small = 0x7f0803ce;

    public static int text_icon = 0x7f0803d0;

    public static int text_svg = 0x7f0803d1;

    public static int thumb_up = 0x7f0803d2;

    public static int tiktok = 0x7f0803d3;

    public static int tips_double = 0x7f0803d4;

    public static int tips_tribble = 0x7f0803d5;

    public static int title_morereward = 0x7f0803d6;

    public static int title_morereward_en = 0x7f0803d7;

    public static int title_task = 0x7f0803d8;

    public static int title_task_en = 0x7f0803d9;

    public static int tmp_tag = 0x7f0803da;

    public static int tongue = 0x7f0803db;

    public static int tooltip_indicator = 0x7f0803de;

    public static int top_create_btn = 0x7f0803df;

    public static int tutorial_1 = 0x7f0803e0;

    public static int tutorial_2 = 0x7f0803e1;

    public static int tutorial_3 = 0x7f0803e2;

    public static int tutorial_4 = 0x7f0803e3;

    public static int tutorial_5 = 0x7f0803e4;

    public static int tutorial_completed = 0x7f0803e5;

    public static int tutorial_pointer = 0x7f0803e6;

    public static int tutorial_success = 0x7f0803e7;

    public static int twotwoduck = 0x7f0803e8;

    public static int twotwoduck_en = 0x7f0803e9;

    public static int undo = 0x7f0803f3;

    public static int undo_icon = 0x7f0803f4;

    public static int undo_svg = 0x7f0803f5;

    public static int unstar = 0x7f0803f6;

    public static int up_svg = 0x7f0803f7;

    public static int upload_btn = 0x7f0803f8;

    public static int usr_classic_arrow = 0x7f0803f9;

    public static int usr_classic_refreshing = 0x7f0803fa;

    public static int valid_code_bg = 0x7f0803fb;

    public static int vs_activity = 0x7f0803fc;

    public static int water_mark = 0x7f0803fd;

    public static int watermark_en = 0x7f0803fe;

    public static int what = 0x7f0803ff;

    public static int whoisrua_bg = 0x7f080400;

    public static int whoisrua_title = 0x7f080401;

    public static int window_background = 0x7f080402;

    public static int wx = 0x7f080403;
  }

  public static final class font {
    private font() {
    }

    public static int adlamdisplay = 0x7f090000;

    public static int changaone_regular = 0x7f090001;

    public static int cherrybombone = 0x7f090002;

    public static int duoguan = 0x7f090003;

    public static int dzjianghuzhaopaihei = 0x7f090004;

    public static int hanyilingxing = 0x7f090005;

    public static int jiangcheng_lvdonghei = 0x7f090006;

    public static int jingnanyuanmo = 0x7f090007;

    public static int rammettoone = 0x7f090008;

    public static int rubik_light = 0x7f09000a;

    public static int rubik_medium = 0x7f09000b;

    public static int rubik_regular = 0x7f09000c;

    public static int rubik_semibold = 0x7f09000d;

    public static int sourcehansanscn_bold = 0x7f09000e;

    public static int sourcehansanscn_heavy = 0x7f09000f;

    public static int sourcehansanscn_light = 0x7f090010;

    public static int sourcehansanscn_medium = 0x7f090011;

    public static int sourcehansanscn_regular = 0x7f090012;

    public static int wcdh = 0x7f090013;
  }

  public static final class id {
    private id() {
    }

    public static int btn_close = 0x7f0a006b;

    public static int button = 0x7f0a006c;

    public static int toast_message = 0x7f0a0228;
  }

  public static final class layout {
    private layout() {
    }

    public static int login_activity = 0x7f0d003b;

    public static int login_dialog_layout = 0x7f0d003c;

    public static int login_layout = 0x7f0d003d;

    public static int login_mobile_view = 0x7f0d003e;

    public static int styles = 0x7f0d0084;

    public static int toast_layout = 0x7f0d0086;
  }

  public static final class mipmap {
    private mipmap() {
    }

    public static int ic_launcher = 0x7f0f0000;

    public static int ic_launcher_round = 0x7f0f0001;
  }

  public static final class raw {
    private raw() {
    }

    public static int comment_remix_icon1 = 0x7f110000;

    public static int image = 0x7f110002;

    public static int like_collect_icon1 = 0x7f110003;

    public static int loading = 0x7f110004;

    public static int new_follow_icon1 = 0x7f110005;

    public static int refine_preview = 0x7f110006;

    public static int refine_preview_en = 0x7f110007;

    public static int thumbup = 0x7f110008;
  }

  public static final class string {
    private string() {
    }

    public static int Generated = 0x7f120000;

    public static int about_22duck = 0x7f12001c;

    public static int about_3_minutes = 0x7f12001d;

    public static int account_cancellation = 0x7f12001e;

    public static int account_cancellation_next = 0x7f12001f;

    public static int account_security = 0x7f120020;

    public static int add = 0x7f120021;

    public static int add_character_ref = 0x7f120022;

    public static int add_material_library_success = 0x7f120023;

    public static int add_my_raw_material_library = 0x7f120024;

    public static int add_prompt = 0x7f120025;

    public static int add_reference = 0x7f120026;

    public static int add_sticker = 0x7f120027;

    public static int add_stickers = 0x7f120028;

    public static int add_style_ref = 0x7f120029;

    public static int add_tags = 0x7f12002a;

    public static int add_text = 0x7f12002b;

    public static int add_text_content_please = 0x7f12002c;

    public static int add_text_title = 0x7f12002d;

    public static int add_title = 0x7f12002e;

    public static int add_title_please = 0x7f12002f;

    public static int added = 0x7f120030;

    public static int after = 0x7f120031;

    public static int agree = 0x7f120032;

    public static int agree_terms_privacy = 0x7f120033;

    public static int ai_create_try_it = 0x7f120034;

    public static int ai_generation_failed = 0x7f120035;

    public static int ai_generation_failed_notsafe = 0x7f120036;

    public static int ai_generation_in = 0x7f120037;

    public static int ai_magic_btn_generate = 0x7f120038;

    public static int ai_magic_cannot_pay_tips = 0x7f120039;

    public static int ai_magic_cannot_pay_tips_can_share = 0x7f12003a;

    public static int ai_magic_cannot_pay_tips_to_taskcenter = 0x7f12003b;

    public static int ai_magic_copy_dialog_cancel_text = 0x7f12003c;

    public static int ai_magic_copy_dialog_confirm_text = 0x7f12003d;

    public static int ai_magic_copy_dialog_title = 0x7f12003e;

    public static int ai_magic_create_fail_delete_and_add = 0x7f12003f;

    public static int ai_magic_create_fail_recreate = 0x7f120040;

    public static int ai_magic_fusion = 0x7f120041;

    public static int ai_magic_fusion_desc = 0x7f120042;

    public static int ai_magic_input_empty_tips = 0x7f120043;

    public static int ai_magic_keep = 0x7f120044;

    public static int ai_magic_keep_desc = 0x7f120045;

    public static int ai_magic_lock_tips_input_not_change = 0x7f120046;

    public static int ai_magic_multi_input_image = 0x7f120047;

    public static int ai_magic_multi_input_text = 0x7f120048;

    public static int ai_magic_tab_gif = 0x7f120049;

    public static int ai_magic_tab_image = 0x7f12004a;

    public static int ai_magic_tab_video = 0x7f12004b;

    public static int ai_magic_title = 0x7f12004c;

    public static int ai_material_tree_image_result_desc = 0x7f12004d;

    public static int ai_material_tree_input_desc = 0x7f12004e;

    public static int ai_material_tree_prompt = 0x7f12004f;

    public static int ai_material_tree_prompt_copy = 0x7f120050;

    public static int ai_material_tree_prompt_detail = 0x7f120051;

    public static int ai_material_tree_template_desc = 0x7f120052;

    public static int ai_material_tree_video_result_desc = 0x7f120053;

    public static int ai_recreate = 0x7f120054;

    public static int align = 0x7f120055;

    public static int all_done = 0x7f120056;

    public static int all_messages_loaded = 0x7f120057;

    public static int allow_multi_selection = 0x7f120058;

    public static int allow_remix = 0x7f120059;

    public static int already_update_to_date = 0x7f12005a;

    public static int also_clear_prompts_refs = 0x7f12005b;

    public static int and = 0x7f12005c;

    public static int app_icon = 0x7f120060;

    public static int auth_denied = 0x7f120063;

    public static int avatar = 0x7f120065;

    public static int before = 0x7f120066;

    public static int blacklist_failure = 0x7f120067;

    public static int blacklist_success = 0x7f120068;

    public static int block = 0x7f120069;

    public static int blocked_list = 0x7f12006a;

    public static int bonus = 0x7f12006b;

    public static int bonus_credits = 0x7f12006c;

    public static int bonus_credits_remaining = 0x7f12006d;

    public static int branch_tasks = 0x7f120074;

    public static int brand_22duck = 0x7f120075;

    public static int btn_do_the_same = 0x7f120076;

    public static int btn_redo = 0x7f120077;

    public static int by = 0x7f120078;

    public static int camera_permission_permanently_denied = 0x7f120080;

    public static int cancel = 0x7f120081;

    public static int cancel_blacklist_failure = 0x7f120082;

    public static int cancel_blacklist_success = 0x7f120083;

    public static int cancel_block = 0x7f120084;

    public static int cancel_collect_failure = 0x7f120085;

    public static int cancel_collect_success = 0x7f120086;

    public static int canvas_color = 0x7f120087;

    public static int canvas_import = 0x7f120088;

    public static int canvas_loading = 0x7f120089;

    public static int canvas_loading_failed = 0x7f12008a;

    public static int canvas_picker_color = 0x7f12008b;

    public static int canvas_ratio = 0x7f12008c;

    public static int canvas_ratio_tips = 0x7f12008d;

    public static int canvas_setting = 0x7f12008e;

    public static int canvas_switch = 0x7f12008f;

    public static int center_align = 0x7f120090;

    public static int change_another_ref = 0x7f120091;

    public static int change_cover = 0x7f120092;

    public static int character_ref = 0x7f120096;

    public static int character_ref_sample = 0x7f120097;

    public static int check_for_update = 0x7f120098;

    public static int check_in_dialog_skip = 0x7f120099;

    public static int check_in_dialog_title = 0x7f12009a;

    public static int check_in_now = 0x7f12009b;

    public static int choose_default_avatar = 0x7f12009c;

    public static int choose_from_library = 0x7f12009d;

    public static int circle_detail_tabs_all = 0x7f12009e;

    public static int circle_detail_tabs_feature = 0x7f12009f;

    public static int circle_detail_tabs_hot = 0x7f1200a0;

    public static int circle_exit_dialog_message = 0x7f1200a1;

    public static int circle_introduce_title = 0x7f1200a2;

    public static int circle_join = 0x7f1200a3;

    public static int circle_joined = 0x7f1200a4;

    public static int circle_search_hint = 0x7f1200a5;

    public static int circle_select = 0x7f1200a6;

    public static int claim_reward = 0x7f1200a7;

    public static int clear = 0x7f1200a8;

    public static int clear_all_history = 0x7f1200a9;

    public static int clear_canvas = 0x7f1200aa;

    public static int clear_face = 0x7f1200ab;

    public static int clear_image = 0x7f1200ac;

    public static int close = 0x7f1200ae;

    public static int close_teen_mode = 0x7f1200b1;

    public static int collect = 0x7f1200b2;

    public static int collect_failed = 0x7f1200b3;

    public static int collected = 0x7f1200b4;

    public static int color_blue = 0x7f1200b5;

    public static int color_green = 0x7f1200b6;

    public static int color_picker = 0x7f1200b7;

    public static int color_red = 0x7f1200b8;

    public static int comment = 0x7f1200b9;

    public static int comment_max_length = 0x7f1200ba;

    public static int commented_your_post = 0x7f1200bb;

    public static int comments_and_posts = 0x7f1200bc;

    public static int community_hot = 0x7f1200cf;

    public static int completed = 0x7f1200d0;

    public static int completed_your_post = 0x7f1200d1;

    public static int confirm = 0x7f1200d2;

    public static int confirm_delete = 0x7f1200d3;

    public static int confirm_delete_collect = 0x7f1200d4;

    public static int confirm_delete_draft = 0x7f1200d5;

    public static int confirm_delete_post_dialog = 0x7f1200d6;

    public static int confirm_preserve_area = 0x7f1200d7;

    public static int confirm_switch = 0x7f1200d8;

    public static int congratulations_get_label = 0x7f1200d9;

    public static int congratulations_get_title = 0x7f1200da;

    public static int contact_us = 0x7f1200db;

    public static int contact_us_placeholder = 0x7f1200dc;

    public static int contact_us_qrcode = 0x7f1200dd;

    public static int contact_us_title = 0x7f1200de;

    public static int content_circle_irrelevant = 0x7f1200df;

    public static int content_max_length = 0x7f1200e0;

    public static int content_update_failure = 0x7f1200e1;

    public static int content_update_success = 0x7f1200e2;

    public static int cooking_3mins = 0x7f1200e3;

    public static int cooking_almost_done = 0x7f1200e4;

    public static int cool_duck = 0x7f1200e5;

    public static int copy = 0x7f1200e6;

    public static int copy_fail = 0x7f1200e7;

    public static int copy_link = 0x7f1200e8;

    public static int copy_share_link = 0x7f1200e9;

    public static int copy_success = 0x7f1200ea;

    public static int copy_text = 0x7f1200eb;

    public static int create_meme_topics = 0x7f1200ed;

    public static int credits = 0x7f1200ee;

    public static int daily_tasks = 0x7f1200ef;

    public static int day_n = 0x7f1200f0;

    public static int days_ago = 0x7f1200f1;

    public static int de_demon_success = 0x7f1200f2;

    public static int default_web_client_id = 0x7f1200f5;

    public static int delete = 0x7f1200f6;

    public static int delete_artwork = 0x7f1200f7;

    public static int delete_failure = 0x7f1200f8;

    public static int delete_success = 0x7f1200f9;

    public static int describe_generate = 0x7f1200fa;

    public static int describe_your_idea = 0x7f1200fb;

    public static int description = 0x7f1200fc;

    public static int description_max_length = 0x7f1200fd;

    public static int disagree_and_exit = 0x7f1200fe;

    public static int discard_changes = 0x7f1200ff;

    public static int distinct_style = 0x7f120100;

    public static int do_tasks_get_credits_tip = 0x7f120101;

    public static int do_tasks_get_credits_title = 0x7f120102;

    public static int done = 0x7f120103;

    public static int doodle = 0x7f120104;

    public static int download = 0x7f120105;

    public static int draft = 0x7f120106;

    public static int draw_first = 0x7f120107;

    public static int edit = 0x7f120109;

    public static int edit_cover = 0x7f12010a;

    public static int edit_post = 0x7f12010b;

    public static int edit_post_title = 0x7f12010c;

    public static int edit_profile = 0x7f12010d;

    public static int empty_nickname_error = 0x7f12010e;

    public static int enabled_photo_permission = 0x7f12010f;

    public static int enhancing = 0x7f120110;

    public static int enter_invitation_code = 0x7f120111;

    public static int enter_rabbit_duck = 0x7f120112;

    public static int enter_your_name = 0x7f120113;

    public static int enter_your_nickname = 0x7f120114;

    public static int eraser = 0x7f120115;

    public static int excharge_invite_code = 0x7f120118;

    public static int excharge_invite_code_desc = 0x7f120119;

    public static int excharged_invite_code_desc = 0x7f12011a;

    public static int exit = 0x7f12011b;

    public static int expand_more_replies = 0x7f120150;

    public static int expand_rest_replies = 0x7f120151;

    public static int failed_to_complete_your_post = 0x7f120155;

    public static int fast_mode = 0x7f120159;

    public static int feedback = 0x7f12015a;

    public static int feedback_submit = 0x7f12015b;

    public static int fill_color = 0x7f12015c;

    public static int fill_the_nickname = 0x7f12015d;

    public static int fine_mode = 0x7f12015e;

    public static int follow = 0x7f12015f;

    public static int follow_failed = 0x7f120160;

    public static int followed = 0x7f120161;

    public static int follower = 0x7f120162;

    public static int followers_count = 0x7f120163;

    public static int following = 0x7f120164;

    public static int found_version = 0x7f120165;

    public static int freestyle = 0x7f120166;

    public static int gallery_permission_permanently_denied = 0x7f120167;

    public static int gcm_defaultSenderId = 0x7f120168;

    public static int generate_cosmic_identity = 0x7f120169;

    public static int generate_quality = 0x7f12016a;

    public static int generate_quality_subtitle = 0x7f12016b;

    public static int generated_by_magibun = 0x7f12016c;

    public static int get_verification_code = 0x7f12016d;

    public static int go_back = 0x7f12016e;

    public static int go_complete = 0x7f12016f;

    public static int go_create = 0x7f120170;

    public static int go_invite = 0x7f120171;

    public static int go_join_chat_group = 0x7f120172;

    public static int go_post = 0x7f120173;

    public static int go_posting = 0x7f120174;

    public static int go_task_center = 0x7f120175;

    public static int go_to_duck_circle = 0x7f120176;

    public static int google_api_key = 0x7f120177;

    public static int google_app_id = 0x7f120178;

    public static int google_crash_reporting_api_key = 0x7f120179;

    public static int google_storage_bucket = 0x7f12017a;

    public static int got_it = 0x7f12017b;

    public static int grid = 0x7f12017c;

    public static int help_me_generate = 0x7f12017d;

    public static int highlighted = 0x7f12017f;

    public static int highlighted_recommendation = 0x7f120180;

    public static int highlighted_success = 0x7f120181;

    public static int history = 0x7f120182;

    public static int hours_ago = 0x7f120183;

    public static int image = 0x7f120187;

    public static int image_select_album_all = 0x7f120188;

    public static int image_select_album_image = 0x7f120189;

    public static int image_select_album_video = 0x7f12018a;

    public static int inpaint = 0x7f12018d;

    public static int inpaint_mode = 0x7f12018e;

    public static int input_ai_brainstorm = 0x7f12018f;

    public static int input_ai_gifify = 0x7f120190;

    public static int input_ai_remix = 0x7f120191;

    public static int input_button_generate = 0x7f120192;

    public static int input_button_next = 0x7f120193;

    public static int input_tips_brainstorm = 0x7f120194;

    public static int input_tips_gifify = 0x7f120195;

    public static int input_tips_not_support_pictures = 0x7f120196;

    public static int input_tips_remix = 0x7f120197;

    public static int input_tips_select_picture = 0x7f120198;

    public static int input_tips_select_picture_not_support = 0x7f120199;

    public static int introduce_self = 0x7f12019a;

    public static int introduction = 0x7f12019b;

    public static int invalid_image_link = 0x7f12019c;

    public static int invalid_invitation_code = 0x7f12019d;

    public static int invitation_code = 0x7f12019e;

    public static int invitation_code_copied = 0x7f12019f;

    public static int invitation_code_excharged = 0x7f1201a0;

    public static int invite_friend_hint = 0x7f1201a1;

    public static int invite_item_desc = 0x7f1201a2;

    public static int invite_new_user = 0x7f1201a3;

    public static int invite_new_user_description = 0x7f1201a4;

    public static int join_chat_group = 0x7f1201a6;

    public static int join_chat_group_description = 0x7f1201a7;

    public static int join_now = 0x7f1201a8;

    public static int language_settings = 0x7f1201a9;

    public static int left_align = 0x7f1201aa;

    public static int like = 0x7f1201ab;

    public static int liked_your_comment = 0x7f1201ac;

    public static int liked_your_post = 0x7f1201ad;

    public static int liked_your_post_once = 0x7f1201ae;

    public static int liked_your_post_times = 0x7f1201af;

    public static int liked_your_post_twice = 0x7f1201b0;

    public static int likes = 0x7f1201b1;

    public static int likes_and_collects = 0x7f1201b2;

    public static int likes_count = 0x7f1201b3;

    public static int likes_interact_collect = 0x7f1201b4;

    public static int loading_more = 0x7f1201b5;

    public static int login = 0x7f1201b6;

    public static int login_cancelled = 0x7f1201b7;

    public static int logining = 0x7f1201b8;

    public static int logout = 0x7f1201b9;

    public static int lost_network = 0x7f1201ba;

    public static int magic_bun = 0x7f120204;

    public static int magic_publish_playground_content_1 = 0x7f120205;

    public static int magic_publish_playground_content_2 = 0x7f120206;

    public static int magic_publish_success = 0x7f120207;

    public static int magic_publish_text_length_limit = 0x7f120208;

    public static int max_10_tags = 0x7f12021f;

    public static int max_select_prompts = 0x7f120220;

    public static int meme_introduction = 0x7f120222;

    public static int meme_introduction_input_tips = 0x7f120223;

    public static int meme_source = 0x7f120224;

    public static int message_center = 0x7f120225;

    public static int messages = 0x7f120226;

    public static int mine_comments_edit_post = 0x7f120227;

    public static int mine_comments_view_post = 0x7f120228;

    public static int minutes_ago = 0x7f120229;

    public static int modified_avatar = 0x7f12022a;

    public static int modified_description = 0x7f12022b;

    public static int modified_name = 0x7f12022c;

    public static int modify_text_failed = 0x7f12022d;

    public static int modify_text_success = 0x7f12022e;

    public static int more_clear = 0x7f12022f;

    public static int more_functions = 0x7f120230;

    public static int morereward = 0x7f120231;

    public static int mutual_follow = 0x7f120270;

    public static int my_credits = 0x7f120271;

    public static int my_followers = 0x7f120272;

    public static int my_following = 0x7f120273;

    public static int my_invitation_code = 0x7f120274;

    public static int new_followers = 0x7f120276;

    public static int new_magic_publish = 0x7f120277;

    public static int new_version = 0x7f120278;

    public static int new_version_found = 0x7f120279;

    public static int nickname = 0x7f12027a;

    public static int no_currency = 0x7f12027b;

    public static int no_data = 0x7f12027c;

    public static int no_more_data_indicator = 0x7f12027d;

    public static int no_more_tip = 0x7f12027e;

    public static int no_share_content = 0x7f12027f;

    public static int not_save = 0x7f120280;

    public static int nothing_here = 0x7f120282;

    public static int notifications = 0x7f120283;

    public static int notifications_collect = 0x7f120284;

    public static int notifications_comment = 0x7f120285;

    public static int notifications_follow = 0x7f120286;

    public static int notifications_following_update = 0x7f120287;

    public static int notifications_like = 0x7f120288;

    public static int notifications_remix = 0x7f120289;

    public static int num_1 = 0x7f12028a;

    public static int num_2 = 0x7f12028b;

    public static int num_3 = 0x7f12028c;

    public static int num_4 = 0x7f12028d;

    public static int num_5 = 0x7f12028e;

    public static int num_6 = 0x7f12028f;

    public static int num_7 = 0x7f120290;

    public static int number_of_friends_invited = 0x7f120291;

    public static int ok = 0x7f120292;

    public static int open_teen_mode = 0x7f120293;

    public static int operation_failed = 0x7f120294;

    public static int original = 0x7f120295;

    public static int other_login_methods = 0x7f120296;

    public static int params_parse_error = 0x7f120297;

    public static int parse_image_failure = 0x7f120298;

    public static int people_browse_number = 0x7f12029e;

    public static int phone_number_length_should_be_11 = 0x7f12029f;

    public static int photo_album = 0x7f1202a0;

    public static int please_agree_terms_privacy = 0x7f1202a1;

    public static int please_ensure_the_photo_is_authorized = 0x7f1202a2;

    public static int please_enter_meme_topic = 0x7f1202a3;

    public static int please_enter_tag = 0x7f1202a4;

    public static int please_enter_topic_desc = 0x7f1202a5;

    public static int please_fill_in_the_template = 0x7f1202a6;

    public static int please_input = 0x7f1202a7;

    public static int please_input_correct_verification_code = 0x7f1202a8;

    public static int please_input_phone_number = 0x7f1202a9;

    public static int please_input_verification_code = 0x7f1202aa;

    public static int please_read_carefully = 0x7f1202ab;

    public static int please_select = 0x7f1202ac;

    public static int please_select_a_valid_template = 0x7f1202ad;

    public static int please_upload_topic_cover = 0x7f1202ae;

    public static int please_wait = 0x7f1202af;

    public static int please_wait_upload_topic_cover_complete = 0x7f1202b0;

    public static int post = 0x7f1202b1;

    public static int post_de_demon = 0x7f1202b2;

    public static int post_deleted = 0x7f1202b3;

    public static int post_detail_ai_task_not_finish = 0x7f1202b4;

    public static int post_detail_all_comments = 0x7f1202b5;

    public static int post_detail_dialog_item_copy = 0x7f1202b6;

    public static int post_detail_dialog_item_delete = 0x7f1202b7;

    public static int post_detail_lock_tips_giffy_input_not_change = 0x7f1202b8;

    public static int post_detail_lock_tips_remix_input_not_change = 0x7f1202b9;

    public static int post_detail_text_reply = 0x7f1202ba;

    public static int post_edit_at = 0x7f1202bb;

    public static int post_new = 0x7f1202bc;

    public static int post_problem_cannot_publish = 0x7f1202bd;

    public static int preserve_selected_area = 0x7f1202be;

    public static int privacy_dialog_1 = 0x7f1202bf;

    public static int privacy_dialog_2 = 0x7f1202c0;

    public static int privacy_dialog_3 = 0x7f1202c1;

    public static int privacy_dialog_4 = 0x7f1202c2;

    public static int privacy_dialog_5 = 0x7f1202c3;

    public static int privacy_policy = 0x7f1202c4;

    public static int private_only = 0x7f1202c5;

    public static int problem_canvas = 0x7f1202c6;

    public static int problem_community = 0x7f1202c7;

    public static int problem_content = 0x7f1202c8;

    public static int problem_crash = 0x7f1202c9;

    public static int problem_description = 0x7f1202ca;

    public static int problem_description_placeholder = 0x7f1202cb;

    public static int problem_display = 0x7f1202cc;

    public static int problem_function = 0x7f1202cd;

    public static int problem_message = 0x7f1202ce;

    public static int problem_other = 0x7f1202cf;

    public static int problem_profile = 0x7f1202d0;

    public static int problem_publish = 0x7f1202d1;

    public static int problem_review = 0x7f1202d2;

    public static int problem_safety = 0x7f1202d3;

    public static int problem_type = 0x7f1202d4;

    public static int processing_draft = 0x7f1202d5;

    public static int processing_video = 0x7f1202d6;

    public static int project_id = 0x7f1202d7;

    public static int prompt_category = 0x7f1202d8;

    public static int public_visible = 0x7f1202d9;

    public static int publish_dialog_item_ai_generate = 0x7f1202da;

    public static int publish_dialog_item_create_terrier_topic = 0x7f1202db;

    public static int publish_dialog_item_upload_image = 0x7f1202dc;

    public static int publish_failure = 0x7f1202dd;

    public static int publish_hot_material = 0x7f1202de;

    public static int publish_item_add_image = 0x7f1202df;

    public static int publish_my_creation = 0x7f1202e0;

    public static int publish_my_photo = 0x7f1202e1;

    public static int publish_success = 0x7f1202e2;

    public static int publish_text_length_limit = 0x7f1202e3;

    public static int published_at = 0x7f1202e4;

    public static int publishing = 0x7f1202e5;

    public static int push_post_select_image_count_tips = 0x7f1202e6;

    public static int qq_not_installed = 0x7f1202e7;

    public static int rate_our_app = 0x7f1202ea;

    public static int re_get_verification_code = 0x7f1202eb;

    public static int really_clear_canvas = 0x7f1202ec;

    public static int received_comments_and_posts = 0x7f1202ed;

    public static int received_likes_and_collects = 0x7f1202ee;

    public static int recently_used = 0x7f1202ef;

    public static int reconnect_network = 0x7f1202f0;

    public static int redo = 0x7f1202f1;

    public static int redo_elememt_edit_material = 0x7f1202f2;

    public static int redo_elememt_edit_result = 0x7f1202f3;

    public static int ref_discard = 0x7f1202f4;

    public static int refine = 0x7f1202f5;

    public static int refine_now = 0x7f1202f6;

    public static int reject = 0x7f1202f7;

    public static int related_topic = 0x7f1202f8;

    public static int remix = 0x7f1202f9;

    public static int remixed_your_post = 0x7f1202fa;

    public static int remove_circle = 0x7f1202fb;

    public static int replied_your_comment = 0x7f1202fc;

    public static int replied_your_post = 0x7f1202fd;

    public static int reply = 0x7f1202fe;

    public static int report = 0x7f1202ff;

    public static int report_failure = 0x7f120300;

    public static int report_success = 0x7f120301;

    public static int reset = 0x7f120302;

    public static int resolution = 0x7f120303;

    public static int rich_texture = 0x7f120304;

    public static int right_align = 0x7f120305;

    public static int role = 0x7f120306;

    public static int role_name = 0x7f120307;

    public static int save = 0x7f120308;

    public static int save_draft_and_exit = 0x7f120309;

    public static int save_draft_and_exit_btn_cancel = 0x7f12030a;

    public static int save_draft_and_exit_btn_confirm = 0x7f12030b;

    public static int save_draft_and_exit_content = 0x7f12030c;

    public static int save_draft_and_exit_title = 0x7f12030d;

    public static int save_draft_failed = 0x7f12030e;

    public static int save_original_image = 0x7f12030f;

    public static int save_picture = 0x7f120310;

    public static int save_picture_failure = 0x7f120311;

    public static int save_picture_success = 0x7f120312;

    public static int save_poster = 0x7f120313;

    public static int save_to_draft_success = 0x7f120314;

    public static int save_to_photos = 0x7f120315;

    public static int save_video = 0x7f120316;

    public static int saved = 0x7f120317;

    public static int saving = 0x7f120318;

    public static int say_something = 0x7f120319;

    public static int say_something_more = 0x7f12031a;

    public static int say_something_more_now = 0x7f12031b;

    public static int screenshot_failed = 0x7f12031c;

    public static int screenshot_preparing = 0x7f12031d;

    public static int search = 0x7f12031e;

    public static int search_tab_circle = 0x7f120320;

    public static int search_tab_post = 0x7f120321;

    public static int search_tab_template = 0x7f120322;

    public static int search_tab_topic = 0x7f120323;

    public static int search_tab_user = 0x7f120324;

    public static int seconds_ago = 0x7f120328;

    public static int select_from_below = 0x7f12032a;

    public static int select_gender = 0x7f12032b;

    public static int select_image = 0x7f12032c;

    public static int send = 0x7f12032e;

    public static int send_failed = 0x7f12032f;

    public static int send_success = 0x7f120330;

    public static int settings = 0x7f120331;

    public static int share = 0x7f120332;

    public static int share_cancelled = 0x7f120333;

    public static int share_failure = 0x7f120334;

    public static int share_success = 0x7f120335;

    public static int share_to = 0x7f120336;

    public static int shuffle = 0x7f120337;

    public static int simple_background = 0x7f12033a;

    public static int single_figure = 0x7f12033b;

    public static int skip = 0x7f12033c;

    public static int slider = 0x7f12033d;

    public static int something_went_wrong = 0x7f12033f;

    public static int spectrum = 0x7f120340;

    public static int start_generating_your_post = 0x7f120341;

    public static int started_following_you = 0x7f120342;

    public static int starter_tasks = 0x7f120343;

    public static int sticker_add_failed = 0x7f120348;

    public static int sticker_composition_failed = 0x7f120349;

    public static int streak_days_1 = 0x7f12034a;

    public static int streak_days_2 = 0x7f12034b;

    public static int streak_reminder = 0x7f12034c;

    public static int streak_reminder_failed = 0x7f12034d;

    public static int stroke = 0x7f12034e;

    public static int style = 0x7f12034f;

    public static int style_ref = 0x7f120350;

    public static int style_ref_sample = 0x7f120351;

    public static int submitting = 0x7f120352;

    public static int summon_now = 0x7f120353;

    public static int swipe_try_template = 0x7f120354;

    public static int switch_background_color = 0x7f120355;

    public static int switch_canvas_ratio_clear_tips = 0x7f120356;

    public static int switch_canvas_tips = 0x7f120357;

    public static int system_share = 0x7f12035a;

    public static int tab_community = 0x7f12035c;

    public static int tab_home = 0x7f12035d;

    public static int tab_me = 0x7f12035e;

    public static int tab_message = 0x7f12035f;

    public static int take_photo = 0x7f120360;

    public static int tap_to_type = 0x7f120361;

    public static int task_center = 0x7f120362;

    public static int task_edit_confirm = 0x7f120363;

    public static int task_generating = 0x7f120364;

    public static int task_start_generating = 0x7f120365;

    public static int template_aggregate_hotest = 0x7f120366;

    public static int template_aggregate_latest = 0x7f120367;

    public static int template_has_no_other_ratio = 0x7f120368;

    public static int template_mode_switched = 0x7f120369;

    public static int template_ratio_switched = 0x7f12036b;

    public static int template_remix = 0x7f12036c;

    public static int terms = 0x7f12036d;

    public static int terms_of_uses = 0x7f12036e;

    public static int terrier = 0x7f12036f;

    public static int text_composition_failed = 0x7f120370;

    public static int think_again = 0x7f120371;

    public static int times_n = 0x7f120372;

    public static int title_community = 0x7f120373;

    public static int title_discover = 0x7f120374;

    public static int title_max_length = 0x7f120375;

    public static int title_teen_mode = 0x7f120376;

    public static int top_tab_featured = 0x7f120379;

    public static int top_tab_follow = 0x7f12037a;

    public static int top_tab_newest = 0x7f12037b;

    public static int topic = 0x7f12037c;

    public static int topic_add = 0x7f12037d;

    public static int topic_added_tips = 0x7f12037e;

    public static int topic_been_approved = 0x7f12037f;

    public static int topic_cover = 0x7f120380;

    public static int topic_edit_hint = 0x7f120381;

    public static int topic_hotest = 0x7f120382;

    public static int topic_images_title = 0x7f120383;

    public static int topic_latest = 0x7f120384;

    public static int topic_name = 0x7f120385;

    public static int topic_push_success_tips = 0x7f120386;

    public static int topic_review_not_approved = 0x7f120387;

    public static int topic_views = 0x7f120388;

    public static int total_comments = 0x7f120389;

    public static int unblock_user = 0x7f12038a;

    public static int unblock_user_success = 0x7f12038b;

    public static int undo = 0x7f12038c;

    public static int unfollow = 0x7f12038d;

    public static int unknown_error = 0x7f12038e;

    public static int unsaved = 0x7f12038f;

    public static int unsupported_platform = 0x7f120390;

    public static int update_background_failure = 0x7f120391;

    public static int update_now = 0x7f120392;

    public static int updating = 0x7f120393;

    public static int upload_content_may_involve_privacy_or_sensitive_info = 0x7f120394;

    public static int upload_failed = 0x7f120395;

    public static int upload_picture = 0x7f120396;

    public static int upload_the_picture = 0x7f120397;

    public static int upload_your_profile_picture = 0x7f120398;

    public static int uploading = 0x7f120399;

    public static int upscaling_wait = 0x7f12039a;

    public static int usage_history = 0x7f12039b;

    public static int usage_history_title = 0x7f12039c;

    public static int user_topic_been_approved = 0x7f12039d;

    public static int user_topic_review_not_approved = 0x7f12039e;

    public static int user_topic_update_locked = 0x7f12039f;

    public static int usr_avatar = 0x7f1203a0;

    public static int usr_last_load_time = 0x7f1203a1;

    public static int usr_last_refresh_time = 0x7f1203a2;

    public static int usr_load_completed = 0x7f1203a3;

    public static int usr_loading = 0x7f1203a4;

    public static int usr_pull_down_to_refresh = 0x7f1203a5;

    public static int usr_pull_up_to_load = 0x7f1203a6;

    public static int usr_refresh_completed = 0x7f1203a7;

    public static int usr_refreshing = 0x7f1203a8;

    public static int usr_release_to_load = 0x7f1203a9;

    public static int usr_release_to_refresh = 0x7f1203aa;

    public static int usr_time_format_pattern = 0x7f1203ab;

    public static int version_number = 0x7f1203ac;

    public static int video = 0x7f1203ad;

    public static int video_not_support_share = 0x7f1203ae;

    public static int view_post_detail = 0x7f1203af;

    public static int wan = 0x7f1203b0;

    public static int warm_tip = 0x7f1203b1;

    public static int wechat_api_init_failed = 0x7f1203b2;

    public static int wechat_callback_error = 0x7f1203b3;

    public static int wechat_not_installed = 0x7f1203b4;

    public static int welcome_to_ducduc = 0x7f1203b5;

    public static int what_are_you_thinking = 0x7f1203b6;

    public static int which_generation_are_you_from = 0x7f1203b7;

    public static int working_on_it = 0x7f1203b8;

    public static int year_birth = 0x7f1203b9;
  }

  public static final class style {
    private style() {
    }

    public static int DialogActivityTheme = 0x7f130122;

    public static int DialogTheme = 0x7f130123;

    public static int FullTransparent = 0x7f130149;

    public static int Theme_DucDuc = 0x7f13024f;

    public static int TranslucentDialog = 0x7f130311;

    public static int TransparentAppTheme = 0x7f130312;

    public static int TransparentBottomSheet = 0x7f130313;
  }

  public static final class xml {
    private xml() {
    }

    public static int backup_rules = 0x7f150000;

    public static int data_extraction_rules = 0x7f150001;

    public static int file_paths = 0x7f150002;

    public static int network_security_config = 0x7f150004;
  }
}
