package com.velvilio.emuldecks;

public final class R {
  private R() {}

  public static final class anim {
    public static int anim_rotate_with_center = 2130903052;

    private anim() {}
  }

  public static final class color {
    public static int black = 2131034145;

    public static int white = 2131034856;

    private color() {}
  }

  public static final class drawable {
    public static int backdefault = 2131165354;

    public static int background_circle = 2131165355;

    public static int background_circle_normal = 2131165356;

    public static int background_circle_pressed = 2131165357;

    public static int background_corner = 2131165358;

    public static int background_corner_normal = 2131165359;

    public static int background_corner_pressed = 2131165360;

    public static int background_dpad = 2131165361;

    public static int background_knob = 2131165362;

    public static int background_menu = 2131165363;

    public static int background_menu_handle = 2131165364;

    public static int background_panel = 2131165365;

    public static int background_round = 2131165366;

    public static int background_round_normal = 2131165367;

    public static int background_round_pressed = 2131165368;

    public static int background_square = 2131165369;

    public static int background_square_normal = 2131165370;

    public static int background_square_pressed = 2131165371;

    public static int backimage = 2131165372;

    public static int emuldecksapplogo = 2131165386;

    public static int emuldeckstext = 2131165387;

    public static int ic_backspace = 2131165389;

    public static int ic_control = 2131165398;

    public static int ic_emuldecks = 2131165399;

    public static int ic_enter = 2131165400;

    public static int ic_launcher_background = 2131165402;

    public static int ic_launcher_foreground = 2131165403;

    public static int ic_menu = 2131165407;

    public static int ic_shift = 2131165413;

    public static int ic_tab = 2131165414;

    public static int ic_windows = 2131165415;

    public static int svg_arrow_down = 2131165488;

    public static int svg_arrow_down_dark = 2131165489;

    public static int svg_arrow_down_light = 2131165490;

    public static int svg_arrow_left = 2131165491;

    public static int svg_arrow_left_dark = 2131165492;

    public static int svg_arrow_left_light = 2131165493;

    public static int svg_arrow_right = 2131165494;

    public static int svg_arrow_right_dark = 2131165495;

    public static int svg_arrow_right_light = 2131165496;

    public static int svg_arrow_up = 2131165497;

    public static int svg_arrow_up_dark = 2131165498;

    public static int svg_arrow_up_light = 2131165499;

    public static int svg_brightness_down = 2131165500;

    public static int svg_brightness_up = 2131165501;

    public static int svg_circle = 2131165502;

    public static int svg_circle_dark = 2131165503;

    public static int svg_circle_light = 2131165504;

    public static int svg_custom = 2131165505;

    public static int svg_device = 2131165506;

    public static int svg_dpad_down = 2131165507;

    public static int svg_dpad_left = 2131165508;

    public static int svg_dpad_right = 2131165509;

    public static int svg_dpad_up = 2131165510;

    public static int svg_error = 2131165511;

    public static int svg_knob_left = 2131165512;

    public static int svg_knob_right = 2131165513;

    public static int svg_media_forward = 2131165514;

    public static int svg_media_nexttrack = 2131165515;

    public static int svg_media_playpause = 2131165516;

    public static int svg_media_pretrack = 2131165517;

    public static int svg_media_rewind = 2131165518;

    public static int svg_media_stop = 2131165519;

    public static int svg_menu = 2131165520;

    public static int svg_mouse = 2131165521;

    public static int svg_mouseleft = 2131165522;

    public static int svg_mousemid = 2131165523;

    public static int svg_mousepointer = 2131165524;

    public static int svg_mouseright = 2131165525;

    public static int svg_mousewheel = 2131165526;

    public static int svg_pointer = 2131165527;

    public static int svg_pointer_mouse = 2131165528;

    public static int svg_scan = 2131165529;

    public static int svg_setting = 2131165530;

    public static int svg_slider_left = 2131165531;

    public static int svg_slider_right = 2131165532;

    public static int svg_triangle_down = 2131165533;

    public static int svg_triangle_left = 2131165534;

    public static int svg_triangle_right = 2131165535;

    public static int svg_triangle_up = 2131165536;

    public static int svg_volume_down = 2131165537;

    public static int svg_volume_mute = 2131165538;

    public static int svg_volume_up = 2131165539;

    public static int svg_wheeldown = 2131165540;

    public static int svg_wheelup = 2131165541;

    private drawable() {}
  }

  public static final class id {
    public static int action_connect = 2131230778;

    public static int action_decks = 2131230781;

    public static int container = 2131230846;

    public static int drawer = 2131230887;

    public static int frameDeck = 2131230919;

    public static int groupList = 2131230927;

