/*
 * Drives the login and registration handshake over PayRequestManager. An init request goes out
 * only when the key sequence check fails; then comes a begin-session request, an optional config
 * fetch and finally a login or register request. At each step the request goes to
 * PayRequestManager with a callback object built from this manager and the caller's
 * ResultListener. The singleton's public fields (loginType, userName, password and userDc) must be
 * set before login or register, because userLogin reads them to build the request.
 */
package com.fentenix.auth;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.payment.request.PayRequestManager;
import com.fentenix.mpay.ifmgr.LoginListener;
import com.fentenix.ui.util.ResourceUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.AppInfo;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DeviceUtils;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StatisticsUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.KeyDataInfo;
import com.fentenix.pay.mobile.iapppaysecservice.utils.KeyIndexInfo;
import com.fentenix.pay.mobile.iapppaysecservice.utils.KeySeqChecker;
import com.fentenix.pay.mobile.iapppaysecservice.utils.KeyUtils;
import com.fentenix.pay.mobile.iapppaysecservice.utils.LogUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.fentenix.pay.mobile.protocol.data.ClientInfo;
import com.fentenix.pay.mobile.protocol.data.UserInfo;
import com.fentenix.pay.mobile.protocol.request.BeginSessionRequest;
import com.fentenix.pay.mobile.protocol.request.ConfigRequest;
import com.fentenix.pay.mobile.protocol.request.EndSessionRequest;
import com.fentenix.pay.mobile.protocol.request.InitRequest;
import com.fentenix.pay.mobile.protocol.request.LoginRequest;
import com.fentenix.pay.mobile.protocol.request.RegisterRequest;
import com.fentenix.pay.mobile.protocol.response.BeginSessionResponse;

import java.util.HashMap;

public class LoginManager
{
  /**
   * Created lazily by getInstance and shared by every caller, so the public credential fields
   * persist between calls.
   */
  private static LoginManager instance;
  static final String TAG = LoginManager.class.getSimpleName();
  /**
   * Config version last settled by handleSessionBegun, taken either from preferences or from the
   * server's reply.
   */
  String configVersion;
  /**
   * Sent as the account for loginType 2, after passing through DesProxy.a together with the
   * current order info.
   */
  public String userDc = "";
  /**
   * Selects the flow in userLogin: 1 means username and password, 2 means userDc, 5 means username
   * only, 3 means register with credentials and 4 means register with register type 0.
   */
  public int loginType = 0;
  public String userName = "";
  public String password = "";
  public int loginStatus = 0;
  public boolean loginFlag = false;
  
  private LoginManager() {}
  
  /**
   * Synchronized so that concurrent first calls still create only one instance.
   */
  public static synchronized LoginManager getInstance()
  {
    if (instance == null) {
      instance = new LoginManager();
    }
    return instance;
  }
  
  /**
   * Maps loginType onto the request's own numbering: 2 becomes 4, 1 becomes 3 and 5 becomes 1.
   * Types 3 and 4 are handed to userRegister instead.
   */
  final void userLogin(Activity activity, ResultListener listener)
  {
    LogUtil.log(TAG, "_userLogin", "userAuth start");
    LoginRequest loginRequest = new LoginRequest();
    // The register branches return early, so only the register request goes out, not a login
    // request as well.
    if (this.loginType == 3)
    {
      LogUtil.log("用户注册");
      userRegister(activity, listener);
      return;
    }
    if (this.loginType == 4)
    {
      LogUtil.log("静默注册 ");
      userRegister(activity, listener);
      return;
    }
    if (this.loginType == 2)
    {
      loginRequest.setLoginType(4);
      // Uses whatever order info PayRequestManager currently holds. beginSession replaces that
      // value with a fresh key on each call.
      String encryptedDc = DesProxy.a(this.userDc, PayRequestManager.getInstance().getOrderInfo());
      loginRequest.setAccount(encryptedDc);
      LogUtil.log("证书登陆");
    }
    else if (this.loginType == 1)
    {
      loginRequest.setLoginType(3);
      loginRequest.setAccount(this.userName);
      String encryptedPassword = DesProxy.a(this.password, PayRequestManager.getInstance().getOrderInfo());
      loginRequest.setPassword(encryptedPassword);
      LogUtil.log("用户名密码登陆userName: " + this.userName);
    }
    else if (this.loginType == 5)
    {
      loginRequest.setLoginType(1);
      loginRequest.setAccount(this.userName);
      LogUtil.log("用户名登陆userName: " + this.userName);
    }
    else
    {
      LogUtil.log("不支持的登录方式");
    }
    // The reply is handled by LoginRequestCallback, which receives this manager, the caller's
    // listener and the activity.
    PayRequestManager.getInstance().sendRequest(activity, loginRequest, new LoginRequestCallback(this, listener, activity));
  }
  
