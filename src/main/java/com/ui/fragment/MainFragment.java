/*
 * Drives the main device control screen: it shows the shared device state in buttons, a seek bar
 * and images, and turns user taps into protocol packets. Each command goes onto the slow Bluetooth
 * helper's queue as a map holding its packet under the data key and a callback that passes the map
 * to onCommandResult. Incoming packets from the BLE manager repaint the same widgets, raise alarm
 * and low-fragrance dialogs, and settle the fragrance mode. A self-rescheduling task keeps trying
 * to reconnect to the last saved device. Listeners, the broadcast receiver and that task are
 * registered when the view is created and removed when it is destroyed.
 */
package com.ui.fragment;

import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ui.view.MyFragranceButton;
import com.ui.view.MyImageButton;
import com.ui.view.MySwitchButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import text.StringUtils;
import logging.Logger;

import callback.DialogDismissCallback;

import app.ble.ConnectionListener;
import app.ble.PacketListener;

import app.resource.Id;
import app.resource.Layout2;
import app.resource.Str;

import app.util.ResultCallback;
import app.util.UiUtils;

import device.protocol.BtPacket;
import device.protocol.DetailStatusPacket;
import device.protocol.DeviceState;
import device.protocol.IntensityPacket;
import device.protocol.LampPacket;
import device.protocol.ModePacket;
import device.protocol.ReportPacket;
import device.protocol.StatusPacket;
import device.protocol.SwitchPacket;
import device.protocol.TimerPacket;

public class MainFragment extends BaseSupportFragment
{
	/**
	 * Makes the Bluetooth-off check in onResume run only on the first resume after the fragment is
	 * created, not each time the user comes back to the screen.
	 */
	public boolean firstResume = true;
	/**
	 * Holds the low-fragrance dialog while it is showing, so a later detail packet rewrites its
	 * text instead of opening a second one; its dismiss callback clears it, and so does the branch
	 * that runs when no slot is low any more.
	 */
	public InfoDialogFragment warningDialog; //低电量警告对话框
	
	public MyImageButton btBtStatusButton; //蓝牙连接状态
	public ImageView plasmaImage; //等离子状态
	public ImageView fragranceImage;
	public MySwitchButton powerButton; //电源开关
	public MySwitchButton plasmaButton; //等离子开关
	public SeekBar concentrationBar; //运行浓度
	public MyFragranceButton singleFragranceButton; //单气味模式下的气味开关按钮
	public MyFragranceButton fragranceAButton;
	public MyFragranceButton fragranceBButton;
	public MyFragranceButton fragranceCButton;
	public List<MyFragranceButton> fragranceButtons = new ArrayList<>(); //三气味开关按钮
	
	/**
	 * Set from deviceInfo when the view is built, changed by report packets, and forced back to 1
	 * by modeResetTask; only the value 0 switches the view to the single button.
	 */
	public int mode = 1; //当前工作模式，1=多气味模式,0=单气味模式
	/**
	 * Null until onContentViewCreated assigns it, and the click handlers write their new values
	 * into it before the device confirms anything.
	 */
	public DeviceState deviceInfo; //设备信息，保存数据比较多

	@Override
	public int getLayoutId()
	{
		return Layout2.fragment_main;
	}

	@Override
	public String getFragmentTag()
	{
		return "MainFragment";
	}

	@Override
	public void onContentViewCreated(View rootView)
	{
		super.onContentViewCreated(rootView);
		deviceInfo = appContext.mDeviceInfo; //deviceInfo是app中的全局对象引用
		appContext.mMyBleManager.addConnectionListener(bleCallback); //注册蓝牙连接事件监听器，连接事件通过bleCallback异步通知用户
		appContext.mMyBleManager.addPacketListener(stateListener); //注册设备数据包监听器，收到数据包后更新页面
		IntentFilter ifFilter = new IntentFilter();
		ifFilter.addAction("com.quaronia.xiangfeng.OnlineFragranceNameGet");
		appContext.mLocalBroadcastManager.registerReceiver(nameReceiver, ifFilter); //添加广播消息监听器，当气味名称查询完成时，页面会更新气味名称
		// Must run after deviceInfo is assigned, because initViews reads it to seed every widget.
		initViews(rootView); //初始化页面及页面元素
		syncDateTime(); //同步设备与手机时间
		// The first reconnect check runs 100 ms later on the handler; from then on the task
		// reposts itself.
		taskHandler.postDelayed(autoReconnectTask, 100); //自动重连任务，根据条件判断是否要自动连接
	}

