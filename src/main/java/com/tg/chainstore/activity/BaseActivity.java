/*
 * Base for the app's activities. On create it makes itself the static current activity, turns on
 * translucent, tinted status and navigation bars from API 19, registers with ActivityManager and
 * NetReceiver, and takes the shared image loader. Resume and pause keep the current activity and
 * Umeng analytics in step. Pause also unregisters from NetReceiver, and destroy removes the
 * activity from ActivityManager and clears the loader's memory and disk caches. Reflection helpers
 * set vendor status-bar icon modes, and a lazily created progress dialog is shown and closed
 * through the helpers at the end.
 */
package com.tg.chainstore.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;

import cn.jpush.android.api.InstrumentedActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tg.chainstore.utils.DisplayImageOptionsBuilder;
import com.tg.chainstore.utils.NetReceiver;
import com.tg.chainstore.utils.ProgressDialog;
import com.tg.chainstore.utils.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Activity基类
 * 
 *
 */
@SuppressLint("Registered")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class BaseActivity extends InstrumentedActivity implements NetReceiver.OnNetStateChangeListener {
	public DisplayImageOptions options;
	public ImageLoader imageLoader;
	//保存当前活动的activity
	private static Activity currentActivity;

	// Activity管理器
	private ActivityManager activityManager = ActivityManager.getActivityManager(this);

	/**
	 * Built on the first showProgressDialog call and reused afterwards, so the removeCallBack
	 * value of that first call is the one kept.
	 */
	protected ProgressDialog progressDialog;

	/**
	 * 获取当前活动的activity
	 */
	public static Activity getActivity() {
		// Returns the activity that last ran onCreate or onResume; it is not cleared on destroy,
		// so it can point to a finished activity.
		return currentActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;
		// 19 is KITKAT, the first level that has FLAG_TRANSLUCENT_STATUS.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
			// #55000000 is black with alpha 0x55 (85 of 255), about one third opaque.
			tintManager.setTintColor(Color.parseColor("#55000000"));
		}

		// Pairs with removeActivity in onDestroy, so the registry holds only activities that have
		// not been destroyed.
		this.activityManager.putActivity(this);

		NetReceiver.add(this);
		
		options = DisplayImageOptionsBuilder.getDefaultOptions();
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * 不做任何设置，直接返回true
	 */
	public static boolean setMeizuStatusBarDarkIcon(Activity activity) {
		return true;
	}

	/**
	 * 设置魅族手机的状态栏图标颜色
	 *
	 * @param activity 要设置的activity
	 * @param dark 是否设置深色图标
	 * @return  true表示设置成功
	 */
	public static boolean setMeizuStatusBarDarkIcon(Activity activity, boolean dark) {
		boolean result = false;
		if (activity != null) {
			// Any reflection failure is swallowed and leaves result false.
			try {
				WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
				Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
				Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("");
				darkFlag.setAccessible(true);
				meizuFlags.setAccessible(true);
				int bit = darkFlag.getInt(null);
				int value = meizuFlags.getInt(lp);
				if (dark) {
					// Example: with bit 0x200 and value 0x10, dark gives 0x210, and light clears
					// that bit and gives back 0x10.
					value |= bit;
				} else {
					value &= ~bit;
				}
				meizuFlags.setInt(lp, value);
				// The changed flags take effect only once the attributes are written back to the
				// window.
				activity.getWindow().setAttributes(lp);
				result = true;
			} catch (Exception e) {

			}
		}
		return result;
	}

	/**
	 * 检测小米手机是否开启白色状态栏
	 * @param context
	 * @return 始终为false
	 */
	public static boolean isMiuiStatusBarDarkMode(Activity context) {
		try {
			String version = getSystemProperty("");
			if (!TextUtils.isEmpty(version) && version.startsWith("")) {
				int versionCode = Integer.parseInt(version.substring(version.indexOf("") + 1, version.length()));
			}
		}catch (Exception e){
		}
		return false;
	}

	public static String getSystemProperty(String propName) {
		String line = null;
		BufferedReader input = null;
		try {
			// Runs the getprop shell command and keeps only the first line of its output; an
			// IOException returns null.
			java.lang.Process p = Runtime.getRuntime().exec("getprop " + propName);
			input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return line;
	}

	/**
	 * 设置小米状态栏字体颜色
	 * @param tag 是否开启深色模式
	 * @return true 修改成功，false 修改失败
	 */
	public static boolean setMiuiStatusBarDarkMode(Activity activity, boolean tag) {
		boolean result = false;
		Window window = activity.getWindow();
		Class clazz = window.getClass();
		try {
			// If the class, the field or setExtraFlags is missing, the exception is swallowed and
			// false is returned.
			Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			int darkModeFlag = field.getInt(layoutParams);
			Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
			// The second argument is always the flag itself, while the first is the flag or 0
			// depending on tag.
			extraFlagField.invoke(activity.getWindow(), tag ? darkModeFlag : 0, darkModeFlag);
			result=true;
		}catch (Exception e){
		}
		return result;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on resume, so going back to an earlier activity makes it current once more.
		currentActivity = this;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.activityManager.removeActivity(this);
		imageLoader.clearMemoryCache();
		// ImageLoader.getInstance is a shared singleton, so each destroyed activity clears the
		// cached images for every other screen as well.
		imageLoader.clearDiskCache();
	}

	public void exitActivity() {
		// Finishes all registered activities and exits the process.
		this.activityManager.exitActivity();
	}

	@Override
	protected void onPause() {
		super.onPause();
		NetReceiver.remove(this);
		MobclickAgent.onPause(this);
	}


	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onNetStateChanged(NetReceiver.NetState netMobile) {
		// Every branch is empty, so a subclass has to override this method to react to network
		// changes.
		switch(netMobile) {
		case NET_NO:
			
			break;
		case NET_2G:
			
			break;
		case NET_3G:
			
			break;
		case NET_4G:
			
			break;
		case NET_WIFI:
			
			break;
		case NET_UNKNOWN:
			
			break;
		}
	}

	/**
	 * 屏幕配置变化时的回调
	 */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {  
        super.onConfigurationChanged(newConfig);  
    }  
	/**
	 * listview的回调监听
	 *
	 *
	 */
	public interface OnFragmentService {
		/**
		 * 通知选中数量
		 */
		void onNotifyCheckedCount(int checkedCount);

		/**
		 * 选中状态变化
		 */
		void onCheckedChanged(CompoundButton buttonView, boolean isChecked,
							  int pos);
	}


	/**
	 * 显示等待框
	 */
	public void showProgressDialog() {
		// Defaults removeCallBack to true and shows no message.
		showProgressDialog(true);
	}

	public void showProgressDialog(boolean removeCallBack) {
		showProgressDialog(removeCallBack, null);
	}

	public void showProgressDialog(boolean removeCallBack, String message) {
		if (null == progressDialog) {
			progressDialog = new ProgressDialog(removeCallBack, this);
		}
		// Not shown while the activity is finishing, so the dialog is never attached to a window
		// that is going away.
		if (!isFinishing()) {
			progressDialog.show(message);
		}
	}

	public void showProgressDialog(boolean removeCallBack, String message, long delaymillis) {
		if (null == progressDialog) {
			progressDialog = new ProgressDialog(removeCallBack, this);
		}
		if (!isFinishing()) {
			progressDialog.show(message,delaymillis);
		}
	}

	/** 关闭等待框 */
	public void closeProgressDialog() {
		// Dismisses only a dialog that is showing on a live activity; calling it when none was
		// shown does nothing.
		if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
			progressDialog.dismiss();
		}
	}




}
