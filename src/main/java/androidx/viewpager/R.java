package androidx.viewpager;

public final class R {
  private R() {}

  public static final class attr {
    public static final int alpha = 2130968618;
    public static final int font = 2130968954;
    public static final int fontProviderAuthority = 2130968956;
    public static final int fontProviderCerts = 2130968957;
    public static final int fontProviderFetchStrategy = 2130968959;
    public static final int fontProviderFetchTimeout = 2130968960;
    public static final int fontProviderPackage = 2130968961;
    public static final int fontProviderQuery = 2130968962;
    public static final int fontStyle = 2130968964;
    public static final int fontVariationSettings = 2130968965;
    public static final int fontWeight = 2130968966;
    public static final int ttcIndex = 2130969482;

    private attr() {}
  }

  public static final class color {
    public static final int notification_action_color_filter = 2131099870;
    public static final int notification_icon_bg_color = 2131099871;
    public static final int ripple_material_light = 2131099887;
    public static final int secondary_text_default_material_light = 2131099889;

    private color() {}
  }

  public static final class dimen {
    public static final int compat_button_inset_horizontal_material = 2131165289;
    public static final int compat_button_inset_vertical_material = 2131165290;
    public static final int compat_button_padding_horizontal_material = 2131165291;
    public static final int compat_button_padding_vertical_material = 2131165292;
    public static final int compat_control_corner_material = 2131165293;
    public static final int compat_notification_large_icon_max_height = 2131165294;
    public static final int compat_notification_large_icon_max_width = 2131165295;
    public static final int notification_action_icon_size = 2131165590;
    public static final int notification_action_text_size = 2131165591;
    public static final int notification_big_circle_margin = 2131165592;
    public static final int notification_content_margin_start = 2131165593;
    public static final int notification_large_icon_height = 2131165594;
    public static final int notification_large_icon_width = 2131165595;
    public static final int notification_main_column_padding_top = 2131165596;
    public static final int notification_media_narrow_margin = 2131165597;
    public static final int notification_right_icon_size = 2131165598;
    public static final int notification_right_side_padding_top = 2131165599;
    public static final int notification_small_icon_background_padding = 2131165600;
    public static final int notification_small_icon_size_as_large = 2131165601;
    public static final int notification_subtext_size = 2131165602;
    public static final int notification_top_pad = 2131165603;
    public static final int notification_top_pad_large_text = 2131165604;

    private dimen() {}
  }

  public static final class drawable {
    public static final int notification_action_background = 2131230906;
    public static final int notification_bg = 2131230907;
    public static final int notification_bg_low = 2131230908;
    public static final int notification_bg_low_normal = 2131230909;
    public static final int notification_bg_low_pressed = 2131230910;
    public static final int notification_bg_normal = 2131230911;
    public static final int notification_bg_normal_pressed = 2131230912;
    public static final int notification_icon_background = 2131230913;
    public static final int notification_template_icon_bg = 2131230915;
    public static final int notification_template_icon_low_bg = 2131230916;
    public static final int notification_tile_bg = 2131230917;
    public static final int notify_panel_notification_icon_bg = 2131230918;

    private drawable() {}
  }

  public static final class id {
    public static final int action_container = 2131296313;
    public static final int action_divider = 2131296315;
    public static final int action_image = 2131296316;
    public static final int action_text = 2131296322;
    public static final int actions = 2131296323;
    public static final int async = 2131296338;
    public static final int blocking = 2131296351;
    public static final int chronometer = 2131296380;
    public static final int forever = 2131296475;
    public static final int icon = 2131296492;
    public static final int icon_group = 2131296493;
    public static final int info = 2131296499;
    public static final int italic = 2131296503;
    public static final int line1 = 2131296521;
    public static final int line3 = 2131296522;
    public static final int normal = 2131296591;
    public static final int notification_background = 2131296592;
    public static final int notification_main_column = 2131296593;
    public static final int notification_main_column_container = 2131296594;
    public static final int right_icon = 2131296628;
    public static final int right_side = 2131296629;
    public static final int tag_transition_group = 2131296700;
    public static final int tag_unhandled_key_event_manager = 2131296701;
    public static final int tag_unhandled_key_listeners = 2131296702;
    public static final int text = 2131296708;
    public static final int text2 = 2131296709;
    public static final int time = 2131296724;
    public static final int title = 2131296726;

    private id() {}
  }

  public static final class integer {
    public static final int status_bar_notification_info_maxnum = 2131361820;

    private integer() {}
  }

  public static final class layout {
    public static final int notification_action = 2131492969;
    public static final int notification_action_tombstone = 2131492970;
    public static final int notification_template_custom_big = 2131492979;
    public static final int notification_template_icon_group = 2131492980;
    public static final int notification_template_part_chronometer = 2131492984;
    public static final int notification_template_part_time = 2131492985;

    private layout() {}
  }

  public static final class string {
    public static final int status_bar_notification_info_overflow = 2131755189;

    private string() {}
  }

  public static final class style {
    public static final int TextAppearance_Compat_Notification = 2131820897;
    public static final int TextAppearance_Compat_Notification_Info = 2131820898;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131820900;
    public static final int TextAppearance_Compat_Notification_Time = 2131820903;
    public static final int TextAppearance_Compat_Notification_Title = 2131820905;
    public static final int Widget_Compat_NotificationActionContainer = 2131821141;
    public static final int Widget_Compat_NotificationActionText = 2131821142;

    private style() {}
  }

  public static final class styleable {
    public static final int[] ColorStateListItem = new int[]{
      16843173, 16843551, 16844359, 2130968618, 2130969044
    };
    public static final int ColorStateListItem_alpha = 3;
    public static final int ColorStateListItem_android_alpha = 1;
    public static final int ColorStateListItem_android_color = 0;
    public static final int ColorStateListItem_android_lStar = 2;
    public static final int ColorStateListItem_lStar = 4;
    public static final int[] FontFamily = new int[]{
      2130968956, 2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130968962, 2130968963
    };
    public static final int[] FontFamilyFont = new int[]{
      16844082, 16844083, 16844095, 16844143, 16844144, 2130968954, 2130968964, 2130968965, 2130968966, 2130969482
    };
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_ttcIndex = 3;
    public static final int FontFamilyFont_font = 5;
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFallbackQuery = 2;
    public static final int FontFamily_fontProviderFetchStrategy = 3;
    public static final int FontFamily_fontProviderFetchTimeout = 4;
    public static final int FontFamily_fontProviderPackage = 5;
    public static final int FontFamily_fontProviderQuery = 6;
    public static final int FontFamily_fontProviderSystemFontFamily = 7;
    public static final int[] GradientColor = new int[]{
      16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051
    };
    public static final int GradientColorItem_android_color = 0;
    public static final int GradientColorItem_android_offset = 1;
    public static final int[] GradientColorItem = new int[]{
      16843173, 16844052
    };
    public static final int GradientColor_android_centerColor = 7;
    public static final int GradientColor_android_centerX = 3;
    public static final int GradientColor_android_centerY = 4;
    public static final int GradientColor_android_endColor = 1;
    public static final int GradientColor_android_endX = 10;
    public static final int GradientColor_android_endY = 11;
    public static final int GradientColor_android_gradientRadius = 5;
    public static final int GradientColor_android_startColor = 0;
    public static final int GradientColor_android_startX = 8;
    public static final int GradientColor_android_startY = 9;
    public static final int GradientColor_android_tileMode = 6;
    public static final int GradientColor_android_type = 2;

    private styleable() {}
  }
}
