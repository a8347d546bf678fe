package com.taltaza;

public final class R {

	public static final class anim {

		public static final int dismiss_modal_view = 0x7f040000;

		public static final int in_from_down = 0x7f040001;

		public static final int in_from_left = 0x7f040002;

		public static final int in_from_right = 0x7f040003;

		public static final int out_to_left = 0x7f040004;

		public static final int out_to_right = 0x7f040005;

		public static final int out_to_up = 0x7f040006;

		public static final int previous_view_hold = 0x7f040007;

		public static final int show_modal_view = 0x7f040008;
	}

	public static final class attr {

		public static final int auto_play = 0x7f010000;
	}

	public static final class color {

		public static final int aliceblue = 0x7f06002d;

		public static final int antiquewhite = 0x7f060023;

		public static final int aqua = 0x7f06007f;

		public static final int aquamarine = 0x7f060063;

		public static final int azure = 0x7f06002b;

		public static final int beige = 0x7f060028;

		public static final int bisque = 0x7f06000e;

		public static final int black = 0x7f06008e;

		public static final int black_one = 0x7f060095;

		public static final int blanchedalmond = 0x7f06000c;

		public static final int blue = 0x7f06008a;

		public static final int blueviolet = 0x7f06005c;

		public static final int brown = 0x7f060051;

		public static final int burlywood = 0x7f060035;

		public static final int cadetblue = 0x7f06006e;

		public static final int chartreuse = 0x7f060064;

		public static final int chocolate = 0x7f060040;

		public static final int coral = 0x7f060018;

		public static final int cornflowerblue = 0x7f06006d;

		public static final int cornsilk = 0x7f060008;

		public static final int crimson = 0x7f060038;

		public static final int cyan = 0x7f060080;

		public static final int darkblue = 0x7f06008c;

		public static final int darkcyan = 0x7f060086;

		public static final int darkgoldenrod = 0x7f060048;

		public static final int darkgray = 0x7f06004f;

		public static final int darkgreen = 0x7f060089;

		public static final int darkgrey = 0x7f060050;

		public static final int darkkhaki = 0x7f060045;

		public static final int darkmagenta = 0x7f06005a;

		public static final int darkolivegreen = 0x7f06006f;

		public static final int darkorange = 0x7f060017;

		public static final int darkorchid = 0x7f060053;

		public static final int darkred = 0x7f06005b;

		public static final int darksalmon = 0x7f060032;

		public static final int darkseagreen = 0x7f060058;

		public static final int darkslateblue = 0x7f060072;

		public static final int darkslategray = 0x7f060078;

		public static final int darkslategrey = 0x7f060079;

		public static final int darkturquoise = 0x7f060084;

		public static final int darkviolet = 0x7f060055;

		public static final int deepGrey = 0x7f06008f;

		public static final int deep_blue = 0x7f060000;

		public static final int deeppink = 0x7f06001c;

		public static final int deepskyblue = 0x7f060085;

		public static final int dimgray = 0x7f06006b;

		public static final int dodgerblue = 0x7f06007d;

		public static final int firebrick = 0x7f060049;

		public static final int floralwhite = 0x7f060006;

		public static final int forestgreen = 0x7f06007b;

		public static final int fuchsia = 0x7f06001d;

		public static final int gainsboro = 0x7f060037;

		public static final int ghostwhite = 0x7f060025;

		public static final int gold = 0x7f060012;

		public static final int goldenrod = 0x7f06003a;

		public static final int gray = 0x7f06005f;

		public static final int gray_two = 0x7f060092;

		public static final int green = 0x7f060088;

		public static final int greenyellow = 0x7f06004d;

		public static final int grey_one = 0x7f060091;

		public static final int grey_three = 0x7f060093;

		public static final int honeydew = 0x7f06002c;

		public static final int hotpink = 0x7f060019;

		public static final int indianred = 0x7f060042;

		public static final int indigo = 0x7f060070;

		public static final int ivory = 0x7f060002;

		public static final int khaki = 0x7f06002e;

		public static final int lavender = 0x7f060033;

		public static final int lavenderblush = 0x7f06000a;

		public static final int lawngreen = 0x7f060065;

		public static final int lemonchiffon = 0x7f060007;

		public static final int light_blue = 0x7f060094;

		public static final int lightblue = 0x7f06004e;

		public static final int lightcoral = 0x7f06002f;

		public static final int lightcyan = 0x7f060034;

		public static final int lightgoldenrodyellow = 0x7f060021;

		public static final int lightgray = 0x7f06003d;

		public static final int lightgreen = 0x7f060057;

		public static final int lightgrey = 0x7f06003e;

		public static final int lightpink = 0x7f060014;

		public static final int lightsalmon = 0x7f060016;

		public static final int lightseagreen = 0x7f06007c;

		public static final int lightskyblue = 0x7f06005d;

		public static final int lightslategray = 0x7f060067;

		public static final int lightsteelblue = 0x7f06004b;

		public static final int lightyellow = 0x7f060003;

		public static final int lime = 0x7f060082;

		public static final int limegreen = 0x7f060077;

		public static final int linen = 0x7f060022;

		public static final int magenta = 0x7f06001e;

		public static final int maroon = 0x7f060062;

		public static final int mediumaquamarine = 0x7f06006c;

		public static final int mediumblue = 0x7f06008b;

		public static final int mediumorchid = 0x7f060047;

		public static final int mediumpurple = 0x7f060056;

		public static final int mediumseagreen = 0x7f060076;

		public static final int mediumslateblue = 0x7f060066;

		public static final int mediumspringgreen = 0x7f060083;

		public static final int mediumturquoise = 0x7f060071;

		public static final int mediumvioletred = 0x7f060043;

		public static final int midnightblue = 0x7f06007e;

		public static final int mintcream = 0x7f060026;

		public static final int mistyrose = 0x7f06000d;

		public static final int moccasin = 0x7f06000f;

		public static final int navajowhite = 0x7f060010;

		public static final int navy = 0x7f06008d;

		public static final int oldlace = 0x7f060020;

		public static final int olive = 0x7f060060;

		public static final int olivedrab = 0x7f060069;

		public static final int orange = 0x7f060015;

		public static final int orangered = 0x7f06001b;

		public static final int orchid = 0x7f06003b;

		public static final int palegoldenrod = 0x7f060030;

		public static final int palegreen = 0x7f060054;

		public static final int paleturquoise = 0x7f06004c;

		public static final int palevioletred = 0x7f060039;

		public static final int papayawhip = 0x7f06000b;

		public static final int peachpuff = 0x7f060011;

		public static final int peru = 0x7f060041;

		public static final int pink = 0x7f060013;

		public static final int plum = 0x7f060036;

		public static final int powderblue = 0x7f06004a;

