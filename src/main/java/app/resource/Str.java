/*
 * Abstract holder of static, non-final int values keyed by name, listed alphabetically with values
 * rising down the list. Related names sit together by shared prefix, such as error_,
 * fragrance_name_ and tip_. Both orders hold together only while each value falls between those of
 * its alphabetical neighbours.
 */
package app.resource;

public abstract class Str {
  public static int agree = 2131623963;
  public static int app_name = 2131623964;
  public static int app_name_debug = 2131623965;
  public static int app_name_release = 2131623966;
  public static int authorize_permission_in_the_settings = 2131623968;
  public static int cancel = 2131623971;
  public static int connectable_devices = 2131623977;
  public static int connected_device_successfully = 2131623978;
  public static int connecting_device = 2131623979;
  public static int continue_to_work = 2131623980;
  public static int crash_record = 2131623981;
  public static int current_fragrance = 2131623982;
  public static int device_disconnected = 2131623983;
  public static int disagree = 2131623984;
  /**
   * The error_ values skip one step: error_blower_motor is 2131623985 and error_over_voltage
   * 2131623987, and no field holds 2131623986.
   */
  public static int error_blower_motor = 2131623985;
  public static int error_over_voltage = 2131623987;
  public static int error_reset = 2131623988;
  public static int error_stepper_motor = 2131623989;
  public static int error_under_voltage = 2131623990;
  public static int error_unknown = 2131623991;
  public static int every = 2131623992;
  public static int format_switch_fragrance = 2131623996;
  /**
   * The eight fragrance_name_ entries are consecutive, 2131623997 to 2131624004, and fragrance_on
   * follows at 2131624005.
   */
  public static int fragrance_name_boss_zhen_xiang = 2131623997;
  public static int fragrance_name_cheng_feng_po_lang = 2131623998;
  public static int fragrance_name_hai_feng_qin_fu = 2131623999;
  public static int fragrance_name_jing_hai_chen_feng = 2131624000;
  public static int fragrance_name_kuang_ye_yue_fen = 2131624001;
  public static int fragrance_name_qing_feng_xie_hou = 2131624002;
  public static int fragrance_name_tian_yuan_yi_jing = 2131624003;
  public static int fragrance_name_wu_hou_xian_qing = 2131624004;
  public static int fragrance_on = 2131624005;
  public static int fragrance_working_time_setting = 2131624006;
  public static int hint = 2131624008;
  public static int in_searching = 2131624010;
  public static int lack_of_necessary_permissions = 2131624012;
  public static int light_fragrance = 2131624013;
  public static int middle_fragrant = 2131624029;
  public static int minutes = 2131624030;
  /**
   * The values jump here from minutes at 2131624030 to 2131624066.
   */
  public static int need_location_permission = 2131624066;
  public static int need_storage_permission = 2131624067;
  public static int no_card_detected = 2131624068;
  public static int ok = 2131624069;
  public static int phone_service = 2131624075;
  public static int plasma_on = 2131624076;
  public static int privacy_policy = 2131624077;
  public static int refresh = 2131624078;
  public static int remain = 2131624079;
  public static int search_again = 2131624080;
  public static int search_done = 2131624081;
  public static int settings = 2131624083;
  public static int strong_fragrance = 2131624085;
  public static int system_not_connected = 2131624086;
  /**
   * tip_advertise through tip_press_again_to_quit step by one from 2131624087 to 2131624096, ten
   * entries, and we and work continue the run.
   */
  public static int tip_advertise = 2131624087;
  public static int tip_bt_connected = 2131624088;
  public static int tip_bt_disconnected = 2131624089;
  public static int tip_bt_on = 2131624090;
  public static int tip_busy = 2131624091;
  public static int tip_check_bt_on = 2131624092;
  public static int tip_fragrance_expired = 2131624093;
  public static int tip_fragrance_is_used_up = 2131624094;
  public static int tip_fragrance_low_remain = 2131624095;
  public static int tip_press_again_to_quit = 2131624096;
  public static int we = 2131624097;
  public static int work = 2131624098;
}
