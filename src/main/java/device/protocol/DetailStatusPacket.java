/*
 * Parses a detail status reply into a name code, level and expired flag for each of three slots A,
 * B and C, read in that order from bytes 2 to 10 after offset.
 */
package device.protocol;

public class DetailStatusPacket extends BtPacket {
    public int nameCodeA;
    public int levelA;
    public boolean expiredA;
    public int nameCodeB;
    public int levelB;
    public boolean expiredB;
    public int nameCodeC;
    public int levelC;
    public boolean expiredC;

    @Override
    public void parse(byte[] raw, int offset, int len) {
        // Under 12 bytes the packet is marked invalid and every field keeps its previous value.
        if (len < 12) {
            valid = false;
            return;
        }
        // Masking with 255 reads the byte unsigned, so 0xFF gives 255, not -1.
        this.nameCodeA = raw[offset + 2] & 255;
        this.levelA = raw[offset + 3] & 255;
        this.expiredA = raw[offset + 4] == 1;
        this.nameCodeB = raw[offset + 5] & 255;
        this.levelB = raw[offset + 6] & 255;
        this.expiredB = raw[offset + 7] == 1;
        this.nameCodeC = raw[offset + 8] & 255;
        this.levelC = raw[offset + 9] & 255;
        this.expiredC = raw[offset + 10] == 1;
    }

    @Override
    public byte[] build() {
        return new byte[12];
    }
}
