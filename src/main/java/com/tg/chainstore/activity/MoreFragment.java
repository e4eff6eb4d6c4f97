/*
 * Builds the "more" page: a grid of entries whose icons, labels and target intents sit in three
 * parallel lists, plus logout and exit buttons. Both buttons act only after a confirm dialog. The
 * lists are filled once in onCreate, after context is set, because every Intent is built from that
 * context; the adapter is also created there and attached to the grid in onCreateView. The adapter
 * reads all three lists by the same position. Clicking a cell either starts that cell's intent or,
 * for the clear-cache entry, asks for confirmation and empties two cache directories.
 */
package com.tg.chainstore.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.more.AboutActivity;
import com.tg.chainstore.activity.more.FeedBackActivity;
import com.tg.chainstore.activity.more.FunctionSetActivity;
import com.tg.chainstore.activity.more.ImageListActivity;
import com.tg.chainstore.activity.more.ProtocolActivity;
import com.tg.chainstore.activity.more.VideoListActivity;
import com.tg.chainstore.activity.more.YuanJianWebViewActivity;
import com.tg.chainstore.alarm.AlarmListUtils;
import com.tg.chainstore.utils.FileUtils;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.CustomGridView;
import com.tg.chainstore.view.dialog.ConfirmDialog;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends Fragment {
	// “我的”子模块图标列表
	private List<Integer> iconIds = new ArrayList<Integer>();
	// “我的”子模块标签列表
	private List<Integer> labelIds = new ArrayList<Integer>();

	/**
	 * Parallel to iconIds and labelIds: index i in each list describes the same grid cell, so all
	 * three must be added to together. A null entry means the cell opens no page.
	 */
	private List<Intent> intents = new ArrayList<Intent>();

	private Context context;

	private GridAdapter gridAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before initData runs, since each Intent there is constructed with this
		// context.
		context = getActivity();
		initData();
		gridAdapter = new GridAdapter();
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root view's layout params are not taken from the
		// container.
		View view = inflater.inflate(R.layout.fragment_more_page, null);
		CustomGridView grid = (CustomGridView) view.findViewById(R.id.gv_more);
		grid.setAdapter(gridAdapter);

		Button logoutBtn = (Button) view.findViewById(R.id.btn_more_logout);
		logoutBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ConfirmDialog(getActivity(), getString(R.string.tip),
						getString(R.string.is_logout)) {
					@Override
					public void confirmYes() {
						// Logout clears the shared alarm list holder and the login flag, then asks
						// PersonManager to log out. After that ActivityManager runs its logout and
						// the hosting activity is finished.
						AlarmListUtils.alarmListUtils = null;
						LoginActivity.isLoginSuccess = false;
						PersonManager.getPersonManager().doLogout(null);
						ActivityManager.getActivityManager(getActivity())
								.logout();
						MoreFragment.this.getActivity().finish();
						dismiss();
					}

				}.show();
			}
		});

		Button exitBtn = (Button) view.findViewById(R.id.btn_more_exit);
		exitBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ConfirmDialog(getActivity(), getString(R.string.tip),
						getString(R.string.is_exit)) {
					@Override
					public void confirmYes() {
						// Unlike logout, exit first runs the dialog's own confirmYes. It then ends
						// the SDK session identified by the current login handle, stops push
						// messages and lets ActivityManager exit its activities.
						super.confirmYes();
						int loginHandle = PersonManager.getPersonManager()
								.getLoginHandle();
						TGClientSDK.getExistingInstance().TGClient_Logout(
								loginHandle);
						JPushInterface.stopPush(getActivity());
						ActivityManager.getActivityManager(getActivity())
								.exitActivity();
						dismiss();
					}
				}.show();
			}
		});

		return view;
	}

	/**
	 * 为list集合中添加数据，包括图标、标签、点击事件
	 */
	public void initData() {
		// Each block adds one cell to all three lists, and the order here is the grid order: the
		// account entry lands at position 0 and about lands last, at position 8.
		iconIds.add(R.drawable.more_account);
		labelIds.add(R.string.more_account);
		intents.add(new Intent(context, AccountManagementActivity.class));

		iconIds.add(R.drawable.more_function);
		labelIds.add(R.string.more_function);
		intents.add(new Intent(context, FunctionSetActivity.class));

		iconIds.add(R.drawable.more_picture);
		labelIds.add(R.string.more_image);
		intents.add(new Intent(context, ImageListActivity.class));

		iconIds.add(R.drawable.more_record);
		labelIds.add(R.string.more_record);
		intents.add(new Intent(context, VideoListActivity.class));

		iconIds.add(R.drawable.more_mall);
		labelIds.add(R.string.more_mall);
		intents.add(new Intent(context, YuanJianWebViewActivity.class));

		iconIds.add(R.drawable.more_help);
		labelIds.add(R.string.more_help);
		Intent protocolIntent = new Intent(context, ProtocolActivity.class);
		// The help cell reuses ProtocolActivity, and this extra tells it which page to show.
		protocolIntent.putExtra("protocolpage", "help");
		intents.add(protocolIntent);

		iconIds.add(R.drawable.more_advice);
		labelIds.add(R.string.more_advice);
		intents.add(new Intent(context, FeedBackActivity.class));

		// 清除缓存项没有跳转页面，点击时弹出确认框
		iconIds.add(R.drawable.more_clear);
		labelIds.add(R.string.more_clear);
		// The null placeholder keeps the three lists the same length, so the entries after it keep
		// matching positions.
		intents.add(null);

		iconIds.add(R.drawable.more_aboutus);
		labelIds.add(R.string.more_about);
		intents.add(new Intent(context, AboutActivity.class));
	}

	final class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count comes from iconIds alone, so labelIds and intents must be at least this
			// long or getView and the click handler index past their end.
			return iconIds.size();
		}

		@Override
		public Object getItem(int position) {
			// The item is the icon's drawable resource id, not a view or a label.
			return iconIds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A new view is inflated on every call and the recycled view argument is ignored.
			View item = LayoutInflater.from(context).inflate(
					R.layout.grid_item_more, null);
			ImageView iv = (ImageView) item
					.findViewById(R.id.grid_item_iv_more_icon);
			iv.setImageResource(iconIds.get(position));

			TextView tv = (TextView) item
					.findViewById(R.id.grid_item_tv_more_label);
			tv.setText(getString(labelIds.get(position)));

			LinearLayout ll = (LinearLayout) item.findViewById(R.id.grid_item_ll);
			ll.setClickable(true);
			ll.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The clear-cache cell is recognised by its label id rather than its position,
					// so moving it within initData needs no change here.
					if (labelIds.get(position) == R.string.more_clear) {
						new ConfirmDialog(getActivity(),
								getString(R.string.tip),
								getString(R.string.is_clear)) {
							@Override
							public void confirmYes() {
								// The dialog closes before clearing starts. The external cache and
								// the user cache path are both cleared, and success is shown only
								// when both calls return 0; any other result shows the failure
								// tip.
								dismiss();
								String userFilePath = FileUtils
										.getUserCachePath(getActivity());
								int externalCacheResult = FileUtils.clearDirectory(getActivity()
										.getExternalCacheDir());
								File file = new File(userFilePath);
								int userCacheResult = FileUtils.clearDirectory(file);
								if (externalCacheResult == 0 && userCacheResult == 0) {
									ToolUtils.showTip(getActivity(),
											R.string.clear_cache_success);
								} else {
									ToolUtils.showTip(getActivity(),
											R.string.clear_cache_fail);
								}
							}

						}.show();
					} else {
						// Skips the null intent, so a cell with no page does nothing when clicked.
						if (intents.get(position) != null) {
							startActivity(intents.get(position));
						}
					}
				}
			});
			return item;
		}

	}
}
