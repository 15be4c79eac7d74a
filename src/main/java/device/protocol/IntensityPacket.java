/*
 * Builds the 9-byte command with 1 in byte 1, fixed bytes 126 and -17 at the ends and 0xFF filler.
 */
package device.protocol;

public class IntensityPacket extends BtPacket {
    public int intensity;

    @Override
    public void parse(byte[] raw, int offset, int len) {
        // No parsing needed for output packet
    }

    @Override
    public byte[] build() {
        byte[] data = new byte[9];
        data[0] = 126;
        data[1] = 1;
        // Zero-based intensity goes out one-based: 0 is sent as 1.
        data[2] = (byte) (intensity + 1);
        for (int i = 3; i < 8; i++) {
            data[i] = -1;
        }
        data[8] = -17;
        return data;
    }
}
