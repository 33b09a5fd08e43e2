/*
 * Integer IDs for dimension resources under the 0x7f0a prefix, entries 0x0000 to 0x0049. A
 * constant names a dimension but holds no size. Resources.getDimension or getDimensionPixelSize
 * turns it into a float or pixel count for the current display. The ID itself, taken as a size,
 * would be a number above two billion.
 */
package com.lanvavik.weishi.student;

/**
 * Every field is a compile-time constant. Classes that read these IDs hold copies of the values
 * they were compiled with, so renumbering takes a rebuild of each such class.
 */
public final class R$dimen {
    public static final int abc_action_bar_default_height = 0x7f0a0000;
    public static final int abc_action_bar_icon_vertical_padding = 0x7f0a0001;
    public static final int abc_action_bar_progress_bar_size = 0x7f0a0002;
    public static final int abc_action_bar_stacked_max_height = 0x7f0a0003;
    public static final int abc_action_bar_stacked_tab_max_width = 0x7f0a0004;
    public static final int abc_action_bar_subtitle_bottom_margin = 0x7f0a0005;
    public static final int abc_action_bar_subtitle_text_size = 0x7f0a0006;
    public static final int abc_action_bar_subtitle_top_margin = 0x7f0a0007;
    public static final int abc_action_bar_title_text_size = 0x7f0a0008;
    public static final int abc_action_button_min_width = 0x7f0a0009;
    public static final int abc_config_prefDialogWidth = 0x7f0a000a;
    public static final int abc_dropdownitem_icon_width = 0x7f0a000b;
    public static final int abc_dropdownitem_text_padding_left = 0x7f0a000c;
    public static final int abc_dropdownitem_text_padding_right = 0x7f0a000d;
    public static final int abc_panel_menu_list_width = 0x7f0a000e;
    public static final int abc_search_view_preferred_width = 0x7f0a000f;
    public static final int abc_search_view_text_min_width = 0x7f0a0010;
    public static final int activity_horizontal_margin = 0x7f0a0011;
    public static final int activity_vertical_margin = 0x7f0a0012;
    /**
     * The dp values in aipay_dimen_60dp and aipay_dimen_85dp are not stored in these constants;
     * the sizes come from the resources behind IDs 0x13 and 0x14.
     */
    public static final int aipay_dimen_60dp = 0x7f0a0013;
    public static final int aipay_dimen_85dp = 0x7f0a0014;
    public static final int aipay_landscape_feeinfolist_item_height_scale_1_5 = 0x7f0a0015;
    public static final int aipay_landscape_feeinfolist_item_height_scale_3_0 = 0x7f0a0016;
    public static final int aipay_margin_horizontal = 0x7f0a0017;
    public static final int aipay_margin_vertical = 0x7f0a0018;
    public static final int aipay_portrit_feeinfolist_item_height_scale_1_5 = 0x7f0a0019;
    public static final int aipay_portrit_feeinfolist_item_height_scale_3_0 = 0x7f0a001a;
    public static final int aipay_white_line_height = 0x7f0a001b;
    public static final int aipayfeeinfolist_item_margin_left_right = 0x7f0a001c;
    public static final int aipayfeeinfolist_item_margin_top_bottom = 0x7f0a001d;
    public static final int body_padding = 0x7f0a001e;
    public static final int button_min_height = 0x7f0a001f;
    public static final int dialog_fixed_height_major = 0x7f0a0020;
    public static final int dialog_fixed_height_minor = 0x7f0a0021;
    public static final int dialog_fixed_width_major = 0x7f0a0022;
    public static final int dialog_fixed_width_minor = 0x7f0a0023;
    public static final int ebpay_line_height = 0x7f0a0024;
    public static final int ebpay_title_heigth = 0x7f0a0025;
    public static final int footer_height = 0x7f0a0026;
    /**
     * header_footer_left_right_padding (0x27) and header_footer_top_bottom_padding (0x28) come
     * before the fentenix_ block at 0x29 to 0x31, breaking alphabetical order the same way the
     * color IDs do.
     */
    public static final int header_footer_left_right_padding = 0x7f0a0027;
    public static final int header_footer_top_bottom_padding = 0x7f0a0028;
    /**
     * fentenix_line_margin_10 (0x29) and line_margin_10 (0x37) are separate IDs. The resource
     * behind one can change without touching the other.
     */
    public static final int fentenix_line_margin_10 = 0x7f0a0029;
    public static final int fentenix_padding_large = 0x7f0a002a;
    public static final int fentenix_padding_small = 0x7f0a002b;
    public static final int fentenix_protel_actionbar_heigth = 0x7f0a002c;
    public static final int fentenix_title_heigth = 0x7f0a002d;
    public static final int fentenix_title_img_heigth = 0x7f0a002e;
    public static final int fentenix_title_line_heigth = 0x7f0a002f;
    public static final int fentenix_title_logo_heigth = 0x7f0a0030;
    public static final int fentenix_title_logo_width = 0x7f0a0031;
    public static final int indicator_corner_radius = 0x7f0a0032;
    public static final int indicator_internal_padding = 0x7f0a0033;
    public static final int indicator_right_padding = 0x7f0a0034;
    public static final int line_height = 0x7f0a0035;
    public static final int line_margin = 0x7f0a0036;
    public static final int line_margin_10 = 0x7f0a0037;
    public static final int line_margin_12 = 0x7f0a0038;
    public static final int line_margin_15 = 0x7f0a0039;
    public static final int line_margin_20 = 0x7f0a003a;
    public static final int line_margin_8 = 0x7f0a003b;
    public static final int navigation_drawer_width = 0x7f0a003c;
    /**
     * text_size_11 is the ID 0x7f0a003d, not the number 11. The size it yields is whatever the
     * dimension resource defines, and the same holds for the other text_size_ and line_margin_
     * names.
     */
    public static final int text_size_11 = 0x7f0a003d;
    public static final int text_size_13 = 0x7f0a003e;
    public static final int text_size_15 = 0x7f0a003f;
    public static final int text_size_20 = 0x7f0a0040;
    public static final int text_size_25 = 0x7f0a0041;
    public static final int text_size_common = 0x7f0a0042;
    public static final int text_size_important = 0x7f0a0043;
    /**
     * user_header_height and user_sheader_height (0x44 and 0x46), and likewise the two widths,
     * differ by a single letter but name different resources.
     */
    public static final int user_header_height = 0x7f0a0044;
    public static final int user_header_width = 0x7f0a0045;
    public static final int user_sheader_height = 0x7f0a0046;
    public static final int user_sheader_width = 0x7f0a0047;
    public static final int volume_maxheight = 0x7f0a0048;
    public static final int volume_minheight = 0x7f0a0049;
  }
