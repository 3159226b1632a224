/*
 * Runs the login screen: it checks the typed username and password with a web service over HTTP,
 * then connects to one of the returned gateway serials over TCP. A single serial connects at once,
 * while several are offered in a picker dialog. If the chosen serial matches the first gateway
 * found by the UDP discovery started in onCreate, it is reached on the local network. Otherwise a
 * second web request supplies its ip and port. Progress arrives as broadcasts: MyBroadcastReceiver
 * enables the check-token step, checkNetAndGateWay repeats that command and enforces a 20 second
 * timeout, and a success reply saves the account and opens MainActivity.
 */
package com.rentelix.garvatia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garvatia.naturegas.R;
import com.renririo.App;
import com.renririo.JlkjToast;
import com.rentelix.garvatia.ConstantValue;
import com.rentelix.garvatia.utils.LogUtils;
import com.rentelix.garvatia.utils.MD5;
import com.rentelix.garvatia.utils.NetWorkUtil;
import com.rentelix.garvatia.utils.NetWorkUtil.NetState;
import com.rentelix.garvatia.utils.PromptManager;
import com.rentelix.garvatia.utils.Utils;
import com.rentelix.garvatia.utils.dialog.CustomDialog;
import com.rentelix.garvatia.widget.LoadingDialog;
import com.rentelix.net.abc.Declare;
import com.rentelix.net.action.actType;
import com.rentelix.net.communication.GetWayAccess;
import com.rentelix.net.sendJson.SendFunction;
import com.rentelix.net.sendJson.snType;
import com.rentelix.net.table.tableName;
import com.rentelix.net.webJson.WebJson;
import com.rentelix.net.webJson.webActionType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.Header;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * A login screen that offers login via username/password.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    // UI references.

    Uri uri = Uri.parse("content://com.renririo.AppUserListProvider/item");
    Uri Queryuri = Uri.parse("content://com.renririo.AppUserListProvider/pos/#");
    private ImageView history_username;
    private RelativeLayout mRl_username;
    private EditText et_username;
    private EditText et_password;
    private CheckBox rememberPwd;
    private Button login;
    private TextView forgetPwd;
    private TextView reigist;

    private PopupWindow popupWindow;
    /**
     * Set by mAuthUser from the trimmed text fields before any network call. Read later by
     * saveUserInfo, Save_Username's duplicate check and getIPandPort's user parameter.
     */
    private String strUsername;
    private String strPassword;
    /**
     * The "userInfo" preferences file. It holds "userinfo" as "name,password,remember" (for
     * example "u1,pw,true", or "u1,,false" when the password is not remembered), plus the last
     * "sn" and "ip".
     */
    private SharedPreferences sp;
    /**
     * Sent with every check-token command. network stays null when NetWorkUtil reports none of 2G,
     * 3G, 4G or wifi.
     */
    private String model;
    private String network;
    /**
     * Filled only by the getIPandPort reply and copied into the snType built on a successful
     * check-token. A lookup that leaves a field unset keeps the earlier value, initially null and
     * 0.
     */
    private String ip;
    private int port;
    private AsyncHttpClient asyncHttpClient;

    private Context context;
    private static final String TAG = "LoginActiviy";
    /**
     * Single gateway connection object shared by UDP discovery, both TCP paths, the heartbeat and
     * every sendJson call in this activity.
     */
    GetWayAccess getWayAccess = new GetWayAccess(this);
    SendFunction sendFunction = new SendFunction();
    Gson gson = new Gson();
    /**
     * Outcome of the credential check in getSnFromWeb's onSuccess; when false, the error text in
     * errStr is shown.
     */
    private Boolean b = false;

    private String errStr = "";
    private String errStr3;
    /**
     * Copied from a successful credential reply. sns and nickNames are comma-separated lists that
     * checkSn pairs by index, and token goes into each check-token command.
     */
    private String token = "";
    private String sns = "";
    private String nickNames = "";
    private NameAdapter adapter;
    /**
     * Becomes true once the web service accepts the credentials and false again on any
     * MESSAGE_ERROR. While it is true, the back key cannot cancel the loading dialog.
     */
    private boolean isLogining = false;
    private LoadingDialog loadingDialog;
    /**
     * what-codes for handler. SUCCESS only hides the loading dialog, SHOW_LOADING shows it, and
     * ERROR carries a message string in obj.
     */
    private static final int MESSAGE_ERROR = 0;
    private static final int MESSAGE_SUCCESS = 1;
    private static final int MESSAGE_SHOW_LOADING = 2;
    private Dialog dialog;
    /**
     * Request code for ResetActivity, matched in onActivityResult.
     */
    private static final int RESET_PWD = 6;
    /**
     * Flag and payload of the most recent broadcast, kept so the receiver's branches can read
     * them.
     */
    private String message;
    private int intType;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread. showError can therefore be called from background threads, and the dialog and toast
     * work still runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_SUCCESS:
                    LoginActivity.this.showLoading(false);
                    break;
                case MESSAGE_SHOW_LOADING:
                    LoginActivity.this.showLoading(true);
                    break;
                // Ends a failed attempt. It toasts the text, allows a new attempt, hides the
                // loading dialog and cancels the timeout watcher so it cannot raise a second
                // error.
                case MESSAGE_ERROR:
                    String errorMsg = (String) msg.obj;
                    JlkjToast.showToast(context, errorMsg, Toast.LENGTH_SHORT);
                    LoginActivity.this.isLogining = false;
                    LoginActivity.this.showLoading(false);
                    LoginActivity.this.handler.removeCallbacks(checkNetAndGateWay);
                    break;
            }
        }
    };
    /**
     * UDP rediscovery attempts left for runnable. With the send in onCreate, that allows at most
     * six broadcasts.
     */
    private int count = 5;
    /**
     * Discovery retry loop, first posted one second after onCreate. Each tick stops once
     * Declare.getSnList() holds a gateway; otherwise it sends another UDP broadcast while count is
     * above zero, and stops when count reaches zero. Example: with no gateway answering, ticks 1
     * to 5 send and count falls from 5 to 0, and tick 6 removes the loop.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            try {
                // The next tick is scheduled before any other work, so an exception below cannot
                // end the loop. The removeCallbacks calls cancel exactly this pending tick.
                handler.postDelayed(this, 1000);
                if (Declare.getSnList().size() > 0) {
                    handler.removeCallbacks(runnable);
                } else {
                    if (count > 0) {
                        getWayAccess.StartUDP();
                        System.out.println("do...");
                        count--;
                    } else {
                        handler.removeCallbacks(runnable);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private boolean b2 = false;
    private String errStr2 = "";
    private boolean b3 = false;
    /**
     * Start time for the 20 second connection timeout. It is set immediately before each post of
     * checkNetAndGateWay.
     */
    private long currentThreadTimeMillis1;
    private boolean flag = true;
    private boolean flag2 = true;
    private boolean flag3 = true;
    /**
     * Turned on by the receiver once the gateway (local) or relay server (remote) has answered.
     * Until then checkNetAndGateWay sends no check-token command.
     */
    private boolean isCheckToken = false;
    /**
     * Gateway serial reported by the receiver. It is used in check-token commands, saved with the
     * account and put into the snType on success.
     */
    private String sn;
    /**
     * Registered in onCreate for ConstantValue.sBroadCastflag and unregistered in onDestroy. It
     * reads an int flag and a string payload. Flag 1001 marks a first successful exchange, flag
     * 1002 with a non-JSON payload delivers a serial from the relay server, and actCheck_token
     * carries the gateway's verdict.
     */
    private BroadcastReceiver MyBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConstantValue.sBroadCastflag)) {
                intType = intent.getIntExtra(ConstantValue.sflag, 0);
                message = intent.getStringExtra(ConstantValue.sBroadCastdate);
                System.out.println("intType" + intType);
                System.out.println("message" + message);
                // On the remote path the payload is passed to wTCPStart to open the TCP link. On
                // the local path the payload is the serial, and check-token sending is switched
                // on.
                if (intType == 1001) {
                    if (ConstantValue.isInnerOrOuter) { // 外网
                        //外网第一次访问成功
                        Log.i("tagzhang", "外网下发送的第一条命令");
                        // 外网第一次成功之后开启TCp连接
                        getWayAccess.wTCPStart(message);
                    } else { // 内网数据
                        // 内网第一次访问成功之后发送checkToken命令
                        isCheckToken = true;
                        sn = message;
                    }
                } else if (intType == 1002 && !message.startsWith("{")) { // 外网下checkToken（转发服务器先发来网关的sn）
                    // A 1002 payload that does not start with "{" is taken to be the gateway
                    // serial from the relay server, so check-token sending starts for it. A
                    // payload that starts with "{" skips this branch.
                    Log.i("tagzhang", "外网下checkToken");
                    isCheckToken = true;
                    sn = message;
                } else if (intType == actType.actCheck_token) {

                    // The verdict is "#"-separated: field 0 is the result code and field 1 the
                    // user name for code 3. A limit of -1 keeps trailing empty fields, so "3#"
                    // still yields two elements.
                    String[] b = message.split("#", -1);
                    if (message.length() > 0) {

                        Log.d("XGD", "type = " + b[0]);

                        // Codes 3 (user logged in elsewhere), 1 (key check failed), 4 (server
                        // error) and 0 (code expired) each show their message and close the TCP
                        // link. Only code 2 continues the login.
                        if (b[0].equals("3")) {
                            errStr = "用户[" + b[1] + "]已在其他终端登录";
                            showError(errStr);
                            getWayAccess.stopTCP();
                        } else if (b[0].equals("1")) {
                            errStr = "用户秘钥验证错误，请重新登录";
                            showError(errStr);
                            getWayAccess.stopTCP();
                        } else if (b[0].equals("4")) {
                            errStr = "服务器异常，请重新登录";
                            showError(errStr);
                            getWayAccess.stopTCP();
                        } else if (b[0].equals("0")) {
                            errStr = "验证码已过期";
                            showError(errStr);
                            getWayAccess.stopTCP();
                        } else if (b[0].equals("2")) {

                            // Success: the gateway's serial and address are recorded as a type 1
                            // device, using the ip and port fields from getIPandPort.
                            snType sType = new snType();
                            sType.setSn(sn);
                            sType.setIp(ip);
                            sType.setPort(port);
                            sType.setType(1);
                            //添加到本地网络设备中
                            if (ConstantValue.isInnerOrOuter) {
                                // Only the remote path adds the device here.
                                Declare.getSnList().add(sType);
                            }
                            // 保存用户名密码以及是否记住密码
                            Log.i("tagzhang", ip + "..................." + port);
                            // Order matters from here: save the account, start the heartbeat, then
                            // request the gateway's tables, the online users and the gateway info.
                            saveUserInfo(sn);
                            // 启动心跳
                            getWayAccess.startPapa();
                            // 获取网关的全部表格
                            getWayAccess.sendJson(sendFunction.Init_table(new int[]{tableName.Areas, tableName.Hmachines, tableName.SceneH,
                                    tableName.SceneD, tableName.SafeH, tableName.SafeD, tableName.Camera, tableName.SPDT, tableName.SceneMachine}));
                            // 获取在线用户和网关版本
                            getWayAccess.sendJson(sendFunction.Get_online_users());
                            getWayAccess.sendJson(sendFunction.System_getgwinfor());
                            // Entering the main screen is delayed by 500 ms after the requests are
                            // queued, and enterMainPager also stops the timeout watcher.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // 跳转到主页面
                                    enterMainPager();
                                }
                            }, 500);
                        }
                    }


                }
            }
        }
    };
    /**
     * Fills the form from the picked saved account, puts the caret at the end of the name, and
     * closes the drop-down.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItem fills the username/password fields from the chosen entry
            adapter.getItem(position);
            // getItem has already written the name and password fields, so the selection length is
            // taken from the new name.
            et_username.setSelection(et_username.getText().toString().trim().length());
            popupWindow.dismiss();
        }
    };
    /**
     * Counts checkNetAndGateWay ticks. It is never reset, so the five-tick cadence carries over
     * between login attempts.
     */
    private int timer = 0;
    /**
     * Watchdog for one connection attempt, ticking every second from checkSn. It stops after more
     * than 20,000 ms since currentThreadTimeMillis1. It also stops on any MESSAGE_ERROR and in
     * enterMainPager.
     */
    Runnable checkNetAndGateWay = new Runnable() {
        @Override
        public void run() {
            // 检查网关连接是否超时
            handler.postDelayed(checkNetAndGateWay, 1000);
            // The next tick was scheduled on the previous line, so the removeCallbacks below
            // cancels that pending post.
            timer++;
            Log.i("tagzhang", "runnable1");
            // 当调用connect 建立连接时，建立连接超时时间为20s
            if (System.currentTimeMillis() - currentThreadTimeMillis1 > 20 * 1000) {
                // Shows the lost-connection message and closes TCP. The resulting MESSAGE_ERROR
                // also removes this runnable.
                showError("网络或家庭网关失去连接");
                getWayAccess.stopTCP();
                handler.removeCallbacks(this);
            }

            // Fires on ticks 5, 10, 15 and 20. Check_tokenW is sent when isInnerOrOuter is true
            // (remote) and Check_tokenN otherwise, both with token, "1", network, model and the
            // serial.
            if (timer % 5 == 0) {
                if (isCheckToken) { // 每5秒发送一次checkToken，直到网关返回
                    getWayAccess.sendJson(ConstantValue.isInnerOrOuter ? sendFunction.Check_tokenW(token, "1", network, model, sn)
                            : sendFunction.Check_tokenN(token, "1", network, model, sn));
                }
            }
        }
    };

    /**
     * Order matters: context must be set before the dialogs and toasts use it. UDP discovery
     * starts at once, with retries one second later. The network type is found before initData
     * fills the form, and the receiver is registered last and paired with unregisterReceiver in
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        LogUtils.i(TAG, "onCreate");

        context = this;
        asyncHttpClient = new AsyncHttpClient();
        App.getApp().addActivity(this);
        getWayAccess.StartUDP();
        handler.postDelayed(runnable, 1000);
        sp = getSharedPreferences("userInfo", MODE_PRIVATE);
        // 手机型号
        model = Build.MODEL;
        // 网络
        if (NetWorkUtil.isConnected(context) == NetState.NET_2G)
            network = "2G";
        else if (NetWorkUtil.isConnected(context) == NetState.NET_3G)
            network = "3G";
        else if (NetWorkUtil.isConnected(context) == NetState.NET_4G)
            network = "4G";
        else if (NetWorkUtil.isConnected(context) == NetState.NET_WIFI)
            network = "wifi";
        // Needs sp, which was assigned above, to restore the saved account.
        initData();
        Utils.closeInputMethods(this);
        // Listens only for the action that carries gateway connection progress.
        IntentFilter myIntentFilter = new IntentFilter();
        // 注册广播，用于tcp连接
        myIntentFilter.addAction(ConstantValue.sBroadCastflag);
        // 注册广播
        if (MyBroadcastReceiver != null) {
            registerReceiver(MyBroadcastReceiver, myIntentFilter);
        }
    }

    /**
     * Binds the views and restores the last account from "userinfo". A value with fewer than two
     * comma parts leaves name and password empty.
     */
    private void initData() {
        mRl_username = (RelativeLayout) findViewById(R.id.rl_username);
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        history_username = (ImageView) findViewById(R.id.history_username);
        rememberPwd = (CheckBox) findViewById(R.id.rememberpwd);
        login = (Button) findViewById(R.id.login);
        forgetPwd = (TextView) findViewById(R.id.forgetpwd);
        reigist = (TextView) findViewById(R.id.regist);

        login.setOnClickListener(this);
        forgetPwd.setOnClickListener(this);
        reigist.setOnClickListener(this);
        history_username.setOnClickListener(this);

        String userInfo = sp.getString("userinfo", "");
        String userName = "";
        String userPwd = "";
        String remeberPwd = "";
        // Example: "u1,pw,true" gives name "u1", password "pw" and remember "true".
        if (userInfo.split(",").length > 1) {
            userName = userInfo.split(",")[0];
            userPwd = userInfo.split(",")[1];
            remeberPwd = userInfo.split(",")[2];
        }
        et_username.setText(userName);
        et_username.setSelection(et_username.getText().toString().trim().length());
        // A true "forget" extra clears the password and deletes the account's saved rows from the
        // provider, so the drop-down no longer offers it.
        if (getIntent().getBooleanExtra("forget", false)) {
            et_password.setText("");
            ConstantValue.currentFragment = null;
            deleteUser(userName);
        } else {
            et_password.setText(userPwd);
            if ("true".equals(remeberPwd)) {
                rememberPwd.setChecked(true);
            } else {
                rememberPwd.setChecked(false);
            }
        }
        // Final rule: the password field is filled only when the checkbox ends up checked,
        // whichever branch ran above.
        if (rememberPwd.isChecked()) {
            et_password.setText(userPwd);
        } else {
            et_password.setText("");
        }

    }

    /**
     * Deletes every provider row whose UserName equals the given name.
     */
    private void deleteUser(String userName) {
        ContentResolver cr = getContentResolver();
        cr.delete(uri, "UserName = ?", new String[]{userName});
    }

    /**
     * 单SN码连接
     */
    private void innerNetLink() {
        // Local path: it clears the remote flag, then opens TCP on a background thread to the
        // first discovered gateway.
        ConstantValue.isInnerOrOuter = false;// 默认内外网标志位
        new Thread() {

            public void run() {
                try {
                    // Waits 200 ms before reading the discovery list.
                    Thread.sleep(200);
                    snType sType = (snType) Declare.getSnList().get(0);
                    String ip = sType.getIp();
                    int port = sType.getPort();
                    String sn = sType.getSn();
                    Log.i("tagzhang", "ip:" + ip + "--------port:" + port);
                    getWayAccess.StartTCP(ip, port, sn);
                } catch (SocketTimeoutException e) {
                    // showError is handler-based, so reporting from this worker thread still
                    // reaches the UI thread.
                    LoginActivity.this.showError("请求网关连接超时");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    private void keepPwd(String sn, String ip) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("sn", sn);
        edit.putString("user", strUsername);
        edit.putString("password", rememberPwd.isChecked() ? strPassword : "");
        edit.putBoolean("isKeepPwd", rememberPwd.isChecked());
        edit.commit();
    }

    /**
     * Writes the account in the comma format read by initData and onActivityResult. The password
     * part is empty unless remember is checked, and commit writes it synchronously.
     */
    private void saveUserInfo(String sn) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("sn", sn);
        String userInfo = strUsername + "," + (rememberPwd.isChecked() ? strPassword : "") + "," + rememberPwd.isChecked();
        edit.putString("userinfo", userInfo);
        edit.commit();
    }

    /**
     * The dialog is created once and reused. Its key listener closes the dialog and TCP link on
     * back only before credentials are accepted, and returns false so the dialog's own key
     * handling still runs. Errors from show or dismiss are only printed.
     */
    private void showLoading(boolean isShow) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, "正在登录......");
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && !isLogining) {
                        loadingDialog.dismiss();
                        getWayAccess.stopTCP();
                    }
                    return false;
                }
            });
        }
        try {
            if (isShow) {
                loadingDialog.show();
            } else {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancelling the watchdog first stops a timeout error from firing after this activity has
     * gone. finish() keeps the login screen out of the back stack.
     */
    private void enterMainPager() {
        // 跳转到主页面
        handler.removeCallbacks(checkNetAndGateWay);
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        ConstantValue.isLogined = true;
        finish();
    }

    /**
     * Keeps one row per name by deleting an existing match before inserting. Passwd stores
     * "password,remember", for example "pw,true" or ",false", which NameAdapter.getItem splits on
     * the comma.
     */
    protected void Save_Username() {
        if (Check_Username()) {
            deleteUser(strUsername);
        }
        ContentResolver cr = getContentResolver();
        /* 往ContentProvider添加数据 */
        ContentValues cv = new ContentValues();
        cv.put("UserName", et_username.getText().toString().trim());
        cv.put("Passwd", (rememberPwd.isChecked() ? et_password.getText().toString().trim() : "") + "," + rememberPwd.isChecked());
        cr.insert(uri, cv);
    }

    /**
     * Returns true when at least one provider row's UserName equals the untrimmed text in the name
     * field.
     */
    protected boolean Check_Username() {
        boolean b = true;
        ContentResolver cr = getContentResolver();
        Log.d("XGD", "username = " + et_username.getText().toString() + "\r\n");
        Cursor cur = cr.query(uri, null, "UserName = ?", new String[]{et_username.getText().toString()}, null);
        if (cur.moveToFirst()) {
            cur.close();
            b = true;
        } else {
            cur.close();
            b = false;
        }
        return b;
    }

    /**
     * 通过web链接登录
     *
     * @param strPassword
     * @param strUsername
     */
    private void getSnFromWeb(String strUsername, String strPassword) {


        // Resets the token flag and the three flags before each attempt.
        try {
            ConstantValue.TokenCheckFlag = "";
            flag = true;
            flag2 = true;
            flag3 = true;
            // Sends the name as given and the password as its MD5.GetMD5Code value, with a 10
            // second timeout set just before the request.
            String path = ConstantValue.getInstance().checkNameUrl + "name=" + strUsername + "&pwd="
                    + MD5.GetMD5Code(strPassword);
            Log.i("tagzhang", "path:" + ConstantValue.getInstance().checkNameUrl + "name=" + strUsername);
            asyncHttpClient.setTimeout(10 * 1000);
            asyncHttpClient.get(path, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The body is decoded as WebJson. act must be actbackcheck. Type "2" means
                    // accepted, "1" means a wrong password, and any other type means the name does
                    // not exist.
                    if (statusCode == 200) {
                        String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));// 服务器返回的json
                        Log.i("tagzhang", "JsonStr=" + JsonStr);
                        WebJson webJson = gson.fromJson(JsonStr, WebJson.class);
                        if (webJson.getAct() == webActionType.actbackcheck) {
                            if (webJson.getType().equals("2")) {
                                Save_Username();
                                isLogining = true;// 用户名和密码正确
                                b = true;
                                token = webJson.getToken();
                                sns = webJson.getData();
                                nickNames = webJson.getRemark();
                                // 跳转到sn选择页面
                                checkSn();

                            } else if (webJson.getType().equals("1")) {
                                // Wrong password. This and the other failure branches leave b
                                // false, so the error is shown below.
                                errStr = "用户名或密码错误";
                                b = false;
                            } else {
                                errStr = "用户名不存在";
                                b = false;
                            }
                        } else {
                            errStr = "服务器返回错误";
                            b = false;
                        }
                    } else {
                        errStr = "访问服务器失败";
                        b = false;
                    }
                    // The accepted path returns no error here; it continues through checkSn.
                    if (!b) {
                        showError(errStr);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A connect timeout hides the loading dialog and toasts directly, without
                    // going through MESSAGE_ERROR. Any other failure takes the normal error path.
                    if (error instanceof ConnectTimeoutException) {
                        showLoading(false);
                        JlkjToast.showToast(getApplicationContext(), "服务器异常", Toast.LENGTH_LONG);
                    } else {
                        showError("访问服务器失败");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Picks the gateway to connect to. One serial connects directly; several open a dialog listing
     * "nickname(serial)".
     */
    private void checkSn() {
        final String[] snList;
        final String[] nameList;
        // A limit of -1 keeps empty entries. Example: sns "A,B" gives two serials and shows the
        // dialog, while "A" takes the single path. An empty sns yields one empty serial.
        snList = sns.split(",", -1);
        nameList = nickNames.split(",", -1);
        if (snList.length == 1) {
            ConstantValue.isSingleSn = true;// 设置单sn标志位
            // Only the first discovered gateway is compared: on a match the local TCP path is
            // used, otherwise the ip and port are requested from the web service.
            if (Declare.getSnList().size() > 0) {
                if (snList[0].equals(((snType) Declare.getSnList().get(0)).getSn())) {
                    innerNetLink();
                } else {
                    // 获取sn的ip和端口
                    getIPandPort(snList[0]);
                }
            } else {
                // 获取sn的ip和端口
                getIPandPort(snList[0]);
            }

            // Timer start and watchdog start come right after the connection is launched, for both
            // the single and the list paths.
            currentThreadTimeMillis1 = System.currentTimeMillis();
            handler.post(checkNetAndGateWay);
        } else {
            ConstantValue.isSingleSn = false;// 设置单sn标志位
            // The view is inflated here so its list can be wired below, while the dialog itself is
            // created and shown in a posted runnable.
            View view = View.inflate(context, R.layout.listview, null);
            handler.post(new Runnable() {

                @Override
                public void run() {
                    CustomDialog.Builder builder = new CustomDialog.Builder(context);
                    builder.setTitle("请选择家庭");
                    builder.setContentView(view);
                    dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    // Back closes the picker and hides the loading dialog. It returns false, so
                    // default handling also runs.
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                showLoading(false);
                            }
                            return false;
                        }
                    });
                    dialog.show();
                }
            });
            // MySnAdapter needs nameList at least as long as snList.
            ListView sn_list = (ListView) view.findViewById(R.id.sn_list);
            sn_list.setAdapter(new MySnAdapter(snList, nameList));
            sn_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // 首先判断连接列表里面是否有设备
                    if (Declare.getSnList().size() > 0) {
                        // The same local-or-web decision as the single path, applied to the tapped
                        // serial. The picker is then closed and the loading dialog shown again.
                        if (snList[position].equals(((snType) Declare.getSnList().get(0)).getSn())) {
                            innerNetLink();

                        } else {
                            // 获取sn的ip和端口
                            getIPandPort(snList[position]);
                        }
                    } else {
                        // 获取sn的ip和端口
                        getIPandPort(snList[position]);
                    }
                    currentThreadTimeMillis1 = System.currentTimeMillis();
                    handler.post(checkNetAndGateWay);
                    dialog.dismiss();
                    showLoading(true);
                }

            });
        }

    }

    /**
     * Can be called from any thread. The text is delivered to the handler's MESSAGE_ERROR case.
     */
    private void showError(String errStr) {
        /**
         * 创建message msg=new message（）会生成大量的空对象，消耗内存，开销大
         * 创建空的消息对象。会从消息回收池里面拿取
         */
        Message message = Message.obtain();
        message.what = MESSAGE_ERROR;
        message.obj = errStr;
        handler.sendMessage(message);
    }

    /**
     * Remote path. It marks the connection as remote, asks the web service for the serial's ip and
     * port, then opens TCP to them.
     */
    private void getIPandPort(String sn) {
        ConstantValue.isInnerOrOuter = true;
        String user = strUsername;
        // On failure to read the version name, an empty phoneVersion is sent.
        String version = "";
        try {
            version = getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example query tail for serial S1 and user u1:
        // "type=1&data=S1,1&user=u1&phoneType=1&phoneVersion=" followed by the version.
        String path = ConstantValue.getInstance().getIpAndPortUrl + "type=1" + "&data=" + sn + ",1&user=" + user
                + "&phoneType=1" + "&phoneVersion=" + version;
        System.out.println("path:" + path);
        asyncHttpClient.get(path, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (statusCode == 200) {
                    String JsonStr = Utils.convertStreamToString(new ByteArrayInputStream(responseBody));// 服务器返回的json
                    Log.i("tagzhang", "JsonStr=" + JsonStr);
                    WebJson webJson = gson.fromJson(JsonStr, WebJson.class);
                    // Requires act actbackdns and type "1". Any other reply sets errStr3 and b3
                    // false, and the error is shown.
                    if (webJson.getAct() == webActionType.actbackdns) {
                        if (webJson.getType().equals("1")) {
                            b3 = true;
                            ip = webJson.getIp();
                            // A non-empty ip is also saved under "ip" in sp.
                            if (!"".equals(ip)) {
                                SharedPreferences.Editor edit = sp.edit();
                                edit.putString("ip", ip);
                                edit.commit();
                            }
                            // An empty port keeps the previous port value.
                            if (!"".equals(webJson.getPort())) {
                                port = Integer.parseInt(webJson.getPort());
                            }
                            errStr3 = null;
                            startOuterTcp(sn, ip, port);
                            if (errStr3 != null)
                                b3 = false;
                        } else {
                            errStr3 = "服务器不存在";
                            b3 = false;
                        }
                    } else {
                        errStr3 = "服务器返回错误";
                        b3 = false;
                    }
                }
                // Shows errStr3 when b3 is false after the reply has been handled.
                if (!b3) {
                    showError(errStr3);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                showError("访问服务器失败");
            }
        });
    }

    /**
     * TCP connect blocks, so it runs on its own thread. A socket timeout is reported through
     * showError, and other I/O errors are only printed.
     */
    private void startOuterTcp(final String sn, final String ip, final int port) {
        new Thread() {

            public void run() {
                try {
                    System.out.println("ip:" + ip);
                    System.out.println("port:" + port);
                    System.out.println("sn:" + sn);
                    getWayAccess.StartTCP(ip, port, sn);
                } catch (SocketTimeoutException e) {
                    showError("请求网关连接超时");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Routes the four clickable views: the account drop-down, login, password reset and
     * registration.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_username:
                showSelectNameDialog();
                break;
            case R.id.login:
                mAuthUser();
                break;
            case R.id.forgetpwd:
                enterReset();
                break;
            case R.id.regist:
                startActivity(new Intent(this, RegistActivity.class));
        }

    }

    /**
     * Passes the current name to the reset screen. Its cancel result is handled in
     * onActivityResult.
     */
    private void enterReset() {
        Intent intent = new Intent(this, ResetActivity.class);
        intent.putExtra("username", et_username.getText().toString());
        startActivityForResult(intent, RESET_PWD);
    }

    /**
     * Builds a fresh adapter on each open, so the list always reflects the provider's current
     * rows.
     */
    private void showSelectNameDialog() {
        ListView lv = new ListView(this);
        lv.setBackgroundResource(R.drawable.icon_spinner_listview_background);
        lv.setVerticalScrollBarEnabled(false);
        lv.setDividerHeight(0);
        lv.setDivider(null);
        lv.setOnItemClickListener(itemClickListener);
        adapter = new NameAdapter();
        lv.setAdapter(adapter);
        // The list is 4 px narrower than the username row and 400 px high, and it is shown 2 px
        // right and 5 px up from the row's bottom-left.
        popupWindow = new PopupWindow(lv, mRl_username.getWidth() - 4, 400);
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that taps outside the
        // popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 获取焦点
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(mRl_username, 2, -5);
    }

    /**
     * Checks run in order: empty name, then empty password (both only toast), then network. The
     * loading dialog is shown before the network test, and the no-network error hides it again.
     */
    private void mAuthUser() {
        strUsername = et_username.getText().toString().trim();
        strPassword = et_password.getText().toString().trim();
        // 用户名不能为空
        if (TextUtils.isEmpty(strUsername)) {
            JlkjToast.showToast(context, "用户名不能为空", Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(strPassword)) {
            JlkjToast.showToast(context, "密码不能为空", Toast.LENGTH_SHORT);
        } else {
            handler.sendEmptyMessage(MESSAGE_SHOW_LOADING);
            if (!NetWorkUtil.isNetWorkConnected(context)) {
                showError("您当前没有网络连接,请先连接网络");
            } else {
                Utils.closeInputMethods(this);
                getSnFromWeb(strUsername, strPassword);
            }
        }
    }

    /**
     * Back shows the exit prompt and consumes the key instead of closing the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                PromptManager.showExitSystem(this);
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onStart() {
        LogUtils.i(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        LogUtils.i(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        LogUtils.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        LogUtils.i(TAG, "onStop");
        // Hides the loading dialog when the screen is no longer visible.
        handler.sendEmptyMessage(MESSAGE_SUCCESS);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtils.i(TAG, "onDestroy");
        App.getApp().removeActivity(this);
        // Matches the registration in onCreate.
        unregisterReceiver(MyBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        LogUtils.i(TAG, "onRestart");
        super.onRestart();
    }

    /**
     * When the reset screen returns cancelled, the saved name is restored and the password field
     * and remember box are cleared.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESET_PWD && resultCode == RESULT_CANCELED) {
            String userInfo = sp.getString("userinfo", "");
            if (userInfo.contains(",")) {
                et_username.setText(userInfo.split(",")[0]);
                et_username.setSelection(et_username.getText().toString().trim().length());
            }
            et_password.setText("");
            rememberPwd.setChecked(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public class UserLoginTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Simulate network access.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            success.booleanValue();
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Caches a row's two views in the row's tag. Both adapters use it.
     */
    class NumberViewHolder {
        ImageView ivDelete;
        TextView tvName;
    }

    /**
     * Lists the provider's saved accounts in cursor order. Every method runs a new query, so
     * deletions show up after notifyDataSetChanged.
     */
    class NameAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Counts rows by walking the cursor; with no rows the loop never runs and 0 is
            // returned.
            int ilen = 0;
            ContentResolver cr = getContentResolver();
            Cursor cur = cr.query(uri, null, null, null, null);
            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                ilen++;
            }
            cur.close();
            return ilen;
        }

        @Override
        public String getItem(int position) {
            // Has a side effect: it writes the chosen account into the form. It returns that row's
            // name, or null when position is past the last row.
            int ilen = 0;
            String s = null;
            ContentResolver cr = getContentResolver();
            Cursor cur = cr.query(uri, null, null, null, null);
            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                if (position == ilen) {
                    et_username.setText(cur.getString(cur.getColumnIndex("UserName")));
                    String pwd = cur.getString(cur.getColumnIndex("Passwd"));
                    // Passwd is "password,remember". Example: "pw,true" restores "pw" and checks
                    // the box, while ",false" clears both.
                    if ("true".equals(pwd.split(",")[1])) {
                        rememberPwd.setChecked(true);
                        et_password.setText(pwd.split(",")[0]);
                    } else {
                        rememberPwd.setChecked(false);
                        et_password.setText("");
                    }
                    s = cur.getString(cur.getColumnIndex("UserName"));
                    break;
                }
                ilen++;
            }
            cur.close();
            return s;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the row's holder when a recycled view is given, then looks up the name at this
         * position with a new query.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            NumberViewHolder mHolder;
            if (convertView == null) {
                mHolder = new NumberViewHolder();
                convertView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.item_spinner_numbers,
                        null);
                mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_number);
                mHolder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(mHolder);
            } else {
                mHolder = (NumberViewHolder) convertView.getTag();
            }
            int ilen = 0;
            ContentResolver cr = getContentResolver();
            Cursor cur = cr.query(uri, null, null, null, null);
            for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                if (position == ilen) {
                    mHolder.tvName.setText(cur.getString(cur.getColumnIndex("UserName")));
                }
                ilen++;
            }
            cur.close();
            // The delete handler captures position and re-queries when tapped, so it acts on
            // whatever row sits at that position then.
            mHolder.ivDelete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int ilen = 0;
                    Cursor cur = cr.query(uri, null, null, null, null);
                    for (cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                        if (position == ilen) {
                            // A row is deleted only when both its name and Passwd match.
                            cr.delete(uri, "UserName = ? and Passwd = ?",
                                    new String[]{cur.getString(cur.getColumnIndex("UserName")),
                                            cur.getString(cur.getColumnIndex("Passwd"))});
                            // 判断被移除元素，是否是当前展示的用户名user
                            if (cur.getString(cur.getColumnIndex("UserName"))
                                    .equals(et_username.getText().toString())) {
                                // If the deleted account is the one in the form, both fields are
                                // cleared.
                                et_username.setText("");
                                et_password.setText("");
                            }

                            // Triggers getCount and getView again, which re-query the provider.
                            notifyDataSetChanged();
                        }
                        ilen++;
                    }
                    cur.close();
                }
            });
            return convertView;
        }
    }

    /**
     * Rows for the gateway picker, built from the arrays split in checkSn.
     */
    class MySnAdapter extends BaseAdapter {
        private String[] snList;
        private String[] nameList;

        public MySnAdapter(String[] snList, String[] nameList) {
            this.snList = snList;
            this.nameList = nameList;
        }

        @Override
        public int getCount() {
            return snList.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            NumberViewHolder mHolder;
            if (convertView == null) {
                mHolder = new NumberViewHolder();
                convertView = View.inflate(context, R.layout.item_spinner_numbers, null);
                mHolder.tvName = (TextView) convertView.findViewById(R.id.tv_number);
                mHolder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
                convertView.setTag(mHolder);
            } else {
                mHolder = (NumberViewHolder) convertView.getTag();
            }
            // Saved-account rows can be deleted, but gateway rows cannot, so the delete icon is
            // hidden.
            mHolder.ivDelete.setVisibility(View.GONE);
            // Example: nickname "Home" and serial "S1" display as "Home(S1)".
            mHolder.tvName.setText(nameList[position] + "(" + snList[position] + ")");
            return convertView;
        }

    }

    /**
     * Returns this app's versionName. Any exception propagates, and getIPandPort catches it and
     * sends an empty version.
     */
    private String getVersionName() throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }

}
