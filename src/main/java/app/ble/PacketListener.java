package app.ble;

import device.protocol.BtPacket;

/** 数据包接收监听接口，实现此接口可接收BLE接收到的设备数据包回调 */
public interface PacketListener {

  /** 接收到设备发送的有效数据包时回调 */
  void onPacket(BtPacket pkt);
}
