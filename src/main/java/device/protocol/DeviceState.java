package device.protocol;

public class DeviceState {
    public boolean switchOn;
    public boolean lampOn;
    public int intensity;
    public int mode;
    public boolean scheduleOn;
    public int valueD;
    public int valueE;
    public boolean isSet;
    public int valueG;
    public int valueH;
    public boolean isConnected;
    public int valueJ;
    public int valueK;
    public boolean errorFlag;
    public int errorCode;

    public int scheduleEnd = 5;
    public int scheduleStart = 5;
    public int deviceType = 1;

    /**
     * Start and end go back to 5, matching the field initializers. valueD, valueG and valueJ reset
     * to 255, not zero.
     */
    public void resetDefaults() {
        errorCode = 0;
        switchOn = false;
        lampOn = false;
        intensity = 0;
        mode = 0;
        scheduleOn = false;
        scheduleStart = 5;
        scheduleEnd = 5;
        valueD = 255;
        valueE = 0;
        isSet = false;
        valueG = 255;
        valueH = 0;
        isConnected = false;
        valueJ = 255;
        valueK = 0;
        errorFlag = false;
    }
}