  // Requests the config when the server reports a version other than the cached one, else logs in directly.
  static void handleSessionBegun(LoginManager manager, Activity activity, BeginSessionResponse response, ResultListener listener)
  {
    PrefsHelper prefs = new PrefsHelper(activity);
    String userId = response.getUserId();
    // The server's user id becomes the pre-fetched data held by PayRequestManager.
    PayRequestManager.getInstance().setPreGetData(userId);
    LogUtil.log("建立会话成功  userid " + userId);
    String serverVersion = response.getCfgVersion();
    // The 1.0 default applies only when the key is absent. A stored empty value is turned into 0.0
    // on the next line.
    String savedVersion = prefs.getString("CfgVersion", "1.0");
    manager.configVersion = TextUtils.isEmpty(savedVersion) ? "0.0" : savedVersion;
    // Example: saved 1.0 and server 1.1 sends a ConfigRequest for 1.1. Saved 1.0 with server 1.0,
    // or an empty server version, goes straight to userLogin.
    if (!manager.configVersion.equals(serverVersion) && !TextUtils.isEmpty(serverVersion))
    {
      // configVersion takes the server's value before the request is built, so the ConfigRequest
      // carries the new version.
      manager.configVersion = serverVersion;
      ConfigDoneListener doneListener = new ConfigDoneListener(manager, activity, listener);
      PrefsHelper configPrefs = new PrefsHelper(activity);
      LogUtil.log("StartTask", "getConfig()", "getConfig start");
      ConfigRequest configRequest = new ConfigRequest();
      configRequest.setVersion(manager.configVersion);
      PayRequestManager.getInstance().sendRequest(activity, configRequest, new ConfigRequestCallback(manager, configPrefs, doneListener, activity));
    }
    else
    {
      manager.userLogin(activity, listener);
    }
  }
  
  /**
   * Sends the init request only when KeySeqChecker rejects the current key sequence. Otherwise it
   * goes straight to beginSession with the same listener.
   */
  final void init(Activity activity, ResultListener listener)
  {
    LogUtil.log("init start");
    boolean keySeqLegal = KeySeqChecker.isLegal();
    LogUtil.log("key seq is lelagal = " + keySeqLegal);
    LogUtil.log("init start key seq is lelagal = " + keySeqLegal);
    if (!keySeqLegal)
    {
      // The sequence number, two key indexes and two key values all come from DesProxy and are
      // sent with the device id. keyData is also passed to InitRequestCallback.
      int seq = DesProxy.b();
      String deviceId = DeviceUtils.getDeviceId(activity);
      KeyIndexInfo keyIndex = DesProxy.a();
      int firstIndex = keyIndex.getFirst();
      int secondIndex = keyIndex.getSecond();
      KeyDataInfo keyData = DesProxy.c();
      String firstKey = keyData.getFirst();
      String secondKey = keyData.getSecond();
      try
      {
        InitRequest initRequest = new InitRequest(deviceId, seq, firstIndex, secondIndex, firstKey, secondKey, "AndroidPlug_3.2.75");
        PayRequestManager.getInstance().sendRequest(activity, initRequest, new InitRequestCallback(this, activity, keyData, listener));
        LogUtil.log("StartTask", "init()", "init end");
      }
      catch (Exception e)
      {
        // The exception message is recorded as an event only when the controller is in START_PAY
        // mode.
        if (LoginController.getInstance().mode == LoginMode.START_PAY)
        {
          HashMap params = new HashMap();
          params.put("init ex", String.valueOf(e.getMessage()));
          StatisticsUtil.onEvent("14000", params);
        }
        ResourceUtil.init(activity);
        Toast.makeText(activity, ResourceUtil.getString("pay_network_unconnent"), Toast.LENGTH_LONG).show();
        listener.onResult(-1, null, null);
        LogUtil.log("StartTask", "init()", "NameNotFoundException" + toString());
      }
    }
    else
    {
      LogUtil.log("StartTask", "init()", "init end");
      beginSession(activity, listener);
    }
  }
  
