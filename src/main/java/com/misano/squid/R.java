package com.misano.squid;

public final class R {
  private R() {}

  public static final class color {
    public static final int backgroundColor = 0x7f06001d;

    public static final int border = 0x7f060023;

    public static final int chipBackgroundColor = 0x7f060030;

    public static final int colorPrimary = 0x7f060031;

    public static final int colorWhiteText = 0x7f060032;

    public static final int color_launcher_background = 0x7f060034;

    public static final int color_status_abnormal = 0x7f060035;

    public static final int color_status_closed = 0x7f060036;

    public static final int color_status_expired = 0x7f060037;

    public static final int color_status_paid_unconfirmed = 0x7f060038;

    public static final int color_status_prepaid = 0x7f060039;

    public static final int color_status_using = 0x7f06003a;

    public static final int color_status_wait_paid = 0x7f06003b;

    public static final int disabledRed = 0x7f060128;

    public static final int disconnectRed = 0x7f060129;

    public static final int ic_launcher_background = 0x7f060130;

    public static final int noticeBackground = 0x7f0603a1;

    public static final int noticeText = 0x7f0603a2;

    public static final int primary = 0x7f0603a5;

    public static final int speed_fast = 0x7f0603b4;

    public static final int speed_normal = 0x7f0603b5;

    public static final int speed_slow = 0x7f0603b6;

    public static final int speed_transparent = 0x7f0603b7;

    public static final int statusBarColor = 0x7f0603b8;

    private color() {}
  }

  public static final class dimen {
    public static final int activity_horizontal_margin = 0x7f070051;

    public static final int activity_vertical_margin = 0x7f070052;

    public static final int nav_header_height = 0x7f070307;

    public static final int nav_header_vertical_spacing = 0x7f070308;

    private dimen() {}
  }

  public static final class drawable {
    public static final int border_bottom = 0x7f080084;

    public static final int border_left = 0x7f080085;

    public static final int border_line = 0x7f080086;

    public static final int border_line_2 = 0x7f080087;

    public static final int border_line_green = 0x7f080088;

    public static final int border_line_red = 0x7f080089;

    public static final int ic_banner_foreground = 0x7f080125;

    public static final int ic_battery = 0x7f080126;

    public static final int ic_book = 0x7f080127;

    public static final int ic_chart = 0x7f080128;

    public static final int ic_clock = 0x7f08012a;

    public static final int ic_code = 0x7f08012c;

    public static final int ic_customer_service = 0x7f08012d;

    public static final int ic_dot = 0x7f08012e;

    public static final int ic_feedback = 0x7f08012f;

    public static final int ic_hot = 0x7f080130;

    public static final int ic_info = 0x7f080131;

    public static final int ic_launcher_foreground = 0x7f080133;

    public static final int ic_left_arrow = 0x7f080134;

    public static final int ic_logout = 0x7f080136;

    public static final int ic_menu = 0x7f08013a;

    public static final int ic_network = 0x7f08013f;

    public static final int ic_notification = 0x7f080140;

    public static final int ic_receipt = 0x7f080141;

    public static final int ic_refresh = 0x7f080142;

    public static final int ic_right = 0x7f080143;

    public static final int ic_setting = 0x7f080145;

    public static final int ic_shopping = 0x7f080146;

    public static final int ic_speed = 0x7f080147;

    public static final int ic_thumb_up = 0x7f080148;

    public static final int ic_user = 0x7f080149;

    public static final int shape_border_radius = 0x7f080192;

    public static final int shape_triangle_red = 0x7f080193;

    public static final int side_nav_bar = 0x7f080194;

    public static final int vector_icon_origin = 0x7f080198;

    private drawable() {}
  }

  public static final class id {
    public static final int account_input = 0x7f090030;

    public static final int addonListMainPart = 0x7f090048;

    public static final int addonListNoDataPart = 0x7f090049;

    public static final int app_description = 0x7f090054;

    public static final int app_name = 0x7f090055;

    public static final int btn_confirm_alipay = 0x7f090069;

    public static final int btn_confirm_balance_pay = 0x7f09006a;

    public static final int btn_confirm_coupon_validate = 0x7f09006b;

    public static final int btn_confirm_wxpay = 0x7f09006c;

    public static final int btn_invoice_details_pay = 0x7f09006d;

    public static final int btn_payment_complete = 0x7f09006e;

    public static final int btn_payment_save_to_album = 0x7f09006f;

    public static final int connect = 0x7f090089;

    public static final int currentNodeTextView = 0x7f090124;

    public static final int customer_service = 0x7f090128;

    public static final int dashboard = 0x7f09012a;

    public static final int days_text = 0x7f09012d;

    public static final int days_unit_text = 0x7f09012e;

    public static final int delay = 0x7f090133;

