/*
 * Abstract holder of named static int values, used through the class rather than an instance.
 * Names are in alphabetical order and values rise strictly down the list, with gaps; e.g.
 * bar_concentration is 2131230800 and barrier_buttons 2131230802. Shared prefixes such as btn_,
 * img_, txt_ and space_ keep related entries next to each other. The fields are not final, so any
 * of them can be reassigned.
 */
package app.resource;

public abstract class Id {
  public static int bar_concentration = 2131230800;
  public static int barrier_buttons = 2131230802;
  public static int bng_1 = 2131230807;
  public static int bng_advertise = 2131230808;
  public static int bng_car_1 = 2131230809;
  public static int bng_concentration = 2131230810;
  public static int bng_content = 2131230811;
  public static int bng_title = 2131230812;
  public static int bottom_bar = 2131230814;
  /**
   * The btn_ run is consecutive: its thirteen entries step by one from btn_agree at 2131230816 to
   * btn_setting_on at 2131230828.
   */
  public static int btn_agree = 2131230816;
  public static int btn_bt_status = 2131230817;
  public static int btn_cancel = 2131230818;
  public static int btn_disagree = 2131230819;
  public static int btn_fragrance_a = 2131230820;
  public static int btn_fragrance_b = 2131230821;
  public static int btn_fragrance_c = 2131230822;
  public static int btn_fragrance_single = 2131230823;
  public static int btn_ok = 2131230824;
  public static int btn_plasma_on = 2131230825;
  public static int btn_power_on = 2131230826;
  public static int btn_refresh = 2131230827;
  public static int btn_setting_on = 2131230828;
  public static int check_continuous = 2131230837;
  public static int check_discontinuous = 2131230838;
  public static int content = 2131230855;
  public static int divider_bottom = 2131230883;
  public static int icon_1 = 2131230928;
  public static int img_fragrance = 2131230934;
  public static int img_info = 2131230935;
  public static int img_plasma = 2131230936;
  public static int llToast = 2131230955;
  public static int progress_1 = 2131231036;
  public static int recyclerView = 2131231042;
  public static int root = 2131231048;
  public static int space_1 = 2131231086;
  public static int space_car_1 = 2131231087;
  public static int space_last_item = 2131231088;
  public static int space_scent_all = 2131231089;
  public static int space_title_bar = 2131231090;
  public static int spin_interval = 2131231092;
  public static int spin_work_time = 2131231093;
  public static int title_bar = 2131231145;
  /**
   * The txt_ entries likewise step by one, fourteen of them from 2131231159 to 2131231172.
   */
  public static int txt_advertise = 2131231159;
  public static int txt_artist = 2131231160;
  public static int txt_content = 2131231161;
  public static int txt_current = 2131231162;
  public static int txt_info = 2131231163;
  public static int txt_light_fragrance = 2131231164;
  public static int txt_mac = 2131231165;
  public static int txt_name = 2131231166;
  public static int txt_phone_service = 2131231167;
  public static int txt_privacy_policy = 2131231168;
  public static int txt_searching = 2131231169;
  public static int txt_timeout = 2131231170;
  public static int txt_tip = 2131231171;
  public static int txt_title = 2131231172;
  public static int webview_1 = 2131231180;
}
