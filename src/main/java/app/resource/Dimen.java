/*
 * Abstract holder of named static int values, listed in alphabetical order of name with values
 * rising down the list. The fields are not final, so their values can be reassigned at run time.
 */
package app.resource;

public abstract class Dimen {
  public static int default_btn_padding_left = 2131099739;
  public static int default_btn_padding_top = 2131099740;
  public static int default_dialog_width = 2131099741;
  public static int dialog_frame_padding_left = 2131099790;
  public static int height_advertise = 2131099796;
  public static int height_bng_concentration = 2131099797;
  public static int height_btn_power_on = 2131099798;
  public static int height_car_bng = 2131099799;
  public static int textsize_13 = 2131100038;
  public static int textsize_20 = 2131100039;
  public static int textsize_content_default = 2131100040;
  public static int textsize_title_default = 2131100041;
  public static int width_advertise = 2131100050;
}