    public static final int delayNum = 0x7f090134;

    public static final int drawer_layout = 0x7f09014c;

    public static final int email_text = 0x7f090155;

    public static final int et_confirm_coupon = 0x7f09015b;

    public static final int feedback = 0x7f090160;

    public static final int forgot_btn = 0x7f09016e;

    public static final int goodsDaysText = 0x7f090175;

    public static final int goodsDiscountText = 0x7f090176;

    public static final int goodsExtraText = 0x7f090177;

    public static final int goodsNameText = 0x7f090178;

    public static final int goodsRefreshText = 0x7f090179;

    public static final int goodsSpeedText = 0x7f09017a;

    public static final int goodsTrafficText = 0x7f09017b;

    public static final int hotLabel = 0x7f090187;

    public static final int invoiceGoodsNameText = 0x7f090193;

    public static final int invoiceItemLayout = 0x7f090194;

    public static final int invoiceList = 0x7f090195;

    public static final int invoiceListMainPart = 0x7f090196;

    public static final int invoiceListNoDataPart = 0x7f090197;

    public static final int invoiceStatusText = 0x7f090198;

    public static final int iv_payment_qr_code = 0x7f09019d;

    public static final int like_app = 0x7f0901a6;

    public static final int login_btn = 0x7f0901ad;

    public static final int logout = 0x7f0901ae;

    public static final int main_toolbar = 0x7f0901b1;

    public static final int mobile_navigation = 0x7f0901d1;

    public static final int modeGlobal = 0x7f0901d2;

    public static final int modeRule = 0x7f0901d3;

    public static final int mode_text = 0x7f0901d4;

    public static final int monthlyBtn = 0x7f0901db;

    public static final int nav_home = 0x7f0901f6;

    public static final int nav_host_fragment = 0x7f0901f7;

    public static final int nav_view = 0x7f0901f9;

    public static final int nodeItemLayout = 0x7f090209;

    public static final int nodeListMainPart = 0x7f09020a;

    public static final int notice = 0x7f09020e;

    public static final int notice_date = 0x7f09020f;

    public static final int notice_title = 0x7f090210;

    public static final int password_input = 0x7f090230;

    public static final int planListMainPart = 0x7f090237;

    public static final int planListNoDataPart = 0x7f090238;

    public static final int plan_part = 0x7f090239;

    public static final int plan_text = 0x7f09023a;

    public static final int prefix = 0x7f09023d;

    public static final int productItemLayout = 0x7f09023f;

    public static final int proxies = 0x7f090242;

    public static final int proxy_icon = 0x7f090243;

    public static final int proxy_part = 0x7f090244;

    public static final int proxy_text = 0x7f090245;

    public static final int quarterlyBtn = 0x7f090246;

    public static final int refresh_day_btn = 0x7f09024b;

    public static final int refresh_node = 0x7f09024c;

    public static final int refresh_traffic_btn = 0x7f09024d;

    public static final int register_btn = 0x7f09024e;

    public static final int renew_website = 0x7f09024f;

    public static final int reset_day_text = 0x7f090251;

    public static final int setting_about = 0x7f090274;

    public static final int setting_account = 0x7f090275;

    public static final int setting_battery = 0x7f090276;

    public static final int setting_customer_service = 0x7f090277;

    public static final int setting_feedback = 0x7f090278;

    public static final int setting_invoice_list = 0x7f090279;

    public static final int setting_like_app = 0x7f09027a;

    public static final int setting_logout = 0x7f09027b;

    public static final int setting_refresh_node = 0x7f09027c;

    public static final int setting_username = 0x7f09027d;

    public static final int side_menu = 0x7f090284;

    public static final int side_shopping = 0x7f090285;

    public static final int subscribe = 0x7f0902a7;

    public static final int subscribe_container = 0x7f0902a8;

    public static final int tab_layout = 0x7f0902ab;

    public static final int total_text = 0x7f0902d2;

    public static final int total_unit_text = 0x7f0902d3;

    public static final int tr_invoice_details_start_at = 0x7f0902d5;

    public static final int tr_invoice_details_status = 0x7f0902d6;

    public static final int traffic_divide_text = 0x7f0902d7;

    public static final int tv_balance = 0x7f0902e0;

    public static final int tv_confirm_days = 0x7f0902e1;

    public static final int tv_confirm_final_amount = 0x7f0902e2;

    public static final int tv_confirm_price = 0x7f0902e3;

    public static final int tv_confirm_product_name = 0x7f0902e4;

    public static final int tv_confirm_traffic = 0x7f0902e5;

    public static final int tv_confirm_traffic_label = 0x7f0902e6;

    public static final int tv_invoice_details_amount = 0x7f0902e9;

