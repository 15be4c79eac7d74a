/*
 * Builds the 9-byte command with 7 in byte 1 carrying a date as year, month and day in bytes 2 to
 * 4.
 */
package device.protocol;

public class TimerPacket extends BtPacket {
    public int year;
    public int month;
    public int day;

    @Override
    public void parse(byte[] raw, int offset, int len) {
        // No parsing needed for output packet
    }

    @Override
    public byte[] build() {
        byte[] data = new byte[9];
        data[0] = 126;
        data[1] = 7;
        // Only the offset from 2000 is sent, so a year of 2000 + n goes out as n; month and day
        // are sent unchanged.
        data[2] = (byte) (this.year - 2000);
        data[3] = (byte) this.month;
        data[4] = (byte) this.day;
        for (int i = 5; i < 8; i++) {
            data[i] = -1;
        }
        data[8] = -17;
        return data;
    }
}
