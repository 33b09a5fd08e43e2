/*
 * Drives login and registration as a process-wide singleton whose fields hold the current session:
 * Activity context, caller listener, account name and token, and the force flag. Each entry point
 * records its LoginMode and context. It then either shows LoginDialog or RegisterDialog, whose
 * results arrive in onLoginAction and onRegisterResult, or calls LoginManager directly with the
 * most recent cached account. LoginManager is configured through its loginType, userName, password
 * and userDc fields, so those assignments must come before its login or register call.
 */
package com.fentenix.auth;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.mpay.ifmgr.LoginHubCallback;
import com.fentenix.mpay.ifmgr.LoginListener;
import com.fentenix.ui.util.ResourceUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.LogUtil;
import com.fentenix.ui.dialog.LoginDialog;
import com.fentenix.ui.dialog.LoginViewListener;
import com.fentenix.ui.dialog.RegisterDialog;
import com.fentenix.ui.dialog.RegisterViewListener;

import java.util.ArrayList;

public class LoginController implements LoginViewListener, RegisterViewListener {
	static final String	logTag		= LoginController.class.getSimpleName();
	private static LoginController	instance;
	public boolean hasToken = false;
	private LoginHubCallback	hubCallback;
	public int status		= 0;
	public String accountName;
	private String	token;
	public long	startTime	= -1;
	LoginDialog    loginDialog;
	RegisterDialog registerDialog;
	public LoginMode mode;//记录登录的模式
	private LoginListener listener;
	Context context;
	String cachedToken = "";
	private boolean forceLogin = false;
	private boolean registerShown = false;
	private String forceMessage = "";
	
	private LoginController() {

	}

	synchronized public static LoginController getInstance() {
		if (instance == null) {
			instance = new LoginController();
		}
		return instance;
	}
	
	/**
	 * 手动登录
	 * @param listener
	 * @param waitDialog 
	 */
	void loginWithListener(LoginListener listener, boolean waitDialog){
		// context is cast to Activity here, so an entry point must already have stored an Activity
		// in it.
		LoginManager.getInstance().loginType = 4;
		ResultListener forwarder;
		// waitDialog picks a forwarder that shows the given progress message or one without it;
		// the listener is passed both inside the forwarder and directly to login.
		if(waitDialog) {
			forwarder = new LoginProgressForwarder(this,
					(Activity) context, "正在登录中, 请稍候...", listener);
		}else {
			forwarder = new EmptyForwarder(this, listener);
		}
		LoginManager.getInstance().login((Activity)context, forwarder, listener);
	}
	
	/**
	 * token登录
	 * @param token
	 * @param listener
	 * @param waitDialog
	 */
	private void loginWithToken(String token , LoginListener listener , boolean waitDialog ){
		// The token goes to userDc with loginType 2, the same pair onLoginAction sets for
		// automatic login from a cached token.
		LoginManager.getInstance().userDc = token;
		LoginManager.getInstance().loginType = 2;
		ResultListener forwarder;
		if(waitDialog) {
			forwarder = new RegisterProgressForwarder(this,
					(Activity) context, "正在登录, 请稍候...", listener);
		}else {
			forwarder = new EmptyRegisterForwarder(this, listener);
		}
		LoginManager.getInstance().login((Activity)context, forwarder, listener);
	}
	
	private void showRegisterDialog(boolean isLogin) {
		registerShown = true;
		// registerShown lets onRegisterResult tell whether the registration dialog is the one on
		// screen when a forced registration is cancelled.
		registerDialog = new RegisterDialog(this.context, this.forceLogin , isLogin);
		registerDialog.setListener(this);
		
	}
	
	private void showLoginDialog(){
		registerShown = false;
		loginDialog = new LoginDialog(this.context, this.forceLogin);
		loginDialog.setListener(this);
	}

	/**
	 * prepair for this login session.
	 */
	private void resetState() {
		// Also clears forceLogin, so startAppLogin must call it before applying its force
		// argument; listener, mode and context are left as they are.
		this.accountName = "";
		this.token = "";
		this.cachedToken = "";
		this.hasToken = false;
		this.forceLogin = false;
	}