    public static int groupOption1 = 2131230928;

    public static int guideline = 2131230932;

    public static int guideline1 = 2131230933;

    public static int guideline2 = 2131230934;

    public static int guideline3 = 2131230935;

    public static int guideline4 = 2131230936;

    public static int itemMouseSens = 2131230956;

    public static int itemSoundEnable = 2131230957;

    public static int itemVibAmp = 2131230958;

    public static int ivAdd = 2131230960;

    public static int ivBackground = 2131230961;

    public static int ivChoose = 2131230962;

    public static int ivDelete = 2131230963;

    public static int ivDown = 2131230964;

    public static int ivEdit = 2131230965;

    public static int ivFirst = 2131230966;

    public static int ivIco = 2131230967;

    public static int ivKnob = 2131230968;

    public static int ivLeft = 2131230969;

    public static int ivPointer = 2131230970;

    public static int ivRight = 2131230971;

    public static int ivSecond = 2131230972;

    public static int ivTitleImage = 2131230973;

    public static int ivUp = 2131230974;

    public static int layoutSlider = 2131230979;

    public static int mainLayout = 2131230989;

    public static int rvList = 2131231115;

    public static int sbValue = 2131231119;

    public static int swOnOff = 2131231178;

    public static int tag_view_location_x = 2131231192;

    public static int tag_view_location_y = 2131231193;

    public static int tag_view_touchdown_time = 2131231194;

    public static int toolbar = 2131231217;

    public static int tvAppVer = 2131231229;

    public static int tvDeckName = 2131231230;

    public static int tvInfo = 2131231231;

    public static int tvMessage = 2131231232;

    public static int tvNormal = 2131231233;

    public static int tvTitle = 2131231234;

    public static int tvTitleText = 2131231235;

    public static int vgInformation = 2131231242;

    private id() {}
  }

  public static final class layout {
    public static int activity_main = 2131427356;

    public static int dialog_base = 2131427373;

    public static int fragment_deck = 2131427374;

    public static int fragment_drawer = 2131427375;

    public static int item_blestatusview = 2131427376;

    public static int item_information = 2131427377;

    public static int item_keybutton = 2131427378;

    public static int item_keydpad = 2131427379;

    public static int item_keyknob = 2131427380;

    public static int item_keyslider = 2131427381;

    public static int item_listcell = 2131427382;

    public static int item_mousepad = 2131427383;

    public static int item_seekbar = 2131427384;

    public static int item_switch = 2131427385;

    public static int setting_list = 2131427446;

    public static int setting_option = 2131427447;

    private layout() {}
  }

  public static final class menu {
    public static int menu_main = 2131558400;

    private menu() {}
  }

  public static final class raw {
    public static int btnsound = 2131689472;

    private raw() {}
  }

  public static final class string {
    public static int action_connect = 2131755035;

    public static int action_decks = 2131755036;

    public static int add_custom_deck = 2131755037;

    public static int alphabeta = 2131755038;

    public static int app_name = 2131755040;

    public static int ble_connect_invalid = 2131755042;

    public static int ble_invalid = 2131755043;

    public static int ble_scan_invalid = 2131755044;

    public static int bluetooth_disable = 2131755045;

    public static int bluetooth_invalid = 2131755046;

    public static int dialog_info_delete = 2131755064;

    public static int dialog_newdeck_file = 2131755065;

    public static int dialog_newdeck_uri = 2131755066;

    public static int dialog_title_delete = 2131755067;

    public static int dialog_title_newdeck = 2131755068;

    public static int exit = 2131755071;

    public static int first_fragment_label = 2131755075;

    public static int lorem_ipsum = 2131755079;

    public static int menuitem_disconnect = 2131755118;

    public static int menuitem_rescan = 2131755119;

    public static int name_of_composite = 2131755182;

    public static int name_of_keyboard = 2131755183;

    public static int name_of_xbox360 = 2131755184;

    public static int next = 2131755185;

    public static int policy_restrictions = 2131755191;

    public static int previous = 2131755192;

    public static int second_fragment_label = 2131755197;

    public static int setting_decks = 2131755198;

    public static int setting_icp = 2131755199;

    public static int setting_info = 2131755200;

    public static int setting_mousesenc = 2131755201;

    public static int setting_option = 2131755202;

    public static int setting_sound = 2131755203;

    public static int setting_vibration = 2131755204;

    public static int title = 2131755208;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_Emuldecks = 2131820633;

    public static int BtnTextStyle = 2131820832;

    public static int Theme_Emuldecks = 2131821097;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 2131951616;

    public static int data_extraction_rules = 2131951617;

    private xml() {}
  }
}
