/*
 * Integer IDs for eight array resources, 0x7f060000 through 0x7f060007 in name order; the array
 * contents stay in the resources and are read by ID.
 */
package com.lanvavik.weishi.student;

public final class R$array {
    public static final int aipay_charge_values = 0x7f060000;
    public static final int card_type = 0x7f060001;
    public static final int fentenix_month = 0x7f060002;
    public static final int identity_type = 0x7f060003;
    public static final int nav_drawer_items = 0x7f060004;
    public static final int share_contents = 0x7f060005;
    public static final int userinfo_grade = 0x7f060006;
    public static final int userinfo_subjects = 0x7f060007;
  }
