/*
 * Account screen that fills its fields from the user held by TgApplication and then triggers a
 * header refresh, whose listener runs UserInfoLoadTask to reload the user in the background. On
 * success the task stores the reloaded user back in TgApplication and rewrites the avatar and text
 * fields; on failure it shows a tip. Tapping the head image opens PersonalInfoSettingActivity for
 * a result, and a returned update flag reloads the user again.
 */
package com.tg.chainstore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.play.ReNameActivity;
import com.tg.chainstore.entity.UserInfo;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.utils.DisplayImageOptionsBuilder;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.CircleImageView;
import com.tg.chainstore.view.PullToRefreshView;

/**
 * 账户管理界面
 * 
 *
 */

public class AccountManagementActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener {

	/**
	 * Passed to startActivityForResult for the personal info screen and matched again in
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_UPDATE_INFO = 0;
	
	private Context context  ;

	private CircleImageView headView;
	/** 昵称 */
	private TextView nicknameView;
	/** 账户名 */
	private TextView accountView;
	/** 性别 */
	private TextView sexView;
	/** 年龄 */
	private TextView ageView;
	/** 邮箱 */
	private TextView emailView;
	/** 电话 */
	private TextView phoneView;

	private PullToRefreshView refreshView;
	
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context =  AccountManagementActivity.this;
		// A user must already be set in TgApplication, because its getters are called below
		// without a null check.
		userInfo = TgApplication.getCurrentUser();
		
		setContentView(R.layout.activity_account_registration_activity);
		initTitle();
		refreshView = (PullToRefreshView) this.findViewById(R.id.mPullToRefreshView);
		refreshView.setOnHeaderRefreshListener(this);
		nicknameView= (TextView) findViewById(R.id.nickname_tv);
		nicknameView.setText(userInfo.getAccNickName());
		findViewById(R.id.ll_acount_nickname).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});



		findViewById(R.id.layout6).setOnClickListener(this);
		findViewById(R.id.layout3).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 开始实名验证
				Intent i = new Intent(AccountManagementActivity.this,ReNameActivity.class);
			    startActivity(i);
			}
		});
		headView = (CircleImageView) findViewById(R.id.iv_default_head);
		headView.setOnClickListener(this);
		// The avatar is loaded here only when a URL is present; the reload in onPostExecute loads
		// it without this check.
		if (!TextUtils.isEmpty(userInfo.getAccIcon())) {
			imageLoader.displayImage(userInfo.getAccIcon(),headView,DisplayImageOptionsBuilder.getUserHeadOptions());
		}
		accountView  = (TextView) findViewById(R.id.tv_account);
		accountView.setText(userInfo.getAccName());
		sexView  = (TextView) findViewById(R.id.tv_sex);
		ageView  = (TextView) findViewById(R.id.tv_age);
		emailView  = (TextView) findViewById(R.id.tv_email);
		emailView.setText(userInfo.getAccEmail());
		phoneView  = (TextView) findViewById(R.id.tv_phone);
		phoneView.setText(userInfo.getAccPhone());
		// Sex and age are filled only by UserInfoLoadTask.onPostExecute, so they stay empty until
		// a reload succeeds.
		refreshView.headerRefreshing();

	}
	
	@Override
	public void onClick(View v) {
		// Handles the back arrow registered in initTitle and the head image; any other view falls
		// through to default and is ignored.
		switch (v.getId()) {
		case R.id.iv_inner_title_left:
			finish();
			break;
		case R.id.iv_default_head://点击头像响应
			Intent intent = new Intent();
			intent.setClass(this, PersonalInfoSettingActivity.class);
			startActivityForResult(intent,REQUEST_CODE_UPDATE_INFO);
 
			break;
		default:
			break;
		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_UPDATE_INFO) {
			// A return without data, such as a cancelled screen, is ignored; only
			// EXTRA_UPDATE_RESULT=true triggers a reload.
			if (data != null) {
				if (data.getBooleanExtra("EXTRA_UPDATE_RESULT", false)) {
					// The user is re-read first, so the reload asks for the id of the possibly
					// updated user.
					userInfo = TgApplication.getCurrentUser();
					refreshView.headerRefreshing();
				}
			}
		}
	}

	/**
	 * 
	 * 初始化头部控件
	 */
	private void initTitle() {
		TextView titleTextview = (TextView) findViewById(R.id.tv_inner_title_center);
		titleTextview.setText(R.string.more_account);
		ImageView backImageView = (ImageView)findViewById(R.id.iv_inner_title_left);
		backImageView.setOnClickListener(this);

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		new UserInfoLoadTask().execute();
	}
	
	/** 用户详情加载任务
	 *	
	 *	 */
	private final class UserInfoLoadTask extends AsyncTask<Void, Void, UserInfo>{

		@Override
		protected UserInfo doInBackground(Void... arg0) {
			// getActivity is BaseActivity's static current activity, which is not necessarily this
			// screen.
			String imei = ToolUtils.getImei(getActivity());
			// Runs off the UI thread; a null result is treated as a failed load in onPostExecute.
			return HttpUtil.getUserInfo(userInfo.getId(),imei);
		}
		
		@Override
		protected void onPostExecute(UserInfo result) {
			super.onPostExecute(result);
			if (result != null) {//加载成功
				TgApplication.setCurrentUser(result);
				userInfo = result;
				imageLoader.displayImage(userInfo.getAccIcon(),headView,DisplayImageOptionsBuilder.getUserHeadOptions());
				nicknameView.setText(userInfo.getAccNickName());
				accountView.setText(userInfo.getAccName());
				// 1 maps to male and 2 to female; any other value leaves the previous text in
				// place.
				if (userInfo.getAccSex() == 1) {//男
					sexView.setText(R.string.male);
				}else if (userInfo.getAccSex()==2) {//女
					sexView.setText(R.string.female);
				}
				ageView.setText(String.valueOf(userInfo.getAccAge()));
				phoneView.setText(userInfo.getAccPhone());
				emailView.setText(userInfo.getAccEmail());
			}else {
				ToolUtils.showTip(context, "", true);
			}
			// Called on both the success and failure paths, so the refresh header always stops.
			refreshView.onHeaderRefreshComplete();
		}
	}

}
