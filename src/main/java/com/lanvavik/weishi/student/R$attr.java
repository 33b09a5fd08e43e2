/*
 * Assigns integer IDs under the 0x7f01 prefix to attributes that themes, styles and layouts can
 * set. An ID is a key: its value is found by looking the ID up in a theme or in a view's attribute
 * set, and every style that sets the attribute uses this same ID. The list is alphabetical but the
 * entry numbers are not, so an attribute's neighbours in the text say nothing about its number.
 */
package com.lanvavik.weishi.student;

/**
 * All fields are compile-time constants. Code that switches on them or stores them keeps the
 * numbers it was compiled with, so a renumbered attribute needs every such class rebuilt.
 */
public final class R$attr {
    /**
     * abstractWheelViewStyle holds entry 0x00, the lowest. actionBarDivider to actionButtonStyle
     * then run from 0x01 to 0x0a. actionDropDownStyle jumps to 0x95 and actionLayout to 0x6c, and
     * the sequence resumes at 0x0b with actionMenuTextAppearance.
     */
    public static final int abstractWheelViewStyle = 0x7f010000;
    public static final int actionBarDivider = 0x7f010001;
    public static final int actionBarItemBackground = 0x7f010002;
    public static final int actionBarSize = 0x7f010003;
    public static final int actionBarSplitStyle = 0x7f010004;
    public static final int actionBarStyle = 0x7f010005;
    public static final int actionBarTabBarStyle = 0x7f010006;
    public static final int actionBarTabStyle = 0x7f010007;
    public static final int actionBarTabTextStyle = 0x7f010008;
    public static final int actionBarWidgetTheme = 0x7f010009;
    public static final int actionButtonStyle = 0x7f01000a;
    public static final int actionDropDownStyle = 0x7f010095;
    public static final int actionLayout = 0x7f01006c;
    public static final int actionMenuTextAppearance = 0x7f01000b;
    public static final int actionMenuTextColor = 0x7f01000c;
    public static final int actionModeBackground = 0x7f01000d;
    public static final int actionModeCloseButtonStyle = 0x7f01000e;
    public static final int actionModeCloseDrawable = 0x7f01000f;
    public static final int actionModeCopyDrawable = 0x7f010010;
    public static final int actionModeCutDrawable = 0x7f010011;
    public static final int actionModeFindDrawable = 0x7f010012;
    public static final int actionModePasteDrawable = 0x7f010013;
    public static final int actionModePopupWindowStyle = 0x7f010014;
    public static final int actionModeSelectAllDrawable = 0x7f010015;
    public static final int actionModeShareDrawable = 0x7f010016;
    public static final int actionModeSplitBackground = 0x7f010017;
    public static final int actionModeStyle = 0x7f010018;
    public static final int actionModeWebSearchDrawable = 0x7f010019;
    public static final int actionOverflowButtonStyle = 0x7f01001a;
    /**
     * actionLayout (0x6c), actionViewClass (0x6d) and actionProviderClass (0x6e) form one
     * consecutive run even though the listing separates them.
     */
    public static final int actionProviderClass = 0x7f01006e;
    public static final int actionViewClass = 0x7f01006d;
    public static final int activityChooserViewStyle = 0x7f01001b;
    public static final int aspectRatioX = 0x7f010066;
    public static final int aspectRatioY = 0x7f010067;
    public static final int background = 0x7f010051;
    /**
     * background (0x51), backgroundStacked (0x52) and backgroundSplit (0x53) are consecutive in
     * that order, which differs from the listing order.
     */
    public static final int backgroundSplit = 0x7f010053;
    public static final int backgroundStacked = 0x7f010052;
    public static final int border_color = 0x7f01008c;
    public static final int border_width = 0x7f01008b;
    public static final int buttonBarButtonStyle = 0x7f01001c;
    public static final int buttonBarStyle = 0x7f01001d;
    /**
     * corner_radius (0x8a), border_width (0x8b), border_color (0x8c), mutate_background (0x8d) and
     * oval (0x8e) take one consecutive run.
     */
    public static final int corner_radius = 0x7f01008a;
    public static final int customNavigationLayout = 0x7f010054;
    public static final int disableChildrenWhenDisabled = 0x7f010094;
    public static final int displayOptions = 0x7f01004a;
    public static final int divider = 0x7f010050;
    public static final int dividerHorizontal = 0x7f01001e;
    public static final int dividerPadding = 0x7f01006a;
    public static final int dividerVertical = 0x7f01001f;
    public static final int dropDownListViewStyle = 0x7f010020;
    public static final int dropdownListPreferredItemHeight = 0x7f010096;
    public static final int expandActivityOverflowButtonDrawable = 0x7f010062;
    /**
     * guidelines (0x64), fixAspectRatio (0x65), aspectRatioX (0x66) and aspectRatioY (0x67) are
     * consecutive, while the listing spreads them across three places.
     */
    public static final int fixAspectRatio = 0x7f010065;
    public static final int guidelines = 0x7f010064;
    public static final int height = 0x7f010021;
    public static final int homeAsUpIndicator = 0x7f010022;
    public static final int homeLayout = 0x7f010055;
    public static final int icon = 0x7f01004e;
    public static final int iconifiedByDefault = 0x7f01008f;
    public static final int imageResource = 0x7f010068;
    public static final int indeterminateProgressStyle = 0x7f010057;
    public static final int initialActivityCount = 0x7f010061;
    /**
     * visibleItems (0x40) through isCyclic (0x48) form one consecutive run that also covers
     * isAllVisible, itemOffsetPercent, itemsPadding, the two selection divider alphas,
     * selectionDivider and itemsDimmedAlpha.
     */
    public static final int isAllVisible = 0x7f010041;
    public static final int isCyclic = 0x7f010048;
    public static final int isLightTheme = 0x7f010023;
    public static final int itemOffsetPercent = 0x7f010042;
    /**
     * itemPadding (0x59) and itemsPadding (0x43) differ by one letter but are separate attributes.
     * A style that uses the wrong name sets the other one.
     */
    public static final int itemPadding = 0x7f010059;
    public static final int itemsDimmedAlpha = 0x7f010047;
    public static final int itemsPadding = 0x7f010043;
    public static final int listChoiceBackgroundIndicator = 0x7f01009a;
    public static final int listPopupWindowStyle = 0x7f010024;
    public static final int listPreferredItemHeight = 0x7f010025;
    public static final int listPreferredItemHeightLarge = 0x7f010026;
    public static final int listPreferredItemHeightSmall = 0x7f010027;
    public static final int listPreferredItemPaddingLeft = 0x7f010028;
    public static final int listPreferredItemPaddingRight = 0x7f010029;
    public static final int logo = 0x7f01004f;
    public static final int max = 0x7f010087;
    public static final int mutate_background = 0x7f01008d;
    /**
     * navigationMode (0x49) through itemPadding (0x59) are consecutive, covering displayOptions,
     * the title and subtitle styles, icon, logo, divider, the three backgrounds,
     * customNavigationLayout, homeLayout and the progress bar attributes.
     */
    public static final int navigationMode = 0x7f010049;
    public static final int oval = 0x7f01008e;
    public static final int paddingEnd = 0x7f01009c;
    public static final int paddingStart = 0x7f01009b;
    public static final int panelMenuListTheme = 0x7f010099;
    public static final int panelMenuListWidth = 0x7f010098;
    public static final int popupMenuStyle = 0x7f010097;
    /**
     * prompt (0x91), spinnerMode (0x92), popupPromptView (0x93), disableChildrenWhenDisabled
     * (0x94) and actionDropDownStyle (0x95) sit in one consecutive run, right after queryHint
     * (0x90) and iconifiedByDefault (0x8f).
     */
    public static final int popupPromptView = 0x7f010093;
    public static final int progressBarPadding = 0x7f010058;
    public static final int progressBarStyle = 0x7f010056;
    public static final int prompt = 0x7f010091;
    /**
     * The 19 ptr attributes take the consecutive entries 0x6f to 0x81, from
     * ptrRefreshableViewBackground to ptrDrawableBottom, in an order unrelated to their
     * alphabetical listing.
     */
    public static final int ptrAdapterViewBackground = 0x7f01007f;
    public static final int ptrAnimationStyle = 0x7f01007b;
    public static final int ptrDrawable = 0x7f010075;
    public static final int ptrDrawableBottom = 0x7f010081;
    public static final int ptrDrawableEnd = 0x7f010077;
    public static final int ptrDrawableStart = 0x7f010076;
    public static final int ptrDrawableTop = 0x7f010080;
    public static final int ptrHeaderBackground = 0x7f010070;
    public static final int ptrHeaderSubTextColor = 0x7f010072;
    public static final int ptrHeaderTextAppearance = 0x7f010079;
    public static final int ptrHeaderTextColor = 0x7f010071;
    public static final int ptrListViewExtrasEnabled = 0x7f01007d;
    public static final int ptrMode = 0x7f010073;
    public static final int ptrOverScroll = 0x7f010078;
    public static final int ptrRefreshableViewBackground = 0x7f01006f;
    public static final int ptrRotateDrawableWhilePulling = 0x7f01007e;
    public static final int ptrScrollingWhileRefreshingEnabled = 0x7f01007c;
    public static final int ptrShowIndicator = 0x7f010074;
    public static final int ptrSubHeaderTextAppearance = 0x7f01007a;
    public static final int queryHint = 0x7f010090;
    /**
     * roundColor (0x82) through style (0x89) are consecutive and include textColor, textSize, max
     * and textIsDisplayable. This textColor (0x85) is a different ID from actionMenuTextColor
     * (0x0c) and textColorSearchUrl (0x3e).
     */
    public static final int roundColor = 0x7f010082;
    public static final int roundProgressColor = 0x7f010083;
    public static final int roundWidth = 0x7f010084;
    public static final int searchDropdownBackground = 0x7f01002a;
    public static final int searchResultListItemHeight = 0x7f01002b;
    public static final int searchViewAutoCompleteTextView = 0x7f01002c;
    public static final int searchViewCloseIcon = 0x7f01002d;
    public static final int searchViewEditQuery = 0x7f01002e;
    public static final int searchViewEditQueryBackground = 0x7f01002f;
    public static final int searchViewGoIcon = 0x7f010030;
    public static final int searchViewSearchIcon = 0x7f010031;
    public static final int searchViewTextField = 0x7f010032;
    public static final int searchViewTextFieldRight = 0x7f010033;
    public static final int searchViewVoiceIcon = 0x7f010034;
    public static final int selectableItemBackground = 0x7f010035;
    public static final int selectionDivider = 0x7f010046;
    public static final int selectionDividerActiveAlpha = 0x7f010045;
    public static final int selectionDividerDimmedAlpha = 0x7f010044;
    /**
     * selectionDividerWidth (0x9d) and selectionDividerHeight (0x9e) are the two highest entries.
     * They lie well away from selectionDivider and its alphas at 0x44 to 0x46, and above
     * paddingStart (0x9b) and paddingEnd (0x9c).
     */
    public static final int selectionDividerHeight = 0x7f01009e;
    public static final int selectionDividerWidth = 0x7f01009d;
    public static final int showAsAction = 0x7f01006b;
    public static final int showDividers = 0x7f010069;
    public static final int spinnerDropDownItemStyle = 0x7f010036;
    public static final int spinnerMode = 0x7f010092;
    public static final int spinnerStyle = 0x7f010037;
    public static final int style = 0x7f010089;
    public static final int subtitle = 0x7f01004b;
    public static final int subtitleTextStyle = 0x7f01004d;
    public static final int textAllCaps = 0x7f010063;
    public static final int textAppearanceLargePopupMenu = 0x7f010038;
    public static final int textAppearanceListItem = 0x7f010039;
    public static final int textAppearanceListItemSmall = 0x7f01003a;
    public static final int textAppearanceSearchResultSubtitle = 0x7f01003b;
    public static final int textAppearanceSearchResultTitle = 0x7f01003c;
    public static final int textAppearanceSmallPopupMenu = 0x7f01003d;
    public static final int textColor = 0x7f010085;
    public static final int textColorSearchUrl = 0x7f01003e;
    public static final int textIsDisplayable = 0x7f010088;
    public static final int textSize = 0x7f010086;
    public static final int title = 0x7f01003f;
    public static final int titleTextStyle = 0x7f01004c;
    public static final int visibleItems = 0x7f010040;
    public static final int windowActionBar = 0x7f01005a;
    public static final int windowActionBarOverlay = 0x7f01005b;
    /**
     * windowActionBar (0x5a) through windowFixedHeightMajor (0x60) are consecutive, but not in
     * listed order: windowFixedWidthMajor is 0x5d, windowFixedHeightMinor 0x5e and
     * windowFixedWidthMinor 0x5f. initialActivityCount, expandActivityOverflowButtonDrawable and
     * textAllCaps follow at 0x61 to 0x63.
     */
    public static final int windowFixedHeightMajor = 0x7f010060;
    public static final int windowFixedHeightMinor = 0x7f01005e;
    public static final int windowFixedWidthMajor = 0x7f01005d;
    public static final int windowFixedWidthMinor = 0x7f01005f;
    public static final int windowSplitActionBar = 0x7f01005c;
  }
