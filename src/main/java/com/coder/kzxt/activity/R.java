package com.coder.kzxt.activity;

public final class R {

    public static final class styleable {
        public static final int AddFloatingActionButton_fab_plusIconColor = 0;
        public static final int ArcMenu_position = 0;
        public static final int ArcMenu_radius = 1;
        public static final int FancyCoverFlow_actionDistance = 5;
        public static final int FancyCoverFlow_maxRotation = 3;
        public static final int FancyCoverFlow_scaleDownGravity = 4;
        public static final int FancyCoverFlow_unselectedAlpha = 0;
        public static final int FancyCoverFlow_unselectedSaturation = 1;
        public static final int FancyCoverFlow_unselectedScale = 2;
        public static final int FloatingActionButton_fab_colorDisabled = 1;
        public static final int FloatingActionButton_fab_colorNormal = 2;
        public static final int FloatingActionButton_fab_colorPressed = 0;
        public static final int FloatingActionButton_fab_icon = 3;
        public static final int FloatingActionButton_fab_size = 4;
        public static final int FloatingActionButton_fab_stroke_visible = 6;
        public static final int FloatingActionButton_fab_title = 5;
        public static final int FloatingActionsMenu_fab_addButtonColorNormal = 1;
        public static final int FloatingActionsMenu_fab_addButtonColorPressed = 0;
        public static final int FloatingActionsMenu_fab_addButtonPlusIconColor = 3;
        public static final int FloatingActionsMenu_fab_addButtonSize = 2;
        public static final int FloatingActionsMenu_fab_addButtonStrokeVisible = 4;
        public static final int FloatingActionsMenu_fab_expandDirection = 7;
        public static final int FloatingActionsMenu_fab_labelStyle = 5;
        public static final int FloatingActionsMenu_fab_labelsPosition = 6;
        public static final int FlowLayout_LayoutParams_layout_breakLine = 0;
        public static final int FlowLayout_LayoutParams_layout_horizontalSpacing = 1;
        public static final int FlowLayout_horizontalSpacing = 0;
        public static final int FlowLayout_numColumns = 2;
        public static final int FlowLayout_verticalSpacing = 1;
        public static final int PagerSlidingTabStrip_pstsDividerColor = 2;
        public static final int PagerSlidingTabStrip_pstsDividerPadding = 5;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor = 0;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight = 3;
        public static final int PagerSlidingTabStrip_pstsScrollOffset = 7;
        public static final int PagerSlidingTabStrip_pstsShouldExpand = 9;
        public static final int PagerSlidingTabStrip_pstsTabBackground = 8;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight = 6;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps = 10;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor = 1;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight = 4;
        public static final int PagerSlidingTabStrip_selectedTabTextColor = 11;
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int RoundProgressBar_max = 5;
        public static final int RoundProgressBar_roundColor = 0;
        public static final int RoundProgressBar_roundProgressColor = 1;
        public static final int RoundProgressBar_roundWidth = 2;
        public static final int RoundProgressBar_style = 7;
        public static final int RoundProgressBar_textColor = 3;
        public static final int RoundProgressBar_textIsDisplayable = 6;
        public static final int RoundProgressBar_textSize = 4;
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_border_color = 3;
        public static final int RoundedImageView_border_width = 2;
        public static final int RoundedImageView_corner_radius = 1;
        public static final int RoundedImageView_mutate_background = 4;
        public static final int RoundedImageView_oval = 5;
        public static final int SlidingMenu_behindOffset = 3;
        public static final int SlidingMenu_behindScrollScale = 5;
        public static final int SlidingMenu_behindWidth = 4;
        public static final int SlidingMenu_fadeDegree = 11;
        public static final int SlidingMenu_fadeEnabled = 10;
        public static final int SlidingMenu_mode = 0;
        public static final int SlidingMenu_selectorDrawable = 13;
        public static final int SlidingMenu_selectorEnabled = 12;
        public static final int SlidingMenu_shadowDrawable = 8;
        public static final int SlidingMenu_shadowWidth = 9;
        public static final int SlidingMenu_touchModeAbove = 6;
        public static final int SlidingMenu_touchModeBehind = 7;
        public static final int SlidingMenu_viewAbove = 1;
        public static final int SlidingMenu_viewBehind = 2;
        public static final int StaggeredGridView_column_count = 0;
        public static final int StaggeredGridView_column_count_landscape = 2;
        public static final int StaggeredGridView_column_count_portrait = 1;
        public static final int StaggeredGridView_grid_paddingBottom = 7;
        public static final int StaggeredGridView_grid_paddingLeft = 4;
        public static final int StaggeredGridView_grid_paddingRight = 5;
        public static final int StaggeredGridView_grid_paddingTop = 6;
        public static final int StaggeredGridView_item_margin = 3;
        public static final int[] AddFloatingActionButton = new int[]{
            2130771970
        };
        public static final int[] ArcMenu = new int[]{
            2130771968,
            2130771969
        };
        public static final int[] FancyCoverFlow = new int[]{
            2130771971,
            2130771972,
            2130771973,
            2130771974,
            2130771975,
            2130771976
        };
        public static final int[] FloatingActionButton = new int[]{
            2130771977,
            2130771978,
            2130771979,
            2130771980,
            2130771981,
            2130771982,
            2130771983
        };
        public static final int[] FloatingActionsMenu = new int[]{
            2130771984,
            2130771985,
            2130771986,
            2130771987,
            2130771988,
            2130771989,
            2130771990,
            2130771991
        };
        public static final int[] FlowLayout = new int[]{
            2130771992,
            2130771993,
            2130771994
        };
        public static final int[] FlowLayout_LayoutParams = new int[]{
            2130771995,
            2130771996
        };
        public static final int[] PagerSlidingTabStrip = new int[]{
            2130771997,
            2130771998,
            2130771999,
            2130772000,
            2130772001,
            2130772002,
            2130772003,
            2130772004,
            2130772005,
            2130772006,
            2130772007,
            2130772008
        };
        public static final int[] PullToRefresh = new int[]{
            2130772009,
            2130772010,
            2130772011,
            2130772012,
            2130772013,
            2130772014,
            2130772015,
            2130772016,
            2130772017,
            2130772018,
            2130772019,
            2130772020,
            2130772021,
            2130772022,
            2130772023,
            2130772024,
            2130772025,
            2130772026,
            2130772027
        };
        public static final int[] RoundProgressBar = new int[]{
            2130772028,
            2130772029,
            2130772030,
            2130772031,
            2130772032,
            2130772033,
            2130772034,
            2130772035
        };
        public static final int[] RoundedImageView = new int[]{
            16843037,
            2130772036,
            2130772037,
            2130772038,
            2130772039,
            2130772040
        };
        public static final int[] SlidingMenu = new int[]{
            2130772041,
            2130772042,
            2130772043,
            2130772044,
            2130772045,
            2130772046,
            2130772047,
            2130772048,
            2130772049,
            2130772050,
            2130772051,
            2130772052,
            2130772053,
            2130772054
        };
        public static final int[] StaggeredGridView = new int[]{
            2130772055,
            2130772056,
            2130772057,
            2130772058,
            2130772059,
            2130772060,
            2130772061,
            2130772062
        };
    }

