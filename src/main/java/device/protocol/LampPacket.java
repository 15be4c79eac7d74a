/*
 * Builds the 9-byte command with 3 in byte 1, fixed bytes 126 and -17 at the ends and 0xFF filler.
 */
package device.protocol;

public class LampPacket extends BtPacket {
    public boolean lampOn;

    @Override
    public void parse(byte[] raw, int offset, int len) {
        // No parsing needed for output packet
    }

    @Override
    public byte[] build() {
        byte[] data = new byte[9];
        data[0] = 126;
        data[1] = 3;
        // On sends 1 and off sends 2; this byte is never 0.
        data[2] = (byte) (this.lampOn ? 1 : 2);
        for (int i = 3; i < 8; i++) {
            data[i] = -1;
        }
        data[8] = -17;
        return data;
    }
}
