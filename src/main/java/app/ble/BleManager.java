/*
 * Keeps a single BLE link through the BleClient singleton and runs a one-thread send queue over
 * it. connect hands connectCallback to BleClient, and on success the device is accepted only if it
 * offers the expected service and characteristic. After that, notifications are enabled and each
 * one goes through parsePacket, which updates the shared DeviceState from AppContext and posts the
 * packet to packet listeners on the Handler's thread. send and enqueue add SendTasks that the
 * worker thread writes one at a time through writeBytes. The write callback sets writeSuccess and
 * interrupts the worker's one-second wait, so the worker, the BLE callbacks and callers all share
 * device, currentTask and writeSuccess.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.bramenex.AppContext;

import callback.BleGattCallback;
import callback.BleNotifyCallback;
import callback.BleWriteCallback;
import client.BleClient;

import java.util.ArrayList;
import java.util.List;

import device.protocol.BtPacket;
import device.protocol.DeviceState;
import device.protocol.DetailStatusPacket;
import device.protocol.ReportPacket;
import device.protocol.StatusPacket;
import hex.HexUtil;
import text.StringUtils;
import logging.Logger;

public class BleManager {
   public static final String TAG = "MyBleManager";
   
   // 内部类：发送任务
   public class SendTask {
      public BtPacket packet;       // 要发送的数据包
      public int timeout;           // 超时时间
   }
   
   // 内部类：发送回调接口
   public interface SendCallback {
   }
   
   // 内部类：发送线程
   public class SendThread extends Thread {
      /**
       * When true, run leaves its loop and skips any write or wait still ahead of it.
       */
      public boolean stopped = false;
      /**
       * Stays null until startWorker, so enqueue and hasPendingTasks need startWorker to have run
       * first. The list is also the monitor on which run waits and enqueue notifies, and its head
       * is the task being sent.
       */
      public List<SendTask> taskQueue;   // 发送任务队列
      
      /**
       * The head stays in the list until its attempts end, so size counts the task in flight. A
       * result above one means at least one task waits behind it; e.g. one in flight plus one
       * queued gives 2 and true.
       */
      public boolean hasPendingTasks() {
         synchronized (taskQueue) {
            return taskQueue.size() > 1;
         }
      }
      
      /**
       * The list is made before start so run never sees it null; Thread.start throws if called a
       * second time on the same thread.
       */
      public void startWorker() {
         taskQueue = new ArrayList<>();
         start();
      }
      
      public void enqueue(SendTask task) {
         synchronized (taskQueue) {
            taskQueue.add(task);
            // Wakes the worker if it is blocked in taskQueue.wait inside run.
            taskQueue.notify();
         }
      }
      
      @Override
      public void run() {
         while (!stopped) {
            // A write callback that comes after its attempt's wait leaves an interrupt pending;
            // it is cleared here so that it cuts no wait of the next task short.
            Thread.interrupted();
            // Cleared before each task so a write callback still arriving for the previous task
            // finds currentTask different from the one it captured and is ignored.
            currentTask = null;
            try {
               synchronized (taskQueue) {
                  // 等待队列中有任务
                  while (taskQueue.isEmpty() && !stopped) {
                     taskQueue.wait();
                  }
                  // 取出第一个任务
                  if (!stopped) {
                     // Read, not removed: the task stays at the head until its attempts are over,
                     // and only the worker removes from the list.
                     currentTask = taskQueue.get(0);
                  }
               }
            } catch (InterruptedException e) {
               // A late write callback interrupts the wait too; the worker keeps serving the queue.
               e.printStackTrace();
               continue;
            }
            
            // 发送数据包
            if (!stopped && currentTask != null) {
               byte[] data = currentTask.packet.build();
               Logger.info(TAG, "send=> " + HexUtil.toHexString(data, true));
               
               // Post-decrement makes this at most ten attempts: the check sees 10 down to 1 and
               // runs the body, then 0 ends the loop.
               int retryCount = 10;
               while (retryCount-- > 0 && !stopped) {
                  // Reset before each write so a true left from an earlier attempt cannot end this
                  // task.
                  writeSuccess = false;
                  // 写入数据
                  if (!stopped && data != null && data.length > 0) {
                     writeBytes(data);
                  }
                  // 等待写入结果，写入回调会中断此等待
                  if (!stopped) {
                     try {
                        // This second is the reply timeout, and the write callback's interrupt
                        // ends it early. When writeBytes itself interrupts because no device is
                        // set, the sleep throws at once.
                        Thread.sleep(1000L);
                     } catch (InterruptedException e) {
                        // ignore
                     }
                  }
                  if (writeSuccess) {
                     break;
                  }
                  // 随机延迟后重试
                  try {
                     // Math.random() lies in [0,1), so after the cast the pause is 100 to 130 ms;
                     // e.g. 0.5 gives 115.
                     Thread.sleep((long) (Math.random() * 31.0 + 100.0));
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
               }
               
               // 从队列移除已发送的任务
               // The task is removed whether or not the write succeeded; a packet that failed
               // every attempt is dropped, not requeued. The size check avoids removing from an
               // empty list.
               synchronized (taskQueue) {
                  if (taskQueue.size() > 0) {
                     taskQueue.remove(0);
                  }
               }
               
               if (!stopped) {
                  try {
                     // Same 100 to 130 ms pause before the next task is taken from the list.
                     Thread.sleep((long) (Math.random() * 31.0 + 100.0));
                  } catch (InterruptedException e2) {
                     e2.printStackTrace();
                  }
               }
            }
         }
      }
   }

   /**
    * Set only in onConnectSuccess after the service check. writeBytes fails each attempt while it
    * is null, and the disconnect paths clear it.
    */
   public BleDevice device;                // 当前连接的蓝牙设备
   /**
    * The no-argument Handler binds to the Looper of the thread that builds this object, which is
    * where packet listeners are called.
    */
   public Handler handler = new Handler();
   /**
    * Walked by index with the size read once per loop, on whichever thread delivers the callback.
    */
   public ArrayList<ConnectionListener> connectListeners = new ArrayList<>();
   public ArrayList<PacketListener> packetListeners = new ArrayList<>();
   /**
    * Assigned only in connectCallback: CONNECTING on start, CONNECTED on a matching service, and
    * DISCONNECTED on failure, mismatch or loss of the current device.
    */
   public int connectState = BluetoothGatt.STATE_DISCONNECTED; // 0=未连接, 1=连接中, 2=已连接
   public SendThread sendThread;
   /**
    * Written by the worker for each task; write callbacks compare it with the task they captured
    * to tell a late reply from a current one.
    */
   public SendTask currentTask = null;
   /**
    * Set by write callbacks and read by the worker after its wait. The callback stores it before
    * interrupting, so the worker sees the value when its sleep ends.
    */
   public boolean writeSuccess = false;
   public Context context;

   // 接收通知回调
   public BleNotifyCallback notifyCallback = new BleNotifyCallback() {
      @Override
      public void onNotifySuccess() {
         Logger.info(TAG, "onNotifySuccess");
      }

      @Override
      public void onNotifyFailure(BleException exception) {
         Logger.error(TAG, "onNotifyFailure=" + exception.toString());
      }

      @Override
      public void onNotify(byte[] data) {
         Logger.info(TAG, "recevice: " + HexUtil.toHexString(data, true));
         // Runs on the thread that delivers the notification; parsePacket updates DeviceState
         // there and hands listeners off to the Handler.
         parsePacket(data);
      }
   };

   // 连接回调
   public BleGattCallback connectCallback = new BleGattCallback() {
      @Override
      public void onStartConnect() {
         Logger.info(TAG, "onStartConnect ");
         connectState = BluetoothGatt.STATE_CONNECTING;
         int size = connectListeners.size();
         for (int i = 0; i < size; i++) {
            ConnectionListener listener = connectListeners.get(i);
            if (listener != null) {
               listener.onConnecting();
            }
         }
      }

      @Override
      public void onConnectFail(BleDevice bleDevice, BleException exception) {
         Logger.info(TAG, "onConnectFail= " + exception.toString());
         // device is left as it was; only the state and the listeners change.
         connectState = BluetoothGatt.STATE_DISCONNECTED;
         int size = connectListeners.size();
         for (int i = 0; i < size; i++) {
            ConnectionListener listener = connectListeners.get(i);
            if (listener != null) {
               listener.onConnectFailed();
            }
         }
      }

      @Override
      public void onDisConnected(boolean isActive, BleDevice bleDevice, BluetoothGatt gatt, int status) {
         Logger.info(TAG, "onDisConnected " + bleDevice.getName());
         // A disconnect of a device other than the current one leaves the link state alone.
         if (BleManager.this.device != null && !StringUtils.isEqual(BleManager.this.device.getMac(), bleDevice.getMac())) {
            return;
         }
         // With no current device the MAC check above is skipped, so any disconnect resets the
         // state and tells listeners.
         connectState = BluetoothGatt.STATE_DISCONNECTED;
         BleManager.this.device = null;
         int size = connectListeners.size();
         for (int i = 0; i < size; i++) {
            ConnectionListener listener = connectListeners.get(i);
            if (listener != null) {
               listener.onConnectFailed();
            }
         }
      }

      @Override
      public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
         Logger.info(TAG, "onConnectSuccess " + bleDevice.getName());
         // 验证服务和特征值是否匹配
         for (BluetoothGattService service : BleClient.getInstance().getServices(bleDevice)) {
            Logger.info(TAG, "service " + service.getUuid().toString());
            // compareTo returning 0 means the strings match character for character, so the
            // comparison is case-sensitive.
            if (service.getUuid().toString().compareTo("0000ffe0-0000-1000-8000-00805f9b34fb") == 0) {
               for (BluetoothGattCharacteristic ch : BleClient.getInstance().getCharacteristics(service)) {
                  Logger.info(TAG, "characteristic " + ch.getUuid().toString());
                  if (ch.getUuid().toString().compareTo("0000ffe2-0000-1000-8000-00805f9b34fb") == 0) {
                     // 匹配成功
                     connectState = BluetoothGatt.STATE_CONNECTED;
                     BleManager.this.device = bleDevice;
                     Logger.info(TAG, "connected to valid device");
                     // Notifications are enabled on the characteristic just matched; writeBytes
                     // sends to a different characteristic of the same service.
                     BleClient.getInstance().enableNotify(bleDevice, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe2-0000-1000-8000-00805f9b34fb", notifyCallback);
                     int listSize = connectListeners.size();
                     for (int i = 0; i < listSize; i++) {
                        ConnectionListener listener = connectListeners.get(i);
                        if (listener != null) {
                           listener.onConnected();
                        }
                     }
                     break;
                  }
               }
               // Leaves the service loop at the first matching service, whether or not its
               // characteristic matched, so later services are not searched.
               break;
            }
         }
         // Reached when no service or characteristic fit. device is not set to bleDevice, and
         // listeners hear onConnectFailed.
         if (connectState != BluetoothGatt.STATE_CONNECTED) {
            connectState = BluetoothGatt.STATE_DISCONNECTED;
            Logger.error(TAG, "unmatch CharacteristicUUID");
            int size = connectListeners.size();
            for (int i = 0; i < size; i++) {
               ConnectionListener listener = connectListeners.get(i);
               if (listener != null) {
                  listener.onConnectFailed();
               }
            }
         }
      }
   };

   public BleManager(Context context) {
      this.context = context;
      sendThread = new SendThread();
      // The worker starts here, so send may be called as soon as the constructor returns.
      sendThread.startWorker();
   }

   // 解析蓝牙数据包并更新设备信息
   public final void parsePacket(byte[] data) {
      // Three bytes is the least accepted; null or shorter input is dropped without notifying
      // anyone.
      if (data == null || data.length < 3) {
         return;
      }
      BtPacket packet = null;
      // The second byte picks the parser: 2 gives DetailStatusPacket, 9 StatusPacket and 16
      // ReportPacket. Any other value leaves packet null and nothing is posted; e.g. a three-byte
      // array whose second byte is 9 is parsed as a StatusPacket.
      switch (data[1]) {
         case 2:
            DetailStatusPacket detailStatus = new DetailStatusPacket();
            packet = detailStatus;
            packet.parse(data, 0, data.length);
            // Fields are copied into the shared DeviceState only when the parse marked the packet
            // valid; an invalid packet changes nothing.
            if (packet.valid) {
               DeviceState info = AppContext.getInstance().mDeviceInfo;
               info.nameCodeA = detailStatus.nameCodeA;
               info.levelA = detailStatus.levelA;
               info.expiredA = detailStatus.expiredA;
               info.nameCodeB = detailStatus.nameCodeB;
               info.levelB = detailStatus.levelB;
               info.expiredB = detailStatus.expiredB;
               info.nameCodeC = detailStatus.nameCodeC;
               info.levelC = detailStatus.levelC;
               info.expiredC = detailStatus.expiredC;
            }
            break;
         case 9:
            StatusPacket status = new StatusPacket();
            packet = status;
            packet.parse(data, 0, data.length);
            if (packet.valid) {
               DeviceState info = AppContext.getInstance().mDeviceInfo;
               info.powerOn = status.powerOn;
               info.plasmaOn = status.plasmaOn;
               info.fragranceIndex = status.fragranceIndex;
               info.concentration = status.concentration;
               info.continuous = status.continuous;
               info.interval = status.interval;
               info.workTime = status.workTime;
            }
            break;
         case 16:
            ReportPacket report = new ReportPacket();
            packet = report;
            packet.parse(data, 0, data.length);
            if (packet.valid) {
               DeviceState info = AppContext.getInstance().mDeviceInfo;
               info.mode = report.mode;
               info.alarmCode = report.alarmCode;
            }
            break;
      }
      if (packet != null && packet.valid) {
         final BtPacket pkt = packet;
         // DeviceState is already updated on this thread before the post, so listeners running
         // later on the Handler's thread see the new values.
         handler.post(new Runnable() {
            @Override
            public void run() {
               int size = packetListeners.size();
               for (int i = 0; i < size; i++) {
                  PacketListener listener = packetListeners.get(i);
                  if (listener != null) {
                     listener.onPacket(pkt);
                  }
               }
            }
         });
      }
   }

   public void addConnectionListener(ConnectionListener listener) {
      connectListeners.add(listener);
   }

   public void addPacketListener(PacketListener listener) {
      packetListeners.add(listener);
   }

   public void connect(String mac) {
      Logger.info(TAG, "connect " + mac);
      BleClient.getInstance().connect(mac, connectCallback);
   }

   public void disconnect(String mac) {
      // device is cleared before the search below, even if BleClient holds no such device.
      // connectState is not touched here, since only connectCallback assigns it.
      if (device != null && StringUtils.isEqual(device.getMac(), mac)) {
         device = null;
      }
      // Only the first device whose MAC equals mac is disconnected.
      for (BleDevice d : BleClient.getInstance().getAllConnectedDevice()) {
         if (d != null && d.getMac().equals(mac)) {
            BleClient.getInstance().disconnect(d);
            break;
         }
      }
   }

   public void disconnectAll() {
      Logger.info(TAG, "disconnectAll");
      BleClient.getInstance().disconnectAll();
      // device is cleared after BleClient is asked to drop every link.
      device = null;
   }

   public int getConnectState() {
      return connectState;
   }

   public String getDeviceMac() {
      // Returns an empty string, not null, when no device is current.
      return device == null ? "" : device.getMac();
   }

   public boolean isReady() {
      // Reports only whether the adapter is on, not whether a device is connected.
      return BleClient.getInstance().isBluetoothEnabled();
   }

   public boolean isDeviceConnected(String mac) {
      return BleClient.getInstance().isConnected(mac);
   }

   public boolean hasPendingSend() {
      if (sendThread == null) {
         // With no worker, it answers as if a send were still pending.
         return true;
      }
      return sendThread.hasPendingTasks();
   }

   public void send(BtPacket pkt) {
      // Returns at once; the packet is written later by the worker, after every task queued before
      // it.
      enqueue(pkt, null, 330);
   }

   public void enqueue(BtPacket pkt, SendCallback callback, int timeout) {
      SendTask task = new SendTask();
      task.packet = pkt;
      task.timeout = timeout;
      sendThread.enqueue(task);
   }

   public void removeConnectionListener(ConnectionListener listener) {
      connectListeners.remove(listener);
   }

   public void removePacketListener(PacketListener listener) {
      packetListeners.remove(listener);
   }

   // 写入数据到蓝牙设备
   public final void writeBytes(byte[] data) {
      // When called from run, the interrupt lands on the worker's own thread, so its next sleep
      // throws at once and the attempt fails without a write.
      if (device == null) {
         Logger.error(TAG, "mBleDevice is null");
         writeSuccess = false;
         sendThread.interrupt();
         return;
      }
      // Captured so the success callback can tell whether its task is still the one being sent.
      final SendTask task = currentTask;
      BleClient.getInstance().write(device, "0000ffe0-0000-1000-8000-00805f9b34fb", "0000ffe1-0000-1000-8000-00805f9b34fb", data, false, new BleWriteCallback() {
         @Override
         public void onWriteSuccess(int current, int total, byte[] justWrite) {
            Logger.info(TAG, "write success, current: " + current + " total: " + total + " justWrite: " + HexUtil.toHexString(justWrite, true));
            // A success that comes late, for a task already done, does not count for the one in
            // flight now.
            if (BleManager.this.currentTask != task) {
               return;
            }
            // Stored before the interrupt so the worker, waking from its sleep, reads true.
            BleManager.this.writeSuccess = true;
            BleManager.this.sendThread.interrupt();
         }

         @Override
         public void onWriteFailure(BleException e) {
            Logger.info(TAG, e.toString());
            // Unlike success, failure is not checked against the captured task. It clears
            // writeSuccess and ends whichever wait the worker is in, so that attempt counts as
            // failed.
            BleManager.this.writeSuccess = false;
            BleManager.this.sendThread.interrupt();
         }
      });
   }
}
