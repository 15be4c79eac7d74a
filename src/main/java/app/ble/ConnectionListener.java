package app.ble;

/** 连接状态监听接口，实现此接口可接收BLE连接/断开/异常状态变化回调 */
public interface ConnectionListener {

  /** 连接失败或连接断开时回调 */
  void onConnectFailed();

  /** 蓝牙连接已建立，可开始收发数据时回调 */
  void onConnected();

  /** 正在与目标蓝牙设备建立连接时回调 */
  void onConnecting();
}
