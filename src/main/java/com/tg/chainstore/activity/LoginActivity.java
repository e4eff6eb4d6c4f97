/*
 * Drives the login screen: it fills the account, password and server fields from saved
 * preferences, signs in over HTTP, resolves the server host, then hands a login request to a bound
 * MsgService. Control runs from the login button (or a delayed auto-login once the service
 * connects) to login(), then LoginTask, then ResolveHostRunnable on a worker thread, then
 * loginHandler on the main thread, and finally loginSuccess, which stores the account and opens
 * MainActivity. Saved accounts live in preferences as numbered keys from 1 up to "accountcount",
 * oldest first, with at most MAXACCOUNTCOUNT entries. A popup list built once the window has focus
 * lets the user pick or delete saved accounts through dropDownHandler.
 */
package com.tg.chainstore.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.adapter.OptionsAdapter;
import com.tg.chainstore.entity.Result;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.utils.LoadingDialog;
import com.tg.chainstore.utils.PreferencesHelper;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.dialog.ConfirmDialog;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;
import com.zentalix.yuanjian.family.Utils.service.MainCallbackImp;
import com.zentalix.yuanjian.family.Utils.service.MsgService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class LoginActivity extends BaseActivity implements Handler.Callback {

	// 记录Logo被点击的次数
	private int logoClickCount = 0;

	// 登录成功后才设为true，默认是false
	public static boolean isLoginSuccess = false;

	/**
	 * The account input; its clear button is shown only while the field has focus and holds
	 * non-blank text.
	 */
	EditText accountInput;
	ImageButton clearAccountButton;
	EditText passwordInput;
	ImageButton clearPasswordButton;

	// 输入的账号密码
	String account, password;

	/**
	 * Tapping this opens the saved-account popup; its click listener is attached in
	 * onWindowFocusChanged, not in onCreate.
	 */
	private ImageView dropdownButton;

	// 用来存储账号数量
	private int accountCount = 0;

	// 标记SharedPreferences
	PreferencesHelper prefs;

	// PopupWindow的宽度
	private int popupWidth = 0;

	/**
	 * Receives the outcome of ResolveHostRunnable on the main thread: 0 means the host resolved
	 * and the service login can start, -1 means a host name failed to resolve, and -2 means the
	 * text is neither a host name nor an IP address.
	 */
	@SuppressLint("HandlerLeak")
	Handler loginHandler = new Handler() {
		@Override
		public final void handleMessage(Message message) {
			switch (message.what) {
			case 0:
				// 登录
				LoginRequest req = new LoginRequest();
				// serverIp was filled in by ResolveHostRunnable just before it sent message 0, so
				// it already holds a numeric address here.
				req.setServerIP(serverIp);
				req.setServerPort(Integer.valueOf(13000).shortValue());
				req.setUser(account);
				req.setPwd(password);
				// The node id comes from ToolUtils.getUniqueId for this device and is sent with
				// every service login.
				req.setNodeID(ToolUtils.getUniqueId(LoginActivity.this));
				req.setLoginType(TGClientSDK.TGLoginType.TGLOGIN_Company.getType());
				// A non-zero tagId counts as success and leads to loginSuccess; zero shows a
				// network error tip.
				req.setRequestCallback(new RequestCallback() {
					@Override
					public void onPostExecute(int tagId) {
						super.onPostExecute(tagId);
						if (tagId != 0) {
							loginSuccess();
						} else {
							ToolUtils.showTip(getActivity(),
									R.string.network_exception);
						}
					}
				});
				// A fresh loading dialog is attached to the request, because LoginTask dismissed
				// and cleared the previous one before the host was resolved.
				loadingDialog = LoadingDialog.getInstance(LoginActivity.this,
						getString(R.string.logining));
				req.setLoadingDialog(loadingDialog);
				// The request is sent only when the service is bound; if msgService is still null,
				// nothing is sent.
				if (msgService != null)
					msgService.doLogin(req);
				break;
			// Both failure cases dismiss any loading dialog and null the field, so a later login
			// starts with a new one.
			case -1:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				ToolUtils.showTip(LoginActivity.this, R.string.family_errordomain);
				break;
			case -2:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				ToolUtils.showTip(LoginActivity.this, R.string.family_erroripaddr);
				break;
			}
		}
	};

	/**
	 * Set only by ResolveHostRunnable on its worker thread and read when loginHandler handles
	 * message 0.
	 */
	private String serverIp;
	/**
	 * Non-null only after onServiceConnected has run.
	 */
	private MsgService msgService;
	private ServiceConnection serviceConnection = new ServiceConnection() {
		// 连接断开时调用
		public void onServiceDisconnected(ComponentName name) {
			// Unregisters the error callback that onServiceConnected registered.
			msgService.removeCallback(mainCallback);
		}

		// 连接建立时调用
		public void onServiceConnected(ComponentName name, IBinder service) {

			// The cast relies on MsgService returning its MyBinder from binding.
			MsgService.MyBinder binder = (MsgService.MyBinder) service;
			msgService = binder.getService();
			msgService.setCallback(mainCallback);
			// Auto-login is delayed one second after the service connects, so msgService is
			// already set when autoLoginRunnable may start a login.
			dropDownHandler.sendEmptyMessageDelayed(4, 1000);
		}
	};

	/**
	 * Service errors are posted through loginHandler, so ToolUtils.getErrorInfo runs on the main
	 * thread that owns that handler.
	 */
	MainCallbackImp mainCallback = new MainCallbackImp() {
		@Override
		public void onError(final int errorCode) {
			loginHandler.post(new Runnable() {
				@Override
				public void run() {
					ToolUtils.getErrorInfo(LoginActivity.this, errorCode);
				}
			});
		}
	};

	// 登录时的加载对话框
	private LoadingDialog loadingDialog;

	/**
	 * Sets up the views and their listeners, pre-fills the saved credentials and server addresses,
	 * starts MsgService so it outlives any single binding, and shows a notice when the launching
	 * intent reports a login from another place.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_login);

		prefs = new PreferencesHelper(LoginActivity.this);

		ImageView iv = (ImageView) this.findViewById(R.id.iv_login_yuanjian_logo);
		// Language type 1 and 2 pick different logo images; any other value keeps the image from
		// the layout.
		if (ToolUtils.getLanguageType(LoginActivity.this) == 1) {
			iv.setImageResource(R.drawable.yuanjian_logo);
		} else if (ToolUtils.getLanguageType(LoginActivity.this) == 2) {
			iv.setImageResource(R.drawable.img_yuanjian_logo_eng);
		}

		ipAddressInput = (EditText) this.findViewById(R.id.et_login_ipaddress);
		// 账号框和布局
		accountLayout = (LinearLayout) this.findViewById(R.id.ll_login_account);
		accountInput = (EditText) this.findViewById(R.id.et_login_account);
		clearAccountButton = (ImageButton) this
				.findViewById(R.id.ib_login_clear_account);
		// The focus and text listeners both call showClearButton, so the clear button follows both
		// focus changes and edits.
		accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				showClearButton(accountInput, clearAccountButton);
			}
		});
		accountInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				showClearButton(accountInput, clearAccountButton);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		passwordInput = (EditText) this.findViewById(R.id.et_login_password);
		clearPasswordButton = (ImageButton) this
				.findViewById(R.id.ib_login_clear_password);
		passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				showClearButton(passwordInput, clearPasswordButton);
			}
		});
		passwordInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				showClearButton(passwordInput, clearPasswordButton);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Toggling the transformation method moves the cursor, so each branch puts it back at the
		// end of the text.
		CheckBox showPasswordBox = (CheckBox) this
				.findViewById(R.id.cb_login_show_password);
		showPasswordBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						if (isChecked) {
							// 显示密码
							passwordInput
									.setTransformationMethod(HideReturnsTransformationMethod
											.getInstance());
							passwordInput.setSelection(passwordInput.getText()
									.toString().length());
						} else {
							// 隐藏明文
							passwordInput
									.setTransformationMethod(PasswordTransformationMethod
											.getInstance());
							passwordInput.setSelection(passwordInput.getText()
									.toString().length());
						}
					}
				});

		dropdownButton = (ImageView) this
				.findViewById(R.id.iv_login_dropdown_account);

		// In a freshly created activity account is still null, so this branch fills the fields
		// from lately_account and lately_password whenever at least one account has been saved.
		if (TextUtils.isEmpty(account)) {
			accountCount = prefs.getInt("accountcount", 0);
			if (accountCount == 0) {
				accountInput.setText("");
				passwordInput.setText("");
			} else {
				accountInput.setText(prefs.getString("lately_account", ""));
				accountInput.setSelection(accountInput.getText().toString()
						.trim().length());
				passwordInput.setText(prefs.getString("lately_password", ""));
				passwordInput.setSelection(passwordInput.getText().toString()
						.trim().length());

				showClearButton(accountInput, clearAccountButton);
			}
		}

		// 登录按钮
		((Button) findViewById(R.id.btn_login_logbutton))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// With no network only a tip is shown. On mobile data the user must
						// confirm first, while on Wi-Fi the login starts at once.
						if (ToolUtils.isNetworkAvailable(LoginActivity.this)) {
							if (!ToolUtils
									.isWifiConnected(LoginActivity.this)) {
								ToolUtils.hideKeyBoard(LoginActivity.this);
								ConfirmDialog dialog = new ConfirmDialog(
										LoginActivity.this,
										getString(R.string.tip),
										getString(R.string.use_mobile_data)) {
									@Override
									public void confirmYes() {
										// The fields are read only after confirmation, so edits
										// made while the dialog is open are used.
										account = accountInput.getText()
												.toString().trim();
										password = passwordInput.getText()
												.toString().trim();
										if (TextUtils.isEmpty(account)
												|| TextUtils.isEmpty(password)) {
											ToolUtils
													.showTip(
															LoginActivity.this,
															"account_or_password_null",
															false);
										} else {
											// beginTotalBytes records a baseline from
											// ToolUtils.getTotalBytes just before a mobile-data
											// login starts.
											beginTotalBytes = ToolUtils
													.getTotalBytes(LoginActivity.this);
											login();
										}
										dismiss();
									}
								};
								dialog.show();
							} else {
								// The account and password are trimmed here; login() itself passes
								// the untrimmed field text to LoginTask.
								account = accountInput.getText().toString()
										.trim();
								password = passwordInput.getText().toString()
										.trim();

								if (TextUtils.isEmpty(account)
										|| TextUtils.isEmpty(password)) {
									ToolUtils
											.showTip(LoginActivity.this,
													"account_or_password_null",
													false);
								} else {
									ToolUtils.hideKeyBoard(LoginActivity.this);
									// On the Wi-Fi path the last-used credentials are stored
									// before the attempt. loginSuccess writes them again after a
									// successful login.
									prefs.put("lately_account", account);
									prefs.put("lately_password", password);
									login();
								}
							}
						} else {
							ToolUtils.showTip(LoginActivity.this,
									"family_networkconnent", false);
						}
					}
				});

		TextView versionNameText = (TextView) this
				.findViewById(R.id.tv_version_name);
		versionNameText.setText("v" + ToolUtils.getVersionName(this));

		ipLayout = (LinearLayout) findViewById(R.id.ll_ip);
		// The server address panel stays hidden until the logo is tapped three times.
		ipLayout.setVisibility(View.GONE);

		webIpInput = (EditText) findViewById(R.id.et_login_web_ipaddress);
		// Both address fields fall back to preferences and then to built-in default hosts when
		// their argument is empty.
		webIpInput.setText(resolveWebIp(""));

		String ip = getAddress("");

		ipAddressInput.setText(ip);

		// 重置按钮
		findViewById(R.id.tv_reset).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetIP();
			}
		});
		// Started explicitly as well as bound in onStart, so the service keeps running after
		// onStop unbinds it.
		startService(new Intent(this, MsgService.class));

		// 如果是在别处登录的
		if (getIntent().getBooleanExtra("account_login_in_other_place", false)) {
			ConfirmDialog dialog = new ConfirmDialog(LoginActivity.this,
					getString(R.string.tip), getString(R.string.login_repeat_error), false);
			dialog.show();
		}
	}

	/**
	 * The panel with the server and web address fields, shown by click_yuanjian_logo and hidden by
	 * login() and the other logo handler.
	 */
	private LinearLayout ipLayout;
	private EditText webIpInput;

	/**
	 * The counter goes 0, 1, 2 over the first taps; on the third tap it is already 2, so the panel
	 * is shown and the counter resets.
	 */
	public void click_yuanjian_logo(View view) {
		if (logoClickCount >= 2) {
			logoClickCount = 0;
			ipLayout.setVisibility(View.VISIBLE);
		} else {
			logoClickCount += 1;
		}
	}

	/**
	 * Resets the tap counter and hides the address panel again.
	 */
	public void click_zentalix_logo(View view) {
		logoClickCount = 0;
		ipLayout.setVisibility(View.GONE);
	}

	/**
	 * Clearing the text also hides the button right away, not waiting for the text watcher.
	 */
	public void clear_username(View view) {
		accountInput.setText("");
		clearAccountButton.setVisibility(View.GONE);
	}

	public void clear_password(View view) {
		passwordInput.setText("");
		clearPasswordButton.setVisibility(View.GONE);
	}

	private EditText ipAddressInput;

	/**
	 * 显示 清除按钮
	 */
	public void showClearButton(EditText editText, ImageButton clearButton) {
		// Whitespace-only text counts as empty, so a field holding only spaces shows no clear
		// button.
		if (editText.getText().toString().trim().length() > 0
				&& editText.isFocused()) {
			clearButton.setVisibility(View.VISIBLE);
		} else {
			clearButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 重置 IP地址
	 */
	public void resetIP() {
		// Removing both stored addresses means the next startup falls back to the defaults unless
		// a later successful login stores new ones.
		prefs.remove("login_web_ip_addr");
		prefs.remove("login_ip_addr");
		String publicIp = "enterprise.server.example";
		ipAddressInput.setText(publicIp);
		String webip = "openapi.server.example";
		webIpInput.setText(webip);
		HttpUtil.setWebIP(webip);
	}

	/**
	 * 读取 IP 地址
	 */
	public String getAddress(String ipaddress) {
		// Precedence is the argument, then the stored login_ip_addr, then the default host;
		// onCreate passes an empty string, so the stored value wins when there is one.
		if (TextUtils.isEmpty(ipaddress)) {
			ipaddress = prefs.getString("login_ip_addr", "");
			if (TextUtils.isEmpty(ipaddress)) {
				String publicIp = "enterprise.server.example";
				ipaddress = publicIp;
			}
		}
		return ipaddress;
	}

	/**
	 * Picks the web address with the same precedence as getAddress and returns it for display.
	 */
	private String resolveWebIp(String webip) {
		if (TextUtils.isEmpty(webip)) {
			webip = prefs.getString("login_web_ip_addr");
			if (TextUtils.isEmpty(webip)) {
				webip = "openapi.server.example";
			} else {
				// HttpUtil is updated only for a stored or given address, not when the default
				// host is returned.
				HttpUtil.setWebIP(webip);
			}
		} else {
			HttpUtil.setWebIP(webip);
		}
		return webip;
	}

	/**
	 * 执行登录操作
	 */
	final void login() {
		// Clearing this flag stops a still-pending delayed auto-login from starting a second
		// attempt.
		autoLoginPending = false;
		logoClickCount = 0;
		ipLayout.setVisibility(View.GONE); // 隐藏ip地址配置

		// A non-empty web address field is applied to HttpUtil before the HTTP login uses it.
		if (!TextUtils.isEmpty(webIpInput.getText())) {
			resolveWebIp(webIpInput.getText().toString());
		}
		loadingDialog = LoadingDialog.getInstance(LoginActivity.this,
				getString(R.string.logining));
		loadingDialog.show();
		// LoginTask runs HttpUtil.login off the main thread; the host resolution and service login
		// follow from its onPostExecute.
		new LoginTask(accountInput.getText().toString(), passwordInput.getText().toString()).execute();
	}

	/* 登录任务 */
	final class LoginTask extends AsyncTask{
		String account;
		String password;
		LoginTask(String account, String password){
			this.account = account;
			this.password = password;
		}

		@Override
		protected Object doInBackground(Object[] objects) {
			// Runs on the AsyncTask background thread; the return value reaches onPostExecute,
			// where it is cast to Result.
			return HttpUtil.login(account, password);
		}

		@Override
		protected void onPostExecute(Object object) {
			// The dialog from login() is dismissed here, before the host is resolved; loginHandler
			// later creates another one for the service login.
			Result result = (Result) object;
			super.onPostExecute(result);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}

			if (result != null) {
				// A result code of "0" means the HTTP login succeeded; any other code shows the
				// server's message, and a null result shows a generic failure tip.
				if (result.getResult().equals("0")) {
					TgApplication.setCurrentUser(result.getUserInfo());
					// Host resolution uses blocking DNS lookups, so it runs on a new thread and
					// reports back through loginHandler messages.
					Thread resolveThread = new Thread(new ResolveHostRunnable());
					resolveThread.start();
				}else{
					ToolUtils.showTip(LoginActivity.this, result.getMessage(), true);
				}
			} else {
				ToolUtils.showTip(LoginActivity.this,
						R.string.family_account_fail);
			}
		}
	}

	/**
	 * 登录时根据输入的IP地址，判断是域名还是IP地址或错误输入，如果是域名就进行解析，将解析后的IP赋给变量
	 */
	final class ResolveHostRunnable implements Runnable {
		@Override
		public void run() {
			String inputIp = ipAddressInput.getText().toString();
			if (TextUtils.isEmpty(inputIp)) { //默认为空
				serverIp = prefs.getString("login_ip_addr", "");
				if (TextUtils.isEmpty(serverIp)) {
					String publicIp = "enterprise.server.example";
					serverIp = publicIp;
				}
			} else {
				serverIp = inputIp;
			}

			if (ToolUtils.checkIsHostName(serverIp)) {// 解析域名
				InetAddress addr = null;
				try {
					// InetAddress.getByName blocks until DNS answers, and a failure sends -1 and
					// ends the run without starting the service login.
					addr = InetAddress.getByName(serverIp);
					serverIp = addr.getHostAddress();
				} catch (UnknownHostException e) {
					e.printStackTrace();
					loginHandler.sendEmptyMessage(-1);
					return;
				}
			} else if (ToolUtils.checkIsIp(serverIp)) {// 判断是否是ip

			} else {
				// 既不是域名也不是ip
				loginHandler.sendEmptyMessage(-2);
				return;
			}
			// Reached only with serverIp holding an IP address, either typed in or resolved.
			loginHandler.sendEmptyMessage(0);
		}
	}

	// 网络请求得到结果，并且本地将数据保存
	public void loginSuccess() {
		// Reached from the service login callback once tagId is non-zero; isLoginSuccess is
		// static, so it stays true for as long as the process runs.
		isLoginSuccess = true;
		boolean save = true;

		// The account is upper-cased only for the alias and tags; the stored account keeps its
		// original case.
		ToolUtils.setAliasAndTags(this, account.toUpperCase());

		// 1,获取存储账号个数
		accountCount = prefs.getInt("accountcount", 0);

		// An account already in the list moves to the last slot. Example: saved A, B, C and login
		// as B gives i = 2; slot 2 takes C, then slot 3 takes B, leaving A, C, B.
		if (accountCount != 0)
			// 2，查找是否已保存
			for (int i = 1; i <= accountCount; i++) {
				// Matching is exact and case-sensitive against the stored account strings.
				if (account.equals(prefs.getString("account_" + i, ""))) {
					// 1账号已经保存，则移动位置
					for (int j = i; j < accountCount; j++) {
						prefs.remove("account_" + j);
						prefs.remove("password_" + j);

						// Each slot j takes slot j+1's values, moving the later entries down by
						// one over the matched one.
						prefs.put("account_" + j,
								prefs.getString("account_" + (j + 1), ""));
						prefs.put("password_" + j,
								prefs.getString("password_" + (j + 1), ""));
					}
					// 保存当前账号到最后一位
					prefs.put("account_" + accountCount, account);
					prefs.put("password_" + accountCount, password);

					// 无需保存
					save = false;
					break;
				}
			}

		// A new account is appended, or, when the list already holds MAXACCOUNTCOUNT entries,
		// saveAccount drops the oldest entry first.
		if (save) {
			if (accountCount + 1 > LoginActivity.MAXACCOUNTCOUNT) { // 如果超过最大个数
				saveAccount(this.account, this.password);
			} else {
				accountCount += 1;
				prefs.put("accountcount", accountCount);
				prefs.put("account_" + accountCount, this.account);
				prefs.put("password_" + accountCount, this.password);
			}

		}

		// 保存最后登录的账号
		prefs.put("lately_account", this.account);
		prefs.put("lately_password", this.password);
		// The server and web addresses in use are stored only after a successful login; getAddress
		// and resolveWebIp read them at the next start.
		prefs.put("login_ip_addr", ipAddressInput.getText().toString());
		prefs.put("login_web_ip_addr", webIpInput.getText().toString());
		// MainActivity is started without finishing this activity.
		Intent intent = new Intent(LoginActivity.this, MainActivity.class);
		startActivity(intent);
	}

	// 如果输入框中的账号与该位置保存的账号相同，删除最近登录的记录
	private void clearLatelyIfSaved(int num) {
		// Only when the typed account equals the entry at 1-based position num are the last-login
		// credentials forgotten, so a deleted account is not pre-filled again.
		if (accountInput.getText().toString()
				.equals(prefs.getString("account_" + num, ""))) {
			prefs.remove("lately_account");
			prefs.remove("lately_password");
		}
	}

	/**
	 * Called only when the list is full. Example: A, B, C, D, E plus F moves slots 2 to 5 down to
	 * 1 to 4, giving B, C, D, E, E, then slot 5 takes F, leaving B, C, D, E, F; the count stays at
	 * MAXACCOUNTCOUNT.
	 */
	private void saveAccount(String name, String psw) {
		for (int i = 1; i < MAXACCOUNTCOUNT; i++) {
			prefs.remove("account_" + i);
			prefs.remove("password_" + i);

			prefs.put("account_" + i,
					prefs.getString("account_" + (i + 1), ""));
			prefs.put("password_" + i,
					prefs.getString("password_" + (i + 1), ""));
		}

		prefs.put("account_" + MAXACCOUNTCOUNT, name);
		prefs.put("password_" + MAXACCOUNTCOUNT, psw);

		prefs.put("accountcount", MAXACCOUNTCOUNT);
	}

	// 默认最多存储的账号的个数
	public static final int MAXACCOUNTCOUNT = 5;

	/**
	 * In-memory copies of the saved accounts and passwords, indexed from 0, so list index k
	 * matches preference slot k+1.
	 */
	private ArrayList<String> accountList = new ArrayList<String>();
	private ArrayList<String> passwordList = new ArrayList<String>();

	/**
	 * Reloads the saved accounts on every resume. The lists are cleared and refilled rather than
	 * replaced, so the same list objects given to the adapter stay in use.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		accountList.clear();
		passwordList.clear();
		accountCount = prefs.getInt("accountcount", 0);
		if (accountCount > 0) {
			for (int i = 1; i <= accountCount; i++) {
				accountList.add(prefs.getString("account_" + i, ""));
				passwordList.add(prefs.getString("password_" + i, ""));
			}
		}
		// account is set only after a login attempt or auto-login, so on returning from another
		// screen the password field is refilled from lately_password.
		if (!TextUtils.isEmpty(account))
			passwordInput.setText(prefs.getString("lately_password", ""));
	}

	/**
	 * Starts true and is cleared by the first autoLoginRunnable or any login(), so automatic login
	 * is tried at most once per activity instance.
	 */
	private boolean autoLoginPending = true;

	/**
	 * Runs through dropDownHandler message 4, one second after the service connects, and only when
	 * the "autologin" preference is on.
	 */
	public void autoLoginRunnable() {
		if (prefs.getBoolean("autologin", false)) {
			if (autoLoginPending == true) {
				autoLoginPending = false;
				if (ToolUtils.isNetworkAvailable(LoginActivity.this)) {
					account = prefs.getString("lately_account", "");
					password = prefs.getString("lately_password", "");
					passwordInput.setText(password);
					accountInput.setText(account);
					// Both stored values must be non-empty; otherwise the fields are only filled
					// in and no login starts.
					if (!TextUtils.isEmpty(account)
							&& !TextUtils.isEmpty(password))
						login();
				} else {
					ToolUtils.showTip(LoginActivity.this,
							R.string.network_exception);
				}
			}
		}
	}

	/**
	 * Static and public, so the mobile-data byte baseline can be read from outside this activity.
	 */
	public static long beginTotalBytes = 0L;

	@Override
	public void onStart() {
		super.onStart();
		// Binding is paired with the unbind in onStop, and each connection registers mainCallback
		// again in onServiceConnected.
		bindService(new Intent(this, MsgService.class), serviceConnection,
				BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		super.onStop();
		unbindService(serviceConnection);
	}

	/**
	 * Guards onWindowFocusChanged so the popup and the dropdown listener are built once, on the
	 * first focus change.
	 */
	boolean popupInitialized = false;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The first focus change comes after layout, so accountLayout.getWidth() returns its real
		// width here; in onCreate it would still be 0.
		if (popupInitialized) {
			return;
		}
		this.popupWidth = accountLayout.getWidth();
		dropdownButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Hides the keyboard first, then shows the popup 100 ms later through message 3.
				if (popupInitialized) {
					InputMethodManager imm = (InputMethodManager) LoginActivity.this
							.getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							accountInput.getWindowToken(), 0);
					dropDownHandler.sendEmptyMessageDelayed(3, 100);

				}
			}
		});
		// 显示的popupwindow的布局
		final View v = getLayoutInflater()
				.inflate(R.layout.drop_down_menu, null);
		// The adapter gets dropDownHandler, so row selections and deletions come back as messages
		// 1 and 2.
		ListView listview = (ListView) v.findViewById(R.id.lv_dropDown);
		optionsAdapter = new OptionsAdapter(this, dropDownHandler, accountList,
				true);
		listview.setAdapter(optionsAdapter);
		// The popup is as wide as the account row, is 450 pixels tall, and is focusable.
		popupWindow = new PopupWindow(v, popupWidth,
				450, true);
		// Outside touches are enabled and a background is set, so a tap outside the popup closes
		// it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupInitialized = true;
	}

	private OptionsAdapter optionsAdapter = null;

	// 下拉框
	private PopupWindow popupWindow = null;

	/**
	 * Touches that no view consumes hide the keyboard when a finger goes down on empty space.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager closeIMM = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN && this.getCurrentFocus() != null
				&& this.getCurrentFocus().getWindowToken() != null)
			closeIMM.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		return super.onTouchEvent(event);
	}

	/**
	 * Handles messages from the adapter and from this activity: 1 fills the fields from a chosen
	 * row, 2 deletes a row, 3 shows the popup, and 4 runs the auto-login check.
	 */
	@SuppressLint("HandlerLeak")
	Handler dropDownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();

			switch (msg.what) {
			case 1:
				// selectIndex is 0-based into accountList and passwordList, which onResume keeps
				// in the same order.
				int updateAccount = bundle.getInt("selectIndex");
				accountInput.setText(accountList.get(updateAccount));
				passwordInput.setText(passwordList.get(updateAccount));
				accountInput.setSelection(accountInput.getText().toString()
						.trim().length());

				popupWindow.dismiss();
				break;
			case 2:
				// 删除选中的账号
				int deleteAccountIndex = bundle.getInt("deleteIndex");

				// An index outside the list is ignored, but the popup still closes if the list is
				// empty.
				if (deleteAccountIndex >= 0
						&& accountList.size() > deleteAccountIndex) {
					accountList.remove(deleteAccountIndex);
					passwordList.remove(deleteAccountIndex);

					// Preference slots are 1-based, so list index k is slot k+1; removing the last
					// slot leaves its keys past the new count, and the next append overwrites
					// them.
					if (deleteAccountIndex + 1 == accountCount) {
						// 删除的是存储的最后一个
						clearLatelyIfSaved(deleteAccountIndex + 1);
					} else {
						clearLatelyIfSaved(deleteAccountIndex + 1);
						// Example: four accounts with index 1 deleted: slot 2 takes slot 3, slot 3
						// takes slot 4, then slot 4 is removed and the count becomes 3.
						for (int i = deleteAccountIndex + 1; i < accountCount; i++) {
							// 位置向前挪一位
							prefs.remove("account_" + i);
							prefs.remove("password_" + i);

							prefs.put(
									"account_" + i,
									prefs.getString(
											"account_" + (i + 1), ""));
							prefs.put("password_" + i, prefs.getString(
									"password_" + (i + 1), ""));
						}
						prefs.remove("account_" + accountCount);
						prefs.remove("password_" + accountCount);
					}

					// 当前账号的总个数减一
					prefs.put("accountcount", --accountCount);
					optionsAdapter.notifyDataSetChanged();
				}
				if (accountList.isEmpty()) {
					popupWindow.dismiss();
				}
				break;
			case 3:
				popupWindow.showAsDropDown(accountLayout, 0, 0);
				break;
			// Posted from onServiceConnected after its one-second delay.
			case 4:
				autoLoginRunnable();
				break;
			}
		}
	};
	private LinearLayout accountLayout;

	/**
	 * Only the first key-down of the back key unbinds and stops MsgService and then calls
	 * exitActivity; every key event still goes on to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			unbindService(serviceConnection);
			stopService(new Intent(LoginActivity.this, MsgService.class));
			exitActivity();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Implements Handler.Callback by returning false, which marks every message as not handled
	 * here.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