    public static final class style {
        public static final int AnimHead = 2131165186;
        public static final int AnimationPopup = 2131165187;
        public static final int AnimationPopupUp = 2131165188;
        public static final int AppBaseTheme = 2131165184;
        public static final int AppTheme = 2131165189;
        public static final int CustomCheckboxTheme = 2131165190;
        public static final int DialogBlack = 2131165191;
        public static final int Dialog_Translucent_NoTitle = 2131165192;
        public static final int ImageScale = 2131165193;
        public static final int ImageloadingDialogStyle = 2131165194;
        public static final int chat_content_date_style = 2131165195;
        public static final int chat_text_date_style = 2131165196;
        public static final int chat_text_name_style = 2131165197;
        public static final int custom_dialog = 2131165185;
        public static final int downloadCheckboxTheme = 2131165198;
        public static final int font_gray = 2131165199;
        public static final int font_gray_single = 2131165200;
        public static final int font_gray_small = 2131165201;
        public static final int font_gray_small_single = 2131165202;
        public static final int font_normal = 2131165203;
        public static final int font_normal_single = 2131165204;
        public static final int font_normal_small = 2131165205;
        public static final int font_normal_small_single = 2131165206;
        public static final int font_red_small_single = 2131165207;
        public static final int font_white = 2131165208;
        public static final int font_white_single = 2131165209;
        public static final int font_white_small = 2131165210;
        public static final int font_white_small_single = 2131165211;
        public static final int grayHorizontallLine = 2131165212;
        public static final int grayVerticalLine = 2131165213;
        public static final int loading_dialog = 2131165214;
        public static final int markRatingBar = 2131165215;
        public static final int menu_labels_style = 2131165216;
        public static final int popwin_anim_horizontal_style = 2131165217;
        public static final int question_footbar_cutline = 2131165218;
        public static final int roomRatingBar = 2131165219;
        public static final int setting_textview_style = 2131165220;
        public static final int style_charge_text = 2131165221;
        public static final int style_text0 = 2131165222;
        public static final int style_text1 = 2131165223;
        public static final int style_text2 = 2131165224;
        public static final int style_text3 = 2131165225;
        public static final int tab_rb_style = 2131165226;
        public static final int video_player_seekbar = 2131165227;
    }

