/*
 * Parses a status reply into power, plasma, fragrance, concentration and schedule fields; under 10
 * bytes it only marks itself invalid.
 */
package device.protocol;

public class StatusPacket extends BtPacket {
    public boolean powerOn;
    public boolean plasmaOn;
    public int fragranceIndex;
    public int concentration;
    public boolean continuous;
    public int interval;
    public int workTime;

    @Override
    public void parse(byte[] raw, int offset, int len) {
        if (len < 10) {
            valid = false;
            return;
        }
        this.powerOn = raw[offset + 2] == 1;
        this.plasmaOn = raw[offset + 3] == 1;
        // Fragrance and concentration arrive one-based and are stored zero-based without masking:
        // byte 1 gives 0, byte 0 gives -1.
        this.fragranceIndex = raw[offset + 4] - 1;
        this.concentration = raw[offset + 5] - 1;
        this.continuous = raw[offset + 6] == 1;
        this.interval = raw[offset + 7] & 255;
        this.workTime = raw[offset + 8] & 255;
    }

    @Override
    public byte[] build() {
        return new byte[12];
    }
}