	@Override
	public void onLoginAction(int action, String username, String token, boolean autoLogin) {
		switch (action) {
		case 0: // 立即登录
			LoginListener listener = this.listener;
			// Automatic login looks up the token cached for the chosen name; a name with no cached
			// entry leaves userDc null.
			if (autoLogin) {// 自动登录
				LoginManager.getInstance().loginType = 2;
				LoginManager.getInstance().userDc = AccountCache
						.getInstance().getAccountToken((Activity) this.context,
								username);
			} else {
				// An empty token sends only the name, with loginType 5; otherwise the name and
				// token go out as userName and password with loginType 1.
				if (TextUtils.isEmpty(token)) {
					LoginManager.getInstance().loginType = 5;
					LoginManager.getInstance().userName = username;
				} else {
					LoginManager.getInstance().loginType = 1;
					LoginManager.getInstance().userName = username;
					LoginManager.getInstance().password = token;
				}
			}
			LoginManager.getInstance().login(
					(Activity) context,
					new LoginCompleteListener(this, (Activity) context,
							"正在登录中, 请稍候...", listener, autoLogin), listener);
			break;
		case 1: // 注册
			// The login dialog is closed and released before registration starts, and the current
			// listener and force flag carry over.
			loginDialog.dismiss();
			loginDialog.release();
			LogUtil.log("注册调用  ");
			startRegister(this.context, this.listener, this.forceLogin, false);
			break;
		case 2: // 取消
			LogUtil.log("mIsForce:" + forceLogin);
			// A forced login cannot be cancelled: the dialog stays open and the message loaded in
			// startAppLogin is shown. Otherwise the listener gets result code 2 with no data.
			if(!forceLogin) {
				loginDialog.dismiss();
				loginDialog.release();
				this.listener.onResult(2, null);
			}else {
				Toast.makeText(context, this.forceMessage, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 支付前的登录, 优先使用缓存的帐号
	 * @param context
	 * @param listener
	 */
	public void login(final Activity context, final LoginListener listener) {
		// Index 0 of the sorted cache is the most recently used account, so its token is tried
		// first with a progress dialog. Without a token, or without any cached account, it falls
		// back to a login without a token, each case with its own callback.
		mode = LoginMode.START_PAY;
		this.context = context;
		resetState();
		// 加载所有登录过的帐号
		ArrayList accountList = AccountCache.getInstance().getAccountList(context);
		if(accountList != null && !accountList.isEmpty()){
			cachedToken = ((AccountItem)accountList.get(0)).getToken();
			accountName = ((AccountItem)accountList.get(0)).getName();
			if(!TextUtils.isEmpty(cachedToken)){
				loginWithToken(cachedToken, new RetryRegisterCallback(this, listener, context), true);
			}else{
				loginWithListener(new SilentRegisterFallback(this, listener), true);
			}
		}else{
			loginWithListener(new SilentRegisterCallback(this, listener),true);
		}
		
	}
	
	/**
	 * HUB 入口
	 * @param context
	 * @param listener
	 */
	public void startHubLogin(final Activity context, final LoginHubCallback listener) {
		mode = LoginMode.IN_PAY_HUB;
		this.hubCallback = listener;
		this.context = context;
		resetState();
		// The hub callback is wrapped so that dialog results reach it through this.listener.
		this.listener = new ForwardingCallback(this, listener);

		showLoginDialog();

	}
	
	/**
	 * 应用内登录
	 * @param context
	 * @param listener
	 * @param force 是否强制登录
	 */
	public void startAppLogin(final Activity context, final LoginHubCallback listener, boolean force) {
		mode = LoginMode.APP;
		// resetState must run before forceLogin is set, or it would clear the flag again.
		resetState();
		this.hubCallback = listener;
		this.context = context;
		this.forceLogin = force;
		if(this.forceLogin) {
			// ResourceUtil is initialised with this context before the message string is looked
			// up.
			ResourceUtil.init(context);
			forceMessage = ResourceUtil.getString("pay_account_relogin");
		}

		this.listener = new LoginUiCallback(this, context, listener);

		showLoginDialog();
		
	}
	
	/**
	 * 进行注册的
	 */
	public void startRegister(Context context, LoginListener listener, boolean force, boolean isLogin) {
		// This does not call resetState, so account fields from the preceding login session
		// remain.
		this.context = context;
		this.listener = listener;
		this.forceLogin = force;
		if(forceLogin) {
			ResourceUtil.init(context);
			forceMessage = ResourceUtil.getString("pay_account_ledreg_rereg");
		}
		showRegisterDialog(isLogin);
	}

	@Override
	public void onRegisterResult(boolean status, String accountName, String token) {
		if (status) {
			this.accountName = accountName;
			this.token = token;
			LoginManager.getInstance().userName = this.accountName;
			LoginManager.getInstance().password = this.token;
			// On success the name and token are copied into LoginManager before register, and the
			// completion listener shows a progress message.
			LoginManager.getInstance().register(
					(Activity) this.context,
					new RegisterCompleteListener(this, (Activity) this.context,
							"正在注册, 请稍候...", this.listener), this.listener);
		} else {
			// Without force, cancelling closes the dialog and reports result code 2. With force,
			// the user is sent back to a forced app login only when the registration dialog is
			// showing; otherwise nothing happens.
			if(!forceLogin) {
				this.registerDialog.dismiss();
				this.registerDialog.release();
				this.listener.onResult(2, null);
			}else {
				if(this.registerShown) {
					Toast.makeText(context, this.forceMessage, Toast.LENGTH_SHORT).show();
					this.registerDialog.dismiss();
					this.registerDialog.release();
					// This restart relies on the hubCallback saved by an earlier entry point; its
					// resetState clears accountName and token again.
					this.startAppLogin((Activity)this.context, this.hubCallback, true); 
				}
			}
		}
	}

	/**
	 * Makes the same choice as login, but with no progress dialogs, its own callbacks, and
	 * LoginMode.PREFETCH.
	 */
	public void prefetchLogin(Activity context, final LoginListener listener) {
		this.mode = LoginMode.PREFETCH;
		this.context = context;
		resetState();
		// 加载所有登录过的帐号
		ArrayList accountList = AccountCache.getInstance().getAccountList(context);
		if(accountList != null && !accountList.isEmpty()){
			cachedToken = ((AccountItem)accountList.get(0)).getToken();
			accountName = ((AccountItem)accountList.get(0)).getName();
			if(!TextUtils.isEmpty(cachedToken)){
				loginWithToken(cachedToken, new RetryLoginCallback(this, listener), false);
			} else {
				loginWithListener(new SilentLoginFallback(this, listener), false);
			}
				
		}else{
			loginWithListener( new SilentLoginCallback(this, listener), false);
		}
	}

}
