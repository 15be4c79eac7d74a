package device.protocol;

public class DeviceState {
    public boolean powerOn;
    public boolean timerOn;
    public int timerHours;
    public int timerMinutes;
    public boolean lockOn;
    public int maxLevelA;
    public int levelA;
    public boolean flagA;
    public int maxLevelB;
    public int levelB;
    public boolean flagB;
    public int maxLevelC;
    public int levelC;
    public boolean flagC;
    public int fanLevel;

    public int highLimit = 5;
    public int lowLimit = 5;
    public int version = 1;

    /**
     * Start and end go back to 5, matching the field initializers. maxLevelA, maxLevelB and maxLevelC reset
     * to 255, not zero.
     */
    public void resetDefaults() {
        fanLevel = 0;
        powerOn = false;
        timerOn = false;
        timerHours = 0;
        timerMinutes = 0;
        lockOn = false;
        lowLimit = 5;
        highLimit = 5;
        maxLevelA = 255;
        levelA = 0;
        flagA = false;
        maxLevelB = 255;
        levelB = 0;
        flagB = false;
        maxLevelC = 255;
        levelC = 0;
        flagC = false;
    }
}