		public static final int purple = 0x7f060061;

		public static final int red = 0x7f06001f;

		public static final int rosybrown = 0x7f060046;

		public static final int royalblue = 0x7f060074;

		public static final int saddlebrown = 0x7f060059;

		public static final int salmon = 0x7f060024;

		public static final int sandybrown = 0x7f06002a;

		public static final int seagreen = 0x7f06007a;

		public static final int seashell = 0x7f060009;

		public static final int sienna = 0x7f060052;

		public static final int silver = 0x7f060044;

		public static final int skyblue = 0x7f06005e;

		public static final int slateblue = 0x7f06006a;

		public static final int slategray = 0x7f060068;

		public static final int snow = 0x7f060005;

		public static final int springgreen = 0x7f060081;

		public static final int steelblue = 0x7f060073;

		public static final int tan = 0x7f06003f;

		public static final int teal = 0x7f060087;

		public static final int thistle = 0x7f06003c;

		public static final int tomato = 0x7f06001a;

		public static final int transparent = 0x7f060090;

		public static final int turquoise = 0x7f060075;

		public static final int violet = 0x7f060031;

		public static final int wheat = 0x7f060029;

		public static final int white = 0x7f060001;

		public static final int whitesmoke = 0x7f060027;

		public static final int yellow = 0x7f060004;
	}

	public static final class dimen {

		public static final int activity_horizontal_margin = 0x7f070000;

		public static final int activity_vertical_margin = 0x7f070001;
	}

	public static final class drawable {

		public static final int add_follow = 0x7f020000;

		public static final int addfavouricon = 0x7f020001;

		public static final int arrow_down = 0x7f020002;

		public static final int arrow_up = 0x7f020003;

		public static final int at_other = 0x7f020004;

		public static final int background = 0x7f020005;

		public static final int bell_big = 0x7f020006;

		public static final int bell_big_gray = 0x7f020007;

		public static final int bell_small_bright = 0x7f020008;

		public static final int bell_small_dark = 0x7f020009;

		public static final int bell_small_gray = 0x7f02000a;

		public static final int bottom_bar_with_addfavour = 0x7f02000b;

		public static final int bottom_bar_with_removefavour = 0x7f02000c;

		public static final int bottombar_addfav = 0x7f02000d;

		public static final int bottombar_arrow = 0x7f02000e;

		public static final int bottombar_blue = 0x7f02000f;

		public static final int bottombar_deletefav = 0x7f020010;

		public static final int bottombar_removefav = 0x7f020011;

		public static final int bottombar_white = 0x7f020012;

		public static final int btn_atme = 0x7f020013;

		public static final int btn_search = 0x7f020014;

		public static final int buttom_bar = 0x7f020015;

		public static final int button_add_favour = 0x7f020016;

		public static final int button_back = 0x7f020017;

		public static final int button_home = 0x7f020018;

		public static final int button_l = 0x7f020019;

		public static final int button_l_on = 0x7f02001a;

		public static final int button_login = 0x7f02001b;

		public static final int button_m = 0x7f02001c;

		public static final int button_m_on = 0x7f02001d;

		public static final int button_r = 0x7f02001e;

		public static final int button_r_on = 0x7f02001f;

		public static final int button_regester = 0x7f020020;

		public static final int chart_label = 0x7f020021;

		public static final int checkbox_style = 0x7f020022;

		public static final int decrease_change_state = 0x7f020023;

		public static final int default_head = 0x7f020024;

		public static final int delete_float_frame = 0x7f020025;

		public static final int detail_price_box = 0x7f020026;

		public static final int dot_selected = 0x7f020027;

		public static final int dot_unselected = 0x7f020028;

		public static final int edit = 0x7f020029;

		public static final int edit_pick = 0x7f02002a;

		public static final int hchart_button_left = 0x7f02002b;

		public static final int hchart_button_left_on = 0x7f02002c;

		public static final int hchart_button_middle = 0x7f02002d;

		public static final int hchart_button_middle_on = 0x7f02002e;

		public static final int hchart_button_right = 0x7f02002f;

		public static final int hchart_button_right_on = 0x7f020030;

		public static final int ic_launcher = 0x7f020031;

		public static final int icon_star = 0x7f020032;

		public static final int image_bottom = 0x7f020033;

		public static final int image_down = 0x7f020034;

		public static final int image_middle = 0x7f020035;

		public static final int image_up = 0x7f020036;

		public static final int increase_change_state = 0x7f020037;

		public static final int insert_draft = 0x7f020038;

		public static final int insert_face = 0x7f020039;

		public static final int insert_mail = 0x7f02003a;

		public static final int insert_stock = 0x7f02003b;

		public static final int insert_topic = 0x7f02003c;

		public static final int insert_user = 0x7f02003d;

		public static final int insert_user_white = 0x7f02003e;

		public static final int list_cell_bg = 0x7f02003f;

		public static final int list_cell_bg_bottom = 0x7f020040;

		public static final int list_cell_bg_middle = 0x7f020041;

		public static final int list_cell_bg_top = 0x7f020042;

		public static final int list_green_center_block = 0x7f020043;

		public static final int list_green_center_block_line = 0x7f020044;

		public static final int list_green_right_block = 0x7f020045;

		public static final int list_red_center_block = 0x7f020046;

		public static final int list_red_center_block_line = 0x7f020047;

		public static final int list_red_right_block = 0x7f020048;

		public static final int logo = 0x7f020049;

		public static final int logo32 = 0x7f02004a;

		public static final int logo_taltaza = 0x7f02004b;

		public static final int my_home_bar = 0x7f02004c;

		public static final int my_home_bottom = 0x7f02004d;

		public static final int my_home_bottom_on = 0x7f02004e;

		public static final int my_home_collect = 0x7f02004f;

		public static final int my_home_collect_on = 0x7f020050;

		public static final int my_home_comment = 0x7f020051;

		public static final int my_home_comment_on = 0x7f020052;

		public static final int my_home_letter = 0x7f020053;

		public static final int my_home_letter_on = 0x7f020054;

		public static final int my_home_me = 0x7f020055;

		public static final int my_home_me_on = 0x7f020056;

		public static final int my_icon = 0x7f020057;

		public static final int nav_left01 = 0x7f020058;

		public static final int nav_left01_on = 0x7f020059;

		public static final int nav_left02 = 0x7f02005a;

		public static final int nav_left03 = 0x7f02005b;

		public static final int navi_add_button = 0x7f02005c;

		public static final int navi_done_button = 0x7f02005d;

		public static final int navi_register_button = 0x7f02005e;

		public static final int navi_submit_button = 0x7f02005f;

		public static final int new_notice = 0x7f020060;

		public static final int notification = 0x7f020061;

