/*
 * Edits the device's work schedule: continuous or interval mode, an interval value and a work-time
 * value. On inflation it takes the shared DeviceState, registers a packet listener and fills the
 * views from the stored values. Each StatusPacket received while the dialog is open overwrites the
 * views. OK copies the chosen values into DeviceState and queues a SchedulePacket on
 * mSlowBtHelper, whose callback sends it through mMyBleManager. The listener added in
 * onViewInflated is removed in onDestroyView, so both calls must use the same field instance.
 */
package com.ui.fragment;

import android.view.View;
import android.widget.ImageView;

import app.resource.Id;
import app.resource.Layout2;
import app.ble.PacketListener;
import app.util.ResultCallback;
import app.util.UiUtils;

import com.ui.view.Spin2;

import device.protocol.BtPacket;
import device.protocol.DeviceState;
import device.protocol.SchedulePacket;
import device.protocol.StatusPacket;

import java.util.HashMap;

public class WorkTimeDialogFragment extends BaseDialogFragment {

    public boolean isPendingResume;

    public ImageView discontinuousCheck;
    public ImageView continuousCheck;

    public Spin2 intervalSpin;
    public Spin2 workTimeSpin;

    /**
     * Holds the same object as appContext.mDeviceInfo at inflation time, so the writes in the OK
     * handler change that shared state directly.
     */
    public DeviceState deviceInfo;

    @Override
    public String getFragmentTag() {
        return "WorkTimeDialogFragment";
    }

    @Override
    public int getLayoutId() {
        return Layout2.dialog_work_time;
    }

    @Override
    public void onViewInflated(View contentView) {
        super.onViewInflated(contentView);

        deviceInfo = appContext.mDeviceInfo;
        appContext.mMyBleManager.addPacketListener(bleListener);

        // 初始化 Views
        setupViews(contentView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        appContext.mMyBleManager.removePacketListener(bleListener);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPendingResume) {
            isPendingResume = false;
        }
    }

    public PacketListener bleListener = new PacketListener() {
        @Override
        public void onPacket(BtPacket packet) {
            // Skips packets delivered once the views are destroyed, since the code below writes to
            // them.
            if (isViewDestroyed()) {
                return;
            }
            if (packet instanceof StatusPacket) { // 收到状态消息
                StatusPacket statusPacket = (StatusPacket) packet;
                // An incoming status replaces whatever the user has chosen but not yet confirmed,
                // since no separate edit state is kept.
                setContinuousMode(statusPacket.continuous);

                setIntervalValue(statusPacket.interval);
                setWorkTimeValue(statusPacket.workTime);
            }
        }
    };

    public void setupViews(View contentView) {
        isPendingResume = true;

        discontinuousCheck = contentView.findViewById(Id.check_discontinuous);
        continuousCheck = contentView.findViewById(Id.check_continuous);

        // 间隔与工作时间选择器
        intervalSpin = contentView.findViewById(Id.spin_interval);
        workTimeSpin = contentView.findViewById(Id.spin_work_time);

        discontinuousCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two checks act as a radio pair: selecting one clears the other, and clicking
                // the one already selected changes nothing.
                if (!discontinuousCheck.isSelected()) {
                    discontinuousCheck.setSelected(true);
                    continuousCheck.setSelected(false);
                }
            }
        });
        continuousCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!continuousCheck.isSelected()) {
                    continuousCheck.setSelected(true);
                    discontinuousCheck.setSelected(false);
                }
            }
        });

        intervalSpin.setOnSpinFormat(new Spin2.SpinFormat() {
            @Override
            public String format(int value) {
                return String.format("%d", value);
            }

            @Override
            public String formatAt(int index, int value) {
                return format(value);
            }
        });
        workTimeSpin.setOnSpinFormat(new Spin2.SpinFormat() {
            @Override
            public String format(int value) {
                // The work-time label shows spinToStored(value); with the identity mapping, a
                // spinner value of 30 is displayed as "30".
                return String.format("%d", spinToStored(value));
            }

            @Override
            public String formatAt(int index, int value) {
                return format(value);
            }
        });

        contentView.findViewById(Id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        contentView.findViewById(Id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean continuousChecked = continuousCheck.isSelected();
                // Spinner values go through spinToStored before saving, and storedToSpin is
                // applied when loading them back.
                int intervalStored = spinToStored(intervalSpin.getValue());
                int workTimeStored = spinToStored(workTimeSpin.getValue());

                //保存
                deviceInfo.continuous = continuousChecked;
                deviceInfo.interval = intervalStored;
                deviceInfo.workTime = workTimeStored;

                // 发送数据更新消息
                final HashMap args = new HashMap();
                SchedulePacket packet = new SchedulePacket();
                packet.continuous = continuousChecked;
                packet.interval = intervalStored;
                packet.workTime = workTimeStored;
                args.put("data", packet);
                args.put("callable", new ResultCallback() {
                    @Override
                    public void onResult(HashMap args) {
                        sendWorkTimeData(args);
                    }
                });
                // The packet is queued under the key "WorkTime" rather than sent here; it reaches
                // the BLE manager only when the helper calls the callback.
                appContext.mSlowBtHelper.enqueue("WorkTime", args);

                // The dialog closes right after queueing without waiting for the send;
                // sendWorkTimeData uses only appContext, not this dialog's views.
                dismissAllowingStateLoss();
                UiUtils.isNotConnected();
            }
        });

        // The first view state comes from DeviceState, and a StatusPacket received later replaces
        // it.
        setContinuousMode(deviceInfo.continuous);
        setIntervalValue(deviceInfo.interval);
        setWorkTimeValue(deviceInfo.workTime);
    }

    /**
     * Both conversions return their input unchanged, so stored and spinner values are the same
     * numbers; 15 stays 15 both ways.
     */
    public int storedToSpin(int stored) {
        return stored;
    }

    public int spinToStored(int value) {
        return value;
    }

    public void sendWorkTimeData(HashMap args) {
        // The cast relies on "data" holding a BtPacket, as the OK handler stores a SchedulePacket
        // there.
        BtPacket packet = (BtPacket)args.get("data");
        appContext.mMyBleManager.send(packet);
    }

    public void setContinuousMode(boolean on) {
        // Both checks are set explicitly, so exactly one is selected whatever the previous state
        // was.
        if (on) {
            continuousCheck.setSelected(true);
            discontinuousCheck.setSelected(false);
        } else {
            continuousCheck.setSelected(false);
            discontinuousCheck.setSelected(true);
        }
    }

    public void setIntervalValue(int value) {
        intervalSpin.setValue(storedToSpin(value));
    }

    public void setWorkTimeValue(int value) {
        workTimeSpin.setValue(storedToSpin(value));
    }

}
