package device.protocol;

public class StatusPacket extends BtPacket {
    public boolean switchOn;
    public boolean lampOn;
    public int intensity;
    public int mode;
    public boolean scheduleOn;
    public int scheduleStart;
    public int scheduleEnd;

    @Override
    public void parse(byte[] raw, int offset, int len) {
        // Short input leaves all fields unchanged and marks the packet invalid.
        if (len < 10) {
            valid = false;
            return;
        }
        this.switchOn = raw[offset + 2] == 1;
        this.lampOn = raw[offset + 3] == 1;
        // The signed byte is used without & 255. Byte 1 gives 0, byte 0 gives -1, and bytes above
        // 127 come out negative.
        this.intensity = raw[offset + 4] - 1;
        this.mode = raw[offset + 5] - 1;
        this.scheduleOn = raw[offset + 6] == 1;
        this.scheduleStart = raw[offset + 7] & 255;
        this.scheduleEnd = raw[offset + 8] & 255;
    }

    @Override
    public byte[] build() {
        return new byte[12];
    }
}