		public static final int person_bg = 0x7f020062;

		public static final int price_box1 = 0x7f020063;

		public static final int price_box2 = 0x7f020064;

		public static final int price_box_bottom_down = 0x7f020065;

		public static final int price_box_bottom_up = 0x7f020066;

		public static final int pull_up_bar_background = 0x7f020067;

		public static final int pull_up_bar_green_block = 0x7f020068;

		public static final int pull_up_bar_green_border = 0x7f020069;

		public static final int pull_up_bar_label1 = 0x7f02006a;

		public static final int pull_up_bar_label2 = 0x7f02006b;

		public static final int pull_up_bar_red_block = 0x7f02006c;

		public static final int pull_up_bar_red_border = 0x7f02006d;

		public static final int pull_up_bar_top = 0x7f02006e;

		public static final int pull_up_green_bg = 0x7f02006f;

		public static final int pull_up_green_red_bg = 0x7f020070;

		public static final int pull_up_red_bg = 0x7f020071;

		public static final int pull_up_red_green_bg = 0x7f020072;

		public static final int ranking = 0x7f020073;

		public static final int red_button = 0x7f020074;

		public static final int red_icon_new = 0x7f020075;

		public static final int red_point = 0x7f020076;

		public static final int red_triangle = 0x7f020077;

		public static final int remove_follow = 0x7f020078;

		public static final int removefavouricon = 0x7f020079;

		public static final int search_back_ground = 0x7f02007a;

		public static final int search_keyboard = 0x7f02007b;

		public static final int selected = 0x7f02007c;

		public static final int send = 0x7f02007d;

		public static final int setting = 0x7f02007e;

		public static final int shake = 0x7f02007f;

		public static final int shake_result = 0x7f020080;

		public static final int shoucang = 0x7f020081;

		public static final int shoucangquxiao = 0x7f020082;

		public static final int sym_keyboard_shift = 0x7f020083;

		public static final int tab = 0x7f020084;

		public static final int tab_bar_background = 0x7f020085;

		public static final int tab_selected = 0x7f020086;

		public static final int unselected = 0x7f020087;

		public static final int vchart_button_left = 0x7f020088;

		public static final int vchart_button_left_on = 0x7f020089;

		public static final int vchart_button_middle = 0x7f02008a;

		public static final int vchart_button_middle_on = 0x7f02008b;

		public static final int vchart_button_right = 0x7f02008c;

		public static final int vchart_button_right_alert = 0x7f02008d;

		public static final int vchart_button_right_alert_on = 0x7f02008e;

		public static final int view_title = 0x7f02008f;

		public static final int voice00 = 0x7f020090;

		public static final int voice01 = 0x7f020091;

		public static final int voice02 = 0x7f020092;

		public static final int voice03 = 0x7f020093;

		public static final int voice04 = 0x7f020094;

		public static final int voice05 = 0x7f020095;

		public static final int voice_divider = 0x7f020096;

		public static final int voice_error = 0x7f020097;

		public static final int voicebg = 0x7f020098;

		public static final int voicebg_error = 0x7f020099;

		public static final int voicebn = 0x7f02009a;

		public static final int weibodelete = 0x7f02009b;

		public static final int welcome = 0x7f02009c;

		public static final int welcome_360 = 0x7f02009d;

		public static final int welcome_wdj = 0x7f02009e;
	}

	public static final class id {

		public static final int AddFavour = 0x7f0b01ae;

		public static final int EditFavour = 0x7f0b01ad;

		public static final int HomeActivityMainLayout = 0x7f0b000f;

		public static final int RelativeLayout = 0x7f0b00d0;

		public static final int SHSZLabel = 0x7f0b0014;

		public static final int addButton = 0x7f0b005f;

		public static final int addFavourButton = 0x7f0b010a;

		public static final int add_alert = 0x7f0b01af;

		public static final int alert_bell = 0x7f0b0068;

		public static final int amount = 0x7f0b0018;

		public static final int amountLabel = 0x7f0b0036;

		public static final int amplitudeLabel = 0x7f0b0034;

		public static final int amplitude_down_to = 0x7f0b0160;

		public static final int amplitude_down_to_bell = 0x7f0b0157;

		public static final int amplitude_down_to_percent = 0x7f0b0161;

		public static final int amplitude_up_to = 0x7f0b015e;

		public static final int amplitude_up_to_bell = 0x7f0b0156;

		public static final int amplitude_up_to_percent = 0x7f0b015f;

		public static final int arrow = 0x7f0b0150;

		public static final int arrowImage = 0x7f0b0052;

		public static final int at_ohter = 0x7f0b0113;

		public static final int attention_divider_textView = 0x7f0b00f3;

		public static final int attention_image = 0x7f0b0114;

		public static final int attention_num_textView = 0x7f0b00f2;

		public static final int attention_textView = 0x7f0b00f1;

		public static final int back_button = 0x7f0b0002;

		public static final int background = 0x7f0b0117;

		public static final int banner = 0x7f0b0123;

		public static final int basic_info = 0x7f0b006a;

		public static final int beforeEndPrice = 0x7f0b0030;

		public static final int beforeEndPriceLabel = 0x7f0b002c;

		public static final int birth = 0x7f0b0072;

		public static final int blogButton = 0x7f0b00db;

		public static final int bottomBarIndexStaticText = 0x7f0b0020;

		public static final int bottomBarScroll = 0x7f0b0013;

		public static final int bottomBarScroll1 = 0x7f0b0019;

		public static final int bottom_bar = 0x7f0b0011;

		public static final int bottom_bar_R = 0x7f0b0012;

		public static final int bottom_layout = 0x7f0b0105;

		public static final int bottombar_arrow = 0x7f0b001b;

		public static final int bottombar_fav = 0x7f0b001e;

		public static final int bottombar_white = 0x7f0b001a;

		public static final int button = 0x7f0b018a;

		public static final int button1 = 0x7f0b012f;

		public static final int button1day = 0x7f0b0059;

		public static final int button1min = 0x7f0b005a;

		public static final int button1month = 0x7f0b0057;

		public static final int button1week = 0x7f0b0058;

		public static final int buttonGetActionCode = 0x7f0b0125;

		public static final int buttonLogin = 0x7f0b00d7;

		public static final int buttonSetChange = 0x7f0b0043;

		public static final int buttonSubmitActionCode = 0x7f0b019a;

		public static final int button_layout = 0x7f0b0189;

		public static final int taltazaRedPoint = 0x7f0b0147;

		public static final int candleBox = 0x7f0b018f;

		public static final int change = 0x7f0b0171;

		public static final int changeValue = 0x7f0b0172;

		public static final int chart1day = 0x7f0b0191;

		public static final int chart1min = 0x7f0b0190;

