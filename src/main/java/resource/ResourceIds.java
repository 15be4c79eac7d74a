/*
 * Holds the int resource ids that UiUtils passes to Context.getString for fault texts and built-in
 * fragrance names.
 */
package resource;

public abstract class ResourceIds {
    /**
     * Fields are static but not final, so they are read at each use instead of being inlined as
     * compile-time constants, and code elsewhere can reassign them.
     */
    public static int app_name = 2131623964;
    public static int error_blower_motor = 2131623985;
    public static int error_over_voltage = 2131623987;
    public static int error_reset = 2131623988;
    public static int error_stepper_motor = 2131623989;
    public static int error_under_voltage = 2131623990;
    public static int error_unknown = 2131623991;
    public static int fragrance_name_boss_zhen_xiang = 2131623997;
    public static int fragrance_name_cheng_feng_po_lang = 2131623998;
    public static int fragrance_name_hai_feng_qin_fu = 2131623999;
    public static int fragrance_name_jing_hai_chen_feng = 2131624000;
    public static int fragrance_name_kuang_ye_yue_fen = 2131624001;
    public static int fragrance_name_qing_feng_xie_hou = 2131624002;
    public static int fragrance_name_tian_yuan_yi_jing = 2131624003;
    public static int fragrance_name_wu_hou_xian_qing = 2131624004;
    public static int light_fragrance = 2131624013;
    public static int middle_fragrant = 2131624029;
    public static int strong_fragrance = 2131624085;
}