  /**
   * Generates a new order key and stores it as PayRequestManager's order info. The session token
   * is then derived from that order info plus the app id and key, so each call changes the order
   * info that later login and register steps use.
   */
  final void beginSession(Activity activity, ResultListener listener)
  {
    LogUtil.log("StartTask", "begSession()", "begSession start");
    String orderKey = KeyUtils.generateKey();
    PayRequestManager.getInstance().setOrderInfo(orderKey);
    BeginSessionRequest sessionRequest = new BeginSessionRequest();
    sessionRequest.setDeviceId(DeviceUtils.getDeviceId(activity));
    String appId = AppInfo.getInstance().getAppId();
    String appKey = AppInfo.getInstance().getAppKey();
    String orderInfo = PayRequestManager.getInstance().getOrderInfo();
    String baseToken = DesProxy.b(orderInfo, appId, appKey);
    sessionRequest.setToken(baseToken);
    ClientInfo clientInfo = new ClientInfo();
    // prepare runs on the request before the client info is attached.
    sessionRequest.prepare();
    clientInfo.setPlatform("2");
    clientInfo.setChannel("0");
    clientInfo.setVersion("AndroidPlug_3.2.75");
    sessionRequest.setClientInfo(clientInfo);
    PayRequestManager.getInstance().sendRequest(activity, sessionRequest, new BeginSessionCallback(this, activity, listener));
  }
  
  /**
   * Type 3 registers with userName and a password passed through DesProxy.a with the order info,
   * using register type 1. Type 4 sends register type 0 with no user info.
   */
  private void userRegister(Activity activity, ResultListener listener)
  {
    LogUtil.log("StartTask", "userRegisterByFenteNix()", "userRegister start");
    RegisterRequest registerRequest = new RegisterRequest();
    LogUtil.log("爱贝注册：" + registerRequest);
    registerRequest.prepare();
    if (this.loginType == 3)
    {
      UserInfo userInfo = new UserInfo();
      userInfo.userName = this.userName;
      String encryptedPassword = DesProxy.a(this.password, PayRequestManager.getInstance().getOrderInfo());
      userInfo.password = encryptedPassword;
      registerRequest.setUserInfo(userInfo);
      registerRequest.setRegisterType(1);
    }
    else if (this.loginType == 4)
    {
      registerRequest.setRegisterType(0);
    }
    // The reply goes to the same LoginRequestCallback that a login uses, with this manager, the
    // listener and the activity.
    PayRequestManager.getInstance().sendRequest(activity, registerRequest, new LoginRequestCallback(this, listener, activity));
  }
  
  /**
   * Sends an EndSessionRequest with a null callback, so no reply is handled here.
   */
  public void endSession(Activity activity)
  {
    LogUtil.log("StartTask", "endSession()", "endSession...");
    EndSessionRequest endRequest = new EndSessionRequest();
    PayRequestManager.getInstance().sendRequest(activity, endRequest, null);
  }
  
  /**
   * Skips init and session setup when PayRequestManager reports valid pre-fetched data, and uses
   * whatever loginType is currently set.
   */
  public void login(Activity activity, ResultListener listener, LoginListener loginListener)
  {
    if (PayRequestManager.getInstance().isPreGetValid()) {
      userLogin(activity, listener);
    } else {
      init(activity, listener);
    }
  }
  
  /**
   * Forces loginType to 3 so that userLogin routes to userRegister. The field keeps the value 3
   * for later login calls until someone changes it.
   */
  public void register(Activity activity, ResultListener listener, LoginListener loginListener)
  {
    this.loginType = 3;
    if (PayRequestManager.getInstance().isPreGetValid()) {
      userLogin(activity, listener);
    } else {
      init(activity, listener);
    }
  }
}
