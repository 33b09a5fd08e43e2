/*
 * Maps color names to integer resource IDs under the 0x7f08 prefix, with entry numbers from 0x0000
 * to 0x0083. A constant is a lookup key, not an ARGB color. It must be resolved, for example with
 * Resources.getColor, before anything is painted with it. Passing the ID straight to a method that
 * takes a color int would use the ID's own bits as the color.
 */
package com.lanvavik.weishi.student;

/**
 * The listing is mostly alphabetical with numbers rising in step, but not throughout: the
 * fentenix_ block comes after hint_text, and two entries with the highest numbers sit among the
 * low ones. Neither an entry's place in the list nor its neighbours tells its number.
 */
public final class R$color {
    /**
     * TextColorBlack, TextColorGray, TextColorWhite and ToastBgColor take the first entries 0x00
     * to 0x03, ahead of every lowercase name, because capital letters sort before lowercase ones.
     */
    public static final int TextColorBlack = 0x7f080000;
    public static final int TextColorGray = 0x7f080001;
    public static final int TextColorWhite = 0x7f080002;
    public static final int ToastBgColor = 0x7f080003;
    /**
     * abc_search_url_text_holo is entry 0x82, although its neighbours in the list are 0x04 to
     * 0x06.
     */
    public static final int abc_search_url_text_holo = 0x7f080082;
    public static final int abc_search_url_text_normal = 0x7f080004;
    public static final int abc_search_url_text_pressed = 0x7f080005;
    public static final int abc_search_url_text_selected = 0x7f080006;
    /**
     * The aipay_ colors run from 0x07 at aipay_black_1 to 0x17 at aipay_white_light, except
     * aipay_charge_textcolor_selector.
     */
    public static final int aipay_black_1 = 0x7f080007;
    public static final int aipay_black_2 = 0x7f080008;
    public static final int aipay_blue = 0x7f080009;
    public static final int aipay_button_noraml_cancel_color = 0x7f08000a;
    public static final int aipay_button_noraml_confirm_color = 0x7f08000b;
    public static final int aipay_button_pressed_cancel_color = 0x7f08000c;
    public static final int aipay_button_pressed_confirm_color = 0x7f08000d;
    /**
     * aipay_charge_textcolor_selector is entry 0x83, the highest in the class, not part of the
     * aipay_ run around it.
     */
    public static final int aipay_charge_textcolor_selector = 0x7f080083;
    public static final int aipay_divider_line = 0x7f08000e;
    public static final int aipay_exctra_info_bg = 0x7f08000f;
    public static final int aipay_grey = 0x7f080010;
    public static final int aipay_grey_light = 0x7f080011;
    public static final int aipay_item_pressed = 0x7f080012;
    public static final int aipay_orange = 0x7f080013;
    public static final int aipay_red = 0x7f080014;
    public static final int aipay_transparent = 0x7f080015;
    public static final int aipay_white = 0x7f080016;
    public static final int aipay_white_light = 0x7f080017;
    public static final int background_normal = 0x7f080018;
    public static final int bgColor = 0x7f080019;
    public static final int black = 0x7f08001a;
    /**
     * black_translucent (0x1b) and black_transparent (0x1c) differ only in their names' endings
     * but are separate IDs. Using one in place of the other compiles and loads the other color.
     */
    public static final int black_translucent = 0x7f08001b;
    public static final int black_transparent = 0x7f08001c;
    public static final int blue = 0x7f08001d;
    public static final int board_bg = 0x7f08001e;
    public static final int board_btn_bar_bg = 0x7f08001f;
    public static final int btnColor = 0x7f080020;
    public static final int button_disable = 0x7f080021;
    public static final int button_text = 0x7f080022;
    public static final int crop_image_bottom_bg = 0x7f080023;
    public static final int cyan = 0x7f080024;
    public static final int dark_black = 0x7f080025;
    public static final int dark_black2 = 0x7f080026;
    public static final int dark_brown = 0x7f080027;
    public static final int dark_green = 0x7f080028;
    public static final int darkblue = 0x7f080029;
    public static final int darkcyan = 0x7f08002a;
    public static final int darkgreen = 0x7f08002b;
    public static final int darkorange = 0x7f08002c;
    public static final int darkorange_alipay = 0x7f08002d;
    public static final int darkpurple = 0x7f08002e;
    public static final int darkred = 0x7f08002f;
    public static final int dialog_loading_btn_bg = 0x7f080030;
    public static final int dialog_tiltle_blue = 0x7f080031;
    public static final int downLoadBackFocus = 0x7f080032;
    public static final int downLoadBackNomal = 0x7f080033;
    public static final int downLoadBackPressed = 0x7f080034;
    public static final int downLoadTextNomal = 0x7f080035;
    public static final int downLoadTextPressed = 0x7f080036;
    public static final int drawer_bg = 0x7f080037;
    public static final int gray = 0x7f080038;
    public static final int green = 0x7f080039;
    public static final int hint_text = 0x7f08003a;
    /**
     * The fentenix_ colors take the block 0x3b to 0x59 and follow hint_text instead of standing in
     * alphabetical place.
     */
    public static final int fentenix_bg_card_info = 0x7f08003b;
    public static final int fentenix_bg_content = 0x7f08003c;
    public static final int fentenix_bg_edit_border = 0x7f08003d;
    public static final int fentenix_bg_error_red = 0x7f08003e;
    public static final int fentenix_bg_text_common = 0x7f08003f;
    public static final int fentenix_bg_text_important = 0x7f080040;
    public static final int fentenix_bg_text_protel = 0x7f080041;
    public static final int fentenix_bg_text_toast = 0x7f080042;
    public static final int fentenix_bg_title = 0x7f080043;
    public static final int fentenix_bg_title_line = 0x7f080044;
    public static final int fentenix_black = 0x7f080045;
    public static final int fentenix_black_transparent = 0x7f080046;
    public static final int fentenix_call_waiting_confirm = 0x7f080047;
    public static final int fentenix_call_waiting_service = 0x7f080048;
    public static final int fentenix_call_waiting_tip = 0x7f080049;
    public static final int fentenix_darkorange = 0x7f08004a;
    public static final int fentenix_description_tip = 0x7f08004b;
    public static final int fentenix_gray = 0x7f08004c;
    public static final int fentenix_kb_bg = 0x7f08004d;
    public static final int fentenix_kb_comm_bt = 0x7f08004e;
    public static final int fentenix_kb_key = 0x7f08004f;
    public static final int fentenix_kb_sure_bt = 0x7f080050;
    public static final int fentenix_kb_text = 0x7f080051;
    public static final int fentenix_kb_title = 0x7f080052;
    public static final int fentenix_light_gray = 0x7f080053;
    public static final int fentenix_line_gray = 0x7f080054;
    public static final int fentenix_red = 0x7f080055;
    public static final int fentenix_translucent_background = 0x7f080056;
    public static final int fentenix_transparent = 0x7f080057;
    public static final int fentenix_white = 0x7f080058;
    public static final int fentenix_white_half_trans = 0x7f080059;
    public static final int light_black = 0x7f08005a;
    public static final int light_brown = 0x7f08005b;
    public static final int light_gray = 0x7f08005c;
    public static final int light_green = 0x7f08005d;
    public static final int light_green_disable = 0x7f08005e;
    public static final int light_white = 0x7f08005f;
    public static final int line_gray = 0x7f080060;
    public static final int list_divider = 0x7f080061;
    public static final int my_a_divider_bg = 0x7f080062;
    public static final int my_q_call_btn_bg = 0x7f080063;
    public static final int my_q_call_btn_text = 0x7f080064;
    public static final int my_q_divider = 0x7f080065;
    public static final int my_q_evaluate_btn_bg = 0x7f080066;
    public static final int my_q_evaluate_btn_text = 0x7f080067;
    public static final int normal_text = 0x7f080068;
    public static final int online_teacher_item_bg = 0x7f080069;
    public static final int orange = 0x7f08006a;
    public static final int orange_alipay = 0x7f08006b;
    public static final int pad_menu_bg = 0x7f08006c;
    public static final int pad_menu_divider = 0x7f08006d;
    public static final int pad_menu_pressed = 0x7f08006e;
    public static final int pad_menu_title = 0x7f08006f;
    public static final int page_bg = 0x7f080070;
    public static final int purple = 0x7f080071;
    public static final int red = 0x7f080072;
    /**
     * round_progress_bg (0x73) and round_progressbar_bg (0x74) differ by three letters. A mix-up
     * between them still compiles and loads the other resource.
     */
    public static final int round_progress_bg = 0x7f080073;
    public static final int round_progressbar_bg = 0x7f080074;
    public static final int secondbtntextColor = 0x7f080075;
    public static final int select_school_text = 0x7f080076;
    public static final int split_line = 0x7f080077;
    public static final int textColorforCheckBox = 0x7f080078;
    public static final int textColorforItemTitle = 0x7f080079;
    public static final int title_text = 0x7f08007a;
    public static final int translucent_background = 0x7f08007b;
    public static final int transparent = 0x7f08007c;
    public static final int umeng_fb_color_btn_normal = 0x7f08007d;
    public static final int umeng_fb_color_btn_pressed = 0x7f08007e;
    /**
     * white (0x7f), fentenix_white (0x58) and aipay_white (0x16) are three separate IDs. Each
     * resolves independently, so changing one leaves the others as they are.
     */
    public static final int white = 0x7f08007f;
    /**
     * white_half_trans (0x80) and white_half_trans77 (0x81) are distinct from
     * fentenix_white_half_trans (0x59), so each resolves on its own.
     */
    public static final int white_half_trans = 0x7f080080;
    public static final int white_half_trans77 = 0x7f080081;
  }
