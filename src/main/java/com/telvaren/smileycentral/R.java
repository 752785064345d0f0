package com.telvaren.smileycentral;

public final class R {
    public static final class attr {
        public static final int multi_select=0x7f010000;
        public static final int foreground_color=0x7f010001;
        public static final int object_id=0x7f010002;
        public static final int style=0x7f010003;
        public static final int auxiliary_view_position=0x7f010004;
        public static final int horizontal_alignment=0x7f010005;
        public static final int confirm_logout=0x7f010006;
        public static final int fetch_user_info=0x7f010007;
        public static final int login_text=0x7f010008;
        public static final int logout_text=0x7f010009;
        public static final int show_pictures=0x7f01000a;
        public static final int extra_fields=0x7f01000b;
        public static final int show_title_bar=0x7f01000c;
        public static final int title_text=0x7f01000d;
        public static final int done_button_text=0x7f01000e;
        public static final int title_bar_background=0x7f01000f;
        public static final int done_button_background=0x7f010010;
        public static final int preset_size=0x7f010015;
        public static final int is_cropped=0x7f010016;
        public static final int vpiCirclePageIndicatorStyle=0x7f010017;
        public static final int vpiLinePageIndicatorStyle=0x7f010018;
        public static final int vpiTitlePageIndicatorStyle=0x7f010019;
        public static final int vpiTabPageIndicatorStyle=0x7f01001a;
        public static final int vpiUnderlinePageIndicatorStyle=0x7f01001b;
        public static final int radius_in_meters=0x7f010011;
        public static final int results_limit=0x7f010012;
        public static final int search_text=0x7f010013;
        public static final int show_search_box=0x7f010014;
        public static final int centered=0x7f01001c;
        public static final int snap=0x7f010023;
        public static final int fillColor=0x7f010020;
        public static final int pageColor=0x7f010021;
        public static final int radius=0x7f010022;
        public static final int strokeColor=0x7f010024;
        public static final int strokeWidth=0x7f01001e;
        public static final int selectedColor=0x7f01001d;
        public static final int unselectedColor=0x7f01001f;
        public static final int lineWidth=0x7f010025;
        public static final int gapWidth=0x7f010026;
        public static final int clipPadding=0x7f010027;
        public static final int footerColor=0x7f010028;
        public static final int footerLineHeight=0x7f010029;
        public static final int footerIndicatorHeight=0x7f01002b;
        public static final int footerIndicatorStyle=0x7f01002a;
        public static final int footerIndicatorUnderlinePadding=0x7f01002c;
        public static final int footerPadding=0x7f01002d;
        public static final int selectedBold=0x7f01002e;
        public static final int titlePadding=0x7f01002f;
        public static final int topPadding=0x7f010030;
        public static final int fades=0x7f010031;
        public static final int fadeDelay=0x7f010032;
        public static final int fadeLength=0x7f010033;
    }
    public static final class bool {
        public static final int default_circle_indicator_centered=0x7f090000;
        public static final int default_circle_indicator_snap=0x7f090001;
        public static final int default_line_indicator_centered=0x7f090002;
        public static final int default_title_indicator_selected_bold=0x7f090003;
        public static final int default_underline_indicator_fades=0x7f090004;
    }
    public static final class color {
        public static final int com_facebook_blue=0x7f040000;
        public static final int com_facebook_likeboxcountview_border_color=0x7f040001;
        public static final int com_facebook_likeboxcountview_text_color=0x7f040002;
        public static final int com_facebook_likebutton_text_color=0x7f040003;
        public static final int com_facebook_likeview_text_color=0x7f040004;
        public static final int com_facebook_loginview_text_color=0x7f040005;
        public static final int com_facebook_picker_search_bar_background=0x7f040006;
        public static final int com_facebook_picker_search_bar_text=0x7f040007;
        public static final int com_facebook_usersettingsfragment_connected_shadow_color=0x7f040008;
        public static final int com_facebook_usersettingsfragment_connected_text_color=0x7f040009;
        public static final int com_facebook_usersettingsfragment_not_connected_text_color=0x7f04000a;
        public static final int vpi__background_holo_dark=0x7f04000b;
        public static final int vpi__background_holo_light=0x7f04000c;
        public static final int vpi__bright_foreground_holo_dark=0x7f04000d;
        public static final int vpi__bright_foreground_holo_light=0x7f04000e;
        public static final int vpi__bright_foreground_disabled_holo_dark=0x7f04000f;
        public static final int vpi__bright_foreground_disabled_holo_light=0x7f040010;
        public static final int vpi__bright_foreground_inverse_holo_dark=0x7f040011;
        public static final int vpi__bright_foreground_inverse_holo_light=0x7f040012;
        /**
         * Default Circle Indicator Colors
         */
        public static final int default_circle_indicator_fill_color=0x7f040013;
        public static final int default_circle_indicator_page_color=0x7f040014;
        public static final int default_circle_indicator_stroke_color=0x7f040015;
        /**
         * Default Line Indicator Colors
         */
        public static final int default_line_indicator_selected_color=0x7f040016;
        public static final int default_line_indicator_unselected_color=0x7f040017;
        /**
         * Default Title Indicator Colors
         */
        public static final int default_title_indicator_footer_color=0x7f040018;
        public static final int default_title_indicator_selected_color=0x7f040019;
        public static final int default_title_indicator_text_color=0x7f04001a;
        /**
         * Default Underline Indicator Colors
         */
        public static final int default_underline_indicator_selected_color=0x7f04001b;
        public static final int vpi__dark_theme=0x7f04001c;
        public static final int vpi__light_theme=0x7f04001d;
    }
    public static final class dimen {
        public static final int com_facebook_likeboxcountview_border_radius=0x7f060000;
        public static final int com_facebook_likeboxcountview_border_width=0x7f060001;
        public static final int com_facebook_likeboxcountview_caret_height=0x7f060002;
        public static final int com_facebook_likeboxcountview_caret_width=0x7f060003;
        public static final int com_facebook_likeboxcountview_text_padding=0x7f060004;
        public static final int com_facebook_likeboxcountview_text_size=0x7f060005;
        public static final int com_facebook_likebutton_compound_drawable_padding=0x7f060006;
        public static final int com_facebook_likebutton_padding_bottom=0x7f060007;
        public static final int com_facebook_likebutton_padding_left=0x7f060008;
        public static final int com_facebook_likebutton_padding_right=0x7f060009;
        public static final int com_facebook_likebutton_padding_top=0x7f06000a;
        public static final int com_facebook_likebutton_text_size=0x7f06000b;
        public static final int com_facebook_likeview_edge_padding=0x7f06000c;
        public static final int com_facebook_likeview_internal_padding=0x7f06000d;
        public static final int com_facebook_likeview_text_size=0x7f06000e;
        public static final int com_facebook_loginview_compound_drawable_padding=0x7f06000f;
        public static final int com_facebook_loginview_padding_bottom=0x7f060010;
        public static final int com_facebook_loginview_padding_left=0x7f060011;
        public static final int com_facebook_loginview_padding_right=0x7f060012;
        public static final int com_facebook_loginview_padding_top=0x7f060013;
        public static final int com_facebook_loginview_text_size=0x7f060014;
        public static final int com_facebook_picker_place_image_size=0x7f060015;
        public static final int com_facebook_profilepictureview_preset_size_large=0x7f060016;
        public static final int com_facebook_profilepictureview_preset_size_normal=0x7f060017;
        public static final int com_facebook_profilepictureview_preset_size_small=0x7f060018;
        public static final int com_facebook_tooltip_horizontal_padding=0x7f060019;
        public static final int com_facebook_usersettingsfragment_profile_picture_height=0x7f06001a;
        public static final int com_facebook_usersettingsfragment_profile_picture_width=0x7f06001b;
        public static final int com_facebook_picker_divider_width=0x7f06001c;
        /**
         * Default Circle Indicator Sizes
         */
        public static final int default_circle_indicator_radius=0x7f06001d;
        public static final int default_circle_indicator_stroke_width=0x7f06001e;
        /**
         * Default Line Indicator Sizes
         */
        public static final int default_line_indicator_line_width=0x7f06001f;
        public static final int default_line_indicator_gap_width=0x7f060020;
        public static final int default_line_indicator_stroke_width=0x7f060021;
        /**
         * Default Title Indicator Sizes
         */
        public static final int default_title_indicator_clip_padding=0x7f060022;
        public static final int default_title_indicator_footer_line_height=0x7f060023;
        public static final int default_title_indicator_footer_indicator_height=0x7f060024;
        public static final int default_title_indicator_footer_indicator_underline_padding=0x7f060025;
        public static final int default_title_indicator_footer_padding=0x7f060026;
        public static final int default_title_indicator_text_size=0x7f060027;
        public static final int default_title_indicator_title_padding=0x7f060028;
        public static final int default_title_indicator_top_padding=0x7f060029;
    }
    public static final class drawable {
        public static final int about=0x7f020000;
        public static final int addfav_btn_mdpi=0x7f020001;
        public static final int addtosmileys_hdpi=0x7f020002;
        public static final int animals_icon=0x7f020003;
        public static final int aprilfools_homescreenimage_s=0x7f020004;
        public static final int aprilfools_homescreenimagepress_s=0x7f020005;
        public static final int birth=0x7f020006;
        public static final int bundle_fall_thumbnail=0x7f020007;
        public static final int bundle_fallpack_277x132=0x7f020008;
        public static final int bundle_overlay=0x7f020009;
        public static final int bundle_test1=0x7f02000a;
        public static final int bundle_test2=0x7f02000b;
        public static final int bundle_tricks_thoughts_thumbnail=0x7f02000c;
        public static final int buynow99btn_hdpi=0x7f02000d;
        public static final int buynow99btn_mdpi=0x7f02000e;
        public static final int cancel_btn=0x7f02000f;
        public static final int com_facebook_button_blue=0x7f020010;
        public static final int com_facebook_button_blue_focused=0x7f020011;
        public static final int com_facebook_button_blue_normal=0x7f020012;
        public static final int com_facebook_button_blue_pressed=0x7f020013;
        public static final int com_facebook_button_check=0x7f020014;
        public static final int com_facebook_button_check_off=0x7f020015;
        public static final int com_facebook_button_check_on=0x7f020016;
        public static final int com_facebook_button_grey_focused=0x7f020017;
        public static final int com_facebook_button_grey_normal=0x7f020018;
        public static final int com_facebook_button_grey_pressed=0x7f020019;
        public static final int com_facebook_button_like=0x7f02001a;
        public static final int com_facebook_button_like_background=0x7f02001b;
        public static final int com_facebook_button_like_background_selected=0x7f02001c;
        public static final int com_facebook_button_like_icon=0x7f02001d;
        public static final int com_facebook_button_like_icon_selected=0x7f02001e;
        public static final int com_facebook_button_like_pressed=0x7f02001f;
        public static final int com_facebook_button_like_selected=0x7f020020;
        public static final int com_facebook_close=0x7f020021;
        public static final int com_facebook_inverse_icon=0x7f020022;
        public static final int com_facebook_list_divider=0x7f020023;
        public static final int com_facebook_list_section_header_background=0x7f020024;
        public static final int com_facebook_loginbutton_silver=0x7f020025;
        public static final int com_facebook_logo=0x7f020026;
        public static final int com_facebook_picker_default_separator_color=0x7f0200c5;
        public static final int com_facebook_picker_item_background=0x7f020027;
        public static final int com_facebook_picker_list_focused=0x7f020028;
        public static final int com_facebook_picker_list_longpressed=0x7f020029;
        public static final int com_facebook_picker_list_pressed=0x7f02002a;
        public static final int com_facebook_picker_list_selector=0x7f02002b;
        public static final int com_facebook_picker_list_selector_background_transition=0x7f02002c;
        public static final int com_facebook_picker_list_selector_disabled=0x7f02002d;
        public static final int com_facebook_picker_magnifier=0x7f02002e;
        public static final int com_facebook_picker_top_button=0x7f02002f;
        public static final int com_facebook_place_default_icon=0x7f020030;
        public static final int com_facebook_profile_default_icon=0x7f020031;
        public static final int com_facebook_profile_picture_blank_portrait=0x7f020032;
        public static final int com_facebook_profile_picture_blank_square=0x7f020033;
        public static final int com_facebook_tooltip_black_background=0x7f020034;
        public static final int com_facebook_tooltip_black_bottomnub=0x7f020035;
        public static final int com_facebook_tooltip_black_topnub=0x7f020036;
        public static final int com_facebook_tooltip_black_xout=0x7f020037;
        public static final int com_facebook_tooltip_blue_background=0x7f020038;
        public static final int com_facebook_tooltip_blue_bottomnub=0x7f020039;
        public static final int com_facebook_tooltip_blue_topnub=0x7f02003a;
        public static final int com_facebook_tooltip_blue_xout=0x7f02003b;
        public static final int com_facebook_top_background=0x7f02003c;
        public static final int com_facebook_top_button=0x7f02003d;
        public static final int com_facebook_usersettingsfragment_background_gradient=0x7f02003e;
        public static final int contacts_btn=0x7f02003f;
        public static final int easter_homepress_s=0x7f020040;
        public static final int easter_homescreen_s=0x7f020041;
        public static final int easter_modal=0x7f020042;
        public static final int email_btn_mdpi=0x7f020043;
        public static final int empty_bundle_overlay=0x7f020044;
        public static final int empty_overlay=0x7f020045;
        public static final int fav=0x7f020046;
        public static final int fav_btn_mdpi=0x7f020047;
        public static final int favorite_btn_style=0x7f020048;
        public static final int fb_btn_mdpi=0x7f020049;
        public static final int food=0x7f02004a;
        public static final int freesmileys=0x7f02004b;
        public static final int fun=0x7f02004c;
        public static final int getitnow_hdpi=0x7f02004d;
        public static final int home_btn_style=0x7f02004e;
        public static final int home_top_logo_mdpi=0x7f02004f;
        public static final int homebtn_mdpi=0x7f020050;
        public static final int homebtn_over_mdpi=0x7f020051;
        public static final int ic_launcher=0x7f020052;
        public static final int ic_menu_about=0x7f020053;
        public static final int ic_menu_clear=0x7f020054;
        public static final int ic_menu_home=0x7f020055;
        public static final int ic_menu_refresh=0x7f020056;
        public static final int ic_menu_search=0x7f020057;
        public static final int icon=0x7f020058;
        public static final int icon_animal=0x7f020059;
        public static final int icon_aprilfools=0x7f02005a;
        public static final int icon_backtoschool=0x7f02005b;
        public static final int icon_baddies=0x7f02005c;
        public static final int icon_christmas=0x7f02005d;
        public static final int icon_cinco=0x7f02005e;
        public static final int icon_easter=0x7f02005f;
        public static final int icon_fathersday=0x7f020060;
        public static final int icon_football=0x7f020061;
        public static final int icon_halloween=0x7f020062;
        public static final int icon_hannukah=0x7f020063;
        public static final int icon_july4th=0x7f020064;
        public static final int icon_londongames=0x7f020065;
        public static final int icon_mothersday=0x7f020066;
        public static final int icon_newyears=0x7f020067;
        public static final int icon_office=0x7f020068;
        public static final int icon_political=0x7f020069;
        public static final int icon_potty=0x7f02006a;
        public static final int icon_spiritual=0x7f02006b;
        public static final int icon_sports=0x7f02006c;
        public static final int icon_springbreak=0x7f02006d;
        public static final int icon_stpats=0x7f02006e;
        public static final int icon_summer=0x7f02006f;
        public static final int icon_thanksgiving=0x7f020070;
        public static final int icon_thoughts=0x7f020071;
        public static final int icon_vday=0x7f020072;
        public static final int icon_winter=0x7f020073;
        public static final int info_btn_style=0x7f020074;
        public static final int infobtn_mdpi=0x7f020075;
        public static final int infobtn_over_mdpi=0x7f020076;
        public static final int launch_icon=0x7f020077;
        public static final int lol_miniicon=0x7f020078;
        public static final int love=0x7f020079;
        public static final int main_favorites_btn_style=0x7f02007a;
        public static final int main_more_btn_style=0x7f02007b;
        public static final int main_packs_btn_style=0x7f02007c;
        public static final int main_smiley_btn_style=0x7f02007d;
        public static final int mms_btn=0x7f02007e;
        public static final int more=0x7f02007f;
        public static final int moresmileys=0x7f020080;
        public static final int mostrecent=0x7f020081;
        public static final int nothanksbtn_hdpi=0x7f020082;
        public static final int nothanksbtn_mdpi=0x7f020083;
        public static final int offline_alert_2x=0x7f020084;
        public static final int offline_close_btn=0x7f020085;
        public static final int offline_refresh_btn=0x7f020086;
        public static final int overlay=0x7f020087;
        public static final int pop=0x7f020088;
        public static final int refresh_btn_style=0x7f020089;
        public static final int refreshbtn_mdpi=0x7f02008a;
        public static final int refreshbtn_over_mdpi=0x7f02008b;
        public static final int restore_my_smileys=0x7f02008c;
        public static final int sc_about__mdpi=0x7f02008d;
        public static final int sc_about_email_mdpi=0x7f02008e;
        public static final int sc_about_faq_mdpi=0x7f02008f;
        public static final int sc_about_mobile_mdpi=0x7f020090;
        public static final int sc_about_people_mdpi=0x7f020091;
        public static final int sc_about_rating_mdpi=0x7f020092;
        public static final int sc_favhome_icon_mdpi=0x7f020093;
        public static final int sc_favhome_iconover_mdpi=0x7f020094;
        public static final int sc_giftshome_icon_mdpi=0x7f020095;
        public static final int sc_giftshome_iconover_mdpi=0x7f020096;
        public static final int sc_icon=0x7f020097;
        public static final int sc_lolhome_icon_mdpi=0x7f020098;
        public static final int sc_lolhome_iconover_mdpi=0x7f020099;
        public static final int sc_moreapps_icon_mdpi=0x7f02009a;
        public static final int sc_moreapps_iconover_mdpi=0x7f02009b;
        public static final int sc_otherfunapps_btn_mdpi=0x7f02009c;
        public static final int sc_smileyhome_icon_mdpi=0x7f02009d;
        public static final int sc_smileyhome_iconover_mdpi=0x7f02009e;
        public static final int sc_term_mobile_mdpi=0x7f02009f;
        public static final int search=0x7f0200a0;
        public static final int search_btn_style=0x7f0200a1;
        public static final int searchbar_mdpi=0x7f0200a2;
        public static final int searchbtn_mdpi=0x7f0200a3;
        public static final int searchbtn_over_mdpi=0x7f0200a4;
        public static final int share_btn=0x7f0200a5;
        public static final int smiley_home=0x7f0200a6;
        public static final int smiley_loading_hdpi=0x7f0200a7;
        public static final int smiley_loading_mdpi=0x7f0200a8;
        public static final int smiley_symbol=0x7f0200a9;
        public static final int sms_btn_mdpi=0x7f0200aa;
        public static final int sports_smallicon=0x7f0200ab;
        public static final int toolbar_appsicon_hdpi=0x7f0200ac;
        public static final int toolbar_appsicon_mdpi=0x7f0200ad;
        public static final int toolbar_appsiconover_hdpi=0x7f0200ae;
        public static final int toolbar_bck_mdpi=0x7f0200af;
        public static final int toolbar_giftsicon_mdpi=0x7f0200b0;
        public static final int toolbar_giftsiconover_mdpi=0x7f0200b1;
        public static final int toolbar_lolicon_mdpi=0x7f0200b2;
        public static final int toolbar_loliconover_mdpi=0x7f0200b3;
        public static final int toolbar_moreicon_mdpi=0x7f0200b4;
        public static final int toolbar_moreiconover_mdpi=0x7f0200b5;
        public static final int toolbar_packsicon_mdpi=0x7f0200b6;
        public static final int toolbar_packsiconover_mdpi=0x7f0200b7;
        public static final int toolbar_smileysicon_mdpi=0x7f0200b8;
        public static final int toolbar_smileysiconover_mdpi=0x7f0200b9;
        public static final int trash_btn_mdpi=0x7f0200ba;
        public static final int viewdetailsbtn_hdpi=0x7f0200bb;
        public static final int viewdetailsbtn_ldpi=0x7f0200bc;
        public static final int viewdetailsbtn_mdpi=0x7f0200bd;
        public static final int vpi__tab_indicator=0x7f0200be;
        public static final int vpi__tab_selected_focused_holo=0x7f0200bf;
        public static final int vpi__tab_selected_holo=0x7f0200c0;
        public static final int vpi__tab_selected_pressed_holo=0x7f0200c1;
        public static final int vpi__tab_unselected_focused_holo=0x7f0200c2;
        public static final int vpi__tab_unselected_holo=0x7f0200c3;
        public static final int vpi__tab_unselected_pressed_holo=0x7f0200c4;
    }
    public static final class id {
        public static final int com_facebook_picker_activity_circle=0x7f05002c;
        public static final int com_facebook_picker_list_view=0x7f05002b;
        public static final int com_facebook_picker_row_activity_circle=0x7f05002e;
        public static final int com_facebook_picker_title_bar=0x7f050039;
        public static final int com_facebook_picker_search_text=0x7f05003c;
        public static final int com_facebook_picker_done_button=0x7f050036;
        public static final int com_facebook_picker_top_bar=0x7f050035;
        public static final int com_facebook_picker_checkbox=0x7f05002f;
        public static final int com_facebook_picker_checkbox_stub=0x7f050033;
        public static final int com_facebook_picker_image=0x7f050030;
        public static final int com_facebook_picker_profile_pic_stub=0x7f050031;
        public static final int com_facebook_picker_title=0x7f050032;
        public static final int com_facebook_picker_list_section_header=0x7f050034;
        public static final int com_facebook_picker_divider=0x7f050037;
        public static final int com_facebook_button_xout=0x7f05003f;
        public static final int com_facebook_login_activity_progress_bar=0x7f05002d;
        public static final int com_facebook_body_frame=0x7f05003d;
        public static final int picker_subtitle=0x7f05003a;
        public static final int com_facebook_search_bar_view=0x7f05003b;
        public static final int com_facebook_picker_title_bar_stub=0x7f050038;
        public static final int com_facebook_usersettingsfragment_profile_name=0x7f050043;
        public static final int com_facebook_usersettingsfragment_logo_image=0x7f050042;
        public static final int com_facebook_tooltip_bubble_view_top_pointer=0x7f05003e;
        public static final int com_facebook_tooltip_bubble_view_text_body=0x7f050040;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer=0x7f050041;
        public static final int com_facebook_usersettingsfragment_login_button=0x7f050044;
        public static final int webView1=0x7f050045;
        public static final int bCancel=0x7f05004a;
        public static final int linearLayout3=0x7f05004b;
        public static final int editText1=0x7f05004c;
        public static final int gifname=0x7f05004d;
        public static final int wvGif=0x7f05004f;
        public static final int linearLayout5=0x7f050050;
        public static final int linearLayout6=0x7f050025;
        public static final int TextView03=0x7f05001a;
        public static final int TextView04=0x7f05001b;
        public static final int bRate=0x7f050016;
        public static final int TextView05=0x7f050017;
        public static final int TextView06=0x7f050018;
        public static final int bSupport=0x7f050019;
        public static final int TextView07=0x7f050014;
        public static final int TextView10=0x7f050015;
        public static final int TextView11=0x7f05001f;
        public static final int bRestore=0x7f050020;
        public static final int TextView08=0x7f050022;
        public static final int bFAQ=0x7f05001e;
        public static final int bTerm=0x7f05001c;
        public static final int scrollView1=0x7f050011;
        public static final int linearLayout1=0x7f05000f;
        public static final int linearLayout2=0x7f050012;
        public static final int bTellFriend=0x7f050013;
        public static final int bMoreApps=0x7f05005e;
        public static final int bContact=0x7f050054;
        public static final int imageView1=0x7f050055;
        public static final int imageView2=0x7f050057;
        public static final int gsBanner=0x7f050058;
        public static final int relativeLayout1=0x7f05005c;
        public static final int bAbout=0x7f05005b;
        public static final int bLOL=0x7f05005a;
        public static final int bShare=0x7f050053;
        public static final int bFacebook=0x7f050052;
        public static final int bAddFavorite=0x7f050051;
        public static final int bFavorites=0x7f05005d;
        public static final int bHome=0x7f050056;
        public static final int textview=0x7f050059;
        public static final int bRefresh=0x7f05004e;
        public static final int bGifts=0x7f050028;
        public static final int bPacks=0x7f050027;
        public static final int bSmileys=0x7f050026;
        public static final int bMore=0x7f05002a;
        public static final int wvPack=0x7f050064;
        public static final int resultsTextView=0x7f050060;
        public static final int bBuy=0x7f050063;
        public static final int bClose=0x7f050061;
        public static final int friend_picker_fragment=0x7f05006b;
        public static final int pickFriendsButton=0x7f05005f;
        public static final int layout_root=0x7f050062;
        public static final int packviewpager=0x7f05006a;
        public static final int indicator=0x7f050069;
        public static final int ImageButton4=0x7f050068;
        public static final int bSearch2=0x7f05006c;
        public static final int ImageButton1=0x7f050065;
        public static final int ImageButton2=0x7f050066;
        public static final int ImageButton3=0x7f050067;
        public static final int bClear=0x7f050047;
        public static final int bSearch=0x7f050046;
        public static final int bApps=0x7f050029;
        public static final int banner=0x7f050048;
        public static final int adview=0x7f050049;
        public static final int textView1=0x7f050010;
        public static final int textView2=0x7f050023;
        public static final int textView3=0x7f050024;
        public static final int button=0x7f050001;
        public static final int box_count=0x7f050002;
        public static final int TextView02=0x7f050021;
        public static final int TextView01=0x7f05001d;
        public static final int large=0x7f05000b;
        public static final int left=0x7f050007;
        public static final int center=0x7f050006;
        public static final int none=0x7f05000c;
        public static final int normal=0x7f05000a;
        public static final int right=0x7f050008;
        public static final int top=0x7f050005;
        public static final int bottom=0x7f050003;
        public static final int inline=0x7f050004;
        public static final int small=0x7f050009;
        public static final int standard=0x7f050000;
        public static final int triangle=0x7f05000d;
        public static final int underline=0x7f05000e;
    }
    public static final class integer {
        public static final int default_circle_indicator_orientation=0x7f0a0000;
        public static final int default_title_indicator_footer_indicator_style=0x7f0a0001;
        public static final int default_underline_indicator_fade_delay=0x7f0a0002;
        public static final int default_underline_indicator_fade_length=0x7f0a0003;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int com_facebook_friendpickerfragment=0x7f030001;
        public static final int com_facebook_login_activity_layout=0x7f030002;
        public static final int com_facebook_picker_activity_circle_row=0x7f030003;
        public static final int com_facebook_picker_checkbox=0x7f030004;
        public static final int com_facebook_picker_image=0x7f030005;
        public static final int com_facebook_picker_list_row=0x7f030006;
        public static final int com_facebook_picker_list_section_header=0x7f030007;
        public static final int com_facebook_picker_search_box=0x7f030008;
        public static final int com_facebook_picker_title_bar=0x7f030009;
        public static final int com_facebook_picker_title_bar_stub=0x7f03000a;
        public static final int com_facebook_placepickerfragment=0x7f03000b;
        public static final int com_facebook_placepickerfragment_list_row=0x7f03000c;
        public static final int com_facebook_search_bar_layout=0x7f03000d;
        public static final int com_facebook_tooltip_bubble=0x7f03000e;
        public static final int com_facebook_usersettingsfragment=0x7f03000f;
        public static final int faq=0x7f030010;
        public static final int favorite=0x7f030011;
        public static final int friends_view=0x7f030012;
        public static final int friends_view_original=0x7f030013;
        public static final int gif=0x7f030014;
        public static final int gifs=0x7f030015;
        public static final int gifts_list_item=0x7f030016;
        public static final int giftslist=0x7f030017;
        public static final int list_item=0x7f030018;
        public static final int lol=0x7f030019;
        public static final int lol_origin=0x7f03001a;
        public static final int main=0x7f03001b;
        public static final int more_fun_apps=0x7f030022;
        public static final int more_list_item=0x7f030023;
        public static final int morelist=0x7f030024;
        public static final int mostpopular=0x7f030025;
        public static final int mostrecent=0x7f030026;
        public static final int mysmileys=0x7f030027;
        public static final int offline_popup_dialog=0x7f030028;
        public static final int pack_dialog=0x7f030029;
        public static final int pack_dialog_imageview=0x7f03002a;
        public static final int pack_dialog_webview=0x7f03002b;
        public static final int pack_dialog_webview_new=0x7f03002c;
        public static final int pack_list_item=0x7f03002d;
        public static final int packs=0x7f030034;
        public static final int packs_pager=0x7f030035;
        public static final int pick_friends_activity=0x7f030036;
        public static final int search=0x7f030038;
        public static final int smileys=0x7f030039;
        public static final int smileys_origin=0x7f03003a;
        public static final int term_service=0x7f03003b;
        public static final int pack_page=0x7f03002e;
        public static final int pack_page_1left=0x7f03002f;
        public static final int pack_page_2left=0x7f030030;
        public static final int pack_page_3left=0x7f030031;
        public static final int pack_page_bundle=0x7f030032;
        public static final int pack_page_bundle_with_evergreen=0x7f030033;
        public static final int main_1_2=0x7f03001c;
        public static final int main_backup=0x7f03001d;
        public static final int main_final=0x7f03001e;
        public static final int main_fp=0x7f03001f;
        public static final int main_restructured=0x7f030021;
        public static final int main_new=0x7f030020;
        public static final int push_notification_bundle=0x7f030037;
    }
    public static final class string {
        public static final int com_facebook_choose_friends=0x7f070000;
        public static final int com_facebook_dialogloginactivity_ok_button=0x7f070001;
        public static final int com_facebook_image_download_unknown_error=0x7f070002;
        public static final int com_facebook_internet_permission_error_message=0x7f070003;
        public static final int com_facebook_internet_permission_error_title=0x7f070004;
        public static final int com_facebook_like_button_liked=0x7f070005;
        public static final int com_facebook_like_button_not_liked=0x7f070006;
        public static final int com_facebook_loading=0x7f070007;
        public static final int com_facebook_loginview_cancel_action=0x7f070008;
        public static final int com_facebook_loginview_log_in_button=0x7f070009;
        public static final int com_facebook_loginview_log_out_action=0x7f07000a;
        public static final int com_facebook_loginview_log_out_button=0x7f07000b;
        public static final int com_facebook_loginview_logged_in_as=0x7f07000c;
        public static final int com_facebook_loginview_logged_in_using_facebook=0x7f07000d;
        public static final int com_facebook_logo_content_description=0x7f07000e;
        public static final int com_facebook_nearby=0x7f07000f;
        public static final int com_facebook_picker_done_button_text=0x7f070010;
        public static final int com_facebook_placepicker_subtitle_catetory_only_format=0x7f070011;
        public static final int com_facebook_placepicker_subtitle_format=0x7f070012;
        public static final int com_facebook_placepicker_subtitle_were_here_only_format=0x7f070013;
        public static final int com_facebook_requesterror_password_changed=0x7f070014;
        public static final int com_facebook_requesterror_permissions=0x7f070015;
        public static final int com_facebook_requesterror_reconnect=0x7f070016;
        public static final int com_facebook_requesterror_relogin=0x7f070017;
        public static final int com_facebook_requesterror_web_login=0x7f070018;
        public static final int com_facebook_tooltip_default=0x7f070019;
        public static final int com_facebook_usersettingsfragment_log_in_button=0x7f07001a;
        public static final int com_facebook_usersettingsfragment_logged_in=0x7f07001b;
        public static final int com_facebook_usersettingsfragment_not_logged_in=0x7f07001c;
        public static final int hello=0x7f07001d;
        public static final int app_name=0x7f07001e;
        public static final int entitlement_sku_SpringBreak=0x7f07001f;
        public static final int entitlement_sku_Thoughts=0x7f070020;
        public static final int store=0x7f070021;
        public static final int env=0x7f070022;
        public static final int version=0x7f070023;
        public static final int icon_name=0x7f070024;
        public static final int restoring_transactions=0x7f070025;
        public static final int alert_title=0x7f070026;
        public static final int APP_ID=0x7f070027;
    }
    public static final class style {
        public static final int com_facebook_loginview_default_style=0x7f080000;
        public static final int com_facebook_loginview_silver_style=0x7f080001;
        public static final int tooltip_bubble_text=0x7f080002;
        public static final int Theme_PageIndicatorDefaults=0x7f080003;
        public static final int Widget=0x7f080004;
        public static final int Widget_TabPageIndicator=0x7f080005;
        public static final int TextAppearance_TabPageIndicator=0x7f080006;
    }
    public static final class styleable {
        /**
         * Attributes that can be used with a CirclePageIndicator.
         */
        public static final int[] CirclePageIndicator = {
            0x010100c4, 0x7f01001c, 0x7f01001e, 0x7f010020,
            0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024
        };
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 1;
        public static final int CirclePageIndicator_fillColor = 3;
        public static final int CirclePageIndicator_pageColor = 4;
        public static final int CirclePageIndicator_radius = 5;
        public static final int CirclePageIndicator_snap = 6;
        public static final int CirclePageIndicator_strokeColor = 7;
        public static final int CirclePageIndicator_strokeWidth = 2;
        /**
         * Attributes that can be used with a LinePageIndicator.
         */
        public static final int[] LinePageIndicator = {
            0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f,
            0x7f010025, 0x7f010026
        };
        public static final int LinePageIndicator_centered = 0;
        public static final int LinePageIndicator_selectedColor = 1;
        public static final int LinePageIndicator_strokeWidth = 2;
        public static final int LinePageIndicator_unselectedColor = 3;
        public static final int LinePageIndicator_lineWidth = 4;
        public static final int LinePageIndicator_gapWidth = 5;
        /**
         * Attributes that can be used with a TitlePageIndicator.
         */
        public static final int[] TitlePageIndicator = {
            0x01010095, 0x01010098, 0x7f01001d, 0x7f010027,
            0x7f010028, 0x7f010029, 0x7f01002a, 0x7f01002b,
            0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f,
            0x7f010030
        };
        public static final int TitlePageIndicator_android_textSize = 0;
        public static final int TitlePageIndicator_android_textColor = 1;
        public static final int TitlePageIndicator_selectedColor = 2;
        public static final int TitlePageIndicator_clipPadding = 3;
        public static final int TitlePageIndicator_footerColor = 4;
        public static final int TitlePageIndicator_footerLineHeight = 5;
        public static final int TitlePageIndicator_footerIndicatorStyle = 6;
        public static final int TitlePageIndicator_footerIndicatorHeight = 7;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 8;
        public static final int TitlePageIndicator_footerPadding = 9;
        public static final int TitlePageIndicator_selectedBold = 10;
        public static final int TitlePageIndicator_titlePadding = 11;
        public static final int TitlePageIndicator_topPadding = 12;
        /**
         * Attributes that can be used with a UnderlinePageIndicator.
         */
        public static final int[] UnderlinePageIndicator = {
            0x7f01001d, 0x7f010031, 0x7f010032, 0x7f010033
        };
        public static final int UnderlinePageIndicator_selectedColor = 0;
        public static final int UnderlinePageIndicator_fades = 1;
        public static final int UnderlinePageIndicator_fadeDelay = 2;
        public static final int UnderlinePageIndicator_fadeLength = 3;
        /**
         * View attributes for ViewPagerIndicator
         */
        public static final int[] ViewPagerIndicator = {
            0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a,
            0x7f01001b
        };
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 4;
        public static final int[] com_facebook_friend_picker_fragment = {
            0x7f010000
        };
        public static final int com_facebook_friend_picker_fragment_multi_select = 0;
        public static final int[] com_facebook_like_view = {
            0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
            0x7f010005
        };
        public static final int com_facebook_like_view_auxiliary_view_position = 3;
        public static final int com_facebook_like_view_foreground_color = 0;
        public static final int com_facebook_like_view_horizontal_alignment = 4;
        public static final int com_facebook_like_view_object_id = 1;
        public static final int com_facebook_like_view_style = 2;
        public static final int[] com_facebook_login_view = {
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009
        };
        public static final int com_facebook_login_view_confirm_logout = 0;
        public static final int com_facebook_login_view_fetch_user_info = 1;
        public static final int com_facebook_login_view_login_text = 2;
        public static final int com_facebook_login_view_logout_text = 3;
        public static final int[] com_facebook_picker_fragment = {
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
            0x7f01000e, 0x7f01000f, 0x7f010010
        };
        public static final int com_facebook_picker_fragment_done_button_background = 6;
        public static final int com_facebook_picker_fragment_done_button_text = 4;
        public static final int com_facebook_picker_fragment_extra_fields = 1;
        public static final int com_facebook_picker_fragment_show_pictures = 0;
        public static final int com_facebook_picker_fragment_show_title_bar = 2;
        public static final int com_facebook_picker_fragment_title_bar_background = 5;
        public static final int com_facebook_picker_fragment_title_text = 3;
        public static final int[] com_facebook_place_picker_fragment = {
            0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014
        };
        public static final int com_facebook_place_picker_fragment_radius_in_meters = 0;
        public static final int com_facebook_place_picker_fragment_results_limit = 1;
        public static final int com_facebook_place_picker_fragment_search_text = 2;
        public static final int com_facebook_place_picker_fragment_show_search_box = 3;
        public static final int[] com_facebook_profile_picture_view = {
            0x7f010015, 0x7f010016
        };
        public static final int com_facebook_profile_picture_view_is_cropped = 1;
        public static final int com_facebook_profile_picture_view_preset_size = 0;
    }
}