		public static final int chart1month = 0x7f0b0193;

		public static final int chart1week = 0x7f0b0192;

		public static final int checkBox_fund = 0x7f0b0083;

		public static final int checkBox_futures = 0x7f0b0085;

		public static final int checkBox_fx = 0x7f0b0081;

		public static final int checkBox_insurance = 0x7f0b0087;

		public static final int checkBox_other = 0x7f0b008b;

		public static final int checkBox_save = 0x7f0b0089;

		public static final int checkBox_stock = 0x7f0b007f;

		public static final int check_button = 0x7f0b000c;

		public static final int collect = 0x7f0b01a9;

		public static final int collectButton = 0x7f0b01a5;

		public static final int comment = 0x7f0b01a8;

		public static final int commentPoint = 0x7f0b00e8;

		public static final int commentRedPoint = 0x7f0b00e9;

		public static final int commentRedPointNum = 0x7f0b00ea;

		public static final int comment_send_author = 0x7f0b00b2;

		public static final int content = 0x7f0b010c;

		public static final int contentLayout = 0x7f0b01ab;

		public static final int content_attention_layout = 0x7f0b00f0;

		public static final int content_detail_layout = 0x7f0b0100;

		public static final int content_fansi_layout = 0x7f0b00f4;

		public static final int content_head = 0x7f0b0130;

		public static final int content_onclick_layout = 0x7f0b00ef;

		public static final int content_predict_layout = 0x7f0b00fc;

		public static final int content_relative_layout = 0x7f0b003c;

		public static final int content_sign = 0x7f0b0133;

		public static final int content_speak_layout = 0x7f0b00f8;

		public static final int content_stock_alert = 0x7f0b014b;

		public static final int delete = 0x7f0b0066;

		public static final int deleteButton = 0x7f0b01a6;

		public static final int delete_alert = 0x7f0b01b0;

		public static final int delete_button = 0x7f0b0151;

		public static final int detail_textView = 0x7f0b0101;

		public static final int devidePrice = 0x7f0b00cc;

		public static final int dialog = 0x7f0b01a2;

		public static final int disclaimer = 0x7f0b0006;

		public static final int dividPercent = 0x7f0b0028;

		public static final int divider = 0x7f0b01a0;

		public static final int dividerLine = 0x7f0b0060;

		public static final int dividerLine1 = 0x7f0b00ee;

		public static final int dividerLine2 = 0x7f0b0103;

		public static final int dividerLine_down = 0x7f0b0094;

		public static final int dividerLine_down_1 = 0x7f0b0099;

		public static final int dividerLine_down_2 = 0x7f0b009f;

		public static final int dividerLine_down_3 = 0x7f0b00a6;

		public static final int dividerLine_left = 0x7f0b0092;

		public static final int dividerLine_left_1 = 0x7f0b0097;

		public static final int dividerLine_left_2 = 0x7f0b009d;

		public static final int dividerLine_left_3 = 0x7f0b00a4;

		public static final int dividerLine_right = 0x7f0b0093;

		public static final int dividerLine_right_1 = 0x7f0b0098;

		public static final int dividerLine_right_2 = 0x7f0b009e;

		public static final int dividerLine_right_3 = 0x7f0b00a5;

		public static final int dividerLine_up = 0x7f0b0091;

		public static final int done_button = 0x7f0b014a;

		public static final int dotsLayout = 0x7f0b0124;

		public static final int download = 0x7f0b011f;

		public static final int downloadingInfoText = 0x7f0b00ce;

		public static final int dragRefreshableListView = 0x7f0b0055;

		public static final int dragRefreshableWidget = 0x7f0b0053;

		public static final int dragUpdateProgress = 0x7f0b0051;

		public static final int draggingView = 0x7f0b0054;

		public static final int dreamChart = 0x7f0b005d;

		public static final int editFavourCell = 0x7f0b0062;

		public static final int editFavourListView = 0x7f0b0061;

		public static final int editTextFeedback = 0x7f0b00b7;

		public static final int edit_birth = 0x7f0b0073;

		public static final int edit_button = 0x7f0b00eb;

		public static final int edit_end = 0x7f0b00a1;

		public static final int edit_introduce = 0x7f0b008e;

		public static final int edit_invest_experience = 0x7f0b0079;

		public static final int edit_invest_money = 0x7f0b007b;

		public static final int edit_invest_type = 0x7f0b007d;

		public static final int edit_name = 0x7f0b0071;

		public static final int edit_nickname = 0x7f0b006c;

		public static final int edit_now_address = 0x7f0b0077;

		public static final int edit_pick_button = 0x7f0b0167;

		public static final int edit_province = 0x7f0b0075;

		public static final int edit_reason = 0x7f0b00a7;

		public static final int edit_sex = 0x7f0b006e;

		public static final int edit_surname = 0x7f0b0070;

		public static final int edit_target_price = 0x7f0b009b;

		public static final int edit_text_comment = 0x7f0b00ac;

		public static final int edit_text_wb = 0x7f0b0104;

		public static final int end_date = 0x7f0b00a0;

		public static final int errorDialog = 0x7f0b019c;

		public static final int exit_user_button = 0x7f0b0134;

		public static final int explain = 0x7f0b011a;

		public static final int fansi_divider_textView = 0x7f0b00f7;

		public static final int fansi_num_textView = 0x7f0b00f6;

		public static final int fansi_textView = 0x7f0b00f5;

		public static final int favorite_stock_textView = 0x7f0b0115;

		public static final int finishButton = 0x7f0b005e;

		public static final int forgotPassword = 0x7f0b00d6;

		public static final int forward = 0x7f0b01aa;

		public static final int forward_wgb = 0x7f0b00b4;

		public static final int headline = 0x7f0b0118;

		public static final int hide_layout = 0x7f0b010f;

		public static final int high = 0x7f0b017c;

		public static final int highValue = 0x7f0b017d;

		public static final int homeMenuBrokerButton = 0x7f0b0149;

		public static final int homeMenuFavourStockButton = 0x7f0b0140;

		public static final int homeMenuMarketButton = 0x7f0b0148;

		public static final int homeMenuSettingButton = 0x7f0b0142;

		public static final int homeMenuShakeButton = 0x7f0b0143;

		public static final int homeMenuStockPoolButton = 0x7f0b013f;

		public static final int homeMenuValueStockButton = 0x7f0b0141;

		public static final int homeMyTaltazaButton = 0x7f0b0144;

		public static final int homeStockAlertButton = 0x7f0b0145;

		public static final int home_button = 0x7f0b0044;

		public static final int home_list_view_tab_bar_linear_layout = 0x7f0b00ba;

		public static final int home_stock_list_view_main_layout = 0x7f0b0000;

		public static final int icon = 0x7f0b010b;

