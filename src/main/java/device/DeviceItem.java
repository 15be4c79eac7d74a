package device;

/**
 * One row of the device list.
 */
public class DeviceItem {
    public String name;
    public String mac;
}
