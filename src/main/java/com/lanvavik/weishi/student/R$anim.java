/*
 * Gives each animation resource an integer ID that code uses as a lookup key, not the animation
 * itself; a caller resolves the ID through the Android resource APIs. Every ID here shares the
 * upper half 0x7f04 and differs only in its low 16 bits.
 */
package com.lanvavik.weishi.student;

/**
 * Each field is a static final int set from a literal, so Java copies its value into every class
 * that reads it, and a changed number only reaches callers that are compiled again.
 */
public final class R$anim {
    /**
     * Entry numbers rise by one from 0x0000 here to 0x001d at welcome_animation, so the 30 names
     * get 30 different IDs.
     */
    public static final int abc_fade_in = 0x7f040000;
    public static final int abc_fade_out = 0x7f040001;
    public static final int abc_slide_in_bottom = 0x7f040002;
    public static final int abc_slide_in_top = 0x7f040003;
    public static final int abc_slide_out_bottom = 0x7f040004;
    public static final int abc_slide_out_top = 0x7f040005;
    public static final int down_to_floor = 0x7f040006;
    public static final int gd_grow_from_bottom = 0x7f040007;
    public static final int gd_grow_from_bottomleft_to_topright = 0x7f040008;
    public static final int gd_grow_from_bottomright_to_topleft = 0x7f040009;
    public static final int gd_grow_from_top = 0x7f04000a;
    public static final int gd_grow_from_topleft_to_bottomright = 0x7f04000b;
    public static final int gd_grow_from_topright_to_bottomleft = 0x7f04000c;
    public static final int gd_shrink_from_bottom = 0x7f04000d;
    public static final int gd_shrink_from_bottomleft_to_topright = 0x7f04000e;
    public static final int gd_shrink_from_bottomright_to_topleft = 0x7f04000f;
    public static final int gd_shrink_from_top = 0x7f040010;
    public static final int gd_shrink_from_topleft_to_bottomright = 0x7f040011;
    public static final int gd_shrink_from_topright_to_bottomleft = 0x7f040012;
    public static final int sapi_cycle_interpolator = 0x7f040013;
    public static final int slide_in_from_bottom = 0x7f040014;
    public static final int slide_in_from_top = 0x7f040015;
    public static final int slide_out_to_bottom = 0x7f040016;
    public static final int slide_out_to_top = 0x7f040017;
    public static final int umeng_fb_slide_in_from_left = 0x7f040018;
    public static final int umeng_fb_slide_in_from_right = 0x7f040019;
    public static final int umeng_fb_slide_out_from_left = 0x7f04001a;
    public static final int umeng_fb_slide_out_from_right = 0x7f04001b;
    public static final int up_from_floor = 0x7f04001c;
    public static final int welcome_animation = 0x7f04001d;
  }
