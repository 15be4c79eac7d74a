/*
 * Abstract holder of static int values keyed by name, in alphabetical order with values rising.
 * The run from dialog_device_list to item_model_1 steps by one from 2131427374 to 2131427385.
 */
package app.resource;

public abstract class Layout2 {
  public static int activity_base = 2131427356;
  public static int activity_main = 2131427357;
  public static int dialog_device_list = 2131427374;
  public static int dialog_info = 2131427375;
  public static int dialog_model = 2131427376;
  public static int dialog_privacy_policy = 2131427377;
  public static int dialog_work_time = 2131427378;
  public static int fragment_error_message = 2131427379;
  public static int fragment_main = 2131427380;
  public static int fragment_model = 2131427381;
  public static int fragment_privacy_policy = 2131427382;
  public static int fragment_splash = 2131427383;
  public static int item_device_list = 2131427384;
  public static int item_model_1 = 2131427385;
  /**
   * toast and the view_my_ entries form a second run, stepping by one from 2131427452 to
   * 2131427456.
   */
  public static int toast = 2131427452;
  public static int view_my_fragrance_button = 2131427453;
  public static int view_my_fragrance_button_big = 2131427454;
  public static int view_my_image_button = 2131427455;
  public static int view_my_switch_button = 2131427456;
}