		public static final int id_float_ext_frame = 0x7f0b0139;

		public static final int imageDetailBox = 0x7f0b0169;

		public static final int imageDetailBoxBottom = 0x7f0b016a;

		public static final int imageViewBlockCenter = 0x7f0b00c7;

		public static final int imageViewBlockRight = 0x7f0b00c6;

		public static final int imageViewBottom = 0x7f0b0046;

		public static final int imageViewChangeState = 0x7f0b00c8;

		public static final int imageViewDown = 0x7f0b0048;

		public static final int imageViewMiddle = 0x7f0b004a;

		public static final int imageViewMiddle1 = 0x7f0b004c;

		public static final int imageViewUp = 0x7f0b004e;

		public static final int image_view_about = 0x7f0b0008;

		public static final int image_vocie = 0x7f0b01a3;

		public static final int image_vocie_error = 0x7f0b019e;

		public static final int increase_change_state = 0x7f0b0022;

		public static final int infoButton = 0x7f0b018d;

		public static final int info_textView = 0x7f0b0102;

		public static final int inform_button = 0x7f0b00ec;

		public static final int insert_draft = 0x7f0b0108;

		public static final int insert_stock = 0x7f0b0107;

		public static final int insert_topic = 0x7f0b0106;

		public static final int insert_user = 0x7f0b00b0;

		public static final int interest_variety = 0x7f0b007e;

		public static final int invest_experience = 0x7f0b0078;

		public static final int invest_money = 0x7f0b007a;

		public static final int invest_type = 0x7f0b007c;

		public static final int jump_label = 0x7f0b0039;

		public static final int keyboard_view = 0x7f0b0198;

		public static final int label = 0x7f0b0056;

		public static final int left = 0x7f0b014e;

		public static final int letterPoint = 0x7f0b00e1;

		public static final int linearLayout = 0x7f0b013c;

		public static final int linearLayout1 = 0x7f0b016b;

		public static final int list = 0x7f0b011d;

		public static final int listViewCell = 0x7f0b00c5;

		public static final int listViewLoadViewCell = 0x7f0b00cd;

		public static final int loginAlertViewRelativeLayout = 0x7f0b00cf;

		public static final int loginButton = 0x7f0b00d2;

		public static final int logoLarge = 0x7f0b013d;

		public static final int logoSmall = 0x7f0b013e;

		public static final int low = 0x7f0b0183;

		public static final int lowValue = 0x7f0b0184;

		public static final int maxPrice = 0x7f0b0032;

		public static final int maxPriceLabel = 0x7f0b002e;

		public static final int mePoint = 0x7f0b00e4;

		public static final int meRedPoint = 0x7f0b00e5;

		public static final int meRedPointNum = 0x7f0b00e6;

		public static final int middle = 0x7f0b0152;

		public static final int middle1 = 0x7f0b0159;

		public static final int middle2 = 0x7f0b0153;

		public static final int minPrice = 0x7f0b0033;

		public static final int minPriceLabel = 0x7f0b002f;

		public static final int moveBox = 0x7f0b0168;

		public static final int my_taltaza_bell = 0x7f0b0146;

		public static final int my_collect_bottom = 0x7f0b00df;

		public static final int my_comment_bottom = 0x7f0b00e7;

		public static final int my_home_bar = 0x7f0b00dd;

		public static final int my_home_bottom = 0x7f0b00de;

		public static final int my_letter_bottom = 0x7f0b00e0;

		public static final int my_me_bottom = 0x7f0b00e3;

		public static final int name = 0x7f0b005b;

		public static final int negativeButton = 0x7f0b01a1;

		public static final int newButton = 0x7f0b0132;

		public static final int new_stock_price = 0x7f0b0095;

		public static final int new_stock_price_1 = 0x7f0b009a;

		public static final int newsButton = 0x7f0b00dc;

		public static final int newsPoint = 0x7f0b018e;

		public static final int nickname = 0x7f0b006b;

		public static final int no_alert = 0x7f0b014d;

		public static final int no_alert_date = 0x7f0b014c;

		public static final int none_favore = 0x7f0b0109;

		public static final int now_address = 0x7f0b0076;

		public static final int number_board_view = 0x7f0b0196;

		public static final int open = 0x7f0b0176;

		public static final int openValue = 0x7f0b0177;

		public static final int over_tips = 0x7f0b00ad;

		public static final int period = 0x7f0b00a2;

		public static final int person_content = 0x7f0b0069;

		public static final int person_introduce = 0x7f0b008d;

		public static final int phoneNumberStaticText = 0x7f0b012e;

		public static final int phoneNumberValue = 0x7f0b0199;

		public static final int pickButton = 0x7f0b00d9;

		public static final int pick_content = 0x7f0b008f;

		public static final int pick_detail_content = 0x7f0b0090;

		public static final int pick_detail_content_1 = 0x7f0b0096;

		public static final int pick_detail_content_2 = 0x7f0b009c;

		public static final int pick_detail_content_3 = 0x7f0b00a3;

		public static final int positiveButton = 0x7f0b019f;

		public static final int predict_divider_textView = 0x7f0b00ff;

		public static final int predict_num_textView = 0x7f0b00fe;

		public static final int predict_textView = 0x7f0b00fd;

		public static final int preferenceListView = 0x7f0b011b;

		public static final int price = 0x7f0b005c;

		public static final int priceBox = 0x7f0b002a;

		public static final int priceButton = 0x7f0b018c;

		public static final int price_down_to = 0x7f0b015c;

		public static final int price_down_to_bell = 0x7f0b0155;

		public static final int price_down_to_price = 0x7f0b015d;

		public static final int price_up_to = 0x7f0b015a;

		public static final int price_up_to_bell = 0x7f0b0154;

		public static final int price_up_to_price = 0x7f0b015b;

		public static final int progressBar = 0x7f0b001d;

		public static final int province = 0x7f0b0074;

		public static final int pullUpBar = 0x7f0b0010;

		public static final int pull_up_bar_background = 0x7f0b001f;

		public static final int pull_up_bar_block = 0x7f0b0021;

		public static final int pull_up_bar_border = 0x7f0b0024;

		public static final int pull_up_bar_label1 = 0x7f0b002b;

		public static final int pull_up_bar_label2 = 0x7f0b003a;

		public static final int range = 0x7f0b0029;

		public static final int range_label = 0x7f0b0027;

		public static final int range_price = 0x7f0b0016;

		public static final int range_rate = 0x7f0b0017;

		public static final int rankingImage = 0x7f0b0063;

		public static final int reason = 0x7f0b00a8;

		public static final int recent_price = 0x7f0b0015;

		public static final int recent_price_abel = 0x7f0b0023;

		public static final int recommendationPoint = 0x7f0b0131;

