/*
 * Holds the latest device status in one mutable object: power, plasma, fragrance, concentration,
 * schedule, each slot's name code, level and expiry, and an alarm code.
 */
package device.protocol;

public class DeviceState {
    public boolean powerOn;
    public boolean plasmaOn;
    public int fragranceIndex;
    public int concentration;
    public boolean continuous;
    public int nameCodeA;
    public int levelA;
    public boolean expiredA;
    public int nameCodeB;
    public int levelB;
    public boolean expiredB;
    public int nameCodeC;
    public int levelC;
    public boolean expiredC;
    public int alarmCode;

    public int workTime = 5;
    public int interval = 5;
    /**
     * mode is not touched by resetDefaults, so it keeps whatever value it last had.
     */
    public int mode = 1;

    /**
     * Interval and work time go back to 5, matching the field initializers. nameCodeA, nameCodeB
     * and nameCodeC reset to 255, not zero.
     */
    public void resetDefaults() {
        alarmCode = 0;
        powerOn = false;
        plasmaOn = false;
        fragranceIndex = 0;
        concentration = 0;
        continuous = false;
        interval = 5;
        workTime = 5;
        nameCodeA = 255;
        levelA = 0;
        expiredA = false;
        nameCodeB = 255;
        levelB = 0;
        expiredB = false;
        nameCodeC = 255;
        levelC = 0;
        expiredC = false;
    }
}
