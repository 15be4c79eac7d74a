package device.protocol;

public class DetailStatusPacket extends BtPacket {
    public int tempA;
    public int tempB;
    public boolean flagD;
    public int valueE;
    public int valueF;
    public boolean flagG;
    public int valueH;
    public int valueI;
    public boolean flagJ;

    @Override
    public void parse(byte[] raw, int offset, int len) {
        // Needs twelve bytes but reads offsets 2 to 10. When invalid, every field keeps its
        // previous value.
        if (len < 12) {
            valid = false;
            return;
        }
        this.tempA = raw[offset + 2] & 255;
        this.tempB = raw[offset + 3] & 255;
        // Flags are true only for exactly 1. Any other byte reads as false.
        this.flagD = raw[offset + 4] == 1;
        this.valueE = raw[offset + 5] & 255;
        this.valueF = raw[offset + 6] & 255;
        this.flagG = raw[offset + 7] == 1;
        this.valueH = raw[offset + 8] & 255;
        this.valueI = raw[offset + 9] & 255;
        this.flagJ = raw[offset + 10] == 1;
    }

    @Override
    public byte[] build() {
        return new byte[12];
    }
}