		public static final int recommendationTitle = 0x7f0b011c;

		public static final int recommendationViewCell = 0x7f0b011e;

		public static final int redPoint = 0x7f0b00ca;

		public static final int redPointNum = 0x7f0b00e2;

		public static final int regesterButton = 0x7f0b00d1;

		public static final int registerButton = 0x7f0b00d3;

		public static final int removeButton = 0x7f0b0127;

		public static final int remove_button = 0x7f0b013a;

		public static final int researchButton = 0x7f0b018b;

		public static final int resume = 0x7f0b0122;

		public static final int right = 0x7f0b014f;

		public static final int scroll_text_view = 0x7f0b000d;

		public static final int searchEditText = 0x7f0b012c;

		public static final int searchResultListView = 0x7f0b012d;

		public static final int search_about_time_string = 0x7f0b0129;

		public static final int search_about_wb_string = 0x7f0b0128;

		public static final int search_button = 0x7f0b00b9;

		public static final int send_author = 0x7f0b00b1;

		public static final int send_wgb = 0x7f0b00b3;

		public static final int settingListView = 0x7f0b0135;

		public static final int sex = 0x7f0b006d;

		public static final int shake = 0x7f0b0136;

		public static final int shake_result = 0x7f0b0138;

		public static final int share_button = 0x7f0b000e;

		public static final int shiYing = 0x7f0b017e;

		public static final int shiYingValue = 0x7f0b017f;

		public static final int shijing = 0x7f0b0185;

		public static final int shijingValue = 0x7f0b0186;

		public static final int showTips = 0x7f0b0045;

		public static final int show_bottom_layout = 0x7f0b00af;

		public static final int show_reason = 0x7f0b00a9;

		public static final int show_webimage_imageview = 0x7f0b013b;

		public static final int speak_divider_textView = 0x7f0b00fb;

		public static final int speak_num_textView = 0x7f0b00fa;

		public static final int speak_textView = 0x7f0b00f9;

		public static final int startPrice = 0x7f0b0031;

		public static final int startPriceLabel = 0x7f0b002d;

		public static final int staticAccounts = 0x7f0b0040;

		public static final int staticDividPrice = 0x7f0b00cb;

		public static final int staticNickname = 0x7f0b0042;

		public static final int staticPassword = 0x7f0b0041;

		public static final int stock = 0x7f0b0137;

		public static final int stockDetailView = 0x7f0b010d;

		public static final int stock_alert = 0x7f0b0195;

		public static final int stock_alert_button = 0x7f0b0194;

		public static final int stock_code = 0x7f0b0065;

		public static final int stock_detail_content = 0x7f0b010e;

		public static final int stock_keyboard_view = 0x7f0b00d8;

		public static final int stock_name = 0x7f0b0064;

		public static final int stock_textView = 0x7f0b0116;

		public static final int submitButton = 0x7f0b00b5;

		public static final int surname = 0x7f0b006f;

		public static final int swing = 0x7f0b0037;

		public static final int swingL = 0x7f0b016c;

		public static final int swingValue = 0x7f0b0178;

		public static final int tab_bar_bottom_image_view = 0x7f0b00c0;

		public static final int tab_bar_button1 = 0x7f0b00bb;

		public static final int tab_bar_button2 = 0x7f0b00bc;

		public static final int tab_bar_button3 = 0x7f0b00bd;

		public static final int tab_bar_button4 = 0x7f0b00be;

		public static final int tab_bar_static_text1 = 0x7f0b00c1;

		public static final int tab_bar_static_text2 = 0x7f0b00c2;

		public static final int tab_bar_static_text3 = 0x7f0b00c3;

		public static final int tab_bottom_relative_layout = 0x7f0b00bf;

		public static final int tableLayout = 0x7f0b016d;

		public static final int tableRow1 = 0x7f0b016e;

		public static final int tableRow2 = 0x7f0b0175;

		public static final int tableRow3 = 0x7f0b017b;

		public static final int tableRow4 = 0x7f0b0182;

		public static final int target_price = 0x7f0b0026;

		public static final int target_price_label = 0x7f0b0025;

		public static final int text = 0x7f0b0120;

		public static final int textBottom = 0x7f0b0047;

		public static final int textDown = 0x7f0b0049;

		public static final int textEditNickname = 0x7f0b0126;

		public static final int textEditRePassword = 0x7f0b00d5;

		public static final int textEditReSetNewPassword = 0x7f0b003f;

		public static final int textEditSetNewPassword = 0x7f0b003e;

		public static final int textEditSetOldPassword = 0x7f0b003d;

		public static final int textEditSetPassword = 0x7f0b00d4;

		public static final int textInfo = 0x7f0b0050;

		public static final int textMiddle = 0x7f0b004b;

		public static final int textMiddle1 = 0x7f0b004d;

		public static final int textUp = 0x7f0b004f;

		public static final int textView1 = 0x7f0b019b;

		public static final int textViewChangeState = 0x7f0b00c9;

		public static final int textView_fund = 0x7f0b0084;

		public static final int textView_futures = 0x7f0b0086;

		public static final int textView_fx = 0x7f0b0082;

		public static final int textView_insurance = 0x7f0b0088;

		public static final int textView_other = 0x7f0b008c;

		public static final int textView_save = 0x7f0b008a;

		public static final int textView_stock = 0x7f0b0080;

		public static final int text_view_check = 0x7f0b0007;

		public static final int text_view_explain = 0x7f0b000a;

		public static final int text_view_versions = 0x7f0b000b;

		public static final int time = 0x7f0b001c;

		public static final int tip = 0x7f0b01a4;

		public static final int tips = 0x7f0b00b6;

		public static final int title = 0x7f0b0121;

		public static final int title_relative_layout = 0x7f0b0001;

		public static final int to_top = 0x7f0b0067;

		public static final int toggle_button = 0x7f0b0164;

		public static final int togglebutton = 0x7f0b0119;

		public static final int totalHand = 0x7f0b0173;

		public static final int totalHandValue = 0x7f0b0174;

		public static final int totalPrice = 0x7f0b0179;

		public static final int totalPriceValue = 0x7f0b017a;

		public static final int totalValue = 0x7f0b0187;

		public static final int totalValueValue = 0x7f0b0188;

		public static final int totalVolum = 0x7f0b0038;

		public static final int totalVolumLabel = 0x7f0b0035;

		public static final int totalVolume = 0x7f0b0180;

		public static final int totalVolumeValue = 0x7f0b0181;

		public static final int triangle_image = 0x7f0b00ed;

		public static final int turnover_to = 0x7f0b0162;

		public static final int turnover_to_bell = 0x7f0b0158;

		public static final int turnover_to_percent = 0x7f0b0163;

		public static final int unit = 0x7f0b0165;

