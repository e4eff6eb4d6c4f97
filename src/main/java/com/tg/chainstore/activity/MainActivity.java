/*
 * Main screen with four bottom tabs, each backed by a fragment that is created the first time its
 * tab is selected and then hidden or shown. The first tab's title shows the chosen store name and
 * opens the store chooser, and the chooser's result updates the title before being forwarded to
 * that tab's fragment. MsgService is bound in onResume and unbound in onPause, and receives
 * callback. The first device-list reply is posted through handler to replaceFragment, which stores
 * the JSON and a type code for getData and getType, then reselects the first tab. A title pop-up
 * offers account management and logout, and the back key sends the user to the home screen.
 */
package com.tg.chainstore.activity;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.store.CameraFragment;
import com.tg.chainstore.alarm.AlarmListUtils;
import com.tg.chainstore.db.DatabaseStore;
import com.tg.chainstore.entity.ChooseStore;
import com.tg.chainstore.utils.PreferencesHelper;
import com.tg.chainstore.utils.SystemBarTintManager;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.view.dialog.ConfirmDialog;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.service.MainCallbackImp;
import com.zentalix.yuanjian.family.Utils.service.MsgService;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Expand arrow drawn to the right of the title; its bounds are set once in initTitle, and it
	 * is reattached only on the first tab.
	 */
	private Drawable arrowDrawable;

	private TextView titleText;
	private ImageView titleRightIcon;

	private PopupWindow popupWindow;
	private View tab1, tab2, tab3, tab4;
	private ImageView tabIcon1, tabIcon2, tabIcon3, tabIcon4;
	private TextView tabText1, tabText2, tabText3, tabText4;
	private LayoutInflater inflater;
	private FragmentManager fragmentManager;
	private DynamicFragment dynamicFragment;
	private FindFragment findFragment;
	private MoreFragment moreFragment;
	private CameraFragment cameraFragment;

	/**
	 * First-tab title: the chosen store's name, the tab1 string when none is stored, or the name
	 * returned by the store chooser.
	 */
	private String storeName;
	private CheckBox titleCheckBox;
	public static boolean isLoginSuccess = true;
	private PreferencesHelper accountPrefs;
	private PreferencesHelper preferences;
	private TextView exitAppText;
	private TextView personalMessageText;
	private static String lastAccount;
	private LinearLayout popupMainLayout;

	/**
	 * Raw text of the last device-list JSON passed to replaceFragment, returned by getData.
	 */
	String jsonData;
	/**
	 * Stays true until the first device-list reply. Later replies are then ignored, and
	 * onWindowFocusChanged stops requesting the list.
	 */
	boolean firstLoad = true;
	MainCallbackImp callback = new MainCallbackImp() {
		@Override
		public void onGetOrganize(JSONObject json) {
		}

		@Override
		public void onGetDeviceList(JSONObject json) {
			if (firstLoad) {
				firstLoad = false;
				// Posting through handler, which was created on the main thread with this
				// activity, moves fragment changes in replaceFragment onto that thread.
				handler.obtainMessage(6, json).sendToTarget();
			}
		}

		@Override
		public void onError(int what) {
		}

	};

	/**
	 * Index of the selected tab, from 0 to 3. It is saved and restored with instance state, and
	 * checked by the title click and onActivityResult.
	 */
	private int position = 0;
	/**
	 * Kind of data in jsonData: 1 when the JSON has "orgns", 0 when it has "ipc", and 2 when it
	 * has neither. It is read through getType.
	 */
	private int type = 1;
	private String[] titles = new String[1];

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// What 6 is sent only by onGetDeviceList.
			case 6:
				replaceFragment((JSONObject) msg.obj);
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 半透明状态栏并着色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			// 0x55000000 is black at alpha 0x55, about a third of full opacity.
			tintManager.setTintColor(0x55000000);
		}

		setContentView(R.layout.activity_main);
		accountPrefs = new PreferencesHelper(this);
		inflater = LayoutInflater.from(this);
		fragmentManager = getSupportFragmentManager();

		titles[0] = getResources().getString(R.string.tab2);

		// Both need inflater and accountPrefs, which are set just above.
		initPopWindow();
		initTitle();

		tab1 = findViewById(R.id.tab_1);
		tab2 = findViewById(R.id.tab_2);
		tab3 = findViewById(R.id.tab_3);
		tab4 = findViewById(R.id.tab_4);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		tab4.setOnClickListener(this);

		tabIcon1 = (ImageView) findViewById(R.id.img_1);
		tabIcon2 = (ImageView) findViewById(R.id.img_2);
		tabIcon3 = (ImageView) findViewById(R.id.img_3);
		tabIcon4 = (ImageView) findViewById(R.id.img_4);

		tabText1 = (TextView) findViewById(R.id.txt_1);
		tabText2 = (TextView) findViewById(R.id.txt_2);
		tabText3 = (TextView) findViewById(R.id.txt_3);
		tabText4 = (TextView) findViewById(R.id.txt_4);
		// Must come after the tab views are looked up and after initTitle, since selectTab writes
		// to them and to titleText; it also creates the first-tab fragment.
		selectTab(0);
	}

	public void initTitle() {
		titleCheckBox = (CheckBox) findViewById(R.id.cb_title_pop_window);
		// The most recently used account name from preferences becomes the checkbox label.
		lastAccount = accountPrefs.getString("lately_account");
		titleCheckBox.setText(lastAccount);
		titleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public final void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking does nothing here; the pop-up's dismiss listener is what clears the
				// check.
				if (isChecked) {
					popupWindow.showAsDropDown(titleCheckBox);
				}
			}
		});

		titleText = (TextView) findViewById(R.id.tv_tab_title);
		preferences = new PreferencesHelper(this);

		DatabaseStore dbStore = DatabaseStore.getInstance(this);
		String currentUserAccount = TgApplication.getCurrentUser().getAccount();
		ChooseStore chooseStore = dbStore
				.getChooseStore(currentUserAccount);
		if (chooseStore == null) {
			storeName = getString(R.string.tab1);
		} else {
			storeName = chooseStore.getName();
		}
		titleText.setText(storeName);
		titleRightIcon = (ImageView) findViewById(R.id.iv_title_right);
		titleRightIcon.setVisibility(View.GONE);
		titleText.setOnClickListener(this);

		arrowDrawable = getResources().getDrawable(R.drawable.arrow_expand);
		// setCompoundDrawables draws nothing without bounds, so the bounds are fixed to the
		// drawable's minimum size first.
		arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
		titleText.setCompoundDrawables(null, null, arrowDrawable, null);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Focus can return many times, and firstLoad limits the device-list request to the
			// period before the first reply.
			if (firstLoad) {
				getCameraStatus();
			}
		}
	}

	public void getCameraStatus() {
		// Nothing is returned here; the flow only continues when callback.onGetDeviceList fires.
		PersonManager.getPersonManager().doGetDeviceList(null);
	}

	public void initPopWindow() {

		View view = inflater.inflate(R.layout.dialog_pop, null);
		// Full-screen pop-up; because a background drawable is set, outside touches and back
		// dismiss it.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public final void onDismiss() {
				// Keeps the title checkbox in step with the pop-up, so the next check opens it
				// again.
				titleCheckBox.setChecked(false);
			}
		});

		// Tapping the backdrop area closes the pop-up.
		popupMainLayout = (LinearLayout) view.findViewById(R.id.ll_pop_main);
		popupMainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		personalMessageText = (TextView) view
				.findViewById(R.id.tv_pop_personal_message);
		personalMessageText.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				popupWindow.dismiss();

				Intent intent = new Intent(MainActivity.this,
						AccountManagementActivity.class);
				startActivity(intent);
			}
		});

		exitAppText = (TextView) view.findViewById(R.id.tv_exit_app);
		exitAppText.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				popupWindow.dismiss();
				ConfirmDialog confirmDialog = new ConfirmDialog(
						MainActivity.this, getString(R.string.tip),
						getString(R.string.is_logout)) {
					@Override
					public final void confirmYes() {
						super.confirmYes();
						// Logout clears the cached alarm list and the login flag, and blanks the
						// latest password. It also blanks each saved password slot whose account
						// matches the current user, then signs out through PersonManager and
						// ActivityManager before finishing.
						AlarmListUtils.alarmListUtils = null;
						LoginActivity.isLoginSuccess = false;
						preferences.put("lately_password", "");
						// Slots run from 1 to MAXACCOUNTCOUNT inclusive as
						// "account_i"/"password_i" pairs; for example, a match in slot 2 blanks
						// "password_2" only.
						for (int i = 1; i <= LoginActivity.MAXACCOUNTCOUNT; i++) {
							String accountName = preferences
									.getString("account_" + i);
							if (accountName
									.equals(TgApplication.getCurrentUser()
											.getAccName())) {
								preferences.put("password_" + i,
										"");
							}
						}
						PersonManager.getPersonManager().doLogout(null);
						ActivityManager.getActivityManager(MainActivity.this)
								.logout();
						MainActivity.this.finish();
						// Closes this confirm dialog after the activity has been told to finish.
						dismiss();
					}
				};
				confirmDialog.show();
			}
		});
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Reselects the saved tab so that its fragment is shown and the title is updated.
		position = savedInstanceState.getInt("position");
		selectTab(position);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the tab index is saved.
		outState.putInt("position", position);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void selectTab(int i) {
		position = i;
		tabIcon1.setImageResource(R.drawable.tab_chart_normal);
		tabIcon2.setImageResource(R.drawable.tab_camera_normal);
		tabIcon3.setImageResource(R.drawable.tab_find_normal);
		tabIcon4.setImageResource(R.drawable.tab_more_normal);
		tabText1.setTextColor(getResources().getColor(R.color.tab_normal));
		tabText2.setTextColor(getResources().getColor(R.color.tab_normal));
		tabText3.setTextColor(getResources().getColor(R.color.tab_normal));
		tabText4.setTextColor(getResources().getColor(R.color.tab_normal));

		// Every existing tab fragment is hidden first. The chosen one is then added on first use
		// or shown, all in one transaction, so fragments are kept across tab switches rather than
		// replaced.
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (dynamicFragment != null)
			transaction.hide(dynamicFragment);
		if (cameraFragment != null)
			transaction.hide(cameraFragment);
		if (findFragment != null)
			transaction.hide(findFragment);
		if (moreFragment != null)
			transaction.hide(moreFragment);
		switch (i) {
		case 0:
			tabIcon1.setImageResource(R.drawable.tab_chart_selected);
			tabText1.setTextColor(getResources().getColor(R.color.tab_selected));
			// Only the first tab shows the store name with the expand arrow; the other tabs clear
			// the compound drawables.
			titleText.setText(storeName);
			titleText.setCompoundDrawables(null, null, arrowDrawable, null);
			if (dynamicFragment == null) {
				dynamicFragment = new DynamicFragment();
				transaction.add(R.id.id_content, dynamicFragment);
			} else {
				transaction.show(dynamicFragment);
			}
			break;
		case 1:
			tabIcon2.setImageResource(R.drawable.tab_camera_selected);
			tabText2.setTextColor(getResources().getColor(R.color.tab_selected));
			titleText.setText(R.string.tab2);
			titleText.setCompoundDrawables(null, null, null, null);
			if (cameraFragment == null) {
				cameraFragment = new CameraFragment();
				transaction.add(R.id.id_content, cameraFragment);
			} else {
				transaction.show(cameraFragment);
			}
			break;
		case 2:
			tabIcon3.setImageResource(R.drawable.tab_find_selected);
			tabText3.setTextColor(getResources().getColor(R.color.tab_selected));
			titleText.setText(R.string.tab3);
			titleText.setCompoundDrawables(null, null, null, null);
			if (findFragment == null) {
				findFragment = new FindFragment();
				transaction.add(R.id.id_content, findFragment);
			} else {
				transaction.show(findFragment);
			}
			break;
		case 3:
			tabIcon4.setImageResource(R.drawable.tab_more_selected);
			tabText4.setTextColor(getResources().getColor(R.color.tab_selected));
			titleText.setText(R.string.tab4);
			titleText.setCompoundDrawables(null, null, null, null);
			if (moreFragment == null) {
				moreFragment = new MoreFragment();
				transaction.add(R.id.id_content, moreFragment);
			} else {
				transaction.show(moreFragment);
			}
			break;
		}
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab_1:
			selectTab(0);
			break;
		case R.id.tab_2:
			selectTab(1);
			break;
		case R.id.tab_3:
			selectTab(2);
			break;
		case R.id.tab_4:
			selectTab(3);
			break;
		case R.id.tv_tab_title:
			// The title opens the chooser only on the first tab, in store mode, with request code
			// 1, which is the code onActivityResult checks.
			if (position == 0) {
				Intent intent = new Intent(MainActivity.this,
						ChooseEntranceStore.class);
				intent.putExtra(ChooseEntranceStore.CHOOSE_TYPE, false);
				startActivityForResult(intent, 1);
			}
			break;
		}
	}

	public void replaceFragment(JSONObject json) {
		jsonData = json.toString();
		// For example, {"orgns":...} gives type 1 and {"ipc":...} gives type 0, and both call
		// selectTab(0); any other JSON sets type 2 and only shows a toast.
		if (json.has("orgns")) {
			type = 1;// 组织
			selectTab(0);
		} else if (json.has("ipc")) {
			type = 0;// IPC
			selectTab(0);
		} else {
			type = 2;// 无
			Toast.makeText(this, "no data", Toast.LENGTH_SHORT).show();
		}
	}

	public String getData() {
		return jsonData;
	}

	public int getType() {
		return type;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟数据统计
		MobclickAgent.onResume(this);

		// Bound on every resume and unbound on every pause, so the two calls stay paired; the
		// callback is attached once the connection is made.
		Intent intent = new Intent(this, MsgService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟数据统计
		MobclickAgent.onPause(this);

		unbindService(serviceConnection);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Handled only while the first tab is selected and its fragment exists. With request 1 and
		// RESULT_OK, a returned "entrance_store" name replaces the title. The fragment then
		// receives the same result even when data is null.
		if (position == 0) {
			if (dynamicFragment != null) {
				if (requestCode == 1 && resultCode == RESULT_OK) {
					if (data != null) {
						storeName = data.getStringExtra("entrance_store");
						titleText.setText(storeName);
						titleText.setCompoundDrawables(null, null,
								arrowDrawable, null);
					}
					dynamicFragment.onActivityResult(requestCode, resultCode,
							data);
				}
			}
		}
	}

	// 软件（返回）退出到桌面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The home activity is resolved on every key press. Back launches it in a new task, so
		// this activity stays alive in the background, and every other key goes to the default
		// handling.
		PackageManager packageManager = getPackageManager();

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			ActivityInfo startActivityInfo = resolveInfo.activityInfo;

			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_HOME);
			startIntent.setComponent(new ComponentName(
					startActivityInfo.packageName, startActivityInfo.name));
			startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Launch failures are swallowed, and the back key is still reported as consumed.
			try {
				startActivity(startIntent);
			} catch (ActivityNotFoundException e) {
			} catch (SecurityException e) {
			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private MsgService msgService;
	ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is cast to MsgService.MyBinder, and the service it returns is given this
			// activity's callback.
			msgService = ((MsgService.MyBinder) service).getService();

			msgService.setCallback(callback);
		}

		public void onServiceDisconnected(ComponentName className) {
			// Detaches the callback so the service no longer calls into this activity.
			if (msgService != null)
				msgService.setCallback(null);
			msgService = null;
		}
	};
}
