/*
 * Shows a Wi-Fi setup screen that prefills the phone's current SSID, takes a password and hands
 * both to XPGWifiSDK for AirLink configuration. The SDK's didSetDeviceWifi callback becomes a
 * message on mHandler, which hides the loading state and toasts the result; on success it also
 * posts an EventBus event and goes back. A second path uses a UDP smart-config object:
 * UDPReqThread calls startConfig repeatedly while isStart is set, and UdpHelper listens on UDP
 * port 65534, collecting device replies into lstMac. Both loops stop when confPost runs on the
 * main handler and sets isStart false and isThreadDisable true.
 */
package com.garvatia.naturegas.leftsidefragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvatia.naturegas.R;
import com.garvatia.naturegas.util.utils;
import com.rentelix.garvatia.base.BaseFragment;
import com.rentelix.garvatia.event.EventTakePicSucess;
import com.rentelix.garvatia.view.checkbox.SwitchButton;
import com.winnermicro.smartconfig.ConfigType;
import com.winnermicro.smartconfig.ISmartConfig;
import com.winnermicro.smartconfig.OneShotException;
import com.winnermicro.smartconfig.SmartConfigFactory;
import com.xtremeprog.xpgconnect.XPGWifiDevice;
import com.xtremeprog.xpgconnect.XPGWifiSDK;
import com.xtremeprog.xpgconnect.XPGWifiSDKListener;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class NetWorkSettingFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Holds one "HEXPAYLOAD;senderIp" string per distinct UDP reply; the listener thread writes it
     * and notifyPost reads it on the main thread.
     */
    private List<String> lstMac = new ArrayList<String>();
    private Thread tReceived;
    /**
     * Loop guard for UdpHelper; only confPost sets it to true, after which the receive loop exits
     * within one socket timeout.
     */
    private boolean isThreadDisable;
    /**
     * Created without a Looper argument, so posted runnables run on the thread that built the
     * fragment; the worker threads use it to hand off confPost and notifyPost.
     */
    private Handler handler = new Handler();
    private Button btn_finish;
    private ImageButton ib_back;
    private ImageView iv_allWifi;
    private TextView tv_back;
    private ISmartConfig smartConfig = null;
    /**
     * Loop guard for UDPReqThread's startConfig calls; confPost clears it.
     */
    private boolean isStart;
    private View parentView;
    private SwitchButton sb_pwd;
    private EditText editPsw, et_ssid;
    /**
     * Set once from the connected network in initView and sent unchanged on finish; typing in
     * et_ssid does not update it.
     */
    private String ssid;
    /**
     * Filled from editPsw on finish and read by UDPReqThread as the smart-config payload.
     */
    private String psw;
    private SmartConfigFactory factory;
    private UdpHelper udphelper;

    private TextView tv_total;
    /**
     * Message codes handled by mHandler; MSG_BACK is the timeout case, which notifyPost cancels
     * when a device reply arrives.
     */
    final private int MSG_BACK = 1;
    final private int MSG_DIALOG_DISMISS = 2;
    final private int MSG_SET_SUC = 5;
    final private int MSG_SET_FAIL = 6;


    @Override
    public View initView(LayoutInflater inflater) {
        parentView = inflater.inflate(R.layout.nature_gas_leftside_network_setting, null);
        ib_back = (ImageButton) parentView.findViewById(R.id.network_setting_iv_back);
        et_ssid = (EditText) parentView.findViewById(R.id.tv_choose_network);
        editPsw = (EditText) parentView.findViewById(R.id.et_intput_pwd);

        btn_finish = (Button) parentView.findViewById(R.id.network_setting_finish);

        sb_pwd = (SwitchButton) parentView.findViewById(R.id.switch_pwd);

        tv_back = (TextView) parentView.findViewById(R.id.product_manager_tvtitle);

        factory = new SmartConfigFactory();
        // The UDP smart-config object is built here with the fragment's context so that
        // UDPReqThread can reuse it.
        smartConfig = factory.createSmartConfig(ConfigType.UDP, ct);

        tv_total = (TextView) parentView.findViewById(R.id.text_total);
        iv_allWifi = (ImageView) parentView.findViewById(R.id.iv_all_wifi);

        // Prefills the SSID field with the network the phone is on, with surrounding quotes
        // stripped.
        ssid = getCurentWifiSSID(ct);
        et_ssid.setText(ssid);

        initListener();
        return parentView;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
    }


    /**
     * 本方法用于获取当前的Wifi所连接的SSID
     *
     * @param context
     * @return
     */
    private String getCurentWifiSSID(Context context) {
        // A single space is returned when context is null, and it passes isValidInput's empty
        // check.
        String ssid = " ";
        if (context != null) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            ssid = wifiInfo.getSSID();
            System.out.println("current ssid:" + ssid);
            // Android reports a UTF-8 SSID wrapped in double quotes, so "\"Home\"" becomes Home
            // here; an unquoted value is returned unchanged.
            if (ssid.substring(0, 1).equals("\"")
                    && ssid.substring(ssid.length() - 1).equals("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
        }
        return ssid;
    }

    private boolean isValidInput(String ssid, String pwd) {
        boolean result = false;

        // Both checks run independently, so an empty SSID and an empty password produce two
        // toasts; for example, ssid "Home" with pwd "" returns false and shows only the password
        // toast.
        if (!"".equals(ssid))
            result = true;
        else {
            result = false;
            utils.showToast(ct, "wifi名称未输入");
        }

        if ("".equals(pwd)) {
            result = false;
            utils.showToast(ct, "密码未输入");
        }

        return result;
    }

    private void initListener() {

        //Handle callback from using XPGWifiSDK.

        XPGWifiSDK.sharedInstance().setListener(xpgWifiSDKListener);
        ib_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        iv_allWifi.setOnClickListener(this);
        sb_pwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    editPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.product_manager_tvtitle:
                backPress();
                break;

            case R.id.network_setting_iv_back:
                backPress();
                break;
            case R.id.network_setting_finish:
                // Only the password is read from the UI; the SSID comes from the field captured in
                // initView.
                psw = editPsw.getText().toString();
                System.out.println("finish:" + ssid);
                if (isValidInput(ssid, psw)) {
                    // The loading state stays up until mHandler receives a success, failure,
                    // dismiss or timeout message.
                    showLoading(true);
                    setAirLink(ssid, psw);
                }
                break;
        }
    }

    /**
     * Run this method when the setting button is on pressed.
     * Passes the ssid and password to the SDK, which configures the device's wifi in AirLink mode.
     *
     * @param ssid
     * @param pwd
     */
    private void setAirLink(String ssid, String pwd) {
        System.out.println("ssid:" + ssid);
        // Only the ESP module type is offered to the SDK as the target agent.
        ArrayList<XPGWifiSDK.XPGWifiGAgentType> typeList = new ArrayList<XPGWifiSDK.XPGWifiGAgentType>();
        typeList.add(XPGWifiSDK.XPGWifiGAgentType.XPGWifiGAgentTypeESP);
        String temp = null;
        // The AirLink value is of the mode type, so the negated instanceof test is false, temp
        // stays null and no extra SSID argument is passed.
        if (!(XPGWifiSDK.XPGWifiConfigureMode.XPGWifiConfigureModeAirLink instanceof XPGWifiSDK.XPGWifiConfigureMode)) {
            temp = ssid;
        }
        // 60 is passed as the timeout argument; the outcome arrives asynchronously through
        // xpgWifiSDKListener rather than as a return value.
        XPGWifiSDK.sharedInstance().setDeviceWifi(ssid, pwd, XPGWifiSDK.XPGWifiConfigureMode.XPGWifiConfigureModeAirLink, temp, 60, typeList);
    }

    /**
     * Used to judge the android System Version.
     *
     * @return version
     */
    private int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK_INT);
        } catch (NumberFormatException e) {
            Log.e(e.toString(), e.getMessage());
        }

        return version;
    }

    private List<ScanResult> wifiList = new ArrayList<ScanResult>();

    /**
     * Get the Wi-Fi list.
     */
    public List<ScanResult> getWifiList() {
        WifiManager wifiManager = (WifiManager) ct.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on first if it is off; the returned list is whatever scan results the
        // system already holds, because no new scan is requested here.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        return wifiManager.getScanResults();
    }


    /**
     * Sends smart-config packets carrying psw in a loop, 10 ms apart, until startConfig returns
     * false or confPost clears isStart.
     */
    class UDPReqThread implements Runnable {

        public void run() {
            // errorId is reset on each run so that a code from an earlier OneShotException is not
            // read as the current one.
            errorId = 0;
            try {
                WifiManager wifiManager = (WifiManager) ct.getSystemService(Context.WIFI_SERVICE);
                // With Wi-Fi off the loop is skipped entirely, but the finally block still posts
                // confPost.
                if (wifiManager.isWifiEnabled()) {
                    while (isStart) {
                        if (smartConfig.startConfig(psw))
                            Thread.sleep(10);
                        else
                            break;
                    }
                }
            } catch (OneShotException oe) {
                oe.printStackTrace();
                errorId = oe.getErrorID();
            } catch (Exception e) {

                e.printStackTrace();
            } finally {
                // Posting confPost from finally ends both the sender and the listener on every
                // exit path, normal or exceptional.
                handler.post(confPost);
            }
        }
    }

    /**
     * Listens for device replies on UDP while holding a multicast lock, so broadcast packets are
     * not filtered out during receives.
     */
    @SuppressLint("DefaultLocale")
    class UdpHelper implements Runnable {
        private WifiManager.MulticastLock lock;
        InetAddress mInetAddress;

        public UdpHelper(WifiManager manager) {
            // The lock is created once per helper and then acquired and released around each
            // receive.
            this.lock = manager.createMulticastLock("UDPwifi");
        }

        public void StartListen() {
            // UDP服务器监听的端口
            Integer port = 65534;
            // 接收的字节大小，客户端发送的数据不能超过这个大小
            byte[] message = new byte[100];
            try {
                // 建立Socket连接
                DatagramSocket datagramSocket = new DatagramSocket(port);
                datagramSocket.setBroadcast(true);
                // The one-second timeout makes receive return periodically, so the loop can see
                // isThreadDisable become true.
                datagramSocket.setSoTimeout(1000);
                DatagramPacket datagramPacket = new DatagramPacket(message,
                        message.length);
                try {
                    while (!isThreadDisable) {
                        Log.d("UDP Demo", "准备接受");
                        // 准备接收数据
                        this.lock.acquire();
                        try {
                            datagramSocket.receive(datagramPacket);
                            String strMsg = "";

                            int count = datagramPacket.getLength();
                            for (int i = 0; i < count; i++) {
                                strMsg += String.format("%02x", datagramPacket.getData()[i]);
                            }
                            strMsg = strMsg.toUpperCase() + ";" + datagramPacket.getAddress().getHostAddress().toString();

                            // A repeated reply with the same payload from the same address is
                            // ignored, so notifyPost fires once per distinct reply.
                            if (!lstMac.contains(strMsg)) {
                                lstMac.add(strMsg);

                                handler.post(notifyPost);
                            }

                            Log.d("UDP Demo", datagramPacket.getAddress()
                                    .getHostAddress().toString()
                                    + ":" + strMsg);
                        } catch (SocketTimeoutException e) {
                            Log.d("UDP Demo", "UDP Receive Timeout.");
                        }
                        // The release runs after both a received packet and a timeout, which keeps
                        // acquire and release balanced on each iteration.
                        this.lock.release();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                datagramSocket.close();
            } catch (SocketException e) {
                e.printStackTrace();
            } finally {
                // confPost is posted only when the loop ended some other way, such as a socket
                // error; after a normal stop the flags are already set.
                if (!isThreadDisable)
                    handler.post(confPost);
            }
        }


        public void run() {
            StartListen();
        }
    }

    private Runnable notifyPost = new Runnable() {
        public void run() {
            // Both branches cancel the pending MSG_BACK timeout and hide the loading state; only
            // the toast differs, depending on whether any reply was collected.
            if (lstMac.size() > 0) {
                mHandler.removeMessages(MSG_BACK);
                mHandler.sendEmptyMessage(MSG_DIALOG_DISMISS);
                utils.showToast(ct, "连接上");
            } else {
                mHandler.removeMessages(MSG_BACK);
                mHandler.sendEmptyMessage(MSG_DIALOG_DISMISS);
                utils.showToast(ct, "未连接上");
            }
            System.out.println(String.format("%d connected.", lstMac.size()));
        }
    };

    private Runnable confPost = new Runnable() {
        public void run() {
            // Clearing both flags stops the sender loop at its next check and the listener within
            // one receive timeout.
            isStart = false;
            isThreadDisable = true;
        }
    };
    private int errorId = 0;
    /**
     * UI work triggered from the worker threads and from the SDK callback goes through this
     * handler's message codes.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Timeout case: hides the loading state, toasts the timeout and leaves the screen.
                case MSG_BACK:
                    showLoading(false);
                    utils.showToast(ct, "初始化网络设置超时");
                    backPress();
                    break;
                case MSG_DIALOG_DISMISS:
                    showLoading(false);
                    break;
                case MSG_SET_SUC:
                    // On success, an EventTakePicSucess with code 10 is posted on the default
                    // EventBus before the screen closes.
                    EventBus.getDefault().post(new EventTakePicSucess("", 10));
                    showLoading(false);
                    utils.showToast(ct, "配置成功");
                    backPress();
                    break;
                case MSG_SET_FAIL:
                    showLoading(false);
                    utils.showToast(ct, "配置失败");
                    break;
            }
        }

        ;
    };

    private XPGWifiSDKListener xpgWifiSDKListener = new XPGWifiSDKListener() {
        public void didSetDeviceWifi(int error, XPGWifiDevice device) {
            // An error code of 0 means success; any other value is treated as failure and keeps
            // the user on this screen.
            if (error == 0) {
                System.out.println("didSetDeviceWifi: 配置成功");

                mHandler.sendEmptyMessage(MSG_SET_SUC);
            } else {
                System.out.println("didSetDeviceWifi: 配置失败");

                mHandler.sendEmptyMessage(MSG_SET_FAIL);
            }
            // The superclass callback still runs after the message is queued.
            super.didSetDeviceWifi(error, device);
        }
    };
}
