package device.protocol;

public abstract class BtPacket {
    /**
     * Starts true; a parse that gets too few bytes sets it false.
     */
    public boolean valid = true;

    /**
     * 解析接收到的原始字节数组
     * @param raw 原始字节数组
     * @param offset 数组中的偏移量
     * @param len 数据长度
     */
    public abstract void parse(byte[] raw, int offset, int len);

    /**
     * 构造要发送的字节数组
     * @return 字节数组
     */
    public abstract byte[] build();
}
