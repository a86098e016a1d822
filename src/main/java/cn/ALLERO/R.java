package cn.ALLERO;

public final class R {
    public static final class attr {
        public static final int value=0x7f010000;
    }
    public static final class color {
        public static final int text_color=0x7f050007;
        public static final int text_gray_color=0x7f050008;
        public static final int view_banner_text_color_f=0x7f050005;
        public static final int view_banner_text_color_uf=0x7f050006;
        public static final int view_list_change=0x7f05000d;
        public static final int view_mainpage_content=0x7f050003;
        public static final int view_mainpage_contitle=0x7f050004;
        public static final int view_maintab_namesel=0x7f050002;
        public static final int view_maintab_nameunsel=0x7f050001;
        public static final int view_more_color_background=0x7f050009;
        public static final int view_more_color_text=0x7f05000a;
        public static final int view_text_color_background=0x7f05000b;
        public static final int view_text_color_text=0x7f05000c;
        public static final int white_background=0x7f050000;
    }
    public static final class drawable {
        public static final int ad_box=0x7f020000;
        public static final int back_btn=0x7f020001;
        public static final int back_btn_click=0x7f020002;
        public static final int banner_focus=0x7f020003;
        public static final int banner_no=0x7f020004;
        public static final int banner_unfocus=0x7f020005;
        public static final int comment_btn=0x7f020006;
        public static final int history_clear=0x7f020007;
        public static final int history_clear_click=0x7f020008;
        public static final int history_delete=0x7f020009;
        public static final int history_delete_click=0x7f02000a;
        public static final int icon=0x7f02000b;
        public static final int line_gray=0x7f02000c;
        public static final int line_yellow=0x7f02000d;
        public static final int list_click=0x7f02000e;
        public static final int list_img=0x7f02000f;
        public static final int list_normal=0x7f020010;
        public static final int login_background=0x7f020011;
        public static final int mainpage=0x7f020012;
        public static final int mainpage_dot_1=0x7f020013;
        public static final int mainpage_dot_2=0x7f020014;
        public static final int mainpage_dot_3=0x7f020015;
        public static final int mainpage_dot_4=0x7f020016;
        public static final int mainpage_dot_5=0x7f020017;
        public static final int mainpage_shadow_bg=0x7f020018;
        public static final int menu_selector=0x7f020019;
        public static final int more_btn=0x7f02001a;
        public static final int more_logo=0x7f02001b;
        public static final int movie_introduction_bg=0x7f02001c;
        public static final int play_btn=0x7f02001d;
        public static final int play_btn_click=0x7f02001e;
        public static final int sec_header=0x7f02001f;
        public static final int seerch_banner_bg=0x7f020020;
        public static final int seerch_banner_btn_click=0x7f020021;
        public static final int seerch_banner_btn_normal=0x7f020022;
        public static final int seerch_banner_typelayer=0x7f020023;
        public static final int star=0x7f020024;
        public static final int tab_header=0x7f020025;
        public static final int tab_header_logo=0x7f020026;
        public static final int tab_main_banner=0x7f020027;
        public static final int tab_main_banner_click=0x7f020028;
        public static final int view_maintab_colorselector=0x7f020029;
    }
    public static final class id {
        public static final int RadioButton0=0x7f080066;
        public static final int RadioButton1=0x7f080067;
        public static final int RadioButton2=0x7f080068;
        public static final int RadioButton3=0x7f080069;
        public static final int RadioButton4=0x7f08006a;
        public static final int RadioGroupShare=0x7f080065;
        public static final int TabHost=0x7f080009;
        public static final int banner_btn=0x7f08005f;
        public static final int banner_list=0x7f08000a;
        public static final int content=0x7f080033;
        public static final int content_gif=0x7f080034;
        public static final int details_back=0x7f08000c;
        public static final int details_back_btn=0x7f08000e;
        public static final int details_buttons1=0x7f080025;
        public static final int details_buttons_blank_btn1=0x7f080027;
        public static final int details_buttons_blank_btn2=0x7f080028;
        public static final int details_buttons_blank_btn3=0x7f080029;
        public static final int details_buttons_blank_btn4=0x7f08002a;
        public static final int details_buttons_blank_btn5=0x7f08002c;
        public static final int details_buttons_blank_btn6=0x7f08002d;
        public static final int details_buttons_blank_btn7=0x7f08002e;
        public static final int details_buttons_blank_btn8=0x7f08002f;
        public static final int details_buttons_h1=0x7f080026;
        public static final int details_buttons_h2=0x7f08002b;
        public static final int details_img=0x7f080010;
        public static final int details_line_yellow_1=0x7f08001f;
        public static final int details_line_yellow_2=0x7f080024;
        public static final int details_movie_introduction_bg=0x7f080021;
        public static final int details_play=0x7f080011;
        public static final int details_play_btn=0x7f080012;
        public static final int details_sec_header=0x7f08000d;
        public static final int details_star1=0x7f08001a;
        public static final int details_star2=0x7f08001b;
        public static final int details_star3=0x7f08001c;
        public static final int details_star4=0x7f08001d;
        public static final int details_star5=0x7f08001e;
        public static final int details_stars=0x7f080019;
        public static final int details_text=0x7f080020;
        public static final int details_text_content=0x7f080023;
        public static final int details_text_scrollView=0x7f080022;
        public static final int details_title=0x7f08000f;
        public static final int details_title_text=0x7f080013;
        public static final int details_title_text_name=0x7f080014;
        public static final int details_title_text_name_Director=0x7f080015;
        public static final int details_title_text_name_Recommend_index=0x7f080018;
        public static final int details_title_text_name_The_number_of=0x7f080017;
        public static final int details_title_text_name_times=0x7f080016;
        public static final int download_manager_back_btn=0x7f080052;
        public static final int download_manager_clear_btn=0x7f080053;
        public static final int download_manager_delete=0x7f080030;
        public static final int download_manager_logo=0x7f080050;
        public static final int download_manager_name=0x7f080032;
        public static final int download_manager_play=0x7f080031;
        public static final int download_manager_sec_header=0x7f080051;
        public static final int fullad_gif=0x7f080035;
        public static final int fullad_image=0x7f080036;
        public static final int fullad_text=0x7f080038;
        public static final int fullad_text2=0x7f080037;
        public static final int img=0x7f080001;
        public static final int list_item_back=0x7f080000;
        public static final int list_item_icon=0x7f080003;
        public static final int list_item_icon_play=0x7f080002;
        public static final int list_item_text_author=0x7f080006;
        public static final int list_item_text_key=0x7f080005;
        public static final int list_item_text_text=0x7f080004;
        public static final int list_item_text_time=0x7f080007;
        public static final int login_gif_processbar=0x7f08003a;
        public static final int login_gif_title=0x7f080039;
        public static final int login_status=0x7f08003b;
        public static final int main_gallery=0x7f08003c;
        public static final int mainpage_comment=0x7f080047;
        public static final int mainpage_contentdetail=0x7f080046;
        public static final int mainpage_contentdetailliner=0x7f080045;
        public static final int mainpage_contentimage=0x7f08003d;
        public static final int mainpage_interline=0x7f080044;
        public static final int mainpage_play=0x7f08003e;
        public static final int mainpage_shadow=0x7f08003f;
        public static final int mainpage_shadow_dot=0x7f080040;
        public static final int mainpage_title=0x7f080041;
        public static final int mainpage_title1=0x7f080042;
        public static final int mainpage_title2=0x7f080043;
        public static final int mainview=0x7f080008;
        public static final int more_btn=0x7f08004c;
        public static final int more_list=0x7f08004f;
        public static final int more_name=0x7f08004d;
        public static final int more_next_list=0x7f080054;
        public static final int more_search_list=0x7f080060;
        public static final int nav_title=0x7f08006d;
        public static final int play_list=0x7f080058;
        public static final int play_list_clear_btn=0x7f080057;
        public static final int play_list_logo=0x7f080055;
        public static final int play_list_sec_header=0x7f080056;
        public static final int pwd=0x7f08006c;
        public static final int search_back=0x7f08005a;
        public static final int search_back_btn=0x7f08005c;
        public static final int search_banner=0x7f08005d;
        public static final int search_sec_header=0x7f08005b;
        public static final int search_text=0x7f08005e;
        public static final int tabbottom_adimage=0x7f08004b;
        public static final int tabbottom_adlinear=0x7f08004a;
        public static final int tablogo_image=0x7f080048;
        public static final int tablogo_info=0x7f080049;
        public static final int text_back_btn=0x7f080064;
        public static final int text_content=0x7f080072;
        public static final int text_header_logo=0x7f08006f;
        public static final int text_line_yellow=0x7f080070;
        public static final int text_logo=0x7f080062;
        public static final int text_scrollView=0x7f080071;
        public static final int text_sec_header=0x7f080063;
        public static final int text_title=0x7f08006e;
        public static final int usr=0x7f08006b;
        public static final int view_details_page=0x7f08000b;
        public static final int view_more_list=0x7f08004e;
        public static final int view_search=0x7f080059;
        public static final int view_share=0x7f080061;
    }
    public static final class layout {
        public static final int list_item_icon_text=0x7f030000;
        public static final int view_banner=0x7f030001;
        public static final int view_details_page=0x7f030002;
        public static final int view_download_manager=0x7f030003;
        public static final int view_fullad=0x7f030004;
        public static final int view_login=0x7f030005;
        public static final int view_mainpage=0x7f030006;
        public static final int view_mainpage_item=0x7f030007;
        public static final int view_maintab=0x7f030008;
        public static final int view_more=0x7f030009;
        public static final int view_more_list=0x7f03000a;
        public static final int view_more_next_list=0x7f03000b;
        public static final int view_playlist=0x7f03000c;
        public static final int view_search=0x7f03000d;
        public static final int view_share=0x7f03000e;
        public static final int view_share_login=0x7f03000f;
        public static final int view_tabnavi=0x7f030010;
        public static final int view_text=0x7f030011;
    }
    public static final class string {
        public static final int app_name=0x7f060002;
        public static final int button_cancel=0x7f060013;
        public static final int button_no=0x7f060016;
        public static final int button_ok=0x7f060012;
        public static final int button_retry=0x7f060014;
        public static final int button_yes=0x7f060015;
        public static final int login_status_connectting=0x7f060005;
        public static final int login_status_download=0x7f060007;
        public static final int login_status_nonetwork=0x7f060008;
        public static final int login_status_register=0x7f060006;
        public static final int menu_name_about=0x7f06000b;
        public static final int menu_name_comment=0x7f06000d;
        public static final int menu_name_exit=0x7f06000e;
        public static final int menu_name_filemgr=0x7f06000f;
        public static final int menu_name_help=0x7f06000c;
        public static final int menu_name_return=0x7f060010;
        public static final int menu_name_search=0x7f060011;
        public static final int menu_name_update=0x7f06000a;
        public static final int network_content=0x7f060009;
        public static final int searchHint=0x7f060004;
        public static final int searchLabel=0x7f060003;
        public static final int sms_service=0x7f060001;
        public static final int start_service=0x7f060000;
        public static final int tab_channel_name=0x7f060018;
        public static final int tab_history_name=0x7f060019;
        public static final int tab_mainpage_name=0x7f060017;
        public static final int tab_more_name=0x7f06001a;
        public static final int ui_more_listname=0x7f06001b;
        public static final int ui_more_name_about=0x7f060020;
        public static final int ui_more_name_download_manager=0x7f06001d;
        public static final int ui_more_name_help=0x7f06001f;
        public static final int ui_more_name_recommend_friend=0x7f06001e;
        public static final int ui_more_name_search=0x7f06001c;
        public static final int ui_more_other_content=0x7f060021;
        public static final int view_share_blog_163=0x7f060026;
        public static final int view_share_blog_qq=0x7f060024;
        public static final int view_share_blog_sina=0x7f060025;
        public static final int view_share_msg=0x7f060023;
        public static final int view_share_title=0x7f060022;
    }
    public static final class style {
        public static final int addialog=0x7f070001;
        public static final int dialog=0x7f070000;
    }
    public static final class styleable {
        /**  Name of the declare-styleable that is used for code generation. 
         */
        public static final int[] CustomizeView={
            0x7f010000
        };
        /**  attr name: value.
         */
        public static final int CustomizeView_value=0;
    }
    public static final class xml {
        public static final int searchable=0x7f040000;
        public static final int testbanner=0x7f040001;
        public static final int testcontent=0x7f040002;
        public static final int testlogin=0x7f040003;
    }
}
