package device.protocol;

public class DetailStatusPacket extends BtPacket {
    public int valueD;
    public int valueE;
    public boolean isSet;
    public int valueG;
    public int valueH;
    public boolean isConnected;
    public int valueJ;
    public int valueK;
    public boolean errorFlag;

    @Override
    public void parse(byte[] raw, int offset, int len) {
        // Needs twelve bytes but reads offsets 2 to 10. When invalid, every field keeps its
        // previous value.
        if (len < 12) {
            valid = false;
            return;
        }
        this.valueD = raw[offset + 2] & 255;
        this.valueE = raw[offset + 3] & 255;
        // Flags are true only for exactly 1. Any other byte reads as false.
        this.isSet = raw[offset + 4] == 1;
        this.valueG = raw[offset + 5] & 255;
        this.valueH = raw[offset + 6] & 255;
        this.isConnected = raw[offset + 7] == 1;
        this.valueJ = raw[offset + 8] & 255;
        this.valueK = raw[offset + 9] & 255;
        this.errorFlag = raw[offset + 10] == 1;
    }

    @Override
    public byte[] build() {
        return new byte[12];
    }
}