    public static final int tv_invoice_details_created_at = 0x7f0902ea;

    public static final int tv_invoice_details_expired_at = 0x7f0902eb;

    public static final int tv_invoice_details_order_no = 0x7f0902ec;

    public static final int tv_invoice_details_product_name = 0x7f0902ed;

    public static final int tv_invoice_details_start_at = 0x7f0902ee;

    public static final int tv_invoice_details_status = 0x7f0902ef;

    public static final int urlTest = 0x7f0902f6;

    public static final int urlTestGroup = 0x7f0902f7;

    public static final int urlTestProgress = 0x7f0902f8;

    public static final int used_text = 0x7f0902fa;

    public static final int used_unit_text = 0x7f0902fb;

    public static final int viewDisableLayout = 0x7f0902fd;

    public static final int view_pager = 0x7f0902ff;

    public static final int yearlyBtn = 0x7f090310;

    private id() {}
  }

  public static final class integer {
    public static final int release_code = 0x7f0a0042;

    private integer() {}
  }

  public static final class layout {
    public static final int actionbar_store = 0x7f0c001c;

    public static final int activity_invoice = 0x7f0c001d;

    public static final int activity_login = 0x7f0c001e;

    public static final int activity_main = 0x7f0c001f;

    public static final int activity_proxy = 0x7f0c0020;

    public static final int activity_store = 0x7f0c0021;

    public static final int adapter_invoice_item = 0x7f0c0022;

    public static final int adapter_product_item = 0x7f0c0023;

    public static final int adapter_proxy_header = 0x7f0c0024;

    public static final int adapter_proxy_item = 0x7f0c0025;

    public static final int fragment_addonlist = 0x7f0c0057;

    public static final int fragment_confirm_drawer = 0x7f0c0058;

    public static final int fragment_home = 0x7f0c0059;

    public static final int fragment_invoice_drawer = 0x7f0c005a;

    public static final int fragment_payment_drawer = 0x7f0c005b;

    public static final int fragment_planlist = 0x7f0c005c;

    public static final int fragment_setting_drawer = 0x7f0c005d;

    public static final int nav_header_main = 0x7f0c0091;

    private layout() {}
  }

  public static final class menu {
    public static final int activity_main_drawer = 0x7f0e0000;

    public static final int proxy_option_new = 0x7f0e0001;

    private menu() {}
  }

  public static final class mipmap {
    public static final int ic_banner = 0x7f0f0000;

    public static final int ic_banner_background = 0x7f0f0001;

    public static final int ic_launcher = 0x7f0f0002;

    public static final int ic_launcher_foreground = 0x7f0f0003;

    public static final int ic_launcher_round = 0x7f0f0004;

    private mipmap() {}
  }

  public static final class navigation {
    public static final int mobile_navigation = 0x7f100000;

    private navigation() {}
  }

  public static final class string {
    public static final int app_name = 0x7f12001c;

    public static final int auto_select = 0x7f12001e;

    public static final int current_mode = 0x7f1200a6;

    public static final int current_subscribe = 0x7f1200a7;

    public static final int customer_service = 0x7f1200a8;

    public static final int default_app_description = 0x7f1200a9;

    public static final int expire = 0x7f1200b5;

    public static final int feedback = 0x7f1200b9;

    public static final int forgot = 0x7f1200ba;

    public static final int global = 0x7f1200bd;

    public static final int input_your_account = 0x7f1200c0;

    public static final int input_your_password = 0x7f1200c1;

    public static final int invoice_list = 0x7f1200c2;

    public static final int launch_name = 0x7f1200c4;

    public static final int like_app = 0x7f1200c5;

    public static final int login = 0x7f1200c7;

    public static final int logout = 0x7f1200c8;

    public static final int my_account = 0x7f12012d;

    public static final int register = 0x7f12013c;

    public static final int release_name = 0x7f12013d;

    public static final int renew_website_url = 0x7f12013e;

    public static final int rule = 0x7f12013f;

    public static final int speed_test = 0x7f120147;

    public static final int sub_account_restricted = 0x7f120149;

    public static final int subscribe_none = 0x7f12014a;

    public static final int update_node = 0x7f12014c;

    public static final int used = 0x7f12014e;

    private string() {}
  }

  public static final class style {
    public static final int AppTheme = 0x7f13000b;

    public static final int AppTheme_AppBarOverlay = 0x7f13000c;

    public static final int AppTheme_MainContainer = 0x7f13000d;

    public static final int AppTheme_NoActionBar = 0x7f13000e;

    public static final int AppTheme_PopupOverlay = 0x7f13000f;

    private style() {}
  }

  public static final class xml {
    public static final int backup_rules = 0x7f150000;

    public static final int data_extraction_rules = 0x7f150001;

    private xml() {}
  }
}