    public static final class string {
        public static final int about_we = 2131361792;
        public static final int account_balance = 2131361793;
        public static final int account_m = 2131361794;
        public static final int account_no = 2131361795;
        public static final int account_no_text1 = 2131361796;
        public static final int account_no_text2 = 2131361797;
        public static final int account_no_text3_before = 2131361798;
        public static final int account_no_text4 = 2131361799;
        public static final int action_settings = 2131361800;
        public static final int add_class = 2131361801;
        public static final int add_class_limit = 2131361802;
        public static final int add_class_now = 2131361803;
        public static final int add_course = 2131361804;
        public static final int add_description = 2131361805;
        public static final int add_description_choice = 2131361806;
        public static final int add_exam = 2131361807;
        public static final int add_images = 2131361808;
        public static final int add_member = 2131361809;
        public static final int add_one = 2131361810;
        public static final int add_picture_limit = 2131361811;
        public static final int add_student_edit_hint = 2131361812;
        public static final int add_stus = 2131361813;
        public static final int add_tea_class = 2131361814;
        public static final int add_work = 2131361815;
        public static final int adopt = 2131361816;
        public static final int adopt_best_answer = 2131361817;
        public static final int agree = 2131361818;
        public static final int alipay = 2131361819;
        public static final int all = 2131361820;
        public static final int all_begin = 2131361821;
        public static final int all_collect = 2131361822;
        public static final int all_course = 2131361823;
        public static final int all_goods_money = 2131361824;
        public static final int all_goods_pay_money = 2131361825;
        public static final int all_indent = 2131361826;
        public static final int all_pause = 2131361827;
        public static final int all_people_num = 2131361828;
        public static final int all_per = 2131361829;
        public static final int all_question = 2131361830;
        public static final int all_score = 2131361831;
        public static final int all_sel_scope = 2131361832;
        public static final int all_service = 2131361833;
        public static final int all_stu_charge = 2131361834;
        public static final int all_stu_free = 2131361835;
        public static final int all_stu_scope = 2131361836;
        public static final int all_tea_course = 2131361837;
        public static final int all_text = 2131361838;
        public static final int all_user = 2131361839;
        public static final int all_work = 2131361840;
        public static final int almost_one_month = 2131361841;
        public static final int almost_six_monthes = 2131361842;
        public static final int analysis = 2131361843;
        public static final int answer_success_topic = 2131361844;
        public static final int app_name = 2131361845;
        public static final int apply_list = 2131361846;
        public static final int appoint__committee = 2131361847;
        public static final int appoint_director = 2131361848;
        public static final int appraise = 2131361849;
        public static final int appraise_left = 2131361850;
        public static final int appraise_right = 2131361851;
        public static final int ask = 2131361852;
        public static final int authentication = 2131361853;
        public static final int averate_sign_rate = 2131361854;
        public static final int balance = 2131361855;
        public static final int balance_no = 2131361856;
        public static final int balance_pay = 2131361857;
        public static final int ban_add_course = 2131361858;
        public static final int blackboard = 2131361859;
        public static final int blackboard_hit = 2131361860;
        public static final int boutique_course = 2131361861;
        public static final int button_add = 2131361862;
        public static final int button_get_auth_code = 2131361863;
        public static final int button_message = 2131361864;
        public static final int button_remove = 2131361865;
        public static final int button_send = 2131361866;
        public static final int buy_free = 2131361867;
        public static final int buy_now = 2131361868;
        public static final int call = 2131361869;
        public static final int cancel = 2131361870;
        public static final int cancel_order_form = 2131361871;
        public static final int change = 2131361872;
        public static final int change_course_cover = 2131361873;
        public static final int change_text_bg = 2131361874;
        public static final int charge = 2131361875;
        public static final int charge_order_num = 2131361876;
        public static final int chart = 2131361877;
        public static final int chat = 2131361878;
        public static final int chat_history_avatar = 2131361879;
        public static final int chat_set = 2131361880;
        public static final int check_detail = 2131361881;
        public static final int check_more_reply = 2131361882;
        public static final int check_network = 2131361883;
        public static final int check_result = 2131361884;
        public static final int check_score = 2131361885;
        public static final int check_test_result = 2131361886;
        public static final int check_twocode_to_sign = 2131361887;
        public static final int check_version_title = 2131361888;
        public static final int check_work = 2131361889;
        public static final int checking = 2131361890;
        public static final int choice_a = 2131361891;
        public static final int choice_poster_type = 2131361892;
        public static final int choose_receive_people = 2131361893;
        public static final int cla_no_per = 2131361894;
        public static final int class_blackboard_len_hit = 2131361895;
        public static final int class_course = 2131361896;
        public static final int class_create_set_introduce = 2131361897;
        public static final int class_gambit = 2131361898;
        public static final int class_info = 2131361899;
        public static final int class_info_len_hit = 2131361900;
        public static final int class_introduce = 2131361901;
        public static final int class_logo = 2131361902;
        public static final int class_member = 2131361903;
        public static final int class_member_admin = 2131361904;
        public static final int class_member_creator = 2131361905;
        public static final int class_member_header = 2131361906;
        public static final int class_name = 2131361907;
        public static final int class_notifi_send = 2131361908;
        public static final int class_notifi_send_des = 2131361909;
        public static final int class_particulars = 2131361910;
        public static final int class_set = 2131361911;
        public static final int classs = 2131361912;
        public static final int clean_cache_title = 2131361913;
        public static final int clean_history = 2131361914;
        public static final int click_login = 2131361915;
        public static final int click_tosee_big_image = 2131361916;
        public static final int contact_course = 2131361917;
        public static final int contacted_course = 2131361918;
        public static final int content = 2131361919;
        public static final int conversation = 2131361920;
        public static final int conversation_notifi_send = 2131361921;
        public static final int copyright_code = 2131361922;
        public static final int correct = 2131361923;
        public static final int correct_result = 2131361924;
        public static final int count_down = 2131361925;
        public static final int count_down_time = 2131361926;
        public static final int course_caf_null_hit = 2131361927;
        public static final int course_detail = 2131361928;
        public static final int course_difficulty = 2131361929;
        public static final int course_downopen = 2131361930;
        public static final int course_free_null_hit = 2131361931;
        public static final int course_hours = 2131361932;
        public static final int course_introduce = 2131361933;
        public static final int course_is_free = 2131361934;
        public static final int course_name = 2131361935;
        public static final int course_name_face_hit = 2131361936;
        public static final int course_name_null_hit = 2131361937;
        public static final int course_not_choice = 2131361938;
        public static final int course_notifi_send = 2131361939;
        public static final int course_notifi_send_des = 2131361940;
        public static final int course_price = 2131361941;
        public static final int course_price_null_hit = 2131361942;
        public static final int course_recommend = 2131361943;
        public static final int course_scope = 2131361944;
        public static final int course_scope_null_hit = 2131361945;
        public static final int course_sel_classify = 2131361946;
        public static final int course_service = 2131361947;
        public static final int course_stu_days = 2131361948;
        public static final int course_stu_days_tip = 2131361949;
        public static final int course_table = 2131361950;
        public static final int course_tea = 2131361951;
        public static final int course_upclose = 2131361952;
        public static final int courses = 2131361953;
        public static final int create_course = 2131361954;
        public static final int create_time = 2131361955;
        public static final int create_user = 2131361956;
        public static final int day = 2131361957;
        public static final int dele_cha = 2131361958;
        public static final int delete = 2131361959;
        public static final int dialog_close = 2131361960;
        public static final int dialog_default_title = 2131361961;
        public static final int dialog_livelesson_abnormal = 2131361962;
        public static final int dialog_livelesson_cloes = 2131361963;
        public static final int dialog_livelesson_numLimit = 2131361964;
        public static final int dialog_livelesson_oneequipment = 2131361965;
        public static final int dialog_livelesson_otherequipment = 2131361966;
        public static final int dialog_livelesson_prompt = 2131361967;
        public static final int do_work = 2131361968;
        public static final int dowload_address_text = 2131361969;
        public static final int dowloaded_course = 2131361970;
        public static final int dowloaded_service = 2131361971;
        public static final int download = 2131361972;
        public static final int download_complete = 2131361973;
        public static final int download_connect = 2131361974;
        public static final int downloading = 2131361975;
        public static final int dynamic_password = 2131361976;
        public static final int edittext_des = 2131361977;
        public static final int elect = 2131361978;
        public static final int email = 2131361979;
        public static final int enrol_year = 2131361980;
        public static final int enrol_year_limit = 2131361981;
        public static final int ensure_to_pay = 2131361982;
        public static final int ex_class = 2131361983;
        public static final int exam = 2131361984;
        public static final int excel_import = 2131361985;
        public static final int exchange = 2131361986;
        public static final int exercise = 2131361987;
        public static final int exercise_activity = 2131361988;
        public static final int expression_choice_panel = 2131361989;
        public static final int favor = 2131361990;
        public static final int favorite = 2131361991;
        public static final int female = 2131361992;
        public static final int fenge = 2131361993;
        public static final int file = 2131361994;
        public static final int file_come_from = 2131361995;
        public static final int find_by_email = 2131361996;
        public static final int find_by_phone = 2131361997;
        public static final int finish = 2131361998;
        public static final int forget_password = 2131361999;
        public static final int found_no_content = 2131362000;
        public static final int free = 2131362001;
        public static final int free_course = 2131362002;
        public static final int gambit = 2131362003;
        public static final int go_back = 2131362004;
        public static final int gold_course_hour = 2131362005;
        public static final int gole = 2131362006;
        public static final int good_course = 2131362007;
        public static final int goods_info = 2131362008;
        public static final int goon = 2131362009;
        public static final int goon_test = 2131362010;
        public static final int guess_you_like = 2131362011;
        public static final int hello_world = 2131362012;
        public static final int here_no_course = 2131362013;
        public static final int im_answer = 2131362014;
        public static final int im_stu = 2131362015;
        public static final int im_tea = 2131362016;
        public static final int incorrect = 2131362017;
        public static final int independent_gambit = 2131362018;
        public static final int infact_money = 2131362019;
        public static final int input_account_password_hint = 2131362020;
        public static final int input_add_content = 2131362021;
        public static final int input_add_title = 2131362022;
        public static final int input_answer_hint = 2131362023;
        public static final int input_auth_code_hint = 2131362024;
        public static final int input_class_introduce_hint = 2131362025;
        public static final int input_class_name_hit = 2131362026;
        public static final int input_class_name_len_hit = 2131362027;
        public static final int input_comment_hint = 2131362028;
    }
}