		public static final int user_detail = 0x7f0b0112;

		public static final int user_image = 0x7f0b0110;

		public static final int user_name = 0x7f0b0111;

		public static final int value = 0x7f0b0166;

		public static final int version_layout = 0x7f0b0009;

		public static final int viewObj = 0x7f0b00c4;

		public static final int view_code = 0x7f0b00b8;

		public static final int view_edit = 0x7f0b012b;

		public static final int view_edit_image = 0x7f0b012a;

		public static final int view_right_image = 0x7f0b0005;

		public static final int view_send = 0x7f0b00ab;

		public static final int view_send_image = 0x7f0b00aa;

		public static final int view_title = 0x7f0b0004;

		public static final int view_title_image = 0x7f0b0003;

		public static final int voice_button = 0x7f0b0197;

		public static final int voice_error_title = 0x7f0b019d;

		public static final int wbButton = 0x7f0b00da;

		public static final int wbListView = 0x7f0b01a7;

		public static final int wb_all_buttons = 0x7f0b00ae;

		public static final int welcome = 0x7f0b01ac;

		public static final int wv = 0x7f0b003b;

		public static final int yesterDayClose = 0x7f0b016f;

		public static final int yesterDayCloseValue = 0x7f0b0170;
	}

	public static final class layout {

		public static final int about_taltaza_view = 0x7f030000;

		public static final int activity_home = 0x7f030001;

		public static final int animation_right_to_center = 0x7f030002;

		public static final int bottom_bar_hide = 0x7f030003;

		public static final int bottom_bar_show = 0x7f030004;

		public static final int broker_view = 0x7f030005;

		public static final int change_password_view = 0x7f030006;

		public static final int disclaimer_view = 0x7f030007;

		public static final int draft_view = 0x7f030008;

		public static final int drag_refreshable_list_view_header = 0x7f030009;

		public static final int drag_refreshable_list_widget = 0x7f03000a;

		public static final int dream_chart_activity = 0x7f03000b;

		public static final int edit_favour = 0x7f03000c;

		public static final int edit_favour_cell = 0x7f03000d;

		public static final int edit_person_content_view = 0x7f03000e;

		public static final int edit_pick_content_view = 0x7f03000f;

		public static final int edit_pick_title_view = 0x7f030010;

		public static final int edit_wb_about_view = 0x7f030011;

		public static final int feedback_view = 0x7f030012;

		public static final int home_stock_list_view = 0x7f030013;

		public static final int linear_layout_main = 0x7f030014;

		public static final int list_view_cell = 0x7f030015;

		public static final int list_view_load_cell = 0x7f030016;

		public static final int listview_item_bg = 0x7f030017;

		public static final int login_alert_view = 0x7f030018;

		public static final int login_view = 0x7f030019;

		public static final int my_collect_view = 0x7f03001a;

		public static final int my_home_bar = 0x7f03001b;

		public static final int my_home_page_detail_view = 0x7f03001c;

		public static final int my_home_page_view = 0x7f03001d;

		public static final int new_wb_view = 0x7f03001e;

		public static final int none_favour_view = 0x7f03001f;

		public static final int notification = 0x7f030020;

		public static final int number_key_board = 0x7f030021;

		public static final int person_page_view = 0x7f030022;

		public static final int preference_messge_cell = 0x7f030023;

		public static final int preference_normal_cell = 0x7f030024;

		public static final int preference_setting_view = 0x7f030025;

		public static final int qwerty = 0x7f030026;

		public static final int recommendation_view = 0x7f030027;

		public static final int recommendationlogin_view_bottom_cell = 0x7f030028;

		public static final int recommendationlogin_view_top_cell = 0x7f030029;

		public static final int register_get_action_code_view = 0x7f03002a;

		public static final int register_view = 0x7f03002b;

		public static final int reset_password = 0x7f03002c;

		public static final int search_about_wb_string_cell = 0x7f03002d;

		public static final int search_about_wb_view = 0x7f03002e;

		public static final int search_qwerty = 0x7f03002f;

		public static final int search_symbols = 0x7f030030;

		public static final int search_view_cell = 0x7f030031;

		public static final int setting_content_cell = 0x7f030032;

		public static final int setting_exit_user_cell = 0x7f030033;

		public static final int setting_head_view = 0x7f030034;

		public static final int setting_view = 0x7f030035;

		public static final int shake = 0x7f030036;

		public static final int show_ad = 0x7f030037;

		public static final int show_webimage_view = 0x7f030038;

		public static final int sliding_bar = 0x7f030039;

		public static final int stock_alert = 0x7f03003a;

		public static final int stock_alert_cell = 0x7f03003b;

		public static final int stock_alert_set_cell = 0x7f03003c;

		public static final int stock_detail_view = 0x7f03003d;

		public static final int stock_qwerty = 0x7f03003e;

		public static final int stock_search_view = 0x7f03003f;

		public static final int stock_sign = 0x7f030040;

		public static final int stock_symbols = 0x7f030041;

		public static final int submit_action_code_view = 0x7f030042;

		public static final int voice_dialog_error_view = 0x7f030043;

		public static final int voice_dialog_view = 0x7f030044;

		public static final int wbcomment_view = 0x7f030045;

		public static final int webview_cell = 0x7f030046;

		public static final int welcome = 0x7f030047;
	}

	public static final class menu {

		public static final int favour_stock_menu = 0x7f0a0000;

		public static final int stock_alert_menu = 0x7f0a0001;
	}

	public static final class raw {

		public static final int elderen = 0x7f050000;
	}

	public static final class string {

		public static final int about_taltaza = 0x7f08004c;

		public static final int about_taltaza_explain = 0x7f080052;

		public static final int account_management = 0x7f080010;

		public static final int account_settings = 0x7f080061;

		public static final int accounts = 0x7f080011;

		public static final int action_code_info = 0x7f08003b;

		public static final int action_settings = 0x7f080002;

		public static final int add_alert = 0x7f080063;

		public static final int add_favour = 0x7f080031;

		public static final int app_name = 0x7f080000;

		public static final int app_name_cn = 0x7f080001;

		public static final int arrow = 0x7f08005c;

		public static final int attention = 0x7f08007b;

		public static final int basic_person_info = 0x7f080080;

		public static final int birth = 0x7f080093;

		public static final int broker = 0x7f080098;

		public static final int cancel = 0x7f080066;

		public static final int cell_phone_number = 0x7f080035;

		public static final int change = 0x7f080028;

		public static final int change_password = 0x7f080044;

		public static final int chart_day = 0x7f080021;

		public static final int chart_min = 0x7f080020;

		public static final int chart_month = 0x7f080023;

		public static final int chart_week = 0x7f080022;

		public static final int check_versions = 0x7f080051;

