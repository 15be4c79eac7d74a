/*
 * Builds the 9-byte command with 4 in byte 1, fixed bytes 126 and -17 at the ends and 0xFF filler.
 */
package device.protocol;

public class SwitchPacket extends BtPacket {
    public boolean switchOn;

    @Override
    public void parse(byte[] raw, int offset, int len) {
        // No parsing needed for output packet
    }

    @Override
    public byte[] build() {
        byte[] data = new byte[9];
        data[0] = 126;
        data[1] = 4;
        // On sends 1 and off sends 2; this byte is never 0.
        data[2] = (byte) (this.switchOn ? 1 : 2);
        for (int i = 3; i < 8; i++) {
            data[i] = -1;
        }
        data[8] = -17;
        return data;
    }
}
