package com.neusoft.airmacau;

public final class R {
  private R() {}

  public static final class color {
    public static final int airmacau_bg = 2131099675;

    public static final int black = 2131099683;

    public static final int cc000000 = 2131099702;

    public static final int cccccc = 2131099703;

    public static final int colorAccent = 2131099705;

    public static final int colorPrimary = 2131099706;

    public static final int colorPrimaryDark = 2131099707;

    public static final int dddddd = 2131099732;

    public static final int f7f7f7 = 2131099777;

    public static final int ffffff = 2131099778;

    public static final int gray_light = 2131099781;

    public static final int inbox = 2131099784;

    public static final int press = 2131099873;

    public static final int purple_200 = 2131099882;

    public static final int purple_500 = 2131099883;

    public static final int purple_700 = 2131099884;

    public static final int teal_200 = 2131099898;

    public static final int teal_700 = 2131099899;

    public static final int text_gray_deep = 2131099902;

    public static final int text_gray_middle = 2131099903;

    public static final int text_gray_middle_light = 2131099904;

    public static final int theme_base = 2131099905;

    public static final int transparent = 2131099908;

    public static final int white = 2131099909;

    private color() {}
  }

  public static final class drawable {
    public static final int baseline_arrow_back_ios_24 = 2131230811;

    public static final int bg_bottom_border = 2131230812;

    public static final int circle_background = 2131230821;

    public static final int frame = 2131230867;

    public static final int ic_launcher_foreground = 2131230878;

    public static final int launch_screen = 2131230883;

    public static final int launcher = 2131230884;

    private drawable() {}
  }

  public static final class id {
    public static final int action = 2131296304;

    public static final int album = 2131296328;

    public static final int availableView = 2131296344;

    public static final int availableViewMarginRight = 2131296345;

    public static final int base_layout = 2131296347;

    public static final int btn_left = 2131296360;

    public static final int btn_right = 2131296361;

    public static final int common_webview = 2131296397;

    public static final int conrainer = 2131296401;

    public static final int flashlight = 2131296472;

    public static final int iv_qrcode = 2131296505;

    public static final int layout_container = 2131296511;

    public static final int layout_head = 2131296512;

    public static final int layout_pdf417_album = 2131296513;

    public static final int layout_pdf417_back = 2131296514;

    public static final int layout_pdf417_buttom_text = 2131296515;

    public static final int layout_pdf417_top_text = 2131296516;

    public static final int lb_border = 2131296517;

    public static final int lt_border = 2131296526;

    public static final int previewView = 2131296616;

    public static final int rb_border = 2131296622;

    public static final int rt_border = 2131296632;

    public static final int tips = 2131296725;

    public static final int tv_arrive_airport = 2131296741;

    public static final int tv_arrive_time = 2131296742;

    public static final int tv_depart_airport = 2131296743;

    public static final int tv_depart_time = 2131296744;

    public static final int tv_qrcode_container = 2131296745;

    public static final int tv_qrcode_text = 2131296746;

    public static final int tv_status = 2131296747;

    public static final int tv_status_second = 2131296748;

    public static final int tv_title = 2131296749;

    public static final int zxing_barcode_scanner = 2131296770;

    public static final int zxing_barcode_surface = 2131296771;

    public static final int zxing_status_view = 2131296780;

    public static final int zxing_viewfinder_view = 2131296781;

    private id() {}
  }

  public static final class layout {
    public static final int activity_alipay_web = 2131492892;

    public static final int activity_commonweb = 2131492893;

    public static final int activity_main = 2131492894;

    public static final int activity_wxpay_web = 2131492895;

    public static final int id_card_camera = 2131492920;

    public static final int layout_base = 2131492923;

    public static final int layout_pdf417 = 2131492924;

    public static final int layout_pdf417_scanner = 2131492925;

    public static final int notification_flight_check_in_big = 2131492971;

    public static final int notification_flight_check_in_small = 2131492972;

    private layout() {}
  }

  public static final class mipmap {
    public static final int ac_back_icon = 2131558400;

    public static final int airplane = 2131558401;

    public static final int album = 2131558402;

    public static final int alipaylogo = 2131558403;

    public static final int border_lt = 2131558404;

    public static final int border_rt = 2131558405;

    public static final int flashlight = 2131558406;

    public static final int flashlight_active = 2131558407;

    public static final int frame = 2131558408;

    public static final int ic_launcher = 2131558409;

    public static final int ic_launcher_newyear = 2131558410;

    public static final int logo = 2131558411;

    public static final int qrcode = 2131558412;

    public static final int rqcode = 2131558413;

    public static final int wxpaylogo = 2131558414;

    private mipmap() {}
  }

  public static final class string {
    public static final int app_name = 2131755038;

    public static final int facebook_app_id = 2131755103;

    public static final int facebook_client_token = 2131755104;

    public static final int fb_login_protocol_scheme = 2131755105;

    private string() {}
  }

  public static final class style {
    public static final int Theme_Airmacau = 2131820938;

    public static final int Theme_Airmacau_Captcha = 2131820939;

    public static final int Theme_Airmacau_Splash = 2131820940;

    private style() {}
  }

  public static final class xml {
    public static final int file_paths = 2131951617;

    private xml() {}
  }
}