		public static final int collect = 0x7f080074;

		public static final int comment = 0x7f080073;

		public static final int comment_send_author = 0x7f080071;

		public static final int delete = 0x7f080033;

		public static final int delete_alert = 0x7f080064;

		public static final int delete_error = 0x7f080065;

		public static final int description = 0x7f080005;

		public static final int detail = 0x7f08007f;

		public static final int detail_info = 0x7f080095;

		public static final int determine = 0x7f080062;

		public static final int disclaimer = 0x7f08004d;

		public static final int download = 0x7f080050;

		public static final int drag_to_update = 0x7f080014;

		public static final int e_mail_phone = 0x7f08003f;

		public static final int edit = 0x7f08006e;

		public static final int edit_favour = 0x7f080030;

		public static final int expect_period = 0x7f080078;

		public static final int fansi = 0x7f08007c;

		public static final int favorite_stocks = 0x7f08000b;

		public static final int favour_login_alert = 0x7f08000a;

		public static final int feedback = 0x7f08004a;

		public static final int forgot_password = 0x7f080045;

		public static final int forward = 0x7f080075;

		public static final int forward_wgb = 0x7f080072;

		public static final int fund = 0x7f08008d;

		public static final int futures = 0x7f08008e;

		public static final int fx = 0x7f08008c;

		public static final int get_action_code = 0x7f080036;

		public static final int high = 0x7f080026;

		public static final int home_menu_button = 0x7f080003;

		public static final int info = 0x7f08001e;

		public static final int input_action_code = 0x7f080039;

		public static final int input_key_word = 0x7f08006d;

		public static final int insurance = 0x7f08008f;

		public static final int interest_variety = 0x7f08008a;

		public static final int invest_experience = 0x7f080087;

		public static final int invest_money = 0x7f080088;

		public static final int invest_type = 0x7f080089;

		public static final int kedaxunfei_tip = 0x7f08006a;

		public static final int load = 0x7f080096;

		public static final int loading = 0x7f08002f;

		public static final int login = 0x7f080013;

		public static final int low = 0x7f080027;

		public static final int marker_quotes = 0x7f08000e;

		public static final int menu = 0x7f080097;

		public static final int my_taltaza = 0x7f08007a;

		public static final int my_collect = 0x7f080054;

		public static final int name = 0x7f080084;

		public static final int new_wb = 0x7f08006b;

		public static final int news = 0x7f08001f;

		public static final int nick_name = 0x7f080042;

		public static final int nick_name_info = 0x7f080043;

		public static final int nickname = 0x7f080081;

		public static final int no = 0x7f080060;

		public static final int no_alert = 0x7f08005d;

		public static final int no_alert_date = 0x7f08005e;

		public static final int none_favour = 0x7f080055;

		public static final int now_address = 0x7f080086;

		public static final int null_text = 0x7f080015;

		public static final int open = 0x7f080025;

		public static final int other = 0x7f080091;

		public static final int password = 0x7f080012;

		public static final int person_introduce = 0x7f080092;

		public static final int person_page = 0x7f080094;

		public static final int pick = 0x7f08001b;

		public static final int please_start_speech = 0x7f080068;

		public static final int predict = 0x7f08007e;

		public static final int preference_setting = 0x7f08004b;

		public static final int price = 0x7f08001d;

		public static final int price_down_to = 0x7f080058;

		public static final int price_up_to = 0x7f080057;

		public static final int province = 0x7f080085;

		public static final int push_ticker = 0x7f080056;

		public static final int rate_down_to = 0x7f08005a;

		public static final int rate_up_to = 0x7f080059;

		public static final int re_get_action_code = 0x7f080037;

		public static final int re_set_new_password = 0x7f080049;

		public static final int re_set_password = 0x7f080040;

		public static final int re_set_password_info = 0x7f080041;

		public static final int reason = 0x7f080079;

		public static final int recent_price = 0x7f08002e;

		public static final int recent_price_ = 0x7f080076;

		public static final int recommendation = 0x7f08004f;

		public static final int register_taltaza = 0x7f080038;

		public static final int research = 0x7f08001a;

		public static final int reset_password = 0x7f08003d;

		public static final int save = 0x7f080090;

		public static final int say_it_again = 0x7f080067;

		public static final int send = 0x7f08006f;

		public static final int set_assword = 0x7f08003c;

		public static final int set_change = 0x7f080048;

		public static final int set_new_password = 0x7f080047;

		public static final int set_old_password = 0x7f080046;

		public static final int set_password_info = 0x7f08003e;

		public static final int sex = 0x7f080082;

		public static final int shake = 0x7f080034;

		public static final int shake_lucky_stock = 0x7f08000f;

		public static final int share_friends = 0x7f080053;

		public static final int shi_jing = 0x7f08002a;

		public static final int shi_ying = 0x7f080029;

		public static final int sliding_bar_logo_large = 0x7f080008;

		public static final int sliding_bar_logo_small = 0x7f080009;

		public static final int speak = 0x7f08007d;

		public static final int speech_about_stock_code_or_stock_name = 0x7f080069;

		public static final int static_divid_price = 0x7f080004;

		public static final int stock = 0x7f08008b;

		public static final int stock_alert = 0x7f08004e;

		public static final int stock_pool = 0x7f08000c;

		public static final int stop = 0x7f080006;

		public static final int submit = 0x7f080070;

		public static final int submit_action_code = 0x7f08003a;

		public static final int surname = 0x7f080083;

		public static final int swing = 0x7f080017;

		public static final int tab_bar_static_text2 = 0x7f080007;

		public static final int target_price = 0x7f080019;

		public static final int target_price_ = 0x7f080077;

		public static final int target_price_label = 0x7f080016;

		public static final int to_top = 0x7f080032;

		public static final int total_price = 0x7f08002b;

		public static final int total_value = 0x7f08002d;

		public static final int total_volum = 0x7f080018;

		public static final int total_volume = 0x7f08002c;

		public static final int turnover_rate = 0x7f08005b;

		public static final int unit_yuan = 0x7f08005f;

		public static final int valuation_list = 0x7f08000d;

		public static final int wb = 0x7f08001c;

		public static final int write_tel_phone_and_content = 0x7f08006c;

		public static final int yester_cay_close = 0x7f080024;
	}

	public static final class style {

		public static final int AppBaseTheme = 0x7f090000;

		public static final int AppTheme = 0x7f090001;

		public static final int CheckBoxTheme = 0x7f090003;

		public static final int MyDialog = 0x7f090002;

		public static final int Transparent = 0x7f090004;
	}

	public static final class styleable {

		public static final int[] SlidingSwitcherView = { 0x7f010000 };

		public static final int SlidingSwitcherView_auto_play = 0;
	}
}
