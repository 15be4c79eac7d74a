package device.protocol;

public class SchedulePacket extends BtPacket {
    public boolean continuous;
    public int interval;
    public int workTime;

    @Override
    public void parse(byte[] raw, int offset, int len) {
        // No parsing needed for output packet
    }

    @Override
    public byte[] build() {
        byte[] data = new byte[9];
        data[0] = 126;
        data[1] = 6;
        // Disabled is encoded as 2, like the switch and lamp packets.
        data[2] = (byte) (this.continuous ? 1 : 2);
        // Interval and work time are truncated to one byte. DeviceState defaults both to 5.
        data[3] = (byte) this.interval;
        data[4] = (byte) this.workTime;
        for (int i = 5; i < 8; i++) {
            data[i] = -1;
        }
        data[8] = -17;
        return data;
    }
}
