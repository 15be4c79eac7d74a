package device.protocol;

public class TimerPacket extends BtPacket {
    public int timerValue;
    public int param1;
    public int param2;

    @Override
    public void parse(byte[] raw, int offset, int len) {
        // No parsing needed for output packet
    }

    @Override
    public byte[] build() {
        byte[] data = new byte[9];
        data[0] = 126;
        data[1] = 7;
        // Year goes out as an offset from 2000 in one byte. Year 2000 becomes 0, and the cast
        // keeps only the low eight bits.
        data[2] = (byte) (this.timerValue - 2000);
        data[3] = (byte) this.param1;
        data[4] = (byte) this.param2;
        for (int i = 5; i < 8; i++) {
            data[i] = -1;
        }
        data[8] = -17;
        return data;
    }
}
