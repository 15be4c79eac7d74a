/*
 * Pairs each int array with index fields that use its name as prefix; each index picks one element
 * of that array. For a given prefix the indices run from 0 to the array's length minus one, in
 * alphabetical order of suffix. For example, MyRoundProgress_textTip is 13, the last slot of the
 * fourteen-entry MyRoundProgress array, which holds 2130903877. Values rise within each array, and
 * the same value can appear in more than one array.
 */
package app.resource;

public abstract class Styleable {
  /**
   * The indices 0 to 3 cover the four entries of MyFragranceButton one to one.
   */
  public static int MyFragranceButton_name = 0;
  public static int MyFragranceButton_selected = 1;
  public static int MyFragranceButton_title = 2;
  public static int MyFragranceButton_value = 3;
  public static int MyImageButton_icon = 0;
  public static int MyImageButton_name = 1;
  public static int MyImageButton_selected = 2;
  public static int MyRoundProgress_colorBig = 0;
  public static int MyRoundProgress_colorProgress = 1;
  public static int MyRoundProgress_colorSmall = 2;
  public static int MyRoundProgress_colorSmallSelected = 3;
  public static int MyRoundProgress_max = 4;
  public static int MyRoundProgress_progress = 5;
  public static int MyRoundProgress_progressWidth = 6;
  public static int MyRoundProgress_radiusBig = 7;
  public static int MyRoundProgress_radiusSmall = 8;
  public static int MyRoundProgress_textColorProgress = 9;
  public static int MyRoundProgress_textColorTip = 10;
  public static int MyRoundProgress_textSizeProgress = 11;
  public static int MyRoundProgress_textSizeTip = 12;
  public static int MyRoundProgress_textTip = 13;
  public static int MySwitchButton_icon = 0;
  public static int MySwitchButton_name = 1;
  public static int MySwitchButton_selected = 2;
  /**
   * Spin2 indices run 0 to 21, matching the twenty-two entries of Spin2, so reordering either the
   * array or these indices breaks the pairing.
   */
  public static int Spin2_itemBackground = 0;
  public static int Spin2_itemCount = 1;
  public static int Spin2_maxValue = 2;
  public static int Spin2_minValue = 3;
  public static int Spin2_paddingPrefix = 4;
  public static int Spin2_paddingUnit = 5;
  public static int Spin2_repeat = 6;
  public static int Spin2_spaceBottom = 7;
  public static int Spin2_spaceLeft = 8;
  public static int Spin2_spaceRight = 9;
  public static int Spin2_spaceTop = 10;
  public static int Spin2_textColor = 11;
  public static int Spin2_textColorPrefix = 12;
  public static int Spin2_textColorSide = 13;
  public static int Spin2_textColorUnit = 14;
  public static int Spin2_textPrefix = 15;
  public static int Spin2_textSide = 16;
  public static int Spin2_textSize = 17;
  public static int Spin2_textSizePrefix = 18;
  public static int Spin2_textSizeSide = 19;
  public static int Spin2_textSizeUnit = 20;
  public static int Spin2_textUnit = 21;
  /**
   * These arrays are static and not final, so both the references and their elements can be
   * changed at run time, which would shift what each index field selects.
   */
  public static int[] MyFragranceButton = new int[] { 2130903643, 2130903733, 2130903900, 2130903942 };
  /**
   * MyImageButton and MySwitchButton hold the same three values in the same order, and their icon,
   * name and selected indices are 0, 1 and 2 alike.
   */
  public static int[] MyImageButton = new int[] { 2130903438, 2130903643, 2130903733 };
  public static int[] MyRoundProgress = new int[] { 2130903221, 2130903237, 2130903240, 2130903241, 2130903607, 2130903699, 2130903702, 2130903707, 2130903708, 2130903859, 2130903862, 2130903872, 2130903874, 2130903877 };
  public static int[] MySwitchButton = new int[] { 2130903438, 2130903643, 2130903733 };
  public static int[] Spin2 = new int[] { 2130903459, 2130903460, 2130903615, 2130903624, 2130903665, 2130903669, 2130903718, 2130903758, 2130903759, 2130903760, 2130903761, 2130903856, 2130903858, 2130903861, 2130903863, 2130903868, 2130903869, 2130903870, 2130903871, 2130903873, 2130903875, 2130903878 };
}
