/*
 * Parses a report reply's mode and alarm code from bytes 2 and 3 after offset as unsigned values;
 * fewer than 5 bytes marks it invalid.
 */
package device.protocol;

public class ReportPacket extends BtPacket {
    public int mode;
    public int alarmCode;

    @Override
    public void parse(byte[] raw, int offset, int len) {
        if (len < 5) {
            valid = false;
            return;
        }
        this.mode = raw[offset + 2] & 255;
        this.alarmCode = raw[offset + 3] & 255;
    }

    @Override
    public byte[] build() {
        return new byte[12];
    }
}