	public void initViews(View rootView)
	{
		View titleBar = rootView.findViewById(Id.space_title_bar);
		// Pushes the title bar below the status bar by using the status bar height as its top
		// margin; the cast only holds while the bar sits in a ConstraintLayout.
		ViewGroup.MarginLayoutParams mlp = (ConstraintLayout.LayoutParams) titleBar.getLayoutParams();
		mlp.topMargin = (int)UiUtils.getStatusBarHeight(getContext());
		titleBar.setLayoutParams(mlp);
		
		btBtStatusButton = (MyImageButton) rootView.findViewById(Id.btn_bt_status);
		plasmaImage = (ImageView) rootView.findViewById(Id.img_plasma);
		fragranceImage = (ImageView) rootView.findViewById(Id.img_fragrance);
		powerButton = (MySwitchButton) rootView.findViewById(Id.btn_power_on);
		plasmaButton = (MySwitchButton) rootView.findViewById(Id.btn_plasma_on);
		concentrationBar = (SeekBar) rootView.findViewById(Id.bar_concentration);
		singleFragranceButton = (MyFragranceButton) rootView.findViewById(Id.btn_fragrance_single);
		fragranceAButton = (MyFragranceButton) rootView.findViewById(Id.btn_fragrance_a);
		fragranceBButton = (MyFragranceButton) rootView.findViewById(Id.btn_fragrance_b);
		fragranceCButton = (MyFragranceButton) rootView.findViewById(Id.btn_fragrance_c);
		// List order defines indices 0=A, 1=B, 2=C used by switchFragrance, selectFragrance,
		// setFragranceValue and setFragranceName. A new view replaces the buttons of an old one.
		fragranceButtons.clear();
		fragranceButtons.add(fragranceAButton);
		fragranceButtons.add(fragranceBButton);
		fragranceButtons.add(fragranceCButton);
		
		btBtStatusButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				//蓝牙界面
				DeviceListDialogFragment df = new DeviceListDialogFragment();
				df.showDialog(getFragmentManager());
			}
		});
		
		powerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				//电源开关
				if(UiUtils.isNotConnected())
				{
					return;
				}
				// The new state is stored and painted before the command is queued, so the button
				// changes at once; a later status packet repaints it from the device's own value.
				boolean on = !deviceInfo.powerOn;
				deviceInfo.powerOn = on;
				setPowerState(on);
				
				HashMap<String,Object> aMap = new HashMap<>();
				LampPacket p = new LampPacket();
				p.lampOn = deviceInfo.powerOn;
				aMap.put("data", p);
				aMap.put("callable", new ResultCallback(){
					@Override
					public void onResult(HashMap map)
					{
						onCommandResult(map);
					}
				});
				appContext.mSlowBtHelper.enqueue("PowerOn", aMap); //开机
				
				// Power-on also resends the current concentration.
				if(deviceInfo.powerOn) //开机后，设置浓度
				{
					HashMap<String,Object> aMap2 = new HashMap<>();
					IntensityPacket p2 = new IntensityPacket();
					p2.intensity = deviceInfo.concentration;
					aMap2.put("data", p2);
					aMap2.put("callable", new ResultCallback(){
						@Override
						public void onResult(HashMap map)
						{
							onCommandResult(map);
						}
					});
					// The concentration command is queued after the power command, so it follows
					// it on the queue.
					appContext.mSlowBtHelper.enqueue("Concentration", aMap2);
				}
			}
		});
		
		plasmaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				//等离子开关
				if(UiUtils.isNotConnected())
				{
					return;
				}
				// Same pattern as the power button: flip the stored value, repaint, then queue a
				// SwitchPacket.
				boolean plasmaOn = !deviceInfo.plasmaOn;
				deviceInfo.plasmaOn = plasmaOn;
				setPlasmaState(plasmaOn);
				
				HashMap<String,Object> aMap = new HashMap<>();
				SwitchPacket p = new SwitchPacket();
				p.switchOn = deviceInfo.plasmaOn;
				aMap.put("data", p);
				aMap.put("callable", new ResultCallback(){
					@Override
					public void onResult(HashMap map)
					{
						onCommandResult(map);
					}
				});
				appContext.mSlowBtHelper.enqueue("PlasmaOn", aMap);
			}
		});
		
		rootView.findViewById(Id.btn_setting_on).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				//工作定时器 
				if(UiUtils.isNotConnected())
				{
					return;
				}
				WorkTimeDialogFragment df = new WorkTimeDialogFragment();
				df.showDialog(getFragmentManager());
			}
		});
		
		concentrationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// fromUser is false when setConcentration calls setProgress, so repainting from a
				// status packet sends nothing back to the device; each step of a drag queues its
				// own command.
				if(fromUser && !UiUtils.isNotConnected())
				{
					deviceInfo.concentration = progress;
					HashMap<String,Object> aMap = new HashMap<>();
					IntensityPacket p = new IntensityPacket();
					p.intensity = deviceInfo.concentration;
					aMap.put("callable", new ResultCallback(){
						@Override
						public void onResult(HashMap map)
						{
							onCommandResult(map);
						}
					});
					aMap.put("data", p);
					appContext.mSlowBtHelper.enqueue("Concentration", aMap);
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{}
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{}
		});
		
		fragranceAButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				switchFragrance(0);
			}
		});
		
		fragranceBButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				switchFragrance(1);
			}
		});
		
		fragranceCButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				switchFragrance(2);
			}
		});
		
		TextView txtPrivacyPolicy = (TextView) rootView.findViewById(Id.txt_privacy_policy);
		txtPrivacyPolicy.setVisibility(View.VISIBLE);
		txtPrivacyPolicy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		txtPrivacyPolicy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				PrivacyPolicyFragment frag = new PrivacyPolicyFragment();
				getFragmentSwitcher().showFragment(frag);
			}
		});
		
		TextView txtPhoneService = (TextView) rootView.findViewById(Id.txt_phone_service);
		txtPhoneService.setVisibility(View.VISIBLE);
		
		// Any state other than STATE_CONNECTED, including connecting, is shown as disconnected.
		boolean isConnected = appContext.mMyBleManager.getConnectState() == BluetoothGatt.STATE_CONNECTED;
		setBtConnected(isConnected);
		// Mode 0 means single fragrance, anything else means multi.
		mode = deviceInfo.mode; //气味工作模式 (0=单气味，1=多气味)
		updateModeVisibility(mode);
		setPowerState(deviceInfo.powerOn);
		setPlasmaState(deviceInfo.plasmaOn);
		selectFragrance(deviceInfo.fragranceIndex);
		setConcentration(deviceInfo.concentration);
	}

	/**
	 * Only the first onResume calls this, when the BLE manager reports it is not ready.
	 */
	public void showBluetoothOffHint()
	{
		//蓝牙关的时候，显示询问对话框
		InfoDialogFragment df = new InfoDialogFragment();
		df.setTitleText(appContext.getString(Str.hint));
		df.setContent(appContext.getString(Str.tip_check_bt_on));
		df.setOkButtonVisible(true);
		df.setCancelButtonVisible(true);
		df.showDialog(getFragmentManager());
	}

	/**
	 * Clears the remembered alarm code and low-level flags so that, after a new connection, the
	 * first report and detail packets count as changes and can show their dialogs again.
	 */
	public void resetState()
	{
		lastAlarmCode = -1;
		flagExpire = 0;
		lowRemainFlags = 0;
		fragranceNameGot = false;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		appContext.mMyBleManager.removePacketListener(stateListener);
		appContext.mMyBleManager.removeConnectionListener(bleCallback);
		// Leaving the screen also drops every BLE link, and removing the reconnect task keeps it
		// from connecting again afterwards.
		appContext.mMyBleManager.disconnectAll();
		appContext.mLocalBroadcastManager.unregisterReceiver(nameReceiver);
		taskHandler.removeCallbacks(autoReconnectTask);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if(firstResume)
		{
			//首次显示时检查蓝牙是否已打开
			firstResume = false;
			if(!appContext.mMyBleManager.isReady())
			{
				showBluetoothOffHint();
			}
		}
	}

	/**
	 * Reads the packet back from the data key of the map handed to the callback, so every queued
	 * map must store its packet there; once the view is destroyed the packet is dropped, not sent.
	 */
	public void onCommandResult(HashMap map)
	{
		//给设备发送控制命令的回调
		if(isViewDestroyed())
		{
			return;
		}
		BtPacket packet = (BtPacket)map.get("data");
		appContext.mMyBleManager.send(packet);
	}

	/**
	 * Asks for confirmation first; deviceInfo, the selection and the ModePacket are only changed
	 * on OK, so cancelling leaves everything as it was. The index must be 0 to 2, or
	 * fragranceButtons.get throws IndexOutOfBoundsException.
	 */
	public void switchFragrance(final int fragranceIndex)
	{
		//切换气味
		if(UiUtils.isNotConnected())
		{
			return;
		}
		// Picking the fragrance that is already selected does nothing.
		if(deviceInfo.fragranceIndex == fragranceIndex)// 重复选择气味
		{
			return;
		}
		String content = appContext.getString(Str.format_switch_fragrance);
		content = String.format(content, fragranceButtons.get(fragranceIndex).getName(), fragranceButtons.get(fragranceIndex).getName());
		InfoDialogFragment df = new InfoDialogFragment();
		df.setTitleText(content);
		df.setCancelButtonVisible(true);
		df.setOkButtonVisible(true);
		df.setListener(new InfoDialogFragment.DialogActionListener(){

			@Override
			public void onOk()
			{
				// The dialog can outlive the view, so pressing OK after the view is gone does
				// nothing.
				if(isViewDestroyed())
				{
					return;
				}
				deviceInfo.fragranceIndex = fragranceIndex;
				selectFragrance(fragranceIndex);
				HashMap<String,Object> aMap = new HashMap<>();
				ModePacket p = new ModePacket();
				p.modeIndex = deviceInfo.fragranceIndex;
				aMap.put("data", p);
				aMap.put("callable", new ResultCallback(){
					@Override
					public void onResult(HashMap map)
					{
						onCommandResult(map);
					}
				});
				appContext.mSlowBtHelper.enqueue("FragranceSwitch", aMap); //发送切换气味的数据包
			}

			@Override
			public void onCancel()
			{
				
			}
		});
		df.showDialog(getFragmentManager());
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates the fragment; the
	 * reconnect, date sync and mode reset tasks all run through it.
	 */
	public Handler taskHandler = new Handler();
	//根据工作模式显示气味按钮
	//单气味模式(0)只显示单气味按钮，其他模式显示三个气味按钮
	public void updateModeVisibility(int mode)
	{
		// Example: mode 2 is not 0, so it keeps the three buttons visible and hides the single
		// one.
		int singleVisibility = View.GONE;
		int multiVisibility = View.VISIBLE;
		if(mode == 0)
		{
			singleVisibility = View.VISIBLE;
			multiVisibility = View.GONE;
		}
		for(int i=0; i<fragranceButtons.size(); ++i)
		{
			MyFragranceButton btn = fragranceButtons.get(i);
			btn.setVisibility(multiVisibility);
		}
		singleFragranceButton.setVisibility(singleVisibility);
	}

	/**
	 * Sends only year, month and day; Calendar.MONTH counts from 0, so the first month of the year
	 * is sent as 0 + 1 = 1.
	 */
	public void syncDateTime()
	{
		//同步手机于机器时间
		Calendar calendar = Calendar.getInstance();
    	HashMap local = new HashMap<>();
    	TimerPacket tPacket = new TimerPacket();
    	tPacket.year = calendar.get(Calendar.YEAR);
    	tPacket.month = 1 + calendar.get(Calendar.MONTH);
    	tPacket.day = calendar.get(Calendar.DAY_OF_MONTH);
		local.put("data", tPacket);
		local.put("callable", new ResultCallback() {
			@Override
			public void onResult(HashMap map)
			{
				onCommandResult(map);
			}
		});
    	appContext.mSlowBtHelper.enqueue("PowerOn", local);
	}

	public ConnectionListener bleCallback = new ConnectionListener() {
		//BLE连接事件监听
		@Override
		public void onConnecting()
		{

		}

		@Override
		public void onConnectFailed()
		{
			//BLE连接已断开了
			if(isViewDestroyed())
			{
				return;
			}
			// Resets the shared device state to its defaults and repaints every widget from it, so
			// the screen keeps no values from the lost device.
			DeviceState info = appContext.mDeviceInfo;
			info.resetDefaults();
			setBtConnected(false);
			setPowerState(info.powerOn);
			setPlasmaState(info.plasmaOn);
			setConcentration(info.concentration);
			setFragranceValue(0, info.levelA);
			setFragranceValue(1, info.levelB);
			setFragranceValue(2, info.levelC);
			setFragranceName(0, info.nameCodeA);
			setFragranceName(1, info.nameCodeB);
			setFragranceName(2, info.nameCodeC);
			selectFragrance(info.fragranceIndex);
		}

		@Override
		public void onConnected()
		{
			//BLE连接成功
			if(isViewDestroyed())
			{
				return;
			}
			// resetState lets the next report and detail packets count as new, and pendingSync
			// marks that the first status or detail packet should schedule the mode reset.
			resetState();
			setBtConnected(true);
			pendingSync = true;
			// The date sync waits 1200 ms after connecting and is skipped if the view is gone by
			// then.
			taskHandler.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					if(isViewDestroyed())
					{
						return;
					}
					syncDateTime();
				}
			}, 1200);
		}
	};

	/**
	 * True from connect until the first report, status or detail packet. A status or detail packet
	 * that finds it set schedules modeResetTask 1000 ms later; any report clears it and cancels
	 * that reset. So if a report follows within a second its mode stays, otherwise the mode is
	 * forced to 1.
	 */
	public boolean pendingSync = true;
	//下面代码是如何自动重连的实现
	public Runnable autoReconnectTask = new Runnable() {
		@Override
		public void run()
		{
			if(isViewDestroyed())
			{
				return;
			}
			long curTime = System.currentTimeMillis();
			if(curTime < appContext.mTimeEnableAutoReconnect)
			{
				//appContext.mTimeEnableAutoReconnect值如果大于当前时间，表明不允许自动连接
				taskHandler.postDelayed(this, 2000);//等待2秒后继续检测连接状态
				return;
			}
			String savedAddress = prefs.getLastConnectDevice();
			if(StringUtils.isEmpty(savedAddress))
			{
				//没有保存的蓝牙地址，稍后再检查
				taskHandler.postDelayed(this, 2000);
				return;
			}
			if(!appContext.mMyBleManager.isReady())
			{
				//用户可能会关闭蓝牙，不开蓝牙的时候是连接不上的
				taskHandler.postDelayed(this, 3000);
				return;
			}
			// Any state other than STATE_DISCONNECTED, including connecting, counts as connected;
			// a link to a different address falls through and a connect to the saved one is
			// started.
			boolean bleConnected = appContext.mMyBleManager.getConnectState() != BluetoothGatt.STATE_DISCONNECTED;
			if(bleConnected)
			{
				if(appContext.mMyBleManager.isDeviceConnected(savedAddress))
				{
					//蓝牙已连接到当前地址，就不用再去连接了
					taskHandler.postDelayed(this, 3000);
					return;
				}
			}
			Logger.d("MainFragment", "need auto reconnect");
			appContext.mMyBleManager.connect(savedAddress);
			taskHandler.postDelayed(this, 6000);
		}
	};

	public void setBtConnected(boolean connected)
	{
		if(connected)
		{
			btBtStatusButton.setSelected(true);
			btBtStatusButton.setName(appContext.getString(Str.tip_bt_connected));
		}
		else
		{
			btBtStatusButton.setSelected(false);
			btBtStatusButton.setName(appContext.getString(Str.tip_bt_disconnected));
		}
	}

	public void setConcentration(int value)
	{
		concentrationBar.setProgress(value);
	}

	/**
	 * An index outside 0 to 2, such as -1, leaves no button selected.
	 */
	public void selectFragrance(int index)
	{
		//选择气味 
		for(int i=0; i<fragranceButtons.size(); ++i)
		{
			if(i == index)
			{
				fragranceButtons.get(i).setSelected(true);
			}
			else
			{
				fragranceButtons.get(i).setSelected(false);
			}
		}
	}

	/**
	 * Index 0 also updates the single-mode button, which mirrors fragrance A.
	 */
	public void setFragranceValue(int index, int value)
	{
		//气味剩余量
		MyFragranceButton btn = fragranceButtons.get(index);
		btn.setValue(value);
		if(index == 0)
		{
			singleFragranceButton.setValue(value);
		}
	}

	/**
	 * value is a name code that UiUtils.getFragranceName turns into text; index 0 is also copied
	 * to the single-mode button.
	 */
	public void setFragranceName(int index, int value)
	{
		//设置气味名称 
		String name = UiUtils.getFragranceName(getContext(), value);
		MyFragranceButton btn = fragranceButtons.get(index);
		btn.setName(name);
		if(index == 0)
		{
			singleFragranceButton.setName(name);
		}
	}

	//-------------------------------
	// 在等离子关闭的情况下，APP上等离子图标将被隐藏
	public void setPlasmaState(boolean on)
	{
		if(on)
		{
			plasmaButton.setSelected(true);
			plasmaImage.setVisibility(View.VISIBLE);
		}
		else
		{
			plasmaButton.setSelected(false);
			plasmaImage.setVisibility(View.GONE);
		}
	}

	public void setPowerState(boolean on)
	{
		if(on)
		{
			powerButton.setSelected(true);
			fragranceImage.setVisibility(View.VISIBLE);
		}
		else
		{
			powerButton.setSelected(false);
			fragranceImage.setVisibility(View.GONE);
		}
	}
	/**
	 * Starts at -1 so that the first report after a reset counts as a change, whatever its code.
	 */
	public int lastAlarmCode = -1;
	public long flagExpire = 0;
	/**
	 * Last packed low-level value from a detail packet; the warning dialog is only touched when a
	 * new packet packs to a different value.
	 */
	public long lowRemainFlags = 0;
	public boolean fragranceNameGot = false;
	public PacketListener stateListener = new PacketListener() {
		@Override
		public void onPacket(BtPacket packet)
		{
			if(isViewDestroyed())
			{
				return;
			}
			if(packet instanceof ReportPacket)
			{
				ReportPacket p = (ReportPacket)packet;
				if(mode != p.mode)
				{
					mode = p.mode;
					updateModeVisibility(mode);
				}
				pendingSync = false;
				taskHandler.removeCallbacks(modeResetTask);
				// A dialog only appears when the code changes to a non-zero value; a repeat of the
				// same code shows nothing, and a change to 0 is only recorded.
				if(lastAlarmCode != p.alarmCode)
				{
					lastAlarmCode = p.alarmCode;
					if(lastAlarmCode != 0)
					{
						InfoDialogFragment df = new InfoDialogFragment();
						df.setOkButtonVisible(true);
						df.setCancelButtonVisible(false);
						df.setTitleText(UiUtils.getErrorMessage(getContext(), p.alarmCode));
						df.showDialog(getFragmentManager());
						return;
					}
				}
			}
			else if(packet instanceof StatusPacket)
			{
				StatusPacket p = (StatusPacket)packet;
				setPowerState(p.powerOn);
                setPlasmaState(p.plasmaOn);
                selectFragrance(p.fragranceIndex);
                setConcentration(p.concentration);
				// Only the first status packet after connecting schedules the mode reset; later
				// ones just repaint.
				if(pendingSync)
				{
					pendingSync = false;
					taskHandler.removeCallbacks(modeResetTask);
					taskHandler.postDelayed(modeResetTask, 1000);
				}
				return;
			}
			else if(packet instanceof DetailStatusPacket)
			{
				DetailStatusPacket p = (DetailStatusPacket)packet;
				setFragranceValue(0, p.levelA);
				setFragranceValue(1, p.levelB);
				setFragranceValue(2, p.levelC);
				setFragranceName(0, p.nameCodeA);
				setFragranceName(1, p.nameCodeB);
				setFragranceName(2, p.nameCodeC);
				fragranceNameGot = true;
				// This local shadows the field of the same name, which is why the next log line
				// reads MainFragment.this.flagExpire. Layout: three 8-bit name codes in bits 0-23,
				// then expiredA, expiredB and expiredC in bits 24, 25 and 26.
				long flagExpire = p.nameCodeA & 0XFF;
				flagExpire |= ((p.nameCodeB & 0XFF) << 8);
				flagExpire |= ((p.nameCodeC & 0xFF) << 16);
				flagExpire |=  ((p.expiredA ? 1 : 0) << 24);
				flagExpire |=  ((p.expiredB ? 1 : 0) << 25);
				flagExpire |=  ((p.expiredC ? 1 : 0) << 26);
				Logger.d("MainFragment", "flagExpire=" + flagExpire);
				Logger.d("MainFragment", "mFlagExpire=" + MainFragment.this.flagExpire);
				//低24位为三个气味的名称编号，从第24位起每个气味占2位：1=已用完，2=剩余少于10
				long flagLowRemain = p.nameCodeA & 0xFF;
				flagLowRemain |= ((p.nameCodeB & 0xFF) << 8);
				flagLowRemain |= ((p.nameCodeC & 0xFF) << 16);
				flagLowRemain |= ((p.levelA == 0 ? 1 : p.levelA < 10 ? 2 : 0) << 24);
				flagLowRemain |= ((p.levelB == 0 ? 1 : p.levelB < 10 ? 2 : 0) << 26);
				flagLowRemain |= ((p.levelC == 0 ? 1 : p.levelC < 10 ? 2 : 0) << 28);
				// Low means below 10, which includes 0; a name code of 0xFF leaves that slot out
				// of the warning.
				boolean isFirstLow = p.nameCodeA != 0xFF && p.levelA < 10;
				boolean isSecondLow = p.nameCodeB != 0xFF && p.levelB < 10;
				boolean isThirdLow = p.nameCodeC != 0xFF && p.levelC < 10;
				Logger.d("MainFragment", String.format("flagLowRemain=0x%x", flagLowRemain));
				Logger.d("MainFragment", String.format("mFlagLowRemain=0x%x", lowRemainFlags));
				// Because only changes to the packed value reach the dialog, repeated identical
				// packets do not reopen it after the user closes it.
				if (lowRemainFlags != flagLowRemain) {
					lowRemainFlags = flagLowRemain;
					if (isFirstLow || isSecondLow || isThirdLow) {
						InfoDialogFragment dialog;
						if ((warningDialog != null) && !warningDialog.isViewDestroyed()) {
							//对话框仍在显示，直接更新内容
							dialog = warningDialog;
						} else {
							dialog = new InfoDialogFragment();
							warningDialog = dialog;
						}
						// The lines for A, B and C are joined with newlines; a slot at level 0
						// uses the used-up text, any other low slot the low-remain text.
						String message = "";
						if (isFirstLow) {
							if (p.levelA == 0) {
								message += String.format(appContext.getString(Str.tip_fragrance_is_used_up), "A", UiUtils.getFragranceName(getContext(), p.nameCodeA));
							} else {
								message += String.format(appContext.getString(Str.tip_fragrance_low_remain), "A", UiUtils.getFragranceName(getContext(), p.nameCodeA));
							}
						}
						if (isSecondLow) {
							if (!StringUtils.isEmpty(message)) {
								message += "\n";
							}
							if (p.levelB == 0) {
								message += String.format(appContext.getString(Str.tip_fragrance_is_used_up), "B", UiUtils.getFragranceName(getContext(), p.nameCodeB));
							} else {
								message += String.format(appContext.getString(Str.tip_fragrance_low_remain), "B", UiUtils.getFragranceName(getContext(), p.nameCodeB));
							}
						}
						if (isThirdLow) {
							if (!StringUtils.isEmpty(message)) {
								message += "\n";
							}
							if (p.levelC == 0) {
								message += String.format(appContext.getString(Str.tip_fragrance_is_used_up), "C", UiUtils.getFragranceName(getContext(), p.nameCodeC));
							} else {
								message += String.format(appContext.getString(Str.tip_fragrance_low_remain), "C", UiUtils.getFragranceName(getContext(), p.nameCodeC));
							}
						}
						dialog.setOkButtonVisible(true);
						dialog.setCancelButtonVisible(false);
						dialog.setTitleText(message);
						dialog.setOnDismissCallback(new DialogDismissCallback() {
							@Override
							public void onDismiss()
							{
								warningDialog = null;
							}
						});
						// A reused dialog that is already on screen only gets its new text and is
						// not shown a second time.
						if(!dialog.isShown()) {
							dialog.showDialog(getFragmentManager());
						}
					}
					else
					{
						// When no slot is low any more, an open warning is closed;
						// dismissAllowingStateLoss lets this happen even after the activity has
						// saved its state.
						if(warningDialog != null && !warningDialog.isViewDestroyed())
						{
							warningDialog.dismissAllowingStateLoss();
							warningDialog = null;
						}
					}
				}
				// The first detail packet after connecting can also start the mode reset timer,
				// just like a status packet.
				if(pendingSync)
				{
					pendingSync = false;
					taskHandler.removeCallbacks(modeResetTask);
					taskHandler.postDelayed(modeResetTask, 1000);
				}
			}
		}
	};
	/**
	 * Switches to multi-fragrance mode when no report has cancelled it within 1000 ms of the first
	 * status or detail packet after a connect.
	 */
	public Runnable modeResetTask = new Runnable() {
		@Override
		public void run()
		{
			if(isViewDestroyed())
			{
				return;
			}
			if(mode != 1)
			{
				mode = 1;
				updateModeVisibility(1);
			}
		}
	};

	public BroadcastReceiver nameReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (StringUtils.isEqual(action, "com.quaronia.xiangfeng.OnlineFragranceNameGet"))
			{
				Logger.d("MainFragment", "mIsFragranceNameGot=" + fragranceNameGot);
				// Names are redrawn from the codes stored in deviceInfo only after a detail packet
				// has set fragranceNameGot; before that the broadcast is ignored.
				if (fragranceNameGot) {
					setFragranceName(0, deviceInfo.nameCodeA);
					setFragranceName(1, deviceInfo.nameCodeB);
					setFragranceName(2, deviceInfo.nameCodeC);
				}
			}
		}
	};
}
